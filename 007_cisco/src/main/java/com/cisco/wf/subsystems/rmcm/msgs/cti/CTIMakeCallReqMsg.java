/*
 * Carries a make-call request of message type 56 and rebuilds the outbound CRACTIMakeCallReq from
 * its stored fields. The fields come either from explicit arguments or from a Hashtable keyed by
 * lowercase names. convertToCRACTIMsg creates a fresh message from them on each call and takes the
 * invoke id from the superclass. The getters and getDescription read the same fields; only expVars
 * is not final, though nothing here reassigns it after construction.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMakeCallReq;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;

public class CTIMakeCallReqMsg extends CTIMgrTPCCReqMsg
{
    private final int _peripheralId;
    private final int _callPlacementType;
    private final int _callMannerType;
    private final int _alertRings;
    private final int _callOption;
    private final int _facilityType;
    private final int _answeringMachine;
    private final boolean _priority;
    private final boolean _postRoute;

    // ECC and other User Data
    private final int _numNamedVariables = 0;
    private final int _numNamedArrays = 0;

    private final String _agentInstrument;
    private final String _dialedNumber;
    /**
     * Kept as the array reference that was passed in; null is allowed, and getDescription prints
     * the bytes one by one in hex.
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
     * Named ECC variables forwarded unchanged to CRACTIMakeCallReq. The explicit constructor takes
     * them from its expVars argument and the Hashtable constructor from the key "eccvars"; either
     * path may leave the field null.
     */
    private HashMap expVars=null;

    public CTIMakeCallReqMsg(long invokeId,
                             int peripheralId,
                             int callPlacementType,
                             int callMannerType,
                             int alertRings,
                             int callOption,
                             int facilityType,
                             int answeringMachine,
                             boolean priority,
                             boolean postRoute,
                             String agentInstrument,
                             String dialedNumber,
                             byte[] userToUserInfo,
                             String callVar1,
                             String callVar2,
                             String callVar3,
                             String callVar4,
                             String callVar5,
                             String callVar6,
                             String callVar7,
                             String callVar8,
                             String callVar9,
                             String callVar10,
                             String callWrapupData,
                             HashMap expVars,
                             String facilityCode,
                             String authorizationCode,
                             String accountCode,
                             Socket s)
    {
        // The invoke id is stored only in the superclass and is read back through getInvokeId when
        // the outbound message is built.
        super(56,invokeId,s);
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
        this.expVars=expVars;
    }

    /**
     * Hashtable should have the parameters that will be used to construct the
     * message.
     * @param params
     * @param s
     */
    public CTIMakeCallReqMsg(Hashtable params, Socket s){
    	// Numeric fields must be decimal Strings; for example "3" under "alertrings" gives 3. A
    	// missing key passes null to parseLong or parseInt, which throws NumberFormatException and
    	// aborts construction.
    	super(56,
    			Long.parseLong((String)params.get("invokeid")),
    			s);
    	this._peripheralId=Integer.parseInt((String)params.get("peripheralid"));
    	this._callPlacementType=Integer.parseInt((String)params.get("callplacementtype"));
    	this._callMannerType=Integer.parseInt((String)params.get("callmannertype"));
    	this._alertRings=Integer.parseInt((String)params.get("alertrings"));
    	this._callOption=Integer.parseInt((String)params.get("calloption"));
    	this._facilityType=Integer.parseInt((String)params.get("facilitytype"));
    	this._answeringMachine=Integer.parseInt((String)params.get("answeringmachine"));
    	// priority and postroute must be Boolean objects, not Strings. A String value throws
    	// ClassCastException, and a missing key throws NullPointerException on booleanValue.
    	this._priority=((Boolean)params.get("priority")).booleanValue();
    	this._postRoute=((Boolean)params.get("postroute")).booleanValue();
    	// The String and byte[] fields tolerate missing keys and simply become null.
    	this._agentInstrument=(String)params.get("agentinstrument");
    	this._dialedNumber=(String)params.get("dialednumber");
    	this._userToUserInfo=(byte[])((byte[])params.get("usertouserinfo"));
    	this._callVar1=(String)params.get("callvar1");
    	this._callVar2=(String)params.get("callvar2");
    	this._callVar3=(String)params.get("callvar3");
    	this._callVar4=(String)params.get("callvar4");
    	this._callVar5=(String)params.get("callvar5");
    	this._callVar6=(String)params.get("callvar6");
    	this._callVar7=(String)params.get("callvar7");
    	this._callVar8=(String)params.get("callvar8");
    	this._callVar9=(String)params.get("callvar9");
    	this._callVar10=(String)params.get("callvar10");
    	this._callWrapupData=(String)params.get("callwrapupdata");
    	this._facilityCode=(String)params.get("facilitycode");
    	this._authorizationCode=(String)params.get("authorizationcode");
    	this._accountCode=(String)params.get("accountcode");
    	// The ECC map is read from the key "eccvars" even though the field is named expVars, so
    	// callers must use that key.
    	expVars=(HashMap)(params.get("eccvars"));
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException
    {
        // Argument order follows the CRACTIMakeCallReq constructor: the ECC map comes after
        // callWrapupData and the invoke id comes last. Swapping any of the many String arguments
        // would still compile but would send the values in the wrong fields.
        return new CRACTIMakeCallReq(_peripheralId, _callPlacementType, _callMannerType,
                                     _alertRings, _callOption, _facilityType,
                                     _answeringMachine, _priority, _postRoute,
                                     _agentInstrument, _dialedNumber, _userToUserInfo,
                                     _callVar1, _callVar2, _callVar3, _callVar4,
                                     _callVar5, _callVar6, _callVar7, _callVar8,
                                     _callVar9, _callVar10, _callWrapupData, expVars,
                                     _facilityCode, _authorizationCode, _accountCode,
                                     getInvokeId());
    }

    public int getPeripheralId()
    {
        return _peripheralId;
    }

    public String getAgentInstrument()
    {
        return _agentInstrument;
    }

    public String getDialedNumber()
    {
        return _dialedNumber;
    }

    public String getCallWrapupData()
    {
        return _callWrapupData;
    }

    public String getAccountCode()
    {
        return _accountCode;
    }

    public String getCallVar1()
    {
        return _callVar1;
    }

    public String getCallVar2()
    {
        return _callVar2;
    }
    public String getCallVar3()
    {
        return _callVar3;
    }
    public String getCallVar4()
    {
        return _callVar4;
    }
    public String getCallVar5()
    {
        return _callVar5;
    }
    public String getCallVar6()
    {
        return _callVar6;
    }
    public String getCallVar7()
    {
        return _callVar7;
    }
    public String getCallVar8()
    {
        return _callVar8;
    }
    public String getCallVar9()
    {
        return _callVar9;
    }
    public String getCallVar10()
    {
        return _callVar10;
    }
    /**
     * Returns the stored map itself, which convertToCRACTIMsg also passes along, so changes made
     * through it show up in later conversions.
     */
    public HashMap getExpVars(){
	return expVars;
    }

    public String getDescription(){
	
        // Builds a one-line, comma-separated dump of every field for tracing, including the
        // authorization and account codes as stored.
        StringBuffer buf = new StringBuffer();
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
        if (_userToUserInfo != null) {
            buf.append(", userToUserInfo:");
            for (int i=0; i<_userToUserInfo.length; i++){
                // Integer.toHexString widens each signed byte to an int, so 0x0A prints as "a" but
                // a byte of -1 prints as "ffffffff"; no zero padding is added.
                buf.append(" "+Integer.toHexString(_userToUserInfo[i]));
            }
        } else {
            // A null array is printed as the literal text null rather than left out, so the label
            // always appears.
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
        buf.append(", facilityCode: " + _facilityCode);
        buf.append(", authorizationCode: " + _authorizationCode);
        buf.append(", accountCode: " + _accountCode);
        return buf.toString();
    }
}
