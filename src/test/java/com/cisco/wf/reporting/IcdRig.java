/*
 * Test helper shared by the reporting tests. start builds a temporary install root: a copy of
 * conf/, a node record whose installpath is OLD_ROOT/target, an optional application record for a
 * script, the subsystem list and free RMI and web ports. It then points wf.root there and starts
 * the Engine; restore points wf.root back. behindTheLicence forces RmCm's call control type and
 * initialises RsrcMgr. agentReady, queueCall and handle post RmCm events onto the services event
 * queue in a fixed order, and handle and state depend on agentReady having set agent first.
 */
package com.cisco.wf.reporting;

import com.cisco.crs.jtapi.JTAPICallContact;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.services.Services;
import com.cisco.wf.admin.iaq.EventServiceDeskData;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactCreatedEvent;
import com.cisco.wf.subsystems.events.ContactPresentedEvent;
import com.cisco.wf.subsystems.events.ContactDequeuedAllEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactQueuedEvent;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.EsdAddedEvent;
import com.cisco.wf.subsystems.events.RsrcAddedEvent;
import com.cisco.wf.subsystems.events.RsrcStateChangedEvent;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wf.subsystems.rmcm.jtapi.JtapiAgent;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wfframework.engine.Engine;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Hashtable;
import java.util.stream.Stream;

/**
 * The start on a copy of conf/ in a temporary install root, with the subsystems named; then, for
 * RmCm, what initInvoking does past the licence's deployment type (call control type 0, RsrcMgr),
 * and the events RmCm posts for agent Ann Lee ("alee") in CSQ Sales (id 3) taking one call.
 */
public final class IcdRig {
    /**
     * Read at class load, before start changes wf.root, so restore can return to it.
     */
    static final String OLD_ROOT = System.getProperty("wf.root", ".");
    /**
     * Used both as the CSQ's id and as the queue target of queued calls.
     */
    public static final int SALES = 3;
    /**
     * Set by agentReady and read by handle and state; it is null until agentReady runs.
     */
    static Agent agent;

    /** The call the telephony side hands over: its call ID as the JTAPI layer gives it. */
    static class Call extends JTAPICallContact implements CiscoCallID {
        /**
         * No underlying object is passed to super; setImplId(this) makes the contact's
         * implementation this object, which also answers as the CiscoCallID with value 4711.
         */
        Call() {
            super(null);
            setImplId(this);
            setCallingNumber("4085550100");
            com.cisco.session.Session.getSession("4711", 60000, this); // the session of the call's arrival
        }
        /**
         * 4711 is the contact id HistoricalRecordsTest expects on both detail records.
         */
        public int intValue() { return 4711; }
        public int getGlobalCallID() { return 4711; }
        public CiscoCall getCall() { return null; }
        public String toString() { return "4711"; }
        public String getCalledNumber() { return "5000"; }
        public String getLastRedirectedNumber() { return null; }
        public String getOriginalCalledNumber() { return "5000"; }
        public String getDNIS() { return "5000"; }
        public String getDialedNumber() { return "5000"; }
        public String getUserToUserInfo() { return null; }
        public boolean isContactAliveInProvider() { return true; }
    }

