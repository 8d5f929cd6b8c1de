/*
 * Holds the fields of an outbound set-call-data request and turns them into a CRACTISetCallDataReq
 * for sending. Values arrive either through the positional constructor or from a Hashtable keyed
 * by lower-case field names. Both routes fill the same private fields, which nothing in this class
 * changes afterward. convertToCRACTIMsg copies every field, in a fixed order, into the protocol
 * message together with the invoke id held by the superclass. getDescription builds a log line
 * from the same fields, passing ani and the ten call variables through LoggerUtil instead of
 * appending them as they are.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTISetCallDataReq;
import com.cisco.util.system.LoggerUtil;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * This class wraps the CRACTISetCallDataReq
 */
public class CTISetCallDataReqMsg extends CTIMgrTPCCReqMsg
{

    // Begin CRACTISetCallDataReq data and associated getters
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
     * The fields from here down start as null, and each may stay null: both constructors store
     * whatever they are given, and the Hashtable constructor gets null for any key it lacks.
     */
    private String ani = null;
    /**
     * Raw bytes, not text. getDescription prints them as hex, and this class keeps the caller's
     * array without copying it.
     */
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
    private List<String> callWrapupData = null;
    /**
     * Set from the constructor parameter eccVars or the "eccvars" table key. It is handed on in
     * convertToCRACTIMsg but left out of getDescription.
     */
    private HashMap expVars = null;

    /**
     * Stores each argument as given, with no range, length or null checks in this class.
     */
    public CTISetCallDataReqMsg(long invokeId,
                                int peripheralID,
                                int connectionDeviceIDType,
                                int connectionCallID,
                                int numNamedVars,
                                int numNamedArrays,
                                int callType,
                                int calledPartyDisposition,
                                int campaignID,
                                int queryRuleID,
                                String connectionDeviceID,
                                String customerPhoneNumber,
                                String customerAccountNumber,
                                String ani,
                                byte[] userToUserInfo,
                                String callerEnteredDigits,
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
                                List<String> callWrapupData,
                                HashMap eccVars,
                                Socket s)
    {
        // 26 is passed to the superclass as the message id, and the Hashtable constructor passes
        // the same literal, so the two must change together.
        super(26, invokeId, s);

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
        this.expVars = eccVars;
    }

    /**
     * Builds the message from a table of named values with lower-case keys. invokeid and every
     * numeric field must be present as a String holding a decimal number, for example
     * "peripheralid" mapped to "5000" gives peripheralID 5000. A missing key yields null, which
     * Long.parseLong and Integer.parseInt reject with NumberFormatException, and a value that is
     * not a String fails the cast with ClassCastException.
     */
    public CTISetCallDataReqMsg(Hashtable params, Socket s)
    {
        // The invoke id is parsed inside the super call because Java requires the superclass
        // constructor to run first. A bad invokeid therefore fails before any field is set.
        super(26, Long.parseLong((String)params.get("invokeid")), s);

        peripheralID = Integer.parseInt((String)params.get("peripheralid"));
        connectionDeviceIDType = Integer.parseInt((String)params.get("connectiondeviceidtype"));
        connectionCallID = Integer.parseInt((String)params.get("connectioncallid"));
        numNamedVars = Integer.parseInt((String)params.get("numnamedvars"));
        numNamedArrays = Integer.parseInt((String)params.get("numnamedarrays"));
        callType = Integer.parseInt((String)params.get("calltype"));
        calledPartyDisposition = Integer.parseInt((String)params.get("calledpartydisposition"));
        campaignID = Integer.parseInt((String)params.get("campaignid"));
        queryRuleID = Integer.parseInt((String)params.get("queryruleid"));
        // From here on values are stored as they are, so an absent key leaves the field null
        // rather than failing.
        connectionDeviceID = (String)params.get("connectiondeviceid");
        customerPhoneNumber = (String)params.get("customerphonenumber");
        customerAccountNumber = (String)params.get("customeraccountnumber");
        ani = (String)params.get("ani");
        // The "usertouserinfo" entry must already be a byte array; a String under this key throws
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
        // The raw List cast is unchecked, so element types are not verified here. An element that
        // is not a String only fails with ClassCastException where the list is later read as
        // List<String>.
        callWrapupData = (List)params.get("callwrapupdata");
        // The table key is "eccvars", matching the positional constructor's parameter name rather
        // than the field name.
        expVars = (HashMap)params.get("eccvars");  
    }

