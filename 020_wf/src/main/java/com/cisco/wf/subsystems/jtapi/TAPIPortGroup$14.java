/*
 * Runnable that, under the port's lock, tells the observer's RTP controller to stop its source,
 * and skips the call when no controller is set.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.contact.Contact;
import com.cisco.wf.subsystems.jtapi.TAPIPortGroup.Port.InCallObserverImpl;

class TAPIPortGroup$14 implements Runnable {
    private final InCallObserverImpl inCallObserverImpl;

    TAPIPortGroup$14(InCallObserverImpl inCallObserverImpl) {
        this.inCallObserverImpl = inCallObserverImpl;
    }

    public void run() {
        synchronized (this.inCallObserverImpl.port) {
            // Failures are logged with the call's contact details and swallowed, so stopping the
            // source never throws out of run.
            try {
                if (this.inCallObserverImpl.rtpController != null) {
                    this.inCallObserverImpl.rtpController.stopSource();
                }
            } catch (Exception e) {
                TAPIPortGroup.jtapiLog.log("RTP_CONTROLLER_FAIL", new Object[]{this.inCallObserverImpl.dialogChannel.getClass(), new Integer(((Contact) this.inCallObserverImpl.call).getId()), ((Contact) this.inCallObserverImpl.call).getImplId(), ((Contact) this.inCallObserverImpl.call).getContactClass(), ((Contact) this.inCallObserverImpl.call).getType(), "Could not stop source. Error ", e});
            }
        }
    }
}
