/*
 * Runs a worker thread that reads contact-manager messages from a shared queue and handles each
 * one before it reads the next. Requests to queue, dequeue, reprioritize, offer a resource to a
 * waiting contact, or queue a transformed contact change queue membership or contact flags. Event
 * requests are traced and forwarded to ContactEventsGenerator; a few of them first update contact
 * state, such as iaq state or the selected ESD or resource. TPCC messages from CTIMgr bypass all
 * of this and go to TPCCMsgProcessor. The static dequeueContact methods are also reachable from
 * elsewhere in the package and share the same queue-removal rules.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.Application;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.Session;
import com.cisco.util.meshlist.MeshListRef;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.events.ContactDequeuedAllEvent;
import com.cisco.wf.subsystems.rmcm.msgs.CMEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactBadCallEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactConferencedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactConnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactCreatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDataChangedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactEndedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactFailedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactHeldEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactNotAnsweredEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactOriginatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactPresentedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactRejectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactServiceInitiatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactSessionChangedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactTalkingEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactTransferredEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactTransformedConnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactTransformedDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactTransformedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFirePartyDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcRTPStartedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcRTPStoppedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireTransformedRsrcDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.DequeueContactReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OfferRsrcReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.QueueContactReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RTPMsgProperties;
import com.cisco.wf.subsystems.rmcm.msgs.RmCmMsgResponse;
import com.cisco.wf.subsystems.rmcm.msgs.SetContactPriorityReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.TransformedQueueContactReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.tpcc.TPCCMsgProcessor;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.subsystem.WFInvoker;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Worker thread that drains the contact-manager message queue. Log-level constants such as XDEBUG
 * and XDEBUG4 come through the implemented interfaces, so they are used here without
 * qualification.
 */
public class ContactMgrMsgProcessor extends com.cisco.executor.Thread implements LogLevels, LogRealTimeFailures, Mnemonics {

    /**
     * Source of every message this thread processes. It is captured from the ContactMgr singleton
     * at construction, so ContactMgr must already be set up when a processor is built.
     */
    private MsgQ cmMsgQ = null;

    /**
     * Workflow invoker captured at construction. The queueing path reads the invoker again from
     * ContactMgr instead of using this field.
     */
    private WFInvoker invoker = null;

    /**
     * Workflow captured at construction. Queueing builds its tasks from
     * ContactMgr.instance().getCmWf() rather than from this field.
     */
    private WFWorkflow cmWf = null;

    /**
     * Static copy of ContactMgr's trace log, taken when this class is initialized, so ContactMgr's
     * static fields must be set by then.
     */
    private static WFTracingLog trace = ContactMgr.trace;

    /**
     * Static copy of ContactMgr's log, taken at class initialization. Every trace and error line
     * in this class goes through it.
     */
    private static Log cmLog = ContactMgr.cmLog;

    /**
     * Passes the thread identity to the executor thread base and then snapshots the queue, invoker
     * and workflow from the ContactMgr singleton.
     */
    public ContactMgrMsgProcessor(String mnemonic, String id, String subfacility) {
        super(mnemonic, id, subfacility);
        this.cmMsgQ = ContactMgr.instance().getCmMsgQ();
        this.invoker = ContactMgr.instance().getInvoker();
        this.cmWf = ContactMgr.instance().getCmWf();
    }

