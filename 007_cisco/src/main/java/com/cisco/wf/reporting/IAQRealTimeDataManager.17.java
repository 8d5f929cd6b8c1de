/*
 * Keeps real-time statistics tables current from contact, outbound and campaign events. Each
 * handler with a body is synchronized on the instance, so only one event at a time changes the
 * shared counters and hash tables. When an inbound contact is transformed, its per-contact stats
 * are moved to the new id, and the CSQ (esd) and resource entries that point to it are re-pointed.
 * Failed outbound preview or reservation contacts, and failed outbound place-call requests,
 * decrement overall and per-campaign counters. Campaign add, start, stop and delete events create
 * entries or update their status or deleted flag.
 */
package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactFailedEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactTransformedEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundCampaignAddedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignDeletedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignModifiedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignStartedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignStoppedEvent;
import com.cisco.wf.subsystems.events.OutboundEvent;
import com.cisco.wf.subsystems.events.OutboundFailureEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundPlaceCallReqMsg;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handlers with empty bodies accept their events but change no statistics; only the synchronized
 * handlers touch the tables below.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor { 

    /**
     * One log is shared by all instances; costly debug strings are built only after an isEnabled
     * check.
     */
    private static Log rtdmLog = Log.getLog("ICD_RTDM"); 

    // Stats objects and tables updated by the event handlers.
    private OverallIAQStats overallIAQStats = new OverallIAQStats();
    /**
     * Keyed by the resource string that a contact's connected-resources vector holds, with
     * ResourceIAQStats values.
     */
    private Hashtable resourceIAQTable = new Hashtable();
    /**
     * Keyed by Integer campaign id and filled only by outboundCampaignAdded; lookups elsewhere
     * that find no entry skip the campaign-level updates.
     */
    private Hashtable campaignIAQTable = new Hashtable();
    /**
     * Keyed by Integer esd id; contactTransformed expects an entry for every esd listed in a
     * contact's contacted-esds vector.
     */
    private Hashtable esdIAQTable = new Hashtable();
    /**
     * Keyed by Integer contact id; contactTransformed moves an entry to its new id, and outbound
     * failures read a separate table kept by CampaignIAQStats.
     */
    private Hashtable contactIAQTable = new Hashtable();

    // ***************************************************************
    // Contact events listener interface methods
    // ***************************************************************

    public void contactServiceInitiated(ContactEvent event) {
    }
    
    public void contactSessionChanged(ContactEvent event) {
    }

    public void contactRsrcRTPStarted(ContactEvent event) {
    }

    public void contactRsrcRTPStopped(ContactEvent event) {
    }

    /**
     * Re-keys an inbound contact's stats when the contact gets a new id, so every table that
     * refers to the old id refers to the new one afterwards.
     */
    public synchronized void contactTransformed(ContactEvent event) {
        try {
            ContactTransformedEvent ctEv = (ContactTransformedEvent) event;
            Contact c = ctEv.getContact();
            // Outbound preview and reservation contacts are left out here; their counters change
            // only through the outbound failure handlers.
            if (isOBContactEvent(event)) {
                rtdmLog.debug("Ignoring outbound contactTransformed - contact: " + c.getICDContactID() + " Contact Type:" + getContactClass(event.getContactType()) + " because this contact event is not applicable for Outbound.");
                return;
            }
            int newContactId = ctEv.getCallEventData().getNewContactId();
            int oldContactId = ctEv.getCallEventData().getOldContactId();

            rtdmLog.debug("contactTransformed - new contact: " + newContactId + ", old contact: " + oldContactId);
            ContactIAQStats oldIAQStats = null;
            // Take the ContactIAQStats object out of the table, change its contact id and re-insert it into the table.
            Object obj = contactIAQTable.remove(new Integer(oldContactId));
            // If the old id was never tracked, the handler only logs and changes nothing.
            if (obj != null) {
                rtdmLog.debug("contactTransformed - new contact: " + newContactId + "added, old contact: " + oldContactId + " removed");
                contactIAQTable.put(new Integer(newContactId), obj);
                oldIAQStats = (ContactIAQStats) obj;
                // Set new contact id in ContactIAQStats object.
                oldIAQStats.setContactId(newContactId);
                Vector contactedEsds = oldIAQStats.getContactedEsds();
                EsdIAQStats eIAQStats = null;
                int esdId = 0;
                for (int i = 0; i < contactedEsds.size(); i++) {
                    // Get the esd id associated with the old contact. Associate esd with the new contact.
                    // Replace the old contact id in the esd associated contact ids with the new one.
                    esdId = ((EsdContacted) contactedEsds.elementAt(i)).getEsdId();
                    // A missing esd entry gives null, and the next call then throws; the catch
                    // below logs it and ends the handler, leaving any changes already made in
                    // place.
                    eIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(esdId));
                    // The new id is added before the old one is removed, so the esd always has one
                    // of the two ids associated with it.
                    eIAQStats.addAssociatedContact(newContactId);
                    eIAQStats.removeAssociatedContact(oldContactId);
                    // Only queued contacts sit on an esd's waiting list, so the waiting entry is
                    // replaced by its string ids only in that case.
                    if (oldIAQStats.isQueued()) {
                        eIAQStats.replaceWaitingContact(ctEv.getCallEventData().getOldContactIdStr(), ctEv.getCallEventData().getNewContactIdStr(), newContactId);
                    }
                    rtdmLog.debug("contactTransformed - new contact: " + newContactId + "added, old contact: " + oldContactId + " removed for CSQ:" + esdId);
                }
                Vector connRsrcs = oldIAQStats.getConnectedResources();
                for (int i = 0; i < connRsrcs.size(); i++) {
                    String rsrc = (String) connRsrcs.elementAt(i);
                    ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(rsrc);
                    // Get the ContactConnected object corresponding to the old contact. Then, change
                    // the old contact id with the new one.
                    ContactConnected cc = rIAQStats.getContactConnected(oldContactId);
                    cc.setContactId(newContactId);
                }
                // The overall waiting list is updated once, after the per-esd loop, and only for a
                // queued contact.
                if (oldIAQStats.isQueued()) {
                    overallIAQStats.replaceWaitingContact(ctEv.getCallEventData().getOldContactIdStr(), ctEv.getCallEventData().getNewContactIdStr(), newContactId);
                }
            } else {
                rtdmLog.debug("contactTransformed - old contact: " + oldContactId + "does not exist in table");
            }
        } catch (Exception e) {
            // Any runtime failure during re-keying is logged at debug level and not passed on to
            // the event source.
            rtdmLog.debug("contactTransformed - exception while processing event", e);
        }
    }

    public void contactTransformedDisconnected(ContactEvent event) {
    }

    public void contactTransformedQueued(ContactEvent event) {
    }

    public void contactTransformedRsrcDisconnected(ContactEvent event) {
    }

    public void contactTransformedConnected(ContactEvent event) {
    }

    public void contactRejected(ContactEvent event) {
    }

    public void contactEnded(ContactEvent event) {
    }

    /**
     * Outbound preview or reservation failures go to outboundContactFailed; all other failed
     * contacts are only logged.
     */
    public synchronized void contactFailed(ContactEvent event) {
        if (isOBContactEvent(event))
        {
            outboundContactFailed(event);
            return;
        }

        try {
            ContactFailedEvent cfEv = (ContactFailedEvent) event;
            Contact c = cfEv.getContact();
            int contactId = c.getICDContactID();
            rtdmLog.debug("Ignoring contactFailed: contactId: " + contactId);
        } catch (Exception e) {
            rtdmLog.debug("contactFailed - exception while processing event", e);
        }
    }

    // ***************************************************************
    // Outbound contact events listener interface methods
    // ***************************************************************
    public synchronized void outboundContactFailed(ContactEvent event)
    {
        // Undoes the counts of an outbound contact that failed after being presented:
        // active-offered, previewed and active drop by one overall and per campaign, accepted
        // drops only if the contact was accepted, and for any cause other than 6 the
        // invalid-number counts are also adjusted.
        try {
            event.getTime().getTime();
            ContactFailedEvent cfEv = (ContactFailedEvent) event;
            Contact c = cfEv.getContact();
            int contactId = c.getICDContactID();
            int contactType = cfEv.getContactType();

            // The cast assumes a CallContact, which isOBContactEvent has already checked when the
            // call comes from contactFailed; a ClassCastException is caught below.
            com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact)c;
            Integer campaignId = new Integer(cct.getBACampaignID());

            String campaign = null;
            // A campaign id with no entry leaves campaign null in the logs, and every
            // campaign-level update below is then skipped while the overall counters still change.
            CampaignIAQStats campaignIAQStats = (CampaignIAQStats) campaignIAQTable.get(campaignId);
            if (campaignIAQStats != null)
                campaign = campaignIAQStats.getCampaignName();
                
            // This local table shadows the field and is CampaignIAQStats' own contact table, so
            // outbound contacts are looked up there and not in this object's contactIAQTable.
            Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();
            ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));
            
            // A contact missing from that table was never presented to a resource, so no counter
            // was raised for it and none is lowered.
            if ( cIAQStats == null )
            {
                rtdmLog.debug("Ignoring outboundContactFailed" +
                              " - contact: " + contactId +
                              ", Contact Type:" + getContactClass(contactType) +
                              ", Campaign: " + campaign + " because the contact was never presented to the resource.");
                            
                return;
            }
            
            // Marks the contact as failed so the stats object records the failure along with the
            // counter changes.
            cIAQStats.setIsContactFailed(true);

            int cause = cfEv.getEventCause();
    	          
            rtdmLog.debug("outboundContactFailed" +
                          " - contact: " + contactId +
                          ", Contact Type:" + getContactClass(contactType) +
                          ", Campaign: " + campaign +
                          ", Cause: " + RIMgr.getCause(cause));
    	                      
            // The three decrements run for every cause, including 6, since the return for cause 6
            // comes after them.
            overallIAQStats.decrementNumOutboundActiveOfferedContacts();
            if ( campaignIAQStats != null )
                campaignIAQStats.decrementNumActiveOfferedContacts();

            overallIAQStats.decrementNumOutboundPreviewedContacts();
            if ( campaignIAQStats != null )
                campaignIAQStats.decrementNumPreviewedContacts();

            overallIAQStats.decrementNumOutboundActiveContacts();
            if ( campaignIAQStats != null )
                campaignIAQStats.decrementNumActiveContacts();

            // The accepted counters were raised only for accepted contacts, so they are lowered
            // only for them.
            if ( cIAQStats.getIsAccepted() )
            {
                if ( campaignIAQStats != null )
                    campaignIAQStats.decrementNumActiveAcceptedContacts();

                overallIAQStats.decrementNumOutboundActiveAcceptedContacts();
            }


            // For cause 6 the handler stops here, after the active and accepted counts have been
            // lowered.
            if ( cause == 6 )
            {
                // Don't change any invalid-number stats.
                return;
            }
            else
            {

                // The per-contact flag makes the invalid-number total count a contact once; a
                // second failure of the same contact skips this increment but still runs the
                // active-invalid decrement below.
                if ( cIAQStats.getIsInvalidNumber() )
                {
                    // Don't increment the number of invalid contacts for this contact again;
                    // it is counted only once.
                }
                else
                {
                    cIAQStats.setIsInvalidNumber(true);
                    overallIAQStats.incrementNumOutboundInvalidNumber();                            
                    if ( campaignIAQStats != null )
                        campaignIAQStats.incrementNumInvalidNumber();                        
                }

                // The XDEBUG check keeps the message string from being built when that level is
                // off.
                if ( rtdmLog.isEnabled(XDEBUG) )
                {
                    rtdmLog.debug(XDEBUG, "outboundContactFailed" +
                                  " - contact:" + contactId +
                                  ", decrementing overall and campaign number of 'active invalid' contacts");
                }

                overallIAQStats.decrementNumOutboundActiveInvalidNumber();                            
                if ( campaignIAQStats != null )
                    campaignIAQStats.decrementNumActiveInvalidNumber();                        
            }
        } catch (Exception e) {
            rtdmLog.debug("outboundContactFailed - exception while processing event", e);
        }
    }

    public void contactOriginated(ContactEvent event) {
    }

    public void  outboundAllocateRsrcsResp(OutboundEvent event) {}
    
    public void  outboundAllocateRsrcResp(OutboundEvent event) {}
	
    public void outboundCleanCallIDReq(OutboundEvent event){}
	
    public void outboundAddCallIDReq(OutboundEvent event){};
	
    public void  outboundReserveRsrcsResp(OutboundEvent event) {}
 
    /**
     * Only failures of place-call requests are handled; any other original message leaves the
     * stats unchanged, and since there is no try block here, exceptions reach the caller.
     */
    public synchronized void outboundFailureEvent(OutboundEvent event)
    {
        Object originalMsg = ((OutboundFailureEvent) event).getOriginalMsg();
        if ( originalMsg instanceof OutboundPlaceCallReqMsg )
        {
            int errorCode = ((OutboundFailureEvent) event).getErrorCode();

            ICDCall icdCall = ((OutboundPlaceCallReqMsg) originalMsg).getICDCall();
            // The contact is found by the call's id string and cast to CallContact to get its
            // campaign id.
            Contact icdContact = ContactMgr.getRmCmContact(icdCall.getCallId().toString());
            com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact)icdContact;
            Integer campaignId = new Integer(cct.getBACampaignID());

            CampaignIAQStats campaignIAQStats = (CampaignIAQStats) campaignIAQTable.get(campaignId);

            // The previewed and active counts are left unchanged for this one error code.
            if ( errorCode != -1897005055 )
            {
                overallIAQStats.decrementNumOutboundPreviewedContacts();
                overallIAQStats.decrementNumOutboundActiveContacts();

                // A null campaign entry skips only the campaign-level decrements; the overall ones
                // above still run.
                if (campaignIAQStats != null)
                {
                    campaignIAQStats.decrementNumPreviewedContacts();
                    campaignIAQStats.decrementNumActiveContacts();
                }
            }
        }
    }

    /**********************************************************************
     * This method is called when a campaign is started.  It will set
     * the status of the campaign in the campaignIAQTable to Running.
     *
     */
    public synchronized void outboundCampaignStarted(OutboundEvent event)
    {
        // Unknown campaign ids are ignored; starting a campaign never creates its entry.
        OutboundCampaignStartedEvent obEvent = (OutboundCampaignStartedEvent) event;
        Integer campaignId = new Integer(obEvent.getCampaignID());

        CampaignIAQStats campaignIAQStats = (CampaignIAQStats) campaignIAQTable.get(campaignId);

        if (campaignIAQStats != null)
        {
            rtdmLog.debug("outboundCampaignStarted" +
                          " - campaign id: " + campaignId.intValue() +
                          ", Status: " + "Running");

            // The status is a plain string, "Running" here and "Stopped" in
            // outboundCampaignStopped.
            campaignIAQStats.setCampaignStatus("Running");
        }
    }

    /**********************************************************************
     * This method is called when a campaign is stopped.  It will set the
     * status of the campaign in the campaignIAQTable to Stopped.
     *
     */
    public synchronized void outboundCampaignStopped(OutboundEvent event)
    {
        OutboundCampaignStoppedEvent obEvent = (OutboundCampaignStoppedEvent) event;
        Integer campaignId = new Integer(obEvent.getCampaignID());

        // As with start, a stop for an id with no entry does nothing beyond the lookup.
        CampaignIAQStats campaignIAQStats = (CampaignIAQStats) campaignIAQTable.get(campaignId);

        if (campaignIAQStats != null)
        {
            rtdmLog.debug("outboundCampaignStopped" +
                          " - campaign id: " + campaignId.intValue() +
                          ", campaign name: " + campaignIAQStats.getCampaignName() +
                          ", Status: " + "Stopped");
            
            campaignIAQStats.setCampaignStatus("Stopped");
        }
    }

    /**********************************************************************
     * This method is called when a campaign is added.  It will add
     * a new campaign stats to the campaignIAQTable.
     *
     */
    public synchronized void outboundCampaignAdded(OutboundEvent event)
    {
        OutboundCampaignAddedEvent obEvent = (OutboundCampaignAddedEvent) event;
        Integer campaignId = new Integer(obEvent.getCampaignID());
        String campaignName = obEvent.getCampaignName();

        // A duplicate add for a known id changes neither table, so the first name stays in both.
        if (campaignIAQTable.get(campaignId) == null)
        {
            // Add the campaign to the campaignIAQTable
            campaignIAQTable.put(campaignId, new CampaignIAQStats(campaignName));

            // Add the campaign to the campaignIDNameMap, keyed by campaign name
            Hashtable campaignMap = CampaignIAQStats.getCampaignIDNameMap();
            // Hashtable.put replaces any earlier mapping, so two campaigns with the same name
            // leave the name mapped to the id added last.
            campaignMap.put(campaignName, campaignId);

            rtdmLog.debug("outboundCampaignAdded" + " - Added campaign id: " + campaignId.intValue() + ", campaign name: " + campaignName + " to the campaign table");
        }
        else
        {
            rtdmLog.debug("Ignoring outboundCampaignAdded" +
                          " - campaign id: " + campaignId.intValue() +
                          ", campaign name: " + campaignName + " because the campaign already exists");
        }
    }
    /**********************************************************************
     * This method is called when a campaign is modified.  It only logs
     * the event; the campaignIAQTable is left unchanged.
     *
     */
    public synchronized void outboundCampaignModified(OutboundEvent event)
    {
        // The new campaign name is read only for the log; stored names and the name-to-id map keep
        // their old values.
        OutboundCampaignModifiedEvent obEvent = (OutboundCampaignModifiedEvent) event;
        Integer campaignId = new Integer(obEvent.getCampaignID());
        String campaignName = obEvent.getCampaignName();

        rtdmLog.debug("Ignoring outboundCampaignModified" +
                      " - campaign id: " + campaignId.toString() +
                      ", campaign name: " + campaignName );
                      
        // Ignore this event - Do NOT modify the table items.
    }
    /**********************************************************************
     * This method is called when a campaign is deleted.  It will mark
     * the campaign stats in the campaignIAQTable as deleted.
     *
     */
    public synchronized void outboundCampaignDeleted(OutboundEvent event)
    {
        OutboundCampaignDeletedEvent obEvent = (OutboundCampaignDeletedEvent) event;
        Integer campaignId = new Integer(obEvent.getCampaignID());
        String campaignName = obEvent.getCampaignName();

        CampaignIAQStats campaignIAQStats = (CampaignIAQStats) campaignIAQTable.get(campaignId);

        // The entry stays in the table with a deleted flag, so later events for this campaign id
        // still find its stats.
        if (campaignIAQStats != null)
        {
            // Flag the campaignIAQStats object as deleted
            campaignIAQStats.setIsDeleted(true);
        }

        // The message is logged even when no entry existed and nothing was marked.
        rtdmLog.debug("outboundCampaignDeleted" + " - Marked campaign id: " + campaignId.toString() + ", campaign name: " + campaignName + " as deleted" );
    }

    /* Returns true only if the contact is a call contact whose ACMI call type
     * is Preview (17) or Reservation (18).
     */
    private boolean isOBContactEvent(ContactEvent event) {
        // Decides whether a contact event belongs to an outbound preview or reservation call,
        // based on the contact's outbound call type.
        Contact c = event.getContact();
        int contactId = c.getICDContactID();
        
        if (rtdmLog.isEnabled(DEBUG))
        {
            rtdmLog.debug(DEBUG, "isOBContactEvent: contact: " + contactId + ", Checking ACMI CallType for event: " + event.toString());
        }
        
        event.getCallEventData();
        // Only CallContact objects carry an outbound call type; any other contact counts as
        // inbound.
        if (c instanceof com.cisco.wf.subsystems.rmcm.CallContact) {
           com.cisco.wf.subsystems.rmcm.CallContact cc = (com.cisco.wf.subsystems.rmcm.CallContact)c;
           
           int acmiCallType = cc.getOutboundCallType();
           
           if (rtdmLog.isEnabled(DEBUG))
           {
               rtdmLog.debug(DEBUG,
                             "isOBContactEvent: contact: " + contactId +
                             " acmi call type: " + 
                             (acmiCallType == 17 ? "CALLTYPE_PREVIEW" :
                              (acmiCallType == 18 ? "CALLTYPE_RESERVATION" :
                               "Neither CALLTYPE_PREVIEW nor CALLTYPE_RESERVATION")));
           }
           
           // Call types 17 and 18 are the only ones treated as outbound here; every other value
           // returns false.
           if ((acmiCallType == 17) || (acmiCallType == 18))
               return true;
           else
               return false;                     
        }
        else
        {
            if (rtdmLog.isEnabled(DEBUG)) {
                rtdmLog.debug(DEBUG, "isOBContactEvent: contact: " + event + ", is not a CallContact.");
            }
            return false;
        }
    }

}
