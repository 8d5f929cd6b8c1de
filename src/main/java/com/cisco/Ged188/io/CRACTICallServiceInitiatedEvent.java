/*
 * Carries a call-service-initiated event as a message with header type 20: a fixed block of UINT
 * and USHORT values followed by floating tagged fields. One constructor parses an incoming
 * message. It reads the fixed block, then every remaining field, and stores tags 25 and 27 in a
 * tag-keyed map that must end up holding tag 25. The other constructors build the event from
 * values, putting tag 25, then 27, then any remasks into that map. writeMSG emits the fixed block
 * in the order the parser reads it, then the map's fields in insertion order.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used to send an CallServiceInitiated event to CRA.
 *
 * @see     CRACTIMessage
 *
 */

public class CRACTICallServiceInitiatedEvent extends CRACTIMessage {

	/**
	 * Public fields hold the fixed-part values; where a trailing comment names a wire type, that
	 * is the width the value is read and written with.
	 */
	public int monitorID;
	public int      peripheralID;
	public int      peripheralType;             /* USHORT */
	public int      connectionDeviceIDType;     /* USHORT */
	public int connectionCallID;    /* UINT, Connection Call ID for call being operated upon */
	public int lineHandle;      /* USHORT */
	public int lineType;        /* USHORT */
	public int serviceNumber;    /* UINT, (Called) Service number */
	public int serviceID;        /* UINT */
	public int skillGroupNumber; /* UINT */
	public int skillGroupID;     /* UINT */

	public int skillGroupPriority;   /* USHORT */
	public int callingDeviceType;


	public int localConnectionState; /* USHORT */
	public int eventCause;
	public String connectionDeviceID; /* UTF8-String */
	public String callingDeviceID; /* UTF8-String */

	/**
	 * Not read by the parser and not written by writeMSG. The value constructor sets fixed
	 * defaults; the parsing constructor leaves them at 0, 0 and null.
	 */
	public int COCConnectionCallID;
	public int COCCallConnectionDeviceIDType;
	public String COCCallConnectionDeviceID;

	/**
	 * Floating fields keyed by tag, in insertion order, which is the order writeMSG sends them.
	 * Putting a tag that is already present replaces its field but keeps its first position.
	 */
	private final Map<Short,CRACTIMessageField> mfields = new java.util.LinkedHashMap<>(20);

	/**
	 * Constructs a CallServiceInitiatedEvent object from a CRACTIMessage Header and an input stream
	 *
	 */

	CRACTICallServiceInitiatedEvent(CRACTIMessageHeader mhdr,
									 CRACTIInputStream in,
									 Integer acmiVersion)  throws IOException, CRACTIInvalidMessageException {
		super(mhdr);

		monitorID = in.readUINT(); // the fixed part in the order writeMSG sends it
		peripheralID = in.readUINT();
		peripheralType = in.readUSHORT();
		connectionDeviceIDType = in.readUSHORT();
		connectionCallID = in.readUINT();
		lineHandle = in.readUSHORT();
		lineType = in.readUSHORT();
		serviceNumber = in.readUINT();
		serviceID = in.readUINT();
		skillGroupNumber = in.readUINT();
		skillGroupID = in.readUINT();
		skillGroupPriority = in.readUSHORT();
		callingDeviceType = in.readUSHORT();
		localConnectionState = in.readUSHORT();
		eventCause = in.readUSHORT();

		// This local list shadows the field map: all floating fields are collected here first,
		// then sorted into this.mfields by tag below.
		List<CRACTIMessageField> mfields = new ArrayList<>(2);
        // Every byte the stream still reports as available is parsed as a floating field, so the
        // stream must hold nothing past this message's fields.
        while ( in.available() > 0 ) {
            mfields.add(in.readMFIELD());
        }
		String monitoredDN = null;

        for (CRACTIMessageField mfield: mfields) {
				// Each known tag is cast to the field class it is expected to have. Tags 25 and 27
				// are kept both as a string and in the map, so a repeated tag leaves its last
				// value in both.
				switch (mfield.tag) {
						case 27:
								callingDeviceID = ((CRACTINStringMessageField)mfield).value;
								this.mfields.put(new Short(mfield.tag), mfield);
								break;
						case 25: // the connection device writeMSG sends
								connectionDeviceID = ((CRACTINStringMessageField)mfield).value;
								this.mfields.put(new Short(mfield.tag), mfield);
								break;
						case 229:
						case 230:
						case 231:
								// accepted (and ignored) from ACMI version 14 on
								if (acmiVersion < 14) {
										// Example: tag 230 with acmiVersion 13 fails here. With
										// version 14 the field is dropped, so it is neither stored
										// nor written back by writeMSG.
										throw new CRACTIInvalidMessageException("message field "+mfield.tagString()+" not supported in this version", 0L, 3);
								}
								break;
						// Remask fields are handed to putField with the map, so writeMSG sends
						// them after any device-ID fields already stored.
						case REMASK_TAG: putField(this.mfields, mfield); break;
						default:
								// Any other tag rejects the whole message.
								throw new CRACTIInvalidMessageException("illegal message field of type: "+mfield.tagString());
				}
		}
		// Only the connection device ID is required; a message without tag 27 leaves
		// callingDeviceID null.
		if ( !this.mfields.containsKey(new Short((short) 25)) ) {
				throw new CRACTIInvalidMessageException("Required Data missing: ", 0L, 6);
		}
	}

