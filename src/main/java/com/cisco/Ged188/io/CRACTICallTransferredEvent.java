/*
 * Carries a call-transferred event as a message with header type 18: seventeen fixed values, four
 * device-ID string fields, and for each connected party a call ID, a device type and a device ID.
 * The value constructor keeps the four device IDs in a tag-keyed map and the per-party fields in a
 * separate list, because per-party tags repeat and a map keyed by tag holds only one field per
 * tag. The parsing constructor reads the fixed values with readFixed, passes both collections to
 * readParties, then pulls the typed values back out by tag. writeMSG sends the fixed part, then
 * the map, then the list.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is used to send an CallTransferred event to CRA.
 *
 * @see     CRACTIMessage
 *
 */

public class CRACTICallTransferredEvent extends CRACTIMessage {
	/**
	 * The fields are final, so every constructor must assign each one; the no-argument constructor
	 * uses -1 and null as unset markers.
	 */
	public final int monitorID;
	public final int primaryDeviceIDType;
	public final int peripheralID;
	public final int peripheralType;
	public final int primaryCallID;
	public final int lineHandle;
	public final int lineType;
	public final int skillGroupNumber;
	public final int skillGroupID;
	public final int skillGroupPriority;
	public final int numParties;
	public final int secondaryDeviceIDType;
	public final int secondaryCallID;
	public final int transferringDeviceType;
	public final int transferredDeviceType;

	public final int localConnectionState;
	public final int eventCause;
	public final String primaryDeviceID;
	public final String secondaryDeviceID;
	public final String transferringDeviceID;
	public final String transferredDeviceID;

	public final int connectedPartyCallID;
	public final int connectedPartyDeviceType;
	/**
	 * Not final. The value constructor stores the caller's array itself and writes empty strings
	 * into its null entries.
	 */
	public String[] connectedPartyDevices = null;

	/**
	 * Device-ID fields 35, 36, 42 and 43 in insertion order, followed by any remasks added later.
	 */
	private final Map<Short, CRACTIMessageField> mfields = new LinkedHashMap<>(15);
	/**
	 * Holds tags 39, 40 and 41 once per party; the value constructor adds them in that order for
	 * each party.
	 */
	private List<CRACTIMessageField> extraFields = new ArrayList<>(6);  // per-party connected device fields

	/**
	 * Constructs an empty CallTransferredEvent object with all values unset (-1 / null).
	 *
	 */

	CRACTICallTransferredEvent()  {
		// Calls the base class's no-argument constructor, so no header is set, and gives every
		// value -1 or null.
		this.monitorID     = -1;
		this.peripheralID  = -1;
		this.peripheralType  = -1;
		this.primaryDeviceIDType = -1;
		this.primaryCallID = -1;
		this.lineHandle    = -1;
		this.lineType      = -1;
		this.skillGroupNumber = -1;
		this.skillGroupID  = -1;
		this.skillGroupPriority = -1;
		this.numParties    = -1;
		this.secondaryDeviceIDType = -1;
		this.secondaryCallID = -1;
		this.transferringDeviceType = -1;
		this.transferredDeviceType = -1;
		this.localConnectionState = -1;
		this.eventCause    = -1;
		this.primaryDeviceID = null;
		this.secondaryDeviceID = null;
		this.transferringDeviceID = null;
		this.transferredDeviceID = null;
		this.connectedPartyCallID = -1;
		this.connectedPartyDeviceType = -1;
		this.connectedPartyDevices = null;
	}

