package com.cisco.wf.subsystems.outbound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

import com.cisco.cluster.Cluster;
import com.cisco.config.Config;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.wf.subsystems.outbound.msgs.OutboundUpdateContactMsg;

/**
 * A campaign from its config record, with a dialing list in the store, is started by
 * CheckCampaignStartStop inside its time window and its contacts are read and marked active; moved
 * outside its window, the next check stops it and its contacts go back to pending.
 */
public class CheckCampaignStartStopTest {

    static int[] statuses(int campaign) throws Exception {
        Config[] c = DialingListConfig.getDialingListRecords(campaign, 10, new int[] {1, 2, 3, 4, 5, 6, 7, 8});
        int[] s = new int[c.length];
        for (int i = 0; i < c.length; i++) s[i] = ((DialingListConfig) c[i]).getCallStatus();
        return s;
    }

    @Test
    public void campaignRunsInItsWindowOnly() throws Exception {
        OutboundRun.prepare();
        OutboundRun.ivrCampaign(11, 0, 1440);
        for (String phone : new String[] {"4085551234", "2125550000"}) {
            Config.create(new Config[] {new DialingListConfig(11, "A" + phone, "Ann", "Lee", phone, null, null, null,
                    (short) 0, false, (short) 0, false, (short) 0, false, (Date) null)});
        }
        OutboundRun.start("initializeOutbound");
        final CampaignMgr cm = CampaignMgr.instance();
        assertTrue("started", OutboundRun.await(() -> cm.isActiveCampaign(11)));
        ReadContactsThread.instance().interrupt(); // its next read now
        // the first batch is read into the dialer and marked active (2) in the store
        assertTrue("contacts read", OutboundRun.await(() -> Arrays.toString(statuses(11)).contains("2")));

        OutboundRun.ivrCampaign(11, 0, 0); // the record's change reaches CampaignMgr, which has the check run
        assertTrue("stopped", OutboundRun.await(() -> !cm.isActiveCampaign(11)));
        // the contacts it held go back to pending (1)
        assertTrue("contacts back", OutboundRun.await(() -> Arrays.equals(statuses(11), new int[] {1, 1})));

        ClusterMsgMgr.instance().destroy(); // no more convergence callbacks
        assertFalse(Cluster.getCluster().getConvergence("Cisco Unified CCX Engine").removeConvergenceListener(ClusterMsgMgr.instance()));
    }

    /**
     * A callback due on the last day of a month is missed (result 13, outside the callback time limit);
     * the campaign's missed-callback action 0 retries it one day later, on the first of the next month.
     * (Runs after the case above in the same JVM, JUnit's default order; alone it starts the subsystem.)
     */
    @Test
    public void missedCallbackRetriedTheNextDay() throws Exception {
        OutboundRun.prepare();
        OutboundRun.record("CampaignConfig/14", "campaignname=Callbacks", "campaigntype=0", "dialertype=1",
                "enabled=false", "starttime=0", "endtime=1440", "cachesize=5", "maxattempts=3",
                "callbacktimelimit=15", "missedcallbackaction=0");
        if (SubsystemOutbound.instance() == null) {
            OutboundRun.start("initializeOutbound"); // run alone
        }
        Calendar due = Calendar.getInstance();
        due.clear();
        due.set(2025, Calendar.JANUARY, 31, 10, 0);
        DialingListConfig dlc = new DialingListConfig(14, "A4085551234", "Ann", "Lee", "4085551234", null, null, null,
                (short) 0, false, (short) 0, false, (short) 0, false, due.getTime());
        Config.create(new Config[] {dlc});
        CampaignMgr.instance().processOutboundUpdateContactMsg(new OutboundUpdateContactMsg(dlc, null, null, null, null,
                null, null, null, "4085551234", 1, 13));
        Calendar next = Calendar.getInstance();
        next.setTime(dlc.getCallbackDateTime());
        assertEquals("callback " + next.getTime(), Calendar.FEBRUARY, next.get(Calendar.MONTH));
        assertEquals("callback " + next.getTime(), 1, next.get(Calendar.DAY_OF_MONTH));
    }
}
