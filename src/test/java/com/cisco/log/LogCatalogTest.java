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
 * a ParameterList) prints the same line.
 */
public class LogCatalogTest {
    private static final String LINE = "FATAL %MIVR-SS_CM-2-UNABLE_LOAD_WF:Unable to load the script: "
        + "Module Name=ContactMgr,Exception=no script";

    /** The lines logged to MIVR.SS_CM while the job runs. */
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
        Logger.getLogger("MIVR.SS_CM").addAppender(capture);
        try {
            job.run();
        } finally {
            Logger.getLogger("MIVR.SS_CM").removeAppender(capture);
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
    }
}