	public CRACTICallTransferredEvent (int monitorID,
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
									  int transferringDeviceType,
									  int transferredDeviceType,

									  int localConnectionState,
									  int eventCause,
									  String primaryDeviceID,
									  String secondaryDeviceID,
									  String transferringDeviceID,
									  String transferredDeviceID,
									  int connectedPartyCallID,
									  int connectedPartyDeviceType,
									  String[] connectedPartyDevices
									  ) throws CRACTIInvalidMessageException {

		// Header type 18 marks this as the call-transferred message.
		super(new CRACTIMessageHeader(18));
		this.monitorID               = monitorID;
		this.peripheralID            = peripheralID;
		this.peripheralType          = peripheralType;
		this.primaryDeviceIDType     = primaryDeviceIDType;
		this.primaryCallID           = primaryCallID;
		this.lineHandle              = lineHandle;
		this.lineType                = lineType;
		this.skillGroupNumber         = skillGroupNumber;
		this.skillGroupID             = skillGroupID;
		this.skillGroupPriority      = skillGroupPriority;
		this.numParties              = numParties;
		this.secondaryDeviceIDType   = secondaryDeviceIDType;
		this.secondaryCallID         = secondaryCallID;
		this.transferringDeviceType  = transferringDeviceType;
		this.transferredDeviceType   = transferredDeviceType;
		this.localConnectionState    = localConnectionState;
		this.eventCause              = eventCause;

		CRACTIMessageField mfield    = null;
		// A null device ID becomes an empty string before its field is built, so the stored string
		// and the field agree, and paramString never prints null for these four.
		if (primaryDeviceID == null) { this.primaryDeviceID = ""; } else { this.primaryDeviceID = primaryDeviceID; }
		mfield    = new CRACTIUTF8StringMessageField((short) 35, this.primaryDeviceID, 64);
		mfields.put(new Short(mfield.tag), mfield);

		if (secondaryDeviceID == null) { this.secondaryDeviceID = ""; } else { this.secondaryDeviceID = secondaryDeviceID; }
		mfield    = new CRACTIUTF8StringMessageField((short) 36, this.secondaryDeviceID, 64);
		mfields.put(new Short(mfield.tag), mfield);

		if (transferringDeviceID == null) { this.transferringDeviceID = ""; } else { this.transferringDeviceID = transferringDeviceID; }
		mfield    = new CRACTIUTF8StringMessageField((short) 42, this.transferringDeviceID, 64);
		mfields.put(new Short(mfield.tag), mfield);

		if (transferredDeviceID == null) { this.transferredDeviceID = ""; } else { this.transferredDeviceID = transferredDeviceID; }
		mfield    = new CRACTIUTF8StringMessageField((short) 43, this.transferredDeviceID, 64);
		mfields.put(new Short(mfield.tag), mfield);

		this.connectedPartyCallID = connectedPartyCallID;
		this.connectedPartyDeviceType = connectedPartyDeviceType;
		this.connectedPartyDevices = connectedPartyDevices;
		// Per-party fields are built only when the array length equals numParties. Example:
		// numParties 2 with {"a", null} gives six list entries, 39, 40, 41, 39, 40, 41; both
		// triples carry the same call ID and device type, with device IDs "a" and "". numParties 0
		// with an empty array adds none.
		if (connectedPartyDevices != null && numParties == connectedPartyDevices.length) {
			for (int k=0; k<numParties; k++) {
				mfield = new CRACTIUnsignedIntMessageField((short) 39, new Integer(this.connectedPartyCallID));
				this.extraFields.add(mfield);
				mfield = new CRACTIUnsignedShortMessageField((short) 40, new Integer(connectedPartyDeviceType));
				this.extraFields.add(mfield);
				// Writes the empty string back into the caller's array, which this object also
				// references.
				if (connectedPartyDevices[k] == null) { connectedPartyDevices[k] = ""; }
				mfield    = new CRACTIUTF8StringMessageField((short) 41, connectedPartyDevices[k], 64);
				this.extraFields.add(mfield);
			}
		} else {
			// With a null array or a length mismatch, the call ID and device type are put in the
			// map unless they are -1. Construction then ends with the exception below, so no
			// object is returned to the caller.
			if (connectedPartyCallID != -1) {
				mfield    = new CRACTIUnsignedIntMessageField((short) 39, new Integer(this.connectedPartyCallID));
				mfields.put(new Short(mfield.tag), mfield);
			}
			if (connectedPartyDeviceType != -1) {
				mfield    = new CRACTIUnsignedShortMessageField((short) 40,
																new Integer(connectedPartyDeviceType));
				mfields.put(new Short(mfield.tag), mfield);
			}
			throw new CRACTIInvalidMessageException("invlaid data field 'connectedPartyDevices'", 0L, 6);
		}
	}