	/**
	 * Builds an outbound event with header type 20. Both device IDs are put into the map as UTF-8
	 * fields with a 64 limit, 25 before 27, whatever their values.
	 */
	public CRACTICallServiceInitiatedEvent (int monitorID,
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
											 int localConnectionState,
											 int eventCause,
											 String connectionDeviceID,
											 String callingDeviceID) {

		super(new CRACTIMessageHeader(20));
		this.monitorID               = monitorID;
		this.peripheralID            = peripheralID;
		this.peripheralType          = peripheralType;
		this.connectionDeviceIDType  = connectionDeviceIDType;
		this.connectionCallID        = connectionCallID;
		this.lineHandle              = lineHandle;
		this.lineType                = lineType;
		this.serviceNumber           = serviceNumber;
		this.serviceID               = serviceID;
		this.skillGroupNumber        = skillGroupNumber;
		this.skillGroupID            = skillGroupID;
		this.skillGroupPriority      = skillGroupPriority;
		this.callingDeviceType       = callingDeviceType;
		this.localConnectionState    = localConnectionState;
		this.eventCause              = eventCause;
		this.connectionDeviceID      = connectionDeviceID;
		CRACTIMessageField mfield    = new CRACTIUTF8StringMessageField((short) 25, connectionDeviceID, 64);
		mfields.put(new Short(mfield.tag), mfield);

		this.callingDeviceID         = callingDeviceID;
		mfield = new CRACTIUTF8StringMessageField( (short) 27, callingDeviceID, 64);
		mfields.put(new Short(mfield.tag), mfield);

		// These values are only held on the object; writeMSG does not send them.
		COCConnectionCallID = 0;
		COCCallConnectionDeviceIDType = 65535;
		COCCallConnectionDeviceID = null;
	}

	/** As above, with the call's remasks (one field each). */
	public CRACTICallServiceInitiatedEvent(int monitorID, int peripheralID, int peripheralType, int connectionDeviceIDType, int connectionCallID, int lineHandle, int lineType, int serviceNumber, int serviceID, int skillGroupNumber, int skillGroupID, int skillGroupPriority, int callingDeviceType, int localConnectionState, int eventCause, String connectionDeviceID, String callingDeviceID, List<CRACTIRemaskField> remasks)
	{
	    // Delegating first stores tags 25 and 27, then putFields adds the remasks to the same map,
	    // so they follow the device IDs in send order.
	    this(monitorID, peripheralID, peripheralType, connectionDeviceIDType, connectionCallID, lineHandle, lineType, serviceNumber, serviceID, skillGroupNumber, skillGroupID, skillGroupPriority, callingDeviceType, localConnectionState, eventCause, connectionDeviceID, callingDeviceID);
	    putFields(mfields, remasks);
	}


	/**
	 *
	 * @exception IOException if an I/O error occurs.
	 */

	@Override
	public void writeMSG(CRACTIOutputStream out, int acmiVersion)  throws IOException {
		// The base class writes its part first. The fixed values follow with the exact order and
		// widths the parsing constructor reads them.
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
		// The calling device type goes through writeDeviceType with the version, not through a
		// plain USHORT write.
		writeDeviceType(this.callingDeviceType, out, acmiVersion);
		out.writeUSHORT(this.localConnectionState);
		out.writeUSHORT(this.eventCause);
		// Map order decides wire order; for a value-built event that is 25, 27, then the remasks.
		// The device-ID tags go through writeDeviceId, every other field through writeMFIELD.
		for (CRACTIMessageField mfield: mfields.values()) {
			switch (mfield.tag) {
					case 25:
					case 27:
							writeDeviceId(mfield, out, acmiVersion, false);
							break;
					default:
							out.writeMFIELD(mfield);
			}
		}
	}

	/**
	 * Returns a string representation of the parameters of this object.
	 *
	 * @return a string representation of the parameters of this object.
	 */

	@Override
	public String paramString() {
		// Lists the fixed values and both device IDs; the COC fields and the remasks are not
		// included.
		return super.paramString() +
				", monitorID: " + monitorID +
				", peripheralID: " + peripheralID +
				", peripheralType: " + peripheralType +
				", connectionDeviceIDType: " + connectionDeviceIDType +
				", connectionCallID: " + connectionCallID +
				", lineHandle: " + lineHandle +
				", lineType: " + lineType +
				", serviceNumber: " + serviceNumber +
				", serviceID: " + serviceID +
				", skillGroupNumber: " + skillGroupNumber +
				", skillGroupID: " + skillGroupID +
				", skillGroupPriority: " + skillGroupPriority +
				", callingDeviceType: " + callingDeviceType +
				", localConnectionState: " + localConnectionState +
				", eventCause: " + eventCause +
				", connectionDeviceID: " + connectionDeviceID +
				", callingDeviceID: " + callingDeviceID;
	}

	/**
	 * Returns a short string description of this object.
	 *
	 * @return short string description of this object.
	 */
	@Override
	public String shortDescriptString() {
		// Adds the connection call ID, e.g. " CID: 1234" after the base text.
		return super.shortDescriptString() + " CID: " + this.connectionCallID;
	}



}
