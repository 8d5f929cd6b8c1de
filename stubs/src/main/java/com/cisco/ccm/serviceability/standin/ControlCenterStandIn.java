package com.cisco.ccm.serviceability.standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stands in for the serviceability control center SOAP service of the call manager platform:
 * HTTPS on a loopback port with a self-signed certificate made by the JDK's keytool, keeping the
 * status (Started, Stopped) of each service it is given. soapGetServiceStatus answers the listed
 * services' status; soapDoServiceDeployment (Deploy/UnDeploy) and soapDoControlServices
 * (Start/Stop) change it. An unknown service is a fault.
 */
public class ControlCenterStandIn {

    private static final String PASSWORD = "standin";
    private final Map<String, String> services;
    private final HttpsServer server;
    private final KeyStore keyStore;

    public ControlCenterStandIn(int port, Map<String, String> services) throws Exception {
        this.services = new TreeMap<String, String>(services);
        File dir = Files.createTempDirectory("controlcenter").toFile();
        File ks = new File(dir, "server.p12");
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1",
                "-ext", "SAN=ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", PASSWORD,
                "-keypass", PASSWORD).redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/controlcenterservice/services/ControlCenterServicesPort", this::handle);
        server.start();
    }

    /** The server's certificate, for a client to trust. */
    public KeyStore getKeyStore() {
        return keyStore;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Never reads an Authorization header, so a request with any credentials, or none, is
     * answered. The control center service of the call manager platform requires HTTP basic
     * authentication.
     */
    private synchronized void handle(HttpExchange ex) throws IOException {
        String reply;
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element body = (Element) f.newDocumentBuilder().parse(in).getDocumentElement()
                    .getElementsByTagNameNS("*", "Body").item(0);
            Element op = (Element) body.getElementsByTagName("*").item(0);
            String deploy = text(op, "DeployType");
            String control = text(op, "ControlType");
            String newStatus = "Deploy".equals(deploy) || "Start".equals(control) ? "Started"
                    : "UnDeploy".equals(deploy) || "Stop".equals(control) ? "Stopped" : null;
            StringBuilder items = new StringBuilder();
            NodeList names = op.getElementsByTagName("item");
            for (int i = 0; i < names.getLength(); i++) {
                String name = names.item(i).getTextContent();
                if (!services.containsKey(name)) {
                    throw new IllegalArgumentException("unknown service " + name);
                }
                if (newStatus != null) {
                    services.put(name, newStatus);
                }
                items.append("<item><ServiceName>").append(name).append("</ServiceName><ServiceStatus>")
                        .append(services.get(name)).append("</ServiceStatus><ReasonCode>-1</ReasonCode></item>");
            }
            reply = "<ServiceInformationResponse><ReturnCode>0</ReturnCode><ServiceInfoList>" + items
                    + "</ServiceInfoList></ServiceInformationResponse>";
        } catch (Exception e) {
            reply = "<soapenv:Fault><faultcode>Server</faultcode><faultstring>" + e.getMessage()
                    + "</faultstring></soapenv:Fault>";
        }
        byte[] out = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + reply + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(reply.contains("Fault>") ? 500 : 200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private static String text(Element e, String name) {
        NodeList l = e.getElementsByTagName(name);
        return l.getLength() == 0 ? null : l.item(0).getTextContent();
    }

    /**
     * Run alone: java com.cisco.ccm.serviceability.standin.ControlCenterStandIn port [service=Started|Stopped ...];
     * the program trusts it with -Djavax.net.ssl.trustStore=&lt;the file printed&gt; -Djavax.net.ssl.trustStorePassword=standin.
     */
    public static void main(String[] args) throws Exception {
        Map<String, String> services = new TreeMap<String, String>();
        for (int i = 1; i < args.length; i++) {
            String[] s = args[i].split("=", 2);
            services.put(s[0], s[1]);
        }
        ControlCenterStandIn c = new ControlCenterStandIn(Integer.parseInt(args[0]), services);
        File trust = File.createTempFile("controlcenter", ".p12");
        try (OutputStream out = new java.io.FileOutputStream(trust)) {
            c.getKeyStore().store(out, PASSWORD.toCharArray());
        }
        System.out.println("Control center on https://127.0.0.1:" + args[0] + "; its certificate in " + trust);
    }
}
