/*
 * Turns call and line events from the Jasmin call provider into resource-manager messages about
 * agents. The per-connection handlers resolve the event line's DN to a resource ID through riMgr
 * and stop early for CTI route points or lines without a logged-in agent, with exceptions that
 * differ by handler. They then classify the call with classifyCall, build a CallEventData with
 * getCallObjectData and post session messages on rmMsgQ. Transfer and conference events share
 * processTransferAndConference, which merges the devices of both calls and picks the target with
 * determineContactTargetInfo, or passes the work to processNullController. Two audit methods
 * compare contacts with the provider's active calls.
 */
package com.cisco.wf.subsystems.rmcm.jasmin;

import com.cisco.jasmin.Call;
import com.cisco.jasmin.CallListener;
import com.cisco.jasmin.Connection;
import com.cisco.jasmin.Line;
import com.cisco.jasmin.LineListener;
import com.cisco.jasmin.events.CallAnsweredEvent;
import com.cisco.jasmin.events.CallConferencedEvent;
import com.cisco.jasmin.events.CallConnectionActiveEvent;
import com.cisco.jasmin.events.CallConnectionDisconnectedEvent;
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
import com.cisco.jasmin.events.LineConfigurationChangedEvent;
import com.cisco.jasmin.events.LineIdleEvent;
import com.cisco.jasmin.events.LineInServiceEvent;
import com.cisco.jasmin.events.LineInUseEvent;
import com.cisco.jasmin.events.LineOutOfServiceEvent;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.Queuable;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ContactInfo;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.GenericAgentCallContact;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RmCmCallControlObserver;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CMFirePartyDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.DeviceInServiceMsg;
import com.cisco.wf.subsystems.rmcm.msgs.DeviceOutOfServiceMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSessionEstablishedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSessionOfferedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionActiveMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionAnsweredMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionConferenceEndMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionConferencedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionFailedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionHeldMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionInitiatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionInvalidMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionOfferedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTalkingMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTerminatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTransferEndMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTransferredMsg;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Call and line observer for Jasmin lines.
 */
