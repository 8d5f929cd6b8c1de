package com.cisco.wf.subsystems.jtapi;
import com.cisco.call.CallContact;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.Listenable;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.executor.PooledExecutor;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoConsultCall;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.prompt.Playable;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.util.msgq.MsgQTimeoutException;
import com.cisco.wfapi.WFExecutionException;

import javax.telephony.Address;
import javax.telephony.Connection;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.PlatformException;
import javax.telephony.Provider;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.media.MediaCallObserver;

/**
 * Abstract base for a group of ports. Each Port tracks its own call and the state of any consult
 * transfer on it.
 */
public abstract class TAPIPortGroup extends JTAPICallControlGroup implements LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures {

	/**
	 * Shared by every group and null until assigned. Every method below dereferences it, so it
	 * must be set before any port is used.
	 */
	protected static Log jtapiLog = null;
	protected static PooledExecutor executor = null;

	Provider provider;
	
	/**
	 * The Port class is used to model a Cisco Address (Port).
	 */
	public class Port extends JTAPICallControlChannel implements Listenable {

		private final String snum;
		final Provider provider;
		CallImpl call = null;
		/* Set while a transfer is in progress */
		private boolean transferStart = false;
		/**
		 * Holds the trimmed call ID of the consult call in progress. It is cleared only after the
		 * consult observer is removed on the path that reaches the final transfer.
		 */
		private String consultCallMediaID = null;

 
		/**
		 * The InCallObserverImpl.
		 */
		class InCallObserverImpl implements InCallObserver, CallControlCallObserver, CiscoTerminalObserver, MediaCallObserver,CiscoSynchronousObserver {
			private CiscoCall ciscoCall;
			final CallImpl call;
			/**
			 * Shadows Port.transferStart, so unqualified uses inside the observer read this field,
			 * not the port's.
			 */
			boolean transferStart = false;
			boolean conferenceStart = false;
			private int termConnState = 0;
			private boolean consultObsAvailable = false;
			
			/** 
			 * Msgq to store call messages
			 */
			IMsgQ msgq;
			
			/**
			 * Counts failed transfer attempts on this observer and is never reset here. With a
			 * limit of N, the (N+1)th counted failure throws instead of returning 3.
			 */
			private int transferRetries = 0; 
            /**
             * Copied once when the observer is built, so later changes to the subsystem setting do
             * not affect observers that already exist.
             */
            public final int NUM_TRANSFER_RETRIES = SubsystemJTAPI.numTransferFailuresAllowed;
			
			/**
			 * Consult transfer. It creates a consult call to extn, waits for it to reach
			 * connSuccCrit, waits for media, then completes the transfer. It returns 0 on success
			 * and a nonzero code on a handled failure. It throws once the retry limit is passed or
			 * a precondition fails.
			 */
			public int transfer(String extn, String digits, long timeout, final int connSuccCrit, Playable destprompt) throws WFExecutionException {
				// Only answered calls may be consulted. This failure is reported but does not
				// count toward the retry limit.
				if (call.getState() != CallContact.ANSWERED) {
					call.transferFailed(extn, 7);
					IllegalContactStateException e = new IllegalContactStateException(call, Port.this, "can't consult transfer a call in " + call.getState() + " state");
					jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e});
					throw (IllegalContactStateException) e;
				}
				
				if (jtapiLog.isEnabled(DEBUG)) {
					jtapiLog.debug().append(getIDs()).append(", transfer(").append(extn).append(", ").append(digits).append(", ").append(timeout).append(", ").
					append(Contact.Connect.toString(connSuccCrit)).append(", ").append(destprompt).append(") ").flush();
				}

				// A missing terminal connection throws without reporting transferFailed or
				// counting a retry.
				final CallControlTerminalConnection tc = getCallControlTerminalConnectionObject();

				if (tc == null) {
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug().append(getIDs()).append(" Unable to consult because CallControlTerminalConnection is null").flush();
					}
					throw new WFExecutionException("Unable to consult because CallControlTerminalConnection is null");
				}

