package com.cisco.Ged188.io;

import com.cisco.Ged188.CRACTIInvalidMessageException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class abstracts a EQ_Set_Agent_State message.
 */

public class CRACTISetAgentStateReq extends CRACTIInvokeMessage {

	/** The Peripheral ID. */
	public final int peripheralID;

	/** The new Agent State. */
	public final int agentState;

	/** The Agent Work Mode. */
	public final int agentWorkMode;

	/** The Number of Skill Groups. */
	public final int numSkillGroups;

	/** The Event Reason Code. */
	public final int eventReasonCode;

	/** The Forced Flag. */
	public final short forcedFlag;

	/** The service request. */
	public final int serviceRequest;

	/** Agent ID. */
	public final String agentID;

	/** Agent DN. */
	public final String agentDN;

	/** Agent Password. */
	public final String agentPwd;

	/** The terminal the agent logs in on (tag 232), when the extension is shared by several. */
	public final String agentActiveTerminal;

	/** The message fields. */
	private final Map mfields = new HashMap(15);

	/**
	 * Generic constructor used in restoring a message instance.
	 */
	CRACTISetAgentStateReq() {
		peripheralID = 1;
		agentState = -1;
		agentWorkMode = 0;
		numSkillGroups = 0;
		eventReasonCode = -1;
		forcedFlag = 0;

		agentID = null;
		agentDN = null;
		agentPwd = null;
		serviceRequest = 0;
		agentActiveTerminal = null;
	}

	/**
	 * Constructor used in creating a message instance by parsing the raw
	 * message.
	 * 
	 * @param mhdr
	 *            the message header.
	 * @param in
	 *            the input stream to read the message from.
	 * @param acmiVersion
	 *            the ACMI Protocol Version.
	 * @throws IOException
	 *             if any I/O Exception occurs.
	 * @throws CRACTIInvalidMessageException
	 *             if any parsing error occurs.
	 */
	CRACTISetAgentStateReq(CRACTIMessageHeader mhdr, CRACTIInputStream in, Integer acmiVersion)
		throws IOException, CRACTIInvalidMessageException {
		super(mhdr, in);

		int agentState = -1;

		peripheralID = in.readUINT();
		// This writes the local declared above, which shadows the final field; the field is set
		// only by the state switch at the end of the constructor.
		agentState = in.readUSHORT();
		agentWorkMode = in.readUSHORT();
		numSkillGroups = in.readUSHORT();
		eventReasonCode = in.readUSHORT();
		forcedFlag = in.readUCHAR();

		// The service request is on the wire only from version 12, so this must stay in step with
		// the version check in writeMSG.
		if (acmiVersion.intValue() >= 12) {
			serviceRequest = in.readUINT();
		}
		else {
			serviceRequest = 0;
		}

		String agentID = null;
		String agentID_long = null;
		String agentDN = null;
		byte[] agentPwd = null;
		String agentActiveTerminal = null;

		// Read all Message Fields
		List mfields = new ArrayList();
		// Every remaining byte of the stream is consumed as message fields.
		while (in.available() > 0) {
			mfields.add(in.readMFIELD());
		}

		// Check for presence of Mandatory Message Fields
		CRACTIMessageField mfield;

		for (Iterator iterator = mfields.iterator(); iterator.hasNext();) {
			mfield = (CRACTIMessageField) iterator.next();
			switch (mfield.tag) {

				case 5:
					agentID = ((CRACTIUTF8StringMessageField) mfield).value;

					// A null or empty agent ID is not recorded, so the presence check below treats
					// it as missing.
					if ((agentID != null) && !agentID.equals("")) {
						if (!CRACTIUTF8StringMessageField.checkStringLength(agentID, 12))
							throw new CRACTIInvalidMessageException(
								"illegal message field lenght: " + mfield.tagString(),
								invokeId,
								23);

						// If a tag repeats, the later field replaces the earlier one here and in
						// the local value.
						this.mfields.put(new Short(mfield.tag), mfield);
					}//if agentID
					break;

				case 194:
					agentID_long = ((CRACTIAgentIDLong) mfield).value;

					if ((agentID_long != null) && !agentID_long.equals("")) {
						this.mfields.put(new Short(mfield.tag), mfield);
					}//if agentID_long
					break;

				case 6:
					agentDN = ((CRACTIUTF8StringMessageField) mfield).value;

					if ((agentDN != null) && !agentDN.equals("")) {
						if (!CRACTIUTF8StringMessageField.checkStringLength(agentDN, 32))
							throw new CRACTIInvalidMessageException(
								"illegal message field lenght: " + mfield.tagString(),
								invokeId,
								23);

						this.mfields.put(new Short(mfield.tag), mfield);
					}//if agentDN
					break;

				case 49:
					// The password is kept as raw bytes, with no length check.
					agentPwd = ((CRACTIUnspecMessageField) mfield).value;
					this.mfields.put(new Short(mfield.tag), mfield);
					break;

				case 232:
					agentActiveTerminal = ((CRACTIUTF8StringMessageField) mfield).value;
					this.mfields.put(new Short(mfield.tag), mfield);
					break;

				// These tags are accepted but not stored, so writeMSG never sends them back.
				case 62:
				case 64:
				case 68:
				case 69:
					// Accepted but not evaluated.
					break;

				default:
					// Any other tag rejects the whole message with code 3.
					throw new CRACTIInvalidMessageException(
						"illegal message field of type: " + mfield.tagString(),
						invokeId,
						3);
			} // switch
		} // for
		this.agentActiveTerminal = agentActiveTerminal;

		// agent dn
		if (this.mfields.containsKey(new Short((short) 6))) {
			this.agentDN = agentDN;
		} // if
		else {
			this.agentDN = null;
			// A missing agent DN is allowed only when the forced flag is 2.
			if (forcedFlag != 2)
				throw new CRACTIInvalidMessageException(
					"Required Data missing: AgentDN",
					invokeId,
					6);
		} // else

		// agent id
		if (this.mfields.containsKey(new Short((short) 194))) {
			this.agentID = agentID_long;
		} // if
		else if (this.mfields.containsKey(new Short((short) 5))) {
			this.agentID = agentID;
		} // if
		else
			throw new CRACTIInvalidMessageException(
				"Required Data missing: AgentID or AgentID_Long",
				invokeId,
				6);

		// agent password, without a trailing NUL byte
		if (this.mfields.containsKey(new Short((short) 49))) {
			int passwdLen = agentPwd.length;
			// Only one trailing zero byte is dropped: 7 bytes ending in 0 decode as 6 bytes, and
			// an empty array gives an empty string.
			int usedLength = (passwdLen > 0 && agentPwd[passwdLen - 1] == 0) ? (passwdLen - 1) : passwdLen;
			String strPasswd = new String(agentPwd, 0, usedLength, "UTF-8");
			this.agentPwd = strPasswd;
		} // if
		else
			this.agentPwd = null;

		// Raw states 5 and 6 both become 5; any other value outside 0 to 3, for example 4, rejects
		// the whole message with code 8.
		switch (agentState) {

			case 0 :
				this.agentState = 0;
				break;

			case 1 :
				this.agentState = 1;
				break;

			case 2 :
				this.agentState = 2;
				break;

			case 3 :
				this.agentState = 3;
				break;

			case 5 :
			case 6 :
				this.agentState = 5;
				break;

			default :
				throw new CRACTIInvalidMessageException(
					"Invalid State Specified: " + agentState,
					invokeId,
					8);
		}//switch
	}

