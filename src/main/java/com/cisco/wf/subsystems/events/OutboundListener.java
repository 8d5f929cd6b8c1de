/*
 * Callbacks for outbound events, one per type code. OutboundEvent.dispatchEvent chooses the method
 * from the event's class and passes the event typed as OutboundEvent, so implementations cast to
 * the subclass to reach its getters.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;

public interface OutboundListener extends EventListener {
    public void outboundAllocateRsrcsResp(OutboundEvent oe);
    public void outboundAllocateRsrcResp(OutboundEvent oe);
    public void outboundCleanCallIDReq(OutboundEvent oe);
    public void outboundAddCallIDReq(OutboundEvent oe);
    public void outboundReserveRsrcsResp(OutboundEvent oe);
    public void outboundCampaignStarted(OutboundEvent oe);
    public void outboundCampaignStopped(OutboundEvent oe);
    public void outboundCampaignAdded(OutboundEvent oe);
    public void outboundCampaignModified(OutboundEvent oe);
    public void outboundCampaignDeleted(OutboundEvent oe);
    public void outboundBAResponse(OutboundEvent oe);
    /**
     * Receives OutboundFailureEvent instances.
     */
    public void outboundFailureEvent(OutboundEvent oe);
    /**
     * Receives OutboundAddContactRespMsgEvent, whose type is OB_RSRC_CONTACT_ADDED.
     */
    public void outboundAddContactEvent(OutboundEvent oe);
    public void outboundAgentRingingEvent(OutboundEvent oe);
    public void outboundAgentAnsweredEvent(OutboundEvent oe);
    public void outboundAgentRNAEvent(OutboundEvent oe);
}
