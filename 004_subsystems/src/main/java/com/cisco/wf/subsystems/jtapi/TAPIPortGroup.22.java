package com.cisco.wf.subsystems.jtapi;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;
import com.cisco.channel.Listenable;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.executor.PooledExecutor;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQTimeoutException;
import com.cisco.wf.subsystems.obj.WFInvalidStateException;
import com.cisco.wfapi.WFExecutionException;
import java.util.StringTokenizer;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidStateException;
import javax.telephony.PlatformException;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.events.CallCtlConnFailedEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.ConnEv;
import javax.telephony.media.MediaCallObserver;
import javax.telephony.media.MediaTerminalConnection;

public abstract class TAPIPortGroup
		extends JTAPICallControlGroup
		implements LogLevels, LogRealTimeFailures, Mnemonics,
		LogCTIPortGroupFailures {
	protected static Log jtapiLog;
	protected static PooledExecutor executor;

	protected static QueuedExecutor queuedExecutor;

	/**
	 * A channel bound to one address (snum). Its call events are handled on its own queued
	 * executor.
	 */
	public class Port
			extends JTAPICallControlChannel
			implements Listenable {

		private final String snum;

		final Address address;

		/**
		 * If Port is being used for this call set the call reference.
		 */
		CallImpl call = null;

		// runs this port's call event handling
		private QueuedExecutor queuedExecutor = null;

		// Port impl members
		/**
		 * Translate CiscoCall/Listener events into msgQ events
		 */

		class InCallObserverImpl
				implements InCallObserver, CallControlCallObserver,
				CiscoTerminalObserver, MediaCallObserver, CiscoSynchronousObserver {

			private CiscoCall ciscoCall;
			final CallImpl call;

			private Connection connectionObject = null;
			private TerminalConnection termConnObject = null;
			private int termConnState = 0; // set to 5 once the call is abandoned
			private boolean answered = false;
			private boolean disconnected = false;

			// message queue the call events are posted to
			IMsgQ msgq;

			// new destination address of the call, set when a connection to it is created
			private volatile String destSnum = null;

			private boolean outCall = false;

			/**
			 * For an inbound call only a connection failure (207) is acted on, and every other
			 * connection event returns here. Outbound calls fall through to the local-address and
			 * destination handling below.
			 */
			private void processConnEv(final CallEv callEv) {
				ConnEv connEv = (ConnEv) callEv;
				final Connection conn = connEv.getConnection();

				if (!outCall) {
					int evid = callEv.getID();
					if (evid == 207) { // CallCtlConnFailedEv
						// We have a Unsuccessful call
						CallCtlConnFailedEv connFailedEv =
									(CallCtlConnFailedEv) callEv;
						int cause = connFailedEv.getCallControlCause();
						if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
							jtapiLog.debug()
									.append(getIDs())
									.append(", CallCtlConnFailed, Inbound call")
									.append(", callctl cause:")
									.append(cause)
									.append(", ")
									.append(conn)
									.flush();
						}
						try {
							// The handling runs on the port's queued executor so event work is
							// ordered and kept off the observer callback thread. The task name
							// carries the call id, or "?" when there is no call.
							queuedExecutor.execute("CONN_EV:" + ((call != null) ? String.valueOf(call.getId()) : "?"),
												   new java.lang.Runnable() {
								public void run() {
									if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
										jtapiLog.
												debug().
												append(getIDs()).
												append(
												", CallCtlConnFailed, Inbound call, call being abandoned")
												.flush();
									}

									// Setting 5 is what answer() checks to report the call as
									// dropped, so it must be set before cleanup and before the
									// exception message is posted.
									termConnState = 5;
									call.abandoned(); //abandoned the call
									cleanUpCall();
									msgq.post(new WFExecutionExceptionMessage(new ContactInactiveException(call,
											Port.this, " Call dropped")));

								}
							});
						} catch (InterruptedException e) {
							jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), callEv, e});

						}
					}
					return;
				}

				String connAddr = conn.getAddress().getName();
				if (Port.this.snum.equals(connAddr) && callEv.getID() == 206) { // CallCtlConnEstablishedEv
					if (outCall) {
						call.setCalledAndCallingNumber();
					} //set called/calling numbers
					if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
						jtapiLog.debug().append(getIDs())
								.append(", Local CallCtlConnEstablishedEv ").append(conn)
								.flush();
					}
				}

				// destSnum stays null until a ConnCreatedEv arrives for an address other than this
				// port. From then on, events on that address become ringing, active or failed
				// messages on msgq.
				if (destSnum != null) {
					// event on the connection to the destination
					if (destSnum.equals(connAddr)) {
						switch (callEv.getID()) {
						case 206: // CallCtlConnEstablishedEv
						case 104: // ConnAlertingEv
						case 207: { // CallCtlConnFailedEv
							try {
								queuedExecutor.execute("CONN_EV:" + destSnum, new java.lang.Runnable() {
									public void run() {
										// callEv is captured from the observer callback, and its
										// id is tested again inside the task to pick the message
										// to post.
										if (callEv.getID() == 104) {
											// At the time the call is ringing at the terminal of the destination.
											if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
												jtapiLog.
														debug().
														append(getIDs()).
														append(", ConnAlertingEv, dest=").
														append(destSnum).
														append(", ").
														append(conn).
														flush();
											}
											msgq.post(new CallMessageRinging(call));

										} else if (callEv.getID() == 206) {
											if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
												jtapiLog.
														debug().
														append(getIDs()).
														append(", Remote CallCtlConnEstablishedEv, dest=").
														append(destSnum).
														append(", ").
														append(conn).
														flush();
											}
											msgq.post(new CallMessageActive(call));

										} else if (callEv.getID() == 207) {
											// At the time the destination failed to answer the call.
											CallCtlConnFailedEv connFailedEv =
														(CallCtlConnFailedEv) callEv;
											// Cause maps to reason: 203 gives 4, 103 gives 6, and
											// any other cause keeps 7. For example, a failure with
											// cause 103 posts CallMessageFailed(call, 6).
											int reason = 7;
											int cause = connFailedEv.getCallControlCause();
											if (cause == 203) {
												reason = 4;
											} else if (cause == 103) {
												reason = 6;
											}
											if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
												jtapiLog.
														debug().
														append(getIDs()).
														append(", CallCtlConnFailed, dest=").
														append(destSnum).
														append(", callctl cause:").
														append(cause).
														append(", reason=").append(Contact.Reason.toString(reason)).
														append(", ").
														append(conn).
														flush();
											}

											msgq.post(new CallMessageFailed(call, reason));
										}
									}
								});
							} catch (InterruptedException e) {
								jtapiLog.
										log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), callEv, e});

							}
							break;
						}
						default:
							break;
						}
					} else if (Port.this.snum.equals(connAddr)) {
						int evid = callEv.getID();
						if (evid == 207) { // CallCtlConnFailedEv
							try {
								queuedExecutor.execute("CONN_EV:" + Port.this.snum, new java.lang.Runnable() {
									public void run() {
										// At the time the  call could not be routed to destination.
										CallCtlConnFailedEv connFailedEv =
													(CallCtlConnFailedEv) callEv;
										// Same cause-to-reason mapping as for a failed destination
										// connection, so both paths report the same reason for the
										// same cause.
										int reason = 7;
										int cause = connFailedEv.getCallControlCause();

										if (cause == 203) {
											reason = 4;
										} else if (cause == 103) {
											reason = 6;
										}
										if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
											synchronized (Port.this) {
												jtapiLog.debug(
														getIDs() + ", Connection to dest=" + destSnum +
														" for outbound call failed, callctl cause:" + cause +
														", reason=" + Contact.Reason.toString(reason));
											}
										}

										msgq.post(new CallMessageFailed(call, reason));
									}
								});
							} catch (InterruptedException e) {
								jtapiLog.
										log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), callEv, e});

							}
						}
					} else if (callEv.getID() == 106) { // ConnCreatedEv
						// a new connection is being created on this call (Call is being redirected)
						destSnum = connAddr;
						// destSnum is written on the event thread before this task is queued, so
						// later events for the new address are routed to it even if the log task
						// has not run yet. The field is volatile so executor threads see the new
						// value.
						try {
							queuedExecutor.execute("CONN_CREATED:" + Port.this.snum, new java.lang.Runnable() {
								public void run() {
									synchronized (Port.this) {
										if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
											jtapiLog.debug(getIDs() + ", Connection to new destination CREATED, new dest: " + destSnum);
										}
									}
								}
							});
						} catch (InterruptedException e) {
							jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {getIDs(), callEv, e});

						}
					}
				}
			}

			/**
			 * Get the dtmf digit in the queue from the most recent call.
			 * @return Character the digit, or NO_KEY_PRESSED if there is none
			 */
			@Override
			public final Character getDtmfDigit(boolean toBeRemoved) throws WFExecutionException {
				// A read timeout is swallowed, and so is a message that is not a digit; both leave
				// NO_KEY_PRESSED. With toBeRemoved false, the digit is peeked and stays queued.
				Character result = NO_KEY_PRESSED;
				try {
					int msg_ids[] = new int[1];
					msg_ids[0] = 2; // dtmf digit messages
					Message ret;

					if (toBeRemoved) {
						ret = this.msgq.read(msg_ids, 0);
					} else {
						ret = this.msgq.peek(msg_ids, 0);
					}

					if (ret == null) {
						result = NO_KEY_PRESSED;
					} else if (ret instanceof CallMessageDtmfDigit) {
						result = ((CallMessageDtmfDigit) ret).getDigit();
					}

				} catch (MsgQTimeoutException e) {
				}

				return result;
			}

			/**
			 * Remove all dtmf digits in the queue from the most recent call.
			 */
			@Override
			public final void removeDtmfDigits() {
				this.msgq.removeType(2);
			}

			/**
			 * Remove a specific number of all dtmf digits in the queue from the most recent call.
			 */
			@Override
			public final void removeDtmfDigits(int numberToRemove) {
				int msg_ids[];

				msg_ids = new int[1];
				msg_ids[0] = 2;

				// Each read that times out is ignored. Asking for more digits than are queued
				// removes only those present, and zero or a negative count removes nothing.
				for (int i = 0; i < numberToRemove; i++) {
					try {
						msgq.read(msg_ids, 0);
					} catch (MsgQTimeoutException e) {
					}
				}
			}

			/**
			 * answer the call on the Termination object.
			 * @exception WFExecutionException answer failed
			 */
			@Override
			public final void answer(long timeout) throws WFExecutionException {

				if (answered) {
					return;
				}

				// wait for any pending tx and conference to end first
				waitForTxAndConfEnd();

				// The start time is taken only when XDEBUG5 is enabled. Otherwise it stays 0 and
				// the timing block below is skipped.
				long beforeAnswerTimer = 0;
				if (jtapiLog.isEnabled(LogLevels.XDEBUG5)) {
					beforeAnswerTimer = System.currentTimeMillis();
				}

				// answer should only need to block for a few ms, use timeout for wait for Call Active
				boolean gcidChanged = false;
				Exception answerException = null;
				int answerFailState = -1;
				String callDropped = null;
				// The dropped checks, the state check and termConnObject.answer() run under the
				// port lock. Dropped-call handling, GCID handling and the wait for media happen
				// only after the lock is released.
				synchronized (Port.this) {

					// termConnState 5 is set when an inbound call is abandoned. Either flag means
					// there is nothing to answer, and the call is handled as dropped below.
					if (this.termConnState == 5 || disconnected) {
						callDropped = " dropped before answering";
					} else if (call.getState() != CallContact.RECEIVED) {
						Exception e = new IllegalContactStateException(call, Port.this, "can't answer a call in " + call.getState() + " call state");
						jtapiLog.
								log("ANSWER_FAILED", new Object[] {getIDs(), e});
						throw (IllegalContactStateException) e;
					} else if (termConnObject == null) {
						if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
							jtapiLog.debug("Unable to answer because TermConnObject is null.");
						}
						throw new WFExecutionException("TermConnObject is null");
					} else {
						try {
							termConnObject.answer();
						} catch (InvalidStateException e) {
							// This local termConnState is the terminal connection's JTAPI state,
							// which shadows the field holding the abandon marker.
							int termConnState = this.termConnObject.getState();
							// When the global call id has changed, the failure is not thrown here.
							// It is saved for handleGCIDChanged, which runs outside the lock.
							if (isGCIDChanged(Port.this.address)) {
								gcidChanged = true;
								answerException = e;
								answerFailState = termConnState;
							} else {
								// call dropped
								if (termConnState != TerminalConnection.DROPPED) {
									jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] {getIDs(), "ANSWER", Integer.valueOf(termConnState),
												 getCCNExceptionDetails(e), e});
									throw new WFInvalidStateException(getIDs() + ", Answer fails due to an invalid state: " + termConnState, e);
								}
								callDropped = " Answer fails because call already dropped";
							}
						} catch (Exception e) {
							if (isGCIDChanged(Port.this.address)) {
								gcidChanged = true;
								answerException = e;
								answerFailState = this.termConnObject.getState();
							} else {
								jtapiLog.
										log("ANSWER_FAILED", new Object[] {getIDs(), e, "answer gets error " + getCCNExceptionDetails(e)});
								throw new WFExecutionException(getIDs() + ", Unable to answer call", e);
							}
						}

					}
				}
				// handle call dropped here
				if (callDropped != null) {
					handleDroppedCall(callDropped);
				}

				if (gcidChanged) {
					handleGCIDChanged(timeout, answerException, answerFailState);
				}
				// wait for the call and media to become active
				if (!waitForCallAndMediaActive(timeout)) {
					jtapiLog.log("WAIT_FOR_CALL_AND_MEDIA_ACTIVE_FAILED", new Object[] {getIDs(), Long.valueOf(timeout)});
					throw new WFExecutionException(getIDs() + ", answer failed to get ack events, timeout: " + timeout);
				}
				if (jtapiLog.isEnabled(LogLevels.XDEBUG5)) {
					// times in ms
					long chTime = 0, selRouteTime = 0, redirectTime = 0, acceptTime = 0, answerTime = 0;
					if (call != null) {
						call.setTermConnAnswerTime(System.currentTimeMillis() - beforeAnswerTimer);
						chTime = call.getGetIdleChannelTime();
						selRouteTime = call.getSelectRouteTime();
						redirectTime = call.getConnRedirectTime();
						acceptTime = call.getConnAcceptTime();
						answerTime = call.getTermConnAnswerTime();
					}

					// The breakdown is logged when selectRoute exceeds 2200 ms or XDEBUG is
					// enabled. For example, 2300+40+10+20+500+30 gives an overall time of 2900 ms,
					// flagged as over 2200.
					if (selRouteTime > 2200 || jtapiLog.isEnabled(LogLevels.XDEBUG)) {
						long overallTime = selRouteTime + redirectTime + call.connOfferedTime + acceptTime + call.connRingingTime + answerTime;
						jtapiLog.
								debug(LogLevels.XDEBUG5).
								append(getIDs()).
								append(", getIdleChannels:").
								append(chTime).
								append(", [selectRoute:").
								append(selRouteTime).
								append("]+[conn.redirect:").
								append(redirectTime).
								append("]+[offered:").
								append(call.connOfferedTime).
								append("]+[conn.accept:").
								append(acceptTime).
								append("]+[ringing:").
								append(call.connRingingTime).
								append("]+[termConn.answer:").
								append(answerTime).
								append("]=").append(overallTime).
								append((selRouteTime > 2200)?" ms, selectRoute over 2200 ms":" ms").flush();
					}
				}

			} // answer

			/**
			 * Send the given dtmf digits on the media terminal connection; a ',' pauses for one second.
			 */
			@Override
			@edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Old Code", value = "REC_CATCH_EXCEPTION")
			public void sendDtmfDigits(String ldigits) throws WFExecutionException {
				checkPreCondition("sending DTMF digits.");
				String digits = null;
				if (ldigits != null) {
					// Digits are upper-cased before being generated.
					digits = ldigits.toUpperCase();
				}
				MediaTerminalConnection mtc = getMediaTerminalConnectionObject();
				Connection remoteConn = null;

				if (mtc == null) {
					if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
						jtapiLog.
								debug(getIDs() + " Unable to send dtmfs because MediaTerminalConnection is null");
					}
					throw new WFExecutionException("MediaTerminalConnection is null");
				} else {
					try {
						if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
							jtapiLog.
									debug().
									append(getIDs()).
									append(" Sending dtmfs").
									flush();
						}

						Connection[] conns = getCiscoCall().getConnections();
						if (conns != null) {
							if (jtapiLog.isEnabled(LogLevels.XDEBUG)) {
								jtapiLog.
										debug(LogLevels.XDEBUG).
										append(getIDs()).
										append(" has ").
										append(conns.length).
										append(" connection").
										flush();
								for (int i = 0; i < conns.length; i++) {
									jtapiLog.
											debug(LogLevels.XDEBUG).
											append(getIDs()).
											append(" Conn[").
											append(i).
											append("]: ").
											append(conns[i].toString()).
											flush();
								}
							}
							// The remote connection is the first one that is not this port's own.
							// It is used only to decide whether a PlatformException came from a
							// call the far end already dropped.
							for (int i = 0; i < conns.length; i++) {
								if (connectionObject != conns[i]) {
									remoteConn = conns[i];
									break;
								}
							}
						} else {
							if (jtapiLog.isEnabled(LogLevels.XDEBUG)) {
								jtapiLog.
										debug(LogLevels.XDEBUG).
										append(getIDs()).
										append(" has 0 connection").
										flush();
							}
						}

						// Delimiters are returned as tokens, so each ',' pauses one second. For
						// example, "12,,3" sends "12", waits 2 s, then sends "3". A null argument
						// ends in the generic catch as a WFExecutionException.
						StringTokenizer tok = new StringTokenizer(digits, ",", true);
						while (tok.hasMoreTokens()) {
							String myTok = tok.nextToken();
							if (!myTok.equals(",")) {
								mtc.generateDtmf(myTok);
							} else {
								ApplicationTask.sleep(1000L);
							}
						}

					} catch (InvalidStateException e) {
						int termConnState = mtc.getState();
						// An invalid state on a dropped media terminal connection is reported as
						// "already dropped" before the general invalid-state error.
						checkPostCondition(termConnState == TerminalConnection.DROPPED, " SendDtmfDigits fails because call already dropped");
						jtapiLog.log("CALL_CONTROL_INVAL_STATE",
									 new Object[] {getIDs(), "SEND_DTMF", Integer.valueOf(termConnState),
									 getCCNExceptionDetails(e), e});
						throw new WFInvalidStateException(getIDs() + ", SendDtmfDigits fails due to an invalid state: " + termConnState, e);
					} catch (PlatformException e) {
						if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
							jtapiLog.debug(getIDs() + ", " + connectionObject + " is getting", e);
						}
						int termConnState = this.termConnObject.getState();
						// This check uses termConnObject and the call state, not mtc. A platform
						// error on an invalid call or a dropped terminal connection is reported as
						// already dropped.
						checkPostCondition(ciscoCall.getState() == Call.INVALID || termConnState == TerminalConnection.DROPPED, " SendDtmfDigits fails because call already dropped");
						if (remoteConn != null) {
							if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
								jtapiLog.debug(getIDs() + ", got the remote Conn=" + remoteConn);
							}
							// 52: disconnected, 48: idle
							checkPostCondition(remoteConn.getState() == 52 || remoteConn.getState() == 48, " SendDtmfDigits fails because call already dropped");
							// When the error comes from generateDtmf post conditions, the remote
							// connection gets 3 s to reach disconnected or idle before its state
							// is checked once more.
							if (e.getMessage().indexOf("post conditions of generateDtmf") != -1) {
								//sleep 3 secs
								try {
									com.cisco.executor.Thread.sleep(3000L);
								} catch (InterruptedException ee) {
									if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
										jtapiLog.debug("SendDTMF Thread Interrupted");
									}
								}
								if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
									jtapiLog.debug(getIDs() + " after 3 secs, remote Conn=" + remoteConn);
								}
								checkPostCondition(remoteConn.getState() == 52 || remoteConn.getState() == 48, " SendDtmfDigits fails because call already dropped");
							}
						}
						jtapiLog.
								log("SEND_DTMF_FAILED", new Object[] {getIDs(), e, getCCNExceptionDetails(e) + ", termConn=" + termConnObject});

						throw new WFExecutionException(getIDs() + ", Unable to send dtmf digits", e);
					} catch (Exception e) {
						jtapiLog.
								log("SEND_DTMF_FAILED", new Object[] {getIDs(), e, getCCNExceptionDetails(e) + ", termConn=" + termConnObject});
						throw new WFExecutionException(getIDs() + ", Unable to send dtmf digits", e);
					}
				}
			}

		}

	}

}
