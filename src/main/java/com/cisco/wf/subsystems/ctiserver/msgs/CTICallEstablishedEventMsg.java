/*
 * Holds the details of an established call and turns them either into a CRACTICallEstablishedEvent
 * for sending or into one line of text for logs. The constructor stores its arguments in public
 * fields and turns the monitoredCall flag into a private line type. The monitored device DN goes
 * only to the parent constructor, and the conversion and the description read it back through the
 * inherited monitoredDeviceDN. convertToCRACTIMsg places the stored values among fixed constants
 * in the order the event constructor takes.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTICallEstablishedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallEstablishedEventMsg extends CTIMgrCallEventMsg {

    public int connectionCallID;
    /**
     * Set only from the monitoredCall flag, 3 when true and 10 when false; it is private, so the
     * conversion and the description are the only ways it leaves the object.
     */
    private int lineType;
    public int answeringDeviceType;
    public int callingDeviceType;
    public int calledDeviceType;
    public int lastRedirectDeviceType;
    public int eventCause;
    public int serviceNumber;
    public int skillGroupNumber;
    public int eventReasonCode;
    public String answeringDeviceID;
    public String callingDeviceID;
    public String calledDeviceID;
    public String lastRedirectDeviceID;

    public CTICallEstablishedEventMsg(int connectionCallID, boolean monitoredCall, String monitoredDeviceDN,
                                      int serviceNumber, int skillGroupNumber, int eventReasonCode, int answeringDeviceType,
                                      String answeringDeviceID, String callingDeviceID, String calledDeviceID,
                                      String lastRedirectDeviceID, int callingDeviceType, int calledDeviceType,
                                      int lastRedirectDeviceType) {
        // Each message class here gives the parent its own fixed first value (10 here, 16 for the
        // failed event), the device DN second and null third.
        super(10, monitoredDeviceDN, null);
        if( monitoredCall )
            lineType = 3;
        else
            lineType = 10;
        this.answeringDeviceType = answeringDeviceType;
        this.answeringDeviceID = answeringDeviceID;
        this.calledDeviceID = calledDeviceID;
        this.callingDeviceID = callingDeviceID;
        this.connectionCallID = connectionCallID;
        this.serviceNumber = serviceNumber;
        this.skillGroupNumber = skillGroupNumber;
        this.lastRedirectDeviceID = lastRedirectDeviceID;
        this.eventReasonCode = eventReasonCode;
        this.lastRedirectDeviceType = lastRedirectDeviceType;
        this.calledDeviceType = calledDeviceType;
        this.callingDeviceType = callingDeviceType;
    }

    @Override
    public CRACTIMessage convertToCRACTIMsg() {
        // The arguments are positional, so their order must match the CRACTICallEstablishedEvent
        // constructor exactly: lineType, serviceNumber and skillGroupNumber sit among fixed
        // constants such as 0xffff and -1, the four device types come before eventReasonCode, and
        // the five device IDs start with the monitored DN. Moving or dropping one value shifts
        // every later argument.
        return new CRACTICallEstablishedEvent(
            0, 1, 0x15, 0, connectionCallID, 0xffff, lineType, serviceNumber, -1, skillGroupNumber, -1, 0,
            answeringDeviceType, callingDeviceType, calledDeviceType, lastRedirectDeviceType, 3, eventReasonCode,
            monitoredDeviceDN, answeringDeviceID, callingDeviceID, calledDeviceID, lastRedirectDeviceID, remasks );
    }

    @Override
    public String getDescription() {
        // Follows the parent's description with every value the constructor sets, each printed
        // once in a fixed order; a null device ID prints as the word null, because string
        // concatenation turns null into that text.
        String description = "CALL_ESTABLISHED_EVENT: " +
                                super.getDescription() +
                                ", connectionCallID: " + connectionCallID +
                                ", lineType: " + lineType +
                                ", monitoredDeviceDN: " + monitoredDeviceDN +
                                ", eventReasonCode: " + eventReasonCode +
                                ", serviceNumber: " + serviceNumber +
                                ", skillGroupNumber: " + skillGroupNumber +
                                ", answeringDeviceID: " + answeringDeviceID +
                                ", callingDeviceID: " + callingDeviceID +
                                ", calledDeviceID: " + calledDeviceID +
                                ", lastRedirectDeviceID: " + lastRedirectDeviceID +
                                ", answeringDeviceType: " + answeringDeviceType +
                                ", callingDeviceType: " + callingDeviceType +
                                ", calledDeviceType: " + calledDeviceType +
                                ", lastRedirectDeviceType: " + lastRedirectDeviceType;
        return description;
    }
}
