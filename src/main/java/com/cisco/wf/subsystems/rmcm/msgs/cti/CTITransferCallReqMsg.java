/*
 * Carries a call-transfer request as a fixed set of fields, built either from explicit arguments
 * or from a string-keyed Hashtable whose values are parsed into those arguments.
 * convertToCRACTIMsg passes the stored fields, in a fixed order, into a CRACTITransferCallReq for
 * sending. getDescription renders the same fields as one log line, where the call variables and
 * expanded variables pass through LoggerUtil masking and the authorization code is starred. Every
 * field except expVars is final, and expVars defaults to an empty map that is replaced only by a
 * non-null argument, so it is never null.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTITransferCallReq;
import com.cisco.util.system.LoggerUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class CTITransferCallReqMsg
        extends CTIMgrTPCCReqMsg
        implements CRACTIMessageConstants {
    /**
     * The Hashtable constructor fills this from the "peripheralid" key. It is passed to the
     * outgoing request and logged, but it has no getter.
     */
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
     * Both counts are fixed at 0 and appear only in getDescription. They are not passed to
     * CRACTITransferCallReq.
     */
    private final int _numNamedVariables = 0;
    private final int _numNamedArrays = 0;
    private final String _activeConnectionDeviceId;
    private final String _heldConnectionDeviceId;
    private final String _agentInstrument;
    private final String _dialedNumber;
    /**
     * The caller's array reference is stored without a copy, so any change the caller makes after
     * construction shows up in what convertToCRACTIMsg passes on and in the log.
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
    private final List<String> _callWrapupData;
    private final String _facilityCode;
    private final String _authorizationCode;
    private final String _accountCode;
    /**
     * The field is not final so that the constructor can swap the empty default for the caller's
     * map. A null argument keeps the default, which is why getDescription can call size() without
     * a null check.
     */
    private HashMap expVars = new HashMap();

    public CTITransferCallReqMsg(long invokeId, int peripheraId, int activeConnectionCallId, int heldConnectionCallId, int activeConnectionDeviceIdType, int heldConnectionDeviceIdType, int callPlacementType, int callMannerType, int alertRings, int callOption, int facilityType, int answeringMachine, boolean priority, boolean postRoute, String activeConnectionDeviceId, String heldConnectionDeviceId, String agentInstrument, String dialedNumber, byte[] userToUserInfo, String callVar1, String callVar2, String callVar3, String callVar4, String callVar5, String callVar6, String callVar7, String callVar8, String callVar9, String callVar10, List<String> callWrapupData, HashMap expVars, String facilityCode, String authorizationCode, String accountCode, Socket s) {
        // Type code 64 marks this as a transfer request in the base message, and the invoke id
        // stored there is read back through getInvokeId().
        super(64, invokeId, s);
        this._peripheraId = peripheraId;
        this._activeConnectionCallId = activeConnectionCallId;
        this._heldConnectionCallId = heldConnectionCallId;
        this._activeConnectionDeviceIdType = activeConnectionDeviceIdType;
        this._heldConnectionDeviceIdType = heldConnectionDeviceIdType;
        this._callPlacementType = callPlacementType;
        this._callMannerType = callMannerType;
        this._alertRings = alertRings;
        this._callOption = callOption;
        this._facilityType = facilityType;
        this._answeringMachine = answeringMachine;
        this._priority = priority;
        this._postRoute = postRoute;
        this._activeConnectionDeviceId = activeConnectionDeviceId;
        this._heldConnectionDeviceId = heldConnectionDeviceId;
        this._agentInstrument = agentInstrument;
        this._dialedNumber = dialedNumber;
        this._userToUserInfo = userToUserInfo;
        this._callVar1 = callVar1;
        this._callVar2 = callVar2;
        this._callVar3 = callVar3;
        this._callVar4 = callVar4;
        this._callVar5 = callVar5;
        this._callVar6 = callVar6;
        this._callVar7 = callVar7;
        this._callVar8 = callVar8;
        this._callVar9 = callVar9;
        this._callVar10 = callVar10;
        this._callWrapupData = callWrapupData;
        this._facilityCode = facilityCode;
        this._authorizationCode = authorizationCode;
        this._accountCode = accountCode;

        // A null map keeps the empty default instead of storing null. A non-null map is kept by
        // reference, so later edits the caller makes to it are visible here.
        if (expVars != null)
            this.expVars = expVars;
    }

    public CTITransferCallReqMsg(Hashtable params, Socket s) {
        // Every scalar is parsed from a string value, so "alertrings" mapped to "3" gives 3. A
        // missing key yields null and makes Integer.parseInt or Long.parseLong throw
        // NumberFormatException, as does a value like "5a". The "priority" and "postroute" entries
        // must be Boolean objects: a missing one throws NullPointerException on booleanValue(),
        // and one of another type throws ClassCastException. Object fields are only cast, so a
        // missing key simply becomes null. The "eccvars" map becomes expVars.
        this(Long.parseLong((String) params.get("invokeid")),
                Integer.parseInt((String) params.get("peripheralid")),
                Integer.parseInt((String) params.get("activeconnectioncallid")),
                Integer.parseInt((String) params.get("heldconnectioncallid")),
                Integer.parseInt((String) params.get("activeconnectiondeviceidtype")),
                Integer.parseInt((String) params.get("heldconnectiondeviceidtype")),
                Integer.parseInt((String) params.get("callplacementtype")),
                Integer.parseInt((String) params.get("callmannertype")),
                Integer.parseInt((String) params.get("alertrings")),
                Integer.parseInt((String) params.get("calloption")),
                Integer.parseInt((String) params.get("facilitytype")),
                Integer.parseInt((String) params.get("answeringmachine")),
                ((Boolean) params.get("priority")).booleanValue(),
                ((Boolean) params.get("postroute")).booleanValue(),
                (String) params.get("activeconnectiondeviceid"),
                (String) params.get("heldconnectiondeviceid"),
                (String) params.get("agentinstrument"),
                (String) params.get("dialednumber"),
                (byte[]) params.get("usertouserinfo"),
                (String) params.get("callvar1"),
                (String) params.get("callvar2"),
                (String) params.get("callvar3"),
                (String) params.get("callvar4"),
                (String) params.get("callvar5"),
                (String) params.get("callvar6"),
                (String) params.get("callvar7"),
                (String) params.get("callvar8"),
                (String) params.get("callvar9"),
                (String) params.get("callvar10"),
                (List<String>) params.get("callwrapupdata"),
                (HashMap) params.get("eccvars"),
                (String) params.get("facilitycode"),
                (String) params.get("authorizationcode"),
                (String) params.get("accountcode"),
                s);
    }

    public String getActiveConnDeviceId() {
        return this._activeConnectionDeviceId;
    }

    public String getHeldConnDeviceId() {
        return this._heldConnectionDeviceId;
    }

    public int getActiveCallId() {
        return this._activeConnectionCallId;
    }

    public int getHeldCallId() {
        return this._heldConnectionCallId;
    }

    public String getAgentInstrument() {
        return this._agentInstrument;
    }

    public String getCallVar1() {
        return this._callVar1;
    }

    public String getCallVar2() {
        return this._callVar2;
    }

    public String getCallVar3() {
        return this._callVar3;
    }

    public String getCallVar4() {
        return this._callVar4;
    }

    public String getCallVar5() {
        return this._callVar5;
    }

    public String getCallVar6() {
        return this._callVar6;
    }

    public String getCallVar7() {
        return this._callVar7;
    }

    public String getCallVar8() {
        return this._callVar8;
    }

    public String getCallVar9() {
        return this._callVar9;
    }

    public String getCallVar10() {
        return this._callVar10;
    }

    /**
     * The stored list is returned as is, so a caller that modifies it changes the list that
     * convertToCRACTIMsg passes on.
     */
    public List<String> getCallWrapupData() {
        return this._callWrapupData;
    }

    public String getAccountCode() {
        return this._accountCode;
    }

    /**
     * The result is never null: it is either the constructor's non-null argument or the empty
     * default map, returned without copying.
     */
    public HashMap getExpVars() {
        return this.expVars;
    }

    public String getDialedNumber() {
        return this._dialedNumber;
    }

    @Override
    public CRACTIMessage convertToCRACTIMsg()
            throws IOException {
        // Arguments follow the same order as this class's own constructor. Many neighbours share a
        // type, such as int or String, so two swapped arguments would still compile but send each
        // other's values. The invoke id comes from the base class, where the constructor stored
        // it.
        return new CRACTITransferCallReq(getInvokeId(), this._peripheraId, this._activeConnectionCallId, this._heldConnectionCallId, this._activeConnectionDeviceIdType, this._heldConnectionDeviceIdType, this._callPlacementType, this._callMannerType, this._alertRings, this._callOption, this._facilityType, this._answeringMachine, this._priority, this._postRoute, this._activeConnectionDeviceId, this._heldConnectionDeviceId, this._agentInstrument, this._dialedNumber, this._userToUserInfo, this._callVar1, this._callVar2, this._callVar3, this._callVar4, this._callVar5, this._callVar6, this._callVar7, this._callVar8, this._callVar9, this._callVar10, this._callWrapupData, this.expVars, this._facilityCode, this._authorizationCode, this._accountCode);
    }

    @Override
    public String getDescription() {
        // LoggerUtil.bulkMask and maskMap below also append to this StringBuffer, so everything
        // ends up in one line.
        StringBuffer buf = new StringBuffer();
        buf.append("CTITransferCallReqMsg " + super.getDescription());
        buf.append(", invokeId:" + getInvokeId());
        buf.append(", peripheraId:" + this._peripheraId);
        buf.append(", activeConnectionCallId:" + this._activeConnectionCallId);
        buf.append(", heldConnectionCallId:" + this._heldConnectionCallId);
        buf.append(", activeConnectionDeviceIdType: " + this._activeConnectionDeviceIdType);
        buf.append(", heldConnectionDeviceIdType: " + this._heldConnectionDeviceIdType);
        buf.append(", callPlacementType :" + this._callPlacementType);
        buf.append(", callMannerType: " + this._callMannerType);
        buf.append(", alertRings: " + this._alertRings);
        buf.append(", callOption: " + this._callOption);
        buf.append(", facilityType: " + this._facilityType);
        buf.append(", answeringMachine: " + this._answeringMachine);
        buf.append(", priority: " + this._priority);
        buf.append(", postRoute: " + this._postRoute);
        buf.append(", numNamedVariables:" + this._numNamedVariables);
        buf.append(", numNamedArrays:" + this._numNamedArrays);
        buf.append(", activeConnectionDeviceId: " + this._activeConnectionDeviceId);
        buf.append(", heldConnectionDeviceId: " + this._heldConnectionDeviceId);
        buf.append(", agentInstrument: " + this._agentInstrument);
        buf.append(", dialedNumber: " + this._dialedNumber);
        // Each byte is printed by Integer.toHexString after widening to int, so there is no zero
        // padding and negative bytes sign-extend: 0x0A prints "a" and 0xFF prints "ffffffff".
        if (this._userToUserInfo != null) {
            buf.append(", userToUserInfo:");
            for (int i = 0; i < this._userToUserInfo.length; i++)
                buf.append(" " + Integer.toHexString(this._userToUserInfo[i]));
        } else {
            buf.append(", userToUserInfo:null");
        }
        buf.append(", ");
        // The ten call variables are handed to LoggerUtil.bulkMask under the "callVar" label
        // instead of being appended directly.
        LoggerUtil.bulkMask(buf, "callVar", new String[]{this._callVar1, this._callVar2, this._callVar3, this._callVar4, this._callVar5, this._callVar6, this._callVar7, this._callVar8, this._callVar9, this._callVar10});

        // The list is appended through its own toString, so it shows as "[a, b]", or as "null"
        // when absent.
        buf.append(", callWrapupData: " + this._callWrapupData);
        // size() needs no null check because expVars is never null. The count is logged before the
        // map's entries, which go through LoggerUtil.maskMap.
        buf.append(", Num ECCVars: " + this.expVars.size());
        buf.append(", ");
        LoggerUtil.maskMap(this.expVars, buf);
        buf.append(", facilityCode: " + this._facilityCode);
        // The authorization code is a credential and is never written out in clear
        buf.append(", authorizationCode: " + (this._authorizationCode == null ? "null" : "****"));
        buf.append(", accountCode: " + this._accountCode);
        return buf.toString();
    }
}
