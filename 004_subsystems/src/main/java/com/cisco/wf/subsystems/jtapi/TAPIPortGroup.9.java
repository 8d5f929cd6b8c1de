package com.cisco.wf.subsystems.jtapi;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.Listenable;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.dialog.DTMFReceiver;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.RTPDialogChannel;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoCallEv;
import com.cisco.jtapi.extensions.CiscoCallID;
import com.cisco.jtapi.extensions.CiscoConferenceEndEv;
import com.cisco.jtapi.extensions.CiscoConferenceStartEv;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.jtapi.extensions.CiscoTransferEndEv;
import com.cisco.jtapi.extensions.CiscoTransferStartEv;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wfapi.WFExecutionException;
import java.util.ArrayList;

import javax.telephony.Address;
import javax.telephony.Connection;
import javax.telephony.InvalidStateException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlConnection;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.media.MediaCallObserver;
import javax.telephony.media.MediaTerminalConnection;

public abstract class TAPIPortGroup extends JTAPICallControlGroup
	implements LogLevels, LogRealTimeFailures, Mnemonics,
	LogCTIPortGroupFailures {



	protected static Log jtapiLog;



	public class Port extends JTAPICallControlChannel implements Listenable {



		InCallObserverImpl inCallObs = null;
		CallImpl call = null;

	        /**
	         * Set while a transfer is started on this port; accept then keeps the route when the
	         * connection is already gone.
	         */
	        private boolean transferStart = false;
		/**
		 * Set when accept found the connection disconnected during a transfer on this port.
		 */
		private boolean acceptFailed = false;
		/**
		 * Transfer and conference events that arrive before accept; accept replays and clears
		 * them.
		 */
		private ArrayList notProcessedEventList = new ArrayList();


		private class AddressCallObserver implements CallControlCallObserver,
                                CiscoTerminalObserver, CiscoSynchronousObserver {


			/**
			 * Returns 0 when the connection was accepted, and -1 on any failure after the call has
			 * been rejected or left to a transfer in progress.
			 */
			@edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Old Code", value = "REC_CATCH_EXCEPTION")
			private int
			accept(CiscoCall call, CallControlConnection connection,
					Route route, CiscoCallEv callEv) {
				// "?" is logged when the port has no call yet.
				String origCallId = "?";
				// The port's current call is read once, and that same value is used for the whole
				// accept.
				CallImpl c = Port.this.call;
				if (c != null){
					origCallId = String.valueOf(c.getId());
				}
				String concatId = "CallID:" + origCallId + 
					" MediaId:" + call.getCallID();

				// The observer swap, the accept and the replay of queued events run while holding
				// the port's lock, so other code that locks the port never sees them half done.
				synchronized (Port.this) {
				long beforeAcceptTimer = 0;
				if (jtapiLog.isEnabled(XDEBUG5)) {
					beforeAcceptTimer = System.currentTimeMillis();
				}
				// The in-call observer is added before this address observer is removed, so the
				// call always has an observer for this port.
				InCallObserverImpl inObs =
					new InCallObserverImpl(call, Port.this.call, route);
				try {
					call.addObserver(inObs);
					setInCallObserver(inObs, connection);
					call.removeObserver(this);
				}
				catch(Exception e) {
					jtapiLog.log("UNABLE_ADD_CALL_OBSERVER", 
							     new Object[] {concatId, "ACCEPT", e});
					// With a port call present, a disconnect is tried first; only if it throws is
					// the call marked rejected and the route released here.
					if (inObs != null && c != null) {
						try {
							c.rejecting(21);
							inObs.disconnectCall(0);
				
						} catch (WFExecutionException ee) {
							c.rejected(21);
							route.release(Port.this);
						}
					} else if (c != null) {
					
						c.rejected(21);
						route.release(Port.this);
					
					}
					
                	if (jtapiLog.isEnabled(DEBUG)) {
                		jtapiLog.debug()
                			.append("CallID: " + origCallId +
                				", MediaID: " + call.getCallID() +
                				" AddressCallObserver, CTI Route Point: " + route.getNumberStr() + 
                            " Number of current sessions: " + route.getNumActivePorts())
                            .flush();
                	}
					return -1;
				}

				try {
					connection.accept();

					if (jtapiLog.isEnabled(XDEBUG5)) {
						c.afterAcceptTimer = System.currentTimeMillis();
						c.setConnAcceptTime(
							c.afterAcceptTimer - beforeAcceptTimer);
					}
					// Cause 505 forces arrival type 14, which the log reports as a blind transfer;
					// a call already of type 14 is left as is.
					if(callEv.getCiscoCause()== 505 && 
					   c.getArrivalType() != 14  ) {
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug(DEBUG)
								.append(concatId)
								.append(" changing the arrival type from ")
								.append(CallContact.Arrival.toString(c.getArrivalType()))
								.append(" to BLIND TRANSFER")
								.flush();
						}
						c.arrivalType = 14;
					}
					/*
					 * Process the transfer and conference events that were
					 * queued on this port before the connection was accepted.
					 */
					ArrayList eventsToBeProcessed = Port.this.notProcessedEventList;
					// Only transfer and conference start and end events are replayed, and only
					// when their original or final call matches this call. Others are logged and
					// skipped.
					if(eventsToBeProcessed.size() > 0) {
						if (jtapiLog.isEnabled(DEBUG)) {
							jtapiLog.debug(DEBUG)
								.append("POSTevDbg: Original Call = "+origCallId+", CallId = "+call.getCallID()+" eventsToBeProcessed = " + eventsToBeProcessed)
								.flush();
						}
						for(int i=0; i < eventsToBeProcessed.size(); i++) {
							try {
								// Each event ID below is cast to the event class named in its
								// branch; a mismatched ID would throw and be caught below.
								CiscoCallEv ev = (CiscoCallEv)eventsToBeProcessed.get(i);
								CiscoCallID s_origCid = null;
								CiscoCallID s_finalCid = null;
								String s_event = "";
								switch (ev.getID()) {
								case 1073754118:
									s_event = "CiscoTransferStartEv";
									s_origCid = ((CiscoCall)((CiscoTransferStartEv)ev).getTransferredCall()).getCallID();
									s_finalCid = ((CiscoCall)((CiscoTransferStartEv)ev).getFinalCall()).getCallID();
									break;
								case 1073754117:
									s_event = "CiscoTransferEndEv";
									s_origCid = ((CiscoCall)((CiscoTransferEndEv)ev).getTransferredCall()).getCallID();
									s_finalCid = ((CiscoCall)((CiscoTransferEndEv)ev).getFinalCall()).getCallID();
									break;
								case 1073754115:
									s_event = "CiscoConferenceStartEv";
									s_origCid = ((CiscoCall)((CiscoConferenceStartEv)ev).getConferencedCall()).getCallID();
									s_finalCid = ((CiscoCall)((CiscoConferenceStartEv)ev).getFinalCall()).getCallID();
									break;
								case 1073754114:
									s_event = "CiscoConferenceEndEv";
									s_origCid = ((CiscoCall)((CiscoConferenceEndEv)ev).getConferencedCall()).getCallID();
									s_finalCid = ((CiscoCall)((CiscoConferenceEndEv)ev).getFinalCall()).getCallID();
									break;

								default:
									if (jtapiLog.isEnabled(DEBUG)) {
										jtapiLog.debug(DEBUG)
											.append("POSTevDbg: Original Call = "+origCallId+", CallId = "+call.getCallID()+"Recevied a different and will not post it  " + ev.getID())
											.flush();
									}
									continue;
								}
								if (jtapiLog.isEnabled(DEBUG)) {
									jtapiLog.debug(DEBUG)
										.append("POSTevDbg: Original Call = "+origCallId+", CallId = "+call.getCallID()+" Event that needs to be posted = "+s_event+" Event was meant for call: OrigEventCall:" + s_origCid + ", FinalEventCall:"+s_finalCid).flush();
								}
								if((call.getCallID() == s_origCid) || (call.getCallID() == s_finalCid)) {
									if (jtapiLog.isEnabled(DEBUG)) {
										jtapiLog.debug(DEBUG)
											.append("POSTevDbg: Original Call = "+origCallId+", CallId = "+call.getCallID()+"POSTING event = "+s_event+" Because event was  meant for current call. Event Calls: OrigEventCall:" + s_origCid + 
													", FinalEventCall:"+s_finalCid).flush();
									}
									inObs.processCiscoCallEv(ev);
								}
								else {
									if (jtapiLog.isEnabled(DEBUG)) {
										jtapiLog.debug(DEBUG)
											.append("POSTevDbg: Original Call = "+origCallId+", CallId = "+call.getCallID()+"Will NOT post event = "+s_event+" Because event was not meant for current call. Event Calls: OrigEventCall:" + s_origCid + 
													", FinalEventCall:"+s_finalCid).flush();
									}
								}
							}
							catch(Exception e) {
								if (jtapiLog.isEnabled(DEBUG)) {
									jtapiLog.debug(DEBUG)
										.append("POSTevDbg: Original Call = "+origCallId+", CallId = "+call.getCallID()+"Exception Postingev   = " +e.toString()).flush();
								}
							}
						}
						// The queue is cleared only after a successful accept, so each queued
						// event is replayed once.
						eventsToBeProcessed.clear();
					}
					return 0;
				}
				catch (InvalidStateException e) {
					int connState = connection.getState();
					boolean transferStartOnPort = Port.this.transferStart;
					// States 89 and 52 are handled as a connection that is already disconnected.
					if (connState == 89 || 
							connState == 52) {

						StringBuffer errorMsgBuff = 
							new StringBuffer(e.toString() +
								", connection is already in DISCONNECTED state");

						// During a transfer started on this port, the failure is only recorded and
						// the observer removed; the route stays held.
						if (transferStartOnPort) {
							acceptFailed = true;
							call.removeObserver(inObs);

							if (jtapiLog.isEnabled(DEBUG)) {
									jtapiLog.debug(DEBUG)
									.append("Original Call = "+origCallId+", CallId = "+call.getCallID()+errorMsgBuff.toString());
							}

						} else {    
							jtapiLog.log("REJECT_CALL",
									new Object[] {origCallId, call.getCallID(),
											errorMsgBuff.toString()});
						}
					}
					else {
						jtapiLog.log("CALL_CONTROL_INVAL_STATE", 
								new Object[] {concatId, "ACCEPT", connState});
					}

					/*
					 * clean up the call unless a transfer was started on this port
					 */
					if(!transferStartOnPort) {
						call.removeObserver(inObs);
						route.release(Port.this);
						if (c != null){
							c.rejected(17);
						}
					}

					// Logs the total setup time as selectRoute + redirect + offered + accept. For
					// example, 2300 + 100 + 50 + 30 = 2480 ms, and it is flagged because
					// selectRoute is over 2200 ms.
					if (jtapiLog.isEnabled(XDEBUG5)) {
						c.setConnAcceptTime(System.currentTimeMillis() -
								beforeAcceptTimer);
						long selRouteTime = c.getSelectRouteTime();
						long redirectTime = c.getConnRedirectTime();
						long acceptTime = c.getConnAcceptTime();
						jtapiLog.debug(XDEBUG5)
							.append(concatId)
							.append(" timeout")
							.append(", ")
							.append("[selectRoute:")
							.append(selRouteTime)
							.append("]")
							.append("+")
							.append("[conn.redirect:")
							.append(redirectTime)
							.append("]")
							.append("+")
							.append("[offered:")
							.append(c.connOfferedTime)
							.append("]")
							.append("+")
							.append("[conn.accept:")
							.append(acceptTime)
							.append("]")
							.append("=")
							.append(selRouteTime + 
									redirectTime + 
									acceptTime + 
									c.connOfferedTime)
							.append( (selRouteTime > 2200) ? " ms, selectRoute over 2200 ms" : " ms")
							.flush();
					}
					return -1;
				}
				catch (Exception e) {
					// Unlike the invalid-state case, this cleanup runs whether or not a transfer
					// started.
					jtapiLog.log("CALL_CONTROL_EXCEPTION", 
							new Object[] {concatId, "ACCEPT", getCCNExceptionDetails(e), e});
						call.removeObserver(inObs);
						route.release(Port.this);
						if (c != null){
							c.rejected(17);
						}

						if (jtapiLog.isEnabled(XDEBUG5)) {
							c.setConnAcceptTime(System.currentTimeMillis() -
									beforeAcceptTimer);
							long selRouteTime = c.getSelectRouteTime();
							long redirectTime = c.getConnRedirectTime();
							long acceptTime = c.getConnAcceptTime();
							jtapiLog.debug(XDEBUG5)
								.append(concatId)
								.append(" timeout")
								.append(", ")
								.append("[selectRoute:")
								.append(selRouteTime)
								.append("]")
								.append("+")
								.append("[conn.redirect:")
								.append(redirectTime)
								.append("]")
								.append("+")
								.append("[offered:")
								.append(c.connOfferedTime)
								.append("]")
								.append("+")
								.append("[conn.accept:")
								.append(acceptTime)
								.append("]")
								.append("=")
								.append(selRouteTime +
									redirectTime + 
									acceptTime + 
									c.connOfferedTime)
								.append( (selRouteTime > 2200) ? " ms, selectRoute over 2200 ms" : " ms")
								.flush();
						}
						return -1;
				}
				}
			}
		}// end of AddressCallObserver

		//***************** InCallObserver implementation ******************



		class InCallObserverImpl
			implements InCallObserver, CallControlCallObserver,
			CiscoTerminalObserver, MediaCallObserver, CiscoSynchronousObserver {




			//*********************** variables ***************************


			private CiscoCall ciscoCall;
			private CiscoCall ciscoConsultCall = null;
			final CallImpl call;
			private final Route route;

			private String reasonCode = null;

			private Connection connectionObject = null;
			private Terminal termObject = null;
			private TerminalConnection termConnObject = null;
			private ApplicationTask task = null;
			private boolean wfInvoked = false; // Has Wf been invoked on this call?

			boolean transferStart = false; 
			boolean conferenceStart = false;


			private int termConnState = 0;


			private DialogChannel dialogChannel = null;
			private RTPDialogChannel.Controller rtpController = null;
			private DTMFReceiver dtmfInReceiver = null;
			/**
			 * Digits sent out through the call; a WFExecutionException is wrapped as a
			 * ChannelExecutionException for this port.
			 */
			private DTMFReceiver dtmfOutReceiver = new DTMFReceiver() {

				@Override
					public void injectDTMF(String digits) throws ApplicationException {
						try {
							sendDtmfDigits(digits);
						}
						catch (ChannelExecutionException e) {
							// Rethrown as is, so it is not wrapped a second time.
							throw e;
						}
						catch (WFExecutionException e) {
							throw new ChannelExecutionException(getContact(), Port.this,
									e.getMessage(), e);
						}
					}
			};

			private boolean answered = false;
			private boolean disconnected = false;
			private boolean connDropped = false;
			private boolean aborted = false;
			private boolean transferred = false;
			private boolean cleaned = false;

			private boolean consultObsAvailable = false;

			IMsgQ msgq;

			private volatile String destSnum = null;


			private boolean outCall = false;

			


			//********************* constructors ***********************


			/**
			 * Default constructor. Use it to create an instance of a null
			 * observer.
			 */
			private InCallObserverImpl() {
				// A null observer holds no calls or route, only its own message queue.
				ciscoCall = null;
				ciscoConsultCall = null;
				call = null;
				route = null;
				msgq = new MsgQ();
			}


			private InCallObserverImpl(CiscoCall ciscoCall, CallImpl Call,
					Route route) {
				// A real observer needs a Cisco call; the port call and route may be null.
				if (ciscoCall == null) {
					throw new IllegalArgumentException(
							"invalid null Cisco call");
				}
				this.ciscoCall = ciscoCall;
				ciscoConsultCall = null;
				call = Call;
				this.route = route;
				msgq = new MsgQ();

			}



			//********************* InCallObserver impl ********************



			@Override
				public IMsgQ
				getMsgQ() {
					return msgq;
				}

			@Override
				public void
				setMsgQ(IMsgQ msgq) {
					this.msgq = msgq;
				}


			final Address getJTAPICalledAddress() {
				return call.getDialedAddress();
			}


			private final CiscoCall
			getCiscoCall() {
				return ciscoCall;
			}
			
			private void
			setCiscoCall(CiscoCall c) {
				// while the call is active the previous Cisco call is kept as the consult call
				if (call.isActive()) {
					ciscoConsultCall = ciscoCall;
				}
				ciscoCall = c;
				// The global id changes only for a non-null call, but the port call is always
				// given the new Cisco call, even null.
				if (c != null) {
					call.setGlobalId(c.getCallID());
				}
				call.setCiscoCall(c);
			}


			private CallControlTerminalConnection
			getCallControlTerminalConnectionObject() {
				// Null when no terminal connection is set or it is not of this type; the same
				// holds for the two getters below.
				return !(termConnObject instanceof CallControlTerminalConnection) ?
					null :
					(CallControlTerminalConnection) termConnObject;
			}


			private CallControlConnection
			getCallControlConnectionObject() {
				return !(connectionObject instanceof CallControlConnection) ?
					null :
					(CallControlConnection) connectionObject;
			}


			private MediaTerminalConnection
			getMediaTerminalConnectionObject() {
				return !(termConnObject instanceof MediaTerminalConnection) ?
					null :
					(MediaTerminalConnection) termConnObject;
			}


			private void
				checkPreCondition(String action)
				throws WFExecutionException
				{
					// A terminal connection in state 5 counts as dropped before the action runs.
					if(termConnState == 5) {
						handleDroppedCall(" call dropped before "+ action);
					}
				}


			private void
				checkPostCondition(boolean condition, String logMsg)
				throws WFExecutionException
				{
					if(condition) {
						handleDroppedCall(logMsg);
					}
				}


			private void
				handleDroppedCall(String logMsg)
				throws WFExecutionException
				{
					if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() + logMsg);
					}
					// Waits up to 5000 ms for the call to reach its final state before deciding.
					waitForCallFinalState(5000L, true);

					Port.this.isAborted();

					// Throws while the port is idle or still bound to this call; if the port was
					// already reused for another call, it only logs.
					if (Port.this.getState() == Channel.IDLE || 
							Port.this.inCallObs.getCall() == getCall()) {
						throw new WFExecutionException(getIDs() + logMsg +
								", but we haven't received Dropped ev");
					}

					else if (jtapiLog.isEnabled(DEBUG)) {
						jtapiLog.debug(getIDs() +
								"handleDroppedCall():Port is already " +
								"reused for other call: " + Port.this +
								"new call: " + Port.this.getInCallObserver() +
								" old call: " + getCiscoCall());
					}
				}


			/*
			 * For causes 1 to 3 waits for the media to become active
			 * before returning the cause.
			 */
			private int
				handleTransferFailure(int cause)
				throws WFExecutionException
				{
					// Causes other than 1 to 3 return at once.
					switch (cause) {
						case 1:
						case 2:
						case 3:
							Message waitMsg = waitForMediaActive(
									SubsystemJTAPI.callAndMediaActiveTimeout, false, SubsystemJTAPI.callAndMediaActiveTimeout);
							// The cause is returned the same either way; the wait only delays the
							// return.
							if(waitMsg instanceof MediaMessage) {
								return cause;
							}

					}


					return cause;
				}


			/**
			 * Returns true if Call & Media are active, false otherwise.
			 * @param timeout not used
			 * @return
			 * @throws WFExecutionException
			 */
			private boolean
				waitForCallAndMediaActive(long timeout)
				throws WFExecutionException
				{
					return waitForCallAndMediaActive();
				}



		} // end of class Port.InCallObserverImpl



	}// end of TAPIPortGroup.Port



} // end of TAPIPortGroup
