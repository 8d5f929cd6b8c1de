/*
 * Builds a temporary wf.root whose conf/wfengine.properties points HISTORICAL_REPORTING_DIR at a
 * reports directory. It writes three files with staggered modification times and checks that
 * HistoricalReportsList lists only the two .csv files, newest first, and opens one of them by
 * name. wf.root is restored, or cleared if it was unset.
 */
package com.cisco.wf.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Iterator;

import org.junit.Test;

/**
 * The reports in the directory named by com.cisco.wfframework.HISTORICAL_REPORTING_DIR of
 * conf/wfengine.properties are listed newest first and opened.
 */
public class HistoricalReportsListTest {

    @Test
    public void reportsOfTheConfiguredDirectoryListedAndRead() throws Exception {
        File root = Files.createTempDirectory("wfreports").toFile();
        File reports = new File(root, "reports");
        new File(root, "conf").mkdirs();
        reports.mkdirs();
        try (Writer w = new FileWriter(new File(root, "conf/wfengine.properties"))) {
            // Backslashes are doubled because a properties file treats a backslash as an escape,
            // so a Windows path survives loading.
            w.write("com.cisco.wfframework.HISTORICAL_REPORTING_DIR=" + reports.getPath().replace("\\", "\\\\") + "\n");
        }
        String[] names = {"old.csv", "new.csv", "notes.txt"};
        for (int i = 0; i < names.length; i++) {
            File f = new File(reports, names[i]);
            try (Writer w = new FileWriter(f)) {
                w.write("day,calls\n" + i + "\n");
            }
            // One minute apart from a fixed base: old.csv at +0, new.csv at +60000 ms, notes.txt
            // at +120000 ms. notes.txt is the newest file yet is not listed.
            f.setLastModified(1000000000000L + i * 60000L);
        }
        String oldRoot = System.getProperty("wf.root");
        System.setProperty("wf.root", root.getPath());
        try {
            HistoricalReportsList list = new HistoricalReportsList();
            Iterator it = list.listLogRecord();
            assertEquals("new.csv", ((HistoricalReportsList.HReportFileRecord) it.next()).filename);
            assertEquals("old.csv", ((HistoricalReportsList.HReportFileRecord) it.next()).filename);
            assertFalse(it.hasNext());
            try (BufferedReader r = list.readFile("old.csv")) {
                assertEquals("day,calls", r.readLine());
            }
        } finally {
            // Cleared rather than set, because there was no earlier value to restore.
            if (oldRoot == null) {
                System.clearProperty("wf.root");
            } else {
                System.setProperty("wf.root", oldRoot);
            }
        }
    }
}
