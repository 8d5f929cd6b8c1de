package com.cisco.wf.subsystems.rmcm;

/** abstract class to only provide the state ID for the Rmon states.
 */
public abstract class RmonStateId
{
	/**
	 * Positive values are states or successes, zero is invalid and negatives are errors; isError
	 * depends on this sign rule.
	 */
	public final static int RMON_IN_PROGRESS = 1;
	public final static int RMON_SUSPENDED = 2;
	public final static int RMON_ENDED = 3;
	public final static int RMON_TERMINATED = 4;
	public final static int RMON_INIT = 5;
	public final static int RMON_WAITING = 6;
	public final static int RMON_INVALID = 0;
	
	public final static int RMON_ERROR_STOP_MONITOR_REQ_ERROR       = -9;
	public final static int RMON_ERROR_UNABLE_FOLLOW_CALL           = -8;   	
	public final static int RMON_ERROR_AGENT_LOGOFF                 = -7;
	public final static int RMON_ERROR_START_MIXING                 = -6;
	public final static int RMON_ERROR_VOIP_SERVER                  = -5;
	public final static int RMON_ERROR_NOT_ALLOWED          		= -4;
	public final static int RMON_ERROR_INVALID_INPUT          		= -2; 
	public final static int RMON_ERROR_AGENT_NOT_LOGIN              = -3;
	public final static int RMON_ERROR_OTHER                        = -1; 	/* misc errors */
	/**
	 * 100 and 101 are request results. Being positive, isError reports them as success.
	 */
	public final static int RMON_START_MONITOR_REQ_CONTACT_NOT_ANSWERED = 100;
	public final static int RMON_STOP_MONITOR_REQ_OK                     = 101; 
	
	// the following two are the EXT and CSQ monitor types
	public final static int RMON_EXT_MONITOR_TYPE			= 1;
	public final static int RMON_CSQ_MONITOR_TYPE			= 2;

	
	private int stateId;
	
	/** create a state with stateId */
	public RmonStateId(int stateId) {
		this.stateId = stateId;
	}
	
	/** retrieve the state in string rep */
	public final String getRmonStateStr() {
		return getStateString(stateId);
	}
	
	/** this is to classify the state into either error or success */
	public static boolean isError(int ret) {
		/* any positive is a success, otherwise is a failure */
		if(ret>0)
			return false; // is not error
		else
			return true; // is error 
	}
	
	/** retrieve the string representation of the state */
	public static String getStateString(int status)	{
		// Any unlisted code, such as 0, 7 or -10, falls through to "RMON_INVALID".
		switch (status) {
			
			case RMON_ERROR_STOP_MONITOR_REQ_ERROR:
				return "RMON_ERROR_STOP_MONITOR_REQ_ERROR";
			case RMON_ERROR_UNABLE_FOLLOW_CALL:
				return "RMON_ERROR_UNABLE_FOLLOW_CALL";
			case RMON_ERROR_AGENT_LOGOFF:
				return "RMON_ERROR_AGENT_LOGOFF";
			case RMON_ERROR_START_MIXING:
				return  "RMON_ERROR_START_MIXING";
			case RMON_ERROR_VOIP_SERVER:
				return "RMON_ERROR_VOIP_SERVER";
			case RMON_ERROR_NOT_ALLOWED:
				return "RMON_ERROR_NOT_ALLOWED";
			case RMON_ERROR_AGENT_NOT_LOGIN:
				return "RMON_ERROR_AGENT_NOT_LOGIN";
			case RMON_ERROR_INVALID_INPUT:
				return "RMON_ERROR_INVALID_INPUT";
			case RMON_ERROR_OTHER:
				return "RMON_ERROR_OTHER";
			case RMON_IN_PROGRESS:
				return "RMON_IN_PROGRESS";
			case RMON_SUSPENDED:
				return "RMON_SUSPENDED";
			case RMON_ENDED:
				return "RMON_ENDED";
			case RMON_TERMINATED:
				return "RMON_TERMINATED";
			case RMON_INIT:
				return "RMON_INIT";
			case RMON_WAITING:
				return "RMON_WAITING";
			case RMON_START_MONITOR_REQ_CONTACT_NOT_ANSWERED:
				return "RMON_START_MONITOR_REQ_CONTACT_NOT_ANSWERED";
			case RMON_STOP_MONITOR_REQ_OK:
				return "RMON_STOP_MONITOR_REQ_OK";
		}
		return "RMON_INVALID";
	}

	/** retrieve the integer representation of the state */
	public final int getRmonStateId() {
		return stateId;
	}

}
