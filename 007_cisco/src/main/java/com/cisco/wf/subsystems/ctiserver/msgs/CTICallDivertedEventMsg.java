/*
 * Holds a call-diverted event and converts it to a CRACTICallDivertedEvent. Sibling messages
 * hard-code the monitor, peripheral and device-ID-type values, but here every field comes from the
 * caller. Each is passed through unchanged, in the order the constructor takes them, so the caller
 * sets every value on the wire. The base class receives only a fixed code and nulls.
 * getDescription prints every stored field after the base description.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallDivertedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallDivertedEventMsg extends CTIMgrCallEventMsg {

    private final int _monitorId;
    private final int _peripheralId;
    private final int _peripheralType;
    private final int _connectionDeviceIdType;
    private final int _connectionCallId;
    private final int _serviceNumber; // aka APP ID
    private final int _serviceId;     // aka SG number
    private final int _divertingDeviceType;
    private final int _calledDeviceType;
    private final int _localConnectionState;
    private final int _eventCause;
    /**
     * These three device-ID strings are not final, but the code here assigns them only in the
     * constructor, so an instance does not change after it is built.
     */
    private String _connectionDeviceId;
    private String _divertingDeviceId;
    private String _calledDeviceId;

    public CTICallDivertedEventMsg(int monitorId,
                int peripheralId,
                int peripheralType,
                int connectionDeviceIdType,
                int connectionCallId,
                int serviceNumber,
                int serviceId,
                int divertingDeviceType,
                int calledDeviceType,
                int localConnectionState,
                int eventCause,
                String connectionDeviceId,
                String divertingDeviceId,
                String calledDeviceId) {

        // No device ID reaches the base class; the connection device ID is kept only in
        // _connectionDeviceId.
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

    /**
     * Arguments match the constructor's parameters one for one and in the same order. Adding a
     * field therefore means changing the constructor, this call and the description together.
     */
    public CRACTIMessage convertToCRACTIMsg() {
        return new CRACTICallDivertedEvent(
                _monitorId,
                _peripheralId,
                _peripheralType,
                _connectionDeviceIdType,
                _connectionCallId,
                _serviceNumber,
                _serviceId,
                _divertingDeviceType,
                _calledDeviceType,
                _localConnectionState,
                _eventCause,
                _connectionDeviceId,
                _divertingDeviceId,
                _calledDeviceId);
    }


    /**
     * Null device IDs appear as the text null, because string concatenation turns a null into that
     * word.
     */
    public String getDescription()
  {
    String desc = "CALL_DIVERTED_EVENT: "+super.getDescription() +
              ", monitorId: " + _monitorId +
              ", peripheralId: " + _peripheralId +
              ", peripheralType: " + _peripheralType +
              ", connectionDeviceIdType: " + _connectionDeviceIdType +
              ", connectionCallId: " + _connectionCallId +
              ", serviceNumber: " + _serviceNumber +
              ", serviceId: " + _serviceId +
              ", divertingDeviceType: " + _divertingDeviceType +
              ", calledDeviceType: " + _calledDeviceType +
              ", localConnectionState: " + _localConnectionState +
              ", eventCause: " + _eventCause +
              ", connectionDeviceId: " + _connectionDeviceId +
              ", divertingDeviceId: " + _divertingDeviceId +
              ", calledDeviceId: " + _calledDeviceId;
    return desc;
  }
}
