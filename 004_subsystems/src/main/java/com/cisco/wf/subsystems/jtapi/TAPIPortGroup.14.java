package com.cisco.wf.subsystems.jtapi;
import com.cisco.call.CallContact;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.Listenable;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactInactiveException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wfapi.WFExecutionException;

import javax.telephony.Address;
import javax.telephony.Connection;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.PlatformException;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.media.MediaCallObserver;

public abstract class TAPIPortGroup
        extends JTAPICallControlGroup
        implements LogLevels,
        LogRealTimeFailures,
        Mnemonics,
        LogCTIPortGroupFailures {
	protected static Log jtapiLog;

	public class Port extends JTAPICallControlChannel implements Listenable {
        private final String snum;
        InCallObserverImpl inCallObs = null;
        CallImpl call = null;
        private boolean transferStart = false;

        class InCallObserverImpl
                implements InCallObserver,
                CallControlCallObserver,
                CiscoTerminalObserver,
                MediaCallObserver,
                CiscoSynchronousObserver {
            private CiscoCall ciscoCall;
            final CallImpl call;
            boolean transferStart = false;
            boolean conferenceStart = false;
            private int termConnState = 0;
            private boolean transferred = false;

            /*
             * Completes the transfer of this call to the consult call, or reports the
             * failure and recovers the original call when the transfer, the consult call
             * or the original call fails.
             */
            private int transfer(String extn, CiscoCall consultCall, com.cisco.session.Session consultSession)
                    throws WFExecutionException {
                // Without a terminal connection there is nothing to act as the transfer
                // controller, so the consult call is discarded and the caller gets an exception
                // instead of a return code.
                CallControlTerminalConnection tc = getCallControlTerminalConnectionObject();
                if (tc == null) {
                    if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                        TAPIPortGroup.jtapiLog.debug(getIDs() + " Unable to complete transfer because CallControlTerminalConnection is null");
                    }
                    consultSession.removeMapping(consultCall.getCallID());
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e) {
                        }
                    }
                    throw new WFExecutionException("Unable to complete transfer because CallControlTerminalConnection is null");
                }

                // termConnState 5 is the case this method logs as the original call having
                // dropped. Only the consult leg is cleaned up, and a ContactInactiveException is
                // thrown.
                if (this.termConnState == 5) {
                    if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                        TAPIPortGroup.jtapiLog.debug(getIDs() + " dropped before completing consult transfer");
                    }
                    consultSession.removeMapping(consultCall.getCallID());
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e) {
                        }
                    }
                    Port.this.isAborted();
                    throw new ContactInactiveException(this.call, Port.this, " Call dropped");
                }
                // State 34 is checked before transferring because the call is logged as a dropped
                // consult call. The original call is taken off hold, but a
                // ChannelExecutionException with reason 11 is still thrown even when the unhold
                // succeeds.
                if (consultCall.getState() == 34) {
                    TAPIPortGroup.jtapiLog.debug(getIDs() + " transfer failed because consult call dropped");
                    consultSession.removeMapping(consultCall.getCallID());
                    this.call.transferFailed(extn, 11);
                    try {
                        unhold();
                    } catch (ContactInactiveException callDroppedEx) {
                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                            TAPIPortGroup.jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                        }
                        throw callDroppedEx;
                    } catch (WFExecutionException e3) {
                        TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, null, "consult call dropped prior to unhold failure"});
                        throw e3;
                    }

                    throw new ChannelExecutionException(this.call, Port.this, "Transfer failed because consult call dropped.", 11);
                }

                try {
                    // The port lock is held across setting the controller, transferring and
                    // updating the call, so other code that synchronizes on the port never sees a
                    // half-applied transfer. transferred is set only after both call updates have
                    // run.
                    synchronized (Port.this) {
                        ciscoCall.setTransferController(tc);
                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                            TAPIPortGroup.jtapiLog.debug().append(getIDs()).append(", transfer(").append(extn).append(", consultCall)").flush();
                        }
                        ciscoCall.transfer(consultCall);
                        this.call.transferAnswered(extn);
                        this.call.transferring(extn);
                        this.transferred = true;
                    }
                } catch (PlatformException e) {
                    consultSession.removeMapping(consultCall.getCallID());
                    // transferring(extn) is never reached when transfer throws, so every catch
                    // clears it here.
                    this.call.transferring = null;
                    if ((e instanceof CiscoJtapiException)) {
                        CiscoJtapiException jtapiEx = (CiscoJtapiException) e;
                        // Only this error code is reported as busy (return 1). Any other
                        // CiscoJtapiException falls through to the generic failure at the end of
                        // this clause.
                        if (jtapiEx.getErrorCode() == -1932787649) {
                            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                TAPIPortGroup.jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(", Extn: ").append(extn).append(" is busy.").flush();
                            }
                            this.call.transferFailed(extn, 4);
                            try {
                                unhold();
                                return 1;
                            } catch (ContactInactiveException callDroppedEx) {
                                if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                                }
                                throw callDroppedEx;
                            } catch (WFExecutionException e3) {
                                TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e, "failed to unhold the original call after transfer gets " + Contact.Reason.toString(4)});
                                throw e3;
                            }
                        }
                        // For this code, the consult call is dropped and a treatment is played on
                        // the original call. The original call is not taken off hold, and the
                        // method throws instead of returning.
                        if (jtapiEx.getErrorCode() == -1932787698) {
                            TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e, "Transfer Violates Logical Partitioning Policy. Aborting Call" + TAPIPortGroup.getCCNExceptionDetails(e)});
                            synchronized (Port.this) {
                                try {
                                    consultCall.drop();
                                } catch (Exception e1) {
                                }
                            }
                            Port.this.inCallObs.applyAudioTreatment(CallContact.TREATMENT, false);
                            throw new WFExecutionException("Transfer Violates Logical Partitioning Policy");
                        }
                    }

                    TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e, "transfer gets error " + TAPIPortGroup.getCCNExceptionDetails(e)});
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e1) {
                        }
                    }
                    this.call.transferFailed(extn, 7);
                    unhold();
                    return 3;
                } catch (InvalidStateException e) {
                    consultSession.removeMapping(consultCall.getCallID());
                    this.call.transferring = null;
                    // The consult call is checked first. If it is in state 34, the error is blamed
                    // on it, with the same recovery and exception as the pre-transfer check.
                    int callState = consultCall.getState();
                    if (callState == 34) {
                        TAPIPortGroup.jtapiLog.debug(getIDs() + " transfer failed because consult call dropped " + TAPIPortGroup.getCCNExceptionDetails(e), e);
                        this.call.transferFailed(extn, 11);
                        try {
                            unhold();
                        } catch (ContactInactiveException callDroppedEx) {
                            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                TAPIPortGroup.jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                            }
                            throw callDroppedEx;
                        } catch (WFExecutionException e3) {
                            TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, null, "consult call dropped prior to unhold failure"});
                            throw e3;
                        }

                        throw new ChannelExecutionException(this.call, Port.this, "transfer failed because consult call dropped.", e, 11);
                    }

                    // When the original call is not in state 34, the consult call is kept. Any
                    // remaining connections are dropped through the port, and the original call is
                    // taken off hold.
                    callState = ciscoCall.getState();
                    if (callState != 34) {
                        TAPIPortGroup.jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{getIDs(), "TRANSFER", Integer.valueOf(callState), TAPIPortGroup.getCCNExceptionDetails(e), e});

                        this.call.transferFailed(extn, 7);
                        Port.this.dropAnyConnections(false);
                        unhold();
                        return 3;
                    }

                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e1) {
                        }
                    }
                    // A connection that is neither this port nor the calling number means another
                    // party is already on the original call. Like a transfer or conference already
                    // in progress, this yields 3 without taking the original call off hold.
                    synchronized (Port.this) {
                        Connection newConn = null;
                        Connection[] conns = ciscoCall.getConnections();
                        if (conns != null) {
                            for (int i = 0; i < conns.length; i++) {
                                Address connAddr = conns[i].getAddress();
                                if ((!connAddr.getName().equals(snum)) && (!connAddr.getName().equals(this.call.getCallingNumber()))) {
                                    newConn = conns[i];
                                    break;
                                }
                            }
                        }
                        if ((this.transferStart) || (this.conferenceStart) || (newConn != null)) {
                            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                TAPIPortGroup.jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(" consult gets InvalidStateException").append(", transferStart=").append(this.transferStart).append(", conferenceStart=").append(this.conferenceStart).append(", new Conn=").append(newConn).flush();
                            }

                            TAPIPortGroup.jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{getIDs(), "TRANSFER was attempted on a call that has become invalid", Integer.valueOf(ciscoCall.getState()), TAPIPortGroup.getCCNExceptionDetails(e), e});

                            this.call.transferFailed(extn, 7);
                            return 3;
                        }
                    }
                    // Waits up to 5000 ms for a transfer or conference in progress to finish. If
                    // one finished and the call still is not in state 34, the result is a failure
                    // and not a drop.
                    if ((waitForCompletionOfXferOrConf(5000L, false) != null) && (ciscoCall.getState() != 34)) {
                        TAPIPortGroup.jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{getIDs(), "TRANSFER was attempted on a call that has become invalid", Integer.valueOf(ciscoCall.getState()), TAPIPortGroup.getCCNExceptionDetails(e), e});

                        this.call.transferFailed(extn, 7);
                        return 3;
                    }

                    handleDroppedCall(" Transfer failed because call dropped");
                } catch (InvalidPartyException e) {
                    consultSession.removeMapping(consultCall.getCallID());
                    this.call.transferring = null;
                    if ((e instanceof CiscoJtapiException)) {
                        CiscoJtapiException jtapiEx = (CiscoJtapiException) e;
                        // Only this error code is reported as an invalid extension (return 2).
                        // Other InvalidPartyExceptions are handled as a generic failure.
                        if (jtapiEx.getErrorCode() == -1932787701) {
                            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                TAPIPortGroup.jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(", Extn: ").append(extn).append(" is invalid, ").append(e).flush();
                            }
                            this.call.transferFailed(extn, 6);
                            // If the original call has dropped, unhold throws
                            // ContactInactiveException, and that is passed on as is. Any other
                            // unhold failure is logged and rethrown.
                            try {
                                unhold();
                                return 2;
                            } catch (ContactInactiveException callDroppedEx) {
                                if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                                }
                                throw callDroppedEx;
                            } catch (WFExecutionException e3) {
                                TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e, "failed to unhold the original call after transfer gets " + Contact.Reason.toString(6)});
                                throw e3;
                            }
                        }
                    }

                    TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e});
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e1) {
                        }
                    }
                    this.call.transferFailed(extn, 7);
                    unhold();
                    return 3;
                } catch (Exception e) {
                    TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e, "transfer gets error " + TAPIPortGroup.getCCNExceptionDetails(e)});
                    consultSession.removeMapping(consultCall.getCallID());
                    this.call.transferring = null;
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e2) {
                            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                TAPIPortGroup.jtapiLog.debug("Consult call drop failed for: " + consultCall.getCallID() + "exception: " + e2.getMessage());
                            }
                        }
                    }
                    this.call.transferFailed(extn, 7);
                    unhold();
                    return 3;
                }

                // A transfer that reaches its final state within 5000 ms counts as success. So
                // does a call that is no longer active, because then there is nothing left to
                // recover.
                boolean isFinal = waitForCallFinalState(5000L, true);
                if (isFinal) {
                    return 0;
                }

                if (!this.call.isActive()) {
                    return 0;
                }

                // The transfer was accepted but did not complete in time while the call is still
                // active. The consult call is undone, and the original call is taken off hold.
                consultSession.removeMapping(consultCall.getCallID());
                this.call.transferring = null;
                synchronized (Port.this) {
                    try {
                        consultCall.drop();
                    } catch (Exception e) {
                    }
                }
                this.call.transferFailed(extn, 7);
                unhold();
                return 3;
            }
        }
    }
}
