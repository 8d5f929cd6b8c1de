package com.cisco.wf.subsystems.events.sip;

import java.util.Date;

/**
* The OutboundSIPCampaignStartedEvent class is an event object used to indicate that a campaign
* has been started.
* <BR><BR>
* See OutboundSIPEvent for implications of <B>final</B> event classes and usage of accessor functions.
* <BR><BR>
* @stereotype JavaBean
*/
public class OutboundSIPCampaignStartedEvent extends OutboundSIPEvent {
    private static final long serialVersionUID = 7797262426956248050L;

//=====================================
// Constructors
 
    /**
    * Constructs a new instance.
    */
    public OutboundSIPCampaignStartedEvent() { }
 
    /**
     * Stays -1 for instances made with the no-argument constructor, whose inherited type is then
     * OB_FIRST and not OB_CAMPAIGN_STARTED.
     */
    private int campaignID = -1;
    
	/**
	* Constructs a new instance.
	* 
	* @param campaignID an unique ID to identify the campaign that was started
	*/
	public OutboundSIPCampaignStartedEvent( int campaignID ) {
		// The event time is the moment of construction.
		super( OB_CAMPAIGN_STARTED, new Date() );
		this.campaignID = campaignID;
	}
	
	//=====================================
	// Accessors
 
	/**
	* Returns the campaign ID as passed to this event.
	* 
	* @return campaignID is the number whose value is used to uniquely identify the campaign
	*/
	public int getCampaignID() {
		return campaignID;
	}
}
