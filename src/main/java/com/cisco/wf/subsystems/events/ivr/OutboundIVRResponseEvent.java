/*
 * Reports a response byte for a campaign, optionally with a dlcID and the OutboundIVRContact
 * involved; both constructors set type OB_RESPONSE and the current time, and dispatch goes to
 * outboundIVRResponse.
 */
package com.cisco.wf.subsystems.events.ivr;

import java.util.Date;

public class OutboundIVRResponseEvent extends OutboundIVREvent {

	private OutboundIVRContact ivrContact = null;

	private static final long serialVersionUID = -7093746814596822452L;

    public OutboundIVRResponseEvent() {
    }
    
    private int campaignID = -1;
    private int dlcID = -1;
    private byte response = -1;
    
    /**
     * Leaves dlcID at -1 and ivrContact null, so getIvrContact returns null for events built this
     * way.
     */
    public OutboundIVRResponseEvent(int campaignID, byte response) {
    	super(OB_RESPONSE, new Date());
    	this.campaignID = campaignID;
    	this.response = response;
    }
 
    public OutboundIVRResponseEvent(int campaignID, int dlcID, byte response, OutboundIVRContact ivrContact) {
    	super(OB_RESPONSE, new Date());
    	this.campaignID = campaignID;
    	this.dlcID = dlcID;
    	this.response = response;
    	this.ivrContact = ivrContact;
    }
 
    public byte getResponse() {
    	return response;
    }

    public int getCampaignID() {
    	return campaignID;
    }
    
    public OutboundIVRContact getIvrContact() {
		return ivrContact;
	}

	public int getDlcID() {
		return dlcID;
	}

	/**
	 * dlcID is the one field that can change after construction.
	 */
	public void setDlcID(int dlcID) {
		this.dlcID = dlcID;
	}

}
