/*
 * Runs a script of two REST call steps, a GET and then a POST to the same URL, against a local JDK
 * HttpServer whose handler echoes back what it received, so each assertion checks a request detail
 * through the response text. Both calls send the query parameter q, the header X-Token and a
 * text/plain body, and each writes its response body and status code into its own variables. The
 * "ok" marker is reached only when both calls succeed; output 1 of either call leads to "failed".
 * A path with no handler and a 422 status both take that branch.
 */
package com.cisco.wf.steps.io;

import static org.junit.Assert.assertEquals;

import com.cisco.expression.TextExpression;
import com.cisco.wf.steps.ScriptEngine;
import com.cisco.wfapi.WFContext;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.steps.core.StepAssign;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * A script GETs a resource (with a query parameter and a header) and POSTs a body to a
 * stand-in REST server; the bodies and statuses reach the script's variables. A missing
 * resource (404) takes the Unsuccessful branch with its status.
 */
public class RestMethodCallScriptTest {

    /**
     * Only the method and the names of the response and status variables differ between the two
     * calls; both write their status detail into "detail".
     */
    private static RestMethodCallStep call(String method, String response, String status) {
        RestMethodCallStep s = new RestMethodCallStep();
        s.setMethod(method);
        // The URL is evaluated at run time from "base", so the base passed in decides whether the
        // request hits the server's /api/items context.
        s.setUrlExpression(new TextExpression("base + \"/items\""));
        s.setUserIdExpression(new TextExpression("\"\""));
        s.setPasswordExpression(new TextExpression("\"\""));
        s.setContentTypeExpression(new TextExpression("\"text/plain\""));
        s.setParamNames(new TextExpression[] { new TextExpression("\"q\"") });
        s.setParamExprs(new TextExpression[] { new TextExpression("\"a b\"") });
        s.setHeaderNames(new TextExpression[] { new TextExpression("\"X-Token\"") });
        s.setHeaderValues(new TextExpression[] { new TextExpression("\"t1\"") });
        s.setBodyExpression(new TextExpression("\"hello\""));
        s.setResponseExpression(new TextExpression(response));
        s.setStatusCodeExpression(new TextExpression(status));
        s.setStatusDetailExpression(new TextExpression("detail"));
        return s;
    }

    /**
     * Output 1 of the GET skips the POST and goes straight to the failed marker.
     */
    private static WFWorkflowImpl script() {
        WFWorkflowImpl wf = new WFWorkflowImpl("rest.aef");
        wf.getVariables().add("base", String.class, "");
        for (String v : new String[] { "got", "posted", "detail", "branch", "getStatus", "postStatus" }) {
            wf.getVariables().add(v, String.class, "");
        }
        int start = wf.addStep(new StepStart());
        int get = wf.addStep(call("GET", "got", "getStatus"));
        int post = wf.addStep(call("POST", "posted", "postStatus"));
        StepAssign ok = new StepAssign();
        ok.setNameValue("branch", new TextExpression("\"ok\""));
        int okStep = wf.addStep(ok);
        StepAssign failed = new StepAssign();
        failed.setNameValue("branch", new TextExpression("\"failed\""));
        int failStep = wf.addStep(failed);
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, get);
        wf.link(get, 0, post);
        wf.link(get, 1, failStep);
        wf.link(post, 0, okStep);
        wf.link(post, 1, failStep);
        wf.link(okStep, 0, end);
        wf.link(failStep, 0, end);
        return wf;
    }

    /**
     * A GET answers 200 with "items", the raw query and X-Token; any other method answers 201 with
     * "created", the request body and its Content-Type. The request body is read before the
     * response headers are sent.
     */
    private static void reply(HttpExchange x) throws java.io.IOException {
        String body = IOUtils.toString(x.getRequestBody(), StandardCharsets.UTF_8);
        String text;
        int status;
        if (x.getRequestMethod().equals("GET")) {
            status = 200;
            text = "items " + x.getRequestURI().getQuery() + " " + x.getRequestHeaders().getFirst("X-Token");
        } else {
            status = 201;
            text = "created " + body + " as " + x.getRequestHeaders().getFirst("Content-Type");
        }
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        // The exact byte count is sent as the content length, and closing the body stream
        // completes the exchange.
        x.sendResponseHeaders(status, b.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(b);
        }
    }

    @Test
    public void getAndPostReachTheServerAndAMissingResourceFails() throws Exception {
        // Port 0 lets the system choose a free port, which is read back when building base;
        // backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/items", RestMethodCallScriptTest::reply);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try (ScriptEngine engine = new ScriptEngine(script())) {
            WFContext ok = engine.run(Collections.singletonMap("base", (Object) (base + "/api")));
            assertEquals("ok", ok.getValue("branch"));
            // The parameter value "a b" arrives as a+b, so the step form-encodes the space as a
            // plus sign.
            assertEquals("items q=a+b t1", ok.getValue("got"));
            assertEquals("200", ok.getValue("getStatus"));
            assertEquals("created hello as text/plain", ok.getValue("posted"));
            assertEquals("201", ok.getValue("postStatus"));

            // No context handles /none/items, so the JDK server answers 404, the GET takes output
            // 1 and the POST never runs.
            WFContext missing = engine.run(Collections.singletonMap("base", (Object) (base + "/none")));
            assertEquals("failed", missing.getValue("branch"));
            assertEquals("404", missing.getValue("getStatus"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void aStatusUnknownToTheClientTakesTheUnsuccessfulBranch() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/items", x -> {
            // A length of -1 sends the 422 status with no response body, and close ends the
            // exchange.
            x.sendResponseHeaders(422, -1);
            x.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try (ScriptEngine engine = new ScriptEngine(script())) {
            WFContext rejected = engine.run(Collections.singletonMap("base", (Object) (base + "/api")));
            assertEquals("failed", rejected.getValue("branch"));
            // The status code is recorded even though the call took the Unsuccessful branch.
            assertEquals("422", rejected.getValue("getStatus"));
        } finally {
            server.stop(0);
        }
    }
}
