package com.cisco.wf.subsystems.jtapi;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;
import com.cisco.channel.Channel;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.ChannelUnsupportedException;
import com.cisco.channel.Listenable;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.PlayPromptDialog;
import com.cisco.dialog.RTPDialogChannel;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.prompt.Playable;
import com.cisco.util.msgq.IMsgQ;
import com.cisco.util.msgq.Message;
import com.cisco.util.msgq.MsgQTimeoutException;
import com.cisco.wf.subsystems.obj.WFInvalidStateException;
import com.cisco.wfapi.WFExecutionException;

import javax.telephony.Address;
import javax.telephony.Connection;
import javax.telephony.InvalidStateException;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.media.MediaCallObserver;

public abstract class TAPIPortGroup extends JTAPICallControlGroup
						implements LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures
{

    protected static Log jtapiLog;

    //***************************************************************
    //***************************************************************
    public class Port extends JTAPICallControlChannel implements Listenable
    {

	InCallObserverImpl inCallObs = null;
	CallImpl call = null;
	private boolean transferStart = false;


	//-----------------------------------------------------------------------
	// InCallObserverImpl
	//-----------------------------------------------------------------------
	class  InCallObserverImpl implements InCallObserver, CallControlCallObserver,
					     CiscoTerminalObserver, MediaCallObserver, CiscoSynchronousObserver 
	{
	    private CiscoCall ciscoCall;

	    final CallImpl		call;
	    private Connection		connectionObject = null;
	    private TerminalConnection	termConnObject = null;
	    private ApplicationTask	task = null;

	    /**
	     * The observer's own flag, hiding Port.transferStart. waitForTxAndConfEnd reads this one.
	     */
	    boolean 			transferStart = false;
	    boolean			conferenceStart = false;
	    /**
	     * Compared with 5 (dropped, per the log text) and 6 (triggers unhold).
	     */
	    private int			termConnState = 0;
	    private DialogChannel 	dialogChannel = null;

	    private boolean 		disconnected = false;
            private boolean 		connDropped = false;
	    private boolean		transferred = false;

	    IMsgQ msgq;

	//------------------------------------------------------------------------
	private final boolean isGCIDChanged(Address address) {

	    // A null connection array is treated as "no change". Any second connection on the address
	    // means a consult transfer or conference leg.
	    if (address.getConnections() != null) {
		// make sure GCID isn't changing.  That is, that only one connection
		// is in call that matches 'connectionObject'. If so, then the call
		// is in a normal state.   If not, then this is ALERTING leg of a 
		// consult transfer call or conference call.  As soon as the 'transferEnd'
		// or 'conferenceEnd' event is received, then app will be notified.
		// Then, connectionObject/termConnObject will be updated...
		// If, for some reason the app is deaf and doesn't see the 
		// transferEnd/conferenceEnd event, then it may receive a ConnectedEv
		// on the resurrected connectionObject, and will be notified of that
		// event.  In either case, a Connected event should be received.

		StringBuffer connList = new StringBuffer();
		StringBuffer termConnList = new StringBuffer();

		Connection[] conns = address.getConnections();
		if (conns.length > 1) {
		    if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
			for (int i = 0; i < conns.length; i++) {
			    if (i > 0) connList.append(",");
			    connList.append(conns[i].toString());
			}
			// if 'callchanged', then it's possible that GCID is changed consistently...
			jtapiLog.debug().append(getIDs()).append(" GCID is changing; there are more than 1 conn: ").append(connList).flush();
		    }
		    return true;
		}

		// make sure new connections == old connection
		boolean connMatch = false;
		for (int i = 0; i < conns.length; i++) {
		    if (i > 0) connList.append(",");
		    connList.append(conns[i].toString());

		    if (conns[i].equals(connectionObject)) {
			connMatch = true;
		    }
		    if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
			TerminalConnection[] tconns = conns[i].getTerminalConnections();
			if (tconns != null) {
			    for (int j = 0; j < tconns.length; j++) {
				if (j > 0) termConnList.append(",");
				termConnList.append(tconns[j].toString());
			    }
			}
		    }
		}

		// Also reached when the array is empty, so zero connections count as a change. Only a null
		// array or exactly one connection equal to connectionObject yields false.
		if (!connMatch) {
		    // if we get this far, then it's possible that we *should* have
		    // received a transferEnd/conferenceEnd event, and didn't.
		    // It's also possible that a 'callchanged' was recvd, so GCID
		    // legitimately changed.  No way to know...
		    if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug().append(getIDs())
			    .append(" GCID has changed since call was accepted, but")
			    .append(" apps hasn't received TransferEnd, ConferenceEnd, or CiscoCallChanged")
			    .append(", old conn=").append(termConnObject)
			    .append(", new Conn=").append(termConnList.length() != 0 ? termConnList : connList)
			    .flush();
		    return true;
		}

		if (jtapiLog.isEnabled(LogLevels.DEBUG))
		    jtapiLog.debug().append(getIDs())
			.append(" GCID has not changed since call was accepted")
			.append(", Conn=").append(termConnList.length() != 0 ? termConnList : connList)
			.flush();
	    }

	    return false;
	}

	/**
	 * Waits for transfer end, conference end or call changed, then answers the current
	 * termConnObject. answerException and answerFailState come from the earlier failed answer and
	 * only shape the error thrown when this wait times out.
	 */
	private final void handleGCIDChanged(long timeout, Exception answerException, int answerFailState) throws WFExecutionException, ChannelExecutionException {

	    // now, figure out what the Connection and TerminalConnection is
	    // before answering the call....

	boolean gcidChanged = false;

	if (jtapiLog.isEnabled(LogLevels.DEBUG))
	    jtapiLog.debug(LogLevels.DEBUG).append(getIDs())
		.append(" waiting for transferEnd/conferenceEnd/callchanged event to arrive")
		.append("before answering call ")
		.flush();

	try {
	    GenericMessageHandler gmh = new GenericMessageHandler(Port.this.inCallObs, jtapiLog);
	    // transfer ended, conference ended, call changed
	    gmh.setMessages(new int[] { 14, 15, 22 });
	    gmh.handleMessages(timeout, msgq, false);
	}
	catch (ContactInactiveException e) {
	    Port.this.isAborted(); // for logging
	    throw e;
	}
	catch (MsgQTimeoutException e) {
	    // On timeout, an InvalidStateException becomes WFInvalidStateException. Anything else
	    // becomes WFExecutionException, with the Cisco error name and hex code added for a
	    // CiscoJtapiException.
	    jtapiLog.log("WAIT_FOR_CONSULT_COMPLETION_FAILED", new Object[]{ getIDs() + " " + termConnObject });
	    if (answerException instanceof InvalidStateException) {
		jtapiLog.log("CALL_CONTROL_INVAL_STATE",
			     new Object[] { getIDs(), "ANSWER", Integer.valueOf(answerFailState), getCCNExceptionDetails(answerException), answerException });
		throw new WFInvalidStateException(getIDs()+", Answer fails due to an invalid state: "+answerFailState+", and doesn't get TransferEnd/ConferenceEnd/CiscoCallChanged event, timeout: " + timeout, answerException);
	    }
	    else {
		jtapiLog.log("ANSWER_FAILED",
			     new Object[] { getIDs(), 
					    answerException,
					    "answer gets error "+((answerException instanceof CiscoJtapiException) ? ((CiscoJtapiException)answerException).getErrorName(((CiscoJtapiException)answerException).getErrorCode()) + "=0x" +Integer.toHexString(((CiscoJtapiException)answerException).getErrorCode()) : "" )+", and fails to get TransferEnd/ConferenceEnd/CiscoCallChanged event, timeout: " + timeout});
		throw new WFExecutionException(getIDs()+", Unable to answer call", answerException);
	    }
	}
	catch (WFExecutionException ex) {
	    throw ex;
	}

	String callDropped = null;

	synchronized(Port.this) {
	    // A call that already dropped is not answered. It is reported through handleDroppedCall
	    // once the lock is released, and no exception is thrown here.
	    if (termConnState == 5 || disconnected ) {
		callDropped = " dropped before answering";
	    }
	    else {
		if (termConnObject == null) {
		    if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug("Unable to answer because TermConnObject is null.");
		    throw new WFExecutionException("TermConnObject is null");
		}

		try {
		    termConnObject.answer();
		} 
		catch (InvalidStateException e) {
		    // This local hides the termConnState field. It reads the live state of termConnObject
		    // and leaves the observer's field unchanged. The log text treats 67 as already talking
		    // and 68 as already dropped.
		    int termConnState = termConnObject.getState();
		    // Already talking means the call is in effect answered, so return normally.
		    if (termConnState == 67) {
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
			    jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(" answer on the final call fails, because ").append(termConnObject).append(" was already in TALKING").append(e).flush();
			return;
		    }
		    else if (termConnState == 68) {
		        callDropped = " Answer fails because call already dropped";
		    }
		    else {
			jtapiLog.log("CALL_CONTROL_INVAL_STATE",
				     new Object[] { getIDs(), "ANSWER", Integer.valueOf(termConnState), getCCNExceptionDetails(e), e });
			throw new WFInvalidStateException(getIDs()+", Answer fails due to an invalid state: "+termConnState, e);
		    }
		}
		catch (Exception e) {
		    int termConnState = termConnObject.getState();
		    if (termConnState == 67) {
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
			    jtapiLog.debug(LogLevels.DEBUG).append(getIDs()).append(" answer on the final call fails, because ").append(termConnObject).append(" was already in TALKING").append(e).flush();
			return;
		    }
		    jtapiLog.log("ANSWER_FAILED",
			new Object[] { getIDs(), e, "answer gets error "+getCCNExceptionDetails(e)});
		    throw new WFExecutionException(getIDs()+", Unable to answer call", e);
		}
	    }
	} // sync

	// Runs after the synchronized block has exited, so handleDroppedCall is never called with the
	// Port lock held.
	if (callDropped != null) {
	    handleDroppedCall(callDropped);
	}
    }

	//------------------------------------------------------------------------
	private final void checkTransferPreCondition(String extn) throws WFExecutionException, ChannelExecutionException {
	    // check for valid 'extn' first...
	    if (extn == null || extn.length() == 0) {
		if (jtapiLog.isEnabled(LogLevels.DEBUG)) {
		    jtapiLog.debug(Port.this.inCallObs.getIDs() + " Extn to transfer to is NULL");
		}
		// Rejected before any wait, so a null or empty extension fails at once with code 6.
		throw new ChannelExecutionException(Port.this.getContact(), Port.this, "Extn to transfer to is null", 6);
	    }

	    waitForTxAndConfEnd(); // throws CEE/WFEE

	    // Read only after the wait, once any pending transfer or conference has ended or the wait
	    // has stopped early.
	    if (transferred) {
		if (jtapiLog.isEnabled(LogLevels.DEBUG))
		    jtapiLog.debug(getIDs() + " already transferred before transferring to extn: " + extn);
		throw new WFExecutionException(getIDs()+" Call already transferred");
	    }
	    checkPreCondition("transferring to extn: "+extn);
	}

	//------------------------------------------------------------------------
	@Override
	public void disconnect()  throws WFExecutionException {

	    // Repeat calls return at once, with no wait or state check.
	    if (disconnected) {
		return;
	    }
	
	    waitForTxAndConfEnd(); // throws CEE/WFEE if xferEnd/confEnd timeout rcvd

	    synchronized(Port.this) {
		// Check order is dropped, then transferred, then call state. ANSWERED or state index 4 or
		// 5 passes here, while disconnect(int) accepts only ANSWERED.
		if (termConnState == 5) {
		    if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug(getIDs() + " dropped before disconnecting.");

		    Port.this.isAborted(); // for logging
		    throw new ContactInactiveException(call, Port.this, " Call dropped");
		} 
		if (transferred) {
		    if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug(getIDs() + " already transferred before disconnecting");

		    throw new ChannelExecutionException(call, Port.this, " Call already transferred");
		} 
		if (call.getState() != CallContact.ANSWERED && 
		    call.getStateIndex() != 4 &&
		    call.getStateIndex() != 5) {
		    throw new IllegalContactStateException(call, Port.this, "can't disconnect a call in " + call.getState() + " call state");
		} 

		// Runs with the lock held. 0 lies outside the 1 to 4 range that disconnect(int) maps to
		// prompts.
		disconnectCall(0);
	    } // sync

	    // must wait for CALL DropEv before we continue...
	    if (!waitForCallFinalState(5000, true)) {
		synchronized(Port.this) {
		    // termConnState is re-read under the lock because the drop may have been recorded
		    // after the wait gave up. Only when it still is not dropped is the port forced to
		    // OUT_OF_SERVICE and the call set to disconnected with index 8.
		    if (termConnState != 5) {
			jtapiLog.log("EVENT_NOT_RECEIVED", 
				     new Object[] { getIDs(), "DROPPED_EV" } );
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
			    jtapiLog.debug(LogLevels.DEBUG, "Force " + call +" to Disconnected, and " + Port.this + " to OOS pending");
			Port.this.setState(Channel.OUT_OF_SERVICE,true);
	      
			if (call != null) {
			    call.removeSessionMapping();
			    call.setState(new CallContact.DisconnectedImpl(0), 8);
			}
		    }
		    else {
			if (jtapiLog.isEnabled(LogLevels.XDEBUG))
			    jtapiLog.debug(LogLevels.XDEBUG, "waitForCallFinalState timed out, but termConnState=TERMCONN_STATE_DROPPED");
		    }
		} //sync
	    } // if
	}

	//------------------------------------------------------------------------
	private void waitForTxAndConfEnd() throws ChannelExecutionException, WFExecutionException {

	    // xfer/Conf must be complete before going on.
	    // 'transferStart' is reset when 'completed or failed' msg received...
	    // don't go forever...

	    int n = 0;
	    // only loop here if we think that Tx or Conference is in progress....
	    while (transferStart || conferenceStart) {
		if (termConnState == 5) { // if dropEv received, then stop
		    break;
		}
		if (disconnected) // already disconnected, then stop...
		    break;

		// Counts finished waits. At 5000 ms per wait, the fifth pass throws after about 20
		// seconds, so at most four waits run.
		n += 1;

		// give up after a few waits
		if (n > 4) {
		    jtapiLog.log("TIMEOUT_WAITING_FOR_TRANSFER_END", 
				     new Object[] { call != null ? Integer.valueOf(call.getId()) : null,
						    ciscoCall != null ? ciscoCall.getCallID() : null,
						    task != null ? Long.valueOf(task.getId()) : null });
		    throw new ChannelExecutionException(call, Port.this, " Timeout waiting for the TransferEnd/ConferenceEnd");
		}

		if (jtapiLog.isEnabled(LogLevels.DEBUG))
		    jtapiLog.debug().append(getIDs()).append(" waiting for consultative transfer or conference to")
			.append(" finish before answering call")
			.append(", transferStart=").append(transferStart)
			.append(", conferenceStart=").append(conferenceStart)
			.append(", termConnState=").append(termConnState)
			.append(", disconnected=").append(disconnected)
			.append(", transferCheckCount=").append(n)
			.flush();

		waitForCompletionOfXferOrConf(5000, false);
	    }
	}

	//------------------------------------------------------------------------
	private Message waitForConnCreated(long timeout, boolean remove)
	throws WFExecutionException {
		// Returns null on timeout or when the handler hands back another message type. A
		// ContactInactiveException goes through isAborted and is rethrown.
		Message msg = null;
		GenericMessageHandler gmh = new GenericMessageHandler(this, jtapiLog);
		// connection created
		gmh.setMessages(new int[]{24});
		try {
			msg = gmh.handleMessages(timeout, msgq, remove);
		} catch (MsgQTimeoutException e) {
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug(getIDs() + " did not get ConnCreated event");
			msg = null;
		} catch (ContactInactiveException e) {
			Port.this.isAborted(); 
	    		throw e;
		} catch (WFExecutionException ex) {
		    throw ex;
		}

		// any other message counts as not having received the event

		if (!(msg instanceof CallMessageConnCreated)) {
			msg = null;
		}
		return msg;
	}

	//------------------------------------------------------------------------
	private Message waitForTermConnCreated(long timeout, boolean remove)
	throws WFExecutionException {
		// Same contract as waitForConnCreated, for the terminal connection created message.
		Message msg = null;
		GenericMessageHandler gmh = new GenericMessageHandler(this, jtapiLog);
		// terminal connection created
		gmh.setMessages(new int[]{23});
		try {
			msg = gmh.handleMessages(timeout, msgq, remove);
		} catch (MsgQTimeoutException e) {
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug(getIDs() + " did not get TermConnCreated event");
			msg = null;
		} catch (ContactInactiveException e) {
			Port.this.isAborted();
	    		throw e;
		} catch (WFExecutionException ex) {
		    throw ex;
		}

		// any other message counts as not having received the event

		if (!(msg instanceof CallMessageTermConnCreated)) {
			msg = null;
		}
		return msg;
	}

	//------------------------------------------------------------------------
	// plays the given audio treatment, then disconnects the call and
	// waits for it to drop.
	  //-----------------------------------------------------------------------
	public void disconnect(int treatment)  throws WFExecutionException {
	    if (disconnected) {
		return;
	    }

	    Playable audioTreatment = null;
	    // An unknown treatment is rejected before any state check, so it fails even on a dropped
	    // call.
	    switch (treatment) {
	    case 1:
		audioTreatment = RNA_PLAYABLE;
		break;
	    case 2:
		audioTreatment = BUSY_PLAYABLE;
		break;
	    case 3:
		audioTreatment = FASTBUSY_PLAYABLE;
		break;
	    case 4:
		audioTreatment = DIALTONE_PLAYABLE;
		break;
	    default:
		throw new ChannelUnsupportedException(call, Port.this, "Unsupported call treatment " + treatment);
	    }

	    synchronized(Port.this) {
		// Unlike disconnect(), the call state is checked before transferred, and no wait for
		// transfer or conference end is done.
		if (termConnState == 5) {
		    if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug(getIDs() + " dropped before disconnecting.");

		    Port.this.isAborted(); // for logging
		    throw new ContactInactiveException(call, Port.this, " Call dropped");
		} else if (call.getState() != CallContact.ANSWERED) {
		    throw new IllegalContactStateException(call, Port.this, "can't disconnect a call in " + call.getState() + " call state");
		} else if (transferred) {
		    if (jtapiLog.isEnabled(LogLevels.DEBUG))
			jtapiLog.debug(getIDs() + " already transferred before disconnecting");

		    throw new ChannelExecutionException(call, Port.this, " Call already transferred");
		} 
	    }

	    // A port in state 6 is taken off hold before the treatment plays. The field is read
	    // outside the lock.
	    if (termConnState == 6) {
		unhold();
	    }

	    // disconnecting(treatment) is reported here and again inside disconnectCall when the
	    // disconnect succeeds.
	    call.disconnecting(treatment);

	    // The outer catch swallows ContactInactiveException from this block, so the drop wait
	    // below still runs.
	    try {
		if (jtapiLog.isEnabled(LogLevels.DEBUG))
		    jtapiLog.debug().append(getIDs()).append(", disconnect with audio treatment: ")
			.append(audioTreatment).flush();

		dialogChannel = (RTPDialogChannel)call.getChannel(DialogChannel.class);
		if (dialogChannel == null) {
		    Exception e = new WFExecutionException("call contact has no dialog channel. Unable to apply audio treatment.");
		    jtapiLog.log("MISSING_CHANNEL",
				 new Object[] { DialogChannel.class, Integer.valueOf(call.getId()), call.getImplId(),
						call.getContactClass(), call.getType(), e });
		    throw (WFExecutionException)e;
		}
	    
		PlayPromptDialog play = (PlayPromptDialog)dialogChannel.create(PlayPromptDialog.class);
		
		play.setPrompt(audioTreatment);
		// Synchronous, non-interruptible and without barge-in, so invoke returns only after the
		// whole treatment has played.
		play.setSynchronous(true);
		play.setInterruptible(false);
		play.setBargeIn(false);
		try {
		    // A ContactInactiveException during playback is ignored and the call is still
		    // disconnected. Any other failure throws with code 6 before disconnectCall, so the
		    // call stays up.
		    play.invoke();
		} catch (ContactInactiveException e) { // ignore it....
		} catch (Exception e) {
		    throw new ChannelExecutionException(call, Port.this,
							"Disconnect with audio treatment " + audioTreatment + " failed", e, 6);
		} 

		disconnectCall(treatment);

	    } catch (ContactInactiveException e) { }


	    // must wait for CALL DropEv before we continue...
	    if (!waitForCallFinalState(5000, true)) {
		synchronized(Port.this) {
		    // Same forced cleanup as in disconnect(): the port goes OUT_OF_SERVICE and the call
		    // goes to disconnected with index 8 only when no drop was recorded.
		    if (termConnState != 5) {
			jtapiLog.log("EVENT_NOT_RECEIVED", 
				     new Object[] { getIDs(), "DROPPED_EV" } );
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
			    jtapiLog.debug("Force " + call +" to Disconnected, and " + Port.this + " to OOS pending");
			Port.this.setState(Channel.OUT_OF_SERVICE,true);
	      
			if (call != null) {
			    call.removeSessionMapping();
			    call.setState(new CallContact.DisconnectedImpl(0), 8);
			}
		    }
		    else {
			if (jtapiLog.isEnabled(LogLevels.XDEBUG))
			    jtapiLog.debug(LogLevels.XDEBUG, "waitForCallFinalState timed out, but termConnState=TERMCONN_STATE_DROPPED");
		    }
		} //sync
	    } // if
	}

	//------------------------------------------------------------------------
	private void disconnectCall(int treatment) throws WFExecutionException {

	    synchronized(Port.this) {

		// No-op when already disconnected, transferred or dropped, so repeated calls are harmless.
		if (disconnected || transferred || termConnState == 5) // already disconnected
		    {
			;
		    }
		else {
		    if (connectionObject == null) {
			// With no connection object, fall back to dropAnyConnections. Success marks both
			// connDropped and disconnected, and failure throws.
			if (Port.this.dropAnyConnections(true)) { // dropped true
			    if (call != null) {
				    call.disconnecting(treatment);  
				}
		
		            connDropped = true; //dropAnyConnections call drops the conn. So this line will capture that.
			    disconnected = true;
		            return;
			}
			if (jtapiLog.isEnabled(LogLevels.DEBUG))
			    jtapiLog.debug(getIDs()+", Unable to disconnect because ConnectionObject is null.");
			throw new WFExecutionException("ConnectionObject is null");
		    }

		    try {
			connectionObject.disconnect();
			if (call != null) {
			    call.disconnecting(treatment);  
			}
	       	    // Set only after disconnect() returned without error. An InvalidStateException
	       	    // leaves it false and waits for the drop event.
	       	    disconnected = true;
		    }
		    catch (InvalidStateException e) {
		        // connectionObject may have dropped.
		        // we will get a drop event and cleanup.
		    }
		    catch (Exception e) {
			int connState = connectionObject.getState();
			// States 89 and DISCONNECTED count as an already-ended connection, so the error is
			// swallowed. In that case disconnected stays false.
			if (connState != 89 && 
			    connState != Connection.DISCONNECTED) {
			    jtapiLog.log("DISCONNECT_FAILED",
				new Object[] { getIDs(), 
					       getCCNExceptionDetails(e), 
					       e});
			    throw new WFExecutionException(getIDs()+", Unable to disconnect call", e);
			}
		    }
	    
		}
	    }
	}
    }//class InCallObserverImpl

    } // Port
}
