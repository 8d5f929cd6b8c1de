/*
 * Tests the RmCm rig, which is started once for the whole class, so every test shares the same
 * subsystem, RsrcMgr singleton, store and DBIAQConfiguration. The admin-path tests write through
 * the admin library or notify RemoteRsrcMgr, then poll RsrcMgr every 50 ms for up to 30 s, because
 * those changes arrive on other threads. The agent test also listens on the routing JMS topic to
 * check what was published. The last four tests check single classes directly: the call-contact ID
 * map, the JTAPI channel, message IDs, and the terminal cache's locking, which it reaches through
 * reflection.
 */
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
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.LDAPIAQWebConfig;
import com.cisco.wf.admin.iaq.util.NotifyRemoteRsrcMgr;
import com.cisco.wf.admin.iaq.util.jms.event.RsrcNotification;

/**
 * RmCm in service with the stored configuration; RemoteRsrcMgr in the cluster context; the
 * engine's start time written for the historical reports.
 * A CSQ the admin side saves and pushes through RemoteRsrcMgr reaches RsrcMgr.
 * An agent saved through the admin library twice in a row reaches RsrcMgr and the routing topic
 * both times.
 */
public class RmCmStartTest {

    @BeforeClass
    public static void start() throws Exception {
        // One start serves every test, and no test restarts it, so CSQs and agents added by one
        // test stay in the store for the others.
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
        // In the stored configuration SalesQ holds alice but not bob; the agent test below depends
        // on bob starting outside SalesQ too.
        assertTrue(RsrcMgr.instance().getEsdObject(RmCmRig.salesQ).containsResource("alice"));
        assertTrue(!RsrcMgr.instance().getEsdObject(RmCmRig.salesQ).containsResource("bob"));
        // RemoteRsrcMgr is registered in the local service context under RsrcMgr's class name, and
        // that key is what this lookup uses.
        Object remote = Cluster.getCluster().getLocalService().getContext().get("com.cisco.wf.subsystems.rmcm.RsrcMgr");
        assertTrue(remote instanceof RemoteRsrcMgr);
        assertNotNull(RsrcMgr.instance().getRmWf());
        // the historical logoff writer repaired the logoffs and wrote this start's time as the engine's start
        com.cisco.persistence.dao.ResourceDAO store = (com.cisco.persistence.dao.ResourceDAO) com.cisco.persistence.Provider.getDAO("ResourceDAO");
        // The logoff writer runs on its own, so this loop polls up to 30 s for the stored start
        // time to match the cluster's online time; if the deadline passes, the assertion below
        // reports the mismatch.
        for (long end = System.currentTimeMillis() + 30000; store.readEngineStartTime().getTime() != ClusterMsgMgr.instance().getOnlineTime()
                 && System.currentTimeMillis() < end; )
            Thread.sleep(100);
        assertEquals(ClusterMsgMgr.instance().getOnlineTime(), store.readEngineStartTime().getTime());
    }

    @Test
    public void adminCsqChangeReachesRsrcMgr() throws Exception {
        DBIAQConfiguration dbc = DBIAQConfiguration.getInstance();
        int sales = -1;
        // Finds the Sales skill's ID by its name; if two skills share the name the last one wins,
        // and if none matches, -1 goes into the criteria.
        for (GenericIAQData d : dbc.getAllData(DBIAQConfiguration.TYPE_SKILL)) {
            if (d.getDescName().equals("Sales")) sales = d.getID();
        }
        // ID -1 asks the store to assign one, which is read back by name below; with a Sales ID of
        // 4 the criteria string becomes "SK:Sales(5)-4*1+1".
        dbc.saveData(new EventServiceDeskData(-1, "OverflowQ", "SK:Sales(5)-" + sales + "*1+1",
                                              "Longest Available", "FIFO"));
        int id = -1;
        for (GenericIAQData d : dbc.getAllData(DBIAQConfiguration.TYPE_CSD)) {
            if (d.getDescName().equals("OverflowQ")) id = d.getID();
        }
        // The ADD notice reaches RsrcMgr asynchronously, so the loop below polls until the CSQ
        // appears or 30 s pass.
        NotifyRemoteRsrcMgr.notifyCSDChange(NotifyRemoteRsrcMgr.ADD, id, new String[] {"alice"});
        ESD esd = null;
        for (long end = System.currentTimeMillis() + 30000; esd == null && System.currentTimeMillis() < end; ) {
            esd = RsrcMgr.instance().getEsdObject(id);
            Thread.sleep(50);
        }
        assertNotNull(esd);
        assertEquals("OverflowQ", esd.getName());
        assertTrue(esd.containsResource("alice"));
    }

