/*
 * Carries a campaign ID and a dialer type in an OutboundMsg; both are set only through the
 * constructor and read back through the getters and getDescription.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.DialerType;

public class OutboundStopCampaignMsg extends OutboundMsg {

    /**
     * Stays -1, and dialerType stays null, when the no-argument constructor is used.
     */
    private int       campaignID = -1;
    private DialerType dialerType = null;

    public OutboundStopCampaignMsg() {
        super(3);
    }

    public OutboundStopCampaignMsg(int campaignID, DialerType dialerType) {
        super(3);
        this.campaignID = campaignID;
        this.dialerType = dialerType;
    }

    public int getCampaignID() {
        return campaignID;
    }
    
    public DialerType getDialerType(){
    	return dialerType;
    }

    @Override
    public String getDescription() {
		return "OutboundStopCampaignMsg" + " (campaignID:"
				+ campaignID + ", dialerType:" + dialerType + ") ";
    }
}
