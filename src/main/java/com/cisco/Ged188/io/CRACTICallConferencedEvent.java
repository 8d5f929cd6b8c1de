/*
 * Models the CallConferenced event (header type 0x11, which is 17) as a block of 17 numeric fields
 * followed by tagged floating fields. An instance comes from one of two places: the
 * package-private constructor decodes it from a stream, or the public constructors build it from
 * values, check the required device IDs and fill two ordered field collections. writeMSG then
 * writes the numeric block, then mfields, then extraFields, in that order. mfields holds the
 * single device ID fields and any remasks. extraFields holds one call ID, device type and device
 * ID triple per conferenced party.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The CallConferenced event (message type 17), sent when calls are joined into a conference.
 */
public class CRACTICallConferencedEvent extends CRACTIMessage {

    /**
     * This field identifies the monitor associated with a client and allows
     * retrieving further information via CRACTIRequestMonitorObjectInfoReq.
     */
    public final int monitorID;

    /**
     * The peripheral logical ID.
     */
    public final int peripheralID;

    /**
     * The type of peripheral referenced in the previous field. See
     * PeripheralType.
     */
    public final int peripheralType;

    /**
     * The type of the following deviceID field. See AgentState,
     * CallControlTable, ConfDelFailure, DeviceClass, DeviceType,
     * DNDirection, LineType, LocalConnectionInfo, LoginException and
     * RequestedLCSAction for valid values
     */
    public final int primaryDeviceIDType;
    /**
     * Device ID carried in floating field tag 35; the reading constructor rejects a message
     * without it, and the public constructor throws if it is null.
     */
    public final String primaryDeviceID;

    /**
     * Call ID of the primary call.
     */
    public final int primaryCallID;
    
    /**
     * The line handle.
     */
    public final int lineHandle;
    
    /**
     * The line type.  See DeviceType for valid values.
     */
    public final int lineType;
    
    /**
     * The skill group number.
     */
    public final int skillGroupNumber;
    
    /**
     * The skill group device ID.
     */
    public final int skillGroupID;
    
    /**
     * The skill group priority.
     */
    public final int skillGroupPriority;
    
    /**
     * The number of parties.
     */
    public final int numParties;
    
    /**
     * The type of the secondary device ID.  See AgentState, CallControlTable, 
     * ConfDelFailure, DeviceClass, DeviceType, DNDirection, LineType, LocalConnectionInfo,
     * LoginException and RequestedLCSAction for valid values
     */
    public final int secondaryDeviceIDType;
    /**
     * Floating field tag 36; the public constructor throws if it is null, while the reading
     * constructor does not check for it.
     */
    public final String secondaryDeviceID;

    /**
     * The secondary call ID.
     */
    public final int secondaryCallID;
    
    /**
     * The type of the controller device ID(s).  See DeviceType for
     * valid values.
     */
    public final int controllerDeviceType;
    /**
     * Floating field tag 37; required by the public constructor in the same way as the secondary
     * ID, and not checked when decoding.
     */
    public final String controllerDeviceID;
    
    /**
     * The type of the added party device ID(s).  See DeviceType for
     * valid values.
     */
    public final int addedPartyDeviceType;
    /**
     * Tag 38; the only device ID the public constructor accepts as null, in which case no field is
     * stored and none is written.
     */
    public final String addedPartyDeviceID;
    
    /**
     * An enumeration for the device state.  See ConnState for valid values
     */
    public final int localConnectionState;
    
    /**
     * The event cause.  See EventCause for valid values.
     */
    public final int eventCause;
    
    /**
     * The call ID of the added party call.
     */
    public final int connectedPartyCallID;
    
    /**
     * The type of the following connected party device ID array.  See
     * DeviceType for valid values.
     */
    public final int connectedPartyDeviceType;
    
    /** this is the array version of connectedParty */
    public String[] connectedPartyDeviceIDArray = null;

    /**
     * Single-occurrence floating fields keyed by tag; LinkedHashMap keeps insertion order, which
     * is the order writeMSG emits them: 35, 36, 37, optional 38, then any remasks. Putting a tag
     * already present replaces its value but keeps its first position.
     */
    private final Map<Short, CRACTIMessageField> mfields = new java.util.LinkedHashMap<Short, CRACTIMessageField>(15);
    
    /** repeated connected party fields, written after mfields */
    private List<CRACTIMessageField> extraFields = new ArrayList<CRACTIMessageField>(6);

