package com.cisco.wf.subsystems.events.sip;

import java.util.Date;

/**
* The OutboundSIPCampaignModifiedEvent class is an event object used to indicate that a campaign
* has been modified and is now updated using the latest information.
* <BR><BR>
* See OutboundSIPEvent for implications of <B>final</B> event classes and usage of accessor functions.
* <BR><BR>
* @stereotype JavaBean
*/
public class OutboundSIPCampaignModifiedEvent extends OutboundSIPEvent {
    private static final long serialVersionUID = -2633727628096935613L;

    //=====================================
    // Constructors
 
    /**
    * Constructs a new instance.
    */
    public OutboundSIPCampaignModifiedEvent() { }
 
    /**
     * The no-argument constructor leaves these at -1 and null, with the inherited type at
     * OB_FIRST. Routing to outboundSIPCampaignModified is by class, so it is unaffected.
     */
    private int  campaignID = -1;
    private String campaignName = null;
    
 /**
 * Constructs a new instance.
 * 
 * @param campaignID is the number whose value is used to uniquely identify the campaign
 * @param campaignName is the name of the campaign
 */
public OutboundSIPCampaignModifiedEvent( int campaignID, String campaignName ) {
		// The timestamp is taken when the event is built, not when a listener receives it.
		super( OB_CAMPAIGN_MODIFIED, new Date() );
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
