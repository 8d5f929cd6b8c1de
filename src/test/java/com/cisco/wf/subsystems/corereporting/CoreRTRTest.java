/*
 * Starts the engine on a temporary copy of conf/ that has a Hello application record whose script
 * is built in the test. It runs that application twice on a received contact, then reads Core
 * RTR's summaries over RMI until both runs are counted. The first test sets wf.root and
 * wf.rmi.port before Engine.start so the started engine gets the copy and the chosen port, and it
 * restores wf.root in finally. The second test checks that generateDuration renders a start 61.5
 * hours back with its full hour count.
 */
package com.cisco.wf.subsystems.corereporting;

import static org.junit.Assert.assertEquals;

import com.cisco.app.Application;
import com.cisco.app.ApplicationEvent;
import com.cisco.contact.ContactApplicationTrigger;
import com.cisco.contact.Contact;
import com.cisco.wfapi.subsystem.WFSubsystem;
import com.cisco.wfframework.engine.Engine;
import com.cisco.wfframework.engine.core.WFWorkflowImpl;
import com.cisco.wfframework.engine.core.WorkflowRuntime;
import com.cisco.wfframework.steps.core.StepEnd;
import com.cisco.wfframework.steps.core.StepStart;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.rmi.registry.LocateRegistry;
import java.util.Locale;
import java.util.Vector;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The start brings Core RTR in service; an application run twice on a contact through the
 * workflow runtime is counted (tasks completed, contacts handled), and CoreRemoteReport tells so
 * over RMI.
 */
public class CoreRTRTest {
    /**
     * Gives each test its own empty directory, removed afterwards, which serves as wf.root.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A contact put in RECEIVED before it is handed to a trigger; its type string "Test Contact"
     * is the key the assertions later look up in the contacts summary.
     */
    static class CallerContact extends Contact {
        CallerContact() {
            super("Test Contact", null);
            setState(RECEIVED);
        }
    }

    @Test
    public void tasksAndContactsOfAnApplicationAreCounted() throws Exception {
        // Falls back to the working directory when wf.root is unset; this same value is put back
        // in finally.
        String oldRoot = System.getProperty("wf.root", ".");
        File root = tmp.getRoot();
        Path conf = new File(oldRoot, "conf").toPath();
        // Files.walk visits a directory before its entries, so createDirectories always runs
        // before any file is copied into that directory.
        try (Stream<Path> files = Files.walk(conf)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // relativize gives the path below conf, e.g. conf/records/x.properties becomes
                // records/x.properties, which is then rebuilt under root/conf.
                Path to = root.toPath().resolve("conf").resolve(conf.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // Overwrites the copied node record so installpath is the absolute path of the project's
        // target directory, not a path inside the temp root.
        Files.write(root.toPath().resolve("conf/records/NodeConfig/1.properties"),
            ("installpath=" + new File(oldRoot, "target").getAbsolutePath() + "\n").getBytes("ISO-8859-1"));
        // The directory is created before the write below, in case the copied conf has no
        // ApplicationCfg folder.
        Files.createDirectories(root.toPath().resolve("conf/records/ApplicationCfg"));
        // Hello has id 7 and at most two sessions, and it runs hello.aef, which is saved into the
        // workflow runtime further down.
        Files.write(root.toPath().resolve("conf/records/ApplicationCfg/Hello.properties"),
            "id=7\nname=Hello\nmaxSessions=2\nenabled=true\nscript=hello.aef\n".getBytes("ISO-8859-1"));
        int port;
        // Binding port 0 lets the OS choose a free port; the socket is closed at once so the
        // engine's RMI registry can take that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        System.setProperty("wf.root", root.getPath());
        System.setProperty("wf.rmi.port", Integer.toString(port));
        Engine engine = Engine.start();
        try {
            WFSubsystem rtr = null;
            // Keeps the last SubsystemCoreRTR found; if there is none, rtr stays null and the
            // getState call throws.
            for (WFSubsystem s : engine.getSubsystems()) if (s instanceof SubsystemCoreRTR) rtr = s;
            assertEquals(WFSubsystem.STATE.IN_SERVICE, rtr.getState());

            // A bare Start → End workflow, saved under the script name that the Hello record
            // gives.
            WFWorkflowImpl wf = new WFWorkflowImpl("hello.aef");
            wf.link(wf.addStep(new StepStart()), 0, wf.addStep(new StepEnd()));
            WorkflowRuntime.getInstance().saveWorkflow(wf);
            // Two runs, each on a new CallerContact, so the task and contact counts checked below
            // both end at 2.
            for (int i = 0; i < 2; i++) {
                Application.getApplication("Hello").invoke(new ContactApplicationTrigger(new CallerContact(), null, Locale.US), 1000, true);
            }

            // Reaches the report through the registry on the port handed to the engine in
            // wf.rmi.port, using its binding name.
            CoreRemoteReport report = (CoreRemoteReport) LocateRegistry.getRegistry("127.0.0.1", port)
                .lookup("com.cisco.wf.subsystems.corereporting.CoreRemoteReport");
            Vector summary = null;
            ContactSummaryData contacts = null;
            // Polls every 50 ms for up to 30 s, because counting can lag behind invoke; on timeout
            // the assertions below see the last values read.
            long end = System.currentTimeMillis() + 30000;
            while (System.currentTimeMillis() < end) { // a task's end is counted before its contact's
                summary = report.getAppTaskEventDataList("Application Tasks Summary");
                contacts = (ContactSummaryData) report.getContactEventDataList("Contacts Summary").get(0);
                // Index 1 of the summary lists application names, and indexes 2 and 3 hold the
                // running and completed counts at the same position.
                if (((Vector) summary.get(1)).contains("Hello")
                    && Long.valueOf(2).equals(((Vector) summary.get(3)).get(((Vector) summary.get(1)).indexOf("Hello")))
                    && contacts.getData("Test Contact", "Terminated") != null
                    && Long.valueOf(2).equals(contacts.getData("Test Contact", "Terminated").getCount())) break;
                Thread.sleep(50);
            }
            // If Hello never appeared, row is -1 and the get below throws.
            int row = ((Vector) summary.get(1)).indexOf("Hello");
            assertEquals(0L, ((Vector) summary.get(2)).get(row));   // running
            assertEquals(2L, ((Vector) summary.get(3)).get(row));   // completed
            assertEquals(Long.valueOf(2), contacts.getData("Test Contact", "Terminated").getCount());
            assertEquals(Long.valueOf(2), contacts.getData("Test Contact", "Inbound").getCount());

            rtr.destroy(); // stopped and initialized again, its callbacks have an executor again
            rtr.init();
            // Makes no assertion: the test passes here as long as appLoaded does not throw after
            // the restart.
            CoreReportDataManager.instance().appLoaded(new ApplicationEvent(Application.getApplication("Hello"), ApplicationEvent.APP_LOADED));
        } finally {
            // Runs even when an assertion fails, so the engine is stopped before wf.root is
            // restored.
            engine.stop();
            System.setProperty("wf.root", oldRoot);
        }
    }

    @Test
    public void durationOverSixtyHoursKeepsItsHours() {
        // 61 h 30 min back: (61·60+30)·60·1000 = 221,400,000 ms.
        long start = System.currentTimeMillis() - ((61L * 60 + 30) * 60 * 1000);
        String duration = CoreReportDataManager.instance().generateDuration(start);
        // Compares only the part up to the last colon, so seconds that tick during the call don't
        // matter; "61:30:" shows hours above 60 are kept whole.
        assertEquals("61:30:", duration.substring(0, duration.lastIndexOf(':') + 1));
    }
}
