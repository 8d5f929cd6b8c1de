/*
 * Connects the services event queue to the outbound subsystem's message queue. Once started, one
 * shared handler receives contact, ESD, outbound and resource events. For the kinds it forwards,
 * it copies the event's fields into a matching message and posts that message to the outbound
 * queue; the other callbacks are empty and drop their events. The handlers read log, trace and the
 * queue from static fields that init sets, so start runs init first and only then registers for
 * the four event classes, and destroy removes those registrations. Several contact handlers also
 * filter on the ACMI call type and on the resource being a Resource before posting.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.services.Services;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.events.ContactConferencedEvent;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactDataChangedEvent;
import com.cisco.wf.subsystems.events.ContactEndedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactFailedEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactPresentedEvent;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactTransferredEvent;
import com.cisco.wf.subsystems.events.EsdEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundAddCallIDReqEvent;
import com.cisco.wf.subsystems.events.OutboundAddContactRespMsgEvent;
import com.cisco.wf.subsystems.events.OutboundAgentAnsweredEvent;
import com.cisco.wf.subsystems.events.OutboundAgentRNAEvent;
import com.cisco.wf.subsystems.events.OutboundAgentRingingEvent;
import com.cisco.wf.subsystems.events.OutboundAllocateRsrcRespEvent;
import com.cisco.wf.subsystems.events.OutboundAllocateRsrcsRespEvent;
import com.cisco.wf.subsystems.events.OutboundCleanCallIDReqEvent;
import com.cisco.wf.subsystems.events.OutboundEvent;
import com.cisco.wf.subsystems.events.OutboundFailureEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.OutboundReserveRsrcsRespEvent;
import com.cisco.wf.subsystems.events.RsrcEvent;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.RsrcStateChangedEvent;
import com.cisco.wf.subsystems.outbound.msgs.OutboundAddCallIdReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundAgentAnsweredMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundAgentRNAMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundAgentRingingMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundCleanCallIdReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactConferencedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactConnectedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactDataChangedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactEndedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactFailedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactPresentedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactRsrcDisconnectedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactTransferredMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundEsdDeletedEventMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundFailureMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundRsrcStateChangedMsg;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.msgs.AddOutboundContactRespMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateOutboundRsrcRespMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateOutboundRsrcsRespMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ReserveOutboundRsrcsRespMsg;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.subsystem.WFSubsystemException;

/**
 * Handles generated Outbound Events and forwards them to the
 * SubsystemOutbound MsgQ.
 *
 */
public class OutboundEventHandler implements Runnable, ContactListener, EsdListener, OutboundListener, RsrcListener, LogLevels, LogRealTimeFailures, Mnemonics
{
    /**
     * Created lazily by instance() and null until its first call; every later call returns this
     * same object.
     */
    private static OutboundEventHandler instance = null;
    /**
     * Stays null until init succeeds, which is why start checks it before tracing an init failure.
     */
    private static WFTracingLog    trace     = null;

    /**
     * Receives every message this handler builds; each posting handler uses it with no null check,
     * so init must have succeeded before events arrive.
     */
    private static MsgQ outboundMsgQ;
    /**
     * Each posting handler reads this shared log to decide whether to write its XDEBUG line; like
     * the queue, it is set only by init.
     */
    private static Log	  log;

    /**
     * Synchronized on the class so two threads making the first call at once cannot create two
     * handlers.
     */
    public static synchronized OutboundEventHandler instance()
    {
        if (instance == null)
        {
            instance = new OutboundEventHandler();
        }

        return (instance);
    }


    /**
     * Fetches the trace object, log object and message queue
     * from the Outbound subsystem.
     */
    public final synchronized void init() throws WFSubsystemException
    {
        // All three values come from SubsystemOutbound, and every event handler below depends on
        // them. Being synchronized on this object, init cannot interleave with the synchronized
        // handlers.
        trace = SubsystemOutbound.instance().getTraceObject();
        log = SubsystemOutbound.getLogObject();
        outboundMsgQ = SubsystemOutbound.instance().getOutboundMsgQ();
    }


