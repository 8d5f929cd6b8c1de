package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

/**
 * Goes through the ESD-id path of ContactQueuedEvent. So getESDId returns esdId, getAgentID
 * returns null and contactQInCSQ is true.
 */
public class ContactTransformedQueuedEvent extends ContactQueuedEvent {
	/**
	 * @param source   contact that was queued.
	 * @param esdId    id of the ESD that this event is defined under
	 * @param recordId id of CSQ record associated with the contact
	 * @param acmiCallType callType from callInfo received in ACMI.
	 */
	public ContactTransformedQueuedEvent(Contact source, int esdId, int recordId, int acmiCallType) {
	this(source, esdId, recordId, acmiCallType, new Date());
}

	/**
	 * @param source   contact that was queued.
	 * @param esdId    id of the ESD that this event is defined under
	 * @param recordId id of CSQ record associated with the contact
	 * @param acmiCallType callType from callInfo.
	 * @param time     timestamp
	 */
	public ContactTransformedQueuedEvent(Contact source, int esdId, int recordId, int acmiCallType, Date time) {
		// Event id 19 instead of the default 2 for queuing. There is no call event data.
		super(source, 19, esdId, recordId, acmiCallType, time, null);
	}

}
