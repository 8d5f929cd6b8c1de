package com.cisco.wf.subsystems.rmcm;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.apache.commons.io.FileUtils;

import com.cisco.persistence.Provider;
import com.cisco.wf.admin.iaq.AgentData;
import com.cisco.wf.admin.iaq.DBIAQConfiguration;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.admin.iaq.SkillData;
import com.cisco.wf.admin.iaq.TeamData;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfframework.engine.Engine;

/**
 * One start per test JVM over a copy of conf/ whose store holds what the admin side saved: skills
 * Sales and Support, team TeamA, agents alice (Sales 8, ext 3000), bob (Support 6, ext 3001) and carol
 * (Support 3, ext 3003), CSQs SalesQ and SupportQ (longest available, competence 5 and more) and
 * ExpertQ (Support, most skilled). The
 * start runs the workflow runtime and RmCm; RmCm stops at the licence's deployment type, so the rig
 * goes on behind the check as initInvoking would with call control type 0 and the ICD licence:
 * ContactMgr and RsrcMgr init, their system scripts, the configuration read; with the CTI server also the RI manager on the JTAPI stand-in (phones
 * 3000, 3001, 3002, 3003), or with call control type 1 the jasmin RI manager on the SIP stand-in,
 * and the seats a licence would give.
 */
public final class RmCmRig {
    public static Engine engine;
    public static int salesQ;
    static int supportQ;
    static int expertQ;
    /** Loopback port of the CTI server; 0 when the rig runs without it. */
    public static int ctiPort;
    /** 0: the JTAPI RI manager on the JTAPI stand-in; 1: the jasmin RI manager on the SIP stand-in. */
    public static int callControlType;
    /** More lines of conf/subsystems.list, started after RmCm (as SubsystemSIP). */
    public static String moreSubsystems = "";

    static synchronized void start() throws Exception {
        start(false);
    }

    /** With cti, the CTI server (licence-gated too) starts on a free loopback port. */
    public static synchronized void start(boolean cti) throws Exception {
        if (engine != null) {
            return;
        }
        Provider.shutdown();
        File root = Files.createTempDirectory("rmcmroot").toFile();
        FileUtils.copyDirectory(new File(System.getProperty("wf.root", "."), "conf"), new File(root, "conf"));
        File properties = new File(System.getProperty("wf.root", "."), "properties");
        if (properties.isDirectory()) FileUtils.copyDirectory(properties, new File(root, "properties"));
        System.setProperty("wf.root", root.getPath());
        try (ServerSocket s = new ServerSocket(0); ServerSocket w = new ServerSocket(0)) {
            System.setProperty("wf.rmi.port", Integer.toString(s.getLocalPort()));
            System.setProperty("wf.web.port", Integer.toString(w.getLocalPort()));
        }
        Files.write(new File(root, "conf/subsystems.list").toPath(),
                    ("com.cisco.wfframework.engine.core.WorkflowRuntimeSubsystem\n"
                     + "com.cisco.wf.subsystems.rmcm.SubsystemRmCm\n" + moreSubsystems).getBytes("US-ASCII"));
        if (cti) {
            try (ServerSocket s = new ServerSocket(0)) {
                ctiPort = s.getLocalPort();
            }
            System.setProperty("com.cisco.wf.subsystems.ctiserver.bindAddress", "127.0.0.1");
            Files.write(new File(root, "conf/jtapi-sim.properties").toPath(),
                        "\njtapi.sim.users=jtapi_1:jtapi,rmcm:rmcm\njtapi.sim.phones=3000,3001,3002,3003\n".getBytes("US-ASCII"),
                        java.nio.file.StandardOpenOption.APPEND);
            Files.write(new File(root, "conf/SubsystemRmCm.properties").toPath(),
                        ("\ncom.cisco.wf.subsystems.rmcm.tcpPort=" + ctiPort + "\n").getBytes("US-ASCII"),
                        java.nio.file.StandardOpenOption.APPEND);
        }
        seed();
        engine = Engine.start();
        behindTheCheck();
    }

