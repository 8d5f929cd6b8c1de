/*
 * Turns call-control events for one CallImpl into state changes and messages for the port that
 * owns the call, and disconnects the port when the call's guard timer fires. Most handlers do
 * little on the dispatch thread: they log, raise a class-wide pending-task counter and hand a
 * Runnable to the port's queuedExecutor. That Runnable matches the event against the call by
 * global call id and line DN, updates termConnState and the answered, disconnected, transferred
 * and conference flags, and posts to the port's message queue or transfer queue. Most of those
 * updates hold the port's monitor, which abortCall also takes, so aborts and handlers on one port
 * do not interleave their checks and posts. Transfer and conference events can move the listeners
 * onto the surviving call, after which matching uses that call's id, and onTimeout passes
 * guard-timer expiry to a shared timer executor.
 */
package com.cisco.wf.subsystems.callcontrol;

import com.cisco.app.ApplicationException;
import com.cisco.channel.Channel;
import com.cisco.contact.Contact;
import com.cisco.contact.ContactInactiveException;
import com.cisco.jasmin.Call;
import com.cisco.jasmin.CallListener;
import com.cisco.jasmin.Connection;
import com.cisco.jasmin.events.CallAnsweredEvent;
import com.cisco.jasmin.events.CallConferencedEvent;
import com.cisco.jasmin.events.CallConnectionActiveEvent;
import com.cisco.jasmin.events.CallConnectionDisconnectedEvent;
import com.cisco.jasmin.events.CallConnectionEvent;
import com.cisco.jasmin.events.CallConnectionFailedEvent;
import com.cisco.jasmin.events.CallConnectionHoldEvent;
import com.cisco.jasmin.events.CallConnectionOfferedEvent;
import com.cisco.jasmin.events.CallConnectionOriginatedEvent;
import com.cisco.jasmin.events.CallConnectionRingingEvent;
import com.cisco.jasmin.events.CallDroppedEvent;
import com.cisco.jasmin.events.CallEvent;
import com.cisco.jasmin.events.CallFacilityEvent;
import com.cisco.jasmin.events.CallInactiveEvent;
import com.cisco.jasmin.events.CallTransferCompleteEvent;
import com.cisco.jasmin.events.CallTransferredEvent;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.IncompatibleSessionException;
import com.cisco.session.Session;
import com.cisco.wf.subsystems.callcontrol.msg.CallMessageActive;
import com.cisco.wf.subsystems.callcontrol.msg.CallMessageConferenceEnded;
import com.cisco.wf.subsystems.callcontrol.msg.CallMessageFailed;
import com.cisco.wf.subsystems.callcontrol.msg.CallMessageHeld;
import com.cisco.wf.subsystems.callcontrol.msg.CallMessageRinging;
import com.cisco.wf.subsystems.callcontrol.msg.CallMessageTransferCompleted;
import com.cisco.wf.subsystems.callcontrol.msg.CallMessageTransferEnded;
import com.cisco.wf.subsystems.callcontrol.msg.WFExecutionExceptionMessage;
import com.cisco.wf.subsystems.callcontrol.timer.ITimerCallbackInf;
import com.cisco.wfapi.WFExecutionException;

/**
 *
 * <p>Description: This class has all event listeners and deals with call
 * control events and appropriate calls to other modules</p>
 */
public class AppCallListener implements CallListener, ITimerCallbackInf, LogLevels, LogRealTimeFailures, Mnemonics {
	
    
    /**
     * Counts tasks that any listener has handed to a port executor and that have not yet finished.
     * Each handler raises it just before execute and lowers it in the task's finally block. Its
     * value only appears in debug lines as queuesize.
     */
    private static int numEventsInExecutor=0;    
    /**
     * Static synchronized, so the lock is the class object and increments from listeners of
     * different calls on different threads are not lost.
     */
    public static synchronized void incNumEventsInExecutor() {
        numEventsInExecutor += 1;
    }
    public static synchronized void decNumEventsInExecutor() {
        numEventsInExecutor -= 1;
    }
    
    /**
     * Read under the same class lock as the updates, but the value can change as soon as the lock
     * is released, so it is only a snapshot for logging.
     */
    public static synchronized int numEventsInExecutorValue() {
        return numEventsInExecutor;
    }    
	/**
	 * Codes stored in termConnState. Handlers set RINGING on an outbound offer or ring, ACTIVE on
	 * an answer, HELD on hold and IDLE on a local origination. DROPPED is set on a route point
	 * disconnect, a redirect transfer, or a dead call during transfer or conference. isHeld and
	 * abortCall read the field, and abortCall stops when it is DROPPED. Nothing in this class sets
	 * PASSIVE.
	 */
	public static final int TERMCONN_STATE_UNKNOWN = 0;
	public static final int TERMCONN_STATE_IDLE    = 1;
	public static final int TERMCONN_STATE_PASSIVE = 2;
	public static final int TERMCONN_STATE_RINGING = 3;
	public static final int TERMCONN_STATE_ACTIVE  = 4;
	public static final int TERMCONN_STATE_DROPPED = 5;
	public static final int TERMCONN_STATE_HELD    = 6;

	/**
	 * The call this listener serves. Its port, route line, called DN and current call object drive
	 * every match, so it must be set before any event arrives.
	 */
	private CallImpl appCall;
	/**
	 * Group that created the listener. Besides supplying the log, it provides the outbound route
	 * number that onCallConnectionOffered blocks.
	 */
	GenericCallControlGroup gccg = null;
	/**
	 * Static, so every listener shares one log reference, and each constructor replaces it with
	 * its own group's log.
	 */
	protected static Log ccLog = null;

	/**
	 * Volatile so reads on any thread see the latest code. Handlers mostly write it under the
	 * port's monitor, while getTermConnState, setTermConnState and isHeld synchronize on this
	 * listener instead.
	 */
	private volatile int termConnState;
	/**
	 * Set when the route point connection of an inbound call goes active, or through setAnswered.
	 */
	private boolean answered;
	/**
	 * Set by a route point disconnect with cause 301 or through setDisconnected; once true,
	 * abortCall does nothing.
	 */
	private boolean disconnected;
	/**
	 * Set at the end of the first abortCall that gets past its checks, so any later abortCall
	 * returns at once.
	 */
	private boolean aborted;
	/**
	 * Set by a disconnect with cause 302 or by a redirect-type call ringing at the transfer
	 * destination; once true, abortCall is a no-op.
	 */
	private boolean transferred;
        /**
         * Set when a conference completes for this call. The active and disconnect handlers only
         * read it to choose debug lines.
         */
        private boolean bConferenced;
        /**
         * Prefix for log lines. It stays empty until setUniqueId is called, so early log lines
         * carry no id.
         */
        private String uniqueId = "";


	/**
	 * Reached only through this() from the public constructor. Every listener therefore starts in
	 * the unknown state with all flags cleared.
	 */
	private AppCallListener() {
		this.termConnState = TERMCONN_STATE_UNKNOWN;
		answered = false;
		disconnected = false;
		aborted = false;
		transferred = false;
                this.bConferenced = false;
	}

	/**
	 * gccg must not be null, because its log is read here and becomes the shared static log.
	 */
	public AppCallListener(CallImpl call, GenericCallControlGroup gccg) {
		this();
		appCall = call;
		this.gccg = gccg;
		this.ccLog = gccg.ccLog;
	}

