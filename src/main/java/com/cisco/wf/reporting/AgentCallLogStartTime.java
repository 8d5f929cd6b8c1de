/*
 * Serializable holder that wraps one call start time as a long, so it nests under its own key in
 * the call log detail stats.
 */
package com.cisco.wf.reporting;

import java.io.Serializable;

public class AgentCallLogStartTime implements Serializable {
	

	private static final long serialVersionUID = -2217973240227265570L;
	
	private long startTime;
	public AgentCallLogStartTime(long startTime){
		this.startTime = startTime;
	}
	public long getStartTime() {
		return startTime;
	}
}
