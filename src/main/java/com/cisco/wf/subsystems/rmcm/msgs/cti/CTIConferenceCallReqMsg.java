/*
 * Carries the fields of a conference-call request from an agent device, joining a held call and an
 * active call, and turns them into a CRACTIConferenceCallReq for sending. Values come in through
 * one of two constructors: a positional one taking every field, or one reading a parameter table
 * keyed by lower-case names. After construction the fields do not change. convertToCRACTIMsg
 * passes them all, plus the invoke id held by the parent, to the CRACTIConferenceCallReq
 * constructor. getDescription renders them as one text line, with the call variables written
 * through LoggerUtil.bulkMask.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTIConferenceCallReq;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.util.system.LoggerUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Used to establish a ConferenceCall originated by an agent device from the
 * activeconnection call and the heldconnection call.
 */
public class CTIConferenceCallReqMsg extends CTIMgrTPCCReqMsg {
    /**
     * All fields are public and final, so callers may read them directly as well as through the
     * getters; each is set once in whichever constructor runs.
     */
    public final int _peripheralId;
    /**
     * The call ids, the device ids and the device id types come in pairs, one set for the held
     * connection and one for the active connection.
     */
    public final int _heldConnectionCallId;
    public final int _activeConnectionCallId;
    public final int _heldConnectionDeviceIdType;
    public final int _activeConnectionDeviceIdType;
    public final int _callPlacementType;
    public final int _callMannerType;
    public final int _alertRings;
    public final int _callOption;
    public final int _facilityType;
    public final int _answeringMachine;
    public final boolean _priority;
    public final boolean _postRoute;
    /**
     * Fixed at 0 in both constructors and never passed to CRACTIConferenceCallReq; getDescription
     * prints a literal 0 rather than reading these two fields.
     */
    public final int _numNamedVariables = 0;
    public final int _numNamedArrays = 0;
    public final String _activeConnectionDeviceId;
    public final String _heldConnectionDeviceId;
    public final String _agentInstrument;
    public final String _dialedNumber;
    /**
     * Raw bytes kept as given, possibly null; getDescription prints each byte in hex.
     */
    public final byte[] _userToUserInfo;
    public final String _callVar1;
    public final String _callVar2;
    public final String _callVar3;
    public final String _callVar4;
    public final String _callVar5;
    public final String _callVar6;
    public final String _callVar7;
    public final String _callVar8;
    public final String _callVar9;
    public final String _callVar10;
    /**
     * Stored as the caller's list without copying here, so later changes to that list show through
     * the getter and in any message converted afterwards.
     */
    public final List<String> _callWrapupData;
    public final String _facilityCode;
    public final String _authorizationCode;
    public final String _accountCode;

    /**
     * Not final but assigned only in the constructors; the table constructor reads it under the
     * key eccvars, and it may be null.
     */
    private HashMap expVars = null;

    /**
     * Arguments map one to one onto the fields; dialedNumber comes before agentInstrument here,
     * the reverse of the field declarations, so positional callers must follow this order.
     */
    public CTIConferenceCallReqMsg(long invokeId, int peripheralId,
            int heldConnectionCallId, int activeConnectionCallId,
            int heldConnectionDeviceIdType, int activeConnectionDeviceIdType,
            int callPlacementType, int callMannerType, int alertRings,
            int callOption, int facilityType, int answeringMachine,
            boolean priority, boolean postRoute,
            String activeConnectionDeviceId, String heldConnectionDeviceId,
            String dialedNumber, String agentInstrument,
            byte[] userToUserInfo, String callVar1, String callVar2,
            String callVar3, String callVar4, String callVar5,
            String callVar6, String callVar7, String callVar8,
            String callVar9, String callVar10, List<String> callWrapupData,
            HashMap expVars, String facilityCode, String authorizationCode,
            String accountCode,
            Socket s) {
        // The fixed code 48 and the invoke id go to the parent with the socket; the invoke id is
        // read back through getInvokeId when converting.
        super(48, invokeId, s);

        _peripheralId = peripheralId;
        _heldConnectionCallId = heldConnectionCallId;
        _activeConnectionCallId = activeConnectionCallId;
        _heldConnectionDeviceIdType = heldConnectionDeviceIdType;
        _activeConnectionDeviceIdType = activeConnectionDeviceIdType;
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
        _dialedNumber = dialedNumber;
        _agentInstrument = agentInstrument;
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
        this.expVars = expVars;
        _authorizationCode = authorizationCode;
        _accountCode = accountCode;
    }

