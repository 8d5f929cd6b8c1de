package com.cisco.wf.subsystems.rmcm;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.Socket;

import org.junit.Test;

/**
 * SupportQ has no ready agent: a call queued there (cm.aef) waits until it is dequeued, and a
 * later call with a higher priority comes first. Carol, then bob log in and go ready through the CTI
 * server: rm.aef puts them in each CSQ's available list by its criterion.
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
        for (long end = System.currentTimeMillis() + 30000; !c.getAsBoolean() && System.currentTimeMillis() < end; ) {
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

        // carol, then bob go ready: ExpertQ (most skilled, rm.aef) hands out bob (Support 6) first, not
        // carol (Support 3), who has been ready longer
        try (Socket a = new Socket("127.0.0.1", RmCmRig.ctiPort); Socket b = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            Agent carol = RmCmRig.ready(a, "carol", "3003");
            Agent bob = RmCmRig.ready(b, "bob", "3001");
            com.cisco.util.meshlist.MeshListGroup arls = RsrcMgr.instance().getResourceMeshListGroup();
            com.cisco.util.meshlist.MeshListRef expert = RsrcMgr.instance().getEsdObject(RmCmRig.expertQ).getAvailableRsrcList();
            await(() -> arls.getSize(expert) == 2);
            assertSame(bob, arls.getFirstInList(expert));
            assertSame(carol, arls.getNext(bob, expert));
        }
    }
}
