package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

/**
 * <code>ContactFailedEvent</code> represents a call contact failed event
 *
 * {@link com.cisco.event.EventListener listener}
 *
 */
public class ContactFailedEvent extends ContactEvent
{
    // These fields may or may not be present depending on the specific failure.
	private int 	_connectionCallId 	= -1;
	/**
	 * Device ids may be null when the failure does not report them, and the call id is -1 in the
	 * same case.
	 */
	private String 	_connectionDeviceId	= null;
	private String 	_failingDeviceId 	= null;
	private String 	_calledDeviceId 	= null;
	/**
	 * Has no sentinel default; every constructor assigns it.
	 */
	private int		_eventCause			;

    /**
     * Constructor for this object.
     * 
     * @param con The contact with which the event is associated
     * @param callType The type of the contact
     * @param connectionCallId The connection callid
     * @param connectionDeviceId The device associated with the connection callid
     * @param failingDeviceId The device that caused the failure
     * @param calledDeviceId The called device
     * @param eventCause The reason for the failure
     */
    public ContactFailedEvent(Contact con, int callType, int connectionCallId, String connectionDeviceId, String failingDeviceId, String calledDeviceId, int eventCause)
    {
        // Uses the current time as the event time.
        this(con, callType, connectionCallId, connectionDeviceId, failingDeviceId, calledDeviceId, eventCause, new Date());
    }

    /**
     * Constructor for this object
     * @param con The contact with which the event is associated
     * @param callType call type to be stored in this object
     * @param connectionCallId The connection callid
     * @param connectionDeviceId The device associated with the connection callid
     * @param failingDeviceId The device that caused the failure
     * @param calledDeviceId The called device
     * @param eventCause The reason for the failure
     * @param date event's time to be stored in this object
     */
    public ContactFailedEvent(Contact con, int callType, int connectionCallId, String connectionDeviceId, String failingDeviceId, String calledDeviceId, int eventCause, Date date)
    {
        // Event id is always CONTACT_FAILED. No CallEventData and no connected agents are attached
        // to a failed event.
        super(con, ContactEvent.CONTACT_FAILED, callType, date);
		_connectionCallId 	= connectionCallId;
		_connectionDeviceId = connectionDeviceId;
		_failingDeviceId 	= failingDeviceId;
		_calledDeviceId 	= calledDeviceId;
		_eventCause			= eventCause;
    }

    /**
     * Returns the call id
     * 
     * @return The connection call id could be -1 if not available
     */
    public int getCallId()
    {	return _connectionCallId;
    }

    /**
     * Returns the device associated with the connection call id
     * 
     * @return The connection device
     */
    public String getConnectionDeviceId()
    {	return _connectionDeviceId;
    }

    /**
     * Returns the device that caused the call failure
     * 
     * @return The call failing device
     */
    public String getFailingDeviceId()
    {	return _failingDeviceId;
    }

    /**
     * Returns the called device 
     * 
     * @return The device that was called
     */
    public String getCalledDeviceId()
    {	return _calledDeviceId;
    }

    /**
     * Returns the reason for the call failure
     * 
     * @return The call disconnected reason
     */
    public int getEventCause()
    {	return _eventCause;
    }
}
