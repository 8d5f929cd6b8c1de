package com.cisco.wf.subsystems.rmcm;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;

import com.cisco.Ged188.io.CRACTIOpenReq;
import com.cisco.app.Application;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.expression.TextExpression;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepDelay;
import com.cisco.Ged188.io.CRACTIOutputStream;
import com.cisco.Ged188.io.CRACTISetAgentStateReq;

/**
 * J9: SupportQ has no ready agent: a call queued there (cm.aef) waits until it is dequeued, and a
 * later call with a higher priority comes first. A caller's script waits in SalesQ's queue; when
 * alice (Sales) logs in and goes ready through the CTI server she is offered to it and reserved.
 */
public class QueueingTest {

    /** A customer call as the JTAPI subsystem makes it (ContactMgr gives it its ICD channel). */
    static class TestCall extends com.cisco.crs.jtapi.JTAPICallContact {
        TestCall(final int id) {
            super(new com.cisco.jtapi.extensions.CiscoCallID() {
                public int intValue() { return id; }
                public int getGlobalCallID() { return id; }
                public com.cisco.jtapi.extensions.CiscoCall getCall() { return null; }
                public String toString() { return Integer.toString(id); }
            });
            setState(RECEIVED);
            initialize();
        }
        public String getCalledNumber() { return "1000"; }
        public String getLastRedirectedNumber() { return null; }
        public String getOriginalCalledNumber() { return "1000"; }
        public String getDNIS() { return "1000"; }
        public String getDialedNumber() { return "1000"; }
        public String getUserToUserInfo() { return null; }
        public boolean isContactAliveInProvider() { return true; }
    }

    private static void await(java.util.function.BooleanSupplier c) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !c.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        assertTrue(c.getAsBoolean());
    }

    private static ICDChannel channel(TestCall call) throws Exception {
        return (ICDChannel) call.getChannel(ICDChannel.class);
    }

    @Test
    public void contactGetsReadyAgentOrWaitsByPriority() throws Exception {
        RmCmRig.start(true);
        ESD support = RsrcMgr.instance().getEsdObject(RmCmRig.supportQ);
        CallContact waiting = (CallContact) channel(new TestCall(102)).getICDContact();
        waiting.enqueue(RmCmRig.supportQ);
        await(() -> support.getHighestPriorityContact() == waiting);
        CallContact urgent = (CallContact) channel(new TestCall(103)).getICDContact();
        urgent.setContactPriority(5);
        urgent.enqueue(RmCmRig.supportQ);
        await(() -> support.getHighestPriorityContact() == urgent);
        urgent.dequeue(RmCmRig.supportQ);
        await(() -> support.getHighestPriorityContact() == waiting);
        waiting.dequeue(RmCmRig.supportQ);
        await(() -> !waiting.isInQueue(RmCmRig.supportQ));
        assertSame(null, support.getHighestPriorityContact());

        // a caller's script waits in the queue of SalesQ until alice (Sales) logs in and is ready
        File conf = new File(System.getProperty("wf.root"), "conf");
        new File(conf, "records/ApplicationCfg").mkdirs();
        Files.write(new File(conf, "records/ApplicationCfg/Caller.properties").toPath(),
                    "id=3\nname=Caller\nscript=caller.aef\n".getBytes("US-ASCII"));
        WFWorkflowImpl wf = new WFWorkflowImpl("caller.aef");
        StepDelay delay = new StepDelay();
        delay.setExpression(new TextExpression("30"));
        wf.addStep(delay);
        WorkflowRuntime.getInstance().saveWorkflow(wf);
        TestCall call = new TestCall(101);
        Application.getApplication("Caller").invoke(new ContactApplicationTrigger(call, null, Locale.US), 1000, false);
        CallContact caller = (CallContact) channel(call).getICDContact();
        caller.enqueue(RmCmRig.salesQ);
        ESD sales = RsrcMgr.instance().getEsdObject(RmCmRig.salesQ);
        await(() -> sales.getHighestPriorityContact() == caller);

        try (Socket s = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            CRACTIOutputStream out = new CRACTIOutputStream(s.getOutputStream());
            out.writeMSG(new CRACTIOpenReq(60, 14, 1, 0x2, -1, -1, -1, 0, 0, 0, 1, "desktop", new byte[0],
                                           "", "3000", "alice", "3000", null), 14);
            out.writeMSG(new CRACTISetAgentStateReq(2, 0, 0, (short) 0, "alice", "3000", "secret"), 14);
            out.flush();
            Agent alice = (Agent) RsrcMgr.instance().getResource("alice");
            await(() -> alice.getState() == Resource.UNAVAILABLE_STATE && alice.getDeviceState() == Resource.DEVICE_IDLE);
            out.writeMSG(new CRACTISetAgentStateReq(3, 3, 0, (short) 0, "alice", "3000", null), 14);
            out.flush();
            await(() -> alice.getState() == Resource.RESERVED_STATE);
            assertSame(sales, caller.getSelectedEsd());
        }
    }
}
