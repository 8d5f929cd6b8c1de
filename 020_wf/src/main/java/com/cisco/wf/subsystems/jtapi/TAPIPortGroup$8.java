/*
 * Waits, as an interruptible application action, for the outcome of a consult call made during a
 * transfer. run blocks on the consult message queue for the final message types or until the
 * timeout, and interrupt posts an InterruptMessage to that queue to wake it. On a timeout or a
 * null message, the consult call is detached and dropped, the transfer failure is recorded, the
 * original call is unheld and a ChannelExecutionException is thrown. Other messages go to the
 * observer's interrupted or failure handlers. Any ApplicationException raised inside run leaves it
 * wrapped in TAPIPortGroup.DummyException.
 */
package com.cisco.wf.subsystems.jtapi;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.InterruptibleAction;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactInactiveException;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.log.LogLevels;
import com.cisco.session.Session;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.util.msgq.MsgQTimeoutException;
import com.cisco.wfapi.WFExecutionException;

class TAPIPortGroup$8
  implements InterruptibleAction
{
  /**
   * msg holds the message read by run; it is read again after the try for the success log.
   */
  Message msg;
  private final MsgQ consultMsgQ;
  private final int[] finalMsgList;
  private final long timeout;
  private final CiscoCall consultCall;
  private final TAPIPortGroup.Port.InCallObserverImpl.ConsultCallObserver consultObs;
  private final Session consultSession;
  private final int connSuccCrit;
  private final String extn;
  private final IMsgQ originalMsgQ;
  private final TAPIPortGroup.Port.InCallObserverImpl inCallObserver;

  TAPIPortGroup$8(TAPIPortGroup.Port.InCallObserverImpl inCallObserver, MsgQ consultMsgQ, int[] finalMsgList, long timeout, CiscoCall consultCall, TAPIPortGroup.Port.InCallObserverImpl.ConsultCallObserver consultObs, Session consultSession, int connSuccCrit, String extn, IMsgQ originalMsgQ)
  {
    this.inCallObserver = inCallObserver;
    this.consultMsgQ = consultMsgQ;
    this.finalMsgList = finalMsgList;
    this.timeout = timeout;
    this.consultCall = consultCall;
    this.consultObs = consultObs;
    this.consultSession = consultSession;
    this.connSuccCrit = connSuccCrit;
    this.extn = extn;
    this.originalMsgQ = originalMsgQ;
    this.msg = null;
  }

  public void interrupt(ApplicationInterruption i)
  {
    if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG))
      TAPIPortGroup.jtapiLog.debug().append(this.inCallObserver.getIDs()).append(", transfer interrupted, ").append(i.toString()).flush();
    // Posting to consultMsgQ wakes the read in run, which then takes the InterruptMessage branch
    // and rethrows i.
    this.consultMsgQ.post(new InterruptMessage(i));
  }

  public Object run() throws ApplicationException
  {
    try
    {
      try
      {
        // A timeout throws MsgQTimeoutException; a null result is treated further down as a
        // separate failure.
        this.msg = this.consultMsgQ.read(this.finalMsgList, this.timeout);
      }
      catch (MsgQTimeoutException e) {
        // The initial 7 is replaced below before it is used.
        int reason = 7;
        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
          TAPIPortGroup.jtapiLog.debug().append(this.inCallObserver.getIDs()).append(", consult transfer() gets ").append(e).flush();
        }

        // The consult call is detached from its observer and session mapping first. The drop then
        // runs under the port lock, and any exception from it is only logged.
        this.consultCall.removeObserver(this.consultObs);
        this.consultSession.removeMapping(this.consultCall.getCallID());

        synchronized (this.inCallObserver.port) {
          try {
            this.consultCall.drop();
          } catch (Exception e2) {
            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
              TAPIPortGroup.jtapiLog.debug(new StringBuffer().append(this.inCallObserver.getIDs()).append(", dropping consult call failed").toString(), e2);
            }

          }

        }

        // A connSuccCrit of 1 reports reason 9 for the timeout; any other value reports 5.
        if (this.connSuccCrit == 1)
          reason = 9;
        else
          reason = 5;
        this.inCallObserver.call.transferFailed(this.extn, reason);
        try
        {
          // Unhold takes the original call off hold. The exception after this try block is thrown
          // even when unhold succeeds.
          this.inCallObserver.unhold();
        } catch (ContactInactiveException callDroppedEx) {
          if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
            TAPIPortGroup.jtapiLog.debug(new StringBuffer().append(this.inCallObserver.getIDs()).append(", unhold failed because call already dropped").toString());
          }

          throw callDroppedEx;
        } catch (WFExecutionException e3) {
          TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[] { this.inCallObserver.getIDs(), this.extn, e, new StringBuffer().append("failed to unhold the original call after the consult call gets ").append(Contact.Reason.toString(reason)).toString() });

          throw new ChannelExecutionException(this.inCallObserver.call, this.inCallObserver.port, new StringBuffer().append("failed to unhold the original call after the consult call gets ").append(Contact.Reason.toString(reason)).toString(), e3);
        }

        // Example: with connSuccCrit 2, a timeout records reason 5 through transferFailed and then
        // ends with this exception carrying 5.
        throw new ChannelExecutionException(this.inCallObserver.call, this.inCallObserver.port, "transfer ring no answer", 5);
      }

      // Locking inCallObserver keeps the consultObsAvailable check and the post to the original
      // call's queue together.
      synchronized (this.inCallObserver)
      {
        if (this.inCallObserver.consultObsAvailable)
          this.originalMsgQ.post(new InterruptMessage());
        else if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
          TAPIPortGroup.jtapiLog.debug().append(this.inCallObserver.getIDs()).append(" consultMsgQ returns ").append(this.msg != null ? this.msg.getDescription() : null).append(", while ConsultCallObserver timer has ended so no need to post InterruptMessage").flush();
        }

      }

      // A null read gets the same cleanup as a timeout, but it always records reason 7, swallows
      // drop errors without logging them and throws with 7.
      if (this.msg == null)
      {
        int reason;
        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
          TAPIPortGroup.jtapiLog.debug(new StringBuffer().append(this.inCallObserver.getIDs()).append(", MsgQ returns null").toString());
        }

        this.consultCall.removeObserver(this.consultObs);
        this.consultSession.removeMapping(this.consultCall.getCallID());

        synchronized (this.inCallObserver.port) {
          try {
            this.consultCall.drop();
          }
          catch (Exception e2)
          {
          }
        }

        reason = 7;
        this.inCallObserver.call.transferFailed(this.extn, reason);
        try {
          this.inCallObserver.unhold();
        } catch (ContactInactiveException callDroppedEx) {
          if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
            TAPIPortGroup.jtapiLog.debug(new StringBuffer().append(this.inCallObserver.getIDs()).append(", unhold failed because call already dropped").toString());
          }

          throw callDroppedEx;
        } catch (WFExecutionException e3) {
          TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[] { this.inCallObserver.getIDs(), this.extn, null, "failed to unhold the original call after the consult MsgQ returns null" });

          throw new ChannelExecutionException(this.inCallObserver.call, this.inCallObserver.port, "failed to unhold the original call after the consult MsgQ returns null", e3);
        }

        throw new ChannelExecutionException(this.inCallObserver.call, this.inCallObserver.port, "transfer unsuccessful", 7);
      }

      // handleConsultInterrupted cleans up the consult first. Only an InterruptMessage that
      // carries an ApplicationInterruption, as posted by interrupt, is rethrown; one without it
      // falls through to the success log.
      if ((this.msg instanceof InterruptMessage)) {
        this.inCallObserver.handleConsultInterrupted(this.consultCall, this.consultMsgQ, this.consultObs, this.consultSession, this.extn);
        ApplicationInterruption i = ((InterruptMessage)this.msg).getApplicationInterruption();

        if (i != null) {
          if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
            TAPIPortGroup.jtapiLog.debug().append(this.inCallObserver.getIDs()).append(", transfer was successfully interrupted").append(", now throw back the interrupt").flush();
          }

          throw i;
        }
      }
      else {
        // Every other message goes to handleConsultFailure, and run reaches the success log below
        // only if that call returns without throwing.
        this.inCallObserver.handleConsultFailure(this.msg, this.consultCall, this.consultMsgQ, this.consultObs, this.consultSession, this.extn, this.connSuccCrit);
      }
    }
    catch (ApplicationException aeFromRunMethod) {
      // every application exception leaves run() wrapped
      throw new TAPIPortGroup.DummyException(aeFromRunMethod);
    }

    if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
      TAPIPortGroup.jtapiLog.debug().append(this.inCallObserver.getIDs()).append(", Consult received ").append(this.msg.getDescription()).append(", it's in correct state to transfer").flush();
    }

    return null;
  }

  public String toString()
  {
    // Describes the action by its timeout alone, for log output.
    return new StringBuffer().append("interruptible connect[timeout=").append(this.timeout).append("]").toString();
  }
}
