/*
 * Represents a call-queued event message, built either by parsing an incoming stream or from
 * explicit values, and written back out by writeMSG. Both kinds of constructor fill the same final
 * fields and the shared mfields map, which holds the tagged fields (device IDs, skill-group data,
 * remasks) keyed by tag in insertion order. writeMSG writes the header, then fifteen fixed numeric
 * fields in the order the parser reads them, then every mfields entry in that stored order. The
 * parser requires the skill group number (tag 62), and the value-taking constructor requires the
 * connection and queue device IDs. CSDID lives only in memory: no tagged field carries it in
 * either direction.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CRACTICallQueuedEvent extends CRACTIMessage {
	
    public final int connectionCallID;    // Call involved in the operation.
    public final int callingDeviceType;   // Type of device that placed the call
    public final int calledDeviceType;    // Type of device to which the call was directed
    public final int lastRedirectDeviceType; // Type of device that last redirected the call
    public final int eventCause;
    
    /**
     * After parsing this is always -1; only the value-taking constructors store a caller's value,
     * and writeMSG never sends it.
     */
    public final int CSDID;
    
    /**
     * This and the called and last-redirect IDs are null when tags 27, 28 or 29 were absent on
     * parse or null was passed in; only non-null values get a tagged field.
     */
    public final String callingDeviceID;

    public final String calledDeviceID;
    
    public final String lastRedirectDeviceID;

    public final int monitorID; // Handle for this monitor request.
    public final int peripheralID;    // Name of peripheral.
    public final int peripheralType;  // Type of peripheral.
    public final int connectionDeviceIDType; // Validity of DeviceID of connection.
    public final int serviceNumber;   // Number of the service in which the call is
    public final int serviceID;       // ID of the service in which the call is
    public final int queueDeviceType; // Type of Queue Device.
    public final int numQueued;             // number of calls in the queue
    public final int numSkillGroups;        // number of skill groups
    public final int localConnectionState; // Local state of connection.

    public final String connectionDeviceID;  // Unknown or null ID indicates not valid
    public final String queueDeviceID;  // Unknown or null ID indicates not valid
    
        //--Skill-Group Name Information
    public final int skillGroupNumber; // Skill group number
    /**
     * After parsing, skillGroupID and skillGroupPriority fall back to -1 when tags 63 and 64 are
     * absent. The value-taking constructor always stores both and always emits both tags.
     */
    public final int skillGroupID;     // Skill group ID
     // Priority of call within skill group
    public final int skillGroupPriority;
    
    /**
     * Tagged fields by tag. A LinkedHashMap keeps insertion order, so writeMSG emits fields in the
     * order they were put. Putting a tag a second time replaces the field but keeps the first
     * one's position.
     */
    private final Map<java.lang.Short, CRACTIMessageField> mfields = new java.util.LinkedHashMap<java.lang.Short, CRACTIMessageField>(40);

    // constant ACMI name strings used in the ACMI message parameters
    private static final String MONITOR_ID_CONST = "monitorid",
      PERIPH_ID_CONST = "peripheralid",
      PERIPH_TYPE_CONST = "peripheraltype",
      CONN_DEV_ID_TYPE_CONST = "connectiondeviceidtype",
      CONN_CALL_ID_CONST = "connectioncallid",
      SERVICE_NUM_CONST = "servicenumber",
      SERVICE_ID_CONST = "serviceid",
      QUEUE_DEV_TYPE_CONST = "queuedevicetype",
      CALLING_DEV_TYPE_CONST = "callingdevicetype",
      CALLED_DEV_TYPE_CONST = "calleddevicetype",
      LAST_REDIRECTED_DEV_TYPE_CONST = "lastredirectdevicetype",
      NUM_QUEUED_CONST = "numqueued",
      NUM_SKILLGROUPS_CONST = "numskillgroups",
      LOCAL_CONN_STATE_CONST = "localconnectionstate",
      EVENTCAUSE_CONST = "eventcause",
      CONN_DEV_ID_CONST = "connectiondeviceid",
      Q_DEV_ID_CONST = "queuedeviceid",
      CALLING_DEV_ID_CONST = "callingdeviceid",
      CALLED_DEV_ID_CONST = "calleddeviceid",
      LAST_REDIRECTED_DEV_ID_CONST = "lastredirectdeviceid",
      SKILLGROUP_NUM_CONST = "skillgroupnumber",
      SKILLGROUP_ID_CONST = "skillgroupid",
      SKILLGROUP_PRIORITY_CONST = "skillgrouppriority",
      CSDID_CONST = "csdid";

    /**
     * Sets every number to -1 and every string to null, and leaves mfields empty, so writeMSG on
     * such an object sends no tagged fields.
     */
    CRACTICallQueuedEvent() {
    	super();
        connectionCallID = -1;
        callingDeviceType = -1;
        calledDeviceType = -1;
        lastRedirectDeviceType = -1;
        eventCause = -1;
        CSDID = -1;
        callingDeviceID = null;
        calledDeviceID = null;
        lastRedirectDeviceID = null;
        monitorID = -1;
        peripheralID = -1;
        peripheralType = -1;
        connectionDeviceIDType = -1;
        serviceNumber = -1;
        serviceID = -1;
        queueDeviceType = -1;
        numQueued = -1;
        numSkillGroups = -1;
        localConnectionState = -1;
        connectionDeviceID = null;
        queueDeviceID = null;
            //--Skill-Group Name Information
        skillGroupNumber = -1; // Skill group number
        skillGroupID = -1;   // Skill group ID
        skillGroupPriority = -1; // Priority of call within skill group
    }
    
    /**
     * Reads the fixed fields strictly in wire order, then collects all remaining tagged fields and
     * sorts them by tag into locals and mfields. Any unknown tag, or a missing tag 62, aborts
     * construction with CRACTIInvalidMessageException.
     */
    CRACTICallQueuedEvent(
        final CRACTIMessageHeader mhdr,
        final CRACTIInputStream in, 
        final Integer acmiVersion)
        throws IOException, CRACTIInvalidMessageException {
        super(mhdr);
        
        // required fields
        this.monitorID = in.readUINT();                           // 1 - monitorID
        this.peripheralID = in.readUINT();                        // 2 - peripheralID
        this.peripheralType = in.readUSHORT();                    // 3 - peripheralType
        this.connectionDeviceIDType = in.readUSHORT();            // 4 - connectionDeviceIDType
        this.connectionCallID = in.readUINT();                    // 5 - connectionCallID
        this.serviceNumber = in.readUINT();                       // 6 - serviceNumber
        this.serviceID = in.readUINT();                           // 7 - serviceID
        this.queueDeviceType = in.readUSHORT();                   // 8 - queueDeviceType
        // The three device types are read here as plain unsigned shorts, while writeMSG emits them
        // through writeDeviceType with the ACMI version.
        this.callingDeviceType = in.readUSHORT();                 // 9 - callingDeviceType
        this.calledDeviceType = in.readUSHORT();                  // 10 - calledDeviceType
        this.lastRedirectDeviceType =  in.readUSHORT();           // 11 - lastRedirectDeviceType
        this.numQueued = in.readUSHORT();                         // 12 - numQueued
        this.numSkillGroups = in.readUSHORT();                    // 13 - numSkillGroups
        this.localConnectionState = in.readUSHORT();              // 14 - localConnectionState
        this.eventCause = in.readUSHORT();                        // 15 - eventCause;
        
        // read the message field if there are any
        List<CRACTIMessageField> mfields = new ArrayList<CRACTIMessageField>(5);
        // Treats everything left after the fixed part as a sequence of tagged fields and reads
        // until the stream reports no bytes available.
        while (in.available() > 0)
            mfields.add(in.readMFIELD());
        
        // optional parameters - mfields
        String queueDeviceID = null;
        // Locals gather values across the loop because the final fields can be assigned only once.
        // If a tag repeats, the later value overwrites the local, so the last occurrence wins.
        String connectionDeviceID = null;
        String callingDeviceID = null;
        String calledDeviceID = null;
        String lastRedirectDeviceID = null;
        int CSDID = -1; // no tagged field feeds it
        
        CRACTIMessageField _tmfield;

        Iterator<CRACTIMessageField> iter = mfields.iterator();
        while(iter.hasNext()) {  
            _tmfield = iter.next();
             // Every accepted tag is stored in mfields so writeMSG can send it again. Tags 25, 27,
             // 28, 29 and 45 are also copied into their string locals.
             switch (_tmfield.tag){
                case 62: // skill group number, ID and priority, as writeMSG sends them
                case 63:
                case 64:
                    // Boxed explicitly as Short so the key matches the Short lookups that follow.
                    this.mfields.put(new java.lang.Short(_tmfield.tag), _tmfield);
                    break;
                case 45: { // the queue device writeMSG sends
                    queueDeviceID = ((CRACTIUTF8StringMessageField) _tmfield).value;
                    this.mfields.put(new java.lang.Short(_tmfield.tag), _tmfield);
                     break;
                }   
                case 25: {
                    connectionDeviceID = ((CRACTINStringMessageField) _tmfield).value;
                    this.mfields.put(new java.lang.Short(_tmfield.tag), _tmfield);
                     break;
                }
                case 27: {
                    callingDeviceID = ((CRACTINStringMessageField) _tmfield).value;
                    this.mfields.put(new java.lang.Short(_tmfield.tag), _tmfield);
                     break;
                }
                case 28: {
                    calledDeviceID = ((CRACTINStringMessageField) _tmfield).value;
                    this.mfields.put(new java.lang.Short(_tmfield.tag), _tmfield);
                     break;
                }
                case 29: {
                    lastRedirectDeviceID = ((CRACTINStringMessageField) _tmfield).value;
                    this.mfields.put(new java.lang.Short(_tmfield.tag), _tmfield);
                     break;
                }
                // Remask fields are not kept in a local; putField files them in this object's map.
                case REMASK_TAG: putField(this.mfields, _tmfield); break;
                default:
                    // A single unexpected tag rejects the whole message, naming it through
                    // tagString.
                    throw new CRACTIInvalidMessageException("illegal message field of type: " + _tmfield.tagString());
            }
        }

        // The skill group number is mandatory: without tag 62 the message is rejected even if 63
        // and 64 are present.
        if (!this.mfields.containsKey(new java.lang.Short((short) 62))){
            throw new CRACTIInvalidMessageException("Required Data missing: ", 0L, 6);
        }
        // (short) 62 autoboxes to Short and so matches the map's keys. A plain int literal would
        // box to Integer, and get or containsKey would never find it.
        this.skillGroupNumber = ((CRACTIIntMessageField) this.mfields.get((short) 62)).value;
        this.skillGroupID = this.mfields.containsKey((short) 63) ? ((CRACTIIntMessageField) this.mfields.get((short) 63)).value : -1;
        // The priority is read from an unsigned-short field, while the number and ID come from int
        // fields, mirroring how the value-taking constructor builds them.
        this.skillGroupPriority = this.mfields.containsKey((short) 64) ? ((CRACTIUnsignedShortMessageField) this.mfields.get((short) 64)).value : -1;

        // Each final field is assigned exactly once here, from the locals built in the loop; CSDID
        // stays -1.
        this.CSDID = CSDID;
        this.calledDeviceID = calledDeviceID;
        this.callingDeviceID = callingDeviceID;
        this.lastRedirectDeviceID = lastRedirectDeviceID;
        this.connectionDeviceID = connectionDeviceID;
        this.queueDeviceID = queueDeviceID;
    }
    
    // instantiate a new CallQueuedEvent object
    public CRACTICallQueuedEvent(
        final int monitorID,
        final int peripheralID,
        final int peripheralType,
        final int connectionDeviceIDType,
        final int connectionCallID,
        final int serviceNumber,
        final int serviceID,
        final int queueDeviceType,
        final int callingDeviceType,
        final int calledDeviceType,
        final int lastRedirectDeviceType,
        final int numQueued,
        final int numSkillGroups,
        final int localConnectionState,
        final int eventCause,
        final String connectionDeviceID,
        final String queueDeviceID,
        final String callingDeviceID,
        final String calledDeviceID,
        final String lastRedirectDeviceID,
        final int skillGroupNumber,
        final int skillGroupID,
        final int skillGroupPriority,
        final int CSDID)
        throws CRACTIInvalidMessageException {
        // The header is built from a fixed code, and the fixed fields are copied as given without
        // range checks.
        super(new CRACTIMessageHeader(21));

        this.monitorID = monitorID;
        this.peripheralID = peripheralID;
        this.peripheralType = peripheralType;
        this.connectionDeviceIDType = connectionDeviceIDType;
        this.connectionCallID = connectionCallID;
        this.serviceNumber = serviceNumber;
        this.serviceID = serviceID;
        this.queueDeviceType = queueDeviceType;
        this.callingDeviceType = callingDeviceType;
        this.calledDeviceType = calledDeviceType;
        this.lastRedirectDeviceType = lastRedirectDeviceType;
        this.numQueued = numQueued;
        this.numSkillGroups = numSkillGroups;
        this.localConnectionState = localConnectionState;
        this.eventCause = eventCause;
        this.skillGroupNumber = skillGroupNumber;
        this.skillGroupID = skillGroupID;
        this.skillGroupPriority = skillGroupPriority;     

        CRACTIMessageField numberField = null;
        CRACTIUTF8StringMessageField stringField = null;

        this.CSDID = CSDID;
        this.connectionDeviceID = connectionDeviceID;
    	// The connection device ID is required. Null throws before any optional tag is added, and
    	// a non-null value is stored under tag 25 with a bound of 64.
    	if (connectionDeviceID != null) {
            stringField = new CRACTIUTF8StringMessageField((short) 25, connectionDeviceID, 64);
            mfields.put(new java.lang.Short(stringField.tag), stringField);
    	} else {
            throw new CRACTIInvalidMessageException("Required Data missing: connectionDeviceID is null", 0L, 6);
    	}
        this.queueDeviceID = queueDeviceID;
        // The queue device ID is required in the same way, under tag 45 with a bound of 64.
        if (queueDeviceID != null) {
            stringField = new CRACTIUTF8StringMessageField((short) 45, queueDeviceID, 64);
            mfields.put(new java.lang.Short(stringField.tag), stringField);
    	} else {
           throw new CRACTIInvalidMessageException("Required Data missing: queueDeviceID is null", 0L, 6);
    	}

        this.callingDeviceID = callingDeviceID; //this is optional because in some cases, device id == "none"
        // Optional IDs are added only when non-null and, unlike tags 25 and 45, are built without
        // the 64 argument.
        if (callingDeviceID != null) {
            stringField = new CRACTIUTF8StringMessageField((short) 27, callingDeviceID);
            mfields.put(new java.lang.Short(stringField.tag), stringField);
    	}

        this.calledDeviceID = calledDeviceID; //this is optional because in some cases, device id == "none"
    	if (calledDeviceID != null) {
            stringField = new CRACTIUTF8StringMessageField((short) 28, calledDeviceID);
            mfields.put(new java.lang.Short(stringField.tag), stringField);
    	}

        this.lastRedirectDeviceID = lastRedirectDeviceID; //this is optional because in some cases, device id == "none"
    	if (lastRedirectDeviceID != null) {
            stringField = new CRACTIUTF8StringMessageField((short) 29, lastRedirectDeviceID);
            mfields.put(new java.lang.Short(stringField.tag), stringField);
    	}

        // Write skill-group monitor data
            //Skill Group
            numberField = new CRACTIIntMessageField((short) 62, new Integer(skillGroupNumber));
            // All three skill-group tags are stored whatever their value, so -1 is sent as given.
            // Insertion order puts them after the device IDs: with only calledDeviceID among the
            // optional IDs, the write order is 25, 45, 28, 62, 63, 64.
            mfields.put(new java.lang.Short(numberField.tag), numberField);

            numberField = new CRACTIIntMessageField((short) 63, new Integer(skillGroupID));
            mfields.put(new java.lang.Short(numberField.tag), numberField);

            numberField = new CRACTIUnsignedShortMessageField((short) 64, new Integer(skillGroupPriority));
            mfields.put(new java.lang.Short(numberField.tag), numberField);
    }

    /** As above, with the call's remasks (one field each). */
    public CRACTICallQueuedEvent(final int monitorID, final int peripheralID, final int peripheralType, final int connectionDeviceIDType, final int connectionCallID, final int serviceNumber, final int serviceID, final int queueDeviceType, final int callingDeviceType, final int calledDeviceType, final int lastRedirectDeviceType, final int numQueued, final int numSkillGroups, final int localConnectionState, final int eventCause, final String connectionDeviceID, final String queueDeviceID, final String callingDeviceID, final String calledDeviceID, final String lastRedirectDeviceID, final int skillGroupNumber, final int skillGroupID, final int skillGroupPriority, final int CSDID, List<CRACTIRemaskField> remasks) throws CRACTIInvalidMessageException
    {
        // Delegating first runs the null checks and fills the base tags, so the remask fields land
        // after tag 64 in write order.
        this(monitorID, peripheralID, peripheralType, connectionDeviceIDType, connectionCallID, serviceNumber, serviceID, queueDeviceType, callingDeviceType, calledDeviceType, lastRedirectDeviceType, numQueued, numSkillGroups, localConnectionState, eventCause, connectionDeviceID, queueDeviceID, callingDeviceID, calledDeviceID, lastRedirectDeviceID, skillGroupNumber, skillGroupID, skillGroupPriority, CSDID);
        // putFields adds the remask fields to the same map, so writeMSG sends them as well.
        putFields(mfields, remasks);
    }

    /**
     * Writes the header through super, then the fixed fields in the same order the parsing
     * constructor reads them, then the tagged fields. The calling, called and last-redirect device
     * types are handed to writeDeviceType together with acmiVersion.
     */
    public void writeMSG(final CRACTIOutputStream out, final int acmiVersion)
        throws IOException {
        // The header is written first through super, then the fixed fields in the parser's order.
        // The parser depends on exactly this order.
        super.writeMSG(out, acmiVersion);

        out.writeUINT(monitorID);
        out.writeUINT(peripheralID);
        out.writeUSHORT(peripheralType);
        out.writeUSHORT(connectionDeviceIDType);
        out.writeUINT(connectionCallID);
        out.writeUINT(serviceNumber);
        out.writeUINT(serviceID);
        out.writeUSHORT(queueDeviceType);
        // Only the three device types go through writeDeviceType, which receives acmiVersion; the
        // other fixed fields are written as raw UINT or USHORT.
        writeDeviceType(callingDeviceType, out, acmiVersion);
        writeDeviceType(calledDeviceType, out, acmiVersion);
        writeDeviceType(lastRedirectDeviceType, out, acmiVersion);
        out.writeUSHORT(numQueued);
        out.writeUSHORT(numSkillGroups);
        out.writeUSHORT(localConnectionState);
        out.writeUSHORT(eventCause);

        // write any mfields    
        Iterator<CRACTIMessageField> iter = mfields.values().iterator();
        CRACTIMessageField _tmfield;
        // Tagged fields go out in mfields insertion order, which is the arrival order for a parsed
        // message and the constructor's put order for a built one.
        while (iter.hasNext()) {
            _tmfield = iter.next();
            switch (_tmfield.tag)
            {
              // Tags 27, 28 and 29 are written through writeDeviceId with false. Every other tag,
              // including 25, 45, the skill-group tags and remasks, goes out unchanged through
              // writeMFIELD.
              case 27:
                writeDeviceId(_tmfield, out, acmiVersion, false);
                break;
              case 28:
                writeDeviceId(_tmfield, out, acmiVersion, false);
                break;
              case 29:
                writeDeviceId(_tmfield, out, acmiVersion, false);
                break;
              default:
                out.writeMFIELD(_tmfield);
                break;
            }
        }
    }

    public String paramString(){
        // Appends every field, CSDID included, to the parent's text; null device IDs appear as
        // "null" through string concatenation.
        return super.paramString() +
           ", monitorID: " + this.monitorID +
           ", peripheralID: " + this.peripheralID +
           ", peripheralType: " + this.peripheralType +
           ", connectionDeviceIDType: " + this.connectionDeviceIDType +
           ", ConnectionCallID: " + this.connectionCallID +
           ", serviceNumber: " + this.serviceNumber +
           ", serviceID: " + this.serviceID +
           ", queueDeviceType: " + this.queueDeviceType +
           ", callingDeviceType: " + this.callingDeviceType +
           ", calledDeviceType: " + this.calledDeviceType +
           ", lastRedirectDeviceType: " + this.lastRedirectDeviceType +
           ", numQueued: " + this.numQueued +
           ", numSkillGroups: " + this.numSkillGroups +
           ", localConnectionState: " + this.localConnectionState +
           ", eventCause: " + this.eventCause +
           ", connectionDeviceID: " + this.connectionDeviceID +
           ", queueDeviceID: " + this.queueDeviceID +
           ", calledDeviceID: " + this.calledDeviceID +
           ", callingDeviceID: " + this.callingDeviceID +
           ", lastRedirectDeviceID: " + this.lastRedirectDeviceID +
           ", skillGroupNumber: " + this.skillGroupNumber +
           ", skillGroupID: " + this.skillGroupID +
           ", skillGroupPriority: " + this.skillGroupPriority +
           ", CSDID: " + this.CSDID;
    }

    public String shortDescriptString() {
        
        String sDescript;
    
        sDescript = super.shortDescriptString();
        // Adds only the connection call ID to the parent's short text, for example " CID: 42".
        sDescript += " CID: " + connectionCallID;
        return sDescript;
    }
}