    /**
     * Registers this one object for all four event classes, so the single instance gets each kind
     * through its matching listener callback.
     */
    public void start()
    {
        // set up own trace/log/msgQ
        try
        {
            // init runs before the addEventListener calls so that no event reaches a handler while
            // log or outboundMsgQ is still unset. If init throws, the exception is traced when a
            // trace object is available and no listener is registered.
            init();
        }
        catch (Exception e)
        {
            // Trace can still be null here when init failed before or while fetching it, so the
            // failure is then dropped without being traced.
            if (trace != null)
            {
                trace.Trace(7, e.toString());
            }
            return;
        }


        // Register ourself with the services event queue
        Services.getServices().getEventQueue().addEventListener(this, ContactEvent.class);
        Services.getServices().getEventQueue().addEventListener(this, EsdEvent.class);
        Services.getServices().getEventQueue().addEventListener(this, OutboundEvent.class);
        Services.getServices().getEventQueue().addEventListener(this, RsrcEvent.class);

    }

    /**
     * Undoes the four registrations made by start, in the same order. Any exception from the
     * services lookup or from removal is traced and not rethrown.
     */
    public void destroy()
    {
        try
        {
            Services.getServices().getEventQueue().removeEventListener(this, ContactEvent.class);
            Services.getServices().getEventQueue().removeEventListener(this, EsdEvent.class);
            Services.getServices().getEventQueue().removeEventListener(this, OutboundEvent.class);
            Services.getServices().getEventQueue().removeEventListener(this, RsrcEvent.class);
        }
        catch (Exception e)
        {
            trace.Trace(7, e.toString());
        }
    }

    /**
     * Running this object on a thread returns at once; all work happens in the listener callbacks
     * registered by start.
     */
    public void run()
    {
        // Nothing to do here
    }

    ///////////////////////////////////////////////////////////////////////////
    // OUTBOUND EVENT HANDLING
    ///////////////////////////////////////////////////////////////////////////

    public synchronized void outboundAllocateRsrcsResp(OutboundEvent e)
    {
        // The isEnabled guard keeps the debug string from being built when XDEBUG is off. The line
        // is written for any event delivered here, even one that then fails the subclass test and
        // posts nothing.
        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: Posting AllocateOutboundRsrcsResp");
        }

