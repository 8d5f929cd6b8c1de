package com.cisco.wf.subsystems.jtapi;
import com.cisco.call.CallContact;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.Listenable;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.PlayPromptDialog;
import com.cisco.dialog.RTPDialogChannel;
import com.cisco.executor.PooledExecutor;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.prompt.ConcatenatedPrompt;
import com.cisco.prompt.Playable;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQTimeoutException;
import com.cisco.wf.subsystems.obj.WFInvalidStateException;
import com.cisco.wfapi.WFExecutionException;
import javax.telephony.InvalidStateException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.media.MediaCallObserver;

public abstract class TAPIPortGroup extends JTAPICallControlGroup
																						implements 	LogLevels,
																												LogRealTimeFailures,
																												Mnemonics,
																												LogCTIPortGroupFailures {

	//////////////////////////////////////  Static members	  ///////////////////////////////////////////////////////
	protected static Log 			jtapiLog;
	protected static PooledExecutor executor;

	////////////////////////////////////////////// Internal Classes /////////////////////////////////////////////////////
	public class  Port extends JTAPICallControlChannel implements Listenable {
	
		private final String snum;
		private int udpPort = 0;
		CallImpl call = null;

		class InCallObserverImpl implements InCallObserver,
																			 CallControlCallObserver,
																			 CiscoTerminalObserver,
																			 MediaCallObserver,
																			 CiscoSynchronousObserver
		{

			private CiscoCall 			ciscoCall;
			private CiscoCall             ciscoConsultCall = null;
			final CallImpl				call;
			private final Route			route;
			private Terminal 				termObject = null;
			/**
			 * Uses 5 for dropped and 6 for held. It starts at 0.
			 */
			private int 						termConnState = 0;
			private DialogChannel 			dialogChannel = null;
			private boolean 				disconnected = false;
			private boolean 				connDropped = false;
			private boolean 				aborted = false;
			private boolean 				transferred = false;
			private boolean 				cleaned = false;
			IMsgQ 							msgq;

			/* send the extension as DTMF digits and wait for the call to be dropped
			 * return 0 if the call is dropped and reaches its final state
			 * return 3 if sending the digits fails or the call does not reach its final state
			 * return 2 if we time out waiting for the DROPPED event
			 */
			private int takeBackAndTransfer(String extn, long timeout)
							throws WFExecutionException {
				// The deadline is fixed once so each pass of the wait loop gets only the time
				// left. For example, a 3000 ms timeout started at t=1000 gives end=4000, and a
				// wake-up at t=2500 leaves 1500 ms.
				long end = System.currentTimeMillis() + timeout;
				// Only an ANSWERED call can be taken back and transferred. Any other state is
				// logged and thrown.
				if (call.getState() != CallContact.ANSWERED) {
					Exception e = new IllegalContactStateException(call, Port.this, "can't take back and transfer a call in " + call.getState() + " call state");
					jtapiLog.log("TRANSFER_FAILED", new Object[] {getIDs(), extn, getCCNExceptionDetails(e), e});
					throw (IllegalContactStateException)e;
				}
				if (termConnState == 6 /* held */) {
					unhold();
				}
				// send the digits while holding the port lock
				synchronized (Port.this) {
					try {
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug().append(getIDs()).append(", Take back and transferring call to: ").append(extn).append(", timeout: ").append(timeout).flush();
						}
						sendDtmfDigits(extn);
					} catch (ContactInactiveException e) {
						// An inactive contact is passed to the caller rather than being reported
						// as a failed transfer returning 3.
						throw e;
					} catch (WFInvalidStateException e) {
						jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] {getIDs(), "TAKEBACK_XFER", null, getCCNExceptionDetails(e), e});
						call.transferFailed(extn, 7);
						return 3;
					} catch (WFExecutionException e) {
						jtapiLog.log("TAKE_BACK_TRANSFER_FAILED", new Object[] {getIDs(), extn, e});
						call.transferFailed(extn, 7);
						return 3;
					}
					// abort, abortCall and cleanUpCall also lock Port.this, so none of them can
					// run between sending the digits and marking the call as transferring.
					call.transferring(extn);
				}
		        // A zero or negative timeout skips the wait entirely and goes straight to the
		        // failure path, which returns 2.
		        while ((timeout = end - System.currentTimeMillis()) > 0) {
		        	// wait for the DROPPED event before completing the transfer
	        		try {
						int[] msg_id = new int[1];
						msg_id[0] = 13;
	        		    msgq.peek(msg_id, timeout);
			        } catch (MsgQTimeoutException e) {
			        	if (jtapiLog.isEnabled(DEBUG)) {
			        		jtapiLog.debug(getIDs()+" wait in take back and transfer interrupted: ", e);
			        	}
			        }
		        	// State is rechecked after every wake-up, timed out or not, so a drop recorded
		        	// while waiting still completes the transfer.
		        	if (termConnState == 5 /* dropped */) {
		        		try {
		        			// Disconnect errors are ignored here, but the finally block always
		        			// marks the call transferred, so any later abort or abortCall returns
		        			// without doing anything.
		        			disconnectCall(0);
							} catch (Exception e) {
							} finally {
							   transferred = true;
							}
		        		// Returns 0 only if the final state is reached within 5000 ms, otherwise
		        		// 3.
		        		return waitForCallFinalState(5000, true) ? 0 : 3;
		        	}
		        }
		        if (jtapiLog.isEnabled(DEBUG)) {
		        	jtapiLog.debug(getIDs()+", Extn: "+extn+" is invalid, timed out waiting for DROPPED event");
		        }
		        // On timeout the failure is reported and the transferring target is cleared, so
		        // the call no longer shows a transfer in progress to extn.
		        call.transferFailed(extn, 9);
		        call.transferring(null);
		        return 2;
			}

			private int applyAudioTreatment(Playable treatment) throws WFExecutionException {
				return applyAudioTreatment(treatment, true);
			}
			/* play the treatment and then disconnect the call
			 * return 0 if the treatment is over and the call reaches its final state
			 * return 2 if the treatment could not be played
			 * return 3 otherwise
			 */
			private int applyAudioTreatment(Playable treatment, boolean repeatPrompt)
							throws WFExecutionException {
				// Only an ANSWERED call can receive a treatment. Any other state is logged and
				// thrown before anything is recorded.
				if (call.getState() != CallContact.ANSWERED) {
					Exception e = new IllegalContactStateException(call, Port.this, "can't apply audio treatment in " + call.getState() + " call state");
					jtapiLog.log("AUDIO_TREATMENT_FAILED", new Object[] {getIDs(), treatment, e});
					throw (IllegalContactStateException)e;
				}
				if (termConnState == 6 /* held */) {
					unhold();
				}
				// The treatment's string is recorded as the target before playing. Both failure
				// returns below clear it again.
				call.transferring(treatment.toString());
				if (jtapiLog.isEnabled(DEBUG)) {
					jtapiLog.debug().append(getIDs()).append(", Applying audio treatment: ").append(treatment).append(" to ").append(call).flush();
				}
				Playable cTreatment = treatment;
				// The played sequence is: ring, then the treatment four times with 2 s, 2 s and 2
				// s of silence between plays, then 10 s of silence and a fast busy. That adds 16 s
				// of silence to four plays.
				if (repeatPrompt) {
					cTreatment = new ConcatenatedPrompt(new Playable[] {
									RING_PLAYABLE,
									treatment,
									SILENCE_2000_PLAYABLE,
									treatment,
									SILENCE_2000_PLAYABLE,
									treatment,
									SILENCE_2000_PLAYABLE,
									treatment,
									SILENCE_10000_PLAYABLE,
									FASTBUSY_PLAYABLE});
				}
				try {
					dialogChannel = (RTPDialogChannel) call.getChannel(DialogChannel.class);
					if (dialogChannel == null) {
						Exception e = new WFExecutionException("call contact has no dialog channel. Unable to apply audio treatment.");
						jtapiLog.log("MISSING_CHANNEL", new Object[] {DialogChannel.class, call.getId(), call.getImplId(), call.getContactClass(), call.getType(), e});
						throw (WFExecutionException)e;
					}
					PlayPromptDialog play = (PlayPromptDialog) dialogChannel.create(PlayPromptDialog.class);
					play.setPrompt(cTreatment);
					// The prompt is synchronous, cannot be interrupted and has no barge-in, so the
					// whole sequence plays before the call is disconnected.
					play.setSynchronous(true);
					play.setInterruptible(false);
					play.setBargeIn(false);
					try {
						// An inactive contact is ignored and flow continues to transferAnswered.
						// Any other playback error returns 2 with failure code 6.
						play.invoke();
					} catch (ContactInactiveException e) {
						// the call may already be disconnected, so we just continue
					} catch (Exception e) {
						call.transferring(null);
						call.transferFailed(treatment.toString(), 6);
						return 2;
					}

					call.transferAnswered(treatment.toString());
					disconnectCall(0);
				} catch (ContactInactiveException e) {
				} catch (ChannelExecutionException e) {
					jtapiLog.log("AUDIO_TREATMENT_FAILED", new Object[] {getIDs(), treatment, e});
					call.transferFailed(treatment.toString(), 7);
					call.transferring(null);
					return 3;
				}
				// This is also reached when the contact went inactive. It marks the call
				// transferred so later aborts do nothing, then waits up to 5000 ms for the final
				// state.
				transferred = true;
				return waitForCallFinalState(5000, true) ? 0 : 3;
			}

			/**
			 * Runs under the port lock and aborts at most once. It does nothing once the call is
			 * aborted, disconnected or transferred, or once the terminal connection is dropped.
			 * aborted is set even when disconnectCall throws.
			 */
			private final void abortCall(int reason) {
							  synchronized (Port.this) {
				if (aborted
				||  disconnected
				||  transferred) {
					return;
				}
				if (termConnState == 5 /* dropped */) {
					// the terminal connection is already dropped, nothing to abort
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() + " dropped before aborting");
					}
					return;
				}
									  jtapiLog.log("ABORT_CALL", new Object[] {getIDs(), Contact.Reason.toString(reason), null});
									  try {
										  if (call != null) {
											  call.aborting(reason);
										}
										disconnectCall(0);
				} catch (WFExecutionException e) {
										  }
													aborted = true;
										  }
									  }

			/**
			 * This only queues abortCall on the executor. The flags are checked again inside
			 * abortCall because they may change before the task runs. If queueing is interrupted,
			 * the abort is only logged and never performed.
			 */
			private final void abort(int reason) {
				synchronized (Port.this) {
					if (aborted
					||  disconnected
					||  transferred) {
						return;
					}
					try {
						executor.execute("ABORT:"+snum, new Runnable() {
							@Override
							public void run() {
								abortCall(reason);
							}
						});
					} catch (InterruptedException e) {
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug("CallID: " + (call != null ? String.valueOf(call.getId()) : "?") + ", MediaID: "+ciscoCall.getCallID()+ " Abort fails due to interruption: ", e);
						}
					}
				}
			}

			/**
			 * Same rules as abortCall(int), but the Throwable is logged as the cause and no reason
			 * name is logged.
			 */
			private final void abortCall(Throwable reason) {
							  synchronized (Port.this) {
				if (aborted
				||  disconnected
				||  transferred) {
					return;
				}
				if (termConnState == 5 /* dropped */) {
					// the terminal connection is already dropped, nothing to abort
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() + " dropped before aborting");
					}
					return;
				}
									  jtapiLog.log("ABORT_CALL", new Object[] {getIDs(), null, reason});
									  try {
										  if (call != null) {
											call.aborting(reason);
										}
										disconnectCall(0);
				} catch (WFExecutionException e) {
										  }
													aborted = true;
										  }
									  }

			/**
			 * Same queueing rules as abort(int), with a Throwable reason.
			 */
			private final void abort(Throwable reason) {
				synchronized (Port.this) {
					if (aborted
					||  disconnected
					||  transferred) {
						return;
					}
					try {
						executor.execute("ABORT:"+snum, new Runnable() {
							@Override
							public void run() {
								abortCall(reason);
							}
						});
					} catch (InterruptedException e) {
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug("CallID: " + (call != null ? String.valueOf(call.getId()) : "?") + ", MediaID: "+ciscoCall.getCallID()+ " InCallObserver,  Abort fails due to interruption: ", e);
						}
					}
				}
			}

			/**
			 * Idempotent through cleaned. The order is: disconnect, drop any leftover connections,
			 * release the route, then detach the observers.
			 */
			void cleanUpCall() {
				synchronized(Port.this) {
					if (cleaned) {
						return;
					}
					try {
						disconnectCall(0);
					} catch (WFExecutionException e) {}
					// drop any connection that was not dropped normally
					if (!connDropped) {
						dropAnyConnections(false);
					}
					// The route is released only while it is still active for this port, so a
					// route already handed elsewhere is left alone.
					if (route != null && route.isActiveFor(Port.this)) {
						route.release(Port.this);
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug(DEBUG).append(getIDs()).append(", released ").append(Port.this).append(" from ").append(route.getNumberStr()).append(", and releasing udpPort ").append(udpPort).flush();
						}
					}
					cleaned = true;
					ciscoCall.removeObserver(this);
					if (ciscoConsultCall != null) {
						ciscoConsultCall = null;
					}
					if (termObject != null) {
						termObject.removeObserver(this);
					}
					udpPort = 0;
					// assume the terminal connection is dropped
					if (termConnState != 5) {
						// Forcing DROPPED makes any later abortCall return at its dropped check.
						termConnState = 5;
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug(getIDs()+", TerminalConnection to Terminal:"+( termObject == null ? "" : (" "+termObject.getName()))+" is assumed to be DROPPED");
						}
					}
				}
			}

			/**
			 * Requires an ANSWERED call. A connection that is already held returns at once,
			 * without waiting for an event.
			 */
			public void hold() throws WFExecutionException {
				if (call.getState() != CallContact.ANSWERED) {
					Exception e = new IllegalContactStateException(call, Port.this, "can't hold a call in " + call.getState() + " call state");
					jtapiLog.log("HOLD_FAILED", new Object[] {getIDs(), e});
					throw (IllegalContactStateException)e;
				}
				if (termConnState == 6 /* held */) {
					// the connection is already held.
					return;
				}
				CallControlTerminalConnection tc = getCallControlTerminalConnectionObject();
				if (tc == null) {
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() + " Unable to hold because CallControlTerminalConnection is null");
					}
					throw new WFExecutionException("CallControlTerminalConnection is null");
				}
				// Pending messages of types 18 and 17 are discarded before the hold is issued, so
				// only ones that arrive afterwards remain queued.
				msgq.removeType(18);
				msgq.removeType(17);
				try {
					tc.hold();
				} catch (InvalidStateException e) {
					// the call may have been dropped or its GCID changed; check which
					TerminalConnection oldTermConn = tc;
					int oldTermConnState = tc.getState();
					tc = getCallControlTerminalConnectionObject();
					// Accepted outcomes: either the same connection was already DROPPED, or the
					// connection was replaced and the new one is DROPPED.
					checkPostCondition(oldTermConnState == TerminalConnection.DROPPED && tc == oldTermConn		// the call was already dropped
									|| tc.getState() == TerminalConnection.DROPPED && tc != oldTermConn		// the call was dropped when the GCID changed
										, " hold fails because call already dropped");
					if (tc == oldTermConn) {	// the exception is not caused by a GCID change, so don't retry. Just log and throw exception
						jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] {getIDs(), "HOLD", oldTermConnState, getCCNExceptionDetails(e), e});
						throw new IllegalContactStateException(call, Port.this, ", hold fails due to an invalid terminal connection state: " + oldTermConnState, e);
					}
					// old tc and new tc differ - the GCID already changed, so retry on the new one
					if (tc.getCallControlState() != CallControlTerminalConnection.HELD) {
						try {
							oldTermConn = tc;
							tc.hold();
						} catch (Exception ee) {
							tc = getCallControlTerminalConnectionObject();
							int tcState = tc.getState();
							boolean is_dropped = false;
							if (ee instanceof CiscoJtapiException) {
								int err_cause = ((CiscoJtapiException)ee).getErrorCode();
								// is_dropped is true only for this one CiscoJtapiException error
								// code. Any other exception leaves it false.
								is_dropped = err_cause == -1932787564;
							}
							if (jtapiLog.isEnabled(DEBUG)) {
								jtapiLog.debug(getIDs() + " Hold retry (after finding out that GCID changed) failed, old tc="+oldTermConn+", tc="+tc+", dropped="+is_dropped, ee);
							}
							checkPostCondition(tc == oldTermConn && (tcState == TerminalConnection.DROPPED || is_dropped), " hold fails because call already dropped");
							jtapiLog.log("HOLD_FAILED", new Object[] {getIDs(), ee, getCCNExceptionDetails(ee)+", state=" + Integer.toHexString(tcState)});
							throw new WFExecutionException(getIDs() + ", Unable to hold connection " + tc.toString(), ee);
						}
					}
				} catch (Exception e) {
					// the call may have been dropped or its GCID changed; check which
					TerminalConnection oldTermConn = tc;
					int oldTermConnState = tc.getState();
					tc = getCallControlTerminalConnectionObject();
					boolean is_dropped = false;
					if (e instanceof CiscoJtapiException) {
						int err_cause = ((CiscoJtapiException)e).getErrorCode();
						is_dropped = err_cause == -1932787564;
					}
					if (oldTermConnState == TerminalConnection.DROPPED || is_dropped) {		// hold was attempted when the call was already dropped
						checkPostCondition(tc == oldTermConn, " Hold fails because call already dropped");
						checkPostCondition(tc.getState() == TerminalConnection.DROPPED, 	" Hold fails because GCID changed and final call is dropped");

						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug(getIDs() + " Hold failed because it happened at the same time as GCID change, old tc="+oldTermConn+", tc="+tc, e);
						}
						if (tc.getCallControlState() != CallControlTerminalConnection.HELD) {
							try {
								oldTermConn = tc;
								tc.hold();
							} catch (Exception ee) {
								tc = getCallControlTerminalConnectionObject();
								int tcState = tc.getState();
								is_dropped = false;
								if (ee instanceof CiscoJtapiException) {
									int err_cause = ((CiscoJtapiException)ee).getErrorCode();
									is_dropped = err_cause == -1932787564;
								}
								if (jtapiLog.isEnabled(DEBUG)) {
									jtapiLog.debug(getIDs() + " Hold retry (after finding out that GCID changed) failed, old tc="+oldTermConn+", tc="+tc+", dropped="+is_dropped, ee);
								}
								checkPostCondition(tc == oldTermConn && (tcState == TerminalConnection.DROPPED || is_dropped), " Hold retry fails because call already dropped");
								jtapiLog.log("HOLD_FAILED", new Object[] {getIDs(), ee, getCCNExceptionDetails(ee)+", state=" + Integer.toHexString(tcState)});
								throw new WFExecutionException(getIDs() + ", Unable to hold connection " + tc.toString(), ee);
							}
						}
					} else {
						// hold was attempted when the call was active
						if (tc == oldTermConn) {	// the exception is not caused by a GCID change, so don't retry. Just log and throw exception
							// Same connection and not dropped: no retry is attempted. The media
							// wait below affects only logging, and the hold fails either way.
							jtapiLog.log("HOLD_FAILED", new Object[] {getIDs()+" "+tc.toString(), e, getCCNExceptionDetails(e)+", state=" + Integer.toHexString(tc.getState())});
							// wait for the media to become active before failing
							Message waitMsg = waitForMediaActive(SubsystemJTAPI.callAndMediaActiveTimeout, false, SubsystemJTAPI.callAndMediaActiveTimeout);
							if (!(waitMsg instanceof MediaMessage)) {
								jtapiLog.log("EVENT_NOT_RECEIVED", new Object[]{getIDs(), "RTP EVENT"});
							}
							throw new WFExecutionException(getIDs() + ", Unable to hold connection", e);
						} else {
							checkPostCondition(tc.getState() == TerminalConnection.DROPPED, " Hold fails because GCID changed and final call is dropped");
							if (jtapiLog.isEnabled(DEBUG)) {
								jtapiLog.debug(getIDs() + " Hold failed because it happened at the same time as GCID change, old tc="+oldTermConn+", final tc="+tc, e);
							}
							if (tc.getCallControlState() != CallControlTerminalConnection.HELD) {
								try {
									oldTermConn = tc;
									tc.hold();
								} catch (Exception ee) {
									tc = getCallControlTerminalConnectionObject();
									int tcState = tc.getState();

									is_dropped = false;
									if (ee instanceof CiscoJtapiException) {
										int err_cause = ((CiscoJtapiException)ee).getErrorCode();
										is_dropped = err_cause == -1932787564;
									}
									if (jtapiLog.isEnabled(DEBUG)) {
										jtapiLog.debug(getIDs()+" Hold retry (after finding out that GCID changed) failed, old tc="+oldTermConn+", final tc="+tc+", dropped="+is_dropped, ee);
									}
									checkPostCondition(tc == oldTermConn && (tcState == TerminalConnection.DROPPED || is_dropped), " Hold fails because call already dropped");
									jtapiLog.log("HOLD_FAILED", new Object[] {getIDs(), ee, getCCNExceptionDetails(e)+", state=" + Integer.toHexString(tcState)});
									throw new WFExecutionException(getIDs() + ", Unable to hold connection " + tc.toString(), ee);
								}
							}
						}
					}
				}
				// wait for the HELD event
				if (!waitForTermConnHeldState(5000, false)) {
					// Every path that did not throw ends here, including one where the retry was
					// skipped because the connection was already HELD. The hold succeeds only if
					// the HELD event arrives within 5000 ms.
					throw new WFExecutionException("Did not get HELD event");
				}
			}

			@Override
			public boolean unhold() throws WFExecutionException {
				// Looks up the current terminal connection, which may be a replacement after a
				// GCID change.
				CallControlTerminalConnection tc = getCallControlTerminalConnectionObject();
				return unhold(tc);
			}
		}
		}
}