    /** A new CSQ whose agent is in the store but not yet in RsrcMgr takes him in with the CSQ. */
    @Test
    public void adminCsqWithAgentNewToRsrcMgrHoldsHim() throws Exception {
        // Dave is persisted straight through JPA, so he exists in the store while RsrcMgr is never
        // told about him.
        javax.persistence.EntityManager em = com.cisco.persistence.Provider.getEntityManagerFactory().createEntityManager();
        em.getTransaction().begin();
        em.persist(RmCmRig.user("dave", "3002"));
        em.getTransaction().commit();
        em.close();
        DBIAQConfiguration dbc = DBIAQConfiguration.getInstance();
        dbc.saveData(new com.cisco.wf.admin.iaq.SkillData(-1, "Billing"));
        int billing = -1;
        for (GenericIAQData d : dbc.getAllData(DBIAQConfiguration.TYPE_SKILL)) {
            if (d.getDescName().equals("Billing")) billing = d.getID();
        }
        // Dave gets alice's team and the new Billing skill; the check that RsrcMgr still has no
        // dave is the precondition the CSQ notice must change.
        dbc.saveAgentData(RmCmRig.agent("dave", "3002", dbc.getAgentData("alice").getAssignedTeamID(),
                                        "Billing(7)-" + billing), true);
        assertTrue(RsrcMgr.instance().getResource("dave") == null);
        dbc.saveData(new EventServiceDeskData(-1, "BillingQ", "SK:Billing(5)-" + billing + "*1+1",
                                              "Longest Available", "FIFO"));
        int id = -1;
        for (GenericIAQData d : dbc.getAllData(DBIAQConfiguration.TYPE_CSD)) {
            if (d.getDescName().equals("BillingQ")) id = d.getID();
        }
        // The notice names dave, so adding the CSQ must also bring him into RsrcMgr and into
        // BillingQ, as the last two assertions check.
        NotifyRemoteRsrcMgr.notifyCSDChange(NotifyRemoteRsrcMgr.ADD, id, new String[] {"dave"});
        ESD esd = null;
        for (long end = System.currentTimeMillis() + 30000; esd == null && System.currentTimeMillis() < end; ) {
            esd = RsrcMgr.instance().getEsdObject(id);
            Thread.sleep(50);
        }
        assertNotNull(esd);
        assertTrue(RsrcMgr.instance().getResource("dave") instanceof Agent);
        assertTrue("dave is not in BillingQ", esd.containsResource("dave"));
    }

    @Test
    public void agentSavedTwiceReachesRsrcMgrAndTopicBothTimes() throws Exception {
        DBIAQConfiguration dbc = DBIAQConfiguration.getInstance();
        // Assumes bob's first skill is the support one and alice's first is the sales one; these
        // two lists are rebuilt on each pass.
        String support = dbc.getAgentData("bob").getSkillList()[0];
        String sales = dbc.getAgentData("alice").getSkillList()[0];
        javax.jms.Connection c = new org.apache.activemq.ActiveMQConnectionFactory(
            "vm://localhost?broker.persistent=false&broker.useJmx=false").createConnection();
        try {
            ((org.apache.activemq.ActiveMQConnection) c).setTrustAllPackages(true);
            c.start();
            javax.jms.Session s = c.createSession(false, javax.jms.Session.AUTO_ACKNOWLEDGE);
            // The consumer is created before any save because a non-durable topic subscriber only
            // receives messages published after it exists.
            javax.jms.MessageConsumer topic = s.createConsumer(s.createTopic("RoutingAndQueuingTopic"));
            LDAPIAQWebConfig admin = new LDAPIAQWebConfig(dbc);
            // The first pass gives bob the sales skill and the second takes it away, so SalesQ
            // membership must flip true then false, with one notification per save.
            boolean[] inSales = {true, false};
            for (boolean want : inSales) {
                AgentData bob = dbc.getAgentData("bob");
                bob.setSkillList(want ? new String[] {support, sales} : new String[] {support});
                admin.saveAgentData(bob, true);
                // Waits up to 30 s; a null result means no notification was published for this
                // save.
                javax.jms.ObjectMessage m = (javax.jms.ObjectMessage) topic.receive(30000);
                assertNotNull(m);
                assertEquals("bob", ((RsrcNotification) m.getObject()).getId());
                ESD salesQ = RsrcMgr.instance().getEsdObject(RmCmRig.salesQ);
                // RsrcMgr updates SalesQ after the topic message, so membership is polled until it
                // matches the wanted value.
                for (long end = System.currentTimeMillis() + 30000;
                     salesQ.containsResource("bob") != want && System.currentTimeMillis() < end; ) {
                    Thread.sleep(50);
                }
                assertEquals(want, salesQ.containsResource("bob"));
            }
        } finally {
            // Closing in finally releases the JMS connection even when an assertion fails.
            c.close();
        }
    }

