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
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.util.msgq.MsgQTimeoutException;
import com.cisco.wfapi.WFExecutionException;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.PlatformException;
import javax.telephony.Provider;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.media.MediaCallObserver;

public abstract class TAPIPortGroup extends JTAPICallControlGroup 
  implements LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures
{	
	
	protected static Log jtapiLog;
	protected static PooledExecutor executor;
	Provider provider;
  
	public class Port extends JTAPICallControlChannel implements Listenable {
	
		private final String snum;

		final Provider provider;

		CallImpl call = null;

		private boolean transferStart = false;
		private String  consultCallMediaID = null;
        
		class InCallObserverImpl implements InCallObserver, CallControlCallObserver, 
				CiscoTerminalObserver, MediaCallObserver, CiscoSynchronousObserver
		{
			private CiscoCall ciscoCall;

			final CallImpl call;
					
			boolean transferStart = false;
			boolean conferenceStart = false;
			private int termConnState = 0;
			private boolean consultObsAvailable = false;
					
			IMsgQ msgq;
					
			private int transferRetries = 0;
			public final int NUM_TRANSFER_RETRIES = SubsystemJTAPI.numTransferFailuresAllowed;
					
			/**
			 * Starts a consult call to extn and, once it settles, completes the transfer. Returns
			 * 0 only when the final transfer step returns 0. Most failures return 3. The
			 * invalid-extension error code returns 2. A failed consult reporting reason 4 or 6
			 * returns 1 or 2.
			 */
			@Override
			public int transfer (String extn, long timeout, int connSuccCrit) 
			  throws WFExecutionException
			{
				// Only an ANSWERED call can be consult-transferred. Any other state reports reason
				// 7 and throws without touching the retry count.
				if (call.getState() != CallContact.ANSWERED) {
				  call.transferFailed(extn, 7);
				  Exception e =  new IllegalContactStateException(call, Port.this, "can't consult transfer a call in "+call.getState()+" state");
				  jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e});
				  throw (IllegalContactStateException) e;
				}
				if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
				  jtapiLog.debug().append(getIDs()).append(", transfer(").append(extn).append(", ")
				  .append(timeout).append(", ")
				  .append(com.cisco.contact.Contact.Connect.toString(connSuccCrit))
				  .append(") ").flush();
				}

				CallControlTerminalConnection tc = getCallControlTerminalConnectionObject();
				// This failure throws directly, without calling transferFailed and without
				// counting a retry.
				if (tc == null) {
				  if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
					jtapiLog.debug().append(getIDs()).append(
						" Unable to consult because CallControlTerminalConnection is null").flush();
				  }
				  throw new WFExecutionException("Unable to consult because CallControlTerminalConnection is null");
				}
                    
				// termConnState 6: the connection is held
				if (termConnState == 6) { 
				  if (jtapiLog.isEnabled(LogLevels.DEBUG))
					jtapiLog.debug().append(getIDs()).append(" is in HELD state, need to unhold it before proceed with transfer").flush();
				  unhold(tc);	// the consult is not started while the call is held
				}
				CiscoCall consultCall=null;	// create new call for consultation
				try
				{
					consultCall = (CiscoCall)provider.createCall();
				} 
				catch (Exception e1)
				{
					// Every failed attempt adds one to transferRetries, on this observer and
					// across calls to transfer. Once the count passes NUM_TRANSFER_RETRIES, the
					// failure is thrown instead of returning 3. For example, with a limit of 2,
					// the third failure throws.
					transferRetries++;

					if (transferRetries <= NUM_TRANSFER_RETRIES) {
					  call.transferFailed(extn, 7);
					  if (jtapiLog.isEnabled(LogLevels.DEBUG))
						jtapiLog.debug(getIDs()+", creating consultcall failed " + getCCNExceptionDetails(e1));
					  return 3;
					} else {
					  jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
					  throw new WFExecutionException("Too many transfer failures");
					}
				}
				//consultCall.getCallID().toString() will have extra spaces at the end which should be trimmed.
				consultCallMediaID = new String(consultCall.getCallID().toString().trim());
				MsgQ consultMsgQ = new MsgQ();
				ConsultCallObserver consultObs;
				// The observer posts the consult call's events to consultMsgQ. That queue is read
				// below when the error code is 0, and by waitForConsultState on success.
				consultObs = new ConsultCallObserver(consultMsgQ, extn, timeout);
				try {
				  consultCall.addObserver(consultObs);
				} catch (Exception e) {
				  if (jtapiLog.isEnabled(LogLevels.DEBUG))
					jtapiLog.debug(getIDs()+", Adding observer failed");
				  transferRetries++;
				  if (transferRetries <= NUM_TRANSFER_RETRIES) {
					return 3;
				  } else {
					jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
					throw new WFExecutionException("Too many transfer failures");
				  }
				}

				// The session maps both the consult and the original call IDs. Each failure path
				// removes the consult call's mapping so the failed consult is not left tied to the
				// original call.
				com.cisco.session.Session consultSession = com.cisco.session.Session.getSession(new Object[] {consultCall.getCallID(),ciscoCall.getCallID()}, 180000L, true); // 3 min timer

				// Read again just before consulting, so it reflects the connection after any
				// unhold above.
				tc = getCallControlTerminalConnectionObject();
				try {
				  ((CiscoConsultCall) consultCall).consultWithoutMedia(tc, extn);
				} 
				catch (javax.telephony.InvalidStateException e)
				{
				  // The observer's lock guards consultObsAvailable. InterruptMessage is posted to
				  // this observer's queue only while that flag is set.
				  synchronized (this) {
					if (consultObsAvailable) {
					  msgq.post(new InterruptMessage());
					}
				  }
				  consultCall.removeObserver(consultObs);
				  consultSession.removeMapping(consultCall.getCallID());

				  int callState = consultCall.getState();
				  transferRetries++;
				  if (transferRetries <= NUM_TRANSFER_RETRIES) {
					// An INVALID consult call means the far side dropped. This reports reason 11
					// and throws.
					if (callState == Call.INVALID) {
					  jtapiLog.debug(getIDs() +" ConsultWithoutMedia failed because consult call dropped");
					  call.transferFailed(extn, 11);

					  throw new ChannelExecutionException(call,Port.this, "ConsultWithoutMedia failed because consult call dropped",e,11);
					} else {
					  // The original call is still valid, so this is a plain consult failure:
					  // reason 7, return 3.
					  if (ciscoCall.getState() != Call.INVALID) {
						jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] {getIDs(), "CONSULT", new Integer (ciscoCall.getState()),getCCNExceptionDetails(e), e});
						call.transferFailed(extn, 7);
						return 3;
					  }
					  else {
						// is the original call dropped?
						synchronized (Port.this) {
						  Connection newConn = null;
						  // Looks for a party other than this port (snum) and the calling number.
						  // Such a party, or a transfer or conference in progress, means the
						  // original call went invalid through that operation rather than by
						  // hanging up.
						  Connection[] conns = ciscoCall.getConnections();
						  if (conns != null) {
							for (int i=0; i<conns.length; i++) {
							  Address connAddr = conns[i].getAddress();
							  if ((connAddr.getName().equals(snum)) || (connAddr.getName().equals(call.getCallingNumber()))) continue;
							  else {
								newConn = conns[i];
								break;
							  }
							}
						  }
						  if (transferStart || conferenceStart || newConn!=null) {
							// the original call has become invalid.
							if (jtapiLog.isEnabled(LogLevels.DEBUG))
							  jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(" consult gets InvalidStateException")
								.append(", transferStart=").append(transferStart)
								.append(", conferenceStart=").append(conferenceStart)
								.append(", new Conn=").append(newConn)
								.flush();
							jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] {getIDs(), "CONSULT was attempted on a call that has become invalid", new Integer(ciscoCall.getState()),getCCNExceptionDetails(e), e});
							call.transferFailed(extn, 7);
							return 3;
						  }
						}
					  }
					  // else, continue
					}

					// Waits up to 5000 ms. A session message arriving while the original call is
					// still valid counts as a failed consult. Otherwise the original call is
					// treated as dropped.
					Message sessionMsg =
						waitForCompletionOfXferOrConf(5000, false);
					if ((sessionMsg != null) && (ciscoCall.getState() != Call.INVALID)) {
					  jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[] {getIDs(), "CONSULT was attempted on a call that has become invalid", new Integer(ciscoCall.getState()),getCCNExceptionDetails(e), e});
					  call.transferFailed(extn, 7);
					  return 3;
					}
					handleDroppedCall(" ConsultWithoutMedia failed because original call dropped");
				  } else {
					jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
					throw new WFExecutionException("Too many transfer failures");
				  } 
				}
				catch (InvalidPartyException e)
				{
				    consultCall.removeObserver(consultObs);
				    consultSession.removeMapping(consultCall.getCallID());
				  
				    synchronized (this) {
						if (consultObsAvailable) {
						  msgq.post(new InterruptMessage());
						}
				    }
				
				    if (e instanceof CiscoJtapiException) {
						CiscoJtapiException jtapiEx;
						jtapiEx = (CiscoJtapiException) e;
						// For this error code the extension itself is rejected: reason 6, return
						// 2. The call must be unheld again, or the method throws.
						if (jtapiEx.getErrorCode() == -1932787701) {
						  if (jtapiLog.isEnabled(LogLevels.DEBUG))
							jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(", Extn: ")
							  .append(extn)
							  .append(" is invalid, 0x").append(Integer.toHexString(jtapiEx.getErrorCode()))
							  .append(jtapiEx.getErrorName())
							  .append(jtapiEx.getErrorDescription())
							  .append(e)
							  .flush();
						call.transferFailed(extn, 6);
						// Need to unhold the call if transferFailed and Extn is not valid.
						if (!unhold()) {
						  jtapiLog.log("NO_CONSULT_XFER_HELD_EVENT", new Object[] {getIDs(), extn});
						  throw new WFExecutionException("Unhold fails after transfer fails",e);
						}
						return 2;
						}
				    }

				    jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e, "consult gets error "+getCCNExceptionDetails(e)});
				    call.transferFailed(extn, 7);

				    // unhold after the consult gets transferFailed.
				    unhold();
				    return 3;
				} 
				catch (PlatformException e) 
				{
				  // Defaults used by the common tail below. The branches may override them.
				  int retVal   = 3;
				  int reason   = 7;     // default fail reason for transferFailed() call
				  boolean checkPortForUnknownConn = false;

				  consultSession.removeMapping(consultCall.getCallID());

				  if (e instanceof CiscoJtapiException) {
					CiscoJtapiException cje = (CiscoJtapiException) e;
					int cjeErrCode = cje.getErrorCode();
					if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
					  jtapiLog.debug().append(getIDs()).append(" consultWithoutMedia gets CiscoJtapiException: 0x")
						.append(Integer.toHexString(cjeErrCode))
						.append("(").append(cje.getErrorName(cjeErrCode)).append(")::")
						.append(cje.getErrorDescription())
						.flush();
					}

					// Code 0 gives no cause, so the consult observer is asked for one. It waits up
					// to timeout for message types 6, 13 or 1. On a timeout msg stays null.
					if (cjeErrCode == 0) {
					  Message msg=null;
						int[] msglist = new int[3];
						msglist[0] = 6;
						msglist[1] = 13;
						msglist[2] = 1;
					  try {
						msg = consultMsgQ.read(msglist, timeout);
					  } catch (MsgQTimeoutException ee) {
						jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e, "consult gets error 0x"
									 + Integer.toHexString(cjeErrCode) + "=" + cje.getErrorName(cjeErrCode)});
					  }

					  synchronized (this) {
						if (consultObsAvailable) {
						  msgq.post(new InterruptMessage());
						}
					  }
					  consultCall.removeObserver(consultObs);

					  if (msg != null) {
						if (msg instanceof CallMessageFailed) {
						  // The reported reason replaces the default 7 and is passed to
						  // transferFailed in the tail.
						  reason = ((CallMessageFailed) msg).getReason();
						  if (reason == 4)
							retVal = 1;
						  else if (reason == 6)
							retVal = 2;
						} else if (msg instanceof WFExecutionExceptionMessage) {
						  if (jtapiLog.isEnabled(LogLevels.DEBUG))
							jtapiLog.debug(getIDs() + ", Original call dropped");

						  // try to drop the consult call before throwing exception
						  synchronized (Port.this) {
							try {
							  consultCall.drop();
							} catch (Exception e4) {
							  if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
								jtapiLog.debug("Consult call drop failed for: " + consultCall.getCallID() + "exception: " + e4.getMessage());
							  }
							}
						  }
						  // The original call is gone. The consult call is dropped and the carried
						  // exception rethrown, skipping transferFailed, unhold and the retry
						  // count.
						  throw ((WFExecutionExceptionMessage)msg).getException();
						} else if (msg instanceof CallMessageDropped) {
						  if (jtapiLog.isEnabled(LogLevels.DEBUG))
							jtapiLog.debug(getIDs() + ", Consult call dropped");
						  // This path returns or throws itself, so the common tail and its retry
						  // count are skipped.
						  call.transferFailed(extn, 11);
						  try {
							unhold();  // unhold after consult gets transferFailed.
							return 3;
						  } catch (ContactInactiveException callDroppedEx) {
							if (jtapiLog.isEnabled(LogLevels.DEBUG))
							  jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
							throw callDroppedEx;
						  } catch (WFExecutionException e3) {
							jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, null, "consult call dropped prior to unhold failure"});
							throw e3;
						  }
						}
					  } else {
						synchronized (Port.this) {
						  try {
							// With no message, the tail reports the default reason 7 and returns
							// 3.
							consultCall.drop(); // drop the consult call when no message arrived
						  } catch (Exception e1) {
						  }
						}
					  }
					} else {
					  jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, cje,
						"consult gets error 0x"+Integer.toHexString(cjeErrCode)+"="+cje.getErrorName(cjeErrCode)});
					  synchronized (this) {
						if (consultObsAvailable) {
						  msgq.post(new InterruptMessage());
						}
					  }
					  consultCall.removeObserver(consultObs);
					  synchronized (Port.this) {
						try {
						  consultCall.drop();
					    } catch (Exception e1) {
					    }
					  }
					  if (cjeErrCode == -1932787711) {
						// If not every connection could be dropped, it waits 5 s. The port is then
						// marked to be checked again after unhold in the tail.
						if (!dropAnyConnections(false)) {
						  // if we could not drop all the connections, wait for 5 sec
						  // and drop any connections again after unhold, see below
						  try {
							com.cisco.executor.Thread.sleep(5000L);
						  } catch (InterruptedException e1) {
						  }
						  checkPortForUnknownConn = true;
						}
					  } else {
						if (cjeErrCode == -1932787566) {
						  // Drops the original call and waits up to 5000 ms for its final state.
						  // If that does not come and termConnState is not 5, the port is forced
						  // out of service and the call to Disconnected. This returns before the
						  // tail, so no transferFailed, unhold or retry count follows.
						  disconnectCall(0); // drop the original call after the consult fails
						  if (!waitForCallFinalState(5000, true)) {
							synchronized (Port.this) {
							  if (termConnState != 5) {
								jtapiLog.log("EVENT_NOT_RECEIVED", new Object[] {getIDs(), "DROPPED_EV"});
								if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
								  jtapiLog.debug("Force "+call+" to Disconnected, and "+Port.this
										+ " to OOS pending");
								}
								Port.this.setState(Channel.OUT_OF_SERVICE, true);
								if (call != null) {
								  call.removeSessionMapping();
								  call.setState(new CallContact.DisconnectedImpl(0), 8);
								}
							  } else {
								if (jtapiLog.isEnabled(LogLevels.XDEBUG))
								  jtapiLog.debug(LogLevels.XDEBUG, "waitForCallFinalState timed out, but termConnState=TERMCONN_STATE_DROPPED");
							  }
							}
						  }
						  return retVal;
						}
						// only when the original call is dropped
						if (cjeErrCode == -1932787698 && ciscoCall.getState() == Call.INVALID)
						{
						  if (jtapiLog.isEnabled(LogLevels.DEBUG))
							jtapiLog.debug().append(getIDs()).append(" disconnecting all connections because original call dropped").flush();
						  // we still need to drop any connections left over
						  dropAnyConnections(true); 

						  handleDroppedCall(" ConsultWithoutMedia failed because original call dropped");
						}
					  }
					}
				  } else {
					jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e, "consult gets error "});
					synchronized (this) {
					  if (consultObsAvailable) {
						msgq.post(new InterruptMessage());
					  }
					}
					consultCall.removeObserver(consultObs);
					synchronized (Port.this) {
					  try {
						consultCall.drop();
					  } catch (Exception e1) {
					  }
					}
				  }
                  
				  // The unhold failure is kept in retEx so that the finally block still counts
				  // this attempt. If the retry limit is exceeded, that exception replaces the
				  // stored one.
				  Exception retEx = null;
				  try {
					call.transferFailed(extn, reason);
					try { 
					  if (checkPortForUnknownConn) {
						dropAnyConnections(false);
					  }
					  // unhold after consult gets transferFailed.
					  unhold();
					} catch (ContactInactiveException callDroppedEx) {
						if (jtapiLog.isEnabled(LogLevels.DEBUG))
						  jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");		
						retEx = callDroppedEx;
					} catch (WFExecutionException e3) {
					  jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e3.detail, "failed to unhold the original call after the consult call gets "+Contact.Reason.toString(reason)});
					  if (checkPortForUnknownConn && e3.detail instanceof CiscoJtapiException) {
						CiscoJtapiException cje = (CiscoJtapiException) e3.detail;
						// For this error code the unhold failure is put down to leftover
						// connections, which are dropped again.
						if (cje.getErrorCode() == -1932787705) {
						  dropAnyConnections(false);
						}
					  }
					  retEx = e3;
					}
				  } finally {
					  transferRetries++;
					  if (transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					  } 
					  if (retEx != null && retEx instanceof ContactInactiveException) {
						throw (ContactInactiveException) retEx;
					  }
					  if (retEx != null && retEx instanceof WFExecutionException) {
						throw (WFExecutionException) retEx;
					  }
				  }
                    return retVal;
				}
				catch (Exception e)
				{
					// Any other consult failure gets the same cleanup as above. The finally block
					// counts the attempt even when unhold throws, and its own throw takes
					// precedence.
					synchronized (this) {
						if (consultObsAvailable) {
							msgq.post(new InterruptMessage());
						}
					}
					consultCall.removeObserver(consultObs);
					consultSession.removeMapping(consultCall.getCallID());
					synchronized (Port.this) {
					  try {
						consultCall.drop();
					  } catch (Exception e1) {
					  }
					}

					jtapiLog.log("CONSULT_FAILED", new Object[] {getIDs(), extn, e,"consult gets error "+getCCNExceptionDetails(e)});
					try {
					  call.transferFailed(extn, 7);
					  // unhold after consult gets transferFailed.
					  unhold();
					} finally {
					  transferRetries++;
					  if (transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					  }
					}

					return 3;
				}
				// The consult has connected. The observer is detached and the media ID cleared
				// before the transfer is completed on the consult call.
				waitForConsultState(consultCall, consultMsgQ, consultObs, consultSession, extn, timeout, connSuccCrit, msgq);
				consultCall.removeObserver(consultObs);
				consultCallMediaID = null;
				jtapiLog.debug(LogLevels.XDEBUG, "Set consultCallMediaID to null");
				switch (transfer(extn, consultCall, consultSession)) {
				case 0:
					return 0;
				default:
					// A failed completion counts as a retry. A success leaves the count as it is.
					transferRetries++;
					if (transferRetries > NUM_TRANSFER_RETRIES) {
						jtapiLog.log("MULT_XFER_FAIL", new Object[] {getIDs()});
						throw new WFExecutionException("Too many transfer failures");
					}
					return 3;
				}
			}
		}
	}
}
