package com.cisco.wf.subsystems.outbound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.rmi.registry.LocateRegistry;

import org.junit.Test;

import com.cisco.wf.reporting.CampaignSIPStatsClient;
import com.cisco.wf.reporting.SIPRealTimeDataManager;
import com.cisco.wf.reporting.remote.IVRRemoteReport;
import com.cisco.wf.subsystems.events.sip.OutboundSIPResponseEvent;

/**
 * With the IVR outbound licence (refused) SubsystemOutbound starts SIPRealTimeDataManager; behind
 * the check it runs, binds IVRRemoteReport in the RMI registry when the node goes online, and a
 * reporting client reads there the campaign the dialer runs and the call results the dialer posts.
 */
public class IVRRemoteReportTest {

    @Test
    public void campaignStatsAnswerOverRmi() throws Exception {
        OutboundRun.prepare();
        OutboundRun.ivrCampaign(13, 0, 1440);
        OutboundRun.start();
        SIPRealTimeDataManager.instance().init();
        OutboundRun.guarded("initializeOutbound"); // the node goes online: behind the same check
        SIPRealTimeDataManager.instance().online();
        assertTrue(OutboundRun.await(() -> CampaignMgr.instance().isActiveCampaign(13)));

        IVRRemoteReport report = (IVRRemoteReport) LocateRegistry.getRegistry("127.0.0.1",
                Integer.getInteger("wf.rmi.port")).lookup("com.cisco.wf.reporting.remote.IVRRemoteReport");
        // the dialer posts the campaign's start after it is active
        assertTrue(OutboundRun.await(() -> report.getAllCampaignIVRStats().containsKey("Renewals")
                && "Running".equals(report.getAllCampaignIVRStats().get("Renewals").getCampaignStatus())));
        CampaignSIPStatsClient stats = report.getAllCampaignIVRStats().get("Renewals");
        assertEquals("IVR Predictive", stats.getDialerType());
        // the dialer's results of two calls: both attempted, one busy
        for (int r : new int[] {101, 101, 11}) {
            SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPResponseEvent(13, (byte) r));
        }
        assertTrue(OutboundRun.await(() -> report.getAllCampaignIVRStats().get("Renewals").getNumBusy() == 1)); // the last one
        stats = report.getAllCampaignIVRStats().get("Renewals");
        assertEquals(2, stats.getNumAttempted());
        assertEquals(2, report.getOverallIVRStats().getNumTotalAttempted());
    }
}
