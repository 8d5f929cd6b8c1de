/*
 * Runnable that, when run, passes the stored ApplicationException to access$8100 on the stored
 * InCallObserverImpl, so that call can be made later on whichever thread executes it.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.app.ApplicationException;
import com.cisco.wf.subsystems.jtapi.TAPIPortGroup.Port.InCallObserverImpl;

class TAPIPortGroup$10 implements Runnable {
    private final ApplicationException reason;
    private final InCallObserverImpl inCallObserverImpl;

    TAPIPortGroup$10(InCallObserverImpl inCallObserverImpl, ApplicationException applicationException) {
        this.inCallObserverImpl = inCallObserverImpl;
        this.reason = applicationException;
    }

    public void run() {
        InCallObserverImpl.access$8100(this.inCallObserverImpl, this.reason);
    }
}
