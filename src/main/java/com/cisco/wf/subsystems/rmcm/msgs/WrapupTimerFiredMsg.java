package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.Date;

/**
 * <P>
 * WrapupTimerFiredMsg is used to report that a agent's wrap up time just fired off.
 */
public class WrapupTimerFiredMsg extends RsrcMgrMsg 
{
	/**
	 * Uses the RsrcMgrMsg constructor that also takes a time; resId is read back as rsrcID in
	 * getDescription.
	 */
	public WrapupTimerFiredMsg(String resId, Date time) {
		super(52, resId, time );		
	}


	public String getDescription() {
		return "WrapupTimerFiredMsg (Rsrc:"+super.rsrcID+")";
	}	
}
