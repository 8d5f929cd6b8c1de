/*
 * Keeps real-time reporting statistics per contact, resource and campaign, updating them from
 * contact events delivered through the listener callbacks. Outbound presentation events go to
 * outboundContactPresented, which sends outbound call type 18 to the reservation handler, creates
 * or updates ContactIAQStats entries keyed by contact ID, raises per-resource offered counts and
 * records agents in workingOBAgents. contactNotAnswered sends outbound events to
 * outboundContactNotAnswered; otherwise it removes the resource from the contact's presented set
 * and lowers that resource's presented count. When a handled contact carries
 * conference-to-receive-port data, both handlers rebuild the event for the consult contact and
 * dispatch that instead. The handlers are synchronized on the instance, so tables and counters
 * change one event at a time, and exceptions inside their try blocks are logged at debug level
 * rather than thrown.
 */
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
import java.util.Hashtable;
import java.util.Vector;

/**
 * Implements the contact, ESD, resource and outbound listener interfaces so one instance receives
 * all these events and updates the tables below under its own lock.
 */
public final class IAQRealTimeDataManager
   implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor {

   /**
    * Static, so every instance shares it; handlers log traces, ignored events and swallowed
    * exceptions here at debug level.
    */
   private static Log rtdmLog = Log.getLog("ICD_RTDM");
   /**
    * Holds resource ID strings of agents that have been presented an outbound call; the contains()
    * check before each add keeps every ID in the list at most once.
    */
   private java.util.Vector workingOBAgents = new Vector();

   /**
    * Overall outbound counters; in the shown handlers only the reservation path increments them.
    */
   private OverallIAQStats overallIAQStats = new OverallIAQStats();
   /**
    * Maps a resource ID string to its ResourceIAQStats; a lookup returns null for a resource that
    * is not registered.
    */
   private Hashtable resourceIAQTable = new Hashtable();
   /**
    * Maps an Integer campaign ID, as returned by getBACampaignID, to its CampaignIAQStats.
    */
   private Hashtable campaignIAQTable = new Hashtable();
   /**
    * Maps an Integer ICD contact ID to its stats; contactNotAnswered reads this field, while the
    * outbound handlers use the table returned by CampaignIAQStats.getContactIAQTable() through a
    * local variable of the same name.
    */
   private Hashtable contactIAQTable = new Hashtable();
   /**
    * Maps an Integer contact ID to stats for type-1 contacts whose originator is a known resource;
    * these never enter the contact table used by the other paths.
    */
   private Hashtable contactNONIAQTable = new Hashtable();

   /**
    * Records an outbound contact being presented to a CTI port or to an agent resource. CTI-port
    * events only create or refresh the contact entry; agent events of types 2 and 3 also mark the
    * resource as presented and count an offer; type 1 with a known originator goes to
    * contactNONIAQTable; all other types are logged and ignored.
    */
   public synchronized void outboundContactPresented(ContactEvent event) {
      ContactPresentedEvent cpEv = (ContactPresentedEvent) event;
      Contact c = cpEv.getContact();
      com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;
      // The cast and this read sit outside the try below, so a contact that is not an rmcm
      // CallContact raises ClassCastException to the caller instead of being logged.
      int acmiContactType = cct.getOutboundCallType();
      if (acmiContactType == 18) { //Outbound Reservation call.
         outboundRsrvContactPresented(event);
         return;
      }

      // From here any exception ends processing of the event after a debug log; updates already
      // made before the failure stay in place.
      try {

         //// Extract contact information
         long currentTime = event.getTime().getTime();
         int contactId = c.getICDContactID();
         int esdId = cpEv.getESDId();
         // CTI-port events carry the resource as a String and agent events carry a Resource
         // object, so rsrcStr is a resource ID string in both cases and serves as the key for
         // resourceIAQTable and the presented sets.
         boolean isRsrcCTIPort = isResourceCTIPort(event);
         String rsrcStr = (isRsrcCTIPort) ?
            (String) cpEv.getResource() : ((Resource) cpEv.getResource()).getID();

         rtdmLog.debug("outboundContactPresented - contact: "
            + contactId + ", resource: " + rsrcStr
            + ", ESD: " + esdId + " Contact Type:"
            + getContactClass(event.getContactType()));

         // Local name shadows the field, so the rest of this method reads and writes the table
         // held by CampaignIAQStats.
         Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();

         // Do we ignore this?
         if (isRsrcCTIPort) {
            // On the CTI port only IAQ contacts are tracked.
            if (cpEv.getContactType() != 0) {
               rtdmLog.debug("Ignoring outboundContactPresented - contact: "
                  + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:"
                  + getContactClass(event.getContactType())
                  + " because resource is CTI port and contact type is not IAQ");
               return;
            }
            // The first CTI-port presentation of a type-0 contact only creates its stats with the
            // event time as creation time; later presentations of the same ID fall through to the
            // updates below.
            if (contactIAQTable.get(Integer.valueOf(contactId)) == null) {
               rtdmLog.debug("outboundContactPresented -- Adding contact: " + contactId + " to table");
               ContactIAQStats newIAQStats = new ContactIAQStats(contactId, currentTime);
               contactIAQTable.put(Integer.valueOf(contactId), newIAQStats);
               return;
            }

            // At this point the contact is already in the table
            ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(Integer.valueOf(contactId));
            // When the conference-to-receive-port data yields a consult contact, the event is
            // re-posted for that consult contact and the original contact's entry is left
            // unchanged.
            Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(), contactIAQTable);
            if (consultCt != null) {
               rtdmLog.debug("outboundContactPresented -- Manually posting contactPresented - Orig. Contact: "
                  + contactId + " with Consult Contact: " + consultCt.getICDContactID());
               // Calling and last-redirect numbers are copied only when the consult contact has an
               // application contact; otherwise the new event carries an empty CallEventData.
               CallContact appContact = (com.cisco.call.CallContact) consultCt.getAppContact();

               CallEventData ced = new CallEventData();
               if (appContact != null) {
                  ced.setCallingDevice(appContact.getCallingNumber());
                  ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
               }
               ContactPresentedEvent newEv =
                  new ContactPresentedEvent(
                     consultCt,
                     cpEv.getResource(),
                     cpEv.getContactType(),
                     cpEv.getConsultCallID(),
                     -1,
                     cpEv.getIsRedirectFromWF(),
                     ced);
               // Handed to contactPresented rather than back into this method, so the consult
               // contact is processed on the non-outbound path.
               contactPresented(newEv); // we need to handle it on the contactPresented
               return;
            }
            // Same entry as cIAQStats above; re-read before its CTI-port presentation time is
            // refreshed.
            ContactIAQStats cStats = (ContactIAQStats) contactIAQTable.get(Integer.valueOf(contactId));
            cStats.setTimePresentedToCtiPort(currentTime);
            if (cpEv.getIsRedirectFromWF()) {
               /* Redirected from the workflow: drop all contacted ESDs.
                */
               rtdmLog.debug("outboundContactPresented -- removing all contacted esds");
               cStats.removeAllContactedEsds();
            }

            // A contact that was never queued takes its CTI-port time as creation time; for
            // example, created at 1000 ms, presented to the port at 1500 ms and not queued,
            // timeCreated becomes 1500.
            if (!cStats.getWasQueued()) {
               rtdmLog.debug("outboundContactPresented -- Setting time created in contactPresented");
               cStats.setTimeCreated(cStats.getTimePresentedToCtiPort());
            }
            // Despite the wording of this message, the time updates above have already been
            // applied.
            rtdmLog.debug("Ignoring outboundContactPresented - contact: "
               + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:"
               + getContactClass(event.getContactType())
               + " because contact already exist");
            return;
         }
         // Treating the resource as a Resource holds here because the CTI-port branch always
         // returns before this point.
         Resource r = (Resource) cpEv.getResource();

         // Only types 2 and 3 touch resource counters; every other type goes to the else branch,
         // where only type 1 with a known originator is recorded.
         if (cpEv.getContactType() == 2 || cpEv.getContactType() == 3) {
            ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(Integer.valueOf(contactId));

            //If the contact is already handled and has a consult Conference to a ReceivePort, then the
            //contactPresented event is manually raised again for the consult contact.
            if (cIAQStats != null) {
               // The consult-contact redirect applies only once the contact is handled; here it
               // recurses with the agent resource and the redirect-from-workflow flag forced to
               // false.
               if (cIAQStats.getIsHandled()) {
                  Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(), contactIAQTable);
                  if (consultCt != null) {
                     rtdmLog.debug("outboundContactPresented -- Manually posting contactPresented - Orig. Contact: "
                        + contactId + " with Consult Contact: " + consultCt.getICDContactID());
                     CallContact appContact = (com.cisco.call.CallContact) consultCt.getAppContact();

                     CallEventData ced = new CallEventData();
                     if (appContact != null) {
                        ced.setCallingDevice(appContact.getCallingNumber());
                        ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                     }
                     ContactPresentedEvent newEv =
                        new ContactPresentedEvent(
                           consultCt,
                           r,
                           cpEv.getContactType(),
                           cpEv.getConsultCallID(),
                           -1,
                           false,
                           ced);
                     // Re-entering this synchronized method on the same thread is allowed because
                     // Java monitors are reentrant; the consult contact's own outbound call type
                     // decides again whether it goes to the reservation handler.
                     outboundContactPresented(newEv); // we need to handle it on the contactPresented
                     return;
                  }
               }

               // A resource is reported only once per contact.
               if (cIAQStats.isResourcePresented(rsrcStr))
               {
            	   rtdmLog.debug("outboundContactPresented -- ContactPresented event for contact: "
          		         + contactId + " being ignored by ICD_RTDM");
            	   return;
               }
            }

            // May be null for an unregistered resource; the contact stats are still updated, but
            // the offered count and the working-agent list are skipped.
            ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(rsrcStr);

            /* if this is a contactPresented event on an IAQ_CONTACT place
             * the contact in the table.
             */
            if (isRsrcCTIPort && cpEv.getContactType() == 0) {
               ContactIAQStats newIAQStats = new ContactIAQStats(contactId, currentTime);
               contactIAQTable.put(Integer.valueOf(contactId), newIAQStats);
               return;
            }

            // Record the presentation of the contact to this resource
            if (cpEv.getContactType() == 2 && cIAQStats == null) {
               // Type 2 reuses an existing entry and creates one only when none exists, so
               // repeated type-2 presentations on different resources collect into one presented
               // set.
               cIAQStats = new ContactIAQStats(contactId, currentTime);
               contactIAQTable.put(Integer.valueOf(contactId), cIAQStats);
            }
            if (cpEv.getContactType() == 2)
            {
         	   cIAQStats.setIsPresented(true);
         	   cIAQStats.addResourcePresented(rsrcStr);
         	   if (rIAQStats != null) {
                  rIAQStats.incrementNumOutboundOfferedContacts(); //Increment the number offered
               }
            }
            else if (cpEv.getContactType() == 3)
            {
               // Type 3 always stores a fresh entry, replacing any stats already kept for this
               // contact ID, and marks the resource as both presented and secondary.
               ContactIAQStats newIAQStats = new ContactIAQStats(contactId, currentTime);
               contactIAQTable.put(Integer.valueOf(contactId), newIAQStats);
               newIAQStats.setIsPresented(true);
               newIAQStats.addResourcePresented(rsrcStr);
               newIAQStats.setResourcePresentedSecondary(rsrcStr);
               // When the resource reports an extension type other than 1 for this contact, it is
               // flagged as on a secondary line and the method returns before the offered count
               // and working-agent list are touched.
               if (r.getContactExtType(contactId) != 1) {
                  rtdmLog.debug("outboundContactPresented - on Secondary Line to Resource:" + rsrcStr);
                  newIAQStats.setContactOnSecLine(true);
                  newIAQStats.addContactOnSecLineAgents(r.getID());
                  return;
               }
               else if (rIAQStats != null) {
                     rIAQStats.incrementNumOutboundOfferedContacts(); //Increment the number offered
               }
            }

            // Add this agent to outbound agent list upon outbound call is presented to the agent.
            if (rIAQStats != null && !workingOBAgents.contains(rsrcStr)) {
               // Runs for types 2 and 3 whenever the resource is registered, after the offered
               // count has been raised.
               workingOBAgents.add(rsrcStr);
               rtdmLog.debug("outboundContactPresented - contact: "
                  + contactId + ", Contact Type:"
                  + getContactClass(event.getContactType())
                  + ", Resource: " + rsrcStr + " added to list of working outbound agents.");
            }

         } else {
            // A contact originated by a known resource is tracked in the non-IAQ table.
            if (cpEv.getContactType() == 1 && cpEv.getOriginatorId() != null
               && RsrcMgr.instance().getResource(cpEv.getOriginatorId()) != null) {
               // Only a type-1 contact whose originator ID resolves through RsrcMgr is stored, and
               // no resource or campaign counter changes on this path.
               rtdmLog.debug("outboundContactPresented - contact: "
                  + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:"
                  + getContactClass(event.getContactType())
                  + ".Adding to contactNONIAQTable. Originator is: " + cpEv.getOriginatorId());
               ContactIAQStats newNONIAQStats = new ContactIAQStats(contactId, currentTime);
               contactNONIAQTable.put(Integer.valueOf(contactId), newNONIAQStats);
               newNONIAQStats.addResourcePresented(rsrcStr);
               // Same secondary-line test as type 3; the method returns whether or not the flag is
               // set.
               if (r.getContactExtType(contactId) != 1) {
                  rtdmLog.debug("contactPresented - on Secondary Line to Resource:" + rsrcStr);
                  newNONIAQStats.setContactOnSecLine(true);
                  newNONIAQStats.addContactOnSecLineAgents(r.getID());
               }
               return;
            }
        	rtdmLog.debug("Ignoring outboundContactPresented - contact: "
               + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:"
               + getContactClass(event.getContactType())
               + " because contact type is not applicable");
         }
      } catch (Exception e) {
        // Exceptions are swallowed, so the event source never sees a failure from this handler.
        rtdmLog.debug("outboundContactPresented - exception while processing event", e);
      }
   }

   /**
    * Records an outbound reservation presentation to an agent. It returns without changes for a
    * CTI port, a non-zero contact type, an unregistered resource or an unknown campaign; counters
    * therefore move only when both lookups succeed.
    */
   private synchronized void outboundRsrvContactPresented(ContactEvent event) {
      try {
         long currentTime = event.getTime().getTime();
         ContactPresentedEvent cpEv = (ContactPresentedEvent) event;
         Contact c = cpEv.getContact();

         //// Extract contact information
         int contactId = c.getICDContactID();
         int contactType = cpEv.getContactType();
         com.cisco.wf.subsystems.rmcm.CallContact cc = (com.cisco.wf.subsystems.rmcm.CallContact) c;
         cc.getOutboundCallType();
         boolean isRsrcCTIPort = isResourceCTIPort(event);
         // Computed before the CTI-port check so the ignore message can name the port.
         String rsrcStr = (isRsrcCTIPort) ?
            (String) cpEv.getResource() : ((Resource) cpEv.getResource()).getID();
         Resource resource = null;

         if (isRsrcCTIPort) {
            rtdmLog.debug("Ignoring outboundRsrvContactPresented - contact: "
               + contactId + ", resource: " + rsrcStr + " because resource is the CTI port");
            return;
         }
         resource = (Resource) cpEv.getResource();
         if (contactType != 0) {
            rtdmLog.debug("Ignoring outboundRsrvContactPresented - contact: "
               + contactId + ", resource: " + rsrcStr + " Contact Type:"
               + getContactClass(event.getContactType())
               + " because contact type is an IAQ_CONTACT.");
            return;
         }
         ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(rsrcStr);
         if (rIAQStats == null) {
            rtdmLog.debug("Ignoring outboundRsrvContactPresented - contact: "
               + contactId + ", resource: " + rsrcStr + " Contact Type:"
               + getContactClass(event.getContactType())
               + " because the resource no longer exists.");
            return;
         }
         com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;
         // The campaign key is boxed to match the Integer keys of campaignIAQTable; a campaign
         // absent from the table stops processing below.
         Integer campaignId = Integer.valueOf(cct.getBACampaignID());
         CampaignIAQStats campaignIAQStats = (CampaignIAQStats) campaignIAQTable.get(campaignId);
         if (campaignIAQStats == null) {
            rtdmLog.debug("Ignoring outboundRsrvContactPresented - contact: "
               + contactId + ", Contact Type:"
               + getContactClass(contactType) + ", Resource: " + rsrcStr
               + ", Campaign Id: " + campaignId + " because the campaign is unknown");
            return;
         }
         String campaign = campaignIAQStats.getCampaignName();
         rtdmLog.debug("outboundRsrvContactPresented - contact: "
            + contactId + ", Contact Type:"
            + getContactClass(contactType) + ", Resource: "
            + rsrcStr + ", Campaign: " + campaign);

         // Same shared contact table as outboundContactPresented, so entries created here are
         // visible to its consult-contact lookups.
         Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();
         ContactIAQStats ctIAQStats = (ContactIAQStats) contactIAQTable.get(Integer.valueOf(contactId));
         if (ctIAQStats == null) {
            rtdmLog.debug("outboundRsrvContactPresented - Adding contact: "
               + contactId + " to campaign contact table");
            ctIAQStats = new ContactIAQStats(contactId, currentTime);
            contactIAQTable.put(Integer.valueOf(contactId), ctIAQStats);
         } else {
            rtdmLog.debug("outboundRsrvContactPresented - contact: "
               + contactId + " already exist to campaign contact table");
         }
         // An existing entry keeps its object but has its outbound stats reset, so a contact
         // presented again starts fresh outbound figures.
         ctIAQStats.resetOutboundStats();
         // The fake call ID comes from the event's CallEventData.
         ctIAQStats.setFakeCallID(event.getCallEventData().getFakeCallID());
         ctIAQStats.setIsOutboundPresented(true);
         rIAQStats.setIsOutboundPresented(true);
         // Handle new contact on Outbound Oriented Reservation (Outbound Preview Call):
         rtdmLog.debug("outboundRsrvContactPresented - contact: "
            + contactId + ", increment the number of preview, offered, and active contacts for the overall and campaign reports");
         // Each reservation presentation raises previewed, offered and active counts for the
         // campaign and overall, plus offered for the resource; presenting the same contact twice
         // counts it twice.
         campaignIAQStats.incrementNumPreviewedContacts();
         overallIAQStats.incrementNumOutboundPreviewedContacts();
         campaignIAQStats.incrementNumOfferedContacts();
         overallIAQStats.incrementNumOutboundOfferedContacts();
         rIAQStats.incrementNumOutboundOfferedContacts(); //Increment the number offered
         campaignIAQStats.incrementNumActiveContacts();
         overallIAQStats.incrementNumOutboundActiveContacts();
         // Links the contact ID to the resource, and the campaign stats and first agent to the
         // contact, so later events for this contact can reach all three.
         rIAQStats.addOutboundAssociatedContacts(contactId);
         ctIAQStats.setCampaignIAQStats(campaignIAQStats);
         ctIAQStats.setFirstAgent(rsrcStr);
         // Add this agent to outbound agent list upon outbound call is presented to the agent.
         if (!workingOBAgents.contains(rsrcStr)) {
            // Added only once per resource ID, because of the contains() check.
            workingOBAgents.add(rsrcStr);
            rtdmLog.debug("outboundRsrvContactPresented - contact: "
               + contactId + ", Contact Type:"
               + getContactClass(contactType)
               + ", Resource: " + rsrcStr + " added to list of working outbound agents.");
         }
      } catch (Exception e) {
         rtdmLog.debug("outboundRsrvContactPresented - exception while processing event", e);
      }

   }

   /* non-Javadoc
    * @see com.cisco.wf.subsystems.events.ContactListener#contactNotAnswered(com.cisco.wf.subsystems.events.ContactEvent)
    */
   @Override
   public synchronized void contactNotAnswered(ContactEvent event) {
      // Outbound events are diverted before the try, so this check and that handler run outside
      // this method's exception handling.
      if (isOBContactEvent(event)) {
         outboundContactNotAnswered(event);
         return;
      }
      try {
         long currentTime = event.getTime().getTime();

         ContactNotAnsweredEvent cnaEv = (ContactNotAnsweredEvent) event;
         Contact c = cnaEv.getContact();
         int contactId = c.getICDContactID();

         //// Extract ESD information, resource, and contact type
         int esdId = cnaEv.getESDId();
         // Same resource-key derivation as the presentation handlers; CTI-port events are then
         // ignored here.
         boolean isRsrcCTIPort = isResourceCTIPort(event);
         String rsrcStr = (isRsrcCTIPort) ?
            (String) cnaEv.getResource() : ((Resource) cnaEv.getResource()).getID();

         rtdmLog.debug("contactNotAnswered - contact: "
            + contactId + ", resource: " + rsrcStr
            + ", ESD: " + esdId + " Contact Type:"
            + getContactClass(event.getContactType()));

         // Do we ignore this?
         if (isRsrcCTIPort) {
            rtdmLog.debug("Ignoring contactNotAnswered - contact: "
               + contactId + ", resource: " + rsrcStr
               + ", ESD: " + esdId + " Contact Type:"
               + getContactClass(event.getContactType())
               + " because resource is CTI port");
            return;
         }
         Resource r = (Resource) cnaEv.getResource();
         // Types 0, 2 and 3 proceed; any other type returns without changes.
         if (cnaEv.getContactType() != 0
            && cnaEv.getContactType() != 2 && cnaEv.getContactType() != 3) {
            rtdmLog.debug("Ignoring contactNotAnswered - contact: "
               + contactId + ", resource: " + rsrcStr
               + ", ESD: " + esdId + " Contact Type:"
               + getContactClass(event.getContactType())
               + " because contact type is not applicable");
            return;
         }

         // Reads the instance field, not the table from CampaignIAQStats used by the outbound
         // handlers.
         ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(Integer.valueOf(contactId));
         /*
          * If the contact is already handled and has a consult Conference to a ReceivePort,
          * then a contactNotAnswered event is manually raised for the consult contact instead.
          */
         if (cIAQStats != null && cIAQStats.getIsHandled()) {
            // For a handled contact, a consult contact completed at a CTI port is tried first and
            // one tied to this resource second; the first found gets a rebuilt event carrying only
            // the called number, which is dispatched through contactNotAnswered again and so
            // repeats the outbound check.
            Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(), contactIAQTable);
            if (consultCt != null) {
               CallContact appContact = (CallContact) consultCt.getAppContact();
               CallEventData ced = new CallEventData();
               if (appContact != null) {
                  ced.setCalledDevice(appContact.getCalledNumber());
               }
               rtdmLog.debug("Manually posting contactNotAnswered - Orig. Contact: "
                  + contactId + " with Consult Contact: " + consultCt.getICDContactID());
               ContactNotAnsweredEvent newEv =
                  new ContactNotAnsweredEvent(
                     consultCt,
                     r,
                     cnaEv.getContactType(),
                     ced);
               contactNotAnswered(newEv);
               return;
            }
            // Second lookup, keyed by this resource's ID string instead of the contact table.
            consultCt = findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr);
            if (consultCt != null) {
               CallContact appContact = (CallContact) consultCt.getAppContact();
               CallEventData ced = new CallEventData();
               if (appContact != null) {
                  ced.setCalledDevice(appContact.getCalledNumber());
               }
               rtdmLog.debug("Manually posting contactNotAnswered - Orig. Contact: "
                  + contactId + " with Consult Contact: " + consultCt.getICDContactID());
               ContactNotAnsweredEvent newEv =
                  new ContactNotAnsweredEvent(
                     consultCt,
                     r,
                     cnaEv.getContactType(),
                     ced);
               contactNotAnswered(newEv);
               return;
            }
         }

         // A resource missing from the presented set means this presentation was not recorded, so
         // there is nothing to undo.
         if (!cIAQStats.isResourcePresented(rsrcStr)) {
            rtdmLog.debug("contactNotAnswered event being ignored by ICD_RTDM");
            return;
         }
         cIAQStats.removeResourcePresented(rsrcStr);
         // The presented flag clears only when no resource remains; for example, presented to A
         // and B, A not answering leaves B and the flag stays true, then B not answering clears
         // it.
         if (cIAQStats.getResourcesPresented().isEmpty()) {
            cIAQStats.setIsPresented(false);
         }

         // The contact is no longer presented to this resource
         ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(rsrcStr);
         // Lowers the resource's presented-contact count now that the contact is no longer offered
         // to it.
         rIAQStats.decrementNumPresentedAssociatedContacts();
      } catch (Exception e) {
        // Exceptions are logged at debug level and not rethrown.
        rtdmLog.debug("contactNotAnswered - exception while processing event", e);
      }
   }
}
