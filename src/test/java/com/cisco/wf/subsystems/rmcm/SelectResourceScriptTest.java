package com.cisco.wf.subsystems.rmcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.net.Socket;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

import com.cisco.Ged188.io.CRACTIAgentStateEvent;
import com.cisco.Ged188.io.CRACTIInputStream;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIOpenReq;
import com.cisco.Ged188.io.CRACTIOutputStream;
import com.cisco.Ged188.io.CRACTISetAgentStateReq;
import com.cisco.expression.TextExpression;
import com.cisco.jtapi.sim.SimCall;
import com.cisco.jtapi.sim.SimServer;
import com.cisco.user.User;
import com.cisco.wf.steps.iaq.DequeueStep;
import com.cisco.wf.steps.iaq.SelectResourceStep;
import com.cisco.wf.steps.iaq.SetPriorityStep;
import com.cisco.wf.steps.ivr.AcceptStep;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepDelay;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;

/**
 * J29: the start with RmCm (behind its licence check, see RmCmRig) and the JTAPI subsystem; a call
 * to route point 1000 runs a script whose SelectResource asks for CSQ SalesQ. With alice (ext 3000)
 * logged in but not ready, the Queued branch runs: SetPriority and Dequeue change the call's RmCm
 * contact. With alice ready over the CTI server, the next call is connected to her phone.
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

    @Test
    public void queuedWithoutAgentThenConnectedToReadyAgent() throws Exception {
        File src = Files.createTempDirectory("j29").toFile();
        FileUtils.copyDirectory(new File(System.getProperty("wf.root", "."), "conf"), new File(src, "conf"));
        FileUtils.writeStringToFile(new File(src, "conf/records/ApplicationCfg/App1000.properties"),
                                    "name=App1000\nmaxSessions=2\nenabled=true\nscript=j29.aef\n", "ISO-8859-1");
        FileUtils.writeStringToFile(new File(src, "conf/records/ApplicationCfg/App1001.properties"),
                                    "name=App1001\nmaxSessions=2\nenabled=true\nscript=j29.aef\n", "ISO-8859-1");
        FileUtils.writeStringToFile(new File(src, "conf/jtapi-sim.properties"), "\njtapi.sim.phones=3000,3001,3002\n", "ISO-8859-1", true);
        System.setProperty("wf.root", src.getPath());
        RmCmRig.start(true);
        Method m = Engine.class.getDeclaredMethod("startSubsystem", String.class);
        m.setAccessible(true);
        m.invoke(RmCmRig.engine, "com.cisco.wf.subsystems.jtapi.SubsystemJTAPI");
        for (long end = System.currentTimeMillis() + 15000; RmCmRig.engine.getSubsystems().get(2).getState() != WFSubsystem.STATE.IN_SERVICE
                 && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        WorkflowRuntime.getInstance().saveWorkflow(script());

        try (Socket s = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            s.setSoTimeout(10000);
            CRACTIOutputStream out = new CRACTIOutputStream(s.getOutputStream());
            CRACTIInputStream in = new CRACTIInputStream(s.getInputStream());
            out.writeMSG(new CRACTIOpenReq(60, 14, 1, 0x2, -1, -1, -1, 0, 0, 0, 7, "desktop", new byte[0],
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

            out.writeMSG(new CRACTISetAgentStateReq(9, 3, 0, (short) 0, "alice", "3000", "secret"), 14);
            out.flush();
            assertEquals(3, next(in, CRACTIAgentStateEvent.class).agentState);
            Thread.sleep(500);
            assertEquals(Resource.AVAILABLE_STATE, RsrcMgr.instance().getResource("alice").getState());

            SimCall call = sim.placeCall("3001", "1000");
            SimCall consult = null;
            for (long end = System.currentTimeMillis() + 10000; consult == null && System.currentTimeMillis() < end; Thread.sleep(20))
                for (SimCall c : sim.getCalls())
                    if (c != call && c.getPartyStates().containsKey("3000")) consult = c;
            sim.answer(consult, "3000");
            long end = System.currentTimeMillis() + 10000;
            while (!call.getPartyStates().toString().contains("3000=") && System.currentTimeMillis() < end)
                Thread.sleep(50);
            assertEquals("{3001=ESTABLISHED/TALKING, 3000=ESTABLISHED/TALKING}", call.getPartyStates().toString());
        }
    }
}
