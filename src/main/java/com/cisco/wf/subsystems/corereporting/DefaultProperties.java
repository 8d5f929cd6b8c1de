/*
 * Supplies the built-in default values for the subsystem's two configuration keys: the report
 * cache directory, and the report type, which defaults to active.
 */
package com.cisco.wf.subsystems.corereporting;

import com.cisco.util.ListProperties;

public class DefaultProperties extends ListProperties implements Constants
{
    private static final Object[][] CONTENTS =
    {
        { CASH_REPORT_TO_DISK_LOCATION, "c:\\Program Files\\wfavvid\\tomcat_appadmin\\webapps\\appadmin\\reporting\\" },
        { REPORT_TYPE, REPORT_TYPES_ACTIVE},
    }; 
    
    protected Object[][] getContents()
    {
        return CONTENTS;
    }
}
