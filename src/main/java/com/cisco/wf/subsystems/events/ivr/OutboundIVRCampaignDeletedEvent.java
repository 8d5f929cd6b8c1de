/*
 * Carries the ID and name of a deleted outbound IVR campaign, timestamped on construction with
 * type OB_CAMPAIGN_DELETED for dispatch to outboundIVRCampaignDeleted.
 */
package com.cisco.wf.subsystems.events.ivr;

import java.util.Date;

public class OutboundIVRCampaignDeletedEvent extends OutboundIVREvent {

	private static final long serialVersionUID = -4029788199315355921L;
	
    /**
     * Leaves campaignID at -1 and campaignName null, with type OB_FIRST.
     */
    public OutboundIVRCampaignDeletedEvent() {
    }
    
    private int campaignID = -1;
    private String campaignName = null;
    
    public OutboundIVRCampaignDeletedEvent(int campaignID, String campaignName) {
    	super(OB_CAMPAIGN_DELETED, new Date());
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
