package com.cisco.wf.subsystems.rmcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.cisco.wf.admin.iaq.DBIAQConfiguration;
import com.cisco.wf.admin.iaq.util.jms.event.AgentReskillScheduleNotification;
import com.cisco.wf.admin.iaq.util.jms.event.NotificationType;
import com.cisco.wf.reskill.ReskillOperationType;
import com.cisco.wf.subsystems.rmcm.reskill.ScheduleReskill;

/**
 * J13: on this one node the convergence makes RmCm's components active (master); a reskill
 * schedule for two seconds ahead fires its job, which takes alice out of SalesQ in the store and
 * (pushed through RemoteRsrcMgr) in RsrcMgr.
 */
public class ClusterReskillTest {

    @Test
    public void masterConvergesAndReskillJobFires() throws Exception {
        RmCmRig.start();
        assertTrue(ClusterMsgMgr.instance().getOnlineTime() > 0);
        assertEquals(1, DBIAQConfiguration.getInstance().getAgentsForEsd(RmCmRig.salesQ).length);
        ScheduleReskill.instance().receiveNotificationEvent(new AgentReskillScheduleNotification(
            NotificationType.ADD, "alice", RmCmRig.salesQ, System.currentTimeMillis() + 2000, "admin",
            ReskillOperationType.AUTO_REMOVE, 1));
        int left = 1;
        for (long end = System.currentTimeMillis() + 15000; left > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
            left = DBIAQConfiguration.getInstance().getAgentsForEsd(RmCmRig.salesQ).length;
        }
        assertEquals(0, left);
        for (long end = System.currentTimeMillis() + 5000;
             RsrcMgr.instance().getEsdObject(RmCmRig.salesQ).containsResource("alice") && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertTrue(!RsrcMgr.instance().getEsdObject(RmCmRig.salesQ).containsResource("alice"));
    }
}
