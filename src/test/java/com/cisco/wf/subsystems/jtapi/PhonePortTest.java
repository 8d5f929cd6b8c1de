/*
 * Starts the engine against a simulated server that also listens on a free local text port, and
 * saves call.aef. The script accepts the call, places a call to 5551234, and terminates first the
 * placed call and then its own. The test then drives the server over a socket as a phone user
 * would, sending one command line and reading one reply line each. It waits for the placed call to
 * ring, answers it, and checks the recorded place outcome, a task-ended event, that no calls
 * remain and that 3001 is on no call.
 */
package com.cisco.wf.subsystems.jtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.cisco.jtapi.sim.SimServer;
import com.cisco.wf.steps.ivr.AcceptStep;
import com.cisco.wf.steps.ivr.TerminateStep;
import com.cisco.wfapi.WFTaskAbortedEvent;
import com.cisco.wfapi.WFTaskEvent;
import com.cisco.wfapi.WFTaskListener;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;

/**
 * A user outside the started program acts as phone 3001 on the simulated telephony server's phone
 * port: a call to route point 1000 runs App1000 on a CTI port: accept, Place Call to the outside number
 * 5551234, which the user answers (Successful), terminate the placed call and its own; both calls end.
 */
public class PhonePortTest extends JTAPIEngineCase {

    @Test
    public void callFromOutsideRunsRoutePointsApplication() throws Exception {
        // The free port is found by binding port 0 and then closed, so the simulated server can
        // listen on it.
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Replaces the reset done before the test, without route point 1002, route point 100x or
        // phone 3002, and adds the phone port.
        Properties p = new Properties();
        p.setProperty("jtapi.sim.users", "jtapi_1:jtapi");
        p.setProperty("jtapi.sim.routepoints", "1000,1001");
        p.setProperty("jtapi.sim.ctiports", "2000,2001");
        p.setProperty("jtapi.sim.phones", "3000,3001");
        p.setProperty("jtapi.sim.phonePort", Integer.toString(port));
        SimServer.reset(p);
        engine = Engine.start();
        waitFor(jtapi(), WFSubsystem.STATE.IN_SERVICE, 30000);
        WFWorkflowImpl wf = new WFWorkflowImpl("call.aef");
        int start = wf.addStep(new StepStart());
        wf.getVariables().add("placed", com.cisco.contact.Contact.class, null);
        int accept = wf.addStep(new AcceptStep());
        // The placed call's contact is stored in placed, which the first Terminate names.
        int place = wf.addStep(CallControlStepsTest.placeCall("\"5551234\"", "placed"));
        TerminateStep placedEnds = new TerminateStep();
        java.lang.reflect.Method var = TerminateStep.class.getDeclaredMethod("setContactVarName", String.class);
        var.setAccessible(true);
        // Naming placed makes this Terminate act on the placed call; the Terminate without a
        // variable acts on the task's own call.
        var.invoke(placedEnds, "placed");
        int termPlaced = wf.addStep(placedEnds);
        int term = wf.addStep(new TerminateStep());
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, accept);
        wf.link(accept, 0, place);
        // Successful leads to termPlaced and every other outcome straight to term; each outcome
        // also records "place <label>".
        CallControlStepsTest.Outcome.link(wf, place, "place", termPlaced, term);
        wf.link(termPlaced, 0, term);
        wf.link(term, 0, end);
        // TAKEN is a static queue shared with other tests, so it is emptied before the script can
        // run.
        CallControlStepsTest.Outcome.TAKEN.clear();
        WorkflowRuntime.getInstance().saveWorkflow(wf);
        final BlockingQueue<String> ended = new LinkedBlockingQueue<String>();
        // Records ended tasks and, prefixed with "aborted", aborted ones, so the startsWith check
        // below fails on an aborted task.
        WorkflowRuntime.getInstance().addTaskListener(new WFTaskListener() {
            public void taskStarted(WFTaskEvent e) {
            }
            public void taskEnded(WFTaskEvent e) {
                ended.add(e.getTask().toString());
            }
            public void taskAborted(WFTaskAbortedEvent e) {
                ended.add("aborted " + e.getTask());
            }
            public void taskStop(WFTaskEvent e) {
            }
        });

        try (Socket s = new Socket("127.0.0.1", port)) {
            // A missing reply fails the test after 30 seconds instead of blocking forever.
            s.setSoTimeout(30000);
            PrintWriter out = new PrintWriter(s.getOutputStream(), true);
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
            // Phone 3001 calls route point 1000, which runs App1000's call.aef on a CTI port.
            out.println("call 3001 1000");
            String reply = in.readLine();
            assertTrue(reply, reply.startsWith("ok "));
            // Polls the calls listing until 5551234 is shown alerting, or until 30 seconds pass.
            for (long stop = System.currentTimeMillis() + 30000; !reply.contains("5551234=ALERTING") && System.currentTimeMillis() < stop; ) {
                out.println("calls");
                reply = in.readLine();
            }
            out.println("answer 5551234");
            reply = in.readLine();
            // The reply lists the placed call: CTI port 2000 or 2001 talking with 5551234.
            assertTrue(reply, reply.matches("ok \\d+ \\{200[01]=ESTABLISHED/TALKING, 5551234=ESTABLISHED\\}"));
            assertEquals("place Successful", CallControlStepsTest.Outcome.TAKEN.poll(30, TimeUnit.SECONDS));
            String task = ended.poll(30, TimeUnit.SECONDS);
            // The task's text must have the form "Task ... of call.aef".
            assertTrue(task, task != null && task.startsWith("Task ") && task.endsWith(" of call.aef"));
            String calls = "";
            // Polls until calls is answered with a bare ok, which the test takes as no calls left
            // on the server.
            for (long stop = System.currentTimeMillis() + 30000; !calls.equals("ok") && System.currentTimeMillis() < stop; ) {
                out.println("calls");
                calls = in.readLine();
            }
            assertEquals("ok", calls);
            out.println("hangup 3001");
            // The error reply shows that 3001's call was already ended by the script's own
            // Terminate.
            assertEquals("error 3001 is on no call", in.readLine());
        }
    }
}
