/*
 * Carries the ID of a started campaign, timestamped with type OB_CAMPAIGN_STARTED and dispatched
 * to outboundIVRCampaignStarted.
 */
package com.cisco.wf.subsystems.events.ivr;

import java.util.Date;

public class OutboundIVRCampaignStartedEvent extends OutboundIVREvent {

	private static final long serialVersionUID = 7797262426956248050L;
	
    /**
     * Leaves campaignID at -1 and the type at OB_FIRST.
     */
    public OutboundIVRCampaignStartedEvent() {
    }
    
    private int campaignID = -1;
    
    public OutboundIVRCampaignStartedEvent(int campaignID) {
    	super(OB_CAMPAIGN_STARTED, new Date());
    	this.campaignID = campaignID;
    }
    
    public int getCampaignID() {
    	return campaignID;
    }

}
