package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactNotAnsweredEvent;
import com.cisco.wf.subsystems.events.ContactPresentedEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Every listener handler here is synchronized on the instance, so events are handled one at a
 * time. The handlers that re-post a rebuilt event call back into this object on the same thread,
 * which works because Java monitors are reentrant.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor {

    private static Log rtdmLog = null;
    
    /**
     * Each resource ID is added at most once, because every add site checks contains() first while
     * holding the instance lock.
     */
    private Vector<String> workingOBAgents = new Vector<String>();
    
    private OverallIAQStats overallIAQStats = new OverallIAQStats();
    /**
     * Resource stats keyed by resource ID. ConcurrentHashMap rejects null keys and values, so
     * lookups need a non-null ID.
     */
    private Map<String,ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();
    private Map<Integer,CampaignIAQStats> campaignIAQTable = new ConcurrentHashMap<Integer, CampaignIAQStats>();
    /**
     * The outbound handlers below shadow this field with a local of the same name that points at
     * CampaignIAQStats.getContactIAQTable(). contactNotAnswered reads this instance field instead.
     */
    private Map<Integer,ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();
    /**
     * Holds type 1 contacts whose originator is a resource known to RsrcMgr. They are kept apart
     * from the IAQ contacts.
     */
    private Map<Integer,ContactIAQStats> contactNONIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();
    
     
    /**
     * Tracks an outbound contact being presented to either the CTI port or an agent resource. Any
     * exception is logged at debug level and the event is dropped. State changed before the
     * failure stays as it is.
     */
    public synchronized void outboundContactPresented(ContactEvent event) {
        ContactPresentedEvent cpEv = getProperContactEventCastClass(event, ContactPresentedEvent.class);
        Contact c = cpEv.getContact();
        // This is the rmcm CallContact, not the com.cisco.call.CallContact imported above, which
        // is used for the app contact.
        com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact)c;
        int acmiContactType = cct.getOutboundCallType();
        // Calls of outbound type 18 go entirely to outboundRsrvContactPresented and skip all logic
        // below.
        if (acmiContactType == 18) {
            outboundRsrvContactPresented(event);
            return;
        }
        try {
            long currentTime = event.getTime().getTime();
            int contactId = c.getICDContactID();
            int esdId = cpEv.getESDId();

            boolean isRsrcCTIPort = isResourceCTIPort(event);
            // For the CTI port the event's resource is a plain String. Otherwise it is a Resource
            // and its ID is used as the key.
            String rsrcStr = isRsrcCTIPort ? (String) cpEv.getResource() : ((Resource) cpEv.getResource()).getID();
            rtdmLog.debug("outboundContactPresented - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()));

            // All lookups and puts in this method go to the table shared through CampaignIAQStats,
            // not to the field.
            Map<Integer,ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
  
            //If the resource is the CTI port, only contact type 0 is tracked;
            //   all other events sent to the ctiport are ignored
            if (isRsrcCTIPort) {

                if (cpEv.getContactType() != 0) {
                    rtdmLog.debug("Ignoring outboundContactPresented - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) + " because resource is CTI port and contact type is not IAQ");
                    return;
                }

                // The first presentation to the CTI port creates the contact entry with the event
                // time. Later presentations only update that entry.
                if (contactIAQTable.get(contactId)== null) {

                    rtdmLog.debug("outboundContactPresented -- Adding contact: " + contactId + " to table");

                    ContactIAQStats newIAQStats = new ContactIAQStats(contactId,currentTime);
                    contactIAQTable.put(contactId, newIAQStats);
                    return;
                }

                //Need to check here if there was a conference to resource type
                //   completed at CTI port for this call still active.
                //   If so, need to post a contactPresented on behalf of the agent but
                //   with new consult conferenceID.
                ContactIAQStats cIAQStats  = contactIAQTable.get(contactId);
                // A conference to a resource that completed at the CTI port turns this into a
                // presentation of the consult contact. The original contact is not processed
                // further.
                Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(),contactIAQTable);
                if ( consultCt != null ) {
                    rtdmLog.debug("outboundContactPresented -- Manually posting contactPresented - Orig. Contact: " + contactId + " with Consult Contact: " + consultCt.getICDContactID());

                    //Get the ref to the appContact so that we can get to the calling/redirected numbers
                    CallContact appContact = (CallContact) consultCt.getAppContact();
                    CallEventData ced = new CallEventData(); 
                    if (appContact != null) {
                        ced.setCallingDevice(appContact.getCallingNumber());
                        ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                    }
                    // The rebuilt event carries the consult contact and the calling and redirect
                    // numbers taken from its app contact. If there is no app contact, those fields
                    // stay empty.
                    ContactPresentedEvent newEv = new ContactPresentedEvent(consultCt,cpEv.getResource(),cpEv.getContactType(),cpEv.getConsultCallID(),-1,cpEv.getIsRedirectFromWF(),ced);
                    contactPresented(newEv);
                    return;
                }

                ContactIAQStats cStats = contactIAQTable.get(contactId);
                cStats.setTimePresentedToCtiPort(currentTime);
                // A redirect from the workflow clears the ESDs already contacted for this call.
                if (cpEv.getIsRedirectFromWF()) {
                    rtdmLog.debug("outboundContactPresented -- removing all contacted esds");
                    cStats.removeAllContactedEsds();
                }

                // If the call wasn't queued, use the time it was presented to the
                //   ctiport as its creation time; otherwise keep the queue time.
                if (!cStats.getWasQueued()) {
                    rtdmLog.debug("outboundContactPresented -- Setting time created in contactPresented");
                    cStats.setTimeCreated(cStats.getTimePresentedToCtiPort());
                }
            
                // The entry has already been updated above. Only further processing is skipped.
                rtdmLog.debug("Ignoring outboundContactPresented - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) + " because contact already exist");
                return;
            }
  
            Resource r = (Resource) cpEv.getResource();

            //Contact types other than 2 and 3 are only tracked when the contact comes
            //   from a known originator resource or is a blind transferred call leg
            if (cpEv.getContactType() != 2 && cpEv.getContactType() != 3) {
                if (cpEv.getContactType() == 1 && cpEv.getOriginatorId() != null
                        && RsrcMgr.instance().getResource(cpEv.getOriginatorId()) != null) {
                    rtdmLog.debug("outboundContactPresented - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) + ".Adding to contactNONIAQTable. Originator is: " + cpEv.getOriginatorId());
                    ContactIAQStats newNONIAQStats = new ContactIAQStats(contactId,currentTime);
                    // The entry is put into the map before it is filled in. All of this runs under
                    // the instance lock.
                    contactNONIAQTable.put(contactId,newNONIAQStats);
                    newNONIAQStats.addResourcePresented(rsrcStr);
                    // An extension type other than 1 marks the contact as on an agent's secondary
                    // line.
                    if(r.getContactExtType(contactId) != 1){
                       //This an agent secondary line call
                       rtdmLog.debug("outboundContactPresented - on Secondary Line to Resource:"+rsrcStr);
                       newNONIAQStats.setContactOnSecLine(true);
                       newNONIAQStats.addContactOnSecLineAgents(r.getID());
                    }
                    return;
                }

                // A blind transferred leg counts as an offer for the resource, and the contact is
                // associated with it. No contact entry is created for it.
                if (isBlindTransferredCallLeg(cpEv.getCallEventData()) && cpEv.getContactType() == 0) {
                    rtdmLog.debug("outboundContactPresented -- blind transferred call leg: " + rsrcStr);
                    ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
                    if (rIAQStats != null) {
                        rIAQStats.incrementNumOutboundOfferedContacts();
                        rIAQStats.addOutboundAssociatedContacts(contactId);
                        if (!workingOBAgents.contains(rsrcStr)) {
                            workingOBAgents.add(rsrcStr);
                            rtdmLog.debug("outboundContactPresented - contact: " + contactId + ", Contact Type:" + getContactClass(cpEv.getContactType()) + ", Resource: " + rsrcStr + " added to list of working outbound agents.");
                        }
                        return;
                    }
                    rtdmLog.debug("outboundContactPresented -- ResourceIAQStats are null, hence not incrementing NumOutboundActiveOfferedContacts, in blind transferred call leg: " + rsrcStr);
                    return;
                }

                rtdmLog.debug("Ignoring outboundContactPresented - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) + " because contact type is not applicable");
                return;
            }

            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);

            if (cIAQStats != null) {
                //Check if the campaign contact has already been handled, and
                //   if so check to see if this event is a manipulated
                //   event from a completed consult call to ctiPort.  If it is,
                //   then do not ignore it
                if (cIAQStats.getIsHandled()) {
                    //Need to check here if there was a conference to resource type
                    //   completed at CTI port for this call still active.
                    //   If so, need to post a contactPresented on behalf of the agent but
                    //   with new consult conferenceID.
                    Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(),contactIAQTable);
                    if ( consultCt != null ) {
                        rtdmLog.debug("outboundContactPresented -- Manually posting contactPresented - Orig. Contact: " + contactId + " with Consult Contact: " + consultCt.getICDContactID());

                        //Get the ref to the appContact so that we can get to the calling/redirected numbers
                        CallContact appContact = (CallContact) consultCt.getAppContact();
                        CallEventData ced = new CallEventData(); 
                        if (appContact != null) {
                            ced.setCallingDevice(appContact.getCallingNumber());
                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                        }
                        ContactPresentedEvent newEv = new ContactPresentedEvent(consultCt,r,cpEv.getContactType(),cpEv.getConsultCallID(),-1,false,ced);
                        // This recurses into this method with the consult contact and the agent
                        // resource. The redirect flag is forced to false.
                        outboundContactPresented(newEv);
                        return;
                    }
                }
                //Check to see if we've already seen this event for this resource/contact combo
                if (cIAQStats.isResourcePresented(rsrcStr)) {
                    rtdmLog.debug("outboundContactPresented -- ContactPresented event for contact: " + contactId + " being ignored by ICD_RTDM");
                    return;
                }
            }

            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);

            if (isRsrcCTIPort && cpEv.getContactType() == 0) {
                cIAQStats = new ContactIAQStats(contactId,currentTime);
                contactIAQTable.put(contactId,cIAQStats);
                return;
            }

            if (cpEv.getContactType() == 2) {
                cIAQStats.setIsPresented(true);
                cIAQStats.addResourcePresented(rsrcStr);
                // Agent outbound calls are not counted as offered to the resource.
                if (rIAQStats != null && !cct.isAgentOutbound())
                    rIAQStats.incrementNumOutboundOfferedContacts();
            } else if (cpEv.getContactType() == 3) {
                // Type 3 always replaces any existing entry for the contact with a fresh one.
                cIAQStats = new ContactIAQStats(contactId,currentTime);
                contactIAQTable.put(contactId,cIAQStats);
                cIAQStats.setIsPresented(true);
                cIAQStats.addResourcePresented(rsrcStr);
                cIAQStats.setResourcePresentedSecondary(rsrcStr);
                // A secondary line call returns here. It skips the offered count and the working
                // agent list.
                if(r.getContactExtType(contactId) != 1){
                   //This an agent secondary line call
                   rtdmLog.debug("outboundContactPresented - on Secondary Line to Resource:"+rsrcStr);
                   cIAQStats.setContactOnSecLine(true);
                   cIAQStats.addContactOnSecLineAgents(r.getID());
                   return;
                }
                if (rIAQStats != null && !cct.isAgentOutbound())
                    rIAQStats.incrementNumOutboundOfferedContacts();
                
            }

            // Only resources with stats are put on the working outbound list.
            if( rIAQStats != null && ! workingOBAgents.contains(rsrcStr)){
                workingOBAgents.add(rsrcStr);
                rtdmLog.debug("outboundContactPresented - contact: " + contactId + ", Contact Type:" + getContactClass(event.getContactType()) + ", Resource: " + rsrcStr + " added to list of working outbound agents.");
            }
        } catch (Exception e) {
            rtdmLog.debug("outboundContactPresented - exception while processing event",e);
        }
    }

    /**
     * Handles outbound type 18 presentations. Only type 0 contacts presented to a known resource
     * in a known campaign are counted. Each failed check logs and returns without changing
     * anything.
     */
    private synchronized void outboundRsrvContactPresented(ContactEvent event) {
        try {
            long currentTime = event.getTime().getTime();
            ContactPresentedEvent cpEv = getProperContactEventCastClass(event, ContactPresentedEvent.class);
            Contact c = cpEv.getContact();
            int contactId = c.getICDContactID();
            int contactType = cpEv.getContactType();
            boolean isRsrcCTIPort = isResourceCTIPort(event);
            String rsrcStr = isRsrcCTIPort ? (String)cpEv.getResource() : ((Resource)cpEv.getResource()).getID();
            rtdmLog.debug("outboundRsrvContactPresented - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + contactType);

            //Events sent to the ctiport are ignored.
            if ( isRsrcCTIPort ) {
                rtdmLog.debug("Ignoring outboundRsrvContactPresented - contact: " + contactId + ", resource: " + rsrcStr  + " because resource is the CTI port");
                return;
            }

            if ( contactType != 0 ) {
                rtdmLog.debug("Ignoring outboundRsrvContactPresented - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()) + " because contact type is an IAQ_CONTACT.");
                return;
            }

            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
            if ( rIAQStats == null ) {
                rtdmLog.debug("Ignoring outboundRsrvContactPresented - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()) + " because the resource no longer exists.");
                return;
            }

            com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact)c;
            // The campaign ID is used as the campaignIAQTable key.
            Integer campaignId = cct.getBACampaignID();
            CampaignIAQStats campaignIAQStats  = campaignIAQTable.get(campaignId);
            if (campaignIAQStats == null) {
                rtdmLog.debug("Ignoring outboundRsrvContactPresented - contact: " + contactId + ", Contact Type:" + getContactClass(contactType) + ", "
                    + "Resource: " + rsrcStr + ", Campaign Id: " + campaignId + " because the campaign is unknown");
                return;
            }
            String campaign = campaignIAQStats.getCampaignName();
            rtdmLog.debug("outboundRsrvContactPresented - contact: " + contactId + ", Contact Type:" + getContactClass(contactType) + ", "
                    + "Resource: " + rsrcStr + ", Campaign: " + campaign);

            Map<Integer,ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
            // An existing entry is reused, so a contact presented again keeps its creation time.
            ContactIAQStats ctIAQStats = contactIAQTable.get(contactId);
            if (ctIAQStats == null) {
                rtdmLog.debug("outboundRsrvContactPresented - Adding contact: " + contactId + " to campaign contact table");
                ctIAQStats = new ContactIAQStats(contactId, currentTime);
                contactIAQTable.put(contactId, ctIAQStats);
            } else {
                rtdmLog.debug("outboundRsrvContactPresented - contact: " + contactId + " already exist to campaign contact table");
            }

            // Resetting comes first. Otherwise the fake call ID and presented flag set next would
            // be wiped out.
            ctIAQStats.resetOutboundStats();
            ctIAQStats.setFakeCallID(event.getCallEventData().getFakeCallID());
            ctIAQStats.setIsOutboundPresented(true);

            rIAQStats.setIsOutboundPresented(true);

            // Each presentation adds one previewed, one offered and one active contact across
            // campaign, overall and resource stats. For the resource, "active" means associating
            // the contact ID with it.
            rtdmLog.debug("outboundRsrvContactPresented - contact: " + contactId + ", increment the number of preview, offered, and active contacts for the overall and campaign reports");
            campaignIAQStats.incrementNumPreviewedContacts();
            
            overallIAQStats.incrementNumOutboundPreviewedContacts();
            
            campaignIAQStats.incrementNumOfferedContacts();
            overallIAQStats.incrementNumOutboundOfferedContacts();
            rIAQStats.incrementNumOutboundOfferedContacts();

            campaignIAQStats.incrementNumActiveContacts();
            overallIAQStats.incrementNumOutboundActiveContacts();
            rIAQStats.addOutboundAssociatedContacts(contactId);

            // The contact is linked to its campaign, and the presenting resource is recorded as
            // its first agent.
            ctIAQStats.setCampaignIAQStats(campaignIAQStats);
            ctIAQStats.setFirstAgent(rsrcStr);

            if (!workingOBAgents.contains(rsrcStr)) {
                workingOBAgents.add(rsrcStr);
                rtdmLog.debug("outboundRsrvContactPresented - contact: " + contactId + ", "
                        + "Contact Type:" + getContactClass(contactType) + ", Resource: " + rsrcStr + " added to list of working outbound agents.");
            }
        } catch (Exception e) {
            rtdmLog.debug("outboundRsrvContactPresented - exception while processing event",e);
        }
    }


    @Override
    public synchronized void contactNotAnswered(ContactEvent event) {
        if ( isOBContactEvent(event) ) {
            outboundContactNotAnswered(event);
            return;
        }
    
        try {
            ContactNotAnsweredEvent cnaEv = getProperContactEventCastClass(event, ContactNotAnsweredEvent.class);
            Contact c = cnaEv.getContact();
            int contactId = c.getICDContactID();
            int esdId = cnaEv.getESDId();
            boolean isRsrcCTIPort = isResourceCTIPort(event);

            String rsrcStr = isRsrcCTIPort ? (String) cnaEv.getResource() : ((Resource) cnaEv.getResource()).getID();
            rtdmLog.debug("contactNotAnswered - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()));
            if (isRsrcCTIPort) {
                    rtdmLog.debug("Ignoring contactNotAnswered - contact: " + contactId  + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) + " because resource is CTI port");
                    return;
            }
            Resource r = (Resource) cnaEv.getResource();

            //Only contact types 0, 2 and 3 are of interest to us.
            if (cnaEv.getContactType() != 0
                && cnaEv.getContactType() != 2
                && cnaEv.getContactType() != 3 ) {
                rtdmLog.debug("Ignoring contactNotAnswered - contact: " + contactId  + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) + " because contact type is not applicable");
                return;
            }

            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);

            //Check if the campaign contact has already been handled
            //Need to check here if there was a conference to resource type
            //   completed at CTI port for this call still active.
            //   If so, need to post a contactNotAnswered on behalf of the agent but
            //   with new consult conferenceID.
            if ( cIAQStats != null && cIAQStats.getIsHandled()) {
                Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(),contactIAQTable);
                if ( consultCt != null ) {
                    //Get the ref to the appContact so that we can get to the called number
                    CallContact appContact = (CallContact) consultCt.getAppContact();
                    CallEventData ced = new CallEventData();
                    if (appContact != null) {
                        ced.setCalledDevice(appContact.getCalledNumber());
                    }

                    rtdmLog.debug("Manually posting contactNotAnswered - Orig. Contact: " + contactId + " with Consult Contact: " + consultCt.getICDContactID());
                    // Re-posting through this method runs the same filters for the consult
                    // contact. The original contact's presentation state is left unchanged.
                    ContactNotAnsweredEvent newEv = new ContactNotAnsweredEvent(consultCt,r,cnaEv.getContactType(),ced);
                    contactNotAnswered(newEv);
                    return;
                }

                consultCt = findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr, contactId);
                if ( consultCt != null ) {
                    //Get the ref to the appContact so that we can get to the called number
                    CallContact appContact = (CallContact) consultCt.getAppContact();
                    CallEventData ced = new CallEventData();
                    if (appContact != null) {
                        ced.setCalledDevice(appContact.getCalledNumber());
                    }

                    rtdmLog.debug("Manually posting contactNotAnswered - Orig. Contact: " + contactId + " with Consult Contact: " + consultCt.getICDContactID());

                    ContactNotAnsweredEvent newEv = new ContactNotAnsweredEvent(consultCt,r,cnaEv.getContactType(),ced);
                    contactNotAnswered(newEv);
                    return;
                }
            }

            // A resource that was never recorded as presented for this contact is ignored.
            if (cIAQStats != null && !cIAQStats.isResourcePresented(rsrcStr)) {
                rtdmLog.debug("contactNotAnswered event being ignored by ICD_RTDM");
                return;
            } 

            cIAQStats.removeResourcePresented(rsrcStr);
            // The presented flag is cleared only once the last presented resource has been
            // removed.
            if (cIAQStats.getResourcesPresented().isEmpty()) {
                cIAQStats.setIsPresented(false);
            }
            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);

            rIAQStats.decrementNumPresentedAssociatedContacts();

        } catch (Exception e) {
            rtdmLog.debug("contactNotAnswered - exception while processing event",e);
        }

   }

 
}