    /**
     * Creates a CTIMsg from a hashtable of params
     */
    public CTIConferenceCallReqMsg(Hashtable params, Socket s) {
        // Every numeric key (invokeid, peripheralid, the call ids and device id types, the
        // placement and manner types, alertrings, calloption, facilitytype, answeringmachine) must
        // hold a decimal String; a missing key or non-numeric text throws NumberFormatException,
        // and a non-String value throws ClassCastException.
        super(48, Long.parseLong((String) params
                .get("invokeid")), s);
        this._peripheralId = Integer.parseInt((String) params
                .get("peripheralid"));
        this._heldConnectionCallId = Integer.parseInt((String) params
                .get("heldconnectioncallid"));
        this._activeConnectionCallId = Integer.parseInt((String) params
                .get("activeconnectioncallid"));
        this._heldConnectionDeviceIdType = Integer.parseInt((String) params
                .get("heldconnectiondeviceidtype"));
        this._activeConnectionDeviceIdType = Integer.parseInt((String) params
                .get("activeconnectiondeviceidtype"));
        this._callPlacementType = Integer.parseInt((String) params
                .get("callplacementtype"));
        this._callMannerType = Integer.parseInt((String) params
                .get("callmannertype"));
        this._alertRings = Integer.parseInt((String) params.get("alertrings"));
        this._callOption = Integer.parseInt((String) params.get("calloption"));
        this._facilityType = Integer.parseInt((String) params.get("facilitytype"));
        this._answeringMachine = Integer.parseInt((String) params.get("answeringmachine"));

        // priority and postroute must be stored as Boolean objects, not as text like the numeric
        // keys; a missing key gives NullPointerException on booleanValue, and the String true
        // would fail the cast.
        this._priority = ((Boolean) params.get("priority")).booleanValue();
        this._postRoute = ((Boolean) params.get("postroute")).booleanValue();

        // The String, byte-array and list keys are optional: a missing key leaves the field null.
        this._activeConnectionDeviceId = (String) params
                .get("activeconnectiondeviceid");
        this._heldConnectionDeviceId = (String) params.get("heldconnectiondeviceid");
        this._agentInstrument = (String) params.get("agentinstrument");

        this._dialedNumber = (String) params.get("dialednumber");
        this._userToUserInfo = (byte[]) params.get("usertouserinfo");
        this._callVar1 = (String) params.get("callvar1");
        this._callVar2 = (String) params.get("callvar2");
        this._callVar3 = (String) params.get("callvar3");
        this._callVar4 = (String) params.get("callvar4");
        this._callVar5 = (String) params.get("callvar5");
        this._callVar6 = (String) params.get("callvar6");
        this._callVar7 = (String) params.get("callvar7");
        this._callVar8 = (String) params.get("callvar8");
        this._callVar9 = (String) params.get("callvar9");
        this._callVar10 = (String) params.get("callvar10");
        this._callWrapupData = (List) params
                .get("callwrapupdata");
        this._facilityCode = (String) params.get("facilitycode");
        this._authorizationCode = (String) params.get("authorizationcode");
        this._accountCode = (String) params.get("accountcode");

        // The extra variables come from the key eccvars and must be a HashMap if present.
        expVars = (HashMap) params.get("eccvars");
    }

