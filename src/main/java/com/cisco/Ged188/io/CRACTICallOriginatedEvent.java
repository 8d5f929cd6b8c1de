/*
 * Represents an originated-call event message and converts it to and from its wire form. The
 * package-private reading constructor reads sixteen fixed body fields in the documented order and
 * then all remaining message fields. It keeps the connection, calling and called device-ID strings
 * (tags 25, 27, 28) and remask fields in an insertion-ordered map, rejects any other tag, and
 * requires only tag 25. The public constructors fill the same fields from arguments and always
 * store all three ID fields. writeMSG emits the fixed fields in read order, then each map entry in
 * insertion order; paramString and shortDescriptString render the event as text.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** ACMI Originated Call Event Message.
 *
 * <p>4 bytes: Monitor Object ID</br>
 *  4 bytes: Peripheral ID:</br>
 *  2 bytes: Peripheral Type</br>
 *  2 bytes: Connection Device ID Type</br>
 *  4 bytes: Connection Call ID</br>
 *  2 bytes: Line Handle</br>
 *  2 bytes: Line Type</br>
 *  4 bytes: Service Number</br>
 *  4 bytes: Service ID</br>
 *  4 bytes: Skill Group Number</br>
 *  4 bytes: Skill Group ID</br>
 *  2 bytes: Skill Group Priority</br>
 *  2 bytes: Calling Device Type</br>
 *  2 bytes: Called Device Type</br>
 *  2 bytes: Local Connection State</br>
 *  2 bytes: Event Cause</br>
 * </p>
 * <p>Mandatory Mfields:</br>
 *  0x4C RouterCallKeyDay</br>
 * </p>
 * <p>Mfields:</br>
 *  0x19: Connection Device ID</br>
 *  0x1B: Calling Device ID</br>
 *  0x1C: Called Device ID</br>
 * </p>
 */
public class CRACTICallOriginatedEvent extends CRACTIMessage {

    /**
     * Fixed body values, one per entry of the documented layout, each held as an int whether the
     * wire form is 2 or 4 bytes.
     */
    public final int monitorID;
    public final int peripheralID;
    public final int peripheralType;
    public final int connectionDeviceIDType;
    public final int connectionCallID;
    public final int lineHandle;
    public final int lineType;
    public final int serviceNumber;
    public final int serviceID;
    public final int skillGroupNumber;
    public final int skillGroupID;
    public final int skillGroupPriority;
    public final int callingDeviceType;
    public final int calledDeviceType;
    public final int localConnectionState;
    public final int eventCause;


    /**
     * Device IDs from tags 25, 27 and 28. Calling and called stay null when a parsed message lacks
     * their tag.
     */
    public final String connectionDeviceID;
    public final String callingDeviceID;
    public final String calledDeviceID;
    
    
    /**
     * Keyed by tag, so each tag holds at most one field. Insertion order is kept, and writeMSG
     * follows it when writing.
     */
    private final Map<Short, CRACTIMessageField> mfields = new java.util.LinkedHashMap<Short,CRACTIMessageField>(15);
    

    /**
     * Sets every int field to -1 and every ID to null and adds no map entries, so writeMSG on this
     * instance writes the fixed body only.
     */
    CRACTICallOriginatedEvent(){
        this.monitorID = -1;
        this.peripheralID = -1;
        this.peripheralType = -1;
        this.connectionDeviceIDType = -1;
        this.connectionCallID = -1;
        this.lineHandle = -1;
        this.lineType = -1;
        this.serviceNumber = -1;
        this.serviceID = -1;
        this.skillGroupNumber = -1;
        this.skillGroupID = -1;
        this.skillGroupPriority = -1;
        this.callingDeviceType = -1;
        this.calledDeviceType = -1;
        this.localConnectionState = -1;
        this.eventCause = -1;


        this.connectionDeviceID = null;
        this.callingDeviceID = null;
        this.calledDeviceID = null;
        
    }
    