	/**
	 * Empty instance with every number -1 and every string and the party array null; both field
	 * collections stay empty, so writeMSG would emit only the base part and the fixed block.
	 */
	CRACTICallConferencedEvent(){
		    
		    super();
		    
		    this.monitorID = -1;
		    this.peripheralID = -1;
		    this.peripheralType = -1;
		    this.primaryDeviceIDType = -1;
		    this.primaryCallID = -1;
		    this.lineHandle = -1;
		    this.lineType = -1;
		    this.skillGroupNumber = -1;
		    this.skillGroupID = -1;
		    this.skillGroupPriority = -1;
		    this.numParties = -1;
		    this.secondaryDeviceIDType = -1;
		    this.secondaryCallID = -1;
		    this.controllerDeviceType = -1;
		    this.addedPartyDeviceType = -1;
		    this.localConnectionState = -1;
		    this.eventCause = -1;
		    
		    this.primaryDeviceID = null;
		    this.secondaryDeviceID = null;
		    this.controllerDeviceID = null;
		    this.addedPartyDeviceID = null;
		    this.connectedPartyCallID = -1;
		    this.connectedPartyDeviceType = -1;
		    this.connectedPartyDeviceIDArray = null;
		}

    /**
     * Reads the fixed part and the floating fields in the order writeMSG sends them; the primary
     * device ID (tag 35) is required.
     */
    CRACTICallConferencedEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
        throws IOException, CRACTIInvalidMessageException {

        super(mhdr);
        final int[] v = readFixed(in, "IISSISSIISSSISSSS");
        monitorID = v[0]; peripheralID = v[1]; peripheralType = v[2]; primaryDeviceIDType = v[3]; primaryCallID = v[4];
        lineHandle = v[5]; lineType = v[6]; skillGroupNumber = v[7]; skillGroupID = v[8]; skillGroupPriority = v[9];
        numParties = v[10]; secondaryDeviceIDType = v[11]; secondaryCallID = v[12]; controllerDeviceType = v[13];
        addedPartyDeviceType = v[14]; localConnectionState = v[15]; eventCause = v[16];
        // Fills both collections from the remaining input and returns the party device IDs; it
        // must run before the checks below, which read only what it stored.
        connectedPartyDeviceIDArray = readParties(in, mfields, extraFields);
        // 0x23 is tag 35, the primary device ID; its absence fails the whole decode with the same
        // code 6 the public constructor uses for a null required ID.
        if(!this.mfields.containsKey(new Short((short) 0x00000023)))
            throw new CRACTIInvalidMessageException( "Required Data missing: ", 0L, 6);
        // Tags 36 to 38 are read through text without a presence check; the test above is the only
        // required-tag check on decode.
        primaryDeviceID = text(mfields, 35);
        secondaryDeviceID = text(mfields, 36);
        controllerDeviceID = text(mfields, 37);
        addedPartyDeviceID = text(mfields, 38);
        // Tags 39 and 40 repeat once per party in extraFields, but the event exposes only one call
        // ID and one device type, so number reduces each to a single int.
        connectedPartyCallID = number(extraFields, 39);
        connectedPartyDeviceType = number(extraFields, 40);
    }

