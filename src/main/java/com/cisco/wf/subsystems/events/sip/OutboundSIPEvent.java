package com.cisco.wf.subsystems.events.sip;

import com.cisco.event.EventListener;
import com.cisco.event.EventListenerMap;
import com.cisco.event.SingleThreadModel;
import com.cisco.event.TimedEvent;

import java.util.Date;

/**
* The OutboundSIPEvent class provides the foundation for SIP based outbound call back event objects.
* See the code to determine the events that are actually supported.<BR><BR>
* Access to this event class is restricted to implementations of OutboundSIPListener.
* Please refer to the SIP Subsystem to understand how events are delivered.<BR><BR>
* OutboundSIPEvent objects are immutable and can be cached or stored without special considerations.
* Contrary to what Java normally recommends, though, accessor functions used to determine an event's
* specific parameters should be called immediately so that the subsystem can easily determine if
* the invoking listener is ignoring the event, and take smart action (e.g. disregard the event
* altogether for maximum performance).<BR><BR>
*/
public class OutboundSIPEvent extends TimedEvent implements SingleThreadModel {
	
	//======================================================================
	// Class Constants
	
	private static final long serialVersionUID = -8149136256811673081L;
	
	/**
	* CAMPAIGN_STARTED is of type OutboundSIPCampaignStartedEvent.
	*/
	public static final byte OB_CAMPAIGN_STARTED = 3;
	
	/**
	* CAMPAIGN_STOPPED is of type OutboundSIPCampaignStoppedEvent.
	*/
	public static final byte OB_CAMPAIGN_STOPPED = 4;
	
	/**
	* OB_CAMPAIGN_ADDED is of type OutboundSIPCampaignAddedEvent.
	*/
	public static final byte OB_CAMPAIGN_ADDED = 5;
	
	/**
	* OB_CAMPAIGN_MODIFIED is of type OutboundSIPCampaignModifiedEvent.
	*/
	public static final byte OB_CAMPAIGN_MODIFIED = 6;
	
	/**
	* OB_CAMPAIGN_DELETED is of type OutboundSIPCampaignDeletedEvent.
	*/
	public static final byte OB_CAMPAIGN_DELETED = 7;
	
	/**
	* OB_RESPONSE is of type OutboundSIPResponseEvent.
	*/
	public static final byte OB_RESPONSE = 8;
	
	/**
	* The first message.
	*/
	public static final byte OB_FIRST = 1;
	
	/**
	* The last message.
	*/
	public static final byte OB_LAST = 8;
	
	//======================================================================
	// Member Attributes
 
	protected byte type;
	
	//======================================================================
	// Constructor(s)
 
	/**
	* Constructs a new, bogus instance.  This constructor is only provided to
	* facilitate object serialization.  If this constructor is used, you may
	* or may not obtain useful results when querying the class instance.
	*/
	public OutboundSIPEvent() {
		// Used only for serialization. Every subclass no-argument constructor lands here, so such
		// instances report type 1 whatever their class.
		type = OB_FIRST;
	}
 
	/**
	* Constructs a new instance of this class.
	* 
	* @param type is a positive byte value indicating the event type.
	* @param date is the timestamp which can be used to identify when the event occurred.
	*/
	public OutboundSIPEvent( byte type, Date date ) {
		super( date );
		this.type = type;
		// The accepted range is OB_FIRST (1) to OB_LAST (8), which includes 1 and 2, values no
		// event class here passes. OB_LAST equals OB_RESPONSE, so a new event type needs OB_LAST
		// raised or construction throws IllegalArgumentException.
		if (( type < OB_FIRST ) || ( type > OB_LAST ))
			throw new IllegalArgumentException( "invalid SIPOutboundEvent identifier: " + type );
	}
	
	//======================================================================
	// Overridden Methods
 
	protected void dispatchEvent( EventListener listener, EventListenerMap listenerMap ) {
		// A listener that is not an OutboundSIPListener, or an event of any other subclass, falls
		// through to TimedEvent's dispatch.
		if ( listener instanceof OutboundSIPListener ) {
			OutboundSIPListener sipOutboundListener = (OutboundSIPListener) listener;
			// Each branch passes the base-typed event, so handlers must cast to the concrete class
			// to read its fields. The chain tests classes, so the type byte plays no part in
			// routing.
			if ( this instanceof OutboundSIPCampaignStartedEvent )
				sipOutboundListener.outboundSIPCampaignStarted( this );
			else
			if ( this instanceof OutboundSIPCampaignStoppedEvent )
				sipOutboundListener.outboundSIPCampaignStopped( this );
			else
			if ( this instanceof OutboundSIPCampaignAddedEvent )
				sipOutboundListener.outboundSIPCampaignAdded( this );
			else
			if ( this instanceof OutboundSIPCampaignModifiedEvent )
				sipOutboundListener.outboundSIPCampaignModified( this );
			else
			if ( this instanceof OutboundSIPCampaignDeletedEvent )
				sipOutboundListener.outboundSIPCampaignDeleted( this );
			else
			if ( this instanceof OutboundSIPResponseEvent )
				sipOutboundListener.outboundSIPResponse( this );
			else super.dispatchEvent( listener, listenerMap );
		}
		else super.dispatchEvent( listener, listenerMap );
	}
}
