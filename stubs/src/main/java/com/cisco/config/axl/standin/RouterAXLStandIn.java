package com.cisco.config.axl.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the administration (AXL) SOAP interface of a call manager express router, on a
 * loopback port at /axl/. Its configuration is a set of properties:
 * global.mode, presence.enabled|monitorable|subscribable, sessionserver.&lt;tag&gt;.registerId|keepalive,
 * pool.&lt;tag&gt;.dn.&lt;number&gt;=&lt;dn tag&gt;, dn.&lt;number&gt;=&lt;dn tag&gt;,
 * ephonedn.&lt;number&gt;=[shared] [monitorable] (an ephone directory number).
 * A record it does not have is a SOAP fault with code NoRecordFound.
 */
public class RouterAXLStandIn {

    private final Properties config;
    private final HttpServer server;

    public RouterAXLStandIn(Properties config) throws IOException {
        this(config, 0);
    }

    public RouterAXLStandIn(Properties config, int port) throws IOException {
        this.config = config;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/axl/", this::handle);
        server.start();
    }

    /** host:port of the router, as the CME authentication record names it. */
    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Never reads an Authorization header, so a request with any credentials, or none, is
     * answered. A router's AXL interface requires HTTP basic authentication.
     */
    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try (InputStream in = ex.getRequestBody()) {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element body = (Element) f.newDocumentBuilder().parse(in)
                    .getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
            Element op = body == null ? null : child(body);
            Element param = op == null ? null : child(op);
            reply = answer(op == null ? "" : op.getLocalName(), param == null ? null : param.getTextContent());
        } catch (Exception e) {
            reply = fault("Client", String.valueOf(e));
        }
        byte[] out = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
                + reply + "</soapenv:Body></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(reply.contains(":Fault>") ? 500 : 200, out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    private String answer(String op, String key) {
        switch (op) {
            case "getGlobal":
                return "<global><mode>" + config.getProperty("global.mode", "") + "</mode></global>";
            case "getVoiceRegisterGlobal":
                return config.containsKey("global.mode")
                        ? "<voiceRegisterGlobal><mode>" + config.getProperty("global.mode") + "</mode></voiceRegisterGlobal>"
                        : fault("NoRecordFound", "no voice register global");
            case "getPresenceServer":
                return "<presenceServer><enabled>" + config.getProperty("presence.enabled", "false") + "</enabled><monitorable>"
                        + config.getProperty("presence.monitorable", "false") + "</monitorable><subscribable>"
                        + config.getProperty("presence.subscribable", "false") + "</subscribable></presenceServer>";
            case "getVoiceRegisterSessionServer":
                String ss = "sessionserver." + key + ".";
                return config.containsKey(ss + "registerId")
                        ? "<sessionServer><tag>" + key + "</tag><registerId>" + config.getProperty(ss + "registerId")
                                + "</registerId><keepalive>" + config.getProperty(ss + "keepalive") + "</keepalive></sessionServer>"
                        : fault("NoRecordFound", "no session server " + key);
            case "getVoiceRegisterPool":
                StringBuilder pool = new StringBuilder();
                String prefix = "pool." + key + ".dn.";
                for (String name : config.stringPropertyNames()) {
                    if (name.startsWith(prefix)) {
                        pool.append("<dn tag=\"").append(config.getProperty(name)).append("\">")
                                .append(name.substring(prefix.length())).append("</dn>");
                    }
                }
                return pool.length() > 0 || config.containsKey("pool." + key)
                        ? "<pool><tag>" + key + "</tag>" + pool + "</pool>" : fault("NoRecordFound", "no pool " + key);
            case "getVoiceRegisterDN":
                return config.containsKey("dn." + key)
                        ? "<dn><tag>" + config.getProperty("dn." + key) + "</tag><number>" + key + "</number></dn>"
                        : fault("NoRecordFound", "no directory number " + key);
            case "getEPhoneDN":
                String e = config.getProperty("ephonedn." + key);
                return e != null ? "<ephoneDNs><ephoneDN><number>" + key + "</number><shared>" + e.contains("shared")
                        + "</shared><monitorable>" + e.contains("monitorable") + "</monitorable></ephoneDN></ephoneDNs>"
                        : fault("NoRecordFound", "no ephone directory number " + key);
            default:
                return fault("Client", "unknown request " + op);
        }
    }

    private static String fault(String code, String message) {
        return "<soapenv:Fault><faultcode>" + code + "</faultcode><faultstring>" + message + "</faultstring></soapenv:Fault>";
    }

    private static Element child(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    /** Run alone: java com.cisco.config.axl.standin.RouterAXLStandIn port [configuration.properties] */
    public static void main(String[] args) throws IOException {
        Properties config = new Properties();
        if (args.length > 1) {
            try (InputStream in = new java.io.FileInputStream(args[1])) {
                config.load(in);
            }
        }
        System.out.println("Router AXL at " + new RouterAXLStandIn(config, Integer.parseInt(args[0])).getHost() + "/axl/");
    }
}