    public CRACTICallConferencedEvent(
        int monitorID, 
        int peripheralID, 
        int peripheralType, 
        int primaryDeviceIDType,
        int primaryCallID, 
        int lineHandle, 
        int lineType, 
        int skillGroupNumber, 
        int skillGroupID,
        int skillGroupPriority, 
        int numParties, 
        int secondaryDeviceIDType, 
        int secondaryCallID,
        int controllerDeviceType, 
        int addedPartyDeviceType, 
        int localConnectionState,
        int eventCause, 
        String primaryDeviceID, 
        String secondaryDeviceID, 
        String controllerDeviceID,
        String addedPartyDeviceID, 
        int connectedPartyCallID, 
        int connectedPartyDeviceType,
        String[] connectedPartyDeviceIDArray
        )
        throws CRACTIInvalidMessageException {
        
        // 0x11 is 17, the CallConferenced message type.
        super(new CRACTIMessageHeader(0x00000011));   
        
        this.monitorID = monitorID;
        this.peripheralID = peripheralID;
        this.peripheralType = peripheralType;
        this.primaryDeviceIDType = primaryDeviceIDType;
        this.primaryCallID = primaryCallID;
        this.lineHandle = lineHandle;
        this.lineType = lineType;
        this.skillGroupNumber = skillGroupNumber;
        this.skillGroupID = skillGroupID;
        this.skillGroupPriority = skillGroupPriority;
        this.numParties = numParties;
        this.secondaryDeviceIDType = secondaryDeviceIDType;
        this.secondaryCallID = secondaryCallID;
        this.controllerDeviceType = controllerDeviceType;
        this.addedPartyDeviceType = addedPartyDeviceType;
        this.localConnectionState = localConnectionState;
        this.eventCause = eventCause;

        CRACTIMessageField mfield = null;
        
        // Required IDs are checked in turn, so a null controller ID is reported only after the
        // primary and secondary passed; the throw leaves no partly built event with the caller.
        if(primaryDeviceID != null) {
            this.primaryDeviceID = primaryDeviceID;
            mfield = new CRACTIUTF8StringMessageField(((short) 0x00000023), primaryDeviceID, 64);
            this.mfields.put(new Short(mfield.tag), mfield);
        } else {
            throw new CRACTIInvalidMessageException("Required field PrimaryDeviceID is null", 0L, 6);
        }

        if(secondaryDeviceID != null) {
            this.secondaryDeviceID = secondaryDeviceID;
            mfield = new CRACTIUTF8StringMessageField(((short) 36), secondaryDeviceID, 64);
            this.mfields.put(new Short(mfield.tag), mfield);
        } else {
            throw new CRACTIInvalidMessageException("Required field secondaryDeviceID is null", 0L, 6);
        }

        if(controllerDeviceID != null) {
            this.controllerDeviceID = controllerDeviceID;
            mfield = new CRACTIUTF8StringMessageField(((short) 37), controllerDeviceID, 64);
            this.mfields.put(new Short(mfield.tag), mfield);
        } else {
            throw new CRACTIInvalidMessageException( "Required field controllerDeviceID is null", 0L, 6);
        }

        this.addedPartyDeviceID = addedPartyDeviceID;
        this.connectedPartyCallID = connectedPartyCallID;
        this.connectedPartyDeviceType = connectedPartyDeviceType;
        // Kept by reference; the tag 41 fields below take each string now, so later edits to the
        // caller's array change paramString output but not what writeMSG sends.
        this.connectedPartyDeviceIDArray = connectedPartyDeviceIDArray;

        // With a null added party ID no tag 38 field is stored, so none is written.
        if(this.addedPartyDeviceID != null) {
            mfield = new CRACTIUTF8StringMessageField(((short) 0x00000026), this.addedPartyDeviceID, 64);
            this.mfields.put(new Short(mfield.tag), mfield);
        }

        // The array must be non-null and exactly numParties long: numParties 2 with {"A","B"}
        // passes, numParties 2 with a one-element array throws, and numParties 0 with an empty
        // array passes and adds no party fields.
        if((connectedPartyDeviceIDArray != null) && ( numParties == connectedPartyDeviceIDArray.length)) {

            for(int i = 0; i < numParties; i++) {

                // Every triple repeats the same call ID and device type, and only the device ID
                // varies; for {"A","B"} extraFields becomes 39, 40, 41(A), 39, 40, 41(B), six
                // entries in that order.
                mfield = new CRACTIUnsignedIntMessageField(((short) 0x00000027), new Integer(this.connectedPartyCallID));
                this.extraFields.add(mfield);

                mfield = new CRACTIUnsignedShortMessageField(((short) 0x00000028), new Integer(connectedPartyDeviceType));
                this.extraFields.add(mfield);

                mfield = new CRACTIUTF8StringMessageField(((short) 0x00000029), connectedPartyDeviceIDArray[i], 64);
                this.extraFields.add(mfield);
            }
        } else
            throw new CRACTIInvalidMessageException("invlaid data field 'connectedPartyDeviceIDArray'", 0L, 6);
    }

    /** As above, with the call's remasks (one field each). */
    public CRACTICallConferencedEvent(int monitorID, int peripheralID, int peripheralType, int primaryDeviceIDType, int primaryCallID, int lineHandle, int lineType, int skillGroupNumber, int skillGroupID, int skillGroupPriority, int numParties, int secondaryDeviceIDType, int secondaryCallID, int controllerDeviceType, int addedPartyDeviceType, int localConnectionState, int eventCause, String primaryDeviceID, String secondaryDeviceID, String controllerDeviceID, String addedPartyDeviceID, int connectedPartyCallID, int connectedPartyDeviceType, String[] connectedPartyDeviceIDArray, List<CRACTIRemaskField> remasks) throws CRACTIInvalidMessageException
    {
        // All validation happens in the full constructor, so any of its exceptions is thrown
        // before remasks are added.
        this(monitorID, peripheralID, peripheralType, primaryDeviceIDType, primaryCallID, lineHandle, lineType, skillGroupNumber, skillGroupID, skillGroupPriority, numParties, secondaryDeviceIDType, secondaryCallID, controllerDeviceType, addedPartyDeviceType, localConnectionState, eventCause, primaryDeviceID, secondaryDeviceID, controllerDeviceID, addedPartyDeviceID, connectedPartyCallID, connectedPartyDeviceType, connectedPartyDeviceIDArray);
        // Remasks go into mfields after the device IDs, so writeMSG sends them through writeMFIELD
        // before the party triples.
        putFields(mfields, remasks);
    }


