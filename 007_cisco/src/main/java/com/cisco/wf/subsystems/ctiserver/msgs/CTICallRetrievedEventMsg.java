/*
 * Wraps a call-retrieved event and converts it into a CRACTICallRetrievedEvent; the monitored
 * device goes to the superclass, and conversion uses the inherited monitoredDeviceDN field as its
 * device argument.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallRetrievedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallRetrievedEventMsg extends CTIMgrCallEventMsg {

    public final int connectionCallID;
    public final int retrievingDeviceType;
    public final int eventCause;
    public final String retrievingDeviceID;

    public CTICallRetrievedEventMsg(int callID, int retrievingDevType, int evtCause, 
            String monitoredDevice, String retrievingDevID) {
        // monitoredDevice is not kept in a field of its own; it is handed only to the superclass
        // constructor.
        super(12, monitoredDevice, null);
        this.retrievingDeviceID = retrievingDevID;
        this.retrievingDeviceType = retrievingDevType;
        this.connectionCallID = callID;
        this.eventCause = evtCause;
    }

    public CRACTIMessage convertToCRACTIMsg() {
        // The line type is always the literal 3 here, with no monitoredCall choice as in the
        // originated and transferred events.
        CRACTIMessage gedMsg = new CRACTICallRetrievedEvent(0, 1,
                21, 0,
                this.connectionCallID, this.retrievingDeviceType, 3, this.eventCause,
                monitoredDeviceDN, this.retrievingDeviceID);
        return gedMsg;
    }

    public String getDescription() {
        String description = "CALL_RETRIEVED_EVENT: " + super.getDescription()
                + ", connectionCallID: " + connectionCallID + ", retrievingDeviceType: "
                + retrievingDeviceType + ", eventCause: " + eventCause + ", retrievingDeviceID: "
                + retrievingDeviceID;

        return description;
    }
}