    /**
     * Creates a new CRACTISetCallDataReq on every call from the current field values, with the
     * invoke id last. The argument order must stay in step with that constructor's parameter list:
     * many neighbouring parameters share a type, so a swap would still compile.
     */
    public CRACTIMessage convertToCRACTIMsg() throws IOException
    {
        return new CRACTISetCallDataReq(peripheralID,
                                        connectionDeviceIDType,
                                        connectionCallID,
                                        numNamedVars,
                                        numNamedArrays,
                                        callType,
                                        calledPartyDisposition,
                                        campaignID,
                                        queryRuleID,
                                        connectionDeviceID,
                                        customerPhoneNumber,
                                        customerAccountNumber,
                                        ani,
                                        userToUserInfo,
                                        callerEnteredDigits,
                                        callVar1,
                                        callVar2,
                                        callVar3,
                                        callVar4,
                                        callVar5,
                                        callVar6,
                                        callVar7,
                                        callVar8,
                                        callVar9,
                                        callVar10,
                                        callWrapupData,
                                        expVars,
                                        getInvokeId());
    }

    /**
     * Only some fields have getters. peripheralID, the type and count fields, callType,
     * calledPartyDisposition, campaignID, queryRuleID, customerPhoneNumber and userToUserInfo are
     * reached only through convertToCRACTIMsg and getDescription.
     */
    public int getConnectionCallID() {
        return connectionCallID;
    }

    public String getConnectionDeviceID() {
        return connectionDeviceID;
    }

    public String getCustomerAccountNumber() {
        return customerAccountNumber;
    }

    /**
     * Returns ani unmasked; only getDescription masks it.
     */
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

    /**
     * Returns the stored list itself, so changes made through it show up in this message.
     */
    public List<String> getCallWrapupData() {
        return callWrapupData;
    }

    public HashMap getExpVars() {
        return expVars;
    }
    
    // End CRACTISetCallDataReq data and associated getters

    public String getDescription()
    {
        // Fields are appended after the superclass description, mostly in declaration order.
        StringBuffer buf = new StringBuffer();
        buf.append("CTISetCallDataReqMsg " + super.getDescription());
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
        // ani goes through LoggerUtil.mask rather than being appended directly.
        buf.append(", ani: " + LoggerUtil.mask(ani));

        // Each byte is widened to int before Integer.toHexString, so negative bytes print
        // sign-extended and small ones have no leading zero. For example, bytes 0x0A and 0xFF
        // print as " a ffffffff".
        if (userToUserInfo != null)
        {
            buf.append(", userToUserInfo:");
            for (int i = 0; i < userToUserInfo.length; i++)
            {
            	buf.append(" " + Integer.toHexString(userToUserInfo[i]));    	
            }
        }
        else
        {
        	buf.append(", userToUserInfo:null");
        }

        buf.append(", callerEnteredDigits: " + callerEnteredDigits);
        buf.append(", ");
        // LoggerUtil.bulkMask writes the ten call variables straight into buf under the "callVar"
        // label, which is why the separator is appended first on its own.
        LoggerUtil.bulkMask(buf, "callVar", new String[] { callVar1, callVar2, callVar3, callVar4, callVar5, callVar6, callVar7, callVar8,
                               callVar9, callVar10});
        // A null wrap-up list prints as an empty value rather than "null".
        buf.append(", callWrapupData: " + ((callWrapupData != null) ? callWrapupData.toString() : ""));
        return buf.toString();
    }
}