    @Override
    public void writeMSG(CRACTIOutputStream out, int acmiVersion)
        throws IOException {

        // The base class writes its part first; the fixed block that follows must keep the same
        // order as the readFixed letter string in the reading constructor.
        super.writeMSG(out, acmiVersion);

        out.writeUINT(this.monitorID);
        out.writeUINT(this.peripheralID);
        out.writeUSHORT(this.peripheralType);
        // Device type values go through writeDeviceType with the protocol version instead of a
        // plain writeUSHORT; the secondary, controller and added party types below do the same.
        writeDeviceType(this.primaryDeviceIDType, out, acmiVersion);
        out.writeUINT(this.primaryCallID);
        out.writeUSHORT(this.lineHandle);
        out.writeUSHORT(this.lineType);
        out.writeUINT(this.skillGroupNumber);
        out.writeUINT(this.skillGroupID);
        out.writeUSHORT(this.skillGroupPriority);
        out.writeUSHORT(this.numParties);
        writeDeviceType(this.secondaryDeviceIDType, out, acmiVersion);
        out.writeUINT(this.secondaryCallID);
        writeDeviceType(this.controllerDeviceType, out, acmiVersion);
        writeDeviceType(this.addedPartyDeviceType, out, acmiVersion);
        out.writeUSHORT(this.localConnectionState);
        out.writeUSHORT(this.eventCause);

        // Tags 35 to 38 go through writeDeviceId with the version and false, while remasks and any
        // other tag take the generic writeMFIELD path.
        for(CRACTIMessageField aField : mfields.values()){

            switch(aField.tag) 
			{
                case 35:
                case 36:
                case 37:
                case 38:
                    writeDeviceId(aField, out, acmiVersion, false);
                	break;
                		
                default:
                	out.writeMFIELD(aField);
            }
        }
        
        // Party triples come last, in insertion order: tag 39 uses writeMFIELD, tag 40 the device
        // type writer and tag 41 the device ID writer, matching how the fixed block and mfields
        // treat types and IDs.
        for(CRACTIMessageField eField : extraFields){
        
        	switch(eField.tag) 
			{
	        	case 40:
                    writeDeviceType(eField, out, acmiVersion);
		            break;
	            case 41:
		            writeDeviceId(eField, out, acmiVersion, false);
	                break;
	                		
	            default:
	            	out.writeMFIELD(eField);
			}  
        }
    }

    @Override
    public String paramString() {
    	
    	StringBuffer tmp = new StringBuffer();
    	// A null array prints as "null"; otherwise each entry is listed with its index, e.g.
    	// connectedPartyDeviceIDArrayStr[0]=A connectedPartyDeviceIDArrayStr[1]=B.
    	if(connectedPartyDeviceIDArray == null)
    		tmp.append("null");
    	else {
    		int i = 0;
	    	for( i=0; i<connectedPartyDeviceIDArray.length; i ++)
	    		tmp.append("connectedPartyDeviceIDArrayStr["+i+"]="+ connectedPartyDeviceIDArray[i] + " ");
        }
    	
        return super.paramString() + ", monitorID: " + monitorID+ ", peripheralID: " + peripheralID
                + ", peripheralType: " + peripheralType + ", primaryDeviceIDType: " + primaryDeviceIDType
                + ", primaryCallID: " + primaryCallID + ", lineHandle: " + lineHandle + ", lineType: " + lineType
                + ", skillGroupNumber: " + skillGroupNumber + ", skillGroupID: " + skillGroupID
                + ", skillGroupPriority: " + skillGroupPriority + ", numParties: " + numParties
                + ", secondaryDeviceIDType: " + secondaryDeviceIDType + ", secondaryCallID: " + secondaryCallID
                + ", controllerDeviceType: " + controllerDeviceType + ", addedPartyDeviceType: " + addedPartyDeviceType
                + ", localConnectionState: " + localConnectionState + ", eventCause: " + eventCause 
                + ", primaryDeviceID: " + primaryDeviceID + ", secondaryDeviceID: " + secondaryDeviceID 
                + ", controllerDeviceID: " + controllerDeviceID
                + ", addedPartyDeviceID: " + addedPartyDeviceID 
                + ", connectedPartyCallID: " + connectedPartyCallID
                + ", connectedPartyDeviceType: " + connectedPartyDeviceType
                + ", connectedPartyDeviceIDArray: " + tmp.toString() + " --DevDebug--";
    }
    
    @Override
    public String shortDescriptString() {
    
        // Only the two call IDs are added to the base summary: pCID for the primary call and sCID
        // for the secondary call.
        return super.shortDescriptString() + " pCID: " + primaryCallID + ", sCID: " + secondaryCallID;
    }
}
