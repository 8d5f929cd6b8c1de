package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

/**
 * This event carries the details of monitoring one call. RmonEvent dispatches it to
 * startMonitoringCall.
 */
public class StartMonitoringCallEvent extends RmonEvent {

    protected Object rsrc;

    public StartMonitoringCallEvent(Contact src, Object rsrc, int id) {
    }

    /**
     * The id is fixed to RMON_START_CALL_MONITORING. remoteUserId is not among the arguments, so
     * it stays 0.
     */
    public StartMonitoringCallEvent(Contact src, String remoteUserName, long sessionId, Date initMonitoringTime, Date startMonitoringCallTime, int monitoredRsrcId, String monitoredExt, long monitoredSessionId, int monitoredSequenceNumber) {
        super(src, RMON_START_CALL_MONITORING);
		this.remoteUserName = remoteUserName;
		this.initMonitoringTime = initMonitoringTime;
		this.startMonitoringCallTime = startMonitoringCallTime;
		this.monitoredRsrcId = monitoredRsrcId;
		this.monitoredExt = monitoredExt;
		this.sessionId = sessionId;
		this.monitoredSessionId = monitoredSessionId;
		this.monitoredSequenceNumber = monitoredSequenceNumber;
    }

    // The monitored rsrc id
    public int getMonitoredRsrcId() {
        return monitoredRsrcId;
    }

    // The Date when the monitoring call started.
    public Date getStartMonitoringCallTime() {
        return startMonitoringCallTime;
    }

    // The session Id that is used by CTI Server the to keep track of this call
    public long getMonitoredSessionId() {
        return monitoredSessionId;
    }

    // The sequence of the role that system monitored for this call
    public int getMonitoredSequenceNumber() {
        return monitoredSequenceNumber;
    }

    // The partition (extension) of the external line
	public String getMonitoredExt() {
        return monitoredExt;
    }

    /**
     * The label reads RmonRecord rather than the class name. remoteUserId is not printed.
     */
    public String toString() {
        return new String("RmonRecord: " + "remoteUserName: " + remoteUserName + " sessionId=" + sessionId + ", initMonitoringTime=" + initMonitoringTime + ", startMonitoringCallTime=" + startMonitoringCallTime + ", monitoredRsrcId=" + monitoredRsrcId + ", monitoredExt=" + monitoredExt + ", monitoredSessionId=" + monitoredSessionId + ", monitoredSequenceNumber=" + monitoredSequenceNumber);
    }

}
