/*
 * Carries the ID and name of a modified outbound IVR campaign, timestamped on construction with
 * type OB_CAMPAIGN_MODIFIED for dispatch to outboundIVRCampaignModified.
 */
package com.cisco.wf.subsystems.events.ivr;

import java.util.Date;

public class OutboundIVRCampaignModifiedEvent extends OutboundIVREvent {

    private static final long serialVersionUID = -2633727628096935613L;
	
    /**
     * Leaves campaignID at -1 and campaignName null, with type OB_FIRST.
     */
    public OutboundIVRCampaignModifiedEvent() {
    }
    
    private int campaignID = -1;
    private String campaignName = null;
    
    public OutboundIVRCampaignModifiedEvent(int campaignID, String campaignName) {
    	super(OB_CAMPAIGN_MODIFIED, new Date());
    	this.campaignID = campaignID;
    	this.campaignName = campaignName;
    }
    
    public int getCampaignID() {
    	return campaignID;
    }
    
    public String getCampaignName() {
    	return campaignName;
    }
}
