package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

/**
 * <code>ContactDequeuedEvent</code> represents a call tag event
 *
 * {@link com.cisco.event.EventListener listener}
 *
 */

public class ContactDequeuedEvent extends ContactEvent {
    /**
     * Each id stays -1 when it is not known; callers test for -1 because these ints can never be
     * null.
     */
    private int esdId = -1;
    private int recordId = -1;
    private int appId = -1;

    /**
     * Constructor for this object
     * @param source event's source object
     * @param esdId queue id of the queue -1 if the queue id not available
     * @param recordId record id of the queue -1 if the queue id not available
     * @param callType call type to be stored in this object
     */
    public ContactDequeuedEvent(Contact source, int esdId, int recordId, int callType) {
        // Current time and appId -1, marking a dequeue performed by the system.
        this(source, esdId, recordId, callType, new Date(), -1);
    }

    /**
     * Constructor for this object
     * @param source event's source object
     * @param esdId queue id of the queue -1 if the queue id not available
     * @param recordId record id of the queue -1 if the queue id not available
     * @param callType call type to be stored in this object
     * @param date event's time to be stored in this object
     * @param appId application id that performed the dequeue
     */
    public ContactDequeuedEvent(Contact source, int esdId, int recordId, int callType, Date date, int appId) {
        // Event id is always CONTACT_DEQUEUED, and no CallEventData is attached.
        super(source, ContactEvent.CONTACT_DEQUEUED, callType, date, null);
        this.esdId = esdId;
        this.recordId = recordId;
        this.appId = appId;
    }

    /**
     * Returns queue id of the queue -1 if the queue id not available
     * @return queue id of the queue -1 if the queue id not available
     */
    public int getESDId() {
        return esdId;
    }

    /**
     * Returns record id of the queue -1 if the queue id not available
     * @return record id of the queue -1 if the queue id not available
     */
    public int getRecordId() {
        return recordId;
    }

    /**
     * Returns appId that performed the dequeue or -1 if dequeue was performed by the system
     * @return appId that performed the dequeue or -1 if dequeue was performed by the system
     */
    public int getAppId() {
        return appId;
    }
}
