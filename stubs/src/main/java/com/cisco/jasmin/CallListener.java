/* Stand-in for the outside SIP UA library (com.cisco.jasmin): API used by the SIP, RmCm and MRCPv2 parts. */
package com.cisco.jasmin;

import com.cisco.jasmin.events.*;

public interface CallListener {
    void onCallConnectionActive(CallConnectionActiveEvent event);
    void onCallConnectionDisconnected(CallConnectionDisconnectedEvent event);
    void onCallConnectionFailed(CallConnectionFailedEvent event);
    void onCallConnectionHold(CallConnectionHoldEvent event);
    void onCallConnectionOffered(CallConnectionOfferedEvent event);
    void onCallConnectionOriginated(CallConnectionOriginatedEvent event);
    void onCallConnectionRinging(CallConnectionRingingEvent event);
    void onCallAnswered(CallAnsweredEvent event);
    void onCallConferenced(CallConferencedEvent event);
    void onCallInactive(CallInactiveEvent event);
    void onCallDropped(CallDroppedEvent event);
    void onCallTransferred(CallTransferredEvent event);
    void onCallFacilityEvent(CallFacilityEvent event);
    void onCallTransferCompleteEvent(CallTransferCompleteEvent event);
}
