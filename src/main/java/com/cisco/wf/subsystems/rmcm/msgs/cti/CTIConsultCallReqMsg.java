/*
 * Carries the fields of a consult-call request made by an agent device on its active call and
 * turns them into a CRACTIConsultCallReq for sending. As with the conference request, values
 * arrive either positionally or from a parameter table keyed by lower-case names. They stay fixed
 * afterwards and are all passed, with the parent's invoke id, to the outgoing message's
 * constructor. Unlike that class, the fields are private and reached only through getters, there
 * is no held connection, and a consultType value is carried. Implementing CRACTIMessageConstants
 * brings that interface's constants into scope.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIConsultCallReq;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.util.system.LoggerUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Used to establish a ConsultCall originated by an agent device in an active
 * connection call.
 */
public class CTIConsultCallReqMsg extends CTIMgrTPCCReqMsg implements
        CRACTIMessageConstants {
    /**
     * Set once in one of the two constructors; only some have getters, and the rest leave the
     * object only through convertToCRACTIMsg and getDescription.
     */
    private final int _peripheralId;
    private final int _activeConnectionCallId;
    private final int _activeConnectionDeviceIdType;
    private final int _callPlacementType;
    private final int _callMannerType;
    /**
     * Read from the table key consulttype and passed to CRACTIConsultCallReq right after
     * callMannerType.
     */
    private final int _consultType;
    private final int _alertRings;
    private final int _callOption;
    private final int _facilityType;
    private final int _answeringMachine;
    private final boolean _priority;
    private final boolean _postRoute;
    /**
     * Fixed at 0 and never passed to CRACTIConsultCallReq; getDescription prints a literal 0
     * rather than reading these fields.
     */
    private final int _numNamedVariables = 0;
    private final int _numNamedArrays = 0;
    private final String _activeConnectionDeviceId;
    private final String _dialedNumber;
    private final String _agentInstrument;
    /**
     * Raw bytes kept as given, possibly null; getDescription prints each byte in hex.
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
    /**
     * The caller's list is stored without copying here, so later changes to it show through the
     * getter and in any message converted afterwards.
     */
    private final List<String> _callWrapupData;
    private final String _facilityCode;
    private final String _authorizationCode;
    private final String _accountCode;

    /**
     * Not final but assigned only in the constructors; from the table it comes from the key
     * eccvars and may be null.
     */
    private HashMap expVars = null;

    /**
     * Arguments map one to one onto the fields in declaration order, with expVars placed between
     * callWrapupData and facilityCode.
     */
    public CTIConsultCallReqMsg(long invokeId, int peripheralId,
            int activeConnectionCallId, int activeConnectionDeviceIdType,
            int callPlacementType, int callMannerType, int consultType,
            int alertRings, int callOption, int facilityType,
            int answeringMachine, boolean priority, boolean postRoute,
            String activeConnectionDeviceId, String dialedNumber,
            String agentInstrument, byte[] userToUserInfo, String callVar1,
            String callVar2, String callVar3, String callVar4,
            String callVar5, String callVar6, String callVar7,
            String callVar8, String callVar9, String callVar10, List<String> callWrapupData,
            HashMap expVars, String facilityCode, String authorizationCode,
            String accountCode,
            Socket s) {
        // The fixed code 50, the invoke id and the socket go to the parent; convertToCRACTIMsg
        // reads the invoke id back through getInvokeId.
        super(50, invokeId, s);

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
        _activeConnectionDeviceId = activeConnectionDeviceId;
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
        _authorizationCode = authorizationCode;
        _accountCode = accountCode;

        this.expVars = expVars;
    }

    /**
     * Creates a CTIMsg from a hashtable of params
     */
    public CTIConsultCallReqMsg(Hashtable params, Socket s) {
        // Every numeric key, from invokeid through answeringmachine, must hold a decimal String; a
        // missing key or non-numeric text throws NumberFormatException, and a non-String value
        // throws ClassCastException.
        super(50, Long.parseLong((String) params
                .get("invokeid")), s);
        this._peripheralId = Integer.parseInt((String) params
                .get("peripheralid"));
        this._activeConnectionCallId = Integer.parseInt((String) params
                .get("activeconnectioncallid"));
        this._activeConnectionDeviceIdType = Integer.parseInt((String) params
                .get("activeconnectiondeviceidtype"));
        this._callPlacementType = Integer.parseInt((String) params
                .get("callplacementtype"));
        this._callMannerType = Integer.parseInt((String) params
                .get("callmannertype"));
        this._consultType = Integer.parseInt((String) params
                .get("consulttype"));
        this._alertRings = Integer.parseInt((String) params.get("alertrings"));
        this._callOption = Integer.parseInt((String) params.get("calloption"));
        this._facilityType = Integer.parseInt((String) params.get("facilitytype"));
        this._answeringMachine = Integer.parseInt((String) params.get("answeringmachine"));

        // These two keys must hold Boolean objects: a missing key gives NullPointerException on
        // booleanValue, and a String such as true fails the cast.
        this._priority = ((Boolean) params.get("priority")).booleanValue();
        this._postRoute = ((Boolean) params.get("postroute")).booleanValue();

        this._activeConnectionDeviceId = (String) params
                .get("activeconnectiondeviceid");
        this._dialedNumber = (String) params.get("dialednumber");
        this._agentInstrument = (String) params.get("agentinstrument");

        // The String, byte-array and list keys are optional; a missing key leaves the field null.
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

        // The extra variables must be a HashMap under eccvars if present; reading them before the
        // code fields changes nothing, since each key is read independently.
        expVars = (HashMap) params.get("eccvars");
        this._facilityCode = (String) params.get("facilitycode");
        this._authorizationCode = (String) params.get("authorizationcode");
        this._accountCode = (String) params.get("accountcode");
    }

    /**
     * Convert this to a CRACTIMsg
     *
     * @return CRACTIMsg representation of this Msg
     */
    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        // Nothing is caught here, unlike the conference request, so whatever the
        // CRACTIConsultCallReq constructor throws reaches the caller unchanged; the argument order
        // must match that constructor, ending with the invoke id.
        return new CRACTIConsultCallReq(_peripheralId,
                _activeConnectionCallId, _activeConnectionDeviceIdType,
                _callPlacementType, _callMannerType, _consultType, _alertRings,
                _callOption, _facilityType, _answeringMachine, _priority,
                _postRoute, _activeConnectionDeviceId, _dialedNumber,
                _agentInstrument, _userToUserInfo, _callVar1, _callVar2,
                _callVar3, _callVar4, _callVar5, _callVar6, _callVar7,
                _callVar8, _callVar9, _callVar10, _callWrapupData, expVars,
                _facilityCode, _authorizationCode, _accountCode, getInvokeId());
    }

    public int getPeripheralId() {
        return _peripheralId;
    }

    public int getActiveConnectionCallId() {
        return _activeConnectionCallId;
    }

    public int getActiveConnectionDeviceIdType() {
        return _activeConnectionDeviceIdType;
    }

    public int getConsultType() {
        return _consultType;
    }

    public String getDialedNumber() {
        return _dialedNumber;
    }

    public String getActiveConnectionDeviceId() {
        return _activeConnectionDeviceId;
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

    /**
     * Returns the stored map itself, which may be null.
     */
    public HashMap getExpVars() {
        return expVars;
    }

    /**
     * Convenience method to generate a descriptive string
     */
    public String getDescription() {
        // Fields are written in declaration order with comma separators, after the class name and
        // the parent's description.
        StringBuffer buf = new StringBuffer();
        buf.append("CTIConsultCallReqMsg " + super.getDescription());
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
        buf.append(", numNamedVariables:0");
        buf.append(", numNamedArrays:0");
        buf.append(", activeConnectionDeviceId: " + _activeConnectionDeviceId);
        buf.append(", dialedNumber: " + _dialedNumber);
        buf.append(", agentInstrument: " + _agentInstrument);
        // A null array prints as userToUserInfo:null; otherwise each byte follows a space in hex.
        if (_userToUserInfo != null) {
            buf.append(", userToUserInfo:");
            for (int i = 0; i < _userToUserInfo.length; i++) {
                // Bytes are sign-extended to int before conversion, so 10 prints as a while -1
                // prints as ffffffff.
                buf.append(" " + Integer.toHexString(_userToUserInfo[i]));
            }
        } else {
            buf.append(", userToUserInfo:null");
        }
        // The separator is written first so the call-variable text from bulkMask follows the
        // preceding field in the same form as the others.
        buf.append(", ");
        // The ten call variables go to LoggerUtil.bulkMask with the buffer and the label callVar
        // instead of being appended directly.
        LoggerUtil.bulkMask(buf, "callVar",
                new String[]{_callVar1, _callVar2, _callVar3, _callVar4, _callVar5, _callVar6,
                _callVar7, _callVar8, _callVar9, _callVar10});
        // A null list prints nothing after the label, giving ", callWrapupData: ", where the
        // conference request would print null.
        buf.append(", callWrapupData: " + (_callWrapupData != null ? _callWrapupData.toString() : ""));
        buf.append(", facilityCode: " + _facilityCode);
        buf.append(", authorizationCode: " + _authorizationCode);
        buf.append(", accountCode: " + _accountCode);

        return buf.toString();
    }
}
