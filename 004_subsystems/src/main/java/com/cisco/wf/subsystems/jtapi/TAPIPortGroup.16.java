package com.cisco.wf.subsystems.jtapi;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.Listenable;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoConnection;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.Collections;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.wfapi.WFExecutionException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.telephony.Address;
import javax.telephony.Connection;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.PlatformException;
import javax.telephony.Terminal;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlConnection;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.events.CallEv;
import javax.telephony.media.MediaCallObserver;

public abstract class TAPIPortGroup extends JTAPICallControlGroup implements LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures {
    /**
     * Static and shared by every port group, hence the synchronized wrapper.
     */
    private static Set triggerAddrs = Collections.synchronizedSet(new HashSet(36));
    protected static Log jtapiLog;
    /**
     * Keys are held weakly, so entries disappear once their call id is no longer referenced;
     * access is synchronized because the map is static.
     */
    static Map redirectingRoutePoints = Collections.synchronizedMap(new WeakHashMap(36));

    public class Port extends JTAPICallControlChannel implements Listenable {
        private final String snum;
        InCallObserverImpl inCallObs = null;
        CallImpl call = null;

        class InCallObserverImpl implements InCallObserver, CallControlCallObserver, CiscoTerminalObserver, MediaCallObserver, CiscoSynchronousObserver {
            private CiscoCall ciscoCall;
            final CallImpl call;
            private final Route route;
            private ApplicationTask task = null;
            /**
             * A value of 6 makes transfer and redirect unhold the call before acting.
             */
            private int termConnState = 0;
            private boolean answered = false;
            private boolean transferred = false;
            IMsgQ msgq;
            /**
             * volatile because makeCall writes it outside the port lock while
             * handleMakeCallFailure clears it inside.
             */
            private volatile String destSnum = null;
            private boolean outCall = false;

            @Override
            public int makeCall(String extn, long timeoutMillis) throws WFExecutionException {
                long st = System.currentTimeMillis();
                Address termAddr;
                if (extn != null && extn.length() != 0) {
                    com.cisco.session.Session.getSession(this.ciscoCall.getCallID(), 180000L, this.call);
                    termAddr = Port.this.getAddress();

                    Terminal[] terms = termAddr.getTerminals();
                    // Without a terminal no call can be placed, so the route is released, the call
                    // rejected with reason 21 and an exception thrown. Otherwise the first
                    // terminal of the port address is used.
                    if (terms == null) {
                        synchronized(Port.this) {
                            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                TAPIPortGroup.jtapiLog.debug(this.getIDs() + ", Terminal to makeCall is NULL");
                            }

                            this.route.release(Port.this);
                            this.call.rejected(21);
                            throw new WFExecutionException("Terminal is null");
                        }
                    }

                    this.destSnum = extn;
                    this.outCall = true;
                    this.task = ApplicationTask.currentTask();
                    if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                        TAPIPortGroup.jtapiLog.debug().append(this.getIDs()).append(" makeCall(").append(termAddr.getName()).append(",").append(extn).append(",").append(timeoutMillis).append(")").flush();
                    }

                    try {
                        this.ciscoCall.connect(terms[0], termAddr, extn);
                    } catch (InvalidPartyException ie) {
                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                            TAPIPortGroup.jtapiLog.debug(this.getIDs() + ", ciscoCall.connect() method failed " + ((CiscoJtapiException)ie).getErrorName() + "=0x" + Integer.toHexString(((CiscoJtapiException)ie).getErrorCode()) + "::" + ((CiscoJtapiException)ie).getErrorDescription(), ie);
                        }

                        this.handleMakeCallFailure(6);
                    } catch (PlatformException e) {
                        Message msg = waitForDestConnFailedOrConnected(5000L, false);
                        if (msg != null && msg instanceof CallMessageFailed) {
                            int reason = ((CallMessageFailed)msg).getReason();
                            this.handleMakeCallFailure(reason);
                        } else {
                            TAPIPortGroup.jtapiLog.log("MAKE_CALL_FAILED", new Object[]{this.getIDs(), Port.this.snum, e, TAPIPortGroup.getCCNExceptionDetails(e)});
                            this.handleMakeCallFailure(7);
                        }
                    } catch (Exception e) {
                        TAPIPortGroup.jtapiLog.log("MAKE_CALL_FAILED", new Object[]{this.getIDs(), Port.this.snum, e, TAPIPortGroup.getCCNExceptionDetails(e)});
                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                            TAPIPortGroup.jtapiLog.debug().append(this.getIDs()).append(", ").append(this.ciscoCall).flush();
                        }

