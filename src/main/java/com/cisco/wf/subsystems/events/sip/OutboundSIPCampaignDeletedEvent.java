package com.cisco.wf.subsystems.events.sip;

import java.util.Date;

/**
* The OutboundSIPCampaignDeletedEvent class is an event object used to indicate that a campaign
* has been deleted from the system.<BR><BR>
* See OutboundSIPEvent for implications of <B>final</B> event classes and usage of accessor functions.
* <BR><BR>
* @stereotype JavaBean
*/
public class OutboundSIPCampaignDeletedEvent extends OutboundSIPEvent {
	private static final long serialVersionUID = -4029788199315355921L;

	//=====================================
	// Constructors
 
	/**
	* Constructs a new instance.
	*/
	public OutboundSIPCampaignDeletedEvent() { }
 
	/**
	 * The no-argument constructor leaves these at -1 and null and leaves the inherited type at
	 * OB_FIRST. Listeners still get outboundSIPCampaignDeleted because dispatch tests the class.
	 */
	private int  campaignID = -1;
	private String campaignName = null;
 
	/**
	* Constructs a new instance.
	* 
	* @param campaignID is the number whose value is used to uniquely identify the campaign
	* @param campaignName is the name of the campaign
	*/
	public OutboundSIPCampaignDeletedEvent( int campaignID, String campaignName ) {
		// The timestamp is fixed here, at construction, not when the event is delivered.
		super( OB_CAMPAIGN_DELETED, new Date() );
		this.campaignID = campaignID;
		this.campaignName = campaignName;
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

	/**
	* Returns the campaign name as passed to this event.
	* 
	* @return String containing campaign name
	*/
	public String getCampaignName() {
		return campaignName;
	}
}
