/*
 * Holds a call-queued event's call, device, cause and queue data and converts it into a
 * CRACTICallQueuedEvent. All fields are final and set in the constructor; convertToCRACTIMsg mixes
 * them with fixed literals, and getDescription reports them for logging.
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

    public CTICallQueuedEventMsg(int callID, int callingDevType, int calledDevType,
            int lastRedirectType, int queueDevType, int cause, int serviceNumber, int CSD,
            String callingDevID, String calledDevID, String lastRedirectDevID, String queueDeviceID,
            String connectionDeviceID) {
        // No monitored DN or socket is given, unlike the originated and retrieved events.
        super(21, null, null);

        this.calledDeviceID = calledDevID;
        this.calledDeviceType = calledDevType;
        this.callingDeviceID = callingDevID;
        this.callingDeviceType = callingDevType;
        this.connectionCallID = callID;
        this.serviceNumber = serviceNumber;
        this.CSDID = CSD;
        this.eventCause = cause;
        this.lastRedirectDeviceID = lastRedirectDevID;
        this.lastRedirectDeviceType = lastRedirectType;
        this.queueDeviceId = queueDeviceID;
        this.queueDeviceType = queueDevType;
        this.connectionDeviceId = connectionDeviceID;
    }

    /**
     * The checked CRACTIInvalidMessageException in the signature reaches callers unchanged, since
     * nothing here catches it.
     */
    public CRACTIMessage convertToCRACTIMsg() throws CRACTIInvalidMessageException {
        // The first argument is a fixed 0 rather than a monitor ID, and CSDID is passed twice,
        // once after the last redirect device ID and again as the final argument, so both
        // positions always carry the same value.
        return (new CRACTICallQueuedEvent(0, 1,
                21, 0,
                this.connectionCallID, this.serviceNumber, -1,
                this.queueDeviceType, this.callingDeviceType, this.calledDeviceType,
                this.lastRedirectDeviceType, 0, 1,
                5, this.eventCause, this.connectionDeviceId,
                this.queueDeviceId, this.callingDeviceID, this.calledDeviceID,
                this.lastRedirectDeviceID, this.CSDID, -1, 0,
                this.CSDID));
    }

    public String getDescription() {
        // Only part of the state is logged: queueDeviceType, queueDeviceId, connectionDeviceId and
        // lastRedirectDeviceID do not appear in the string.
        String description = "CALL_QUEUED_EVENT: " + super.getDescription() + ", connectionCallID: "
                + connectionCallID + ", callingDeviceType: " + callingDeviceType
                + ", calledDeviceType: " + calledDeviceType + ", lastRedirectDeviceType: "
                + lastRedirectDeviceType + ", eventCause: " + eventCause + ", serviceNumber: "
                + serviceNumber + ", CSDID: " + CSDID + ", callingDeviceID: " + callingDeviceID
                + ", calledDeviceID: " + calledDeviceID;
        return description;
    }
}