        // An event of any other OutboundEvent subclass is dropped without a log line; only the
        // table of resources to calls is carried into the response message.
        if (e instanceof OutboundAllocateRsrcsRespEvent)
        {
            OutboundAllocateRsrcsRespEvent ev = (OutboundAllocateRsrcsRespEvent) e ;
            outboundMsgQ.post(new AllocateOutboundRsrcsRespMsg(ev.getRsrcsToCallTable()));
        }
    }

    public synchronized void outboundAddContactEvent(OutboundEvent e)
    {
        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: Posting OutboundAddContactRespMsgEvent");
        }

        if (e instanceof OutboundAddContactRespMsgEvent)
        {
            OutboundAddContactRespMsgEvent ev = (OutboundAddContactRespMsgEvent)e;
            // The call detail, success flag and dialer type pass through unchanged, so the code
            // that reads AddOutboundContactRespMsg decides what an unsuccessful add means.
            outboundMsgQ.post(new AddOutboundContactRespMsg(ev.getOutboundCallDetail(), ev.isSuccess(), ev.getDialerType()));
        }
    }

    public void outboundAgentRingingEvent(OutboundEvent e)
    {
        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: Posting OutboundAgentRingingMsg");
        }

        if (e instanceof OutboundAgentRingingEvent)
        {
            OutboundAgentRingingEvent ev = (OutboundAgentRingingEvent) e;
            // The ringing message carries resource, contact and CSQ id. The answered and RNA
            // messages below carry less: resource and CSQ id, then the resource alone.
            outboundMsgQ.post(new OutboundAgentRingingMsg(ev.getRsrc(), ev.getContact(), ev.getCSQID()));
        }
    }

    public void outboundAgentAnsweredEvent(OutboundEvent e)
    {
        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: Posting OutboundAgentAnsweredMsg");
        }

        if (e instanceof OutboundAgentAnsweredEvent)
        {
            OutboundAgentAnsweredEvent ev = (OutboundAgentAnsweredEvent) e;
            outboundMsgQ.post(new OutboundAgentAnsweredMsg(ev.getRsrc(), ev.getCSQID()));
        }
    }

    public void outboundAgentRNAEvent(OutboundEvent e)
    {
        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: Posting OutboundAgentRNAMsg");
        }

        if (e instanceof OutboundAgentRNAEvent)
        {
            OutboundAgentRNAEvent ev = (OutboundAgentRNAEvent) e;
            outboundMsgQ.post(new OutboundAgentRNAMsg(ev.getRsrc()));
        }
    }


    public synchronized void outboundAllocateRsrcResp(OutboundEvent e)
    {
        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: Posting outboundAllocateRsrcResp");
        }

        if (e instanceof OutboundAllocateRsrcRespEvent)
        {
            OutboundAllocateRsrcRespEvent ev = (OutboundAllocateRsrcRespEvent) e;
            // The allocated resource id is sent together with the event's real call, so the queue
            // reader receives both in one message.
            outboundMsgQ.post(new AllocateOutboundRsrcRespMsg(ev.getRsrcID(), ev.getRealCall()));
        }

    }


    public synchronized void outboundCleanCallIDReq(OutboundEvent e)
    {
        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: Posting outboundCleanCallIDReq");
        }

        if (e instanceof OutboundCleanCallIDReqEvent)
        {
            OutboundCleanCallIDReqEvent ev = (OutboundCleanCallIDReqEvent) e;
            // This clean request and the add request below carry the same fake and real call id
            // pair, and the messages built differ only in their class.
            outboundMsgQ.post(new OutboundCleanCallIdReqMsg(ev.getFakeCallId(), ev.getRealCallId()));
        }

    }


    public synchronized void outboundAddCallIDReq(OutboundEvent e)
    {
        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: Posting outboundAddCallIDReq");
        }

        if (e instanceof OutboundAddCallIDReqEvent)
        {
            OutboundAddCallIDReqEvent ev = (OutboundAddCallIDReqEvent) e;
            outboundMsgQ.post(new OutboundAddCallIdReqMsg(ev.getFakeCallId(), ev.getRealCallId()));
        }
    }

    public synchronized void outboundReserveRsrcsResp(OutboundEvent e)
    {
        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: Posting ReserveOutboundRsrcsRespMsg");
        }

        if (e instanceof OutboundReserveRsrcsRespEvent)
        {
            OutboundReserveRsrcsRespEvent ev = (OutboundReserveRsrcsRespEvent) e;
            // The CSQ id, number requested, reserved resources and dialer type are all forwarded,
            // so the count asked for travels alongside the resources returned.
            outboundMsgQ.post(new ReserveOutboundRsrcsRespMsg(ev.getCsqID(), ev.getNumRequested(), ev.getRsrcs(), ev.getDialerType()));
        }
    }

    /**
     * The six campaign and BA response callbacks from here down do nothing, so those events never
     * reach the outbound queue through this handler.
     */
    public synchronized void outboundCampaignStarted(OutboundEvent e)
    {
        // ignore
    }


    public synchronized void outboundCampaignStopped(OutboundEvent e)
    {
        // ignore
    }

    public synchronized void outboundCampaignAdded(OutboundEvent e)
    {
        // ignore
    }

    public synchronized void outboundCampaignModified(OutboundEvent e)
    {
        // ignore
    }

    public synchronized void outboundCampaignDeleted(OutboundEvent e)
    {
        // ignore
    }

    public synchronized void outboundBAResponse(OutboundEvent e)
    {
        // ignore
    }
    
    /**
     * Posts the original message, the exception and the error code taken from the failure event;
     * any other subclass is dropped.
     */
    public void outboundFailureEvent(OutboundEvent e) {
        if(log.isEnabled(XDEBUG))
            log.debug(XDEBUG, "OBEventHandler: Posting OutboundFailureMsg");
        
        if(e instanceof OutboundFailureEvent) {
            OutboundFailureEvent oFailureEvent = (OutboundFailureEvent) e;
            outboundMsgQ.post(new OutboundFailureMsg(oFailureEvent.getOriginalMsg(),oFailureEvent.getException(),oFailureEvent.getErrorCode()));
        }
    }
    ///////////////////////////////////////////////////////////////////////////
    // CONTACT EVENT HANDLING
    ///////////////////////////////////////////////////////////////////////////

    public synchronized void contactDataChanged(ContactEvent e)
    {
        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: Posting contactDataChanged - acmiCallType=" + e.getAcmiCallType() +
                " for " + e.getContact().getICDCallContactID());
        }

        // Unlike the connected and presented handlers, data changes are forwarded for any ACMI
        // call type.
        if (e instanceof ContactDataChangedEvent)
        {
            ContactDataChangedEvent ev = (ContactDataChangedEvent) e;
            // An event whose resource is null or not a Resource is dropped, and the cast in the
            // message constructor relies on this check.
            if (ev.getResource() != null)
            {
                if (ev.getResource() instanceof Resource)   {
                     // ANI, CED, account number, all ten call variables, the multi wrap-up data
                     // and the expanded variables are all passed into the message.
                     outboundMsgQ.post(new OutboundContactDataChangedMsg(ev.getContact(),
                                                                         ev.getContactType (),
                                                                         ev.getAcmiCallType(),
                                                                        (Resource) ev.getResource(),
                                                                         ev.getANI(), ev.getCED(), ev.getAcctNum(),
                                                                         ev.getCallVar1(), ev.getCallVar2(), ev.getCallVar3(), ev.getCallVar4(), ev.getCallVar5(),
                                                                         ev.getCallVar6(), ev.getCallVar7(), ev.getCallVar8(), ev.getCallVar9(), ev.getCallVar10(),
                                                                         ev.getAgentMultiWrapupData(), ev.getExpVars()));
                    }
            }
        }
    }

    public synchronized void contactConnected(ContactEvent e)
    {
        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: Posting ContactConnected for " +
                e.getContact().getICDCallContactID());
        }

        // Only the outbound ACMI call types (17 and 18) are forwarded
        if ((e.getAcmiCallType() == 18) ||
            (e.getAcmiCallType() == 17))
        {
            // Example: an event with ACMI call type 1 fails the type test above and posts nothing.
            // An event of type 17 or 18 reaches this subclass check and then the resource check.
            if (e instanceof ContactConnectedEvent)
            {
                ContactConnectedEvent ev = (ContactConnectedEvent) e;

                if (ev.getResource() != null)
                {
                    if (ev.getResource() instanceof Resource)   {
                        // The CSQ id comes from the event's call event data, not from a getter on
                        // the event itself.
                        outboundMsgQ.post(new OutboundContactConnectedMsg(ev.getContact(), (Resource) ev.getResource(), ev.getContactType (), ev.getAcmiCallType(), ev.getCallEventData().getCSQId()));
                    }
                }
            }

        }
    }

    public synchronized void contactCreated(ContactEvent e)
    {
        // ignore
    }


    /**
     * Uses the same three gates as contactConnected: ACMI type 17 or 18, a ContactPresentedEvent,
     * and a Resource. No CSQ id is sent.
     */
    public synchronized void contactPresented(ContactEvent e)
    {
        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: Posting ContactPresented for " +
                e.getContact().getICDCallContactID());
        }

        if ((e.getAcmiCallType() == 18) ||
            (e.getAcmiCallType() == 17))
        {
            if (e instanceof ContactPresentedEvent)
            {
               ContactPresentedEvent ev = (ContactPresentedEvent) e;
               if (ev.getResource() != null)
               {
                    if  (ev.getResource() instanceof Resource)   {
                         outboundMsgQ.post(new OutboundContactPresentedMsg(
                                       ev.getContact(), (Resource) ev.getResource (), ev.getContactType (), ev.getAcmiCallType()));
                     }
                }
            }
        }
    }


    public synchronized void contactSessionChanged(ContactEvent e)
    {
        // ignore
    }


    /**
     * This handler has no resource check; the message carries the event cause and the connected
     * agents instead of a single Resource.
     */
    public void contactFailed(ContactEvent e)
    {
        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: Posting ContactFailed for " +
                e.getContact().getICDCallContactID());
        }

        // Make sure we're an outbound cti call and not by chance some other call type
        if ((e.getAcmiCallType() == 18) ||
            (e.getAcmiCallType() == 17))
        {
            if (e instanceof ContactFailedEvent)
            {
                ContactFailedEvent ev = (ContactFailedEvent) e;
                outboundMsgQ.post(new OutboundContactFailedMsg(ev.getContact(), ev.getContactType(), ev.getEventCause(),
                                                               ev.getConnectedAgents(), ev.getAcmiCallType()));
            }
        }
    }

    public synchronized void contactBadCall(ContactEvent e)
    {
        // ignore
    }

    public void contactOriginated(ContactEvent e)
    {
        // ignore
    }


    /**
     * The connected, presented and failed handlers admit only types 17 and 18, but this filter
     * excludes only type 1. A call of type 5, for example, is posted here.
     */
    public void  contactEnded(ContactEvent e)
    {
        Contact icdContact = e.getContact();
        // The call type is read from the contact cast to CallContact, not from the event, so the
        // event must carry a CallContact or this line throws ClassCastException.
        int acmiCallType = ((CallContact)icdContact).getACMICallType();
        CallContactID callContactID = icdContact.getICDCallContactID();

        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: About to post ContactEndedEvent for " +
                callContactID + " ACMICallType = " + acmiCallType);
        }

        if (e instanceof ContactEndedEvent)
        {
            ContactEndedEvent ev = (ContactEndedEvent) e;

            // ACMI call type 1 is an inbound call
            if ( acmiCallType == 1 )
            {
                if (log.isEnabled(XDEBUG))
                    log.debug(XDEBUG, "OBEventHandler: Not posting ContactEndedEvent" +
                          " to outboundMsgQ for " + callContactID +
                          " ACMICallType = " + acmiCallType + " because it was an Inbound call");
            }
            else
            {
                // The message takes the event's own ACMI call type, which is a different source
                // from the contact value tested above.
                outboundMsgQ.post(new OutboundContactEndedMsg(ev.getContact(), ev.getContactType(), ev.getAcmiCallType()));
            }
        }
    }

    public synchronized void contactTransformed(ContactEvent e)
    {
        // ignore
    }


    public void contactTransformedDisconnected(ContactEvent e)
    {
        // ignore
    }


    public void contactTransformedQueued(ContactEvent e)
    {
        // ignore
    }


    public void contactTransformedRsrcDisconnected(ContactEvent e)
    {
        // ignore
    }


    public void contactTransformedConnected(ContactEvent e)
    {
        // ignore
    }


    public void contactServiceInitiated(ContactEvent e)
    {
        // ignore
    }

    public void contactRsrcRTPStarted(ContactEvent e)
    {
        // ignore
    }

    public void contactRsrcRTPStopped(ContactEvent e)
    {
        // ignore
    }


    public synchronized void contactRejected(ContactEvent e)
    {
        // ignore
    }


    /**
     * Combines two filters: inbound type 1 is excluded as in contactEnded, and the resource must
     * then be a Resource as in contactConnected.
     */
    public synchronized void contactRsrcDisconnected(ContactEvent e)
    {

        Contact icdContact = e.getContact();
        // As in contactEnded, this cast requires the contact to be a CallContact and happens
        // before the subclass check.
        int acmiCallType = ((CallContact)icdContact).getACMICallType();
        CallContactID callContactID = icdContact.getICDCallContactID();

        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: About to post ContactRsrcDisconnected for " +
                callContactID + " ACMICallType = " + acmiCallType);
        }

        if (e instanceof ContactRsrcDisconnectedEvent)
        {
            ContactRsrcDisconnectedEvent ev = (ContactRsrcDisconnectedEvent) e;

            if ( acmiCallType == 1 )
            {
                if (log.isEnabled(XDEBUG))
                    log.debug(XDEBUG, "OBEventHandler: Not posting ContactRsrcDisconnected" +
                          " to outboundMsgQ for " + callContactID +
                          " ACMICallType = " + acmiCallType + " because it was an Inbound call");
            }
            else
            {
                if  (ev.getResource() != null)
                {
                    if (ev.getResource() instanceof Resource)
                    {
                        // The whole call event data object is passed on, where contactConnected
                        // takes only its CSQ id.
                        outboundMsgQ.post(new OutboundContactRsrcDisconnectedMsg
                                             (ev.getContact(), (Resource) ev.getResource(),
                    ev.getContactType (), ev.getAcmiCallType(), ev.getCallEventData()));
                    }
                }
            }
        }
    }


    public synchronized void contactDequeued(ContactEvent e)
    {
        // ignore
    }


    public synchronized void contactQueued(ContactEvent e)
    {
        // ignore
    }


    /**
     * Forwarded for any call type. The resource sent is the conferencing resource, and the event
     * is dropped when that is null or not a Resource.
     */
    public synchronized void contactConferenced(ContactEvent e)
    {
        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: Posting ContactConferenced for " +
                e.getContact().getICDCallContactID());
        }


        if (e instanceof ContactConferencedEvent)
        {
            ContactConferencedEvent ev = (ContactConferencedEvent) e;
            if (ev.getConferencingResource() != null)
               {
                    if (ev.getConferencingResource()  instanceof Resource)    {
                         outboundMsgQ.post(new OutboundContactConferencedMsg(
                                                                             ev.getContact(), (Resource) ev.getConferencingResource(), ev.getContactType(), ev.getAcmiCallType()));
                    }
          }
       }
    }


    /**
     * Disconnect, dequeue-all, hold, no-answer, party-disconnect and talking events are accepted
     * here and discarded.
     */
    public synchronized void contactDisconnected(ContactEvent e)
    {
        // ignore
    }


    public synchronized void contactDequeuedAll(ContactEvent e)
    {
        // ignore
    }


    public synchronized void contactHeld(ContactEvent e)
    {
        // ignore
    }


    public synchronized void contactNotAnswered(ContactEvent e)
    {
        // ignore
    }


    public void contactPartyDisconnected(ContactEvent e)
    {
        // ignore
    }


    public synchronized void contactTalking(ContactEvent e)
    {
        // ignore
    }


    /**
     * Mirrors contactConferenced but uses the transferring resource, again with no ACMI call type
     * filter.
     */
    public synchronized void contactTransferred(ContactEvent e)
    {
        if (log.isEnabled(XDEBUG))
        {
            log.debug(XDEBUG, "OBEventHandler: Posting ContactTransferred for " +
                e.getContact().getICDCallContactID());
        }

        if (e instanceof ContactTransferredEvent)
        {
            ContactTransferredEvent ev = (ContactTransferredEvent) e;
            if (ev.getTransferringResource() != null)
            {
                if ( ev.getTransferringResource() instanceof Resource )   {
                         outboundMsgQ.post(new OutboundContactTransferredMsg(
                                        ev.getContact(), (Resource) ev.getTransferringResource(), ev.getContactType (), ev.getAcmiCallType()));
                    }
            }
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // ESD EVENT HANDLING
    ///////////////////////////////////////////////////////////////////////////

    public void esdAdded(EsdEvent e)
    {
    }

    public void esdModified(EsdEvent e)
    {
    }
    /**
     * Posts for every ESD event delivered here, with no subclass check. It passes the ESD id as
     * the CSQ id together with the ESD name.
     */
    public void esdDeleted(EsdEvent e)
    {

       int csqID = e.getEsdID();
       String csqName= e.getEsdName();

       if(log.isEnabled(XDEBUG)) {
          log.debug(XDEBUG,"Posting OutboundEsdDeletedeventMsg for csqID:"+ csqID);
       }
       outboundMsgQ.post(new OutboundEsdDeletedEventMsg(csqID,csqName));

    }

    public void esdsModified(EsdEvent e)
    {
    }


    ///////////////////////////////////////////////////////////////////////////
    // RSRC EVENT HANDLING
    ///////////////////////////////////////////////////////////////////////////

    public void rsrcAdded(RsrcEvent e)
    {
    }

    public void rsrcModified(RsrcEvent e)
    {
    }

    public void rsrcDeleted(RsrcEvent e)
    {
    }

    /**
     * Of the resource callbacks, only this one reaches the outbound queue; the add, modify, delete
     * and bulk variants are empty.
     */
    public void rsrcStateChanged(RsrcEvent e)
    {
       // The resource id is read before the subclass check but used only when the event is a
       // RsrcStateChangedEvent; other subclasses post nothing.
       String rsrcID = e.getRsrcID();

       if (e instanceof RsrcStateChangedEvent)
       {
            RsrcStateChangedEvent ev = (RsrcStateChangedEvent) e;
            int state = ev.getState();
            // The event's ESD id is forwarded as the CSQ id of the state change message, alongside
            // the resource id and the new state.
            int csqID = ev.getESDID();
       if(log.isEnabled(XDEBUG)) {
          log.debug(XDEBUG,"Posting OutboundRsrcStateChangedMsg for "+ rsrcID);
       }
       outboundMsgQ.post(new OutboundRsrcStateChangedMsg(rsrcID,state,csqID));
       }
    }

    public void rsrcsModified(RsrcEvent e)
    {
    }

    public void rsrcsAdded(RsrcEvent e)
    {
    }

    public void rsrcsDeleted(RsrcEvent e)
    {
    }

    public void rsrcsReserved(RsrcEvent e)
    {
    }
}
