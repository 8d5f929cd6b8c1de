/*
 * Represents a call-delivered event: the IDs and types of the alerting, calling, called and
 * last-redirect devices, the call's connection IDs, caller data, ten call variables, wrap-up data
 * and a map of extra variables. The constructor passes code 9 and the connection device ID to the
 * superclass, derives the line type from the monitoredCall flag and stores everything else.
 * convertToCRACTIMsg builds a CRACTICallDeliveredEvent from these fields plus fixed values.
 * getDescription produces a log line that masks the ANI and call variables through LoggerUtil and
 * then lists any remask entries the object holds.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallDeliveredEvent;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIRemaskField;
import com.cisco.util.system.LoggerUtil;

import java.util.List;
import java.util.Map;

public class CTICallDeliveredEventMsg extends CTIMgrCallEventMsg
{

	public final int connectionCallID;

	/**
	 * Unlike most fields this one is not final, but it is assigned only in the constructor: 3 for
	 * a monitored call, 10 otherwise.
	 */
	private int lineType;

	public final int skillGroupNumber;

	public final int serviceNumber;

	public final int alertingDeviceType;

	public final int callingDeviceType;

	public final int calledDeviceType;

	public final int lastRedirectDeviceType;

	public final int localConnectionState;

	public final int eventCause;

	public final String connectionDeviceID;

	public final String alertingDeviceID;

	public final String callingDeviceID;

	public final String calledDeviceID;

	public final String lastRedirectDeviceID;

	public final int secondaryConnectionCallID;

	public final String ani;

	public final String dnis;

	public final String uui;

	public final String dialedNumber;

	public final String callerEnteredDigits;

	/**
	 * Both conversion and description read indexes 0 through 9, so the array must hold at least
	 * ten entries. It is private and has no setter in this class.
	 */
	private String[] callVars;

	public final List<String> wrapupData;
	
	/**
	 * A raw map passed unchanged to the converted event and to LoggerUtil.maskMap; the constructor
	 * stores null without complaint.
	 */
	private Map eccs;

	public CTICallDeliveredEventMsg(int connectionCallID, boolean monitoredCall, int skillGroupNumber, int serviceNumber,
			int alertingDeviceType, int callingDeviceType, int calledDeviceType, int lastRedirectDeviceType,
			int localConnectionState, int eventCause, String connectionDeviceID, String alertingDeviceID,
			String callingDeviceID, String calledDeviceID, String lastRedirectDeviceID, int secondaryConnectionCallID,
			String ani, String dnis, String uui, String dialedNumber, String callerEnteredDigits, String[] callVars,
			List<String> wrapupData, Map eccs)
	{
		// Only the connection device ID is passed up; the other device IDs stay in this class
		// alone.
		super(9, connectionDeviceID, null);

		if (monitoredCall) {
			this.lineType = 3;
		} else {
			this.lineType = 10;
		}

		this.connectionCallID = connectionCallID;
		this.skillGroupNumber = skillGroupNumber;
		this.serviceNumber = serviceNumber;
		this.localConnectionState = localConnectionState;
		this.eventCause = eventCause;
		this.alertingDeviceID = alertingDeviceID;
		this.alertingDeviceType = alertingDeviceType;
		this.callingDeviceID = callingDeviceID;
		this.callingDeviceType = callingDeviceType;
		this.calledDeviceID = calledDeviceID;
		this.calledDeviceType = calledDeviceType;
		this.connectionDeviceID = connectionDeviceID;
		this.lastRedirectDeviceID = lastRedirectDeviceID;
		this.lastRedirectDeviceType = lastRedirectDeviceType;
		this.secondaryConnectionCallID = secondaryConnectionCallID;
		this.ani = ani;
		this.dnis = dnis;
		this.uui = uui;
		this.dialedNumber = dialedNumber;
		this.callerEnteredDigits = callerEnteredDigits;
		this.callVars = callVars;
		this.wrapupData = wrapupData;
		this.eccs = eccs;
	}

	@Override
	public CRACTIMessage convertToCRACTIMsg()
	{
		// Both counts stay zero and are passed as such; nothing in this method derives them from
		// eccs.
		int numNamedVariables = 0;
		int numNamedArrays = 0;
		// The user-to-user info string is turned into bytes with the platform default charset. A
		// null uui is passed as null rather than as an empty array, and the remasks list goes
		// last.
		CRACTIMessage cti = new CRACTICallDeliveredEvent(0, 1, 21, 0,
				this.connectionCallID, 65535, this.lineType, this.serviceNumber,
				-1, this.skillGroupNumber, -1,
				0, this.alertingDeviceType, this.callingDeviceType, this.calledDeviceType,
				this.lastRedirectDeviceType, this.localConnectionState, this.eventCause, numNamedVariables,
				numNamedArrays, this.connectionDeviceID, this.alertingDeviceID, this.callingDeviceID,
				this.calledDeviceID, this.lastRedirectDeviceID, this.secondaryConnectionCallID, this.ani,
				this.dnis, this.uui==null? null :this.uui.getBytes(), this.dialedNumber, this.callerEnteredDigits, this.callVars[0], this.callVars[1], this.callVars[2],
				this.callVars[3], this.callVars[4], this.callVars[5], this.callVars[6], this.callVars[7],
				this.callVars[8], this.callVars[9], this.wrapupData, this.eccs, remasks);

		return cti;
	}

	@Override
	public String getDescription()
	{
		StringBuffer buf = new StringBuffer("CALL_DELIVERED_EVENT: " + super.getDescription());
		buf.append(", connectionCallID: " + this.connectionCallID);
		buf.append(", lineType: " + this.lineType);
	
		buf.append(", skillGroupNumber: " + this.skillGroupNumber);
		buf.append(", serviceNumber: " + this.serviceNumber);
		buf.append(", alertingDeviceType: " + this.alertingDeviceType);
		buf.append(", callingDeviceType: " + this.callingDeviceType);
		buf.append(", calledDeviceType: " + this.calledDeviceType);
		buf.append(", lastRedirectDeviceType: " + this.lastRedirectDeviceType);
		buf.append(", localConnectionState: " + this.localConnectionState);
		buf.append(", eventCause: " + this.eventCause);
		buf.append(", connectionDeviceID: " + this.connectionDeviceID);
		buf.append(", alertingDeviceID: " + this.alertingDeviceID);
		buf.append(", callingDeviceID: " + this.callingDeviceID);
		buf.append(", calledDeviceID: " + this.calledDeviceID);
		buf.append(", lastRedirectDeviceID: " + this.lastRedirectDeviceID);
		buf.append(", secondaryCallID: " + this.secondaryConnectionCallID);
		buf.append(", ani: " + LoggerUtil.mask(this.ani));
		buf.append(", dnis: " + this.dnis);
		buf.append(", userToUserInfo: " + this.uui);
		buf.append(", dialedNumber: " + this.dialedNumber);
		buf.append(", callerEnteredDigits: " + this.callerEnteredDigits);
		buf.append(", ");
		LoggerUtil.bulkMask(buf, "callVar",
				new String[] { this.callVars[0], this.callVars[1], this.callVars[2], this.callVars[3], this.callVars[4],
						this.callVars[5], this.callVars[6], this.callVars[7], this.callVars[8], this.callVars[9] });
		// The wrap-up list is printed by plain string concatenation, so a null list shows as null,
		// unlike in the data-update message.
		buf.append(", wrapupData: " + this.wrapupData);
		buf.append(", ");
		LoggerUtil.maskMap(eccs, buf);
		// Remask entries are numbered from 1 in list order; for example, two entries give
		// RemaskField1 and RemaskField2. A null or empty list adds nothing.
		if (remasks != null && !remasks.isEmpty()) 
		{
			int i = 1;
			for (CRACTIRemaskField remask : remasks) {
				buf.append(", RemaskField" + i + " : " + remask);
				i++;
			}
		}
		return buf.toString();
	}
}
