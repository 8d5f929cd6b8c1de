package com.cisco.wf.jtapi.security.standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.Properties;

/**
 * Stands in for the call manager's certificate authority proxy (CAPF) on a loopback TCP port. It
 * knows the CAPF profiles of application users (properties "&lt;user&gt;/&lt;instance id&gt;" =
 * auth string). A request line "ISSUE user instance authString" with a known profile and the
 * right auth string gets "OK", a certificate for a new key of the instance signed by the
 * stand-in's own key (PEM-style block), then "END"; otherwise "ERR reason".
 */
public class CAPFServerStandIn {

    private final Properties profiles;
    private final ServerSocket server;
    private final KeyPair caKey;

    public CAPFServerStandIn(Properties profiles) throws IOException, GeneralSecurityException {
        this(profiles, 0);
    }

    public CAPFServerStandIn(Properties profiles, int port) throws IOException, GeneralSecurityException {
        this.profiles = profiles;
        this.caKey = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        server = new ServerSocket(port, 10, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this::serve, "CAPFServerStandIn");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept();
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                    PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
                String[] req = String.valueOf(in.readLine()).split(" ");
                if (req.length != 4 || !req[0].equals("ISSUE")) {
                    out.println("ERR bad request");
                } else if (!req[3].equals(profiles.getProperty(req[1] + "/" + req[2]))) {
                    out.println("ERR no CAPF profile " + req[1] + "/" + req[2] + " with this auth string");
                } else {
                    out.println("OK");
                    out.println(issue("CN=" + req[1] + ",OU=" + req[2]));
                    out.println("END");
                }
            } catch (IOException | GeneralSecurityException e) {
                // connection closed or server stopped; serve the next request if still open
            }
        }
    }

    private String issue(String subject) throws GeneralSecurityException {
        byte[] key = KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded();
        Signature sig = Signature.getInstance("SHA256withRSA");
        sig.initSign(caKey.getPrivate());
        sig.update(subject.getBytes(StandardCharsets.UTF_8));
        sig.update(key);
        Base64.Encoder b64 = Base64.getMimeEncoder();
        return "-----BEGIN CERTIFICATE-----\n" + b64.encodeToString((subject + "\n"
                + Base64.getEncoder().encodeToString(key) + "\n" + Base64.getEncoder().encodeToString(sig.sign()))
                .getBytes(StandardCharsets.UTF_8)) + "\n-----END CERTIFICATE-----";
    }

    /** Run alone: java com.cisco.wf.jtapi.security.standin.CAPFServerStandIn port [user/instance=authString ...] */
    public static void main(String[] args) throws Exception {
        Properties profiles = new Properties();
        for (int i = 1; i < args.length; i++) {
            String[] p = args[i].split("=", 2);
            profiles.setProperty(p[0], p[1]);
        }
        System.out.println("CAPF on 127.0.0.1:" + new CAPFServerStandIn(profiles, Integer.parseInt(args[0])).getPort());
        Thread.currentThread().join();
    }
}