				/* If the call is on hold, take it off hold before consulting. */
				if (termConnState == 6)
				{
					unhold(tc);
				}
				
				CiscoCall consultCall = null;
				/* consultSession refers to the consult call together with the original call. */
				com.cisco.session.Session consultSession = null;
				
				try {
					// create consult call using the createCall function of provider  
					consultCall = (CiscoCall) provider.createCall();
				} catch (Exception e) {
					// No consult call exists yet, so there is nothing to drop
					if (++transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					}
					call.transferFailed (extn, 7);
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() + ", creating consultcall failed " + getCCNExceptionDetails(e));
					}
					
					// No consult session exists yet, so there is nothing to unmap.
					return 3;
				}
				consultCallMediaID = new String(consultCall.getCallID().toString().trim());
				// Create consultMsgQ
				final MsgQ consultMsgQ = new MsgQ();
				final ConsultCallObserver consultObs = new ConsultCallObserver(consultMsgQ, extn, timeout);
												
				// Add consult call observer to the consult call. 
				try {
					consultCall.addObserver(consultObs);
				} catch (Exception e) {
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() + ", Adding observer failed");
					}
					if (++transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					}
					return 3;
				}
				
				/* Create consult session mapped to both the consult call ID and the original call ID. */
				consultSession = com.cisco.session.Session.getSession(new Object[] { consultCall.getCallID(), ciscoCall.getCallID()}, 
						                                              180000L, true);

				/* Actually consult the call. */
				try {
					CallControlTerminalConnection connection = getCallControlTerminalConnectionObject();
					((CiscoConsultCall) consultCall).consult(connection, extn);
				} catch (InvalidStateException e) {
					// Checking and posting under the observer's monitor keeps consultObsAvailable
					// from changing between the test and the post.
					synchronized (this) {
						if (consultObsAvailable) {
							msgq.post(new InterruptMessage());
						}
					}
					consultCall.removeObserver(consultObs);
					consultSession.removeMapping(consultCall.getCallID());
					
					// Read after the observer is removed and before the retry check, so a state
					// change after this point is not seen.
					final int callState = consultCall.getState();
					// This is our retry handling case
					if (++transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					}
					
					if (callState == 34) {
						jtapiLog.debug(getIDs() + " Consult failed because consult call dropped");
						call.transferFailed (extn, 11);
						throw new ChannelExecutionException(call, Port.this, "Consult failed because consult call dropped.", e, 11);
					} 
					if (ciscoCall.getState() != 34) {
						jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] { getIDs(), "CONSULT", new Integer(ciscoCall.getState()), 
						                                                  getCCNExceptionDetails(e), e});
						call.transferFailed (extn, 7);
						return 3;
					}
					// From here the port's monitor is held, not the observer's, so the port's call
					// and connections are read consistently.
					synchronized (Port.this) {/* be synchronized on port from here on */
						Connection newConn = null;
						Connection [] conns = ciscoCall.getConnections();
						
						if (conns != null) {
							for (int i = 0; i < conns.length; i++) {
								Address connAddr = conns[i].getAddress();
								// A party that is neither this port nor the caller means another
								// transfer or conference already added someone.
								if (!connAddr.getName().equals(snum) && 
										!connAddr.getName().equals(call.getCallingNumber())) {
									newConn = conns[i];
									break;
								}
							}
						}
									
						// Any pending transfer or conference, or a third party, makes this an
						// invalid-state failure rather than a dropped original call.
						if (transferStart || conferenceStart || newConn != null) {
							if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
								jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).
								        append(" consult gets InvalidStateException").
										append(", transferStart=").append(transferStart).	
										append(", conferenceStart=").append(conferenceStart).
										append(", new Conn=").append(newConn).flush();
							}
							jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] { getIDs(),
									                                 "CONSULT was attempted on a call that has become invalid", new Integer(ciscoCall.getState()), 
																	 getCCNExceptionDetails(e), e});
							call.transferFailed (extn, 7);
							return 3;
						}
					}
					// give a grace period for a pending transfer or conference to complete
					if (waitForCompletionOfXferOrConf(5000, false) != null) {
						if (ciscoCall.getState() != 34) {
							jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] { getIDs(),
                                    "CONSULT was attempted on a call that has become invalid", 
                                    new Integer(ciscoCall.getState()), getCCNExceptionDetails(e), e});
							call.transferFailed (extn, 7);
							return 3;
						}
					}
					// Reached when the original call is in state 34 and nothing else is pending.
					handleDroppedCall(" Consult failed because original call dropped");
				} catch (InvalidPartyException e) {
					consultCall.removeObserver(consultObs);
					consultSession.removeMapping(consultCall.getCallID());
					synchronized (this) {
						if (consultObsAvailable) {
							msgq.post(new InterruptMessage());
						}
					}
					if (e instanceof CiscoJtapiException) {
						CiscoJtapiException cje = (CiscoJtapiException) e;
						// Only this error code returns 2, and only here a failed unhold aborts the
						// workflow. Other InvalidPartyExceptions ignore the unhold result and
						// return 3.
						if (cje.getErrorCode() == -1932787701) {
							if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
								jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(", Extn: ").
									append(extn).append(" is invalid, 0x").append(cje.getErrorCode()).
									append(cje.getErrorName()).append(cje.getErrorDescription()).append(e).flush();
							}
							call.transferFailed (extn, 6);
							// Now unhold before returning
							if (unhold() == false) {
								jtapiLog.log("NO_CONSULT_XFER_HELD_EVENT", new Object[] { getIDs(), extn });
								throw new WFExecutionException("Unhold fails after transfer fails", e);
							} 
							return 2;
						} 
					} 
					jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e, "consult gets error " + getCCNExceptionDetails(e)});
					call.transferFailed (extn, 7);
					// Now unhold before returning
					unhold();
					return 3;
				} catch (PlatformException e) {
					int retval = 3;
					int reason = 7;
					boolean checkPortForUnknownConn = false;
					
					// The mapping is removed first for every PlatformException. Observer removal
					// and the consult drop happen inside each branch.
					consultSession.removeMapping(consultCall.getCallID());
					
					if (e instanceof CiscoJtapiException) {
						final CiscoJtapiException cje = (CiscoJtapiException) e;
						final int cjeErrCode = cje.getErrorCode();
						if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
							jtapiLog.debug().append(getIDs()).append(" consult gets CiscoJtapiException: 0x").
							        append(Integer.toHexString(cjeErrCode)).append("(").append(cje.getErrorName(cjeErrCode)).
							        append(")::").append(cje.getErrorDescription()).flush();
						}
						
						// Error code 0 is not final here. The outcome comes from the consult
						// message queue, waiting up to timeout for message types 6, 13 or 1.
						if (cjeErrCode == 0) {
                            
							Message msg = null;
							
							/* Wait for the consult call messages to appear on the consult msgq */
							int msglist[] = { 6, 13, 1 }; 
							try {
					            msg = consultMsgQ.read(msglist, timeout);
					        } catch (MsgQTimeoutException timeoutEx) {
					        	jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e, "consult gets error 0x" + Integer.toHexString(cjeErrCode) + "=" + cje.getErrorName(cjeErrCode)});

					        }
							// Remove required for all cases
							synchronized (TAPIPortGroup.Port.InCallObserverImpl.this) {
								if (consultObsAvailable) {
									msgq.post(new InterruptMessage());
								}
							}
							consultCall.removeObserver(consultObs);
							if (msg != null) {
								if (msg instanceof CallMessageFailed) {
									reason = ((CallMessageFailed) msg).getReason(); 
									// Reason 4 maps to return value 1, reason 6 to 2, and anything
									// else stays 3. The reason is also passed to transferFailed
									// below.
									if (reason == 4) {
										retval = 1;
									} else if (reason == 6) {
										retval = 2;
									}
								} else {
									// This path drops the consult call and rethrows without
									// counting a retry.
									if (msg instanceof WFExecutionExceptionMessage) {
										if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
											jtapiLog.debug(getIDs() + ", Original call dropped");
										}
										synchronized (TAPIPortGroup.Port.this) {
											try {
												consultCall.drop();
											} catch (Exception ee) {
												if (jtapiLog.isEnabled(DEBUG)) {
													jtapiLog.debug( "Consult call drop failed "+
															"for: " + consultCall.getCallID() + "exception: " + ee.getMessage());
												}
											}
										}
										// rethrow the exception carried by the message
										throw ((WFExecutionExceptionMessage) msg).getException();
									}
									// A dropped consult call returns 3 without counting a retry.
									if (msg instanceof CallMessageDropped) {
										if (jtapiLog.isEnabled(DEBUG)) {
											jtapiLog.debug(getIDs() + ", Consult call dropped");
										}
										call.transferFailed (extn, 11);
										try {
											unhold();
										} catch (ContactInactiveException ee) {
											if (jtapiLog.isEnabled(DEBUG)) {
												jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
											}
											throw ee;
		                                } catch (WFExecutionException ee) {
		                               		jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, null, "consult call dropped prior to unhold failure"});
		                               		throw ee;
		                                }
										return 3;
									}
								}
							} else {
								// Did not get any message in consultMsgq
								synchronized (TAPIPortGroup.Port.this) {
									try {
										consultCall.drop();
									} catch (Exception ee) {
									}
								}
								
							}
						} else {
							jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, cje, "consult gets error 0x" + Integer.toHexString(cjeErrCode) + "=" + cje.getErrorName(cjeErrCode)});
							synchronized (TAPIPortGroup.Port.InCallObserverImpl.this) {
								if (consultObsAvailable) {
									msgq.post(new InterruptMessage());
								}
							}
							consultCall.removeObserver(consultObs);
							synchronized (TAPIPortGroup.Port.this) {
								try {
									consultCall.drop();
								} catch (Exception ee) {
								}
							}
							// If nothing was dropped, the code sleeps 5000 and then marks the
							// port. The unhold below first clears connections again and, on one
							// specific error, retries that clear.
							if (cjeErrCode == -1932787711) {
								 // try to disconnect any spurious connections
								 if (dropAnyConnections(false) == true) {
									// drop succeeded
									 ;
								 } else {
									 // there were no connections on this address
									 // wait for some time for a connection to show up
									  try {
										 // An interrupt only ends the wait early. The flow
										 // continues unchanged.
										 com.cisco.executor.Thread.sleep(5000L);
									  } catch (InterruptedException e1) {
									  }
									  checkPortForUnknownConn = true;
								 }
							} else if (cjeErrCode == -1932787566) {
								// This path returns retval without counting a retry or calling
								// transferFailed.
								disconnectCall(0);
								if (waitForCallFinalState(5000L, true) == false) {
									/*
									 * The call did not reach its final state in time:
									 * force the original call to Disconnected and
									 * put the port OOS pending.
									 */
									synchronized (TAPIPortGroup.Port.this) {
							            // A terminal connection already in state 5 means the drop
							            // arrived, so the port is not forced out of service.
							            if (termConnState != 5) {
							                jtapiLog.log("EVENT_NOT_RECEIVED", new Object[] { getIDs(), "DROPPED_EV" });
							                if (jtapiLog.isEnabled(DEBUG)) {
							                    jtapiLog.debug("Force " + call + " to Disconnected, " +
														       "and " + Port.this + " to OOS pending");
							                }
							                Port.this.setState(Channel.OUT_OF_SERVICE, true);
							                if (call != null) {
												call.removeSessionMapping();
							                    call.setState(new CallContact.DisconnectedImpl(0), 
							                                  8);            
							                }
							            } else {
							                if (jtapiLog.isEnabled(LogLevels.XDEBUG)) {
							                    jtapiLog.debug(LogLevels.XDEBUG, 
							                                   "waitForCallFinalState timed out, " +
														       "but termConnState=TERMCONN_STATE_DROPPED");
							                }
							            }
							        }
								}
								return retval;
							} else if (cjeErrCode == -1932787698 && 
							            ciscoCall.getState() == 34) {
								/* 
								 * The original call is being forced DROPPED.
								 * All other connection if any still active
								 */
								if (jtapiLog.isEnabled(DEBUG)) {
									jtapiLog.debug().append(getIDs()).
									append(" disconnecting all connections " + 
											"because original call dropped").flush();
								}
								// This falls through to the retry check and unhold below unless
								// handleDroppedCall throws.
								dropAnyConnections(true);
								handleDroppedCall(" Consult failed because original call dropped");
							}
						}
					} else {
						jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e, "consult gets error "});
						synchronized (TAPIPortGroup.Port.InCallObserverImpl.this) {
							if (consultObsAvailable) {
								msgq.post(new InterruptMessage());
							}
						}
						consultCall.removeObserver(consultObs);
						synchronized (TAPIPortGroup.Port.this) {
							try {
								consultCall.drop();
							} catch (Exception ee) {
							}
						}
					}
					
					if (++transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					}
					
					call.transferFailed (extn, reason);
					// Now try to unhold the original call
					try {
						if (checkPortForUnknownConn)
						{
							TAPIPortGroup.Port.this.dropAnyConnections(false);
						}
						unhold(); 
					} catch (ContactInactiveException ee) {
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
						}
						throw ee;
                    } catch (WFExecutionException ee) {
                    	jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, ee.detail, 
                    			"failed to unhold the original call after the consult call gets " + 
                    			Contact.Reason.toString(reason) });
                        // Both branches rethrow. The extra clear is best effort only.
                        if ( checkPortForUnknownConn ) {
                        	/* Do best effort to clear the unknown connection */
                        	if ( ee.detail instanceof CiscoJtapiException ) {
                        		CiscoJtapiException cje = (CiscoJtapiException) ee.detail;
                        		if (cje.getErrorCode() == -1932787705) {
                        			TAPIPortGroup.Port.this.dropAnyConnections(false);
                        		}
                        	}
                            throw ee;
                        } else throw ee;
                    }
					return retval;
				} catch (Exception e) {
					synchronized (TAPIPortGroup.Port.InCallObserverImpl.this) {
						if (consultObsAvailable) {
							msgq.post(new InterruptMessage());
						}
					}
					consultCall.removeObserver(consultObs);
					consultSession.removeMapping(consultCall.getCallID());
					synchronized (TAPIPortGroup.Port.this) {
						try {
							consultCall.drop();
						} catch (Exception ee) {
						}
					}
					jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e, "consult gets error " + getCCNExceptionDetails(e)});
					/* This is our retry handling case */
					if (++transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					}	
					call.transferFailed (extn, 7);
					// Now unhold before returning
					unhold();
					return 3;
				}				

				/* Wait for the consult call to reach the requested state. */
				waitForConsultState(consultCall, consultMsgQ, consultObs, consultSession, extn, timeout, connSuccCrit , msgq);
				
				// Now remove the observer for the consult call.
				consultCall.removeObserver(consultObs);
				consultCallMediaID = null;
				TAPIPortGroup.jtapiLog.debug(LogLevels.XDEBUG, "Set consultCallMediaID to null");
				/* Wait for the media active message before completing the transfer. */
				Message waitMsg = waitForMediaActive(SubsystemJTAPI.callAndMediaActiveTimeout, false, SubsystemJTAPI.callAndMediaActiveTimeout);
				if (waitMsg instanceof MediaMessage) {
					// A nonzero result counts a retry and returns 3. transferFailed is not called
					// here.
					switch (transfer(extn, digits, consultCall, consultSession, destprompt)) {
						case 0: 
							return 0;
						default: 		  
						if (++transferRetries > NUM_TRANSFER_RETRIES) {
							jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
							throw new WFExecutionException("Too many transfer failures");
						}
						return 3; 
					}
				} else {
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() + " Unable to transfer because media is not established properly.");
					}
					call.transferFailed (extn, 7);
					unhold();
					return 3;
				}
			}
		
		}
		
		
	}
	
}
