package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;
import com.cisco.event.EventListenerMap;
import com.cisco.event.SingleThreadModel;
import com.cisco.event.TimedEvent;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;

import java.util.Date;

// This class represents a RMON event.
//
// It is broadcasted to all relevant event listeners.
//
public class RmonEvent extends TimedEvent implements SingleThreadModel, LogLevels {
    //
    // RmonEvent identifiers.
    //
    public static final int EVENT_FIRST = 1;
    //
    //     An Event:
	//	  - to the remote user about the start of the monitoring.
    //
    public static final int RMON_START_MONITORING = 1;
    //
    //     An Event:
	//	  - to the remote user about the start of monitoring a call.
    //
    public static final int RMON_START_CALL_MONITORING = 2;
    //
    //     An Event:
	//	    - to the remote user about the end of the monitoring.
    //
    public static final int RMON_END_MONITORING = 3;
    /**
     * This shares the value 3 with RMON_END_MONITORING, so an id alone cannot tell the two apart.
     * dispatchEvent goes by subclass instead.
     */
    public static final int RMON_INIT_MONITORING = RMON_END_MONITORING;
    /**
     * The constructor accepts ids from RMON_START_MONITORING up to this value, which is 1 to 3.
     */
    public static final int EVENT_LAST = RMON_END_MONITORING;
    private Log	rmLog = null;

    //
    // Constructor.
    //
    public RmonEvent() {
    }

    //
    // Create an instance of RmonEvent with the specified source and
    // id.
    //
    // @param src the <code>Contact</code> responsible
    //        for the creation of the RmonEvent.
    // @param id an integer indicating type of RmonEvent.
    // @exception IllegalArgumentException thrown if the id
    //            is not recognized.
    //
    public RmonEvent(Contact src, int id) {
        // TimedEvent keeps the source, and getContact casts it back to Contact.
        super(src, id);
		// The log object is fetched before the id check, so this call runs even for an id that is
		// then rejected.
		rmLog = RsrcMgr.instance().getLogObject();
        // Valid ids are 1 to 3. An id of 0 or 4, for example, throws.
        if (id < RMON_START_MONITORING || id > RMON_END_MONITORING)
        {
            throw new IllegalArgumentException("invalid RmonEvent identifier: " + id);
        }
    }

    //
    // @return the Contact instance responsible for the Event.
    //
    public Contact getContact() {
        // The cast holds for events built with the two-argument constructor, whose source
        // parameter is a Contact.
        return (Contact) getSource();
    }

    //
    // @return the user id of the remote user monitoring the call
    //
    public int getRemoteUserId() {
        return remoteUserId;
    }

    //
    // @return the name of the remote user monitoring the call
    //
    public String getRemoteUserName() {
        return remoteUserName;
    }

    //
    // @return the time at which the remote user has started monitoring
    //
    public Date getInitMonitoringTime() {
        return initMonitoringTime;
    }

    //
    // @return the session Id that is used to keep track of a particular
    //         instance of remote user monitoring
    //
    public long getSessionId() {
        return sessionId;
    }

    //
    // Dispatch the RmonEvent to the listener.
    //
    // @param listener an <code>EventListener</code>.
    //
    protected void dispatchEvent(EventListener listener, EventListenerMap elm) {
        // Listeners that are not RmonListeners get nothing, and no superclass dispatch is tried.
        if (listener instanceof RmonListener) {
            RmonListener l = (RmonListener) listener;
            // The callback is chosen by subclass, not by the event id. An RmonEvent of no listed
            // subclass reaches no callback.
            if (this instanceof InitMonitoringEvent) {
                l.initMonitoring(this);
				return;
            }
			else if (this instanceof StartMonitoringEvent) {
                l.startMonitoring(this);
				return;
            }
			else if (this instanceof StartMonitoringCallEvent) {
                l.startMonitoringCall(this);
				return;
            }
			else if  (this instanceof EndMonitoringEvent){
                l.endMonitoring(this);
				return;
            }

        }
    }

    protected void printDebugTrace(StringBuffer trace) {
		// The prefixed text is built only when DEBUG is on. Reassigning the parameter replaces
		// only the local reference, so the caller's buffer is left unchanged.
		if (rmLog.isEnabled(DEBUG)) {
			trace = new StringBuffer("DevLog::RmonEvent: ").append(trace);
			rmLog.debug(trace.toString());
		}
    }

    // Date the remote user has asked for monitoring
    protected Date initMonitoringTime = null;

    // The application name of the remote user monitoring the call
    String remoteUserName = null;

    // The remote user id
    protected int remoteUserId;

    // The supervisor monitored session Id
    protected long sessionId;
    protected int sequenceNumber;

    // The time at which the remote user has started monitoring
    protected Date startMonitoringReqTime = null;

    protected int origMonitoredId;
    protected int origMonitoredIdType;

    // The time at which the remote user has started monitoring the call
	protected Date startMonitoringCallTime = null;
	protected String monitoredExt = null;

    // The monitored rsrc id
    protected int monitoredRsrcId;
    protected long monitoredSessionId;
    protected int monitoredSequenceNumber;

    // The time at which the remote user has stopped monitoring the call
	protected Date endMonitoringTime = null;

	protected int cause;
}
