/*
 * Carries the ID, name and dialer type of an added outbound IVR campaign, stamped with the current
 * time and type OB_CAMPAIGN_ADDED; base dispatch routes it to outboundIVRCampaignAdded.
 */
package com.cisco.wf.subsystems.events.ivr;

import java.util.Date;

public class OutboundIVRCampaignAddedEvent extends OutboundIVREvent {

    private static final long serialVersionUID = -340065908408100995L;

    /**
     * Leaves the fields at -1, null and -1, and the type at OB_FIRST.
     */
    public OutboundIVRCampaignAddedEvent() {
    }
    
    private int campaignID = -1;
    private String campaignName = null;
    private byte dialerType = -1;
    
    public OutboundIVRCampaignAddedEvent(int campaignID, String campaignName, byte dialerType) {
    	super(OB_CAMPAIGN_ADDED, new Date());
    	this.campaignID = campaignID;
    	this.campaignName = campaignName;
    	this.dialerType = dialerType;
    }
    
    public int getCampaignID() {
    	return campaignID;
    }
    
    public String getCampaignName() {
    	return campaignName;
    }
    
    public byte getDialerType() {
    	return dialerType;
    }
}
