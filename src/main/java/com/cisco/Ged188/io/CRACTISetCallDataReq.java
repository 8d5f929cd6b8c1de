/*
 * Builds, reads and writes a set-call-data request made of a fixed block of nine integers followed
 * by a run of tagged fields. Each typed constructor copies its arguments into members and, for
 * every non-null optional value, adds a field to mfields. The stream constructor reads the fixed
 * block in the same order writeMSG writes it, then checks each tagged field and files it both in a
 * member and in mfields. writeMSG sends the fixed block and then whatever mfields holds, so
 * mfields, not the members, decides what goes on the wire. getParams and the Hashtable constructor
 * use the same key names, so a request can go to a table and back.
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

public class CRACTISetCallDataReq extends
		CRACTIInvokeMessage implements CRACTIMessageConstants, CRACTIECCEvent {

	/**
	 * The nine ints below form the fixed block; writeMSG writes them and the stream constructor
	 * reads them in this declaration order.
	 */
	private int peripheralID;
	private int connectionDeviceIDType;
	private int connectionCallID;
	/**
	 * Count of named variables sent in the fixed block; the stream constructor rejects a message
	 * carrying more tag-82 fields than this, but not fewer.
	 */
	private int numNamedVars;
	private int numNamedArrays;
	private int callType;
	private int calledPartyDisposition;
	private int campaignID;
	private int queryRuleID;
	private String connectionDeviceID;
	private String customerPhoneNumber;
	private String customerAccountNumber;
	/**
	 * The String and byte[] members mirror mfields for getParams and paramString; each stays null
	 * unless given or read.
	 */
	private String ani = null;
	private byte[] userToUserInfo = null;
	private String callerEnteredDigits = null;
	private String callVar1 = null;
	private String callVar2 = null;
	private String callVar3 = null;
	private String callVar4 = null;
	private String callVar5 = null;
	private String callVar6 = null;
	private String callVar7 = null;
	private String callVar8 = null;
	private String callVar9 = null;
	private String callVar10 = null;
	private String callWrapupData = null;
	private int routerCallKeyDay;
	private int routerCallKeyCallId;
	private int routerCallKeySequenceN;
	/**
	 * Maps a named variable to its value or a named array to a List; it starts empty and is only
	 * ever replaced by a non-null map, so it is never null.
	 */
	private HashMap<String, Object> expVars = new HashMap<String, Object>(2);
	/**
	 * Keyed by tag; repeated wrap-up data, named variables and arrays go under keys above 255.
	 * This map, not the member fields, is what writeMSG sends, and HashMap iteration gives no
	 * fixed tag order.
	 */
	private final Map<Short, CRACTIMessageField> mfields = new java.util.LinkedHashMap<Short, CRACTIMessageField>(
			17);

	/**
	 * Leaves mfields empty, so writeMSG throws until a tag-25 field is added through getMFieldMap.
	 */
	CRACTISetCallDataReq() {
	}

	/**
	 * Each optional argument that is null is left out of mfields entirely, rather than sent as an
	 * empty field.
	 */
	public CRACTISetCallDataReq(int peripheralID,
			int connectionDeviceIDType, int connectionCallID, int numNamedVars,
			int numNamedArrays, int callType, int calledPartyDisposition,
			int campaignID, int queryRuleID, String connectionDeviceID,
			String customerPhoneNumber, String customerAccountNumber,
			String ani, byte[] userToUserInfo, String callerEnteredDigits,
			String callVar1, String callVar2, String callVar3,
			String callVar4, String callVar5, String callVar6,
			String callVar7, String callVar8, String callVar9,
			String callVar10, String callWrapupData,
			HashMap<String, Object> expVars, long invokeID) {

		super(new CRACTIMessageHeader(26), invokeID);

		this.peripheralID = peripheralID;
		this.connectionDeviceIDType = connectionDeviceIDType;
		this.connectionCallID = connectionCallID;
		this.numNamedVars = numNamedVars;
		this.numNamedArrays = numNamedArrays;
		this.callType = callType;
		this.calledPartyDisposition = calledPartyDisposition;
		this.campaignID = campaignID;
		this.queryRuleID = queryRuleID;

		CRACTIMessageField mfield;

		// required param
		this.connectionDeviceID = connectionDeviceID;
		mfield = new CRACTIUTF8StringMessageField((short) 25,
				connectionDeviceID, 64);
		// Added even when connectionDeviceID is null, so writeMSG's check for tag 25 is met by
		// every request built here; 64 is the same limit the stream constructor applies to tag 25.
		mfields.put(new Short(mfield.tag), mfield);

		// optional params
		if (customerPhoneNumber != null) {
			this.customerPhoneNumber = customerPhoneNumber;
			// The limits passed here (20, 32, 40, and 64 above) are the same per tag as those in
			// the stream constructor's switch.
			mfield = new CRACTIUTF8StringMessageField(
					(short) 95, customerPhoneNumber, 20);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (customerAccountNumber != null) {
			this.customerAccountNumber = customerAccountNumber;
			mfield = new CRACTIUTF8StringMessageField(
					(short) 96, customerAccountNumber, 32);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (ani != null) {
			this.ani = ani;
			mfield = new CRACTIUTF8StringMessageField((short) 8,
					ani, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (userToUserInfo != null) {
			// Exactly 131 bytes is accepted; a 132-byte array throws before any member or field is
			// set for it.
			if (userToUserInfo.length > 131)
				throw new IllegalArgumentException("exceeds the maximum length");
			
			// The array is kept by reference in both the member and the field, so later changes by
			// the caller show up in what is sent.
			this.userToUserInfo = userToUserInfo;
			mfield = new CRACTIUnspecMessageField((short) 9,
					userToUserInfo);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (callerEnteredDigits != null) {
			this.callerEnteredDigits = callerEnteredDigits;
			mfield = new CRACTIUTF8StringMessageField(
					(short) 12, callerEnteredDigits, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (callVar1 != null) {
			this.callVar1 = callVar1;
			mfield = new CRACTIUTF8StringMessageField((short) 13,
					callVar1, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (callVar2 != null) {
			this.callVar2 = callVar2;
			mfield = new CRACTIUTF8StringMessageField((short) 14,
					callVar2, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (callVar3 != null) {
			this.callVar3 = callVar3;
			mfield = new CRACTIUTF8StringMessageField((short) 15,
					callVar3, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (callVar4 != null) {
			this.callVar4 = callVar4;
			mfield = new CRACTIUTF8StringMessageField((short) 16,
					callVar4, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (callVar5 != null) {
			this.callVar5 = callVar5;
			mfield = new CRACTIUTF8StringMessageField((short) 17,
					callVar5, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (callVar6 != null) {
			this.callVar6 = callVar6;
			mfield = new CRACTIUTF8StringMessageField((short) 18,
					callVar6, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (callVar7 != null) {
			this.callVar7 = callVar7;
			mfield = new CRACTIUTF8StringMessageField((short) 19,
					callVar7, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (callVar8 != null) {
			this.callVar8 = callVar8;
			mfield = new CRACTIUTF8StringMessageField((short) 20,
					callVar8, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (callVar9 != null) {
			this.callVar9 = callVar9;
			mfield = new CRACTIUTF8StringMessageField((short) 21,
					callVar9, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (callVar10 != null) {
			this.callVar10 = callVar10;
			mfield = new CRACTIUTF8StringMessageField((short) 22,
					callVar10, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (callWrapupData != null) {
			this.callWrapupData = callWrapupData;
			// A single String wrap-up value goes in under tag 46 like the other strings; the list
			// form goes in through putFields instead.
			mfield = new CRACTIUTF8StringMessageField((short) 46,
					callWrapupData, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}

		// A null argument keeps the empty default map. A non-null map is stored by reference, so
		// later changes by the caller are visible here; what it holds now goes into mfields as
		// named variables and arrays, and their counts replace the two given.
		if (expVars != null) {
			this.expVars = expVars;
			insertExpVars(this, expVars);
		}
	}

	/** As above, with the wrap-up data as a list (one field each). */
	public CRACTISetCallDataReq(int peripheralID, int connectionDeviceIDType, int connectionCallID, int numNamedVars, int numNamedArrays, int callType, int calledPartyDisposition, int campaignID, int queryRuleID, String connectionDeviceID, String customerPhoneNumber, String customerAccountNumber, String ani, byte[] userToUserInfo, String callerEnteredDigits, String callVar1, String callVar2, String callVar3, String callVar4, String callVar5, String callVar6, String callVar7, String callVar8, String callVar9, String callVar10, List<String> callWrapupData, HashMap<String, Object> expVars, long invokeID)
	{
	    // The cast to String picks the String overload, because a bare null would match both
	    // constructors; the callWrapupData member therefore stays null on this path.
	    this(peripheralID, connectionDeviceIDType, connectionCallID, numNamedVars, numNamedArrays, callType, calledPartyDisposition, campaignID, queryRuleID, connectionDeviceID, customerPhoneNumber, customerAccountNumber, ani, userToUserInfo, callerEnteredDigits, callVar1, callVar2, callVar3, callVar4, callVar5, callVar6, callVar7, callVar8, callVar9, callVar10, (String) null, expVars, invokeID);
	    // Runs after delegation, so the list's fields follow every other field in mfields and are
	    // written after them.
	    putFields(mfields, callWrapupData);
	}

	public CRACTISetCallDataReq(CRACTIMessageHeader mhdr, CRACTIInputStream in,
			Integer acmiVersion) throws IOException,
			CRACTIInvalidMessageException {

		// Everything below must be read in exactly the order writeMSG writes it; swapping two
		// reads shifts every later value.
		super(mhdr, in);

		peripheralID = in.readUINT();
		connectionDeviceIDType = in.readUSHORT();
		connectionCallID = in.readUINT();
		numNamedVars = in.readUSHORT();

		numNamedArrays = in.readUSHORT();
		callType = in.readUSHORT();
		calledPartyDisposition = in.readUSHORT();
		campaignID = in.readUINT();
		queryRuleID = in.readUINT();

		// Read the message fields
		int readNVars = 0;
		// Counts of tag-82 and tag-83 fields seen so far, checked against the counts read from the
		// fixed block.
		int readNArrays = 0;
		CRACTIMessageField mfield;
		List<CRACTIMessageField> mfieldList = new ArrayList<CRACTIMessageField>(
				8);

		// Fields are read until the stream reports nothing left, then checked in a second pass, so
		// a bad field is reported only after the whole message is consumed.
		while (in.available() > 0) {
			mfield = in.readMFIELD();
			mfieldList.add(mfield);
		}
		Iterator<CRACTIMessageField> iter = mfieldList.iterator();

		while (iter.hasNext()) {
			mfield = iter.next();

			String tempStr;
			// Reset for each field; a string that fails its length check sets passCheck false and
			// records the limit it broke for the error text.
			boolean passCheck = true;
			int sizeLimit = 64;

			// Tag 9 carries raw bytes, not a string, so it is checked here for null and for the
			// same 131-byte limit the typed constructor uses.
			if (mfield.tag == 9) {
				if (((CRACTIUnspecMessageField) mfield).value == null) {
					throw new CRACTIInvalidMessageException(
							"message field null " + mfield.tagString(),
							invokeId, 23);
				} else if (((CRACTIUnspecMessageField) mfield).value.length > 131) {
					throw new CRACTIInvalidMessageException(
							"message field length exceeds " + 131
							+ " bytes" + mfield.tagString(),
							invokeId, 23);
				}
				else {
					userToUserInfo = ((CRACTIUnspecMessageField) mfield).value;
					// Stored under tag 9, so a repeated tag 9 replaces the earlier field while the
					// member keeps the latest array.
					if (mfield.tag == 46) putField(mfields, mfield); else mfields.put(new Short(mfield.tag), mfield);
				}
			} else if (mfield.tag == 82) {
				// Named variables and arrays go into expVars, where a repeated name overwrites the
				// earlier value, and into mfields, to be sent again as read.
				CRACTINamedVariableMessageField nameField = (CRACTINamedVariableMessageField) mfield;
				expVars.put(nameField.getName(), nameField.getValue());
				putField(mfields, mfield);
				readNVars++;
				// Checked after the field is stored; with numNamedVars 2, the third tag-82 field
				// raises readNVars to 3 and throws code 23.
				if (readNVars > numNamedVars)
					throw new CRACTIInvalidMessageException(
							"namedVars read exceeds " + numNamedVars + " "
							+ mfield.tagString(), invokeId,
							23);
			} else if (mfield.tag == 83) {
				insertNamedArray(expVars, (CRACTINamedArrayMessageField) mfield);
				putField(mfields, mfield);
				readNArrays++;
				// Same rule for arrays: with numNamedArrays 0, any tag-83 field throws.
				if (readNArrays > numNamedArrays)
					throw new CRACTIInvalidMessageException(
							"namedArrays read exceeds " + numNamedArrays + " "
							+ mfield.tagString(), invokeId,
							23);
			} else {
				// Every tag not handled above is treated as a UTF-8 string field before the switch
				// decides whether the tag is allowed.
				tempStr = ((CRACTIUTF8StringMessageField) mfield).value;
				// Each known tag stores its value in the matching member only when it fits its
				// limit: 40 for 8, 12 to 22 and 46, 64 for 25, 20 for 95, 32 for 96.
				switch (mfield.tag) {
				case 8:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 40))
						ani = tempStr;
					else {
						passCheck = false;
						sizeLimit = 40;
					}
					break;

				case 12:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 40))
						callerEnteredDigits = tempStr;
					else {
						passCheck = false;
						sizeLimit = 40;
					}
					break;

				case 13:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 40))
						callVar1 = tempStr;
					else {
						passCheck = false;
						sizeLimit = 40;
					}
					break;

				case 14:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 40))
						callVar2 = tempStr;
					else {
						passCheck = false;
						sizeLimit = 40;
					}
					break;

				case 15:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 40))
						callVar3 = tempStr;
					else {
						passCheck = false;
						sizeLimit = 40;
					}
					break;

				case 16:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 40))
						callVar4 = tempStr;
					else {
						passCheck = false;
						sizeLimit = 40;
					}
					break;

				case 17:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 40))
						callVar5 = tempStr;
					else {
						passCheck = false;
						sizeLimit = 40;
					}
					break;

				case 18:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 40))
						callVar6 = tempStr;
					else {
						passCheck = false;
						sizeLimit = 40;
					}
					break;

				case 19:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 40))
						callVar7 = tempStr;
					else {
						passCheck = false;
						sizeLimit = 40;
					}
					break;

				case 20:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 40))
						callVar8 = tempStr;
					else {
						passCheck = false;
						sizeLimit = 40;
					}
					break;

				case 21:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 40))
						callVar9 = tempStr;
					else {
						passCheck = false;
						sizeLimit = 40;
					}
					break;

				case 22:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 40))
						callVar10 = tempStr;
					else {
						passCheck = false;
						sizeLimit = 40;
					}
					break;

				case 46:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 40))
						callWrapupData = tempStr;
					else {
						passCheck = false;
						sizeLimit = 40;
					}
					break;

				case 25:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 64))
						connectionDeviceID = tempStr;
					else {
						passCheck = false;
						sizeLimit = 64;
					}
					break;

				case 95:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 20))
						customerPhoneNumber = tempStr;
					else {
						passCheck = false;
						sizeLimit = 20;
					}
					break;

				case 96:
					if (CRACTIUTF8StringMessageField.checkStringLength(
							tempStr, 32))
						customerAccountNumber = tempStr;
					else {
						passCheck = false;
						sizeLimit = 32;
					}
					break;

				case 72:
				case 73:
				case 110:
					// These three tags are accepted only when acmiVersion is at least 14; they set
					// no member but still reach mfields, since passCheck stays true; acmiVersion
					// is unboxed only here.
					if (acmiVersion.intValue() < 14)
						throw new CRACTIInvalidMessageException(
								"message field " + mfield.tagString()
								+ "not supported in this version",
								invokeId, 3);
					break;
				default:
					// Any tag not listed, such as 100, ends parsing with code 3.
					throw new CRACTIInvalidMessageException(
							"illegal message field of type: "
							+ mfield.tagString(), invokeId,
							3);
				}

				if (passCheck) {
					// Tag 46 goes through putField so repeated wrap-up data is kept; any other
					// repeated tag replaces the earlier field, keeping its first position in the
					// map, and the member holds the last value.
					if (mfield.tag == 46) putField(mfields, mfield); else mfields.put(new Short(mfield.tag), mfield);
				} else {
					// Every failing case sets a limit of 20, 32, 40 or 64, so this test is true
					// whenever passCheck is false.
					if (sizeLimit > 0)
						throw new CRACTIInvalidMessageException(
								"message field length exceeds " + sizeLimit
								+ " (utf8) bytes: " + mfield.tagString(),
								invokeId, 23);
				}
			}
		}

		// Checked only after every field, so a message lacking tag 25 still has all its other
		// fields validated first, then fails with code 6.
		if (!mfields.containsKey(new Short((short) 25)))
			throw new CRACTIInvalidMessageException("Required Data missing: ",
					invokeId, 6);
	}

	/**
	 * Numeric keys must hold decimal strings; a missing one reaches Integer.parseInt as null and
	 * throws NumberFormatException, while a missing optional key passes null and is skipped.
	 */
	public CRACTISetCallDataReq(Hashtable<String,Object> parmTable) {
		this( (Integer.parseInt( (String)parmTable.get("peripheralid") )),
				(Integer.parseInt( (String)parmTable.get("connectiondeviceidtype") )),
				( Integer.parseInt( (String)parmTable.get("connectioncallid") )) ,
				( Integer.parseInt( (String)parmTable.get("numnamedvars") )) ,
				( Integer.parseInt( (String)parmTable.get("numnamedarrays") )) ,
				( Integer.parseInt( (String)parmTable.get("calltype") )) ,
				( Integer.parseInt( (String)parmTable.get("calledpartydisposition") )) ,
				( Integer.parseInt( (String)parmTable.get("campaignid") )) ,
				( Integer.parseInt( (String)parmTable.get("queryruleid") )) ,
				( (String)parmTable.get("connectiondeviceid") ),
				( (String)parmTable.get("customerphonenumber") ),
				( (String)parmTable.get("customeraccountnumber") ),
				( (String)parmTable.get("ani") ),
				( (byte[])parmTable.get("usertouserinfo") ),
				( (String)parmTable.get("callerentereddigits") ),
				( (String)parmTable.get("callvar1") ),
				( (String)parmTable.get("callvar2") ),
				( (String)parmTable.get("callvar3") ),
				( (String)parmTable.get("callvar4") ),
				( (String)parmTable.get("callvar5") ),
				( (String)parmTable.get("callvar6") ),
				( (String)parmTable.get("callvar7") ),
				( (String)parmTable.get("callvar8") ),
				( (String)parmTable.get("callvar9") ),
				( (String)parmTable.get("callvar10") ),
				( (List<String>) parmTable.get("callwrapupdata") ),
				( (HashMap)parmTable.get("eccvars") ),
				(Long.parseLong((String)parmTable.get("invokeid"))) );
	}

	/**
	 * Produces the keys the Hashtable constructor reads; ints become decimal strings, and absent
	 * optional values are left out rather than stored as null.
	 */
	public Hashtable<String,Object> getParams() {
		Hashtable<String,Object> table = new Hashtable<String,Object>(20);
		table.put("peripheralid",Integer.toString(peripheralID));
		table.put("connectiondeviceidtype",Integer.toString(connectionDeviceIDType));
		table.put("connectioncallid",Integer.toString(connectionCallID));
		table.put("numnamedvars",Integer.toString(numNamedVars));
		table.put("numnamedarrays",Integer.toString(numNamedArrays));
		table.put("calltype",Integer.toString(callType));
		table.put("calledpartydisposition",Integer.toString(calledPartyDisposition));
		table.put("campaignid",Integer.toString(campaignID));
		table.put("queryruleid",Integer.toString(queryRuleID));
		if(connectionDeviceID != null)
			table.put("connectiondeviceid",connectionDeviceID );
		if(customerPhoneNumber != null)
			table.put("customerphonenumber",customerPhoneNumber);
		if(customerAccountNumber != null)
			table.put("customeraccountnumber",customerAccountNumber);
		if(ani != null)
			table.put("ani",ani);
		if(userToUserInfo != null)
			table.put("usertouserinfo",userToUserInfo);
		if(callerEnteredDigits != null)
			table.put("callerentereddigits",callerEnteredDigits);
		if(callVar1 != null)
			table.put("callvar1",callVar1);
		if(callVar2 != null)
			table.put("callvar2",callVar2);
		if(callVar3 != null)
			table.put("callvar3",callVar3);
		if(callVar4 != null)
			table.put("callvar4",callVar4);
		if(callVar5 != null)
			table.put("callvar5",callVar5);
		if(callVar6 != null)
			table.put("callvar6",callVar6);
		if(callVar7 != null)
			table.put("callvar7",callVar7);
		if(callVar8 != null)
			table.put("callvar8",callVar8);
		if(callVar9 != null)
			table.put("callvar9",callVar9);
		if(callVar10 != null)
			table.put("callvar10",callVar10);
		// Wrap-up data is read from the tag-46 fields in mfields rather than the member, since the
		// list-form constructor leaves that member null.
		if (!values(mfields, 46).isEmpty())
			table.put("callwrapupdata", values(mfields, 46));
		// expVars is never null, so eccvars is always present; the map and the userToUserInfo
		// array go in by reference.
		if(expVars != null)
			table.put("eccvars",expVars);
		table.put("invokeid",Long.toString(invokeId) );

		return table;
	}

	public void writeMSG(CRACTIOutputStream out, int acmiVersion)
	throws IOException {
		// The header is written first, then the fixed block in the order the stream constructor
		// reads it.
		super.writeMSG(out, acmiVersion);
		out.writeUINT(peripheralID);
		out.writeUSHORT(connectionDeviceIDType);
		out.writeUINT(connectionCallID);
		out.writeUSHORT(numNamedVars);

		out.writeUSHORT(numNamedArrays);
		out.writeUSHORT(callType);
		out.writeUSHORT(calledPartyDisposition);
		out.writeUINT(campaignID);
		out.writeUINT(queryRuleID);

		// write the message fields
		boolean connectionDeviceIDSent = false;
		// Writes whatever mfields holds, including fields added through getMFieldMap and the
		// named variables and arrays.
		Iterator<CRACTIMessageField> iter = mfields.values().iterator();
		// mfields is a LinkedHashMap, so fields go out in insertion order: for a built request tag
		// 25 first, for a parsed one the order they were read.
		while (iter.hasNext()) {
			CRACTIMessageField mfield = iter.next();

			if (mfield.tag == 25) {
				connectionDeviceIDSent = true;
			}

			out.writeMFIELD(mfield);
		}
		// Thrown only after every other field is already written, so the stream has received a
		// partial message by then.
		if (!connectionDeviceIDSent) {
			throw new IOException("connectionDeviceID is missing");
		}

	}

	public String paramString() {
		StringBuffer buf = new StringBuffer();
		// Meant for display only; the output is not parsed anywhere in this class.
		buf.append(super.paramString());
		buf.append(", peripheralId:" + peripheralID);
		buf.append(", connectionDeviceIDType:" + connectionDeviceIDType);
		buf.append(", connectionCallID: " + connectionCallID);
		buf.append(", numNamedVars :" + numNamedVars);
		buf.append(", numNamedArrays: " + numNamedArrays);
		buf.append(", callType: " + callType);
		buf.append(", calledPartyDisposition: " + calledPartyDisposition);
		buf.append(", camptaignID: " + campaignID);
		buf.append(", queryRuleID: " + queryRuleID);
		buf.append(", connectionDeviceID: " + connectionDeviceID);
		buf.append(", customerPhoneNumber: " + customerPhoneNumber);
		buf.append(", customerAccountNumber: " + customerAccountNumber);
		buf.append(", ani: " + ani);
		if (userToUserInfo != null) {
			buf.append(", userToUserInfo:");
			for (int i = 0; i < userToUserInfo.length; i++) {
				// Each byte is widened with its sign before formatting, so 0x0A prints as "a" and
				// a byte of -1 prints as "ffffffff".
				buf.append(" " + Integer.toHexString((int) userToUserInfo[i]));
			}
		} else {
			buf.append("userToUserInfo:null");
		}
		buf.append(", callerEnteredDigits: " + callerEnteredDigits);
		buf.append(", callVar1: " + callVar1);
		buf.append(", callVar2: " + callVar2);
		buf.append(", callVar3: " + callVar3);
		buf.append(", callVar4: " + callVar4);
		buf.append(", callVar5: " + callVar5);
		buf.append(", callVar6: " + callVar6);
		buf.append(", callVar7: " + callVar7);
		buf.append(", callVar8: " + callVar8);
		buf.append(", callVar9: " + callVar9);
		buf.append(", callVar10: " + callVar10);
		buf.append(", callWrapupData: " + callWrapupData);

		if (expVars != null) {
			for (Iterator iterator = expVars.keySet().iterator(); iterator
			.hasNext();) {
				String name = (String) iterator.next();
				Object obj = expVars.get(name);
				// String values print as name and value; for a List, each non-null element prints
				// with its index, and values of any other type print nothing.
				if (obj instanceof String) {
					buf.append(", " + name + ": " + obj);
				} else if (obj instanceof java.util.List) {
					buf.append(", " + name);
					List list = (List) obj;
					for (int ii = 0; ii < list.size(); ii++) {
						Object arrayItem = list.get(ii);
						if (arrayItem != null)
							buf.append("[" + ii + "]: " + arrayItem + ", ");
					}
				}
			}
		}

		return buf.toString();
	}

	/**
	 * Returns the live map, not a copy; fields added or removed through it change what writeMSG
	 * sends.
	 */
	public Map<Short, CRACTIMessageField> getMFieldMap() {
		return mfields;
	}

	/**
	 * Changes only the count written in the fixed block; the named-variable fields already in
	 * mfields are untouched, so the two can disagree.
	 */
	public void setNumNamedVariables(int numNV) {
		numNamedVars = numNV;
	}

	public void setNumNamedArrays(int numNA) {
		numNamedArrays = numNA;
	}

}
