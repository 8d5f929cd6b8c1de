/*
 * Supplies Log instances. getLog() fetches the LIB_CFG sub-facility log once and caches it in the
 * shared static field. getLog(String) fetches a log by name on each call.
 */
package com.cisco.wf.admin;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

public class AppAdminLog implements LogLevels, Constants, Mnemonics
{
	public static Log log = null;

    public static Log getLog()
    {
		if (log == null)
			log = Log.getLog(TRACE_SUB_FACILITY_NAME);	
        return log;
    }

    public static Log getLog(String subFacility)
    {
        return Log.getLog(subFacility);
    }
   
}
