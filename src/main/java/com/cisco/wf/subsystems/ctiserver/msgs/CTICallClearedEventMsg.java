/*
 * Carries a call-cleared event's call ID, local connection state, cause and device ID in public
 * final fields. convertToCRACTIMsg turns these into a CRACTICallClearedEvent, with fixed leading
 * values and the inherited remasks value.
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

	public CTICallClearedEventMsg(int connectionCallID, int localConnectionState,int eventCause, String connectionDeviceID)
	{
		// The device ID goes to the superclass and is also kept in this class's own field.
		super(13, connectionDeviceID, null);
		this.connectionCallID = connectionCallID;
		this.localConnectionState = localConnectionState;
		this.eventCause = eventCause;
		this.connectionDeviceID = connectionDeviceID;
	}

	public CRACTIMessage convertToCRACTIMsg()
	{
		return (new CRACTICallClearedEvent(0,
			1,
			21,
			0,
			connectionCallID,
			localConnectionState,
			eventCause,
			connectionDeviceID,
			remasks));
	}
	
	public String getDescription()
	{
		return "CALL_CLEARED_EVENT: " + super.getDescription() +
			", connectionCallID: " + connectionCallID +
			", localConnectionState: " + localConnectionState +
			", eventCause: " + eventCause +
			", connectionDeviceID: " + connectionDeviceID;
	}
}
