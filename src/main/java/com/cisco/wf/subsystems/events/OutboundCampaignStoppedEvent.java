/*
 * Outbound event of type OB_CAMPAIGN_STOPPED carrying only a campaign ID, routed to
 * outboundCampaignStopped with a creation timestamp.
 */
package com.cisco.wf.subsystems.events;

import java.util.Date;

public class OutboundCampaignStoppedEvent extends OutboundEvent {

    private int campaignID = -1;
    
    public OutboundCampaignStoppedEvent(int camID) {
        super(OutboundEvent.OB_CAMPAIGN_STOPPED, new Date());
        this.campaignID = camID;
    }

    public int getCampaignID() {
        return this.campaignID;
    }
}
