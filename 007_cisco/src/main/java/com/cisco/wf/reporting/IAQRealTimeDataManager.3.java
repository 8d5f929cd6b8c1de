/*
 * Tracks per-contact and per-ESD queue statistics by reacting to contact queued and dequeued
 * events. Outbound contacts get their per-contact records from the shared CampaignIAQStats table,
 * while inbound contacts use this instance's own table. Each handler takes the contact ID, ESD ID
 * and event time, looks up the contact's ContactIAQStats, then updates its EsdContacted or
 * AgentContacted entry and the waiting, dequeued and total counters of the matching EsdIAQStats.
 * When the contact is a dummy or is already marked handled, the handler instead builds a new event
 * for a consult contact from its ConfToRP data and feeds it back through an entry point. All
 * handlers are synchronized on the instance and catch and log exceptions at debug level, so
 * counters change one event at a time and failures stay inside the handler.
 */
package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactDequeuedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactQueuedEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The queue handlers keep the ESD counters in step with per-contact IsQueued flags: the waiting
 * count is raised when a contact first reaches an ESD or when its flag is false, and lowered only
 * when the flag is true, so repeated events of the same kind do not count twice.
 */
public final class IAQRealTimeDataManager
    implements Runnable, ContactListener, EsdListener, RsrcListener,
               OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics,
               DataStructureMonitor
{
    /**
     * One static logger is shared by every instance; XDEBUG messages are built only after an
     * isEnabled check, so their string concatenation costs nothing when that level is off.
     */
    private static Log rtdmLog = Log.getLog("ICD_RTDM");

    // Hashtable of Esd IAQ Stats, keyed by the ESD's integer ID
    private Hashtable esdIAQTable = new Hashtable();

    // Hashtable of Contact IAQ Stats, keyed by the contact's integer ID
    private Hashtable contactIAQTable = new Hashtable();

    /**
     * Resolves the contact in the campaign table and redirects dummy or handled contacts to a
     * consult contact. Otherwise it updates overall stats, keeps only contact type 0, clears
     * IsDequeuedAll, and records the queuing against either an agent or an ESD.
     */
    public synchronized void outboundContactQueued(ContactEvent event)
    {
       try {

            // Stored as lastTimeWaited when queuing starts, so the dequeued handlers can subtract
            // it from their own event time in the same unit.
            long currentTime = event.getTime().getTime();

            Contact c = ((ContactQueuedEvent)event).getContact();
            int contactId = c.getICDContactID();
            int esdId = ((ContactQueuedEvent)event).getESDId();
            String agentID = ((ContactQueuedEvent)event).getAgentID();
            // abr is true when the queue is not a CSQ; the contact is then tracked per agent ID
            // instead of per ESD ID, and the forged events below use the agent-based
            // ContactQueuedEvent constructor.
            boolean abr = !((ContactQueuedEvent)event).contactQInCSQ();
            String rsrcString = null; 

            if ( abr )
                rsrcString = ", Agent: " + agentID;
            else
                rsrcString = ", CSQ: " + esdId;

            rtdmLog.debug("outboundContactQueued - Contact: " + contactId + 
                       rsrcString + " Contact Type:" + getContactClass(event.getContactType() ));

            // Hides the instance field, so every lookup in this method goes to the campaign table,
            // including the lookups made by the recursive calls with forged events.
            Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();
            // May be null; the dummy check then is skipped and the code falls through to the
            // handled check below.
            ContactIAQStats cIAQStats = 
                (ContactIAQStats)contactIAQTable.get(new Integer(contactId) );

            // Check for retry type 3 -- the Dummy Contact scenario
            // The original contact may get set to IsHandled really quickly
            // and hence may be thought of as a handled contact getting requeued
            if ( (cIAQStats != null) && (cIAQStats.isDummyContact()) )
            {
                // Post the consult contact's Contact Queued Event as the original contact
                Vector consultConfData = cIAQStats.getConfToRPData();

                // Determine which consult contact has been requeued but not handled
                if (consultConfData.size() == 0)
                {
                    // This scenario should never happen     
                    rtdmLog.debug("outboundContactQueued - Contact: " + contactId 
                            + rsrcString + " Error: Contact is handled but has no consult contacts to RPs");
                    // Leaves all counters untouched when there is no consult contact to credit.
                    return;
                }
                // A null result leads to the ignore branch below; otherwise the queuing is
                // credited to this consult contact instead of the dummy original.
                Contact consultCt = findNotHandledConsultConfToRPContact(consultConfData, contactIAQTable);
                
                if (consultCt != null)
                {
                    rtdmLog.debug("outboundContactQueued -- Manually posting ContactQueued" +
                               " - Orig. Contact: "  + contactId + rsrcString + " Consult Contact:" + 
                               consultCt.getICDContactID() + " since orig ct is a dummy ct" );
                    /* forge the contactqueued event so it carries the consult contact */
                    if ( abr ) 
                    {
                         // For agent queues, the agent's numeric ID serves as the record ID of the
                         // forged event.
                         int recordId = RsrcMgr.instance().getResource(agentID).getNumericID();
                         CallContact appContact =  (CallContact) consultCt.getAppContact();

                         // The forged event carries the consult call's calling, called and
                         // last-redirect numbers; without an app contact the CallEventData stays
                         // as constructed.
                         CallEventData ced = new CallEventData();

                         if (appContact != null)
                         {
                             ced.setCallingDevice(appContact.getCallingNumber());
                             ced.setCalledDevice(appContact.getCalledNumber());
                             ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                         }
 
                         // Java monitors are reentrant, so this synchronized self-call proceeds
                         // and reprocesses the event from the top, now keyed by the consult
                         // contact's ID; the return keeps the original contact's entry from being
                         // changed as well.
                         outboundContactQueued( new ContactQueuedEvent( consultCt, agentID, recordId,
                                       event.getContactType(), ced ));

                         return;
                    }
                    // For CSQ queues, the ESD object's record ID is used instead of an agent ID.
                    int recordId = RsrcMgr.instance().getEsdObject(esdId).getRecordID();
                    CallContact appContact =  (CallContact) consultCt.getAppContact();

                    CallEventData ced = new CallEventData();

                    if (appContact != null)
                    {
                        ced.setCallingDevice(appContact.getCallingNumber());
                        ced.setCalledDevice(appContact.getCalledNumber());
                        ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                    }

                    // Same forwarding as the agent case, but through the ESD-based constructor.
                    outboundContactQueued( new ContactQueuedEvent( consultCt, esdId, recordId, 
                                  event.getContactType(), ced ));
                    return;
                }
                else
                {
                    // This scenario should never happen
                    rtdmLog.debug("Ignoring outboundContactQueued - Orig. Contact: " + contactId
                        + rsrcString + " Consult Contact: null");
                    // No consult contact was found, so the event is dropped without touching any
                    // statistics.
                    return;
                }
            }
           

            // if contact is handled then this could be a special scenario
            if ( cIAQStats == null )
                cIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(contactId) );

            // Unlike the dummy branch, this path also clears the original contact's IsDequeuedAll
            // flag before forwarding to the consult contact.
            if ( cIAQStats.getIsHandled() )
            {
                // Post the consult contact's Contact Queued Event as the original contact
                Vector consultConfData = cIAQStats.getConfToRPData();

                // Determine which consult contact has been requeued but not handled
                if (consultConfData.size() == 0)
                {
                    // For the ContactQueued Event, this is the anamolous scenario     
                    rtdmLog.debug("outboundContactQueued - Contact: " + contactId 
                            + rsrcString + " Error: Contact is handled but has no consult contacts to RPs");
                    return;
                }
                Contact consultCt = findNotHandledConsultConfToRPContact(consultConfData, contactIAQTable);
                
                if (consultCt != null) 
                {
                    // This's a retry type 2 as the original contact has not been dequeued
                    rtdmLog.debug("outboundContactQueued -- Manually setting the isDequeuedAll flag to" 
                               + " false for ct:" + contactId );
                    // Set before the forged event is posted, so the original's flag is already
                    // false while the consult contact is processed.
                    cIAQStats.setIsDequeuedAll( false ); 
                    rtdmLog.debug("outboundContactQueued -- Manually posting ContactQueued" +
                               " - Orig. Contact: "  + contactId + rsrcString + " Consult Contact:" + 
                               consultCt.getICDContactID() );
                    /* forge the contactqueued event so it carries the consult contact */
                    if ( abr )
                    {
                         int recordId = RsrcMgr.instance().getResource(agentID).getNumericID();
                         CallContact appContact =  (CallContact) consultCt.getAppContact();

                         CallEventData ced = new CallEventData();

                         if (appContact != null)
                         {
                             ced.setCallingDevice(appContact.getCallingNumber());
                             ced.setCalledDevice(appContact.getCalledNumber());
                             ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                         }

                         outboundContactQueued( new ContactQueuedEvent( consultCt, agentID, recordId,
                                       event.getContactType(), ced ));

                         return;
                    }
                    int recordId = RsrcMgr.instance().getEsdObject(esdId).getRecordID();
                    CallContact appContact =  (CallContact) consultCt.getAppContact();

                    CallEventData ced = new CallEventData();

                    if (appContact != null)
                    {
                        ced.setCallingDevice(appContact.getCallingNumber());
                        ced.setCalledDevice(appContact.getCalledNumber());
                        ced.setLastRedirectDevice(appContact.getLastRedirectedNumber()); 
                    }

                    outboundContactQueued( new ContactQueuedEvent( consultCt, esdId, recordId, 
                                  event.getContactType(), ced ));
                    return;
                }
                else
                {
                    // This scenario should never happen
                    rtdmLog.debug("Ignoring outboundContactQueued - Orig. Contact: " + contactId
                        + rsrcString + " Consult Contact: null");
                    return;
                }
            }

 
            // update the overall statistics
            updateOverallStats(event, currentTime, contactIAQTable);
 
            // Only contact type 0 reaches the per-agent and per-ESD updates.
            if (event.getContactType() != 0)
            {
                rtdmLog.debug("Ignoring outboundContactQueued - Contact: " + contactId
                    + rsrcString + " Contact Type: " + getContactClass(event.getContactType()) 
                    + " because contact type is not applicable");
                return;
            }

            // Reset the 'isDequeued' flag
            cIAQStats.setIsDequeuedAll( false );

            if ( abr )
            {
               // No ESD counters are kept for agents; only the AgentContacted entry on the contact
               // is updated.
               AgentContacted agtContacted = cIAQStats.getContactedAgent(agentID);
   
               if ( agtContacted == null )
               {
                    // The first queued event for an agent only records a new entry and returns;
                    // later events for the same agent take the flag path below.
                    cIAQStats.addContactedAgent(
                          new AgentContacted(agentID, false, currentTime));
                    return;
               }
   
               // An entry with ActOnEvents false absorbs every later queued event for that agent.
               if ( agtContacted.getActOnEvents() == false )
               {
                    // The specific agent is setup to ignore queuing - no mock 
                    // contact events anyway
                    return;
               }

               // Set the queued attribute for this agent
               if (agtContacted.getIsQueued() == false)
               {
                   // Set only on the false-to-true change, so a repeated queued event for an
                   // already queued agent keeps its first start time.
                   agtContacted.setLastTimeWaited(currentTime);
                   agtContacted.setIsQueued(true);
               }
               
            }
            else //abr == false
            {
             // Check if an EsdContacted object exists for this contact and Esd
             EsdContacted esdContacted = cIAQStats.getContactedEsd(esdId);
   
             // A known ESD means the contact is queuing again there; waiting goes up by one and
             // dequeued down by one, so an ESD with 3 waiting and 2 dequeued moves to 4 and 1.
             if ( esdContacted != null )
             {
                if ( esdContacted.getActOnEvents() == false )
                {
                     // The specific esd is setup to ignore queuing - no mock 
                     // contact events anyway
                     return;
                }
 
                // Guards against double counting when two queued events arrive with no dequeued
                // event between them.
                if (esdContacted.getIsQueued() == false)
                {
                    EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(new Integer(esdId));
                    if (rtdmLog.isEnabled(XDEBUG) )
                    {
                        rtdmLog.debug(XDEBUG,"outboundContactQueued: Increment num waiting for ct: " +
                            contactId + " CSQ:"+esdId);
                        rtdmLog.debug(XDEBUG,"outboundContactQueued: Decrement num dequeued for ct: " +
                            contactId + " CSQ:"+esdId);
                    }
                    // If the ESD is missing from esdIAQTable this throws before the flag is set,
                    // so the entry stays not queued.
                    eIAQStats.incrementNumWaitingContacts( c.getICDContactIDStr(), contactId);
                    eIAQStats.decrementNumDequeuedContacts();
 
                    // Start time for the wait that the dequeued handlers measure.
                    esdContacted.setLastTimeWaited(currentTime);
                    esdContacted.setIsQueued(true);
                }
             }
             else
             {
                 // Setup a new EsdContacted object for this contact and esd
                 cIAQStats.addContactedEsd(
                    new EsdContacted(esdId, true, currentTime));
                   
                 //Retrieve the Esd specific container to put the stuff there
                 EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(new Integer(esdId));
 
                 if (rtdmLog.isEnabled(XDEBUG) )
                 {
                     rtdmLog.debug(XDEBUG,"outboundContactQueued: Increment total cts for ct: " +
                         contactId + " CSQ:"+esdId);
                     rtdmLog.debug(XDEBUG,"outboundContactQueued: Increment num waiting for ct: " +
                            contactId + " CSQ:"+esdId);
                 }
                 // A first arrival counts as one new total contact and one new waiting contact,
                 // and the contact ID joins the ESD's associated contacts; the dequeued count is
                 // not changed because this contact was never dequeued there.
                 eIAQStats.incrementNumTotalContacts();
                 eIAQStats.incrementNumWaitingContacts( c.getICDContactIDStr(), contactId);
                 eIAQStats.addAssociatedContact( contactId );
             }
           }
       } catch (Exception e)
       {
           // Any failure, including a failed cast or a null lookup, ends handling of this one
           // event with a debug log.
           rtdmLog.debug("outboundContactQueued - exception while processing event", e);
       }
    }

    /**
     * Casts to ContactDequeuedEvent and sends outbound contacts to outboundContactDequeued. Other
     * contacts go to the private worker, which takes plain values so it does not depend on the
     * event type.
     */
    @Override
    public synchronized void contactDequeued(ContactEvent event) 
    {
       try 
       {

           ContactDequeuedEvent cdEv = (ContactDequeuedEvent)event;
           Contact c = cdEv.getContact();

           int contactId = c.getICDContactID();
           int esdId = cdEv.getESDId();

           // Routing happens before any lookup, so outbound contacts are resolved in the campaign
           // table and never in this instance's table.
           if ( isOBContactEvent(event) )
           {
               outboundContactDequeued(event);
               return;
           }

           contactDequeued( contactId, cdEv.getContactType(), c.getICDContactIDStr(), 
                            esdId, event.getTime().getTime() );
       } catch (Exception e) 
       {
           rtdmLog.debug("contactDequeued - exception while processing event", e);
       }
    }


    /**
     * Inbound worker: filters by type, resolves the contact in the instance table, redirects
     * handled contacts to a consult contact, then closes the ESD wait if one is open.
     */
    private synchronized void contactDequeued(int contactId, int contactType,
               String contactIdStr, int esdId, long currentTime)
    {
        try
       {
            rtdmLog.debug("contactDequeued - contact: " + contactId + ", ESD: " + esdId
                         +" Contact Type:" + getContactClass(contactType));

            // Unlike the queued handler, no overall stats are updated here for any contact type.
            if (contactType != 0)
            {
                rtdmLog.debug("Ignoring contactDequeued - contact: " + contactId + ", ESD: " + esdId +
                              " Contact Type:" + getContactClass(contactType) +
                              " because contact type is not applicable");
                return;
            }


            ContactIAQStats cIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(contactId));

            // A dequeued event for a contact never recorded here changes nothing.
            if (cIAQStats == null)
            {
                rtdmLog.debug("Ignoring ContactDequeued - contact: " + contactId +
                          " since contact does not exist in contact table");
                return;
            }

            // Take care of retry type 2 scenario
            // if contact is handled then this must be a special scenario
            if ( cIAQStats.getIsHandled() )
            {
                // Post the consult contact's Contact Dequeued Event to the original
                Vector consultConfData = cIAQStats.getConfToRPData();

                if (consultConfData.size() != 0) 
                {
                    Contact consultCt = findNotHandledConsultConfToRPContact(consultConfData, contactIAQTable);
                    if (consultCt != null)
                    {
                        rtdmLog.debug("Manually posting ContactDequeued - Orig. Contact: " + contactId
                                    + ", ESD: " + esdId + " Consult Contact:" + consultCt.getICDContactID() );
                        // The forged event reuses the ESD and its record ID, so the consult
                        // contact's wait is closed on the same ESD.
                        int recordId = RsrcMgr.instance().getEsdObject(esdId).getRecordID();
                        // Goes through the public handler, so isOBContactEvent decides the routing
                        // again for the consult contact; no CallEventData is attached, unlike the
                        // forged queued events.
                        contactDequeued( new ContactDequeuedEvent( consultCt, esdId, recordId, contactType ));
                        return;
                    }
                }
                else
                {
                    // The ConfToRPData size should never be zero
                    rtdmLog.debug("contactDequeued - Contact: " + contactId + ", ESD: " + esdId 
                                + " ConfToRPData size is 0");
                }
            } 

            EsdContacted esdContacted = cIAQStats.getContactedEsd(esdId);

            if (esdContacted != null)
            {
                // ESD entries with ActOnEvents false ignore dequeued events the same way they
                // ignore queued ones.
                if (esdContacted.getActOnEvents() == false)
                {
                    // The specific esd is setup to ignore queuing - no mock 
                    // contact events anyway
                    return;
                }

                // Only the true-to-false change is counted, the reverse of the queued handler, so
                // a second dequeued event for the same wait changes nothing.
                if (esdContacted.getIsQueued() == true) 
                {
                    EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(new Integer(esdId));
                    if (rtdmLog.isEnabled(XDEBUG) )
                    {
                    rtdmLog.debug(XDEBUG,"ContactDequeued Decrement num waiting for ct: " +
                        contactId + " CSQ:"+esdId);
                    rtdmLog.debug(XDEBUG,"ContactDequeued Increment num dequeued for ct: " +
                        contactId + " CSQ:"+esdId);
                    }
                    eIAQStats.decrementNumWaitingContacts(contactIdStr);
                    // Adds the length of this wait; a contact queued at 10000 and dequeued at
                    // 16500 adds 6500 to its time waiting.
                    esdContacted.increaseTimeWaiting(currentTime-esdContacted.getLastTimeWaited());
                    eIAQStats.incrementNumDequeuedContacts();
                    // Cleared last, after the counters, so the next queued event for this ESD
                    // takes the requeue path.
                    esdContacted.setIsQueued(false);

                }
            }
            
        } catch (Exception e)
        {
            // Failures such as a missing ESD stats object end the event here with a debug log.
            rtdmLog.debug("contactDequeued - exception while processing event", e);
        }
   }

   /**
    * Delegates to the outbound private handler, so the lookup uses the campaign contact table.
    */
   public synchronized void outboundContactDequeued(ContactEvent event)
   {
      try
      {
          ContactDequeuedEvent cdEv = (ContactDequeuedEvent)event;
          Contact c = cdEv.getContact();
          int contactId = c.getICDContactID();
          int esdId = cdEv.getESDId();

          // No isOBContactEvent test is made here, so callers pick this path directly, as the
          // public contactDequeued does after its test.
          outboundContactDequeued( contactId, cdEv.getContactType(), c.getICDContactIDStr(), 
                            esdId, event.getTime().getTime() );
      } catch (Exception e)
      {
          rtdmLog.debug("outboundContactDequeued - exception while processing event", e);
      }
   }

   /**
    * Same steps as the inbound worker, but the contact is resolved in the campaign table; the ESD
    * counters still come from this instance's esdIAQTable.
    */
   private synchronized void outboundContactDequeued(int contactId, int contactType,
                   String contactIdStr, int esdId, long currentTime)
   {
        try
        {
            rtdmLog.debug("outboundContactDequeued - contact: " + contactId + ", ESD: " + esdId
                         +" Contact Type:" + getContactClass(contactType));

            if (contactType != 0)
            {
                rtdmLog.debug("Ignoring outboundContactDequeued - contact: " + contactId + ", ESD: " + esdId +
                              " Contact Type:" + getContactClass(contactType) +
                              " because contact type is not applicable");
                return;
            }


            // Hides the instance field for the rest of this method.
            Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();
            ContactIAQStats cIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(contactId));

            if (cIAQStats == null)
            {
                rtdmLog.debug("Ignoring outboundContactDequeued - contact: " + contactId +
                          " since contact does not exist in contact table");
                return;
            }

            // Take care of retry type 2 scenario
            // if contact is handled then this must be a special scenario
            if ( cIAQStats.getIsHandled() )
            {
                // Post the consult contact's Contact Dequeued Event to the original
                Vector consultConfData = cIAQStats.getConfToRPData();

                if (consultConfData.size() != 0) 
                {
                    Contact consultCt = findNotHandledConsultConfToRPContact(consultConfData, contactIAQTable);
                    if (consultCt != null)
                    {
                    rtdmLog.debug("outboundContactDequeued -- Manually posting ContactDequeued - Orig. Contact: " + contactId    
                                + ", ESD: " + esdId + " Consult Contact:" + consultCt.getICDContactID() );
                    int recordId = RsrcMgr.instance().getEsdObject(esdId).getRecordID();
                    // Forwarded through the public contactDequeued rather than this method, so the
                    // consult contact is routed by isOBContactEvent and may reach the inbound
                    // worker.
                    contactDequeued( new ContactDequeuedEvent( consultCt, esdId, recordId, contactType ) );
                    return;
                    }
                }
                else
                {
                    // The ConfToRPData size should never be zero
                    rtdmLog.debug("outboundContactDequeued - Contact: " + contactId + ", ESD: " + esdId 
                                + " ConfToRPData size is 0");
                }
            } 

            EsdContacted esdContacted = cIAQStats.getContactedEsd(esdId);

            if (esdContacted != null)
            {
                if (esdContacted.getActOnEvents() == false)
                {
                    // The specific esd is setup to ignore queuing - no mock 
                    // contact events anyway
                    return;
                }

                // Same true-to-false guard as the inbound worker, keeping waiting and dequeued
                // counts from drifting on duplicate events.
                if (esdContacted.getIsQueued() == true) 
                {
                    EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(new Integer(esdId));
                    if (rtdmLog.isEnabled(XDEBUG) )
                    {
                    rtdmLog.debug(XDEBUG,"outboundContactDequeued Decrement num waiting for ct: " +
                        contactId + " CSQ:"+esdId);
                    rtdmLog.debug(XDEBUG,"outboundContactDequeued Increment num dequeued for ct: " +
                        contactId + " CSQ:"+esdId);
                    }
                    eIAQStats.decrementNumWaitingContacts(contactIdStr);
                    // The wait length is computed from the lastTimeWaited stored by
                    // outboundContactQueued, in the same time unit.
                    esdContacted.increaseTimeWaiting(currentTime-esdContacted.getLastTimeWaited());
                    eIAQStats.incrementNumDequeuedContacts();
                    esdContacted.setIsQueued(false);

                }
            }
            
        } catch (Exception e)
        {
            // A failure here leaves any counters already changed as they are and only logs the
            // event.
            rtdmLog.debug("outboundContactDequeued - exception while processing event", e);
        }
   }


}
