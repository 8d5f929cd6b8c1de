package com.cisco.wf.subsystems.jtapi;
import com.cisco.app.ApplicationTask;
import com.cisco.call.CallContact;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.Listenable;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactInactiveException;
import com.cisco.crs.jtapi.JTAPICallControlChannel;
import com.cisco.crs.jtapi.JTAPICallControlGroup;
import com.cisco.dialog.DialogChannel;
import com.cisco.dialog.PlayPromptDialog;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.jtapi.extensions.CiscoJtapiException;
import com.cisco.jtapi.extensions.CiscoSynchronousObserver;
import com.cisco.jtapi.extensions.CiscoTerminalObserver;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.prompt.Playable;
import com.cisco.wfapi.WFExecutionException;
import java.util.StringTokenizer;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.PlatformException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.media.MediaCallObserver;
import javax.telephony.media.MediaTerminalConnection;

public abstract class TAPIPortGroup extends JTAPICallControlGroup implements LogLevels, LogRealTimeFailures, Mnemonics, LogCTIPortGroupFailures {
    protected static Log jtapiLog;

    public class Port extends JTAPICallControlChannel implements Listenable{
        private final String snum; // The directory number of the instantiated port

        InCallObserverImpl inCallObs = null;  // The top level callback for a call on this port object.
        CallImpl call = null;  // The call on this port.

        private boolean transferStart = false;

        class InCallObserverImpl implements InCallObserver, CallControlCallObserver, 
        CiscoTerminalObserver, MediaCallObserver, CiscoSynchronousObserver {
            private CiscoCall ciscoCall;
            final CallImpl call; // The call with which this observer is associated.  Needed when 
            // an event like connection removed is seen on the connection.
            private TerminalConnection termConnObject = null;
            boolean transferStart = false;
            boolean conferenceStart = false;

            private int termConnState = 0;// Uninitialized.

            // Used to play the whisper announcement
    		private DialogChannel dialogChannel = null;
    		
    		/**
    		 * Set only once ciscoCall.transfer has returned.
    		 */
    		private boolean transferred = false;

            /**
             * Completes a consult transfer of this port's call onto consultCall, after an optional
             * whisper prompt and optional DTMF digits. Returns 0 on success, 1 if the destination
             * is busy, 2 if it is invalid, and 3 for other failures after which the original call
             * is taken off hold. It throws when either call has dropped or the
             * CallControlTerminalConnection is missing. Every failure path removes the consult
             * session mapping, and most also drop the consult call.
             */
            @edu.umd.cs.findbugs.annotations.SuppressWarnings(justification = "Old Code", value = "REC_CATCH_EXCEPTION")
            private int transfer(String extn, String digits,
                    CiscoCall consultCall, com.cisco.session.Session consultSession, Playable destprompt) 
            throws WFExecutionException {
                CallControlTerminalConnection tc= getCallControlTerminalConnectionObject();
                if (tc == null) {
                    if (jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug(getIDs() + 
                        " Unable to complete transfer because CallControlTerminalConnection is null");
                    }
                    // The session mapping is removed before the consult call is dropped. Failures
                    // of drop are ignored here because the transfer is abandoned anyway.
                    consultSession.removeMapping(consultCall.getCallID());
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e) {}
                    }

                    throw new WFExecutionException("Unable to complete transfer because " +
                    "CallControlTerminalConnection is null");
                }

                // A termConnState of 5 is handled as the original call having dropped before the
                // transfer could complete. The consult call is cleaned up and
                // ContactInactiveException is thrown.
                if (termConnState == 5){
                    if(jtapiLog.isEnabled(DEBUG)) {
                        jtapiLog.debug(getIDs() + " dropped before completing consult transfer");
                    }

                    consultSession.removeMapping(consultCall.getCallID());
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e) {}
                    }

