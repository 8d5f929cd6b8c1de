package com.cisco.uccx.rest.sm.standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stands in for the REST API of the chat and email server on a loopback port (/ccp/), with basic
 * authentication by one user: feeds (GET/POST feed, PUT/DELETE feed/id; 404 when there are
 * none), the campaigns and reply templates it was given by name (GET campaign[/id], PUT
 * campaign/id, GET replytemplate), and POST email/discard/&lt;csq&gt;. Each change of a feed or
 * campaign raises its changeStamp.
 */
public class ChatServerStandIn {

    private final Gson gson = new Gson();
    private final String auth;
    private final HttpServer server;
    private final Map<String, JsonObject> feeds = new LinkedHashMap<String, JsonObject>();
    private final Map<String, JsonObject> campaigns = new LinkedHashMap<String, JsonObject>();
    private final JsonArray templates = new JsonArray();
    private int nextId = 1;

    public ChatServerStandIn(String user, String password, String[] campaignNames, String[] templateNames) throws IOException {
        this(0, user, password, campaignNames, templateNames);
    }

    public ChatServerStandIn(int port, String user, String password, String[] campaignNames, String[] templateNames) throws IOException {
        auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ccp/", this::handle);
        server.start();
        for (String name : campaignNames) {
            JsonObject c = named("campaign", name);
            campaigns.put(id(c), c);
        }
        for (String name : templateNames) {
            templates.add(named("replytemplate", name));
        }
    }

    /** host:port, as the chat server record names it. */
    public String getAddress() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private JsonObject named(String kind, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("refURL", "http://" + getAddress() + "/ccp/" + kind + "/" + nextId++);
        o.addProperty("changeStamp", 1);
        return o;
    }

    private static String id(JsonObject o) {
        String url = o.get("refURL").getAsString();
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String[] p = ex.getRequestURI().getPath().substring("/ccp/".length()).split("/");
        String m = ex.getRequestMethod();
        String body;
        try (InputStream in = ex.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        int status = 200;
        Object reply = null;
        if (!auth.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
        } else if (p[0].equals("feed") || p[0].equals("campaign")) {
            Map<String, JsonObject> store = p[0].equals("feed") ? feeds : campaigns;
            if (p.length == 1 && m.equals("GET")) {
                status = store.isEmpty() ? 404 : 200;
                reply = store.values();
            } else if (p.length == 1 && m.equals("POST") && store == feeds) {
                JsonObject f = gson.fromJson(body, JsonObject.class);
                f.addProperty("refURL", "http://" + getAddress() + "/ccp/feed/" + nextId++);
                f.addProperty("changeStamp", 1);
                feeds.put(id(f), f);
                status = 201;
                reply = f;
            } else if (p.length < 2 || !store.containsKey(p[1])) {
                status = 404;
            } else if (m.equals("GET")) {
                reply = store.get(p[1]);
            } else if (m.equals("PUT")) {
                JsonObject f = gson.fromJson(body, JsonObject.class);
                f.addProperty("refURL", store.get(p[1]).get("refURL").getAsString());
                f.addProperty("changeStamp", store.get(p[1]).get("changeStamp").getAsLong() + 1);
                store.put(p[1], f);
            } else if (m.equals("DELETE") && store == feeds) {
                feeds.remove(p[1]);
            } else {
                status = 405;
            }
        } else if (p[0].equals("replytemplate") && m.equals("GET")) {
            reply = templates;
        } else if (p.length == 3 && p[0].equals("email") && p[1].equals("discard") && m.equals("POST")) {
            status = 200; // the stand-in holds no email contacts, so there is nothing to drop
        } else {
            status = 404;
        }
        byte[] out = reply == null ? new byte[0] : gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(out);
        }
    }

    /** Run alone: java com.cisco.uccx.rest.sm.standin.ChatServerStandIn port user password [campaign,...] [template,...] */
    public static void main(String[] args) throws IOException {
        String[] none = new String[0];
        ChatServerStandIn s = new ChatServerStandIn(Integer.parseInt(args[0]), args[1], args[2],
                args.length > 3 ? args[3].split(",") : none, args.length > 4 ? args[4].split(",") : none);
        System.out.println("Chat and email server at " + s.getAddress() + "/ccp/");
    }
}
