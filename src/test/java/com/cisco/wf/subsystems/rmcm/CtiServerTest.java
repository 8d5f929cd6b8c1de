package com.cisco.wf.subsystems.rmcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.net.Socket;

import org.junit.Test;

import com.cisco.Ged188.io.CRACTIAgentStateEvent;
import com.cisco.Ged188.io.CRACTIFailureConf;
import com.cisco.Ged188.io.CRACTISetAgentStateReq;
import com.cisco.Ged188.io.CRACTIMakeCallConf;
import com.cisco.Ged188.io.CRACTIMakeCallReq;
import com.cisco.Ged188.io.CRACTIInputStream;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIOpenConf;
import com.cisco.Ged188.io.CRACTIOpenReq;
import com.cisco.Ged188.io.CRACTIOutputStream;

/**
 * The CTI server, started behind its licence check, on a loopback port: an agent-mode OPEN
 * request made with the tree's message classes is confirmed; the agent's login (set agent state)
 * comes back as its agent state event (not ready); a frame of a type the server does not know is
 * refused: the server drops the connection. Make call and hold: the agent's requests reach their
 * tpcc handlers, which place the call from phone 3000 to 3001 on the JTAPI stand-in and, once 3001
 * answers, put it on hold at 3000; once 3000 takes it back at the phone, 3000 consults 3002 and
 * transfers: 3002 takes 3000's place in the call.
 */
public class CtiServerTest {

