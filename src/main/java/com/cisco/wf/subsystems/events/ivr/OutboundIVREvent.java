package com.cisco.wf.subsystems.events.ivr;

import com.cisco.event.EventListener;
import com.cisco.event.EventListenerMap;
import com.cisco.event.SingleThreadModel;
import com.cisco.event.TimedEvent;

import java.util.Date;

/**
 * Base of all outbound IVR events. Subclasses pass a type code and a timestamp, but listener
 * dispatch uses the runtime class, not the code.
 */
public class OutboundIVREvent extends TimedEvent implements SingleThreadModel {

	private static final long serialVersionUID = -8149136256811673081L;

	/**
     * below are the constants for the different OutboundIVR events to differentiate
     * between the constructors
     */
	public static final byte OB_FIRST = 1;
    
    /**
     * Subclasses pass codes 3 to 8. A new code above 8 also needs OB_LAST raised, or the
     * constructor rejects it.
     */
    public static final byte OB_CAMPAIGN_STARTED = 3;
    public static final byte OB_CAMPAIGN_STOPPED = 4;
    public static final byte OB_CAMPAIGN_ADDED = 5;
    public static final byte OB_CAMPAIGN_MODIFIED = 6;
    public static final byte OB_CAMPAIGN_DELETED = 7;
    public static final byte OB_RESPONSE = 8;
    
    public static final byte OB_LAST = 8;
	
    /**
     * Used by the subclasses' no-arg constructors. The type becomes OB_FIRST, no subclass shown
     * passes that code, and there is no timestamp or range check.
     */
    public OutboundIVREvent() {
        this.type = OB_FIRST;
    }

    public OutboundIVREvent(byte type, Date now) {
        super(now);
        
        // The range is inclusive, so 1 to 8 pass, including 2, which no constant names. 0 or 9
        // throws IllegalArgumentException.
        this.type = type;
        
        // if the passing in type is invalid.
        if (type <  OB_FIRST || type > OB_LAST) {
            throw new IllegalArgumentException("invalid IVROutboundEvent identifier: "+type);
        }
    }

    /**
     * The event type. See above.
     */

    protected byte type;

    /**
     * Dispatch an event to a listener
     *
     * This method is required to translate the event to one of the
     * listener interfaces, then invoke the method applicable to this
     * type of event. This may be performed differently in each different
     * inherited event type.
     */
	@Override
	protected void dispatchEvent(EventListener listener, EventListenerMap elm) {
		// Matching by subclass means an event built with a no-arg constructor still reaches the
		// right callback. Other listeners, and other subclasses, fall through to the superclass.
		if (listener instanceof OutboundIVRListener) {
			OutboundIVRListener li = (OutboundIVRListener)listener;
			if (this instanceof OutboundIVRCampaignStartedEvent) {
				li.outboundIVRCampaignStarted(this);
				return;
			} else if (this instanceof OutboundIVRCampaignStoppedEvent) {
				li.outboundIVRCampaignStopped(this);
				return;
			} else if (this instanceof OutboundIVRCampaignAddedEvent) {
				li.outboundIVRCampaignAdded(this);
				return;
			} else if (this instanceof OutboundIVRCampaignModifiedEvent) {
				li.outboundIVRCampaignModified(this);
				return;
			} else if (this instanceof OutboundIVRCampaignDeletedEvent) {
				li.outboundIVRCampaignDeleted(this);
				return;
			} else if (this instanceof OutboundIVRResponseEvent) {
				li.outboundIVRResponse(this);
				return;
			}
		}

		super.dispatchEvent(listener, elm);
	}
	
}
