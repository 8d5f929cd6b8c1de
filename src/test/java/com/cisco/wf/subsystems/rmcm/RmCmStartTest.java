package com.cisco.wf.subsystems.rmcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.cisco.cluster.Cluster;

/** J8: RmCm in service with the stored configuration; RemoteRsrcMgr in the cluster context. */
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
}
