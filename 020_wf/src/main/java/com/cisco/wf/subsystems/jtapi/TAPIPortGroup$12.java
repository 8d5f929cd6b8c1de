/*
 * Runnable that, under the port's lock, asks the observer's RTP controller to mute its
 * destination, and does nothing when no controller is set.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.contact.Contact;
import com.cisco.wf.subsystems.jtapi.TAPIPortGroup.Port.InCallObserverImpl;

class TAPIPortGroup$12 implements Runnable {
    private final InCallObserverImpl inCallObserverImpl;

    TAPIPortGroup$12(InCallObserverImpl inCallObserverImpl) {
        this.inCallObserverImpl = inCallObserverImpl;
    }

    public void run() {
        synchronized (this.inCallObserverImpl.port) {
            // Any exception from muteDestination is caught and logged as RTP_CONTROLLER_FAIL with
            // the call's contact details, so run never propagates it.
            try {
                if (this.inCallObserverImpl.rtpController != null) {
                    this.inCallObserverImpl.rtpController.muteDestination();
                }
            } catch (Exception e) {
                TAPIPortGroup.jtapiLog.log("RTP_CONTROLLER_FAIL", new Object[]{this.inCallObserverImpl.dialogChannel.getClass(), new Integer(((Contact) this.inCallObserverImpl.call).getId()), ((Contact) this.inCallObserverImpl.call).getImplId(), ((Contact) this.inCallObserverImpl.call).getContactClass(), ((Contact) this.inCallObserverImpl.call).getType(), "Could not mute destination. Error ", e});
            }
        }
    }
}
