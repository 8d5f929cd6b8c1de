/*
 * Contract for a heartbeat action that is gated by an enabled check.
 */
package com.cisco.wf.subsystems.rmcm.heartbeat;

public interface HeartBeatActionHandler 
{
	public boolean isHeartBeatStateEnabled();
	public void handleHeartBeatAction();
}
