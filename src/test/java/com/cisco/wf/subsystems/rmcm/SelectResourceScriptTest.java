package com.cisco.wf.subsystems.rmcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Socket;
import java.rmi.registry.LocateRegistry;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.persistence.EntityManager;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.BeforeClass;
import org.junit.Test;

import com.cisco.Ged188.io.CRACTIAgentStateEvent;
import com.cisco.Ged188.io.CRACTICallDeliveredEvent;
import com.cisco.Ged188.io.CRACTICallEstablishedEvent;
import com.cisco.Ged188.io.CRACTIInputStream;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIOpenReq;
import com.cisco.Ged188.io.CRACTIOutputStream;
import com.cisco.Ged188.io.CRACTIRouteEndEvent;
import com.cisco.Ged188.io.CRACTIRouteRegisterEvent;
import com.cisco.Ged188.io.CRACTIRouteRegisterReplyEvent;
import com.cisco.Ged188.io.CRACTIRouteRequestEvent;
import com.cisco.Ged188.io.CRACTIRouteSelectEvent;
import com.cisco.Ged188.io.CRACTISetAgentStateReq;
import com.cisco.expression.TextExpression;
import com.cisco.app.Application;
import com.cisco.app.ApplicationTrigger;
import com.cisco.jtapi.sim.SimCall;
import com.cisco.persistence.Provider;
import com.cisco.services.Services;
import com.cisco.wf.reporting.EsdIAQStatsClient;
import com.cisco.wf.reporting.IAQRemoteReport;
import com.cisco.wf.reporting.ResourceIAQStatsClient;
import com.cisco.jtapi.sim.SimServer;
import com.cisco.user.User;
import com.cisco.wf.steps.iaq.DequeueStep;
import com.cisco.wf.steps.iaq.RouteRequestStep;
import com.cisco.wf.steps.iaq.SelectResourceStep;
import com.cisco.wf.steps.iaq.SetPriorityStep;
import com.cisco.wf.steps.ivr.GetReportingStatStep;
import com.cisco.wf.steps.ivr.AcceptStep;
import com.cisco.wf.steps.ivr.RedirectStep;
import com.cisco.wf.subsystems.rmcm.postRoute.PostRouteMgr;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepDelay;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;

/**
 * The start with RmCm (behind its licence check, see RmCmRig) and the JTAPI subsystem; a call
 * to route point 1000 runs a script whose SelectResource asks for CSQ SalesQ. With alice (ext 3000)
 * logged in but not ready, the Queued branch runs: SetPriority and Dequeue change the call's RmCm
 * contact. A call to route point 1002 waits in SalesQ's queue (Delay in the Queued branch) until alice
 * goes ready over the CTI server, then talks to her; once it ends it counts as handled (real-time,
 * Get Reporting Statistic, detail rows). A call to route point 1003 (ExpertQ, most skilled) talks to
 * bob, not carol who was ready first; when bob lets the next one ring out, he is made not ready and
 * it talks to carol. A call to route point 1001 runs RouteRequest, answered by a
 * routing client over the CTI server. A call to route point 1004 places a call.
 */
public class SelectResourceScriptTest {

