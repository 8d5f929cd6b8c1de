/*
 * Carries the ID of a stopped campaign, timestamped with type OB_CAMPAIGN_STOPPED and dispatched
 * to outboundIVRCampaignStopped.
 */
package com.cisco.wf.subsystems.events.ivr;

import java.util.Date;

public class OutboundIVRCampaignStoppedEvent extends OutboundIVREvent {

    private static final long serialVersionUID = -6447039703931107141L;

    /**
     * Leaves campaignID at -1 and the type at OB_FIRST.
     */
    public OutboundIVRCampaignStoppedEvent() {
    }
    
    private int campaignID = -1;
    
    public OutboundIVRCampaignStoppedEvent(int campaignID) {
    	super(OB_CAMPAIGN_STOPPED, new Date());
    	this.campaignID = campaignID;
    }
    
    public int getCampaignID() {
    	return campaignID;
    }

}
