/*
 * Stand-in for the agent desktop server's REST API, as far as the reason codes go:
 * GET <base>/ReasonCodes?category=ALL&since=<seconds> answers the reason codes it holds that
 * changed at or after that time, as <ReasonCodes><ReasonCode><code/><category/><label/><active/>
 * <lastModified/></ReasonCode>...</ReasonCodes>; while unavailable it answers 503.
 * Run alone: java stubs.desktop.ReasonCodeServer port [code:category:label ...]
 */
package stubs.desktop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReasonCodeServer implements Closeable {
    public static final String BASE = "/finesse/api";

    private final HttpServer server;
    private final Map<String, String[]> codes = new ConcurrentHashMap<String, String[]>();
    private volatile boolean available = true;
    private final AtomicInteger requests = new AtomicInteger();

    public ReasonCodeServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 10);
        server.createContext(BASE + "/ReasonCodes", this::reasonCodes);
        server.start();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    /** Adds or changes a reason code; it is modified now. */
    public void put(short code, String category, String label, boolean active) {
        codes.put(category + code, new String[] {Short.toString(code), category, label, Boolean.toString(active),
            Long.toString(System.currentTimeMillis() / 1000)});
    }

    /** The requests answered so far. */
    public int getRequestCount() {
        return requests.get();
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    private void reasonCodes(HttpExchange x) throws IOException {
        Matcher m = Pattern.compile("(?:^|&)since=(\\d+)").matcher(String.valueOf(x.getRequestURI().getQuery()));
        long since = m.find() ? Long.parseLong(m.group(1)) : 0;
        StringBuilder xml = new StringBuilder("<ReasonCodes>");
        for (String[] c : codes.values()) {
            if (Long.parseLong(c[4]) >= since) {
                xml.append("<ReasonCode><code>").append(c[0]).append("</code><category>").append(c[1])
                   .append("</category><label>").append(c[2].replace("&", "&amp;").replace("<", "&lt;"))
                   .append("</label><active>").append(c[3]).append("</active><lastModified>").append(c[4])
                   .append("</lastModified></ReasonCode>");
            }
        }
        byte[] body = xml.append("</ReasonCodes>").toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/xml");
        if (!available) {
            x.sendResponseHeaders(503, -1);
        } else {
            x.sendResponseHeaders(200, body.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(body);
            }
        }
        x.close();
        requests.incrementAndGet();
    }

    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ReasonCodeServer s = new ReasonCodeServer(Integer.parseInt(args[0]));
        for (int i = 1; i < args.length; i++) {
            String[] c = args[i].split(":", 3);
            s.put(Short.parseShort(c[0]), c[1], c[2], true);
        }
        System.out.println("Reason codes at " + s.getBaseUrl() + "/ReasonCodes");
    }
}