	/**
	 * Handles an active connection. For an inbound routepoint call the
	 * answer is posted to the port's message queue; for an outbound call
	 * an active destination connection is posted there as well.
	 */
	public void onCallConnectionActive(final CallConnectionActiveEvent event) {
		// execute can throw InterruptedException. The catch below then logs the interruption with
		// the call ids, and the event is not handled.
		try {			
                        if(ccLog.isEnabled(DEBUG)){
                            ccLog.debug().append(getUniqueId()+" Received onCallConnectionActive dispatch. queuesize="+numEventsInExecutorValue()).flush();
                        }			
                        // Captured as final so the Runnable can lock the same port object that the
                        // other handlers and abortCall lock.
                        final Port port = appCall.getPort();
                        // Raised before execute so the count already includes this task. The
                        // matching decrement sits in the task's finally block and runs however the
                        // task ends.
                        incNumEventsInExecutor();
                        // The task name is the event tag followed by the current
                        // Port.queuedExecutorCounter. All matching and posting below happen on the
                        // executor thread, not on the dispatch thread.
                        appCall.getPort().queuedExecutor.execute("CALL_CONN_EV_ACTIVE"+ Port.queuedExecutorCounter, new Runnable() {
                           public void run() {
                            try{
				// Line DN of the connection that went active. Outbound matching compares it with
				// the called DN, and for local connections with the route line DN.
				String eventLineDN = event.getConnection()
				.getLine().getDN();
				if(ccLog.isEnabled(XDEBUG2)) {
					ccLog.debug().append("onCallConnectionActiveEv received, EV=").append(event).flush();
					final Call jasminCall = event.getCall();
					ccLog.debug().append(getDebugCallInfo(jasminCall)).flush();
				}
				if(ccLog.isEnabled(XDEBUG2))ccLog.debug("OnCallConnectionActive:cause="+CallConnectionActiveEvent.Cause.toString(event.getCause()));

				// Refreshes the calling number on every active event before the event is matched,
				// so this also runs for connections that turn out not to belong to this call.
				appCall.updateCallingNumber();
                                Connection conn = ((CallConnectionActiveEvent) event).getConnection();
				// Inbound branch: only the route point connection of this call counts. Setting the
				// state, marking the call answered and posting CallMessageActive happen together
				// under the port lock, so another handler holding that lock sees none or all of
				// them.
				if(appCall.isInbound() && appCall.isRPConnection(conn)) {
					if(ccLog.isEnabled(XDEBUG2))ccLog.debug("CallConnectionActive:received for"+appCall.getIds());
					synchronized(port){
						termConnState = TERMCONN_STATE_ACTIVE;
						answered = true;
						appCall.answered();
						port.getMsgQ().post(
								new CallMessageActive(appCall));
						if(ccLog.isEnabled(XDEBUG2)){
							// A non-empty parent global call id is used here only to choose which
							// debug line to write; it changes no state.
							if(event.getCall().getParentGlobalCallId()!=null && !"".equals(event.getCall().getParentGlobalCallId())){
								ccLog.debug("onCallConnectionActive:seems consult call is answered?:"+event.getCall().getCalledLine().getDN());
							}else{
								ccLog.debug("onCallConnectionActive:ParentGlobalCallId:seems not a consult call?"+event.getCall().getParentGlobalCallId());
							}
						}
					}
				}
				else {
					if(ccLog.isEnabled(XDEBUG2))ccLog.debug("OnCallConnectionActive:The call didn't match the RP call with Id"+appCall.getObjectCall().getCallId().getGlobalCallId());
					// localDN is this call's route line and remoteDN is the DN it called. The
					// outbound checks below compare the event's line DN with one or the other.
					String localDN = appCall.route.lline.getDN();
					String remoteDN = appCall.getCalledConnectionDN();
					if(!appCall.isInbound()) {
						//check for outbound call
						boolean bOutboundCallMatch = isLocalConnection(event.getCall());
						boolean bOutboundDestConnMatch = remoteDN.equals(eventLineDN);
						
						if(bOutboundCallMatch && bOutboundDestConnMatch){ 
							if(ccLog.isEnabled(XDEBUG2)) ccLog.debug().append(appCall.getIds())
									.append(", onCallConnectionActive: Call is Outbound, called DN= ")
									.append(remoteDN)
									.flush();
							synchronized(port){
								// Only cause 2002 moves the state to ACTIVE and posts
								// CallMessageActive. A matched far-end active event with any other
								// cause changes nothing.
								if(event.getCause()==2002)
								{
									termConnState = TERMCONN_STATE_ACTIVE;
									port.getMsgQ().post(
											new CallMessageActive(appCall));
								}
							}
						}else if(!bOutboundCallMatch){
							if(ccLog.isEnabled(XDEBUG2))ccLog.debug("OutboundCall and call from onCallConnectionActive did not match in CallImpl Id"+appCall.getId());
						}else if(!bOutboundDestConnMatch){
							if(ccLog.isEnabled(XDEBUG2)) ccLog.debug().append(" event Connection DN= "+eventLineDN).append("dest DN ="+remoteDN);
							if(eventLineDN.equals(localDN) && event.getCause()==2001){
								if(ccLog.isEnabled(XDEBUG2)) ccLog.debug().append(appCall.getIds()).append(", local CallConnectionActive ")
											.append(event.getConnection()).flush();	
							}
						}
					}else if(ccLog.isEnabled(XDEBUG2)){
						ccLog.debug("Detect that the call is not an outbound call.");
						if(bConferenced){
                                                    //if conferenced. will be part of conference
                                                    ccLog.debug("Part of conference:");
                                                    if(localDN.equals(event.getConnection().getLine().getDN())) {
                                                        ccLog.debug("OnCallConnectionActive:part of conference and CallImpl is properly updated"+appCall.getRPConnection());
                                                    } else {
                                                        ccLog.debug("OnCallConnectionActive:part of conference and CallImpl connection doesn't match event connection!!");
                                                        ccLog.debug("OnCallConnectionActive:CallImpl connection"+appCall.getRPConnection());
                                                        ccLog.debug("OnCallConnectionActive:event connection"+event.getConnection());
                                                    }
						}
					}					
				}
                            }finally{
                                // Runs even when the task throws, so a failing task never leaves
                                // the counter raised. The exit line then reads the event
                                // connection's call id.
                                decNumEventsInExecutor();
                                if(ccLog.isEnabled(XDEBUG2))ccLog.debug("onCallConnectionActive: exit queuedExecutor, "+event.getConnection().getCall().getCallId());
                            }	
                           }       
                        });                        
		}catch (InterruptedException e){				  
				ccLog.log("CALL_EVENT_PROCESS_INTERRUPT",new Object[]{appCall.getIds(), "onCallConnectionActive ",e});
		}
	}

        /**
         * True when the event's call has the same global call id as the call object appCall holds
         * now. Transfer and conference handling replace that object, so a call that matched before
         * may stop matching afterwards.
         */
        private boolean isLocalConnection(Call call){
            return call.getCallId().getGlobalCallId().equals(appCall.getObjectCall().getCallId().getGlobalCallId());
        }

