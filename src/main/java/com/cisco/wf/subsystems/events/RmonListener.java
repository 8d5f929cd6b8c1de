package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;

//
// The RSM listener interface.
//
public interface RmonListener extends EventListener {
    //
    // Notifies the listener that the monitoring of the call has started.
    //
	public void initMonitoring(RmonEvent evt);

    //
    // Notifies the listener that the specified call has been started monitoring a call.
    //
	public void startMonitoring(RmonEvent evt);

    //
    // Notifies the listener that a specified Resource has been started monitoring a call.
    //
	public void startMonitoringCall(RmonEvent evt);

    //
    // Notifies the listener that the monitoring of the call has ended.
    //
	public void endMonitoring(RmonEvent evt);
}
