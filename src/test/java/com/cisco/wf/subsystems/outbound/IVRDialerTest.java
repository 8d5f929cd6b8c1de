package com.cisco.wf.subsystems.outbound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.sip.header.CallIdHeader;
import javax.sip.header.ReferToHeader;
import javax.sip.message.Request;

import org.junit.Test;

import com.cisco.config.Config;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.sip.SipPeer;
import com.cisco.wf.subsystems.outbound.sip.CPAStatusCode;
import com.cisco.wf.subsystems.rmcm.OutboundContactKey;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.outbound.predictive.base.AlgorithmParams;
import com.cisco.wf.subsystems.outbound.predictive.base.Measurements;
import com.cisco.wf.subsystems.outbound.predictive.impl.BxbAlgorithm;

/**
 * An IVR campaign dials its contacts through the SIP gateway stand-in (the port licence, refused,
 * sizes each batch: behind it the test hands the dialer the contacts read). An answered call whose CPA
 * reports live voice goes to the trigger DN on a licensed IVR port; with none granted the dialer hangs
 * up and keeps the contact for a retry. Behind the port check, the dialer's transfer refers the next
 * live-voice call to the trigger DN (REFER, NOTIFYs, BYE) and leaves its contact for the IVR side in
 * the RI manager. A busy contact is updated in the store, and the campaign's predictive pacing
 * (BxbAlgorithm) raises its lines per port.
 */
public class IVRDialerTest {

    /** Dials the next contact read into memory (the port licence would size the batch) and waits for its INVITE. */
    private static void dial(CampaignMgr cm, IVRDialer dialer, SipPeer peer, int invites) throws Exception {
        List<OutboundContactInfo> contacts = new java.util.ArrayList<OutboundContactInfo>();
        assertTrue("read", OutboundRun.await(() -> contacts.addAll(cm.getContactsFromMemory(new int[] {12}, 1))));
        dialer.dialOutContacts(Collections.singletonMap(12, contacts));
        assertTrue("invite", OutboundRun.await(() -> peer.getRequests().stream()
                .filter(r -> r.getMethod().equals(Request.INVITE)).count() == invites));
    }

    static int result(int campaign, int i) throws Exception {
        return ((DialingListConfig) DialingListConfig.getDialingListRecords(campaign, 10, new int[] {1, 2, 3, 8})[i]).getCallResult();
    }

    /**
     * Pacing at a correction that only reacts to spikes: an average abandon rate above the low spike
     * limit (6.25% against a maximum of 3%), at a position that takes no low-spike correction, keeps
     * the lines per port the campaign dials at.
     */
    @Test
    public void pacingKeepsLinesPerPortBetweenAbandonRateSteps() {
        AlgorithmParams params = new AlgorithmParams();
        params.setAbandonRateMax(0.03);
        params.setPredictiveCorrectionPace(10);
        params.setLinesPerPortMax(3f);
        BxbAlgorithm bxb = new BxbAlgorithm();
        bxb.setParams(params);
        bxb.initialize();
        Measurements m = new Measurements();
        m.setAttemptedCalls(40);
        m.setVoiceCalls(15);
        m.setAbandonedCalls(1);
        m.setLinesPerPort(2f);
        for (int i = 0; i < 5; i++) bxb.getOutput(m); // the fifth is the first abandon-rate step
        assertEquals(2f, bxb.getOutput(m).getCorrectedLPP(), 1e-4f);
    }

