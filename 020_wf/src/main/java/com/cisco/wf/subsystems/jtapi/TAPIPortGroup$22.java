/*
 * Runnable that handles a consult call event. Only event ID 117 is acted on: it logs the first
 * address name of the event's terminal and posts a CallMessageDropped with a null call to the
 * consult observer's queue. Every other event ID is ignored.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.log.LogLevels;

import javax.telephony.events.CallEv;
import javax.telephony.events.TermConnEv;

class TAPIPortGroup$22 implements Runnable {
  private final CallEv callEv;
  private final TAPIPortGroup.Port.InCallObserverImpl.ConsultCallObserver consultObserver;

  TAPIPortGroup$22(TAPIPortGroup.Port.InCallObserverImpl.ConsultCallObserver consultObserver, CallEv ev) {
    this.consultObserver = consultObserver;
    this.callEv = ev;
  }

  public void run() {
    if(callEv.getID() == 117) {

      if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
        TAPIPortGroup.jtapiLog.debug().append(
          consultObserver.this$2.getIDs()).append(
          ", ConsultCallObserver DROPPED, term=").append(
          ( (TermConnEv) callEv).getTerminalConnection().getTerminal().getAddresses()[0].
            getName()).flush();
      }
      // The dropped message is posted whether or not debug logging ran.
      consultObserver.msg_q.post(new CallMessageDropped(null));
    }
  }
} /* End Runnable */
