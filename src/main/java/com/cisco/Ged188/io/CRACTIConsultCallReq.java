/*
 * Builds, parses and writes a consult-call request: a fixed run of integer and boolean parameters
 * followed by tagged message fields. Building it from arguments, from a string-keyed Hashtable of
 * the kind getParams returns, or from a received stream fills the same private members plus the
 * ordered mfields map. The members back getParams and paramString. writeMSG writes the scalars and
 * then mfields in map order, so the map's insertion order is the wire order. The stream
 * constructor checks each field's tag, length and presence, and reports each failure as a
 * CRACTIInvalidMessageException carrying a numeric code.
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

/**
 * CRA CSTA CTI Messages. Class CRACTIConsultCallReq.java
 */
public class CRACTIConsultCallReq extends CRACTIInvokeMessage implements
		CRACTIMessageConstants, CRACTIECCEvent {

	/**
	 * These scalars are held only as members and never become tagged fields. writeMSG writes them
	 * before any tagged field, from _peripheralId to _postRoute, in the same order the stream
	 * constructor reads them.
	 */
	private int _peripheralId;
	private int _activeConnectionCallId;
	private int _activeConnectionDeviceIdType;
	private int _callPlacementType;
	private int _callMannerType;
	private int _consultType;
	private int _alertRings;
	private int _callOption;
	private int _facilityType;
	private int _answeringMachine;
	private boolean _priority;// bool1x
	private boolean _postRoute;// bool1x
	/**
	 * Declared counts of named-variable (tag 82) and named-array (tag 83) fields. They are read
	 * from the wire in the stream constructor or set through setNumNamedVariables and
	 * setNumNamedArrays, and a parse fails once more fields of either tag arrive than the count
	 * allows.
	 */
	private int _numNamedVariables = 0;
	private int _numNamedArrays = 0;
	/**
	 * The trailing numbers are the limits used for each field: 64 for the device id and agent
	 * instrument, 40 for the other strings, and 131 bytes for user-to-user info. The argument
	 * constructor passes them to the field builders and the stream constructor checks them.
	 */
	private String _activeConnectionDeviceId;// 64
	private String _dialedNumber; // 40
	private String _agentInstrument = null; // 64
	private byte[] _userToUserInfo = null; // 131
	private String _callVar1 = null;// 40
	private String _callVar2 = null;// 40
	private String _callVar3 = null;// 40
	private String _callVar4 = null;// 40
	private String _callVar5 = null;// 40
	private String _callVar6 = null;// 40
	private String _callVar7 = null;// 40
	private String _callVar8 = null;// 40
	private String _callVar9 = null;// 40
	private String _callVar10 = null;// 40
	private String _callWrapupData = null;// 40
	private String _facilityCode = null; // 40
	private String _authorizationCode = null;// 40
	private String _accountCode = null;// 40
	/**
	 * Named values keyed by name. paramString prints String values directly and List values item
	 * by item. The caller's map replaces this one when given, and on parse it is filled from tag
	 * 82 and 83 fields.
	 */
	private HashMap expVars = new HashMap();

	/**
	 * One entry per tag. A repeated tag replaces the earlier field here, and the matching string
	 * member also takes the later value, so the last occurrence wins on both sides. Wrap-up data,
	 * named variables and arrays repeat under keys above 255 instead.
	 */
	private final Map mfields = new java.util.LinkedHashMap(18); // message fields keyed by tag

	/**
	 * Leaves every member at its default and mfields empty.
	 */
	CRACTIConsultCallReq() {
	}

	/**
	 * creates the message from its parameters
	 * @param peripheralId
	 * @param activeConnectionCallId
	 * @param activeConnectionDeviceIdType
	 * @param callPlacementType
	 * @param callMannerType
	 * @param consultType
	 * @param alertRings
	 * @param callOption
	 * @param facilityType
	 * @param answeringMachine
	 * @param priority
	 * @param postRoute
	 * @param activeConnectionDeviceId
	 * @param dialedNumber 
	 * @param agentInstrument
	 * @param userToUserInfo 
	 * @param callVar1
	 * @param callVar2
	 * @param callVar3
	 * @param callVar4
	 * @param callVar5
	 * @param callVar6 
	 * @param callVar7
	 * @param callVar8
	 * @param callVar9
	 * @param callVar10
	 * @param callWrapupData
	 * @param expVars
	 * @param facilityCode
	 * @param authorizationCode 
	 * @param accountCode
	 * @param invokeID
	 */
	public CRACTIConsultCallReq(int peripheralId,
			int activeConnectionCallId, int activeConnectionDeviceIdType,
			int callPlacementType, int callMannerType, int consultType,
			int alertRings, int callOption, int facilityType,
			int answeringMachine, boolean priority, boolean postRoute,
			String activeConnectionDeviceId, String dialedNumber,
			String agentInstrument, byte[] userToUserInfo, String callVar1,
			String callVar2, String callVar3, String callVar4,
			String callVar5, String callVar6, String callVar7,
			String callVar8, String callVar9, String callVar10,
			String callWrapupData, HashMap expVars, String facilityCode,
			String authorizationCode, String accountCode, long invokeID) {

		super(new CRACTIMessageHeader(50), invokeID);
		// These are only stored, with no check, and writeMSG writes them directly.
		_peripheralId = peripheralId;
		_activeConnectionCallId = activeConnectionCallId;
		_activeConnectionDeviceIdType = activeConnectionDeviceIdType;
		_callPlacementType = callPlacementType;
		_callMannerType = callMannerType;
		_consultType = consultType;
		_alertRings = alertRings;
		_callOption = callOption;
		_facilityType = facilityType;
		_answeringMachine = answeringMachine;
		_priority = priority;
		_postRoute = postRoute;
		
		// always required
		_activeConnectionDeviceId = activeConnectionDeviceId;
		// The two required fields go in unconditionally, without the null checks the optional ones
		// get. Being inserted first, they lead the tagged part of the wire message, because a
		// LinkedHashMap iterates in insertion order.
		CRACTIMessageField mfield = new CRACTIUTF8StringMessageField((short) 50,	activeConnectionDeviceId, 64);
		mfields.put(new Short(mfield.tag), mfield);
		_dialedNumber = dialedNumber;
		mfield = new CRACTIUTF8StringMessageField((short) 11,dialedNumber, 40);
		mfields.put(new Short(mfield.tag), mfield);
		if (agentInstrument != null) {
			_agentInstrument = agentInstrument;
			mfield = new CRACTIUTF8StringMessageField((short) 6, agentInstrument, 64);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (userToUserInfo != null) {
			// An array of exactly 131 bytes passes; a 132-byte array throws before the member or
			// its field is set.
			if (userToUserInfo.length > 131) {
				throw new IllegalArgumentException("exceeds the maximum length");
			}
			_userToUserInfo = userToUserInfo;
			mfield = new CRACTIUnspecMessageField((short) 9, userToUserInfo);
			mfields.put(new Short(mfield.tag), mfield);
		}
		// Optional fields are added only when non-null, so an empty string still produces a field.
		// The order of these blocks is the order the fields are written.
		if (callVar1 != null) {
			_callVar1 = callVar1;
			mfield = new CRACTIUTF8StringMessageField((short) 13, callVar1,	40);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (callVar2 != null) {
			_callVar2 = callVar2;
			mfield = new CRACTIUTF8StringMessageField((short) 14,	callVar2, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (callVar3 != null) {
			_callVar3 = callVar3;
			mfield = new CRACTIUTF8StringMessageField((short) 15,callVar3, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (callVar4 != null) {
			_callVar4 = callVar4;
			mfield = new CRACTIUTF8StringMessageField((short) 16,	callVar4, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (callVar5 != null) {
			_callVar5 = callVar5;
			mfield = new CRACTIUTF8StringMessageField((short) 17,callVar5, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}

		if (callVar6 != null) {
			_callVar6 = callVar6;
			mfield = new CRACTIUTF8StringMessageField((short) 18,callVar6, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (callVar7 != null) {
			_callVar7 = callVar7;
			mfield = new CRACTIUTF8StringMessageField((short) 19,	callVar7, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (callVar8 != null) {
			_callVar8 = callVar8;
			mfield = new CRACTIUTF8StringMessageField((short) 20,callVar8, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (callVar9 != null) {
			_callVar9 = callVar9;
			mfield = new CRACTIUTF8StringMessageField((short) 21,	callVar9, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (callVar10 != null) {
			_callVar10 = callVar10;
			mfield = new CRACTIUTF8StringMessageField((short) 22,callVar10, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (callWrapupData != null) {
			_callWrapupData = callWrapupData;
			mfield = new CRACTIUTF8StringMessageField((short) 46,callWrapupData, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (facilityCode != null) {
			_facilityCode = facilityCode;
			mfield = new CRACTIUTF8StringMessageField((short) 51,facilityCode, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (authorizationCode != null) {
			_authorizationCode = authorizationCode;
			mfield = new CRACTIUTF8StringMessageField((short) 77,authorizationCode, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}
		if (accountCode != null) {
			_accountCode = accountCode;
			mfield = new CRACTIUTF8StringMessageField((short) 78,	accountCode, 40);
			mfields.put(new Short(mfield.tag), mfield);
		}
		// kept by reference; what it holds now goes into mfields as named variables and arrays
		if (expVars != null) {
			this.expVars = expVars;
			// Whatever this puts into mfields lands after every fixed-tag field, since new
			// LinkedHashMap keys are appended at the end.
			insertExpVars(this, expVars);
		}
	}

	/** As above, with the wrap-up data as a list (one field each). */
	public CRACTIConsultCallReq(int peripheralId, int activeConnectionCallId, int activeConnectionDeviceIdType, int callPlacementType, int callMannerType, int consultType, int alertRings, int callOption, int facilityType, int answeringMachine, boolean priority, boolean postRoute, String activeConnectionDeviceId, String dialedNumber, String agentInstrument, byte[] userToUserInfo, String callVar1, String callVar2, String callVar3, String callVar4, String callVar5, String callVar6, String callVar7, String callVar8, String callVar9, String callVar10, List<String> callWrapupData, HashMap expVars, String facilityCode, String authorizationCode, String accountCode, long invokeID)
	{
	    // Passing null for the wrap-up string keeps tag 46 out of the map, so putFields adds the
	    // list's entries after the named variables and arrays. The (String) cast on null picks the
	    // single-string overload instead of this one.
	    this(peripheralId, activeConnectionCallId, activeConnectionDeviceIdType, callPlacementType, callMannerType, consultType, alertRings, callOption, facilityType, answeringMachine, priority, postRoute, activeConnectionDeviceId, dialedNumber, agentInstrument, userToUserInfo, callVar1, callVar2, callVar3, callVar4, callVar5, callVar6, callVar7, callVar8, callVar9, callVar10, (String) null, expVars, facilityCode, authorizationCode, accountCode, invokeID);
	    putFields(mfields, callWrapupData);
	    // The member mirrors the last list item, matching parsing, where the last tag-46 field
	    // wins. For ["a", "b"] both go into mfields and _callWrapupData is "b".
	    if (callWrapupData != null && !callWrapupData.isEmpty()) _callWrapupData = callWrapupData.get(callWrapupData.size() - 1);
	}

	/**
	 * Constructor called on message arrival to parse received message
	 * 
	 * @param mhdr
	 * @param in
	 * @param acmiVersion
	 * @throws IOException
	 * @throws CRACTIInvalidMessageException
	 */
	public CRACTIConsultCallReq(CRACTIMessageHeader mhdr,
			CRACTIInputStream in, Integer acmiVersion) throws IOException,
			CRACTIInvalidMessageException {
		// The superclass reads its part first. The fixed fields below must be read in exactly the
		// order writeMSG writes them.
		super(mhdr, in);
		_peripheralId = in.readUINT();
		_activeConnectionCallId = in.readUINT();
		_activeConnectionDeviceIdType = in.readUSHORT();
		_callPlacementType = in.readUSHORT();
		_callMannerType = in.readUSHORT();
		_consultType = in.readUSHORT();
		_alertRings = in.readUSHORT();
		_callOption = in.readUSHORT();
		_facilityType = in.readUSHORT();
		_answeringMachine = in.readUSHORT();
		_priority = in.readBOOL();
		_postRoute = in.readBOOL();
		_numNamedVariables = in.readUSHORT();
		_numNamedArrays = in.readUSHORT();
		// now read the message fields
		int readNVars = 0, readNArrays = 0;
		// All fields are read into a list until the stream reports nothing available, and only
		// then checked, so a bad field is found after the whole body is consumed.
		List mfieldList = new ArrayList();
		while (in.available() > 0) {
			mfieldList.add(in.readMFIELD());
		}
		Iterator i = mfieldList.iterator();
		while (i.hasNext()) {
			CRACTIMessageField mfield = (CRACTIMessageField) i.next();
			//first check the ones we locally handle
			if (mfield.tag == 9) {
				// User-to-user info is raw bytes, so it skips the string checks. A null value or
				// more than 131 bytes fails with code 23; otherwise the member and the map take
				// the latest occurrence.
				if (((CRACTIUnspecMessageField) mfield).value == null) {
					throw new CRACTIInvalidMessageException(
							"message field null " + mfield.tagString(),
							invokeId, 23);
				}
				if (((CRACTIUnspecMessageField) mfield).value.length > 131) {
					throw new CRACTIInvalidMessageException(
							"message field length exceeds 131 bytes"
									+ mfield.tagString(), invokeId,
							23);
				}
				_userToUserInfo = ((CRACTIUnspecMessageField) mfield).value;
				if (mfield.tag == 46) putField(mfields, mfield); else mfields.put(new Short(mfield.tag), mfield);
				continue;

			}
			// Each named variable goes both into expVars by name and into mfields. The count check
			// runs after storing: with a declared count of 1, a second tag-82 field makes
			// readNVars 2 and throws code 23. Having fewer fields than declared is not checked.
			if (mfield.tag == 82) {
				CRACTINamedVariableMessageField nameField = (CRACTINamedVariableMessageField) mfield;
				expVars.put(nameField.getName(), nameField.getValue());
				putField(mfields, mfield);
				readNVars++;
				if (readNVars > _numNamedVariables) {
					throw new CRACTIInvalidMessageException(
							"namedVars read exceeds " + _numNamedVariables
									+ " " + mfield.tagString(), invokeId,
							23);
				}
				continue;
			}
			// Named arrays follow the same pattern: insertNamedArray folds the field into expVars,
			// and readNArrays is checked against _numNamedArrays.
			if (mfield.tag == 83) {
				insertNamedArray(expVars, (CRACTINamedArrayMessageField) mfield);
				putField(mfields, mfield);
				readNArrays++;
				if (readNArrays > _numNamedArrays) {
					throw new CRACTIInvalidMessageException(
							"namedArrays read exceeds " + _numNamedArrays
									+ " " + mfield.tagString(), invokeId,
							23);
				}
				continue;
			} 
			
			// the rest require string size checking
			String tempStr = ((CRACTIUTF8StringMessageField) mfield).value;
			boolean passCheck = true;
			int sizeLimit = 64;
			switch (mfield.tag) {
			// The two required strings fail with code 6 when null or empty, before any length
			// check. Otherwise a value that fails checkStringLength marks the field as failed with
			// its limit.
			case 50:
				if (tempStr != null && !(tempStr.equals(""))) {
					if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,	64)) {
						_activeConnectionDeviceId = tempStr;
					} else {
						passCheck = false;
						sizeLimit = 64;
					}
				} else {
					throw new CRACTIInvalidMessageException(
							"Required ActiveConnectionDeviceId missing",
							invokeId, 6);
				}
				break;
			case 11:
				if (tempStr != null && !(tempStr.equals(""))) {
					if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,	40)) {
						_dialedNumber = tempStr;
					} else {
						passCheck = false;
						sizeLimit = 40;
					}
				} else {
					throw new CRACTIInvalidMessageException(
							"Required DialedNumber missing", invokeId,
							6);
				}
				break;
			// Optional strings get only the length check, and the value is handed to
			// checkStringLength as is, null included.
			case 6:
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 64)) {
					_agentInstrument = tempStr;
				} else {
					passCheck = false;
					sizeLimit = 64;
				}
				break;
			case 13:
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,	40)) {
					_callVar1 = tempStr;
				} else {
					passCheck = false;
					sizeLimit = 40;
				}
				break;
			case 14:
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,	40)) {
					_callVar2 = tempStr;

				} else {
					passCheck = false;
					sizeLimit = 40;
				}
				break;
			case 15:
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40)) {
					_callVar3 = tempStr;
				} else {
					passCheck = false;
					sizeLimit = 40;
				}
				break;
			case 16:
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40)) {
					_callVar4 = tempStr;
				} else {

					passCheck = false;
					sizeLimit = 40;
				}
				break;
			case 17:
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,	40)) {
					_callVar5 = tempStr;
				} else {
					passCheck = false;
					sizeLimit = 40;
				}
				break;

			case 18:
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40)) {
					_callVar6 = tempStr;
				} else {
					passCheck = false;
					sizeLimit = 40;
				}
				break;

			case 19:
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40)) {
					_callVar7 = tempStr;
				} else {
					passCheck = false;
					sizeLimit = 40;

				}
				break;
			case 20:
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,	40)) {
					_callVar8 = tempStr;
				} else {
					passCheck = false;
					sizeLimit = 40;
				}
				break;
			case 21:
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40)) {
					_callVar9 = tempStr;
				} else {
					passCheck = false;
					sizeLimit = 40;
				}
				break;

			case 22:
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,	40)) {
					_callVar10 = tempStr;
				} else {
					passCheck = false;
					sizeLimit = 40;
				}
				break;
			// Repeated wrap-up fields all survive in mfields, since they are stored through
			// putField below, while _callWrapupData keeps the last one seen.
			case 46:
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,	40)) {
					_callWrapupData = tempStr;
				} else {
					passCheck = false;
					sizeLimit = 40;
				}
				break;
			case 51:
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,	40)) {
					_facilityCode = tempStr;
				} else {
					passCheck = false;
					sizeLimit = 40;
				}
				break;
			case 77:
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr,	40)) {
					_authorizationCode = tempStr;
				} else {
					passCheck = false;
					sizeLimit = 40;
				}
				break;
			case 78:
				if (CRACTIUTF8StringMessageField.checkStringLength(tempStr, 40)) {
					_accountCode = tempStr;
				} else {
					passCheck = false;
					sizeLimit = 40;
				}
				break;
			case 82:
			case 83:
				passCheck = false;
				sizeLimit = -1;
				break;
			// Any tag outside these cases fails the whole message with code 3.
			default:
				throw new CRACTIInvalidMessageException(
						"illegal message field of type: " + mfield.tagString(),
						invokeId, 3);

			}
			// keep fields that passed the length check, reject the others
			if (passCheck) {
				if (mfield.tag == 46) putField(mfields, mfield); else mfields.put(new Short(mfield.tag), mfield);
			} else {
				// Every length failure sets a positive limit, which then appears in the error; a
				// call variable that fails reports 40.
				if (sizeLimit > 0) {
					throw new CRACTIInvalidMessageException(
							"message field length exceeds " + sizeLimit
									+ " (utf8) bytes: " + mfield.tagString(),
							invokeId, 23);
				}
			}

		}
		// check for presence of requiredFields
		if (!(mfields.containsKey(new Short((short) 50))
				&& mfields.containsKey(new Short((short) 11)) )) {
			// This is reached when tag 50 or 11 never appeared at all. Values that were present
			// but empty were already rejected in the switch with the same code 6.
			throw new CRACTIInvalidMessageException("Required Data missing: ",
					invokeId, 6);
		}

	}

	/**
	 * creates the message from a parameter table
	 * 
	 * @param parmTable
	 */
	public CRACTIConsultCallReq(Hashtable parmTable) {
		// Numbers must be present as decimal strings, because Integer.parseInt throws
		// NumberFormatException on null or bad text. priority and postroute must be Boolean
		// objects, and callwrapupdata a List, whose cast type selects the list constructor. This
		// is the layout getParams produces.
		this(Integer.parseInt((String) parmTable.get("peripheralid")),
				Integer.parseInt((String) parmTable.get("activeconnectioncallid")),
				
				Integer.parseInt((String) parmTable.get("activeconnectiondeviceidtype")),
				Integer.parseInt((String) parmTable.get("callplacementtype")),
				Integer.parseInt((String) parmTable.get("callmannertype")),
				Integer.parseInt((String) parmTable.get("consulttype")),
				Integer.parseInt((String) parmTable.get("alertrings")),
				Integer.parseInt((String) parmTable.get("calloption")),
				Integer.parseInt((String) parmTable.get("facilitytype")),
				Integer.parseInt((String) parmTable.get("answeringmachine")),
				((Boolean) parmTable.get("priority")).booleanValue(),
				((Boolean) parmTable.get("postroute")).booleanValue(),
				(String) parmTable.get("activeconnectiondeviceid"),
				(String) parmTable.get("dialednumber"),
				(String) parmTable.get("agentinstrument"),
				(byte[]) parmTable.get("usertouserinfo"),
				(String) parmTable.get("callvar1"),
				(String) parmTable.get("callvar2"),
				(String) parmTable.get("callvar3"),
				(String) parmTable.get("callvar4"),
				(String) parmTable.get("callvar5"),
				(String) parmTable.get("callvar6"),
				(String) parmTable.get("callvar7"),
				(String) parmTable.get("callvar8"),
				(String) parmTable.get("callvar9"),
				(String) parmTable.get("callvar10"),
				(List<String>) parmTable.get("callwrapupdata"),
				(HashMap) parmTable.get("eccvars"),
				(String) parmTable.get("facilitycode"),
				(String) parmTable.get("authorizationcode"),
				(String) parmTable.get("accountcode"),
				Long.parseLong((String) parmTable.get("invokeid"))); //ensure this is always last parameter
	}

	/**
	 * returns the parameter HashTable for the message
	 */
	@Override
	public Hashtable getParams() {
		// Builds the inverse of the Hashtable constructor's input: numbers as strings, booleans as
		// Boolean, and optional values only when non-null. Hashtable rejects null values, so the
		// two required strings must be set before this is called.
		Hashtable table = new Hashtable();
		table.put("peripheralid", Integer.toString(_peripheralId));
		table.put("activeconnectioncallid", Integer
				.toString(_activeConnectionCallId));
		table.put("activeconnectiondeviceidtype", Integer
				.toString(_activeConnectionDeviceIdType));
		table.put("callplacementtype", Integer.toString(_callPlacementType));
		table.put("callmannertype", Integer.toString(_callMannerType));
		table.put("consulttype", Integer.toString(_consultType));
		table.put("alertrings", Integer.toString(_alertRings));
		table.put("calloption", Integer.toString(_callOption));
		table.put("facilitytype", Integer.toString(_facilityType));
		table.put("answeringmachine", Integer.toString(_answeringMachine));
		table.put("priority", _priority ? Boolean.TRUE : Boolean.FALSE);
		table.put("postroute", _postRoute ? Boolean.TRUE : Boolean.FALSE);
		table.put("activeconnectiondeviceid", _activeConnectionDeviceId);
		table.put("dialednumber", _dialedNumber);
		if (_agentInstrument != null) {
			table.put("agentinstrument", _agentInstrument);
		}
		if (_userToUserInfo != null) {
			table.put("usertouserinfo", _userToUserInfo);
		}
		if (_callVar1 != null) {
			table.put("callvar1", _callVar1);
		}
		if (_callVar2 != null) {
			table.put("callvar2", _callVar2);
		}
		if (_callVar3 != null) {
			table.put("callvar3", _callVar3);
		}
		if (_callVar4 != null) {
			table.put("callvar4", _callVar4);
		}
		if (_callVar5 != null) {
			table.put("callvar5", _callVar5);
		}
		if (_callVar6 != null) {
			table.put("callvar6", _callVar6);
		}
		if (_callVar7 != null) {
			table.put("callvar7", _callVar7);
		}
		if (_callVar8 != null) {
			table.put("callvar8", _callVar8);
		}
		if (_callVar9 != null) {
			table.put("callvar9", _callVar9);
		}
		if (_callVar10 != null) {
			table.put("callvar10", _callVar10);
		}
		// Wrap-up data comes from the tag-46 entries in mfields rather than from the member, so
		// every repeated value round-trips as a list into the list constructor.
		if (!values(mfields, 46).isEmpty()) {
			table.put("callwrapupdata", values(mfields, 46));
		}
		if (_facilityCode != null) {
			table.put("facilitycode", _facilityCode);
		}
		if (_authorizationCode != null) {
			table.put("authorizationcode", _authorizationCode);
		}
		if (_accountCode != null) {
			table.put("accountcode", _accountCode);
		}
		// The map is placed in the table by reference, so changes through either side show in
		// both.
		if (expVars != null) {
			table.put("eccvars", expVars);
		}
		table.put("invokeid", Long.toString(invokeId));
		return table;
	}

	/**
	 * override method from super class
	 */
	@Override
	public String paramString() {
		StringBuffer buf = new StringBuffer();
		buf.append(super.paramString());
		buf.append(", peripheralId:" + _peripheralId);
		buf.append(", activeConnectionCallId:" + _activeConnectionCallId);
		buf.append(", activeConnectionDeviceIdType: "
				+ _activeConnectionDeviceIdType);
		buf.append(", callPlacementType :" + _callPlacementType);
		buf.append(", callMannerType: " + _callMannerType);
		buf.append(", consultType: " + _consultType);
		buf.append(", alertRings: " + _alertRings);
		buf.append(", callOption: " + _callOption);
		buf.append(", facilityType: " + _facilityType);
		buf.append(", answeringMachine: " + _answeringMachine);
		buf.append(", priority: " + _priority);
		buf.append(", postRoute: " + _postRoute);
		buf.append(", _numNamedVariables:" + _numNamedVariables);
		buf.append(", _numNamedArrays:" + _numNamedArrays);
		buf.append(", activeConnectionDeviceId: " + _activeConnectionDeviceId);
		buf.append(", dialedNumber: " + _dialedNumber);
		buf.append(", agentInstrument: " + _agentInstrument);
		if (_userToUserInfo != null) {
			buf.append(", userToUserInfo:");
			for (int i = 0; i < _userToUserInfo.length; i++) {
				// Masking with 0xff prints each byte as unsigned hex, with no padding: byte -1
				// gives "ff" rather than "ffffffff", and 10 gives "a".
				buf.append(" " + Integer.toHexString(_userToUserInfo[i] & 0xff));
			}
		} else {
			buf.append("userToUserInfo:null");
		}
		buf.append(", callVar1: " + _callVar1);
		buf.append(", callVar2: " + _callVar2);
		buf.append(", callVar3: " + _callVar3);
		buf.append(", callVar4: " + _callVar4);
		buf.append(", callVar5: " + _callVar5);
		buf.append(", callVar6: " + _callVar6);
		buf.append(", callVar7: " + _callVar7);
		buf.append(", callVar8: " + _callVar8);
		buf.append(", callVar9: " + _callVar9);
		buf.append(", callVar10: " + _callVar10);
		// Only the last wrap-up value shows here, even when mfields holds several.
		buf.append(", callWrapupData: " + _callWrapupData);
		buf.append(", facilityCode: " + _facilityCode);
		buf.append(", authorizationCode: " + _authorizationCode);
		buf.append(", accountCode: " + _accountCode);
		if(expVars != null) {
			// Keys are cast to String, so the map must hold only String keys. Values that are
			// neither String nor List are left out.
			Iterator iterator = expVars.keySet().iterator();
			while(iterator.hasNext()) {
				String name = (String)iterator.next();
				Object obj = expVars.get(name);
				if(obj instanceof String) {
					buf.append(", " + name + ": " + obj);
				} else if(obj instanceof List) {
					// A list ["x", null, "z"] under name prints ", name[0]: x, [2]: z, ": null
					// items are skipped, but the other indices keep their positions.
					buf.append(", " + name);
					List list = (List)obj;
					for (int ii=0; ii<list.size(); ii++) {
						Object arrayItem = list.get(ii);
						if(arrayItem !=null) {
							buf.append("["  + ii  + "]: " + arrayItem + ", ");
						}
					}
				}
			}
		}
		return buf.toString();
	}

	/** Writes the request in the wire order the stream constructor reads. */
	public void writeMSG(CRACTIOutputStream out, int acmiVersion) throws IOException {
		// The superclass writes its part first, then the scalars follow in the order the stream
		// constructor reads them back.
		super.writeMSG(out, acmiVersion);
		out.writeUINT(_peripheralId);
		out.writeUINT(_activeConnectionCallId);
		out.writeUSHORT(_activeConnectionDeviceIdType);
		out.writeUSHORT(_callPlacementType);
		out.writeUSHORT(_callMannerType);
		out.writeUSHORT(_consultType);
		out.writeUSHORT(_alertRings);
		out.writeUSHORT(_callOption);
		out.writeUSHORT(_facilityType);
		out.writeUSHORT(_answeringMachine);
		out.writeBOOL(_priority);
		out.writeBOOL(_postRoute);
		// The counts precede the fields. If either count is lower than the number of tag-82 or
		// tag-83 fields in mfields, the stream constructor rejects the message.
		out.writeUSHORT(_numNamedVariables);
		out.writeUSHORT(_numNamedArrays);
		// Fields go out in insertion order. Replacing a field under an existing tag keeps that
		// tag's original position.
		for (Object mfield : mfields.values()) {
			out.writeMFIELD((CRACTIMessageField) mfield);
		}
	}

	/**
	 * Returns the live map, so changes made through it change what writeMSG sends.
	 */
	public Map getMFieldMap() {
		return mfields;
	}

	/**
	 * Only the header count changes; no field is added or removed, so the count must be at least
	 * the number of tag-82 fields in mfields for the message to parse.
	 */
	public void setNumNamedVariables(int numNV) {
		_numNamedVariables = numNV;
	}

	public void setNumNamedArrays(int numNA) {
		_numNamedArrays = numNA;
	}
}