    /**
     * Part of this handler runs on the dispatch thread before queuing. setReceivedDisconnect marks
     * the call and notifies CCB, and postFacility(false) clears the facility indicator and wakes
     * its waiters, so code waiting on those indicators is released without waiting for the
     * executor. Matching, state change and cleanup are then queued on the port executor.
     */
    @Override
    public void onCallConnectionDisconnected(final CallConnectionDisconnectedEvent event) {
        try {
            if (ccLog.isEnabled(DEBUG)) {
                ccLog.debug().append(getUniqueId() + " Received onCallConnectionDisconnected dispatch. queuesize=" + numEventsInExecutorValue()).flush();
            }
            // Set the disconnect flag.
            setReceivedDisconnect();
            // Clear the facility indicator and wake up anyone waiting on it
            postFacility(false);
            // The counter is incremented after the null check below, only when a task is queued.
            // When appCall or its port is null, no task is queued.

            if ((null != appCall) && (null != appCall.getPort())) {
                incNumEventsInExecutor();
                // The queued task sees the flags that were set above. It does the id checks and
                // cleanup under the port lock.
                appCall.getPort().queuedExecutor.execute("CALL_CONN_EV_DISCONNECTED" + Port.queuedExecutorCounter, new Runnable() {
                    public void run() {
                        try {
                            //stop the guard timer
                            appCall.stopGuardTimer();

                            // The guard timer has already been stopped at this point, before any
                            // matching, so even an event rejected below for a foreign call id
                            // stops this call's timer.
                            Connection conn = ((CallConnectionDisconnectedEvent) event).getConnection();
                            // The event's id comes from the disconnected connection's own call,
                            // not from event.getCall(), and is compared with the call object
                            // appCall currently holds.
                            String appCallGCID = appCall.getObjectCall().getCallId().getGlobalCallId();
                            String connGCID = conn.getCall().getCallId().getGlobalCallId();

                            String eventDN = conn.getLine().getDN();

                            if (ccLog.isEnabled(XDEBUG2)) {
                                ccLog.debug().append("OnCallConnectionDisconnectedEv received, EV=").append(event).flush();
                                final Call jasminCall = event.getCall();
                                ccLog.debug().append("EventDN=").append(eventDN).append("OnCallConnectionDisconnectedEvent").append(getDebugCallInfo(jasminCall)).flush();
                            }

                            Port port = appCall.getPort();

                            if (ccLog.isEnabled(XDEBUG2)) {
                                ccLog.debug("CallImpl call Id:" + ((Call.CallId) appCall.getImplId()).getGlobalCallId());
                                ccLog.debug("Jasmin connection line dn:" + appCall.getRPConnection().getLine().getDN());
                                ccLog.debug("CallConnectionDisconnectedEvent information: " + event.toString());
                            }
                            // Everything from the id check to cleanUpCall runs under the port
                            // lock, so abortCall and other handlers on this port cannot run
                            // between the checks and the cleanup.
                            synchronized (port) {
                                // An event for another call is logged as INVALID_CALL_ID_RECEIVED
                                // and dropped without touching state. Returning here still runs
                                // the finally block and lowers the counter.
                                if (!connGCID.equals(appCallGCID)) {
                                    ccLog.log("INVALID_CALL_ID_RECEIVED", new Object[]{appCallGCID});
                                    if (ccLog.isEnabled(XDEBUG2)) {
                                        ccLog.debug("JASMIN should not be deliver this event since the GCID does not match, appCallGCID=" + appCallGCID + " & connGCID=" + connGCID);
                                    }
                                return;
                                }
                                // A disconnect on a connection other than the route point never
                                // cleans up the call. For an inbound call it may report a failed
                                // transfer on the transfer queue; outbound calls return without
                                // doing anything.
                                if (!appCall.isRPConnection(conn)) {
                                    if (appCall.isInbound() == true) {
                                        // With a resource attached, causes 307, 308 and 309 count;
                                        // without one, only cause 310 does. Either way, the
                                        // failure is posted only when the disconnected line is the
                                        // current transfer destination. Example: cause 309 on the
                                        // destination DN maps through getEventReason to 7, so
                                        // CallMessageFailed carries 7, while cause 310 maps to 12.
                                        if (null != appCall.getResource()) {
                                            if (ccLog.isEnabled(XDEBUG2)) {
                                                ccLog.debug("CallConnectionDisconnected " + appCall.getId() + " :  belongs to remote connection. ");
                                            }

                                            if (event.getCause() == 309
                                                    || event.getCause() == 308
                                                    || event.getCause() == 307) {
                                                // onCallConnectionDisconnected because transfer failed, call forward no answer, or call no answer
                                                if (ccLog.isEnabled(XDEBUG2)) {
                                                    ccLog.debug("onCallConnectionDisconnected because transfer failed, call forward no asnwer, or call not answered");
                                                }
                                                if (port.getXferMsgQ().getDestinationExtension().equals(eventDN)) {
                                                    port.getXferMsgQ().getMsgQ().post(new CallMessageFailed(appCall, getEventReason(event)));
                                                }
                                            }

                                        } else if (event.getCause() == 310) {
                                            if (port.getXferMsgQ().getDestinationExtension().equals(eventDN)) {
                                                port.getXferMsgQ().getMsgQ().post(new CallMessageFailed(appCall, getEventReason(event)));
                                            }
                                        }
                                    }
                                    return;
                                }
                                // Port state is compared by name with Channel.OUT_OF_SERVICE. In
                                // that case the call is cleaned up and the port is set back to
                                // IDLE here, and the common tail below still runs abandoned and
                                // cleanUpCall.
                                if( appCall.getPort().getState().getName().equals(Channel.OUT_OF_SERVICE.getName())){
                                    //this is for a call that's established before port is recovered                                        
                                    termConnState = TERMCONN_STATE_DROPPED;
                                    if(ccLog.isEnabled(XDEBUG)) ccLog.debug(XDEBUG, appCall.getId() + ", onCallConnectionDropped - Connection: " + port 
                                    		+ " gets the CallConnectionDropEvent  before recovered, set Port back to IDLE");
                                    port.cleanUpCall();
                                    port.setChannelState(Channel.IDLE);
                                }else{                                        
                                    termConnState = TERMCONN_STATE_DROPPED;
                                    if (ccLog.isEnabled(XDEBUG2)) {
                                        ccLog.debug().append(appCall.getId())
                                                .append(", CallConnection to Connection ")
                                                .append(conn.toString()).append(" is DROPPED, ")
                                                .append(event.getCall().getCallId()).flush();
                                    }

                                    // Cause 303 only writes debug lines, and bConferenced decides
                                    // which one. The state is still set to DROPPED above.
                                    if (303 == event.getCause()) {
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug("CallConnectionDisconnectedEvent: cause is conference.");
                                        }
                                        if (bConferenced) {
                                            ccLog.debug("CallConnectionDisconnectedEvent:The consult call connection is dropped" + event.getConnection());
                                            ccLog.debug("CallConnectionDisconnectedEvent:The consult call Id is " + event.getCall().getCallId().getGlobalCallId());
                                        } else {
                                            ccLog.debug("CallConnectionDiscconnecteEvent: cause is Conference but we haven't received CallConferenceEvent!!");
                                        }
                                    }
                                    // Cause 302 records the transfer to the called number and sets
                                    // transferred, so a later abortCall returns early. It reports
                                    // completion on the transfer queue, not on the port queue.
                                    if (event.getCause() == 302) {
                                        appCall.icdTransferAnswered(appCall.getCalledNumber());
                                        transferred = true;
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug("event.getCause(): returned as transfer");
                                        }
                                        port.getXferMsgQ().getMsgQ().post(
                                                new CallMessageTransferCompleted(appCall, true));
                                    } else if (event.getCause() == 301) {
                                        // Cause 301 clears the transfer target with
                                        // transferring(null) and sets disconnected, which also
                                        // turns a later abortCall into a no-op.
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug("CallConnectionDisconnectedEvent: cause is normal.");
                                        }
                                    	// Clear settings when the call normally disconnects.
                                    	appCall.transferring(null);      
                                    	disconnected = true;
                                    }
                                }
                                // Every route point disconnect that passes the checks ends here,
                                // whatever its cause. The call is marked abandoned and the port
                                // cleans it up, still under the port lock.
                                appCall.abandoned();

                                port.cleanUpCall();
                            }
                        }finally{
                            decNumEventsInExecutor();
                            if(ccLog.isEnabled(XDEBUG2)) ccLog.debug("onCallConnectionDisconnected-exit queuedExecutor: " +event.getConnection().getCall().getCallId().getGlobalCallId());
                        }                                            
                    }
                });
            }
        } catch (InterruptedException e) {
            ccLog.log("CALL_EVENT_PROCESS_INTERRUPT",new Object[]{appCall.getIds(), "onCallConnectionDisconnected ",e});
        }
    }
    
    /**
     * Runs on the dispatch thread. The disconnect flag is set while holding the flag object's own
     * monitor, and the call context, if there is one, is marked as remotely disconnected.
     */
    private void setReceivedDisconnect() {
		if (ccLog.isEnabled(XDEBUG))
			ccLog.debug(getUniqueId()+" onCallConnectionDisconnected : set disconnect flag of facility");
		synchronized(appCall.isDisconnected){
                    appCall.isDisconnected.set(true);
                }		
		// CCB mode is cleared before postCcbDisconnect, so a repeated disconnect event skips this
		// block and the CCB service is told only once.
		if (appCall.isCcb()) {
			appCall.setCcb(false);
			postCcbDisconnect();
		}
		// also mark the call context as remotely disconnected
		if (null != appCall.getContext())
			appCall.getContext().setRemoteDisconnected(true);
	}
	
	
    /**
     * Maps the cause of a failed, disconnected or offered connection event to the reason code that
     * CallMessageFailed carries. Any cause not listed gives 7. A failed event with cause 304
     * yields 3 and with cause 486 yields 4, a disconnect with cause 310 yields 12, and an offered
     * event yields 6 whatever its cause.
     */
    int getEventReason(CallConnectionEvent event) {
        int reason = 7;
        if (event instanceof CallConnectionFailedEvent) {
            if (ccLog.isEnabled(XDEBUG2))
                ccLog.debug("getEventReason:CallConnectionFailedEvent:cause="
                    + CallConnectionFailedEvent.Cause.toString(((CallConnectionFailedEvent) event).getCause()));
            // Failed table: 301 and 302 give 10, 304 gives 3, 307 gives 5 and 486 gives 4. 305,
            // 306, 311 and any unlisted cause keep 7.
            switch (((CallConnectionFailedEvent) event).getCause()) {
                case 301: reason = 10; break;
                case 302: reason = 10; break;
                case 304: reason = 3; break;
                case 305: reason = 7; break;
                case 306: reason = 7; break;
                case 307: reason = 5; break;
                case 311: reason = 7; break;
                case 486: reason = 4; break;
            }
        } else if (event instanceof CallConnectionDisconnectedEvent) {
            if (ccLog.isEnabled(XDEBUG2))
                ccLog.debug("getEventReason:CallConnectionDisconnectedEvent:cause="
                    + CallConnectionDisconnectedEvent.Cause.toString(((CallConnectionDisconnectedEvent) event).getCause()));
            // The disconnect table differs from the failed table. Here 308 gives 10 and 310 gives
            // 12, while 301 and 302 are not listed and so stay at 7.
            switch (((CallConnectionDisconnectedEvent) event).getCause()) {
                case 304: reason = 3; break;
                case 306: reason = 7; break;
                case 307: reason = 5; break;
                case 308: reason = 10; break;
                case 309: reason = 7; break;
                case 310: reason = 12; break;
                case 311: reason = 7; break;
            }
        } else if (event instanceof CallConnectionOfferedEvent) {
            if (ccLog.isEnabled(XDEBUG2))
                ccLog.debug("getEventReason:CallConnectionOfferedEvent:");
            // Offered events are not looked up by cause at all.
            reason = 6;
        } else {
            // Reached for any other connection event type, such as active or ringing, so callers
            // must pass only the three handled kinds.
            throw new IllegalArgumentException("getEventReason:implements only disconnect & failed callconnectionevents");
        }
        return reason;
    }

    /**
     * Handles a failed connection on the port executor. It stops the guard timer and may retarget
     * the transfer destination to the failing call's called DN. It then posts CallMessageFailed to
     * the port queue for an outbound call, or to the transfer queue for an inbound one.
     */
    @Override
    public void onCallConnectionFailed(final CallConnectionFailedEvent event) {

        try {
            if (ccLog.isEnabled(DEBUG)) {
                ccLog.debug().append(getUniqueId() + " Received onCallConnectionFailed dispatch. queuesize=" + numEventsInExecutorValue()).flush();
            }
            // Captured so the Runnable can lock and read the queues of the same port that the
            // other handlers use.
            final Port port = appCall.getPort();
            incNumEventsInExecutor();
            appCall.getPort().queuedExecutor
                    .execute("CALL_CONN_EV_FAILED" + Port.queuedExecutorCounter, new Runnable() {
                        public void run() {
                            try {
                                //stop the guard timer
                                appCall.stopGuardTimer();
                                // Line DN of the failing connection. It is compared below with the
                                // called DN, the route line DN and the transfer destination.
                                String eventLineDN = event.getConnection().getLine().getDN();
                                if (ccLog.isEnabled(XDEBUG2)) {
                                    ccLog.debug().append("OnCallConnectionFailedEv received, EV=").append(event).flush();
                                    final Call jasminCall = event.getCall();
                                    ccLog.debug().append("OnCallConnectionFailedEvent -").append(getDebugCallInfo(jasminCall)).append("EventDN=").append(eventLineDN).flush();
                                }

                                String localDN = appCall.route.lline.getDN();

                                if (ccLog.isEnabled(XDEBUG2)) {
                                    ccLog.debug().append("EventConnDN=").append(eventLineDN).append("ConnectedRP=").append(localDN).flush();
                                }
                                // When a transfer queue exists and its destination differs from
                                // the failing call's called DN, the destination is overwritten
                                // first. The inbound check below then compares against the new
                                // value. Example: destination "A", failing call called "B": the
                                // destination becomes "B", and a failure on line "B" is posted.
                                if (port.getXferMsgQ() != null) {
                                    if (!event.getCall().getCalledLine().getDN().equals(port.getXferMsgQ().getDestinationExtension())) {
                                        setMsgQDestination(event, port);
                                    }
                                }
                                // Outbound: a failure on this call's called DN, or on the local
                                // route line when the call id matches, posts CallMessageFailed to
                                // the port queue with the mapped reason. A failure on another call
                                // only logs.
                                if (appCall.isInbound() == false) {
                                    //check for outbound call
                                    String remoteDN = appCall.getCalledConnectionDN();
                                    boolean bOutboundCallMatch = isLocalConnection(event.getCall());
                                    boolean bOutboundDestConnMatch = eventLineDN.equals(remoteDN);
                                    // For an outbound call, a failure on the called DN of our call
                                    // fails the call on the port queue; the port then disconnects it.
                                    if (bOutboundCallMatch && bOutboundDestConnMatch) {
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug().append(appCall.getIds()).append(", remote CallConnectionFailed ").append(event.getConnection()).flush();
                                        }
                                        // Example: a failure with cause 486 on the called DN posts
                                        // CallMessageFailed with reason 4.
                                        int reason = getEventReason(event);
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug().append(appCall.getIds()).append(", dest CallConnFailed,").
                                                    append(", reason=").append(Contact.Reason.toString(reason)).append(", ")
                                                    .append(event.getConnection()).flush();
                                        }
                                        synchronized (port) {
                                            appCall.getPort().getMsgQ().post(new CallMessageFailed(appCall, reason));
                                        }
                                    } else if (!bOutboundCallMatch) {
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug("OutboundCall did not match the event call in CallImp /w Id " + appCall.getId());
                                        }
                                    } else if (!bOutboundDestConnMatch) {
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug().append(" event Connection DN= " + eventLineDN).append("dest DN =" + remoteDN);
                                        }
                                        // The reason is computed before the DN check, so the
                                        // mapping runs even when nothing is posted.
                                        int reason = getEventReason(event);
                                        if (eventLineDN.equals(localDN)) {
                                            if (ccLog.isEnabled(XDEBUG2)) {
                                                ccLog.debug().append(appCall.getIds()).append(", local CallConnFailed,").
                                                        append(", reason=").append(Contact.Reason.toString(reason)).append(", ").append(event.getConnection()).flush();
                                            }
                                            synchronized (port) {
                                                port.getMsgQ().post(new CallMessageFailed(appCall, reason));
                                            }
                                        }
                                    }
                                } else {
                                    // Inbound: the failure goes to the transfer queue, not the
                                    // port queue, and only when the failing line is the current
                                    // transfer destination. This branch has no call id check.
                                    int reason = getEventReason(event);
                                    if (ccLog.isEnabled(XDEBUG2)) {
                                        ccLog.debug().append("CallConnFailed for an inbound call CallIDs=[").
                                                append(appCall.getIds()).append("] reason=").append(Contact.Reason.toString(reason)).
                                                append("EventConn=[")
                                                .append(event.getConnection()).append("]").flush();
                                    }
                                    synchronized (port) {
                                        if (port.getXferMsgQ().getDestinationExtension().equals(eventLineDN)) {
                                            port.getXferMsgQ().getMsgQ().post(new CallMessageFailed(appCall, reason));
                                        }
                                    }
                                }
                            } finally {
                                decNumEventsInExecutor();
                                if(ccLog.isEnabled(XDEBUG2)) ccLog.debug("onCallConnectionFailed-exited queuedExecutor, "+event.getConnection().getCall().getCallId().getGlobalCallId());
                            }
                        }
                    });
        } catch (InterruptedException e) {
            ccLog.log("CALL_EVENT_PROCESS_INTERRUPT",new Object[]{appCall.getIds(), "onCallConnectionFailed ",e});
        }
    }

    /**
     * Posts a held message when the route point connection of an inbound
     * call is put on hold.
     */
    @Override
    public void onCallConnectionHold(final CallConnectionHoldEvent event) {
        try {
            if (ccLog.isEnabled(DEBUG)) {
                ccLog.debug().append(getUniqueId() + " Received onCallConnectionHold dispatch. queuesize=" + numEventsInExecutorValue()).flush();
            }
            // Captured so the task locks the port that owns this call.
            final Port port = appCall.getPort();
            incNumEventsInExecutor();
            appCall.getPort().queuedExecutor
                    .execute("CALL_CONN_EV_HOLD" + Port.queuedExecutorCounter, new Runnable() {
                        public void run() {
                            try {
                                String eventLineDN = event.getConnection().getLine().getDN();
                                if (ccLog.isEnabled(XDEBUG2)) {
                                    ccLog.debug().append("OnCallConnectionHoldEv received, EV=").append(event).flush();
                                    final Call jasminCall = event.getCall();
                                    ccLog.debug().append("EventDN=").append(eventLineDN).append("OnCallConnectionHoldEvent").append(getDebugCallInfo(jasminCall)).flush();
                                }
                                String localDN = appCall.route.lline.getDN();
                                if (appCall.isInbound()) {
                                    // Both the call id and the route line DN must match. A hold on
                                    // any other connection only logs which of the two did not
                                    // match.
                                    boolean bCallMatch = isLocalConnection(event.getCall());
                                    boolean bConnMatch = eventLineDN.equals(localDN);
                                    if (bCallMatch && bConnMatch){ 
                                        synchronized (port) {
                                            if (ccLog.isEnabled(XDEBUG2)) {
                                                ccLog.debug(appCall.getId() + ", jasminConnection to connection: "
                                                        + appCall.getRPConnection().toString() + " is HELD");
                                            }
                                            // The state change is made under the port lock, but
                                            // CallMessageHeld is posted after the lock is
                                            // released.
                                            termConnState = TERMCONN_STATE_HELD;
                                        }
                                        port.getMsgQ().post(
                                                new CallMessageHeld(appCall));
                                    }                                     
                                    else {
                                        if (!bCallMatch) {
                                            if (ccLog.isEnabled(XDEBUG2)) {
                                                ccLog.debug("OnCallConnectionHold:event Call Id did not match CallImp /w Id " + appCall.getId());
                                            }
                                        }
                                        if (!bConnMatch) {
                                            if (ccLog.isEnabled(XDEBUG2)) {
                                                ccLog.debug().append("OnCallConnectionHold: event Connection DN= " + eventLineDN).append("dest DN =" + localDN);
                                            }
                                        }
                                    }
                                } else {
                                    // Holds on outbound calls are ignored apart from a debug line.
                                    if (ccLog.isEnabled(XDEBUG2)) {
                                        ccLog.debug("OnCallConnectionHold:Detect that the call is  an outbound call.");
                                    }
                                }
                            } finally {
                                decNumEventsInExecutor();
                                if (ccLog.isEnabled(XDEBUG2)) {
                                    ccLog.debug("onCallConnectionHold- exited queuedExecutor, "+event.getConnection().getCall().getCallId().getGlobalCallId());
                                }
                            }
                        }
                    });
        } catch (InterruptedException e) {
            ccLog.log("CALL_EVENT_PROCESS_INTERRUPT", new Object[]{appCall.getIds(), "onCallConnectionHold event ",e});
        }
    }

    /**
     * Replaces the transfer queue's destination extension with the called line DN of the event's
     * call. The failed and offered handlers call it only when the transfer queue exists and the
     * two values differ.
     */
    private void setMsgQDestination(CallConnectionEvent event, Port port) {
        if (ccLog.isEnabled(XDEBUG2)) {
            ccLog.debug("Reset XferMsgq destination from " + port.getXferMsgQ().getDestinationExtension()
                    + " to " + event.getCall().getCalledLine().getDN());
        }
        port.getXferMsgQ().setDestinationExtension(event.getCall().getCalledLine().getDN());
    }

    /**
     * Handles an offered connection on the port executor. It retargets the transfer destination,
     * rejects connections offered on the group's outbound route, and marks the far end of a
     * matching outbound call as ringing.
     */
    @Override
    public void onCallConnectionOffered(final CallConnectionOfferedEvent event) {
        try {
            if (ccLog.isEnabled(DEBUG)) {
                ccLog.debug().append(getUniqueId() + " Received onCallConnectionOffered dispatch. queuesize=" + numEventsInExecutorValue()).flush();
            }
            // Captured so the task can lock the port and reach its queues.
            final Port port = appCall.getPort();
            incNumEventsInExecutor();
            appCall.getPort().queuedExecutor
                    .execute("CALL_CONN_EV_OFFERRED" + Port.queuedExecutorCounter, new Runnable() {
                        public void run() {
                            try {
                                String eventLineDN = event.getConnection().getLine().getDN();
                                if (ccLog.isEnabled(XDEBUG2)) {
                                    ccLog.debug().append("OnCallConnectionOfferedEv received, EV=").append(event).flush();
                                    final Call jasminCall = ((CallConnectionEvent) event).getCall();
                                    ccLog.debug().append("EventDN=").append(eventLineDN).append("OnCallConnectionOfferedEvent").append(getDebugCallInfo(jasminCall)).flush();
                                }
                                // Same retargeting as in onCallConnectionFailed. It runs before
                                // the outbound-route check, so that check compares against the new
                                // destination.
                                if (port.getXferMsgQ() != null) {
                                    if (!event.getCall().getCalledLine().getDN().equals(port.getXferMsgQ().getDestinationExtension())) {
                                        setMsgQDestination(event, port);
                                    }
                                }

                                // block calls offered to the outbound route
                                String eventDN = event.getConnection().getLine().getDN();
                                // An offer on the outbound route number is logged as
                                // BLOCK_OUTBOUND_DIALING. When that line is also the transfer
                                // destination, CallMessageFailed goes to the transfer queue with
                                // reason 6, the fixed value getEventReason gives offered events.
                                // The return skips all later matching.
                                if (eventDN.equals(gccg.getOutBoundRoute().getNumberStr())) {
                                    ccLog.log("BLOCK_OUTBOUND_DIALING",new Object[]{event.getCall().getCallId()});
                                    if (port.getXferMsgQ().getDestinationExtension().equals(((CallConnectionEvent) event).getConnection().getLine().getDN())) {
                                        port.getXferMsgQ().getMsgQ().post(new CallMessageFailed(appCall, getEventReason(event)));
                                    }                                    
                                    return;
                                }

                                String localDN = appCall.route.lline.getDN();
                                String remoteDN = appCall.getCalledConnectionDN();
                                if (appCall.isInbound() == false) {
                                    boolean bOutboundCallMatch = isLocalConnection(event.getCall());
                                    boolean bOutboundDestConnMatch = eventLineDN.equals(remoteDN);
                                    // The far end of this outbound call being offered sets RINGING
                                    // and posts CallMessageRinging under the port lock. This
                                    // matches what onCallConnectionRinging does, except that
                                    // appCall.accepted() is not called.
                                    if (bOutboundCallMatch && bOutboundDestConnMatch) {
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug().append(appCall.getIds()).append(", Conn Offered, dest=").
                                                    append(remoteDN).append(", ").append(event.getConnection()).flush();
                                        }
                                        synchronized (port) {
                                            termConnState = TERMCONN_STATE_RINGING;
                                            port.getMsgQ().post(new CallMessageRinging(appCall));
                                        }
                                    } else if (!bOutboundCallMatch) {
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug("OutboundCall and call from OnCallConnectionOffered did not match in CallImpl-Id="+appCall.getId());
                                        }
                                    } else if (!bOutboundDestConnMatch) {
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug().append(" event Connection DN= " + eventLineDN).append("dest DN =" + remoteDN);
                                        }
                                        // An offer on the local route line of a matching outbound
                                        // call only logs.
                                        if (eventLineDN.equals(localDN)) {
                                            if (ccLog.isEnabled(XDEBUG2)) {
                                                ccLog.debug().append("This shouldn't happen for OutboundCall:CallConnectionOfferedEvent").append(" event Connection DN= " + eventLineDN).append("local DN =" + localDN);
                                            }
                                        }
                                    }
                                } else {
                                    // Offers on inbound calls produce only a debug line.
                                    if (ccLog.isEnabled(XDEBUG2)) {
                                        ccLog.debug("Detect that the call is not an outbound call.");
                                    }
                                }
                            } finally {
                                decNumEventsInExecutor();
                                if(ccLog.isEnabled(XDEBUG2)) ccLog.debug("onCallConnectionOffered- exited queuedExecutor, "+event.getConnection().getCall().getCallId().getGlobalCallId());
                            }
                        }
                    });
        } catch (InterruptedException e) {
            ccLog.log("CALL_EVENT_PROCESS_INTERRUPT",new Object[]{appCall.getIds(), "OnCallConnectionOffered event ",e});
        }
    }

    /**
     * Tracks only the local side of outbound calls. A match sets the state to IDLE without taking
     * the port lock and without posting any message.
     */
    @Override
    public void onCallConnectionOriginated(final CallConnectionOriginatedEvent event) {
        try {
            if (ccLog.isEnabled(DEBUG)) {
                ccLog.debug().append( getUniqueId() + " Received onCallConnectionOriginated dispatch. queuesize=" + numEventsInExecutorValue()).flush();
            }
            
            // No port is captured here; the task reaches everything through appCall.
            incNumEventsInExecutor();
            appCall.getPort().queuedExecutor
                    .execute("CALL_CONN_EV_ORIGINATED" + Port.queuedExecutorCounter, new Runnable() {
                        public void run() {
                            try {                                
                                String eventLineDN = event.getConnection().getLine().getDN();
                                if (ccLog.isEnabled(XDEBUG2)) {
                                    ccLog.debug().append("OnCallConnectionOriginatedEv received, EV=").append(event).flush();
                                    final Call jasminCall = ((CallConnectionEvent) event).getCall();
                                    ccLog.debug().append("EventDN=").append(eventLineDN).append("OnCallConnectionOriginatedEvent").append(getDebugCallInfo(jasminCall)).flush();
                                }
                                String localDN = appCall.route.lline.getDN();
                                if (appCall.isInbound() == false) {
                                    //outbound call
                                    boolean bOutboundCallMatch = isLocalConnection(event.getCall());
                                     // Here the event line must be the local route line, not the
                                     // called DN, and the call id must match. The match only sets
                                     // IDLE.
                                     boolean bOutboundConnMatch = eventLineDN.equals(localDN);
                                     if (bOutboundCallMatch && bOutboundConnMatch) {
                                        termConnState = TERMCONN_STATE_IDLE;
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug().append(appCall.getIds()).append(", Local CallConnectionOriginate ").append(event.getConnection()).flush();
                                        }
                                    } else if (!bOutboundCallMatch) {
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug("OutboundCall and call from this event did not match for CallImpl with Id"+appCall.getId());
                                        }
                                    } else if (!bOutboundConnMatch) {
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug().append(" event Connection DN= " + eventLineDN).append("local DN =" + localDN);
                                        } 
                                        // An origination on the called DN of a matching outbound
                                        // call only logs.
                                        if (eventLineDN.equals(appCall.getCalledConnectionDN())) {
                                            if (ccLog.isEnabled(XDEBUG2)) {
                                                ccLog.debug().append("This shouldn't happen:CallConnectionOriginatedEvent").append(" event Connection DN= " + eventLineDN).append("destination DN =" + appCall.getCalledConnectionDN());
                                            }
                                        }
                                    }
                                } else {
                                    if (ccLog.isEnabled(XDEBUG2)) {
                                        ccLog.debug("Detect that the call is not an outbound call.");
                                    }
                                }
                            } finally {
                                // This finally lowers the counter but writes no exit line.
                                decNumEventsInExecutor();
                            }
                        }
                    });
        } catch (InterruptedException e) {
            ccLog.log("CALL_EVENT_PROCESS_INTERRUPT",new Object[]{appCall.getIds(), "onCallConnectionOriginated event ", e});
        }
    }

    /**
     * Handles a ringing connection on the port executor. For outbound calls it marks the far end
     * as ringing. For inbound redirect-type calls, a ring at the transfer destination completes
     * the transfer and cleans up the call.
     */
    @Override
     public void onCallConnectionRinging(final CallConnectionRingingEvent event) {
        try {
            // Unlike most handlers, this dispatch line is written only at XDEBUG2.
            if (ccLog.isEnabled(XDEBUG2)) {
                ccLog.debug().append(getUniqueId() + " Received onCallConnectionRinging dispatch. queuesize=" + numEventsInExecutorValue()).flush();
            }
            final Port port = appCall.getPort();
            incNumEventsInExecutor();
            appCall.getPort().queuedExecutor
                    .execute("CALL_CONN_EV_RINGING" + Port.queuedExecutorCounter, new Runnable() {
                        public void run() {
                            try {
                                String eventLineDN = event.getConnection().getLine().getDN();
                                if (ccLog.isEnabled(XDEBUG2)) {
                                    ccLog.debug().append("OnCallConnectionRingingEv received, EV=").append(event).flush();
                                    final Call jasminCall = ((CallConnectionEvent) event).getCall();
                                    ccLog.debug().append("EventDN=").append(eventLineDN).append("onCallConnectionRingingEvent").append(getDebugCallInfo(jasminCall)).flush();
                                }
                                //check call, could be a transfer GCID.
                                boolean bCallMatch = isLocalConnection(event.getCall());
                                String localDN = appCall.route.lline.getDN();
                                if (appCall.isInbound() == false ) {
                                    //outbound call
                                    boolean bOutboundDestConnMatch = eventLineDN.equals(appCall.getCalledConnectionDN());
                                    // The far end of this outbound call ringing sets RINGING,
                                    // marks the call accepted and posts CallMessageRinging, all
                                    // under the port lock. A ring on the called DN of a different
                                    // call matches neither branch and does nothing.
                                    if (bCallMatch && bOutboundDestConnMatch) {
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug().append(appCall.getIds()).append(", remote CallConnectionOriginate ").append(appCall.getCalledConnectionDN()).flush();
                                        }
                                        synchronized (port) {
                                            termConnState = TERMCONN_STATE_RINGING;
                                            appCall.accepted();
                                            port.getMsgQ().post(new CallMessageRinging(appCall));
                                        }
                                    } else if (!bOutboundDestConnMatch) {
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug().append(" event Connection DN= " + eventLineDN).append("dest DN =" + appCall.getCalledConnectionDN());
                                        }
                                        // A ring on the local route line of an outbound call only
                                        // logs.
                                        if (eventLineDN.equals(localDN)) {
                                            if (ccLog.isEnabled(XDEBUG2)) {
                                                ccLog.debug().append("This shouldn't happen for OutboundCall:CallConnectionRingingEvent").append(" event Connection DN= " + eventLineDN).append("local DN =" + localDN);
                                            }
                                        }
                                    }
                                } else {
                                    if (ccLog.isEnabled(XDEBUG2)) {
                                        ccLog.debug("Detect that the call is not an outbound call.");
                                    }
                                    //inbound call

                                    if (event.getCall().getParentGlobalCallId() != null && !"".equals(event.getCall().getParentGlobalCallId())) {
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            boolean bConsultAtRoute = event.getConnection().getLine().getDN().equals(appCall.route.lline.getDN());
                                            ccLog.debug("OnCallConnectionRinging: consult call @ route?" + bConsultAtRoute);
                                        }
                                    }

                                    // a redirect-type call ringing at the transfer destination is treated as transferred
                                    if (appCall.isRedirectType() && bCallMatch && port.getXferMsgQ().getDestinationExtension().equals(eventLineDN)) {
                                        // This branch needs all three: a redirect-type call, the
                                        // same call id, and a ring on the current transfer
                                        // destination. The call is then treated as transferred:
                                        // DROPPED, the destination recorded, transferred set,
                                        // completion posted on the transfer queue, then abandoned
                                        // and cleaned up, without taking the port lock.
                                        termConnState = TERMCONN_STATE_DROPPED;
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug().append(appCall.getId()).append(", CallConnection to Connection ").
                                                    append(event.getConnection().toString()).append(" is DROPPED, ").append(event.getCall().getCallId()).flush();
                                        }
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug("OnCallConnectionRinging:TRANSFER_ON_RINGING type detected, clearing");
                                        }
                                        appCall.transferring(port.getXferMsgQ().getDestinationExtension());                                                                              
                                        transferred = true;
                                        port.getXferMsgQ().getMsgQ().post(
                                                new CallMessageTransferCompleted(appCall, true));
                                        appCall.abandoned();
                                        port.cleanUpCall();
                                    }
                                }
                            } finally {
                                decNumEventsInExecutor();
                                if(ccLog.isEnabled(XDEBUG2)) ccLog.debug("onCallConnectionRinging- exiting queuedExecutor, "+event.getConnection().getCall().getCallId().getGlobalCallId());
                            }
                        }
                    });
        } catch (InterruptedException e) {
            ccLog.log("CALL_EVENT_PROCESS_INTERRUPT",new Object[]{appCall.getIds(), "onCallConnectionRinging event ",e});
        }
    }

    /**
     * Answered, dropped and inactive call events are only logged. Answer and drop handling happens
     * in the connection handlers above.
     */
    @Override
     public void onCallAnswered(CallAnsweredEvent event) {
         if(ccLog.isEnabled(XDEBUG2)) ccLog.debug().append("onCallAnsweredEv received, EV=")
                 .append(event).flush();
     }

    @Override
     public void onCallDropped(CallDroppedEvent event) {
         if(ccLog.isEnabled(XDEBUG2)) ccLog.debug().append("onCallDroppedEv received, EV=")
                 .append(event).flush();
     }

    @Override
     public void onCallInactive(CallInactiveEvent event) {
         if(ccLog.isEnabled(XDEBUG2))ccLog.debug().append("onCallInactiveEv received, EV=")
                 .append(event).flush();
    }

    /**
     * Used to handle call transfer.
     */
    @Override
    public void onCallTransferred(final CallTransferredEvent trEndEv) {

        try {
            if (ccLog.isEnabled(XDEBUG2)) {
                ccLog.debug().append(getUniqueId() + " Received onCallTransferred dispatch. queuesize=" + numEventsInExecutorValue()).flush();
            }
            final Port port = appCall.getPort();
            // Inside the anonymous Runnable, this refers to the Runnable, so the listener is kept
            // here to move it between call objects.
            final AppCallListener refListener = this;
            incNumEventsInExecutor();
            appCall.getPort().queuedExecutor
                    .execute("CALL_EV_TRANSFERRED" + Port.queuedExecutorCounter, new Runnable() {
                        public void run() {
                            try {
                                if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                                    ccLog.debug().append("onCallTransferredEv received, EV=").append(trEndEv).flush();
                                }
                                // Called at any log level, but logCallEvent writes nothing below
                                // XDEBUG2.
                                logCallEvent(trEndEv);


                                // The call that outlives the transfer; every branch below compares
                                // against it.
                                final Call finalCall = trEndEv.getSurvivedCall();
                                final Call.CallId finalCallID = finalCall.getCallId();
                                if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                                    ccLog.debug().append("OnCallTransferred-survived call - ").append(getDebugCallInfo(finalCall)).flush();
                                }

                                
                                // The old call and route point connection are read before anything
                                // is switched. The old connection's line DN is later needed to
                                // find the matching connection on the final call.
                                Call oldJasminCall = appCall.getObjectCall();
                                Connection oldJasminConnection = appCall.getRPConnection();
                                if (ccLog.isEnabled(LogLevels.XDEBUG2)) {                                    
                                    ccLog.debug().append("OnCallTransferred-original call - ").append(getDebugCallInfo(oldJasminCall)).flush();
                                    ccLog.debug(LogLevels.XDEBUG3, "OldJasminConnection:" + oldJasminConnection);
                                }

                                // If the surviving call is the one already held, nothing changes
                                // and the task returns; the finally block still lowers the
                                // counter.
                                if (finalCall.getCallId().getGlobalCallId().equals(oldJasminCall.getCallId().getGlobalCallId())) {
                                    //so the original call is the one that survived.
                                    if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                                        ccLog.log(
                                                "The current call is the one that got survived. Don't do anything special");
                                    }
                                    return;
                                }                                                                                                
                                
                                
                                synchronized (port) {
                                    if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                                        ccLog.debug().append(port.getIDs()).append(", got Transfer event, finalCall: ").append(finalCall).flush();
                                    }
                                    // When the final call is in state 223, this call is aborted
                                    // with reason 17 before the state is set to DROPPED; in the
                                    // reverse order, abortCall would return at its DROPPED check.
                                    // The call is then abandoned and cleaned up, and a
                                    // ContactInactiveException goes to the port queue as a
                                    // WFExecutionExceptionMessage.
                                    if (finalCall.getState() == 223) {
                                        abortCall(17);
                                        termConnState = TERMCONN_STATE_DROPPED;
                                        if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                                            ccLog.debug().append(port.getIDs()).append(" call is invalid while being completed in a transfer").append(" and transfer fails, Terminal: ").append(appCall.getRPConnection()).flush();
                                        }
                                        appCall.abandoned();
                                        port.cleanUpCall();

                                        // send the exception message to the port.
                                        port.getMsgQ().post(
                                                new WFExecutionExceptionMessage(
                                                new ContactInactiveException(appCall,
                                                port, " transfer can not be completed at this port")));

                                        return;
                                    }
                                    try {
                                        // Session.cleanSessions is given the old and the final
                                        // call ids. An IncompatibleSessionException is logged as
                                        // CLEAN_SESSION_MAP_FAIL, and the switch continues anyway.
                                        boolean retVal = Session.cleanSessions(
                                                appCall.getObjectCall().getCallId(), finalCallID);
                                        if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                                            ccLog.debug().append(port.getIDs()).
                                                    append(", cleanSessions(").
                                                    append(", ").
                                                    append(finalCallID).
                                                    append(") returns ").
                                                    append(retVal).flush();
                                        }
                                    } catch (IncompatibleSessionException e) {
                                        ccLog.log("CLEAN_SESSION_MAP_FAIL", new Object[]{port.getIDs(), appCall.getObjectCall().getCallId(), finalCallID, e});
                                    }
                                    try {
                                        if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                                            ccLog.debug().append(port.getIDs()).append(", Attaching observer to final call: ").append(finalCallID).flush();
                                        }
                                        if (ccLog.isEnabled(XDEBUG3)) {
                                            ccLog.debug(XDEBUG3, "Adding AppCallListener"+refListener+ "to final Call"+finalCallID);
                                            ccLog.debug(LogLevels.XDEBUG3,"Adding MediaListener "+appCall.getAppMediaTermListener()+ "to final call"+finalCallID);
                                        }
                                        // Both listeners are added to the final call before they
                                        // are removed from the old one, so at every moment they
                                        // are attached to at least one of the two calls.
                                        finalCall.addCallListener(refListener);
										finalCall.addMediaTerminalListener(appCall.getAppMediaTermListener());
                                       
                                        if (ccLog.isEnabled(LogLevels.XDEBUG3)) {
                                            ccLog.debug(XDEBUG3, "removing AppCallListener"+refListener+"from oldJasminCall"+oldJasminCall.getCallId().getGlobalCallId());                                        
                                            ccLog.debug(LogLevels.XDEBUG3,"removing MediaListener "+appCall.getAppMediaTermListener()+ "from oldJasminCall"+oldJasminCall.getCallId().getGlobalCallId());
                                        }
                                        
                                        oldJasminCall.removeCallListener(refListener);
                                        oldJasminCall.removeMediaTerminalListener(appCall.getAppMediaTermListener());
                                        
                                        // From here on, isLocalConnection matches events of the
                                        // final call instead of the old one.
                                        appCall.setObjectCall(finalCall);
										
										// Looks for a connection on the final call with the same
										// line DN as the old route point connection, and the first
										// one found becomes the call's connection. A null array
										// counts as no connections.
										final Connection[] conns = finalCall.getConnections();
										Connection finalConn = null;
                                        if(conns!=null){
										for( int j=0;j<conns.length;j++ ){
											if(oldJasminConnection.getLine().getDN().equals( conns[j].getLine().getDN() )){
												finalConn = conns[j];
												if (ccLog.isEnabled(XDEBUG3)) {
													ccLog.debug(XDEBUG3, "Setting the final connection to the CAllImpl"+finalConn);
												}									
												appCall.setObjectConnection(finalConn);
												break;
											}
										}
                                        }    
                                        // With no matching connection, a final call in state 223
                                        // is abandoned, cleaned up and reported like the earlier
                                        // check, but without abortCall. Any other state logs
                                        // NO_CONNECTION with the connection list and aborts with
                                        // reason 21.
                                        if(finalConn==null){
                                            if(finalCall.getState()==223) {
                                                termConnState = TERMCONN_STATE_DROPPED;
                                                if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                                                    ccLog.debug().append(port.getIDs()).append(" call is dropped by caller,").append(" while being completed in a transfer").flush();
                                                }
                                                appCall.abandoned();
                                                port.cleanUpCall();
                                                // send the exception message to the port.
                                                port.getMsgQ().post(
                                                        new WFExecutionExceptionMessage(
                                                        new ContactInactiveException(appCall,
                                                        port, " Call dropped")));
                                            } else{
                                            	// Builds a comma-separated list for the log. The
                                            	// initial capacity of 5 only sizes the buffer, which
                                            	// grows as needed; with two connections the list
                                            	// reads "first,second".
                                            	StringBuffer connList = new StringBuffer (5);
                                            	if(conns!=null){
													for( int j=0;j<conns.length;j++ ){
														if(j>0) connList.append(",");
													   connList.append(conns[j].toString());
													}
                                            	}
                                                ccLog.log("NO_CONNECTION",new Object[]{port.getIDs(), connList.toString(), "TRANSFER_END"});
                                                abortCall(21);
                                                
                                            }
                                            
                                        }else{
                                            // With a matching connection found, the transfer ends
                                            // normally and CallMessageTransferEnded is posted to
                                            // the port queue.
                                            if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                                                ccLog.debug().append(port.getIDs()).append(", set terminal connections on term: ").append(finalConn.getMediaTerminal()).flush();
                                            }
                                            port.getMsgQ().post(
                                                    new CallMessageTransferEnded(appCall));
                                        }
                                    } catch (RuntimeException e) {
                                        // Any exception while switching calls is logged as
                                        // UNABLE_ADD_CALL_OBSERVER, and the port is aborted with
                                        // an ApplicationException tagged TRANSFER_END. The
                                        // RuntimeException and Exception catches do the same
                                        // thing.
                                        ccLog.log("UNABLE_ADD_CALL_OBSERVER", new Object[]{port.getIDs(), "TRANSFER_END", e});

                                        port.abort(new ApplicationException(port.getIDs() + "TRANSFER_END", e));
                                    } catch (Exception e) {
                                        ccLog.log("UNABLE_ADD_CALL_OBSERVER", new Object[]{port.getIDs(), "TRANSFER_END", e});
                                        port.abort(new ApplicationException(port.getIDs() + "TRANSFER_END", e));
                                    }

                                }
                            } finally {
                                decNumEventsInExecutor();
                                if(ccLog.isEnabled(XDEBUG2)) ccLog.debug("onCallConnectionTransferred- exiting queuedExecutor, "+trEndEv.getSurvivedCall().getCallId().getGlobalCallId());
                            }
                        }
                    });
        } catch (InterruptedException e) {
            ccLog.log("CALL_EVENT_PROCESS_INTERRUPT",new Object[]{appCall.getIds(), "onCallTransferred event ",e});
        }
    }

    /**
     * Used to handle call conference.
     */
    @Override
    public void onCallConferenced(final CallConferencedEvent event) {
        try {
            // The port and the surviving call are read on the dispatch thread and captured for the
            // task.
            final Port port = appCall.getPort();
            final Call survivedCall = event.getSurvivedCall();
            if (ccLog.isEnabled(XDEBUG2)) {
                ccLog.debug().append(getUniqueId() + " Received onCallConferenced dispatch, queuesize=" + numEventsInExecutorValue()).flush();
            }
            incNumEventsInExecutor();
            appCall.getPort().queuedExecutor.execute("CALL_EV_CONFERENCED" + Port.queuedExecutorCounter, new Runnable() {

                public void run() {
                    try {
                        if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                            ccLog.debug().append("onCallConferencedEv received, EV=").append(event).flush();
                            ccLog.debug().append("OnCallConferencedEvent - ").append(getDebugCallInfo(survivedCall)).flush();
                            // Unlike onCallTransferred, logCallEvent runs here only inside the
                            // XDEBUG2 check.
                            logCallEvent(event);
                        }

                        //if the survived call matches the current call and the conference controller DN is
                        //its called line, there is nothing to do
                        if (isLocalConnection(survivedCall)) {
                            // If the surviving call is the one already held and the conference
                            // controller is the called line of the route point connection's call,
                            // the task returns without posting. Otherwise the flag is set and
                            // CallMessageConferenceEnded is posted, and no listener is moved.
                            if (event.getConferenceControllerDN().equals(appCall.getRPConnection().getCall().getCalledLine().getDN())) {
                                if (ccLog.isEnabled(XDEBUG2)) {
                                    ccLog.debug("OnCallConferenced:recieved:Already part of conferenceController & survived call connection:" + appCall.getRPConnection());
                                }
                                return;
                            } else if (ccLog.isEnabled(XDEBUG2)){
                                ccLog.debug().append("OnCallConferenced:Survivied Call matches current call but not the conference controller DN?").
                                        append("ConferenceControllerDN" + event.getConferenceControllerDN()).
                                        append("CallImpl:connection info" + appCall.getRPConnection()).flush();
                            }   
                                // bConferenced and the post are done together under the port lock.
                                synchronized (port) {
                                    bConferenced = true;
                                    port.getMsgQ().post(
                                            new CallMessageConferenceEnded(appCall));
                                }                         
                        } else {      
                            // The surviving call is a different call; everything below runs under
                            // the port lock.
                            synchronized (port) {
                                //the original call is not the one that survived
                                if (survivedCall.getState() != 223) {
                                    // A surviving call not in state 223 takes over. The listeners
                                    // come off the old call first, then the global id and call
                                    // object are switched, and the listeners are attached to the
                                    // surviving call. Unlike onCallTransferred, removal comes
                                    // before attachment.
                                    Call oldJasminCall = appCall.getObjectCall();
                                    oldJasminCall.removeCallListener(appCall.getAppCallListener());
                                    oldJasminCall.removeMediaTerminalListener(appCall.getAppMediaTermListener());
                                    //move the call id to the survived call
                                    appCall.setGlobalId(survivedCall.getCallId());
                                    //set objectCall to survived
                                    appCall.setObjectCall(survivedCall);
                                    appCall.attachAppCallListener(appCall.getAppCallListener());
                                    survivedCall.addMediaTerminalListener(appCall.getAppMediaTermListener());
                                    try {
                                        // Same session handover as in onCallTransferred, from the
                                        // old call id to the surviving call id. A failure is
                                        // logged and otherwise ignored.
                                        boolean retVal = Session.cleanSessions(
                                            oldJasminCall.getCallId(),
                                            appCall.getObjectCall().getCallId());
                                        if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                                            ccLog.debug().append(appCall.getPort().getIDs()).
                                                append(", cleanSessions(").
                                                append(oldJasminCall.getCallId()).
                                                append(", ").
                                                append(appCall.getObjectCall().getCallId()).
                                                append(") returns ").
                                                append(retVal).flush();
                                        }
                                    } catch (IncompatibleSessionException e) {
                                        ccLog.log("CLEAN_SESSION_MAP_FAIL",
                                            new Object[]{appCall.getPort().getIDs(),
                                                    oldJasminCall.getCallId(),
                                                    appCall.getObjectCall().getCallId(), e});
                                    }                                        

                                    // find the route point connection of another call in the conference
                                    Connection finalConn = null;
                                    // A connection is taken only if its call id differs from that
                                    // of the route point connection's call and its line is this
                                    // call's route line; the first such connection becomes the
                                    // call's connection. Example: with route line "R", a
                                    // connection on "R" from the old call is skipped, and one on
                                    // "R" from another call is taken.
                                    Connection[] conns = event.getSurvivedCall().getConnections();
                                    for (int i = 0; i < conns.length; i++) {
                                        if (conns[i].getCall().getCallId().getGlobalCallId().equals(appCall.getRPConnection().getCall().getCallId().getGlobalCallId())
                                                || !conns[i].getLine().getDN().equals(appCall.route.lline.getDN())) {
                                            if (ccLog.isEnabled(XDEBUG2)) {
                                                ccLog.debug("OnCallConferencedEvent:other connections in the conference call[" + i + ']' + conns[i]);
                                            }
                                            continue;
                                        }
                                        if (ccLog.isEnabled(XDEBUG2)) {
                                            ccLog.debug("OnCallConferencedEvent:found routepoint conferenced connection[" + i + ']' + conns[i]);
                                        }
                                        appCall.setObjectConnection(conns[i]);
                                        finalConn = conns[i];
                                        break;
                                    }
                                    // With no connection found, the drop path runs only if the
                                    // surviving call now reports state 223. In any other state
                                    // nothing is posted and bConferenced is left as it was.
                                    if (finalConn == null) {
                                        if (survivedCall.getState() == 223) {
                                            termConnState = TERMCONN_STATE_DROPPED;
                                            if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                                                ccLog.debug().append(port.getIDs()).append(" call is dropped by caller,").append(" while being completed in a conference").flush();
                                            }
                                            appCall.abandoned();
                                            port.cleanUpCall();
                                            // send the exception message to the port.
                                            port.getMsgQ().post(new WFExecutionExceptionMessage(
                                                    new ContactInactiveException(appCall, port,
                                                    " Call dropped")));
                                        }
                                    } else {
					// A found route point connection marks the call as conferenced and posts
					// CallMessageConferenceEnded to the port queue.
					bConferenced = true;
					port.getMsgQ().post(
						new CallMessageConferenceEnded(appCall));											
                                    }
                                } else {
                                    // The surviving call is already in state 223. The call is
                                    // aborted with reason 17 before DROPPED is set, so abortCall's
                                    // DROPPED check does not stop it. It is then abandoned and
                                    // cleaned up, and an exception message is posted.
                                    abortCall(17);
                                    termConnState = TERMCONN_STATE_DROPPED;
                                    if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                                        ccLog.debug().append(port.getIDs()).append(" call is invalid while being completed in a conference").append(" and conference fails, Terminal: ").append(appCall.getRPConnection()).flush();
                                    }
                                    appCall.abandoned();
                                    port.cleanUpCall();
                                    port.getMsgQ().post(
                                            new WFExecutionExceptionMessage(
                                            new ContactInactiveException(appCall,
                                            port, " conference can not be completed at this port")));
                                }
                            }
                        }
                    } finally {
                        decNumEventsInExecutor();
                        if (ccLog.isEnabled(XDEBUG2)) ccLog.debug("onCallConnectionConferenced - exit queuedExecutor, " + event.getSurvivedCall().getCallId().getGlobalCallId());
                    }
                }
            });
        } catch (InterruptedException e) {
            ccLog.log("CALL_EVENT_PROCESS_INTERRUPT",new Object[]{appCall.getIds(), "onCallConferenced event ",e});
        }
    }

    /**
     * Facility events are queued like the others. For a CCB call the task passes the event payload
     * to the CCB service; for any other call it sets the facility indicator and wakes its waiters.
     */
    public void onCallFacilityEvent(final CallFacilityEvent event) {
        if (ccLog.isEnabled(XDEBUG)) {
            ccLog.debug("[" + getUniqueId() + "] AppCallListener:onCallFacilityEvent");
        }
        try {

            if (ccLog.isEnabled(DEBUG)) {
                ccLog.debug().append(getUniqueId() + " Received onCallFacilityEvent dispatch. queuesize=" + numEventsInExecutorValue()).flush();
            }
            incNumEventsInExecutor();
            appCall.getPort().queuedExecutor.execute("CALL_CONN_EV_FACILITY" + Port.queuedExecutorCounter, new Runnable() {
                public void run() {
                    try {
                        // The check runs on the executor thread, so it uses the CCB mode in force
                        // when the task runs. A disconnect handled before that may already have
                        // cleared it.
                        if (true == appCall.isCcb()) {
                            String gtdBody = event.getPayload();
                            postCcbEvent(true, gtdBody);
                        } else {
                            postFacility(true);
                        }
                    } finally {
                        decNumEventsInExecutor();
                        if (ccLog.isEnabled(LogLevels.XDEBUG2)) {
                            ccLog.debug("onCallFacilityEvent- exited queuedExecutor, " + event.getConnection().getCall().getCallId().getGlobalCallId());
                        }
                    }
                }
            });
        } catch (InterruptedException e) {
            ccLog.log("CALL_EVENT_PROCESS_INTERRUPT",new Object[]{appCall.getIds(), "onCallFacilityEvent event ",e});
        }
    }   
    
    /**
     * Sets the indicator and calls notifyAll while holding its monitor, as wait and notifyAll
     * require, so threads waiting on it recheck the new value. Facility events pass true and
     * disconnects pass false.
     */
    private void postFacility(boolean status) {
		synchronized(appCall.facilityIndicator){
                    appCall.facilityIndicator.set(status);
                    appCall.facilityIndicator.notifyAll();
                }		
	}

	/**
	 * status only appears in the log line; only gtdBody reaches the CCB service.
	 */
	private void postCcbEvent(boolean status, String gtdBody) {
		if (ccLog.isEnabled(DEBUG)) {
			ccLog.debug("[" + getUniqueId() + "] AppCallListener:postCcbEvent  with status " + status);
		}
		appCall.getCcbServiceObject().survivability_response(gtdBody);
	}

	/**
	 * Called only from setReceivedDisconnect, after CCB mode has been cleared.
	 */
	private void postCcbDisconnect() {
		if (ccLog.isEnabled(DEBUG)) {
			ccLog.debug(getUniqueId() + " AppCallListener:postCcbDisconnect.");
		}
		appCall.getCcbServiceObject().disconnect();
	}

	/**
	 * Reports the result of a transfer on the transfer queue. Success posts
	 * CallMessageTransferCompleted; failure posts CallMessageFailed with reason 4, the value
	 * getEventReason gives a failed connection with cause 486.
	 */
	@Override
	public void onCallTransferCompleteEvent(final CallTransferCompleteEvent event) {
		try {
			if (ccLog.isEnabled(DEBUG)) {
				ccLog.debug("[" + getUniqueId() + "] AppCallListener:onCallTransferCompleteEvent  with status "
						+ event.getStatus());
			}			
                        // Captured so the task posts to the same port's transfer queue.
                        final Port port = appCall.getPort();
                        incNumEventsInExecutor();
                        appCall.getPort().queuedExecutor
                           .execute("CALL_CONN_EV_TRANSFER_COMP"+ Port.queuedExecutorCounter, new Runnable() {                                        
                                public void run() {
                                    try {
       			                if (true == event.getStatus()) {
					    port.getXferMsgQ().getMsgQ().post(
						    new CallMessageTransferCompleted(appCall, true));
                                        }
				        else {
					    port.getXferMsgQ().getMsgQ().post(new CallMessageFailed(appCall, 4));
                                        }
                                    }finally{
                                        decNumEventsInExecutor();
                                        if(ccLog.isEnabled(XDEBUG2)) ccLog.debug("onCallTransferCompleteEvent - exited queuedExecutor, "+event.getConnection().getCall().getCallId().getGlobalCallId());
                                    }
                                }
                           });
		}catch (InterruptedException e){				  
			ccLog.log("CALL_EVENT_PROCESS_INTERRUPT",new Object[]{appCall.getIds(), "onCallTransferCompleteEvent event ",e});
		}		
	}	
	

	/**
	 * Plain unsynchronized accessor for the flag set by the inbound active handler or by
	 * setAnswered.
	 */
	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	/**
	 * Synchronized on this listener, not on the port, so it does not wait for handlers that hold
	 * the port lock.
	 */
	public synchronized int getTermConnState() {
		return termConnState;
	}
	public synchronized void setTermConnState(int termConnState) {
		this.termConnState = termConnState;
	}
	/**
	 * Reports the flag set by a cause-301 disconnect or by setDisconnected.
	 */
	public boolean isDisconnected() {
		return disconnected;
	}

	public void setDisconnected(boolean disconnected) {
		this.disconnected = disconnected;
	}

        /**
         * Builds a one-line summary of a call and the state of each connection for debug output.
         * Any exception while reading the call is swallowed, so the text may stop part way, but a
         * string is always returned.
         */
        private String getDebugCallInfo(Call call){
            StringBuffer strBuff = new StringBuffer(256);
            try{
                strBuff.append("CallInfo=[")
                    .append(" GCID=" + call.getCallId().getGlobalCallId())
                    .append(", Last redirected DN:").append(call.getLastRedirectedDN())
                    .append(", Original Called DN:" + call.getOriginalCalledDN())
                    .append(", Original Calling DN:" + call.getOriginalCallingDN())
                    .append(", Parent Global CallId: "+ call.getParentGlobalCallId() )
                    .append(", CallState:"+ Call.State.toString(call.getState() ))
                    .append(", Call type:"+ call.getType())
                    .append(call.getCalledLine()!= null? ", CalledLine:" + call.getCalledLine().toString() : ", CalledLine: none" )
                    .append(call.getCallingLine()!=null? ", CallingLine:" + call.getCallingLine().toString() : ", CallingLine: none")
                    .append("]");
                    // Each connection's state is appended after the closing bracket, indexed from
                    // 0.
                    final Connection[] cons = call.getConnections();
                    if(cons!=null){
                        for( int i=0; i<cons.length; i++ ){
                            strBuff.append(" Connection["+i+"]: State="+ Connection.State.toString(cons[i].getState()));
                        }
                    }
            }catch(RuntimeException e){
                //just eat up and continue
                if(ccLog.isEnabled(XDEBUG5)) ccLog.debug("Caught exception during getDebugCallInfo for GCID= " + call.getCallId().getGlobalCallId()+", ignoring :" + e.toString());
            }
            catch(Exception e){
                //just eat up and continue
                if(ccLog.isEnabled(XDEBUG5)) ccLog.debug("Caught exception during getDebugCallInfo for GCID= " + call.getCallId().getGlobalCallId()+", ignoring :" + e.toString());
            }                    
            
           return strBuff.toString();
        }
        
        /**
         * Writes extra detail for conference and transfer events, and only at XDEBUG2; other event
         * types get just their event id name. Exceptions while reading the event are swallowed, so
         * logging cannot break the handler that calls it.
         */
        void logCallEvent(CallEvent ce){

            try{
                if(ce instanceof CallConferencedEvent){
                    CallConferencedEvent cce = (CallConferencedEvent)ce ;
                    if(ccLog.isEnabled(XDEBUG2)){
                        ccLog.debug().append("CallConferencedEvent: original call -").append(getDebugCallInfo(appCall.getObjectCall())).flush();
                        ccLog.debug().append("CallConferencedEvent: survived call -").append(getDebugCallInfo(cce.getSurvivedCall())).flush();
                        ccLog.debug().append("CallConferrencedEvent::GCID=")
                            .append(cce.getCall().getCallId())
                            .append("CallConferenceController" + cce.getConferenceControllerDN() )
                            .flush();
                        ccLog.debug("All Participants:");
                        String[] sParticipants= cce.getAllParticipants();
                        for(int i=0; i< sParticipants.length; i++){
                            ccLog.debug("Participant["+i+"]="+sParticipants[i]);
                        }
                        ccLog.debug("All GlobalConsultCallIds:");
                        String[] sGlobalConsultCallIds = cce.getAllConsultGlobalCallIds();
                        for(int i=0; i< sGlobalConsultCallIds.length; i++){
                            ccLog.debug("sGlobalConsultCallIds["+i+"]="+sGlobalConsultCallIds[i]);
                        }
                        ccLog.debug("All GlobalCallIds:");
                        String[] sGlobalCallIds = cce.getAllGlobalCallIds();
                        for(int i=0; i< sGlobalCallIds.length; i++){
                            ccLog.debug("sGlobalCallIds["+i+"]="+sGlobalCallIds[i]);
                        }
                    }
                }else if(ce instanceof CallTransferredEvent){
                    CallTransferredEvent cte = (CallTransferredEvent)ce;
                    if(ccLog.isEnabled(XDEBUG2)){
                        ccLog.debug().append("CallTransferredEvent: original call - ").append(getDebugCallInfo(appCall.getObjectCall())).flush();
                        ccLog.debug().append("CallTransferredEvent: survived call - ").append(getDebugCallInfo(cte.getSurvivedCall())).flush();
                        ccLog.debug().append("CallTransferredEvent::GCID=")
                            .append(cte.getCall().getCallId())
                            .append(",Transferror" + cte.getTransferor())
                            .append(", Transferee" + cte.getTransferee())
                            .append(", Transfer to target" + cte.getTransferTarget())
                            .append("Transfer Consult Global Call Id" + cte.getConsultGlobalCallId())
                            .flush();
                        ccLog.debug("All GlobalCallIds:");
                        String[] sGlobalCallIds = cte.getAllGlobalCallIds();
                        for(int i=0; i< sGlobalCallIds.length; i++){
                            ccLog.debug("sGlobalCallIds["+i+"]="+sGlobalCallIds[i]);
                        }
                    }
                }else{
                    if(ccLog.isEnabled(XDEBUG2)) ccLog.debug("logCallEvent:EventId String: received"+CallEvent.EventId.toString(ce.getId()));
                }
            }catch(RuntimeException e){
                //just eat up and carry on
                if(ccLog.isEnabled(XDEBUG5)) ccLog.debug("Caught exception during logCallEvent method, but will ignore :"+e.toString());
            }catch(Exception e){
                //just eat up and carry on
                if(ccLog.isEnabled(XDEBUG5)) ccLog.debug("Caught exception during logCallEvent method, but will ignore :"+e.toString());
            }
            
        }

	/**
	 * True after a cause-302 disconnect or a redirect transfer on ringing, or through
	 * setTransferred. Once it is true, abortCall returns early.
	 */
	public boolean isTransferred() {
		return transferred;
	}
	public void setTransferred(boolean transferred) {
		this.transferred = transferred;
	}

	/**
	 *  @return true if the call is held; false otherwise.
	 */
	public synchronized boolean isHeld() {
		// True only while the state code is HELD. Any later state change, such as ACTIVE or
		// DROPPED, makes it false.
		return termConnState == TERMCONN_STATE_HELD;
	}

         /**
         * Disconnects the call once, unless it was already aborted,
         * disconnected, transferred or dropped.
         *
         * @param reason the abort reason
         */
        final void abortCall(final int reason) {

            // A null port returns before aborted is set, so a later call can still abort the call.
            final Port port = appCall.getPort();
            if (null == port) {
                ccLog.debug(uniqueId + " port is null");
                return;
            }
            // This is the lock the event handlers use, so an abort cannot interleave with a
            // handler's checks and cleanup.
            synchronized (port) {
                //protects from calling twice
                if (aborted || disconnected || transferred) {
                    return;
                }

                // A dropped connection needs no disconnect either, which is why callers set
                // DROPPED only after calling abortCall.
                if (termConnState == TERMCONN_STATE_DROPPED) {
                    if (ccLog.isEnabled(XDEBUG2)) {
                        ccLog.debug(port.getIDs() + " dropped before aborting");
                    }
                    return;
                }

                // The reason code is logged in readable form through Contact.Reason.toString.
                ccLog.log("ABORT_CALL",new Object[]{ port.getIDs(), Contact.Reason.toString(reason),null });

                // put in app call aborted and port abort
                try {
                    // The call is told the reason before the port disconnects it with argument 0.
                    if (appCall != null) {
                        appCall.aborting(reason);
                    }
                    port.disconnectCall(0);
                } catch (WFExecutionException e) {
                    // Ignore any errors here because we are in the unwinding loop. 
                    if (ccLog.isEnabled(XDEBUG5)) ccLog.debug("ignoring abortCall-exception", e);
                }

                // Set even when disconnectCall threw, so a failed abort is not retried.
                aborted = true;
            } //sync port
        }
		
        
	/**
	 * Sets the id prefix that this listener's log lines carry.
	 */
	public void setUniqueId(String key) {
		uniqueId = key;
	}

	public String getUniqueId() {
		return uniqueId;
	}

    /**
     * Runs on the timer callback executor. It marks the guard timer as fired on the call, then
     * disconnects the port with argument 0. An ApplicationException is only logged at DEBUG, and a
     * null port is only logged.
     */
    private void guardTimerTimeoutHandling() {
        if (ccLog.isEnabled(XDEBUG2)) {
            ccLog.debug(getUniqueId() + " TIMER: guardTimerHandling()");
        }
        appCall.setGuardTimerFired();

        Port port = appCall.getPort();
        if (port != null) {
            try {                
                if (ccLog.isEnabled(XDEBUG)) {
                    ccLog.debug(getUniqueId() + " TIMER: calling port.disconnect.");
                }
                port.disconnect(0);
            } catch (ApplicationException e) {
                
                if (ccLog.isEnabled(DEBUG)) {
                    ccLog.debug(getUniqueId() + " TIMER: ApplicationException in guardTimerTimeoutHandling:" + e.getMessage());
                }
            }
        }  // port != null
        else {
            if (ccLog.isEnabled(DEBUG)) {
                ccLog.debug(getUniqueId() + " TIMER: port is null.");
            }
        }
    }

    /**
     * Called when the guard timer expires. obj must be a String, used as the log id, or the cast
     * throws ClassCastException. The work goes to the group's timer callback executor, so the
     * timer thread only queues it; a null port skips queuing.
     */
    @Override
    public void onTimeout(Object obj) {
        String id = (String) obj;
        if (ccLog.isEnabled(DEBUG)) {
            ccLog.debug(id + " TIMER: AppCallListener:onTimeout: timer fired");
        }
        try {
            Port port = appCall.getPort();
            if (port == null) {
                return;
            }
            // This uses the executor shared through GenericCallControlGroup, not the port's
            // queuedExecutor, and it does not change the pending-task counter.
            GenericCallControlGroup.getTimerCbExecutor().execute(new Runnable() {

                public void run() {
                    if (ccLog.isEnabled(XDEBUG2)) {
                        ccLog.debug(getUniqueId() + " TIMER: onTimeout: Handling queued guard timer timeout.");
                    }
                    guardTimerTimeoutHandling();
                    if (ccLog.isEnabled(XDEBUG2)) {
                        ccLog.debug(getUniqueId() + " TIMER: onTimeout: exiting.");
                    }
                }
            });
        } catch (InterruptedException e) {
                // An interruption while queuing drops the timeout after a debug line, and the port
                // is not disconnected.
                if (ccLog.isEnabled(DEBUG)) {
                    ccLog.debug(getUniqueId() + " TIMER: onTimeout: GuardTimer Exception; " +
                                "reason:" + e.getMessage());
                }
        } finally {
            if (ccLog.isEnabled(XDEBUG2)) {
                ccLog.debug(getUniqueId() + " TIMER: onTimeout: finally done");
            }
        }
    }
}
