package com.cisco.wf.subsystems.events.sip;

import java.util.Date;

/**
* The OutboundSIPCampaignStoppedEvent class is an event object used to indicate that a campaign
* has been stopped.
* <BR><BR>
* See OutboundSIPEvent for implications of <B>final</B> event classes and usage of accessor functions.
* <BR><BR>
* @stereotype JavaBean
*/
public class OutboundSIPCampaignStoppedEvent extends OutboundSIPEvent {
	private static final long serialVersionUID = -6447039703931107141L;

	//=====================================
	// Constructors
 
	/**
	* Constructs a new instance.
	*/
	public OutboundSIPCampaignStoppedEvent() { }
 
	/**
	 * Stays -1 when the no-argument constructor is used, and the inherited type then remains
	 * OB_FIRST instead of OB_CAMPAIGN_STOPPED.
	 */
	private int campaignID = -1;
	
	 /**
	 * Constructs a new instance.
	 * 
	 * @param campaignID an unique ID to identify the campaign that was stopped
	 */
	public OutboundSIPCampaignStoppedEvent( int campaignID ) {
		// The event time is the moment of construction.
		super( OB_CAMPAIGN_STOPPED, new Date() );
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
