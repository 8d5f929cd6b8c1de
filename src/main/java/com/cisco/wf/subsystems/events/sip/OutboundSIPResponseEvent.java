package com.cisco.wf.subsystems.events.sip;

import java.util.Date;

/**
* The OutboundSIPResponseEvent class is an event object carrying a response for an
* Outbound SIP campaign.
* <BR><BR>
* See OutboundSIPEvent for implications of <B>final</B> event classes and usage of accessor functions.
* <BR><BR>
* @stereotype JavaBean
*/
public class OutboundSIPResponseEvent extends OutboundSIPEvent {
    private static final long serialVersionUID = -7093746814596822452L;

//=====================================
// Constructors
 
    /**
    * Constructs a new instance.
    */
    public OutboundSIPResponseEvent() { }
 
    private int  campaignID = -1;
    private int  dlcID = -1;
    private byte response = -1;
    /**
     * Being transient, the contact is not serialized and is null after deserialization.
     */
    private transient OutboundSIPContact sipContact = null;
    
    /**
     * Constructs a new instance.
     * 
     * @param campaignID an unique ID to identify the campaign whose actvity was responded to
     * @param response is the response code
     */
    public OutboundSIPResponseEvent( int campaignID, byte response ) {
        // This form leaves dlcID at -1 and the contact null. setDlcID can supply the ID later, but
        // nothing here sets the contact.
        super( OB_RESPONSE, new Date() );
        this.campaignID = campaignID;
        this.response = response;
    }
    
    /**
     * Constructs a new instance.
     * 
     * @param campaignID an unique ID to identify the campaign whose actvity was responded to
     * @param dlcID is the numeric ID of the will-call contact representing the call back request
     * @param response is the response code
     * @param ivrSIPContact is the SIP contact of the call
     */
    public OutboundSIPResponseEvent( int campaignID, int dlcID, byte response, OutboundSIPContact ivrSIPContact ) {
        // The contact is stored as given, possibly null. getContactType needs it non-null.
        super( OB_RESPONSE, new Date() );
        this.campaignID = campaignID;
        this.dlcID = dlcID;
        this.response = response;
        this.sipContact = ivrSIPContact;
    }
    
    //=====================================
    // Accessors
 
    /**
    * Returns the response that was passed to this event.
    * 
    * @return response is the response code.
    */
    public byte getResponse() {
        return response;
    }
    
    /**
    * Returns the campaign ID as passed to this event.
    * 
    * @return campaignID is the number whose value is used to uniquely identify the campaign
    */
    public int getCampaignID() {
        return campaignID;
    }
    
    /**
     * Returns the SIP Contact as passed to this event.
     * 
     * @return a handle to the Contact for the phone call
     */
    public OutboundSIPContact getIvrContact() {
        return this.sipContact;
    }
    
    /**
     *Returns the numeric ID of the will-call contact representing the outbound call back request 
     * 
     * @return the will-call contact ID
     */
    public int getDlcID() {
    	return dlcID;
    }
    
    /**
     * Sets the ID of the will-call contact associated with the outbound call back request
     * 
     * @param dlcID the will-call contact ID
     */
    public void setDlcID( int dlcID ) {
    	// This is the only field of a response event that can change after construction.
    	this.dlcID = dlcID;
    }
    
    /**
     * returns the type of outbound contact - IVR Callback or Callback 
     * @return the SIP contact type
     */
    public int getContactType(){
    	// Throws NullPointerException when there is no contact: after the two-argument
    	// constructor, a null argument, or deserialization.
    	return sipContact.getSIPContactType();
    }
}