    private static WFWorkflowImpl script() {
        WFWorkflowImpl wf = new WFWorkflowImpl("j29.aef");
        wf.getVariables().add("agent", User.class, null);
        SelectResourceStep select = new SelectResourceStep();
        select.setQueuingExpr(new TextExpression("\"SalesQ\""));
        select.setRsrcSelectedVariable(new TextExpression("agent"));
        int start = wf.addStep(new StepStart());
        int accept = wf.addStep(new AcceptStep());
        SetPriorityStep prio = new SetPriorityStep();
        prio.setAssignPriorityExpr(new TextExpression("7"));
        DequeueStep dequeue = new DequeueStep();
        dequeue.setCSQExpr(new TextExpression("\"SalesQ\""));
        StepDelay wait = new StepDelay();
        wait.setExpression(new TextExpression("2"));
        int sel = wf.addStep(select);
        int pr = wf.addStep(prio);
        int w1 = wf.addStep(wait);
        int dq = wf.addStep(dequeue);
        int w2 = wf.addStep(wait);
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, accept);
        wf.link(accept, 0, sel);
        wf.link(sel, 0, end);
        wf.link(sel, 1, pr);
        wf.link(pr, 0, w1);
        wf.link(w1, 0, dq);
        wf.link(dq, 0, w2);
        wf.link(w2, 0, end);
        return wf;
    }

    private static <T extends CRACTIMessage> T next(CRACTIInputStream in, Class<T> type) throws Exception {
        for (int i = 0; i < 20; i++) {
            CRACTIMessage m = in.readMSG(14);
            if (type.isInstance(m)) return type.cast(m);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Route point 1000 runs j29.aef, route point 1001 j29route.aef. */
    @BeforeClass
    public static void start() throws Exception {
        File src = Files.createTempDirectory("j29").toFile();
        FileUtils.copyDirectory(new File(System.getProperty("wf.root", "."), "conf"), new File(src, "conf"));
        FileUtils.writeStringToFile(new File(src, "conf/records/ApplicationCfg/App1000.properties"),
                                    "name=App1000\nmaxSessions=2\nenabled=true\nscript=j29.aef\n", "ISO-8859-1");
        FileUtils.writeStringToFile(new File(src, "conf/records/ApplicationCfg/App1001.properties"),
                                    "name=App1001\nmaxSessions=2\nenabled=true\nscript=j29route.aef\n", "ISO-8859-1");
        FileUtils.writeStringToFile(new File(src, "conf/records/ApplicationCfg/App1002.properties"),
                                    "name=App1002\nmaxSessions=2\nenabled=true\nscript=j29wait.aef\n", "ISO-8859-1");
        FileUtils.writeStringToFile(new File(src, "conf/records/ApplicationCfg/App1003.properties"),
                                    "name=App1003\nmaxSessions=2\nenabled=true\nscript=j29expert.aef\n", "ISO-8859-1");
        FileUtils.writeStringToFile(new File(src, "conf/records/ApplicationCfg/App1004.properties"),
                                    "name=App1004\nmaxSessions=2\nenabled=true\nscript=j38.aef\n", "ISO-8859-1");
        for (String rp : new String[] {"1002", "1003", "1004"})
            FileUtils.writeStringToFile(new File(src, "conf/records/JTAPITriggerConfig/" + rp + ".properties"),
                                        "applicationName=App" + rp + "\nenabled=true\nlocale=system\ncontrolGroupId=1\nmaxSessions=2\n"
                                        + "idleTimeout=5000\nredirectCSS=default\n", "ISO-8859-1");
        FileUtils.writeStringToFile(new File(src, "conf/records/ApplicationCfg/Stats.properties"),
                                    "name=Stats\nmaxSessions=2\nenabled=true\nscript=j29stats.aef\n", "ISO-8859-1");
        FileUtils.writeStringToFile(new File(src, "conf/jtapi-sim.properties"),
                                    "\njtapi.sim.phones=3000,3001,3002\njtapi.sim.routepoints=1000,1001,1002,1003,1004\n", "ISO-8859-1", true);
        System.setProperty("wf.root", src.getPath());
        RmCmRig.start(true);
        Method m = Engine.class.getDeclaredMethod("startSubsystem", String.class);
        m.setAccessible(true);
        m.invoke(RmCmRig.engine, "com.cisco.wf.subsystems.jtapi.SubsystemJTAPI");
        for (long end = System.currentTimeMillis() + 15000; RmCmRig.engine.getSubsystems().get(2).getState() != WFSubsystem.STATE.IN_SERVICE
                 && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        WorkflowRuntime.getInstance().saveWorkflow(script());
        WorkflowRuntime.getInstance().saveWorkflow(routeScript());
        WorkflowRuntime.getInstance().saveWorkflow(waitScript("j29wait.aef", "SalesQ"));
        WorkflowRuntime.getInstance().saveWorkflow(waitScript("j29expert.aef", "ExpertQ"));
        WorkflowRuntime.getInstance().saveWorkflow(statsScript());
    }

    /** Accept, SelectResource for the CSQ; its Queued branch waits (25 s a round) until an agent is connected. */
    static WFWorkflowImpl waitScript(String name, String csq) {
        WFWorkflowImpl wf = new WFWorkflowImpl(name);
        wf.getVariables().add("agent", User.class, null);
        SelectResourceStep select = new SelectResourceStep();
        select.setQueuingExpr(new TextExpression("\"" + csq + "\""));
        select.setRsrcSelectedVariable(new TextExpression("agent"));
        StepDelay wait = new StepDelay();
        wait.setExpression(new TextExpression("25"));
        int start = wf.addStep(new StepStart());
        int accept = wf.addStep(new AcceptStep());
        int sel = wf.addStep(select);
        int w = wf.addStep(wait);
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, accept);
        wf.link(accept, 0, sel);
        wf.link(sel, 0, end);
        wf.link(sel, 1, w);
        wf.link(w, 0, w);
        return wf;
    }

    /** RouteRequest for the call's route point; the Selected branch redirects the call to the label. */
    private static WFWorkflowImpl routeScript() {
        WFWorkflowImpl wf = new WFWorkflowImpl("j29route.aef");
        wf.getVariables().add("label", String.class, null);
        RouteRequestStep route = new RouteRequestStep();
        route.setRouteSelectVar(new TextExpression("label"));
        RedirectStep redirect = new RedirectStep();
        redirect.setExtension(new TextExpression("label"));
        int start = wf.addStep(new StepStart());
        int rr = wf.addStep(route);
        int rd = wf.addStep(redirect);
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, rr);
        wf.link(rr, 0, rd);
        wf.link(rr, 1, end);
        for (int i = 0; i < 4; i++) wf.link(rd, i, end);
        return wf;
    }

    /**
     * RouteRequest: a routing client (bridge mode with the routing service) registers
     * route point 1001 (a second registration of it is refused); a call to 1001 runs RouteRequest, the
     * client gets the route request and selects label 3003; the server ends the dialogue and the
     * script's Selected branch redirects the call to 3003.
     */
    @Test
    public void routeRequestAnsweredByRoutingClient() throws Exception {
        try (Socket s = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            s.setSoTimeout(10000);
            CRACTIOutputStream out = new CRACTIOutputStream(s.getOutputStream());
            CRACTIInputStream in = new CRACTIInputStream(s.getInputStream());
            out.writeMSG(new CRACTIOpenReq(60, 14, 1, 0x10010, 0xffff, 0, 0, 0, 0, 0, 7, "pim", new byte[0],
                                           "", null, null, null, null), 14);
            out.writeMSG(new CRACTIRouteRegisterEvent(8, "1001", true), 14);
            out.writeMSG(new CRACTIRouteRegisterEvent(9, "1001", true), 14);
            out.flush();
            CRACTIRouteRegisterReplyEvent reply = next(in, CRACTIRouteRegisterReplyEvent.class);
            assertEquals(8, reply.invokeId);
            assertEquals(0, reply.cause);
            assertEquals(PostRouteMgr.ROUTE_REGISTER_DELICATED_TO_OTHER, next(in, CRACTIRouteRegisterReplyEvent.class).cause);

            SimCall call = SimServer.get().placeCall("3002", "1001");
            CRACTIRouteRequestEvent req = next(in, CRACTIRouteRequestEvent.class);
            assertEquals("1001", req.currentRoute);
            assertEquals("3002", req.callingDevice);
            assertEquals("3002", req.ani);
            for (long end = System.currentTimeMillis() + 10000; ContactMgr.getRmCmContact(call.getCallID().intValue()) == null
                     && System.currentTimeMillis() < end; ) // the RM thread adds the RmCm contact
                Thread.sleep(50);
            assertEquals(ContactMgr.getRmCmContact(call.getCallID().intValue()).getICDContactID(), req.connectionCallID);
            out.writeMSG(new CRACTIRouteSelectEvent(req.routingCrossRefID, "3003"), 14);
            out.flush();
            CRACTIRouteEndEvent routeEnd = next(in, CRACTIRouteEndEvent.class);
            assertEquals(req.routingCrossRefID, routeEnd.getRoutingCrossRefID());
            assertEquals(0, routeEnd.getStatus());
            for (long end = System.currentTimeMillis() + 10000; !call.getPartyStates().containsKey("3003") && System.currentTimeMillis() < end; )
                Thread.sleep(50);
            assertTrue(call.getPartyStates().toString(), call.getPartyStates().containsKey("3003"));
            SimServer.get().hangUp(call, "3002");
        }
    }

    /**
     * A call to route point 1004 runs Accept, Place Call to 3002, a step that holds until RmCm has taken
     * the placed call, End: the placed call, answered and left up, ends with the task and reaches RmCm as the caller's call does (offered, then ended on
     * its CTI port): its ContactCallDetail row is written with its disposition and end time.
     */
    @Test
    public void placedCallLeftUpGetsItsCallDetailRow() throws Exception {
        List<?> rows = endedCallDetail(answeredPlacedCall("5551000", false)[1].getCallID().intValue());
        assertEquals(1, rows.size());
        assertEquals((short) 1, ((Object[]) rows.get(0))[0]);
        assertTrue(((Object[]) rows.get(0))[1] != null);
    }

    /**
     * Route point 1004's script, its last step throwing once RmCm has taken the answered placed call:
     * the failed task ends both calls, the placed one aborted. RmCm ends the placed call as one left
     * up (its contact gone, its row with disposition 1 and end time); the caller's row says Aborted (4).
     */
    @Test
    public void placedCallOfFailedTaskGetsItsCallDetailRow() throws Exception {
        SimCall[] calls = answeredPlacedCall("5551001", true);
        int id = calls[1].getCallID().intValue();
        List<?> rows = endedCallDetail(id);
        assertEquals(1, rows.size());
        assertEquals((short) 1, ((Object[]) rows.get(0))[0]);
        for (long end = System.currentTimeMillis() + 30000; ContactMgr.getRmCmContact(id) != null && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        assertEquals(null, ContactMgr.getRmCmContact(id));
        assertEquals((short) 4, ((Object[]) endedCallDetail(calls[0].getCallID().intValue()).get(0))[0]);
    }

    /**
     * The caller and the placed call of route point 1004's script (Accept, Place Call to 3002, a step that holds
     * until RmCm has taken the answered placed call, then ends or fails), once the step goes on.
     */
    private static SimCall[] answeredPlacedCall(String from, boolean fails) throws Exception {
        // RmCm's thread reads the offered call later: a call ended before then is dropped
        java.util.concurrent.CountDownLatch taken = new java.util.concurrent.CountDownLatch(1);
        com.cisco.wf.subsystems.jtapi.CallStep.op = (call, port) -> {
            taken.await(30, java.util.concurrent.TimeUnit.SECONDS);
            if (fails) throw new IllegalStateException("the step fails");
        };
        com.cisco.wf.subsystems.jtapi.CallControlStepsTest.savePlacingScript("j38.aef",
            com.cisco.wf.subsystems.jtapi.CallControlStepsTest.placeCall("\"3002\"", "placed"),
            new com.cisco.wf.subsystems.jtapi.CallStep());
        SimServer sim = SimServer.get();
        SimCall caller = sim.placeCall(from, "1004");
        SimCall placed = null;
        for (long end = System.currentTimeMillis() + 30000; placed == null && System.currentTimeMillis() < end; Thread.sleep(20))
            for (SimCall c : sim.getCalls())
                if (c != caller && c.getPartyStates().toString().contains("3002=ALERTING/RINGING")) placed = c;
        sim.answer(placed, "3002");
        for (long end = System.currentTimeMillis() + 30000; ContactMgr.getRmCmContact(placed.getCallID().intValue()) == null
                 && System.currentTimeMillis() < end; )
            Thread.sleep(20);
        taken.countDown();
        return new SimCall[] {caller, placed};
    }

    /**
     * A call from 3002 to route point 1004 runs Accept, Place Call to 3002 (the caller's phone: Busy), Place
     * Call to 3999 (no such DN: Invalid), End: each refused placed call's ContactCallDetail row carries a
     * session of its own, as the caller's does; all three rows are written (the server numbers the placed calls
     * after the caller).
     */
    @Test
    public void refusedPlacedCallsGetRowsOfTheirOwnSessions() throws Exception {
        WFWorkflowImpl wf = new WFWorkflowImpl("j38.aef");
        wf.getVariables().add("placed", com.cisco.contact.Contact.class, null);
        int start = wf.addStep(new StepStart());
        int accept = wf.addStep(new AcceptStep());
        int busy = wf.addStep(com.cisco.wf.subsystems.jtapi.CallControlStepsTest.placeCall("\"3002\"", "placed"));
        int invalid = wf.addStep(com.cisco.wf.subsystems.jtapi.CallControlStepsTest.placeCall("\"3999\"", "placed"));
        int end = wf.addStep(new StepEnd());
        wf.link(start, 0, accept);
        wf.link(accept, 0, busy);
        com.cisco.wf.subsystems.jtapi.CallControlStepsTest.Outcome.link(wf, busy, "place", invalid, invalid);
        com.cisco.wf.subsystems.jtapi.CallControlStepsTest.Outcome.link(wf, invalid, "place", end, end);
        WorkflowRuntime.getInstance().saveWorkflow(wf);
        int id = SimServer.get().placeCall("3002", "1004").getCallID().intValue();
        assertEquals(1, endedCallDetail(id).size());
        List<?> sessions = java.util.Collections.emptyList();
        for (long until = System.currentTimeMillis() + 30000; sessions.size() < 3 && System.currentTimeMillis() < until; Thread.sleep(200)) {
            EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
            try {
                sessions = em.createQuery("select distinct contactCallDetailPK.sessionID from ContactCallDetailRecord where contactID >= :id")
                    .setParameter("id", id).getResultList();
            } finally {
                em.close();
            }
        }
        assertEquals(3, sessions.size());
        assertFalse(sessions.contains(-1L));
    }

    /** The call's ContactCallDetail rows (disposition, end time) once one has its end time; 30 s at most. */
    static List<?> endedCallDetail(int id) throws Exception {
        List<?> rows = java.util.Collections.emptyList();
        for (long end = System.currentTimeMillis() + 30000; rows.isEmpty() && System.currentTimeMillis() < end; Thread.sleep(200)) {
            EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
            try {
                rows = em.createQuery("select contactDisposition, endDateTime from ContactCallDetailRecord where contactID = :id and endDateTime is not null")
                    .setParameter("id", id).getResultList();
            } finally {
                em.close();
            }
        }
        return rows;
    }

    @Test
    public void queuedWithoutAgentThenConnectedToReadyAgent() throws Exception {
        try (Socket s = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            s.setSoTimeout(10000);
            CRACTIOutputStream out = new CRACTIOutputStream(s.getOutputStream());
            CRACTIInputStream in = new CRACTIInputStream(s.getInputStream());
            out.writeMSG(new CRACTIOpenReq(60, 14, 1, 0x3, -1, -1, -1, 0, 0, 0, 7, "desktop", new byte[0],
                                           "", "3000", "alice", "3000", null), 14);
            out.writeMSG(new CRACTISetAgentStateReq(8, 0, 0, (short) 0, "alice", "3000", "secret"), 14);
            out.flush();
            next(in, CRACTIAgentStateEvent.class);

            // alice not ready: the call is queued on SalesQ, its priority set, then dequeued
            SimServer sim = SimServer.get();
            SimCall queued = sim.placeCall("3002", "1000");
            CallContact ct = null;
            for (long end = System.currentTimeMillis() + 10000; (ct == null || ct.getPriority() != 7) && System.currentTimeMillis() < end; Thread.sleep(20))
                ct = (CallContact) ContactMgr.getRmCmContact(queued.getCallID().intValue());
            assertEquals(7, ct.getPriority());
            assertTrue(ct.isInQueue(RmCmRig.salesQ));
            for (long end = System.currentTimeMillis() + 5000; ct.isInQueue(RmCmRig.salesQ) && System.currentTimeMillis() < end; )
                Thread.sleep(20);
            assertFalse(ct.isInQueue(RmCmRig.salesQ));
            sim.hangUp(queued, "3002");

            // a call to route point 1002 waits in SalesQ's queue until alice goes ready, then talks to her
            SimCall call = sim.placeCall("3001", "1002");
            CallContact waiting = null;
            for (long end = System.currentTimeMillis() + 10000; (waiting == null || !waiting.isInQueue(RmCmRig.salesQ))
                     && System.currentTimeMillis() < end; Thread.sleep(20))
                waiting = (CallContact) ContactMgr.getRmCmContact(call.getCallID().intValue());
            assertTrue(waiting.isInQueue(RmCmRig.salesQ));
            out.writeMSG(new CRACTISetAgentStateReq(9, 3, 0, (short) 0, "alice", "3000", "secret"), 14);
            out.flush();
            assertEquals(3, next(in, CRACTIAgentStateEvent.class).agentState);
            SimCall consult = null;
            for (long end = System.currentTimeMillis() + 10000; consult == null && System.currentTimeMillis() < end; Thread.sleep(20))
                for (SimCall c : sim.getCalls())
                    if (c != call && c.getPartyStates().containsKey("3000")) consult = c;
            sim.answer(consult, "3000");
            long end = System.currentTimeMillis() + 10000; // the transfer to alice done, as RmCm sees it too
            while ((!"ESTABLISHED/TALKING".equals(call.getPartyStates().get("3000"))
                    || !waiting.getConnectedAgents().contains(RsrcMgr.instance().getResource("alice"))) && System.currentTimeMillis() < end)
                Thread.sleep(50);
            assertEquals("{3001=ESTABLISHED/TALKING, 3000=ESTABLISHED/TALKING}", call.getPartyStates().toString());
            // the desktop asked for call events (services 0x1): it decodes the call's delivery at 3000
            CRACTICallDeliveredEvent delivered = next(in, CRACTICallDeliveredEvent.class);
            assertEquals("3000", delivered.connectionDeviceID);
            assertEquals(delivered.connectionCallID, next(in, CRACTICallEstablishedEvent.class).connectionCallID);

            // the caller hangs up: SalesQ handled the call, alice was presented it and handled it
            sim.hangUp(call, "3001");
            IAQRemoteReport report = (IAQRemoteReport) LocateRegistry.getRegistry("127.0.0.1", Services.getServices().getRMIPort())
                .lookup(IAQRemoteReport.class.getName());
            for (end = System.currentTimeMillis() + 10000; ((EsdIAQStatsClient) report.getEsdIAQStats().get(RmCmRig.salesQ))
                     .getNumHandledContacts() == 0 && System.currentTimeMillis() < end; )
                Thread.sleep(50);
            assertEquals(1, ((EsdIAQStatsClient) report.getEsdIAQStats().get(RmCmRig.salesQ)).getNumHandledContacts());
            ResourceIAQStatsClient alice = (ResourceIAQStatsClient) report.getAllResourceIAQStats().get("alice");
            assertEquals(1, alice.getNumPresentedContacts());
            assertEquals(1, alice.getNumHandledContacts());
            // a script's Get Reporting Statistic reads the same
            WFContext stats = Application.getApplication("Stats").invoke(new ApplicationTrigger(Locale.US) {
                public String getType() { return "Test Trigger"; }
                public Object get(String key) { return null; }
                public boolean containsKey(String key) { return false; }
            }, 5000, true).getWorkflowTask().getContext();
            assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(stats.getValue("csq"), stats.getValue("presented"), stats.getValue("handled")));

            // the contact's call, queue and agent connection detail rows
            int id = call.getCallID().intValue();
            List<?> rows = null;
            for (end = System.currentTimeMillis() + 30000; (rows == null || rows.contains(0L)) && System.currentTimeMillis() < end; Thread.sleep(200)) {
                EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
                try {
                    rows = Arrays.asList(
                        em.createQuery("select count(*) from ContactCallDetailRecord where contactID = " + id).getSingleResult(),
                        em.createQuery("select count(*) from ContactQueueDetailRecord where contactID = " + id
                                       + " and contactQueueDetailPK.targetID = " + RmCmRig.salesQ + " and disposition = 2").getSingleResult(),
                        em.createQuery("select count(*) from AgentConnectionDetailRecord where contactID = " + id).getSingleResult());
                } finally {
                    em.close();
                }
            }
            assertEquals(Arrays.asList(1L, 1L, 1L), rows);

            // alice is ready again (no wrap-up)
            for (end = System.currentTimeMillis() + 10000; RsrcMgr.instance().getResource("alice").getState() != Resource.AVAILABLE_STATE
                     && System.currentTimeMillis() < end; )
                Thread.sleep(50);
            assertEquals(Resource.AVAILABLE_STATE, RsrcMgr.instance().getResource("alice").getState());

            // carol, then bob go ready: a call to route point 1003 (ExpertQ, most skilled) talks to bob
            try (Socket c3 = new Socket("127.0.0.1", RmCmRig.ctiPort); Socket b = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
                Agent carol = RmCmRig.ready(c3, "carol", "3003");
                assertEquals(Resource.AVAILABLE_STATE, RmCmRig.ready(b, "bob", "3001").getState());
                com.cisco.util.meshlist.MeshListRef arl = RsrcMgr.instance().getEsdObject(RmCmRig.expertQ).getAvailableRsrcList();
                for (end = System.currentTimeMillis() + 10000; RsrcMgr.instance().getResourceMeshListGroup().getSize(arl) != 2
                         && System.currentTimeMillis() < end; ) // both in ExpertQ's available list (rm.aef)
                    Thread.sleep(50);
                SimCall expert = sim.placeCall("3002", "1003");
                consult = null;
                for (end = System.currentTimeMillis() + 10000; consult == null && System.currentTimeMillis() < end; Thread.sleep(20))
                    for (SimCall c : sim.getCalls())
                        if (c != expert && c.getPartyStates().containsKey("3001")) consult = c;
                sim.answer(consult, "3001");
                for (end = System.currentTimeMillis() + 10000; !"ESTABLISHED/TALKING".equals(expert.getPartyStates().get("3001"))
                         && System.currentTimeMillis() < end; )
                    Thread.sleep(50);
                assertEquals("{3002=ESTABLISHED/TALKING, 3001=ESTABLISHED/TALKING}", expert.getPartyStates().toString());
                assertEquals(Resource.AVAILABLE_STATE, carol.getState());
                sim.hangUp(expert, "3002");

                // bob, ready again, lets the next call ring out: he is made not ready and the call talks to carol
                Agent bob = (Agent) RsrcMgr.instance().getResource("bob");
                for (end = System.currentTimeMillis() + 10000; (bob.getState() != Resource.AVAILABLE_STATE
                         || RsrcMgr.instance().getResourceMeshListGroup().getSize(arl) != 2) && System.currentTimeMillis() < end; )
                    Thread.sleep(50);
                SimCall rna = sim.placeCall("3002", "1003");
                SimCall ringing = null;
                consult = null;
                for (end = System.currentTimeMillis() + 60000; consult == null && System.currentTimeMillis() < end; Thread.sleep(20))
                    for (SimCall c : sim.getCalls())
                        if (c != rna && c.getPartyStates().containsKey("3001")) ringing = c;
                        else if (c != rna && c.getPartyStates().containsKey("3003")) consult = c;
                assertTrue(ringing != null && consult != null);
                sim.answer(consult, "3003");
                for (end = System.currentTimeMillis() + 10000; !"ESTABLISHED/TALKING".equals(rna.getPartyStates().get("3003"))
                         && System.currentTimeMillis() < end; )
                    Thread.sleep(50);
                assertEquals("{3002=ESTABLISHED/TALKING, 3003=ESTABLISHED/TALKING}", rna.getPartyStates().toString());
                assertEquals(Resource.UNAVAILABLE_STATE, bob.getState());
                sim.hangUp(rna, "3002");
            }
        }
    }

    /** Get Reporting Statistic: SalesQ's contacts handled, alice's contacts presented and handled. */
    private static WFWorkflowImpl statsScript() throws Exception {
        WFWorkflowImpl wf = new WFWorkflowImpl("j29stats.aef");
        int step = wf.addStep(new StepStart());
        String[][] reads = {{"csq", "CSQ IPCC Express", "\"SalesQ\""}, {"presented", "Resource IPCC Express", "\"alice\""},
                            {"handled", "Resource IPCC Express", "\"alice\""}};
        for (String[] r : reads) {
            wf.getVariables().add(r[0], Integer.class, Integer.valueOf(-1));
            GetReportingStatStep get = new GetReportingStatStep(); // as the editor's customizer fills it
            RmCmRig.set(GetReportingStatStep.class, get, "reportObjSelected", r[1]);
            RmCmRig.set(GetReportingStatStep.class, get, "fieldSelected", r[0].equals("presented") ? "Contacts Presented" : "Contacts Handled");
            get.setRowIdExpression(new TextExpression(r[2]));
            get.setStatVariable(r[0]);
            int next = wf.addStep(get);
            wf.link(step, 0, next);
            step = next;
        }
        wf.link(step, 0, wf.addStep(new StepEnd()));
        return wf;
    }
}
