package com.cisco.log;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * log(mnemonic, params) finds the catalog class FACILITY_SUBFACILITY in the default package and
 * prints its message with its parameters by name.
 */
public class LogCatalogTest {
    @Test
    public void catalogMessageIsPrintedWithItsParameters() {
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
            Log.getLog("MIVR", "SS_CM").log("UNABLE_LOAD_WF", new Object[] {"ContactMgr", "no script"});
        } finally {
            Logger.getLogger("MIVR.SS_CM").removeAppender(capture);
        }
        assertEquals(1, lines.size());
        assertEquals("FATAL %MIVR-SS_CM-2-UNABLE_LOAD_WF:Unable to load the script: "
                     + "Module Name=ContactMgr,Exception=no script", lines.get(0));
    }
}
