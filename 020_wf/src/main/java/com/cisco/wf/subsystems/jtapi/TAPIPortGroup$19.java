/*
 * Runnable that turns a failed outbound connection event into a CallMessageFailed on the
 * observer's message queue. It first maps the event's call control cause to a contact failure
 * reason. At debug level it also logs the result while holding the observer.this$1 lock.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.contact.Contact;
import com.cisco.log.LogLevels;

import javax.telephony.callcontrol.events.CallCtlConnFailedEv;
import javax.telephony.events.CallEv;

class TAPIPortGroup$19 implements Runnable {
  private final CallEv callEv;
  private final TAPIPortGroup.Port.InCallObserverImpl observer;

  TAPIPortGroup$19(TAPIPortGroup.Port.InCallObserverImpl observer, CallEv ev) {
    this.observer = observer;
    this.callEv = ev;
  }

  public void run() {
    // The cast throws ClassCastException if the event handed to the constructor is not a
    // CallCtlConnFailedEv.
    CallCtlConnFailedEv connFailedEv = (CallCtlConnFailedEv)this.callEv;
    // map the call control cause to a contact failure reason
    int failureReason = 7;
    int cause = connFailedEv.getCallControlCause();
    // Cause 203 gives reason 4 and cause 103 gives reason 6; any other cause, for example 0, keeps
    // the default 7.
    if(cause == 203) {
      failureReason = 4;
    } else if(cause == 103) {
      failureReason = 6;
    }
    if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
      synchronized(observer.this$1) {
        TAPIPortGroup.jtapiLog.debug(
          observer.getIDs() + ", Connection to dest=" + observer.destSnum
            + " for outbound call failed, callctl cause:"
            + cause + ", reason=" + Contact.Reason.toString(failureReason));
      }
    }
    // The message always carries the observer's call together with the mapped reason.
    observer.msgq.post(new CallMessageFailed(observer.call, failureReason));
  }
} /* End Runnable */
