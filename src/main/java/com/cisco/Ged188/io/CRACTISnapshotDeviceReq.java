/*
 * Decodes and encodes the snapshot-device request. Its body is a fixed peripheral ID and device ID
 * type, followed by floating fields, of which only tag 6 (agent instrument) is accepted. The
 * stream constructor reads the fixed values, drains every remaining floating field, then validates
 * them. The Hashtable constructor builds the same state from string parameters, and getParams
 * turns it back into strings under the same key constants. Both constructors record the accepted
 * tag 6 field in mfields, which is the only collection of floating fields writeMSG hands to
 * writeFixed.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * ACTI SnapshotDeviceReq Message
 */
public class CRACTISnapshotDeviceReq extends CRACTIInvokeMessage {

    public final int peripheralID;

    public final int deviceIDType;

    public String agentInstrument = null;

    /**
     * Accepted floating fields keyed by their tag boxed as a Short. Lookups must also use a Short
     * key, because an Integer key with the same numeric value never matches a Short in a HashMap.
     */
    private final Map mfields = new HashMap(15);

    public static final String PERIPHID = "peripheralID";

    public static final String DEVICEIDTYPE = "deviceIDType";

    public static final String AGENTINST = "agentInstrument";

    public static final String INVOKEID = "invokeID";

    public static final String CONNCALLID = "connectionCallID";

    public static final String CONNDEVIDTYPE = "connectionDeviceIDType";

    /**
     * Default constructor.
     */
    /*package*/CRACTISnapshotDeviceReq () {

        // Placeholder state: -1 in both fixed values and no agent instrument. The fixed values are
        // final, so each constructor must assign them exactly once.
        super();
        this.peripheralID = -1;
        this.deviceIDType = -1;
        this.agentInstrument = null;

    }

    /**
     * Constructs a CRACTISnapshotDeviceReq object from the imput stream
     */
    /*package*/CRACTISnapshotDeviceReq (CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
            throws
            IOException, CRACTIInvalidMessageException {

        super(mhdr, in);

        // The fixed part comes first: peripheralID as an unsigned int, then deviceIDType as an
        // unsigned short. The floating fields follow.
        this.peripheralID = in.readUINT();
        this.deviceIDType = in.readUSHORT();


        List mfields = new ArrayList();

        // Reads every remaining floating field before checking any of them, so the loop ends only
        // when the stream reports no bytes left.
        while (in.available() > 0)
            mfields.add(in.readMFIELD());

        Iterator iter = mfields.iterator();
        while (iter.hasNext()) {

            CRACTIMessageField mfield = (CRACTIMessageField) iter.next();

            // A second tag 6 field overwrites both agentInstrument and its map entry, so the last
            // one wins. Any other tag aborts the whole request with reason code 3.
            switch (mfield.tag) {
                // agent instrument
                case 6:
                    this.agentInstrument = ((CRACTIUTF8StringMessageField)mfield).value;
                    this.mfields.put(new Short(mfield.tag),mfield);
                    break;
                default:
                    throw new CRACTIInvalidMessageException(
                            "illegal message field of type: " + mfield.tagString(),
                            this.invokeId,
                            3);
            }
        }

        // Presence is checked in the map rather than on agentInstrument. A request with no
        // floating fields at all fails here with reason code 6.
        if (!this.mfields.containsKey(new Short((short) 6)))
            throw new CRACTIInvalidMessageException(
                      "Required Data missing: ",
                      this.invokeId,
                      6);

    }

    /**
     * Constructs a CRACTISnapshotDeviceReq object from a hashmap of values.
     * @param parmTable Hashtable containing the name of the parameter as the key
     * and the parameter needed to create the message.
     */
    public CRACTISnapshotDeviceReq ( Hashtable parmTable ) {

        // Message type 84. The invoke ID, peripheral ID and device ID type must be present as
        // decimal strings, since parsing a missing (null) entry throws NumberFormatException.
        super(new CRACTIMessageHeader(84), Long.parseLong((String)parmTable.get(INVOKEID)));

        this.peripheralID = Integer.parseInt((String)parmTable.get(PERIPHID));
        this.deviceIDType = Integer.parseInt((String)parmTable.get(DEVICEIDTYPE));

        String agentInstrumentTmp = (String)parmTable.get(AGENTINST);

        // build manditory field..

        if ( agentInstrumentTmp != null && agentInstrumentTmp.length() > 0 ) {
            // Only a non-empty value is kept. For a null or empty entry, agentInstrument stays
            // null and no tag 6 field is built, with no exception, unlike the stream constructor.
            // The field uses the limit 64 that tag 6 gets elsewhere.
            this.agentInstrument = agentInstrumentTmp;
            CRACTIMessageField mfield = new CRACTIUTF8StringMessageField(
                    (short) 6,
                    this.agentInstrument,
                    64);
            this.mfields.put(new Short(mfield.tag),mfield);
        }
    }

    /**
     * Utility method to convert this object's parameters into a hashtable.
     * @return Hashtable containing the convert parameters from this object
     */
    public Hashtable getParams() {
        // Uses the same keys and decimal-string form that the Hashtable constructor parses.
        Hashtable table = new Hashtable();
        table.put(PERIPHID, Integer.toString(peripheralID));
        table.put(DEVICEIDTYPE, Integer.toString(deviceIDType));
        table.put(AGENTINST,agentInstrument);
        table.put(INVOKEID, Long.toString(invokeId));
        return table;
    }


    /**
     * Returns the parameter string associated with this object.
     */
    public String paramString () {

        // Appends to the base class text as "name =value" pairs separated by commas.
        StringBuilder stringBuilder = new StringBuilder(super.paramString());
        stringBuilder.append(",");

        stringBuilder.append(PERIPHID); stringBuilder.append(" ="); stringBuilder.append(peripheralID);
        stringBuilder.append(",");
        stringBuilder.append(DEVICEIDTYPE); stringBuilder.append(" ="); stringBuilder.append(deviceIDType);
        stringBuilder.append(",");
        stringBuilder.append(AGENTINST); stringBuilder.append(" ="); stringBuilder.append(agentInstrument);

        return stringBuilder.toString();
    }

    /** Writes the request in the order the server's stream constructor reads it. */
    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException
    {
        super.writeMSG(out, acmiVersion);
        // The pattern "IS" pairs with peripheralID then deviceIDType. The accepted floating fields
        // from mfields follow.
        writeFixed(out, "IS", mfields.values(), peripheralID, deviceIDType);
    }
}
