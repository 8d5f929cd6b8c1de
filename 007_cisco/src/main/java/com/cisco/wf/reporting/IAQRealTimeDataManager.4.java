/*
 * Keeps real-time statistics for contacts, resources and esds, driven by contact events, in
 * Hashtables keyed by Integer contact or esd id or by resource id string. contactPresented creates
 * or refreshes per-contact entries and bumps resource presented counts. contactDequeuedAll folds
 * each contact's waiting time into the stats of every esd it was queued on, then drops the contact
 * once it is disconnected. Events that isOBContactEvent flags as outbound are diverted to outbound
 * handlers that read a contact table held by CampaignIAQStats. Consult contacts linked through
 * getConfToRPData are handled by building a new event for them and re-entering the same handler.
 */
package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactDequeuedAllEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactPresentedEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The shown event handlers are all synchronized on this instance, so dequeue and presentation
 * events update the shared tables one at a time, and the recursive re-posting of consult events
 * re-enters the same monitor without blocking.
 */
public final class IAQRealTimeDataManager
    implements Runnable, ContactListener, EsdListener,
        RsrcListener, OutboundListener,
        LogLevels, LogRealTimeFailures, Mnemonics,
        DataStructureMonitor {

    /**
     * Single static logger shared by all instances; every trace below goes to the ICD_RTDM log,
     * mostly at debug level.
     */
    private static Log rtdmLog = Log.getLog("ICD_RTDM");

    /**
     * Maps a resource id string (the rsrcStr computed in contactPresented) to its
     * ResourceIAQStats; resources with no entry are skipped rather than added.
     */
    private Hashtable resourceIAQTable = new Hashtable();
    /**
     * Maps an Integer esd id to its EsdIAQStats; the dequeue handlers update waiting, dequeued,
     * abandoned and completed counts and wait durations here.
     */
    private Hashtable esdIAQTable = new Hashtable();
    /**
     * Maps an Integer contact id to the ContactIAQStats of a non-outbound contact;
     * contactPresented adds entries and contactDequeuedAll removes them once the contact is
     * disconnected.
     */
    private Hashtable contactIAQTable = new Hashtable();
    /**
     * Holds contacts of type 1 whose originator is a known resource, kept apart from
     * contactIAQTable so the IAQ dequeue handling never sees them.
     */
    private Hashtable contactNONIAQTable = new Hashtable();

    /**
      * Updates the statistics of the ESDs a contact was queued on once the contact
      * has been dequeued from all of them.
      */
    @Override
    public synchronized void contactDequeuedAll(ContactEvent event)
    {
        // Every exception, including a failed cast of the event, is caught and only logged, so the
        // event source never sees a failure from this handler.
        try
        {
            // The event timestamp, not the wall clock, is used for waiting-time increments, so
            // late delivery does not inflate wait durations.
            long currentTime = event.getTime().getTime();
            ContactDequeuedAllEvent cdEv = (ContactDequeuedAllEvent)event;
            Contact c = cdEv.getContact();
            int contactId = c.getICDContactID();

            // Outbound contacts are routed before any type or table checks, because they live in
            // the campaign table rather than contactIAQTable.
            if(isOBContactEvent(event))
            {
                outboundContactDequeuedAll(event);
                return;
            }
            rtdmLog.debug("contactDequeuedAll - contact: " + contactId + " Contact Type:"+getContactClass(event.getContactType()));

            // Only contact type 0 is tracked here; every other type returns without touching any
            // statistics.
            if(cdEv.getContactType() != 0)
            {
                rtdmLog.debug("Ignoring contactDequeuedAll - contact: " + contactId + " Contact Type:"+getContactClass(event.getContactType())
                        + " because contact type is not applicable");
                return;
            }

            // Hashtable lookup relies on Integer.equals, so a freshly boxed id finds the entry
            // stored under a different Integer instance.
            ContactIAQStats cIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(contactId));

            if(cIAQStats == null)
            {
                rtdmLog.debug("Ignoring ContactDequeuedAll - contact: " + contactId + " since contact does not exist in contact table");
                return;
            }

            // One-shot suppression: the first dequeue-all after the flag is set is swallowed and
            // the flag cleared, so the next one is processed normally.
            if(cIAQStats.getIgnoreContactDequeuedAllRetain())
            {
                rtdmLog.debug("Ignoring ContactDequeuedAll - contact: " + contactId + " since ignoreContactDequeuedAllRetain is set");
                cIAQStats.setIgnoreContactDequeuedAllRetain(false);
                return;
            }

            // Contacts with consult data do not update esd stats themselves; instead pending
            // consult contacts are dequeued on their behalf.
            Vector consultConfData = cIAQStats.getConfToRPData();
            if(consultConfData.size() != 0)
            {
                for(int i =0;i<consultConfData.size();i++)
                {
                    // Each pass asks again for a consult contact not yet dequeued-all, so up to
                    // size() consult contacts are handled, each by a synthesized event with this
                    // event's reason code and contact type passed back into this method.
                    Contact consultCt = findNotDequeuedAllConsultConfToRPContact(consultConfData,contactIAQTable);
                    if(consultCt != null)
                    {

                        rtdmLog.debug("Manually posting ContactDequeuedAll - Orig. Contact: " + contactId + " for Consult Contact:"
                                + consultCt.getICDContactID());

                        ContactDequeuedAllEvent newEv = new ContactDequeuedAllEvent(consultCt, cdEv.getReasonCode(), event.getContactType());
                        contactDequeuedAll(newEv);
                    }
                }

                // Marked dequeued-all only after the consult contacts are processed; the entry is
                // removed now only if the contact has already disconnected, otherwise it stays in
                // the table.
                cIAQStats.setIsDequeuedAll(true);
                if(cIAQStats.getIsDisconnected())
                {
                    rtdmLog.debug("ContactDequeuedAll - removing contact: " + contactId + " from table");
                    contactIAQTable.remove(new Integer(contactId));
                }

                return;
            }
            else
            {
                rtdmLog.debug("contactDequeuedAll - Contact: " + contactId + " ConfToRPData size is 0");

                // 99: the contact was cleared
                if(cdEv.getReasonCode() == 99)
                {
                    rtdmLog.debug("Ignoring ContactDequeuedAllEvent for reason code - CONTACT_CLEARED");
                    return; 
				}

                cIAQStats.setIsDequeuedAll(true);

                // Each EsdContacted entry records one esd the contact reached, with its queued
                // flag, accumulated waiting time and whether it handled the contact.
                Vector contactedEsds = cIAQStats.getContactedEsds();

				// For every esd contacted for non-outbound calls, we need to do the following:
                for(Enumeration e = contactedEsds.elements(); e.hasMoreElements();) {

                    EsdContacted esdContacted = (EsdContacted)e.nextElement();

                    // Entries flagged not to act on events are skipped entirely; a null entry
                    // passes this check.
                    if(esdContacted != null && !esdContacted.getActOnEvents())
                    {
						continue;
					}
                    int esdId = esdContacted.getEsdId();
                    // The esd stats are fetched by the entry's esd id and are used both in the
                    // queued branch and in the completed-contact update below.
                    EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(new Integer(esdId));

                    if(esdContacted.getIsQueued())
                    {
                        if (rtdmLog.isEnabled(XDEBUG))
                            rtdmLog.debug(XDEBUG, "ContactDequeuedAll Decrement num waiting for ct: " + contactId + " CSQ:" + esdId);
                        // Waiting counts are decremented by the contact id string, not the integer
                        // id.
                        eIAQStats.decrementNumWaitingContacts(c.getICDContactIDStr());

						/* Update time contact waited in this esd */
						esdContacted.increaseTimeWaiting(currentTime-esdContacted.getLastTimeWaited());

						/* For abandoned contacts increase the number of abandoned contacts by 1*/
						if(!esdContacted.getHandledThisContact() && !cIAQStats.getIsHandled() &&
                            cIAQStats.getIsConfToRPContact() && cdEv.getReasonCode() == 1)
						{
                            // Abandonment counted here only for a conf-to-RP contact that neither
                            // this esd nor any esd handled and whose reason code is 1; e.g. reason
                            // 1, unhandled, conf-to-RP gives abandoned +1 and, below, dequeued +1.
                            rtdmLog.debug(XDEBUG, "ContactDequeuedAll Increment num Abandoned for ct: " + contactId + " CSQ: " + esdId);
							eIAQStats.incrementNumAbandonedContacts();
						}

                        // incrementing the numdequeued val
                        if((!esdContacted.getHandledThisContact() && cdEv.getReasonCode() == 1) ||
                           (cdEv.getReasonCode() == 0) ||
                           (cdEv.getReasonCode() == 3))
                        {
                           if (rtdmLog.isEnabled(XDEBUG))
                           {
                                rtdmLog.debug(XDEBUG, "ContactDequeuedAll Increment num dequeued for ct: " + contactId + " CSQ:" + esdId);
                           }
                            // Dequeued is counted for reason codes 0 and 3 always, and for reason
                            // code 1 only when this esd did not handle the contact.
                            eIAQStats.incrementNumDequeuedContacts();
                        }

        				/* If contact has not been handled and has been disconnected, increase number of abandoned contacts for the esd.*/
        				else if( (!cIAQStats.getIsHandled()) && (cIAQStats.getIsDisconnected()))
        				{
        				    // Reached only when the dequeued test fails, so a contact is counted
        				    // here as abandoned at most once per esd, and only if it is unhandled
        				    // and already disconnected.
        				    eIAQStats.incrementNumAbandonedContacts();
        				}

        				/* Contact is no longer queued on the esd.*/
        				esdContacted.setIsQueued(false);
        			}	// end if esd is being queued

					// The esd that handled the contact is excluded from completion below unless
					// the reason-code-3 clause applies.
					int esdHandling = cIAQStats.getEsdHandling();

        			// Because && binds tighter than ||, this reads as (not the handling esd and
        			// handled or disconnected) or (reason code 3 and unhandled); with reason 3 and
        			// no handler every active esd counts a completion.
        			if( (esdId != esdHandling) && (cIAQStats.getIsHandled() || cIAQStats.getIsDisconnected())
                                 || (cdEv.getReasonCode() == 3  && ( !cIAQStats.getIsHandled())))
        			{
        				/* Increase number of completed contacts by 1. */
        				eIAQStats.incrementNumCompletedContacts();

        				// Removing the association keeps the esd's contact list in step with its
        				// completed count.
        				eIAQStats.removeAssociatedContact(contactId);

                        /* Setting avgwaitduration and longest wait duration.*/
        				long x = eIAQStats.getAvgWaitDuration();
        				long y = esdContacted.getTimeWaiting();
        				long z = eIAQStats.getNumCompletedContacts();
						// Incremental mean: new average = old - (old - sample) / count; e.g.
						// average 10, waited 16, count 3 gives 10 - (-6/3) = 12; integer division
						// truncates, and a count of 0 just takes the sample.
						eIAQStats.setAvgWaitDuration(z==0L?y:x-(x-y)/z);
						// setting Longest Wait duration.
        				long lngst = eIAQStats.getLongestWaitDuration();
						// Longest wait only grows; it becomes this contact's total wait in the esd
						// when that exceeds the stored value.
						eIAQStats.setLongestWaitDuration(y > lngst ? y : lngst);
        			}
		        }	// for loop. contacted esds for a non outbound contact.

                // Only contacts that were in at least one esd can be marked as having been queued.
                if(contactedEsds.size() > 0)
                {
                    if (cdEv.getReasonCode() == 3  && ( !cIAQStats.getIsHandled()))
                    {
                        if (rtdmLog.isEnabled(DEBUG))
                        {
                            rtdmLog.debug("contactDequeuedAll - setting was queued to true");
                        }
                        // wasQueued keeps the entry from removal below and stops contactPresented
                        // from resetting its creation time when the contact later reaches a CTI
                        // port.
                        cIAQStats.setWasQueued(true);
                    }
                }

            	// A disconnected contact that was never marked as queued is no longer needed, so
            	// its entry is dropped here.
            	if ((cIAQStats.getIsDisconnected()) && (!cIAQStats.getWasQueued()))
            	{
                	rtdmLog.debug("contactDequeuedAll - contact: " + contactId + " removed from table");
                	contactIAQTable.remove(new Integer(contactId));
           	 	}
            }
          }
          	catch(Exception e) {
            	// Failures are only visible in the debug log; the partial updates made before the
            	// exception are kept.
            	rtdmLog.debug("contactDequeuedAll - exception while processing event", e);
		  }
        } // interface method

    /**
     * Outbound counterpart of contactDequeuedAll using the campaign contact table: it has no
     * one-shot ignore flag and no reason-99 guard, looks up at most one consult contact, counts
     * abandonment only through the disconnected path, and does not count reason code 3 as
     * dequeued.
     */
    public synchronized void outboundContactDequeuedAll(ContactEvent event)
    {
          try
          {
            long currentTime = event.getTime().getTime();
            ContactDequeuedAllEvent cdEv = (ContactDequeuedAllEvent)event;
            Contact c = cdEv.getContact();
            int contactId = c.getICDContactID();
            rtdmLog.debug("outboundContactDequeuedAll - contact: " + contactId + " Contact Type:"+getContactClass(event.getContactType()));

            // This local table shadows the field of the same name, while esd stats still come from
            // the shared esdIAQTable.
            Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();

            if(cdEv.getContactType() != 0)
            {
                rtdmLog.debug("Ignoring outboundContactDequeuedAll - contact: " + contactId + " Contact Type:"+getContactClass(event.getContactType())
                        + " because contact type is not applicable");
                return;
            }

            ContactIAQStats cIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(contactId));

            if(cIAQStats == null)
            {
                rtdmLog.debug("Ignoring outboundContactDequeuedAll - contact: " + contactId + " since contact does not exist in contact table");
                return;
            }

            Vector consultConfData = cIAQStats.getConfToRPData();
            if(consultConfData.size() == 0)
            {
                rtdmLog.debug("outboundContactDequeuedAll - Contact: " + contactId + " ConfToRPData size is 0");
            }
            else
            {
                // A single consult contact is looked up; if one exists the original is marked
                // dequeued-all and the consult contact is posted to contactDequeuedAll, which
                // routes it again through isOBContactEvent.
                Contact consultCt = findNotDequeuedAllConsultConfToRPContact(consultConfData,contactIAQTable);
                if(consultCt != null)
                {
                    cIAQStats.setIsDequeuedAll(true);

                    rtdmLog.debug("outboundContactDequeuedAll -- Manually posting ContactDequeuedAll - Orig. Contact: " + contactId +
                            " for Consult Contact:"
                            + consultCt.getICDContactID());

                    ContactDequeuedAllEvent newEv = new ContactDequeuedAllEvent(consultCt, cdEv.getReasonCode(), event.getContactType());
                    contactDequeuedAll(newEv);
                    // Removal applies to the campaign table, since the local variable shadows the
                    // field.
                    if(cIAQStats.getIsDisconnected())
                    {
                        rtdmLog.debug("outboundContactDequeuedAll - removing contact: " + contactId + " from table");
                        contactIAQTable.remove(new Integer(contactId));
                    }

                    return;
                }
            }

		  {
            	// Reached when there is no consult data or no pending consult contact; marked
            	// dequeued-all before the esd loop, unlike the consult path which returns first.
            	cIAQStats.setIsDequeuedAll(true);

            	Vector contactedEsds = cIAQStats.getContactedEsds();

				// For every esd contacted, we need to do the following:
            	for(Enumeration e = contactedEsds.elements(); e.hasMoreElements();) {

                	EsdContacted esdContacted = (EsdContacted)e.nextElement();

                	// As in the non-outbound loop, entries not acting on events are skipped and a
                	// null entry passes this check.
                	if(esdContacted != null && !esdContacted.getActOnEvents())
                	{
						continue;
					}

                	int esdId = esdContacted.getEsdId();
                	EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(new Integer(esdId));

                	if(esdContacted.getIsQueued())
                	{
                        if (rtdmLog.isEnabled(XDEBUG))
                            rtdmLog.debug(XDEBUG, "outboundContactDequeuedAll Decrement num waiting for ct: " + contactId + " CSQ:" + esdId);
                        // Waiting counts are decremented by the contact id string.
                        eIAQStats.decrementNumWaitingContacts(c.getICDContactIDStr());

						// Update time contact waited in this esd
						esdContacted.increaseTimeWaiting(currentTime-esdContacted.getLastTimeWaited());

						// incrementing the numdequeued val
						if((!esdContacted.getHandledThisContact() && cdEv.getReasonCode() == 1) ||
							(cdEv.getReasonCode() == 0))
						{
                            if (rtdmLog.isEnabled(XDEBUG))
                                rtdmLog.debug(XDEBUG, "outboundContactDequeuedAll Increment num dequeued for ct: " + contactId + " CSQ:" + esdId);
							// Unlike the non-outbound handler, reason code 3 does not count as
							// dequeued here; only code 0, or code 1 when this esd did not handle
							// the contact.
							eIAQStats.incrementNumDequeuedContacts();
						}
        				/* If contact has not been handled and has been disconnected, increase number of abandoned contacts for the esd.*/
						else if( (!cIAQStats.getIsHandled()) && (cIAQStats.getIsDisconnected()))
						{
							// Abandoned counted once per esd for an unhandled, disconnected
							// contact that did not meet the dequeued test.
							eIAQStats.incrementNumAbandonedContacts();
						}

        				/* Contact is no longer queued on the esd.*/
        				esdContacted.setIsQueued(false);
                	}

					int esdHandling = cIAQStats.getEsdHandling();

					// Same precedence as the non-outbound test: (not the handling esd and handled
					// or disconnected) or (reason code 3 and unhandled).
					if( (esdId != esdHandling) && (cIAQStats.getIsHandled() || cIAQStats.getIsDisconnected())
                                 || ((cdEv.getReasonCode() == 3  && ( !cIAQStats.getIsHandled())) ))
					{
							/* Increase number of completed contacts by 1. */
						eIAQStats.incrementNumCompletedContacts();

						eIAQStats.removeAssociatedContact(contactId);

						// Setting avgwaitduration and longest wait duration.
						long x = eIAQStats.getAvgWaitDuration();
						long y = esdContacted.getTimeWaiting();
						long z = eIAQStats.getNumCompletedContacts();
						// Same incremental mean as above, e.g. average 10, sample 16, count 3
						// gives 12.
						eIAQStats.setAvgWaitDuration(z==0L?y:x-(x-y)/z);

						// setting Longest Wait duration.
						long lngst = eIAQStats.getLongestWaitDuration();
						eIAQStats.setLongestWaitDuration(y > lngst ? y : lngst);
					}
				}	// for loop. contacted esds for an outbound contact.

                // Reason code 3 with an unhandled contact marks it as having been queued, provided
                // it reached at least one esd.
                if(contactedEsds.size() > 0)
                {
                    if (cdEv.getReasonCode() == 3  && ( !cIAQStats.getIsHandled()))
                    {
                        if (rtdmLog.isEnabled(DEBUG))
                        {
                            rtdmLog.debug("outboundContactDequeuedAll - setting was queued to true");
                        }
                        cIAQStats.setWasQueued(true);
                    }
                }
			}

        }   // Try block ends
        catch(Exception e) {
            // Exceptions are swallowed after logging, so a caller such as contactDequeuedAll
            // continues normally.
            rtdmLog.debug("outboundContactDequeuedAll - exception while processing event", e);
        }
    }

    /**
     * Handles a contact being offered to a resource; CTI-port presentations create or refresh the
     * contact entry, while agent presentations of types 2 and 3 record the resource and bump its
     * presented counts.
     */
    @Override
    public synchronized void contactPresented(ContactEvent event)
    {
		// This routing runs outside the try block, so an exception from the outbound check or
		// handler is not caught here.
		if(isOBContactEvent(event))
		{
			outboundContactPresented(event);
            return;
		}
        try
        {
            long currentTime = event.getTime().getTime();
            ContactPresentedEvent cpEv = (ContactPresentedEvent)event;
            Contact c = cpEv.getContact();
            int contactId = c.getICDContactID();
            int esdId = cpEv.getESDId();
            // For a CTI port the event carries the resource as a String, otherwise as a Resource
            // whose id is used; the matching cast is chosen from this flag.
            boolean isRsrcCTIPort = isResourceCTIPort(event);
            String rsrcStr = isRsrcCTIPort? (String)cpEv.getResource() :
                ((Resource)cpEv.getResource()).getID();

            rtdmLog.debug("contactPresented - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: "
                    + esdId + " Contact Type:"+getContactClass(event.getContactType()));

            // Every path in this CTI-port branch returns, so code after it always deals with a
            // Resource.
            if(isRsrcCTIPort)
            {
                if(cpEv.getContactType() != 0)
                {
                        rtdmLog.debug("Ignoring contactPresented - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: "
                                + esdId + " Contact Type:"+getContactClass(event.getContactType())
                                + " because resource is CTI port and contact type is not IAQ");
                        return;
                }
                {
                   // First presentation at a CTI port creates the contact entry stamped with the
                   // event time and returns.
                   if(contactIAQTable.get(new Integer(contactId)) == null)
                   {
                       rtdmLog.debug("Adding contact: " + contactId + " to table");
                       ContactIAQStats newIAQStats =  new ContactIAQStats(contactId, currentTime);
                       contactIAQTable.put(new Integer(contactId), newIAQStats);

                       return;
                   }
                   else
                   {
                        ContactIAQStats cIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(contactId));

			Vector vObj = cIAQStats.getConfToRPData();
			// A consult contact completed at a CTI port is re-presented in place of the original:
			// the synthesized event keeps the resource, type, consult call id and redirect flag,
			// passes -1 as esd, and copies calling and last-redirect numbers when the app contact
			// exists.
			Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(vObj,contactIAQTable);
                        if(consultCt != null)
                        {
                            rtdmLog.debug("Manually posting contactPresented - Orig. Contact: " + contactId + " with Consult Contact: "
                                    + consultCt.getICDContactID());
                            CallContact appContact = (CallContact)consultCt.getAppContact();

                            CallEventData ced = new CallEventData();
                            if (appContact != null)
                            {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                            ContactPresentedEvent newEv = new ContactPresentedEvent(consultCt, cpEv.getResource(),
                                                                                cpEv.getContactType(), cpEv.getConsultCallID(), -1, cpEv.getIsRedirectFromWF(), ced);

                            contactPresented(newEv);
		                    return;
                        }
                        else
                        {
                            ContactIAQStats cStats = (ContactIAQStats)contactIAQTable.get(new Integer(contactId));
                            // A repeat presentation records when the contact reached the CTI port;
                            // a redirect clears its contacted esds, and a contact never marked
                            // queued has its creation time moved to this moment.
                            cStats.setTimePresentedToCtiPort(currentTime);
                            if( cpEv.getIsRedirectFromWF() )
                            {
                                rtdmLog.debug("removing all contacted esds");
                                cStats.removeAllContactedEsds();
                            }
                            if(!cStats.getWasQueued() )
                            {
                                rtdmLog.debug("Setting time created in contactPresented");
                                cStats.setTimeCreated(cStats.getTimePresentedToCtiPort());
                            }
                            rtdmLog.debug("Ignoring contactPresented - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: "
                                    + esdId + " Contact Type:"+getContactClass(event.getContactType())
                                    + " because contact already exist");
                            return;
                        }
                   }
                }
            }

            // Safe to cast here because CTI-port events have all returned above.
            Resource r = (Resource)cpEv.getResource();

            // Types other than 2 and 3 are ignored unless they are type 1 with an originator known
            // to RsrcMgr, which are tracked in contactNONIAQTable.
            if(!(cpEv.getContactType() == 2 ||
                        cpEv.getContactType() == 3))
            {
                if(cpEv.getContactType() == 1)
                {
                    if (cpEv.getOriginatorId() != null
                            && RsrcMgr.instance().getResource(cpEv.getOriginatorId()) != null)
                    {
                            rtdmLog.debug("contactPresented - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: "
                                    + esdId + " Contact Type:"+getContactClass(event.getContactType())
                                    + ".Adding to contactNONIAQTable. Originator is: " + cpEv.getOriginatorId());
                            ContactIAQStats newNONIAQStats =  new ContactIAQStats(contactId, currentTime);
                            contactNONIAQTable.put(new Integer(contactId), newNONIAQStats);
                            newNONIAQStats.addResourcePresented(rsrcStr);
                            // Extension type 1 is treated as the primary extension; any other type
                            // marks the contact as on a secondary line of this agent.
                            if(r.getContactExtType(contactId) != 1)
                            {
                                rtdmLog.debug("contactPresented - on Secondary Line to Resource:" + rsrcStr);
                                newNONIAQStats.setContactOnSecLine(true);
                                newNONIAQStats.addContactOnSecLineAgents(r.getID());
                            }
                            return;
                    }
                }
                rtdmLog.debug("Ignoring contactPresented - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: "
                        + esdId + " Contact Type:"+getContactClass(event.getContactType())
                        + " because contact type is not applicable. Originator is" + cpEv.getOriginatorId());
                return;
            }

            // An existing entry may already have been handled or already presented to this
            // resource; both cases end processing before any counts change.
            ContactIAQStats cIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(contactId));
            if(cIAQStats != null)
            {
                if(cIAQStats.getIsHandled())
                {
					Vector vObj = cIAQStats.getConfToRPData();
					// For a handled contact whose consult completed at a CTI port, the consult
					// contact is presented instead with esd -1 and the redirect flag false.
					Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(vObj,contactIAQTable);
                    if(consultCt != null)
                    {
                        rtdmLog.debug("Manually posting contactPresented - Orig. Contact: " + contactId + " with Consult Contact: "
                                + consultCt.getICDContactID());
                        CallContact appContact = (CallContact)consultCt.getAppContact();

                        CallEventData ced = new CallEventData();
                        if (appContact != null)
                        {
                            ced.setCallingDevice(appContact.getCallingNumber());
                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                        }
                        ContactPresentedEvent newEv = new ContactPresentedEvent(consultCt, r,
                                                   cpEv.getContactType(), cpEv.getConsultCallID(), -1, false, ced);
                        contactPresented(newEv);
                        return;
                    }
                }
                // A duplicate presentation to the same resource is ignored, so resource presented
                // counts rise once per contact and resource.
                if(cIAQStats.isResourcePresented(rsrcStr))
                {
                        rtdmLog.debug("ContactPresented event for contact: " + contactId + " being ignored by ICD_RTDM");
                        return;
                }
            }
            if (isRsrcCTIPort && (cpEv.getContactType() == 0) )
            {
                ContactIAQStats newIAQStats =  new ContactIAQStats(contactId, currentTime);
                contactIAQTable.put(new Integer(contactId), newIAQStats);
                return;
            }

            // Type 2 updates the existing entry and bumps the resource's presented and
            // associated-presented counts if the resource is tracked.
            if(cpEv.getContactType() == 2)
            {
                cIAQStats.setIsPresented(true);
                cIAQStats.addResourcePresented(rsrcStr);
                ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(rsrcStr);
                if(rIAQStats != null)
                {
                    rIAQStats.incrementNumPresentedContacts();
                    rIAQStats.incrementNumPresentedAssociatedContacts();
                }
            }
            else if(cpEv.getContactType() == 3)
            {
                // Type 3 always starts a fresh entry, replacing any earlier stats for this contact
                // id.
                ContactIAQStats newIAQStats =  new ContactIAQStats(contactId, currentTime);
                contactIAQTable.put(new Integer(contactId), newIAQStats);

                newIAQStats.setIsPresented(true);
                newIAQStats.addResourcePresented(rsrcStr);
                // The presented resource is also recorded as the secondary presentation target.
                newIAQStats.setResourcePresentedSecondary(rsrcStr);
                // Presented counts are only increased when the contact is on the resource's primary extension
                if(r.getContactExtType(contactId) == 1)
                {
                    // Counts are bumped only for a tracked resource; untracked resources are
                    // skipped.
                    ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(rsrcStr);
                    if(rIAQStats != null)
                    {
                        rIAQStats.incrementNumPresentedContacts();
                        rIAQStats.incrementNumPresentedAssociatedContacts();
                    }
                }
                else
                {
                    // Secondary-line presentations record the agent but leave resource counts
                    // unchanged.
                    rtdmLog.debug("contactPresented - on Secondary Line to Resource:" + rsrcStr);
                    newIAQStats.setContactOnSecLine(true);
                    newIAQStats.addContactOnSecLineAgents(r.getID());
                }
            }
        } // try ends
        catch(Exception e) {
            // Any failure, such as a cast or a missing entry, is logged at debug and the event is
            // dropped.
            rtdmLog.debug("contactPresented - exception while processing event", e);
        }
    }

}
