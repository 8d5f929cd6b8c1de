/*
 * Represents a call-retrieved event message that can be parsed from a stream or built from
 * explicit values, and written out again by writeMSG. Eight fixed numeric fields come first in a
 * set order, followed by tagged fields held in the mfields map in insertion order: the monitored
 * device (tag 25, required on parse), the retrieving device (tag 32, optional) and remasks.
 * Parsing rejects unknown tags and device strings longer than 64 UTF-8 bytes. writeMSG sends the
 * retrieving device type through writeDeviceType and both device tags through writeDeviceId.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CRACTICallRetrievedEvent extends CRACTIMessage {
	
    public final int connectionCallID;  // Call involved in the operation.
    public final int retrievingDeviceType;  // Type of device that retrieved the call.
    public final int eventCause;
    /**
     * Parsing always sets this from tag 25; null only after the no-argument constructor or when
     * null is passed to the value-taking one.
     */
    public final String monitoredDeviceDN;
    /**
     * Null when tag 32 was absent on parse or null was passed; a tag-32 field exists only for
     * non-null values.
     */
    public final String retrievingDeviceID;  // Retrieving device ID.

    public final int monitorID; // Handle for this monitor request.
    public final int peripheralID;      // Name of peripheral.
    public final int peripheralType;    // Type of peripheral.
    public final int connectionDeviceIDType;  // Validity of DeviceID of connection.
    public final int localConnectionState;    // Local connection state.

    /**
     * Tagged fields by tag, in insertion order, which writeMSG follows; a repeated tag replaces
     * the field but keeps its first position.
     */
    private final Map<java.lang.Short, CRACTIMessageField> mfields = new java.util.LinkedHashMap<java.lang.Short, CRACTIMessageField>(15);

    // constant ACMI name strings used in the ACMI message parameters
    private static final String MONITOR_ID_CONST = "monitorid",
      PERIPH_ID_CONST = "peripheralid",
      PERIPH_TYPE_CONST = "peripheraltype",
      CONN_DEV_ID_CONST = "connectiondeviceidtype",
      CONN_CALL_ID_CONST = "connectioncallid",
      RETRIEVING_DEV_TYPE_CONST = "retrievingdevicetype",
      LOCAL_CONN_STATE_CONST = "localconnectionstate",
      EVENTCAUSE_CONST = "eventcause",
      MONITORED_DEV_DN_CONST = "monitoreddevicedn",
      RETRIEVING_DEV_ID_CONST = "retrievingdeviceid";

    /**
     * All numbers -1, strings null and mfields empty, so writeMSG on such an object sends no
     * tagged fields.
     */
    CRACTICallRetrievedEvent() {
    	super();
        connectionCallID = -1;
        retrievingDeviceType = -1;
        eventCause = -1;
        monitoredDeviceDN = null;
        retrievingDeviceID = null;
        monitorID = -1;
        peripheralID = -1;
        peripheralType = -1;
        connectionDeviceIDType = -1;
        localConnectionState = -1;
    }
    
    /**
     * Reads the fixed fields in wire order, then reads every remaining tagged field before
     * checking any of them. An unknown tag, an overlong device string or a missing tag 25 makes
     * the constructor throw.
     */
    CRACTICallRetrievedEvent(
        final CRACTIMessageHeader mhdr, 
        final CRACTIInputStream in,
        final Integer acmiVersion) 
        throws IOException, CRACTIInvalidMessageException {
        super(mhdr);

        // required fields
        this.monitorID = in.readUINT();                         // 1 - monitorID
        this.peripheralID = in.readUINT();                      // 2 - peripheralID
        this.peripheralType = in.readUSHORT();               // 3 - peripheralType
        this.connectionDeviceIDType = in.readUSHORT();       // 4 - connectionDeviceIDType
        this.connectionCallID = in.readUINT();                  // 5 - connectionCallID
        // Read as a plain unsigned short, while writeMSG emits it through writeDeviceType with the
        // ACMI version.
        this.retrievingDeviceType = in.readUSHORT();         // 6 - retrievingDeviceType
        this.localConnectionState = in.readUSHORT();         // 7 - localConnectionState
        this.eventCause = in.readUSHORT();                   // 8 - eventCause
        
        // read the message field if there are any
        final List<CRACTIMessageField> list = new ArrayList<CRACTIMessageField>(1);

        // Everything after the fixed part is read as tagged fields until the stream reports no
        // bytes available.
        while(in.available() > 0) {
            list.add(in.readMFIELD());
        }
        
        // optional parameters - mfields
        String monitoredDN = null;
        // Locals collect the values because the final fields can be set only once; a repeated tag
        // overwrites the local, so the last one wins.
        String retrievingDeviceID = null;

        CRACTIMessageField _tmfield;
        
        Iterator<CRACTIMessageField> iter = list.iterator();
        while(iter.hasNext()) {  
            _tmfield = iter.next();
            
            switch (_tmfield.tag){
                case 25: { // the monitored device writeMSG sends
                    monitoredDN = ((CRACTIUTF8StringMessageField) _tmfield).value;
                    // The string must pass checkStringLength with 64 before the field is kept;
                    // otherwise the message is rejected with code 23 and the tag's name.
                    if (CRACTIUTF8StringMessageField.checkStringLength(monitoredDN, 64)) {
                        mfields.put(new java.lang.Short(_tmfield.tag), _tmfield);
                    } else {
                        throw new CRACTIInvalidMessageException("message field length exceeds 64 (utf8) bytes: " +_tmfield.tagString(), 23L);                        
                    }
                    break;
                }
                case 32: {
                    retrievingDeviceID = ((CRACTIUTF8StringMessageField) _tmfield).value;
                    if (CRACTIUTF8StringMessageField.checkStringLength(retrievingDeviceID, 64)) {
                        mfields.put(new java.lang.Short(_tmfield.tag), _tmfield);
                    } else {
                        throw new CRACTIInvalidMessageException("message field length exceeds 64 (utf8) bytes: " +_tmfield.tagString(), 23L);                        
                    }
                    break;
                }
                // Remask fields are handed to putField for this object's map and have no local.
                case REMASK_TAG: putField(this.mfields, _tmfield); break;
                default:
                    // One unexpected tag rejects the entire message.
                    throw new CRACTIInvalidMessageException("illegal message field of type: " + _tmfield.tagString());
            }
        }
        
        // The monitored device tag is mandatory: a message with only tag 32 is rejected.
        if (!this.mfields.containsKey(new java.lang.Short((short) 25))){
            throw new CRACTIInvalidMessageException("Required Data missing: ", 0L, 6);
        }

        // Final fields are assigned once, after validation, from the loop's locals.
        this.monitoredDeviceDN = monitoredDN;
        this.retrievingDeviceID = retrievingDeviceID;
    }
    
    public CRACTICallRetrievedEvent(final int monitorID, 
        final int peripheralID,
        final int peripheralType,
        final int connectionDeviceIDType,
        final int connectionCallID,
        final int retrievingDeviceType,
        final int localConnectionState,
        final int eventCause,
        final String monitoredDeviceDN,
        final String retrievingDeviceID) {
        // The header is built from a fixed code, and the fixed fields are copied without range
        // checks.
        super(new CRACTIMessageHeader(12));

        this.monitorID = monitorID;
        this.peripheralID = peripheralID;
        this.peripheralType = peripheralType;
        this.connectionDeviceIDType = connectionDeviceIDType;
        this.connectionCallID = connectionCallID;
        this.retrievingDeviceType = retrievingDeviceType;
        this.localConnectionState = localConnectionState;
        this.eventCause = eventCause;
        
        this.monitoredDeviceDN = monitoredDeviceDN;
        // Tag 25 is always stored, whatever value is passed, using 64 as the bound the parser
        // enforces for this tag.
        CRACTIMessageField mfield = new CRACTIUTF8StringMessageField((short) 25, monitoredDeviceDN, 64);
        mfields.put(new java.lang.Short(mfield.tag), mfield);

        // this is optional, because in some cases, device id == "none"
        this.retrievingDeviceID = retrievingDeviceID;
        // Tag 32 is added only for a non-null ID, so it follows tag 25 in write order.
        if (retrievingDeviceID != null) {
            mfield = new CRACTIUTF8StringMessageField((short) 32, retrievingDeviceID, 64);
            mfields.put(new java.lang.Short(mfield.tag), mfield);
    	}
    }

    /** As above, with the call's remasks (one field each). */
    public CRACTICallRetrievedEvent(final int monitorID, final int peripheralID, final int peripheralType, final int connectionDeviceIDType, final int connectionCallID, final int retrievingDeviceType, final int localConnectionState, final int eventCause, final String monitoredDeviceDN, final String retrievingDeviceID, List<CRACTIRemaskField> remasks)
    {
        // Delegating first fills the fixed fields and tags 25 and 32, so the remasks are inserted
        // after them.
        this(monitorID, peripheralID, peripheralType, connectionDeviceIDType, connectionCallID, retrievingDeviceType, localConnectionState, eventCause, monitoredDeviceDN, retrievingDeviceID);
        // Remask fields join the same map and are written by the default branch of writeMSG.
        putFields(mfields, remasks);
    }

    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
        throws IOException {
        // The header goes first, then the fixed fields in exactly the order the parser reads them.
        super.writeMSG(out, acmiVersion);
        out.writeUINT(monitorID);
        out.writeUINT(peripheralID);
        out.writeUSHORT(peripheralType);
        out.writeUSHORT(connectionDeviceIDType);
        out.writeUINT(connectionCallID);
        // Only this device type is passed through writeDeviceType with acmiVersion; the rest are
        // raw UINT or USHORT.
        writeDeviceType(retrievingDeviceType, out, acmiVersion);
        out.writeUSHORT(localConnectionState);
        out.writeUSHORT(eventCause);
        
        // write any mfields    
        Iterator<CRACTIMessageField> iter = mfields.values().iterator();
        CRACTIMessageField _tmfield;
        // Iterates in insertion order: arrival order for parsed messages, and 25, 32, then remasks
        // for built ones.
        while (iter.hasNext()) {
            _tmfield = iter.next();
            switch (_tmfield.tag)
            {
                // Both device tags go through writeDeviceId with false; any other tag, such as a
                // remask, is written unchanged by writeMFIELD.
                case 25:
                    writeDeviceId(_tmfield, out, acmiVersion, false);
                    break;
                case 32:
                    writeDeviceId(_tmfield, out, acmiVersion, false);
                    break;

                default:
                    out.writeMFIELD(_tmfield);
                    break;
            }
        }
    }

    public String paramString(){
        // Appends each field to the parent's text; a null retrievingDeviceID prints as "null".
        return super.paramString() +
           ", monitorID: " + this.monitorID +
           ", peripheralID: " + this.peripheralID +
           ", peripheralType: " + this.peripheralType +
           ", connectionDeviceIDType: " + this.connectionDeviceIDType +
           ", connectionCallID: " + this.connectionCallID +
           ", retrievingDeviceType: " + this.retrievingDeviceType +
           ", localConnectionState: " + this.localConnectionState +
           ", eventCause: " + this.eventCause +
           ", monitoredDeviceDN: " + this.monitoredDeviceDN +
           ", retrievingDeviceID: " + this.retrievingDeviceID;
    }

    public String shortDescriptString() {
        
        String sDescript;
    
        sDescript = super.shortDescriptString();
        // Only the connection call ID is added to the parent's short text, e.g. " CID: 7".
        sDescript += " CID: " + connectionCallID;
        return sDescript;
    }
}
