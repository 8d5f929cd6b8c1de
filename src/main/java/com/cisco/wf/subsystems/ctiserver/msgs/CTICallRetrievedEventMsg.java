/*
 * Records which device retrieved a call and turns that into a CRACTICallRetrievedEvent or a log
 * line, reusing the monitored device DN given to the parent.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallRetrievedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallRetrievedEventMsg extends CTIMgrCallEventMsg {

    public final int connectionCallID;
    public final int retrievingDeviceType;
    public final int eventCause;
    public final String retrievingDeviceID;

    public CTICallRetrievedEventMsg( int connectionCallID, int retrievingDeviceType, int eventCause,
                                      String monitoredDeviceDN, String retrievingDeviceID ) {
        // 12 and the monitored DN go to the parent; this class keeps no copy of the DN, so the
        // conversion reads the inherited monitoredDeviceDN.
        super(12, monitoredDeviceDN, null);
        this.retrievingDeviceID = retrievingDeviceID;
        this.retrievingDeviceType = retrievingDeviceType;
        this.connectionCallID = connectionCallID;
        this.eventCause = eventCause;
    }

    @Override
    public CRACTIMessage convertToCRACTIMsg() {
        // The fixed 3 sits just before eventCause; the retrieving device type and ID come from the
        // fields.
        return new CRACTICallRetrievedEvent( 0, 1, 0x15, 0, connectionCallID, retrievingDeviceType, 3, eventCause,
            monitoredDeviceDN, retrievingDeviceID, remasks );
    }

    @Override
    public String getDescription() {
        return "CALL_RETRIEVED_EVENT: " +
                                super.getDescription() +
                                ", connectionCallID: " + connectionCallID +
                                ", retrievingDeviceType: " + retrievingDeviceType +
                                ", eventCause: " + eventCause +
                                ", retrievingDeviceID: " + retrievingDeviceID;
    }
}