    /**
     * Endless dispatch loop. Each iteration reads one object, routes it by its runtime type, and
     * calls exactly one handler. Messages that are neither CMReqMsg nor CMEventReqMsg are only
     * debug-logged. Ordering inside one thread follows queue order, so a contact's events are
     * posted in the order their messages were enqueued.
     */
    public void run() {
        while (true) {
            CMMsg msg = null;
            WFWorkflowTask task = null;
            try {
                // Blocks until a message is available. The result is an Object because the queue
                // carries both CMMsg subclasses and CTIMgrTPCCReqMsg.
                Object obj = this.cmMsgQ.read();
                // A null read is treated as an interruption: the loop logs INTERRUPTED and
                // returns, which ends this thread for good.
                if (obj == null) {
                    cmLog.log("INTERRUPTED", new Object[] { ContactMgr.getModuleInfo(), "ContactMgrMsgprocessor" });
                    return;
                } else if (obj instanceof CTIMgrTPCCReqMsg) {
                    //Request from CTIMgr to handle TPCC event
                    //Process TPCC event
                    TPCCMsgProcessor.getInstance().processMsg((CTIMgrTPCCReqMsg)obj);
                    // TPCC requests skip the CMMsg dispatch below entirely, so no CMMsg debug line
                    // is written for them.
                    continue;
                } else {
                    // Any object that is neither a TPCC request nor a CMMsg fails this cast. The
                    // ClassCastException reaches the Throwable handler, which logs it, and the
                    // loop goes on to the next message.
                    msg = (CMMsg) obj;
                }
                // Only the request branches fill this. They read the connected agents from the
                // contact itself, while event messages carry their own list.
                Vector connAgents = null;
                // The guard keeps getDescription and the StringBuffer work from running when debug
                // logging is off.
                if (cmLog.isEnabled(LogLevels.DEBUG))
                    cmLog.debug(new StringBuffer("Processing msg: ").append(msg.getDescription()).toString());
                // Inner try: a CMReqFailedException from a handler, such as a dequeue naming an
                // unknown ESD, is absorbed here and the loop continues with no log entry at this
                // level.
                try {
                    if (msg instanceof CMReqMsg) {
                        CMReqMsg reqMsg = (CMReqMsg)msg;
                        // Queue requests cast the contact to CallContact before anything else, so
                        // a contact of any other class fails here and is logged by the outer
                        // Throwable handler.
                        if (reqMsg instanceof QueueContactReqMsg) {
                            connAgents = ((CallContact)reqMsg.getContact()).getConnectedAgents();
                            QueueContactReqMsg qmsg = (QueueContactReqMsg)reqMsg;
                            // Java overload resolution picks the handler from the argument type.
                            // The ESD id goes to the workflow-driven queueing path. The resource
                            // id goes to the path that posts the queued event directly. A fresh
                            // Date marks processing time, not the time the request was sent.
                            if (qmsg.contactQInCSQ()) {
                                processQueueReqMsg(qmsg.getContact(), qmsg.getESDid(), qmsg.getContactType(), new Date(), connAgents, qmsg.getCallEventData());                          
                            } else {
                                processQueueReqMsg(qmsg.getContact(), qmsg.getRsrcID(), qmsg.getContactType(), new Date(), connAgents, qmsg.getCallEventData());                            
                            }
                        } else if (reqMsg instanceof DequeueContactReqMsg) {
                            // The dequeue date and app id come from the message itself, unlike
                            // queueing, which stamps the current time.
                            connAgents = ((CallContact)reqMsg.getContact()).getConnectedAgents();
                            processDequeueReqMsg(reqMsg.getContact(), reqMsg.getESDid(),
                                    ((DequeueContactReqMsg)reqMsg).isDequeueAll(), 
                                    ((DequeueContactReqMsg)reqMsg).getReasonCode(), 
                                    ((DequeueContactReqMsg)reqMsg).getContactType(),
                                    ((DequeueContactReqMsg)reqMsg).getDate(),
                                    ((DequeueContactReqMsg)reqMsg).getAppId(), 
                                    connAgents);
                                    
                        } else if (reqMsg instanceof SetContactPriorityReqMsg) {
                            // Only stores the new priority on the contact. Queue membership is not
                            // touched here.
                            processSetPriorityReqMsg(reqMsg.getContact(), ((SetContactPriorityReqMsg)reqMsg).getNewPriority());
                        } else if (reqMsg instanceof OfferRsrcReqMsg) {
                            // The response object is the rendezvous with the thread that sent the
                            // offer. processOfferRsrcReqMsg fills it and notifies on it.
                            Resource rsrc = ((OfferRsrcReqMsg)reqMsg).getResource();
                            RmCmMsgResponse resp = ((OfferRsrcReqMsg)reqMsg).getResponse();
                            processOfferRsrcReqMsg(rsrc, resp);
                        } else if (reqMsg instanceof TransformedQueueContactReqMsg) {
                            // Transformed queueing posts an event only. It does not run the
                            // queueing workflow and does not check membership.
                            connAgents = ((CallContact)reqMsg.getContact()).getConnectedAgents();
                            processTransformedQueueReqMsg(reqMsg.getContact(), reqMsg.getESDid(),
                                    ((TransformedQueueContactReqMsg)reqMsg).getContactType(),
                                    new Date(), connAgents);
                        }
                    } else if (msg instanceof CMEventReqMsg) {
                        CMEventReqMsg eventReqMsg = (CMEventReqMsg) msg;
                        // Most branches below pass this ced. The service-initiated, held, talking
                        // and disconnect branches fetch it again from the same message, which
                        // yields the same value.
                        CallEventData ced = eventReqMsg.getCallEventData();
                        // Only the created event carries the connection device id.
                        if (msg instanceof CMFireContactCreatedEventReqMsg) {
                            processCreatedEvReqMsg(eventReqMsg.getContact(), eventReqMsg.getContactType(), eventReqMsg.getDate(),
                                    eventReqMsg.getConnectedAgents(), ((CMFireContactCreatedEventReqMsg)eventReqMsg).getConnDevID(), ced);
                        } else if (msg instanceof CMFireContactServiceInitiatedEventReqMsg) {
                            processServiceInitiatedEvReqMsg(eventReqMsg.getContact(), eventReqMsg.getResource(),
                                                            eventReqMsg.getContactType(), eventReqMsg.getDate(), 
                                                            eventReqMsg.getConnectedAgents(), eventReqMsg.getCallEventData());
                        } else if (msg instanceof CMFireContactConnectedEventReqMsg) {
                            processConnectedEvReqMsg(eventReqMsg.getContact(), eventReqMsg.getResource(),
                                    eventReqMsg.getContactType(), eventReqMsg.getDate(), 
                                    eventReqMsg.getConnectedAgents(), ced);
                        } else if (msg instanceof CMFireContactPresentedEventReqMsg) {
                            // The presented branch is the only one that forwards the contact id,
                            // sequence number and redirect-from-workflow flag along with the ACMI
                            // call type.
                            CMFireContactPresentedEventReqMsg presentedMsg = (CMFireContactPresentedEventReqMsg) msg;
                            processPresentedEvReqMsg(presentedMsg.getContact(), presentedMsg.getResource(),
                                    presentedMsg.getContactType(), presentedMsg.getAcmiCallType(), 
                                    presentedMsg.getContactId(), presentedMsg.getSeqNum(), presentedMsg.getIsRedirectFromWF(), 
                                    presentedMsg.getDate(), presentedMsg.getConnectedAgents(), presentedMsg.getCallEventData());
                        } else if (msg instanceof CMFireContactNotAnsweredEventReqMsg) {
                            processContactNotAnsweredEvReqMsg(eventReqMsg.getContact(), eventReqMsg.getResource(),
                                    eventReqMsg.getContactType(), eventReqMsg.getDate(), 
                                    eventReqMsg.getConnectedAgents(), ced);
                        } else if (msg instanceof CMFireContactDisconnectedEventReqMsg) {
                            // Disconnects carry both a numeric reject reason and a string abort
                            // reason, and both are forwarded unchanged.
                            processDisconnectedEvReqMsg(eventReqMsg.getContact(), eventReqMsg.getContactType(), 
                            ((CMFireContactDisconnectedEventReqMsg)eventReqMsg).getRejectReason(), 
                            ((CMFireContactDisconnectedEventReqMsg)eventReqMsg).getAbortReason(), 
                            eventReqMsg.getDate(), eventReqMsg.getConnectedAgents(), ced);
                        } else if (msg instanceof CMFireContactFailedEventReqMsg) {
                            // The failed branch forwards call id, device ids and event cause
                            // instead of call event data, so no ced reaches that event.
                            CMFireContactFailedEventReqMsg failedMsg = (CMFireContactFailedEventReqMsg)msg;
                            processFailedEvReqMsg(failedMsg.getContact(), failedMsg.getContactType(), 
                                    failedMsg.getCallId(), failedMsg.getConnectionDeviceId(), 
                                    failedMsg.getFailingDeviceId(), failedMsg.getCalledDeviceId(),
                                    failedMsg.getEventCause(), failedMsg.getDate(),
                                    failedMsg.getConnectedAgents());
                        } else if (msg instanceof CMFireContactEndedEventReqMsg) {
                            // Ended events carry neither a resource nor call event data.
                            processEndedEvReqMsg(eventReqMsg.getContact(), eventReqMsg.getContactType(), 
                                    eventReqMsg.getDate(), eventReqMsg.getConnectedAgents());
                        } else if (msg instanceof CMFireContactHeldEventReqMsg) {
                            // Held is the only branch that forwards an initiation type.
                            processContactHeldEvReqMsg(eventReqMsg.getContact(), eventReqMsg.getResource(),
                                    eventReqMsg.getContactType(), eventReqMsg.getDate(), 
                                    eventReqMsg.getConnectedAgents(), eventReqMsg.getCallEventData(),
                                    ((CMFireContactHeldEventReqMsg)eventReqMsg).getInitiationType());
                        } else if (msg instanceof CMFireContactTalkingEventReqMsg) {
                            processContactTalkingEvReqMsg(eventReqMsg.getContact(), eventReqMsg.getResource(),
                                    eventReqMsg.getContactType(), eventReqMsg.getDate(), 
                                    eventReqMsg.getConnectedAgents(), eventReqMsg.getCallEventData());
                        } else if (msg instanceof CMFireRsrcDisconnectedEventReqMsg) {
                            processRsrcDisconnectedEvReqMsg(eventReqMsg.getContact(), eventReqMsg.getResource(),
                                    eventReqMsg.getContactType(), eventReqMsg.getAcmiCallType(), eventReqMsg.getDate(),
                                     eventReqMsg.getConnectedAgents(), eventReqMsg.getCallEventData());
                        } else if (msg instanceof CMFirePartyDisconnectedEventReqMsg) {
                            processPartyDisconnectedEvReqMsg(eventReqMsg.getContact(), eventReqMsg.getResource(),
                                    eventReqMsg.getContactType(), eventReqMsg.getDate(),
                                     eventReqMsg.getConnectedAgents(), eventReqMsg.getCallEventData());
                        } else if (msg instanceof CMFireContactTransferredEventReqMsg) {
                            // Transfers forward both session sequence numbers and the original
                            // application contact. The handler may also copy the selected ESD or
                            // resource from the consult contact to the final contact before
                            // posting.
                            CMFireContactTransferredEventReqMsg transferredMsg = (CMFireContactTransferredEventReqMsg) msg;
                            processTransferredEvReqMsg(transferredMsg.getContact(), transferredMsg.getConsultContact(),
                                                       transferredMsg.getOriginalAppContact(), transferredMsg.getConsultSessionSeqNum(),
                                                       transferredMsg.getResource(), transferredMsg.getTransferredResource(), transferredMsg.getTransferredAddress(),
                                                       transferredMsg.getContactType(), transferredMsg.getConsultContactType(), transferredMsg.getNumParties(),
                                                       transferredMsg.getIsRedirectAgentToUnknown(), transferredMsg.getDate(), transferredMsg.getConnectedAgents(), ced,
                                                       transferredMsg.getOriginalSessionSeqNum());
                        } else if (msg instanceof CMFireContactConferencedEventReqMsg) {
                            // The date is read through eventReqMsg, which refers to the same
                            // object as conferencedMsg.
                            CMFireContactConferencedEventReqMsg conferencedMsg = (CMFireContactConferencedEventReqMsg) msg;
                            processConferencedEvReqMsg(conferencedMsg.getContact(), conferencedMsg.getConsultContact(),
                                    conferencedMsg.getResource(), conferencedMsg.getConferencedResource(),
                                    conferencedMsg.getContactType(), conferencedMsg.getConsultContactType(),
                                    conferencedMsg.getNumParties(), eventReqMsg.getDate(),
                                    conferencedMsg.getConnectedAgents(), ced);
                        } else if (msg instanceof CMFireRsrcRTPStartedEventReqMsg) {
                            // RTP start and stop both forward the RTP properties but no call event
                            // data.
                            CMFireRsrcRTPStartedEventReqMsg rtpMsg = (CMFireRsrcRTPStartedEventReqMsg) msg;
                            processRsrcRTPStartedEvReqMsg(rtpMsg.getContact(), rtpMsg.getResource(), 
                                    rtpMsg.getContactType(), rtpMsg.getRTPMsgProperties(),
                                    eventReqMsg.getDate(), rtpMsg.getConnectedAgents());
                        } else if (msg instanceof CMFireRsrcRTPStoppedEventReqMsg) {
                            CMFireRsrcRTPStoppedEventReqMsg rtpMsg  = (CMFireRsrcRTPStoppedEventReqMsg) msg;
                            processRsrcRTPStoppedEvReqMsg(rtpMsg.getContact(), rtpMsg.getResource(),
                                    rtpMsg.getContactType(), rtpMsg.getRTPMsgProperties(),
                                    eventReqMsg.getDate(), rtpMsg.getConnectedAgents());
                        } else if (msg instanceof CMFireContactTransformedEventReqMsg) {
                            // Transformed events read old contact ids from the call event data
                            // when they trace, so ced may be null here.
                            CMFireContactTransformedEventReqMsg transformedMsg = (CMFireContactTransformedEventReqMsg)msg;
                            processTransformedEvReqMsg(eventReqMsg.getContact(), eventReqMsg.getResource(),
                                    eventReqMsg.getContactType(), eventReqMsg.getDate(), 
                                    transformedMsg.getConnectedAgents(), transformedMsg.getCallEventData());
                        } else if (msg instanceof CMFireContactTransformedDisconnectedEventReqMsg) {
                            // Transformed-disconnect messages name the contact's old ICD id and id
                            // string, and tracing prints those instead of the current ids.
                            CMFireContactTransformedDisconnectedEventReqMsg transformedDisconnectedMsg = 
                                (CMFireContactTransformedDisconnectedEventReqMsg)msg;
                            processTransformedDisconnectedEvReqMsg(eventReqMsg.getContact(), eventReqMsg.getContactType(),
                                    transformedDisconnectedMsg.getOldICDContactID(), transformedDisconnectedMsg.getOldICDContactIDStr(),
                                    eventReqMsg.getDate(), transformedDisconnectedMsg.getConnectedAgents());
                        } else if (msg instanceof CMFireTransformedRsrcDisconnectedEventReqMsg) {
                            CMFireTransformedRsrcDisconnectedEventReqMsg transformedRsrcDisconnectedMsg =
                                (CMFireTransformedRsrcDisconnectedEventReqMsg)msg;
                            processTransformedRsrcDisconnectedEvReqMsg(eventReqMsg.getContact(), eventReqMsg.getResource(),
                                    eventReqMsg.getContactType(), transformedRsrcDisconnectedMsg.getOldICDContactID(),
                                    transformedRsrcDisconnectedMsg.getOldICDContactIDStr(),
                                    eventReqMsg.getDate(), transformedRsrcDisconnectedMsg.getConnectedAgents());
                        } else if (msg instanceof CMFireContactTransformedConnectedEventReqMsg) {
                            processTransformedConnectedEvReqMsg(eventReqMsg.getContact(), eventReqMsg.getResource(),
                                    eventReqMsg.getContactType(),
                                    eventReqMsg.getDate(), eventReqMsg.getConnectedAgents());
                        } else if (msg instanceof CMFireContactRejectedEventReqMsg) {
                            // The reject reason is read from the message's own subtype. The
                            // disconnect branch reads a field of the same name from its own type.
                            processRejectedEvReqMsg(eventReqMsg.getContact(), eventReqMsg.getContactType(),
                                                    ((CMFireContactRejectedEventReqMsg) eventReqMsg).getRejectReason(),
                                                    eventReqMsg.getDate(), eventReqMsg.getConnectedAgents());
                        } else if (msg instanceof CMFireContactDataChangedEventReqMsg) {
                            // Data-changed is the one branch that carries call variables, exported
                            // variables and agent multi-wrapup data.
                            CMFireContactDataChangedEventReqMsg dataChangedMsg = 
                                (CMFireContactDataChangedEventReqMsg)msg;
                            processDataChangedEvReqMsg(dataChangedMsg.getContact(), dataChangedMsg.getResource(),
                                                    dataChangedMsg.getContactType(), dataChangedMsg.getCallVars(), dataChangedMsg.getAgentMultiWrapupData(),
                                                    dataChangedMsg.getDate(), dataChangedMsg.getConnectedAgents(), dataChangedMsg.getExpVars(), dataChangedMsg.getCallEventData());
                        } else if (msg instanceof CMFireContactBadCallEventReqMsg) {
                            // Bad-call messages carry a single char tag and no connected-agent
                            // list.
                            CMFireContactBadCallEventReqMsg badCallMsg =
                                (CMFireContactBadCallEventReqMsg)msg;
                            processBadCallEvReqMsg(badCallMsg.getContact(), badCallMsg.getResource(),
                                    badCallMsg.getContactType(), badCallMsg.getTag(), badCallMsg.getDate());
                        } else if (msg instanceof CMFireContactOriginatedEventReqMsg) {
                            CMFireContactOriginatedEventReqMsg originatedEventMsg = 
                                (CMFireContactOriginatedEventReqMsg)msg;
                            processContactOriginatedEvReqMsg(originatedEventMsg.getContact(), originatedEventMsg.getResource(),
                                                                originatedEventMsg.getContactType(), originatedEventMsg.getDate(),
                                                                originatedEventMsg.getConnectedAgents(), ced);
                        } else if (msg instanceof CMFireContactSessionChangedEventReqMsg) {
                            // Session changes forward both sessions and both sequence numbers so
                            // listeners can see the old and new pair.
                            CMFireContactSessionChangedEventReqMsg scMsg = (CMFireContactSessionChangedEventReqMsg)msg;
                            processSessionChangedEventRegMsg(scMsg.getContact(), scMsg.getContactType(), scMsg.getNewSession(),
                                                            scMsg.getOldSession(), scMsg.getNewSeqNum(), scMsg.getOldSeqNum(), scMsg.getDate());
                        }
                    }
                } catch (CMReqFailedException rfe) {
                    //Exception occurred while processing request
                }
            } catch (ThreadDeath d) {
                // ThreadDeath, OutOfMemoryError and StackOverflowError are rethrown and end this
                // thread. Any other Throwable is logged below and the loop keeps running.
                throw d;
            } catch (OutOfMemoryError e) {
                throw e;
            } catch (StackOverflowError e) {
             	throw e;
            } catch (Throwable t) {
                // Logging the Throwable and looping again means one bad message cannot stop
                // processing of the rest.
                cmLog.log("ENCOUNTERS_THROWABLE", new Object[] { ContactMgr.getModuleInfo(),
                        "ContactMgrMsgprocessor",
                        t});
            }
        }
    }
    