    /**
     * Convert this to a CRACTIMsg
     *
     * @return CRACTIMsg representation of this Msg
     */
    @Override
    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        // The argument order must follow the CRACTIConferenceCallReq constructor: dialedNumber
        // before agentInstrument, expVars between callWrapupData and facilityCode, and the invoke
        // id last.
        try {
            return new CRACTIConferenceCallReq(
                    _peripheralId, _heldConnectionCallId, _activeConnectionCallId,
                    _heldConnectionDeviceIdType, _activeConnectionDeviceIdType,
                    _callPlacementType, _callMannerType, _alertRings, _callOption,
                    _facilityType, _answeringMachine, _priority, _postRoute,
                    _activeConnectionDeviceId, _heldConnectionDeviceId, 
                    _dialedNumber, _agentInstrument,
                    _userToUserInfo, _callVar1, _callVar2, _callVar3,
                    _callVar4, _callVar5, _callVar6, _callVar7,
                    _callVar8, _callVar9, _callVar10, _callWrapupData, expVars,
                    _facilityCode, _authorizationCode, _accountCode, getInvokeId());
        } catch (CRACTIInvalidMessageException e) {
            // Any CRACTIInvalidMessageException from building the message is replaced by an
            // IOException with this fixed text, so callers only handle IOException; the original
            // exception is not attached as the cause.
            throw new IOException("message field: activeConnectionDeviceId is null");
        }
    }

    public int getHeldConnectionCallId() {
        return _heldConnectionCallId;
    }

    public int getActiveConnectionCallId() {
        return _activeConnectionCallId;
    }

    public String getDialedNumber() {
        return _dialedNumber;
    }

    public String getActiveConnectionDeviceId() {
        return _activeConnectionDeviceId;
    }

    public String getHeldConnectionDeviceId() {
        return _heldConnectionDeviceId;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<String> getCallWrapupData() {
        return _callWrapupData;
    }

    public String getAccountCode() {
        return _accountCode;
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

    public String getAgentInstrument() {
        return _agentInstrument;
    }

    /**
     * Returns the stored map itself, which may be null.
     */
    public HashMap getExpVars() {
        return expVars;
    }

    /**
     * Convenience method to generate a descriptive string
     */
    @Override
    public String getDescription() {
        // Built in field order with comma separators; the text starts with the class name and the
        // parent's description.
        StringBuffer buf = new StringBuffer();
        buf.append("CTIConferenceCallReqMsg " + super.getDescription());
        buf.append(", peripheralId:" + _peripheralId);
        buf.append(", heldConnectionCallId:" + _heldConnectionCallId);
        buf.append(", activeConnectionCallId:" + _activeConnectionCallId);
        buf.append(", heldConnectionDeviceIdType: "
                + _heldConnectionDeviceIdType);
        buf.append(", activeConnectionDeviceIdType: "
                + _activeConnectionDeviceIdType);
        buf.append(", callPlacementType :" + _callPlacementType);
        buf.append(", callMannerType: " + _callMannerType);
        buf.append(", alertRings: " + _alertRings);
        buf.append(", callOption: " + _callOption);
        buf.append(", facilityType: " + _facilityType);
        buf.append(", answeringMachine: " + _answeringMachine);
        buf.append(", priority: " + _priority);
        buf.append(", postRoute: " + _postRoute);
        buf.append(", numNamedVariables:0");
        buf.append(", numNamedArrays:0");
        buf.append(", activeConnectionDeviceId: " + _activeConnectionDeviceId);
        buf.append(", heldConnectionDeviceId: " + _heldConnectionDeviceId);
        buf.append(", dialedNumber: " + _dialedNumber);
        buf.append(", agentInstrument: " + _agentInstrument);
        // A null array prints as userToUserInfo:null; otherwise each byte follows a space in hex.
        if (_userToUserInfo != null) {
            buf.append(", userToUserInfo:");
            for (int i = 0; i < _userToUserInfo.length; i++) {
                // Integer.toHexString works on the int value, so bytes are sign-extended first: 10
                // prints as a, while -1 prints as ffffffff.
                buf.append(" " + Integer.toHexString(_userToUserInfo[i]));
            }
        } else {
            buf.append(", userToUserInfo:null");
        }
        // This separator is written before bulkMask so the call-variable text follows the
        // preceding field in the same form as the others.
        buf.append(", ");
        // The ten call variables are not appended directly; they go to LoggerUtil.bulkMask
        // together with the buffer to write into and the label callVar.
        LoggerUtil.bulkMask(buf, "callVar",
                new String[]{_callVar1, _callVar2, _callVar3, _callVar4, _callVar5, _callVar6,
                _callVar7, _callVar8, _callVar9, _callVar10});
        // A null list prints as the word null here, while the consult request prints nothing after
        // its label.
        buf.append(", callWrapupData: " + _callWrapupData);
        buf.append(", facilityCode: " + _facilityCode);
        buf.append(", authorizationCode: " + _authorizationCode);
        buf.append(", accountCode: " + _accountCode);

        return buf.toString();
    }
}
