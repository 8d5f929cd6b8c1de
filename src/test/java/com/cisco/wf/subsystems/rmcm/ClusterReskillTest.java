package com.cisco.wf.subsystems.rmcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.cisco.wf.admin.iaq.DBIAQConfiguration;
import com.cisco.wf.reskill.PostResourceReskillProcessor;
import com.cisco.wf.reskill.ResourceReskillBean;

/**
 * J13: on this one node the convergence makes RmCm's components active (master); a reskill the
 * admin library schedules for two seconds ahead reaches RmCm over JMS and fires its job, which
 * takes alice out of SalesQ in the store and (pushed through RemoteRsrcMgr) in RsrcMgr.
 */
public class ClusterReskillTest {

    @Test
    public void masterConvergesAndReskillJobFires() throws Exception {
        RmCmRig.start();
        assertTrue(ClusterMsgMgr.instance().getOnlineTime() > 0);
        assertEquals(1, DBIAQConfiguration.getInstance().getAgentsForEsd(RmCmRig.salesQ).length);
        ResourceReskillBean schedule = new ResourceReskillBean();
        schedule.setResourceLoginId("alice");
        schedule.setRemoveAt(System.currentTimeMillis() + 2000);
        new PostResourceReskillProcessor().addResourceReskillSchedule(schedule, RmCmRig.salesQ, "admin", (short) 1);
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