    public static Engine start(String... subsystems) throws Exception {
        File root = Files.createTempDirectory("wfroot").toFile();
        Path conf = new File(OLD_ROOT, "conf").toPath();
        try (Stream<Path> files = Files.walk(conf)) {
            // Files.walk is pre-order and yields conf itself first, where relativize gives an
            // empty path, so every directory is created before the files inside it.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = root.toPath().resolve("conf").resolve(conf.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Overwrites the copied node record.
        Files.write(root.toPath().resolve("conf/records/NodeConfig/1.properties"),
            ("installpath=" + new File(OLD_ROOT, "target").getAbsolutePath() + "\n").getBytes("ISO-8859-1"));
        // A first argument ending in .aef becomes the script of an application Stats with id 9 and
        // is dropped from the subsystem list; at least one argument is required.
        if (subsystems[0].endsWith(".aef")) { // a script run by application Stats on a trigger
            Files.createDirectories(root.toPath().resolve("conf/records/ApplicationCfg"));
            Files.write(root.toPath().resolve("conf/records/ApplicationCfg/Stats.properties"),
                ("id=9\nname=Stats\nmaxSessions=2\nenabled=true\nscript=" + subsystems[0] + "\n").getBytes("ISO-8859-1"));
            subsystems = java.util.Arrays.copyOfRange(subsystems, 1, subsystems.length);
        }
        // One subsystem class name per line.
        Files.write(root.toPath().resolve("conf/" + Engine.SUBSYSTEM_LIST), String.join("\n", subsystems).getBytes("ISO-8859-1"));
        // The sockets only pick free ports and are closed before the engine binds them, so another
        // process could take a port in between.
        try (ServerSocket s = new ServerSocket(0); ServerSocket w = new ServerSocket(0)) {
            System.setProperty("wf.rmi.port", Integer.toString(s.getLocalPort()));
            System.setProperty("wf.web.port", Integer.toString(w.getLocalPort()));
        }
        System.setProperty("wf.root", root.getPath());
        return Engine.start();
    }

    public static void restore() {
        System.setProperty("wf.root", OLD_ROOT);
    }

    /** RmCm past the deployment-type check, then agent alee added to CSQ Sales and logged in ready. */
    public static void behindTheLicence() throws Exception {
        // The field is private, so reflection sets it to 0 on the RmCm instance.
        Field type = SubsystemRmCm.class.getDeclaredField("callControlType");
        type.setAccessible(true);
        type.set(SubsystemRmCm.instance(), 0);
        // Runs after the field is set, so RsrcMgr initialises under call control type 0.
        RsrcMgr.instance().init();
    }

    public static void agentReady() {
        // 11 is the numeric id HistoricalRecordsTest checks as the resource ID.
        agent = new JtapiAgent("Ann Lee", "alee", "1001", true, 11, 1, false, "Ann", "Lee");
        ESD csq = new ESD("Sales", SALES, 0, SALES, "", "", false, 5, null, 0);
        // Added before EsdAddedEvent is posted, so the CSQ arrives with the agent as a member.
        csq.addResource("alee", 1);
        EventServiceDeskData data = new EventServiceDeskData();
        data.setServiceLevel(5);
        post(new RsrcAddedEvent(agent, new Hashtable()));
        post(new EsdAddedEvent(csq, data, null, null, new Hashtable()));
        post(state(2, -1)); // logged in, not ready
        post(state(3, -1)); // ready
    }

    public static CallContact queueCall() {
        // The created event comes before the queued event for the same contact.
        CallContact call = new CallContact(new Call());
        post(new ContactCreatedEvent(call, 0, new CallEventData()));
        post(new ContactQueuedEvent(call, SALES, SALES, 0, new CallEventData()));
        return call;
    }

    /** The agent is reserved, answers, talks; the caller hangs up; the agent is ready again. */
    public static void handle(CallContact call) {
        // Reserved for Sales; the presented, connected, dequeued and state events that follow must
        // keep this order for the contact to count as handled.
        post(state(9, SALES));
        post(new ContactPresentedEvent(call, agent, 2, call.getICDCallContactID(), 0, false, new CallEventData())); // the consult leg: primary consult
        post(new ContactConnectedEvent(call, agent, 0, SALES, new CallEventData()));
        post(new ContactDequeuedAllEvent(call, ContactDequeuedAllEvent.CONNECTED_TO_RESOURCE, 0));
        post(state(4, SALES));
        post(new ContactRsrcDisconnectedEvent(call, agent, 0, new CallEventData()));
        post(new ContactDisconnectedEvent(call, 0, 0, null));
        post(state(3, -1));
    }

    /**
     * csq is the CSQ the state change refers to, or -1 for none.
     */
    private static RsrcStateChangedEvent state(int state, int csq) {
        RsrcStateChangedEvent ev = new RsrcStateChangedEvent(agent, 0, csq);
        ev.setState(state);
        return ev;
    }

    /**
     * Posting is asynchronous, which is why callers poll for the effects.
     */
    private static void post(com.cisco.event.TimedEvent ev) {
        Services.getServices().getEventQueue().postEvent(ev);
    }

    /**
     * Only static members; no instances.
     */
    private IcdRig() {
    }
}
