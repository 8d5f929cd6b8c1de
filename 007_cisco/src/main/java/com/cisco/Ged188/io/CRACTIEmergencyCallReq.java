/*
 * Parses an emergency call request from an input stream. After the invoke header it reads
 * peripheral id, call id and device id type, then drains every remaining floating field. Tags 25,
 * 4, 5, 6 and 194 are accepted; string lengths are checked against per-tag limits, and non-empty
 * values are recorded in the mfields map, while any other tag rejects the whole message. That map
 * then decides the final values: agentDevice prefers the instrument over the extension, agentID
 * prefers the long id over the short one, and a pair with neither present throws.
 */
package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** This class defines EmergencyCallReq message.
  */
public class CRACTIEmergencyCallReq extends CRACTIInvokeMessage {

	public final int peripheralID;
	public final int connectionCallID;
	public final int connectionDeviceIDType;
	public final String connectionDeviceID;
	public final String agentID;
	public final String agentDevice;
	
	/**
	 * Keyed by tag as a Short. An entry exists only for a field that arrived non-empty and passed
	 * its length check, which is exactly what the selection steps after parsing test.
	 */
	private final Map mfields = new HashMap(15);
	
	/** Constructor for MFieldMessage */
	CRACTIEmergencyCallReq() {
		peripheralID = 1;
		connectionCallID = -1;
		connectionDeviceIDType = 0;
		connectionDeviceID = null;
        agentDevice = null;
        agentID = null;
	}

	/** Creates a new <code>CRACTIEmergencyCallReq</code> instance. */
	CRACTIEmergencyCallReq(
		CRACTIMessageHeader mhdr,
		CRACTIInputStream in,
		Integer acmiVersion)
		throws IOException, CRACTIInvalidMessageException {
		super(mhdr, in);

		peripheralID = in.readINT();
		connectionCallID = in.readINT();
		connectionDeviceIDType = in.readUSHORT();

		String tmpConnectionDeviceID = null;

		String tmpAgentExtension = null;
		String tmpAgentID = null;
		String tmpAgentInstrument = null;
		String tmpAgentID_Long = null;

		// All fields are collected before any is examined, so a bad tag is only detected after the
		// stream has been fully consumed.
		List mfields = new ArrayList();

		while (in.available() > 0) {
			mfields.add(in.readMFIELD());
		}

		Iterator i = mfields.iterator();
		while (i.hasNext()) {
			CRACTIMessageField mfield = (CRACTIMessageField) i.next();
			switch (mfield.tag) {
				// A null or empty device id is skipped without a length check and leaves no map
				// entry, so it is treated as absent.
				case 25 :
					tmpConnectionDeviceID =
						((CRACTIUTF8StringMessageField) mfield).value;
					if (tmpConnectionDeviceID != null
						&& !tmpConnectionDeviceID.equals("")) {
						if (CRACTIUTF8StringMessageField
							.checkStringLength(
								tmpConnectionDeviceID,
								64)
								== false) {
							// Error code 23 marks an over-length field and is tied to this
							// request's invokeId.
							throw new CRACTIInvalidMessageException(
								"illegal message field lenght: "
									+ mfield.tagString(),
								invokeId,
								23);
						}

						// For a repeated tag, the tmp variable takes the last value even if it is
						// empty, while the map keeps the last non-empty entry.
						this.mfields.put(new Short(mfield.tag), mfield);
					}

					break;
					
				case 4 :
					tmpAgentExtension =
						((CRACTIUTF8StringMessageField) mfield).value;
					if (tmpAgentExtension != null && !tmpAgentExtension.equals("")) {
						if (CRACTIUTF8StringMessageField
							.checkStringLength(
							tmpAgentExtension,
								16)
								== false) {
							throw new CRACTIInvalidMessageException(
								"illegal message field lenght: "
								+ mfield.tagString(),
								invokeId,
								23);
						}

						this.mfields.put(new Short(mfield.tag), mfield);
					}

					break;
					
				case 5 :
					tmpAgentID =
						((CRACTIUTF8StringMessageField) mfield).value;
					if (tmpAgentID != null && !tmpAgentID.equals("")) {
						if (CRACTIUTF8StringMessageField
							.checkStringLength(
								tmpAgentID,
								12)
								== false) {
							throw new CRACTIInvalidMessageException(
								"illegal message field lenght: "
								+ mfield.tagString(),
								invokeId,
								23);
						}

						this.mfields.put(new Short(mfield.tag), mfield);
					}

					break;
					
                case 6 :
					tmpAgentInstrument =
						((CRACTIUTF8StringMessageField) mfield).value;
					if (tmpAgentInstrument != null && !tmpAgentInstrument.equals("")) {
						if (CRACTIUTF8StringMessageField
							.checkStringLength(
								tmpAgentInstrument,
								64)
								== false) {
							throw new CRACTIInvalidMessageException(
								"illegal message field lenght: "
									+ mfield.tagString(),
								invokeId,
								23);
						}

						this.mfields.put(new Short(mfield.tag), mfield);
					}
					break;
					
				// Tag 194 is cast to CRACTIAgentIDLong rather than the UTF8 string field type, and
				// gets no length check here.
				case 194 :
					tmpAgentID_Long =
						((CRACTIAgentIDLong) mfield).value;
					if (tmpAgentID_Long != null && !tmpAgentID_Long.equals("")) {
						this.mfields.put(new Short(mfield.tag), mfield);
								}
					break;
					
				// Error code 3 marks a tag this request does not accept.
				default :
					throw new CRACTIInvalidMessageException("illegal message field of type: "+ mfield.tagString(),
								invokeId,
								3);
			}

		}

        // Example: with tag 4 "1001" and tag 6 "SEP01" both present, agentDevice is "SEP01"; with
        // only tag 4 it is "1001"; with neither, error code 6 is thrown.
        if (this.mfields.containsKey(new Short((short) 6)) ) {
			agentDevice = tmpAgentInstrument;
		}
		else if (this.mfields.containsKey(new Short((short) 4)) ) {
			agentDevice = tmpAgentExtension;
		 }
		else {
            throw new CRACTIInvalidMessageException(
                                "Required Data missing: One of AgentInstrument or AgentExtension is required",
                               invokeId,
                               6);
        }

		// The same preference applies to the agent id: tag 194 over tag 5, otherwise error code 6.
		if (this.mfields.containsKey(new Short((short) 194)) ) {
			agentID = tmpAgentID_Long;
		}
		else if (this.mfields.containsKey(new Short((short) 5)) ) {
			agentID = tmpAgentID;
		 }
		else {
            throw new CRACTIInvalidMessageException(
                                "Required Data missing: One of AgentID or AgentID_Long is required",
                               invokeId,
                               6);
        }


		// The device id is optional: without a non-empty tag 25 it stays null instead of throwing.
		if (this.mfields.containsKey(new Short((short) 25)) ) {
			connectionDeviceID = tmpConnectionDeviceID;
		}
		else {
        connectionDeviceID = null;
        }

	}

	/** Returns string description of this message's parameters. */
	public String paramString() {
		return super.paramString() + "ConnectionCallID = " + connectionCallID + ", " +
			       "ConnectionDeviceIDType = " + connectionDeviceIDType + ", " +
			       "ConnectionDeviceID = " + connectionDeviceID + ", " +
                   "AgentDevice = " + agentDevice + ", " +
                   "AgentID = " + agentID;
	}

}
