/*
 * Monitoring-start event on RmonEvent that records who began monitoring a contact and when, with
 * session, sequence and original monitored-target details. The full constructor passes the contact
 * and type code 3 to RmonEvent and fills fields inherited from it; the getters and toString read
 * those fields back.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

public class InitMonitoringEvent extends RmonEvent {

    protected Object rsrc;

    // Leaves the event uninitialized; none of the arguments are used.
    public InitMonitoringEvent(Contact cm, Object rsrc, int type) {
	}

    public InitMonitoringEvent(Contact cm, String remoteUserName, 
				Date initMonitoringTime, int remoteUserId, 
				long sessionId, int sequenceNumber,
				int origMonitoredId, int origMonitoredIdType) {
	// Must come first; the assignments below write fields that RmonEvent declares, since none of
	// them are declared in this class.
	super(cm, 3);
	this.remoteUserName = remoteUserName;
	this.initMonitoringTime = initMonitoringTime;
	this.origMonitoredId = origMonitoredId;
	this.origMonitoredIdType = origMonitoredIdType;
	this.remoteUserId = remoteUserId;
	this.sessionId = sessionId;
	this.sequenceNumber = sequenceNumber;
    }
    
    public int getOrigMonitoredId() {
	return origMonitoredId;
    }

    public int getOrigMonitoredIdType() {
	return origMonitoredIdType;
    }

    public long getSessionId() {
	return sessionId;
    }

    public int getSequenceNumber() {
	return sequenceNumber;
    }

    /**
     * A null name or time shows as the text null, through string concatenation.
     */
    public String toString() {
		return new String("InitMonitoringEvent: remoteUserName: " + remoteUserName
				  + " initMonitoringTime=" + initMonitoringTime +
				  ", origMonitoredId=" + origMonitoredId + 
				  ", origMonitoredIdType=" + origMonitoredIdType +
				  ", remoteUserId=" + remoteUserId +
				  ", sessionId=" + sessionId + 
				  ", sequenceNumber=" + sequenceNumber);
    }
}
