/*
 * Holds the fields of a set-call-data request and turns them into a CRACTISetCallDataReq for
 * sending. An instance is built either from typed arguments or from a Hashtable of string values
 * keyed by lowercase names. Each field is set once in a constructor and never changed after that.
 * convertToCRACTIMsg passes every stored field, plus the base class invoke ID, to the request
 * constructor in one fixed order. getDescription lists the same values as text, but leaves out the
 * extra-variable map.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTISetCallDataReq;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;

/**
 * GED-188 msg, CTI_SET_CALL_DATA_REQ wrapper that translates between callback instances
 * passed from stacks at the edge and GED-188 implementation.
 */
public class CTISetCallDataReqMsg extends CTIMgrTPCCReqMsg {
    
    private int peripheralID;
    private int connectionDeviceIDType;
    private int connectionCallID;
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
     * These explicit null initializers add nothing beyond Java's default, because both
     * constructors assign every one of these fields.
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

    /**
     * The map is passed unchanged to CRACTISetCallDataReq. The Hashtable constructor reads it from
     * the key "eccvars", not "expvars".
     */
    private HashMap expVars = null;
        
    /**
     * Stores each argument as given. The userToUserInfo array and the expVars map are kept by
     * reference, so if the caller changes them after construction, the converted message also
     * changes.
     */
    public CTISetCallDataReqMsg(long invokeId, int peripheralID, int connectionDeviceIDType,
                                int connectionCallID, int numNamedVars, int numNamedArrays,
                                int callType, int calledPartyDisposition, int campaignID,
                                int queryRuleID, String connectionDeviceID,
                                String customerPhoneNumber, String customerAccountNumber,
                                String ani, byte[] userToUserInfo, String callerEnteredDigits,
                                String callVar1, String callVar2, String callVar3,
                                String callVar4, String callVar5, String callVar6,
                                String callVar7, String callVar8, String callVar9,
                                String callVar10, String callWrapupData, HashMap expVars,
                                Socket sendingSock)  {
       
        // Both constructors pass the same first argument, 26, to the base class. Only the source
        // of the invoke ID differs.
        super(26, invokeId, sendingSock);
        
        this.peripheralID = peripheralID; 
        this.connectionDeviceIDType = connectionDeviceIDType;
        this.connectionCallID = connectionCallID;
        this.numNamedVars = numNamedVars;
        this.numNamedArrays = numNamedArrays;
        this.callType = callType;
        this.calledPartyDisposition = calledPartyDisposition;
        this.campaignID = campaignID;
        this.queryRuleID = queryRuleID;
        this.connectionDeviceID = connectionDeviceID;
        this.customerPhoneNumber = customerPhoneNumber;
        this.customerAccountNumber = customerAccountNumber;
        this.ani = ani;
        this.userToUserInfo = userToUserInfo;
        this.callerEnteredDigits = callerEnteredDigits;
        this.callVar1 = callVar1;
        this.callVar2 = callVar2;
        this.callVar3 = callVar3;
        this.callVar4 = callVar4;
        this.callVar5 = callVar5;
        this.callVar6 = callVar6;
        this.callVar7 = callVar7;
        this.callVar8 = callVar8;
        this.callVar9 = callVar9;
        this.callVar10 = callVar10;
        this.callWrapupData = callWrapupData;
        this.expVars = expVars;
    }
    
    /**
     * Every numeric entry, including "invokeid", must be present as a decimal String; for example,
     * "42" becomes 42. A missing key gives parseInt or parseLong a null and throws
     * NumberFormatException. A value that is not a String throws ClassCastException.
     */
    public CTISetCallDataReqMsg(Hashtable params, Socket sendingSock) {
        super(26, Long.parseLong((String)params.get("invokeid")), sendingSock);
        peripheralID         = Integer.parseInt((String)params.get("peripheralid"));
        connectionDeviceIDType = Integer.parseInt((String)params.get("connectiondeviceidtype"));
        connectionCallID     = Integer.parseInt((String)params.get("connectioncallid"));
        numNamedVars         = Integer.parseInt((String)params.get("numnamedvars"));
        numNamedArrays       = Integer.parseInt((String)params.get("numnamedarrays"));
        callType             = Integer.parseInt((String)params.get("calltype"));
        calledPartyDisposition = Integer.parseInt((String)params.get("calledpartydisposition"));
        campaignID           = Integer.parseInt((String)params.get("campaignid"));
        queryRuleID         = Integer.parseInt((String)params.get("queryruleid"));
        // String entries are optional: an absent key leaves the field null without an exception.
        connectionDeviceID     = (String)params.get("connectiondeviceid");
        customerPhoneNumber = (String)params.get("customerphonenumber");
        customerAccountNumber = (String)params.get("customeraccountnumber");
        ani = (String)params.get("ani");
        // This entry must already be a byte[], not a String, or the cast throws
        // ClassCastException.
        userToUserInfo = (byte[])params.get("usertouserinfo");
        callerEnteredDigits = (String)params.get("callerentereddigits");
        callVar1 = (String)params.get("callvar1");
        callVar2 = (String)params.get("callvar2");
        callVar3 = (String)params.get("callvar3");
        callVar4 = (String)params.get("callvar4");
        callVar5 = (String)params.get("callvar5");
        callVar6 = (String)params.get("callvar6");
        callVar7 = (String)params.get("callvar7");
        callVar8 = (String)params.get("callvar8");
        callVar9 = (String)params.get("callvar9");
        callVar10 = (String)params.get("callvar10");
        callWrapupData = (String)params.get("callwrapupdata");
        expVars = (HashMap)params.get("eccvars");
     }
    
