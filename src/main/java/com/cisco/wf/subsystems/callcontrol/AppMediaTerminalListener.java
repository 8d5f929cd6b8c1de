/*
 * Bridges media-terminal events to the call's RTP controller and port message queue, and sends
 * outbound DTMF for the call. Each event handler counts itself in AppCallListener's executor
 * counter. It then hands the work to the port's queued executor under a key built from the event
 * type and port id. The task runs synchronized on the port and lowers the counter in its finally
 * block. A media-started event for the remote terminal sets the RTP destination and records that
 * terminal's DTMF payload type. A later started event for the app's own terminal sets the RTP
 * source from udpPort and that recorded payload, so setUdpPort and the remote event should come
 * first. DTMF received from the terminal is checked, posted to the port queue and injected into
 * the call's DTMF receiver. sendDtmfDigits instead runs on the caller's thread.
 */
package com.cisco.wf.subsystems.callcontrol;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationTask;
import com.cisco.dialog.RTPDialogChannel;
import com.cisco.jasmin.Connection;
import com.cisco.jasmin.MediaTerminal;
import com.cisco.jasmin.MediaTerminalListener;
import com.cisco.jasmin.events.DTMFReceivedEvent;
import com.cisco.jasmin.events.DTMFSentEvent;
import com.cisco.jasmin.events.MediaStartedEvent;
import com.cisco.jasmin.events.MediaStoppedEvent;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.callcontrol.msg.CallMessageDtmfDigit;
import com.cisco.wf.subsystems.callcontrol.msg.MediaMessageRTPInputStarted;
import com.cisco.wf.subsystems.callcontrol.msg.MediaMessageRTPOutputStarted;
import com.cisco.wf.subsystems.obj.WFInvalidStateException;
import com.cisco.wfapi.WFExecutionException;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.StringTokenizer;

