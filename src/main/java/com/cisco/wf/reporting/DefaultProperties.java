/*
 * Supplies four default settings as key/value pairs from getContents: three flags held as the
 * String "false" and an interval held as the Long 30, so readers meet two value types.
 */
package com.cisco.wf.reporting;

import com.cisco.util.ListProperties;

public class DefaultProperties extends ListProperties implements Constants{
    private static final Object[][] CONTENTS = {
            { "com.cisco.wf.rtsnapshot.DATAWRITING_STATUS", "false" },
            { "com.cisco.wf.rtsnapshot.DATAWRITING_INTERVAL",  30L  },
            { "com.cisco.wf.rtsnapshot.CSQ_INFO_TABLE", "false" },
            { "com.cisco.wf.rtsnapshot.SUMMARY_INFO_TABLE", "false" }
        };
    
    protected Object[][] getContents() {
        return CONTENTS;
    }
}
