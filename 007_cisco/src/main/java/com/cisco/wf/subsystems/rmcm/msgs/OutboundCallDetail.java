/*
 * Holds the identifying details of one outbound call (resource ID, phone number, agent DN,
 * dialing-list config, timezone and CSQ ID), fixed at construction and never changed, since there
 * are no setters. Equality and hashing use only the resource ID, phone number and agent DN. Two
 * details that differ only in dlc, timezone or csqID therefore count as the same entry in a
 * HashMap or HashSet.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.crs.outbound.DialingListConfig;

/**
 * Detail info of an outbound call in progress
 */
public class OutboundCallDetail
{
	private String          rsrcID;
    private String          phoneNumber;
    private String 			agentDN;
    private DialingListConfig dlc;
    private int 			timezone;
    private int             csqID;

    public OutboundCallDetail(String rsrcID, String phoneNumber, String agentDN, DialingListConfig dlc, int timezone, int csqID)
    {
        this.rsrcID      = rsrcID;
        this.phoneNumber = phoneNumber;
        this.agentDN 	    = agentDN;
        this.dlc         = dlc;
        this.timezone    = timezone;
        this.csqID		    = csqID;
    }
    
    public String getAgentDN()
    {
        return agentDN;
    }    
	
    public String getRsrcID()
    {
        return rsrcID;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public DialingListConfig getDlc()
    {
        return dlc;
    }
    
    public int getTimezone()
    {
    	return timezone;
    }
    
    public int getCSQID()
    {
    	return csqID;
    }

    /**
     * Builds a log string that leaves out timezone; dlc is rendered through string concatenation,
     * so a null dlc prints as "null".
     */
    public String getDescription()
    {
        return "OutboundCallDetail (RsrcId:" + rsrcID 
            + " phoneNumber:" + phoneNumber + " agent DN: " + agentDN + " dlc:" + dlc + " csqID:" + csqID + ")";
    }

	/**
	 * Compares only the three identity fields, calling equals on this object's own values, so
	 * rsrcID, phoneNumber and agentDN must be non-null here. Example: two details with the same
	 * resource, number and agent but csqID 3 and 7 are equal.
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof OutboundCallDetail)) return false;
		OutboundCallDetail callDetail = (OutboundCallDetail)obj;
		if (!rsrcID.equals(callDetail.getRsrcID()))
			return false;
		if (!phoneNumber.equals(callDetail.getPhoneNumber()))
			return false;
		if (!agentDN.equals(callDetail.getAgentDN()))
			return false;
		return true;
	}

	/**
	 * Every field read here must be non-null, or this throws NullPointerException. Only the
	 * fields used by equals are hashed.
	 */
	public int hashCode() {
		// Sums the three string hashes with int overflow wrapping, so swapping values between
		// fields can give the same hash.
		return rsrcID.hashCode() 
				+ phoneNumber.hashCode()
				+ agentDN.hashCode();
	}
	
}
