/*
 * Holds one outbound call's resource ID, phone number, agent DN, dialing list configuration, time
 * zone and CSQ ID. Each value is set once by the constructor and read back through getters; there
 * are no setters. Equality and hashing use only the resource ID, phone number and agent DN.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.crs.outbound.DialingListConfig;

public class OutboundCallDetail {
    private String rsrcID;
    private String phoneNumber;
    private String agentDN;
    private DialingListConfig dlc;
    private int timezone;
    private int csqID;
    
    public OutboundCallDetail(String rsrcID, String phoneNumber, String agentDN,
            DialingListConfig dlc, int timezone, int csqID) {
        super();
        this.rsrcID = rsrcID;
        this.phoneNumber = phoneNumber;
        this.agentDN = agentDN;
        this.dlc = dlc;
        this.timezone = timezone;
        this.csqID = csqID;
    }
    
    public String getAgentDN() {
        return agentDN;
    }

    public String getRsrcID() {
        return rsrcID;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public DialingListConfig getDlc() {
        return dlc;
    }

    public int getTimeZone() {
        return timezone;
    }
    
    public int getCSQID() {
        return csqID;
    }
    
    /**
     * Lists every field except the time zone. A null field prints as "null" through string
     * concatenation and does not throw.
     */
    public String getDescription() {
        return "OutboundCallDetail (RsrcId:" + rsrcID + " phoneNumber:" + phoneNumber + " agent DN: " + agentDN + " dlc:" + dlc
            + " csqID:" + csqID + ")";
    }

    /**
     * Two details that differ only in dlc, time zone or CSQ ID are equal. A null argument fails
     * the instanceof test and gives false. A null field on this object throws
     * NullPointerException, while a null field on the other object only gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
    
        if (!(obj instanceof OutboundCallDetail)) {
            return false;
        }
        
        OutboundCallDetail callDetail = (OutboundCallDetail) obj;
        return rsrcID.equals(callDetail.getRsrcID()) && phoneNumber.equals(callDetail.getPhoneNumber())
                && agentDN.equals(callDetail.getAgentDN());
    }

    /**
     * This uses the same fields as equals, which must be non-null, or it throws NullPointerException.
     */
    @Override
    public int hashCode() {
        // Because the three hashes are added, the result ignores which field holds which value.
        // Integer overflow wraps and does not throw.
        return rsrcID.hashCode() + phoneNumber.hashCode() + agentDN.hashCode();
    }
}
