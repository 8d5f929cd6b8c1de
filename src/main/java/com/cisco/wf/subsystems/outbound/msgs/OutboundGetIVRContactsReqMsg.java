/*
 * Requests a number of contacts for an IVR campaign under the MSG_GET_IVR_CONTACTS_REQ id.
 */
package com.cisco.wf.subsystems.outbound.msgs;

public class OutboundGetIVRContactsReqMsg extends OutboundMsg {
    private int campaignID = -1;
    private int numContacts = -1;

    /**
     * This is the only constructor, so both fields always take caller values and their -1
     * initializers are overwritten.
     */
    public OutboundGetIVRContactsReqMsg(int campaignID, int numContacts) {
        super(OutboundMsgConsts.MSG_GET_IVR_CONTACTS_REQ);
        this.campaignID = campaignID;
        this.numContacts = numContacts;
    }

    public int getCampaignID() {
        return campaignID;
    }

    public int getNumContacts() {
        return numContacts;
    }

    public String getDescription() {
        return (new StringBuffer("OutboundGetIVRContactsReqMsg ")
            .append("(campaignID:").append(campaignID)
            .append(", numContacts:").append(numContacts)
            .append(") ").toString());
    }

}
