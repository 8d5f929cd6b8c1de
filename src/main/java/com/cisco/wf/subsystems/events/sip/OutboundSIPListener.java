package com.cisco.wf.subsystems.events.sip;

import com.cisco.event.EventListener;

/**
* The OutboundSIPListener interface defines the operations through which a listener is
* notified of Outbound SIP campaign events.
*/
public interface OutboundSIPListener extends EventListener {
	/**
	* Triggered when an Outbound SIP campaign has been started.
	*/
	void outboundSIPCampaignStarted(OutboundSIPEvent obEvent);
	
	/**
	* Triggered when an Outbound SIP campaign has been stopped.
	*/
	void outboundSIPCampaignStopped(OutboundSIPEvent obEvent);
	
	/**
	* Triggered when an Outbound SIP campaign has been added.
	*/
	void outboundSIPCampaignAdded(OutboundSIPEvent obEvent);
	
	/**
	* Triggered when an Outbound SIP campaign has been modified.
	*/
	void outboundSIPCampaignModified(OutboundSIPEvent obEvent);
		
	/**
	* Triggered when an Outbound SIP campaign has been deleted.
	*/
	void outboundSIPCampaignDeleted(OutboundSIPEvent obEvent);
	
	/**
	 * Triggered when an Outbound SIP response event is delivered.
	 */
	void outboundSIPResponse(OutboundSIPEvent obEvent);
}
