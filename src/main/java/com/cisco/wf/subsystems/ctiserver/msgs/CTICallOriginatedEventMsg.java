/*
 * Describes a call that has been originated and turns it into a CRACTICallOriginatedEvent or a log
 * line. Unlike most events here, the parent receives the monitor ID as text rather than a device
 * DN, and the monitor ID also becomes the first argument of the converted event. The monitoredCall
 * flag is reduced to a private line type, while the other values are kept in final public fields.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallOriginatedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallOriginatedEventMsg extends CTIMgrCallEventMsg {

    public final int monitorID;
    public final int connectionCallID;
    /**
     * 3 when monitoredCall is true and 10 when it is false; nothing else writes it after
     * construction.
     */
    private int lineType;
    public final int serviceNumber;
    public final int skillGroupNumber;
    public final String connectionDeviceID;
    public final String callingDeviceID;
    public final String calledDeviceID;
    public final int callingDeviceType;
    public final int calledDeviceType;

    public CTICallOriginatedEventMsg( int monitorID, int connectionCallID, boolean monitoredCall, int serviceNumber,
                                      int skillGroupNumber, String connectionDeviceID, String callingDeviceID,
                                      String calledDeviceID, int callingDeviceType, int calledDeviceType )  {
        // String concatenation turns the int into text, so a monitorID of 42 reaches the parent as
        // "42"; 0x0f is this class's fixed first value.
        super(0x0f, monitorID + "", null);
        this.monitorID = monitorID;
        this.connectionCallID = connectionCallID;
        if( monitoredCall )
            lineType = 3;
        else
            lineType = 10;
        this.serviceNumber = serviceNumber;
        this.skillGroupNumber = skillGroupNumber;
        this.connectionDeviceID = connectionDeviceID;
        this.callingDeviceID = callingDeviceID;
        this.calledDeviceID = calledDeviceID;
        this.callingDeviceType = callingDeviceType;
        this.calledDeviceType = calledDeviceType;
    }

    @Override
    public CRACTIMessage convertToCRACTIMsg() {
        // monitorID fills the first argument, where the established and failed events pass 0; the
        // constants 1, 0xffff, -1 and 0 surround lineType, serviceNumber and skillGroupNumber in
        // the order the event constructor expects.
        return new CRACTICallOriginatedEvent(monitorID, 1, 0x15, 0, connectionCallID, 0xffff, lineType,
            serviceNumber, -1, skillGroupNumber, -1, 0, callingDeviceType, calledDeviceType, 1, 0xffff,
            connectionDeviceID, callingDeviceID, calledDeviceID, remasks );
    }

    @Override
    public String getDescription() {
        // Prints the called device type before the calling device type, the reverse of the field
        // order.
        String description = "CALL_ORIGINATED_EVENT: " +
                                super.getDescription() +
                                ", monitorID: " + monitorID +
                                ", lineType: " + lineType +
                                ", serviceNumber: " + serviceNumber +
                                ", skillGroupNumber: " + skillGroupNumber +
                                ", connectionCallID: " + connectionCallID +
                                ", connectionDeviceID: " + connectionDeviceID +
                                ", callingDeviceID: " + callingDeviceID +
                                ", calledDeviceID: " + calledDeviceID +
                                ", calledDeviceType: " + calledDeviceType +
                                ", callingDeviceType: " + callingDeviceType;
        return description;
    }
}