    /** An ID with only its int part removes the entry stored under both parts. */
    @Test
    public void callContactIdMapRemovesByIntPartAlone() {
        CallContactIDMap map = new CallContactIDMap(2);
        map.put(new CallContactID(Integer.valueOf(7), "7"), "call");
        map.remove(new CallContactID(Integer.valueOf(7), null));
        assertEquals(0, map.size());
        // After removal by the int part alone, a lookup by that int finds nothing.
        assertEquals(null, map.get(7));
    }

    /** The call's state at an extension without a JTAPI provider is unknown, not a NullPointerException. */
    @Test
    public void callStateWithoutProviderIsUnknown() {
        assertEquals(javax.telephony.TerminalConnection.UNKNOWN,
                     new com.cisco.wf.subsystems.rmcm.jtapi.ICDJtapiCallControlChannel().getStateOfCallAtExtension("3000", 1));
    }

    /** A route point deletion and a make-call request made field by field carry their own message IDs. */
    @Test
    public void messagesCarryTheirOwnIds() {
        assertEquals(com.cisco.wf.subsystems.rmcm.msgs.RsrcMgrMsgConsts.MSG_ROUTEPOINT_DELETED,
                     new com.cisco.wf.subsystems.rmcm.msgs.RoutePointDeletedMsg("rp", 1, null, null).getID());
        assertEquals(56, new com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMakeCallReqMsg(1, 0, 0, 0, 0, 0, 0, 0, false, false,
                     "3000", "3001", null, null, null, null, null, null, null, null, null, null, null, null, null, null,
                     null, null, null).getID());
    }

    /** The copy addOrUpdateTerminalToCache returns is cloned while the cache's lock is held. */
    @Test
    public void terminalCacheClonesUnderItsLock() throws Exception {
        TerminalsInfoCache cache = TerminalsInfoCache.INSTANCE;
        // Reading the private lock through reflection lets the clone override below check whether
        // the current thread holds it.
        java.lang.reflect.Field f = TerminalsInfoCache.class.getDeclaredField("lock");
        f.setAccessible(true);
        final java.util.concurrent.locks.ReentrantReadWriteLock lock = (java.util.concurrent.locks.ReentrantReadWriteLock) f.get(cache);
        final boolean[] locked = {false};
        java.util.HashSet<String> extns = new java.util.HashSet<String>();
        extns.add("5001");
        f = TerminalsInfoCache.class.getDeclaredField("terminalsInfoMap");
        f.setAccessible(true);
        ((java.util.Map) f.get(cache)).put("SEPTEST", new com.cisco.wf.subsystems.ctiserver.autoConfig.TerminalInfo(1, "SEPTEST", "CSF", 1, extns) {
            public Object clone() throws CloneNotSupportedException {
                locked[0] = lock.getReadHoldCount() > 0 || lock.isWriteLockedByCurrentThread();
                return super.clone();
            }
        });
        try {
            // The terminal starts with 5001; adding 5002 must give a copy with 2 instruments, and
            // that copy's clone must have run under the lock.
            assertEquals(2, cache.addOrUpdateTerminalToCache(1, "SEPTEST", "CSF", "5002").get().getInstruments().size());
            assertTrue(locked[0]);
        } finally {
            // Deletes SEPTEST in finally so the singleton cache does not keep the test terminal
            // for later tests.
            cache.deleteTerminal("SEPTEST");
        }
    }
}
