/*
 * Receives outbound IVR events; OutboundIVREvent.dispatchEvent calls exactly one method per event
 * subclass, matching Started, Stopped, Added, Modified, Deleted and Response events to the
 * like-named method.
 */
package com.cisco.wf.subsystems.events.ivr;

import com.cisco.event.EventListener;

public interface OutboundIVRListener extends EventListener {

	public void outboundIVRCampaignStarted(OutboundIVREvent event);
	
	public void outboundIVRCampaignStopped(OutboundIVREvent event);
	
	public void outboundIVRCampaignAdded(OutboundIVREvent event);
	
	public void outboundIVRCampaignModified(OutboundIVREvent event);
	
	public void outboundIVRCampaignDeleted(OutboundIVREvent event);
	
	public void outboundIVRResponse(OutboundIVREvent event);
}
