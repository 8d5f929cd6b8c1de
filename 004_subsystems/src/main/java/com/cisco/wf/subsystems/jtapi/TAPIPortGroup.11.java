package com.cisco.wf.subsystems.jtapi;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.app.ApplicationTask;
import com.cisco.app.InterruptibleAction;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.Listenable;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactInactiveException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.util.msgq.MsgQTimeoutException;
import com.cisco.wfapi.WFExecutionException;
import com.cisco.wfapi.WFNonDisplayableException;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.media.MediaCallObserver;

public abstract class TAPIPortGroup extends JTAPICallControlGroup
        implements LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures {

    protected static Log jtapiLog;

    /*package*/ static class DummyException extends ApplicationException
            implements WFNonDisplayableException {
        private static final long serialVersionUID = 1L;

        public DummyException(ApplicationException e) {
            super(null, e);
        }
        public void throwException() throws ApplicationException {
            throw ((ApplicationException) detail);
        }
    }

    /**
     * A port is a channel of communication between the
     * PBX and the Workflow engine.
     */
    public class Port extends JTAPICallControlChannel implements Listenable {

        InCallObserverImpl inCallObs = null;
        CallImpl call = null;

        class InCallObserverImpl
            implements InCallObserver,
                       CallControlCallObserver,
                       CiscoTerminalObserver,
                       MediaCallObserver,
                       CiscoSynchronousObserver {

            private CiscoCall ciscoCall;
            final CallImpl call;
            private boolean consultObsAvailable = false;

            /**
             * Waits on consultMsgQ until the consult call reaches one of the listed message codes,
             * the wait times out, or the task is interrupted. It returns normally only when the
             * consult leg is ready for the transfer; every failure path releases the consult call
             * and rethrows.
             */
            private void waitForConsultState(
                    final CiscoCall    consultCall,
                    final MsgQ         consultMsgQ,
                    final ConsultCallObserver consultObs,
                         com.cisco.session.Session consultSession,
                    final String       extn,
                    final long         timeout,
                    final int          connSuccCrit,
                    final IMsgQ        originalMsgQ) throws ApplicationException {
                final int[] finalMsgList;
                int           msgindex =  0;
                int[] msglist;

                // When connSuccCrit is 1, code 11 is also accepted, so that list holds 7 entries
                // (11, 12, 16, 6, 13, 1, 20). Otherwise it holds 6 entries (12, 16, 6, 13, 1, 20).
                // The array sizes must match the number of assignments below, or the last write
                // overflows.
                if (connSuccCrit == 1) {
                    msglist = new int[7];
                    msglist[msgindex++] = 11;
                    msglist[msgindex++] = 12;
                }
                else {
                    msglist = new int[6];
                    msglist[msgindex++] = 12;
                }
                msglist[msgindex++]     = 16;
                msglist[msgindex++]     = 6;
                msglist[msgindex++]     = 13;
                msglist[msgindex++]     = 1;
                msglist[msgindex++]     = 20;
                finalMsgList = msglist;

                try {

                    ApplicationTask.currentTask().doInterruptible(new InterruptibleAction() {
                        Message msg  = null;

                        public void interrupt(ApplicationInterruption i) {

                            if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                jtapiLog.debug()
                                        .append(InCallObserverImpl.this.getIDs())
                                        .append(", transfer interrupted, ")
                                        .append(i.toString())
                                        .flush();

                            // Wakes the blocked consultMsgQ.read in run(), which then takes the
                            // InterruptMessage branch.
                            consultMsgQ.post(new InterruptMessage(i));
                        }

                        public Object run() throws ApplicationException {
                            try {

                                try {
                                    msg = consultMsgQ.read(finalMsgList, timeout);
                                }
                                catch (MsgQTimeoutException e) {
                                    // The initial 7 is always replaced below: 9 when connSuccCrit
                                    // is 1, otherwise 5. The thrown exception still carries code 5
                                    // in both cases.
                                    int reason = 7;

                                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                        jtapiLog.debug()
                                                .append(InCallObserverImpl.this.getIDs())
                                                .append(", consult transfer() gets ")
                                                .append(e)
                                                .flush();

                                    consultCall.removeObserver(consultObs);
                                    consultSession.removeMapping(consultCall.getCallID());
                                    synchronized (Port.this) {
                                        try {
                                            consultCall.drop();
                                        } catch (Exception e2) {
                                            if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                                jtapiLog.debug(InCallObserverImpl.this.getIDs() +
                                                ", dropping consult call failed " +
                                                getCCNExceptionDetails(e2),e2);
                                        }
                                    }

                                    if (connSuccCrit == 1)
                                        reason = 9;
                                    else
                                        reason = 5;

                                    /*
                                     * Notify the CallImpl object this port
                                     * is connected to.
                                     */
                                    call.transferFailed(extn, reason);

                                    try {
                                        InCallObserverImpl.this.unhold();
                                    } catch (ContactInactiveException callDroppedEx) {
                                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                            jtapiLog.debug(InCallObserverImpl.this.getIDs() + ", unhold failed because call already dropped");
                                        throw callDroppedEx;
                                    } catch (WFExecutionException e3) {
                                        jtapiLog.log("CONSULT_FAILED",
                                                new Object[]{InCallObserverImpl.this.getIDs(),
                                                extn,
                                                e,
                                                "failed to unhold the original call after the consult call gets " + Contact.Reason.toString(reason)});
                                        throw new ChannelExecutionException(call,
                                                Port.this,
                                                "failed to unhold the original call after the consult call gets " + Contact.Reason.toString(reason),
                                                e3);
                                    }
                                    throw new ChannelExecutionException(call,
                                            Port.this,
                                            "transfer ring no answer",
                                            5);
                                }

                                // consultObsAvailable is read under the observer lock. This keeps
                                // the check consistent with the ConsultCallObserver timer. Once
                                // that timer has ended, nothing more is posted to originalMsgQ.
                                synchronized (InCallObserverImpl.this) {
                                    if (consultObsAvailable) { // Consult Timer hasn't expired yet.
                                        originalMsgQ.post(new InterruptMessage());
                                    }
                                    else {
                                        // consult timer ended, no InterruptMessage needed on originalMsgQ
                                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                            jtapiLog.debug()
                                                    .append(InCallObserverImpl.this.getIDs())
                                                    .append(" consultMsgQ returns ")
                                                    .append((msg != null) ? msg.getDescription() : null)
                                                    .append(", while ConsultCallObserver timer has ended so no need to post InterruptMessage")
                                                    .flush();
                                    }
                                }

                                if (msg == null) {
                                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                        jtapiLog.debug(InCallObserverImpl.this.getIDs() + ", MsgQ returns null");

                                    consultCall.removeObserver(consultObs);
                                    consultSession.removeMapping(consultCall.getCallID());
                                    synchronized (Port.this) {
                                        try
                                        {
                                            consultCall.drop();
                                        }
                                        catch (Exception e2) {
                                            if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                                jtapiLog.debug("Consult call drop failed for: "
                                                               + consultCall.getCallID()
                                                               + "exception: " + e2.getMessage());

                                        }
                                    }

                                    call.transferFailed(extn, 7);

                                    try {
                                        InCallObserverImpl.this.unhold();
                                    } catch (ContactInactiveException callDroppedEx) {
                                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                            jtapiLog.debug(InCallObserverImpl.this.getIDs() + ", unhold failed because call already dropped");
                                        throw callDroppedEx;
                                    } catch (WFExecutionException e3) {
                                        jtapiLog.log("CONSULT_FAILED",
                                                new Object[]{InCallObserverImpl.this.getIDs(),
                                                extn,
                                                null,
                                                "failed to unhold the original call after the consult MsgQ returns null"});
                                        throw new ChannelExecutionException(call,
                                                Port.this,
                                                "failed to unhold the original call after the consult MsgQ returns null",
                                                e3);
                                    }
                                    throw new ChannelExecutionException(call,
                                            Port.this,
                                            "transfer unsuccessful",
                                            7);
                                }

                                // An InterruptMessage without an ApplicationInterruption is
                                // cleaned up like an interrupt but then falls through to the
                                // success log instead of throwing.
                                if (msg instanceof InterruptMessage) { // transfer was interrupted

                                    InCallObserverImpl.this.handleConsultInterrupted(consultCall, consultMsgQ,
                                                                  consultObs, consultSession, extn);

                                    ApplicationInterruption i =
                                            ((InterruptMessage)msg).getApplicationInterruption();

                                    if (i != null) {
                                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                            jtapiLog.debug()
                                                    .append(InCallObserverImpl.this.getIDs())
                                                    .append(", transfer was successfully interrupted")
                                                    .append(", now throw back the interrupt")
                                                    .flush();
                                        throw i;
                                    }
                                }
                                else {

                                    // transferFailed is fired within handleConsultFailure
                                    InCallObserverImpl.this.handleConsultFailure(msg, consultCall, consultMsgQ, consultObs, consultSession, extn, connSuccCrit);

                                }
                            } // try
                            catch (ApplicationException aeFromRunMethod) {
                                // Wrapping keeps failures decided inside run() out of the generic
                                // ApplicationException catch below, which would otherwise post an
                                // interrupt and release the consult call a second time.
                                throw new DummyException(aeFromRunMethod);
                            }

                            if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                jtapiLog.debug()
                                        .append(InCallObserverImpl.this.getIDs())
                                        .append(", Consult received ")
                                        .append(msg.getDescription())
                                        .append(", it's in correct state to transfer")
                                        .flush();
                            return null;
                        }

                        // Names this action in interruption and task logs, showing the consult
                        // wait timeout.
                        public String toString() {

                            return "interruptible connect[timeout="
                                    + timeout + "]";
                        }
                    }
                    );

                } catch (DummyException ee) {

                    // Rethrows the wrapped exception, so callers never see DummyException itself.
                    ee.throwException();

                } catch (ApplicationException ee) {

                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                        jtapiLog.debug()
                                .append(this.getIDs())
                                .append(", consult transfer is interrupted, ")
                                .append(ee)
                                .flush();

                    // Posting first and then reading with a zero timeout returns whatever is at
                    // the head of the queue. That may be a message the ConsultCallObserver queued
                    // before this interrupt.
                    consultMsgQ.post(new InterruptMessage());

                    Message msg = null;
                    try  {
                        msg = consultMsgQ.read(finalMsgList, 0);
                    } catch (MsgQTimeoutException e)  {
                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                            jtapiLog.debug()
                                    .append(this.getIDs())
                                    .append(", interrupted consult transfer gets ")
                                    .append(e)
                                    .flush();
                    }

                    synchronized (this) {
                        // The ConsultCallObserver (CCO timer) may have posted a message before our InterruptMessage
                        if (consultObsAvailable) { // Consult Timer hasn't expired yet; CCO timer didn't queue a message
                          originalMsgQ.post(new InterruptMessage());
                        }
                    }

                    // A queued failure message is reported before the interrupt cleanup runs. Any
                    // exception from either handler is discarded so that the original interruption
                    // reaches the caller.
                    try {
                        if ((msg != null) && !(msg instanceof InterruptMessage)) { // If ConsultCallObserver queued a message because of a timeout!
                            handleConsultFailure(msg, consultCall, consultMsgQ, consultObs, consultSession, extn, connSuccCrit);
                            handleConsultInterrupted(consultCall, consultMsgQ, consultObs, consultSession, extn);
                        } else
                            handleConsultInterrupted(consultCall, consultMsgQ, consultObs, consultSession, extn);
                    } catch (ApplicationException aeConsultFailure) {
                        throw ee;
                    }
                    throw ee;

                } catch (InterruptedException ee) {

                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                        jtapiLog.debug()
                                .append(this.getIDs())
                                .append(", CallControlChannel.connect gets an unexpected ")
                                .append(ee)
                                .flush();
                }
            }

            /**
             * Translates the message that ended the consult wait into cleanup and an exception.
             * Each recognised message type throws. Any other message returns normally, which the
             * caller treats as success.
             */
            private void handleConsultFailure(Message msg, CiscoCall consultCall, MsgQ consultMsgQ,
                                              ConsultCallObserver consultObs,
                                              com.cisco.session.Session      consultSession,
                                              String extn, int connSuccCrit)
            throws ApplicationException {
                if ( msg instanceof CallMessageFailed ) { // Consult transfer failed
                    int reason = ((CallMessageFailed) msg).getReason();

                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                        jtapiLog.debug().append(this.getIDs())
                                .append(" handleConsultFailure with ")
                                .append(", "
                                        + reason)
                                .append(", " + Contact.Reason.toString(reason))
                                .flush();

                    // The observer and the session mapping are removed before the consult call is
                    // dropped. Drop errors are only logged, so a failed drop never hides the
                    // transfer failure.
                    consultCall.removeObserver(consultObs);
                    consultSession.removeMapping(consultCall.getCallID());
                    // The drop runs under the Port lock, as in every other consult drop here.
                    synchronized (Port.this) {
                        try
                        {
                            consultCall.drop();
                        }
                        catch (Exception e2) {
                            if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                jtapiLog.debug(this.getIDs() +
                                ", dropping consult call failed "+
                                getCCNExceptionDetails(e2),e2);
                        }
                    }

                    // The counter only advances for reason 7, because the && short-circuits. With
                    // numTransferFailuresAllowed at 2, the third reason-7 failure throws code 8,
                    // and transferFailed and unhold are skipped. The count lives on this observer
                    // and is never reset here.
                    if (reason == 7 &&
                            ++ transferRetries > NUM_TRANSFER_RETRIES) {
                        jtapiLog.log("MULT_XFER_FAIL", new Object[]{this.getIDs()});

                        throw new ChannelExecutionException(call,
                                Port.this,
                                "Too many transfer failures",
                                8);
                    }


                    /*
                     * Notify the CallImpl object this port
                     * is connected to.
                     */
                    call.transferFailed(extn, reason);

                    try {
                    	this.unhold();
                    } catch (ContactInactiveException callDroppedEx) {
                    	if (jtapiLog.isEnabled(LogLevels.DEBUG))
                    		jtapiLog.debug(this.getIDs() + ", unhold failed because call already dropped");
                        throw callDroppedEx;
                    } catch (WFExecutionException e3) {
                    	jtapiLog.log("CONSULT_FAILED", new Object[]{this.getIDs(), extn, null, "failed to unhold the original call after the consult call gets " + Contact.Reason.toString(reason)});
                    	throw new ChannelExecutionException(call, Port.this, "failed to unhold the original call after the consult call gets " + Contact.Reason.toString(reason), e3);
                    }

                    // Reasons 23, 4 and 6 are passed through as the exception code. Every other
                    // failure reason is reported as code 7.
                    if (reason == 23) {
                        jtapiLog.debug(this.getIDs() +
                                ", call is failing as there is no bandwidth");
                        throw new ChannelExecutionException(call,
                                Port.this,
                                "No bandwidth for the selected resource",
                                23);
                    } else if (reason == 4)
                        throw new ChannelExecutionException(call,
                                Port.this,
                                "transfer busy",
                                4);
                    else if (reason == 6)
                        throw new ChannelExecutionException(call,
                                Port.this,
                                "transfer invalid extn",
                                6);
                    else
                        throw new ChannelExecutionException(call,
                                Port.this,
                                "transfer unsuccessful",
                                7);
                }
                else if (msg instanceof WFExecutionExceptionMessage) { // Original call dropped
                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                        jtapiLog.debug(this.getIDs() + ", Original call dropped");

                    consultCall.removeObserver(consultObs);
                    consultSession.removeMapping(consultCall.getCallID());
                    // Drop failures are ignored here because the original call is already gone.
                    // The result is always a ContactInactiveException rather than a
                    // ChannelExecutionException.
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e) { }
                    }

                    Port.this.isAborted();

                    throw new ContactInactiveException(call,
                            Port.this,
                            "Original call dropped",
                            ((WFExecutionExceptionMessage) msg).getException());
                }
                // The consult call is not dropped on this path, only detached from its observer
                // and session. The failure is reported with reason 11.
                if (msg instanceof CallMessageDropped) { // Consult call dropped because of some problem
                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                        jtapiLog.debug(this.getIDs() + ", Consult call dropped");

                    consultCall.removeObserver(consultObs);
                    consultSession.removeMapping(consultCall.getCallID());
                    
                    call.transferFailed(extn, 11);

                    try {
                        this.unhold();
                    } catch (ContactInactiveException callDroppedEx) {
                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                            jtapiLog.debug(this.getIDs() + ", unhold failed because call already dropped");
                        throw callDroppedEx;
                    } catch (WFExecutionException e3) {
                        jtapiLog.log("CONSULT_FAILED", new Object[]{this.getIDs(), extn, null, "consult call dropped prior to unhold failure"});
                        throw new ChannelExecutionException(call,
                                Port.this,
                                "consult call dropped prior to unhold failure",
                                e3);
                    }
                    throw new ChannelExecutionException(call,
                            Port.this,
                            "transfer unsuccessful",
                            11);
                }
                else if (msg instanceof CallMessageForwarded) { // transfer was forwarded

                    // The initial 7 is always replaced: 9 when connSuccCrit is 1, otherwise 10.
                    // The thrown exception carries code 10 either way.
                    int reason = 7;

                    consultCall.removeObserver(consultObs);
                    consultSession.removeMapping(consultCall.getCallID());
                    synchronized (Port.this) {
                        try
                        {
                            consultCall.drop();
                        }
                        catch (Exception e2) {
                            if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                jtapiLog.debug("Consult call drop failed for: "
                                               + consultCall.getCallID()
                                               + "exception: " + e2.getMessage());

                        }
                    }

                    if (connSuccCrit == 1)
                        reason =  9;
                    else
                        reason = 10;

                    /*
                     * Notify the CallImpl object this port
                     * is connected to.
                     */
                    call.transferFailed(extn, reason);

                    try {
                        this.unhold();
                    } catch (ContactInactiveException callDroppedEx) {
                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                            jtapiLog.debug(this.getIDs() + ", unhold failed because call already dropped");
                        throw callDroppedEx;
                    } catch (WFExecutionException e3) {
                        jtapiLog.log("CONSULT_FAILED", new Object[]{this.getIDs(), extn, e3, "failed to unhold the original call after the consult call gets " + Contact.Reason.toString(reason)});
                        throw new ChannelExecutionException(call,
                                Port.this,
                                "failed to unhold the original call after the consult call gets " + Contact.Reason.toString(reason),
                                e3);
                    }

                    throw new ChannelExecutionException(call,
                            Port.this,
                            "transfer call forwarded",
                            10);

                }
            }

            /**
             * Method for handling Consult State interruption of the transfer
             */
            private void handleConsultInterrupted(CiscoCall consultCall, MsgQ consultMsgQ,
                                                  ConsultCallObserver consultObs,
                                                  com.cisco.session.Session      consultSession,
                                                  String extn)
            throws ApplicationException {

                consultCall.removeObserver(consultObs);
                consultSession.removeMapping(consultCall.getCallID());

                synchronized (Port.this) {
                    try
                    {
                        consultCall.drop();
                    }
                    catch (Exception e2) {
                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                            jtapiLog.debug("Consult call drop failed for: "
                                           + consultCall.getCallID()
                                           + "exception: " + e2.getMessage());

                    }
                }

                Port.this.isAborted();

                // If the port is busy with a different call, that call's observer now owns the
                // port. The method then returns without firing transferFailed or unholding, so the
                // other call is left untouched.
                if ((Port.this.getState() != Channel.IDLE) &&
                        (Port.this.inCallObs.getCall() != this.getCall())) {

                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                        jtapiLog.debug(this.getIDs()
                                + "handleConsultInterrupted():Port is already reused for other call: "
                                + Port.this
                                + "new call: "
                                + Port.this.getInCallObserver()
                                + " old call: "
                                + this.getCiscoCall());
                    return;
                }

                int reason = 22;

                call.transferFailed(extn, reason);

                // Unhold errors follow the same rule as in handleConsultFailure. A dropped
                // original call rethrows ContactInactiveException, and any other execution failure
                // becomes a ChannelExecutionException.
                try {
                    this.unhold();
                } catch (ContactInactiveException callDroppedEx) {
                    if (jtapiLog.isEnabled(LogLevels.DEBUG))
                        jtapiLog.debug()
                                .append(this.getIDs())
                                .append(", unhold failed in handleConsultInterrupted because call already dropped")
                                .flush();

                    /*
                     * throw the exception to make consistent with the behavior
                     * when this exception is thrown from handleConsultFailure()
                     * in the normal/unexceptional path.
                     */
                    throw callDroppedEx;

                } catch (WFExecutionException e3) {

                    jtapiLog.log("CONSULT_FAILED",
                            new Object[]{this.getIDs(),
                            extn,
                            e3,
                            "failed to unhold the original call after the consult call gets interrupted"});
                    throw new ChannelExecutionException(call,
                            Port.this,
                            "failed to unhold the original call after the consult call gets interrupted",
                            e3);
                }
            }

            /**
             * Method for dropping the current call
             */
            private void dropCall() {
                // With no call attached there is nothing to release.
                if (ciscoCall == null) {
                    return;
                }
                int cState = ciscoCall.getState();

                if (jtapiLog.isEnabled(LogLevels.DEBUG))
                    jtapiLog.debug(this.getIDs()
                            + ", dropping the call, ciscoCall state is "
                            + ((cState == ciscoCall.ACTIVE) ? "ACTIVE" : cState));

                /*
                 * Only if the call is ACTIVE do we explicitly drop the call
                 * immediately; otherwise, unless it is IDLE, drop any
                 * remaining connections.
                 */

                if (cState == com.cisco.jtapi.extensions.CiscoCall.ACTIVE) {
                    try {
                        ciscoCall.drop();
                    } catch (Exception e) {
                        if (jtapiLog.isEnabled(LogLevels.DEBUG))
                            jtapiLog.debug("Cisco call drop failed for: "
                                           + ciscoCall.getCallID()
                                           + "exception: " + e.getMessage());

                    }
                } else if (cState != com.cisco.jtapi.extensions.CiscoCall.IDLE)
                    Port.this.dropAnyConnections(false);
            }

            /** Prevents a contact from getting stuck trying to transfer repeatedly */
            private int transferRetries = 0;
            /**
             * Copied from the subsystem setting when this observer is created, so a later change
             * to the setting only affects observers created afterwards.
             */
            public final int NUM_TRANSFER_RETRIES  = SubsystemJTAPI.numTransferFailuresAllowed;

        }

    }

}
