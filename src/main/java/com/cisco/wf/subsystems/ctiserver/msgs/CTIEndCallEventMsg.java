/*
 * Signals that a call ended, keeping just its connection call ID and turning it into a
 * CRACTIEndCallEvent.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIEndCallEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTIEndCallEventMsg extends CTIMgrCallEventMsg {

    public int connectionCallID;

    public CTIEndCallEventMsg(int connectionCallID) {
        super(24, null, null);
        this.connectionCallID = connectionCallID;
    }

    public CRACTIMessage convertToCRACTIMsg() {
        // Apart from the call ID every argument is a fixed literal; connectionCallID is public and
        // mutable, so its value at conversion time is what goes out.
        return new CRACTIEndCallEvent(0, 1,
                21, 0, 
                this.connectionCallID, "");
    }

    public String getDescription() {
        String description = "END_CALL_EVENT: " + super.getDescription() + ", connectionCallID: "
                + connectionCallID;

        return description;
    }
}
