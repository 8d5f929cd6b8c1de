package com.cisco.wf.subsystems.jtapi;

import com.cisco.channel.Listenable;
import com.cisco.contact.ContactInactiveException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.dialog.DialogChannel;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQTimeoutException;
import com.cisco.wfapi.WFExecutionException;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.media.MediaCallObserver;

public abstract class TAPIPortGroup extends JTAPICallControlGroup implements
		LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures {
 
	protected static Log jtapiLog;
	public class Port extends JTAPICallControlChannel implements Listenable {

		class InCallObserverImpl implements 
		InCallObserver,
		CallControlCallObserver,
		CiscoTerminalObserver,
		MediaCallObserver,
		CiscoSynchronousObserver {

			private DialogChannel dialogChannel = null;
			private boolean transferred = false;
			/**
			 * Every wait in this observer reads events from this queue.
			 */
			IMsgQ msgq;
			
			/**
			 * Waits first for the call to become active and then, if a dialog channel is set, for
			 * the media to start. Returns true only when every stage arrives in time.
			 */
			private boolean waitForCallAndMediaActive() 
					throws WFExecutionException {
				checkPreCondition("waiting for TermConnActive");
				boolean returnvalue = false;
				long timeout = SubsystemJTAPI.callAndMediaActiveTimeout;
				long origTimeout = timeout;
				Message msg = null;
				GenericMessageHandler gmh = new GenericMessageHandler(this,jtapiLog);
				long start = System.currentTimeMillis();
				if (jtapiLog.isEnabled(XDEBUG3))
					jtapiLog.debug(XDEBUG3,"InCallObsImpl:waitForCallAndMediaActive start: " +
							start + " callID: " + getCiscoCall());
				gmh.setMessages(new int[]{10});
				try {
					msg = gmh.handleMessages (timeout, this.msgq, true);
				} catch(ContactInactiveException e) {
					// Every wait calls Port.this.isAborted() before rethrowing
					// ContactInactiveException; new waits should keep that order.
					Port.this.isAborted();
					if (jtapiLog.isEnabled(XDEBUG3))
						jtapiLog.debug(XDEBUG3,"InCallObsImpl:waitForCallAndMediaActive CIE: dtime: " +
								(System.currentTimeMillis() - start) + " callID: "+ getCiscoCall());
					throw e;
				} catch(WFExecutionException e) {
					jtapiLog.log(
							"EVENT_NOT_RECEIVED", 
							new Object[]{getIDs(), "ACTIVE_EV"});
					if (jtapiLog.isEnabled(XDEBUG3))
						jtapiLog.debug(XDEBUG3,"InCallObsImpl:waitForCallAndMediaActive WFEE: dtime: " +
								(System.currentTimeMillis() - start) + " callID: "+ getCiscoCall());
					throw e;
				} catch (MsgQTimeoutException e) {
					jtapiLog.log(
							"EVENT_NOT_RECEIVED", 
							new Object[]{getIDs(), "ACTIVE_EV"});
					if (jtapiLog.isEnabled(XDEBUG3))
						jtapiLog.debug(XDEBUG3,"InCallObsImpl:waitForCallAndMediaActive TimeoutException: dtime: " +
								(System.currentTimeMillis() - start) + " callID: "+ getCiscoCall());
					return false;
				}
				// Any other message, including a null return, leaves returnvalue false.
				if (msg instanceof CallMessageActive) {
					long delta = System.currentTimeMillis() - start;
					if (timeout > delta) {
						timeout -= delta;
						// start is moved forward only so the later debug line reports time since
						// the Active event.
						start += delta;
						if (this.dialogChannel != null) {
							// The open-logical-channel phase gets only what is left of the budget,
							// but the RTP phases restart from the full origTimeout. Example:
							// timeout 5000 and Active after 1200 ms gives 3800 ms for the channel;
							// RTP input may then take up to 5000 ms, and if it took 2000 ms, RTP
							// output gets 3000 ms.
							Message waitMsg = waitForMediaActive(origTimeout, false, timeout);
							if (waitMsg instanceof MediaMessage) {
								returnvalue = true;
							}
							else {
								if (jtapiLog.isEnabled(XDEBUG3))
									jtapiLog.debug(XDEBUG3,"InCallObsImpl:waitForCallAndMediaActive TimeoutException: dtime: " +
											(System.currentTimeMillis() - start) + " callID: "+ getCiscoCall());
								if (jtapiLog.isEnabled(DEBUG))
									jtapiLog.debug(getIDs()+" Did not get RTP events.");
								returnvalue = false;
							}
						}
						else   returnvalue = true;
					} else  {
						// the whole timeout has already elapsed
						if (jtapiLog.isEnabled(XDEBUG3))
							jtapiLog.debug(XDEBUG3,"InCallObsImpl:waitForCallAndMediaActive timedout delay: "+
									delta + " exceeded timeout: " + timeout+ " callID: "+ getCiscoCall());
						returnvalue = false;
					}				
				}
				return returnvalue;		
			}
			
			/**
			 * Waits in turn for three media events, optionally accepting a connection failure at
			 * each step. Returns the final media message, a CallMessageFailed, or null on timeout
			 * or an unexpected message.
			 */
			private Message waitForMediaActive(long timeout, boolean waitForConnFailed,long cmolcTimeout) 
			throws WFExecutionException {
				checkPreCondition("waiting for media active" + 
										(waitForConnFailed?" or ConnFailed":"") + " events");
				Message msg = null;
				GenericMessageHandler gmh = new GenericMessageHandler(this,jtapiLog);
				if (this.dialogChannel != null) {
					// waits in turn for the open logical channel, RTP input started
					// and RTP output started events
					int [] msglist = new int [2];
					// Slot 0 stays 6 through all three phases, so a CallMessageFailed ends the
					// sequence early at any step. Only slot 1 moves from 21 to 18 to 17.
					if (waitForConnFailed) {
						msglist[0] = 6;
						msglist[1] = 21;
						gmh.setMessages(msglist);
					}
					else 
						gmh.setMessages(21); 
					try {
						msg = gmh.handleMessages(cmolcTimeout, this.msgq, true);
					} catch(ContactInactiveException e) {
						Port.this.isAborted();
						throw e;
					} catch(WFExecutionException e) {
						jtapiLog.log(
								"EVENT_NOT_RECEIVED", 
								new Object[] { 
										getIDs(), 
										"CISCO_MEDIA_OPEN_LOGICAL_CHANNEL_EV",
										e });
						throw e;
					} catch (MsgQTimeoutException e) {
						if (jtapiLog.isEnabled(DEBUG))
							jtapiLog.debug().
								append(getIDs()).
								append(" did not get CiscoMediaOpenLogicalChannelEv "+
										" event" + (waitForConnFailed?" nor ConnFailed event, ":", ")).
								append(e).
								flush();
						return null;
					}
					if (waitForConnFailed) {
						// With ConnFailed allowed, a CallMessageFailed is handed back at once so
						// the caller can tell a failed connection from a timeout.
						if (!(msg instanceof CallMessageFailed) && !(msg instanceof MediaMessageOpenLogicalChannel)) {
							if (jtapiLog.isEnabled(DEBUG))
								jtapiLog.debug().
									append(getIDs()).
									append(" waitForMediaActive gets an unexpected message ").
									append(msg.getDescription()).
									flush();
							return null;
						}
						else if (msg instanceof CallMessageFailed) {
							return msg;
						}
					}
					else 
						if (!(msg instanceof MediaMessageOpenLogicalChannel)) {
							if (jtapiLog.isEnabled(DEBUG))
								jtapiLog.debug().
									append(getIDs()).
									append(" waitForMediaActive gets an unexpected message ").
									append(msg.getDescription()).
									flush();
							return null;
						}
					// msg instanceof MediaMessageOpenLogicalChannel here!
					long start = System.currentTimeMillis();
					if (waitForConnFailed) {
						msglist[1] = 18;
						gmh.setMessages(msglist);
					}
					else 
						gmh.setMessages(18); 
					try {
						msg = gmh.handleMessages(timeout, this.msgq, true);
					} catch(ContactInactiveException e) {
						Port.this.isAborted();
						throw e;
					} catch(WFExecutionException e) {
						jtapiLog.log(
								"EVENT_NOT_RECEIVED", 
								new Object[] { 
										getIDs(), 
										"RTP_INPUT_STARTED_EV",
										e 
										});
						throw e;
					} catch (MsgQTimeoutException e) {
						if (jtapiLog.isEnabled(DEBUG))
							jtapiLog.debug().
								append(getIDs()).
								append(" did not get RTPInputStarted event"+ 
										(waitForConnFailed?" nor ConnFailed event, ":", ")).
								append(e).
								flush();
						return null;
					}
					if (waitForConnFailed) {
						if ((msg instanceof CallMessageFailed) == false && (msg instanceof MediaMessageRTPInputStarted) == false) {
							if (jtapiLog.isEnabled(DEBUG))
								jtapiLog.debug().
									append(getIDs()).
									append(" waitForMediaActive gets an unexpected message ").
									append(msg.getDescription()).
									flush();
							return null;
						}
						else if (msg instanceof CallMessageFailed) {
							// got CallMessageFailed
							return msg;
						}
					}
					else 
						if ((msg instanceof MediaMessageRTPInputStarted) == false) {
							if (jtapiLog.isEnabled(DEBUG))
								jtapiLog.debug().
									append(getIDs()).
									append(" waitForMediaActive gets an unexpected message ").
									append(msg.getDescription()).
									flush();
							return null;
						}
					// msg instanceof MediaMessageRTPInputStarted here!
					long delta = System.currentTimeMillis() - start;
					// If input start used up the whole shared budget, the output event is not
					// waited for at all.
					if (timeout <= delta) {
						// the whole timeout has already elapsed
						return null;
					}
					timeout -= delta;
					if (waitForConnFailed) {
						msglist[1] = 17;
						gmh.setMessages(msglist);
					}
					else 
						gmh.setMessages(17); 
					try {
						msg = gmh.handleMessages(timeout, this.msgq, true);
					} catch(ContactInactiveException e) {
						Port.this.isAborted();
						throw e;
					} catch(WFExecutionException e) {
						jtapiLog.log(
								"EVENT_NOT_RECEIVED", 
								new Object[] { 
										getIDs(), 
										"RTP_OUTPUT_STARTED_EV",
										e 
										});
						throw e;
					} catch (MsgQTimeoutException e) {
						if (jtapiLog.isEnabled(DEBUG))
							jtapiLog.debug().
								append(getIDs()).
								append(" did not get RTPOutputStarted event" +
										(waitForConnFailed?" nor ConnFailed event, ":", ")).
								append(e).
								flush();
						return null;
					}
					
					// A CallMessageFailed in this last phase is not returned here but falls
					// through to the final return, so callers must test the type and not just for
					// non-null.
					if (waitForConnFailed) {
						if ((msg instanceof CallMessageFailed) == false && (msg instanceof MediaMessageRTPOutputStarted) == false) {
							if (jtapiLog.isEnabled(DEBUG))
								jtapiLog.debug().
									append(getIDs()).
									append(" waitForMediaActive gets an unexpected message ").
									append(msg.getDescription()).
									flush();
							return null;
						}
					}
					else 
						if ((msg instanceof MediaMessageRTPOutputStarted) == false) {
							if (jtapiLog.isEnabled(DEBUG))
								jtapiLog.debug().
									append(getIDs()).
									append(" waitForMediaActive gets an unexpected message ").
									append(msg.getDescription()).
									flush();
							return null;
						}
				}
				// The result is null when there is no dialogChannel, because no wait is made.
				return msg;		
			}
			
			private boolean waitForTermConnHeldState(long timeout, boolean remove) 
					throws WFExecutionException {
				// Fails before waiting if the precondition for this state does not hold.
				checkPreCondition("waiting for TermConnHeld state");
				boolean returnvalue = false;
				Message msg = null;   
				GenericMessageHandler gmh = new GenericMessageHandler(this,jtapiLog);
				gmh.setMessages(9);
				try {
					// With remove false the held event stays queued for a later reader.
					msg = gmh.handleMessages(timeout, this.msgq, remove);
				} catch(ContactInactiveException e) {
					Port.this.isAborted();
					throw e;
				}catch (WFExecutionException e) {
					throw e;
				}catch (MsgQTimeoutException e) {
					if (jtapiLog.isEnabled(DEBUG))
						jtapiLog.debug(getIDs()+" did not get HELD event");
					returnvalue = false;
				} 
				if (msg instanceof CallMessageHeld) {
					returnvalue = true;
				}
				return returnvalue;			
			}


			/**
			 * Unlike the other waits, this reads msgq directly, skips checkPreCondition and never
			 * throws. A timeout or an unexpected message gives false.
			 */
			private boolean waitForCallFinalState(long timeout,boolean remove) {
				boolean returnvalue = false;
				int [] msg_id = new int[1];
				msg_id[0] = 19;
				Message msg = null;
				try {
					if (remove)
						msg = this.msgq.read(msg_id, timeout);
					else
						msg = this.msgq.peek(msg_id, timeout);
				} catch (MsgQTimeoutException e) {
					if (jtapiLog.isEnabled(DEBUG))
						jtapiLog.debug(getIDs()+" did not get CALL ENDED event within "+
										timeout+" milliseconds ",e);
					msg = null;
					// A timeout clears the transferred flag. The second wait does the same.
					this.transferred = false;
				}
				if (msg instanceof CallMessageEnded) {
					returnvalue = true;
				} else if(msg != null) {
					Message savedMsg = msg;
					if (jtapiLog.isEnabled(DEBUG))
						jtapiLog.debug().
							append(getIDs()).
							append(" waitForCallFinalState ERROR: unexpected ").
							append(msg).
							append("=").
							append(msg.getDescription()).
							append("[").
							append(msg.getID()).
							append("] ").
							append(", will be removed and waitForCallFinalState again").
							flush();
					// In remove mode the unexpected type is taken off the queue so the second read
					// can reach the ended message. The saved message is posted back afterwards, so
					// it is not lost. In peek mode nothing is removed, and the second peek may see
					// the same message again.
					if (remove)
						this.msgq.removeType(msg.getID());
					// This second attempt waits another full timeout, so this method can block for
					// up to twice the timeout.
					try {
						if (remove)
							msg = this.msgq.read(msg_id, timeout);
						else
							msg = this.msgq.peek(msg_id, timeout);
					} catch (MsgQTimeoutException e) {
						if (jtapiLog.isEnabled(DEBUG))
							jtapiLog.debug(getIDs()+" did not get CALL ENDED event within "+
											timeout+" milliseconds ",e);
						msg = null;
						this.transferred = false;
					}
					if (msg instanceof CallMessageEnded) {
						returnvalue = true;
						if (remove)
							this.msgq.post(savedMsg);
					} else if(msg != null) {
						if (jtapiLog.isEnabled(DEBUG))
							jtapiLog.debug().
								append(getIDs()).
								append(" waitForCallFinalState second ERROR: unexpected ").
								append(msg).
								append("=").
								append(msg.getDescription()).
								append("[").
								append(msg.getID()).
								append("] ").
								append(", giving up and returning ").
								append(returnvalue).
								flush();
						if (remove) {
							this.msgq.post(savedMsg);
							this.msgq.post(msg);
						}
					}
				}

				return returnvalue;			
			}
			

			private Message waitForSourceConnEstablishedState(long timeout) 
					throws WFExecutionException {
				checkPreCondition("waiting for ConnEstablished state");
				Message msg = null;
				GenericMessageHandler gmh = new GenericMessageHandler(this,jtapiLog);
				
				int [] msglist = new int [2];
				msglist[0] = 6;
				msglist[1] = 5;
				gmh.setMessages(msglist);
						
				try {
					msg = gmh.handleMessages(timeout, this.msgq,true);
				} catch(ContactInactiveException e) {
					Port.this.isAborted();
					throw e;
				}catch (WFExecutionException e) {
					throw e;
				}catch (MsgQTimeoutException e) {
					if (jtapiLog.isEnabled(DEBUG))
						jtapiLog.debug(getIDs()+" did not get CONN_ESTABLISHED event");
					msg = null;
				} 
				// Only CallMessageFailed or CallMessageEstablished is returned; any other message
				// becomes null, just like a timeout.
				if (!(msg instanceof CallMessageFailed) && !(msg instanceof CallMessageEstablished))
				{
				  msg = null;
				} 
				
				return msg;			
				
			}


			private Message waitForDestConnFailedOrConnected(long timeout, boolean waitForDestConnected) 
			throws WFExecutionException {
				checkPreCondition("waiting for Destination" + 
										(waitForDestConnected?" ConnEstablished or":"") + " ConnFailed");
				Message msg = null;
				GenericMessageHandler gmh = new GenericMessageHandler(this,jtapiLog);
				if(waitForDestConnected) {
					int[] msglist = new int[2];
					msglist[0] = 6;
					msglist[1] = 10;
					gmh.setMessages(msglist);
				} 
				else 
					gmh.setMessages(6);		
				
				try {
					msg = gmh.handleMessages(timeout, this.msgq,true);
				} catch(ContactInactiveException e) {
					Port.this.isAborted();
					throw e;
				}catch (WFExecutionException e) {
					throw e;
				}catch (MsgQTimeoutException e) {
					if (jtapiLog.isEnabled(DEBUG))
						jtapiLog.debug(getIDs()+" did not get destination" +
										(waitForDestConnected?" CONN_ESTABLISHED nor":"") +
										" CONN_FAILED event");
					msg = null;
				} 
				// When the destination may connect, a CallMessageActive also counts. Otherwise
				// only CallMessageFailed is returned.
				if (waitForDestConnected) {
					if (!(msg instanceof CallMessageFailed) && !(msg instanceof CallMessageActive))
						msg = null;
				} else 
					if (!(msg instanceof CallMessageFailed))
						msg = null;
				return msg;						
			}
			
			/**
			* @param timeout 
			* @param remove whether to remove message or not
			* @return Message either a TransferEnded or a ConferenceEnded message, or null
			*/
			private Message waitForCompletionOfXferOrConf(long timeout, boolean remove) 
					throws WFExecutionException {
				checkPreCondition("waiting for Completion of Transfer or Conference");
				Message msg = null;
				GenericMessageHandler gmh = new GenericMessageHandler(this,jtapiLog);
				int [] msglist = new int[2];
				msglist[0] = 14;
				msglist[1] = 15;
				gmh.setMessages(msglist);								
				try {
					msg = gmh.handleMessages(timeout,this.msgq,remove);
				} catch(MsgQTimeoutException e) {
					if (jtapiLog.isEnabled(DEBUG))
						jtapiLog.debug(getIDs()+" did not get TRANSFER_END nor CONF_END event");
					msg = null;
				} catch(ContactInactiveException e) {
					Port.this.isAborted();
					throw e;
				} catch(WFExecutionException ex) {
					throw ex;
				}
							
				// Anything other than the two end messages is reported as null, the same as a
				// timeout.
				if (!(msg instanceof CallMessageTransferEnded) && !(msg instanceof CallMessageConferenceEnded))
				{
				  msg = null;
				} 
				
				return msg;			
				
			}
		} 
		
	} 
}
