/*
 * Base class for outbound events. Each instance carries a creation Date through TimedEvent and an
 * integer type from OB_FIRST to OB_LAST, checked when the event is built. Subclasses pass their
 * fixed type code and the current time. dispatchEvent then picks the OutboundListener callback
 * from the event's concrete class, one branch per code. The class implements SingleThreadModel
 * from the event library.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.event.EventListener;
import com.cisco.event.EventListenerMap;
import com.cisco.event.SingleThreadModel;
import com.cisco.event.TimedEvent;

import java.util.Date;

public class OutboundEvent extends TimedEvent implements SingleThreadModel {
    
    public static final int OB_FIRST = 1;
    
    public static final int OB_ALLOCATE_RSRCS_RESP = 1;
    public static final int OB_ALLOCATE_RSRC_RESP = 2;
    public static final int OB_CLEAN_CALL_ID_REQ = 3;
    public static final int OB_ADD_CALL_ID_REQ = 4;
    public static final int OB_RESERVE_RSRCS_RESP = 5;
    public static final int OB_CAMPAIGN_STARTED = 6;
    public static final int OB_CAMPAIGN_STOPPED = 7;
    public static final int OB_CAMPAIGN_ADDED = 8;
    public static final int OB_CAMPAIGN_MODIFIED = 9;
    public static final int OB_CAMPAIGN_DELETED = 10;
    public static final int OB_BARESPONSE = 11;
    public static final int OB_FAILURE = 12;
    public static final int OB_RSRC_CONTACT_ADDED = 13;
    public static final int OB_AGENT_PHONE_RINGING = 14;
    public static final int OB_AGENT_PHONE_ANSWERED = 15;
    public static final int OB_AGENT_PHONE_RNA = 16;
    
    public static final int OB_LAST = 16;
    
    /**
     * Stored before the range check, but a bad id throws, so no out-of-range event is ever
     * returned to a caller.
     */
    protected int type;

    public OutboundEvent(int id, Date timeStamp) {
        super(timeStamp);
        this.type = id;
        // For example 0 or 17 throws IllegalArgumentException, while 1 to 16 are accepted.
        if ((id < OB_FIRST) || (id > OB_LAST)) {
	        throw new IllegalArgumentException("invalid OutboundEvent identifier: " + id);
        }
    }

    /**
     * The type field is not read here; routing tests the class, so an instance reaches its class's
     * callback whatever code it passed. Each class tested extends OutboundEvent directly, so the
     * order of these tests does not change the result. A listener that is not an OutboundListener,
     * or an event matching no class, goes to TimedEvent.
     */
    protected void dispatchEvent(EventListener l, EventListenerMap elm) {
        if (l instanceof OutboundListener) {
            OutboundListener el = (OutboundListener) l;

            if (this instanceof OutboundAllocateRsrcsRespEvent) {
                el.outboundAllocateRsrcsResp(this);
                return;
            }
            if (this instanceof OutboundAllocateRsrcRespEvent) {
                el.outboundAllocateRsrcResp(this);
                return;
            }
            if (this instanceof OutboundCleanCallIDReqEvent) {
                el.outboundCleanCallIDReq(this);
                return;
            }
            if (this instanceof OutboundAddCallIDReqEvent) {
                el.outboundAddCallIDReq(this);
                return;
            }
            if (this instanceof OutboundReserveRsrcsRespEvent) {
                el.outboundReserveRsrcsResp(this);
                return;
            }
            if (this instanceof OutboundCampaignStartedEvent) {
                el.outboundCampaignStarted(this);
                return;
            }
            if (this instanceof OutboundCampaignStoppedEvent) {
                el.outboundCampaignStopped(this);
                return;
            }
            if (this instanceof OutboundCampaignAddedEvent) {
                el.outboundCampaignAdded(this);
                return;
            }
            if (this instanceof OutboundCampaignModifiedEvent) {
                el.outboundCampaignModified(this);
                return;
            }
            if (this instanceof OutboundCampaignDeletedEvent) {
                el.outboundCampaignDeleted(this);
                return;
            }
            if (this instanceof OutboundBAResponseEvent) {
                el.outboundBAResponse(this);
                return;
            }
            if (this instanceof OutboundFailureEvent) {
                el.outboundFailureEvent(this);
                return;
            }
            if (this instanceof OutboundAddContactRespMsgEvent) {
                el.outboundAddContactEvent(this);
                return;
            }
            if (this instanceof OutboundAgentRingingEvent) {
                el.outboundAgentRingingEvent(this);
                return;
            }
            if (this instanceof OutboundAgentAnsweredEvent) {
                el.outboundAgentAnsweredEvent(this);
                return;
            }
            if (this instanceof OutboundAgentRNAEvent) {
                el.outboundAgentRNAEvent(this);
                return;
            }
        }

        super.dispatchEvent(l, elm);
    }
}
