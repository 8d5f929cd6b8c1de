/*
 * Adapts a Log to ILoggerInf so that timer errors are written at DEBUG level, prefixed
 * "SIP-TIMER:", and only when DEBUG is enabled.
 */
package com.cisco.wf.subsystems.callcontrol;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.callcontrol.timer.ILoggerInf;

public class GuardTimerLogger  implements ILoggerInf
{
	   protected Log ccLog = null;

	    /**
	     * Constructor
	     */
	    GuardTimerLogger(Log log)
	    {
	         ccLog = log;
	    }
	    
	    public void error(String message)
	    { 
	    	// The level check skips building the prefixed string when DEBUG is off.
	    	if (ccLog.isEnabled(LogLevels.DEBUG)) {
	    		ccLog.debug(LogLevels.DEBUG,"SIP-TIMER:" + message);
	    	}
		}
	
}
