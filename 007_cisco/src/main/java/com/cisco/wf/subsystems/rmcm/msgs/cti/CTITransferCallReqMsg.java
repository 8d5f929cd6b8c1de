/*
 * Carries the fields of a transfer-call request and turns them into a CRACTITransferCallReq for
 * sending. Every value is fixed at construction. The Hashtable constructor parses the numeric
 * entries from strings, casts the rest, and delegates to the full constructor, which stores each
 * argument in a field. convertToCRACTIMsg forwards these fields in one call. getDescription
 * renders the same fields as one comma-separated line for logs, expanding the user-to-user bytes
 * as hex and the expanded call variables by name.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTITransferCallReq;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class CTITransferCallReqMsg extends CTIMgrTPCCReqMsg implements
		CRACTIMessageConstants {

	private final int _peripheraId;
	private final int _activeConnectionCallId;
	private final int _heldConnectionCallId;
	private final int _activeConnectionDeviceIdType;
	private final int _heldConnectionDeviceIdType;
	private final int _callPlacementType;
	private final int _callMannerType;
	private final int _alertRings;
	private final int _callOption;
	private final int _facilityType;
	private final int _answeringMachine;
	private final boolean _priority;
	private final boolean _postRoute;
	/**
	 * These two counts are fixed at zero and are never passed to CRACTITransferCallReq; they
	 * appear only in getDescription.
	 */
	private final int _numNamedVariables = 0;
	private final int _numNamedArrays = 0;
	private final String _activeConnectionDeviceId;
	private final String _heldConnectionDeviceId;
	private final String _agentInstrument;
	private final String _dialedNumber;
	/**
	 * Holds the caller's array itself, so later changes the caller makes to it show up in both the
	 * converted message and the description.
	 */
	private final byte[] _userToUserInfo;
	private final String _callVar1;
	private final String _callVar2;
	private final String _callVar3;
	private final String _callVar4;
	private final String _callVar5;
	private final String _callVar6;
	private final String _callVar7;
	private final String _callVar8;
	private final String _callVar9;
	private final String _callVar10;
	private final String _callWrapupData;

	private final String _facilityCode;
	private final String _authorizationCode;
	private final String _accountCode;
	
	/**
	 * Starts as an empty map and is replaced only by a non-null argument, so it is never null
	 * after construction; a supplied map is shared with the caller, not copied.
	 */
	private HashMap expVars = new HashMap();


	/**
	 * Stores every argument unchanged with no validation, so null strings and a null byte array
	 * stay null until conversion or description.
	 */
	public CTITransferCallReqMsg(long invokeId, int peripheraId,
			int activeConnectionCallId, int heldConnectionCallId,
			int activeConnectionDeviceIdType, int heldConnectionDeviceIdType,
			int callPlacementType, int callMannerType, int alertRings,
			int callOption, int facilityType, int answeringMachine,
			boolean priority, boolean postRoute,
			String activeConnectionDeviceId, String heldConnectionDeviceId,
			String agentInstrument, String dialedNumber, byte[] userToUserInfo,
			String callVar1, String callVar2, String callVar3,
			String callVar4, String callVar5, String callVar6,
			String callVar7, String callVar8, String callVar9,
			String callVar10, String callWrapupData, HashMap expVars, String facilityCode,
			String authorizationCode, String accountCode, Socket s) {
		// Passes the fixed value 64, invokeId and the socket to CTIMgrTPCCReqMsg; getInvokeId
		// later reads invokeId back from there.
		super(64, invokeId, s);

		_peripheraId = peripheraId;
		_activeConnectionCallId = activeConnectionCallId;
		_heldConnectionCallId = heldConnectionCallId;
		_activeConnectionDeviceIdType = activeConnectionDeviceIdType;
		_heldConnectionDeviceIdType = heldConnectionDeviceIdType;
		_callPlacementType = callPlacementType;
		_callMannerType = callMannerType;
		_alertRings = alertRings;
		_callOption = callOption;
		_facilityType = facilityType;
		_answeringMachine = answeringMachine;
		_priority = priority;
		_postRoute = postRoute;
		_activeConnectionDeviceId = activeConnectionDeviceId;
		_heldConnectionDeviceId = heldConnectionDeviceId;
		_agentInstrument = agentInstrument;
		_dialedNumber = dialedNumber;
		_userToUserInfo = userToUserInfo;
		_callVar1 = callVar1;
		_callVar2 = callVar2;
		_callVar3 = callVar3;
		_callVar4 = callVar4;
		_callVar5 = callVar5;
		_callVar6 = callVar6;
		_callVar7 = callVar7;
		_callVar8 = callVar8;
		_callVar9 = callVar9;
		_callVar10 = callVar10;
		_callWrapupData = callWrapupData;
		
		_facilityCode = facilityCode; 
		_authorizationCode = authorizationCode;
		_accountCode = accountCode;
		
		if(expVars != null){
			this.expVars = expVars;
		}
	}
	
	/**
	 * Reads every argument from params by lowercase key. Numeric entries must be decimal strings:
	 * a missing or malformed one makes parseInt or parseLong throw NumberFormatException. priority
	 * and postroute must be Boolean objects, because a missing one throws NullPointerException on
	 * booleanValue. An entry of the wrong type throws ClassCastException. The expanded variables
	 * come from key eccvars and may be absent.
	 */
	public CTITransferCallReqMsg(Hashtable params, Socket s) {
		this(Long.parseLong((String)params.get("invokeid")), 
			 Integer.parseInt(((String)(params.get("peripheralid")))),
			 Integer.parseInt(((String)(params.get("activeconnectioncallid")))),
			 Integer.parseInt(((String)(params.get("heldconnectioncallid")))),
			 Integer.parseInt(((String)(params.get("activeconnectiondeviceidtype")))),
			 Integer.parseInt(((String)(params.get("heldconnectiondeviceidtype")))),
			 Integer.parseInt(((String)(params.get("callplacementtype")))),
			 Integer.parseInt(((String)(params.get("callmannertype")))),
			 Integer.parseInt(((String)(params.get("alertrings")))),
			 Integer.parseInt(((String)(params.get("calloption")))),
			 Integer.parseInt(((String)(params.get("facilitytype")))),
			 Integer.parseInt(((String)(params.get("answeringmachine")))),
			 ((Boolean)(params.get("priority"))).booleanValue(),
			 ((Boolean)(params.get("postroute"))).booleanValue(),
			 (String)(params.get("activeconnectiondeviceid")),
			 (String)(params.get("heldconnectiondeviceid")),
			 (String)(params.get("agentinstrument")),
			 (String)(params.get("dialednumber")),
			 (byte[])(params.get("usertouserinfo")),
			 (String)(params.get("callvar1")),
			 (String)(params.get("callvar2")),
			 (String)(params.get("callvar3")),
			 (String)(params.get("callvar4")),
			 (String)(params.get("callvar5")),
			 (String)(params.get("callvar6")),
			 (String)(params.get("callvar7")),
			 (String)(params.get("callvar8")),
			 (String)(params.get("callvar9")),
			 (String)(params.get("callvar10")),
			 (String)(params.get("callwrapupdata")),
			 (HashMap)(params.get("eccvars")),
			 (String)(params.get("facilitycode")),
			 (String)(params.get("authorizationcode")),
			 (String)(params.get("accountcode")),
			 s);
	}

	public String getActiveConnDeviceId() {
		return _activeConnectionDeviceId;
	}

	public String getHeldConnDeviceId() {
		return _heldConnectionDeviceId;
	}

	public int getActiveCallId() {
		return _activeConnectionCallId;
	}

	public int getHeldCallId() {
		return _heldConnectionCallId;
	}

	public String getAgentInstrument() {
		return _agentInstrument;
	}

	public String getCallVar1() {
		return _callVar1;
	}

	public String getCallVar2() {
		return _callVar2;
	}

	public String getCallVar3() {
		return _callVar3;
	}

	public String getCallVar4() {
		return _callVar4;
	}

	public String getCallVar5() {
		return _callVar5;
	}

	public String getCallVar6() {
		return _callVar6;
	}

	public String getCallVar7() {
		return _callVar7;
	}

	public String getCallVar8() {
		return _callVar8;
	}

	public String getCallVar9() {
		return _callVar9;
	}

	public String getCallVar10() {
		return _callVar10;
	}

	public String getCallWrapupData() {
		return _callWrapupData;
	}
	
	public String getAccountCode(){
		return _accountCode;
	}

	/**
	 * Returns the live map, so changes made through it alter what convertToCRACTIMsg sends and
	 * what getDescription prints.
	 */
	public HashMap getExpVars() {
		return expVars;
	}

	/**
	 * Builds a new CRACTITransferCallReq on each call, passing arguments positionally, so this
	 * order must match that constructor's parameter order. The expanded variable map is handed
	 * over by reference, and the two zero counts are not sent.
	 */
	@Override
	public CRACTIMessage convertToCRACTIMsg() throws IOException {
		return new CRACTITransferCallReq(
				getInvokeId(), _peripheraId, _activeConnectionCallId,
				_heldConnectionCallId, _activeConnectionDeviceIdType,
				_heldConnectionDeviceIdType, _callPlacementType,
				_callMannerType, _alertRings, _callOption, _facilityType,
				_answeringMachine, _priority, _postRoute,
				_activeConnectionDeviceId, _heldConnectionDeviceId,
				_agentInstrument, _dialedNumber, _userToUserInfo, _callVar1,
				_callVar2, _callVar3, _callVar4, _callVar5, _callVar6,
				_callVar7, _callVar8, _callVar9, _callVar10, _callWrapupData,
				expVars, _facilityCode, _authorizationCode, _accountCode);

	}

	/**
	 * Output starts with the class name and the superclass description, then lists the fields as
	 * ", name: value"; null fields print as the word null.
	 */
	@Override
	public String getDescription() {
		StringBuffer buf = new StringBuffer();

		String result = "";

		result = "CTITransferCallReqMsg " + super.getDescription();
		buf.append(result);

		buf.append(", invokeId:" + getInvokeId());
		buf.append(", peripheraId:" + _peripheraId);
		buf.append(", activeConnectionCallId:" + _activeConnectionCallId);
		buf.append(", heldConnectionCallId:" + _heldConnectionCallId);
		buf.append(", activeConnectionDeviceIdType: "
				+ _activeConnectionDeviceIdType);
		buf.append(", heldConnectionDeviceIdType: "
				+ _heldConnectionDeviceIdType);
		buf.append(", callPlacementType :" + _callPlacementType);
		buf.append(", callMannerType: " + _callMannerType);
		buf.append(", alertRings: " + _alertRings);
		buf.append(", callOption: " + _callOption);
		buf.append(", facilityType: " + _facilityType);
		buf.append(", answeringMachine: " + _answeringMachine);
		buf.append(", priority: " + _priority);
		buf.append(", postRoute: " + _postRoute);
		buf.append(", numNamedVariables:" + _numNamedVariables);// Always 0
		buf.append(", numNamedArrays:" + _numNamedArrays);// Always 0
		buf.append(", activeConnectionDeviceId: " + _activeConnectionDeviceId);
		buf.append(", heldConnectionDeviceId: " + _heldConnectionDeviceId);
		buf.append(", agentInstrument: " + _agentInstrument);
		buf.append(", dialedNumber: " + _dialedNumber);

		// Each byte is sign-extended to int before hex conversion, so 0x0A prints as a but
		// (byte)0xF0 prints as fffffff0; an empty array prints only the label.
		if (_userToUserInfo != null) {
			buf.append(", userToUserInfo:");
			for (int i = 0; i < _userToUserInfo.length; i++) {
				buf.append(" " + Integer.toHexString(_userToUserInfo[i]));
			}
		} else {
			buf.append(", userToUserInfo:null");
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
		buf.append(", callWrapupData: " + _callWrapupData);
		
		
		// Skipped when the map is empty. Entries come out in HashMap iteration order, which is
		// unspecified, and keys are cast to String, so a key of another type throws
		// ClassCastException.
		if (expVars != null && expVars.size() > 0) {
			buf.append(", Num ECCVars: " + expVars.size());
			Iterator iterator = expVars.keySet().iterator();
			while (iterator.hasNext()) {
				String name = (String) iterator.next();
				Object obj = expVars.get(name);
				// A String value prints as name: value. A List prints its name, then each non-null
				// element as [index]: value followed by a comma, so [x, null, y] gives "name[0]:
				// x, [2]: y, ". Values of any other type are omitted.
				if(obj instanceof String){
					buf.append(", " + name + ": " + obj);
				} else if (obj instanceof List) {
					buf.append(", " +  name);
					List list = (List) obj;
					for (int ii = 0; ii < list.size(); ++ii) {
						Object arrayItem = list.get(ii);
						if(arrayItem != null){
							buf.append("[" + ii + "]: " + arrayItem + ", ");
						}
					}
				}
			}
		}

		buf.append(", facilityCode: " + _facilityCode);
		buf.append(", authorizationCode: " + _authorizationCode);
		buf.append(", accountCode: " + _accountCode);

		return buf.toString();
	}
}
