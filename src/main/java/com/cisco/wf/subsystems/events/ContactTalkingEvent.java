/*
 * Builds the code 10 contact event saying that a resource is talking with a contact. It stores
 * that resource, with or without call event data.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;

public class ContactTalkingEvent extends ContactEvent {
	protected Object rsrc;

	public ContactTalkingEvent(Contact src, Object rsrc, int acmiCallType) {
		// With no date given, the event is stamped with the current time.
		this(src, rsrc, acmiCallType, new Date());
	}

	public ContactTalkingEvent(Contact src, Object rsrc, int acmiCallType,
			Date date) {
		super(src, 10, acmiCallType, date);
		this.rsrc = rsrc;
	}

	public ContactTalkingEvent(Contact src, Object rsrc, int acmiCallType,
			Date date, CallEventData cedData) {
		super(src, 10, acmiCallType, date,
				cedData);
		this.rsrc = rsrc;
	}

	// Get the resource that is talking to the contact.
	public Object getResource() {
		return rsrc;
	}
}
