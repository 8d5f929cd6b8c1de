/*
 * Relays call-control events to an MrcpV2ClientImpl registered through addCallbackObj, turning
 * three of them into MrcpV2SipEvent objects. An answered call reports setup success, a failed
 * connection reports setup failure with a mapped cause and reason, and a disconnect of type 2
 * reports teardown. Every other callback only logs or does nothing. The callback object must be
 * registered before any of those three events arrive, because the field starts null and is used
 * without a check.
 */
package com.cisco.wf.mrcp.client.implv2;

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
import com.cisco.util.MRCPClientLog;

public class MrcpV2CallListener implements CallListener {
    /**
     * The single receiver of setup and teardown results; a later addCallbackObj call replaces it.
     */
    private MrcpV2ClientImpl mrcpv2Obj = null;
    
    //~ Instance fields --------------------------------------------------------
    protected MRCPClientLog log;
    
    //~ Constructors -----------------------------------------------------------
    public MrcpV2CallListener(MRCPClientLog log) {
        this.log = log;
    }
    
    public void init() {
    }
    
    public void onCallConnectionActive(final CallConnectionActiveEvent event) {
        log.xdebug2("MrcpV2CallListener: onCallConnectionActive()");
    }
    
    public void onCallConnectionDisconnected(final CallConnectionDisconnectedEvent event) {
        log.xdebug2("MrcpV2CallListener: onCallConnectionDisconnected() " + "Event type is " +
                    event.getDisconnectType());
        // generate the teardown Response message
        if (2 == event.getDisconnectType())  {
            log.xdebug2("MrcpV2CallListener: onCallConnectionDisconnected()  Remote BYE message ");
            // Only disconnect type 2, logged as a remote BYE, produces a REMOTE_DISCONNECT event;
            // other disconnect types are logged and ignored.
            MrcpV2SipEvent setupResp = new MrcpV2SipEvent(MrcpV2SipEvent.E_SIP_EVENT.REMOTE_DISCONNECT);
            mrcpv2Obj.processTearDownOk(setupResp);
        }
    }
    
    public void onCallConnectionFailed(final CallConnectionFailedEvent event) {
        log.debug("MrcpV2CallListener: onCallConnectionFailed()." + " Enter");
        
        MrcpV2SipEvent setupResp = new MrcpV2SipEvent(MrcpV2SipEvent.E_SIP_EVENT.SETUP_RESP_FAILURE);
        // The raw call cause is replaced by mapfailure's code, so the setup response never carries
        // the original cause value, which appears only in the log.
        int cause = mapfailure(event);
        setupResp.setCause(cause);
        
        // Mapped cause 1 comes only from call cause 307 and is reported as "Timeout"; every other
        // code, e.g. 486 mapped to 3, is reported as "Rejected".
        if (1 == cause) {
            log.debug("MrcpV2CallListener: onCallConnectionFailed()." +
                      " Call not answered:");
            setupResp.setReason("Timeout");
        } else {
            log.debug("MrcpV2CallListener: onCallConnectionFailed()." +
                      " Call rejected:" + event.getCause());
            setupResp.setReason("Rejected");
        }

        mrcpv2Obj.processSetupFailed(setupResp);
        log.xdebug2("MrcpV2CallListener: onCallConnectionFailed()." + " Exit");
    }
    
    public void onCallConnectionHold(final CallConnectionHoldEvent event) {
        // TODO : Need to handle this event.       
    }
    
    public void onCallConnectionOffered(final CallConnectionOfferedEvent event) {
        log.debug("MrcpV2CallListener: onCallConnectionOffered()");
    }
    
    public void onCallConnectionOriginated(final CallConnectionOriginatedEvent event) {
        log.debug("MrcpV2CallListener: onCallConnectionOriginated()");
    }
    
    public void onCallConnectionRinging(final CallConnectionRingingEvent event) {
        log.xdebug1("MrcpV2CallListener: onCallConnectionRinging()");
    }
    
    public void onCallAnswered(final CallAnsweredEvent event) {
        log.debug("MrcpV2CallListener: onCallAnswered()." + " Enter");
        
        // generate a sip response event and pass it to the callback obj
        MrcpV2SipEvent setupResp = new MrcpV2SipEvent(MrcpV2SipEvent.E_SIP_EVENT.SETUP_RESP_SUCCESS);
        mrcpv2Obj.processSetupOk(setupResp);
        log.xdebug2("MrcpV2CallListener: onCallAnswered()." + " Exit");
    }
    
    public void onCallConferenced(final CallConferencedEvent event) {
        // TODO : Need to handle this event.       
    }
    
    public void onCallInactive(final CallInactiveEvent event) {
        // TODO : Need to handle this event.       
    }
    
    public void onCallDropped(final CallDroppedEvent event) {
        log.xdebug2("MrcpV2CallListener: onCallDropped");
    }
    
    public void onCallTransferred(final CallTransferredEvent event) {
        // TODO : Need to handle this event.
    }

    public void onCallFacilityEvent(final CallFacilityEvent event) {
        // TODO : Need to handle this event.        
    }
    
    public void onCallTransferCompleteEvent(final CallTransferCompleteEvent event) {
        // TODO : Need to handle this event.        
    }
    
    /**
     * Stores the object without a null check; passing null returns the listener to its
     * unregistered state.
     */
    public void addCallbackObj(final MrcpV2ClientImpl obj) {
        mrcpv2Obj = obj;
    }
    
    // maps the failure cause of the call to the cause reported in the setup response
    private int mapfailure(final CallConnectionFailedEvent event) {
        int code = event.getCause();
        int mappedValue = 0;

        // Five call causes get fixed codes: 486 to 3, 307 to 1, 306 to 5, 301 to 2 and 300 to 4.
        // Any other cause, including 0, becomes 6, so every failure yields a non-zero code.
        switch (code) {
            case 486: mappedValue = 3;
                break;

            case 307: mappedValue = 1;
                break;

            case 306: mappedValue = 5;
                break;

            case 301: mappedValue = 2;
                break;

            case 300: mappedValue = 4;
                break;

            default: mappedValue = 6;
                break;
        }
        
        return mappedValue;
    }
}
