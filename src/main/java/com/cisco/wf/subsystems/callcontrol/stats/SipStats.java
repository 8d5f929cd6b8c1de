/*
 * Singleton that reports the current number of active calls for the subsystem registered through
 * init and builds the CLI summary from that count and CallStatistics' latest figures.
 */
package com.cisco.wf.subsystems.callcontrol.stats;

import com.cisco.wf.subsystems.callcontrol.GenericCallControlGroup;
import com.cisco.wf.subsystems.callcontrol.SubsystemCallControl;

public class SipStats {

	private static SipStats sInstance = new SipStats();

	public SubsystemCallControl subsystem = null;

	
	private SipStats()
	{
		
	}
	
	/**
	 * Must be called before getActiveCallsNumber, because the count is looked up for this
	 * subsystem.
	 */
	public void init(SubsystemCallControl subs)
	{
		subsystem = subs;
	}

	public static final synchronized SipStats getInstance()
	{
		return sInstance;
	}
	
	public int getActiveCallsNumber()
	{
		return GenericCallControlGroup.getActiveCallsNumber(subsystem);
	}

	public String getActiveCallsSummary()
	{
		CallStatistics callStatistics = CallStatistics.getInstance();
		// The CLI data is the text built at the last completed interval, so it can lag behind the
		// live concurrent-call count.
		String value = "\tTotal Concurrent Calls = "+  GenericCallControlGroup.getActiveCallsNumber(subsystem) +callStatistics.getCliData();
		
		return value;
	}
	
	
	
}