    @Test
    public void dialsThroughTheGatewayAndUpdatesContacts() throws Exception {
        OutboundRun.prepare();
        int local = OutboundRun.freePort(), remote = OutboundRun.freePort();
        OutboundRun.record("OutboundSIPGatewayConfig/gateway", "localport=" + local, "useragent=Outbound", "transport=UDP",
                "remotehost=127.0.0.1", "remoteport=" + remote, "cpaminsilenceperiod=608", "cpaanalysisperiod=2500",
                "cpamaxtimeanalysis=3000", "cpaminvalidspeechtime=112", "cpamaxtermtoneanalysis=15000");
        OutboundRun.ivrCampaign(12, 0, 1440);
        // local numbers (408) are dialed without their area code, long distance ones after a 1
        OutboundRun.record("OutboundSubsystemConfig/outbound", "custdialingstarttime=0", "custdialingendtime=1440",
                "previewcalltimeout=60", "localareacode=408", "longdistanceprefix=1");
        for (String phone : new String[] {"4085551234", "2125550000", "3105550000"}) {
            Config.create(new Config[] {new DialingListConfig(12, "A" + phone, "Ann", "Lee", phone, null, null, null,
                    (short) 0, false, (short) 0, false, (short) 0, false, (Date) null)});
        }
        SipPeer peer = new SipPeer("127.0.0.1", remote);
        peer.setEarlyMedia(true);
        try {
            OutboundRun.start("initializeOutbound", "initSipAdapter");
            final CampaignMgr cm = CampaignMgr.instance();
            assertTrue("started", OutboundRun.await(() -> cm.isActiveCampaign(12)));
            // a call to 5551234 is counted for the contact's phone 4085551234, one to +13105550000 (E.164) for that one
            DialingListConfig lac = new DialingListConfig(12, "L", "Lu", "Ng", "4085551234", "+13105550000", null, null,
                    (short) 0, false, (short) 0, false, (short) 0, false, (Date) null);
            lac.setCallStatus(2);
            new CMgrUtil().updateDLC(lac, "5551234", 11, 8);
            assertEquals(1, lac.getCallsMadeToPhone01());
            lac.setCallStatus(2);
            new CMgrUtil().updateDLC(lac, "+13105550000", 11, 8);
            assertEquals(1, lac.getCallsMadeToPhone02());
            ReadContactsThread.instance().interrupt();
            assertTrue("read", OutboundRun.await(() -> Arrays.toString(CheckCampaignStartStopTest.statuses(12)).contains("2")));
            IVRDialer dialer = IVRDialer.instance();
            dial(cm, dialer, peer, 1);
            String callId = ((CallIdHeader) peer.getRequests().get(0).getHeader(CallIdHeader.NAME)).getCallId();
            assertTrue("answered", OutboundRun.await(() -> dialer.gwCallToOBContactInfo.keySet().stream().anyMatch(GWCall::isCallAnswered)));
            peer.update(callId, "application/x-cisco-cpa", "event=detected\nstatus=LS\npickupT=1200\n");
            // live voice goes to the trigger DN on a licensed IVR port; the licence grants none, so the
            // dialer hangs up and keeps the contact for a retry (8) with result 16 (no IVR port)
            assertTrue("bye", OutboundRun.await(() -> peer.getRequests().stream().anyMatch(r -> r.getMethod().equals(Request.BYE))));
            assertTrue("live voice kept", OutboundRun.await(() -> result(12, 0) == 16));

            peer.setAnswerCode(486);
            ReadContactsThread.instance().interrupt();
            dial(cm, dialer, peer, 2);
            // busy: kept for a retry after delay (8) with result 11
            assertTrue("busy updated", OutboundRun.await(() -> Arrays.equals(CheckCampaignStartStopTest.statuses(12), new int[] {8, 8, 1})));
            assertEquals(11, result(12, 1));

            // live voice on a port the licence would grant: the dialer refers the call to the trigger DN
            peer.setAnswerCode(200);
            ReadContactsThread.instance().interrupt();
            dial(cm, dialer, peer, 3);
            assertTrue("answered", OutboundRun.await(() -> dialer.gwCallToOBContactInfo.keySet().stream().anyMatch(GWCall::isCallAnswered)));
            GWCall gw = dialer.gwCallToOBContactInfo.keySet().iterator().next();
            OutboundContactInfo info = dialer.gwCallToOBContactInfo.get(gw);
            gw.setCPAStatusCode(CPAStatusCode.LiveHumanSpeech);
            OutboundContactKey key = dialer.createKeyForOutboundData(info);
            dialer.sendTransferReqToGateway(gw, info.getRunningCampaignInfo().getTriggerDN(), info, (byte) 1, key);
            gw.setTransferToCUCM(GWCall.TRANSFER_TO_CUCM_TYPE.TRANSFER_TO_IVR);
            assertTrue("referred", OutboundRun.await(() -> gw.isTransferToCUCMComplete() && !dialer.gwCallToOBContactInfo.containsKey(gw)));
            Request refer = peer.getRequests().stream().filter(r -> r.getMethod().equals(Request.REFER)).findFirst().get();
            assertTrue(((ReferToHeader) refer.getHeader(ReferToHeader.NAME)).getAddress().toString().contains("<sip:7001@"));
            assertTrue("gateway ends the leg", peer.waitFor("200 BYE", 30000));
            // the contact waits for the IVR side under its key (campaign and number)
            assertEquals("13105550000", RIMgr.instance().getOBContactInfoFromOutboundSIPCallDetail(key).getPhoneNumber());

            // pacing: the campaign's BxbAlgorithm, told one call in four reaches a voice and none is
            // abandoned, raises the lines per port at its abandon-rate step, within the maximum (2)
            Measurements m = new Measurements();
            m.setAttemptedCalls(20);
            m.setVoiceCalls(5);
            m.setLinesPerPort(1f);
            BxbAlgorithm bxb = (BxbAlgorithm) dialer.getSIPCampaignInfo(12).getPredictiveAlgorithm();
            double lpp = 1;
            for (int i = 0; i < 5; i++) lpp = bxb.getOutput(m).getCorrectedLPP();
            assertTrue("lines per port " + lpp, lpp > 1 && lpp <= 2);

            // the running campaign's abandon limit is changed to 5 (%): the pacing takes it as 0.05,
            // as it took the 3 of the start as 0.03
            CampaignConfig changed = CampaignConfig.getCampaign(12);
            changed.getHeader().set("callabandonlimit", "5");
            dialer.updateConfigInfoForRunningCampaign(changed, dialer.getSIPCampaignInfo(12));
            assertEquals(0.05, bxb.getParams().getAbandonRateMax(), 1e-6);
        } finally {
            peer.shutdown();
        }
    }
}