    private static void seed() throws Exception {
        javax.persistence.EntityManager em = Provider.getEntityManagerFactory().createEntityManager();
        em.getTransaction().begin();
        em.persist(user("alice", "3000"));
        em.persist(user("bob", "3001"));
        em.persist(user("carol", "3003"));
        em.getTransaction().commit();
        em.close();
        DBIAQConfiguration dbc = DBIAQConfiguration.getInstance();
        dbc.saveData(new SkillData(-1, "Sales"));
        dbc.saveData(new SkillData(-1, "Support"));
        dbc.saveData(new TeamData(-1, "TeamA"));
        int sales = -1;
        int support = -1;
        for (com.cisco.wf.admin.iaq.GenericIAQData d : dbc.getAllData(DBIAQConfiguration.TYPE_SKILL)) {
            if (d.getDescName().equals("Sales")) sales = d.getID(); else support = d.getID();
        }
        int team = -1;
        for (com.cisco.wf.admin.iaq.GenericIAQData d : dbc.getAllData(DBIAQConfiguration.TYPE_TEAM)) {
            if (d.getDescName().equals("TeamA")) team = d.getID();
        }
        dbc.saveAgentData(agent("alice", "3000", team, "Sales(8)-" + sales), true);
        dbc.saveAgentData(agent("bob", "3001", team, "Support(6)-" + support), true);
        dbc.saveAgentData(agent("carol", "3003", team, "Support(3)-" + support), true);
        dbc.saveData(new EventServiceDeskData(-1, "SalesQ", "SK:Sales(5)-" + sales + "*1+1",
                                              "Longest Available", "FIFO"));
        dbc.saveData(new EventServiceDeskData(-1, "SupportQ", "SK:Support(5)-" + support + "*1+1",
                                              "Longest Available", "FIFO"));
        dbc.saveData(new EventServiceDeskData(-1, "ExpertQ", "SK:Support(1)-" + support + "*1+1",
                                              "Most Skilled", "FIFO"));
        for (com.cisco.wf.admin.iaq.GenericIAQData d : dbc.getAllData(DBIAQConfiguration.TYPE_CSD)) {
            if (d.getDescName().equals("SalesQ")) salesQ = d.getID();
            else if (d.getDescName().equals("SupportQ")) supportQ = d.getID();
            else expertQ = d.getID();
        }
    }

    /** An agent user of the directory, as the call manager's user sync leaves it in the store. */
    static com.cisco.user.UserEntity user(String id, String ext) throws Exception {
        com.cisco.user.UserEntity u = new com.cisco.user.UserEntity();
        u.setUserId(id);
        u.setIpccExtension(ext);
        u.setCapabilities(com.cisco.user.AgentCapability.TYPE);
        u.setFirstName(id);
        u.setLastName("Agent");
        u.setEmail(id + "@localhost");
        u.setPassword(com.cisco.user.User.digest("secret"));
        return u;
    }

    static AgentData agent(String id, String ext, int team, String... skills) {
        AgentData a = new AgentData(id);
        a.setAssignedTeamID(team);
        a.setIAQExtension(ext);
        a.setSkillList(skills);
        return a;
    }

