/*
 * Carries the details of a failed call in final fields that the constructor sets once, and turns
 * them into a CRACTICallFailedEvent or into a log line. The connection device ID is used twice: it
 * goes to the parent constructor as the device DN, and this class also keeps its own copy, which
 * the conversion and the description read.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallFailedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallFailedEventMsg extends CTIMgrCallEventMsg {

    public final int connectionCallID;
    public final int failingDeviceType;
    public final int calledDeviceType;
    public final int localConnectionState;
    public final int eventCause;
    public final String connectionDeviceID;
    public final String failingDeviceID;
    public final String calledDeviceID;

    public CTICallFailedEventMsg( int connectionCallID, int failingDeviceType, int calledDeviceType, int localConnectionState,
                                  int eventCause, String connectionDeviceID, String failingDeviceID, String calledDeviceID) {
        // 16 is the fixed first value this class gives the parent, with the connection device ID
        // as the device DN and null as the third argument.
        super(16, connectionDeviceID, null);
        this.connectionCallID = connectionCallID;
        this.failingDeviceID = failingDeviceID;
        this.calledDeviceID = calledDeviceID;
        this.failingDeviceType = failingDeviceType;
        this.calledDeviceType = calledDeviceType;
        this.localConnectionState = localConnectionState;
        this.eventCause = eventCause;
        this.connectionDeviceID = connectionDeviceID;
    }

    @Override
    public CRACTIMessage convertToCRACTIMsg() {
        // Only the first four arguments (0, 1, 0x15, 0) are constants; the device types, the
        // connection state and eventCause pass straight through from the fields, and the order
        // must match the event constructor.
        return new CRACTICallFailedEvent(0, 1, 0x15, 0, connectionCallID, failingDeviceType, calledDeviceType,
                localConnectionState, eventCause, connectionDeviceID, failingDeviceID, calledDeviceID, remasks);
    }

    @Override
    public String getDescription() {
        // Lists every field in the same order as the constructor's parameters, after the parent's
        // description.
        String description = "CALL_FAILED_EVENT: " +
                                super.getDescription() +
                                ", connectionCallID: " + connectionCallID +
                                ", failingDeviceType: " + failingDeviceType +
                                ", calledDeviceType: " + calledDeviceType +
                                ", localConnectionState: " + localConnectionState +
                                ", eventCause: " + eventCause +
                                ", connectionDeviceID: " + connectionDeviceID +
                                ", failingDeviceID: " + failingDeviceID +
                                ", calledDeviceID: " + calledDeviceID;
        return description;
    }
}
