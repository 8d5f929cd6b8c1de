package com.cisco.log;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import com.cisco.wfapi.WFTracingLog;

/**
 * log(mnemonic, params) finds the catalog class FACILITY_SUBFACILITY in the default package and
 * prints its message with its parameters by name; a subsystem's alarm (WFTracingLog.sendAlarm with
 * a ParameterList) prints the same line, and names the parameters itself where there is no catalog.
 */
public class LogCatalogTest {
    private static final String LINE = "FATAL %MIVR-SS_CM-2-UNABLE_LOAD_WF:Unable to load the script: "
        + "Module Name=ContactMgr,Exception=no script";

    /** The lines logged to MIVR's sub-facilities while the job runs. */
    private static List<String> capture(Runnable job) {
        final List<String> lines = new ArrayList<String>();
        AppenderSkeleton capture = new AppenderSkeleton() {
            protected void append(LoggingEvent e) {
                lines.add(e.getLevel() + " " + e.getRenderedMessage());
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        Logger.getLogger("MIVR").addAppender(capture);
        try {
            job.run();
        } finally {
            Logger.getLogger("MIVR").removeAppender(capture);
        }
        return lines;
    }

    @Test
    public void catalogMessageIsPrintedWithItsParameters() {
        List<String> lines = capture(() -> Log.getLog("MIVR", "SS_CM").log("UNABLE_LOAD_WF",
            new Object[] {"ContactMgr", "no script"}));
        assertEquals(1, lines.size());
        assertEquals(LINE, lines.get(0));
    }

    @Test
    public void alarmShowsEachParameterNameOnce() {
        final WFTracingLog tLog = new WFTracingLog(Log.getLog("MIVR", "SS_CM"));
        List<String> lines = capture(() -> tLog.sendAlarm("UNABLE_LOAD_WF",
            tLog.createNewParameterList("Module Name", "ContactMgr").addParameter("Exception", "no script")));
        assertEquals(1, lines.size());
        assertEquals(LINE, lines.get(0));
        final WFTracingLog dbLog = new WFTracingLog(Log.getLog("MIVR", "SS_DB"));
        lines = capture(() -> dbLog.sendAlarm("CREATING_NEW_SET_OF_DB_CONNECTIONS",
            dbLog.createNewParameterList("DSN_NAME", "h2demo").addParameter("MAX_DB_CONNECTIONS", "4")));
        assertEquals("[INFO %MIVR-SS_DB-6-CREATING_NEW_SET_OF_DB_CONNECTIONS: DSN_NAME=h2demo,MAX_DB_CONNECTIONS=4]",
                     lines.toString());
    }
}
