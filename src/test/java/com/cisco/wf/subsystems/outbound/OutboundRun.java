package com.cisco.wf.subsystems.outbound;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;

import com.cisco.Ged188.io.CRACTIOpenReq;
import com.cisco.Ged188.io.CRACTIOutputStream;
import com.cisco.Ged188.io.CRACTISetAgentStateReq;

import com.cisco.persistence.Provider;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wfapi.subsystem.WFGenericSubsystem;
import com.cisco.wfframework.engine.Engine;

/**
 * Starts SubsystemOutbound as the start does (Engine over a copy of conf/ whose list names only it),
 * with RmCm reporting its CTI peripheral online. The licence server stand-in refuses, so init stops at
 * the check; the jobs begin behind it: this runs the code the check guards (initializeOutbound, and the
 * campaign listener / SIP adapter set-up) itself.
 */
final class OutboundRun {

    static File root;

    private OutboundRun() {
    }

    /** A copy of conf/ as the install root, records added as "Class/key" followed by its lines. */
    static File prepare() throws Exception {
        root = Files.createTempDirectory("wfobrun").toFile();
        FileUtils.copyDirectory(new File("conf"), new File(root, "conf"));
        FileUtils.copyDirectory(new File("properties"), new File(root, "properties"));
        Files.write(new File(root, "conf/subsystems.list").toPath(),
                Arrays.asList(SubsystemOutbound.class.getName()), StandardCharsets.UTF_8);
        System.setProperty("wf.root", root.getPath());
        System.setProperty("wf.rmi.port", String.valueOf(freePort()));
        System.setProperty("wf.web.port", String.valueOf(freePort()));
        Provider.shutdown();
        // contacts may be dialled at any hour of their own day
        record("OutboundSubsystemConfig/outbound", "custdialingstarttime=0", "custdialingendtime=1440",
                "previewcalltimeout=60");
        return root;
    }

    static void record(String classAndKey, String... lines) throws Exception {
        File f = new File(root, "conf/records/" + classAndKey + ".properties");
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
    }

    /** An IVR progressive campaign record running from start to end (minutes of the day). */
    static void ivrCampaign(int id, int start, int end) throws Exception {
        record("CampaignConfig/" + id, "campaignname=Renewals", "campaigntype=0", "dialertype=1", "enabled=true",
                "starttime=" + start, "endtime=" + end, "applicationtrigger=7001", "campaigncallingnum=5000",
                "cachesize=5", "maxattempts=3", "callbacktimelimit=15", "missedcallbackaction=1", "dedicatedports=1",
                "linesperport=1", "maxlinesperport=2", "callabandonlimit=3", "predictivegain=1",
                "predictivecorrectionpace=10", "dialerringnoanswertime=15", "abandonedcallwaittime=2",
                "lowvolumehandledasvoice=false", "answeringmctreatment=1", "abandonedcalltreatment=1", "ansmcretry=false",
                "retryintervalfornoanswer=60", "retryintervalforbusycall=60", "retryintervalforcustomerabandonedcall=60",
                "retryintervalfordialerabandonedcall=60");
    }

    /** The engine starts the subsystem (refused at the licence check); then the guarded set-up runs. */
    static SubsystemOutbound start(String... guarded) throws Exception {
        SubsystemRmCm rmcm = new SubsystemRmCm();
        rmcm.setContainer(Engine.start());
        Field state = WFGenericSubsystem.class.getDeclaredField("state"); // the CTI peripheral is online
        state.setAccessible(true);
        state.setInt(rmcm, WFGenericSubsystem.SS_IN_SERVICE);
        Field control = SubsystemRmCm.class.getDeclaredField("callControlType"); // past its licence check: JTAPI
        control.setAccessible(true);
        control.setInt(rmcm, 0);
        return behind(guarded);
    }

    /** The guarded set-up of the subsystem the engine started (and refused at the licence check). */
    static SubsystemOutbound behind(String... guarded) throws Exception {
        for (String name : guarded) {
            guarded(name);
        }
        // the calls per second of the platform the licence would report (the refusing stand-in reports none)
        SubsystemOutbound.CPS_FOR_DIALING_CONTACTS = Short.parseShort(
                SubsystemOutbound.getOutboundProperties().getProperty("VMWARE_SMALL_CPS"));
        return SubsystemOutbound.instance();
    }

    /** Runs a set-up step of SubsystemOutbound that its licence check guards. */
    static void guarded(String name) throws Exception {
        Method m = SubsystemOutbound.class.getDeclaredMethod(name);
        m.setAccessible(true);
        m.invoke(SubsystemOutbound.instance());
    }

    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    interface Check {
        boolean ok() throws Exception;
    }

    static boolean await(Check c) throws Exception {
        return await(30, c);
    }

    static boolean await(int seconds, Check c) throws Exception {
        for (int i = 0; i < seconds * 20; i++) {
            if (c.ok()) return true;
            Thread.sleep(50);
        }
        return c.ok();
    }

    /** alice logs in on her desktop (CTI server), asking for outbound, and goes ready. */
    static Agent agentReady(CRACTIOutputStream out) throws Exception {
        out.writeMSG(new CRACTIOpenReq(60, 14, 1, 0x2, -1, -1, -1, 0, 0, 0, 1, "desktop", new byte[0],
                                       "", "3000", "alice", "3000", null), 14);
        CRACTISetAgentStateReq login = new CRACTISetAgentStateReq(2, 0, 0, (short) 0, "alice", "3000", "secret");
        Field service = CRACTISetAgentStateReq.class.getField("serviceRequest"); // the desktop asks for outbound
        service.setAccessible(true);
        service.setInt(login, 1);
        out.writeMSG(login, 14);
        out.flush();
        Agent alice = (Agent) RsrcMgr.instance().getResource("alice");
        // logged in, her phone in service
        assertTrue("login", await(() -> alice.getState() == Resource.UNAVAILABLE_STATE && alice.getDeviceState() > 1));
        out.writeMSG(new CRACTISetAgentStateReq(3, 3, 0, (short) 0, "alice", "3000", null), 14);
        out.flush();
        assertTrue("ready", await(() -> alice.getState() == Resource.AVAILABLE_STATE));
        return alice;
    }
}