    @Override
    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        // The argument order must match the CRACTISetCallDataReq constructor exactly. The invoke
        // ID comes last here, while CTISendDTMFSignalReqMsg passes it first.
        return new CRACTISetCallDataReq(peripheralID, connectionDeviceIDType, connectionCallID,
                numNamedVars, numNamedArrays, callType, calledPartyDisposition, campaignID,
                queryRuleID, connectionDeviceID, customerPhoneNumber, customerAccountNumber,
                ani, userToUserInfo, callerEnteredDigits, callVar1, callVar2, callVar3, callVar4, 
                callVar5, callVar6, callVar7, callVar8, callVar9, callVar10, callWrapupData, expVars, 
                getInvokeId());
    }
    
    public int getConnectionCallID() {
        return connectionCallID;
    }
    
    public String getConnectionDeviceID() {
        return connectionDeviceID;
    }
    
    public String getCustomerAccountNumber() {
        return customerAccountNumber;
    }
    
    public String getANI() {
        return ani;
    }

    public String getCallerEnteredDigits() {
        return callerEnteredDigits;
    }
    
    public String getCallVar1() {
        return callVar1;
    }
    
    public String getCallVar2() {
        return callVar2;
    }
    
    public String getCallVar3() {
        return callVar3;
    }
    
    public String getCallVar4() {
        return callVar4;
    }
    
    public String getCallVar5() {
        return callVar5;
    }
    
    public String getCallVar6() {
        return callVar6;
    }
    
    public String getCallVar7() {
        return callVar7;
    }
    
    public String getCallVar8() {
        return callVar8;
    }
    
    public String getCallVar9() {
        return callVar9;
    }
    
    public String getCallVar10() {
        return callVar10;
    }
    
    public String getCallWrapupData() {
        return callWrapupData;
    }
    
    /**
     * Returns the stored map itself, not a copy, so a caller's changes reach any message converted
     * afterwards.
     */
    public HashMap getExpVars() {
        return expVars;
     }
    
    @Override
    public String getDescription() {
        // Starts with the base class description, then appends the fields in declaration order.
        // The expVars map is not included.
        StringBuffer buf = new StringBuffer();
        buf.append("CTISetCallDataReqMsg ");
        buf.append(super.getDescription());
        buf.append(", peripheralId:"+peripheralID);
        buf.append(", connectionDeviceIDType:"+connectionDeviceIDType);
        buf.append(", connectionCallID: "+connectionCallID);
        buf.append(", numNamedVars :"+numNamedVars);
        buf.append(", numNamedArrays: "+numNamedArrays);
        buf.append(", callType: "+callType);
        buf.append(", calledPartyDisposition: "+calledPartyDisposition);
        buf.append(", camptaignID: "+campaignID);
        buf.append(", queryRuleID: "+queryRuleID);
        buf.append(", connectionDeviceID: "+connectionDeviceID);
        buf.append(", customerPhoneNumber: "+customerPhoneNumber);
        buf.append(", customerAccountNumber: "+customerAccountNumber);
        buf.append(", ani: "+ani);
        // Each byte is written with Integer.toHexString after widening to int, so sign extension
        // applies. For example, byte 0x0A prints " a" and byte 0x80 prints " ffffff80".
        if (userToUserInfo != null) {
            buf.append(", userToUserInfo:");
            for (int i=0; i<userToUserInfo.length; i++) {
                buf.append(" " + Integer.toHexString(userToUserInfo[i]));
            }
        }
        else {
            buf.append(", userToUserInfo:null");
        }
        buf.append(", callerEnteredDigits: "+callerEnteredDigits);
        buf.append(", callVar1: "+callVar1);
        buf.append(", callVar2: "+callVar2);
        buf.append(", callVar3: "+callVar3);
        buf.append(", callVar4: "+callVar4);
        buf.append(", callVar5: "+callVar5);
        buf.append(", callVar6: "+callVar6);
        buf.append(", callVar7: "+callVar7);
        buf.append(", callVar8: "+callVar8);
        buf.append(", callVar9: "+callVar9);
        buf.append(", callVar10: "+callVar10);
        buf.append(", callWrapupData: "+callWrapupData);
        return buf.toString();
    }
}
