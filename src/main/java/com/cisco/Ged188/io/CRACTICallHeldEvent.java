/*
 * Represents a held-call event message and converts it to and from its wire form. The
 * package-private reading constructor reads the fixed body fields in the documented order and then
 * every remaining message field. It keeps the two device-ID string fields (tags 25 and 31) and
 * remask fields in an insertion-ordered map and rejects any other tag. The public constructors
 * fill the same fields from arguments and put both ID fields into the map. writeMSG emits the
 * fixed fields in the order they are read, then each map entry in insertion order; paramString and
 * shortDescriptString render the event as text.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** ACMI Held Call Event Message.
 * <h1>Message Body</h1>
 * <p>4 bytes: Monitor Object ID<br/>
 *  4 bytes: Peripheral ID<br/>
 *  2 bytes: Peripheral Type<br/>
 *  2 bytes: Connection Device ID Type<br/>
 *  4 bytes: Connection Call ID<br/>
 *  2 bytes: Device Type of holding device<br/>
 *  2 bytes: Local Connection State<br/>
 *  2 bytes: Event Cause<br/>
 * </p>
 * <p>Mandatory Mfields: <br/>
 *  0x19 Connection Device ID<br/>
 *  0x1F Holding Device ID<br/>
 * </p>
 */
public class CRACTICallHeldEvent extends CRACTIMessage {

    public final int monitorID;
    public final int peripheralID;
    public final int peripheralType;
    public final int connectionDeviceIDType;
    public final int connectionCallID;
    

    public final int holdingDeviceType;
    public final int localConnectionState;
    public final int eventCause;


    public final String connectionDeviceID;
    public final String holdingDeviceID;

    
    /**
     * Tag-to-field map shared by the constructors and writeMSG. LinkedHashMap keeps insertion
     * order, which is the order writeMSG writes the fields in, and keying by tag keeps at most one
     * entry per tag.
     */
    private final Map<Short,CRACTIMessageField>
        mfields = new java.util.LinkedHashMap<Short,CRACTIMessageField>(15);

    
    /**
     * Fills every final field with a fixed placeholder and leaves the map empty, so writeMSG on
     * such an instance writes only the fixed body.
     */
    CRACTICallHeldEvent(){
        
        monitorID = -1;
        peripheralID = 1;
        peripheralType = -1;
        connectionDeviceIDType = 0;
        connectionCallID = -1;
        
        holdingDeviceType = -1;
        localConnectionState = -1;
        eventCause = -1;

        connectionDeviceID = null; 
        holdingDeviceID = null;
    }
    