	/** As above, with the call's remasks (one field each). */
	public CRACTICallTransferredEvent(int monitorID, int peripheralID, int peripheralType, int primaryDeviceIDType, int primaryCallID, int lineHandle, int lineType, int skillGroupNumber, int skillGroupID, int skillGroupPriority, int numParties, int secondaryDeviceIDType, int secondaryCallID, int transferringDeviceType, int transferredDeviceType, int localConnectionState, int eventCause, String primaryDeviceID, String secondaryDeviceID, String transferringDeviceID, String transferredDeviceID, int connectedPartyCallID, int connectedPartyDeviceType, String[] connectedPartyDevices, List<CRACTIRemaskField> remasks) throws CRACTIInvalidMessageException
	{
	    // The delegated constructor's exception passes through unchanged. On success, putFields
	    // adds the remasks to the map after the four device IDs.
	    this(monitorID, peripheralID, peripheralType, primaryDeviceIDType, primaryCallID, lineHandle, lineType, skillGroupNumber, skillGroupID, skillGroupPriority, numParties, secondaryDeviceIDType, secondaryCallID, transferringDeviceType, transferredDeviceType, localConnectionState, eventCause, primaryDeviceID, secondaryDeviceID, transferringDeviceID, transferredDeviceID, connectedPartyCallID, connectedPartyDeviceType, connectedPartyDevices);
	    putFields(mfields, remasks);
	}


	/** Reads the fixed part and the floating fields in the order writeMSG sends them. */
	CRACTICallTransferredEvent(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion) throws IOException {
		super(mhdr);
		// The format string has one letter per fixed value. Its I/S pattern and order match the
		// UINT and USHORT writes in writeMSG, and v is indexed in that same order.
		final int[] v = readFixed(in, "IISSISSIISSSISSSS");
		monitorID = v[0]; peripheralID = v[1]; peripheralType = v[2]; primaryDeviceIDType = v[3];
		primaryCallID = v[4]; lineHandle = v[5]; lineType = v[6]; skillGroupNumber = v[7]; skillGroupID = v[8];
		skillGroupPriority = v[9]; numParties = v[10]; secondaryDeviceIDType = v[11]; secondaryCallID = v[12];
		transferringDeviceType = v[13]; transferredDeviceType = v[14]; localConnectionState = v[15]; eventCause = v[16];
		// readParties gets the stream and both collections. The four strings are then taken from
		// the map by tag with text, and the call ID and device type from the per-party list with
		// number.
		connectedPartyDevices = readParties(in, mfields, extraFields);
		primaryDeviceID = text(mfields, 35);
		secondaryDeviceID = text(mfields, 36);
		transferringDeviceID = text(mfields, 42);
		transferredDeviceID = text(mfields, 43);
		connectedPartyCallID = number(extraFields, 39);
		connectedPartyDeviceType = number(extraFields, 40);
	}

	/**
	 *
	 * @exception IOException if an I/O error occurs.
	 */

