package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallConnectionClearedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

/**
 * Event for one connection leaving a call, reported against a monitored device.
 */
public class CTICallConnectionClearedEventMsg extends CTIMgrCallEventMsg
{

	public int connectionCallID;
	public String monitoredDeviceDN;
	public String releasingDeviceID;
	/**
	 * This 65535 default is always overwritten, because the only constructor assigns eventCause.
	 */
	public int eventCause = 65535; // default event cause
	public int releasingDeviceType; // the device type of releasingDeviceID

	/**
	 * Constructor
	 * @param connectionCallID
	 * @param monitoredDeviceDN
	 * @param releasingDeviceID
	 * @param eventCause
	 * @param releasingDeviceType
	 */
	public CTICallConnectionClearedEventMsg(int connectionCallID, String monitoredDeviceDN,String releasingDeviceID, int eventCause, int releasingDeviceType)
	{
		// The monitored device DN goes to the superclass and also into the public field.
		super(14, monitoredDeviceDN, null);
		this.connectionCallID=connectionCallID;
		this.releasingDeviceID= releasingDeviceID;
		this.monitoredDeviceDN=monitoredDeviceDN;
		this.eventCause=eventCause;
		this.releasingDeviceType=releasingDeviceType;
	}


	/**
	 * Converts the CTIMsg to a CRACTICallConnectionClearedEvent
	 */
	@Override
	public CRACTIMessage convertToCRACTIMsg()
	{
		// The 65535 argument is a fixed value placed just before eventCause. The two are separate
		// fields of the message, so their order here matters.
		return new CRACTICallConnectionClearedEvent(
	               0,
	               1,
	               21,
	               0,
	               connectionCallID,
	               releasingDeviceType,
	               65535,
	               eventCause,
	               monitoredDeviceDN,
	               releasingDeviceID);
	}

	/**
	 * Get a description of the contents of this CTIMessage
	 * @return description
	 */
	@Override
	public String getDescription()
	{
		String description = "CALL_CONNECTION_CLEARED_EVENT: " + super.getDescription() + 
			", connectionCallID: " + connectionCallID + 
			", monitoredDeviceDN: " + monitoredDeviceDN + 
			", releasingDeviceID: " + releasingDeviceID + 
			", releasingDeviceType: " + releasingDeviceType;
		return description;
	}
}