                    Port.this.isAborted();
                    throw new ContactInactiveException(call,Port.this," Call dropped");
                }

                // The consult call has already gone. Reason 11 is recorded and the original call
                // is taken off hold before the exception is thrown. If the unhold itself fails,
                // its exception is thrown instead.
                if (consultCall.getState() == Call.INVALID) {
                    jtapiLog.debug(getIDs() + 
                    " transfer failed because consult call dropped");
                    consultSession.removeMapping(consultCall.getCallID());
                    call.transferFailed(extn, 11);

                    try {
                        unhold();
                    }catch(ContactInactiveException callDroppedEx){
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                        }
                        // The dropped-call exception is rethrown unchanged, so callers can tell a
                        // dropped original call apart from a failed transfer.
                        throw callDroppedEx;
                    }
                    catch(WFExecutionException e) {
                        jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, null, "consult call dropped prior to unhold failure"});
                        throw e;
                    }

                    throw new ChannelExecutionException(call, Port.this,
                    "Transfer failed because consult call dropped.", 11);
                }
                //Start of agent whisper announcement changes	
                if (destprompt != null) {
                    // The observer lets a consult-call drop interrupt the synchronous prompt
                    // below, which then ends in WhisperConsultDroppedInterruption rather than
                    // playing to the end.
                    WhisperConsultCallObserver whisperConsultObs = new WhisperConsultCallObserver();
                    try {
                        consultCall.addObserver(whisperConsultObs); //Add observer for whisper consult call
                    } catch (Exception e) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - Adding whisper consult observer failed");
                        }							
                    }

                    try {					
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - Whisper Announcement audio treatment started: " + destprompt);
                        }
                        
                        PlayPromptDialog play = (PlayPromptDialog) dialogChannel.create(PlayPromptDialog.class);
                        play.setPrompt(destprompt);
                        play.setSynchronous(true);
                        play.setInterruptible(true);
                        play.setBargeIn(false);
                        play.invoke(); //Plays the whisper announcement now
                        
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - Whisper Announcement audio treatment successful: " + destprompt);
                        }
                    }
                    catch(WhisperConsultDroppedInterruption wce) {
                        if(jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - Whisper prompt interrupted due to consult call drop: " + wce);
                        }
                        wce.clear();

                        // An interruption alone does not fail the transfer. Only a consult call
                        // that is actually INVALID does; otherwise the transfer continues.
                        if (consultCall.getState() == Call.INVALID) {
                            jtapiLog.debug(getIDs() + 
                            " transfer failed because consult call dropped");
                            consultSession.removeMapping(consultCall.getCallID());
                            call.transferFailed(extn, 11);

                            try{
                                unhold();
                            }catch(ContactInactiveException callDroppedEx){
                                if (jtapiLog.isEnabled(DEBUG)) {
                                    jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                                }
                                throw callDroppedEx;
                            }catch(WFExecutionException e) {
                                jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, null, "consult call dropped prior to unhold failure"});
                                throw e;
                            }

                            throw new ChannelExecutionException(call, Port.this, "Transfer failed because consult call dropped.", 11);
                        }
                    }
                    catch(ContactInactiveException callDropEx) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - failed because call already dropped");
                        }
                        throw callDropEx;
                    }
                    catch(Exception e) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - Exception while playing prompt : " + e);
                        }					
                    }
                    try {
                        // The observer is removed only from a consult call that is still valid.
                        if(consultCall.getState() != Call.INVALID) {
                            consultCall.removeObserver(whisperConsultObs); //Removing whisper consult observer
                        }
                        else {
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(getIDs() + ", Agent Whisper - Not trying to remove whisper consult observer as whisper consult is INVALID");
                            }
                        }
                    } catch (Exception e) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - Removing whisper consult observer failed");
                        }
                    }

                    try {
                        // The return value is ignored. The call is made even when the prompt
                        // finished normally, so the flag never carries over into later prompts on
                        // this task.
                        ApplicationTask.currentTask().isInterrupting(); //To reset the boolean isInterrupting used while playing whisper announcement
                    }                
                    catch(Exception ee) {
                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + ", Agent Whisper - Exception while calling isInterrupting: " + ee);
                        }   
                    }

                    if (jtapiLog.isEnabled(XDEBUG)) {	
                        jtapiLog.debug(getIDs() + ", Agent Whisper - Refreshing the terminal connection object");
                    }	
                    // The prompt can take a long time to play, so the terminal connection read at
                    // the start may no longer be current. It is read again before it is used as
                    // the transfer controller.
                    tc= getCallControlTerminalConnectionObject();					
                    if (tc == null) {
                        // A null connection caused by the consult call dropping during the prompt
                        // is reported as a consult drop, with reason 11, rather than as a missing
                        // connection.
                        if (consultCall.getState() == Call.INVALID) {
                            jtapiLog.debug(getIDs() + 
                            " transfer failed because consult call dropped");
                            consultSession.removeMapping(consultCall.getCallID());
                            call.transferFailed(extn, 11);

                            try{
                                unhold();
                            }catch(ContactInactiveException callDroppedEx){
                                if (jtapiLog.isEnabled(DEBUG)) {
                                    jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                                }
                                throw callDroppedEx;
                            }catch(WFExecutionException e){
                                jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn,null, "consult call dropped prior to unhold failure"});
                                throw e;
                            }
                            throw new ChannelExecutionException(call, Port.this, "Transfer failed because consult call dropped.", 11);
                        }

                        if (jtapiLog.isEnabled(DEBUG)) {
                            jtapiLog.debug(getIDs() + 
                            " Unable to complete transfer because CallControlTerminalConnection is null");
                        }
                        consultSession.removeMapping(consultCall.getCallID());
                        synchronized (Port.this) {
                            try {
                                consultCall.drop();
                            } catch (Exception e) {}
                        }

                        throw new WFExecutionException("Unable to complete transfer because " +
                        "CallControlTerminalConnection is null");
                    }
                }
                //End of agent whisper announcement changes

                try {
                    synchronized (Port.this) {
                        //Start of DTMF delay post transfer changes
                        if (digits != null && digits.length() > 0) {							
                            // Digits are upper-cased before they are sent.
                            digits = digits.toUpperCase();	
                            MediaTerminalConnection mtc = null;						
                            Terminal []terms = Port.this.getAddress().getTerminals();						
                            if (terms != null && terms.length > 0) {		// Get media stream for the first terminal 
                            Terminal term = terms[0];
                            TerminalConnection [] tconns = term.getTerminalConnections();
                            if (tconns != null) {
                                // Ensure that we don't reuse terminal connection objects
                                for (int j=0; j < tconns.length; j++) {
                                // Only the first terminal of the port address is searched. The
                                // digits go out on a media terminal connection other than
                                // termConnObject.
                                if (( tconns[j] != termConnObject ) && ( tconns[j] instanceof MediaTerminalConnection ))
                                {
                                    mtc = (MediaTerminalConnection) tconns[j];
                                    break;
                                }
                                }
                            }
                            }
                            if (mtc == null) {
                                if (jtapiLog.isEnabled(DEBUG)) {
                                    jtapiLog.debug(getIDs() + 
                                    " Unable to send dtmfs because MediaTerminalConnection is null");
                                }						
                                throw new WFExecutionException("MediaTerminalConnection is null");
                            }

                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(getIDs() + " Sending dtmfs ");
                            }
                            // The comma delimiter is returned as its own token, and each comma
                            // means a 1 second pause. For example, "12,,34" sends "12", waits 2
                            // seconds, then sends "34". Text between commas goes to generateDtmf
                            // as one string. The pauses happen while the Port lock is held.
                            StringTokenizer tok = new StringTokenizer(digits, ",",true);		
                            while (tok.hasMoreTokens()) {
                                String myTok = tok.nextToken();						
                                if (!myTok.equals(",")) {	//Generating Dtmfs				
                                    mtc.generateDtmf(myTok);
                                } else {	//sleep 1 sec
                                    ApplicationTask.sleep(1000);
                                }
                            }
                        }
                        //End of DTMF delay post transfer changes

                        ciscoCall.setTransferController(tc);
                        if (jtapiLog.isEnabled(DEBUG)) jtapiLog.debug().append(getIDs()).append(", transfer(").append(extn).append(", consultCall)").flush();

                        ciscoCall.transfer(consultCall);
                        // The answered and transferring notifications, and the transferred flag,
                        // are set only after transfer returns without an exception.
                        call.transferAnswered(extn);
                        call.transferring(extn);
                        transferred = true;
                    }
                }
                catch(PlatformException e) {
                    consultSession.removeMapping(consultCall.getCallID());
                    // Every failure branch clears transferring so the call is no longer seen as
                    // mid-transfer.
                    call.transferring = null;

                    if (e instanceof CiscoJtapiException) {
                        CiscoJtapiException jtapiEx = (CiscoJtapiException)e;
                        // Only this error code is reported as a busy destination. Reason 4 is
                        // recorded, the original call is unheld, and 1 is returned.
                        if (jtapiEx.getErrorCode() == -1932787649) {
                            if (jtapiLog.isEnabled(DEBUG)) jtapiLog.debug(DEBUG).append(getIDs()).append(", Extn: ").append(extn).append(" is busy.").flush();

                            call.transferFailed(extn, 4);
                            try{
                                unhold();
                                return 1; // Destination is busy
                            }catch(ContactInactiveException callDroppedEx){
                                if (jtapiLog.isEnabled(DEBUG)) {
                                    jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                                }
                                throw callDroppedEx;
                            }catch(WFExecutionException e1){
                                jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e,
                                "failed to unhold the original call after transfer gets " +
                                Contact.Reason.toString(4)});
                                throw e1;
                            }
                        }else if (jtapiEx.getErrorCode() == -1932787698){
                            jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e,
                            "Transfer Violates Logical Partitioning Policy. Aborting Call" + getCCNExceptionDetails(e)});

                            synchronized (Port.this) {
                                try {
                                    consultCall.drop();
                                } catch (Exception e1) {}
                            }	

                            // The treatment is applied with inCallObs, the port's current
                            // observer, which need not be this object.
                            inCallObs.applyAudioTreatment(CallContact.TREATMENT,false);
                            throw new WFExecutionException("Transfer Violates Logical Partitioning Policy");
                        }
                    }		
                    // Any other platform error on a consult call that has already dropped is
                    // handled the same way as the earlier dropped-consult checks, with reason 11.
                    if (consultCall.getState() == Call.INVALID) {
                        jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e, 
                        "transfer gets error: Consult call dropped " + getCCNExceptionDetails(e)});
                        call.transferFailed(extn, 11);
                        try{
                            unhold();
                        }catch(ContactInactiveException callDroppedEx){
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                            }
                            throw callDroppedEx;
                        }catch(WFExecutionException e1) {
                            jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, null, "consult call dropped prior to unhold failure"});
                            throw e1;
                        }
                        throw new ChannelExecutionException(call, Port.this, "transfer failed because consult call dropped.", e, 11);
                    }	

                    jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e,
                    "transfer gets error "+getCCNExceptionDetails(e)});

                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e1) {}
                    }
                    // Reason 7 is used for every generic transfer failure that ends with return 3.
                    call.transferFailed(extn, 7);
                    unhold();

                    return 3; // CCN Exception
                }
                catch (InvalidStateException e) {
                    consultSession.removeMapping(consultCall.getCallID());
                    call.transferring = null;

                    // callState is reused below to hold the original call's state for the log
                    // entry.
                    int callState = consultCall.getState();
                    if (callState == Call.INVALID) {
                        jtapiLog.debug(getIDs() + " transfer failed because consult call dropped", e);
                        call.transferFailed(extn, 11);
                        try{
                            unhold();
                        }catch(ContactInactiveException callDroppedEx){
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                            }
                            throw callDroppedEx;
                        }catch(WFExecutionException e1) {
                            jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, null, "consult call dropped prior to unhold failure"});
                            throw e1;
                        }
                        throw new ChannelExecutionException(call, Port.this, "transfer failed because consult call dropped.", e, 11);

                    }

                    // The consult call is still alive but the transfer was rejected. If the
                    // original call is also still valid, other connections are dropped and the
                    // original call is resumed.
                    if ((callState=ciscoCall.getState()) != Call.INVALID) {
                        jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{getIDs(), "TRANSFER", callState, getCCNExceptionDetails(e), e});
                        call.transferFailed(extn, 7);
                        Port.this.dropAnyConnections(false);
                        unhold();						
                        return 3;
                    }

                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e1) {}
                    }	

                    // Need to validate to see if this was a transfer or conference that we are working on here.
                    //
                    // Hence the following check.
                    // We should be doing the following check for transfers if we did not get past transferStart.
                    // We should be doing the following check for conferences if we did not get past conferenceStart.
                    synchronized(Port.this)
                    {
                        Connection  newConn = null;
                        Connection  []  conns = ciscoCall.getConnections();
                        if (conns != null)
                        {
                            for (int i=0; i < conns.length; i++)
                            {
                                Address connAddr = conns[i].getAddress();
                                if ((!connAddr.getName().equals(Port.this.snum)) && (!connAddr.getName().equals(call.getCallingNumber())))
                                {
                                    newConn = conns[i];
                                    break;
                                }
                            }
                        }

                        // transferStart and conferenceStart here are this observer's own fields,
                        // which hide the Port field of the same name. The original call is already
                        // INVALID at this point. A flag that is set, or a connection to any
                        // address other than this port's number and the calling number, is
                        // reported as a failed transfer returning 3, with no unhold.
                        if (transferStart || conferenceStart || (newConn != null))
                        {
                            if (jtapiLog.isEnabled(DEBUG)) jtapiLog.debug(DEBUG).append(getIDs()).append(" consult gets InvalidStateException").append(", transferStart=").append(transferStart).append(", conferenceStart=").append(conferenceStart).append(", new Conn=").append(newConn).flush();
                            jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{getIDs(), "TRANSFER was attempted on a call that has become invalid", ciscoCall.getState(), getCCNExceptionDetails(e), e});
                            call.transferFailed(extn, 7);						
                            return 3;
                        }
                    }

                    // A transfer or conference still in progress gets one more chance to settle.
                    // If the wait returns non-null and the call is still valid, the transfer is
                    // reported as failed with 3.
                    if  (   (waitForCompletionOfXferOrConf( 5000,false )) != null   &&  
                        (   ciscoCall.getState() != Call.INVALID    )   )
                    {
                        jtapiLog.log("CALL_CONTROL_INVAL_STATE", new Object[]{getIDs(), "TRANSFER was attempted on a call that has become invalid", ciscoCall.getState(), getCCNExceptionDetails(e), e});
                        call.transferFailed(extn, 7);						
                        return 3;
                    }

                    // No retry here; report the dropped call
                    handleDroppedCall(" Transfer failed because call dropped");
                }
                catch(InvalidPartyException e)
                {
                    consultSession.removeMapping(consultCall.getCallID());
                    call.transferring = null;

                    if (e instanceof CiscoJtapiException) {
                        CiscoJtapiException jtapiEx = (CiscoJtapiException)e;
                        // Only this error code counts as an invalid destination: reason 6, unhold,
                        // and return 2.
                        if (jtapiEx.getErrorCode() == -1932787701) {
                            if (jtapiLog.isEnabled(DEBUG)) {
                                jtapiLog.debug(DEBUG).append(getIDs()).append(", Extn: ").append(extn)
                                .append(" is invalid, ").append(e).flush();
                            }

                            call.transferFailed(extn, 6);
                            try{
                                unhold();
                                return 2; // Destination is invalid
                            }catch(ContactInactiveException callDroppedEx){
                                if (jtapiLog.isEnabled(DEBUG)) {
                                    jtapiLog.debug(getIDs() + ", unhold failed because call already dropped");
                                }
                                throw callDroppedEx;
                            }catch(WFExecutionException e1){
                                jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e,
                                "failed to unhold the original call after transfer gets " +
                                Contact.Reason.toString(6)});
                                throw e1;
                            }
                        }
                    }
                    jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e});

                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e1) {}
                    }							
                    call.transferFailed(extn, 7);
                    unhold();
                    return 3; // CCN Exception
                }
                catch(Exception e){
                    jtapiLog.log("CONSULT_FAILED", new Object[]{getIDs(), extn, e, 
                    "transfer gets error "+getCCNExceptionDetails(e)});
                    consultSession.removeMapping(consultCall.getCallID());
                    call.transferring = null;

                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch(Exception e2)
                        {
                            if (jtapiLog.isEnabled(LogLevels.DEBUG))
                                jtapiLog.debug("Consult call drop failed for: " +  
                                        consultCall.getCallID() + "exception: " + e2.getMessage());
                        }
                    }

                    call.transferFailed(extn, 7);
                    unhold();
                    return 3;
                }

                // The transfer request has been accepted. Success means the original call reaches
                // its final state within the wait, or is no longer active.
                if(waitForCallFinalState(5000,true))
                {
                    return 0; //Success
                }
                else if(!call.isActive())
                {
                    return 0; // Success since the call is not active
                }
                else
                {
                    // The call is still active after the wait, so the transfer is rolled back: the
                    // consult call is dropped and the original call is unheld.
                    consultSession.removeMapping(consultCall.getCallID());
                    call.transferring = null;
                    synchronized (Port.this) {
                        try {
                            consultCall.drop();
                        } catch (Exception e) {}
                    }
                    call.transferFailed(extn, 7);
                    unhold();
                    return 3; // Transferee did not free up
                }
            }

        }
    }
}
