/*
 * Keeps real-time statistics per resource, per ESD and per contact in three tables, and updates
 * them when a contact is disconnected from a resource. The handler works out the resource id and
 * skips events for contacts not in the contact table, for secondary-line agents and for CTI ports.
 * Events that belong to a consult conference contact are sent on by building a new event for that
 * contact and calling the handler again with the consult flag set. For type 0 contacts connected
 * to the resource, it closes open talk and hold time, updates counters, running averages and
 * longest values, and removes the contact–resource link. Type 3 and other contact types only lower
 * presented counts.
 */
package com.cisco.wf.reporting;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Both event handlers shown are synchronized on the instance, so the handler's calls to itself and
 * to contactDisconnected run under the same monitor, which Java lets a thread enter again.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener,
        EsdListener, RsrcListener, OutboundListener, LogLevels,  
        LogRealTimeFailures, Mnemonics, DataStructureMonitor
{
    /**
     * Shared static logger for all instances; every skipped event and failure in the handler is
     * logged at debug level only.
     */
    private static Log rtdmLog = Log.getLog("ICD_RTDM");

    // ResourceIAQTable - resource id->ResourceIAQ stats
    private Hashtable resourceIAQTable = new Hashtable();

    // ESDIAQTable - EsdId->ESDIAQ stats
    private Hashtable esdIAQTable = new Hashtable();

    // ContactIAQTable - ICD contact id->ContactIAQ stats
    private Hashtable contactIAQTable = new Hashtable();

    // Handle contact-resource disconnected

    private synchronized void contactRsrcDisconnected(ContactEvent event, boolean processConsultEv)
    {

        // Handles one contact-resource disconnect, and processConsultEv is true only when the
        // handler calls itself for a consult conference contact. Any exception, including a failed
        // cast or a missing table entry, is caught at the end, so the event is dropped part-way
        // with no rethrow.
        try
        {

            // Durations below are measured up to the event's own timestamp, not to the time it is
            // processed.
            long currentTime = event.getTime().getTime();

            // The caller must pass a ContactRsrcDisconnectedEvent; any other ContactEvent fails
            // this cast and lands in the catch block.
            ContactRsrcDisconnectedEvent crdEv = (ContactRsrcDisconnectedEvent)event;
            Contact c = crdEv.getContact();
            int contactId = c.getICDContactID();

            boolean isRsrcCTIPort = isResourceCTIPort(event);
            Object obj = crdEv.getResource();
            String resourceId = null;

            // A CTI port, or any resource object that is not a Resource, is taken to be the id
            // string itself. A null resource also takes this branch and casts to a null id, which
            // the check below rejects.
            if ((isRsrcCTIPort) || (!(obj instanceof Resource)))
            {
                resourceId = (String)obj;
            }
            else
            {
                resourceId = ((Resource)obj).getID();
            }

            // Placed after resolving the id because casting null to String does not throw, so this
            // is where a missing resource stops processing.
            if (obj == null)
            {
                rtdmLog.debug("Ignoring contactRsrcDisconnected - contact: " +
                              contactId + " Contact Type:"+getContactClass(crdEv.getContactType())  +
                              " because resource is null");
                return;
            }

            rtdmLog.debug("rsrcDisconnected - contact: " + contactId +
                          ", resource: " + resourceId + " Contact Type:"+getContactClass(event.getContactType()));

            // This contact may or may not be tracked by IAQ stats
            ContactIAQStats cIAQStats = (ContactIAQStats)contactIAQTable.get(
                                            new Integer(contactId));
            // Contacts with no IAQ stats entry are not tracked, so nothing is updated for them.
            if (cIAQStats == null)
            {
                rtdmLog.debug("Ignoring contactRsrcDisconnected - contact: " +
                              contactId + ", resource: " + resourceId + " Contact Type:"+getContactClass(crdEv.getContactType())  + 
                              " because contact does not exist in table");
                return;
            }

            // An agent on the contact's secondary line is only removed from that list. Talk time,
            // counters and averages stay unchanged.
            if ((isRsrcCTIPort == false) &&
                    (cIAQStats.isContactOnSecLine() &&
                     cIAQStats.isContactOnSecLineAgents(resourceId)))
            {

                // Simply remove resource from the list and ignore this event
                rtdmLog.debug("Ignoring contactRsrcDisconnected - contact: " +
                              contactId + ", resource: " + resourceId + " Contact Type:"+getContactClass(crdEv.getContactType())  + 
                              " because contact on Sec Line");

                cIAQStats.removeContactOnSecLineAgents(resourceId);
                return;
            }

            // Same handling when the agent is on the secondary-line list, whatever
            // isContactOnSecLine reports: the agent is removed and the event goes no further.
            if ((isRsrcCTIPort == false) &&
                    (cIAQStats.isContactOnSecLineAgents(resourceId)))
            {

                // Simply remove resource from the list and ignore this event
                rtdmLog.debug("Ignoring contactRsrcDisconnected - contact: " +
                              contactId + ", resource: " + resourceId + " Contact Type:"+getContactClass(crdEv.getContactType())  + 
                              " because contact on Resource's Sec Line");

                cIAQStats.removeContactOnSecLineAgents(resourceId);
                return;
            }

            // If resource is a CTI port, check for a consultative conference contact
            if (isRsrcCTIPort)
            {
                // A CTI port disconnect counts only if it ends a consultative conference to a
                // route point. In that case the statistics belong to the consult contact, not to
                // this one.
                Contact consultCt =
                    findConsultConfToRPContact(
                        cIAQStats.getConfToRPData(), resourceId);
                if (consultCt != null)
                {
                    rtdmLog.debug("RsrcDisconnected, resource is CTI port: " +
                                  resourceId +
                                  " and ConsultConfToRPContact is not null");

                    // Make sure that the CTI port is still valid
                    ConfToRPData confdat =
                        getConfToRPDataForCTIPort(
                            cIAQStats.getConfToRPData(), resourceId);
                    // The consult event is posted only while conference data still exists for this
                    // port. Otherwise the method falls through and the event is skipped.
                    if (confdat != null)
                    {

                        // Create a new event and call contactRsrcDisconnected from within again
                        rtdmLog.debug("Manually posting " +
                                      "contactRsrcDisconnected - Orig. Contact: " +
                                      contactId +
                                      " with Consult Contact: " +
                                      consultCt.getICDContactID());
                        // Builds the same disconnect for the consult contact, keeping the original
                        // resource object and contact type.
                        ContactRsrcDisconnectedEvent newEv =
                            new ContactRsrcDisconnectedEvent(consultCt,
                                                             crdEv.getResource(),
                                                             crdEv.getContactType());
                        // Passing true lets the consult contact get past the processConsultEv
                        // check that would otherwise skip it.
                        contactRsrcDisconnected(newEv, true);
                        // Read after the nested call, so it sees any changes made there. The flag
                        // is cleared before contactDisconnected is called for the consult contact.
                        ContactIAQStats consultIAQStats = 
                               (ContactIAQStats)contactIAQTable.get(new Integer(consultCt.getICDContactID()));
                        if (consultIAQStats != null)
                        {
                        	consultIAQStats.setIsConfToRPContact(false);
    	                    rtdmLog.debug("Manually posting " +
    	                                  "ContactDisconnected - Orig. Contact:" +
    	                                  contactId +
    	                                  " with consult contact: " +
    	                                  consultCt.getICDContactID());
                            contactDisconnected(new ContactDisconnectedEvent(consultCt, crdEv.getContactType()));                      		
                        }
                        // The original contact's own statistics are not updated for this CTI port
                        // event.
                        return;
                    }
                }

                // A CTI port with no matching consult conference is not counted in resource
                // statistics.
                rtdmLog.debug("Ignoring contactRsrcDisconnected - contact: " +
                              contactId + ", resource: " + resourceId + " Contact Type:"+getContactClass(crdEv.getContactType())  + 
                              " because resource is a CTI port");
                return;
            }

            // Resource is an agent or FK
            Object r = crdEv.getResource();

            // If the contact type is neither 0 nor 3, it is not applicable here
            if ((crdEv.getContactType() != 0) &&
                    (crdEv.getContactType() != 3))
            {
                // Check if we need to change the number of presented associated contacts
                if ((isRsrcCTIPort == false) &&
                        (resourceId.equals(cIAQStats.getResourcePresentedSecondary())))
                {
                    // For contact types other than 0 and 3, the only effect is undoing the
                    // "presented as secondary" count. Clearing the marker stops a later disconnect
                    // from this resource from decrementing twice.
                    rtdmLog.debug("contactRsrcDisconnected - contact: " + contactId +
                                  ", resource: " + resourceId + " Contact Type:"+getContactClass(event.getContactType())  + 
                                  " decrementNumPresentedAssociatedContacts");
                    ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(resourceId);
                    rIAQStats.decrementNumPresentedAssociatedContacts();
                    cIAQStats.setResourcePresentedSecondary(null);
                }

                // Reached for types other than 0 and 3 whether or not a decrement took place.
                rtdmLog.debug("Ignoring contactRsrcDisconnected - contact: " +
                              contactId + ", resource: " + resourceId + " Contact Type:"+getContactClass(event.getContactType())  + 
                              " because contact type is not applicable");
                return;
            }

            // If the call was consult (for conf. to resource) and method is not called
            // by consultative conf drop, just return without doing anything.
            if ((cIAQStats.getIsConfToRPContact()) && (!processConsultEv))
            {
                // Consult conference contacts are handled only through the nested call from the
                // original contact's event, so a direct event for one is dropped here.
                rtdmLog.debug("Ignoring contactRsrcDisconnected - contact: " +
                              contactId + ", resource: " + resourceId + " Contact Type:"+getContactClass(event.getContactType())  + 
                              " because contact is a consult ct and processConsultEv flag is false");
                return;
            }

            // Resource is an agent or FK.
            // See if there is a consult-conference available for this contact
            Contact consultCt =
                findConsultConfToRPContact(cIAQStats.getConfToRPData(),
                                           resourceId);
            // For an agent resource, a consult contact on the conference moves all processing to
            // that contact, and the original contact is left as it is.
            if (consultCt != null)
            {

                // Form a new event and go through contactRsrcDisconnected again
                rtdmLog.debug("Manually posting contactRsrcDisconnected - " +
                              "Orig. Contact: " + contactId +
                              " with Consult Contact: " +
                              consultCt.getICDContactID());
                ContactRsrcDisconnectedEvent newEv =
                    new ContactRsrcDisconnectedEvent(consultCt, r, 
                     crdEv.getContactType()) ;
                // Processing of the original contact ends once the consult contact's event has
                // been handled.
                contactRsrcDisconnected(newEv, true);
                return;
            }

            // ConfToRP Data NOT present.
            ResourceIAQStats rIAQStats =  (ResourceIAQStats)resourceIAQTable.get(resourceId);

            // Type 3 contacts only lower the presented count and record no durations.
            if (crdEv.getContactType()  == 3)
            {
                rIAQStats.decrementNumPresentedAssociatedContacts();        
                return;                
            }
            
            // Only contact type 0 is processed further
            if (crdEv.getContactType()  != 0 ) return;

            // If the contact is connected to this resource,
            // update all data structures
            ContactConnected cc = rIAQStats.getContactConnected(contactId);
            // A connected contact means the resource handled it; without a connection the contact
            // was only presented (see the else branch).
            if (cc != null)
            {

                // Contact-level talk time is added only when this resource was in the talking list
                // and its removal leaves no other talker. Example: two agents talking, the first
                // leaves and nothing is added; when the second leaves, the interval since the last
                // talk time is added.
                if (cIAQStats.removeTalkingResource(resourceId) && cIAQStats.isTalkingResourcesEmpty())
                {
                    cIAQStats.increaseTalkDuration(
                        currentTime - cIAQStats.getLastTalkTime());
                }

                // The completed count is raised first, so the averages below divide by the count
                // that includes this contact.
                rIAQStats.incrementNumCompletedContacts();
                rIAQStats.decrementNumPresentedAssociatedContacts();
                rIAQStats.decrementNumHandledAssociatedContacts();

                // Closes whichever interval is still open, talking or held, so the contact's
                // totals run up to the event time.
                if (cc.getIsTalking())
                {
                    cc.increaseTalkDuration(
                        currentTime - cc.getLastTimeTalked());
                }
                else if (cc.getIsHeld())
                {
                    cc.increaseHoldDuration(
                        currentTime - cc.getLastTimeHeld());
                }

                // Talk Duration
                long x = rIAQStats.getAvgTalkDuration();
                long y = cc.getTalkDuration();
                long z = rIAQStats.getNumCompletedContacts();
                // Incremental mean: new = old − (old − sample)/n. Example: average 60, sample 90,
                // n 3 gives 60 − (−30/3) = 70. With n 1 the result equals the sample, and long
                // division truncates toward zero.
                rIAQStats.setAvgTalkDuration(x - ((x - y) / z));
                long lngst = rIAQStats.getLongestTalkDuration();
                // Keeps the larger of the stored longest talk and this contact's talk total.
                rIAQStats.setLongestTalkDuration((y > lngst) ? y : lngst);

                // Hold Duration
                long x1 = rIAQStats.getAvgHoldDuration();
                long y1 = cc.getHoldDuration();
                long z1 = rIAQStats.getNumCompletedContacts();
                // Same incremental mean for hold time, with the same n as the talk average.
                rIAQStats.setAvgHoldDuration(x1 - ((x1 - y1) / z1));
                long lngst1 = rIAQStats.getLongestHoldDuration();
                rIAQStats.setLongestHoldDuration((y1 > lngst1) ? y1 : lngst1);

                // The link is removed on both sides so that neither table still points to the
                // other for this resource.
                rIAQStats.removeContactConnected(contactId);
                cIAQStats.removeResourceConnected(resourceId);

               // confToRP marks that this resource was the conferencing resource of an inbound
               // conference-to-route-point entry. confdat keeps the matching entry for the ESD
               // wait lookup below.
               boolean confToRP = false;
                ConfToRPData confdat = null;

                if (cIAQStats.getInboundConfToRPC2Call()) {
                    Vector vectcofDat = cIAQStats.getInboundConfToRPC2Data();
                    Enumeration e = vectcofDat.elements();
                    while (e.hasMoreElements()) {
                        confdat = (ConfToRPData) e.nextElement();
                        // Matches only the entry whose conferencing resource is this one and whose
                        // one-time flag is still set.
                        if (resourceId.equals(confdat.getConferencingRsrc()) && confdat.getProcessConferencingRsrcDisc()) {
                            confToRP = true;
                            rtdmLog.debug("contactRsrcDisconnected contact:"+contactId+" received for rsrc in InboundConfToRPC2Data");
                            // Clearing the flag means a repeated disconnect for the same resource
                            // does not add the conference talk time twice.
                            confdat.setProcessConferencingRsrcDisc(false); // Only do Once
                            break;
                        }
                    }
                    // Adds the time since the conference's last talk start only when an entry
                    // matched.
                    if (confToRP) 
                       cIAQStats.increaseInbCnfToRPC2TalkDuration(
                           currentTime - cIAQStats.getInbCnfToRPC2lastTalkTime()); 
                }

                // Does this contact correspond to an ESD?
                if (cc.getEsdHandling() != null)
                {
                    // A non-null ESD id means the contact reached this resource through that ESD,
                    // so the ESD statistics are updated as well.
                    int esdId = cc.getEsdHandling().intValue();
                    EsdIAQStats eIAQStats =
                        (EsdIAQStats)esdIAQTable.get(new Integer(esdId));

                    // See if ESD IAQ tables have a corresponding entry
                    if ((eIAQStats != null) &&
                            (eIAQStats.isContactAssociated(contactId)||confToRP))
                    {
                        // The wait and talk averages use different counters, completed and
                        // completed-handled, and both are raised before the averages are computed.
                        eIAQStats.incrementNumCompletedContacts();
                        eIAQStats.incrementNumCompletedHandledContacts();

                        long x2 = eIAQStats.getAvgTalkDuration();
                        long y2 = cc.getTalkDuration();
                        long z2 = eIAQStats.getNumCompletedHandledContacts();

                        // The same incremental mean as above. The zero guard takes the sample as
                        // the average when the counter reads 0.
                        eIAQStats.setAvgTalkDuration((z2 == 0) ? y2 : x2 -
                                                     ((x2 - y2) / z2));
                        long lngst2 = eIAQStats.getLongestTalkDuration();
                        eIAQStats.setLongestTalkDuration((y2 > lngst2) ? y2 : lngst2);
                        EsdContacted ec = null;

                        // The wait time of a conference-to-route-point leg comes from the
                        // conference entry, not from the contact's own ESD record.
                        if ((confToRP) 
                            && (confdat != null)) 
                        {                    
                            ec = confdat.getContactedEsd(esdId);
                        } 
                        else
                        {
                            ec = cIAQStats.getContactedEsd(esdId);
                        }

                        long x3 = eIAQStats.getAvgWaitDuration();
                        // Assumes an EsdContacted record exists for this ESD. A missing one throws
                        // here and the rest of the update is skipped.
                        long y3 = ec.getTimeWaiting();
                        long z3 = eIAQStats.getNumCompletedContacts();

                        eIAQStats.setAvgWaitDuration((z3 == 0) ? y3 : x3 -
                                                     ((x3 - y3) / z3));
                        long lngst3 = eIAQStats.getLongestWaitDuration();  
                        eIAQStats.setLongestWaitDuration((y3 > lngst3) ? y3 : lngst3);

                        // The ESD link is kept for conference legs so that the original contact
                        // can still be matched to the ESD later.
                        if (!confToRP) {       	
                          eIAQStats.removeAssociatedContact(contactId);
                      }
                    }
                }
                // A consult contact's disconnect is posted here once its resource statistics are
                // updated. Clearing the flag first keeps it from being processed as a consult
                // again.
                if (cIAQStats.getIsConfToRPContact()) {
                	cIAQStats.setIsConfToRPContact(false);
                	rtdmLog.debug("Manually posting ContactDisconnected for contact:"+contactId);
                	contactDisconnected(new ContactDisconnectedEvent(c, crdEv.getContactType()));    		 
                }

            }
            else
            {

                // Contact is not connected to this resource
                if (cIAQStats.getIgnoreRsrcDisconnected() == false)
                {
                    // A presented contact that never connected only lowers the presented count,
                    // unless the contact asked for resource disconnects to be ignored.
                    rIAQStats.decrementNumPresentedAssociatedContacts();
                    rtdmLog.debug("contactRsrcDisconnected - Orig. Contact: " +
                                  contactId +
                                  " decremeting NumPresentedAssoc. ct and returning");
                }
                else
                {
                    rtdmLog.debug("contactRsrcDisconnected - Orig. Contact: " +
                                  contactId +
                                  ",  ignoreRsrcDisconnected=true. Returning.");
                }
                return;
            }

        }
        catch (Exception e)
        {
            // Failures are logged with the exception and then dropped; changes already made to the
            // tables before the failure are kept.
            rtdmLog.debug(
                "contactRsrcDisconnected - exception while processing event",
                e);
        }

    } // contactRsrcDisconnected


    // Handle outboud call disconnected

    public synchronized void outboundContactRsrcDisconnected(ContactEvent event)
    {
        // Passes false as the second argument to the two-argument overload.
        outboundContactRsrcDisconnected(event, false);
    }

}  // class IAQRealTimeDataManager
