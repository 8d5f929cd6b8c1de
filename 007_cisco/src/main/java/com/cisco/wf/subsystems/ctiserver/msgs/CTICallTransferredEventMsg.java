/*
 * Describes a call transfer, holding primary and secondary call and device data plus the list of
 * connected party devices, and converts it into a CRACTICallTransferredEvent. The constructor
 * picks a line type from the monitoredCall flag and copies every other argument unchanged into
 * public, mutable fields. convertToCRACTIMsg forwards most of them together with fixed literals,
 * and getDescription renders them, with the connected party list expanded entry by entry.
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

    /**
     * Private and derived: 3 for a monitored call, 10 otherwise, never taken directly from a
     * caller.
     */
    private int lineType;

    public String primaryDeviceID;

    public String secondaryDeviceID;

    public String transferringDeviceID;

    public String transferredDeviceID;

    public int connectedPartyCallID;

    public int connectedPartyDeviceType;

    /**
     * Kept as the caller's array reference, so later changes to that array show up in both the
     * outgoing message and the description; null is accepted.
     */
    public String[] connectedPartyDevices;

    /**
     * 
     * @param primaryCallID -
     *            call being transferred
     * @param monitoredCall -
     *            if true the line type is 3, otherwise 10
     * @param numParties -
     *            total #of callers in transfer conference
     * @param secondaryDevType -
     *            device type of secondary call
     * @param secondaryCallID -
     *            call transferred to
     * @param transferringDevType -
     *            device type of transferring party
     * @param transferredDevType -
     *            device type of transferred party
     * @param localConnectionState -
     *            connection state of transferring party
     * @param eventCause -
     *            cause
     * @param primaryDeviceID -
     *            the device on which the first call vanishes from
     * @param secondaryDeviceID -
     *            the device id on which a new call appears
     * @param connectedPartyDevices -
     *            array of the connected party device ids
     */
    public CTICallTransferredEventMsg(int primaryCallID, boolean monitoredCall, int numParties,
            int secondaryDevType, int secondaryCallID, int transferringDevType,
            int transferredDevType, int localConnectionState, int eventCause, String primaryDeviceID,
            String secondaryDeviceID, String transferringDeviceID, String transferredDeviceID,
            int connectedPartyCallID, int connectedPartyDeviceType,
            String[] connectedPartyDevices) {
        // The primary device ID is handed to the superclass as the monitored DN and also stored in
        // primaryDeviceID below.
        super(18, primaryDeviceID, null);

        // Same rule as the other call events: monitoredCall true gives 3, false gives 10.
        if (monitoredCall) {
            this.lineType = 3;
        } else {
            this.lineType = 10;
        }

        this.primaryCallID = primaryCallID;
        this.numParties = numParties;
        this.secondaryDeviceIDType = secondaryDevType;
        this.secondaryCallID = secondaryCallID;
        this.transferringDeviceType = transferringDevType;
        this.transferredDeviceType = transferredDevType;
        this.localConnectionState = localConnectionState;
        this.eventCause = eventCause;

        this.primaryDeviceID = primaryDeviceID;
        this.secondaryDeviceID = secondaryDeviceID;
        this.transferringDeviceID = transferringDeviceID;
        this.transferredDeviceID = transferredDeviceID;

        this.connectedPartyCallID = connectedPartyCallID;
        this.connectedPartyDeviceType = connectedPartyDeviceType;
        this.connectedPartyDevices = connectedPartyDevices;
    }

    public CRACTIMessage convertToCRACTIMsg() throws CRACTIInvalidMessageException {
        // secondaryDeviceIDType is not among the arguments; the positions after lineType are fixed
        // -1, -1 and 0 before numParties, and the connected party array goes out as the same
        // reference held here.
        CRACTIMessage gedMsg = (new CRACTICallTransferredEvent(0, 1,
                21, 0,
                this.primaryCallID, 65535, this.lineType,
                -1, -1,
                0, this.numParties, 0,
                this.secondaryCallID, this.transferringDeviceType,
                this.transferredDeviceType, this.localConnectionState, this.eventCause,
                this.primaryDeviceID, this.secondaryDeviceID, this.transferringDeviceID,
                this.transferredDeviceID, this.connectedPartyCallID, this.connectedPartyDeviceType,
                this.connectedPartyDevices));
        return gedMsg;
    }

    public String getDescription() {
        // The connected party list is rendered first: a null array becomes the word null, an empty
        // one an empty string, and otherwise each entry adds connectedPartyDeviceID[k]=value and a
        // space, so {"1001","1002"} gives "connectedPartyDeviceID[0]=1001
        // connectedPartyDeviceID[1]=1002 " with a trailing space.
        StringBuffer tmp = new StringBuffer();
        if (connectedPartyDevices == null) {
            tmp.append("null");
        } else {
            for (int k = 0; k < connectedPartyDevices.length; k++) {
                tmp
                        .append("connectedPartyDeviceID[" + k + "]=" + connectedPartyDevices[k]
                                + " ");
            }
        }
        // The rendered list is appended last, after every scalar field and the derived line type.
        String description = "CALL_TRANSFERRED_EVENT: " + super.getDescription()
                + ", primaryCallID: " + primaryCallID + ", lineType: " + lineType
                + ", numParties: " + numParties + ", secondaryDeviceIDType: "
                + secondaryDeviceIDType + ", secondaryCallID: " + secondaryCallID
                + ", transferringDeviceType: " + transferringDeviceType
                + ", transferredDeviceType: " + transferredDeviceType + ", localConnectionState: "
                + localConnectionState + ", eventCause: " + eventCause + ", primaryDeviceID: "
                + primaryDeviceID + ", secondaryDeviceID: " + secondaryDeviceID
                + ", transferringDeviceID: " + transferringDeviceID + ", transferredDeviceID: "
                + transferredDeviceID + ", connectedPartyCallID: " + connectedPartyCallID
                + ", connectedPartyDeviceType: " + connectedPartyDeviceType
                +  ", connectedPartyDevices: " + tmp.toString();

        return description;
    }
}
