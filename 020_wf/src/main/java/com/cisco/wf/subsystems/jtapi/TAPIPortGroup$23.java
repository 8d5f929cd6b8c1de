/*
 * Runnable that turns one consult call event into a message on the consult observer's queue msg_q,
 * chosen by event ID. Events 105 and 206 both lead to CallMessageTalking, but useEstablished picks
 * which of the two actually posts it. Events 104, 209 and 210 share postedRinging, so they post at
 * most one CallMessageRinging. Event 207 posts CallMessageFailed with a mapped reason. Event 106
 * posts CallMessageForwarded only when callForwarded is set, and other IDs are ignored.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.log.LogLevels;

import javax.telephony.callcontrol.events.CallCtlEv;
import javax.telephony.events.CallEv;

class TAPIPortGroup$23 implements Runnable {
  private final CallEv callEv;
  private final TAPIPortGroup.Port.InCallObserverImpl.ConsultCallObserver consultObserver;

  TAPIPortGroup$23(TAPIPortGroup.Port.InCallObserverImpl.ConsultCallObserver consultObserver, CallEv ev) {
    this.consultObserver = consultObserver;
    this.callEv = ev;
  }

  public void run() {
    TAPIPortGroup.Port.InCallObserverImpl observer = consultObserver.this$2;
    if(callEv.getID() == 105) {
      if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
        TAPIPortGroup.jtapiLog.debug().append(
          observer.getIDs()).append(
          ", ConsultCallObserver TALKING").flush();
      }
      // Connection connected to local terminal event
      if(!consultObserver.useEstablished) {
        if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
          TAPIPortGroup.jtapiLog.debug().append(
            observer.getIDs()).append(
            ", ConsultCallObserver - posting CallMessageTalking from ConnConnected ev.").flush();
        }
        // Talking is posted here only when useEstablished is false; when it is true, the 206
        // branch posts it instead, so exactly one of the two events produces it.
        consultObserver.msg_q.post(new CallMessageTalking(null));
      }
    } else if(callEv.getID() == 104) {
      // Connection is ringing on local address
      if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
        TAPIPortGroup.jtapiLog.debug().append(
          observer.getIDs()).append(
          ", ConsultCallObserver RINGING").flush();
      }
      // postedRinging is shared with the 209/210 branch. Whichever event arrives first calls
      // transferStarted and posts ringing; later ones do nothing beyond logging.
      if(!consultObserver.postedRinging) {
        // The original call is told about the transfer to consultDest before the ringing message
        // is posted.
        observer.call.transferStarted(consultObserver.consultDest);
        consultObserver.msg_q.post(new CallMessageRinging(null));
        consultObserver.postedRinging = true;
      }
    } else if(callEv.getID() == 206) {
      // Connection established event
      if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
        TAPIPortGroup.jtapiLog.debug().append(
          observer.getIDs()).append(
          ", ConsultCallObserver TALKING - Established event").flush();
      }
      // This is the counterpart to the 105 branch; Talking is posted here only when useEstablished
      // is true.
      if(consultObserver.useEstablished) {
        if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
          TAPIPortGroup.jtapiLog.debug().append(
            observer.getIDs()).append(
            ", ConsultCallObserver - posting CallMessageTalking from Established ev.").flush();
        }
        consultObserver.msg_q.post(new CallMessageTalking(null));
      }
    } else //Network side events
    if(callEv.getID() == 209 || callEv.getID() == 210) {
      if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
        TAPIPortGroup.jtapiLog.debug().append(
          observer.getIDs()).append(
          ", ConsultCallObserver RINGING - Network events").append(
          " Already posted ringing? : ").append(consultObserver.postedRinging).flush();
      }
      // This is the same guard as the 104 branch, so a local ring followed by a network ring still
      // yields one Ringing message.
      if(!consultObserver.postedRinging) {
        observer.call.transferStarted(consultObserver.consultDest);
        consultObserver.msg_q.post(new CallMessageRinging(null));
        consultObserver.postedRinging = true;
      }
    } else if(callEv.getID() == 207) {
      // eventCause is only logged; the failure reason depends on causeCode alone.
      int eventCause = callEv.getCause();
      // The cast assumes that an event with ID 207 is a CallCtlEv.
      int causeCode = ( (CallCtlEv) callEv).getCallControlCause();
      if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
        TAPIPortGroup.jtapiLog.debug().append(
          observer.getIDs()).append(
          ", ConsultCallObserver FAILED, cause: ").append(
          eventCause).append(
          ", callctl cause: ").
          append(causeCode).flush();
      }

      // map the call control cause to a contact failure reason
      if(causeCode == 203) {
        // The mapping matches TAPIPortGroup$19. For example, cause 103 posts
        // CallMessageFailed(null, 6), and an unlisted cause such as 0 posts reason 7.
        consultObserver.msg_q.post(new CallMessageFailed(null, 4));
      } else if(causeCode == 103) {
        consultObserver.msg_q.post(new CallMessageFailed(null, 6));
      } else {
        consultObserver.msg_q.post(new CallMessageFailed(null, 7));
      }
    } else if(callEv.getID() == 106) {
      // An event 106 without callForwarded set posts nothing and logs nothing.
      if(consultObserver.callForwarded) {
        if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
          TAPIPortGroup.jtapiLog.debug().append(
            observer.getIDs()).append(
            ", ConsultCallObserver FORWARDED, dest: ").append(consultObserver.consultDest).flush();
        }
        consultObserver.msg_q.post(new CallMessageForwarded(null));
      }
    }
  }
} /* End Runnable */
