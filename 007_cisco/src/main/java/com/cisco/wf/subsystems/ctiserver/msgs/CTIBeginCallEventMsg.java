/*
 * Holds the details of a begin-call event and turns them either into a CRACTIBeginCallEvent for
 * the client or into a one-line text description. The nine-argument constructor delegates to the
 * ten-argument one, which only stores its arguments. Both convertToCRACTIMsg and getDescription
 * index callVars[0] through callVars[9] directly. So callVars must be non-null and hold at least
 * ten entries, or those methods throw before producing anything.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIBeginCallEvent;
import com.cisco.Ged188.io.CRACTIMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CTIBeginCallEventMsg extends CTIMgrCallEventMsg
{


	private int connectionCallID;
	private int callType;
	private String connDeviceID;
	private String ani;
	private String dnis;
	private String dialedNumber;
	private String callerEnteredDigits;
	private String[] callVars;
	private String wrapupData;
	/**
	 * Maps a variable name to either a String or a List of values; getDescription silently skips
	 * values of any other type, and the field stays null when the shorter constructor is used.
	 */
	private HashMap eccs = null;

	/**
	 * Please see getDescription() as well as BeginCall request for description of
	 * these parameters.
	 */
	public CTIBeginCallEventMsg(int connectionCallID, int callType, String connDeviceID,
			String ani, String dnis, String dialedNumber, String ced, String[] callVars, String wrapupData)
	{
		// Passing null for eccs makes getDescription leave out the expanded call context section
		// entirely.
		this(connectionCallID, callType, connDeviceID, ani, dnis, dialedNumber, ced, callVars, wrapupData, null);
	}

	/**
	 * Please see getDescription() as well as BeginCall request for description of
	 * these parameters.
	 */
	public CTIBeginCallEventMsg(int connectionCallID, int callType, String connDeviceID,
			String ani, String dnis, String dialedNumber, String ced, String[] callVars, String wrapupData, HashMap eccs)
	{
		// Only the code 23 and two nulls reach the base class, so the call's device is kept solely
		// in connDeviceID.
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


	/**
	 * Converts the CTIMsg to a CRACTIMsg so it can be sent to the client
	 * @return a CRACTIBeginCallEvent
	 */
	@Override
	public CRACTIMessage convertToCRACTIMsg()
	{
		// Apart from the message's own fields, the positional arguments are fixed constants;
		// callVars is unpacked element by element, and eccs is handed over as stored, null
		// included.
		return new CRACTIBeginCallEvent(	
						0,
						1,
						21,
						0,		
						0,
						0,
						callType,
						0,
						connectionCallID,
						0,
						connDeviceID,
						ani,
						dnis,
						dialedNumber,
						callerEnteredDigits,
						callVars[0],
						callVars[1],
						callVars[2],
						callVars[3],
						callVars[4],
						callVars[5],
						callVars[6],
						callVars[7],
						callVars[8],
						callVars[9],
						wrapupData,
						eccs);
	}


	/**
	 * Get a description of the contents of this CTIMessage
	 * @return description
	 */
	@Override
	public String getDescription()
	{
		StringBuffer buf = new StringBuffer("BEGIN_CALL_EVENT: " + super.getDescription());

		buf.append(", connectionCallID: " + connectionCallID);
		buf.append(", callType: " + callType);
		buf.append(", connDeviceID: " + connDeviceID);
		buf.append(", ani: " + ani);
		buf.append(", dnis: " + dnis);
		buf.append(", dialedNumber: " + dialedNumber);
		buf.append(", callerEnteredDigits: " + callerEnteredDigits);
		buf.append(", callVar_1: " + callVars[0]);
		buf.append(", callVar_2: " + callVars[1]);
		buf.append(", callVar_3: " + callVars[2]);
		buf.append(", callVar_4: " + callVars[3]);
		buf.append(", callVar_5: " + callVars[4]);
		buf.append(", callVar_6: " + callVars[5]);
		buf.append(", callVar_7: " + callVars[6]);
		buf.append(", callVar_8: " + callVars[7]);
		buf.append(", callVar_9: " + callVars[8]);
		buf.append(", callVar_10: " + callVars[9]);
		buf.append(", wrapupData: " + wrapupData);
		// append the expanded call context variables, one entry per list element
		if (eccs != null) {
			// Names come out in HashMap iteration order, so the order of expanded variables in the
			// description is not fixed.
			Iterator iterator = eccs.keySet().iterator();
			while (iterator.hasNext()) {
				String name = (String)iterator.next();
				Object obj = eccs.get(name);

				if (obj instanceof String) {
					buf.append(", " + name + ": " + obj);
				} else if (obj instanceof List) {
					List list = (List)obj;
					// Each list element gets its own indexed entry; for example "acct" mapped to
					// the list ["12", "34"] appends ", acct[0]: 12, acct[1]: 34".
					for (int ii = 0;ii < list.size();ii++) {
						buf.append(", " + name);
						buf.append("[" + ii + "]: " + list.get(ii));
					}
				}
			}
		}
		return buf.toString();
	}

}
