package com.cisco.uccx.rest.client.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the customer survey service's REST API on a loopback port, under /survey (the URL
 * of conf/application.MIVR.properties). POST surveys/&lt;name&gt;/ivr?language=&lt;l&gt; with the caller's
 * prefills answers {"sipUri": ...} of the named IVR survey (404 for an unknown one); POST
 * dispatches?id=&lt;dispatch&gt; with the prefills keeps the SMS/e-mail survey to send (202; 400
 * without an id or a JSON object).
 * Run alone: java com.cisco.uccx.rest.client.standin.SurveyServiceStandIn port [name=sipUri ...]
 */
public class SurveyServiceStandIn {

    private final HttpServer server;
    private final Map<String, String> surveys = new ConcurrentHashMap<String, String>();
    /** Each kept dispatch: its id and prefills (property "id" added). */
    private final List<JsonObject> dispatches = new ArrayList<JsonObject>();

    public SurveyServiceStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/survey/", this::handle);
        server.start();
    }

    public String getURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/survey";
    }

    /** An IVR survey, reached at the SIP URI. */
    public void addSurvey(String name, String sipUri) {
        surveys.put(name, sipUri);
    }

    /** The SMS/e-mail surveys kept so far, in arrival order. */
    public synchronized List<JsonObject> getDispatches() {
        return new ArrayList<JsonObject>(dispatches);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/survey/".length());
        String query = ex.getRequestURI().getRawQuery();
        String id = query == null || !query.startsWith("id=") ? "" : URLDecoder.decode(query.substring(3), StandardCharsets.UTF_8);
        int status = 404;
        String reply = null;
        try (InputStream in = ex.getRequestBody()) {
            JsonObject prefills = JsonParser.parseString(IOUtils.toString(in, StandardCharsets.UTF_8)).getAsJsonObject();
            String[] p = path.split("/");
            if (path.equals("dispatches") && !id.isEmpty()) {
                prefills.addProperty("id", id);
                synchronized (this) {
                    dispatches.add(prefills);
                }
                status = 202;
            } else if (path.equals("dispatches")) {
                status = 400;
            } else if (p.length == 3 && p[0].equals("surveys") && p[2].equals("ivr") && surveys.containsKey(p[1])) {
                JsonObject o = new JsonObject();
                o.addProperty("sipUri", surveys.get(p[1]));
                reply = o.toString();
                status = 200;
            }
        } catch (RuntimeException e) {
            status = 400;
        }
        if (reply == null) {
            ex.sendResponseHeaders(status, -1);
        } else {
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(status, out.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(out);
            }
        }
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        SurveyServiceStandIn s = new SurveyServiceStandIn(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] a = args[i].split("=", 2);
            s.addSurvey(a[0], a[1]);
        }
        System.out.println("Survey service at " + s.getURL());
    }
}
