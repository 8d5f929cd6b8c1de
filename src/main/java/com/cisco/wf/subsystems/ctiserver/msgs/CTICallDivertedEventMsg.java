/*
 * Holds a call-diverted event and passes every value straight through. Unlike the other messages
 * in this package, none of its leading event arguments are fixed values; they all come from the
 * caller. The constructor sends code 21 with no device ID to the superclass and stores the
 * fourteen arguments. convertToCRACTIMsg hands them to CRACTICallDivertedEvent in the same order,
 * together with the remasks list.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallDivertedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallDivertedEventMsg extends CTIMgrCallEventMsg
{

	private final int _monitorId;

	private final int _peripheralId;

	private final int _peripheralType;

	private final int _connectionDeviceIdType;

	private final int _connectionCallId;

	private final int _serviceNumber;

	private final int _serviceId;

	private final int _divertingDeviceType;

	private final int _calledDeviceType;

	private final int _localConnectionState;

	private final int _eventCause;

	/**
	 * The three device ID strings are not final, but nothing in this class assigns them after the
	 * constructor.
	 */
	private String _connectionDeviceId;

	private String _divertingDeviceId;

	private String _calledDeviceId;

	public CTICallDivertedEventMsg(int monitorId, int peripheralId, int peripheralType, int connectionDeviceIdType,
			int connectionCallId, int serviceNumber, int serviceId, int divertingDeviceType, int calledDeviceType,
			int localConnectionState, int eventCause, String connectionDeviceId, String divertingDeviceId,
			String calledDeviceId)
	{

		super(21, null, null);
		_monitorId = monitorId;
		_peripheralId = peripheralId;
		_peripheralType = peripheralType;
		_connectionDeviceIdType = connectionDeviceIdType;
		_connectionCallId = connectionCallId;
		_serviceNumber = serviceNumber;
		_serviceId = serviceId;
		_divertingDeviceType = divertingDeviceType;
		_calledDeviceType = calledDeviceType;
		_localConnectionState = localConnectionState;
		_eventCause = eventCause;
		_connectionDeviceId = connectionDeviceId;
		_divertingDeviceId = divertingDeviceId;
		_calledDeviceId = calledDeviceId;
	}

	@Override
	public CRACTIMessage convertToCRACTIMsg()
	{

		// The argument order must match the CRACTICallDivertedEvent constructor exactly. Eleven
		// ints sit side by side, so swapping two of them would still compile.
		return new CRACTICallDivertedEvent(_monitorId, _peripheralId, _peripheralType,
				_connectionDeviceIdType, _connectionCallId, _serviceNumber, _serviceId, _divertingDeviceType,
				_calledDeviceType, _localConnectionState, _eventCause, _connectionDeviceId, _divertingDeviceId,
				_calledDeviceId, remasks);
	}

	@Override
	public String getDescription()
	{
		// Every stored field appears in the description, in the same order as the constructor
		// parameters.
		return "CALL_DIVERTED_EVENT: " + super.getDescription() + ", monitorId: " + _monitorId
				+ ", peripheralId: " + _peripheralId + ", peripheralType: " + _peripheralType
				+ ", connectionDeviceIdType: " + _connectionDeviceIdType + ", connectionCallId: " + _connectionCallId
				+ ", serviceNumber: " + _serviceNumber + ", serviceId: " + _serviceId + ", divertingDeviceType: "
				+ _divertingDeviceType + ", calledDeviceType: " + _calledDeviceType + ", localConnectionState: "
				+ _localConnectionState + ", eventCause: " + _eventCause + ", connectionDeviceId: "
				+ _connectionDeviceId + ", divertingDeviceId: " + _divertingDeviceId + ", calledDeviceId: "
				+ _calledDeviceId;
	}

}
