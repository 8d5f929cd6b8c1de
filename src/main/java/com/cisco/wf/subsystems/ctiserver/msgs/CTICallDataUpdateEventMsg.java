/*
 * Carries a call-data update: call and connection IDs, caller data, wrap-up data, ten call
 * variables and an optional map of extra variables. The shorter constructor delegates to the
 * longer one with a null map, and both pass code 25 with no device ID to the superclass.
 * convertToCRACTIMsg unpacks callVars into ten separate arguments of a CRACTICallDataUpdateEvent.
 * getDescription builds a log line that routes the ANI through LoggerUtil.mask and writes the call
 * variables and the map through LoggerUtil.bulkMask and maskMap.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallDataUpdateEvent;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.util.system.LoggerUtil;

import java.util.HashMap;
import java.util.List;

public class CTICallDataUpdateEventMsg extends CTIMgrCallEventMsg
{
	public int callType;

	public int connectionCallID;

	public int newConnectionCallID;

	public String connectionDeviceID;

	public String newConnectionDeviceID;

	public String ani;

	public String callerEnteredDigits;
	
	public String accountNumber;

	public List<String> wrapupData;
	
	public int calledPartyDisposition = 0;

	public String[] callVars;
	
	/**
	 * Set from the expVars argument and null when the eleven-argument constructor is used. It is
	 * passed unchanged both to the converted event and to LoggerUtil.maskMap.
	 */
	protected HashMap eccVars;

	public CTICallDataUpdateEventMsg(int callType, int connectionCallID, int newConnectionCallID,
			String connectionDeviceID, String newConnectionDeviceID, String ani, String callerEnteredDigits, String accountNumber,
			List<String> wrapupData, int calledPartyDisposition, String[] callVars) {
		this(callType, connectionCallID, newConnectionCallID, connectionDeviceID, newConnectionDeviceID, ani,
				callerEnteredDigits, accountNumber, wrapupData, calledPartyDisposition, callVars, null);
	}

	public CTICallDataUpdateEventMsg(int callType, int connectionCallID, int newConnectionCallID,
			String connectionDeviceID, String newConnectionDeviceID, String ani, String callerEnteredDigits, String accountNumber,
			List<String> wrapupData, int calledPartyDisposition, String[] callVars, HashMap expVars)
	{
		super(25, null, null);
		this.callType = callType;
		this.connectionCallID = connectionCallID;
		this.newConnectionCallID = newConnectionCallID;
		this.connectionDeviceID = connectionDeviceID;
		this.newConnectionDeviceID = newConnectionDeviceID;
		this.ani = ani;
		this.callerEnteredDigits = callerEnteredDigits;
		this.accountNumber = accountNumber;
		this.wrapupData = wrapupData;
		this.calledPartyDisposition = calledPartyDisposition;
		this.callVars = callVars;
		this.eccVars = expVars;
	}

	@Override
	public CRACTIMessage convertToCRACTIMsg()
	{

		// callVars must hold at least ten entries, because indexes 0 through 9 are read
		// unconditionally; a shorter or null array throws here. The empty string just before
		// accountNumber is a fixed value, not a field.
		CRACTIMessage cti = new CRACTICallDataUpdateEvent(0, 1, 21,
				0, 0, 0, this.callType, 0,
				this.connectionCallID, 0,
				this.newConnectionCallID, this.calledPartyDisposition, 0,
				0, this.connectionDeviceID, this.newConnectionDeviceID,
				this.ani, this.callerEnteredDigits, this.callVars[0], this.callVars[1], this.callVars[2],
				this.callVars[3], this.callVars[4], this.callVars[5], this.callVars[6], this.callVars[7],
				this.callVars[8], this.callVars[9], this.wrapupData, "", this.accountNumber,
				this.eccVars);

		return cti;
	}

	@Override
	public String getDescription()
	{
		StringBuffer buf = new StringBuffer("CALL_DATA_UPDATE_EVENT: " + super.getDescription());
		buf.append(", connectionCallID: " + this.connectionCallID);
		buf.append(", newConnectionCallID: " + this.newConnectionCallID);
		buf.append(", callType: " + this.callType);
		buf.append(", connectionDeviceID: " + this.connectionDeviceID);
		buf.append(", newConnectionDeviceID: " + this.newConnectionDeviceID);
		buf.append(", ani: " + LoggerUtil.mask(ani));
		buf.append(", callerEnteredDigits: " + this.callerEnteredDigits);
		buf.append(", accountNumber: " + this.accountNumber);
		// A null wrap-up list prints as nothing after the label instead of the word null.
		buf.append(", wrapupData: " + (this.wrapupData != null ? this.wrapupData.toString(): ""));
		buf.append(", ");
		// The same ten-entry requirement on callVars applies here; the entries go to bulkMask
		// under the label callVar.
		LoggerUtil.bulkMask(buf, "callVar",
				new String[] { this.callVars[0], this.callVars[1], this.callVars[2], this.callVars[3], this.callVars[4],
						this.callVars[5], this.callVars[6], this.callVars[7], this.callVars[8], this.callVars[9] });
		buf.append(", " );
		LoggerUtil.maskMap(eccVars, buf);
		return buf.toString();
	}
}
