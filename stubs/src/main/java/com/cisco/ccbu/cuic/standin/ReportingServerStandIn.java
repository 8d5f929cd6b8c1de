package com.cisco.ccbu.cuic.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.IOUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the REST API of the reporting server (users with a role; collections of the
 * value lists, one per team; permissions) on a loopback port, keeping its
 * state in memory. Paths under &lt;url&gt;: users[/id], &lt;...&gt;/collections[/id[/populate]],
 * permissions/&lt;team&gt;[/revoke]. Unknown users or collections give 404, a collection added
 * twice 409.
 */
public class ReportingServerStandIn {

    private static final String ROOT = "/cuic/rest/";
    private final Gson gson = new Gson();
    private final Map<String, String> users = new TreeMap<String, String>();
    /** value list path -> collection id -> collection (id, name) */
    private final Map<String, Map<String, JsonObject>> collections = new TreeMap<String, Map<String, JsonObject>>();
    private final HttpServer server;

    public ReportingServerStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(ROOT, this::handle);
        server.start();
    }

    public String getURL() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + ROOT.substring(0, ROOT.length() - 1);
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(ROOT.length());
        String method = ex.getRequestMethod();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = IOUtils.toString(in, StandardCharsets.UTF_8);
        }
        int status = 200;
        Object reply = null;
        String[] p = path.split("/");
        int c = path.lastIndexOf("/collections");
        if (p[0].equals("users")) {
            if (p.length == 1 && method.equals("GET")) {
                reply = new ArrayList<String>(users.keySet());
            } else if (method.equals("PUT")) {
                users.put(p[1], gson.fromJson(body, String.class));
            } else if (method.equals("DELETE")) {
                status = users.remove(p[1]) == null ? 404 : 200;
            }
        } else if (c >= 0) {
            Map<String, JsonObject> list = collections.computeIfAbsent(path.substring(0, c), k -> new TreeMap<>());
            String[] rest = path.substring(c + "/collections".length()).split("/");
            String id = rest.length > 1 ? rest[1] : null;
            if (id == null && method.equals("GET")) {
                reply = list.values();
            } else if (id == null && method.equals("POST")) {
                JsonObject bean = gson.fromJson(body, JsonObject.class);
                status = list.putIfAbsent(bean.get("id").getAsString(), bean) == null ? 200 : 409;
            } else if (!list.containsKey(id)) {
                status = 404;
            } else if (rest.length > 2 && rest[2].equals("populate")) {
                status = method.equals("PUT") ? 200 : 405;
            } else if (method.equals("PUT")) {
                list.put(id, gson.fromJson(body, JsonObject.class));
            } else if (method.equals("DELETE")) {
                list.remove(id);
            }
        } else if (!p[0].equals("permissions")) {
            status = 404;
        }
        byte[] out = reply == null ? new byte[0] : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** Run alone: java com.cisco.ccbu.cuic.standin.ReportingServerStandIn port */
    public static void main(String[] args) throws IOException {
        System.out.println("Reporting server at " + new ReportingServerStandIn(Integer.parseInt(args[0])).getURL());
    }
}