	@Override
	public void writeMSG(CRACTIOutputStream out, int acmiVersion)  throws IOException {
		// The fixed part mirrors the readFixed pattern. The four device types go through
		// writeDeviceType with the version, the rest through plain UINT or USHORT writes.
		super.writeMSG(out, acmiVersion);
		out.writeUINT(this.monitorID);
		out.writeUINT(this.peripheralID);
		out.writeUSHORT(this.peripheralType);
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
		writeDeviceType(this.transferringDeviceType, out, acmiVersion);
		writeDeviceType(this.transferredDeviceType, out, acmiVersion);
		out.writeUSHORT(this.localConnectionState);
		out.writeUSHORT(this.eventCause);
		// Map fields go out in insertion order. The four device-ID tags use writeDeviceId; remasks
		// and any other tag use writeMFIELD.
		for (CRACTIMessageField field: mfields.values()) {
			try {
				switch (field.tag) {
						case 35:
						case 36:
						case 43:
						case 42:
								writeDeviceId(field, out, acmiVersion, false);
								break;
						default:
								out.writeMFIELD(field);
				}
			}
			catch (IOException e) {
				// The rethrown exception carries the failing tag and the cause's text only, not
				// the cause object itself.
				throw new IOException("Unable to write floating field: " + field.tagString() +"Nested Exception is: " + e.toString()); }
		}
		/* for these list items, deviceIds are written in sequence */
		for (CRACTIMessageField field: extraFields) {
			try {
				// Tag 41 is written as a device ID, tag 40 through writeDeviceType, and tag 39 as
				// a plain field. A list built by the value constructor sends them 39, 40, 41 for
				// each party.
				switch (field.tag) {
						case 41:
								writeDeviceId(field, out, acmiVersion, false);
								break;
						case 40:
								writeDeviceType(field, out, acmiVersion);
								break;
						default:
								out.writeMFIELD(field);
				}
			}
			catch (IOException e) {
				throw new IOException("Unable to write floating field: " + field.tagString() +"Nested Exception is: " + e.toString());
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
		StringBuffer tmp = new StringBuffer();
		// With no device array, the call ID and device type are printed once, followed by the
		// literal text "null".
		if (connectedPartyDevices == null) {
			tmp.append(", connectedPartyCallID: "+this.connectedPartyCallID);
			tmp.append(", connectedPartyDeviceType: "+this.connectedPartyDeviceType);
			tmp.append("null");
		} else {
			// The call ID and device type are repeated with each device, so two devices print two
			// triples.
			for (int k=0; k < connectedPartyDevices.length; k++) {
				tmp.append(", connectedPartyCallID: "+this.connectedPartyCallID);
				tmp.append(", connectedPartyDeviceType: "+this.connectedPartyDeviceType);
				tmp.append(", connectedPartyDeviceID: "+this.connectedPartyDevices[k]);
			}
		}
		return super.paramString() +
				", monitorID: " + monitorID +
				", peripheralID: " + peripheralID +
				", peripheralType: " + peripheralType +
				", primaryDeviceIDType: " + primaryDeviceIDType +
				", primaryCallID: " + primaryCallID +
				", lineHandle: " + lineHandle +
				", lineType: " + lineType +
				", skillGroupNumber: " + skillGroupNumber +
				", skillGroupID: " + skillGroupID +
				", skillGroupPriority: " + skillGroupPriority +
				", numParties: " + numParties +
				", secondaryDeviceIDType: " + secondaryDeviceIDType +
				", secondaryCallID: " + secondaryCallID +
				", transferringDeviceType: " + transferringDeviceType +
				", transferredPartyDeviceType: " + transferredDeviceType +
				", localConnectionState: " + localConnectionState +
				", eventCause: " + eventCause +
				", primaryDeviceID: " + primaryDeviceID +
				", secondaryDeviceID: " + secondaryDeviceID +
				", transferringDeviceID: " + transferringDeviceID +
				", transferredDeviceID: " + transferredDeviceID +
				/* possible connected party entry/ies */
				tmp.toString();
	}

	/**
	 * Returns a short string description of this object.
	 *
	 * @return short string description of this object.
	 */

	@Override
	public String shortDescriptString() {
		// Identifies the transfer by both call IDs, primary then secondary.
		return super.shortDescriptString() + " pCID: " + primaryCallID + ", sCID: " + secondaryCallID;
	}

}