public class RIMgrJasminAddressCallObserver extends RmCmCallControlObserver
                                            implements CallListener, LineListener
{
    /**
     * The handlers below read riMgr, rsrcMgr, rmMsgQ and rmLog, which are not declared in this
     * class and are reached through RmCmCallControlObserver; the three arguments go straight to
     * that base constructor.
     */
    public RIMgrJasminAddressCallObserver(com.cisco.wf.subsystems.rmcm.RIMgr riMgr,
                                                 com.cisco.wf.subsystems.rmcm.RsrcMgr rsrcMgr,
                                                 com.cisco.util.msgq.MsgQ rmMsgQ)
    {
        super(riMgr, rsrcMgr, rmMsgQ);
    }

    /**
     * Handles a connection turning active, and the order of the checks matters. Route-point events
     * stop first. An event whose line and calling line both lack a resource ID stops next. An
     * answered cause (2002) then posts SessionAnsweredMsg for a logged-in calling agent before the
     * event line is checked, so an agent calling an outside number still hears of the answer.
     * After that, only a logged-in line, or an agent whose provisioning observer is initializing,
     * goes on. It takes either the Talking-only path (cause 2003) or the full SessionActiveMsg
     * plus SessionTalkingMsg path.
     */
    public void onCallConnectionActive(CallConnectionActiveEvent event) {

        Connection    conn = event.getConnection();
        String       evAddr = conn.getLine().getDN();
        Call          call = conn.getCall();
        Call.CallId callID = call.getCallId();
        String   callIDStr = callID.getGlobalCallId();
        int     callIDInt = callID.getLocalSequentialNumber();
        String      resID = riMgr.getResID(evAddr);
        // Both fall back to the literal "Unknown", so calledAddr is non-null and the
        // equalsIgnoreCase in the connection scan below runs even when the call has no called
        // line; callingAddr may then be "Unknown", and that literal is what getResID is asked to
        // resolve.
        String  callingAddr = (call.getCallingLine() != null) ? call.getCallingLine().getDN() : "Unknown";
        String   calledAddr = (call.getCalledLine() != null) ? call.getCalledLine().getDN() : "Unknown";

        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer sb = new StringBuffer(256);
            sb.append(" evAddr:").append(evAddr).append(" calling:").append(callingAddr)
                    .append(" called:").append(calledAddr)
                    .append(" event_cause:")
                    .append(CallConnectionActiveEvent.Cause.toString(event.getCause()))
                    .append('(').append(event.getCause()).append(')');
            logCallAndAgent("JasminAddressCallObserver: CallConnectionActiveEvent received for call ",
                            callIDInt, callIDStr, resID, sb.toString());
        }

        /*
         * Ignore events for route points.
         */
        if (null != evAddr) {
            // A route-point line returns before any message is posted, including the answered
            // message for the calling agent further down.
            if (RsrcMgr.instance().isCTIRoutePoint(evAddr)) {
                if (rmLog.isEnabled(DEBUG)) {
                    final StringBuffer traceStr = new StringBuffer(256)
                        .append("Ignoring ConnActiveEv for Call[").append(callIDStr)
                        .append("} because it is for a RP");
                    rmLog.debug(traceStr.toString());
                }
                return;
            }

            /*
             * Ignore the event if neither the event address nor the calling address is an agent.
             */
            if (null == resID) {
                // Reached only when the event line maps to no resource ID. The event survives if
                // the calling line does map to one, for example an agent on 5001 calling an
                // outside number whose connection goes active, so that agent can still get
                // SessionAnsweredMsg.
                final String callingRsrc = riMgr.getResID(callingAddr);
                if (null == callingRsrc) {
                    if (rmLog.isEnabled(DEBUG)) {
                        final StringBuffer traceStr = new StringBuffer(256)
                            .append("Ignoring ConnActiveEv for Call[").append(callIDStr)
                            .append("} because evAddr and calling rsrc are not agent");
                        rmLog.debug(traceStr.toString());
                    }
                    return;
                }
            }
        }

        /*
         * If cause is answered, then post a SessionAnsweredMsg for the calling agent
         */
        if (event.getCause() == 2002) {
            final String callingResID = riMgr.getResID(callingAddr);
            final Resource callingRes = rsrcMgr.getResource(callingResID);

            if (Resource.isLoggedIn(callingRes)) {
                // The calling side is classified with its own address, so cd2's class is the
                // caller's view of the call and can differ from the class computed later for the
                // event line.
                final CallData cd2 = classifyCall(call, callingAddr);

                if (rmLog.isEnabled(DEBUG)) {
                    final StringBuffer traceStr = new StringBuffer(256)
                        .append("Call[").append(callIDStr).append("] from Agent ")
                        .append(callingResID).append(" to ").append(evAddr)
                        .append(" is answered");
                    rmLog.debug(traceStr.toString());
                }

                final CallEventData callObjData = getCallObjectData(call, evAddr);

                // Posting does not end the handler: if the event line is also an agent, it still
                // gets its own Active and Talking messages for the same event.
                rmMsgQ.post(new SessionAnsweredMsg((Agent) callingRes, callingResID,
                                                   callIDStr, cd2.getCallClass(),
                                                   new java.util.Date(), callObjData));
            }
        }

        /*
         * If the event from a non-agent, don't process it
         */
        if (null != evAddr) {
            // Here isLoggedIn gets the resource ID string rather than a Resource. An agent that is
            // not logged in still continues when its provisioning observer is initializing, so
            // connection events seen during that setup are still reported. A missing agent (null)
            // stops processing.
            if (!Resource.isLoggedIn(resID)) {
                final Agent ag = (Agent) RsrcMgr.instance().getResource(resID);
                if ((null==ag) || (!ag.getProvObserverInitializingFlag())) {
                    if (rmLog.isEnabled(DEBUG)) {
                        final StringBuffer traceStr = new StringBuffer(128)
                            .append("onCallConnectionActive for call[")
                            .append(callIDStr).append(" has a non-agent evAddr, stop processing");
                        rmLog.debug(traceStr.toString());
                    }
                    return;
                }
            }
        }

        /*
         * Get the call data info for the call.
         */
        final CallData cd = classifyCall(call, evAddr);
        // Both calls read evAddr. callObjData is the single CallEventData object that every
        // message posted below shares, so a change made to it later, such as the ringing reason
        // code, shows in all of them.
        final CallEventData callObjData = getCallObjectData(call, evAddr);

        /*
         * Send TALKING when the cause of the event is 2003.
         */
        if (event.getCause() == 2003) {
            int callClass = cd.getCallClass();
            int contactCause = 4;
            // For cause 2003 the handler posts one SessionTalkingMsg with contact cause 4 and
            // returns, so neither the contact checks below nor SessionActiveMsg run for this
            // event.
            rmMsgQ.post(new SessionTalkingMsg((Agent) rsrcMgr.getResource(resID), resID,
                                              callIDStr, callClass, 4,
                                              new java.util.Date(), callObjData));
            return;
        }


        /*
         * Ignore the call if it has no RmCm contact, unless its call class is 4, 1 or 5.
         */
        if ((null == cd.getContact())     &&
            (cd.getCallClass() != 4) &&
            (cd.getCallClass() != 1) &&
            (cd.getCallClass() != 5)) {
            // classifyCall only returns classes 0 to 5, so this stop is taken for contact-less
            // calls of class 0, 2 or 3; classes 1, 4 and 5 pass on without a contact.
            if (rmLog.isEnabled(DEBUG)) {
                logCallAndAgent("onCallConnectionActive for call ", callIDInt,
                    callIDStr, resID, " being ignored because RmCm contact is null");
            }
            return;
        }

        /*
         * Ignore the call if its RmCm contact has no App FW contact.
         */
        if ((null != cd.getContact()) &&
            (null == cd.getContact().getAppContact())) {
            // This check is skipped when the contact is null, so the exempt classes 1, 4 and 5
            // reach the posting code with no contact at all.
            if (rmLog.isEnabled(DEBUG)) {
                logCallAndAgent("onCallConnectionActive  for call ", callIDInt, callIDStr, resID,
                                " being ignored because App FW contact is null");
            }
            return;
        }

        /*
         * If the called device is still ringing, set the event reason code to 10.
         */
        boolean otherDeviceIsRinging = false;
        // Looks for the connection whose line DN equals the called address (case-insensitive) and
        // stops at the first one in state 337, the state the comment above treats as still
        // ringing. Null entries and connections with other DNs are passed over. If the called
        // address is "Unknown", nothing matches unless a line really has that DN.
        final Connection conns[] = call.getConnections();
        if (conns != null) {
            for (int i=0; i<conns.length; i++) {
                if ((conns[i] != null) &&
                	(calledAddr.equalsIgnoreCase(conns[i].getLine().getDN()))) {
                	
                    final int connState = conns[i].getState();
                    if (rmLog.isEnabled(XDEBUG)) {
                        logCallAndAgent("onCallConnectionActive set CallEventData of EventReasonCode " +
                                        "for call ",
                                        callIDInt, callIDStr, resID,
                                        "  and connection state of calledAddress(" + calledAddr + ") is " + connState);
                    }
                    
                    if (connState == 337) {
                        otherDeviceIsRinging = true;
                        break;
                    }
                }
            }
        }
        
        if (otherDeviceIsRinging) {
            // Example: the event line is 5001, the called address is 5002 and 5002's connection is
            // in state 337. Code 10 is set on callObjData, and both SessionActiveMsg and
            // SessionTalkingMsg below carry it.
            callObjData.setEventReasonCode(10);
            if (rmLog.isEnabled(DEBUG)) {
                logCallAndAgent("onCallConnectionActive set CallEventData of EventReasonCode for call ",
                                callIDInt, callIDStr, resID,
                                "");
            }
        }

        /*
         * If the calling device is known, not a CTI port and different from the event device,
         * then set the CallingDevice on the CallEventData.
         */
        if ((!"Unknown".equalsIgnoreCase(callingAddr)) &&
                (!rsrcMgr.isCTIPort(callingAddr)) &&
        		(!callingAddr.equalsIgnoreCase(evAddr))) {
        	// Skipped when the caller is "Unknown", a CTI port or the event line itself; in those
        	// cases callObjData keeps the calling device that getCallObjectData already filled
        	// from the call.
        	callObjData.setCallingDevice(callingAddr);
        }

        /*
         * Send notification of the initiation of this session
         */
        final Agent evRsrc = (Agent) rsrcMgr.getResource(resID);
        // SessionActiveMsg goes first, then SessionTalkingMsg with contact cause 0 instead of the
        // 4 used for cause 2003. Both are posted to rmMsgQ with the same callObjData instance.
        rmMsgQ.post(new SessionActiveMsg(evRsrc, resID, callIDStr, cd.getCallClass(),
                new java.util.Date(), callObjData));

        rmMsgQ.post(new SessionTalkingMsg(evRsrc, resID, callIDStr, cd.getCallClass(),
                0, new java.util.Date(), callObjData));
    }

    /**
     * Handles a party leaving a call. It drops the event if fewer than two connections remain and
     * the line is not a logged-in agent, and it drops route-point events. A remaining non-agent
     * line is reported to the contact manager's queue as a party disconnect. For a logged-in agent
     * the call is classified and a SessionTerminatedMsg is posted. Its cause is -1 for class 2 and
     * otherwise mapped from the event cause, and one route-point consult case is skipped.
     */
    public void onCallConnectionDisconnected(CallConnectionDisconnectedEvent event) {

        Connection    conn = event.getConnection();
        Call          call = conn.getCall();
        Call.CallId callID = call.getCallId();
        int     callIDInt = callID.getLocalSequentialNumber();
        String   callIDStr = callID.getGlobalCallId();
        String       evAddr = conn.getLine().getDN();
        String        resID = riMgr.getResID(evAddr);
        final Resource evRsrc = rsrcMgr.getResource(resID);
        final boolean loggedInRsrc = Resource.isLoggedIn(evRsrc);
        // Read once up front: the last redirected DN feeds the trace, the route-point consult
        // check and the posted CallEventData, while origCalled only feeds the trace.
        final String lastRedirected = call.getLastRedirectedDN();
        final String origCalled = call.getOriginalCalledDN();

        if (rmLog.isEnabled(DEBUG)) {
            String callingAddr = (call.getCallingLine() != null) ? call.getCallingLine().getDN() : "Unknown";
            String calledAddr = (call.getCalledLine() != null) ? call.getCalledLine().getDN() : "Unknown";
            final StringBuffer traceStr = new StringBuffer(256)
                .append("JasminAddressCallObserver: onCallConnectionDisconnected received for call:");
            traceStr.append(callIDInt).append(" [").append(callIDStr).append("]")
                .append(", address ").append(evAddr)
                .append(", calling party ").append(callingAddr)
                .append(", and called party ").append(calledAddr)
                .append(" last redirected ").append(lastRedirected)
                .append(" orig called ").append(origCalled)
                .append(" resID:").append(resID)
                .append(" loggedInRsrc:").append(loggedInRsrc)
                .append(" cause:")
                .append(CallConnectionDisconnectedEvent.Cause.toString(event.getCause()));
            rmLog.debug(traceStr.toString());
        }

        /*
         * If the call has less than two connections and evAddr is not a logged-in agent, then punt
         */
        final Connection conns[] = call.getConnections();
        // The -1 start value is always replaced; a null connection array counts as zero
        // connections.
        int num = -1;
        if (null == conns)
            num = 0;
        else
            num = conns.length;
        // Example: one party drops and the call now has a single connection. If the event line is
        // not a logged-in agent the event stops here, but a logged-in agent's own disconnect goes
        // on even with zero or one connection left.
        if ((num < 2) && (!loggedInRsrc)) {
            final StringBuffer traceStr = new StringBuffer(256)
                    .append("onCallConnectionDisconnected ignored for call:"+event);
            traceStr.append(" because connections is less than 2 and evAddr is not a logged-in agent");
            if (rmLog.isEnabled(DEBUG))
                rmLog.debug(traceStr.toString());
            return;
        }

        /*
         * If we get a disconnect event for a RP - lets punt
         */
        if (RsrcMgr.instance().isCTIRoutePoint(evAddr)) {
            final StringBuffer traceStr = new StringBuffer(256)
                    .append("onCallConnectionDisconnected for call:").append(callIDStr);
            traceStr.append(" is ignored because it is for a RP: ").append(evAddr);
            rmLog.debug(traceStr.toString());
            return;
        }

        /*
         * Get the Contact associated with the call.
         */
        final Contact contact = ContactMgr.getRmCmContact(callIDStr);
        // The contact is keyed by the global call ID string. When none exists, connAgents stays
        // null and both null values travel in the party-disconnected request below.
        Vector connAgents = null;
        if (contact != null)
            connAgents = ((CallContact) contact).getConnectedAgents();

        /*
         * If the evRsrc is NOT logged in, only notify the CM of the party disconnect
         */
        if (!loggedInRsrc) {
            // Non-agent parties are reported with call class 6 and without running classifyCall;
            // the request goes to the contact manager's own queue, not rmMsgQ, and its call data
            // names evAddr as event device.
            int callClass = 6;
            ContactMgr.instance().getCmMsgQ().post(new CMFirePartyDisconnectedEventReqMsg(contact,
                    evAddr, callClass, new java.util.Date(), connAgents, getCallObjectData(call, evAddr)));
            if (rmLog.isEnabled(DEBUG)) {
                final StringBuffer traceStr = new StringBuffer(128);
                traceStr.append("Posting PartyDisconnectedEventReqMsg"); rmLog.debug(traceStr);
            }
            return;
        }

        final CallData cd = classifyCall(call, evAddr);

        /*
         * Create the CallEventData
         */
        final CallEventData ced = new CallEventData();
        // Built directly rather than through getCallObjectData, so the terminated message carries
        // only the event device, plus the last redirect device on the final path; calling and
        // called devices are not filled here.
        ced.setEventDevice(evAddr);

        /*
         * For a call of class 2, send a SessionTerminatedMsg with cause -1.
         */
        if (cd.getCallClass() == 2) {
            // Class-2 calls end here with cause -1 before the event cause is examined, so their
            // SessionTerminatedMsg has no last redirect device set.
            rmMsgQ.post(new SessionTerminatedMsg((Agent)evRsrc, resID, callIDStr, -1, cd.getCallClass(),
                                                 null, new java.util.Date(), ced));
            return;
        }

        /*
         * Determine the reason why the call was disconnected
         */
        int cause = 1;
        // Maps the provider cause to the terminated cause: 302 gives 2, 303 gives 3, and any other
        // value keeps the default 1, which is only logged.
        if (event.getCause() == 302) {
            cause = 2;
        } else if (event.getCause() == 303) {
            cause = 3;
        } else {
            if (rmLog.isEnabled(DEBUG)) {
                logCallAndAgent("onCallConnectionDisconnected for call ", callIDInt, callIDStr, resID, " has no cause");
            }
        }

        /*
         * A consult call redirected from a route point that completes while
         * still ringing at the second agent is ignored.
         */
        if ((cause == 2) &&
                (cd.getCallClass() == 0) &&
                (RsrcMgr.instance().isCTIRoutePoint(lastRedirected))
                && (call.getType() == 1001)) {
            // Reached only for cause 302 (mapped to 2) on a class-0 call of type 1001 whose last
            // redirect was a route point; no SessionTerminatedMsg is posted for it.
            if (rmLog.isEnabled(DEBUG))
                rmLog.debug("Consult call to RP:"+callIDStr+" is completed while ringing at ag2");
            return;
        }

        /*
         * Post the SessionTerminatedMsg
         */
        ced.setLastRedirectDevice(lastRedirected);
        // The same ced, now holding the last redirected DN, carries the mapped cause. The contact
        // argument is null here, as it is in the class-2 branch.
        rmMsgQ.post(new SessionTerminatedMsg((Agent)evRsrc, resID, callIDStr, cause, cd.getCallClass(),
                                             null, new java.util.Date(), ced));
    }

    /**
     * Handles a failed connection for a logged-in agent only. It classifies the call from the
     * agent's line and posts one SessionFailedMsg. The message carries the call's contact, the
     * event line and called addresses, and a contact cause mapped from the event cause.
     */
    public void onCallConnectionFailed(CallConnectionFailedEvent event) {

        Connection    conn = event.getConnection();
        Call          call = conn.getCall();
        Call.CallId callID = call.getCallId();
        int     callIDInt = callID.getLocalSequentialNumber();
        String   callIDStr = callID.getGlobalCallId();
        String       evAddr = conn.getLine().getDN();
        // Falls back to "Unknown" when the call has no called line, and is passed as is in the
        // failed message.
        String   calledAddr = (call.getCalledLine() != null) ? call.getCalledLine().getDN() : "Unknown";
        String        resID = riMgr.getResID(evAddr);
        final Resource evRsrc = rsrcMgr.getResource(resID);

        if (rmLog.isEnabled(DEBUG)) {
            logCallAndAgent("JasminAddressCallObserver: onCallConnectionFailed received for call ", callIDInt,
                            callIDStr, resID, "");
        }

        /*
         * If we get a Call Failed event from a non-agent, lets punt
         */
        if (!Resource.isLoggedIn(evRsrc)) {
            if (rmLog.isEnabled(DEBUG)) {
                logCallAndAgent("JasminAddressCallObserver: onCallConnectionFailed Ignored " +
                                "because agent not logged in for call ",
                                callIDInt, callIDStr, resID, "");
            }
            return;
        }


        /*
         * Get the call objects data if it exists
         */
        final CallData cd = classifyCall(call, evAddr);

        /*
         * Post a SessionFailed
         */
        final int callClass = cd.getCallClass();
        final int cause = event.getCause();

        int contactCause ;
        // Cause mapping: 486 gives 6, 300 gives 7, and every other cause, including 0, gives 5.
        if (cause == 486) {
            contactCause = 6;
        } else if (cause == 300) {
            contactCause = 7;
        } else {
            contactCause = 5;
        }

        // Unlike the other session messages, this one takes the local sequential number callIDInt
        // rather than the global call ID string. It also passes the RmCm contact found by
        // classifyCall, which may be null.
        rmMsgQ.post(new SessionFailedMsg((Agent)evRsrc, resID, callIDInt, cd.getContact(),
                callClass, evAddr, calledAddr, contactCause, new java.util.Date()));
    }

    /**
     * Handles a connection placed on hold. Route points and lines without a logged-in agent are
     * ignored, with no initializing-agent exception as in onCallConnectionActive. Otherwise one
     * SessionHeldMsg is posted with the event line's call data and a trailing argument of 1.
     */
    public void onCallConnectionHold(CallConnectionHoldEvent event) {

        Connection    conn = event.getConnection();
        String       evAddr = conn.getLine().getDN();
        Call          call = conn.getCall();
        Call.CallId callID = call.getCallId();
        String   callIDStr = callID.getGlobalCallId();
        int     callIDInt = callID.getLocalSequentialNumber();
        String        resID = riMgr.getResID(evAddr);

        if (rmLog.isEnabled(DEBUG)) {
            logCallAndAgent("JasminAddressCallObserver: onCallConnectionHold received for call ",
                            callIDInt, callIDStr, resID, "evAddr:" + evAddr);
        }

        /*
         * Ignore the event if it is for a RP or for a non-agent.
         */
        if (null != evAddr) {
            if (RsrcMgr.instance().isCTIRoutePoint(evAddr)) {
                if (rmLog.isEnabled(DEBUG)) {
                    final StringBuffer traceStr = new StringBuffer(256)
                        .append("Ignoring ConnHoldEv Call[").append(callIDStr)
                        .append("} because it is for a RP");
                    rmLog.debug(traceStr.toString());
                }
                return;
            }

            if (!Resource.isLoggedIn(resID)) {
                if (rmLog.isEnabled(DEBUG)) {
                    final StringBuffer traceStr = new StringBuffer(128)
                        .append("Ignoring HeldEv for call[")
                        .append(callIDStr).append(" because it is for non-agent");
                    rmLog.debug(traceStr.toString());
                }
                return;
            }
        }

        /*
         * Get the call objects data if it exists
         */
        final CallData cd = classifyCall(call, evAddr);
        final CallEventData callObjData = getCallObjectData(call, evAddr);

        rmMsgQ.post(new SessionHeldMsg((Agent)rsrcMgr.getResource(resID), resID, callIDStr,
                                       cd.getCallClass(), new java.util.Date(), callObjData, 1));
    }

    /**
     * Offers are not acted on here; onCallConnectionRinging posts both the outbound and the
     * inbound offered messages.
     */
    public void onCallConnectionOffered(CallConnectionOfferedEvent event) {
        // nothing to do
    }

    /**
     * Handles a call originated from a line. Only a logged-in agent's line gets a
     * SessionInitiatedMsg, which carries the class classifyCall gives from that line and call data
     * with the line as event device. No route-point check is made.
     */
    public void onCallConnectionOriginated(CallConnectionOriginatedEvent event) {

        Connection    conn = event.getConnection();
        Call          call = conn.getCall();
        Call.CallId callID = call.getCallId();
        int     callIDInt = callID.getLocalSequentialNumber();
        String   callIDStr = callID.getGlobalCallId();
        String       evAddr = conn.getLine().getDN();
        String        resID = riMgr.getResID(evAddr);
        final Resource evRsrc = rsrcMgr.getResource(resID);

        if (rmLog.isEnabled(DEBUG)) {
            logCallAndAgent("JasminAddressCallObserver: onCallConnectionOriginated received for call ",
                            callIDInt, callIDStr, resID, "evAddr:" + evAddr);
        }

        /*
         * If it is a non-agent event, then lets punt
         */
        if (!Resource.isLoggedIn(evRsrc)) {
            if (rmLog.isEnabled(DEBUG)) {
                logCallAndAgent("JasminAddressCallObserver: onCallConnectionOriginated ignored " +
                                "because agent not logged in for call ",
                                callIDInt, callIDStr, resID, "");
            }
            return;
        }

        final CallData cd = classifyCall(call, evAddr);

        final int callClass = cd.getCallClass();

        rmMsgQ.post(new SessionInitiatedMsg((Agent)evRsrc, resID, callIDStr,
                        callClass, new java.util.Date(), getCallObjectData(call, evAddr)));
    }

    /**
     * Handles a ringing connection, which can report to two agents. If the original caller is a
     * logged-in agent, it first gets OutboundSessionEstablishedMsg and, unless the offer is
     * skipped, OutboundSessionOfferedMsg. Then, only when the ringing line is a logged-in agent,
     * the call is classified and may be reclassified to class 2 or 3. It is checked for a contact,
     * gets the devices of the agent's original call when its class is 2, and is reported with
     * SessionOfferedMsg.
     */
    public void onCallConnectionRinging(CallConnectionRingingEvent event) {

        Connection    conn = event.getConnection();
        String       evAddr = conn.getLine().getDN();
        Call          call = conn.getCall();
        Call.CallId callID = call.getCallId();
        String    callIDStr = callID.getGlobalCallId();
        int      callIDInt = callID.getLocalSequentialNumber();
        String        resID = riMgr.getResID(conn.getLine().getDN());
        String  origCallingAddr = (call.getOriginalCallingDN() != null) ?
                                                call.getOriginalCallingDN() : "Unknown";
        String  callingAddr = (call.getCallingLine() != null) ?
                                                call.getCallingLine().getDN() : "Unknown";
        String   calledAddr = (call.getCalledLine() != null) ?
                                                call.getCalledLine().getDN() : "Unknown";
        // The calling agent is resolved from the original calling DN, which stays with the first
        // caller after redirects. classifyCall and getCallObjectData for that agent below use the
        // current calling line's address instead.
        String        callingRsrcID = riMgr.getResID(origCallingAddr);
        final Resource callingRsrc = rsrcMgr.getResource(callingRsrcID);
        final Resource calledRsrc = rsrcMgr.getResource(calledAddr);
        final String lastRedirected = call.getLastRedirectedDN();

        if (rmLog.isEnabled(DEBUG)) {
            final StringBuffer sb = new StringBuffer(256);
            sb.append("evAddr:" + evAddr + " origCalling:" + origCallingAddr +
                                " callingAddr:" + callingAddr +
                                " calledAddr:" + calledAddr + " callingRsrc:" + callingRsrcID);
            sb.append("lastRedirected:" + lastRedirected);
            logCallAndAgent("JasminAddressCallObserver: onCallConnectionRinging received for call ",
                            callIDInt, callIDStr, resID, sb.toString());
        }

        /*
         * If the call is on a RP ==> Ignore.
         */
        if (null != evAddr) {
            if (RsrcMgr.instance().isCTIRoutePoint(evAddr)) {
                if (rmLog.isEnabled(DEBUG)) {
                    final StringBuffer traceStr = new StringBuffer(128)
                        .append("Ignoring Call[").append(callIDStr)
                        .append("} because it is for a RP");
                    rmLog.debug(traceStr.toString());
                }
                return;
            }
        }

        /*
         * Notes for calling agent
         */
        if (Resource.isLoggedIn(callingRsrc))  {
            // This block runs before the ringing line is checked, so when one agent calls another
            // the same event produces outbound messages for the caller and SessionOfferedMsg for
            // the callee. OutboundSessionEstablishedMsg is posted for every logged-in calling
            // agent, whatever the checks that follow decide.
            final CallData cd2 = classifyCall(call, callingAddr);

            /*
             * Notify call contact that call has been established.
             */
            rmMsgQ.post(new OutboundSessionEstablishedMsg((Agent) callingRsrc,
                          callingRsrcID, callIDStr, new java.util.Date(), getCallObjectData(call, callingAddr)));
            /*
             * Skip the outbound offer if there is no contact, the call class is not
             * 4, 1, 5 or 3, and the called address is not a resource.
             */
            if ((cd2.getContact() == null) &&
                (cd2.getCallClass() != 4) &&
                (cd2.getCallClass() != 1) &&
                (cd2.getCallClass() != 5) &&
                (cd2.getCallClass() != 3) &&
                (calledRsrc == null)) {
                // The offer is skipped only when there is no contact,
                // rsrcMgr.getResource(calledAddr) returned null and the class is not 1, 3, 4 or 5.
                // Since classifyCall returns classes 0 to 5, that leaves contact-less calls of
                // class 0 or 2.
                if (rmLog.isEnabled(DEBUG)) {
                    logCallAndAgent("JasminAddressCallObserver: onCallConnectionRinging for call ",
                                    callIDInt, callIDStr, resID, " being ignored because RmCm contact is null");
                }
            } else {
                 // The offer uses a CallContactID built from the provider call ID and a null
                 // contact argument; its call data names the caller's address as event device.
                 rmMsgQ.post(new OutboundSessionOfferedMsg((Agent) callingRsrc, callingRsrcID,
                                          new CallContactID(callID), null, cd2.getCallClass(),
                                          new java.util.Date(), getCallObjectData(call, callingAddr)));
            }
        }

        /*
         * If the event from a non-agent, don't process it
         */
        if (null != evAddr) {
            // Same lookup as resID. The ringing line must be a logged-in agent for the rest of the
            // handler, with no initializing-agent exception.
            final String evAddrRsrc = riMgr.getResID(evAddr);
            if (!Resource.isLoggedIn(evAddrRsrc)) {
                if (rmLog.isEnabled(DEBUG)) {
                    final StringBuffer traceStr = new StringBuffer(128)
                        .append("onCallConnRinging for call[")
                        .append(callIDStr).append(" has a non-agent evAddr, stop processing");
                    rmLog.debug(traceStr.toString());
                }
                return;
            }
        }

        /*
         * Get the call class
         */
        CallData cd = classifyCall(call, evAddr);

        /*
         * An IAQ call with a contact that was last redirected from a RP is
         * reclassified as a primary consult call.
         */
        if ((cd.getCallClass() == 0) &&
                (cd.getContact() != null) &&
                (rsrcMgr.isCTIRoutePoint(lastRedirected))) {
            if (rmLog.isEnabled(DEBUG)) {
                final StringBuffer traceStr = new StringBuffer(128)
                    .append("Reclassifying call[")
                    .append(callIDStr).append("} from IAQ to PrimaryConsult");
                rmLog.debug(traceStr.toString());
            }
            // A class-0 call with a contact and a route point as last redirect becomes class 2, so
            // the connected-device collection below runs for it and SessionOfferedMsg reports
            // class 2.
            cd.setCallClass(2);
        }
        
        /*
         * For consult calls (type 1001) of class 1 or 4 whose calling agent is logged in
         * and has an IAQ related contact, reclassify the call to SECONDARY_CONSULT.
         */
        if (Resource.isLoggedIn(callingRsrc) && call.getType() == 1001
        		&& callingRsrc.getIAQRelatedContact() != null
        		&& (cd.getCallClass() == 1 ||
        				cd.getCallClass() == 4)) {
                // Example: the logged-in calling agent holds an IAQ-related contact and places a
                // type-1001 call that rings at another agent. If classifyCall gave class 1 or 4
                // from the ringing line, the class becomes 3. The class-2 step above runs first,
                // so a call moved to 2 there is not affected.
                cd.setCallClass(3);
                if (rmLog.isEnabled(DEBUG)) {
	                final StringBuffer traceStr = new StringBuffer(256)
	                    .append("JasminAddressCallObserver: onCallConnectionRinging received for call:");
	                traceStr.append(callIDInt)
	                        .append("overwriting call class with SECONDARY_CONSULT");
	                rmLog.debug (traceStr.toString());
                }
        }

        /*
         * If the contact is null and the call class is not 4 or 1, ignore this event
         */
        if ((null == cd.getContact()) &&
            (cd.getCallClass() != 4) &&
            (cd.getCallClass() != 1)) {
            // Reached for a contact-less call of class 0, 2, 3 or 5. Unlike
            // onCallConnectionActive, class 5 is not exempt here, and the class-3 change above
            // adds no contact.
            if (rmLog.isEnabled(DEBUG)) {
                final StringBuffer traceStr = new StringBuffer(256)
                    .append("onCallConnectionRinging ").append(callIDInt).append(" ")
                    .append(callID).append(" ").append(resID)
                    .append(" being ignored because RmCm contact is null");
                rmLog.debug(DEBUG, traceStr.toString());
            }
            return;
        }

        /*
         * If the appContact is null ignore this event and just return
         */
        if ((null != cd.getContact()) && (null == cd.getContact().getAppContact())) {
            if (rmLog.isEnabled(DEBUG)) {
                final StringBuffer traceStr = new StringBuffer(256)
                    .append("onCallConnectionRinging ").append(callIDInt).append(" ")
                    .append(callID).append(" ").append(resID)
                    .append(" being ignored because App FW contact is null");
                rmLog.debug(DEBUG, traceStr.toString());
            }
            return;
        }

        /*
         * Prep the call data
         */
        final CallEventData callObjData = getCallObjectData(call, evAddr);

        // Only class 2 gets connected-party devices. They come from the call behind the ringing
        // agent's IAQ contact, and the agent's own IAQ extension is appended when more than three
        // devices were found.
        if (cd.getCallClass() == 2) {
            /*
             * For a primary consult call, collect the devices connected to the
             * agent's original IAQ call.
             */
            final Vector confAddrs = new Vector(10);

            Line addr = null;
            final Agent ag = (Agent) rsrcMgr.getResource(resID);
            
            if (ag != null) {
            	// deviceId is the ringing agent's IAQ extension. It is appended to confAddrs after
            	// the collection if it is not already there.
            	String deviceId = ag.getIaqExtension();
                final Contact originalContact = ag.getIAQContact();

                if ((originalContact != null) && (originalContact instanceof CallContact)) {
                    final String origCallId = originalContact.getICDContactIDStr();

                    if (null != origCallId) {

                        Call origCall = null;

	                    try {
	                        // Look up the original call only when one of its
	                        // connected agents has an extension.
	                        Agent origAgent = null;
	                        // Picks the first entry of the original contact's connected agents
	                        // that is an Agent. The provider call is looked up only if that agent
	                        // has an IAQ extension. An empty list, or an agent without an
	                        // extension, leaves origCall null and collects no devices.
	                        final List connAgents = ((CallContact)originalContact).getConnectedAgents();
	                        final int size = connAgents.size();
	                        if (size>0) {
	                            for(int i=0; i<size; i++) {
	                                if(connAgents.get(i) instanceof Agent) {
	                                    origAgent = (Agent) connAgents.get(i);
	                                    break;
	                                }
	                            }
	
	                            if (origAgent != null) {
	                                String origDeviceId = origAgent.getIaqExtension();
	
	                                if(origDeviceId != null) {
	                                    origCall = call.getProvider().getCall(origCallId);
	                                }
	                            }
	                        }
	                    } catch (Exception e) {
	                        // Any exception from the list or the provider lookup is logged at
	                        // debug level only, and the handler goes on with origCall null.
	                        if (rmLog.isEnabled(DEBUG)) {
	                            final StringBuffer traceStr = new StringBuffer(256)
	                                    .append("onCallConnectionRinging");
	                            traceStr.append(": caught Exception:").append(e);
	                            rmLog.debug(traceStr.toString());
	                        }
	                    }

                        if (origCall != null) {
                            final Connection origCallConns[] = origCall.getConnections();
                            // Devices are only collected when the original call has more than three connections.
                            if ((origCallConns != null) && (origCallConns.length > 3)) {
	                            for (int i = 0; i < origCallConns.length; i++) {
	                            	try {
	                            		// A failing getLine is logged at XDEBUG5 and treated as a
	                            		// missing line, which adds the placeholder "Unknown" at
	                            		// most once.
	                            		addr = origCallConns[i].getLine();
	                            	} catch (Exception e) {
	                            		if (rmLog.isEnabled(XDEBUG5)) {
	                            			rmLog.debug("onCallConnectionRinging: getLine",e);
	                            		}
	                            		addr = null;
	                            	}
	
	                                if (addr != null) {
	                                	String addrToAdd = addr.getDN();
	
	                                    // A route point's DN is replaced by the CTI port that
	                                    // ContactMgr maps to the original call's ID string;
	                                    // without a mapping the route point adds nothing.
	                                    if (RsrcMgr.instance().isCTIRoutePoint(addr.getDN())) {
	                                        // Use the CTI port associated with the contact instead of the RP
	                                        final Object ctiPort = ContactMgr.getResourceFromContact(origCall.getCallId().toString());
	
	                                        if (ctiPort != null)
	                                            addrToAdd = (String)ctiPort;
	                                        else
	                                            addrToAdd = null;
	                                    }
	
	                                    // Duplicates are skipped, so two connections that resolve
	                                    // to the same CTI port give one entry.
	                                    if ((null != addrToAdd) && (!confAddrs.contains(addrToAdd))) {
	                                        if (rmLog.isEnabled(XDEBUG4)) {
	                                            final StringBuffer traceStr = new StringBuffer(256)
	                                                    .append("onCallConnectionRinging:");
	                                            traceStr.append("origCallConnsAddr[").append(i)
	                                                    .append("] = ").append(addrToAdd).append(" ");
	                                            rmLog.debug(traceStr.toString());
	                                        }
	                                        confAddrs.addElement(addrToAdd);
	                                    }
	                                } else if (!confAddrs.contains("Unknown")) {
	                                    confAddrs.addElement("Unknown");
	                                }
	                            } // done looking at all origCall.connections.
                            }
                        }
                    }

                    // Example: the original call has connections on 5001, 5002, 5003 and a route
                    // point mapped to port P, so confAddrs holds four entries. That is more than
                    // three, so the agent's extension is appended if absent. With four connections
                    // where two resolve to the same port, only three entries remain and nothing is
                    // appended.
                    if ((confAddrs.size() > 3) && (!confAddrs.contains(deviceId))) {
                        confAddrs.addElement(deviceId);

                        if (rmLog.isEnabled(XDEBUG4)) {
                            final StringBuffer traceStr = new StringBuffer(256)
                                    .append("onCallConnectionRinging:");
                            traceStr.append("primaryConsultCallConnsAddr : ").append(deviceId).append(" ");
                            rmLog.debug(traceStr.toString());
                        }
                     }

                     if (rmLog.isEnabled(XDEBUG4)) {
                         final StringBuffer traceStr = new StringBuffer(256)
                                 .append("onCallConnectionRinging:");
                         traceStr.append("# of connectedPartyDevices set on ced : ")
                                 .append(confAddrs.size());
                         rmLog.debug(traceStr.toString());
                     }

                     // Set whenever the original contact is a CallContact, so callObjData can
                     // receive an empty vector, for instance when the original call has three or
                     // fewer connections.
                     callObjData.setConnectedPartyDevices(confAddrs);
                 }
            }
        }

        // Posted for every call that passed the checks above. The agent comes from
        // RsrcMgr.instance() rather than the rsrcMgr field, and the contact argument is null.
        rmMsgQ.post(new SessionOfferedMsg(
            (Agent)com.cisco.wf.subsystems.rmcm.RsrcMgr.instance().getResource(resID),
            resID, new CallContactID(callID), null,
            cd.getCallClass(), new java.util.Date(), callObjData));
    }

    public void onCallAnswered(CallAnsweredEvent event) {
    	// nothing to do
    }

    public void onCallDropped(CallDroppedEvent event) {
    	// nothing to do
    }

    /**
     * Handles a whole call going inactive. No route-point or agent check is made, so every such
     * event posts SessionInvalidMsg with a null resource, the global call ID and a stop cause. 302
     * maps to 2, 303 to 3 and anything else to 0, where onCallConnectionDisconnected defaults to
     * 1.
     */
    public void onCallInactive(CallInactiveEvent event) {

        Call          call = event.getCall();
        Call.CallId callID = call.getCallId();
        int     callIDInt = callID.getLocalSequentialNumber();
        String   callIDStr = callID.getGlobalCallId();

        if (rmLog.isEnabled(DEBUG)) {
            final StringBuffer traceStr = new StringBuffer(256)
                .append("JasminAddressCallObserver: CallInactiveEvent received for call:");
            traceStr.append(callIDInt).append(" [").append(callIDStr).append("]");
            rmLog.debug(traceStr.toString());
        }

        /*
         * Map the event cause to the stop cause
         */
        int stopCause = 0;
        if (event.getCause() == 302) {
            stopCause = 2;
        } else if (event.getCause() == 303) {
            stopCause = 3;
        }

        /*
         * post a SessionInvalid msg to the CM
         */
        rmMsgQ.post(new SessionInvalidMsg(
                null, callIDStr, stopCause, new java.util.Date()));
    }

    /**
     * The value 15 makes processTransferAndConference read this event as a CallTransferredEvent.
     * The same value later reaches processNullController as the transformation event cause.
     */
    public void onCallTransferred(CallTransferredEvent event) {

        if (rmLog.isEnabled(DEBUG))
            rmLog.debug("JasminAddressCallObserver: received " + event.toString());
        processTransferAndConference(15, event);
    }

    /**
     * The value 30 makes the shared method cast the event to CallConferencedEvent and look the
     * consult call up by ID.
     */
    public void onCallConferenced(CallConferencedEvent event) {
        if (rmLog.isEnabled(DEBUG))
            rmLog.debug("JasminAddressCallObserver: received " + event.toString());
        processTransferAndConference(30, event);
    }

    /**
     * Only logged at debug level; no message is posted.
     */
    public void onCallFacilityEvent(CallFacilityEvent event) {
        if (rmLog.isEnabled(DEBUG))
            rmLog.debug("JasminAddressCallObserver: received " + event.toString());
        // Not handled yet
    }

    public void onCallTransferCompleteEvent(CallTransferCompleteEvent event) {
        if (rmLog.isEnabled(DEBUG))
            rmLog.debug("JasminAddressCallObserver: received " + event.toString());
        // Not handled yet
    }

    /**
     * Posts DeviceInServiceMsg with reason 0 for whatever resource ID the line's DN resolves to.
     * No check is made that the ID is non-null or that an agent is logged in.
     */
    public void onLineInService(LineInServiceEvent event) {
        final String evAddr = event.getLine().getDN();
        final String resID = riMgr.getResID(evAddr);

        if (rmLog.isEnabled(DEBUG))
            rmLog.debug("JasminAddressCallObserver received: " + event.toString() +
                                " resID:"+resID+" evAddr:"+evAddr);

        rmMsgQ.post(new DeviceInServiceMsg(resID,
                               0));
    }

    /**
     * Posts DeviceOutOfServiceMsg with a reason translated from the event cause. Like
     * onLineInService, it posts even when the DN maps to no resource ID.
     */
    public void onLineOutOfService(LineOutOfServiceEvent event) {

        final String evAddr = event.getLine().getDN();
        final String resID = riMgr.getResID(evAddr);

        if (rmLog.isEnabled(DEBUG))
            rmLog.debug("JasminAddressCallObserver received: " + event.toString() +
                                " resID:"+resID+" evAddr:"+evAddr);

        /*
         * Map from Jasmin's cause to rmcm's device status reason
         */
        int rc = 0;
        int evCause = event.getCause();
        // Translation table: 200 gives 1; 202 to 205 give 12; 206 and 208 give 4; 209 gives 3;
        // 201, 207 and any unlisted cause give 0. Example: cause 204 falls through to the shared
        // case and yields 12.
        switch(evCause) {
            case 200:
                rc = 1;
                break;
            case 201:
                rc = 0;
                break;
            case 202:
            case 203:
            case 204:
            case 205:
                rc = 12;
                break;
            case 206:
                rc = 4;
                break;
            case 207:
                rc = 0;
                break;
            case 208:
                rc = 4;
                break;
            case 209:
                rc = 3;
                break;
            default:
                rc = 0;
                break;
        }

        rmMsgQ.post(new DeviceOutOfServiceMsg(resID,rc));
    }

    public void onLineIdle(LineIdleEvent event) {
        if (rmLog.isEnabled(DEBUG))
            rmLog.debug("JasminAddressCallObserver received: " + event.toString());
    }

    public void onLineInUse(LineInUseEvent event) {
        if (rmLog.isEnabled(DEBUG))
            rmLog.debug("JasminAddressCallObserver received: " + event.toString());
    }

    public void onLineConfigurationChanged(LineConfigurationChangedEvent event) {
    	// nothing to do
    }

    /**
     * Shared body for transfers (eventCause 15) and conferences (eventCause 30); the cause must
     * match the event's class or the casts below throw. It finds the consult call and stops if it
     * is missing. A controller that is not a logged-in agent is sent to processNullController.
     * Otherwise it builds connAddrs from both calls' lines, classifies both calls from the
     * controller's line, and resolves the target and a line control value. It then posts the
     * conferenced or transferred messages.
     */
    private void processTransferAndConference(int eventCause, CallEvent event) {
        // Setup
        String      consultCallStr = null;
        String      controller = null;
        Call        originalCall = null;
        Call        consultCall = null;

        if (eventCause == 15) {
                consultCallStr = ((CallTransferredEvent)event).getConsultGlobalCallId();
                controller = ((CallTransferredEvent)event).getTransferor();
                originalCall = ((CallTransferredEvent)event).getSurvivedCall();
                consultCall = ((CallTransferredEvent)event).getConsultCall();
        } else if (eventCause == 30) {
            // For a conference only the first consult global call ID is used, and the consult call
            // is fetched from the provider by it; a transfer event hands over the consult call
            // directly.
            consultCallStr = ((CallConferencedEvent)event).getAllConsultGlobalCallIds()[0];
            controller = ((CallConferencedEvent)event).getConferenceControllerDN();
            originalCall = ((CallConferencedEvent)event).getSurvivedCall();
            consultCall = originalCall.getProvider().getCall(consultCallStr);
        }

        if (consultCall == null) {
            if (rmLog.isEnabled(DEBUG)) {
                final StringBuffer traceStr = new StringBuffer(256);
                traceStr.append("processTransferAndConference: orig call:"+originalCall.getCallId());
                traceStr.append(" consult call:"+consultCallStr);
                traceStr.append(" Ignoring event because consultCall is null");
                rmLog.debug(traceStr.toString());
            }
            return;
        }

        // Get resources related to consult call and its controller.
        String calledAddr = (consultCall.getCalledLine() != null) ? consultCall.getCalledLine().getDN() : "Unknown";
        // calledAddr can be "Unknown" when the consult call has no called line. It is still
        // resolved to a resource ID and later passed to determineContactTargetInfo as the
        // candidate target address.
        String calledRsrcId = riMgr.getResID(calledAddr);
        final Resource calledRsrc = rsrcMgr.getResource(calledRsrcId);
        String controllerRsrcId = riMgr.getResID(controller);
        final Resource controllerRsrc = rsrcMgr.getResource(controllerRsrcId);
        String lastRedirectedAddr = consultCall.getLastRedirectedDN();

        if (rmLog.isEnabled(DEBUG)) {
            final StringBuffer traceStr = new StringBuffer(256);
            traceStr.append("processTransferAndConference: orig call:"+originalCall.getCallId());
            traceStr.append(" consult call:"+consultCallStr);
            traceStr.append(" calledAddr:"+calledAddr);
            traceStr.append(" calledRsrcId:"+calledRsrcId);
            traceStr.append(" controller:"+controller);
            traceStr.append(" controllerRsrcId:"+controllerRsrcId);
            traceStr.append(" lastRedirectedAddr:"+lastRedirectedAddr);
            rmLog.debug(traceStr.toString());
        }

        // When the controller is not a logged-in agent, the event is dropped if the consult call's
        // called party is not one either. Otherwise processNullController handles it and nothing
        // below runs.
        if (!Resource.isLoggedIn(controllerRsrc)) {
            if (!Resource.isLoggedIn(calledRsrc)) {
                if (rmLog.isEnabled(DEBUG)) {
                    final StringBuffer traceStr = new StringBuffer(256);
                    traceStr.append("processTransferAndConference: ignoring event, ");
                    traceStr.append(" OriginalCallID=").append(originalCall.getCallId());
                    traceStr.append(" because controller and called party is not an agent");
                    rmLog.debug(traceStr.toString());
                }
                return;
            }
            /*
             * controller is handled as a null
             */
            processNullController(originalCall, consultCall, eventCause);
            return;
        }

        // Get call lines from orig call.
        final Connection origCallConns[] = originalCall.getConnections();
        final Connection consultCallConns[] = consultCall.getConnections();
        // Looked up by the global call ID string. consultCt may be null; it is only used to decide
        // whether ringing consult connections are skipped.
        final com.cisco.wf.subsystems.rmcm.CallContact consultCt =
                (com.cisco.wf.subsystems.rmcm.CallContact)
                        com.cisco.wf.subsystems.rmcm.ContactMgr.getRmCmContact(consultCallStr);

        final Vector connAddrs = new Vector(10);

        Line addr = null;

        if (origCallConns != null) {
        	if (rmLog.isEnabled(DEBUG))
        		rmLog.debug("processTransferAndConference - num origCallConns:"+origCallConns.length);
            // Every line of the original call is added, except the controller's own line on a
            // transfer. A route point is replaced by the CTI port ContactMgr maps to the original
            // call, or dropped if unmapped. No duplicate check is made here, while the consult
            // loop below skips addresses already present.
            for (int i = 0; i < origCallConns.length; i++) {
            	try {
            		addr = origCallConns[i].getLine();
            	} catch (Exception e) {
                    if (rmLog.isEnabled(DEBUG))
                        rmLog.debug("processTransferAndConference - getLine", e);
            		
            		addr = null;
            	}

                if (addr != null) {
                    if (rmLog.isEnabled(DEBUG)) {
                        final StringBuffer traceStr = new StringBuffer(256)
                                .append("processTransferAndConference: origCallConnsAddr[");
                        traceStr.append(i).append("] = ").append(addr.getDN()).append(' ');
                        rmLog.debug(traceStr.toString());
                    }

                    // Example: on a transfer whose original call has connections on the
                    // controller's line and on 5005, only 5005 is added. On a conference the
                    // controller's line stays in the list.
                    if (!((event instanceof CallTransferredEvent) && (controller != null) &&
                            (controller.equals(addr.getDN())))) {
                    	String addrToAdd = addr.getDN();
                        if (RsrcMgr.instance().isCTIRoutePoint(addr.getDN())) {
                            // Use the CTI port associated with the contact instead of the RP
                            final Object ctiPort =
                                com.cisco.wf.subsystems.rmcm.ContactMgr.getResourceFromContact(originalCall.getCallId().toString());

                            if (ctiPort != null)
                                addrToAdd = (java.lang.String)ctiPort;
                            else
                                addrToAdd = null;
                        }

                        if (addrToAdd != null) {
                            if (rmLog.isEnabled(DEBUG)) {
                                final StringBuffer traceStr = new StringBuffer(256)
                                        .append("processTransferAndConference: this ");
                                traceStr.append(addrToAdd).append("is added into connAddrs.");
                                rmLog.debug(traceStr.toString());
                            }

                            connAddrs.add(addrToAdd);
                        }
                    }
	            }
            }
        }

        // Get call lines from consult call.
        boolean noConsultCallConns = false;
        if (consultCallConns != null) {
        	if (rmLog.isEnabled(DEBUG))
        		rmLog.debug("processTransferAndConference - num consultCallConns:"+consultCallConns.length);
            // Consult-call connections are added the same way with a duplicate check. A connection
            // in state 337 is left out when the consult call was last redirected from a route
            // point and its contact's IAQ state is QUEUED_ALLOCATED.
            for (int i = 0; i < consultCallConns.length; i++) {
            	try {
            		addr = consultCallConns[i].getLine();
            	} catch (Exception e) {
                    if (rmLog.isEnabled(DEBUG))
                        rmLog.debug("processTransferAndConference - getLine", e);
            		
            		addr = null;
            	}

                /*
                 * Skip ringing connections of a consult call last redirected from a RP
                 * while the consult contact's IAQ state is QUEUED_ALLOCATED.
                 */
                if ((lastRedirectedAddr != null) &&
                	(RsrcMgr.instance().isCTIRoutePoint(lastRedirectedAddr)) &&
                	(consultCt!=null) && (consultCt.getIaqState()==Queuable.QUEUED_ALLOCATED) && (consultCallConns[i].getState()==337)) {
                	rmLog.debug("processTransferAndConference - skipping consultCallConns["+i+"] for "+addr+
                			" state:"+Connection.State.toString(consultCallConns[i].getState()));
                	continue;
                }

                if (addr != null) {
                    if (rmLog.isEnabled(DEBUG)) {
                        final StringBuffer traceStr = new StringBuffer(256)
                                .append("processTransferAndConference: consultCallConnsAddr[");
                        traceStr.append(i).append("] = ").append(addr.getDN()).append(' ');
                        rmLog.debug(traceStr.toString());
                    }

                    if (!((event instanceof CallTransferredEvent) && (controller != null) &&
                        (controller.equals(addr.getDN())))) {
                        String addrToAdd = addr.getDN();
                        
                        if (RsrcMgr.instance().isCTIRoutePoint(addr.getDN())) {
                            // Use the CTI port associated with the contact instead of the RP
                            final Object ctiPort =
                                com.cisco.wf.subsystems.rmcm.ContactMgr.getResourceFromContact(consultCall.getCallId().toString());

                            if (ctiPort != null)
                                addrToAdd = (java.lang.String)ctiPort;
                            else
                               addrToAdd = null;
                        }

                        if ((addrToAdd != null) && (!connAddrs.contains(addrToAdd))) {
                            if (rmLog.isEnabled(DEBUG)) {
                                final StringBuffer traceStr = new StringBuffer(256)
                                        .append("processTransferAndConference: this ");
                                traceStr.append(addrToAdd).append(" is added into connAddrs.");
                                rmLog.debug(traceStr.toString());
                            }

                            connAddrs.add(addrToAdd);
                        }
                    }
                }
            }
            // An empty connection array is treated like a null one, so the called address is used
            // as the fallback.
            if (consultCallConns.length == 0) {
                noConsultCallConns = true;
            }
        } else {
            noConsultCallConns = true;
        }
        // If the consult call has no connections, use its called address.
        if (noConsultCallConns) {
            // Fallback: the consult call's called address is added unless it is "Unknown", already
            // present, or the same route-point QUEUED_ALLOCATED condition holds. A route-point
            // address is first translated to its contact's CTI port and dropped if unmapped.
            if ((calledAddr != null) && !"Unknown".equalsIgnoreCase(calledAddr)) {
                String addrToAdd = calledAddr;
                if (RsrcMgr.instance().isCTIRoutePoint(calledAddr)) {
                    // Use the CTI port associated with the contact instead of the RP
                    final Object ctiPort =
                        com.cisco.wf.subsystems.rmcm.ContactMgr.getResourceFromContact(consultCall.getCallId().toString());

                    if (ctiPort != null)
                        addrToAdd = (java.lang.String)ctiPort;
                    else
                        addrToAdd = null;
                }

                /*
                 * Skip the called address of a consult call last redirected from a RP
                 * while the consult contact's IAQ state is QUEUED_ALLOCATED.
                 */
                if ((lastRedirectedAddr != null) &&
                    (RsrcMgr.instance().isCTIRoutePoint(lastRedirectedAddr)) &&
                    (consultCt!=null) && (consultCt.getIaqState()==Queuable.QUEUED_ALLOCATED)) {
                    addrToAdd = null;
                }

                if ((addrToAdd != null) && (!connAddrs.contains(addrToAdd))) {
                    if (rmLog.isEnabled(DEBUG)) {
                        final StringBuffer traceStr = new StringBuffer(256)
                                .append("processTransferAndConference: this ");
                        traceStr.append(addrToAdd).append(" is added into connAddrs.");
                        rmLog.debug(traceStr.toString());
                    }

                    connAddrs.add(addrToAdd);
                }
            }
        }

        // Get CallData, Contacts and Call Id Info
        final int numParties = connAddrs.size();

        // Both calls are classified from the controller's line, so cd1 and cd2 give the
        // controller's view. The contacts cast from them may be null, which
        // determineContactTargetInfo checks.
        final CallData cd1 = classifyCall(originalCall, controller);
        final CallData cd2 = classifyCall(consultCall, controller);
        CallContact origContact = (CallContact)cd1.getContact();
        CallContact consultContact = (CallContact)cd2.getContact();

        final Call.CallId originalCallId = originalCall.getCallId();
	    final int origCallIDInt = originalCallId.getLocalSequentialNumber();
	    final String origCallIDStr = originalCallId.getGlobalCallId();
	    final Call.CallId consultCallId = consultCall.getCallId();
	    final int consultCallIDInt = consultCallId.getLocalSequentialNumber();
	    final String consultCallIDStr = consultCallId.getGlobalCallId();

        // Get consult target info
        ContactTargetInfo contactTargetInfo;
        // Arguments map as follows: calledAddr becomes the candidate target address, calledRsrcId
        // the fallback target resource ID and controller the transferring address. A null result
        // means a contact is missing or has no app contact, and the event ends with no message.
        if (((contactTargetInfo=determineContactTargetInfo(origCallIDInt,
                                                      origCallIDStr,
                                                      origContact,
                                                      consultCallIDInt,
                                                      consultCallIDStr,
                                                      consultContact,
                                                      consultCall,
                                                      "transfer/conference",
                                                      calledAddr,
                                                      controllerRsrcId,
                                                      calledRsrcId,
                                                      controller)) == null)) {
            return;
        }
            Object   targetRes     = contactTargetInfo.getResource();
            String   targetResAddr = contactTargetInfo.getAddress();
	    String   targetResID   = riMgr.getResID(targetResAddr);

	    // targetRes is kept only when it is a CTI-port string or the target address maps to a
	    // logged-in agent. Otherwise it becomes null, while targetResAddr is still passed on in
	    // the messages.
	    boolean isCTIPort     = false;
	    if (targetRes != null && targetRes instanceof String) {
	        isCTIPort   = rsrcMgr.isCTIPort((String)targetRes);
        }
        if (!isCTIPort &&
            (targetResID==null || !Resource.isLoggedIn(targetResID))) {
            targetRes = null;
        }
        // The LCS is read for the target address on the consult call first. When that returns
        // 65535, the original call is asked instead, and its answer is used as is.
        int lcs = ((JasminRIMgr)com.cisco.wf.subsystems.rmcm.RIMgr.instance()).getLCS(consultCall, targetResAddr);

        // Fall back to the original call's LCS.
        if (lcs == 65535) {
            lcs = ((JasminRIMgr)com.cisco.wf.subsystems.rmcm.RIMgr.instance()).getLCS(originalCall, targetResAddr);
        }

        // Conference: the original call's data gets the merged device list, the LCS and the
        // conferenced device, and the original contact records the target. SessionConferencedMsg
        // is posted, then SessionConferenceEndMsg when the controller resource ID is non-null and
        // logged in.
        if (event instanceof CallConferencedEvent) 
        {
	    /*
	     * Prepare the CallEventData of the original call
	     */
	    CallEventData originalCallObjData;

	    originalCallObjData = getCallObjectData(originalCall, controller);
	    originalCallObjData.setConnectedPartyDevices(connAddrs);
	    originalCallObjData.setLCS(lcs);
	    originalCallObjData.setConferencedDevice(targetResAddr);

            /*
             * Set the conference target on CallContact.
             */
            origContact.setConferenceRsrc(targetRes);

	    // Notify all interested parties of the conference scenario.
 	    rmMsgQ.post(new SessionConferencedMsg(
                (Agent)controllerRsrc, controllerRsrcId, targetRes, origCallIDStr, consultCallIDStr,
                cd1.getCallClass(), cd2.getCallClass(), numParties, new java.util.Date(), originalCallObjData));
	    
	    // If the controller is a logged-in agent, post also a SessionConferenceEndMsg.
            if ((null!=controllerRsrcId) && (Resource.isLoggedIn(controllerRsrcId))) {
                rmMsgQ.post(new SessionConferenceEndMsg((Agent) controllerRsrc,
                                                        controllerRsrcId,
                                                        origCallIDStr,
                                                        consultCallIDStr,
                                                        true,
                                                        new java.util.Date(),
                                                        originalCallObjData));
            }
        } else if (event instanceof CallTransferredEvent) {
            // Transfer: SessionTransferredMsg carries the target, the consult call ID, the
            // original app contact and connAddrs. SessionTransferEndMsg follows only when the
            // target address maps to a resource ID, and it takes targetRes cast to Agent.
            com.cisco.contact.Contact origAppContact = origContact.getAppContact();

            /*
             * Notify all interested agents that a successful transfer scenario has occurred.
             */
            rmMsgQ.post(new SessionTransferredMsg((Agent) controllerRsrc, controllerRsrcId, targetRes,
                                        targetResAddr, origCallIDStr, consultCallIDStr, consultCall.getCallId(),
                                        cd1.getCallClass(), cd2.getCallClass(), origAppContact, numParties,
                                        new java.util.Date(), getCallObjectData(originalCall, controller), lcs,
                                        connAddrs));

            // For transfer scenarios post a SessionTransferEndMsg.
            if (null!=targetResID) {
                final Agent rsrc = (Agent) targetRes;
                rmMsgQ.post(new SessionTransferEndMsg(rsrc, origCallIDStr,
                                          consultCallIDStr, true, new java.util.Date()));
            }
        }
    }

    /**
     * Handles a transfer or conference whose controller is not a logged-in agent
     * but whose called party is.
     */
    private void processNullController(Call originalCall, Call consultCall, int eventCause) {
	    final Call.CallId origCallID = originalCall.getCallId();
	    final int origCallIDInt = origCallID.getLocalSequentialNumber();
	    // Unlike processTransferAndConference, the call ID strings here come from
	    // CallId.toString(), the same key classifyCall uses with getRmCmContact.
	    final String origCallIDStr = origCallID.toString();
	    final Call.CallId consultCallID = consultCall.getCallId();
	    final int consultCallIDInt = consultCallID.getLocalSequentialNumber();
	    final String consultCallIDStr = consultCallID.toString();

        if (rmLog.isEnabled(XDEBUG)) {
            final StringBuffer traceStr = new StringBuffer(256)
                        .append("JasminAddressCallObserver.processNullController(");
            traceStr.append(origCallIDInt).append(" [").append(origCallIDStr).append("], ");
            traceStr.append(consultCallIDInt).append(" [").append(consultCallIDStr).append("])");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        /*
         * Classify the consult call by its called address.
         */
        final String xferredConferencedAddr = consultCall.getCalledLine().getDN();
        // The consult call is classified from its called party's line, which the caller has
        // already found to be a logged-in agent, so a call that party sees as class 2 is not
        // transformed.
        final CallData consultCallData = classifyCall(consultCall, xferredConferencedAddr);

        // For class 2 the only effect is to flag, on the original contact if it exists, that the
        // transfer start was received; no transformation is requested.
        if (2 == consultCallData.getCallClass()) {
            if (rmLog.isEnabled(DEBUG)) {
                final StringBuffer traceStr = new StringBuffer(256)
                        .append("JasminAddressCallObserver.processNullController(");
                traceStr.append(origCallIDInt).append(" [").append(origCallIDStr);
                traceStr.append("], ").append(consultCallIDInt).append(" [").append(consultCallIDStr);
                traceStr.append("]) being ignored because consult call is PRIMARY_CONSULT")
                        .append(" and original ICD contact exists in subsystem");
                rmLog.debug(traceStr.toString());
            }

            // Mark on the original contact that the transfer start was received.
            CallContact origContact = (CallContact) ContactMgr.getRmCmContact(origCallIDStr);
            if (origContact != null) {
                origContact.getTransferCompletionState().setRcvdCiscoTransferStart(true);
            }
        } else {
            // The consult contact may be null when the consult call has no RmCm contact.
            final CallContact consultCallContact = (CallContact) consultCallData.getContact();

            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer(256)
                    .append("JasminAddressCallObserver.processNullController(");
                traceStr.append(origCallIDInt).append(" [").append(origCallIDStr);
                traceStr.append("], ");
                traceStr.append(consultCallIDInt).append(" [").append(consultCallIDStr);
                traceStr.append("]) setting CiscoCall of TPCC ").append(consultCallIDStr);
                traceStr.append(" to ").append(origCallIDStr).append(" for Transformed 2");
                rmLog.debug(traceStr.toString());
            }

            /*
             * Set the original call's data on the consult contact's app contact.
             */
            if ((consultCallContact != null) &&
                (consultCallContact.getAppContact() instanceof GenericAgentCallContact)) {
                // The app contact receives the original call's data from the one-argument
                // getCallObjectData, so it carries no event device.
                GenericAgentCallContact jtpcc = (GenericAgentCallContact)
                    consultCallContact.getAppContact();
                jtpcc.setCallObjectData(getCallObjectData(originalCall));
            }

            /*
             * Use transformation scenario 2 with the consult contact if there is no
             * original contact, otherwise scenario 4 with the original contact.
             */
            Contact newContact = null;
            final int transformScenario;

            // Looked up here by the integer call ID, whereas the class-2 branch uses the string
            // form. Example: no original contact gives scenario 2 with the consult contact, which
            // may itself be null, and an existing one gives scenario 4 with that original contact.
            final Contact originalContact = ContactMgr.getRmCmContact(origCallIDInt);
            if (originalContact == null) {
                transformScenario = 2;
                newContact  = consultCallContact;
            } else {
                transformScenario = 4;
                newContact  = originalContact;
            }

            final String resID = riMgr.getResID(xferredConferencedAddr);
            final Agent affectedAgent =
                    (Agent) com.cisco.wf.subsystems.rmcm.RsrcMgr.instance().getResource(resID);

            // The transformation runs only with a non-null contact and a logged-in agent on the
            // called line. It receives the consult call's data and the event cause 15 or 30 from
            // the caller.
            if ((newContact != null) && Resource.isLoggedIn(affectedAgent)) {
                com.cisco.wf.subsystems.rmcm.ContactMgr.instance().processTransformation(
                       newContact, affectedAgent, consultCallIDInt, consultCallIDStr,
                       origCallIDInt, origCallIDStr, getCallObjectData(consultCall), new java.util.Date(),
                       transformScenario, null, eventCause);
            }
        }
    }

    /**
     * This inner class is used as a return value for determineContactTargetInfo().
     */
    private class ContactTargetInfo {
        /**
         * Holds the chosen target. rtRes is a Resource, a CTI-port DN string or the string
         * "unknown"; rtResID is null for a CTI port; rtAddr is an agent's IAQ extension or the DN.
         * The constructor sets all three once.
         */
        Object rtRes = null;
        String rtResID = null;
        String rtAddr = null;

        public ContactTargetInfo(Object rtRes, String rtResID, String rtAddr) {
            this.rtRes = rtRes;
            this.rtResID = rtResID;
            this.rtAddr = rtAddr;
        }

        public Object getResource() { return rtRes; }
        public String getResourceID() { return rtResID; }
        public String getAddress() { return rtAddr; }
    }

    /**
     * Finds the party a transfer or conference went to. Both contacts must exist and have app
     * contacts, else null is returned. If the called address equals the transferring address and
     * the original contact type is 4 or 5, another agent on the original contact is taken.
     * Otherwise the target is the first resource on the consult contact that is not on the
     * original one. Failing that, it tries a CTI port, the port ContactMgr maps to the consult
     * contact, then the called resource, else "unknown".
     */
    private ContactTargetInfo determineContactTargetInfo(
            int  origCallIDInt,
            String   origCallIDStr,
            CallContact origContact,
            int  consultCallIDInt,
            String   consultCallIDStr,
            CallContact consultContact,
            Call     consultCall,
            String   event,
            String   rtAddr,
            String   xferringResID,
            String   rtResID,
            String   xferringAddr)
    {
        Object rtRes = null;
        Vector v1 = null;     // v1 is for original contact
        Vector v2 = null;     // v2 is for consult contact
        Vector v3 = null;

        // Each contact is checked before its connected-resource vector is read, so
        // getConnectedResources is only called on non-null contacts.
        if (!checkContactAndConnectedResources(event, origCallIDInt, origCallIDStr,
                                                      consultCallIDInt, consultCallIDStr,
                                                      origContact)) {
            return null;
        }

        /*
         * Get the v1 vector
         */
        v1 = origContact.getConnectedResources();
        if (!checkContactAndConnectedResources(event, origCallIDInt, origCallIDStr,
                                                      consultCallIDInt, consultCallIDStr,
                                                      consultContact)) {
            return null;
        }

        /*
         * Get the v2 vector
         */
        v2 = consultContact.getConnectedResources();

        /*
         * Debug only code.  Walk through the two vectors.
         */
        if (rmLog.isEnabled(XDEBUG)) {
            logResourcesVector("1", v1);
            logResourcesVector("2", v2);
        }

        /*
         * LOGIC on selecting the resource
         */
        if (rtAddr.equalsIgnoreCase(xferringAddr) &&
            (origContact.getContactType() == 5 || origContact.getContactType() == 4)
        ) {
            if (rmLog.isEnabled(DEBUG)) {
                final StringBuffer traceStr = new StringBuffer(256)
                        .append("RIMgrAddressCallObserver: ");
                traceStr.append(event);
                traceStr.append(":: the consult call ");
                traceStr.append(consultCallIDInt);
                traceStr.append(" and original call ");
                traceStr.append(origCallIDInt);
                traceStr.append(" have been switched by JTAPI and Original Contact Type is _CONSULT_");
                rmLog.debug(traceStr.toString());
            }
            // Taken when the candidate target address equals the transferring address. The loop
            // keeps the first agent whose IAQ extension differs from the transferring address and
            // who holds contact info for the original call, and leaves v3 null if none qualifies.
            final Vector agentsInOrigCt = origContact.getConnectedAgents();
            final int size = agentsInOrigCt.size();
            for (int k = 0; k < size; k++) {
                final Agent ag = (Agent) agentsInOrigCt.elementAt(k);
                if (ag!=null && !ag.getIaqExtension().equalsIgnoreCase(xferringAddr)) {
                    if (ag.getContactInfo(origCallIDStr) != null) {
                        v3 = new Vector(10);
                        v3.addElement(ag);
                        break;
                    }
                }
            }
        } else {
            /*
             * The target is a resource connected to the consult contact (v2)
             * that is not connected to the original contact (v1).
             */
            if (v2 != null)
                v3 = (Vector) v2.clone();

            // v3 is a clone of v2, so removing the original contact's resources changes only the
            // copy. Example: v1 holds agent A and port P, v2 holds A and agent B, and v3 ends as
            // [B].
            if (v1 != null && v3 != null) {
                final int vsize = v1.size();
                for (int j=0; j<vsize; j++) {    //for each resource in v1, remove it from v2, only target agent need to remain in V2
                    final Object connResource = v1.elementAt(j);
                    v3.removeElement(connResource);
                }
            }
        }

        /*
         * Set the ResID and Address
         */
        if ((v3 != null) && (v3.size() > 0)) {
            // Only the first element is used. A Resource yields its ID and, read as an Agent, its
            // IAQ extension; a String is taken as a CTI-port DN with no resource ID. Any other
            // element type leaves the incoming rtResID and rtAddr.
            rtRes = v3.elementAt(0);   //should only be 1, i.e. agent2 that conference or transferred call to
            if (rtRes instanceof com.cisco.wf.subsystems.rmcm.Resource) {
                rtResID = ((com.cisco.wf.subsystems.rmcm.Resource)rtRes).getID();
                rtAddr = ((com.cisco.wf.subsystems.rmcm.Agent)rtRes).getIaqExtension();
            } else if (rtRes instanceof String) {
                rtResID = null;
                rtAddr = (String)rtRes;
            }
        }
        /*
         * Otherwise traverse all the connections of the consult call and set rtRes
         * to the address of a connected CTI port; if there are several, the last one wins.
         */
        else {
            // Every consult-call connection is checked, and each CTI port found overwrites the
            // previous choice, so with ports P1 then P2 connected the target is P2.
            Connection[] consultCallConnections= consultCall.getConnections();
            if (consultCallConnections!=null){
                for (int j=0; j<consultCallConnections.length; j++) {
                    Connection consultCallConnection = consultCallConnections[j];
                    final Line addr = consultCallConnection.getLine();
                    final String connectedParty = addr.getDN();

                    if (rsrcMgr.isCTIPort(connectedParty)) {

                        if (rmLog.isEnabled(DEBUG)) {
                            final StringBuffer traceStr = new StringBuffer(256)
                                    .append("RIMgrAddressCallObserver: ");
                            traceStr.append(event).append(" setting rtRes to ");
                            traceStr.append(connectedParty);
                            traceStr.append(" after querying JTAPI for all connected CTI ports");
                            rmLog.debug(traceStr.toString());
                        }

                        rtRes = (java.lang.Object) connectedParty;
                        rtResID = null;
                        rtAddr = connectedParty;
                    }
                }
            }

            // Second fallback: the CTI port ContactMgr records for the consult contact's ICD
            // contact ID string.
            if(rtRes==null){
                //ContactMgr keeps track of mapping of contacts to cti ports
                //lets query it.

                final String ctiPort = (String) ContactMgr.getResourceFromContact(
                        consultContact.getICDContactIDStr());
                if (ctiPort != null) {
                    if (rmLog.isEnabled(DEBUG)) {
                        final StringBuffer traceStr = new StringBuffer(256)
                                .append("RIMgrAddressCallObserver: ");
                        traceStr.append(event);
                        traceStr.append(" setting rtRes to ");
                        traceStr.append(ctiPort);
                        traceStr.append(" after querying CM.ContactToResourceTable associated CTI port");
                        rmLog.debug(traceStr.toString());
                    }

                    rtRes = (Object)ctiPort;
                    rtResID = null;
                    rtAddr = ctiPort;
                }

            }


            /*
             * If rtRes is *STILL* null set rtRes to the resource of the resource id.
             * If this specified rtRes does not have consultContact on its contacts, and then
             * rtRes is set to the String "unknown", otherwise set rtRes to the targeted agent.
             */
            if (rtRes == null) {
                // Last fallback: rtResID is still the called party's resource ID passed in. That
                // resource is the target only if it holds the consult contact; otherwise all three
                // fields become "unknown".
                rtRes = rsrcMgr.getResource(rtResID);
                Contact xferredRsrcContact = null;
                if (rtRes != null)
                    xferredRsrcContact = ((com.cisco.wf.subsystems.rmcm.Resource)rtRes).getContact(consultContact.getICDContactIDStr());
                if (xferredRsrcContact != null) {
                    rtResID = ((com.cisco.wf.subsystems.rmcm.Resource)rtRes).getID();
                    rtAddr = ((com.cisco.wf.subsystems.rmcm.Agent)rtRes).getIaqExtension();
                } else {
                    rtRes = "unknown";
                    rtResID = "unknown";
                    rtAddr = "unknown";
                }
            }
        }

        /*
         * Log the selected target
         */
        if (rmLog.isEnabled(DEBUG)) {
            String transferredTo = null;
            if (rtRes instanceof com.cisco.wf.subsystems.rmcm.Resource)
                transferredTo = rtResID;
            else if (rtRes instanceof String)
                transferredTo = (String)rtRes;
            final StringBuffer traceStr = new StringBuffer(256)
                    .append("RIMgrAddressCallObserver: ");
            traceStr.append(event).append(" received for original call ");
            traceStr.append(origCallIDInt).append(" [").append(origCallIDStr).append("], ");
            traceStr.append("consult call ").append(consultCallIDInt).append(" [");
            traceStr.append(consultCallIDStr).append("], ");
            traceStr.append("xfer/conf-ing resource ").append(xferringResID);
            traceStr.append(", and xfer/conf-ed resource ").append(transferredTo);
            rmLog.debug(traceStr.toString());
        }

        return new ContactTargetInfo(rtRes, rtResID, rtAddr);
    }

    /**
     * Returns true only for a non-null contact that has an app contact. Each false case is logged
     * through logIgnored with its reason.
     */
    private boolean checkContactAndConnectedResources(String eventType,
                                                            int origCallIDInt,
                                                            String origCallIDStr,
                                                            int consultCallIDInt,
                                                            String consultCallIDStr,
                                                            CallContact contact)
    {
        if (contact != null) {
            if (contact.getAppContact() == null) {
                if (rmLog.isEnabled(DEBUG)) {
                    logIgnored(eventType, origCallIDInt, origCallIDStr, consultCallIDInt,
                               consultCallIDStr, "because consult App FW contact is null");
                }
                return false;
            } else {
                return true;
            }
        } else {
            if (rmLog.isEnabled(DEBUG)) {
                logIgnored(eventType, origCallIDInt, origCallIDStr, consultCallIDInt,
                           consultCallIDStr, "because consult RmCm contact is null");
            }
            return false;
        }
    }

    /**
     * Builds one debug line naming the event type, both calls as a number plus a bracketed string,
     * and the reason; its callers guard it with a DEBUG check.
     */
    private void logIgnored(String eventType, int origCallIDInt, String origCalIDStr,
                                   int consultCallIDInt, String consultCalIDStr, String reason)
    {
        final StringBuffer traceStr = new StringBuffer(256)
            .append("RIMgrAddressCallObserver: ");
        traceStr.append(eventType)
            .append(" for original call ").append(origCallIDInt)
            .append(" [").append(origCalIDStr).append("] and consult call ")
            .append(consultCallIDInt).append(" [")
            .append(consultCalIDStr).append("] being ignored ").append(reason);
        rmLog.debug(traceStr.toString());
    }

    /**
     * Writes the vector's resource IDs or strings back to back with no separator, for example "v2:
     * A17P3", or "empty" for a null or empty vector, at XDEBUG level.
     */
    private void logResourcesVector(String num, Vector v) {
        final StringBuffer traceStr = new StringBuffer(256)
            .append("v"); traceStr.append(num).append(": ");
        if ((v != null) && (v.size() != 0)) {
            final int vsize = v.size();
            for (int j=0; j<vsize; j++) {
                final Object connRsrc = v.elementAt(j);
                if (connRsrc instanceof com.cisco.wf.subsystems.rmcm.Resource)
                    traceStr.append(((com.cisco.wf.subsystems.rmcm.Resource)connRsrc).getID());
                else if (connRsrc instanceof String)
                    traceStr.append(connRsrc.toString());
            }
        } else {
            traceStr.append("empty");
        }
        rmLog.debug(XDEBUG, traceStr.toString());
    }

    /**
     * Example: header "for call ", 12, "abc", "A1" and trailer " ignored" give "for call 12 [abc]
     * and agent A1 ignored". The trailer is appended with no space, so callers start it with one
     * when needed.
     */
    private void logCallAndAgent(String header, int callIDInt, String callID,
                                        String resID, String trailer) {
        final StringBuffer traceStr = new StringBuffer(256).append(header);
        traceStr.append(callIDInt).append(" [").append(callID).append("]")
            .append(" and agent ").append(resID).append(trailer);
        rmLog.debug(traceStr.toString());
    }

    /**
     * Assigns a class from evAddr's resource and returns it with the call's RmCm contact.
     * Type-1001 calls give 4 or 5 when evAddr is the calling line, 0 or 3 when a logged-in agent
     * calls, else 0 or 4. Other non-IAQ calls from a CTI port give 2, returning the agent's IAQ
     * contact, or 1. Remaining IAQ contacts give 0, or 1 when the agent has no IAQ contact and is
     * in none of the five listed states. Everything else gives 1.
     */
    private CallData classifyCall(Call call, String evAddr) {
        int callClass;
        // The contact key is CallId.toString(), while several handlers look contacts up by the
        // global call ID string.
        CallContact ct = (CallContact)ContactMgr.getRmCmContact(call.getCallId().toString());

        Line callingLine = call.getCallingLine();
        String callingAddr = "Unknown";
        if(callingLine != null)callingAddr =callingLine.getDN();
        String lr_addrStr = call.getLastRedirectedDN();

        String resID = com.cisco.wf.subsystems.rmcm.RIMgr.instance().getResID(evAddr);
        com.cisco.wf.subsystems.rmcm.Resource rsrc =
                com.cisco.wf.subsystems.rmcm.RsrcMgr.instance().getResource(resID);
        // callTypeStr and typeOfCall are filled only when DEBUG is enabled and only feed the final
        // trace.
        final StringBuffer callTypeStr = new StringBuffer(256).append("");

        if (rmLog.isEnabled(DEBUG)) {
            final StringBuffer traceStr = new StringBuffer(256).append("classifyCall: ");
            traceStr.append(call.getCallId().toString()).append(" ").append(evAddr);
            rmLog.debug(traceStr.toString());
            callTypeStr.append("classifyCall ").append(call.getCallId().toString());
            callTypeStr.append(" Rsrc: ").append(resID);
            callTypeStr.append(" CallingAddr: ").append(callingAddr);
            callTypeStr.append(" LRAddr:").append(lr_addrStr);
            callTypeStr.append(" Type:");
        }

        final ContactInfo contactInfo = rsrc.getContactInfo(call.getCallId().toString());

        // 6 is the default when the resource has no contact info for this call; it matches none of
        // the internal types tested below (0, 3, 4 and 5).
        int internalContactType = 6;
        if (contactInfo != null) {
            internalContactType = contactInfo.getContactClass();
        } else {
            if (rmLog.isEnabled(DEBUG)) {
                final StringBuffer traceStr = new StringBuffer(64)
                    .append("contactInfo is null"); rmLog.debug(traceStr.toString());
            }
        }

        /*
         * Log some info on the call and the agent state and the type of contact
         */
        if ((ct != null) && (rmLog.isEnabled(DEBUG))) {
            final StringBuffer traceStr = new StringBuffer(256)
                    .append("RmCm contact ");
            traceStr.append(ct.getICDContactID()).append(" [").append(ct.getICDContactIDStr());
            traceStr.append("] has internal type ")
                .append(com.cisco.wf.subsystems.rmcm.RIMgr.getContactClass(internalContactType));
            traceStr.append(", contact type: ")
                .append(com.cisco.wf.subsystems.rmcm.RIMgr.getContactClass(ct.getContactType()));
            traceStr.append(" for agent ").append(rsrc.getID());
            rmLog.debug(traceStr.toString());
        }

        /*
         * The call is an IAQ contact if either its internal type or its contact type is 0.
         */
        boolean isIaqContact = false;
        if (ct != null) {
        	// isIaqContact stays false without an RmCm contact, though the internal type is still
        	// tested directly in the type-1001 branch.
        	isIaqContact = (internalContactType == 0) || (ct.getContactType() == 0);
        }


        String typeOfCall = "NonIAQ(Initial)";  //Not of interest now, getCallClass will be used.

        if (call.getType() == 1001) {
            // The original contact comes from the parent call when the provider still has it, else
            // from the consult contact's parent.
            final Call origCall = call.getProvider().getCall(call.getParentGlobalCallId());
            CallContact consultContact = ct;
            CallContact originalContact = null;

            if (origCall != null)
                originalContact  = (CallContact) ContactMgr.getRmCmContact(origCall.getCallId().toString());

            if ((originalContact == null) && (consultContact!=null)) {
                originalContact = consultContact.getParentContact();
            }

            /*
             * Determine whether the original contact is an IAQ or consult contact.
             */
            boolean isDescendantOfIAQContact = false;
            // isDescendantOfIAQContact is true for an original contact of type 0 or 5. With no
            // original contact it falls back to the internal type being 3 or 5.
            if (originalContact != null) {
            	isDescendantOfIAQContact = ((originalContact.getContactType() == 0) ||
            	                            (originalContact.getContactType() == 5));
            	if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer(256).append("Original contact: ");
                    traceStr.append(originalContact.getICDContactID()).append(" [").append(originalContact.getICDContactIDStr());
                    traceStr.append("] has contact type ")
                            .append(com.cisco.wf.subsystems.rmcm.RIMgr.getContactClass(originalContact.getContactType()));
                    rmLog.debug(traceStr.toString());
            	}
            } else {
                if (internalContactType == 3 ||
                    internalContactType == 5)
                    isDescendantOfIAQContact = true;
            }

            boolean isIAQConsultContact = (internalContactType == 5);
            if (rmLog.isEnabled(DEBUG)) {
                final StringBuffer traceStr = new StringBuffer(256)
            	        .append("isDescendantOfIAQContact:"+isDescendantOfIAQContact);
            	traceStr.append(" isIAQConsultContact:"+isIAQConsultContact);
            	rmLog.debug(traceStr.toString());
            }

            if (callingAddr.equalsIgnoreCase(evAddr) &&
                (isDescendantOfIAQContact || isIAQConsultContact)) {
                if (isDescendantOfIAQContact && internalContactType == 4) {
                    if (rmLog.isEnabled(DEBUG))  typeOfCall = "NonIAQConsult (1)";
                    callClass = 4;
                } else {
                    if (rmLog.isEnabled(DEBUG)) typeOfCall = "IAQConsult";
                    callClass = 5;
                }
            } else {
                // Seen from the other side: when the calling line is a logged-in agent and any IAQ
                // flag is set, an IAQ contact is class 0 and anything else is class 3.
                if ((com.cisco.wf.subsystems.rmcm.RIMgr.instance().getResID(callingAddr)!=null) &&
                       Resource.isLoggedIn (com.cisco.wf.subsystems.rmcm.RIMgr.instance().getResID(callingAddr)) &&
                       (isDescendantOfIAQContact || isIAQConsultContact || isIaqContact)) {
                    if (isIaqContact) {
                        if (rmLog.isEnabled(DEBUG)) typeOfCall = "IAQ(1)";
                        callClass = 0;
                    } else {
                        if (rmLog.isEnabled(DEBUG)) typeOfCall = "SecondaryConsult";
                        callClass = 3;
                    }
                } else {
                    /*
                     * An IAQ contact last redirected from a RP is classified as IAQ.
                     */
                    if ((internalContactType == 0) && lr_addrStr!=null &&
                            com.cisco.wf.subsystems.rmcm.RsrcMgr.instance().isCTIRoutePoint(lr_addrStr)) {
                        // Class 0 here needs an internal IAQ type and a route point as last
                        // redirect; every other remaining case becomes class 4.
                        if (rmLog.isEnabled(DEBUG)) typeOfCall = "IAQ(Transformation 2)";
                    	callClass = 0;
                    } else {
                        if (rmLog.isEnabled(DEBUG)) typeOfCall = "NonIAQConsult (2)";
                        callClass = 4;
                    }
                }
            }
        } else if (com.cisco.wf.subsystems.rmcm.RsrcMgr.instance().isCTIPort(callingAddr) &&
                !isIaqContact) {
                // A call from a CTI port to an agent who holds an IAQ contact is class 2, and ct
                // is replaced by that IAQ contact, so callers see the agent's IAQ contact rather
                // than the call's own.
                if(rsrc.getIAQContact() != null) {
                    if (rmLog.isEnabled(DEBUG)) typeOfCall = "PrimaryConsult(1)";
                    callClass = 2;
                    ct = (CallContact) rsrc.getIAQContact();
                } else {
                    if (rmLog.isEnabled(DEBUG)) typeOfCall = "NonIaq(from cti port)";
                        callClass = 1;
                }
        } else if (isIaqContact) {
            // An IAQ contact counts as class 1 only when the agent holds no IAQ contact and is in
            // none of the five in-session or reserved states. For example, an agent in
            // RESERVED_STATE gets class 0 even without an IAQ contact.
            if (rsrc.getIAQContact() == null &&
                rsrc.getState() != Resource.IN_SESSION_PENDING_LOGOFF_STATE &&
                rsrc.getState() != Resource.IN_SESSION_PENDING_UNAVAILABLE_STATE &&
                rsrc.getState() != Resource.IN_SESSION_PENDING_WORK_STATE &&
                rsrc.getState() != Resource.IN_SESSION_STATE &&
				rsrc.getState() != Resource.RESERVED_STATE) {
                // if your existing IAQ contact is not found and your state is NOT one of
                // the IAQ states, then your call is considered to be inbound and non-iaq.
                if (rmLog.isEnabled(DEBUG))
                    typeOfCall = "Non-IAQ(rsrc.getIAQContact is null and agent " +
                                    "state is not one of the in-session states)";
                callClass = 1;
            } else {
                if (rmLog.isEnabled(DEBUG)) typeOfCall = "IAQ(Normal)";
                callClass = 0;
            }
        }
        else {
            if (rmLog.isEnabled(DEBUG)) typeOfCall = "NonIAQ(Else)";
            callClass = 1;
        }
        if (rmLog.isEnabled(DEBUG)) {
            callTypeStr.append(typeOfCall);
            rmLog.debug(callTypeStr.toString());
        }
        
        // ct may be null here for classes other than 2.
        return new CallData(ct, callClass);
    }
    /*
     * Checks the agent's contacts against the calls active in JASMIN. A contact whose
     * call is missing more than mismatchCount times is cleaned up.
     */
    @Override
    public void checkContactsAgainstProvider(int mismatchCount, Iterator contacts, Agent agent)
    {
        Contact ct = null;
        ContactInfo ci = null;
        // agentcalls collects the global call IDs of active calls that have a connection on the
        // agent's IAQ extension; listOfCalls only feeds the XDEBUG trace.
        Set agentcalls = new HashSet(10);
        StringBuffer listOfCalls = new StringBuffer(1024);

        // The provider comes from riMgr cast to JasminRIMgr. A null array leaves the set empty, so
        // every contact counts as missing.
        Call[] activeCalls = ((JasminRIMgr)riMgr).getProvider().getActiveCalls();

        /*
         * Loop through list of calls received from JASMIN and put it in a Set
         */
        if (null != activeCalls)
        {
            String agentDN = agent.getIaqExtension ();
            for (int i = 0; i < activeCalls.length; ++i)
            {
                Call call = activeCalls[i];
                
                Connection connections[] = call.getConnections ();
                
                if (connections != null)
                {
                    for (int j = 0; j < connections.length; j++)
                    {
                        // Matching is exact and case-sensitive on the line DN. A call with two
                        // connections on the extension appears twice in the trace but once in the
                        // set.
                        if (connections[j].getLine().getDN().equals (agentDN))
                        {
                            String cCallIDStr = call.getCallId().getGlobalCallId();
                            agentcalls.add (cCallIDStr);
                            listOfCalls.append (cCallIDStr).append(' ');
                        }
                    }
                }
            }
        }
        /*
         * Loop through list of contacts/calls in CM { for each agent }
         */
        if (rmLog.isEnabled(XDEBUG)){rmLog.debug(XDEBUG,"List of calls returned from JASMIN: "+listOfCalls.toString());}
        
        // Each iterator entry is cast to ContactInfo and its contact later to CallContact. The
        // contact's ICD contact ID string is compared with the provider's global call IDs.
        while (contacts.hasNext())
        {
            ci = (ContactInfo)contacts.next();
            ct = ci.getContactObj();

            String callID = ct.getICDContactIDStr();

            /*
             * If the contact's call is not active in JASMIN, count the mismatch
             */
            if (!agentcalls.contains (callID))
            {
                if (rmLog.isEnabled(XDEBUG))
                {
                    rmLog.debug(XDEBUG,"Call: " + callID + " does not exist in JASMIN");
                }

                // Contacts with ACMI call type 18 and contact type 0 are skipped, so their
                // mismatch count is not raised.
                CallContact cc = (CallContact) ct;

                /*
                 * For outbound contacts, we do not do the verification against the provider
                 */
                if (cc.getACMICallType () == 18 && (cc.getContactType () == 0)) {
                    if (rmLog.isEnabled(XDEBUG))
                    {
                        rmLog.debug(XDEBUG,"Call: "+ callID + " is an outbound call.");
                    }
                } else
                {
                    // The count lives on the contact and is not reset when the call is found
                    // again. Example with mismatchCount 2: misses raise it to 1, 2, then 3, and at
                    // 3 the contact is cleaned up on the agent and the count returns to zero.
                    cc.incrementJtapiMismatchCount ();

                    if (cc.getJtapiMismatchCount () > mismatchCount) {
                        // The call is no longer active, so clean up the contact on the agent.
                        agent.cleanupContact (ci);
                        cc.resetJtapiMismatchCount ();
                    }
                }
            } else
            {
                if (rmLog.isEnabled(XDEBUG))
                {
                    rmLog.debug(XDEBUG,"Call: "+ callID + " exists in JASMIN");
                }
            }
        }
    }
    
    /**
     * Reports whether any active provider call, on any line, has the given global call ID. The set
     * is rebuilt on every call and, unlike checkContactsAgainstProvider, is not filtered by agent.
     */
    @Override
    public boolean isContactAliveInProvider(String callID)
    {
    	Set listOfCalls = new HashSet(1024);
    	Call[] activeCalls = ((JasminRIMgr)riMgr).getProvider().getActiveCalls();
    	
    	/*
         * Loop through list of all calls received from JASMIN and put it in a Set
         */
    	
        for (int i = 0; i < activeCalls.length; ++i) 
        {
            Call call = activeCalls[i];
            
            String cCallIDStr = call.getCallId().getGlobalCallId();
            listOfCalls.add(cCallIDStr);
        }

        if (rmLog.isEnabled(XDEBUG)){rmLog.debug(XDEBUG,"List of calls returned from JASMIN: "+listOfCalls.toString());}

        return listOfCalls.contains(callID);

    }

    private CallEventData getCallObjectData(Call callObj) {

        CallEventData callObjData = new CallEventData();

        if (callObj != null) {

            callObjData.setProtocolType(1);

            /*
             * Set call ID.
             */
            if (callObj.getCallId() != null)
                callObjData.setCallID(callObj.getCallId());

            /*
             * Set calling device.
             */
            if (callObj.getCallingLine() != null)
                callObjData.setCallingDevice(callObj.getCallingLine().getDN());
            else if (callObj.getOriginalCallingDN() != null)
                callObjData.setCallingDevice(callObj.getOriginalCallingDN());
            else
                callObjData.setCallingDevice("Unknown");

            /*
             * Set called device.
             */
            if (callObj.getOriginalCalledDN() != null)
                callObjData.setCalledDevice(callObj.getOriginalCalledDN());
            else if (callObj.getCalledLine() != null)
                callObjData.setCalledDevice(callObj.getCalledLine().getDN());
            else
                callObjData.setCalledDevice("Unknown");

            /*
             * Set current called device.
             */
            if (callObj.getCalledLine() != null)
                callObjData.setCurrentCalledDevice(callObj.getCalledLine().getDN());
            else if (callObj.getOriginalCalledDN() != null)
                callObjData.setCurrentCalledDevice(callObj.getOriginalCalledDN());
            else
                callObjData.setCurrentCalledDevice("Unknown");

            /*
             * Set last redirect device.
             */
            if (callObj.getLastRedirectedDN() != null)
                callObjData.setLastRedirectDevice(callObj.getLastRedirectedDN());
            else
               callObjData.setLastRedirectDevice("Unknown");
        }

        if (rmLog.isEnabled(XDEBUG)) {
            final Call.CallId callID = callObj.getCallId();
            final int callIDInt = callID.getLocalSequentialNumber();
            final String callIDStr = callID.getGlobalCallId();
            final StringBuffer traceStr = new StringBuffer(256)
                .append("JasminAddressCallObserver: getCallObjectData for call:");
            traceStr.append(callIDInt).append(" [").append(callIDStr).append("]")
                .append(" calling device:").append(callObjData.getCallingDevice())
                .append(" called device:").append(callObjData.getCalledDevice())
                .append(" current called device:").append(callObjData.getCurrentCalledDevice())
                .append(" last redirected device:").append(callObjData.getLastRedirectDevice());
            rmLog.debug(traceStr.toString());
        }

        return callObjData;
    }

    /**
     * Same as the one-argument form plus the event device. Handlers pass the line they report for,
     * so one call can yield different data for the caller and the callee.
     */
    private CallEventData getCallObjectData(Call callObj, String eventAddr) {

        CallEventData ced = getCallObjectData(callObj);

        ced.setEventDevice(eventAddr);

        return ced;
    }
}
