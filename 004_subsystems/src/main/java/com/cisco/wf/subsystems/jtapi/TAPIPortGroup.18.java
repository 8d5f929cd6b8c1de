package com.cisco.wf.subsystems.jtapi;
import com.cisco.app.ApplicationTask;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.Listenable;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.RTPDialogChannel;
import com.cisco.executor.PooledExecutor;
import com.cisco.executor.QueuedExecutor;
import com.cisco.jtapi.CiscoRTPInputKeyEvImpl;
import com.cisco.jtapi.CiscoRTPOutputKeyEvImpl;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoMediaEncryptionKeyInfo;
import com.cisco.jtapi.extensions.CiscoMediaOpenLogicalChannelEv;
import com.cisco.jtapi.extensions.CiscoMediaTerminal;
import com.cisco.jtapi.extensions.CiscoRTPHandle;
import com.cisco.jtapi.extensions.CiscoRTPInputStartedEv;
import com.cisco.jtapi.extensions.CiscoRTPInputStoppedEv;
import com.cisco.jtapi.extensions.CiscoRTPOutputStartedEv;
import com.cisco.jtapi.extensions.CiscoRTPOutputStoppedEv;
import com.cisco.jtapi.extensions.CiscoRTPParams;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.wf.subsystems.obj.WFInvalidStateException;
import com.cisco.wfapi.WFExecutionException;
import java.net.Inet6Address;
import java.net.InetAddress;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.PlatformException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.events.TermEv;
import javax.telephony.media.MediaCallObserver;