    /**
     * Parses the body after the header. By the documented layout the fixed part is
     * 4+4+2+2+4+2+2+4+4+4+4+2+2+2+2+2 = 46 bytes, read here field by field in that order.
     */
    CRACTICallOriginatedEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in,
                              Integer acmiVersion)
        throws IOException, CRACTIInvalidMessageException
    {
        super(mhdr);
        this.monitorID = in.readUINT();
        this.peripheralID = in.readUINT();
        this.peripheralType = in.readUSHORT();
        this.connectionDeviceIDType = in.readUSHORT();
        this.connectionCallID = in.readUINT();
        this.lineHandle = in.readUSHORT();
        this.lineType = in.readUSHORT();
        this.serviceNumber = in.readUINT();
        this.serviceID = in.readUINT();
        this.skillGroupNumber = in.readUINT();
        this.skillGroupID = in.readUINT();
        this.skillGroupPriority = in.readUSHORT();
        this.callingDeviceType = in.readUSHORT();
        this.calledDeviceType = in.readUSHORT();
        this.localConnectionState = in.readUSHORT();
        this.eventCause = in.readUSHORT();
        
        // Gathers every remaining field before validation. This local list shadows the instance
        // map, which receives only fields that pass the checks below.
        List<CRACTIMessageField> mfields = new ArrayList<CRACTIMessageField>(3);
        while(in.available() > 0){
            mfields.add(in.readMFIELD());
        }

        // The locals stand in for the final ID fields until the required-tag check at the end,
        // because each final field must be assigned exactly once on every path.
        String connectionDeviceID = null;
        String calledDeviceID = null;
        String callingDevID = null;


        for(CRACTIMessageField mfield: mfields){
            switch(mfield.tag){
            // Tag 25 (0x19) is the connection device ID. The cast assumes a UTF-8 string field. A
            // value that checkStringLength rejects against 64 aborts the parse with code 23, and
            // the value is not screened for null or empty first.
            case 25:
                connectionDeviceID = ((CRACTIUTF8StringMessageField)mfield).value;
                if(CRACTIUTF8StringMessageField.checkStringLength(connectionDeviceID, 64)) {
                    this.mfields.put(new Short(mfield.tag), mfield);
                } else
                    throw new CRACTIInvalidMessageException("message field length exceeds 64 (utf8) bytes: "+
                                                            mfield.tagString(),
                                                            23L);
                
                break;
            // Tag 27 (0x1B) is the optional calling device ID, under the same cast and length
            // rule.
            case 27:
                callingDevID = ((CRACTIUTF8StringMessageField)mfield).value;
                if(CRACTIUTF8StringMessageField.checkStringLength(callingDevID, 64)) {
                    this.mfields.put(new Short(mfield.tag), mfield);
                } else
                    throw new CRACTIInvalidMessageException("message field length exceeds 64 (utf8) bytes: "+
                                                            mfield.tagString(),
                                                            23L);
                break;
            // Tag 28 (0x1C) is the optional called device ID, under the same cast and length rule.
            case 28:
                calledDeviceID =
                    ((CRACTIUTF8StringMessageField)mfield).value;
                if(CRACTIUTF8StringMessageField.checkStringLength(calledDeviceID, 64)) {
                    this.mfields.put(new Short(mfield.tag), mfield);
                } else
                    throw new CRACTIInvalidMessageException("message field length exceeds 64 (utf8) bytes: "+
                                                            mfield.tagString(),
                                                            23L);
                                        
                break;
            // Remask fields are handed to putField, and any other tag rejects the whole message.
            case REMASK_TAG: putField(this.mfields, mfield); break;
            default: throw new CRACTIInvalidMessageException("illegal message field of type: "+
                                                             mfield.tagString());
            }
        }
        if(!(this.mfields.containsKey(new Short((short) 25)))) { // writeMSG always sends tag 25, never tag 76
            throw new CRACTIInvalidMessageException("Required Data missing: ",
                                                    0L, 6);
        } else {
            // This branch runs only when tag 25 was stored, and a missing 27 or 28 leaves that ID
            // null. If a tag repeats, the map keeps one entry and the local holds the last value
            // read.
            this.connectionDeviceID = connectionDeviceID;
            this.calledDeviceID = calledDeviceID;
            this.callingDeviceID = callingDevID;
        }
    }

    /**
     * Builds an outgoing event with a header made from 15. It stores the three IDs under tags 25,
     * 28 and 27 in that order, which is the order writeMSG emits them in, passing 64 as each
     * field's third argument.
     */
    public CRACTICallOriginatedEvent(int monitorID,
                                     int peripheralID,
                                     int peripheralType,
                                     int connectionDeviceIDType,
                                     int connectionCallID,
                                     int lineHandle,
                                     int lineType,
                                     int serviceNumber,
                                     int serviceID,
                                     int skillGroupNumber,
                                     int skillGroupID,
                                     int skillGroupPriority,
                                     int callingDeviceType,
                                     int calledDeviceType,
                                     int localConnectionState,
                                     int eventCause,
                                     String connectionDeviceID,
                                     String callingDeviceID,
                                     String calledDeviceID)
    {
        super(new CRACTIMessageHeader(15));
        this.monitorID = monitorID;
        this.peripheralID = peripheralID;
        this.peripheralType = peripheralType;
        this.connectionDeviceIDType = connectionDeviceIDType;
        this.connectionCallID = connectionCallID;
        this.lineHandle = lineHandle;
        this.lineType = lineType;
        this.serviceNumber = serviceNumber;
        this.serviceID = serviceID;
        this.skillGroupNumber = skillGroupNumber;
        this.skillGroupID = skillGroupID;
        this.skillGroupPriority = skillGroupPriority;
        this.callingDeviceType = callingDeviceType;
        this.calledDeviceType = calledDeviceType;
        this.localConnectionState = localConnectionState;
        this.eventCause = eventCause;

        this.connectionDeviceID = connectionDeviceID;

        CRACTIMessageField mfield = new CRACTIUTF8StringMessageField((short) 25,
                                                                     connectionDeviceID, 64);
        this.mfields.put(new Short(mfield.tag), mfield);

        this.calledDeviceID = calledDeviceID;
        mfield = new CRACTIUTF8StringMessageField((short) 28,
                                                  calledDeviceID, 64);
        this.mfields.put(new Short(mfield.tag), mfield);

        this.callingDeviceID = callingDeviceID;
        mfield = new CRACTIUTF8StringMessageField((short) 27,
                                                  callingDeviceID, 64);
        this.mfields.put(new Short(mfield.tag), mfield);
    }

    /** As above, with the call's remasks (one field each). */
    public CRACTICallOriginatedEvent(int monitorID, int peripheralID, int peripheralType, int connectionDeviceIDType, int connectionCallID, int lineHandle, int lineType, int serviceNumber, int serviceID, int skillGroupNumber, int skillGroupID, int skillGroupPriority, int callingDeviceType, int calledDeviceType, int localConnectionState, int eventCause, String connectionDeviceID, String callingDeviceID, String calledDeviceID, List<CRACTIRemaskField> remasks)
    {
        // The delegated constructor has already stored tags 25, 28 and 27. Any entry putFields
        // adds under a new tag therefore follows them in write order.
        this(monitorID, peripheralID, peripheralType, connectionDeviceIDType, connectionCallID, lineHandle, lineType, serviceNumber, serviceID, skillGroupNumber, skillGroupID, skillGroupPriority, callingDeviceType, calledDeviceType, localConnectionState, eventCause, connectionDeviceID, callingDeviceID, calledDeviceID);
        putFields(mfields, remasks);
    }

    /**
     * One name per public field, spelled as that field's name in lower case.
     */
    private static final String MONITOR_ID_CONST = "monitorid";
    private static final String PERIPH_ID_CONST = "peripheralid";
    private static final String PERIPH_TYPE_CONST = "peripheraltype";
    private static final String CONN_DEV_ID_TYPE_CONST = "connectiondeviceidtype";
    private static final String CONN_CALL_ID_CONST = "connectioncallid";
    private static final String LINE_HANDLE_CONST = "linehandle";
    private static final String LINE_TYPE_CONST = "linetype";
    private static final String SERVICE_NUMBER_CONST = "servicenumber";
    private static final String SERVICE_ID_CONST = "serviceid";
    private static final String SKILLGROUP_NUM_CONST = "skillgroupnumber";
    private static final String SKILLGROUP_ID_CONST = "skillgroupid";
    private static final String SKILLGROUP_PRIORITY_CONST = "skillgrouppriority";
    private static final String CALLING_DEV_TYPE_CONST = "callingdevicetype";
    private static final String CALLED_DEV_TYPE_CONST = "calleddevicetype";
    private static final String LOCAL_CONN_STATE_CONST = "localconnectionstate";
    private static final String EVENT_CAUSE_CONST = "eventcause";
    private static final String CONNECTION_DEV_ID_CONST = "connectiondeviceid";
    private static final String CALLING_DEV_ID_CONST = "callingdeviceid";
    private static final String CALLED_DEV_ID_CONST = "calleddeviceid";

    /**
     * Writes the fixed fields in exactly the order the parsing constructor reads them. Changing
     * one side without the other shifts every later field.
     */
    public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {
        super.writeMSG(out, acmiVersion);
	out.writeUINT(this.monitorID);
        out.writeUINT(this.peripheralID);
        out.writeUSHORT(this.peripheralType);
        out.writeUSHORT(this.connectionDeviceIDType);
        out.writeUINT(this.connectionCallID);
        out.writeUSHORT(this.lineHandle);
        out.writeUSHORT(this.lineType);
        out.writeUINT(this.serviceNumber);
        out.writeUINT(this.serviceID);
        out.writeUINT(this.skillGroupNumber);
        out.writeUINT(this.skillGroupID);
        out.writeUSHORT(this.skillGroupPriority);
        // Both device types go through writeDeviceType with acmiVersion, while the other 2-byte
        // fields are written directly with writeUSHORT.
        writeDeviceType(this.callingDeviceType, out, acmiVersion);
        writeDeviceType(this.calledDeviceType, out, acmiVersion);
        out.writeUSHORT(this.localConnectionState);
        out.writeUSHORT(this.eventCause);
        // Entries come out in insertion order: 25, 28, 27 and then any remasks for a built
        // instance, and the order each tag first arrived in for a parsed one.
        for(CRACTIMessageField mfield: this.mfields.values()){
            switch(mfield.tag){
            // The three device-ID tags go through writeDeviceId with acmiVersion and false, and
            // every other stored field is written as an ordinary message field.
            case 25:
            case 27:
            case 28:
                writeDeviceId(mfield, out, acmiVersion, false);
                break;
            default: //all other PMFIELDS:
                out.writeMFIELD(mfield);
                break;
            }
        }
    }

    /**
     * Lists every fixed field and ID after the base text, and absent IDs appear as null.
     */
    public String paramString(){
        return super.paramString()+
            ", monitorID: "+monitorID+
            ", peripheralID: "+peripheralID+
            ", peripheralType: "+peripheralType+
            ", connectionDeviceIDType: "+connectionDeviceIDType+
            ", connectionCallID: "+connectionCallID+
            ", lineHandle: "+lineHandle+
            ", lineType: "+lineType+
            ", serviceNumber: "+serviceNumber+
            ", serviceID: "+serviceID+
            ", skillGroupNumber: "+skillGroupNumber+
            ", skillGroupID: "+skillGroupID+
            ", skillGroupPriority: "+skillGroupPriority+
            ", callingDeviceType: "+callingDeviceType+
            ", calledDeviceType: "+calledDeviceType+
            ", localConnectionState: "+localConnectionState+
            ", eventCause: "+eventCause+
            ", connectionDeviceID: "+connectionDeviceID+
            ", callingDeviceID: "+callingDeviceID+
            ", calledDeviceID: "+calledDeviceID;
    }

    /**
     * Adds only the connection call ID to the base short description.
     */
    public String shortDescriptString() {
        return super.shortDescriptString()+
            " CID: "+connectionCallID;
    }
}
