package com.cisco.wf.cjaas.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stands in for the cloud journey event service: HTTPS on a loopback port with a self-signed
 * certificate made by the JDK's keytool (kept in a PKCS12 file, password "standin", for a client's
 * trust store). POST /events takes one JSON event whose Authorization is a shared access signature
 * signed (HMAC-SHA256) with the client secret it is given and not expired, and keeps it (201);
 * another signature gives 401, a body that is not a JSON object 400.
 * Run alone: java com.cisco.wf.cjaas.standin.JourneyEventServiceStandIn port clientSecret
 */
public class JourneyEventServiceStandIn {

    private static final String PASSWORD = "standin";
    private final String clientSecret;
    private final HttpsServer server;
    private final File keyStoreFile;
    private final KeyStore keyStore = KeyStore.getInstance("PKCS12");
    private final List<JsonObject> events = new ArrayList<JsonObject>();

    public JourneyEventServiceStandIn(int port, String clientSecret) throws Exception {
        this.clientSecret = clientSecret;
        keyStoreFile = new File(java.nio.file.Files.createTempDirectory("journey").toFile(), "server.p12");
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass",
                PASSWORD, "-keypass", PASSWORD).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/events", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The server's certificate, for a client to trust. */
    public KeyStore getKeyStore() {
        return keyStore;
    }

    /** The events taken so far, in arrival order. */
    public synchronized List<JsonObject> getEvents() {
        return new ArrayList<JsonObject>(events);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 201;
        try (InputStream in = ex.getRequestBody()) {
            String body = IOUtils.toString(in, StandardCharsets.UTF_8);
            if (!"POST".equals(ex.getRequestMethod())) {
                status = 405;
            } else if (!signed(ex.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
            } else {
                JsonObject event = JsonParser.parseString(body).getAsJsonObject();
                synchronized (this) {
                    events.add(event);
                }
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        ex.sendResponseHeaders(status, -1);
        ex.close();
    }

    /** "SharedAccessSignature so=..&sn=..&ss=..&sp=..&se=<expiry>&skn=..&sig=<signature of the rest>" */
    private boolean signed(String token) {
        String prefix = "SharedAccessSignature ";
        int sig = token == null ? -1 : token.indexOf("&sig=");
        if (sig < 0 || !token.startsWith(prefix)) {
            return false;
        }
        String fields = token.substring(prefix.length(), sig);
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(clientSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(fields.getBytes(StandardCharsets.UTF_8)));
            long expiry = Long.parseLong(fields.replaceAll(".*(?:^|&)se=(\\d+).*", "$1"));
            return expected.equals(URLDecoder.decode(token.substring(sig + 5), StandardCharsets.UTF_8))
                    && expiry > System.currentTimeMillis() / 1000;
        } catch (java.security.GeneralSecurityException | NumberFormatException e) {
            return false;
        }
    }

    public static void main(String[] args) throws Exception {
        JourneyEventServiceStandIn s = new JourneyEventServiceStandIn(Integer.parseInt(args[0]), args[1]);
        System.out.println("Journey events at https://127.0.0.1:" + s.getPort() + "/events; certificate in "
                + s.keyStoreFile + " (password " + PASSWORD + ")");
    }
}
