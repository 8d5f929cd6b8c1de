/*
 * A mutable pair of campaign ID and phone number identifying an outbound IVR call, with equals and
 * hashCode defined over both fields.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

/**
 * Detail info of an outbound call in progress
 */
public class OutboundIVRCallDetail
{
	private int             campaignID;
	private String          phoneNumber;

    public OutboundIVRCallDetail(int campaignID, String phoneNumber)
    {
        this.campaignID  = campaignID;
        this.phoneNumber = phoneNumber;
    }
	
    public int getCampaignID()
    {
        return campaignID;
    }

    public void setCampaignID(int campaignID)
    {
        this.campaignID = campaignID;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

	/**
	 * Calls equals on this object's phoneNumber, so it must be non-null here.
	 */
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof OutboundIVRCallDetail)) return false;
		OutboundIVRCallDetail callDetail = (OutboundIVRCallDetail)obj;
		if (!(campaignID == callDetail.getCampaignID()))
			return false;
		if (!phoneNumber.equals(callDetail.getPhoneNumber()))
			return false;
		return true;
	}

	/**
	 * Integer's hash is its own value, so campaign 5 contributes 5 plus the number's string hash.
	 * Changing either field through a setter changes the hash, so an instance should not be
	 * altered while stored in a hash-based collection.
	 */
	public int hashCode() {
		return Integer.valueOf(campaignID).hashCode() + phoneNumber.hashCode();
	}
	
}
