/*
 * Runnable that reports a consult call failure without checking the event ID. It reads the event's
 * cause and call control cause and logs both at debug level. It then posts a CallMessageFailed
 * with a null call and a mapped reason to the consult observer's queue.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.log.LogLevels;

import javax.telephony.callcontrol.events.CallCtlEv;
import javax.telephony.events.CallEv;

class TAPIPortGroup$24 implements Runnable {
  private final CallEv callEv;
  private final TAPIPortGroup.Port.InCallObserverImpl.ConsultCallObserver consultObserver;

  TAPIPortGroup$24(TAPIPortGroup.Port.InCallObserverImpl.ConsultCallObserver consultObserver, CallEv ev) {
    this.consultObserver = consultObserver;
    this.callEv = ev;
  }

  public void run() {
    // eventCause is used only in the log line.
    int eventCause = callEv.getCause();
    int causeCode = ( (CallCtlEv) callEv).getCallControlCause();
    if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
      TAPIPortGroup.jtapiLog.debug(
        consultObserver.this$2.getIDs() +
        ", ConsultCallObserver FAILED, cause: " + eventCause +
        ", callctl cause: "
        + causeCode);
    }

    // map the call control cause to a contact failure reason
    if(causeCode == 203) {
      // Cause 203 posts reason 4 and 103 posts reason 6; anything else, such as 0, posts reason 7.
      consultObserver.msg_q.post(new CallMessageFailed(null, 4));
    } else if(causeCode == 103) {
      consultObserver.msg_q.post(new CallMessageFailed(null, 6));
    } else {
      consultObserver.msg_q.post(new CallMessageFailed(null, 7));
    }
  }
} /* End Runnable */
