/*
 * Holds a queued call's details in final fields and converts them into a CRACTICallQueuedEvent,
 * whose construction can throw CRACTIInvalidMessageException; convertToCRACTIMsg passes that
 * exception on to its caller. Unlike the other messages here, this one gives the parent no device
 * DN, so the connection and queue device IDs exist only in this class's own fields.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTICallQueuedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallQueuedEventMsg extends CTIMgrCallEventMsg {

    public final int connectionCallID;
    public final int callingDeviceType;
    public final int calledDeviceType;
    public final int lastRedirectDeviceType;
    public final int eventCause;
    public final int serviceNumber;
    public final int CSDID;
    public final int queueDeviceType;
    public final String queueDeviceId;
    public final String connectionDeviceId;
    public final String callingDeviceID;
    public final String calledDeviceID;
    public final String lastRedirectDeviceID;

    public CTICallQueuedEventMsg( int connectionCallID, int callingDeviceType, int calledDeviceType, int lastRedirectDeviceType,
                                  int queueDeviceType, int eventCause, int serviceNumber, int CSDID,
                                  String callingDeviceID, String calledDeviceID, String lastRedirectDeviceID,
                                  String queueDeviceId, String connectionDeviceId )  {
        // 0x15 is this class's fixed first value for the parent, and both other arguments are
        // null.
        super(0x15, null, null);
        this.calledDeviceID = calledDeviceID;
        this.calledDeviceType = calledDeviceType;
        this.callingDeviceID = callingDeviceID;
        this.callingDeviceType = callingDeviceType;
        this.connectionCallID = connectionCallID;
        this.serviceNumber = serviceNumber;
        this.CSDID = CSDID;
        this.eventCause = eventCause;
        this.lastRedirectDeviceID = lastRedirectDeviceID;
        this.lastRedirectDeviceType = lastRedirectDeviceType;
        this.queueDeviceId = queueDeviceId;
        this.queueDeviceType = queueDeviceType;
        this.connectionDeviceId = connectionDeviceId;
    }

    @Override
    public CRACTIMessage convertToCRACTIMsg() throws CRACTIInvalidMessageException {
        // Positional: after the call ID come serviceNumber and -1, then the four device types,
        // then the fixed 0, 1 and 5 before eventCause. Next come the five device IDs in
        // connection, queue, calling, called and last-redirect order, then CSDID, -1, 0, CSDID and
        // remasks. Any exception from the event constructor reaches the caller unchanged.
        return new CRACTICallQueuedEvent( 0, 1, 0x15,
            0, connectionCallID, serviceNumber, -1, queueDeviceType, callingDeviceType, calledDeviceType,
            lastRedirectDeviceType, 0, 1, 5, eventCause, connectionDeviceId, queueDeviceId, callingDeviceID,
            calledDeviceID, lastRedirectDeviceID, CSDID, -1, 0, CSDID, remasks );
    }

    @Override
    public String getDescription() {
        // Prints the calling and called IDs only; the queue, connection and last-redirect values
        // show up only in the converted event.
        String description = "CALL_QUEUED_EVENT: " +
                                super.getDescription() +
                                ", connectionCallID: " + connectionCallID +
                                ", callingDeviceType: " + callingDeviceType +
                                ", calledDeviceType: " + calledDeviceType +
                                ", lastRedirectDeviceType: " + lastRedirectDeviceType +
                                ", eventCause: " + eventCause +
                                ", serviceNumber: " + serviceNumber +
                                ", CSDID: " + CSDID +
                                ", callingDeviceID: " + callingDeviceID +
                                ", calledDeviceID: " + calledDeviceID;
        return description;
    }
}