    /**
     * Parses the body after the header. By the documented layout the fixed part is 4+4+2+2+4+2+2+2
     * = 22 bytes, read field by field in that order; whatever is still available afterwards is
     * read as message fields.
     */
    CRACTICallHeldEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
        throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr);
        this.monitorID = in.readUINT();
        this.peripheralID = in.readUINT();
        this.peripheralType = in.readUSHORT();
        this.connectionDeviceIDType = in.readUSHORT();
        this.connectionCallID = in.readUINT();
        this.holdingDeviceType = in.readUSHORT();
        this.localConnectionState = in.readUSHORT();
        this.eventCause = in.readUSHORT();

	// Both IDs wait in locals because each final field may be assigned only once, and that happens
	// only after the required-field checks at the end.
	String tmpConnectionDeviceID = null; 
        String tmpHoldingDeviceID = null; 


        // The first pass only collects fields and the loop below validates them. This local list
        // shadows the instance map, which receives only fields that pass the checks.
        List<CRACTIMessageField> mfields = new ArrayList<CRACTIMessageField>(1);
        while(in.available() > 0){
            mfields.add(in.readMFIELD());
        }


        for(CRACTIMessageField mfield: mfields){
            switch(mfield.tag){
            // Tag 25 is 0x19, the connection device ID. The cast assumes a UTF-8 string field, so
            // another field type under this tag ends parsing with a ClassCastException. A null or
            // empty value is not stored, so it later counts as missing.
            case 25:
                tmpConnectionDeviceID = ((CRACTIUTF8StringMessageField)mfield).value;
                if(tmpConnectionDeviceID != null && !("".equals(tmpConnectionDeviceID))) {
                    // A value that passes checkStringLength against 64 is stored; any other value
                    // aborts the parse with code 23.
                    if(CRACTIUTF8StringMessageField.checkStringLength(tmpConnectionDeviceID, 64)) {
                        this.mfields.put(new Short(mfield.tag), mfield);
                    } else
                        throw new CRACTIInvalidMessageException("illegal message field lenght: "+
                                        mfield.tagString(), 
                                        0L, 23);

                }
                break;
            // Tag 31 is 0x1F, the holding device ID, screened and length-checked the same way as
            // tag 25.
            case 31:
                tmpHoldingDeviceID = ((CRACTIUTF8StringMessageField)mfield).value;
                if(tmpHoldingDeviceID != null && !("".equals(tmpHoldingDeviceID))) {
                    if(CRACTIUTF8StringMessageField.checkStringLength(tmpHoldingDeviceID, 64)) {
                        this.mfields.put(new Short(mfield.tag), mfield);
                    } else
                        throw new CRACTIInvalidMessageException("illegal message field lenght: "+
                                        mfield.tagString(), 
                                        0L, 23);

                }
                break;
            // Remask fields go through putField into the same map, and any other tag rejects the
            // whole message.
            case REMASK_TAG: putField(this.mfields, mfield); break;
            default:
                throw new CRACTIInvalidMessageException("illegal message field of type: "+
                                                        mfield.tagString());
            }
        }

        // Presence in the map decides, not the local. For example, a tag 25 carrying an empty
        // string passes the loop but fails here with code 6. A missing 25 is reported before 31 is
        // looked at.
        if(this.mfields.containsKey(new Short((short) 25))) {
            this.connectionDeviceID = tmpConnectionDeviceID;

            if(this.mfields.containsKey(new Short((short) 31))) {
                this.holdingDeviceID = tmpHoldingDeviceID;
            } else {
                throw new CRACTIInvalidMessageException("Required Data missing: HoldingDeviceID is required", 0L,
                                                        6);
            }
        } else {
            throw new CRACTIInvalidMessageException("Required Data missing: ConnectionDeviceID is required", 0L,
                                                    6);
        }

        
    }

    /**
     * Builds an outgoing event with a header made from 11 and always stores tag 25 and then tag
     * 31. As a result, writeMSG emits the connection ID before the holding ID.
     */
    public CRACTICallHeldEvent(int monitorID,
                               int peripheralID,
                               int peripheralType,
                               int connectionDeviceIDType,
                               int connectionCallID,
                               int holdingDeviceType,
                               int localConnectionState,
                               int eventCause,
                               String connectionDeviceID,
                               String holdingDeviceID)
    {
        super(new CRACTIMessageHeader(11));
        this.monitorID = monitorID;
        this.peripheralID = peripheralID;
        this.peripheralType = peripheralType;

        this.connectionDeviceIDType = connectionDeviceIDType;
        this.connectionCallID = connectionCallID;


        this.holdingDeviceType = holdingDeviceType;
        this.localConnectionState = localConnectionState;
        this.eventCause = eventCause;

        this.connectionDeviceID = connectionDeviceID;
        CRACTIMessageField mfield = new CRACTIUTF8StringMessageField((short) 25,
                                                                     connectionDeviceID);
        mfields.put(new Short(mfield.tag), mfield);

        this.holdingDeviceID = holdingDeviceID;
        mfield = new CRACTIUTF8StringMessageField((short) 31,
                                                  holdingDeviceID);
        mfields.put(new Short(mfield.tag), mfield);
    }

    /** As above, with the call's remasks (one field each). */
    public CRACTICallHeldEvent(int monitorID, int peripheralID, int peripheralType, int connectionDeviceIDType, int connectionCallID, int holdingDeviceType, int localConnectionState, int eventCause, String connectionDeviceID, String holdingDeviceID, List<CRACTIRemaskField> remasks)
    {
        // The delegated constructor has already stored tags 25 and 31, so putFields works on a map
        // that holds both ID fields.
        this(monitorID, peripheralID, peripheralType, connectionDeviceIDType, connectionCallID, holdingDeviceType, localConnectionState, eventCause, connectionDeviceID, holdingDeviceID);
        putFields(mfields, remasks);
    }

    /**
     * Writes the fixed body in the order the parsing constructor reads it, then each map entry in
     * insertion order; the two sides must stay in step.
     */
    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {
        super.writeMSG(out, acmiVersion);
        out.writeUINT(this.monitorID);
        out.writeUINT(this.peripheralID);
        out.writeUSHORT(this.peripheralType);

        out.writeUSHORT(this.connectionDeviceIDType);
        out.writeUINT(this.connectionCallID);

        // The holding device type goes through writeDeviceType with acmiVersion instead of a plain
        // writeUSHORT.
        writeDeviceType(this.holdingDeviceType, out, acmiVersion);

	out.writeUSHORT(this.localConnectionState);
        out.writeUSHORT(this.eventCause);
        for(CRACTIMessageField mfield: this.mfields.values()){
            switch(mfield.tag){
            // Both device-ID tags go through writeDeviceId with acmiVersion and false, while every
            // other stored field is written as an ordinary message field.
            case 25:
            case 31:
                writeDeviceId(mfield, out, acmiVersion, false);
                break;
            default: //all other PMFIELDS:
                out.writeMFIELD(mfield);
                break;
            }
        }
    }
    
    /**
     * Appends every field to the base text. An ID that was never set prints as null through string
     * concatenation.
     */
    public String paramString(){
        return super.paramString()+
            ", MonitorID: "+monitorID+
            ", PeripheralID: "+peripheralID+
            ", PeripheralType: "+peripheralType+
            ", ConnectionDeviceIDType: "+connectionDeviceIDType+
            ", ConnectionCallID: "+connectionCallID+
            ", holdingDeviceType: "+holdingDeviceType+
            ", LocalConnectionState: "+localConnectionState+
            ", EventCause: "+eventCause+
            ", ConnectionDeviceID: "+connectionDeviceID+
            ", HoldingDeviceID: "+holdingDeviceID;
    }

    /**
     * Adds only the connection call ID to the base short description.
     */
    public String shortDescriptString() {
        return super.shortDescriptString()+
            " CID: "+connectionCallID;
    }
}
