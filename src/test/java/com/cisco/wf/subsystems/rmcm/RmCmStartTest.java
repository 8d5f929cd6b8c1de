package com.cisco.wf.subsystems.rmcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cisco.cluster.Cluster;
import com.cisco.wf.admin.iaq.DBIAQConfiguration;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.admin.iaq.GenericIAQData;
import com.cisco.wf.admin.iaq.util.NotifyRemoteRsrcMgr;

/**
 * J8: RmCm in service with the stored configuration; RemoteRsrcMgr in the cluster context.
 * J12: a CSQ the admin side saves and pushes through RemoteRsrcMgr reaches RsrcMgr.
 */
public class RmCmStartTest {

    @BeforeClass
    public static void start() throws Exception {
        RmCmRig.start();
    }

    @Test
    public void inServiceWithConfiguration() throws Exception {
        SubsystemRmCm rmcm = SubsystemRmCm.instance();
        assertEquals(2, rmcm.getState());
        assertTrue(RsrcMgr.instance().getResource("alice") instanceof Agent);
        assertTrue(RsrcMgr.instance().getResource("bob") instanceof Agent);
        assertEquals("SalesQ", RsrcMgr.instance().getEsdObject(RmCmRig.salesQ).getName());
        assertEquals("SupportQ", RsrcMgr.instance().getEsdObject(RmCmRig.supportQ).getName());
        assertTrue(RsrcMgr.instance().getEsdObject(RmCmRig.salesQ).containsResource("alice"));
        assertTrue(!RsrcMgr.instance().getEsdObject(RmCmRig.salesQ).containsResource("bob"));
        Object remote = Cluster.getCluster().getLocalService().getContext().get("com.cisco.wf.subsystems.rmcm.RsrcMgr");
        assertTrue(remote instanceof RemoteRsrcMgr);
        assertNotNull(RsrcMgr.instance().getRmWf());
    }

    @Test
    public void adminCsqChangeReachesRsrcMgr() throws Exception {
        DBIAQConfiguration dbc = DBIAQConfiguration.getInstance();
        int sales = -1;
        for (GenericIAQData d : dbc.getAllData(DBIAQConfiguration.TYPE_SKILL)) {
            if (d.getDescName().equals("Sales")) sales = d.getID();
        }
        dbc.saveData(new EventServiceDeskData(-1, "OverflowQ", "SK:Sales(5)-" + sales + "*1+1",
                                              "Longest Available", "FIFO"));
        int id = -1;
        for (GenericIAQData d : dbc.getAllData(DBIAQConfiguration.TYPE_CSD)) {
            if (d.getDescName().equals("OverflowQ")) id = d.getID();
        }
        NotifyRemoteRsrcMgr.notifyCSDChange(NotifyRemoteRsrcMgr.ADD, id, new String[] {"alice"});
        ESD esd = null;
        for (long end = System.currentTimeMillis() + 5000; esd == null && System.currentTimeMillis() < end; ) {
            esd = RsrcMgr.instance().getEsdObject(id);
            Thread.sleep(50);
        }
        assertNotNull(esd);
        assertEquals("OverflowQ", esd.getName());
        assertTrue(esd.containsResource("alice"));
    }
}
