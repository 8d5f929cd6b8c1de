package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

/**
 * <code>ContactDequeuedAllEvent</code> represents a call tag event
 *
 * {@link com.cisco.event.EventListener listener}
 *
 */

public class ContactDequeuedAllEvent extends ContactEvent {
    // possible reason codes

    /**
     * Reason for dequeue:
     * contact is dequeued at end of ESD step
     */
    public static final int DEQUEUE_STEP = 0;
    /**
     *  Reason for dequeue:
     * contact is connected to a resource
     */
    public static final int CONNECTED_TO_RESOURCE = 1;
    /**
     *  Reason for dequeue:
     * caller disconnected while contact was queued
     */
    public static final int CALLER_DROPPED = 2;
    /**
     *  Reason for dequeue:
     * call was redirected
     */
    public static final int CALL_REDIRECTED = 3;
    /**
     *  Reason for dequeue: call is removed from Queue and expecting
     * contact cleanup to be done by the application.
     *
     */
    public static final int CONTACT_CLEANUP = 4;
    /**
     *  Reason for dequeue: Contact is rejected by the application
     */
    public static final int CONTACT_REJECTED = 5;
    /**
     *  Reason for dequeue: Contact is aborted
     */
    public static final int CONTACT_ABORTED = 6;

    /**
     * convertReasonCodeToStr has no case for this code, so it converts to INVALID. It lies outside
     * the 0..6 range of the other reason codes.
     */
    public static final int CONTACT_CLEARED = 99;

    protected int reasonCode;
    /**
     * -1 means the system, not an application, performed the dequeue.
     */
    protected int appId = -1;

    /**
     * Constructor for this object
     * @param source event's source object
     * @param reasonCode reason code to be stored in this object
     * @param callType call type to be stored in this object
     */
    public ContactDequeuedAllEvent(Contact source, int reasonCode, int callType) {
        // Uses the current time and appId -1, marking a dequeue done by the system.
        this(source, reasonCode, callType, new Date(), -1);
    }

    /**
     * Constructor for this object
     * @param source event's source object
     * @param reasonCode reason code to be stored in this object
     * @param callType call type to be stored in this object
     * @param date event's time to be stored in this object
     * @param appId application id that performed the dequeue
     */
    public ContactDequeuedAllEvent(Contact source, int reasonCode, int callType, Date date, int appId) {
        // Event id is always CONTACT_DEQUEUED_ALL. No CallEventData is attached, so
        // getCallEventData returns null unless setCED is called later.
        super(source, ContactEvent.CONTACT_DEQUEUED_ALL, callType, date, null);
        this.reasonCode = reasonCode;
        this.appId = appId;
    }

    /**
     * Returns reason code
     * @return reason code
     */
    public int getReasonCode() {
        return reasonCode;
    }

    /**
     * Returns appId that performed the dequeue or -1 if dequeue was performed by the system
     * @return appId that performed the dequeue or -1 if dequeue was performed by the system
     */
    public int getAppId() {
        return appId;
    }

    /**
     * Converts the integer reason code into a string
     * @param code reason code
     * @return reason code represented as a string
     */
    public static String convertReasonCodeToStr(int code) {
        // Codes without a case fall through to INVALID, including CONTACT_CLEARED, negative values
        // and anything above 6.
        switch (code) {
            case DEQUEUE_STEP:
                return "DEQUEUE_STEP";

            case CONNECTED_TO_RESOURCE:
                return "CONNECTED_TO_RESOURCE";

            case CALLER_DROPPED:
                return "CALLER_DROPPED";

            case CALL_REDIRECTED:
                return "CALL_REDIRECTED";
            case CONTACT_CLEANUP:
                return "CONTACT_CLEANUP";
	     case CONTACT_REJECTED:
		 return "CONTACT_REJECTED";
	     case CONTACT_ABORTED:
		 return "CONTACT_ABORTED";
        }

        return "INVALID";
    }
}
