/*
 * Turns call-connection events for one outbound call into updates on its OutBoundSipClient. An
 * answer marks the client connected and successful and then continues setup. Disconnects and
 * failures map numeric causes to a TransferEvent and then end the session. A hold closes the
 * streams, and an active event with cause 2003 calls changeTheDest. The other callbacks only log
 * at debug level, and the listener keeps no state beyond the two references it is given.
 */
package com.cisco.wf.subsystems.callcontrol.transfer;

import com.cisco.call.TransferEvent;
import com.cisco.jasmin.CallListener;
import com.cisco.jasmin.events.CallAnsweredEvent;
import com.cisco.jasmin.events.CallConferencedEvent;
import com.cisco.jasmin.events.CallConnectionActiveEvent;
import com.cisco.jasmin.events.CallConnectionDisconnectedEvent;
import com.cisco.jasmin.events.CallConnectionFailedEvent;
import com.cisco.jasmin.events.CallConnectionHoldEvent;
import com.cisco.jasmin.events.CallConnectionOfferedEvent;
import com.cisco.jasmin.events.CallConnectionOriginatedEvent;
import com.cisco.jasmin.events.CallConnectionRingingEvent;
import com.cisco.jasmin.events.CallDroppedEvent;
import com.cisco.jasmin.events.CallFacilityEvent;
import com.cisco.jasmin.events.CallInactiveEvent;
import com.cisco.jasmin.events.CallTransferCompleteEvent;
import com.cisco.jasmin.events.CallTransferredEvent;
import com.cisco.log.Log;

/**
 * OutBoundCallListener is called for registered SIP call connection events. It
 * implements interface com.cisco.jasmin.CallListener and the implementation of
 * the abstract methods implemented here set the transfer state and transfer
 * event on the OutBoundSipClient depending on various conditions
 * 
 * There is a one to one mapping between SIP call instances and Call listener.
 * 
 */
public class OutBoundCallListener implements CallListener {

    /**
     * Debug sink used at the start of every handler, so it must be non-null for any event to be
     * handled.
     */
    private Log log = null;

    /**
     * Client whose transfer state and event this listener writes; every outcome is passed on
     * through it.
     */
    private OutBoundSipClient sc = null;

    /**
     * Both arguments are stored as given, without checks, and are dereferenced on every event.
     */
    public OutBoundCallListener(OutBoundSipClient sc, Log log) {
        this.sc = sc;
        this.log = log;
    }

