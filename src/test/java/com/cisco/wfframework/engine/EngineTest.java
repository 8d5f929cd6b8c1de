/*
 * Runs the engine against a copy of the repository's conf folder. installCopy copies it, writes
 * the install path record, points wf.root at the copy, sets wf.config.poll and picks a free RMI
 * port, all before a test calls Engine.start. stop() then stops that engine, puts wf.root back and
 * clears the port. One test works through RMI and a config change made while the engine runs; the
 * other watches the log at shutdown.
 */
package com.cisco.wfframework.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cisco.wf.subsystems.edbs.RemoteSubsystemEDBS;
import com.cisco.wf.subsystems.edbs.SubsystemEDBS;
import com.cisco.wfapi.subsystem.WFSubsystem;

/**
 * The start brings EDBS (first on conf/subsystems.list) in service over the two H2 DSNs of the
 * conf records, and answers the editor's RMI calls on that database; a DSN record
 * with a wrong URL, added while it runs, leaves it in partial service. A stop destroys every
 * subsystem, RmCm too after its init stopped at the licence, and logs no error for them.
 */
public class EngineTest {
    /**
     * JUnit makes a new folder before each test and deletes it afterwards, so records a test
     * writes into its conf copy never reach the next test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String oldRoot;
    private Engine engine;

    @Before
    public void installCopy() throws IOException {
        oldRoot = System.getProperty("wf.root", ".");
        File root = tmp.getRoot();
        FileUtils.copyDirectory(new File(oldRoot, "conf"), new File(root, "conf"));
        // The install path is made absolute and given forward slashes, e.g. C:\work\target becomes
        // installpath=C:/work/target.
        write(root, "conf/records/NodeConfig/1.properties",
              "installpath=" + new File(oldRoot, "target").getAbsolutePath().replace('\\', '/') + "\n");
        System.setProperty("wf.root", root.getPath());
        System.setProperty("wf.config.poll", "200");
        // Port 0 lets the system choose a free port. The socket is closed on leaving the block, so
        // the engine can bind that port, and the RMI lookup later reads it back from the same
        // property.
        try (ServerSocket s = new ServerSocket(0)) {
            System.setProperty("wf.rmi.port", Integer.toString(s.getLocalPort()));
        }
    }

    private static void write(File root, String path, String text) throws IOException {
        // Files.write does not create folders, so the record's folder, such as
        // records/DataSourceConfig, must already exist in the copied conf.
        Files.write(new File(root, path).toPath(), text.getBytes("ISO-8859-1"));
    }

    @After
    public void stop() {
        if (engine != null) engine.stop();
        System.setProperty("wf.root", oldRoot);
        System.clearProperty("wf.rmi.port");
    }

    @Test
    public void edbsComesInServiceThenPartialOnABadDsn() throws Exception {
        engine = Engine.start();
        WFSubsystem edbs = engine.getSubsystems().get(0);
        assertTrue(edbs instanceof SubsystemEDBS);
        assertEquals(WFSubsystem.STATE.IN_SERVICE, edbs.getState());
        rmiAnswersOnTheDatabase();

        try (ServerSocket closed = new ServerSocket(0)) {
            closed.close();
            write(tmp.getRoot(), "conf/records/DataSourceConfig/broken.properties",
                  "dsn=broken\nusername=sa\npassword=\nmaxconn=2\ndriverid=org.h2.Driver\n"
                  + "url=jdbc:h2:tcp://127.0.0.1:" + closed.getLocalPort() + "/nothing\n");
        }
        // Waits at most 20 seconds, checking every 100 ms. If the deadline passes first, the
        // assertion after the loop reports the last state.
        long end = System.currentTimeMillis() + 20000;
        while (edbs.getState() != WFSubsystem.STATE.PARTIAL_SERVICE && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertEquals(WFSubsystem.STATE.PARTIAL_SERVICE, edbs.getState());
    }

    @Test
    public void stopDestroysEverySubsystemWithoutAnError() throws Exception {
        engine = Engine.start();
        final List<String> errors = new ArrayList<String>();
        // Keeps only ERROR and above, and only from MIVR.ENG, MIVR.SS_CM and any logger whose name
        // contains RMCM; warnings and other loggers are dropped.
        AppenderSkeleton capture = new AppenderSkeleton() {
            protected void append(LoggingEvent e) {
                if (e.getLevel().isGreaterOrEqual(org.apache.log4j.Level.ERROR)
                    && (e.getLoggerName().equals("MIVR.ENG") || e.getLoggerName().contains("RMCM")
                        || e.getLoggerName().equals("MIVR.SS_CM"))) {
                    errors.add(e.getRenderedMessage());
                }
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        // Attached to the root logger so it sees the events of the child loggers named above, as
        // long as they pass events on to their parents.
        Logger.getRootLogger().addAppender(capture);
        try {
            engine.stop();
        } finally {
            Logger.getRootLogger().removeAppender(capture);
        }
        // Comparing against "[]" puts any captured messages into the failure message.
        assertEquals("[]", errors.toString());
        for (WFSubsystem s : engine.getSubsystems()) {
            assertEquals(s.getClass().getName(), WFSubsystem.STATE.SHUTDOWN, s.getState());
        }
    }

    private void rmiAnswersOnTheDatabase() throws Exception {
        RemoteSubsystemEDBS rmi = (RemoteSubsystemEDBS) Naming.lookup("rmi://127.0.0.1:"
            + System.getProperty("wf.rmi.port") + "/" + RemoteSubsystemEDBS.SERVICE_NAME);
        assertEquals(2, rmi.getDataSources().size());
        assertEquals("H2", rmi.getDataSources().get(0).getDbProduct());
        // H2 commits DDL at once; testSQLUpdate rolls a plain update back and reports its count
        rmi.testSQLUpdate("h2demo", "CREATE TABLE caller (id INT PRIMARY KEY, name VARCHAR(20))"
                          + " AS SELECT * FROM (VALUES (1, 'ann'), (2, 'bob'))");
        assertEquals(2, rmi.testSQLUpdate("h2demo", "DELETE FROM caller"));
        // Both rows are still there, which shows the DELETE above was rolled back.
        assertEquals(2, rmi.testSQL("h2demo", "SELECT * FROM caller", 5));
        // H2 folds unquoted names to upper case, so the table created as caller is listed as
        // CALLER and its column as NAME.
        assertTrue(rmi.getTables("h2demo").stream().anyMatch(t -> t.getTableName().equals("CALLER")));
        assertEquals("NAME", rmi.getFieldNames("h2demo", "CALLER").get(1).getFieldName());

        final List<String> alarms = new ArrayList<String>();
        AppenderSkeleton capture = new AppenderSkeleton() {
            protected void append(LoggingEvent e) {
                alarms.add(e.getRenderedMessage());
            }
            public void close() {
            }
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger("MIVR.SS_DB").addAppender(capture);
        // A query on a table that does not exist gives 0 and must log EXECUTE_SQL_EXCEPTION on
        // that logger.
        assertEquals(0, rmi.testSQL("h2demo", "SELECT * FROM nowhere", 5));
        Logger.getLogger("MIVR.SS_DB").removeAppender(capture);
        assertTrue(alarms.toString(), alarms.toString().contains("EXECUTE_SQL_EXCEPTION"));
    }
}