public abstract class TAPIPortGroup extends JTAPICallControlGroup implements
		LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures {

	protected static Log jtapiLog;

	private static InetAddress localHost;

    private static Inet6Address v6Addr;

	/**
	 * Shared executor for general threads
	 */
	protected static PooledExecutor executor;

	/**
	 * Shared executor for sequential threads.
	 */
	protected static com.cisco.executor.QueuedExecutor queuedExecutor;

	/**
	 * Contains JTAPI spcific code for a TAPI port.
	 */
	public class Port extends JTAPICallControlChannel implements Listenable {

		/** string representation of Port */
		private final String snum;

		/** UDP port number picked after the object's creation */
		private int udpPort = 0;

		/**
		 * Holds reference to CiscoMediaTerminal associated with this port
		 */
		private final com.cisco.jtapi.extensions.CiscoMediaTerminal mediaTerm;

		/** Reference to the Call running on this port */
		CallImpl call = null;

		private QueuedExecutor queuedExecutor = null;

		/**
		 * Implements the InCallObserver interface and handles the TAPI
		 * events of a call on this port.
		 */
		class InCallObserverImpl implements InCallObserver,
				CallControlCallObserver, CiscoTerminalObserver,
				MediaCallObserver, CiscoSynchronousObserver {

			/**
			 * Reference to the JTAPI call
			 */
			private CiscoCall ciscoCall;

			/**
			 * Reference to call
			 */
			final CallImpl call;

			/**
			 * Reference to task being executed by this call
			 */
			private ApplicationTask task = null;

			/**
			 * Reference to dialog channel
			 */
			private DialogChannel dialogChannel = null;

			/**
			 * Reference to rtp controller
			 */
			private RTPDialogChannel.Controller rtpController = null;

			/**
			 * The message queue for this object.
			 */
			IMsgQ msgq;

			/**
			 * Issues a unhold to the tapi hardware to retrieve a
			 * "held" call. If the unhold fails because the terminal connection
			 * changed in the meantime, the unhold is retried on the new
			 * terminal connection when it is bridged.
			 *
			 * @param tc the CallControlTerminalConn object to be unheld
			 * @return true if media became active after the unhold
			 */
			private boolean unhold(CallControlTerminalConnection tc)
			throws WFExecutionException {
				if ( tc == null  )
				{
					if ( jtapiLog.isEnabled(LogLevels.DEBUG) )
						jtapiLog.debug(getIDs() + " Unable to unhold because CallControlTerminalConnection is null");
					throw new WFExecutionException("CallControlTerminalConnection is null");
				}

				// If the held state is not confirmed, the method returns false without sending any
				// unhold.
				if ( !waitForTermConnHeldState(5000, true) )
				    return false;

				// Messages of this type that are already queued are removed before the unhold is
				// sent.
				msgq.removeType(17);

				try {
					// give the call control side some time before issuing the unhold
					com.cisco.executor.Thread.sleep(750);

					// The connection is fetched again after the pause because the one passed in
					// may have been replaced meanwhile; the argument only serves the null check
					// above.
					tc = getCallControlTerminalConnectionObject();

					tc.unhold();

				} catch (InvalidStateException e) {
					// The connection and its state are captured before fetching again, so the
					// checks below can tell whether the connection was replaced during the unhold.
					TerminalConnection oldTermConn = tc;
					int oldTermConnState = tc.getState();

					tc = getCallControlTerminalConnectionObject();

					// 68: dropped terminal connection state
					checkPostCondition(
							(oldTermConnState == 68 &&
							tc == oldTermConn) ||
							(tc.getState() == 68 &&
							tc != oldTermConn ),
							" Unhold fails because call already dropped");

					// The same connection rejected the unhold, so the invalid state is real and is
					// reported to the caller as WFInvalidStateException.
					if ( tc == oldTermConn )
					{
						jtapiLog.log("CALL_CONTROL_INVAL_STATE",
								new Object[]{getIDs(),
								"UNHOLD",
								Integer.valueOf(oldTermConnState),
								getCCNExceptionDetails(e),
								e });
						throw new WFInvalidStateException( getIDs() + ", Unhold fails due to an invalid state: " + oldTermConnState, e);
					}

					// ok, now check if you can try unhold again (99: bridged)
					if(tc.getCallControlState()==99)
					{
						try {
							// oldTermConn is moved to the retried connection so the failure check
							// compares against the connection that was actually retried.
							oldTermConn = tc;
							tc.unhold();
						} catch ( Exception ee ) {
							// The retry failed too; check whether the call was dropped,
							// otherwise there is nothing we can do, bail
							tc = getCallControlTerminalConnectionObject();

							int tcState = tc.getState();

							boolean is_dropped = false;
							// Only a CiscoJtapiException carries an error code; any other
							// exception counts as not dropped.
							if ( ee instanceof CiscoJtapiException ) {
								int err_cause = ((CiscoJtapiException)ee).getErrorCode();
								is_dropped = ( err_cause == -1932787564 );
							}

							if ( jtapiLog.isEnabled(LogLevels.DEBUG) )
								jtapiLog.debug(getIDs() + " Unhold retry (after finding out that GCID changed) failed, old tc=" + oldTermConn + ", tc=" + tc + ", dropped=" + is_dropped, ee);

							// A failed retry is accepted as a drop only when the connection did
							// not change again and it is either in the dropped state or the error
							// code matches.
							checkPostCondition( tc == oldTermConn && ( tcState == 68|| is_dropped ) ,	" Unhold fails because call already dropped");

							jtapiLog.log( "UNHOLD_FAILED",
									new Object[] { getIDs(),
									ee,
									getCCNExceptionDetails(ee) + ", state=" + Integer.toHexString(tcState)} );

							throw new WFExecutionException(getIDs() + ", Unable to unhold connection " + tc.toString(), ee);
						}
					}
				} catch (Exception ea3) {
					// If the failure came from the pause or the fetch, before the unhold call, tc
					// here is still the argument rather than a freshly fetched connection.
					TerminalConnection oldTermConn = tc;
					int oldTermConnState = tc.getState();

					// we need to check if TC has changed or not.
					tc = getCallControlTerminalConnectionObject();

					boolean is_dropped = false;
					if ( ea3 instanceof CiscoJtapiException ) {
						int err_cause = ((CiscoJtapiException)ea3).getErrorCode();
						is_dropped = ( err_cause == -1932787564 );
					}

					// This branch covers failures where the old connection was not dropped and no
					// matching error code came back.
					if (  ! (  oldTermConnState == 68 || is_dropped ) ) {
						// no dropping of any kind, no invalid state,
						// this suggests that maybe tc changed in the middle of unhold.

						// check if 1. tc is the same then it isn't the gcid problem
						// 2. tc is different, then the gcid changed

						if ( tc == oldTermConn ) {
							jtapiLog.log( "UNHOLD_FAILED",
									new Object[]{getIDs() + " " + tc.toString(),
									ea3,
									getCCNExceptionDetails(ea3) + ", state=" + Integer.toHexString(tc.getState()) }
							);
							throw new WFExecutionException(getIDs() + ", Unable to unhold connection " + tc.toString(), ea3);
						} else {
							checkPostCondition( tc.getState() == 68 ,	" Unhold fails because GCID changed and final call is dropped");

							if ( jtapiLog.isEnabled(LogLevels.DEBUG) )
								jtapiLog.debug(getIDs() + " Unhold failed because it happened at the same time as GCID change, old tc=" + oldTermConn + ", tc=" + tc, ea3);
						}

						// Check if we can bridge and retry if we can
						if(tc.getCallControlState()==99 ) {
							try {
								oldTermConn = tc;
								tc.unhold();
							} catch ( Exception ee ) {
								tc = getCallControlTerminalConnectionObject();

								int tcState = tc.getState();

								is_dropped = false;
								if ( ee instanceof CiscoJtapiException ) {
									int err_cause = ((CiscoJtapiException)ee).getErrorCode();
									is_dropped = ( err_cause == -1932787564 );
								}

								if ( jtapiLog.isEnabled(LogLevels.DEBUG) )
									jtapiLog.debug(getIDs() + " Unhold retry (after finding out that GCID changed) failed, old tc=" + oldTermConn + ", tc=" + tc + ", dropped=" + is_dropped, ee);

								checkPostCondition( tc == oldTermConn&& ( tcState == 68|| is_dropped ) ,	" Unhold fails because call already dropped");

								jtapiLog.log( "UNHOLD_FAILED",
										new Object[] { getIDs(),
										ee,
										getCCNExceptionDetails(ee) + ", state=" + Integer.toHexString(tcState)} );

								throw new WFExecutionException(getIDs() + ", Unable to unhold connection " + tc.toString(), ee);
							}
						}
					} else {
						// we have a tc that is the same,
						checkPostCondition( tc == oldTermConn, " Unhold fails because call already dropped");

						checkPostCondition( tc.getState() == 68 ,	" Unhold fails because GCID changed and final call is dropped");

						if ( jtapiLog.isEnabled(LogLevels.DEBUG) )
							jtapiLog.debug(getIDs() + " Unhold failed because it happened at the same time as GCID change, old tc=" + oldTermConn + ", tc=" + tc, ea3);

						// Check if we can bridge and retry if we can
						if(tc.getCallControlState()==99 ) {
							try {
								oldTermConn = tc;
								tc.unhold();
							} catch ( Exception ee ) {
								tc = getCallControlTerminalConnectionObject();

								int tcState = tc.getState();

								is_dropped = false;
								if ( ee instanceof CiscoJtapiException ) {
									int err_cause = ((CiscoJtapiException)ee).getErrorCode();
									is_dropped = ( err_cause == -1932787564 );
								}

								if ( jtapiLog.isEnabled(LogLevels.DEBUG) )
									jtapiLog.debug(getIDs() + " Unhold retry (after finding out that GCID changed) failed, old tc=" + oldTermConn + ", tc=" + tc + ", dropped=" + is_dropped, ee);

								checkPostCondition( tc == oldTermConn&& ( tcState == 68|| is_dropped ) ,	" Unhold retry fails because call already dropped");

								jtapiLog.log( "UNHOLD_FAILED",
										new Object[] { getIDs(),
										ee,
										getCCNExceptionDetails(ee) + ", state=" + Integer.toHexString(tcState)} );

								throw new WFExecutionException(getIDs() + ", Unable to unhold connection " + tc.toString(), ee);
							}
						}
					}
				}// end ea3 catch

				// wait for call related events from CCGW
				Message waitMsg = waitForMediaActive(SubsystemJTAPI.callAndMediaActiveTimeout,
						false, SubsystemJTAPI.callAndMediaActiveTimeout);

				// Any other message, or null on timeout, makes the method return false, since
				// instanceof is false for null.
				if (waitMsg instanceof MediaMessage) {
					return true;
				} else {
					return false;
				}
			}

			/**
			 * "?" stands in for a missing call or media call, and the task is appended only when
			 * set, e.g. "CallID:7 MediaId:?".
			 */
			private String getIDs() {
				String id = "CallID:" +
				(call != null? String.valueOf(call.getId()) : "?");
				id += " MediaId:" +
				(ciscoCall != null ? ciscoCall.getCallID().toString() : "?");
				if (task != null) {
					id += " Task:" + task.getId();
				}
				return id;
			}

			/**
			 * Events are handled in array order. Without a dialog channel, RTP events are only
			 * logged, and any other event type is ignored.
			 */
			public void terminalChangedEvent(TermEv[] eventList) {
				for (int i = 0; i < eventList.length; i++) {
					final TermEv termEv = eventList[i];

					if( jtapiLog.isEnabled(LogLevels.DEBUG) )
						jtapiLog.debug().append(getIDs())
						.append(" ").append(termEv.getClass().getName())
						.append(" received").flush();

					// RTP events are only handled while a dialog channel is present
					if( dialogChannel!= null)
					{
						if(termEv instanceof CiscoRTPOutputStartedEv )
							processRTPOutputStartedEv(termEv);
						else if(termEv instanceof CiscoRTPOutputStoppedEv)
							processRTPOutputStoppedEv(termEv);
						else if(termEv instanceof CiscoRTPInputStartedEv)
							processRTPInputStartedEv(termEv);
						else if(termEv instanceof CiscoRTPInputStoppedEv)
							processRTPInputStoppedEv(termEv);
						else if(termEv instanceof CiscoRTPOutputKeyEvImpl)
							processRTPOutputKeyEv(termEv);
						else if(termEv instanceof CiscoRTPInputKeyEvImpl)
							processRTPInputKeyEv(termEv);
						else if(termEv instanceof CiscoMediaOpenLogicalChannelEv)
							processMediaOpenLogicalChannelEv(termEv);
					}
				}//end of for eventList
			}

			private void processMediaOpenLogicalChannelEv(final TermEv termEv) {
				try
				{
					jtapiLog.debug("CiscoMediaOpenLogicalChannelEv event received ");
					// Runs on the port's own queued executor, which shadows the shared static one,
					// so this port's events are handled one at a time in arrival order; the task
					// name carries snum to identify the port.
					queuedExecutor.execute( "OPEN_LOGICAL_CHANNEL:" + snum, new Runnable()
							{
						public void run()
						{
							CiscoMediaTerminal mt = (CiscoMediaTerminal)((CiscoMediaOpenLogicalChannelEv)termEv).getTerminal();
							CiscoRTPHandle rtpHandle = ((CiscoMediaOpenLogicalChannelEv)termEv).getCiscoRTPHandle();

							// All three are required. Otherwise the event is only logged and no
							// message is posted.
							if( rtpHandle != null && rtpController != null &&
									mt != null )
							{
								InProp inProp = getRTPInProp();

								// 1: IPv6 addressing mode
								if(((CiscoMediaOpenLogicalChannelEv)termEv).getAddressingModeForMedia() == 1)
								{
									inProp.setAddress(v6Addr);
									jtapiLog.debug("CiscoMediaOpenLogicalChannelEv Setting IPv6 address  ");
								}
								else
								{
									inProp.setAddress(localHost);
									jtapiLog.debug("CiscoMediaOpenLogicalChannelEv Setting IPv4 address  ");
								}

								// The port requested here is the one stored from the last
								// successful setSource, and it starts at 0.
								inProp.setPort(udpPort);

								// payload type and packet size come from the event
								inProp.setPayload(((CiscoMediaOpenLogicalChannelEv)termEv).getPayLoadType());

								inProp.setSize(((CiscoMediaOpenLogicalChannelEv)termEv).getPacketSize());

								try {
									// setSource must run before the local source is read back
									// below.
									rtpController.setSource(inProp);

									// It should never be null, if it is then its a bug we should know about
									if ( ((RTPDialogChannel)dialogChannel).getLocalSource() == null )
									{
										throw new ChannelExecutionException(call, dialogChannel,"Dialog channel sets its local source to null");
									}

									// NB: udpPort is set according to "inProp" above.
									//     we should update it from localRTPDescription of dialog channel, just in case it was changed.
									udpPort = ( (RTPDialogChannel)dialogChannel ).getLocalSource().getPort();

									if(jtapiLog.isEnabled(LogLevels.XDEBUG2))
										jtapiLog.debug(LogLevels.XDEBUG2).append(getIDs()).append(" getLocalSource() of ").append(dialogChannel).append(" returns ").
										append(udpPort).flush();
								} catch (Exception e) {

									jtapiLog.log(
											"RTP_CONTROLLER_FAIL", new Object[] {
													dialogChannel.getClass(),
													Integer.valueOf(call.getId()),
													call.getImplId(),
													call.getContactClass(),
													call.getType(),
													"Could not set source. Error ",
													e });
									// On failure the call is aborted and nothing is posted or sent
									// to the terminal.
									abortCall(new ChannelExecutionException(call, Port.this, "Failed to set RTP source", e) );
									return;

								}

								// The message is posted once the local source is known and before
								// the RTP params reach the terminal. A failure in setRTPParams
								// below is therefore only logged.
								msgq.post( new MediaMessageOpenLogicalChannel());

								// The address and port come from what the dialog channel actually
								// bound, not from the requested values.
								CiscoRTPParams rtpParams = new CiscoRTPParams(((RTPDialogChannel)dialogChannel).getLocalSource().getAddress(), udpPort);

								if(jtapiLog.isEnabled(LogLevels.XDEBUG2))
								{
									jtapiLog.debug(" RTP Params :" + rtpParams);

									jtapiLog.debug(LogLevels.XDEBUG2).append(getIDs()).append(" MediaOpenLogicalChannelEv:payloadType=").
									append(((CiscoMediaOpenLogicalChannelEv)termEv).getPayLoadType()).
									append(",packetSize=").
									append(((CiscoMediaOpenLogicalChannelEv)termEv).getPacketSize()).
									append(",setting ").append(rtpParams).append(" to ").append(mediaTerm).flush();
								}

								// A mismatch is only logged; the params are still set on this
								// port's mediaTerm, not on mt.
								if(!mt.equals(mediaTerm))
									jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(" OpenLogicalChannel event has an unexpected terminal: ").append(mt).flush();

								try {

								    mediaTerm.setRTPParams(rtpHandle, rtpParams);

								} catch (InvalidStateException e) {
									int mtState = mt.getState();
									jtapiLog.log("CALL_CONTROL_INVAL_STATE",
											new Object[]{getIDs(), "OPEN_LOGICAL_CHANNEL", Integer.valueOf(mtState), getCCNExceptionDetails(e), e });
								} catch (InvalidArgumentException e) {
									jtapiLog.log("CALL_CONTROL_EXCEPTION",
											new Object[]{getIDs(), "OPEN_LOGICAL_CHANNEL", getCCNExceptionDetails(e), e });
								} catch (PrivilegeViolationException e) {
									jtapiLog.log("CALL_CONTROL_EXCEPTION",
											new Object[]{getIDs(), "OPEN_LOGICAL_CHANNEL", getCCNExceptionDetails(e), e });
								} catch (PlatformException e) {
									jtapiLog.log("CALL_CONTROL_EXCEPTION",
											new Object[]{getIDs(), "OPEN_LOGICAL_CHANNEL", getCCNExceptionDetails(e), e });
								} catch (Exception e) {
									jtapiLog.log("CALL_CONTROL_EXCEPTION",
											new Object[]{getIDs(), "OPEN_LOGICAL_CHANNEL", getCCNExceptionDetails(e), e });
								}
							}
							else
							{
								jtapiLog.debug(LogLevels.DEBUG).append(getIDs())
								.append(" can not process OpenLogicalChannel event for ")
								.append(" term=").append(mt)
								.append(", rtpHandle=").append(rtpHandle)
								.append(", rtpController=").append(rtpController)
								.flush();
							}
						}
							});
				} catch (InterruptedException e) {
					// If queuing is interrupted, the event is not processed at all; it is only
					// logged.
					jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[]{getIDs(), "OPEN LOGICAL CHANNEL " + termEv, e });
				}
			}

			private void processRTPInputKeyEv( TermEv termEv)
			{
				try
				{
					queuedExecutor.execute( "RTP_INPUT_KEY:" + snum, new Runnable()
							{
						public void run()
						{
						    // The key update runs under the port's lock, so it cannot interleave
						    // with other code that locks the port.
						    synchronized (Port.this)
						    {
								CiscoMediaEncryptionKeyInfo keyInfo = ((CiscoRTPInputKeyEvImpl)termEv).getCiscoMediaEncryptionKeyInfo();
								// Without key info or a controller, the key is dropped with only a
								// debug line.
								if(keyInfo != null &&
										rtpController != null)
								{
									setKeyInfoInSourceOfRTPController(keyInfo);
								}
								else
								{
									jtapiLog.debug("CiscoRTPInputKeyEvImpl event received and either keyInfo or rtpController is null");
								}
						    }
						}
							});
				}
				catch (InterruptedException e)
				{
					// If queuing is interrupted, the key event is lost; it is only logged.
					jtapiLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[]{getIDs(), "SRTP_KEY_INPUT " + termEv, e });
				}
			}

		}//end InCallObserverImpl class
	}//end of Port class
}
