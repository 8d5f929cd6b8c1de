package com.cisco.wf.subsystems.outbound;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;

import com.cisco.Ged188.io.CRACTIOutputStream;
import com.cisco.config.Config;
import com.cisco.jtapi.sim.SimServer;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RmCmRig;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISetCallDataReqMsg;
import com.cisco.wfframework.engine.Engine;

/**
 * A preview campaign on SalesQ runs on RmCm with alice (Sales) logged in for outbound and ready
 * through the CTI server; the dialer has RsrcMgr reserve her and present a contact on a reservation
 * call. Her rejection keeps the contact for a later try; the next contact she accepts is dialed.
 */
public class PreviewDialerTest {

    /**
     * The agent's answer to the offer, as the CTI server hands her desktop's set-call-data request on the
     * reservation call to RmCm's contact manager.
     */
    private static void answer(Socket s, String response) throws Exception {
        assertTrue("presented", OutboundRun.await(40, () -> PreviewDialer.realCallIdToFakeCallId.size() == 1));
        int call = Integer.parseInt(PreviewDialer.realCallIdToFakeCallId.keySet().iterator().next());
        HashMap<String, Object> vars = new HashMap<String, Object>();
        vars.put("BAResponse", response);
        CRACTIServer.instance().getCMMsgQ().post(new CTISetCallDataReqMsg(70, 1, 0, call, 1, 0, 0, 0, 0, 0, "3000",
                null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, vars, s));
    }

    @Test
    public void previewContactOfferedToReadyAgent() throws Exception {
        OutboundRun.prepare();
        RmCmRig.start(true);
        OutboundRun.root = new File(System.getProperty("wf.root"));
        OutboundRun.record("OutboundSubsystemConfig/outbound", "custdialingstarttime=0", "custdialingendtime=1440",
                "previewcalltimeout=60", "csqalloc." + RmCmRig.salesQ + "=100");
        OutboundRun.record("CampaignConfig/13", "campaignname=Leads", "campaigntype=1", "dialertype=0", "enabled=true",
                "starttime=0", "endtime=1440", "csqids=" + RmCmRig.salesQ, "cachesize=5", "maxattempts=3",
                "callbacktimelimit=15", "missedcallbackaction=1");
        for (String phone : new String[] {"4085551234", "2125550000"}) {
            Config.create(new Config[] {new DialingListConfig(13, "A" + phone, "Ann", "Lee", phone, null, null, null,
                    (short) 0, false, (short) 0, false, (short) 0, false, (Date) null)});
        }
        try (Socket s = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            CRACTIOutputStream out = new CRACTIOutputStream(s.getOutputStream());
            Agent alice = OutboundRun.agentReady(out);

            Method start = Engine.class.getDeclaredMethod("startSubsystem", String.class);
            start.setAccessible(true);
            start.invoke(RmCmRig.engine, SubsystemOutbound.class.getName()); // refused at the licence check
            Field seats = SubsystemOutbound.class.getDeclaredField("numOBSeats"); // the seats a licence gives
            seats.setAccessible(true);
            seats.setInt(SubsystemOutbound.instance(), 1);
            OutboundRun.behind("initializeOutbound");
            assertTrue("started", OutboundRun.await(() -> CampaignMgr.instance().isActiveCampaign(13)));
            ReadContactsThread.instance().interrupt(); // its next read now
            assertTrue("offered", OutboundRun.await(40, () -> PreviewDialer.rsrcToContact.containsKey("alice")));
            assertTrue(alice.getState() == Resource.RESERVED_STATE);

            // she rejects the contact on her desktop: it is kept for a later try (status 1, result 9)
            answer(s, "Reject");
            assertTrue("rejected", OutboundRun.await(() -> IVRDialerTest.result(13, 0) == 9 || IVRDialerTest.result(13, 1) == 9));
            // offered the other contact, she accepts it: the dialer has RmCm place the call to the customer
            assertTrue("offered again", OutboundRun.await(40, () -> PreviewDialer.rsrcToContact.containsKey("alice")));
            answer(s, "Accept");
            assertTrue("customer dialed", OutboundRun.await(() -> SimServer.get().getCalls().stream().anyMatch(c ->
                    c.getPartyStates().keySet().stream().anyMatch(n -> n.equals("4085551234") || n.equals("2125550000")))));
        }
    }
}
