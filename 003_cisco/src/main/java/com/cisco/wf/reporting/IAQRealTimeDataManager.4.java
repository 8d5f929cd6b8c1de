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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
*  IAQRealTimeDataManager is responsible for taking the contact events
* and updating the ContactIAQStats and ESDIAQStats Tables.
*/
public final class IAQRealTimeDataManager implements Runnable,
        ContactListener, EsdListener, RsrcListener, OutboundListener,
        LogLevels, LogRealTimeFailures, Mnemonics,
        DataStructureMonitor {

    /**
     * This must be assigned before any event arrives. Every handler calls it, including its catch
     * block, so a null here escapes the handler.
     */
    private static Log rtdmLog = null;

    /**
     * Static, so it is shared by every instance of this class. Entries live only for the duration
     * of one outboundContactDequeuedAll call.
     */
    private static Set<Integer> undequeuedConfToRPContacts = new HashSet();
    /**
     * Stores resource statistics keyed by resource ID.
     */
    private Map<String, ResourceIAQStats> resourceIAQMap =
        new ConcurrentHashMap<String, ResourceIAQStats>();

    /**
     * Stores ESD statistics keyed by ESD ID.
     */
    private Map<Integer, EsdIAQStats> esdIAQTable =
        new ConcurrentHashMap<Integer, EsdIAQStats>();

    /**
     * Stores ContactIAQStats based on individual contact data
     */
    private Map<Integer, ContactIAQStats> contactIAQTable =
        new ConcurrentHashMap<Integer, ContactIAQStats>();

    /**
     * Stores ContactIAQStats for contacts that are not tracked as IAQ contacts
     */
    private Map<Integer, ContactIAQStats> contactNONIAQTable =
        new ConcurrentHashMap<Integer, ContactIAQStats>();

    /**
     * Interface method for reporting DequeuedAll contact events the RM/CM
     *
     * @param event The ContactDequeuedAllEvent
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(
                value= "BC_UNCONFIRMED_CAST",
                justification = "Cast to proper event")
    public synchronized void outboundContactDequeuedAll(ContactEvent event)
    {
        try
        {
            long currentTime = event.getTime().getTime();
            ContactDequeuedAllEvent cdEv = (ContactDequeuedAllEvent)
                ContactDequeuedAllEvent.class.cast(event);
            Contact c = cdEv.getContact();
            int contactId = c.getICDContactID();

            rtdmLog.debug("outboundContactDequeuedAll - contact: " + contactId
                + " Contact Type:"
                + getContactClass(event.getContactType()));

            // This local table shadows the contactIAQTable field, so outbound contacts are looked
            // up in and removed from the table returned by CampaignIAQStats, never from this
            // instance's table.
            Map<Integer, ContactIAQStats> contactIAQTable =
                    CampaignIAQStats.getContactIAQTable();

            /*
            * Only contact type 0 is processed
            */
            if(cdEv.getContactType() != 0)
            {
                rtdmLog.debug("Ignoring outboundContactDequeuedAll " +
                       "- contact: " + contactId + " Contact Type:"
                        + getContactClass(event.getContactType()) +
                        " because contact type is not applicable");
                return;
            }
            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            if(cIAQStats == null)
            {
                rtdmLog.debug("Ignoring outboundContactDequeuedAll - contact: " + contactId +
                   " since contact does not exist in contact table");
                return;
            }

            /*
             * While the conference legs of this contact are examined, the
             * contact is kept in undequeuedConfToRPContacts.
             */
            Vector consultConfData = cIAQStats.getConfToRPData();

            if(consultConfData.size() == 0)
            {
                rtdmLog.debug("outboundContactDequeuedAll - "
                    + "Contact: " + contactId + " ConfToRPData size is 0");
            }
            else
            {
                // The contact id is held in the shared set only while its consult conference legs
                // are searched. Both exits of this branch remove it again.
                undequeuedConfToRPContacts.add(contactId);

                Contact consultCt =
                    findNotDequeuedAllConsultConfToRPContact(consultConfData,
                        contactIAQTable);

                /**
                * If a consult conference leg has not been dequeued yet,
                * manually post a DequeuedAll event for it and stop here.
                */
                if(consultCt != null)
                {
                    // The original is marked dequeued before the consult leg's event is posted, so
                    // it is already flagged while that event is handled. Its own ESD statistics
                    // are left untouched on this path.
                    cIAQStats.setIsDequeuedAll(true);
                    rtdmLog.debug("outboundContactDequeuedAll -- Manually posting"
                            + " ContactDequeuedAll - Orig. Contact: "
                            + contactId + " for Consult Contact:" +
                            consultCt.getICDContactID());
                    // The consult leg gets a synthetic DequeuedAll that reuses this event's reason
                    // code and contact type.
                    contactDequeuedAll(new ContactDequeuedAllEvent(consultCt,
                           cdEv.getReasonCode(),event.getContactType()));

                    if(cIAQStats.getIsDisconnected())
                    {
                        rtdmLog.debug("outboundContactDequeuedAll - "
                            + "removing contact: " + contactId + " from table");
                        // The entry is dropped only if the contact is already disconnected.
                        // Otherwise it stays so that later events can still find it.
                        contactIAQTable.remove(contactId);
                    }
                    undequeuedConfToRPContacts.remove(contactId);
                    return;
                }
                else
                {
                    undequeuedConfToRPContacts.remove(contactId);
                }
            }

            cIAQStats.setIsDequeuedAll(true);

            Vector contactedEsds = cIAQStats.getContactedEsds();
            Enumeration e = contactedEsds.elements();

            /**
            * Retrieve all ESDContacted for the contact and operate on
            * each contacted ESD separately
            */
            while(e.hasMoreElements())
            {
                EsdContacted esdContacted = (EsdContacted)e.nextElement();
                /*
                * skip contacted ESDs that do not act on events
                */
                if(esdContacted != null && esdContacted.getActOnEvents() ==
                														false)
                    continue;
                int esdId = esdContacted.getEsdId();
                EsdIAQStats eIAQStats = esdIAQTable.get(esdId);

                if(esdContacted.getIsQueued())
                {
                    // The guard avoids building the message string when XDEBUG is off.
                    if(rtdmLog.isEnabled(XDEBUG))
                    {
                        rtdmLog.debug(XDEBUG,
                            "outboundContactDequeuedAll Decrement num waiting for ct: "
                            + contactId + " CSQ:" + esdId
                        );
                    }

                    eIAQStats.decrementNumWaitingContacts(c.getICDContactIDStr());
                    // Event times are epoch milliseconds, so this adds the milliseconds spent
                    // queued since the last wait mark. Example: last mark 5000, event at 8000 adds
                    // 3000.
                    esdContacted.increaseTimeWaiting(
                            currentTime - esdContacted.getLastTimeWaited());
                    /*
                    * Contacts that were not handled on this ESD with reason
                    * code 1, and all contacts with reason code 0, count as
                    * dequeued. Otherwise a contact that was neither handled
                    * nor still connected counts as abandoned.
                    */
                    if((!esdContacted.getHandledThisContact() &&
                        (cdEv.getReasonCode() == 1)) ||
                        (cdEv.getReasonCode() == 0))
                    {

                        if(rtdmLog.isEnabled(XDEBUG))
                        {
                            rtdmLog.debug(XDEBUG,
                                "outboundContactDequeuedAll Increment num dequeued for ct: "
                                + contactId + " CSQ:" + esdId
                            );
                        }
                        eIAQStats.incrementNumDequeuedContacts();
                    }
                    else if((cIAQStats.getIsHandled() == false)
                    	&&  (cIAQStats.getIsDisconnected() == true))
                    {
                    	eIAQStats.incrementNumAbandonedContacts();
                    	eIAQStats.setCallAbandonedTime(contactId,currentTime);
                    }
                    // Clearing the queued flag makes the waiting count drop at most once per
                    // contacted ESD, even if DequeuedAll arrives again for the same contact.
                    esdContacted.setIsQueued(false);
                }

                int esdHandling = cIAQStats.getEsdHandling();

                // Java groups this as (A && B) || C. A completion is counted on an ESD other than
                // the handling one once the contact is handled or disconnected. With reason code 3
                // and no handling, it is counted on every acted-on ESD, including the handling
                // one.
                if((esdId != esdHandling) &&
                	(cIAQStats.getIsHandled() || cIAQStats.getIsDisconnected())
                	|| (cdEv.getReasonCode() == 3 && !cIAQStats.getIsHandled())
                )
                {
                	eIAQStats.incrementNumCompletedContacts();
                	rtdmLog.debug("outboundContactDequeuedAll calling removeAssociatedContact contactId="
                	    + contactId + ",esdId=" + esdId);
                	eIAQStats.removeAssociatedContact(contactId);

                    long x = eIAQStats.getAvgWaitDuration();
                    long y = esdContacted.getTimeWaiting();
                    long z = eIAQStats.getNumCompletedContacts();
                    // Running average updated in place, with z already counting this completion.
                    // Example: x=10, y=20, z=2 gives 10 - (10-20)/2 = 15. Integer division
                    // truncates toward zero, so the result can be off by up to one unit per
                    // update. When z is 0, the single wait y becomes the average.
                    eIAQStats.setAvgWaitDuration(
                        (z == 0) ? y : (x - ((x - y)/z)));

                    long lngst = eIAQStats.getLongestWaitDuration();
                    eIAQStats.setLongestWaitDuration(((y > lngst)? y : lngst));
                }

               // Published for every ESD that acts on events, whether or not any counter changed.
               publishAgentCSQStatistics(eIAQStats);

            }// end while

            /*
             * Ended with reason code 3 without being handled: mark the
             * contact as having been queued.
             */
            if(contactedEsds.size() >0 &&  ((cdEv.getReasonCode() == 3) && !cIAQStats.getIsHandled() ))
            {
                if(rtdmLog.isEnabled(DEBUG))
                    rtdmLog.debug("outboundContactDequeuedAll - setting was queued to true");
                cIAQStats.setWasQueued(true);
            }
        }
        catch (Exception e)
        {
            rtdmLog.debug("outboundContactDequeuedAll - exception while "
                + "processing event", e);
        }
    }

    /**
     * Interface method for reporting contactPresented contact events
     * the RM/CM. Updates the corresponding ContactIAQStats and
     * ResourceIAQStats objects.
     * Outbound contacts are processed in outboundContactPresented().
     *
     * @param event The ContactPresentedEvent
     */
    @Override
    public synchronized void contactPresented(ContactEvent event)
    {
        // Outbound events are routed away before any cast to ContactPresentedEvent.
        if(isOBContactEvent(event))
        {
            outboundContactPresented(event);
            return;
        }
        try
        {
            long currentTime = event.getTime().getTime();
            ContactPresentedEvent cpEv = getProperContactEventCastClass(
                 event, ContactPresentedEvent.class);

            Contact c = cpEv.getContact();
            int contactId = c.getICDContactID();
            int esdId = cpEv.getESDId();
            CallEventData callEventData=cpEv.getCallEventData();

            boolean isRsrcCTIPort = isResourceCTIPort(event);

            // For a CTI port the resource is a plain String. Otherwise it is a Resource whose ID
            // is used, so every map lookup below is keyed by a String.
            String rsrcStr = (isRsrcCTIPort) ? (String)cpEv.getResource() :
                ((Resource)cpEv.getResource()).getID();

            rtdmLog.debug("contactPresented - contact: " + contactId
                + ", resource: " + rsrcStr + ", ESD: " + esdId
                + " Contact Type:"
                + getContactClass(event.getContactType()));

            if(isRsrcCTIPort)
            {
                /*
                 * Only IAQ calls delivered to the CTI Port are processed.
                 */

                 if(cpEv.getContactType() != 0)
                 {
                     rtdmLog.debug("Ignoring contactPresented - contact: "
                         + contactId
                         + ", resource: " + rsrcStr + ", ESD: " + esdId
                         + " Contact Type:"
                         + getContactClass(event.getContactType()) +
                         " because resource is CTI port and contact type " +
                         "is not IAQ");
                     return;
                 }

                // The first presentation to the CTI port creates the entry with the event time as
                // its creation time.
                if(contactIAQTable.get(contactId) == null)
                {
                     rtdmLog.debug("Adding contact: " + contactId
                         + " to table");

                    ContactIAQStats newIAQStats =
                         new ContactIAQStats(contactId, currentTime);

                    contactIAQTable.put(contactId, newIAQStats);
                }
                else
                {
                    /**
                    * The contact already exists in the contactIAQTable.
                    * If a consult contact completed at the CTI port is
                    * found, post a contactPresented event for it.
                    */
                    ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
                    Contact consultCt =
                        findConsultConfToRPCompletedAtCTIPortContact(
                        cIAQStats.getConfToRPData(), contactIAQTable);
                    if(consultCt != null)
                    {
                        rtdmLog.debug("Manually posting contactPresented - "
                            + "Orig. Contact: " + contactId
                            + " with Consult Contact: "
                            + consultCt.getICDContactID());
                        CallContact appContact = (CallContact)consultCt.
                            getAppContact();
                        CallEventData ced = new CallEventData();
                        if(appContact != null)
                        {
                            ced.setCallingDevice(appContact.getCallingNumber());
                            ced.setLastRedirectDevice(
                                appContact.getLastRedirectedNumber());
                        }
                        // The synthetic event carries the consult contact, the same CTI port
                        // resource and redirect flag, and -1 in place of the ESD. Only the calling
                        // and last redirect numbers are copied into the new call data, and only
                        // when the consult contact has an application contact.
                        ContactPresentedEvent newEv = new ContactPresentedEvent(
                            consultCt, cpEv.getResource(),
                            cpEv.getContactType(),
                            cpEv.getConsultCallID(), -1, cpEv.getIsRedirectFromWF(), ced
                        );
                        // Intrinsic locks are reentrant, so this recursive call on the same thread
                        // re-enters the synchronized method without blocking.
                        contactPresented(newEv);
                    }
                    else
                    {
                    	 ContactIAQStats cStats = contactIAQTable.get(contactId);
                        cStats.setTimePresentedToCtiPort(currentTime);

                        /**
                        * A contact redirected from the workflow starts
                        * without the previously contacted ESDs.
                        */
                        if(cpEv.getIsRedirectFromWF())
                        {
							rtdmLog.debug("removing all contacted esds");
                            cStats.removeAllContactedEsds();
                        }

                        // A contact that was never queued takes its creation time from this CTI
                        // port presentation. A queued contact keeps its earlier creation time.
                        if(!(cStats.getWasQueued()))
                        {
							rtdmLog.debug("Setting time created in contactPresented");
                            cStats.setTimeCreated(cStats.getTimePresentedToCtiPort());
                        }

                        rtdmLog.debug("Ignoring contactPresented - contact: "
                            + contactId + ", resource: " + rsrcStr
                            + ", ESD: " + esdId
                            + " Contact Type:"
                            + getContactClass(event.getContactType()) +
                            " because contact already exist");
                        return;
                    }
                }
            }
            else // contact presented to a resource
            {
                Resource r = (Resource)cpEv.getResource();

                /*
                 * Contact types 2 and 3 and blind transferred call legs
                 * are tracked in the contactIAQTable.
                 */
                if(cpEv.getContactType() == 2 ||
                   cpEv.getContactType() == 3 ||
                   isBlindTransferredCallLeg(callEventData))
                {
                    ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
                    if(cIAQStats != null)
                    {
                    	 /**
                        * For a handled contact, if a consult contact
                        * completed at the CTI port is found, post a
                        * contactPresented event for it.
                        */
                        if(cIAQStats.getIsHandled())
                    	{
                            Contact consultCt =
                                findConsultConfToRPCompletedAtCTIPortContact(
                                cIAQStats.getConfToRPData(), contactIAQTable);
                            if(consultCt != null)
                            {
                                rtdmLog.debug("Manually posting contactPresented "
                                    + "- Orig. Contact: "
                                    + contactId + " with Consult Contact: "
                                    + consultCt.getICDContactID());
                                CallContact appContact = (CallContact)consultCt.
                                    getAppContact();
                                CallEventData ced = new CallEventData();
                                if(appContact != null)
                                {
                                    ced.setCallingDevice(appContact.getCallingNumber());
                                    ced.setLastRedirectDevice(
                                        appContact.getLastRedirectedNumber());
                                }
                                ContactPresentedEvent newEv = new ContactPresentedEvent(
                                    consultCt, r,
                                    cpEv.getContactType(),
                                    cpEv.getConsultCallID(), -1, false, ced
                                );
                                contactPresented(newEv);


                                return;
                            }
                    	}

                        /*
                         * The contact was already presented to this resource.
                         */
                        if(cIAQStats.isResourcePresented(rsrcStr))
                        {
                          rtdmLog.debug("ContactPresented event for contact: " +
                              contactId + " being ignored by ICD_RTDM");
                          return;
                        }
                    }

                    /*
                     * Create a contact stats entry for the contact.
                     */
                    if(isRsrcCTIPort &&
                        (cpEv.getContactType() == 0))
                    {
                        ContactIAQStats newIAQStats =
                            new ContactIAQStats(contactId, currentTime);

                        contactIAQTable.put(contactId, newIAQStats);

                        return;
                    }

                    // Type 2 updates the existing entry and does not create one. This branch
                    // expects that the contact was already recorded.
                    if(cpEv.getContactType() == 2)
                    {
                        /*
                         * Updates the existing entry.
                         */
                        cIAQStats.setIsPresented(true);
                        cIAQStats.addResourcePresented(rsrcStr);

                       rtdmLog.debug("ContactPresented event for contact: " +
                           contactId + " setting time first presented to " + "resource" + cpEv.getTime());

                        // Set on every new resource this type 2 contact is presented to, so it
                        // holds the latest such time.
                        cIAQStats.setTimeFirstPresentedToResource(
                                cpEv.getTime().getTime()
                        );

                        ResourceIAQStats rIAQStats =
                                resourceIAQMap.get(rsrcStr);

                        // A resource with no statistics entry is skipped without counting.
                        if(rIAQStats != null)
                        {
                            rIAQStats.incrementNumPresentedContacts();
                            rIAQStats.incrementNumPresentedAssociatedContacts();
                        }

                    }
                    else if(cpEv.getContactType() == 3)
                    {
                        /*
                         * Creates and inserts a new entry.
                         */

                        ContactIAQStats newIAQStats =
                            new ContactIAQStats(contactId, currentTime);

                        // This replaces any earlier entry for the same contact id with a fresh
                        // one.
                        contactIAQTable.put(contactId, newIAQStats);


                        newIAQStats.setIsPresented(true);
                        newIAQStats.addResourcePresented(rsrcStr);
                        newIAQStats.setResourcePresentedSecondary(rsrcStr);


                        /*
                         * On a primary extension the contact counts as
                         * presented to the resource.
                         */
                        if(r.getContactExtType(contactId) == 1)
                        {
                            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
                            if(rIAQStats != null)
                            {
                                rIAQStats.incrementNumPresentedContacts();
                                rIAQStats.incrementNumPresentedAssociatedContacts();
                            }
                        }
                        else
                        {
                          rtdmLog.debug("contactPresented - on Secondary Line " +
                            "to Resource:" + rsrcStr);
                          newIAQStats.setContactOnSecLine(true);
                          newIAQStats.addContactOnSecLineAgents(r.getID());
                        }
                    }
                    else if( isBlindTransferredCallLeg(callEventData) && cpEv.getContactType() == 0)
                    {

                    	ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
                    	if(rIAQStats != null)
                    	{
                    		//Blind transferred contacts on this resource
                    		rIAQStats.incrementNumPresentedContacts();
                            rIAQStats.incrementNumPresentedAssociatedContacts();
                    	}
                    }
                    return;

                }
                else if(cpEv.getContactType() == 1 && cpEv.getOriginatorId() != null
                        && RsrcMgr.instance().getResource(cpEv.getOriginatorId()) != null)
                {
					rtdmLog.debug("contactPresented - contact: " +
                        contactId + ", resource: " + rsrcStr +", ESD: " + esdId + " Contact Type:"
                        + getContactClass(event.getContactType()) +
                        ".Adding to contactNONIAQTable. Originator is: "
						+ cpEv.getOriginatorId());
					ContactIAQStats newNONIAQStats = new ContactIAQStats(contactId, currentTime);
					contactNONIAQTable.put(contactId, newNONIAQStats);
					newNONIAQStats.addResourcePresented(rsrcStr);

					if(r.getContactExtType(contactId) != 1)
					{
					  rtdmLog.debug("contactPresented - on Secondary Line " +
						"to Resource:" + rsrcStr);

					  newNONIAQStats.setContactOnSecLine(true);
					  newNONIAQStats.addContactOnSecLineAgents(r.getID());
					}

					return;
				}
				else
                {
				   rtdmLog.debug("Ignoring contactPresented - contact: " + contactId
                    + ", resource: " + rsrcStr + ", ESD: " + esdId
                    + " Contact Type:"
                    + getContactClass(event.getContactType()) +
                    " because contact type is not applicable. Originator is"
					+ cpEv.getOriginatorId());
				   return;
                }
            }
        }
        catch (Exception e)
        {
            rtdmLog.debug("contactPresented - exception while processing " +
                "event", e);
        }
    }

    /**
     * A null CallEventData counts as not blind transferred.
     */
    private boolean isBlindTransferredCallLeg(CallEventData callEventData){
    	return callEventData!=null && callEventData.isBlindTransferredCallLeg();
    }

}
