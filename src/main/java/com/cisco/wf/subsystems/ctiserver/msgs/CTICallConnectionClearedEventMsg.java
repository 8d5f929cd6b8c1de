/*
 * Holds a connection-cleared event for one call and monitored device and converts it to a
 * CRACTICallConnectionClearedEvent or a description string. The constructor passes code 14 and the
 * monitored device DN to the superclass and copies the rest into fields.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallConnectionClearedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallConnectionClearedEventMsg extends CTIMgrCallEventMsg
{
	public int connectionCallID;

	public String monitoredDeviceDN;

	public String releasingDeviceID;

	/**
	 * The 65535 default never survives construction, because the only constructor assigns
	 * eventCause from its argument.
	 */
	public int eventCause = 65535;

	public int releasingDeviceType;

	public CTICallConnectionClearedEventMsg(int connectionCallID, String monitoredDeviceDN, String releasingDeviceID,
			int eventCause, int releasingDeviceType)
	{
		super(14, monitoredDeviceDN, null);
		this.connectionCallID = connectionCallID;
		this.releasingDeviceID = releasingDeviceID;
		this.monitoredDeviceDN = monitoredDeviceDN;
		this.eventCause = eventCause;
		this.releasingDeviceType = releasingDeviceType;
	}

	@Override
	public CRACTIMessage convertToCRACTIMsg()
	{
		CRACTIMessage cti = new CRACTICallConnectionClearedEvent(0, 1, 21, 0,
				this.connectionCallID, this.releasingDeviceType, 65535, this.eventCause,
				this.monitoredDeviceDN, this.releasingDeviceID, remasks);

		return cti;
	}

	@Override
	public String getDescription()
	{
		// eventCause is sent in the converted message but is not part of this description.
		return "CALL_CONNECTION_CLEARED_EVENT: " + super.getDescription() + ", connectionCallID: "
				+ this.connectionCallID + ", monitoredDeviceDN: " + this.monitoredDeviceDN + ", releasingDeviceID: "
				+ this.releasingDeviceID + ", releasingDeviceType: " + this.releasingDeviceType;
	}
}
