package com.cisco.wf.subsystems.events.sip;

import java.util.Date;

/**
* The OutboundSIPCampaignAddedEvent class is an event object used to indicate that a campaign
* has been added and is now ready to be used as a valid campaign.
* <BR><BR>
* See OutboundSIPEvent for implications of <B>final</B> event classes and usage of accessor functions.
* <BR><BR>
* @stereotype JavaBean
*/
public class OutboundSIPCampaignAddedEvent extends OutboundSIPEvent {
    /**
     * Instances made with the no-argument constructor keep the -1 and null defaults, and their
     * inherited type is OB_FIRST instead of OB_CAMPAIGN_ADDED. Dispatch still reaches
     * outboundSIPCampaignAdded because it routes by class, not by the type byte.
     */
    private static final long serialVersionUID = -340065908408100995L;

    //=====================================
    // Constructors
 
    /**
    * Constructs a new instance.
    */
    public OutboundSIPCampaignAddedEvent() { }

    private int  campaignID = -1;
    private String campaignName = null;
    private byte dialerType = -1;
    private byte campaignType = -1;
    
    /**
     * Constructs a new instance with campaign type 1.
     * 
     * @param campaignID is the number whose value is used to uniquely identify the campaign
     * @param campaignName is the name of the campaign
     * @param dialerType is the type of dialer for this campaign
     */
	public OutboundSIPCampaignAddedEvent( int campaignID, String campaignName, byte dialerType ) {
		// Campaign type defaults to 1 here. Both constructors stamp the event with
		// OB_CAMPAIGN_ADDED and the time of construction, not the time of delivery.
		this ( campaignID, campaignName, dialerType, (byte) 1 );
	}
	
	/**
	* Constructs a new instance.
	* 
	* @param campaignID is the number whose value is used to uniquely identify the campaign
	* @param campaignName is the name of the campaign
	* @param dialerType is the type of dialer for this campaign
	* @param campaignType is the type of campaign (e.g. IVR Call Back)
	*/
	public OutboundSIPCampaignAddedEvent( int campaignID, String campaignName, byte dialerType, byte campaignType ) {
		super( OB_CAMPAIGN_ADDED, new Date() );
		this.campaignID = campaignID;
		this.campaignName = campaignName;
		this.dialerType = dialerType;
		this.campaignType = campaignType;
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
	
	/**
	 * Returns the dialer type as passed to this event.
	 * 
	 * @return dialerType is the type of campaign dialer with which the campaign
	 * is associated.
	 */
	 public byte getDialerType() {
		return dialerType;
	}

	/**
	 * Returns the campaign type as passed to this event.
	 * 
	 * @return campaign type being added (e.g. IVR Call Back)
	 */
	public byte getCampaignType() {
		return campaignType;
	}

	/**
	 * Sets the campaign type to the value passed in.  Generally, this is not
	 * necessary since the value gets set at instantiation time.
	 * 
	 * @param campaignType is the value to set.
	 */
	public void setCampaignType( byte campaignType ) {
		// campaignType is the only field of this event that can change after construction.
		this.campaignType = campaignType;
	}
}
