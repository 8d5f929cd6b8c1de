/*
 * Wraps a begin-call event's data: call ID, call type, device ID, ANI, DNIS, dialed number,
 * caller-entered digits, ten call variables, wrap-up data and an ECC map. convertToCRACTIMsg
 * builds a CRACTIBeginCallEvent from these fields and fills in the rest with fixed values.
 * getDescription builds a log line and passes the ANI, the call variables and the ECC map through
 * LoggerUtil's masking helpers.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIBeginCallEvent;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.util.system.LoggerUtil;

import java.util.HashMap;
import java.util.List;

/**
 * This class encapsulates the Call Begin Event message received by the Msg Reader.
 * It immediately converts it into an internal message format to be used by
 * the rest of the processes.
 */

public class CTIBeginCallEventMsg extends CTIMgrCallEventMsg
{
	private int connectionCallID;
	private int callType;
	private String connDeviceID;
	private String ani;
	private String dnis;
	private String dialedNumber;
	private String callerEnteredDigits;
	/**
	 * Both convertToCRACTIMsg and getDescription read indexes 0 through 9, so this array must have
	 * at least ten entries or those calls throw ArrayIndexOutOfBoundsException.
	 */
	private String [] callVars;
  private List<String> wrapupData;
	private HashMap eccs;

  public CTIBeginCallEventMsg(int connectionCallID, int callType, String connDeviceID,
			    String ani, String dnis, String dialedNumber, 
			    String ced, String [] callVars, List<String> wrapupData)
  {
    // Delegates to the full constructor with a null ECC map.
    this (connectionCallID, callType, connDeviceID, ani, dnis, dialedNumber, ced, callVars,wrapupData, null);
  }

  public CTIBeginCallEventMsg(int connectionCallID, int callType, String connDeviceID,
			    String ani, String dnis, String dialedNumber, 
			    String ced, String [] callVars, List<String> wrapupData, 
          HashMap eccs)
	{
		// No device ID or second superclass value is passed up; the device is kept only in
		// connDeviceID.
		super(23, null, null);
		this.connectionCallID = connectionCallID;
		this.connDeviceID = connDeviceID;
		this.ani = ani;
		this.callType = callType;
		this.dnis = dnis;
		this.dialedNumber = dialedNumber;
		this.callerEnteredDigits = ced;
		this.callVars = callVars;
		this.wrapupData = wrapupData;
		this.eccs = eccs;
	}

	public CRACTIMessage convertToCRACTIMsg()
	{
		// Only the call type, call IDs, device ID, the four number strings, the ten call
		// variables, wrapupData and eccs come from this object; every other argument is the fixed
		// value noted beside it.
		return 
		(new CRACTIBeginCallEvent(0, // the EcoID
								 1, // MDID
								 21, // connDeviceIDType
								 0, // service number
								 0, // service instance number
								 0, // priority
								 callType, 
								 0, // call classifier
								 connectionCallID, 
								 0, // localCallID
								 connDeviceID,
								 ani, dnis, dialedNumber, callerEnteredDigits,
								 callVars[0], callVars[1], callVars[2], callVars[3], callVars[4],
								 callVars[5], callVars[6], callVars[7], callVars[8], callVars[9],
								 wrapupData, eccs
								 ));
	}
	
	
	public String getDescription()
	{
		StringBuffer buf = new StringBuffer("BEGIN_CALL_EVENT: " + super.getDescription());
		buf.append(", connectionCallID: " + connectionCallID);
		buf.append(", callType: " + callType);
		buf.append(", connDeviceID: " + connDeviceID);
		buf.append(", ani: " + LoggerUtil.mask(ani));
		buf.append(", dnis: " + dnis);
		buf.append(", dialedNumber: " + dialedNumber);
		buf.append(", callerEnteredDigits: " + callerEnteredDigits);
		buf.append(", ");
		LoggerUtil.bulkMask(buf, "callVar_",
				     new String[]{callVars[0],
						  callVars[1],
						  callVars[2],
						  callVars[3],
						  callVars[4],
						  callVars[5],
						  callVars[6],
						  callVars[7],
						  callVars[8],
						  callVars[9]
						  });
		// If there is no wrap-up data, an empty string is printed rather than "null".
		buf.append(", wrapupData: " + (wrapupData!=null?wrapupData.toString():""));
		buf.append(", ");
		LoggerUtil.maskMap(eccs, buf);
		return buf.toString();
	}
}
