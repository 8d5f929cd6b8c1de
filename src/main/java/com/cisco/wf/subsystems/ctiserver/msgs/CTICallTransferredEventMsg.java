/*
 * Describes a completed call transfer, including the list of parties still connected, and converts
 * it into a CRACTICallTransferredEvent or a log line. The constructor stores its arguments in
 * public fields, turns monitoredCall into a private line type, and gives the primary device ID to
 * the parent. The connected-party array is kept by reference, so the conversion and the
 * description see it as it is at the time they run. convertToCRACTIMsg passes any
 * CRACTIInvalidMessageException from the event constructor on to its caller.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTICallTransferredEvent;
import com.cisco.Ged188.io.CRACTIMessage;

public class CTICallTransferredEventMsg extends CTIMgrCallEventMsg {

    public int primaryCallID;
    public int numParties;
    public int secondaryDeviceIDType;
    public int secondaryCallID;
    public int transferringDeviceType;
    public int transferredDeviceType;
    public int localConnectionState;
    public int eventCause;
    private int lineType;
    public String primaryDeviceID;
    public String secondaryDeviceID;
    public String transferringDeviceID;
    public String transferredDeviceID;
    public int connectedPartyCallID;
    public int connectedPartyDeviceType;
    /**
     * May be null; getDescription prints null in that case, and the conversion passes the same
     * reference on.
     */
    public String[] connectedPartyDevices;    

    
    public CTICallTransferredEventMsg( int primaryCallID, boolean monitoredCall, int numParties,
                                       int secondaryDeviceIDType, int secondaryCallID, int transferringDeviceType,
                                       int transferredDeviceType, int localConnectionState, int eventCause,
                                       String primaryDeviceID, String secondaryDeviceID, String transferringDeviceID,
                                       String transferredDeviceID, int connectedPartyCallID, int connectedPartyDeviceType,
                                       String[] connectedPartyDevices )  {
        // 18 and the primary device ID go to the parent, with null as the third argument.
        super(18, primaryDeviceID, null);
        // Gives lineType 3 for a monitored call and 10 otherwise, the same rule the other call
        // events here use.
        if( monitoredCall )
            lineType = 3;
        else
            lineType = 10;
        this.primaryCallID = primaryCallID;
        this.numParties = numParties;
        this.secondaryDeviceIDType = secondaryDeviceIDType;
        this.secondaryCallID = secondaryCallID;
        this.transferringDeviceType = transferringDeviceType;
        this.transferredDeviceType = transferredDeviceType;
        this.localConnectionState = localConnectionState;
        this.eventCause = eventCause;
        this.primaryDeviceID = primaryDeviceID;
        this.secondaryDeviceID = secondaryDeviceID;
        this.transferringDeviceID = transferringDeviceID;
        this.transferredDeviceID = transferredDeviceID;
        this.connectedPartyCallID = connectedPartyCallID;
        this.connectedPartyDeviceType = connectedPartyDeviceType;
        // The array is stored as given, not copied, so later changes the caller makes to its
        // elements appear in the conversion and the description.
        this.connectedPartyDevices = connectedPartyDevices;
    }


    @Override
    public CRACTIMessage convertToCRACTIMsg()
            throws CRACTIInvalidMessageException
    {
        // primaryCallID fills the call ID slot and is followed by 0xffff and lineType; the fixed
        // -1, -1 and 0 precede numParties and another 0 follows it. secondaryCallID, the two
        // device types, the connection state and eventCause come before the four device IDs, and
        // the connected-party call ID, type and array come last, before remasks.
        return new CRACTICallTransferredEvent(0, 1, 0x15, 0, primaryCallID, 0xffff, lineType, -1, -1, 0, numParties, 0,
            secondaryCallID, transferringDeviceType, transferredDeviceType, localConnectionState, eventCause,
            primaryDeviceID, secondaryDeviceID, transferringDeviceID, transferredDeviceID, connectedPartyCallID,
            connectedPartyDeviceType, connectedPartyDevices, remasks );
    }

    @Override
    public String getDescription() {
        StringBuffer tmp = new StringBuffer();
        
        // Builds the device list before the main concatenation: a null array gives the text null
        // and an empty array gives an empty string.
        if (connectedPartyDevices==null) {
            tmp.append("null");
        } else {
            // For {"A","B"} this gives "connectedPartyDeviceID[0]=A connectedPartyDeviceID[1]=B ",
            // with a trailing space after each entry.
            for(int k=0; k < connectedPartyDevices.length; k++) {
                tmp.append("connectedPartyDeviceID["+k+"]="+connectedPartyDevices[k]+" ");
            }
        }
        
        
        // Appends the device list built above after every scalar field, so the description ends
        // with the per-index entries.
        String description = "CALL_TRANSFERRED_EVENT: " +
                                super.getDescription() +
                                ", primaryCallID: " + primaryCallID +
                                ", lineType: " + lineType +
                                ", numParties: " + numParties +
                                ", secondaryDeviceIDType: " + secondaryDeviceIDType +
                                ", secondaryCallID: " + secondaryCallID +
                                ", transferringDeviceType: " + transferringDeviceType +
                                ", transferredDeviceType: " + transferredDeviceType +
                                ", localConnectionState: " + localConnectionState +
                                ", eventCause: " + eventCause +
                                ", primaryDeviceID: " + primaryDeviceID +
                                ", secondaryDeviceID: " + secondaryDeviceID + 
                                ", transferringDeviceID: " + transferringDeviceID +
                                ", transferredDeviceID: " + transferredDeviceID +
                                ", connectedPartyCallID: " + connectedPartyCallID +
                                ", connectedPartyDeviceType: " + connectedPartyDeviceType +                                
                                ", connectedPartyDevices: " + tmp.toString();
                                
        return description;
    }    
}