	/**
	 * Instantiates a new EQ_Set_Agent_State message.
	 * 
	 * @param invokeId
	 *            the invoke ID.
	 * @param agentState
	 *            the new Agent State.
	 * @param eventReasonCode
	 *            the Event Reason Code.
	 * @param forcedFlag
	 *            the Forced Flag.
	 * @param agentID
	 *            the Agent ID.
	 * @param agentDN
	 *            the Agent DN.
	 * @param agentPwd
	 *            the Agent Password.
	 */
	public CRACTISetAgentStateReq(
		long invokeId,
		int agentState,
		int eventReasonCode,
		short forcedFlag,
		String agentID,
		String agentDN,
		String agentPwd) {
		super(new CRACTIMessageHeader(38), invokeId);

		peripheralID = 1;
		agentWorkMode = 0;
		numSkillGroups = 0;

		this.agentState = agentState;
		this.eventReasonCode = eventReasonCode;
		this.forcedFlag = forcedFlag;
		serviceRequest = 0;

		// Store Agent ID and insert into mandatory fields
		this.agentID = agentID;
		// This constructor always sends the agent ID as the long form, never as tag 5.
		CRACTIMessageField mfield = new CRACTIAgentIDLong(agentID);
		mfields.put(new Short(mfield.tag), mfield);
		
		// Store Agent DN and insert into mandatory fields
		this.agentDN = agentDN;
		// The agent DN field is always added, even when the value is null.
		mfield = new CRACTIUTF8StringMessageField((short) 6, agentDN);
		mfields.put(new Short(mfield.tag), mfield);

		// Store Password and insert into mandatory fields
		this.agentPwd = agentPwd;
		this.agentActiveTerminal = null;

		if (agentPwd != null) {
			mfield = new CRACTIUTF8StringMessageField((short) 49, agentPwd);
			mfields.put(new Short(mfield.tag), mfield);
		}//if agentPwd
	}//constructor

	/**
	 * Writes the message to the ACMI stream.
	 * 
	 * @param out
	 *            the output stream to write the message to.
	 * @param acmiVersion
	 *            the ACMI Protocol Version.
	 * @throws IOException
	 *             if any I/O Exception occurs.
	 */
	@Override
	public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {
		super.writeMSG(out, acmiVersion);

		out.writeINT(peripheralID);
		out.writeUSHORT(agentState);
		out.writeUSHORT(agentWorkMode);
		out.writeUSHORT(numSkillGroups);
		out.writeUSHORT(eventReasonCode);
		out.writeUCHAR(forcedFlag);

		if (acmiVersion >= 12) {
			out.writeUINT(serviceRequest);
		}

		CRACTIMessageField mfield;
		// Fields go out in HashMap iteration order, not in the order they were received, and only
		// stored tags are written.
		for (Iterator iterator = mfields.values().iterator(); iterator.hasNext();) {
			mfield = (CRACTIMessageField) iterator.next();
			out.writeMFIELD(mfield);
		}
	}

	/**
	 * Returns a String representation of this CRACTISetAgentStateReq instance.
	 * This method is intended to be used only for debugging purposes, and the
	 * content and format of the returned string may vary between
	 * implementations.
	 * 
	 * @return a String representation of this CRACTISetAgentStateReq instance.
	 */
	@Override
	public String paramString() {
		return super.paramString()
			+ ",agentState="
			+ CRACTIMessageConstants.AGENT_STATE_CODE.toString(agentState)
			+ ",eventReasonCode="
			+ eventReasonCode
			+ ",forcedFlag="
			+ (forcedFlag == 0 ? "False" : "True")
			+ ",agentID="
			+ agentID
			+ ",agentDN="
			+ agentDN
			+ ",agentPwd=*****";
	}
}//class CRACTISetAgentStateReq
