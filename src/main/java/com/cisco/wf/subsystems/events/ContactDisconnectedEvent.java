package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

/**
 * <code>ContactDisconnected</code> represents a call tag event
 *
 * {@link com.cisco.event.EventListener listener}
 *
 */

public class ContactDisconnectedEvent extends ContactEvent {
	/**
	 * Package-private fields. They stay 0 and null when the event is built through a constructor
	 * that takes no reason arguments.
	 */
	int	rejectReason;
	String abortReason;

    /**
     * Constructor for this object
     * @param source event's source object
     * @param callType call type to be stored in this object
     */
    public ContactDisconnectedEvent(Contact source, int callType, int reason, String sReason) {
        // The delegated constructor first sets 0 and null; the given reasons then overwrite them.
        this(source, callType, new Date());
		this.rejectReason = reason;
		this.abortReason = sReason;
    }

    /**
     * Constructor for this object
     * @param source event's source object
     * @param callType call type to be stored in this object
     * @param date event's time to be stored in this object
     */
    public ContactDisconnectedEvent(Contact source, int callType, int reason, String sReason,Date date) {
        super(source, ContactEvent.CONTACT_DISCONNECTED, callType, date);
		this.rejectReason = reason;
		this.abortReason = sReason;
    }

    /**
     * Used when no reject or abort reason applies.
     */
    public ContactDisconnectedEvent (Contact source, int callType) {
        this(source, callType, new Date());
		this.rejectReason = 0;
		this.abortReason = null;
    }

    public ContactDisconnectedEvent (Contact source, int callType, Date d) {
        super(source, ContactEvent.CONTACT_DISCONNECTED, callType, d);
		this.rejectReason = 0;
		this.abortReason = null;
    }

	public int getRejectReason() {
		return rejectReason;
	}

	public String getAbortReason() {
		return abortReason;
	}
}
