/*
 * Holds every field of an outbound make-call request and turns them into a CRACTIMakeCallReq for
 * sending. An instance comes from either the positional constructor or a Hashtable keyed by
 * lower-case parameter names. Both paths fill the same fields. convertToCRACTIMsg passes those
 * fields in one fixed order, together with the invoke ID kept by the superclass. getDescription
 * builds a log line in which the ten call variables go through LoggerUtil.bulkMask instead of
 * being appended one by one like the other fields.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMakeCallReq;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.util.system.LoggerUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class CTIMakeCallReqMsg extends CTIMgrTPCCReqMsg {
    private final int _peripheralId;
    private final int _callPlacementType;
    private final int _callMannerType;
    private final int _alertRings;
    private final int _callOption;
    private final int _facilityType;
    private final int _answeringMachine;
    private final boolean _priority;
    private final boolean _postRoute;
    /**
     * Both counts are fixed at zero and appear only in getDescription; neither is passed to
     * CRACTIMakeCallReq.
     */
    private final int _numNamedVariables = 0;
    private final int _numNamedArrays = 0;
    private final String _agentInstrument;
    private final String _dialedNumber;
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
    private final List<String> _callWrapupData;
    private final String _facilityCode;
    private final String _authorizationCode;
    private final String _accountCode;
    /**
     * The only non-final field. Both constructors set it, and convertToCRACTIMsg passes it between
     * the wrap-up data and the facility code.
     */
    private HashMap expVars = null;

    public CTIMakeCallReqMsg(final long invokeId, final int peripheralId,
            final int callPlacementType, final int callMannerType,
            final int alertRings, final int callOption, final int facilityType,
            final int answeringMachine, final boolean priority,
            final boolean postRoute, final String agentInstrument,
            final String dialedNumber, final byte[] userToUserInfo,
            final String callVar1, final String callVar2,
            final String callVar3, final String callVar4,
            final String callVar5, final String callVar6,
            final String callVar7, final String callVar8,
            final String callVar9, final String callVar10,
            final List<String> callWrapupData, final HashMap expVars,
            final String facilityCode, final String authorizationCode,
            final String accountCode, final Socket s) {

        // Passes the constant 56 and the caller's invoke ID to the superclass; convertToCRACTIMsg
        // reads the ID back through getInvokeId(). The array, list and map are stored as
        // references. Later changes the caller makes to them therefore show up in the converted
        // message and in the description.
        super(56, invokeId, s);
        _peripheralId = peripheralId;
        _callPlacementType = callPlacementType;
        _callMannerType = callMannerType;
        _alertRings = alertRings;
        _callOption = callOption;
        _facilityType = facilityType;
        _answeringMachine = answeringMachine;
        _priority = priority;
        _postRoute = postRoute;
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
        this.expVars = expVars;

    }

    /**
     * Numeric entries must be Strings holding decimal integers, so "alertrings" mapped to "4"
     * gives 4. A missing key passes null to parseInt or parseLong and throws
     * NumberFormatException. A value of another type throws ClassCastException.
     */
    public CTIMakeCallReqMsg(final Hashtable params, final Socket s) {
        super(56, Long
                .parseLong((String) params.get("invokeid")), s);
        this._peripheralId = Integer
                .parseInt((String) params.get("peripheralid"));
        this._callPlacementType = Integer.parseInt((String) params
                .get("callplacementtype"));
        this._callMannerType = Integer.parseInt((String) params
                .get("callmannertype"));
        this._alertRings = Integer.parseInt((String) params.get("alertrings"));
        this._callOption = Integer.parseInt((String) params.get("calloption"));
        this._facilityType = Integer.parseInt((String) params.get("facilitytype"));
        this._answeringMachine = Integer.parseInt((String) params
                .get("answeringmachine"));
        // These two entries must be stored as Boolean objects, not strings. A missing key unboxes
        // null and throws NullPointerException.
        this._priority = (Boolean) params.get("priority");
        this._postRoute = (Boolean) params.get("postroute");
        // Each remaining entry is cast without a check, and a missing key leaves its field null,
        // which is passed on unchanged. "usertouserinfo" must hold a byte[], "callwrapupdata" a
        // List (an unchecked cast to List<String>), and "eccvars" a HashMap.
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
        this._callWrapupData = (List) params.get("callwrapupdata");
        this._facilityCode = (String) params.get("facilitycode");
        this._authorizationCode = (String) params.get("authorizationcode");
        this._accountCode = (String) params.get("accountcode");
        // The table key is "eccvars", while the field and its getter use the name expVars.
        this.expVars = (HashMap) params.get("eccvars");

    }

    @Override
    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        // The argument order must match CRACTIMakeCallReq's constructor exactly. Many neighbouring
        // parameters share the type int or String, so a swap would still compile but send the
        // wrong values. The invoke ID goes last.
        return new CRACTIMakeCallReq(_peripheralId, _callPlacementType,
                _callMannerType, _alertRings, _callOption, _facilityType,
                _answeringMachine, _priority, _postRoute, _agentInstrument,
                _dialedNumber, _userToUserInfo, _callVar1, _callVar2, _callVar3,
                _callVar4, _callVar5, _callVar6, _callVar7, _callVar8,
                _callVar9, _callVar10, _callWrapupData, expVars, _facilityCode,
                _authorizationCode, _accountCode, getInvokeId());
    }

    /**
     * Getters return the stored references as they are, so a caller that receives the wrap-up list
     * or the variable map shares it with this message.
     */
    public int getPeripheralId() {
        return _peripheralId;
    }

    public String getAgentInstrument() {
        return _agentInstrument;
    }

    public String getDialedNumber() {
        return _dialedNumber;
    }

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
    
    public HashMap getExpVars() {
        return expVars;
    }

    @Override
    public String getDescription() {
        final StringBuffer buf = new StringBuffer();
        buf.append("CTIMakeCallReqMsg " + super.getDescription());
        buf.append(", peripheralId:" + _peripheralId);
        buf.append(", callPlacementType :" + _callPlacementType);
        buf.append(", callMannerType: " + _callMannerType);
        buf.append(", alertRings: " + _alertRings);
        buf.append(", callOption: " + _callOption);
        buf.append(", facilityType: " + _facilityType);
        buf.append(", answeringMachine: " + _answeringMachine);
        buf.append(", priority: " + _priority);
        buf.append(", postRoute: " + _postRoute);
        buf.append(", numNamedVariables:" + _numNamedVariables);
        buf.append(", numNamedArrays:" + _numNamedArrays);
        buf.append(", agentInstrument: " + _agentInstrument);
        buf.append(", dialedNumber: " + _dialedNumber);
        
        // Each byte is widened to int before Integer.toHexString, so negative bytes print
        // sign-extended and nothing is zero-padded. For example, 0x0A prints as "a" and 0xFF (-1)
        // prints as "ffffffff". An empty array leaves "userToUserInfo:" with nothing after it.
        if (_userToUserInfo != null) {
            buf.append(", userToUserInfo:");
            for (int i = 0; i < _userToUserInfo.length; i++) {
                buf.append(" "
                        + java.lang.Integer.toHexString(_userToUserInfo[i]));
            }
        } else {
            buf.append(", userToUserInfo:null");
        }
        // The separator goes in first because bulkMask writes straight into buf, labelling its
        // output with the "callVar" prefix and taking the ten values in order.
        buf.append(", ");
        LoggerUtil.bulkMask(buf, "callVar", new String[] { _callVar1,
                _callVar2, _callVar3, _callVar4, _callVar5, _callVar6,
                _callVar7, _callVar8, _callVar9, _callVar10 });
        
        // The list prints through its own toString, and a null list or a null string prints as
        // "null".
        buf.append(", callWrapupData: " + _callWrapupData);
        buf.append(", facilityCode: " + _facilityCode);
        buf.append(", authorizationCode: " + _authorizationCode);
        buf.append(", accountCode: " + _accountCode);

        return buf.toString();
    }
}
