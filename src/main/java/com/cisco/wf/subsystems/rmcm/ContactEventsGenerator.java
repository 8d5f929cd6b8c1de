package com.cisco.wf.subsystems.rmcm;

import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.Session;
import com.cisco.wf.subsystems.events.ContactBadCallEvent;
import com.cisco.wf.subsystems.events.ContactConferencedEvent;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactCreatedEvent;
import com.cisco.wf.subsystems.events.ContactDataChangedEvent;
import com.cisco.wf.subsystems.events.ContactDequeuedAllEvent;
import com.cisco.wf.subsystems.events.ContactDequeuedEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEndedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactFailedEvent;
import com.cisco.wf.subsystems.events.ContactHeldEvent;
import com.cisco.wf.subsystems.events.ContactNotAnsweredEvent;
import com.cisco.wf.subsystems.events.ContactOriginatedEvent;
import com.cisco.wf.subsystems.events.ContactPartyDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactPresentedEvent;
import com.cisco.wf.subsystems.events.ContactQueuedEvent;
import com.cisco.wf.subsystems.events.ContactRejectedEvent;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactRsrcRTPStartedEvent;
import com.cisco.wf.subsystems.events.ContactRsrcRTPStoppedEvent;
import com.cisco.wf.subsystems.events.ContactServiceInitiatedEvent;
import com.cisco.wf.subsystems.events.ContactSessionChangedEvent;
import com.cisco.wf.subsystems.events.ContactTalkingEvent;
import com.cisco.wf.subsystems.events.ContactTransferredEvent;
import com.cisco.wf.subsystems.events.ContactTransformedConnectedEvent;
import com.cisco.wf.subsystems.events.ContactTransformedDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactTransformedEvent;
import com.cisco.wf.subsystems.events.ContactTransformedQueuedEvent;
import com.cisco.wf.subsystems.events.ContactTransformedRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.RTPMsgProperties;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTerminatedMsg;
import com.cisco.wfapi.WFTracingLog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ContactEventsGenerator implements LogLevels, LogRealTimeFailures, Mnemonics
{
    /**
     * Tracing log taken once, at class initialisation, from the ContactMgr singleton and shared by
     * all callers of these static methods.
     */
    static WFTracingLog trace = ContactMgr.instance().getTracingLog();
    /**
     * Logger used for every trace in this class. Each trace StringBuffer is built inside an
     * isEnabled(DEBUG) or isEnabled(XDEBUG) check, so the string work is only done when that level
     * is on.
     */
    static Log cmLog = ContactMgr.instance().getLogObject();
    
    /**
     * Value put into an event in place of a resource that cannot be named. That happens when a
     * string resource is not a CTI port or, in the RTP events, when a Resource reports state 1.
     * The field is public, static and not final, so assigning it changes the value carried by
     * every later event.
     */
    public static String UNK_STR = "Unknown";
    
    /**
     * Posts a ContactCreatedEvent carrying the connected device ID and call event data.
     * Non-CallContact sources always post. A CallContact whose disconnect has already been posted
     * gets only a debug line and no event.
     */
    public static void postContactCreatedEvent(
				   Contact src,
				   int type,
				   Date date,
                       Vector connectedAgents,
                       String connDevID,
    			   CallEventData ced) {
        
        // Once postContactDisconnectedEvent has set this flag, later lifecycle events for the same
        // call are dropped. Listeners therefore do not see a call being created, queued or
        // connected after it was reported disconnected.
        if ((src instanceof CallContact) && 
            ((CallContact)src).getPostedDisconnected()) {
            
            if(cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                    " ContactEventsGenerator: Not posting the ContactCreatedEvent for contactId because ContactDisconnectedEvent has already been posted" );                
                cmLog.debug(traceStr.toString());
                
            }
            return;
        }


        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactCreatedEvent") ;
            
            // RIMgr.getContactClass turns the numeric contact type into a readable class name,
            // used only for the trace.
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)).append(" session ").append(src.getSessionId());

            // With DEBUG on, this line needs getAppContact() to return non-null. Otherwise the
            // trace itself throws before the event is posted.
            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum());
            cmLog.debug(traceStr.toString());
        }
        ContactEvent ev = new ContactCreatedEvent(src, type, date, connDevID, ced);
        // The connected-agents vector is not a constructor argument, so it is attached afterwards
        // and before posting. An event posted without this call would carry no agent list.
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);
    }

    /**
     * Posts a ContactServiceInitiatedEvent for the given resource. It uses the same
     * posted-disconnected guard as the created event and maps a non-CTI-port string resource to
     * UNK_STR before building the event.
     */
    public static void postContactServiceInitiatedEvent(
				    Contact src,
				    Object rsrc,
                    int type,
                    Date date,
                    Vector connectedAgents,
    		        CallEventData ced) {

        if ((src instanceof CallContact) && 
            ((CallContact)src).getPostedDisconnected()) {
            
            if(cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                    " ContactEventsGenerator: Not posting the ContactServiceInitiatedEvent ");
                traceStr.append("because ContactDisconnectedEvent has already been posted" );                                   
                cmLog.debug(traceStr.toString());
            }
            return;
        }

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactServiceInitiatedEvent ");
            // rsrc.toString() is called while tracing, so rsrc must be non-null whenever DEBUG is
            // enabled.
            traceStr.append("Resource ").append(rsrc.toString()).append(" contact type ");
            
            traceStr.append(RIMgr.getContactClass(type)).append(" session ").append(src.getSessionId());

            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum());
            cmLog.debug(traceStr.toString());
        }

        // A resource given as a String is kept only if RsrcMgr knows it as a CTI port. For
        // example, a device string that isCTIPort rejects becomes "Unknown", while a non-String
        // resource object passes through untouched. The trace above runs first, so the log shows
        // the value before mapping.
        if(rsrc instanceof String){
            if(!RsrcMgr.instance().isCTIPort((String)rsrc)){
                rsrc = UNK_STR;         
            }
        }

        ContactEvent ev = new ContactServiceInitiatedEvent(src, rsrc, type, date, ced);
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);        
    }
    
    /**
     * Queued-event overload for a resource given by ID. It looks the resource up in RsrcMgr and
     * uses the agent's numeric ID as the event's record ID.
     */
    public static void postContactQueuedEvent(
                         Contact src,
                         String rsrcID, 
                         int type,
                         Date date, Vector connectedAgents,
		                 CallEventData ced) {

        if ((src instanceof CallContact) && 
            ((CallContact)src).getPostedDisconnected()) {
            
            if(cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                    " ContactEventsGenerator: Not posting the ContactQueuedEvent") ;
                traceStr.append(" because ContactDisconnectedEvent has already been posted" );                                   
                cmLog.debug(traceStr.toString());
            }
            return;
        }

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactQueuedEvent" );
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)).append(" session ").append(src.getSessionId());

            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum());
            cmLog.debug(traceStr.toString());
        }
        
        // rsrcID must name a resource that RsrcMgr holds and that is an Agent. If it does not, the
        // cast or the getNumericID call throws and no event is posted.
        Agent agent =
	    (Agent) RsrcMgr.instance().getResource(rsrcID);	
	int recordId = agent.getNumericID();

        ContactEvent ev = new ContactQueuedEvent(src, 
				rsrcID, recordId,
				type,
				date, ced);

        ev.setConnectedAgents(connectedAgents);
    	SubsystemRmCm.getEventQueue().postEvent(ev);
    }

    /**
     * Queued-event overload for a queue given by esd ID. The record ID comes from RsrcMgr's esd
     * object instead of from an agent.
     */
    public static void postContactQueuedEvent(
				   Contact src,
				   int esdId,
				   int type,
				   Date date, Vector connectedAgents,
				   CallEventData ced) {
        if ((src instanceof CallContact) && 
            ((CallContact)src).getPostedDisconnected()) {
            
            if(cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                    " ContactEventsGenerator: Not posting the ContactQueuedEvent") ;
                traceStr.append(" because ContactDisconnectedEvent has already been posted" );                                   
                cmLog.debug(traceStr.toString());
            }
            return;
        }

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactQueuedEvent" );
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)).append(" session ").append(src.getSessionId());

            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum());
            cmLog.debug(traceStr.toString());
        }

        // getEsdObject(esdId) must return an object for this ID. The lookup comes after the guard
        // and the trace, so a skipped contact never touches it.
        int recordId = 
	    RsrcMgr.instance().getEsdObject(esdId).getRecordID();

        ContactEvent ev = new ContactQueuedEvent(src, esdId, recordId,
						 type, date, ced);
        ev.setConnectedAgents(connectedAgents);
    	SubsystemRmCm.getEventQueue().postEvent(ev);
        
    }

    /**
     * Posts a ContactDequeuedEvent for one esd queue. It carries appId instead of call event data
     * and uses the same posted-disconnected guard and record-ID lookup as the esd queued overload.
     */
    public static void postContactDequeuedEvent(Contact src, 
                           int esdId,
                           int type,
                           Date date,
                           int appId, Vector connectedAgents) {

        if ((src instanceof CallContact) && 
            ((CallContact)src).getPostedDisconnected()) {
            
            if(cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                    " ContactEventsGenerator: Not posting the ContactDequeuedEvent") ;
                traceStr.append(" because ContactDisconnectedEvent has already been posted" );                                   
                cmLog.debug(traceStr.toString());
            }
            return;
        }

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactDequeuedEvent") ;
            // The esd ID is labelled CSD in the trace text.
            traceStr.append(" CSD ").append(esdId).append(" contact type ").append(RIMgr.getContactClass(type)).append(" session ").append(src.getSessionId());
            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum());
            cmLog.debug(traceStr.toString());
        }
        

        // The record ID is resolved at dequeue time from the current esd object, not carried over
        // from the queued event.
        int recordId = 
	    RsrcMgr.instance().getEsdObject(esdId).getRecordID();
        
        ContactEvent ev = new ContactDequeuedEvent(src, esdId, recordId,
						   type, date, appId);
        ev.setConnectedAgents(connectedAgents);	   
    	SubsystemRmCm.getEventQueue().postEvent(ev);
        
    }

    /**
     * Posts a ContactDequeuedAllEvent. It has no posted-disconnected guard, so it is posted even
     * after the contact's disconnect has gone out.
     */
    public static void postContactDequeuedAllEvent(Contact src, 
                              int reasonCode,
                              int type,
                              Date date,
                              int appId, Vector connectedAgents) { 

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactDequeuedAllEvent") ;
            // The numeric reason code is shown in the trace as text produced by
            // ContactDequeuedAllEvent.convertReasonCodeToStr.
            traceStr.append(" reason code ").append(ContactDequeuedAllEvent.convertReasonCodeToStr(reasonCode));
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)).append(" session ").append(src.getSessionId());
            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum());
            cmLog.debug(traceStr.toString());
        }
        
        ContactEvent ev = new ContactDequeuedAllEvent(src, reasonCode, 
						      type, date, appId);
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);
        
    }

    /**
     * Posts a ContactPresentedEvent. The caller supplies the secondary call ID, a sequence number
     * and whether the redirect came from the workflow. These are passed straight into the event;
     * the resource is not mapped to UNK_STR here.
     */
    public static void postContactPresentedEvent(
				  Contact src,
				  Object rsrc,
				  int type,
				  int acmiCallType,
				  CallContactID contactId,
				  int seqNum,
				  boolean isRedirectFromWF,
				  Date date, Vector connectedAgents,
				  CallEventData ced) {

        if ((src instanceof CallContact) && 
            ((CallContact)src).getPostedDisconnected()) {
            
            if(cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                    " ContactEventsGenerator: Not posting the ContactPresentedEvent") ;
                traceStr.append(" because ContactDisconnectedEvent has already been posted" );                                   
                cmLog.debug(traceStr.toString());
            }
            return;
        }

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactPresentedEvent") ;
            traceStr.append(" Resource ").append(rsrc.toString());
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)).append(" Secondary call ID ").
                append(contactId).append(" session ").append(src.getSessionId());
            // The trace shows the seqNum argument, not the application contact's own sequence
            // number as the other traces do, because that argument is what the event carries.
            traceStr.append(" session seq num ").append(seqNum).append(" isRedirectFromWF ").append(isRedirectFromWF);
            cmLog.debug(traceStr.toString());
        }
        
        ContactEvent ev = new ContactPresentedEvent(src, rsrc, type,
						    acmiCallType,
						    contactId, seqNum,
						    isRedirectFromWF,
						    date, ced);
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);
        
    }

    /**
     * Posts a ContactNotAnsweredEvent. It uses the posted-disconnected guard and maps a
     * non-CTI-port string resource to UNK_STR.
     */
    public static void postContactNotAnsweredEvent(
					   Contact src,
					   Object rsrc, 
					   int type,
					   Date date, Vector connectedAgents,
					   CallEventData ced) {
        if ((src instanceof CallContact) && 
            ((CallContact)src).getPostedDisconnected()) {
            
            if(cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                    " ContactEventsGenerator: Not posting the ContactNotAnsweredEvent") ;
                traceStr.append(" because ContactDisconnectedEvent has already been posted" );                                   
                cmLog.debug(traceStr.toString());
            }
            return;
        }

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactNotAnsweredEvent") ;
            traceStr.append(" Resource ").append(rsrc.toString()).append(" contact type ");
            traceStr.append(RIMgr.getContactClass(type)).append(" session ").append(src.getSessionId());

            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum());
            cmLog.debug(traceStr.toString());
        }

        // Same CTI-port filter as the other resource events. Only CTI port strings keep their
        // identity in the event.
        if(rsrc instanceof String){
            if(!RsrcMgr.instance().isCTIPort((String)rsrc)){
                rsrc = UNK_STR;
            }
        }
        
        ContactEvent ev = new ContactNotAnsweredEvent(src, rsrc, type, date, ced);
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);
        
    }

    /**
     * Posts a ContactConnectedEvent. It uses the posted-disconnected guard and maps a non-CTI-port
     * string resource to UNK_STR.
     */
    public static void postContactConnectedEvent(
    				 Contact src,
    				 Object rsrc,
    				 int type,
 				 Date date, Vector connectedAgents, CallEventData ced) {
        
        if ((src instanceof CallContact) && 
            ((CallContact)src).getPostedDisconnected()) {
            
            if(cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                    " ContactEventsGenerator: Not posting the ContactConnectedEvent") ;
                traceStr.append(" because ContactDisconnectedEvent has already been posted" );                                   
                cmLog.debug(traceStr.toString());
            }
            return;
        }


        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactConnectedEvent") ;
            traceStr.append(" Resource ").append(rsrc.toString());
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)).append(" session ").append(src.getSessionId());

            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum());
            cmLog.debug(traceStr.toString());
        }
        // The resource is mapped only after the trace, so the debug line keeps the original device
        // string.
        if(rsrc instanceof String){
            if(!RsrcMgr.instance().isCTIPort((String)rsrc)){
                rsrc = UNK_STR;
            }
        }


        // The event is built from the possibly replaced resource, never from the original device
        // string when that string is not a CTI port.
        ContactEvent ev = new ContactConnectedEvent(src, rsrc, type,                                                     date, ced);
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);
    }

    /**
     * Finishes a call once. It posts a resource disconnect for each connected resource and closes
     * the application contact. It then drops the contact from ContactMgr, sets the
     * posted-disconnected and terminated flags, posts ContactDisconnectedEvent and, when nothing
     * still holds the contact, ContactEndedEvent. src is cast to CallContact without a check, so
     * only CallContacts may be passed. A second call finds the flag set and only logs.
     */
    public static void postContactDisconnectedEvent(
						    Contact src,
						    int type,
						    int rejReason,
						    String abortReason,
						    Date date, Vector connectedAgents,
						    CallEventData ced) {
        // postRsrcDisconnectedEvent uses this same lock object. Java monitors are reentrant, so
        // its calls from inside this block enter the lock again without blocking, while other
        // threads wait until the whole disconnect sequence ends.
        Object postedDisconnectedLock = ((CallContact)src).getPostedDisconnectedLock();
		
        synchronized (postedDisconnectedLock) {		
		
            // Checking and later setting the flag under one lock means concurrent disconnect
            // requests for the same contact produce one ContactDisconnectedEvent.
            if (!((CallContact)src).getPostedDisconnected()){
                if (cmLog.isEnabled(XDEBUG))
                {
                    StringBuffer traceStr = new StringBuffer("ContactEventsGenerator: handling postContactDisconnected request. ") ;
                    traceStr.append(src.getICDContactID() ).append( " [").append(src.getICDContactIDStr()).append("]") ;
                    cmLog.debug(XDEBUG, traceStr.toString());

                }
                // Entries in the connected-resources vector are handled as Resource objects or as
                // device strings. An entry of any other type is skipped without a message.
                Vector resources =((CallContact)src).getConnectedResources() ;
                for (int i=0; i < resources.size(); i++) {
                    Object resource= resources.elementAt(i);
                    if (resource instanceof Resource) {
                        Resource icdResource = (Resource) resource;
                        // A resource's contact info is keyed by the application contact's
                        // implementation ID as a string. When none is found, that resource gets
                        // neither a SessionTerminatedMsg nor a resource disconnect, only a debug
                        // line.
                        ContactInfo contactInfo = icdResource.getContactInfo((src.getAppContact().getImplId()).toString());
                        if(contactInfo != null) {
                            int contactType = contactInfo.getContactClass();
                            if (cmLog.isEnabled(DEBUG))
                            {
                                StringBuffer traceStr = new StringBuffer("ContactEventsGenerator: Manually posting SessionTerminatedMsg for contact ") ;
                                traceStr.append(src.getICDContactID() ).append( " [").append(src.getICDContactIDStr()).append("]") ;
                                traceStr.append(" and resource ").append(icdResource.getID()) ;
                                cmLog.debug(traceStr.toString());
                                
                            }
                            // Each Resource entry is cast to Agent here, so every Resource in the
                            // vector must be an Agent. The message goes on the resource manager's
                            // own queue and is stamped with the current time, not the date
                            // argument.
                            RsrcMgr.instance().getRmMsgQ().post
                                (new SessionTerminatedMsg((Agent)icdResource,
                                                          icdResource.getID(),
                                                          contactInfo.getContactId().toString(),
                                                          1,
                                                          contactInfo.getContactClass(),
                                                          null,
                                                          new Date())
                                 );
                            if (cmLog.isEnabled(DEBUG))
                            {
                                StringBuffer traceStr = new StringBuffer("ContactEventsGenerator: Calling postRsrcDisconnectedEvent on contact ") ;
                                traceStr.append(src.getICDContactID() ).append( " [").append(src.getICDContactIDStr()).append("]") ;
                                traceStr.append(" and resource ").append(icdResource.getID()) ;
                                cmLog.debug(traceStr.toString());
                                
                            }
                            // The resource disconnect is posted while the posted-disconnected flag
                            // is still false, so postRsrcDisconnectedEvent's guard lets it
                            // through. The contact type comes from the resource's contact info,
                            // and -1 is passed as the call type.
                            ContactEventsGenerator.postRsrcDisconnectedEvent(src, icdResource, contactType, -1, date, connectedAgents, ced); 
                        }
                        else  if (cmLog.isEnabled(DEBUG))
                        {
                            StringBuffer traceStr = new StringBuffer("contactInfo is null in CEG.postContactDisconnectedEvent(") ;
                            traceStr.append(src.getICDContactID() ).append( " [").append(src.getICDContactIDStr()).append("])") ;
                            cmLog.debug(traceStr.toString());
                            
                        }
                    }
                    else if (resource instanceof String){
                        // Device-string resources use the CallContact's own contact type because
                        // there is no per-resource contact info for them.
                        String strResource = (String)resource;

                        int contactType = ((CallContact)src).getContactType();
                        if (cmLog.isEnabled(DEBUG))
                        {
                            StringBuffer traceStr = new StringBuffer("ContactEventsGenerator: Calling postRsrcDisconnectedEvent on contact ") ;
                            traceStr.append(src.getICDContactID() ).append( " [").append(src.getICDContactIDStr()).append("]") ;
                            traceStr.append(" and resource ").append(strResource) ;
                            cmLog.debug(traceStr.toString());
                        }

                        // The endpoint association for this contact ID is removed before the
                        // device's disconnect event is posted. Because it sits inside the loop, it
                        // runs once for each string resource in the vector.
                        ContactEndpointAssoc.remove(src.getICDContactIDStr());
                        ContactEventsGenerator.postRsrcDisconnectedEvent(src, strResource, contactType, -1, date, connectedAgents, ced); 

                        
                    }
                }

                // With the resource events queued, the application-level contact is closed next.
                // An AgentCallContact that is still active is moved on through disconnected(),
                // which the trace calls its final state.
                com.cisco.contact.Contact appContact = src.getAppContact();
                if (appContact != null) {
                    if (appContact instanceof AgentCallContact) {
                        if (appContact.isActive()) {
                            if (cmLog.isEnabled(DEBUG))	{
                                StringBuffer traceStr = new StringBuffer(
                                    "ContactEventsGenerator: moving the contact to its final state on contact ") ;
                                traceStr.append(src.getICDContactID() ).
                                    append( " [").append(src.getICDContactIDStr()).append("]") ;		
                                cmLog.debug(traceStr.toString());
                            }
                            ((AgentCallContact)appContact).disconnected();
                        }
                    }
                    
                    // The session mapping for the application contact is cleared only when the
                    // session exists and has a parent. A missing session, or a session without a
                    // parent, keeps its mapping and only gets a debug line.
                    Object implId = appContact.getImplId();
                    Session session = Session.getSession(implId, false);
                    if (session != null){
                        if (session.getParent() != null){
                            if (cmLog.isEnabled(DEBUG))
                            {
                                StringBuffer traceStr = new 
                                    StringBuffer("ContactEventsGenerator: Calling Sesssion.clearMapping (") ;
                                traceStr.append(implId.toString()).append(")");
                                cmLog.debug(traceStr.toString());
                            }
                            Session.clearMapping(implId);
                        }
                        else{
                            if (cmLog.isEnabled(DEBUG)) {
                                StringBuffer traceStr = new
                                    StringBuffer("ContactEventsGenerator: session ");
                                traceStr.append(session.getId()).append(
                                    " .getParent() is null contactId= ").
                                    append(appContact.getId());
                                cmLog.debug(traceStr.toString());
                            }
                        }
                    }
                    else {
                        if (cmLog.isEnabled(DEBUG))
                        {
                            StringBuffer traceStr = new
                                StringBuffer("ContactEventsGenerator: session is null in RsrcMgr.cleanup ");
                            traceStr.append(" and App FW contact ").append(appContact.getId()).
                                append(", so not removing mapping ID");
                            cmLog.debug(traceStr.toString());
                        }
                    }
                }			
                // The contact is removed from ContactMgr's registry by its ID string before the
                // flag is set and the disconnect event is posted.
                ContactMgr.removeRmCmContact(src.getICDContactIDStr());
                
                // The flag is set only after every resource disconnect has been posted, because
                // postRsrcDisconnectedEvent drops its event once the flag is true. From this point
                // the guards in the other post methods skip events for this contact.
                if (cmLog.isEnabled(XDEBUG))
                {
                    StringBuffer traceStr = new StringBuffer("ContactEventsGenerator: handling postContactDisconnected request. ") ;
                    traceStr.append(src.getICDContactID() ).append( " [").append(src.getICDContactIDStr()).append("]") ;
                    traceStr.append(" Setting the postDisconnected flag for the contact to true." );
                    cmLog.debug(XDEBUG, traceStr.toString());
                }

                ((CallContact)src).setPostedDisconnected(true);

                // The contact is marked terminated as well as posted-disconnected, still inside
                // the same locked block.
                if (cmLog.isEnabled(XDEBUG))
                {
                    StringBuffer traceStr = new StringBuffer("ContactEventsGenerator: handling postContactDisconnected request. ") ;
                    traceStr.append(src.getICDContactID() ).append( " [").append(src.getICDContactIDStr()).append("]") ;
                    traceStr.append(" Setting the contact as Terminated." );
                    cmLog.debug(XDEBUG, traceStr.toString());
                }
                ((CallContact)src).setTerminated(true);
	
                if (cmLog.isEnabled(DEBUG))
                {
                    StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                        src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                        " ContactEventsGenerator: Posting the ContactDisconnectedEvent") ;
                    traceStr.append(" contact type ").append(RIMgr.getContactClass(type)).append(", session ").append(src.getSessionId());
                    traceStr.append(", session seq num ").append(src.getAppContact().getSeqNum()).append(", rejReason ").append(rejReason);
                    traceStr.append(", abortReason ").append(abortReason);
                    cmLog.debug(traceStr.toString());
                }
                // The disconnect event carries the contact type, rejection reason and abort
                // reason. It takes no call event data.
                ContactEvent ev = new ContactDisconnectedEvent(src, 
                    type,
                    rejReason, 
                    abortReason, date);
                ev.setConnectedAgents(connectedAgents);
                SubsystemRmCm.getEventQueue().postEvent(ev);

                // ContactEndedEvent follows here only when the contact has no associated resources
                // and ContactMgr maps no resource to its ID. Otherwise no end event is posted from
                // this method.
                if(src.getAssociatedResources().isEmpty() && 
                    ContactMgr.getResourceFromContact(src.getICDContactIDStr()) == null){
                    ContactEventsGenerator.postContactEndedEvent(src, type, 
                        date, connectedAgents);
                }
            }
            else {
                if(cmLog.isEnabled(DEBUG))
                {
                    StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                        src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                        " ContactEventsGenerator: Not posting the ContactDisconnectedEvent" );
                    traceStr.append(" because it has already been posted");
                    cmLog.debug(traceStr.toString());
                }
            }
        }
        
    }

    /**
     * Posts a ContactEndedEvent unless the contact reports that one was already posted. It then
     * registers the contact ID with ContextCleanupScheduler, using the current time in
     * milliseconds. This method reads the posted-ended flag but does not set it, so it skips later
     * calls only once other code has set that flag.
     */
    public static void postContactEndedEvent(Contact src, int type,
					     Date date, Vector connectedAgents) {

        if (!src.getPostedEnded()) {
            ContactEvent ev = new ContactEndedEvent(src, 
						    type, date);
            ev.setConnectedAgents(connectedAgents);
            SubsystemRmCm.getEventQueue().postEvent(ev);
            // Cleanup is scheduled only on the path that posts the end event. A repeated call that
            // is skipped does not register the contact again.
            ContextCleanupScheduler.addContact(src.getICDContactIDStr(), System.currentTimeMillis());
        }
        else {
            if(cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                    " ContactEventsGenerator: Not posting the ContactEndedEvent" );
                traceStr.append(" because it has already been posted");
                cmLog.debug(traceStr.toString());
            }
        }
    }

    /**
     * Posts a ContactFailedEvent with the connection call ID, the connection, failing and called
     * device IDs and the event cause. It uses the posted-disconnected guard; no resource mapping
     * and no call event data apply here.
     */
    public static void postContactFailedEvent(Contact src, 
                    		 int type,
                    		 Date date,
                    		 int connectionCallId,
                    		 String connectionDeviceId,
                    		 String failingDeviceId,
                    		 String calledDeviceId,
                    		 int eventCause,
                             Vector connectedAgents) {

        if ((src instanceof CallContact) && 
            ((CallContact)src).getPostedDisconnected()) {
            
            if(cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                    " ContactEventsGenerator: Not posting the ContactFailedEvent" );
                traceStr.append(" because ContactDisconnectedEvent has already been posted" );
                cmLog.debug(traceStr.toString());
            }
            return;
        }

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactFailedEvent" );
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)) ;
            cmLog.debug(traceStr.toString());
        }
        
        ContactEvent ev = new ContactFailedEvent(src, 
                         type,
                         connectionCallId,
                         connectionDeviceId,
                         failingDeviceId,
                         calledDeviceId,
                         eventCause,
                         date);

        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);

    }


	/**
	 * Posts a ContactHeldEvent. The initiation type is passed through unchanged, and the event
	 * uses the usual guard and CTI-port mapping.
	 */
	public static void postContactHeldEvent(
				 Contact src,
				 Object rsrc,
				 int type,
				 Date date, Vector connectedAgents, CallEventData ced, int initiationType) {

        if ((src instanceof CallContact) && 
            ((CallContact)src).getPostedDisconnected()) {
            
            if(cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                    " ContactEventsGenerator: Not posting the ContactHeldEvent");
                traceStr.append(" because ContactDisconnectedEvent has already been posted" );    
                cmLog.debug(traceStr.toString());
            }
            return;
        }

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactHeldEvent") ;
            traceStr.append(" Resource ").append(rsrc.toString());
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)) ;
            traceStr.append(" session ").append(src.getSessionId());

            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum());
            cmLog.debug(traceStr.toString());
        }

        // A held device that is not a CTI port is reported as UNK_STR.
        if(rsrc instanceof String){
            if(!RsrcMgr.instance().isCTIPort((String)rsrc)){
                rsrc = UNK_STR;
            }
        }

        ContactEvent ev = new ContactHeldEvent(src, rsrc, type, date, ced, initiationType);
        ev.setConnectedAgents(connectedAgents);        
        SubsystemRmCm.getEventQueue().postEvent(ev);
    }

	/**
	 * Posts a ContactTalkingEvent, with the posted-disconnected guard and the CTI-port mapping of
	 * string resources.
	 */
	public static void postContactTalkingEvent(
				Contact src,
				Object rsrc,
				int type,
				Date date, Vector connectedAgents, CallEventData ced) {

        if ((src instanceof CallContact) && 
            ((CallContact)src).getPostedDisconnected()) {
            
            if(cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                    " ContactEventsGenerator: Not posting the ContactTalkingEvent") ;
                traceStr.append(" because ContactDisconnectedEvent has already been posted" );                                  
                cmLog.debug(traceStr.toString());
            }
            return;
        }

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactTalkingEvent") ;
            traceStr.append(" Resource ").append(rsrc.toString());
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)) ;
            traceStr.append(" session ").append(src.getSessionId());

            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum());
            cmLog.debug(traceStr.toString());
        }

        if(rsrc instanceof String){
            if(!RsrcMgr.instance().isCTIPort((String)rsrc)){
                rsrc = UNK_STR;
            }
        }

        ContactEvent ev = new ContactTalkingEvent(src, rsrc, type, date, ced);        
        ev.setConnectedAgents(connectedAgents);

        SubsystemRmCm.getEventQueue().postEvent(ev);
    }

	/**
	 * Posts a ContactPartyDisconnectedEvent with no posted-disconnected guard and no mapping, so
	 * the resource reaches the event exactly as passed.
	 */
	public static void postPartyDisconnectedEvent(
				Contact src,
				Object rsrc,
				int type,
				Date date, Vector connectedAgents, CallEventData ced) {

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactPartyDisconnectedEvent") ;
            // append(Object) is used here, so a null resource prints as "null" instead of throwing
            // as toString() would.
            traceStr.append(" Resource ").append(rsrc) ;
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)) ;
            traceStr.append(" session ").append(src.getSessionId());

            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum());
            cmLog.debug(traceStr.toString());
        }

        ContactPartyDisconnectedEvent ev = new ContactPartyDisconnectedEvent(src, rsrc, type, date, ced);        
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);
    }

	/**
	 * Posts a ContactRsrcDisconnectedEvent for one resource. The posted-disconnected check runs
	 * under the contact's lock. postContactDisconnectedEvent calls this while already holding that
	 * lock with the flag still false, so those calls pass. A call made after the disconnect finds
	 * the flag true and posts nothing.
	 */
	public static void postRsrcDisconnectedEvent(
				   Contact src,
				   Object rsrc,
				   int type,
				   int acmiCallType,
				   Date date, Vector connectedAgents, CallEventData ced) {

        if (src instanceof CallContact){
            Object postedDisconnectedLock = ((CallContact)src).getPostedDisconnectedLock();
		
            synchronized (postedDisconnectedLock) {
			
                // Returning inside the synchronized block releases the lock as the method exits,
                // so the early return leaves no monitor held.
                if (((CallContact)src).getPostedDisconnected()) {
                    
                    if(cmLog.isEnabled(DEBUG))
                    {
                        StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                            src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                            " ContactEventsGenerator: Not posting the ContactRsrcDisconnectedEvent") ;
                        traceStr.append(" because ContactDisconnectedEvent has already been posted" );                                  
                        cmLog.debug(traceStr.toString());
                    }
                    return;
                }
            }
        }

        // Only the check above is done under the lock. The trace, the mapping and the posting run
        // after it is released.
        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactRsrcDisconnectedEvent") ;
            traceStr.append(" Resource ").append(rsrc) ;
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)) ;
            traceStr.append(" session ").append(src.getSessionId());

            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum());
            cmLog.debug(traceStr.toString());
        }

        // Same CTI-port filter as the other resource events, applied before the event is built.
        if(rsrc instanceof String){
            if(!RsrcMgr.instance().isCTIPort((String)rsrc)){
                rsrc = UNK_STR;
            }
        }

        ContactRsrcDisconnectedEvent ev= new ContactRsrcDisconnectedEvent(src, rsrc, type, acmiCallType,date, ced);        
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);
        
    }

     /**
      * Posts a ContactTransferredEvent. When a consult contact exists, the event uses the
      * constructor that takes both contacts and both session sequence numbers. Without one, it
      * uses the shorter form. Afterwards, a preview outbound call has its BAStatus call variable
      * set through setBAStatus4OutboundXferConfCall.
      */
     public static void postContactTransferredEvent(
				   Contact finalContact,
				   Contact consultContact, 
				   com.cisco.contact.Contact originalAppContact,
                                   int consultSessionSeqNum,     
				   Object xferringRsrc,
				   Object xferredRsrc,
				   String xferredAddr,
				   int finalContactType,
				   int consultContactType,
				   int numParties,
				   boolean isRedirectAgentToUnknown,
				   Date date, 
                    Vector connectedAgents,
				   CallEventData ced, 
				   int originalSessionSeqNum) {

        // The guard checks only the final contact. A consult contact that was already disconnected
        // does not stop the event.
        if ((finalContact instanceof CallContact) && 
            ((CallContact)finalContact).getPostedDisconnected()) {
            
            if(cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    finalContact.getICDContactIDStr() + "] " + 
                    finalContact.getICDContactID() + 
                    " ContactEventsGenerator: Not posting the ContactTransferredEvent" );
                traceStr.append(" because ContactDisconnectedEvent has already been posted" );                          
                cmLog.debug(traceStr.toString());
            }
            return;
        }

        if(cmLog.isEnabled(DEBUG))
        {
            // The two traces differ because consultContact's ID, session and sequence number can
            // only be read when it is non-null.
            if(consultContact != null)
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    finalContact.getICDContactIDStr() + "] " + 
                    finalContact.getICDContactID() + 
                    " ContactEventsGenerator: Posting the ContactTransferredEvent") ;
                traceStr.append(" consult contactId ").append(consultContact.getICDContactID());
                traceStr.append(" [").append(consultContact.getICDContactIDStr()).append("]");
                traceStr.append(" consultSessionSeqNum ").append(consultSessionSeqNum);
                traceStr.append(" originalSessionSeqNum ").append(originalSessionSeqNum) ;
                traceStr.append(" transferring resource ").append(xferringRsrc) ;
                traceStr.append(" xferredRsrc ").append(xferredRsrc);
                traceStr.append(" xferredAddr ").append(xferredAddr);
                traceStr.append(" original contact type ").append(RIMgr.getContactClass(finalContactType)) ;
                traceStr.append(" consult contact type ").append(RIMgr.getContactClass(consultContactType)) ;
                traceStr.append(" numParties ").append(numParties);
                traceStr.append(" isRedirectAgentToUnknown ").append(isRedirectAgentToUnknown) ;
                traceStr.append(" original/final session ").append(finalContact.getSessionId());
                traceStr.append(" session seq nums ").append(originalAppContact.getSeqNum()) ;
                traceStr.append(" ").append(finalContact.getAppContact().getSeqNum());
                traceStr.append(" consult session ").append(consultContact.getSessionId());
                traceStr.append(" session seq num ").append(consultContact.getAppContact().getSeqNum());

                cmLog.debug(traceStr.toString());
            }
            else
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    finalContact.getICDContactIDStr() + "] " + finalContact.getICDContactID()  + 
                    " ContactEventsGenerator: Posting the ContactTransferredEvent") ;
                traceStr.append(" consult contactId: null");
                traceStr.append(" transferring resource ").append(xferringRsrc) ;
                traceStr.append(" xferredRsrc ").append(xferredRsrc);
                traceStr.append(" xferredAddr ").append(xferredAddr);
                traceStr.append(" original contact type ").append(RIMgr.getContactClass(finalContactType)) ;
                traceStr.append(" numParties ").append(numParties);
                traceStr.append(" isRedirectAgentToUnknown ").append(isRedirectAgentToUnknown) ;
                traceStr.append(" original/final session ").append(finalContact.getSessionId());
                traceStr.append(" session seq nums ").append(originalAppContact.getSeqNum()) ;
                traceStr.append(" ").append(finalContact.getAppContact().getSeqNum());

                cmLog.debug(traceStr.toString());
            }
        }
        // The transferring resource is filtered like other resources: a string that is not a CTI
        // port becomes UNK_STR.
        if(xferringRsrc instanceof String){
            if(!RsrcMgr.instance().isCTIPort((String)xferringRsrc)){
                xferringRsrc = UNK_STR;
            }
        }
        // The transferred-to string is kept when it is a CTI port or a CTI route point, or when
        // isRedirectAgentToUnknown is true. For example, a redirect to an outside number with that
        // flag set keeps the number, and the same number without the flag becomes "Unknown".
        if(xferredRsrc instanceof String){
            if(!RsrcMgr.instance().isCTIPort((String)xferredRsrc) && 
                !RsrcMgr.instance().isCTIRoutePoint((String)xferredRsrc) &&
                !isRedirectAgentToUnknown){
                xferredRsrc = UNK_STR;
            }
        }
        ContactEvent ev = null;
        // Without a consult contact, consultSessionSeqNum and originalSessionSeqNum are not passed
        // to the event at all.
        if(consultContact != null)
        {
            ev = new ContactTransferredEvent(finalContact, consultContact, originalAppContact,
                                             consultSessionSeqNum,
                                             xferringRsrc,
                                             xferredRsrc,
                                             xferredAddr,
                                             finalContactType,
                                             consultContactType,
                                             numParties,
                                             isRedirectAgentToUnknown,
                                             date, ced, originalSessionSeqNum);
            ev.setConnectedAgents(connectedAgents);        
            SubsystemRmCm.getEventQueue().postEvent(ev);
        }
        else
        {
            ev = 
                new ContactTransferredEvent(finalContact,
                                            originalAppContact,
                                            xferringRsrc,
                                            xferredRsrc,
                                            xferredAddr,
                                            finalContactType,
                                            consultContactType,
                                            numParties,
                                            isRedirectAgentToUnknown,
                                            date, ced);
            ev.setConnectedAgents(connectedAgents);        
            SubsystemRmCm.getEventQueue().postEvent(ev);
        }

        // finalContact is cast to CallContact without a check here, so by this point it must be
        // one. Only calls of type CALLTYPE_PREVIEW get the BAStatus update, and only after the
        // event has been posted.
        if( ( (CallContact)finalContact).getOutboundCallType() == CallContact.CALLTYPE_PREVIEW )
        {
            setBAStatus4OutboundXferConfCall((CallContact)finalContact);
            if(cmLog.isEnabled(DEBUG)) cmLog.debug("transfer --finalContact outbounCalltype : "+ ( (CallContact)finalContact).getOutboundCallType());
        }
    }

	/**
	 * Posts a ContactConferencedEvent for the original and consult contacts. It then sets BAStatus
	 * for preview outbound calls, as the transfer event does.
	 */
	public static void postContactConferencedEvent(
				Contact originalContact,
				Contact consultContact,
				Object conferencingRsrc,
				Object conferencedRsrc,
				int originalContactType,
				int consultContactType,
				int numParties,
				Date date, Vector connectedAgents, CallEventData ced) {

        // Only the original contact's posted-disconnected flag is checked.
        if ((originalContact instanceof CallContact) && 
            ((CallContact)originalContact).getPostedDisconnected()) {
            
            if(cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer(" IEF Contact ID: " + 
                    originalContact.getICDContactID() + " ContactEventsGenerator: Not posting the ContactConferencedEvent");
                traceStr.append(" because ContactDisconnectedEvent has already been posted" );                                  
                cmLog.debug(traceStr.toString());
            }
            return;
        }

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                originalContact.getICDContactIDStr() + "] " +  originalContact.getICDContactID() +
                " ContactEventsGenerator: Posting the ContactConferencedEvent") ;
            // With DEBUG on, consultContact and its application contact must be non-null, because
            // their ID, session and sequence number are read for the trace.
            traceStr.append(" consult contactId ").append(consultContact.getICDContactID());
            traceStr.append(" [").append(consultContact.getICDContactIDStr()).append("]");
            traceStr.append(" conferencing resource ").append(conferencingRsrc) ;
            traceStr.append(" conferencedRsrc ").append(conferencedRsrc);

            traceStr.append(" original contact type ").append(RIMgr.getContactClass(originalContactType)) ;
            traceStr.append(" consult contact type ").append(RIMgr.getContactClass(consultContactType)) ;
            traceStr.append(" numParties ").append(numParties);
            traceStr.append(" original/final session ").append(originalContact.getSessionId());
            traceStr.append(" session seq num ").append(originalContact.getAppContact().getSeqNum()) ;
            traceStr.append(" consult session ").append(consultContact.getSessionId());
            traceStr.append(" session seq num ").append(consultContact.getAppContact().getSeqNum()) ;
            cmLog.debug(traceStr.toString());
        }

        if(conferencingRsrc instanceof String){
            if(!RsrcMgr.instance().isCTIPort((String)conferencingRsrc)){
                conferencingRsrc = UNK_STR;
            }
        }
        // Unlike the transferred resource, the conferenced resource is kept only when it is a CTI
        // port. A route point string here becomes UNK_STR.
        if(conferencedRsrc instanceof String){

            if(!RsrcMgr.instance().isCTIPort((String)conferencedRsrc)){
                conferencedRsrc = UNK_STR;                
            }
            
        }
        ContactEvent ev = 
            new ContactConferencedEvent(originalContact,
                                        consultContact,
                                        conferencingRsrc,
                                        conferencedRsrc,
                                        originalContactType,
                                        consultContactType,
                                        numParties,
                                        date, ced);	    
        ev.setConnectedAgents(connectedAgents);        
        SubsystemRmCm.getEventQueue().postEvent(ev);

        // originalContact is cast to CallContact without a check, so a non-call contact that
        // reaches this line throws after the event has been posted.
        if(((CallContact)originalContact).getOutboundCallType() == CallContact.CALLTYPE_PREVIEW)
        {
            setBAStatus4OutboundXferConfCall((CallContact)originalContact);
            if(cmLog.isEnabled(DEBUG))  cmLog.debug("conference --originalContact outboundCalltype : "+ ( (CallContact)originalContact).getOutboundCallType());
        }
    }
    
    /**
     * Posts a ContactRsrcRTPStartedEvent carrying the RTP message properties. There is no
     * posted-disconnected guard, so media events still go out after the disconnect.
     */
    public static void postRsrcRTPStartedEvent(
				   Contact src,
				   Object rsrc,
				   int type,
				   RTPMsgProperties rtpProperties,
				   Date date, Vector connectedAgents) {

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactRsrcRTPStartedEvent") ;
            traceStr.append(" Resource ").append(rsrc.toString());
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)) ;
            cmLog.debug(traceStr.toString());
        }

        // Resources are filtered in two steps. A string is first checked against the CTI ports. A
        // Resource object reporting state 1 is then also reported as UNK_STR.
        if(rsrc instanceof String){
            if(!RsrcMgr.instance().isCTIPort((String)rsrc)){
                rsrc = UNK_STR;
            }
        }
        // The second check sees only Resource objects. A string already replaced by UNK_STR is not
        // a Resource and passes through it unchanged.
        if(rsrc instanceof Resource){
            if(((Resource)rsrc).getState() == 1){
                rsrc = UNK_STR;
            }
        }
        ContactEvent ev = new ContactRsrcRTPStartedEvent(src, rsrc, type,
							 rtpProperties,
							 date);
        ev.setConnectedAgents(connectedAgents);	
        SubsystemRmCm.getEventQueue().postEvent(ev);
    }
    
    /**
     * Posts a ContactRsrcRTPStoppedEvent using the same two-step resource filter as the started
     * event and no posted-disconnected guard.
     */
    public static void postRsrcRTPStoppedEvent(
				   Contact src,
				   Object rsrc,
				   int type,
				   RTPMsgProperties rtpProperties,
				   Date date, Vector connectedAgents) {

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactRsrcRTPStoppedEvent") ;
            traceStr.append(" Resource ").append(rsrc.toString());
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)) ;
            cmLog.debug(traceStr.toString());
        }

        if(rsrc instanceof String){
            if(!RsrcMgr.instance().isCTIPort((String)rsrc)){
                rsrc = UNK_STR;
            }
        }
        // A Resource whose state is 1 is hidden behind UNK_STR, exactly as in the started event,
        // so the start and stop events for one resource name it the same way.
        if(rsrc instanceof Resource){
            if(((Resource)rsrc).getState() == 1){
                rsrc = UNK_STR;
            }
        }
        ContactEvent ev = new ContactRsrcRTPStoppedEvent(src, rsrc, type, 
						     rtpProperties, date);	
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);
    }

	/**
	 * Posts a ContactTransformedEvent. There is no guard and no resource mapping, so rsrc may be
	 * null and is passed through as given.
	 */
	public static void postContactTransformedEvent(
				Contact src,
				Object rsrc,
				int type,
				Date date,
				Vector connectedAgents, 
				CallEventData ced) {

        if(cmLog.isEnabled(DEBUG))
        {
	        StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                    src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                    " ContactEventsGenerator: Posting the ContactTransformedEvent") ;
		// For a CallContact, the trace also reads the old contact ID and its string form from ced,
		// so ced must be non-null then whenever DEBUG is on.
		if(src instanceof CallContact) {
                                		
		traceStr.append(" contact type ").append(RIMgr.getContactClass(type)) ;
	        traceStr.append(" session ").append(src.getSessionId());
                traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum()) ;
                traceStr.append(" Old ICDContactID = ").append(ced.getOldContactId()) ;
                traceStr.append(" Old ICDContactIDStr = ").append(ced.getOldContactIdStr()) ;
		}
		// A null resource is allowed here, and the trace says so instead of calling toString on
		// it.
		if(rsrc != null) {		
			traceStr.append(" Resource = ").append(rsrc.toString());
		}
		else {
			traceStr.append(" Resource is null");
		}

        cmLog.debug(traceStr.toString());
        }

        ContactEvent ev = 
	    new ContactTransformedEvent(src, rsrc, type, date, ced);
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);

    }

	/**
	 * Posts a ContactTransformedDisconnectedEvent carrying the contact's old numeric and string
	 * IDs. There is no posted-disconnected guard.
	 */
	public static void postContactTransformedDisconnectedEvent(
				     Contact src,
				     int type,
                            int oldICDContactID,
                            String oldICDContactIDStr,
				     Date date,
				     Vector connectedAgents) {

        if(cmLog.isEnabled(DEBUG))
        {
            // The trace puts the old IDs where other traces put the current ones, so the log line
            // matches the contact as it was before the transform.
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                oldICDContactID + "] " + oldICDContactIDStr + 
                " ContactEventsGenerator: Posting the ContactTransformedDisconnectedEvent") ;
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)) ;
            traceStr.append(" session ").append(src.getSessionId());

            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum()) ;
            cmLog.debug(traceStr.toString());
        }

        // No call event data is included; the old IDs travel as separate arguments.
        ContactEvent ev = 
	    new ContactTransformedDisconnectedEvent(src, type, 
                                                    oldICDContactID,
                                                    oldICDContactIDStr,
                                                    date);	
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);

    }

	/**
	 * Posts a ContactTransformedQueuedEvent whose record ID comes from the esd object, with no
	 * posted-disconnected guard.
	 */
	public static void postContactTransformedQueuedEvent(Contact src,
						int esdId,
						int type,
						Date date,
						Vector connectedAgents) {
	    
        // The esd lookup runs before the trace, so an esd ID with no object throws before anything
        // is logged.
        int recordId = 
	    RsrcMgr.instance().getEsdObject(esdId).getRecordID();

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactID() + "] " + src.getICDContactIDStr() + 
                " ContactEventsGenerator: Posting the ContactTransformedQueuedEvent") ;
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)) ;
            traceStr.append(" session ").append(src.getSessionId());
            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum()) ;
            cmLog.debug(traceStr.toString());
        }
        
        ContactEvent ev =  
	    new ContactTransformedQueuedEvent(src, esdId,
                                              recordId, type, date);	
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);
			
    }

	/**
	 * Posts a ContactTransformedRsrcDisconnectedEvent with the old contact IDs. The resource is
	 * not mapped and must be non-null when DEBUG is on, because toString is called on it.
	 */
	public static void postTransformedRsrcDisconnectedEvent(
				     Contact src,
				     Object rsrc,
				     int type,
                            int oldICDContactID,
                            String oldICDContactIDStr,
				     Date date,
				     Vector connectedAgents) {

        if(cmLog.isEnabled(DEBUG))
        {
	        StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                oldICDContactID + "] " + oldICDContactIDStr + 
                " ContactEventsGenerator: Posting the ContactTransformedRsrcDisconnectedEvent") ;
            traceStr.append(" Resource ").append(rsrc.toString()).append("] contact type ") ;
            traceStr.append(RIMgr.getContactClass(type)).append(" session ").append(src.getSessionId());
	        traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum()) ;
        
	        cmLog.debug(traceStr.toString());
        }

        ContactEvent ev = new ContactTransformedRsrcDisconnectedEvent(src, rsrc, type,
                                                                      oldICDContactID,
                                                                      oldICDContactIDStr,
                                                                      date);	
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);
    }


    /**
     * Posts a ContactTransformedConnectedEvent, with the posted-disconnected guard and the
     * CTI-port mapping of string resources.
     */
    public static void postContactTransformedConnectedEvent(
					Contact src,
					Object rsrc,
					int type,
					Date date,
					Vector connectedAgents) {

        if ((src instanceof CallContact) && 
            ((CallContact)src).getPostedDisconnected()) {
            
            // On the skip path, this message is built and handed to cmLog.debug without an
            // isEnabled(DEBUG) check around it.
            cmLog.debug(" IEF Contact ID: [" + 
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Not posting the ContactTransformedConnectedEvent because ContactDisconnectedEvent has already been posted" );

            return;
        }

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactID() + "] " + src.getICDContactIDStr() + 
                " ContactEventsGenerator: Posting the ContactTransformedConnectedEvent") ;
            traceStr.append(" Resource ").append(rsrc.toString()).append("] contact type ") ;
            traceStr.append(RIMgr.getContactClass(type)).append(" session ").append(src.getSessionId()) ;
            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum()) ;
            
	        cmLog.debug(traceStr.toString());
        }
        
        // Same CTI-port filter as the other resource events.
        if(rsrc instanceof String){
            if(!RsrcMgr.instance().isCTIPort((String)rsrc)){
                rsrc = UNK_STR;
            }
        }

        ContactEvent ev = new ContactTransformedConnectedEvent(src, rsrc, type,
							   date);	
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);
    }

	/**
	 * Posts a ContactRejectedEvent with the reason code and no guard. It then applies the same
	 * end-of-contact check as the disconnect, so a rejected contact with no associated resources
	 * and no ContactMgr resource also gets a ContactEndedEvent.
	 */
	public static void postContactRejectedEvent(Contact src,
						    int type, int reason,
						    Date date, Vector connectedAgents) {

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" + 
                src.getICDContactID() + "] " + src.getICDContactIDStr() + 
                " ContactEventsGenerator: Posting the ContactRejectedEvent") ;
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)) ;
            traceStr.append(" session ").append(src.getSessionId());

            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum()) ;
            cmLog.debug(traceStr.toString());
        }
        ContactEvent ev = new ContactRejectedEvent(src, type, 
					       reason, date);
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);
        
        // getAssociatedResources() is null-checked first, so a contact without that collection
        // simply gets no end event.
        if (src.getAssociatedResources() != null &&
            src.getAssociatedResources().isEmpty() &&
            ContactMgr.getResourceFromContact(src.getICDContactIDStr()) == null) {
            ContactEventsGenerator.postContactEndedEvent(src, type, date, connectedAgents);
        }
    }

	/**
	 * Posts a ContactDataChangedEvent built from a call-variable array, the expanded variables and
	 * the agent wrap-up list. Its guard is the posted-ended flag, not the posted-disconnected one.
	 * Data changes are therefore still posted after the disconnect, up to the contact's end.
	 */
	public static void postContactDataChangedEvent(
					   Contact src,
						 Object resource,
						 int type,
						 String[] callVars,
						 HashMap expVars,
						 List<String> agentMultiWrapupData,
						 Date date,
						 Vector connectedAgents, CallEventData ced) {

        if (src instanceof CallContact)
        {
            if(((CallContact)src).getPostedEnded())
            {
                if(cmLog.isEnabled(DEBUG))
                {
                    StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [");
                    traceStr.append(src.getICDContactIDStr()).append("] ").append(src.getICDContactID()) ;
                    traceStr.append(" ContactEventsGenerator: Not posting the ContactDataChangedEvent");
                    traceStr. append(" because ContactEndedEvent has already been posted" );
                    cmLog.debug(traceStr.toString());
                }
                return;
            }
        }

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [");
            traceStr.append(src.getICDContactIDStr()).append("] ").append(src.getICDContactID()) ;
            traceStr.append(" ContactEventsGenerator: Posting the ContactDataChangedEvent");
            // A Resource is logged by its ID; any other resource value is appended as it is.
            traceStr.append(" agent ").append(resource instanceof Resource ? ((Resource)resource).getID() : resource) ;
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)) ;
            traceStr.append(" session ").append(src.getSessionId());
            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum()) ;
            cmLog.debug(traceStr.toString());
        }

        // callVars must have at least 15 entries, because index 14 is read. Entries 0 and 1 are
        // not passed on. Index 14 goes in the third call-variable position, and indices 4 to 13
        // follow in order. A 14-entry array throws ArrayIndexOutOfBoundsException before anything
        // is posted.
        ContactEvent ev = new ContactDataChangedEvent(src, type, resource,
					callVars[2],
					callVars[3],
					callVars[14],
					callVars[4],
					callVars[5],
					callVars[6],
					callVars[7],
					callVars[8],
					callVars[9],
					callVars[10],
					callVars[11],
					callVars[12],
					callVars[13], 
					agentMultiWrapupData,
					expVars, date, ced);
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);
    }	

	/**
	 * Posts a ContactBadCallEvent carrying the new tag character. There is no guard, no resource
	 * mapping and no connected-agents vector, since this method does not receive one.
	 */
	public static void postContactBadCallEvent(Contact src,
						Object resource,
						int type,
						char newTag,
						Date date) {

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [");
            traceStr.append(src.getICDContactIDStr()).append("] ").append(src.getICDContactID()) ;
            traceStr.append(" ContactEventsGenerator: Posting the ContactBadCallEvent");
            traceStr.append(" agent ").append(resource instanceof Resource ? ((Resource)resource).getID() : resource);
            traceStr.append(" contact type ").append(RIMgr.getContactClass(type)) ;
            traceStr.append(" session ").append(src.getSessionId());

            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum()) ;
            cmLog.debug(traceStr.toString());
        }
        ContactEvent ev;
        ev = new ContactBadCallEvent(src, resource, newTag,  type, date);
        SubsystemRmCm.getEventQueue().postEvent(ev);
        
    }
	/**
	 * Posts a ContactOriginatedEvent with no posted-disconnected guard. A non-CTI-port string
	 * resource is reported as UNK_STR.
	 */
	public static void postContactOriginatedEvent(
					   Contact src,
						  Object rsrc,
						  int type, 
						  Date date, Vector connectedAgents,
						  CallEventData ced) {

        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer(" IEF Contact ID: [" +
                src.getICDContactIDStr() + "] " + src.getICDContactID() + 
                " ContactEventsGenerator: Posting the ContactOriginatedEvent ") ;
            traceStr.append("Resource ").append(rsrc.toString()).append(" contact type ") ;
            traceStr.append(RIMgr.getContactClass(type)).append(" session ").append(src.getSessionId());

            traceStr.append(" session seq num ").append(src.getAppContact().getSeqNum()) ;
            cmLog.debug(traceStr.toString());
        }

        // The resource is replaced only after the trace, which still shows the original value.
        if(rsrc instanceof String){
            if(!RsrcMgr.instance().isCTIPort((String)rsrc)){
                rsrc = UNK_STR;
            }
        }

        ContactEvent ev = new ContactOriginatedEvent(src, rsrc, type, date, ced);
        ev.setConnectedAgents(connectedAgents);
        SubsystemRmCm.getEventQueue().postEvent(ev);

    }

    /**
     * Posts a ContactSessionChangedEvent only when the contact's session or sequence number really
     * changed.
     */
    public static void postContactSessionChangedEvent( Contact contact,
						int type,
						Session newSession,
						Session oldSession,
						int newSeqNum,
						int oldSeqNum,
						Date date) {

        // If either session is null, nothing is posted and only a debug line is written. The getId
        // calls further down therefore never see a null session.
        if (newSession == null || oldSession == null) {
            if (cmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer(
                    "ContactEventsGenerator: Both new and old session are null. ") ;
                traceStr.append("postContactSessionChangedEvent(").append(contact.getICDContactID()).
                    append(" [").append(contact.getICDContactIDStr()).append("], ") ;
                traceStr.append("new session ").append(newSession).append(", ");
                traceStr.append("old session ").append(oldSession).append(", ") ;
                traceStr.append("new session seq num ").append(newSeqNum).append(", ");
                traceStr.append("old session seq num ").append(oldSeqNum).append(", ");
                traceStr.append("date ").append(date).append(")" );
                cmLog.debug(traceStr.toString());
            }
            return;
        }
        
        if (cmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer(
                "ContactEventsGenerator.postContactSessionChangedEvent(contactId ") ;
            traceStr.append(contact.getICDContactID()).append(" [").
                append(contact.getICDContactIDStr()).append("], ") ;
            traceStr.append("new session ").append(newSession).append(", ");
            traceStr.append("old session ").append(oldSession).append(", ") ;
            traceStr.append("new session seq num ").append(newSeqNum).append(", ");
            traceStr.append("old session seq num ").append(oldSeqNum).append(", ");
            traceStr.append("date ").append(date) ;
            cmLog.debug(traceStr.toString());
        }
        
        // An event is posted when the session IDs differ or the sequence numbers differ. For
        // example, the same session with sequence 2 becoming 3 posts an event, while the same
        // session and sequence 2 on both sides posts nothing.
        if (newSession.getId() != oldSession.getId() ||
            newSeqNum != oldSeqNum) {
            ContactEvent event =
                new ContactSessionChangedEvent(contact, type, newSession,
                                               oldSession, newSeqNum, oldSeqNum, date);
            SubsystemRmCm.getEventQueue().postEvent(event);
        }
        
    }


	/**
	 * Sets the expanded call variable BAStatus to ZO in the call data context of the contact's
	 * application contact. The transfer and conference events call this for preview outbound
	 * calls.
	 */
	public static void setBAStatus4OutboundXferConfCall(CallContact rmcmContact) {

		// The application contact must be a com.cisco.call.CallContact, or this cast throws.
		com.cisco.call.CallContact contact = (com.cisco.call.CallContact) rmcmContact.getAppContact();

		CallDataContextMap contextMap = CallDataContextMap.instance();
		// The context is looked up by the application contact's implementation ID string, with a
		// new ICDCallDataParameters. get must return a context, because setExpVariable is called
		// on the result without a null check.
		CallDataContext context = contextMap.get(new ICDCallDataParameters(),contact.getImplId().toString());
		context.setExpVariable("BAStatus","ZO");

		if(cmLog.isEnabled(XDEBUG)) cmLog.debug(XDEBUG, "CallContact  " + rmcmContact + " set BAStatus to ZO");
	}

}
