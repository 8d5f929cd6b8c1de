/*
 * Runnable that waits up to a timeout for a message of type 13 or 16 on the original call's queue
 * and forwards it to the consult call's queue msg_q. On a timeout m stays null and nothing is
 * forwarded. Every exit, including an exception from peek or post, resets consultObsAvailable and
 * removes type 16 messages while holding the observer's lock.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.log.LogLevels;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.util.msgq.MsgQTimeoutException;

class TAPIPortGroup$21 implements Runnable {
  private final long timeout;
  private final MsgQ msg_q;
  private final TAPIPortGroup.Port.InCallObserverImpl.ConsultCallObserver consultObserver;

  TAPIPortGroup$21(TAPIPortGroup.Port.InCallObserverImpl.ConsultCallObserver consultObserver, long timeout, MsgQ msg_q) {
    this.consultObserver = consultObserver;
    this.timeout = timeout;
    this.msg_q = msg_q;
  }

  public void run() {
    TAPIPortGroup.Port.InCallObserverImpl observer = consultObserver.this$2;
    Message m;
    try {
      // message types to wait for on the original call's queue
      int[] msg_id = new int[]
        {
          13, 16
        };
      m = null;
      try {
        // A timeout raises MsgQTimeoutException; it is caught below and only logged, leaving m
        // null.
        m = observer.msgq.peek(msg_id, timeout);
      } catch(MsgQTimeoutException e) {
        if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
          TAPIPortGroup.jtapiLog.debug().append(
            observer.getIDs()).append(
            ", ConsultCallObserver() has timed out peeking from msgQ").flush();
        }
      }

      if(m instanceof InterruptMessage) {
        // A failure here is only logged, so the message is still forwarded below.
        try {
          observer.msgq.removeType(16);
        } catch(Exception e) {
          if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
            TAPIPortGroup.jtapiLog.debug().append(
              observer.getIDs()).append(
              ", ConsultCallObserver() gets exception when removing InterruptMessage from msgQ").append(e).
              flush();
          }
        }
      }

      if(m != null) {
        if(TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
          TAPIPortGroup.jtapiLog.debug(
            observer.getIDs() + ", ConsultCallObserver():Received msg from original call "
              + m.getDescription());
        }
        // The message object received from the original call's queue is posted unchanged to the
        // consult queue.
        msg_q.post(m);
      }
    } finally {
      // This cleanup runs on the normal path and on the timeout and exception paths alike.
      synchronized(observer) {
        observer.consultObsAvailable = false;
        observer.msgq.removeType(16);
      }
    }
  }
} /* End Runnable */