                        this.handleMakeCallFailure(7);
                    }

                    if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.XDEBUG)) {
                        TAPIPortGroup.jtapiLog.debug(LogLevels.XDEBUG).append(this.getIDs()).append(" connect returns").flush();
                    }

                    Message msg = null;
                    // Waits up to 5 s for this port's own side to become established. A failure
                    // message keeps its reason, and anything else fails with reason 7.
                    msg = waitForSourceConnEstablishedState(5000L);
                    if (msg instanceof CallMessageEstablished) {
                        this.call.accepted();
                        long timeSpent = System.currentTimeMillis() - st;
                        // The time spent so far comes off the caller's budget, and st moves to
                        // now, so each later wait gets only what is left. For example, a 30000 ms
                        // budget with 1200 ms spent reaching the established state leaves 28800 ms
                        // for the destination to answer. If nothing is left, the call fails with
                        // reason 9.
                        if (timeoutMillis > timeSpent) {
                            timeoutMillis -= timeSpent;
                            st += timeSpent;
                        } else {
                            this.handleMakeCallFailure(9);
                        }

                        // If no message arrives within the remaining budget, the call fails with
                        // reason 5. A message of any other kind fails with reason 7.
                        msg = waitForDestConnFailedOrConnected(timeoutMillis, true);
                        if (msg != null) {
                            int reason;
                            if (msg instanceof CallMessageFailed) {
                                reason = ((CallMessageFailed)msg).getReason();
                                this.handleMakeCallFailure(reason);
                            } else if (msg instanceof CallMessageActive) {
                                // Same budget accounting before the media wait. If nothing is
                                // left, the call fails with reason 5.
                                timeSpent = System.currentTimeMillis() - st;
                                if (timeoutMillis > timeSpent) {
                                    timeoutMillis -= timeSpent;
                                } else {
                                    this.handleMakeCallFailure(5);
                                }

                                // The media wait is bounded by the remaining budget. A failure
                                // message keeps its own reason, and anything else fails with
                                // reason 5.
                                msg = waitForMediaActive(SubsystemJTAPI.callAndMediaActiveTimeout, true, timeoutMillis);
                                if (msg instanceof MediaMessage) {
                                    Connection[] connections = this.ciscoCall.getConnections();
                                    if (connections != null) {
                                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                            TAPIPortGroup.jtapiLog.debug().append(this.getIDs()).append(" makeCall is SUCCESSFUL, Conns length =").append(connections.length).flush();
                                        }

                                        // Attribution and the answered flag change together under
                                        // the port lock, so other code holding that lock sees both
                                        // or neither.
                                        synchronized(Port.this) {
                                            String appName = this.task.getApplication().getName();
                                            ApplicationData outApp = new ApplicationData(appName);
                                            this.call.attributed(this.task, outApp);
                                            this.answered = true;
                                            this.call.answered();
                                        }

                                        return 0;
                                    }

                                    // A null connection list after media became active is treated
                                    // as a failure with reason 21.
                                    this.handleMakeCallFailure(21);
                                } else if (msg instanceof CallMessageFailed) {
                                    reason = ((CallMessageFailed)msg).getReason();
                                    this.handleMakeCallFailure(reason);
                                } else {
                                    this.handleMakeCallFailure(5);
                                }
                            } else {
                                this.handleMakeCallFailure(7);
                            }
                        } else {
                            this.handleMakeCallFailure(5);
                        }
                    } else if (msg instanceof CallMessageFailed) {
                        int reason = ((CallMessageFailed)msg).getReason();
                        this.handleMakeCallFailure(reason);
                    } else {
                        this.handleMakeCallFailure(7);
                    }

                    return 0;
                } else {
                    synchronized(Port.this) {
                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                            TAPIPortGroup.jtapiLog.debug(this.getIDs() + ", Extn to makeCall is NULL");
                        }

                        this.route.release(Port.this);
                        this.call.rejected(6);
                        throw new ChannelExecutionException(Port.this.getContact(), Port.this, "connect has invalid extn " + extn, 6);
                    }
                }
            }

            /**
             * Clears the outgoing-call fields and marks the call rejecting under the port lock,
             * then drops it. If the drop does not reach a final state within 5 s, the call is
             * marked rejected here directly. It always ends by throwing with the same reason.
             */
            private void handleMakeCallFailure(int reason) throws ChannelExecutionException {
                synchronized(Port.this) {
                    this.outCall = false;
                    this.task = null;
                    this.destSnum = null;
                    this.call.rejecting(reason);
                    dropCall();
                }

                // A false result means the call did not reach its final state within 5 s of the
                // drop.
                if (!waitForCallFinalState(5000L, true)) {
                    TAPIPortGroup.jtapiLog.log("REJECT_FAILED", new Object[]{this.getIDs(), ", tried to drop the call but timed out waiting for DROPPED_EV"});
                    synchronized(Port.this) {
                        if (this.call != null) {
                            this.call.rejected(reason);
                        }
                    }
                }

                throw new ChannelExecutionException(Port.this.getContact(), Port.this, "connect fails", reason);
            }

            /**
             * Transfers an answered call to extn. Returns 0 once the call reaches its final state
             * within 5 s, and 3 if it does not. A failed transfer returns whatever
             * handleTransferFailure gives for result 1 (busy) or 3. A call in any state other than
             * ANSWERED is refused with IllegalContactStateException.
             */
            private int transfer(String extn, String origExtn) throws WFExecutionException {
                if (this.call.getState() != CallContact.ANSWERED) {
                    Exception e = new IllegalContactStateException(this.call, Port.this, "can't transfer a call in " + this.call.getState() + " call state");
                    TAPIPortGroup.jtapiLog.log("TRANSFER_FAILED", new Object[]{this.getIDs(), extn, TAPIPortGroup.getCCNExceptionDetails(e), e});
                    throw (IllegalContactStateException)e;
                } else {
                    CallControlTerminalConnection tc = getCallControlTerminalConnectionObject();
                    if (tc == null) {
                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                            TAPIPortGroup.jtapiLog.debug(this.getIDs() + " Unable to transfer because CallControlTerminalConnection is null");
                        }

                        throw new WFExecutionException("CallControlTerminalConnection is null");
                    } else {
                        // A terminal connection in state 6 is taken off hold before the transfer;
                        // redirect does the same.
                        if (this.termConnState == 6) {
                            unhold(tc);
                        }

                        String callDropped = null;
                        int result = 0;
                        synchronized(Port.this) {
                            // Queued messages of types 18 and 17 are discarded under the port lock
                            // before the transfer is issued, so the wait that follows sees only
                            // messages queued after this point.
                            this.msgq.removeType(18);
                            this.msgq.removeType(17);

                            try {
                                this.ciscoCall.setTransferController(tc);
                                if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug(this.getIDs() + ", Transferring call to: " + extn);
                                }

                                this.ciscoCall.transfer(extn);
                            } catch (PlatformException e) {
                                if (e instanceof CiscoJtapiException) {
                                    CiscoJtapiException jtapiEx = (CiscoJtapiException)e;
                                    // This error code is handled as the destination being busy, so
                                    // the contact gets reason 4 and the method result 1 instead of
                                    // the generic 7 and 3.
                                    if (jtapiEx.getErrorCode() == -1932787649) {
                                        if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                            TAPIPortGroup.jtapiLog.debug(LogLevels.DEBUG).append(this.getIDs()).append(", Extn: ").append(extn).append(" is busy.").flush();
                                        }

                                        this.call.transferFailed(extn, 4);
                                        result = 1;
                                    } else if (jtapiEx.getErrorCode() == -1932787698) {
                                        TAPIPortGroup.jtapiLog.log("CONSULT_FAILED", new Object[]{this.getIDs(), extn, e, "Transfer Violates Logical Partitioning Policy. Aborting Call" + TAPIPortGroup.getCCNExceptionDetails(e)});
                                        Port.this.inCallObs.applyAudioTreatment(CallContact.TREATMENT, false);
                                        throw new WFExecutionException("Transfer Violates Logical Partitioning Policy");
                                    } else {
                                        TAPIPortGroup.jtapiLog.log("TRANSFER_FAILED", new Object[]{this.getIDs(), extn, TAPIPortGroup.getCCNExceptionDetails(e), e});
                                        this.call.transferFailed(extn, 7);
                                        result = 3;
                                    }
                                } else {
                                    TAPIPortGroup.jtapiLog.log("TRANSFER_FAILED", new Object[]{this.getIDs(), extn, TAPIPortGroup.getCCNExceptionDetails(e), e});
                                    this.call.transferFailed(extn, 7);
                                    result = 3;
                                }
                            } catch (InvalidPartyException e) {
                                TAPIPortGroup.jtapiLog.log("TRANSFER_FAILED", new Object[]{this.getIDs(), extn, TAPIPortGroup.getCCNExceptionDetails(e), e});
                                this.call.transferFailed(extn, 7);
                                result = 3;
                            } catch (InvalidStateException e) {
                                int callState = this.ciscoCall.getState();
                                // State 34 is handled as the call having dropped, not as a
                                // transfer failure. The drop is processed after the port lock is
                                // released.
                                if (callState != 34) {
                                    TAPIPortGroup.jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{this.getIDs(), "TRANSFER", callState, TAPIPortGroup.getCCNExceptionDetails(e), e});
                                    this.call.transferFailed(extn, 7);
                                    result = 3;
                                } else {
                                    callDropped = " Transfer failed because call dropped";
                                }
                            } catch (Exception e) {
                                TAPIPortGroup.jtapiLog.log("TRANSFER_FAILED", new Object[]{this.getIDs(), extn, TAPIPortGroup.getCCNExceptionDetails(e), e});
                                this.call.transferFailed(extn, 7);
                                result = 3;
                            }

                            // The contact state changes only when transfer raised nothing;
                            // transferAnswered is recorded before transferring.
                            if (callDropped == null && result == 0) {
                                this.call.transferAnswered(origExtn);
                                this.call.transferring(origExtn);
                                this.transferred = true;
                            }
                        }

                        // Runs after the port lock is released.
                        if (callDropped != null) {
                            handleDroppedCall(callDropped);
                        }

                        if (result != 0) {
                            return handleTransferFailure(result);
                        } else if (waitForCallFinalState(5000L, true)) {
                            return 0;
                        } else {
                            return 3;
                        }
                    }
                }
            }

            private boolean redirecting = false;

            @Override
            public boolean isRedirecting() {
                return this.redirecting;
            }

            /**
             * Redirects the connection to extn instead of transferring it. unconditional maps to
             * condition 1, otherwise 2, and resetOrigCalledAddr is passed as 1 or 0. When
             * origCalledAddr is given it is sent in place of the reset flag, so
             * resetOrigCalledAddr is then only logged. Return values follow transfer.
             */
            private int redirect(String extn, String transferringAddress, boolean unconditional, boolean resetOrigCalledAddr, String origCalledAddr) throws WFExecutionException {
                CallControlConnection ccc = getCallControlConnectionObject();
                CiscoConnection ciscoConn = null;
                if (ccc instanceof CiscoConnection) {
                    ciscoConn = (CiscoConnection)ccc;
                }

                if (ciscoConn == null) {
                    if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                        TAPIPortGroup.jtapiLog.debug(this.getIDs() + " Unable to redirect because CiscoConnection is null");
                    }

                    throw new WFExecutionException("CiscoConnection is null");
                } else {
                    if (this.termConnState == 6) {
                        unhold();
                    }

                    // The calling search space comes from the group setting. The debug text below
                    // names 0, 1 and 2 and logs null for any other value.
                    int css = ((TAPIPortGroup) Port.this.getGroup()).getCSSForRedirect();
                    String callDropped = null;
                    int result = 0;
                    synchronized(Port.this) {
                        CiscoCallID callId = this.ciscoCall.getCallID();
                        this.msgq.removeType(18);
                        this.msgq.removeType(17);

                        try {
                            if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                String str = null;
                                switch (css) {
                                    case 0:
                                        str = "default";
                                        break;
                                    case 1:
                                        str = "calling.party";
                                        break;
                                    case 2:
                                        str = "redirecting.party";
                                }

                                TAPIPortGroup.jtapiLog.debug().append(this.getIDs()).append(", Redirecting to: ").append(extn).append(", Unconditional: ").append(unconditional).append(", ResetOrigCalledAddr:").append(resetOrigCalledAddr).append(", OrigCalledAddr:").append(origCalledAddr).append(", CallingSearchSpace:").append(str).flush();
                            }

                            // Only a redirect to a trigger address records the called route point,
                            // keyed by call id. The map holds its keys weakly, so an entry lasts
                            // only while that CiscoCallID is still referenced elsewhere.
                            if ((getJTAPICalledAddress() != null) && (TAPIPortGroup.triggerAddrs.contains(extn))) {
                                TAPIPortGroup.redirectingRoutePoints.put(callId, getJTAPICalledAddress().getName());
                            }

                            int condition = unconditional ? 1 : 2;
                            int reset = resetOrigCalledAddr ? 1 : 0;
                            if (origCalledAddr == null) {
                                ciscoConn.redirect(extn, condition, css, reset);
                            } else {
                                ciscoConn.redirect(extn, condition, css, origCalledAddr);
                            }
                        } catch (PlatformException e) {
                            if (e instanceof CiscoJtapiException) {
                                CiscoJtapiException jtapiEx = (CiscoJtapiException)e;
                                if (jtapiEx.getErrorCode() == -1932787649) {
                                    if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                        TAPIPortGroup.jtapiLog.debug(LogLevels.DEBUG).append(this.getIDs()).append(", Extn: ").append(extn).append(" is busy").flush();
                                    }

                                    this.call.transferFailed(extn, 4);
                                    result = 1;
                                } else {
                                    TAPIPortGroup.jtapiLog.log("REDIRECT_FAILED", new Object[]{this.getIDs(), extn, e, "error:" + ((CiscoJtapiException)e).getErrorName(((CiscoJtapiException)e).getErrorCode()) + "=0x" + Integer.toHexString(((CiscoJtapiException)e).getErrorCode()) + "::" + ((CiscoJtapiException)e).getErrorDescription()});
                                    this.call.transferFailed(extn, 7);
                                    result = 3;
                                }
                            } else {
                                TAPIPortGroup.jtapiLog.log("REDIRECT_FAILED", new Object[]{this.getIDs(), extn, e});
                                this.call.transferFailed(extn, 7);
                                result = 3;
                            }
                        } catch (InvalidPartyException e) {
                            TAPIPortGroup.jtapiLog.log("REDIRECT_FAILED", new Object[]{this.getIDs(), extn, e, TAPIPortGroup.getCCNExceptionDetails(e)});
                            this.call.transferFailed(extn, 7);
                            result = 3;
                        } catch (InvalidStateException e) {
                            int connState = e.getState();
                            if (this.ciscoCall.getState() != 34) {
                                TAPIPortGroup.jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{this.getIDs(), "REDIRECT", connState, TAPIPortGroup.getCCNExceptionDetails(e), e});
                                this.call.transferFailed(extn, 7);
                                result = 3;
                            } else {
                                // Unlike transfer, a redirect on a dropped call still reports
                                // transferFailed with reason 7 before the drop is handled.
                                this.call.transferFailed(extn, 7);
                                callDropped = " Redirect failed because call dropped";
                            }
                        } catch (Exception e) {
                            TAPIPortGroup.jtapiLog.log("REDIRECT_FAILED", new Object[]{this.getIDs(), extn, e, TAPIPortGroup.getCCNExceptionDetails(e)});
                            this.call.transferFailed(extn, 7);
                            result = 3;
                        }

                        // redirecting is set only on success and is what isRedirecting reports.
                        // The contact is told the call is transferring from transferringAddress,
                        // not from extn.
                        if (callDropped == null && result == 0) {
                            this.redirecting = true;
                            this.call.transferring(transferringAddress);
                            this.transferred = true;
                        }
                    }

                    if (callDropped != null) {
                        handleDroppedCall(callDropped);
                    }

                    if (result != 0) {
                        return handleTransferFailure(result);
                    } else if (waitForCallFinalState(5000L, true)) {
                        return 0;
                    } else {
                        return 3;
                    }
                }
            }

            // Interrupts the running task's whisper prompt once the whisper consult call ends.
            @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Old Code", value = "REC_CATCH_EXCEPTION")
            private class WhisperConsultCallObserver implements CallControlCallObserver, CiscoSynchronousObserver {
                /**
                 * Reacts only to events with ID 117. Any exception from interrupting the task is
                 * caught and logged at debug level, so it never leaves the observer callback.
                 */
                public void callChangedEvent(CallEv[] eventList) {
                    for (int i = 0; i < eventList.length; i++) {
                        if (eventList[i].getID() == 117) {
                            try {
                                if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug(InCallObserverImpl.this.getIDs() + " Agent Whisper: Trying to interrupt the whisper prompt because whisper consult dropped");
                                }

                                InCallObserverImpl.this.task.interrupt(new WhisperConsultDroppedInterruption());
                                if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug(InCallObserverImpl.this.getIDs() + " Agent Whisper: Successfully interrupted task with WhisperConsultDroppedInterruption");
                                }
                            } catch (Exception e) {
                                if (TAPIPortGroup.jtapiLog.isEnabled(LogLevels.DEBUG)) {
                                    TAPIPortGroup.jtapiLog.debug(InCallObserverImpl.this.getIDs() + " Agent Whisper: Exception while interrupting whisper prompt : " + e);
                                }
                            }
                        }
                    }

                }
            }
        }

    }
}
