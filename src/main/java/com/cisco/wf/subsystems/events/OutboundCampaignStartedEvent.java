/*
 * Outbound event of type OB_CAMPAIGN_STARTED carrying only a campaign ID, routed to
 * outboundCampaignStarted with a creation timestamp.
 */
package com.cisco.wf.subsystems.events;

import java.util.Date;

public class OutboundCampaignStartedEvent extends OutboundEvent {

    private int campaignID = -1;
    
    public OutboundCampaignStartedEvent(int camID) {
        super(OutboundEvent.OB_CAMPAIGN_STARTED, new Date());
        this.campaignID = camID;
    }

    public int getCampaignID() {
        return this.campaignID;
    }
}
