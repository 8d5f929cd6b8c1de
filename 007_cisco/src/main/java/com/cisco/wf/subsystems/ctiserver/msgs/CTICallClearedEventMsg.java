/*
 * Carries the call id, local connection state, event cause and device id of a cleared call, and
 * converts them into a CRACTICallClearedEvent or a text description.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallClearedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallClearedEventMsg extends CTIMgrCallEventMsg
{

	public final int connectionCallID;
	public final int localConnectionState;
	public final int eventCause;
	public final String connectionDeviceID;


	/**
	 * Constructor
	 * @param connectionCallID 
	 * @param localConnectionState
	 * @param eventCause
	 * @param connectionDeviceID
	 */
	public CTICallClearedEventMsg(int connectionCallID, int localConnectionState, int eventCause, String connectionDeviceID)
	{
		// connectionDeviceID is handed both to the base class and to this class's own final field,
		// which convertToCRACTIMsg and getDescription read.
		super(13, connectionDeviceID, null);		
		this.connectionCallID=connectionCallID;
		this.localConnectionState=localConnectionState;
		this.eventCause=eventCause;
		this.connectionDeviceID = connectionDeviceID;
	}

	/**
	 * Converts the CTIMsg to a CRACTICallClearedEvent
	 */
	@Override
	public CRACTIMessage convertToCRACTIMsg()
	{
		// The four leading arguments are fixed constants; only the last four come from this
		// message, in the same order the constructor took them.
		return new CRACTICallClearedEvent(
	               0,
	               1,
	               21,
	               0,
	               connectionCallID,
	               localConnectionState,
	               eventCause,
	               connectionDeviceID);

	}

	/**
	 * Get a description of the contents of this CTIMessage
	 * @return description
	 */
	@Override
	public String getDescription()
	{
		String description = "CALL_CLEARED_EVENT: " + super.getDescription() +
			", connectionCallID: " + connectionCallID +
			", localConnectionState: " + localConnectionState +
			", eventCause: " + eventCause + 
			", connectionDeviceID: " + connectionDeviceID;
		return description;
	}
}
