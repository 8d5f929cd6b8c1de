/*
 * Outbound event of type OB_BARESPONSE carrying a contact, a resource of any type, the BA response
 * and pre-BA response strings, and optionally a BA campaign name and ID. Both constructors stamp
 * the current time, and the event is dispatched to outboundBAResponse.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

public class OutboundBAResponseEvent extends OutboundEvent {

    private Contact contact = null;
    private Object rsrc = null;
    private String baResponse = null;
    private String preBAResponse = null;
    private String BACampaignName = null;
    /**
     * Stays 0, and the campaign name stays null, when the four-argument constructor is used.
     */
    private int BACampaignID;
    
    public OutboundBAResponseEvent(Contact contact, Object rsrc, String baResponse, String preBAResponse) {
        super(OutboundEvent.OB_BARESPONSE, new Date());
        this.contact = contact;
        this.rsrc = rsrc;
        this.baResponse = baResponse;
        this.preBAResponse = preBAResponse;
    }

    /**
     * Use this form when a BA campaign applies, so that getBACampaignID and getBACampaignName
     * return its values.
     */
    public OutboundBAResponseEvent(Contact contact, Object rsrc, String baResponse, String preBAResponse, String baCampaignName, int baCampaignID) {
        super(OutboundEvent.OB_BARESPONSE, new Date());
        this.contact = contact;
        this.rsrc = rsrc;
        this.baResponse = baResponse;
        this.preBAResponse = preBAResponse;
        this.BACampaignID = baCampaignID;
        this.BACampaignName = baCampaignName;
    }

    public Contact getContact() {
        return this.contact;
    }

    /**
     * Typed Object, so callers must cast to whatever resource type the sender stored.
     */
    public Object getResource() {
        return this.rsrc;
    }

    public String getBAResponse() {
        return this.baResponse;
    }
    
    public String getPreBAResponse() {
        return this.preBAResponse;
    }
    
    public int getBACampaignID() {
        return this.BACampaignID;
    }

    public String getBACampaignName() {
        return this.BACampaignName;
    }


}