    /** What initInvoking does past the deployment-type and ICD licence checks. */
    private static void behindTheCheck() throws Exception {
        SubsystemRmCm rmcm = SubsystemRmCm.instance();
        set(SubsystemRmCm.class, rmcm, "callControlType", Integer.valueOf(callControlType));
        rmcm.rmCmState = rmcm.new SubsystemRmCmState();
        rmcm.rmCmState.initInvokingStarted();
        if (ctiPort != 0) {
            // the real-time stats of RmCm with the ICD licence (the outbound preview dialer reads them)
            com.cisco.wf.reporting.IAQRealTimeDataManager.instance().init(Boolean.TRUE);
        }
        com.cisco.wf.historicalReporting.HistoricalReportingDataManager.instance().init();
        ContactMgr.instance().init();
        if (ctiPort != 0) {
            com.cisco.wf.subsystems.ctiserver.CRACTIServer.instance().init();
        }
        RsrcMgr.instance().init();
        if (ctiPort != 0) {
            // with the ICD licence RsrcMgr.init starts the RI manager and takes the licensed seats
            com.cisco.agent.feature.AgentFeatureManager.INSTANCE.setMaxAllowedLoggedInAgents((short) 3);
            RIMgr.instance().init(RsrcMgr.instance().getRmMsgQ());
        }
        set(RsrcMgr.class, null, "invoker", rmcm.getInvoker());
        set(RsrcMgr.class, null, "wf", new com.cisco.script.SystemScript("rmcm\\rm.aef").load());
        WFContextDefinition rm = RsrcMgr.instance().getRmWf().getContextDefinitionPrivate();
        RsrcMgr.instance().esdIDPrivIndex = rm.indexOf("C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID");
        RsrcMgr.instance().resIDPrivIndex = rm.indexOf("C6E09414-FE87-11d2-A3CA-00108300BD05_ResID");
        set(ContactMgr.class, null, "invoker", rmcm.getInvoker());
        set(ContactMgr.class, null, "cmWf", new com.cisco.script.SystemScript("rmcm\\cm.aef").load());
        WFContextDefinition cm = ContactMgr.instance().getCmWf().getContextDefinitionPrivate();
        ContactMgr.instance().contactPrivIndex = cm.indexOf("C6E09414-FE87-11d2-A3CA-00108300BD05_Contact");
        ContactMgr.instance().esdIDPrivIndex = cm.indexOf("C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID");
        Method read = RsrcMgr.class.getDeclaredMethod("readConfigInfo");
        read.setAccessible(true);
        read.invoke(RsrcMgr.instance());
        ClusterMsgMgr.instance().init();
        com.cisco.call.CallDataContext.addCallDataListener(new ICDCallDataAdapter()); // desktops' call data
        OutboundConfigListener.instance().loadOutboundSubsystemConfig(); // agent outbound calls: auto-answer, RNA
        OutboundConfigListener.instance().addOutboundSubsystemConfigListener();
        AgentRNATimerThread.getInstance(rmcm.getLogObject());
        if (ctiPort != 0) {
            // what the master convergence does for real-time reporting and the CTI server with the ICD licence
            com.cisco.wf.reporting.IAQRealTimeDataManager.instance().online();
            com.cisco.wf.subsystems.ctiserver.CRACTIServer.instance().online();
        }
        rmcm.rmCmState.initInvokingDone(true, false);
    }

    /** The agent logs in on a desktop of its own (a CTI client on the socket) and goes ready. */
    static Agent ready(java.net.Socket s, String id, String ext) throws Exception {
        com.cisco.Ged188.io.CRACTIOutputStream out = new com.cisco.Ged188.io.CRACTIOutputStream(s.getOutputStream());
        out.writeMSG(new com.cisco.Ged188.io.CRACTIOpenReq(60, 14, 1, 0x2, -1, -1, -1, 0, 0, 0, 1, "desktop", new byte[0],
                                                          "", ext, id, ext, null), 14);
        out.writeMSG(new com.cisco.Ged188.io.CRACTISetAgentStateReq(2, 0, 0, (short) 0, id, ext, "secret"), 14);
        out.flush();
        Agent agent = (Agent) RsrcMgr.instance().getResource(id);
        for (long end = System.currentTimeMillis() + 30000; (agent.getState() != Resource.UNAVAILABLE_STATE
                 || agent.getDeviceState() != Resource.DEVICE_IDLE) && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        out.writeMSG(new com.cisco.Ged188.io.CRACTISetAgentStateReq(3, 3, 0, (short) 0, id, ext, null), 14);
        out.flush();
        for (long end = System.currentTimeMillis() + 30000; agent.getState() != Resource.AVAILABLE_STATE
                 && System.currentTimeMillis() < end; )
            Thread.sleep(50);
        return agent;
    }

    static void set(Class<?> c, Object o, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private RmCmRig() {
    }
}
