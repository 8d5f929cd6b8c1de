/*
 * Carries the details of a call-conferenced event and turns them into a CRACTICallConferencedEvent
 * or a log line. The constructor passes the fixed code 17 and the primary device ID up to
 * CTIMgrCallEventMsg. It keeps the monitoredCall flag only as a line type and copies every other
 * argument into a field. convertToCRACTIMsg and getDescription only read those fields, so the
 * object can be converted or described any number of times, in any order.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTICallConferencedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallConferencedEventMsg extends CTIMgrCallEventMsg
{
	public int primaryCallID;

	public int secondaryCallID;

	public int numParties;

	public int controllerDeviceType;

	public int addedPartyDeviceType;

	public int localConnectionState;

	public int eventCause;

	/**
	 * Set only in the constructor from monitoredCall: 3 when true, 10 otherwise. Being private, it
	 * cannot be changed by callers after construction.
	 */
	private int lineType;

	public String primaryDeviceID;

	public String secondaryDeviceID;

	public String controllerDeviceID;

	public String addedPartyDeviceID;

	public int connectedPartyCallID;

	public int connectedPartyDeviceType;

	public String[] connectedPartyDeviceIDArray;

	public CTICallConferencedEventMsg(int primaryCallID, int secondaryCallID, boolean monitoredCall, int numParties,
			int controllerDeviceType, int addedPartyDeviceType, int localConnectionState, int eventCause,
			String primaryDeviceID, String secondaryDeviceID, String controllerDeviceID, String addedPartyDeviceID,
			int connectedPartyCallID, int connectedPartyDeviceType, String[] connectedPartyDeviceIDArray)
	{
		// Only the primary device ID goes to the superclass; the secondary, controller and
		// added-party IDs are kept in this class alone.
		super(17, primaryDeviceID, null);

		if (monitoredCall) {
			this.lineType = 3;
		} else {
			this.lineType = 10;
		}

		this.primaryCallID = primaryCallID;
		this.secondaryCallID = secondaryCallID;
		this.numParties = numParties;
		this.controllerDeviceType = controllerDeviceType;
		this.addedPartyDeviceType = addedPartyDeviceType;
		this.localConnectionState = localConnectionState;
		this.eventCause = eventCause;
		this.primaryDeviceID = primaryDeviceID;
		this.secondaryDeviceID = secondaryDeviceID;
		this.controllerDeviceID = controllerDeviceID;
		this.addedPartyDeviceID = addedPartyDeviceID;
		this.connectedPartyCallID = connectedPartyCallID;
		this.connectedPartyDeviceType = connectedPartyDeviceType;
		this.connectedPartyDeviceIDArray = connectedPartyDeviceIDArray;
	}

	@Override
	public CRACTIMessage convertToCRACTIMsg() throws CRACTIInvalidMessageException
	{
		// Fixed values (0, 1, 21, 0, 65535, -1, -1, 0, 0) are mixed with the fields in the order
		// the CRACTICallConferencedEvent constructor expects, and the remasks list, which this
		// class does not declare, goes last. Any CRACTIInvalidMessageException raised while
		// building the event propagates to the caller.
		CRACTIMessage cti = new CRACTICallConferencedEvent(0, 1, 21, 0,
				this.primaryCallID, 65535, this.lineType, -1, -1, 0, this.numParties, 0,
				this.secondaryCallID, this.controllerDeviceType, this.addedPartyDeviceType, this.localConnectionState,
				this.eventCause, this.primaryDeviceID, this.secondaryDeviceID, this.controllerDeviceID,
				this.addedPartyDeviceID, this.connectedPartyCallID, this.connectedPartyDeviceType,
				this.connectedPartyDeviceIDArray, remasks);

		return cti;
	}

	@Override
	public String getDescription()
	{
		StringBuffer tmp = new StringBuffer();
		// A null connected-party array prints as the word null rather than failing. An empty array
		// yields an empty string, so the description then ends with the label and nothing after
		// it.
		if (this.connectedPartyDeviceIDArray == null) {
			tmp.append("null");
		} else {
			for (int k = 0; k < this.connectedPartyDeviceIDArray.length; k++) {
				tmp.append("connectedPartyDeviceIDArrayStr[" + k + "]=" + this.connectedPartyDeviceIDArray[k] + " ");
			}
		}
		return "CALL_CONFERENCED_EVENT: " + super.getDescription() + ", primaryCallID: "
				+ this.primaryCallID + " , secondaryCallID: " + this.secondaryCallID + ", lineType: " + this.lineType
				+ " , numParties: " + this.numParties + ", controllerDeviceType: " + this.controllerDeviceType
				+ ", addedPartyDeviceType: " + this.addedPartyDeviceType + ", localConnectionState: "
				+ this.localConnectionState + ", eventCause: " + this.eventCause + ", primaryDeviceID: "
				+ this.primaryDeviceID + ", secondaryDeviceID: " + this.secondaryDeviceID + ", controllerDeviceID: "
				+ this.controllerDeviceID + ", addedPartyDeviceID: " + this.addedPartyDeviceID
				+ ", connectedPartyCallID: " + this.connectedPartyCallID + ", connectedPartyDeviceType: "
				+ this.connectedPartyDeviceType + ", connectedPartyDeviceID: " + tmp.toString();
	}
}