public class AppMediaTerminalListener implements MediaTerminalListener,
		LogLevels, LogRealTimeFailures, Mnemonics {
	/**
	 * The call whose events this listener serves; the port, media terminals, dialog channel and
	 * RTP controller are all fetched from it each time they are needed.
	 */
	private CallImpl appCall = null;
	GenericCallControlGroup gccg = null;
	/**
	 * Static, yet assigned by every constructor from its group, so all instances log to the log of
	 * the most recently built listener's group.
	 */
	protected static Log ccLog = null;
	/**
	 * Local UDP port put into the inbound RTP properties when the app's own terminal starts media;
	 * stays 0 until setUdpPort is called.
	 */
	private int udpPort = 0;
	String destSnum = "";
	/**
	 * DTMF payload type of the matching remote connection's terminal, written by a remote
	 * media-started task and read by a later local one; it is 0 if no remote start has been
	 * handled.
	 */
	private int mRemoteDTMFPayload;

	/**
	 * Always throws, so a listener can only be built with a call and its group.
	 */
	public AppMediaTerminalListener() {
		throw new IllegalStateException();
	}

	public AppMediaTerminalListener(CallImpl call, GenericCallControlGroup gccg) {
		this.appCall = call;
		this.gccg = gccg;
		this.ccLog = gccg.ccLog;
	}

	public void onMediaStarted(MediaStartedEvent event) {
		if (ccLog.isEnabled(XDEBUG2)) {
			ccLog
					.debug("Received appMediaTerminalListener.onMediaStarted request, queuesize= "
							+ AppCallListener.numEventsInExecutorValue()
							+ ", " + appCall.getCallID());
		}

		final MediaTerminal mt = event.getMediaTerminal();
		final Port port = appCall.getPort();

		// for outbound signalling we should have a dialog channel
		if (appCall.getDialogChannel() == null) {
			if (ccLog.isEnabled(XDEBUG2)) {
				ccLog.debug("call with callID" + appCall.getId()
						+ " had no dialog channel assigned!");
			}
			return;
		}

		try {

			// Raised before queuing; the queued task's finally block lowers it again, including on
			// every early return inside the task.
			AppCallListener.incNumEventsInExecutor();
			appCall.getPort().queuedExecutor.execute("RTP_STARTED"
					+ port.getId(), new Runnable() {
				public void run() {

					try {
						// Locking the port serialises this task with the other handlers' tasks for
						// the same port, which share mRemoteDTMFPayload and the port queue.
						synchronized (port) {

							// True only when the event's terminal is the app's own terminal; that
							// selects source (input) setup, and any other terminal selects
							// destination (output) setup.
							boolean bLocal = mt.equals(appCall
									.getAppMediaTerminal());

							if (ccLog
									.isEnabled(com.cisco.log.LogLevels.XDEBUG2)) {
								ccLog.debug().append(port.getIDs()).append(
										", GCID=").append(appCall.getCallID())
										.append(", onMediaStarted for").append(
												bLocal ? " local " : " remote ")
										.append("MT=" + mt).flush();
							}

							// For the remote leg, find the DN of the connection
							// whose media terminal raised the event. Events for
							// a route point DN are ignored.
							if (!bLocal) {
								Connection conns[] = appCall
										.getObjectCall()
										.getConnections();

								Iterator rpIter = gccg.getRoutes();

								// find the DN of the connection matching the event's media terminal.
								String mtEventDN = null;

								// Linear search over the call's connections for the one whose
								// media terminal equals the event's; the first match gives both
								// the DN and the remote DTMF payload type.
								for (int q = 0; q < conns.length; q++) {
									
									if (((MediaTerminal) event.getMediaTerminal())
											.equals(conns[q]	
													.getMediaTerminal())) {
										mtEventDN= conns[q].getLine().getDN();
										 mRemoteDTMFPayload = ((MediaTerminal) conns[q].getMediaTerminal()).getDTMFPayloadType();
										if (ccLog.isEnabled(LogLevels.XDEBUG2))
														ccLog
																.debug("onMediaStarted: found matching connection DN to the media event: "
																		+ mtEventDN
																		+ ", "
																		+ appCall
																				.getCallID());
										break;
									}

								}

								/* check if the mtEventDN is null.. then its an error */
								if (mtEventDN == null) {
									ccLog
											.log(
													"MEDIAEVENT_DN_NOTFOUND",
													new Object[] { event });
									return;
								}

								// Compares the call's calling number with the outbound route's
								// number string; when they match, the route scan below is skipped
								// and the media is always set up.
								boolean outBoundCalling = appCall
										.getCallingNumber().equals(
												gccg.getOutBoundRoute()
														.getNumberStr());

								if (!outBoundCalling) {

									boolean bFound = false;
									// Walks the group's routes in iterator order and stops at the
									// first route whose number equals the outbound route's number,
									// which lets the event through. A route matching the event DN
									// ends the task instead. Example: routes [2000, outbound 3000]
									// and event DN 2000 give a return. Routes [3000, 2000] with
									// the same DN stop at 3000 and go on to set the destination.
									for (Route currRP; !bFound
											&& rpIter.hasNext();) {
										currRP = (Route) rpIter.next();

										if (currRP.getNumberStr().equals(
												gccg.getOutBoundRoute()
														.getNumberStr())) {
											if (ccLog
													.isEnabled(LogLevels.XDEBUG2))
												ccLog
														.debug("onMediaStarted: media started event DN matches an outbound route: "
																+ mtEventDN
																+ ", "
																+ currRP
																+ ", "
																+ appCall
																		.getCallID());

											bFound = true;
											break;
										}

										if (mtEventDN.equals(currRP
												.getNumberStr())) {
											bFound = true;
											if (ccLog
													.isEnabled(LogLevels.XDEBUG2))
												ccLog
														.debug("onMediaStarted: media started event DN is meant for a RP, so ignore this media event: "
																+ mtEventDN
																+ ", "
																+ appCall
																		.getCallID());
											return;
										}

									}
								} else { // the calling number is the outbound route
									if (ccLog.isEnabled(LogLevels.XDEBUG2))
										ccLog
												.debug("onMediaStarted: media started event DN matches an outbound route as a calling number: "
														+ mtEventDN
														+ ", "
														+ gccg
																.getOutBoundRoute()
																.getNumberStr()
														+ ", "
														+ appCall.getCallID());
								}

								MediaTerminal rtpOut;

								// rtp always sent
								rtpOut = mt;

								if (rtpOut != null
										&& appCall.getRtpController() != null) {
									InetAddress remoteAddr = null;
									try {
										// The remote host name must resolve before anything is
										// sent to the controller; if it does not, the failure is
										// logged and the destination is left unchanged.
										remoteAddr = InetAddress.getByName(rtpOut.getHost());
									} catch (UnknownHostException e) {
										ccLog.log("Unresolveable remote IP address, ",
												new Object[] { e });
										return;
									}
									
									// Outbound properties combine the remote terminal's port and
									// resolved address with its transmit hash, master and salt
									// keys, plus the codec and packet size shared by the
									// subsystem.
									OutProp outProp = new OutProp();
							      		outProp.setPort(rtpOut.getPort()); 
				                        		outProp.setAddress(remoteAddr);
				                        		outProp.setHashKey(mt.getTxHashKey());
								        outProp.setMasterKey(mt.getTxMasterKey());
								        outProp.setSaltKey(mt.getTxSaltKey());	
								        if (ccLog.isEnabled(XDEBUG2)) {
						                                ccLog.debug("AppMediaTerminalListener:onMediaStarted Output properties: HashKey " + mt.getTxHashKey());
								        }	
									outProp.setPayload(SubsystemCallControl.rtpCodecType);
									
									outProp.setSize(SubsystemCallControl.mediaPacketSize);
									if (ccLog.isEnabled(LogLevels.XDEBUG2))
										ccLog.debug("OnMediaStarted:outProp"
												+ outProp.toString());
									try {

										// The output-started message is posted only after
										// setDestination returns; any exception skips the post and
										// is only logged.
										appCall
												.getRtpController()
												.setDestination(outProp);
										
										port
												.getMsgQ()
												.post(
														new MediaMessageRTPOutputStarted());

									} catch (Exception e) {
										ccLog
												.log(
														"RTP_CONTROLLER_FAIL",
														new Object[] {
																appCall
																		.getDialogChannel()
																		.getClass(),
																new Integer(
																		appCall
																				.getId()),
																appCall
																		.getImplId(),
																appCall
																		.getContactClass(),
																appCall
																		.getType(),
																"Could not set destination. Error ",
																e });
									}
								} else { // no media terminal or rtp controller...
									if (ccLog.isEnabled(LogLevels.XDEBUG2))
										ccLog
												.debug("OnMediaStarted Event: either MediaTerminal or rtpController found null ");
								}
	
							} else { // comes to this if block only when it is an
								// local leg of the call

								if (appCall.getRtpController() != null) {
									// Inbound properties use the group's local host, this
									// listener's udpPort, the terminal's receive keys and the DTMF
									// payload taken from the last handled remote leg.
									InProp inProp = new InProp();
									inProp
											.setAddress(GenericCallControlGroup.localHost);
									inProp.setPort(udpPort);
									inProp.setHashKey(mt.getRxHashKey()); 
								        inProp.setMasterKey(mt.getRxMasterKey()); 
								        inProp.setSaltKey(mt.getRxSaltKey()); 	

									inProp
											.setPayload(SubsystemCallControl.rtpCodecType);
									inProp
											.setSize(SubsystemCallControl.mediaPacketSize);
									inProp.setDtmfPayload(mRemoteDTMFPayload);
									if (ccLog.isEnabled(LogLevels.XDEBUG2))
										ccLog.debug("OnMediaStarted:inProp"
												+ inProp.toString());

									try {
										
										// As with the destination, the input-started message is
										// posted only if setSource does not throw.
										appCall
												.getRtpController()
												.setSource(inProp);
										port
												.getMsgQ()
												.post(
														new MediaMessageRTPInputStarted());
									} catch (Exception e) {
										ccLog
												.log(
														"RTP_CONTROLLER_FAIL",
														new Object[] {
																appCall
																		.getDialogChannel()
																		.getClass(),
																new Integer(
																		appCall
																				.getId()),
																appCall
																		.getImplId(),
																appCall
																		.getContactClass(),
																appCall
																		.getType(),
																"Could not set source. Error ",
																e });
									}
								}
							}

						}
					} finally {
						AppCallListener.decNumEventsInExecutor();
						if (ccLog.isEnabled(XDEBUG2))
							ccLog
									.debug("appMediaTerminalListener.onMediaStarted-exit queuedexecutor: "
											+ appCall.getCallID());

					}
				}
			});
		} catch (InterruptedException e) {
			// Being interrupted while queuing only logs; the event is lost.
			ccLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {
					port.getIDs(), "RTP_STARTED ", e });
		}
	}

	public void onMediaStopped(final MediaStoppedEvent event) {
		if (ccLog.isEnabled(XDEBUG2)) {
			ccLog
					.debug("Received appMediaTerminalListener.onMediaStopped request, "
							+ AppCallListener.numEventsInExecutorValue()
							+ ", "
							+ appCall.getCallID());
		}

		final Port port = appCall.getPort();
		// The controller is read when the event arrives rather than when the task runs, so the
		// task acts on the controller present at that moment.
		final RTPDialogChannel.Controller rtpController = appCall
				.getRtpController();
		final MediaTerminal mt = event.getMediaTerminal();
		if (appCall.getDialogChannel() != null) {

			try {
				AppCallListener.incNumEventsInExecutor();
				appCall.getPort().queuedExecutor.execute("RTP_STOPPED"
						+ port.getId(), new Runnable() {
					public void run() {
						try {
							synchronized (port) {
								boolean bLocal = mt.equals(appCall
										.getAppMediaTerminal());
								if (ccLog.isEnabled(com.cisco.log.LogLevels.XDEBUG2)) {
									ccLog.debug().append(port.getIDs()).append(
											", GCID=").append(
											appCall.getCallID()).append(
											", onMediaStopped for").append(
											bLocal ? " local " : " remote ")
											.append("MT=" + mt).flush();
								}
								
								// A remote terminal stopping mutes the outbound stream, while the
								// app's own terminal stopping stops the inbound source.
								if (!bLocal) {
									
									try {
										if (rtpController != null) {
											AdditionalAppInfo appInfo = appCall
													.getAdditionalAppInfo();
											// The remote-disconnect flag is set only for calls
											// whose extra app info marks a ringtone and whose stop
											// came from a remote disconnect, and it is always set
											// before muting.
											if (appInfo != null
													&& appInfo.isRingtone()
													&& event
															.isRemoteDisconnect()) {
												rtpController
														.setRemoteDisconnect();
											}
											rtpController.muteDestination();
										}
									} catch (Exception e) {
										ccLog
												.log(
														"RTP_CONTROLLER_FAIL",
														new Object[] {
																appCall
																		.getDialogChannel()
																		.getClass(),
																new Integer(
																		appCall
																				.getId()),
																appCall
																		.getImplId(),
																appCall
																		.getContactClass(),
																appCall
																		.getType(),
																"Could not mute destination. Error ",
																e });
									}

								} else {
									try {
										if (rtpController != null) {
											rtpController.stopSource();
										}
									} catch (Exception e) {
										ccLog
												.log(
														"RTP_CONTROLLER_FAIL",
														new Object[] {
																appCall
																		.getDialogChannel()
																		.getClass(),
																new Integer(
																		appCall
																				.getId()),
																appCall
																		.getImplId(),
																appCall
																		.getContactClass(),
																appCall
																		.getType(),
																"Could not stop source. Error ",
																e });
									}
								}
							}
						} finally {
							AppCallListener.decNumEventsInExecutor();
							if (ccLog.isEnabled(XDEBUG2))
								ccLog
										.debug("appMediaTerminalListener.onMediaStopped-exit queuedExecutor, "
												+ appCall.getCallID());

						}
					}
				});
			} catch (InterruptedException e) {
				ccLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {
						port.getIDs(), "RTP_STOPPED", e });
			}
		} else {
			if (ccLog.isEnabled(XDEBUG2))
				ccLog.debug("OnMediaStopped:getDialogChannel for CallIml"
						+ appCall.getId() + "is null");
		}
	}

	public void onDtmfReceived(DTMFReceivedEvent event) {
		if (ccLog.isEnabled(XDEBUG2)) {
			ccLog
					.debug("Received appMediaTerminalListener.onDtmfReceived request, queuesize= "
							+ AppCallListener.numEventsInExecutorValue()
							+ ", " + appCall.getCallID());
		}

		// Accepted DTMF characters in both cases; any other character, such as 'e', is logged as
		// invalid and skipped, and the digits after it are still processed.
		String valid_dtmf = "abcdABCD0123456789#*";
		final DTMFReceivedEvent tEvent = event;
		final Port port = appCall.getPort();
		try {
			AppCallListener.incNumEventsInExecutor();
			appCall.getPort().queuedExecutor.execute("DTMF_Received"
					+ port.getId(), new Runnable() {
				public void run() {
					try {
						if (ccLog.isEnabled(XDEBUG2))
							ccLog
									.debug("appMediaTerminalListener.onDtmfRecv-just entered executor, "
											+ appCall.getCallID());
						// Fetched again inside the task and shadows the outer port, so the lock
						// and queue are those current when the task runs.
						Port port = appCall.getPort();
						synchronized (port) {

							String charStr = tEvent.getDTMF();

							if (ccLog.isEnabled(XDEBUG2))
								ccLog
										.debug(port.getIDs()
												+ " DTMF received from Jasmin: "
												+ charStr);

							// One event may carry several digits; each is handled in order, so
							// "12#" posts three separate digit messages.
							int charStrLen = charStr.length();

							for (int q = 0; q < charStrLen; q++) {
								char digit = charStr.charAt(q);

								if (ccLog.isEnabled(XDEBUG2))
									ccLog
											.debug(port.getIDs()
													+ " Processing DTMF digit: "
													+ digit);

								if (valid_dtmf.indexOf(digit) < 0) {
									ccLog.log("INVALID_DTMF_RECEIVED",
											new Object[] { appCall.getImplId() });
								} else {
									if (ccLog.isEnabled(XDEBUG2))
										ccLog
												.debug("BEFORE posting dtmfdigit to msgq: "
														+ String.valueOf(digit)
														+ ", "
														+ appCall.getCallID());

									// The digit is posted to the port queue before it is injected
									// into the DTMF receiver, so an injection failure does not
									// undo the posted message.
									port
											.getMsgQ()
											.post(
													new CallMessageDtmfDigit(
															appCall, digit));
									if (ccLog.isEnabled(XDEBUG2))
										ccLog
												.debug("AFTER posting dtmfdigit to msgq: "
														+ String.valueOf(digit));

									try {

										if (appCall.getDtmfInReceiver() != null) {
											if (ccLog
													.isEnabled(LogLevels.XDEBUG2))
												ccLog
														.debug("BEFORE DTMF injected to DTMFReceiver: "
																+ String
																		.valueOf(digit)
																+ ", threadID="
																+ com.cisco.executor.Thread
																		.currentThread()
																		.getImplId());
											appCall.getDtmfInReceiver()
													.injectDTMF(
															String.valueOf(digit));
											if (ccLog
													.isEnabled(LogLevels.XDEBUG2))
												ccLog
														.debug("AFTER DTMF injected to DTMFReceiver: "
																+ String
																		.valueOf(digit)
																+ ", threadID="
																+ com.cisco.executor.Thread
																		.currentThread()
																		.getImplId());
										}
									} catch (ApplicationException e) {
										// ignored
										if (ccLog.isEnabled(XDEBUG5))
											ccLog
													.debug(
															"OnDTMFReceived: ignoring exception",
															e);
									}
								}
							}
						}
					} finally {
						AppCallListener.decNumEventsInExecutor();
						if (ccLog.isEnabled(XDEBUG2))
							ccLog
									.debug("appMediaTerminalListener.onDtmfReceived-exit queuedExecutor, "
											+ appCall.getCallID());
					}
				}
			});
		} catch (InterruptedException e) {
			ccLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[] {
					port.getIDs(), "DTMF_Received ", e });
		}

	}

	/**
	 * Runs on the caller's thread rather than the port executor; a comma in the input pauses this
	 * thread for one second.
	 */
	public void sendDtmfDigits(String ldigits) throws WFExecutionException {
		final Port port = appCall.getPort();

		// The port must pass its precondition check before any digit is sent.
		port.checkPreCondition("sending DTMF digits.");

		String digits = null;
		if (ldigits != null) {
			digits = ldigits.toUpperCase();
		}

		final MediaTerminal mtc = appCall.getAppMediaTerminal();
		if (mtc == null) {
			if (ccLog.isEnabled(XDEBUG2)) {
				ccLog.debug(port.getIDs()
						+ " Unable to send dtmfs because MediaTerminal is null");

			}
			throw new WFExecutionException("MediaTerminalConnection is null");
		}
		try {
			if (ccLog.isEnabled(com.cisco.log.LogLevels.XDEBUG2))
				ccLog.debug().append(port.getIDs()).append(
						" Sending dtmfs: ").append(digits).flush();

			// post a delay of 1 sec when a "," is encountered.
			StringTokenizer tok = new StringTokenizer(digits, ",", true);
			while (tok.hasMoreTokens()) {
				String myTok = tok.nextToken();
				if (!",".equals(myTok)) {
					mtc.sendDTMF(myTok);
				} else {
					ApplicationTask.sleep(1000);
				}
			}
		} catch (java.lang.UnsupportedOperationException e) {
			// The state of the call's route-point connection decides which failure is reported;
			// checkPostCondition is given whether that state equals 5, and otherwise the exception
			// is logged and rethrown as WFInvalidStateException.
			int termConnState = appCall.getRPConnection().getState();
			port
					.checkPostCondition(
							termConnState == 5,
							" SendDtmfDigits fails because call already dropped");
			ccLog.log("CALL_CONTROL_INVAL_STATE", new Object[] { port.getIDs(),
					"SEND DTMF", new Integer(termConnState), e });
			throw new WFInvalidStateException(port.getIDs()
					+ ", SendDtmfDigits fails due to an invalid state: "
					+ termConnState, e);
		} catch (java.lang.Exception e) {
			// Any other failure, including one from the sleep, is logged with the route-point
			// connection and wrapped in WFExecutionException.
			ccLog.log("SEND_DTMF_FAILED", new Object[] { port.getIDs(), e,
					", termConn=" + appCall.getRPConnection() });
			throw new WFExecutionException(port.getIDs()
					+ ", Unable to send dtmf digits", e);
		}
	}

	/**
	 * Events for sent DTMF cause no action.
	 */
	public void onDtmfSent(DTMFSentEvent event) {

	}

	public int getUdpPort() {
		return udpPort;
	}

	/**
	 * Takes effect only for local media-started tasks that run after this call, since the value is
	 * read inside the task.
	 */
	public void setUdpPort(int udpPort) {
		this.udpPort = udpPort;
	}

}
