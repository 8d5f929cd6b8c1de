package com.cisco.wf.subsystems.outbound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;

import javax.sip.header.CallIdHeader;
import javax.sip.header.ReferToHeader;
import javax.sip.message.Request;

import org.junit.Test;

import com.cisco.Ged188.io.CRACTIOutputStream;
import com.cisco.config.Config;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.jtapi.sim.SimCall;
import com.cisco.jtapi.sim.SimServer;
import com.cisco.sip.SipPeer;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RmCmRig;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wfframework.engine.Engine;

/**
 * A progressive agent campaign on SalesQ, with alice (Sales) logged in for outbound and ready through
 * the CTI server: the dialer has RsrcMgr reserve her and dials a customer through the SIP gateway stand-in;
 * the customer's live voice is referred to her extension and, put through by the call server, rings and is
 * answered on her phone. The next customer is busy: the contact takes its result and she is made ready.
 */
public class AgentDialerTest {

    @Test
    public void liveVoiceCustomerConnectedToReservedAgent() throws Exception {
        OutboundRun.prepare();
        RmCmRig.start(true);
        OutboundRun.root = new File(System.getProperty("wf.root"));
        int local = OutboundRun.freePort(), remote = OutboundRun.freePort();
        OutboundRun.record("OutboundSubsystemConfig/outbound", "custdialingstarttime=0", "custdialingendtime=1440",
                "previewcalltimeout=60", "csqalloc." + RmCmRig.salesQ + "=100");
        OutboundRun.record("OutboundSIPGatewayConfig/gateway", "localport=" + local, "useragent=Outbound", "transport=UDP",
                "remotehost=127.0.0.1", "remoteport=" + remote, "cpaminsilenceperiod=608", "cpaanalysisperiod=2500",
                "cpamaxtimeanalysis=3000", "cpaminvalidspeechtime=112", "cpamaxtermtoneanalysis=15000");
        OutboundRun.record("CampaignConfig/14", "campaignname=Sales", "campaigntype=1", "dialertype=1", "enabled=true",
                "starttime=0", "endtime=1440", "csqids=" + RmCmRig.salesQ, "campaigncallingnum=5000", "cachesize=5",
                "maxattempts=3", "callbacktimelimit=15", "missedcallbackaction=1", "linesperport=1", "maxlinesperport=1",
                "callabandonlimit=3", "predictivegain=1", "predictivecorrectionpace=10", "dialerringnoanswertime=15",
                "abandonedcallwaittime=2", "lowvolumehandledasvoice=false", "answeringmctreatment=1",
                "abandonedcalltreatment=1", "ansmcretry=false", "retryintervalfornoanswer=60",
                "retryintervalforbusycall=60", "retryintervalforcustomerabandonedcall=60",
                "retryintervalfordialerabandonedcall=60");
        for (String phone : new String[] {"4085551234", "2125550000"}) {
            Config.create(new Config[] {new DialingListConfig(14, "A" + phone, "Ann", "Lee", phone, null, null, null,
                    (short) 0, false, (short) 0, false, (short) 0, false, (Date) null)});
        }
        SipPeer peer = new SipPeer("127.0.0.1", remote);
        peer.setEarlyMedia(true); // the gateway runs call-progress analysis
        try (Socket s = new Socket("127.0.0.1", RmCmRig.ctiPort)) {
            CRACTIOutputStream out = new CRACTIOutputStream(s.getOutputStream());
            Agent alice = OutboundRun.agentReady(out);

            // the progressive/predictive seats the outbound IVR licence would give RmCm
            Field max = RsrcMgr.class.getDeclaredField("maxProgPredAgentCount");
            max.setAccessible(true);
            max.setInt(RsrcMgr.instance(), 1);
            Field working = RsrcMgr.class.getDeclaredField("licensedWorkingAgentsList");
            working.setAccessible(true);
            working.set(RsrcMgr.instance(), new ArrayList<String>());
            Method start = Engine.class.getDeclaredMethod("startSubsystem", String.class);
            start.setAccessible(true);
            start.invoke(RmCmRig.engine, SubsystemOutbound.class.getName()); // refused at the licence check
            OutboundRun.behind("initializeOutbound", "initSipAdapter");
            assertTrue("started", OutboundRun.await(() -> CampaignMgr.instance().isActiveCampaign(14)));
            ReadContactsThread.instance().interrupt(); // its next read now

            // alice is reserved and one customer dialled
            assertTrue("invite", OutboundRun.await(40, () -> peer.getRequests().stream()
                    .anyMatch(r -> r.getMethod().equals(Request.INVITE))));
            assertEquals(Resource.RESERVED_STATE, alice.getState());
            Request invite = peer.getRequests().stream().filter(r -> r.getMethod().equals(Request.INVITE)).findFirst().get();
            String customer = ((javax.sip.address.SipURI) invite.getRequestURI()).getUser();
            String callId = ((CallIdHeader) invite.getHeader(CallIdHeader.NAME)).getCallId();
            assertTrue("answered", peer.waitFor("ACK", 30000));
            peer.update(callId, "application/x-cisco-cpa", "event=detected\nstatus=LS\npickupT=1200\n");

            // live voice: the gateway is referred to her extension; the call server puts the customer through
            assertTrue("referred", OutboundRun.await(() -> peer.getRequests().stream().anyMatch(r -> r.getMethod().equals(Request.REFER))));
            Request refer = peer.getRequests().stream().filter(r -> r.getMethod().equals(Request.REFER)).findFirst().get();
            assertTrue(((ReferToHeader) refer.getHeader(ReferToHeader.NAME)).getAddress().toString().contains("<sip:3000@"));
            SimCall call = SimServer.get().placeCall(customer, "3000");
            // RmCm knows the call for the reserved agent's and tells the dialer; she answers on her phone
            assertTrue("rings her", OutboundRun.await(() -> AgentDialer.callIDToOBContactInfo.containsKey(call.getCallID().toString())));
            assertEquals(customer, AgentDialer.callIDToOBContactInfo.get(call.getCallID().toString()).getPhoneNumber());
            SimServer.get().answer(call, "3000");
            assertTrue("connected", OutboundRun.await(() -> alice.getState() == Resource.IN_SESSION_STATE));
            assertTrue("gateway ends its leg", peer.waitFor("200 BYE", 30000));

            // the call ends; the next customer is busy: kept for a retry (8) with result 11, and she is ready again
            peer.setAnswerCode(486);
            SimServer.get().hangUp(call, customer);
            assertTrue("ready after the call", OutboundRun.await(() -> alice.getState() == Resource.AVAILABLE_STATE));
            ReadContactsThread.instance().interrupt();
            assertTrue("busy", OutboundRun.await(40, () -> IVRDialerTest.result(14, 1) == 11));
            assertEquals(8, ((DialingListConfig) DialingListConfig.getDialingListRecords(14, 10, new int[] {8})[0]).getCallStatus());
            assertTrue("ready after busy", OutboundRun.await(() -> alice.getState() == Resource.AVAILABLE_STATE));
        }
        finally {
            peer.shutdown();
        }
    }
}
