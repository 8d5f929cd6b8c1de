/*
 * Outbound event of type OB_CAMPAIGN_ADDED naming a campaign by ID and name; it is dispatched to
 * outboundCampaignAdded.
 */
package com.cisco.wf.subsystems.events;

import java.util.Date;

public class OutboundCampaignAddedEvent extends OutboundEvent {

    /**
     * The -1 default is always replaced by the constructor argument.
     */
    private int campaignID = -1;
    private String campaignName = null;
    
    public OutboundCampaignAddedEvent(int campaignID, String campaignName) {
        super(OutboundEvent.OB_CAMPAIGN_ADDED, new Date());
        this.campaignID = campaignID;
        this.campaignName = campaignName;
    }

    public int getCampaignID() {
        return this.campaignID;
    }

	public String getCampaignName() {
		return campaignName;
	}
}
