/*
 * Asks for an outbound campaign to start under the MSG_START_CAMPAIGN id. It carries the campaign
 * ID, a dialer type and an optional trigger DN. The two parameterized constructors differ only in
 * whether a trigger DN is given, and the shorter one sets it to null.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.DialerType;

public class OutboundStartCampaignMsg extends OutboundMsg {

    private int campaignID = -1;
    private DialerType dialerType = null;
    private String triggerDN = null;     // trigger DN, may be null

    public OutboundStartCampaignMsg() {
        super(OutboundMsgConsts.MSG_START_CAMPAIGN);
    }

    public OutboundStartCampaignMsg(int campaignID, DialerType dialerType, String triggerDN) {
        super(OutboundMsgConsts.MSG_START_CAMPAIGN);
        this.campaignID = campaignID;
        this.dialerType = dialerType;
        this.triggerDN = triggerDN;
    }

    public OutboundStartCampaignMsg(int campaignID, DialerType dialerType) {
        super(OutboundMsgConsts.MSG_START_CAMPAIGN);
        this.campaignID = campaignID;
        this.dialerType = dialerType;
        this.triggerDN = null;
    }

    public int getCampaignID() {
        return campaignID;
    }

    public DialerType getDialerType() {
        return dialerType;
    }
    
    /**
     * Returns null when the two-argument or the no-argument constructor was used.
     */
    public String getTrigger() {
        return triggerDN;
    }

    public String getDescription() {
        // Uses StringBuilder rather than the StringBuffer used elsewhere. A null dialer type or
        // trigger DN prints as null.
        StringBuilder outputBuf = new StringBuilder("OutboundStartCampaignMsg: ");
        outputBuf.append(" campaignID: "); outputBuf.append(campaignID);
        outputBuf.append(", dialerType: "); outputBuf.append(dialerType);
        outputBuf.append(", triggerDN:");
        outputBuf.append(triggerDN);

        return outputBuf.toString();
    }
}
