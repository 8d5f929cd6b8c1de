/*
 * Carries the start of a remote user's monitoring session as an RmonEvent with id
 * RMON_START_MONITORING; the five-argument constructor fills the inherited RmonEvent fields, and
 * RmonEvent.dispatchEvent matches this type to call RmonListener.startMonitoring.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

public class StartMonitoringEvent extends RmonEvent {

    protected Object rsrc;

    public StartMonitoringEvent(Contact src, Object rsrc, int id) {
    }

    public StartMonitoringEvent(Contact src, String remoteUserName, Date initMonitoringTime, Date startMonitoringReqTime, long sessionId) {
        // The super call checks the id range and gets the log from RsrcMgr before the inherited
        // fields are set here.
        super(src, RMON_START_MONITORING);
		this.remoteUserName = remoteUserName;
		this.initMonitoringTime = initMonitoringTime;
		this.startMonitoringReqTime = startMonitoringReqTime;
		this.sessionId = sessionId;
    }

    // To return the time at which the remote user has asked for monitoring
    public Date getStartMonitoringReqTime() {
        return startMonitoringReqTime;
    }

    public String toString() {
        return new String("StartMonitoringEvent: " + "remoteUserName: " + remoteUserName + " sessionId: " + sessionId + " initMonitoringTime=" + initMonitoringTime + " startMonitoringReqTime=" + startMonitoringReqTime);
    }

}