    /**
     * Empty hook; the constructor alone leaves the listener ready for events.
     */
    public void init() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.cisco.jasmin.CallListener#onCallConnectionActive(com.cisco.jasmin
     * .events.CallConnectionActiveEvent)
     */

    public void onCallConnectionActive(CallConnectionActiveEvent event) {
        log.debug("OutBoundCallListener: onCallConnectionActive()");
        // Only cause 2003 leads to changeTheDest; any other cause just logs, and no transfer event
        // is set in either branch.
        if ((event.getCause() == 2003)) {
            log.debug("OutBoundCallListener: onCallConnectionActive() answered");
            this.sc.changeTheDest();
        } else {
            log
                    .debug("OutBoundCallListener: onCallConnectionActive() not answered");
        }
    }

    /*
     * Maps the disconnect cause and type to a transfer event and ends the
     * session.
     * 
     * (non-Javadoc)
     * 
     * @see
     * com.cisco.jasmin.CallListener#onCallConnectionDisconnected(com.cisco.jasmin
     * .events.CallConnectionDisconnectedEvent)
     */

    public void onCallConnectionDisconnected(
            CallConnectionDisconnectedEvent event) {
        log.debug("OutBoundCallListener: onCallConnectionDisconnected()"
                + " Event type is " + event.getDisconnectType());

        int cause = event.getCause();
        int dt = event.getDisconnectType();

        // Order matters: causes 307 and 486 take precedence over the disconnect type, and the type
        // check comes before cause 1. For example, cause 486 with type 2 gives TRANSFER_BUSY,
        // while cause 1 with type 2 gives TRANSFER_FAR_END_DISCONNECT. If nothing matches,
        // setEvent is not called.
        if (cause == 307)
        {
            this.sc.setEvent(TransferEvent.TRANSFER_UNSUCCESSFUL);
        } else if (cause == 486)
        {
            this.sc.setEvent(TransferEvent.TRANSFER_BUSY);
        } else if (dt == 2) // far end disconnected the call
        {
            this.sc.setEvent(TransferEvent.TRANSFER_FAR_END_DISCONNECT);
        }

        else if (cause == 1)
        {
            this.sc.setEvent(TransferEvent.TRANSFER_BUSY);
        }

        // Runs after every branch, including the no-match case, so each disconnect ends the
        // session.
        this.sc.endTheSession(false, null);
    }

    public void onCallConnectionFailed(CallConnectionFailedEvent event) {
        int cause = event.getCause();

        log.debug("OutBoundCallListener: onCallConnectionFailed(). Enter:cause:"
                + cause);

        // Unlike the disconnect handler, every cause sets an event here: anything other than 307
        // or 486 becomes TRANSFER_UNKNOWN, so endTheSession below always follows a setEvent.
        if (cause == 307)
        {
            this.sc.setEvent(TransferEvent.TRANSFER_UNSUCCESSFUL);
        } else if (cause == 486)
        {
            this.sc.setEvent(TransferEvent.TRANSFER_BUSY);
        } else {
            this.sc.setEvent(TransferEvent.TRANSFER_UNKNOWN);
        }

        this.sc.endTheSession(false, null);

    }

    /*
     * Called when the call connection is put on hold; closes the streams.
     * 
     * (non-Javadoc)
     * 
     * @see
     * com.cisco.jasmin.CallListener#onCallConnectionHold(com.cisco.jasmin.events
     * .CallConnectionHoldEvent)
     */
    public void onCallConnectionHold(CallConnectionHoldEvent event) {
        log.debug("OutBoundCallListener: onCallConnectionHold()");
        // Hold leaves the transfer state and event unchanged; only the streams are closed.
        sc.closeThestreams();
    }

    /**
     * Offered, originated and ringing events only log; the client is not told of progress before
     * answer.
     */
    public void onCallConnectionOffered(CallConnectionOfferedEvent event) {
        log.debug("OutBoundCallListener: onCallConnectionOffered()");

    }

    public void onCallConnectionOriginated(CallConnectionOriginatedEvent event) {
        log.debug("OutBoundCallListener: onCallConnectionOriginated()");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.cisco.jasmin.CallListener#onCallConnectionRinging(com.cisco.jasmin
     * .events.CallConnectionRingingEvent)
     */
    public void onCallConnectionRinging(CallConnectionRingingEvent event) {
        log.debug("OutBoundCallListener: onCallConnectionRinging()");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.cisco.jasmin.CallListener#onCallAnswered(com.cisco.jasmin.events.
     * CallAnsweredEvent)
     */
    public void onCallAnswered(CallAnsweredEvent event) {
        log.debug("OutBoundCallListener: onCallAnswered");
        // State and event are both set before processSetupOk runs.
        this.sc.setState(TransferState.CONNECTED);
        this.sc.setEvent(TransferEvent.TRANSFER_SUCCESSFUL);
        this.sc.processSetupOk();
    }

    /**
     * This and the following callbacks only log; conference, inactive, drop, transfer and facility
     * events leave the client untouched.
     */
    public void onCallConferenced(CallConferencedEvent event) {
        log.debug("OutBoundCallListener: onCallConferenced");
    }

    public void onCallInactive(CallInactiveEvent event) {
        log.debug("OutBoundCallListener: onCallInactive");
    }

    public void onCallDropped(CallDroppedEvent event) {
        log.debug("OutBoundCallListener: onCallDropped");
    }

    public void onCallTransferred(CallTransferredEvent event) {
        log.debug("OutBoundCallListener: onCallTransferred");
    }

    public void onCallFacilityEvent(CallFacilityEvent event) {
        log.debug("OutBoundCallListener: onCallFacilityEvent");
    }

    public void onCallTransferCompleteEvent(CallTransferCompleteEvent event) {
        log.debug("OutBoundCallListener: onCallTransferCompleteEvent");
    }

}
