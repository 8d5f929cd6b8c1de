/*
 * Turns one connection event on an observed call into a message on the observer's msgq when run.
 * ID 104 posts CallMessageRinging, 206 posts CallMessageActive, and 207 posts CallMessageFailed
 * with a reason mapped from the call-control cause; any other ID is ignored.
 */
package com.cisco.wf.subsystems.jtapi;

import static com.cisco.wf.subsystems.jtapi.TAPIPortGroup.jtapiLog;

import com.cisco.contact.Contact;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.jtapi.TAPIPortGroup.Port.InCallObserverImpl;

import javax.telephony.Connection;
import javax.telephony.callcontrol.events.CallCtlConnFailedEv;
import javax.telephony.callcontrol.events.CallCtlEv;
import javax.telephony.events.CallEv;

class ConnectionEventRunnable implements Runnable {
    private final CallEv callEv;

    /**
     * Connection the event concerns; it is only written to debug output.
     */
    private final Connection conn;

    private final InCallObserverImpl observer;


    ConnectionEventRunnable(InCallObserverImpl observer, CallEv callEv, Connection conn) {
        this.observer = observer;
        this.callEv = callEv;
        this.conn = conn;
    }

    public void run() {
      if (callEv.getID() == 104) {
          if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
              jtapiLog.debug().append(observer.getIDs()).append(
                    ", ConnAlertingEv, dest=").append(observer.destSnum).append(", ").append(
                    conn).flush();
          }
          observer.msgq.post(new CallMessageRinging(observer.call));

      } else if (callEv.getID() == 206) {
          if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
              jtapiLog.debug().append(observer.getIDs()).append(", Remote " + "CallCtlConnEstablishedEv, dest=").append(
                        observer.destSnum).append(", ").append(conn).flush();
          }
          observer.msgq.post(new CallMessageActive(observer.call));

      } else if (callEv.getID() == 207) {
          // Events with ID 207 are cast to CallCtlConnFailedEv to read the call-control cause.
          CallCtlConnFailedEv connFailedEv = (CallCtlConnFailedEv) callEv;
          // Defaults to 7; cause 203 gives 4 and cause 103 gives 6, so any other cause, e.g. 100,
          // posts reason 7.
          int reason = 7;
          int cause = ((CallCtlEv) connFailedEv).getCallControlCause();
          if (cause == 203) {
              reason = 4;
          } else if (cause == 103) {
              reason = 6;
          }

          if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
              jtapiLog.debug().append(observer.getIDs()).append(
                        ", CallCtlConnFailed, " + "dest=").append(observer.destSnum).append(
                        ", callctl cause:").append(cause).append(", reason=").append(
                        Contact.Reason.toString(reason)).append(", ").append(conn).flush();
          }
          // Posted after logging with the mapped reason; no observer field is changed.
          observer.msgq.post(new CallMessageFailed(observer.call, reason));

      }
    }
}
