package com.cisco.wf.subsystems.rmcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.cisco.persistence.entities.ScheduleReskillStatusRecord;
import com.cisco.wf.admin.iaq.DBIAQConfiguration;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.admin.iaq.GenericIAQData;
import com.cisco.wf.reskill.PostResourceReskillProcessor;
import com.cisco.wf.reskill.ResourceReskillBean;
import com.cisco.wf.reskill.utils.CsqResourceServiceDBUtils;

/**
 * On this one node the convergence makes RmCm's components active (master); a reskill the
 * admin library schedules for two seconds ahead reaches RmCm over JMS and fires its job, which
 * takes alice out of SalesQ in the store and (pushed through RemoteRsrcMgr) in RsrcMgr. After an
 * admin edits SupportQ's skills, a reskill still takes bob out of it. Each job leaves its status row: success,
 * or for an unknown agent "agent not present", which is not retried.
 */
public class ClusterReskillTest {

    @Test
    public void masterConvergesAndReskillJobFires() throws Exception {
        RmCmRig.start();
        assertTrue(ClusterMsgMgr.instance().getOnlineTime() > 0);
        reskillRemoves("alice", RmCmRig.salesQ);
    }

    @Test
    public void reskillRunsAfterCsqSkillsEdit() throws Exception {
        RmCmRig.start();
        DBIAQConfiguration dbc = DBIAQConfiguration.getInstance();
        for (GenericIAQData d : dbc.getAllData(DBIAQConfiguration.TYPE_SKILL)) {
            if (d.getDescName().equals("Support")) {
                dbc.saveData(new EventServiceDeskData(RmCmRig.supportQ, "SupportQ", "SK:Support(4)-" + d.getID() + "*1+1",
                                                      "Longest Available", "FIFO"));
            }
        }
        reskillRemoves("bob", RmCmRig.supportQ);
    }

    @Test
    public void reskillOfUnknownAgentIsNotPresent() throws Exception {
        RmCmRig.start();
        // a final failure (3, agent not present), not a server error (5) that is retried
        assertEquals(java.util.Arrays.asList((short) 3), statuses(reskill("ghost", RmCmRig.salesQ)));
    }

    private static void reskillRemoves(String agent, int csq) throws Exception {
        assertEquals(1, DBIAQConfiguration.getInstance().getAgentsForEsd(csq).length);
        int id = reskill(agent, csq);
        int left = 1;
        for (long end = System.currentTimeMillis() + 90000; left > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(200);
            left = DBIAQConfiguration.getInstance().getAgentsForEsd(csq).length;
        }
        assertEquals(0, left);
        for (long end = System.currentTimeMillis() + 30000;
             RsrcMgr.instance().getEsdObject(csq).containsResource(agent) && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        assertTrue(!RsrcMgr.instance().getEsdObject(csq).containsResource(agent));
        assertEquals(java.util.Arrays.asList((short) 0), statuses(id));
    }

    /**
     * The admin library schedules the removal of the agent from the CSQ two seconds ahead; a schedule
     * that reaches RmCm after its time (a slow machine) fires a minute later, hence the 90 s waits.
     */
    private static int reskill(String agent, int csq) {
        ResourceReskillBean schedule = new ResourceReskillBean();
        schedule.setResourceLoginId(agent);
        schedule.setRemoveAt(System.currentTimeMillis() + 2000);
        return new PostResourceReskillProcessor().addResourceReskillSchedule(schedule, csq, "admin", (short) 1);
    }

    /** Each job leaves its status row, as the admin side reads them. */
    private static java.util.List<Short> statuses(int id) throws Exception {
        java.util.List<Integer> ids = java.util.Collections.singletonList(id);
        for (long end = System.currentTimeMillis() + 90000;
             CsqResourceServiceDBUtils.getReskillScheduleStatus(ids).isEmpty() && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
        }
        java.util.List<Short> statuses = new java.util.ArrayList<>();
        for (ScheduleReskillStatusRecord r : CsqResourceServiceDBUtils.getReskillScheduleStatus(ids)) {
            statuses.add(r.getStatus());
        }
        return statuses;
    }
}