    /**
     * Queues a contact against a resource id with no workflow run. For a live CallContact it marks
     * a conference call as queued and posts the queued event. Any other contact class, or a
     * terminated CallContact, gets no event at all.
     */
    private void processQueueReqMsg(Contact contact, String rsrcID, int type, Date date,
            Vector connectedAgents, CallEventData ced) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processQueueReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( rsrcID).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }

        // The instanceof check makes this overload a no-op for contacts that are not CallContact.
        if(contact instanceof CallContact) {
           // A terminated contact returns before the conference flag is set and before any event,
           // so late queue requests for ended calls are dropped without a trace.
           if((( CallContact )contact).getTerminated())
           return;
           // Logs the wall-clock time at which the contact selects the resource, so the selection
           // step can be timed against the other trace lines.
           if (cmLog.isEnabled(XDEBUG)) {
              StringBuffer traceStr = new StringBuffer("processQueueReqMsg for contact id");
              traceStr.append( contact.getContactId()).append(" with Resource ")
              .append( rsrcID).append(", contact select resource, Time:")
              .append(System.currentTimeMillis());
              cmLog.debug( XDEBUG, traceStr.toString());
           }
           // ACMI call type 15 marks a conference call
           if(((CallContact)contact).getACMICallType() == CallContact.CALLTYPE_CONFERENCE) {
              ((CallContact)contact).setConferenceQueued(true);
              if (cmLog.isEnabled(XDEBUG4)) {
                  StringBuffer traceStr = new StringBuffer("processQueueReqMsg-1- setConferenceQueued for contact id: ");
                  traceStr.append(contact.getContactId());
                  cmLog.debug( XDEBUG4, traceStr.toString());
              }
           }
           // The resource id is passed where the other overload passes an ESD id, so the event
           // generator gets the string form for this case.
           ContactEventsGenerator.postContactQueuedEvent( contact, rsrcID, type, date, connectedAgents, ced);
        }
    }

    /**
     * process reqmsg to queue contact into appropriate Contact Queue
     * at this point the esd is determined by the queueing workflow.
     * 
     * @param contact
     * @param esdID
     * @param date
     * @throws CMReqFailedException
     */
    private void processQueueReqMsg(Contact contact, int esdID, int type, Date date,
            Vector connectedAgents, CallEventData ced) throws CMReqFailedException {
        // Queues by ESD id through the queueing workflow. The contact and ESD id are placed in the
        // task's private context, the task is invoked, and only then is the contact checked for
        // membership in that ESD. If the workflow leaves the contact outside the ESD queue, no
        // queued event is posted.
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processQueueReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( esdID).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // This return comes before the try, so a terminated contact skips the finally and its
        // posted-queue-request flag is left as it was.
        if( contact instanceof CallContact && (( CallContact )contact).getTerminated())
           return;
        
        WFWorkflowTask task = null;
        WFContext context = null;
        // A local copy read fresh from ContactMgr. It hides the instance field of the same name
        // for the rest of this method.
        WFInvoker invoker = ContactMgr.instance().getInvoker();
        
        try {
            // Each queue request gets its own task built on the contact manager workflow. The
            // private context is where the workflow expects its inputs.
            task = invoker.createWorkflowTask(ContactMgr.instance().getCmWf());
            context = task.getContextPrivate();

            try {
                // The context indexes are held by ContactMgr and must match the private variables
                // the workflow defines. A mismatch throws IllegalArgumentException and is handled
                // just below.
                context.setValue(ContactMgr.instance().contactPrivIndex, contact);
                context.setValue(ContactMgr.instance().esdIDPrivIndex, esdID);
            } catch (IllegalArgumentException e) {
                // Setting up the context failed, so the workflow is never run. The return sits
                // inside the try, so the finally still clears the posted-queue-request flag.
                cmLog.log("ERROR_CONFIGURING_WF", new Object[]{ContactMgr.getModuleInfo(), "Unable to set private ctx variables for ct:" + contact.getICDContactIDStr(), Integer.valueOf(esdID), e});
                return;
            }
            // Runs the workflow task with a true flag. The membership check below reads its
            // outcome through isInQueue.
            invoker.invoke(task, true);
            if (contact instanceof CallContact){
               CallContact c = (CallContact)contact;
               if (cmLog.isEnabled(XDEBUG)) {
                  StringBuffer traceStr = new StringBuffer("processQueueReqMsg for contact id");
                  traceStr.append( contact.getICDContactID()).append(" ,calling isInQueue, Time:")
                  .append(System.currentTimeMillis());
                  cmLog.debug( XDEBUG, traceStr.toString());
               }
               // isInQueue for this ESD decides whether the workflow really queued the contact.
               // Without this check, a queued event could be posted for a contact the workflow
               // turned away.
               if(c.isInQueue( esdID)) {
                  if (cmLog.isEnabled(XDEBUG)) {
                     StringBuffer traceStr = new StringBuffer("processQueueReqMsg for contact id");
                     traceStr.append( contact.getContactId()).append(" on ESDID ").append( esdID)
                     .append(" ,contact is in queue, Time:").append(System.currentTimeMillis());
                     cmLog.debug( XDEBUG, traceStr.toString());
                  }
                  // Conference calls are flagged again on this path because it runs separately
                  // from the resource-id overload. dequeueContact clears the flag.
                  if(c.getACMICallType() == CallContact.CALLTYPE_CONFERENCE) {
                     c.setConferenceQueued(true);
                     if (cmLog.isEnabled(XDEBUG4)) {
                         StringBuffer traceStr = new StringBuffer("processQueueReqMsg-2- setConferenceQueued for contact id: ");
                         traceStr.append(c.getContactId());
                         cmLog.debug( XDEBUG4, traceStr.toString());
                     }
                  }
                  // Blind-transfer calls get the offered call type written into the event data
                  // before the queued event. This step may replace a null ced with a new one.
                  ced = setCallTypeForBlindTransfer(contact, ced);
                  // The event carries the processing-time date set by run, not the time the
                  // workflow finished.
                  ContactEventsGenerator.postContactQueuedEvent( contact, esdID, type, date, connectedAgents, ced);
               }
            }
        } catch( WFException e) {
            // A workflow failure is logged and no queued event is posted. The finally still resets
            // the posted-queue-request flag.
            cmLog.log( "ERROR_INVOKING_WF", new Object[]{ContactMgr.getModuleInfo(), e});
        } finally {
            (( CallContact )contact).setPostedQueueReq( false);
        }
    }

    /**
     * sets the calltype offered for blind transfer calls
     * @param contact
     * @param ced
     */
    private CallEventData setCallTypeForBlindTransfer(Contact contact, CallEventData ced) {
        // ACMI call type 11 is the offered call type
        if(((CallContact) contact).getACMICallType() == CallContact.CALLTYPE_OFFERED) {
           // Rewrites the call type only when the contact's ACMI call type is the offered type. In
           // every other case the ced passed in is returned as is, even null.
           cmLog.debug(XDEBUG, "CallEventData setting acmiCallType to calltype_offered");
           // A null ced becomes a new CallEventData so the call type has somewhere to go. Callers
           // must use the returned reference, because a fresh object is never written back into
           // the message.
           if(ced == null) {
              ced = new CallEventData();
           }
           // The value is copied from the contact into the event data, so listeners see the
           // offered type even when the message's own ced held none.
           ced.setACMICallType(CallContact.CALLTYPE_OFFERED);
        }
        // Callers reassign their ced to this result. Without that, a newly created object would be
        // lost.
        return ced;
    }    
    /**
     * processes a dequeue request by dequeueing from the appropriate Contact Queue
     * @param contact
     * @param ESDid
     * @param allESDs
     * @param type
     * @param date
     * @throws CMReqFailedException
     */
    private void processDequeueReqMsg(Contact contact, int ESDid, boolean allESDs, int reasonCode, int type, 
            Date date, int appId, Vector connectedAgents) throws CMReqFailedException {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processDequeueReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( ESDid).append(", ")
            .append( allESDs).append(", ")
            .append( ContactDequeuedAllEvent.convertReasonCodeToStr(reasonCode)).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(", ")
            .append( appId).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // Passes the message's date and app id through unchanged. An unknown ESD throws
        // CMReqFailedException, which run absorbs.
        dequeueContact(contact, ESDid, allESDs, reasonCode, type, date, appId, connectedAgents);
    }

    /**
     * processes req to set priority
     * @param contact
     * @param newPriority
     */
    private void processSetPriorityReqMsg(Contact contact, int newPriority) {
        // Only stores the new priority. Because dequeueContact finds the contact's list by its
        // current priority, a change made while the contact is queued affects which list a
        // single-ESD dequeue searches.
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processSetPriorityReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( newPriority).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        (( CallContact )contact).setPriority( newPriority);
    }

    /**
     * Picks the best waiting contact among every ESD the resource serves, tells ContactMgr about
     * the allocation, and hands the contact back through resp. When no ESD has a waiting contact,
     * null is allocated and returned.
     */
    private void processOfferRsrcReqMsg(Resource rsrc, RmCmMsgResponse resp) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processOfferRsrcReqMsg(");
            traceStr.append( rsrc.getID()).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // Stays null when esds is empty or every ESD reports no highest-priority contact, so a
        // null allocation is the normal result in that case.
        CallContact ctToReturn = null;
        // Holds the queue id of the current pick in its own ESD. It is only read after ctToReturn
        // is set, so its starting value of zero never takes part in a comparison.
        long earliestQueueTime = 0;

        // ESD order matters only for full ties. Because the comparisons are strict, the first ESD
        // seen keeps the pick when priority and queue id are both equal.
        Vector esds = rsrc.getESDs();
        ESD esd = null;
        ESD selectedESD = null;
        
        /*
         * Choose which contact to allocate to this resource
         * The following method is used: get the highest priority contact
         * from each ESD that is associated with this resource.  If there
         * are multiple top priority contacts with equal priority
         * pick the contact which has been waiting the longest.
         */
        try {
            // Worked example: ESD A tops with priority 5 and queue id 40, ESD B with priority 5
            // and queue id 27, ESD C with priority 3 and queue id 10. A is taken first, B replaces
            // it on equal priority with 27 < 40, and C loses on priority. B's contact is returned.
            for (int i = 0; i < esds.size(); i++) {
                esd = (ESD) esds.elementAt(i);
                // Only each ESD's top contact is looked at. A lower-priority contact in one ESD is
                // never weighed against another ESD's top contact.
                Object obj = esd.getHighestPriorityContact();
                if (obj != null) {
                    CallContact ct = (CallContact) obj;
                    if (ctToReturn == null) {
                        ctToReturn = ct;
                        selectedESD = esd;
                        earliestQueueTime = ctToReturn.getQueueId(esd.getID());
                    } else if (ct.getPriority() > ctToReturn.getPriority()) {
                        ctToReturn = ct;
                        selectedESD = esd;
                        earliestQueueTime = ctToReturn.getQueueId(esd.getID());
                    } else if (ct.getPriority() == ctToReturn.getPriority()
                            && ct.getQueueId(esd.getID()) < earliestQueueTime) {
                        // A higher getPriority value wins. A lower queue id only breaks ties
                        // between equal priorities, and each queue id is read for the ESD it came
                        // from.
                        ctToReturn = ct;
                        selectedESD = esd;
                        earliestQueueTime = ctToReturn.getQueueId(esd.getID());
                    }
                }
            }
        } finally {

            //Inform RIMgr
            ContactMgr.instance().allocateContact(ctToReturn, rsrc, selectedESD);
            
            //Notify requester
            resp.getResultObjects().setElementAt(ctToReturn, 0);
            // The finally block runs even when the loop throws, so allocation and the wake-up
            // still happen with the best contact found so far. The result must be stored at index
            // 0 before notify, and the result vector must already hold an element, since
            // Vector.setElementAt does not grow it.
            synchronized (resp) {
                resp.notify();
            }
        }
    }

    /**
     * dequeues contact and sets iaq state to TERMINATED
     * must set priority on contact before calling
     * @param contact
     * @param ESDid
     * @param allESDs
     * @param connectedAgents
     * @throws CMReqFailedException
     */
    static void dequeueContact(Contact contact, int ESDid, boolean allESDs, int reasonCode, int type, Vector connectedAgents)
        throws CMReqFailedException {
        // Convenience overload that fills in the current time and an app id taken from the
        // contact's application contact, then delegates to the full dequeueContact.
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.dequeueContact(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( ESDid).append(", ")
            .append( allESDs).append(", ")
            .append( ContactDequeuedAllEvent.convertReasonCodeToStr(reasonCode)).append(", ")
            .append( RIMgr.getContactClass( type)).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // Stays -1 when there is no application contact, or when it has no Application. Example: a
        // contact whose app contact returns a null Application is dequeued with appId -1.
        int appId = -1;
        com.cisco.call.CallContact appContact = (com.cisco.call.CallContact)contact.getAppContact();
        if (appContact != null) {
            Application app = appContact.getApplication();
            // Reads the id from the application's config, so a non-null Application must have a
            // config.
            appId = (app != null) ? app.getCfg().getId() : -1;
        }
        // The same reasonCode goes on for both paths, but only the dequeue-all path places it in
        // its event.
        dequeueContact(contact, ESDid, allESDs, reasonCode, type, new Date(), appId, connectedAgents);
    }
    
    /**
     * dequeues contact and sets iaq state to TERMINATED
     * must set priority on contact before calling
     * @param contact
     * @param ESDid
     * @param allESDs
     * @param connectedAgents
     * @throws CMReqFailedException
     */
    static void dequeueContact(Contact contact, int ESDid, boolean allESDs, int reasonCode, int type, 
            Date date, int appId, Vector connectedAgents) throws CMReqFailedException {
        // Removes a contact from one ESD's queue or from all of them, posts the matching dequeued
        // event, and clears the conference-queued flag. A single-ESD removal is looked up by the
        // contact's current priority, so priority has to be set before this is called.
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.dequeueContact(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( ESDid).append(", ")
            .append( allESDs).append(", ")
            .append( ContactDequeuedAllEvent.convertReasonCodeToStr(reasonCode)).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(", ")
            .append( appId).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // Remains null on the all-ESDs path, where no lookup is needed.
        ESD esd = null;
        if (! allESDs) {
            /*
             * get the esd for this esdID.  Call contact.removefromCQ(esd);
             */
            
            // find ESD to delete from
            esd = RsrcMgr.instance().getEsdObject(ESDid);
            // A missing ESD throws before any removal or event, and the conference flag is left
            // set for that call.
            if (esd != null) {

                // remove contact from the contactqueue
                MeshListRef cq = esd.getContactQueue( (( CallContact )contact).getPriority());
                (( CallContact )contact).removeFromCQ(cq, ESDid);

                // The single-ESD event carries the ESD id but no reason code, and this path leaves
                // iaq state as removeFromCQ sets it.
                ContactEventsGenerator.postContactDequeuedEvent( contact, ESDid, type, date, appId, connectedAgents);
            } else {
               // The message names the missing id. When the call came through run, this exception
               // is absorbed there.
               throw new CMReqFailedException ("ESD corresponding to ESDid " + ESDid + " does not exist!");
            }
        } else {
             /*
              * Remove contact from all contact queues
              */
            contact.removeFromAllCQs();
            (( CallContact )contact).setIaqState(Queuable.NOT_IN_QUEUE);
            
            // The all-ESDs path sets iaq state to NOT_IN_QUEUE itself and reports reasonCode,
            // which the single-ESD event does not carry.
            ContactEventsGenerator.postContactDequeuedAllEvent( contact, reasonCode, type, date, appId, connectedAgents);
        }

        // Clears the conference-queued flag that processQueueReqMsg sets, so a conference call
        // dequeued here can be flagged again the next time it is queued.
        if (contact instanceof CallContact && ((CallContact) contact).isConferenceQueued()) {
           ((CallContact) contact).setConferenceQueued(false);
           if (cmLog.isEnabled(XDEBUG4)) {
              StringBuffer traceStr = new StringBuffer("dequeueContact: setConferenceQueued reset to false for contact id: ");
              traceStr.append(contact.getContactId());
              cmLog.debug( XDEBUG4, traceStr.toString());
           }
        }
        
	if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Contact with contact id ");
            traceStr.append( contact.getContactId()).append(" dequeued successfully");
            cmLog.debug( XDEBUG, traceStr.toString());
	}
        
    }


    private void processCreatedEvReqMsg(Contact contact, int type, Date date, Vector connectedAgents, String connDevID, 
            CallEventData ced) {
        
        // Posts first and traces afterwards, so the created event goes out even if building the
        // trace string fails.
        ContactEventsGenerator.postContactCreatedEvent( contact, type, date, connectedAgents, connDevID, ced);
        
        
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Contact with contact id ");
            traceStr.append( contact.getContactId()).append(" created").append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
    }

    private void processServiceInitiatedEvReqMsg( Contact contact, Object resource, int type, 
                Date date, Vector connectedAgents, CallEventData ced) {
        // The resource may be a Resource or some other object. Only a Resource is shown by its id,
        // and anything else is printed as is.
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processServiceInitiatedEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
                .append( resource instanceof Resource ? (( Resource )resource).getID() : resource).append(", ")
                .append( RIMgr.getContactClass( type)).append(", ")
                .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        
        ContactEventsGenerator.postContactServiceInitiatedEvent( contact, resource, type, date, connectedAgents, ced);
    }
    
    private void processConnectedEvReqMsg( Contact contact, Object resource, int type, Date date,
                                            Vector connectedAgents, CallEventData ced) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processConnectedEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( resource instanceof Resource ? (( Resource )resource).getID() : resource).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }

        // A Contact state could be TERMINATING and have a Resource, so check the resource istance, too.
        CallContact c = (CallContact)contact;
        
        // Move a conferencing contact (iaq state QUEUED_ALLOCATED) to talking (iaq state QUEUED_CONNECTED) once a resource is connected
        if(c.getIaqState() == Queuable.QUEUED_ALLOCATED && (resource instanceof Resource)) {
           // QUEUED_ALLOCATED moves to QUEUED_CONNECTED only when the resource is a real Resource.
           // A contact in any other iaq state, or given a non-Resource resource, keeps its state.
           c.setIaqState(Queuable.QUEUED_CONNECTED);
        }
        
        // The connected event gets the same blind-transfer call-type rewrite as the queued event,
        // so the event data may be replaced before posting.
        ced = setCallTypeForBlindTransfer(contact, ced);
        ContactEventsGenerator.postContactConnectedEvent( contact, resource, type, date, connectedAgents, ced);
    }

    private void processDisconnectedEvReqMsg(Contact contact, int type, int rejReason,  String abortReason,
                Date date, Vector connectedAgents, CallEventData ced) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processDisconnectedEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        
        // Both the reject reason and the abort reason are passed through untouched. The trace line
        // includes neither.
        ContactEventsGenerator.postContactDisconnectedEvent( contact, type,rejReason, abortReason, date, connectedAgents, ced);
    }

    private void processFailedEvReqMsg(Contact contact, int type, int connectionCallId, String connectionDeviceId,
    		String failingDeviceId, String calledDeviceId,int eventCause, Date date,
    		Vector connectedAgents ) {
    	// The trace runs the fields together with no separators, for example
    	// "...CallId=5ConnectionDeviceId=...", and leaves out eventCause, which is still posted.
    	if (cmLog.isEnabled(XDEBUG)) {
    		StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processFailedEvReqMsg(");
    		traceStr.append( contact.getICDContactID()).append(" [")
    		.append( contact.getICDContactIDStr()).append("], ")
    		.append( RIMgr.getContactClass( type))
    		.append( ", ")
    		.append( date)
    		.append( "CallId=")
    		.append(connectionCallId)
    		.append("ConnectionDeviceId=")
    		.append(connectionDeviceId)
    		.append("FailingDeviceId=")
    		.append(failingDeviceId)
    		.append("CalledDeviceId=")
    		.append(calledDeviceId)
    		.append( ")");
    		cmLog.debug( XDEBUG, traceStr.toString());
    	}

    	// The argument order differs from the handler's parameters: date comes before the call and
    	// device ids.
    	ContactEventsGenerator.postContactFailedEvent( contact, type, date, 
    			connectionCallId,  connectionDeviceId,
    			failingDeviceId,  calledDeviceId,
    			eventCause,connectedAgents );
    }

    
    private void processEndedEvReqMsg(Contact contact, int type, Date date, Vector connectedAgents) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processEndedEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }        
        // Ended events take no resource and no call event data.
        ContactEventsGenerator.postContactEndedEvent( contact, type, date, connectedAgents);
    }
    
    private void processPresentedEvReqMsg( Contact contact, Object resource, int type, int acmiCallType, CallContactID contactId, 
            int seqNum, boolean isRedirectFromWF, Date date, Vector connectedAgents, CallEventData ced) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processPresentedEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( resource instanceof Resource ? (( Resource )resource).getID() : resource).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( "acmiCallType ").append(acmiCallType).append(", ")
            .append( contactId).append(", ")
            .append( seqNum).append(", ")
            .append( isRedirectFromWF).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // Forwards every presented field unchanged. No contact state is touched here.
        ContactEventsGenerator.postContactPresentedEvent( contact, resource, type, acmiCallType, contactId, 
                                                        seqNum, isRedirectFromWF, date, connectedAgents, ced);
    }

    private void processContactNotAnsweredEvReqMsg( Contact contact, Object resource, int type, Date date,
                                                    Vector connectedAgents, CallEventData ced) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processContactNotAnsweredEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( resource instanceof Resource ? (( Resource )resource).getID() : resource).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }        
        // A pure pass-through: traced, then posted with no change of state.
        ContactEventsGenerator.postContactNotAnsweredEvent( contact, resource, type, date, connectedAgents, ced);
    }

    private void processContactHeldEvReqMsg(Contact contact, Object resource, int type, Date date,
                                            Vector connectedAgents, CallEventData ced, int initiationType) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processContactHeldEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( resource instanceof Resource ? (( Resource )resource).getID() : resource).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // initiationType is forwarded but does not appear in the trace line.
        ContactEventsGenerator.postContactHeldEvent( contact, resource, type, date, connectedAgents, ced,initiationType);
    }

    private void processContactTalkingEvReqMsg( Contact contact, Object resource, int type, Date date,
                                            Vector connectedAgents, CallEventData ced) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processContactTalkingEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( resource instanceof Resource ? (( Resource )resource).getID() : resource).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // A pure pass-through: traced, then posted with no change of state.
        ContactEventsGenerator.postContactTalkingEvent( contact, resource, type, date, connectedAgents, ced);
    }

    private void processRsrcDisconnectedEvReqMsg(Contact contact, Object resource, int type, int acmiCallType, 
            Date date, Vector connectedAgents, CallEventData ced) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processRsrcDisconnectedEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( resource instanceof Resource ? (( Resource )resource).getID() : resource).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( "acmiCallType ").append( acmiCallType).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // The ACMI call type appears in the trace and is forwarded as a separate argument.
        ContactEventsGenerator.postRsrcDisconnectedEvent( contact, resource, type, acmiCallType, date, connectedAgents, ced);
    }

    private void processPartyDisconnectedEvReqMsg(Contact contact, Object resource, int type,
            Date date, Vector connectedAgents, CallEventData ced) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processPartyDisconnectedEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( resource instanceof Resource ? (( Resource )resource).getID() : resource).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // Party disconnects are posted with no change to contact or queue state.
        ContactEventsGenerator.postPartyDisconnectedEvent(contact, resource, type, date, connectedAgents, ced);
    }

    private void processTransferredEvReqMsg(Contact finalContact, Contact consultContact, com.cisco.contact.Contact originalAppContact,
                                            int consultSessionSeqNum, Object transferringResource, Object transferredResource, String transferredAddress,
                                            int finalContactType, int consultContactType, int numParties, boolean isRedirectAgentToUnknown, 
                                            Date date, Vector connectedAgents, CallEventData ced, int originalSessionSeqNum) {
        
        // Built only when XDEBUG is enabled. Every later use is guarded by the same check, so it
        // is never read while still null.
        StringBuffer traceStr = null;
        if (cmLog.isEnabled(XDEBUG)) {
            // Each resource may be a String, a Resource, or something else. A value of any other
            // type, null included, shows up in the trace as an empty string.
            String transferringResourceStr = "";
            String transferredResourceStr = "";
            if (transferringResource instanceof String) {
                transferringResourceStr = (String)transferringResource;
            } else if (transferringResource instanceof Resource) {
                transferringResourceStr = ((Resource)transferringResource).getID();
            }
            if (transferredResource instanceof String) {
                transferredResourceStr = (String)transferredResource;
            } else if (transferredResource instanceof Resource) {
                transferredResourceStr = ((Resource)transferredResource).getID();
            }
            String consultCtStr = "";
            // A null consult contact is printed as "null" instead of being read.
            if (consultContact != null) {
                consultCtStr = consultContact.getICDContactID() + " [" + consultContact.getICDContactIDStr() + "], ";
            } else {
                consultCtStr = "null, ";
            }
            traceStr = new StringBuffer("ContactMgrMsgProcessor.processTransferredEvReqMsg(");
            traceStr.append( finalContact.getICDContactID()).append(" [").append( finalContact.getICDContactIDStr()).append("], ")
            .append( consultCtStr)
            .append( originalAppContact.getId()).append(", ")
            .append( consultSessionSeqNum).append(", ")
            .append( transferringResourceStr + ", " + transferredResourceStr + ","+ transferredAddress).append(", ")
            .append( RIMgr.getContactClass( finalContactType)).append(", ")
            .append( RIMgr.getContactClass( consultContactType)).append(", ")
            .append( numParties).append(", ")
            .append( isRedirectAgentToUnknown).append(", ")
            .append( date).append(")");
            
        }
        // With no consult contact the final contact keeps its selected ESD and resource. Otherwise
        // one of three choices is made below.
        if (consultContact != null) {
            CallContact consultCC = (CallContact)consultContact;
            com.cisco.contact.Contact consultAppContact = consultContact.getAppContact();
            //Changing the Esd/Rsrc info for blind and consult transfer except arbitrary transfer to
            //external number. Does not change the resource associated with old contact.
            if(ced.getArbitraryConfOrTransFlag() && consultAppContact != null && 
                    !((Object)consultAppContact instanceof com.cisco.crs.jtapi.JTAPICallContact)) {
                // Arbitrary transfer with a non-JTAPI consult app contact leaves the final
                // contact's selection as it is and only notes that in the trace.
                if(cmLog.isEnabled(XDEBUG)) {
                        traceStr.append("- Not changing Selected Esd/Rsrc because consult is not a JTAPI call contact.");
                }
            } else if (consultCC.getSelectedEsd() != null) {
                (( CallContact )finalContact).setSelectedEsd(consultCC.getSelectedEsd());
            } else {
                (( CallContact )finalContact).setSelectedRsrc(consultCC.getSelectedRsrc());
            }
        }

        // The trace is written after the selection step so that the skip note added above appears
        // in the same line.
        if (cmLog.isEnabled(XDEBUG)) {
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // Posting comes after the selection copy, so listeners see the final contact with its
        // updated ESD or resource.
        ContactEventsGenerator.postContactTransferredEvent( finalContact, consultContact, originalAppContact,
                                                            consultSessionSeqNum, transferringResource, transferredResource, transferredAddress,
                                                            finalContactType, consultContactType, numParties, 
                                                            isRedirectAgentToUnknown, date, connectedAgents, ced, originalSessionSeqNum);
    }

    private void processConferencedEvReqMsg(Contact originalContact, Contact consultContact,
                                            Object conferencingResource, Object conferencedResource,
                                            int originalContactType, int consultContactType, 
                                            int numParties, Date date,
                                            Vector connectedAgents, CallEventData ced) {
        // The trace holds the call details only when each resource is a String or a Resource.
        StringBuffer traceStr = null;                                                
        // Each nested branch rebuilds the buffer from scratch, which drops the prefix created on
        // this line.
        if (cmLog.isEnabled(XDEBUG)) {
            traceStr = new StringBuffer("ContactMgrMsgProcessor.processConferencedEvReqMsg(");
            if (conferencingResource instanceof String) {
                if (conferencedResource instanceof String) {
                    traceStr = new StringBuffer("ContactMgrMsgProcessor.processConferencedEvReqMsg(");
                    traceStr.append( originalContact.getICDContactID()).append(" [").append( originalContact.getICDContactIDStr()).append("], ")
                    .append( consultContact.getICDContactID()).append(" [").append( consultContact.getICDContactIDStr()).append("], ")
                    .append( conferencingResource).append(", ")
                    .append( conferencedResource).append(", ")
                    .append( RIMgr.getContactClass( originalContactType)).append(", ")
                    .append( RIMgr.getContactClass( consultContactType)).append(", ")
                    .append( numParties).append(", ")
                    .append( date).append(")");
                } else if (conferencedResource instanceof Resource) {
                    traceStr = new StringBuffer("ContactMgrMsgProcessor.processConferencedEvReqMsg(");
                    traceStr.append( originalContact.getICDContactID()).append(" [").append( originalContact.getICDContactIDStr()).append("], ")
                    .append( consultContact.getICDContactID()).append(" [").append( consultContact.getICDContactIDStr()).append("], ")
                    .append( conferencingResource).append(", ")
                    .append( ((Resource)conferencedResource).getID()).append(", ")
                    .append( RIMgr.getContactClass( originalContactType)).append(", ")
                    .append( RIMgr.getContactClass( consultContactType)).append(", ")
                    .append( numParties).append(", ")
                    .append( date).append(")");
                }
            } else if (conferencingResource instanceof Resource) {
                    if (conferencedResource instanceof String) {
                        traceStr = new StringBuffer("ContactMgrMsgProcessor.processConferencedEvReqMsg(");
                        traceStr.append( originalContact.getICDContactID()).append(" [").append( originalContact.getICDContactIDStr()).append("], ")
                        .append( consultContact.getICDContactID()).append(" [").append( consultContact.getICDContactIDStr()).append("], ")
                        .append( ((Resource)conferencingResource).getID()).append(", ")
                        .append( conferencedResource).append(", ")
                        .append( RIMgr.getContactClass( originalContactType)).append(", ")
                        .append( RIMgr.getContactClass( consultContactType)).append(", ")
                        .append( numParties).append(", ")
                        .append( date).append(")");
                    } else if (conferencedResource instanceof Resource) {
                        traceStr = new StringBuffer("ContactMgrMsgProcessor.processConferencedEvReqMsg(");
                        traceStr.append( originalContact.getICDContactID()).append(" [").append( originalContact.getICDContactIDStr()).append("], ")
                        .append( consultContact.getICDContactID()).append(" [").append( consultContact.getICDContactIDStr()).append("], ")
                        .append( ((Resource)conferencingResource).getID()).append(", ")
                        .append( ((Resource)conferencedResource).getID()).append(", ")
                        .append( RIMgr.getContactClass( originalContactType)).append(", ")
                        .append( RIMgr.getContactClass( consultContactType)).append(", ")
                        .append( numParties).append(", ")
                        .append( date).append(")");
                    }
            }
        }
        //Changing the Esd/Rsrc info for blind and consult transfer  except arbitrary transfer to
        //external number. Changes associated Esd/Rsrc info with the original contact.
        CallContact consultCC = (CallContact)consultContact;
        // Unlike the transfer path, this one reads the consult contact without a null check, so a
        // conference message must always name a consult contact.
        com.cisco.contact.Contact consultAppContact = consultContact.getAppContact();
        // The same three-way choice as for transfers: skip for arbitrary conferences with a
        // non-JTAPI consult app contact, else copy the consult's selected ESD, else copy its
        // selected resource. The target here is the original contact.
        if(ced.getArbitraryConfOrTransFlag() && consultAppContact != null && 
                !((Object)consultAppContact instanceof com.cisco.crs.jtapi.JTAPICallContact)) {
            if(cmLog.isEnabled(XDEBUG)) 
                    traceStr.append("- Not changing Selected Esd/Rsrc because consult is not a JTAPI call contact");
        } else if (consultCC.getSelectedEsd() != null) {
            (( CallContact )originalContact).setSelectedEsd(consultCC.getSelectedEsd());
        } else {
            (( CallContact )originalContact).setSelectedRsrc(consultCC.getSelectedRsrc());
        }

        // Written after the selection step so that the skip note is part of this trace line.
        if (cmLog.isEnabled(XDEBUG)) {
            cmLog.debug( XDEBUG, traceStr.toString());
        }        
        ContactEventsGenerator.postContactConferencedEvent( originalContact, consultContact, conferencingResource, conferencedResource,
                originalContactType, consultContactType, numParties, date, connectedAgents, ced);
    }

    private void processRsrcRTPStartedEvReqMsg( Contact contact, Object resource, int type, RTPMsgProperties rtpProperties,
                                                Date date, Vector connectedAgents) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processRsrcRTPStartedEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( resource instanceof Resource ? (( Resource )resource).getID() : resource).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // RTP properties are forwarded but not traced.
        ContactEventsGenerator.postRsrcRTPStartedEvent( contact, resource, type, rtpProperties, date, connectedAgents);
    }

    private void processRsrcRTPStoppedEvReqMsg( Contact contact, Object resource, int type, RTPMsgProperties rtpProperties,
                                                Date date, Vector connectedAgents) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processRsrcRTPStoppedEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( resource instanceof Resource ? (( Resource )resource).getID() : resource).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // Mirrors the RTP-start handler and forwards the same kinds of data.
        ContactEventsGenerator.postRsrcRTPStoppedEvent( contact, resource, type, rtpProperties, date, connectedAgents);
    }

    private void processTransformedDisconnectedEvReqMsg(Contact contact, int type, int oldICDContactID,
                    String oldICDContactIDStr, Date date, Vector connectedAgents) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processTransformedDisconnectedEvReqMsg(");
            // Traces the contact's old ICD id and id string, not its current ones, so the line
            // matches how the contact was known before the transform.
            traceStr.append( oldICDContactID).append(" [").append( oldICDContactIDStr).append("], ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // Both old ids are forwarded so listeners can link the old and new identities.
        ContactEventsGenerator.postContactTransformedDisconnectedEvent( contact, type, oldICDContactID, oldICDContactIDStr, date, connectedAgents);
    }

    private void processTransformedQueueReqMsg(Contact contact, int esdID, int type, Date date,
                                                Vector connectedAgents) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processTransformedQueueReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( esdID).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        
        // Posts the transformed queued event only. Queue membership and workflows are left alone.
        ContactEventsGenerator.postContactTransformedQueuedEvent( contact, esdID, type, date, connectedAgents);
    }
    
    private void processTransformedEvReqMsg( Contact contact, Object rsrc, int type, Date date, 
            Vector connectedAgents, CallEventData ced) {
        // Every piece is null-checked, because ced, rsrc and connectedAgents may each be null on
        // this path.
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processTransformedEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")")
            .append( "Old Contact ID and String are: ")
            .append( ced != null ? String.valueOf(ced.getOldContactId()) : "null").append(" [")
            .append( ced != null ? String.valueOf(ced.getOldContactIdStr()) : "null").append("]");
            if (rsrc != null) 
                traceStr.append( " Resource = ").append( rsrc.toString());
            else
                traceStr.append( " Resource is null");
                    
            if (connectedAgents != null)
                traceStr.append( " connectedAgents = ").append( connectedAgents.toString()).append(")");
            else 
                traceStr.append( " connectedAgents is null").append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // The resource is forwarded as an Object whatever its type. Old contact ids travel inside
        // ced.
        ContactEventsGenerator.postContactTransformedEvent( contact, rsrc, type, date, connectedAgents, ced);
    }

    private void processTransformedRsrcDisconnectedEvReqMsg(Contact contact, Object resource, int type, int oldICDContactID,
                    String oldICDContactIDStr, Date date, Vector connectedAgents) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processTransfomredRsrcDisconnectedEvReqMsg(");
            // Like the transformed-disconnect trace, this uses the old ICD id and string instead
            // of the contact's current ids.
            traceStr.append( oldICDContactID).append(" [").append( oldICDContactIDStr).append("], ")
            .append( resource instanceof Resource ? (( Resource )resource).getID() : resource).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        ContactEventsGenerator.postTransformedRsrcDisconnectedEvent( contact, resource, type, oldICDContactID, 
                                                                    oldICDContactIDStr, date, connectedAgents);
    }

    private void processTransformedConnectedEvReqMsg(Contact contact, Object resource, int type, Date date, 
                    Vector connectedAgents) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processTransformedConnectedEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( resource instanceof Resource ? (( Resource )resource).getID() : resource).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // Forwards resource, type, date and agents only. This event carries no call event data.
        ContactEventsGenerator.postContactTransformedConnectedEvent( contact, resource, type, date, connectedAgents);
    }

    private void processRejectedEvReqMsg(Contact contact, int type, int reason, Date date,
                                         Vector connectedAgents) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processRejectedEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( reason).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        
        // The numeric reason is forwarded unchanged. No queue or contact state changes here.
        ContactEventsGenerator.postContactRejectedEvent( contact, type, reason, date, connectedAgents);
    }

    private void processDataChangedEvReqMsg(Contact contact, Object resource, int type, String[] callVars, List<String> agentMultiWrapupData,
                                            Date date, Vector connectedAgents, HashMap expVars, CallEventData ced) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processDataChangedEvReqMsg(");
            // Call variables are not printed. Only the literal word "callVars" marks their slot,
            // and a null wrapup list prints as empty.
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( resource instanceof Resource ? (( Resource )resource).getID() : resource).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( "callVars").append(", ")
            .append( agentMultiWrapupData != null ? agentMultiWrapupData.toString() : "").append(", ")
            .append( date).append(")"); 
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // The post call takes expVars before agentMultiWrapupData, which is not the order of this
        // handler's parameters, so take care when reordering arguments.
        ContactEventsGenerator.postContactDataChangedEvent( contact, resource, type, callVars, expVars, agentMultiWrapupData, date, connectedAgents, ced);
    }

    /**
     * Bad-call messages have no connected-agent list or call event data, so only the char tag and
     * the date are passed on.
     */
    private void processBadCallEvReqMsg(Contact contact, Object resource, int type, char newTag, Date date) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processBadCallEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( resource instanceof Resource ? (( Resource )resource).getID() : resource).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( "newTag").append(", ")
            .append( newTag).append(", ")
            .append( date).append(")"); 
            cmLog.debug( XDEBUG, traceStr.toString());
        }

        // Posts the bad-call event with the new tag. Contact state is not touched.
        ContactEventsGenerator.postContactBadCallEvent(contact, resource, type, newTag, date);
    }
    
    private void processContactOriginatedEvReqMsg( Contact contact, Object resource, int type, Date date, 
                                                    Vector connectedAgents, CallEventData ced) {
        if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processContactOriginatedEvReqMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( resource instanceof Resource ? (( Resource )resource).getID() : resource).append(", ")
            .append( RIMgr.getContactClass( type)).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // A pure pass-through of the originated event with its call event data.
        ContactEventsGenerator.postContactOriginatedEvent( contact, resource, type, date, connectedAgents, ced);
    }
    
    /**
     * The method is named ...RegMsg rather than ...ReqMsg. run calls it by that exact name.
     */
    private void processSessionChangedEventRegMsg(Contact contact, int type, Session newSession, Session oldSession, int newSeqNum, int oldSeqNum, Date date) {
        if ( cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactMgrMsgProcessor.processSessionChangedEventRegMsg(");
            traceStr.append( contact.getICDContactID()).append(" [").append( contact.getICDContactIDStr()).append("], ")
            .append( newSession).append(", ")
            .append( oldSession).append(", ")
            .append( newSeqNum).append(", ")
            .append( oldSeqNum).append(", ")
            .append( date).append(")");
            cmLog.debug( XDEBUG, traceStr.toString());
        }
        // Both sessions and both sequence numbers go out in one event, new values first, matching
        // the parameter order.
        ContactEventsGenerator.postContactSessionChangedEvent( contact, type, newSession, oldSession, newSeqNum, oldSeqNum, date);
    }
}