    /** The next message of the type, past the system events the server sends between. */
    private static <T extends CRACTIMessage> T next(CRACTIInputStream in, Class<T> type) throws Exception {
        for (int i = 0; i < 20; i++) {
            CRACTIMessage m = in.readMSG(14);
            if (type.isInstance(m)) {
                return type.cast(m);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * A call's conf leaves before RmCm has the call: RmCm learns of it from the telephony events, as
     * a desktop does, and a request on the call finds it through the agent's contact.
     */
    private static void awaitContact(Agent agent, int callId) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000;
             agent.getContact(callId) == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
    }

    /** carol opens a desktop with these event flags and logs in; her phone is idle. */
    private static Agent carolLogsIn(CRACTIOutputStream out, int flags) throws Exception {
        out.writeMSG(new CRACTIOpenReq(60, 14, 1, flags, -1, -1, -1, 0, 0, 0, 7, "desktop", new byte[0],
                                       "", "3003", "carol", "3003", null), 14);
        out.writeMSG(new CRACTISetAgentStateReq(8, 0, 0, (short) 0, "carol", "3003", "secret"), 14);
        out.flush();
        Agent carol = (Agent) RsrcMgr.instance().getResource("carol");
        for (long end = System.currentTimeMillis() + 30000;
             carol.getDeviceState() != Resource.DEVICE_IDLE && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        return carol;
    }

    /** carol's desktop consults the number from her call (type 1 for a transfer, 2 for a conference); it answers. */
    private static com.cisco.jtapi.sim.SimCall carolConsults(CRACTIOutputStream out, CRACTIInputStream in,
            com.cisco.jtapi.sim.SimCall call, String number, int type) throws Exception {
        out.writeMSG(new com.cisco.Ged188.io.CRACTIConsultCallReq(1, call.getCallID().intValue(), 0, 0, 0, type, 0, 0,
            0, 0, false, false, "3003", number, "3003", null, null, null, null, null, null, null, null, null, null,
            null, (String) null, null, null, null, null, 21), 14);
        out.flush();
        assertEquals(21, next(in, com.cisco.Ged188.io.CRACTIConsultCallConf.class).invokeId);
        com.cisco.jtapi.sim.SimServer sim = com.cisco.jtapi.sim.SimServer.get();
        com.cisco.jtapi.sim.SimCall second = sim.getCalls().get(sim.getCalls().size() - 1);
        sim.answer(second, number);
        awaitContact((Agent) RsrcMgr.instance().getResource("carol"), second.getCallID().intValue());
        return second;
    }

    @Test
    public void openIsConfirmedAndBadMessageRefused() throws Exception {
        RmCmRig.start(true);
        try (Socket s = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            s.setSoTimeout(30000);
            CRACTIOutputStream out = new CRACTIOutputStream(s.getOutputStream());
            CRACTIInputStream in = new CRACTIInputStream(s.getInputStream());
            out.writeMSG(new CRACTIOpenReq(60, 14, 1, 0x6, -1, -1, -1, 0, 0, 0, 7, "desktop", new byte[0],
                                           "", "3000", "alice", "3000", null), 14);
            out.flush();
            assertEquals(7, next(in, CRACTIOpenConf.class).invokeId);

            out.writeMSG(new CRACTISetAgentStateReq(8, 0, 0, (short) 0, "alice", "3000", "secret"), 14);
            out.flush();
            CRACTIAgentStateEvent state = next(in, CRACTIAgentStateEvent.class);
            assertEquals("alice", state.agentID);
            assertEquals(2, state.agentState);
            assertEquals(Resource.UNAVAILABLE_STATE, RsrcMgr.instance().getResource("alice").getState());

            Agent alice = (Agent) RsrcMgr.instance().getResource("alice");
            for (long end = System.currentTimeMillis() + 30000;
                 alice.getDeviceState() != Resource.DEVICE_IDLE && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            out.writeMSG(new CRACTIMakeCallReq(1, 0, 0, 0, 0, 0, 0, false, false, "3000", "3001", null,
                                               null, null, null, null, null, null, null, null, null, null,
                                               (String) null, null, null, null, null, 9), 14);
            out.flush();
            CRACTIMakeCallConf made = next(in, CRACTIMakeCallConf.class);
            assertEquals(9, made.invokeId);
            assertEquals("3001", made.newConnectionDeviceId);
            assertTrue(made.newConnectionCallId > 0);

            awaitContact(alice, made.newConnectionCallId);
            com.cisco.jtapi.sim.SimServer sim = com.cisco.jtapi.sim.SimServer.get();
            com.cisco.jtapi.sim.SimCall call = sim.getCalls().get(sim.getCalls().size() - 1);
            sim.answer(call, "3001");
            java.util.Hashtable<String, String> hold = new java.util.Hashtable<String, String>();
            hold.put("invokeid", "10");
            hold.put("peripheraid", "1");
            hold.put("connectioncallid", Integer.toString(made.newConnectionCallId));
            hold.put("connectiondeviceidtype", "0");
            hold.put("connectiondeviceid", "3000");
            hold.put("agentinstrument", "3000");
            out.writeMSG(new com.cisco.Ged188.io.CRACTIHoldCallReq(hold), 14);
            out.flush();
            assertEquals(10, next(in, com.cisco.Ged188.io.CRACTIHoldCallConf.class).invokeId);
            assertEquals("ESTABLISHED/HELD", call.getPartyStates().get("3000"));
            ((javax.telephony.callcontrol.CallControlTerminalConnection) call.connection("3000")
                .getTerminalConnections()[0]).unhold();

            out.writeMSG(new com.cisco.Ged188.io.CRACTIConsultCallReq(1, made.newConnectionCallId, 0, 0, 0, 1, 0, 0,
                0, 0, false, false, "3000", "3002", "3000", null, null, null, null, null, null, null, null, null,
                null, null, (String) null, null, null, null, null, 11), 14);
            out.flush();
            com.cisco.Ged188.io.CRACTIConsultCallConf consult = next(in, com.cisco.Ged188.io.CRACTIConsultCallConf.class);
            assertEquals(11, consult.invokeId);
            com.cisco.jtapi.sim.SimCall second = sim.getCalls().get(sim.getCalls().size() - 1);
            sim.answer(second, "3002");
            awaitContact(alice, consult.newConnectionCallId);
            out.writeMSG(new com.cisco.Ged188.io.CRACTITransferCallReq(12, 1, consult.newConnectionCallId,
                made.newConnectionCallId, 0, 0, 0, 0, 0, 0, 0, 0, false, false, "3000", "3000", "3000", null, null,
                null, null, null, null, null, null, null, null, null, null, (String) null, null, null, null, null), 14);
            out.flush();
            assertEquals(12, next(in, com.cisco.Ged188.io.CRACTITransferCallConf.class).invokeId);
            assertEquals(null, call.getPartyStates().get("3000"));
            assertEquals("ESTABLISHED/TALKING", call.getPartyStates().get("3002"));

            out.writeUINT(4);
            out.writeUINT(9999);
            out.writeUINT(8);
            out.flush();
            try {
                next(in, CRACTIFailureConf.class);
                fail("the connection stays open after a message of no known type");
            } catch (java.io.IOException closed) {
                // ClientConn cannot decode the type: it drops the client
            }
        }
    }

    /**
     * Bob's desktop asks for every agent state event and logs him in; a second connection
     * for bob, which asks for none, makes him ready: the event goes to his desktop, whose own mask
     * wants it.
     */
    @Test
    public void agentStateEventFollowsTheMaskOfTheAgentsSocket() throws Exception {
        RmCmRig.start(true);
        try (Socket desk = new Socket("127.0.0.1", RmCmRig.ctiPort);
             Socket other = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            desk.setSoTimeout(20000);
            other.setSoTimeout(30000);
            CRACTIOutputStream out = new CRACTIOutputStream(desk.getOutputStream());
            CRACTIInputStream in = new CRACTIInputStream(desk.getInputStream());
            out.writeMSG(new CRACTIOpenReq(60, 14, 1, 0x6, -1, -1, -1, 0, 0, 0, 7, "desktop", new byte[0],
                                           "", "3001", "bob", "3001", null), 14);
            out.writeMSG(new CRACTISetAgentStateReq(8, 0, 0, (short) 0, "bob", "3001", "secret"), 14);
            out.flush();
            assertEquals(2, next(in, CRACTIAgentStateEvent.class).agentState);

            CRACTIOutputStream out2 = new CRACTIOutputStream(other.getOutputStream());
            CRACTIInputStream in2 = new CRACTIInputStream(other.getInputStream());
            out2.writeMSG(new CRACTIOpenReq(60, 14, 1, 0x6, -1, 0, -1, 0, 0, 0, 17, "desktop2", new byte[0],
                                            "", "3001", "bob", "3001", null), 14);
            out2.flush();
            assertEquals(17, next(in2, CRACTIOpenConf.class).invokeId);
            out2.writeMSG(new CRACTISetAgentStateReq(18, 3, 0, (short) 0, "bob", "3001", "secret"), 14);
            out2.flush();
            assertEquals(3, next(in, CRACTIAgentStateEvent.class).agentState);
        }
    }

    /**
     * Bob is logged in on 3001 when the admin side changes his extension to 3002: he is
     * logged off, and RmCm maps 3002 to him (and no longer 3001).
     */
    @Test
    public void extensionChangedWhileLoggedInIsMappedToTheAgent() throws Exception {
        RmCmRig.start(true);
        try (Socket s = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            s.setSoTimeout(30000);
            CRACTIOutputStream out = new CRACTIOutputStream(s.getOutputStream());
            CRACTIInputStream in = new CRACTIInputStream(s.getInputStream());
            out.writeMSG(new CRACTIOpenReq(60, 14, 1, 0x6, -1, -1, -1, 0, 0, 0, 7, "desktop", new byte[0],
                                           "", "3001", "bob", "3001", null), 14);
            out.writeMSG(new CRACTISetAgentStateReq(8, 0, 0, (short) 0, "bob", "3001", "secret"), 14);
            out.flush();
            assertEquals(2, next(in, CRACTIAgentStateEvent.class).agentState);
            com.cisco.wf.admin.iaq.AgentData bob = com.cisco.wf.admin.iaq.DBIAQConfiguration.getInstance().getAgentData("bob");
            bob.setIAQExtension("3002"); // what RemoteRsrcMgr.updateRsrc hands RsrcMgr after the admin save
            RsrcMgr.instance().modifyRsrc(bob, new java.util.Hashtable());
            Agent agent = (Agent) RsrcMgr.instance().getResource("bob");
            for (long end = System.currentTimeMillis() + 30000;
                 agent.getState() != Resource.LOGOFF_STATE && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            synchronized (agent) { // the logoff job runs under bob's lock
                assertEquals(Resource.LOGOFF_STATE, agent.getState());
            }
            assertEquals("bob", RIMgr.instance().getResID("3002"));
            assertEquals(null, RIMgr.instance().getResID("3001"));
            bob.setIAQExtension("3001");
            RsrcMgr.instance().modifyRsrc(bob, new java.util.Hashtable());
        }
    }

    /** An event frame from a client (no invoke id) is skipped; the next request is still served. */
    @Test
    public void eventFromClientLeavesServerServing() throws Exception {
        RmCmRig.start(true);
        try (Socket s = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            s.setSoTimeout(30000);
            CRACTIOutputStream out = new CRACTIOutputStream(s.getOutputStream());
            CRACTIInputStream in = new CRACTIInputStream(s.getInputStream());
            out.writeMSG(new com.cisco.Ged188.io.CRACTIEndCallEvent(0, 1, 0, 0, 1, "3003"), 14);
            out.writeMSG(new CRACTIOpenReq(60, 14, 1, 0x6, -1, -1, -1, 0, 0, 0, 7, "desktop", new byte[0],
                                           "", "3003", "carol", "3003", null), 14);
            out.flush();
            assertEquals(7, next(in, CRACTIOpenConf.class).invokeId);
        }
    }

    /**
     * 3000 calls carol (3003), she answers at her phone, consults the outside number 5551234
     * from her desktop and transfers: the held call's first party is the caller, yet the server transfers
     * from carol, the party in both calls, so 3000 and 5551234 talk and carol is off both calls.
     * Once the transferred call ends, RmCm's contact of it is gone (carol's observers saw it end for them).
     */
    @Test
    public void consultTransferOfCallAgentAnswered() throws Exception {
        RmCmRig.start(true);
        try (Socket s = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            s.setSoTimeout(30000);
            CRACTIOutputStream out = new CRACTIOutputStream(s.getOutputStream());
            CRACTIInputStream in = new CRACTIInputStream(s.getInputStream());
            Agent carol = carolLogsIn(out, 0x6);
            com.cisco.jtapi.sim.SimServer sim = com.cisco.jtapi.sim.SimServer.get();
            com.cisco.jtapi.sim.SimCall call = sim.placeCall("3000", "3003");
            sim.answer(call, "3003");
            int id = call.getCallID().intValue();
            awaitContact(carol, id);
            com.cisco.jtapi.sim.SimCall second = carolConsults(out, in, call, "5551234", 1);
            int consult = second.getCallID().intValue();
            out.writeMSG(new com.cisco.Ged188.io.CRACTITransferCallReq(12, 1, consult, id, 0, 0, 0, 0, 0, 0, 0, 0,
                false, false, "3003", "3003", "3003", null, null, null, null, null, null, null, null, null, null, null,
                null, (String) null, null, null, null, null), 14);
            out.flush();
            CRACTIMessage conf = next(in, com.cisco.Ged188.io.CRACTIInvokeMessage.class);
            assertTrue(conf.getClass().getSimpleName(), conf instanceof com.cisco.Ged188.io.CRACTITransferCallConf);
            assertEquals("{3000=ESTABLISHED/TALKING, 5551234=ESTABLISHED}", call.getPartyStates().toString());
            assertEquals(javax.telephony.Call.INVALID, second.getState());
            for (long end = System.currentTimeMillis() + 30000;
                 carol.getDeviceState() != Resource.DEVICE_IDLE && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            assertEquals(Resource.DEVICE_IDLE, carol.getDeviceState());
            sim.hangUp(call, "3000");
            for (long end = System.currentTimeMillis() + 30000;
                 ContactMgr.getRmCmContact(id) != null && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            assertEquals(null, ContactMgr.getRmCmContact(id));
        }
    }

    /**
     * Carol, on a call from 5551000, consults 5551002 for a conference and conferences: the
     * three talk in the first call, the consultation ends, and RmCm keeps carol on the call until she
     * hangs up (the desktop told of the conference once); the other two go on talking, and RmCm's contact
     * of the call ends with her: its call detail row is written.
     */
    @Test
    public void consultThenConferenceJoinsTheThreeParties() throws Exception {
        RmCmRig.start(true);
        try (Socket s = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            s.setSoTimeout(30000);
            CRACTIOutputStream out = new CRACTIOutputStream(s.getOutputStream());
            CRACTIInputStream in = new CRACTIInputStream(s.getInputStream());
            Agent carol = carolLogsIn(out, 0x7);
            com.cisco.jtapi.sim.SimServer sim = com.cisco.jtapi.sim.SimServer.get();
            com.cisco.jtapi.sim.SimCall call = sim.placeCall("5551000", "3003");
            sim.answer(call, "3003");
            awaitContact(carol, call.getCallID().intValue());
            com.cisco.jtapi.sim.SimCall second = carolConsults(out, in, call, "5551002", 2);
            out.writeMSG(new com.cisco.Ged188.io.CRACTIConferenceCallReq(1, call.getCallID().intValue(),
                second.getCallID().intValue(), 0, 0, 0, 0, 0, 0, 0, 0, false, false, "3003", "3003", null, "3003", null,
                null, null, null, null, null, null, null, null, null, null, (String) null, null, null, null, null, 22), 14);
            out.flush();
            CRACTIMessage reply = next(in, com.cisco.Ged188.io.CRACTIInvokeMessage.class); // conf or control failure
            assertEquals(com.cisco.Ged188.io.CRACTIConferenceCallConf.class, reply.getClass());
            assertEquals("{5551000=ESTABLISHED, 3003=ESTABLISHED/TALKING, 5551002=ESTABLISHED}",
                         call.getPartyStates().toString());
            assertEquals(javax.telephony.Call.INVALID, second.getState());
            // RmCm takes the conference from the telephony events: the desktop is told of the three parties
            assertEquals("[5551000, 3003, 5551002]", java.util.Arrays.toString(
                next(in, com.cisco.Ged188.io.CRACTICallConferencedEvent.class).connectedPartyDeviceIDArray));
            assertTrue(carol.getContact(call.getCallID().intValue()) != null);

            sim.hangUp(call, "3003");
            for (long end = System.currentTimeMillis() + 30000;
                 carol.getContact(call.getCallID().intValue()) != null && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            assertEquals(null, carol.getContact(call.getCallID().intValue()));
            assertEquals("{5551000=ESTABLISHED, 5551002=ESTABLISHED}", call.getPartyStates().toString());
            // the desktop is told of the conference once, up to carol's leaving the call
            for (CRACTIMessage m = in.readMSG(14); !(m instanceof com.cisco.Ged188.io.CRACTICallConnectionClearedEvent
                     && ((com.cisco.Ged188.io.CRACTICallConnectionClearedEvent) m).connectionCallID == call.getCallID().intValue()); m = in.readMSG(14))
                assertTrue("a second CallConferencedEvent", !(m instanceof com.cisco.Ged188.io.CRACTICallConferencedEvent));
            // the call goes on without carol: RmCm's contact of it ends with her, and its detail row is written
            assertEquals(1, SelectResourceScriptTest.endedCallDetail(call.getCallID().intValue()).size());
            assertEquals(null, ContactMgr.getRmCmContact(call.getCallID().intValue()));
            sim.hangUp(call, "5551002");
        }
    }

    /**
     * alice, on a call from 5551003, blind transfers it to 5551234 from her desktop with call variable 1
     * set: the transfer is confirmed and the call's data carries the variable. Before, her desktop sets
     * call variable 2 alone: the call's account number stays.
     */
    @Test
    public void blindTransferKeepsItsCallVariable() throws Exception {
        RmCmRig.start(true);
        try (Socket s = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            s.setSoTimeout(30000);
            CRACTIOutputStream out = new CRACTIOutputStream(s.getOutputStream());
            CRACTIInputStream in = new CRACTIInputStream(s.getInputStream());
            out.writeMSG(new CRACTIOpenReq(60, 14, 1, 0x6, -1, -1, -1, 0, 0, 0, 7, "desktop", new byte[0],
                                           "", "3000", "alice", "3000", null), 14);
            out.writeMSG(new CRACTISetAgentStateReq(8, 0, 0, (short) 0, "alice", "3000", "secret"), 14);
            out.flush();
            assertEquals(2, next(in, CRACTIAgentStateEvent.class).agentState);
            Agent alice = (Agent) RsrcMgr.instance().getResource("alice");
            com.cisco.jtapi.sim.SimServer sim = com.cisco.jtapi.sim.SimServer.get();
            com.cisco.jtapi.sim.SimCall call = sim.placeCall("5551003", "3000");
            sim.answer(call, "3000");
            int id = call.getCallID().intValue();
            awaitContact(alice, id);
            String implId = ((CallContact) ContactMgr.getRmCmContact(id)).getAppContact().getImplId().toString();
            com.cisco.call.CallDataContextMap data = com.cisco.call.CallDataContextMap.instance();
            int acct = com.cisco.call.CallDataContext.ACCOUNT_NUMBER_INTEGER;
            data.get(implId).setVariable(acct, "77", null);
            out.writeMSG(new com.cisco.Ged188.io.CRACTISetCallDataReq(1, 0, id, 0, 0, 0, 0, 0, 0, "3000", null, null, null,
                null, null, null, "v2", null, null, null, null, null, null, null, null, (String) null, null, 12), 14);
            out.flush();
            assertEquals(12, next(in, com.cisco.Ged188.io.CRACTISetCallDataConf.class).invokeId);
            assertEquals("77", data.get(implId).getVariable(acct));
            out.writeMSG(new com.cisco.Ged188.io.CRACTITransferCallReq(13, 1, id, -1, 0, 0, 0, 0, 0, 0, 0, 0,
                false, false, "3000", "3000", "3000", "5551234", null, "acct42", null, null, null, null, null, null, null,
                null, null, (String) null, null, null, null, null), 14);
            out.flush();
            assertEquals(13, next(in, com.cisco.Ged188.io.CRACTITransferCallConf.class).invokeId);
            int var1 = com.cisco.call.CallDataContext.CALLVAR1_INTEGER;
            for (long end = System.currentTimeMillis() + 30000; (data.get(implId) == null
                     || data.get(implId).getVariable(var1) == null) && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
            }
            assertEquals("acct42", data.get(implId) == null ? null : data.get(implId).getVariable(var1));
            sim.hangUp(call, "5551003");
        }
    }
}
