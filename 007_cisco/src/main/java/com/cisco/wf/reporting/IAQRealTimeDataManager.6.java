package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactNotAnsweredEvent;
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
 * Listener for contact, ESD, resource and outbound events. The public handlers are synchronized,
 * so the tables below change only under this instance's monitor.
 */
public final class IAQRealTimeDataManager implements Runnable,
                                                     ContactListener,
                                                     EsdListener,
                                                     RsrcListener,
                                                     OutboundListener,
                                                     LogLevels,
                                                     LogRealTimeFailures,
                                                     Mnemonics,
                                                     DataStructureMonitor
{

  private static Log rtdmLog = Log.getLog("ICD_RTDM");

  private OverallIAQStats overallIAQStats = new OverallIAQStats();
  private Hashtable  resourceIAQTable = new Hashtable();
  private Hashtable  campaignIAQTable = new Hashtable();
  private Hashtable  esdIAQTable      = new Hashtable();
  private Hashtable  contactIAQTable  = new Hashtable();
    //The contacts associated with non-IAQ resources are stored in this table
  private Hashtable  contactNONIAQTable  = new Hashtable();
  /**
   * This is compared by reference, not by equals(), when a contact connects.
   */
  private ContactIAQStats    longestCurrentlyWaitingContact = null;

  //Implementation of the OutboundListener interfaces
  public synchronized void outboundContactNotAnswered(ContactEvent event) {
    try {
      long currentTime = event.getTime().getTime();
      ContactNotAnsweredEvent cnaEv = (ContactNotAnsweredEvent)event;
      Contact c = cnaEv.getContact();
      int contactId = c.getICDContactID();
      int contactType = cnaEv.getContactType();
      int esdId = cnaEv.getESDId();

      boolean isRsrcCTIPort = isResourceCTIPort(event);
      // For a CTI port the event's resource is a String id, otherwise a Resource; either way
      // rsrcStr is the key into resourceIAQTable.
      String rsrcStr = (isRsrcCTIPort)?(String)cnaEv.getResource(): ((Resource) cnaEv.getResource()).getID();

        //If this is a reservation callback not answered, then it is handled
        //by a different algorithm
      com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;
      int acmiType = cct.getOutboundCallType();
      // The log text below names type 18 CALLTYPE_RESERVATION. Such calls go to their own handler
      // before any CTI-port or contact-type filtering.
      if (acmiType == 18)
      {
          outboundRsrvContactNotAnswered(event);
          return;
      }

      rtdmLog.debug("outboundContactNotAnswered - contact: " + contactId +
                    ", resource: " + rsrcStr + ", ESD: " + esdId +
                    " Contact Type:" + getContactClass(event.getContactType()));

      // This local hides the field of the same name, so every lookup here goes through the table
      // returned by CampaignIAQStats.
      Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();

      if (isRsrcCTIPort) {
        rtdmLog.debug("Ignoring outboundContactNotAnswered - contact: " + contactId +
                      ", resource: " + rsrcStr + ", ESD: " + esdId +
                      " Contact Type:" + getContactClass(event.getContactType()) +
                      " because resource is CTI port");
        return;
      }

      Resource r = (Resource)cnaEv.getResource();

      // Only contact types 0, 2 and 3 are counted here.
      if ((cnaEv.getContactType() != 0) &&
          (cnaEv.getContactType() != 2) &&
          (cnaEv.getContactType() != 3)) {
        rtdmLog.debug("Ignoring outboundContactNotAnswered - contact: " + contactId +
                      ", resource: " + rsrcStr + ", ESD: " + esdId +
                      " Contact Type:" + getContactClass(event.getContactType()) +
                      " because contact type is not applicable");
        return;
      }

      ContactIAQStats cIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(contactId));

      //Check if this is related to consult/conference and the original
      //contact has been handled
      if ((cIAQStats != null) && (cIAQStats.getIsHandled()) ) {
        //Check if the originally handled contact was part of a conference/transfer to a CTI Port
          Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(), contactIAQTable);
          // The original contact is already handled, so the no-answer is replayed as a new event
          // for the consult contact on the same resource. The return stops the original contact
          // from also being counted.
          if (consultCt != null) {
            //This original contact was a part of conference. Stimulate the consultContact
            //now to a contact not answered event

            //Since we are manually posting the event, get the callednumber from
            //the app contact object
            CallContact appContact = (CallContact) consultCt.getAppContact();
            // Only the called device is filled in, taken from the app contact when there is one,
            // because no real call event data exists for the replayed event.
            com.cisco.wf.subsystems.rmcm.msgs.CallEventData ced = new com.cisco.wf.subsystems.rmcm.msgs.CallEventData();
            if (appContact != null) {
              ced.setCalledDevice(appContact.getCalledNumber());
            }

            rtdmLog.debug("outboundContactNotAnswered -- Manually posting contactNotAnswered - Orig. Contact: " + contactId +
                            " with Consult Contact: " + consultCt.getICDContactID());

            ContactNotAnsweredEvent newEv = new ContactNotAnsweredEvent(consultCt, r, cnaEv.getContactType(), ced);
            outboundContactNotAnswered(newEv);
            return;
          }


        //Else check if the originally handled contact was part of a consult
          consultCt = findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr);
          if (consultCt != null) {
            //This original contact was a part of consult transfer. Stimulate the consultContact
            //now to a contact not answered event

            //Since we are manually posting the event, get the callednumber from
            //the app contact object
            CallContact appContact     = (CallContact) consultCt.getAppContact();
            com.cisco.wf.subsystems.rmcm.msgs.CallEventData ced = new com.cisco.wf.subsystems.rmcm.msgs.CallEventData();
            if (appContact != null) {
              ced.setCalledDevice(appContact.getCalledNumber());
            }

            rtdmLog.debug("outboundContactNotAnswered -- Manually posting contactNotAnswered - Orig. Contact: " + contactId +
                            " with Consult Contact: " + consultCt.getICDContactID());

            ContactNotAnsweredEvent newEv = new ContactNotAnsweredEvent(consultCt, r, cnaEv.getContactType(), ced);
            outboundContactNotAnswered(newEv);
            return;
          }


      } //end - if ((cIAQStats != null) && (cIAQStats.getIsHandled())



      if ((cIAQStats == null) || (cIAQStats.isResourcePresented(rsrcStr) == false)) {
        rtdmLog.debug("outboundContactNotAnswered event being ignored by ICD_RTDM");
        return;
      }

      // The contact stays marked as presented while any other resource still has it presented.
      cIAQStats.removeResourcePresented(rsrcStr);

      if (cIAQStats.getResourcesPresented().isEmpty() ) {
        cIAQStats.setIsPresented(false);
      }

      ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(rsrcStr);

      //Get the campaign information related to the contact
      Integer campaignId = new Integer(cct.getBACampaignID());
      String campaign = null;
      CampaignIAQStats campaignIAQStats = (CampaignIAQStats)campaignIAQTable.get(campaignId);
      if (campaignIAQStats != null)
      {
          campaign = campaignIAQStats.getCampaignName();
      }

      rtdmLog.debug("outboundContactNotAnswered - contact: " + contactId +
                    ", Contact Type:" + getContactClass(contactType) +
                    ", Acmi Call Type: " + ((acmiType == 18)?"CALLTYPE_RESERVATION":"CALLTYPE_PREVIEW") +
                    ", Resource: " + rsrcStr +
                    ", Campaign: " + campaign);

      // The timeout count rises and the active-offered count falls together, which keeps this
      // resource's outbound totals balanced.
      if (rIAQStats != null) {
        //We will regard the Contact Not Answered event as a contacted timeout
        rIAQStats.incrementNumOutboundTimedOutContacts();
        rIAQStats.decrementNumOutboundActiveOfferedContacts();
      }

    }
    catch(Exception e) {
      rtdmLog.debug("outboundContactNotAnswered - exception while processing event", e);
    }

  } //end outboundContactNotAnswered


  /**
   * This is called while outboundContactNotAnswered already holds the monitor. Java monitors are
   * reentrant, so synchronizing again does not block.
   */
  private synchronized void outboundRsrvContactNotAnswered(ContactEvent event) {
    try {
      long currentTime = event.getTime().getTime();
      ContactNotAnsweredEvent cnaEv = (ContactNotAnsweredEvent)event;
      Contact c = cnaEv.getContact();
      int contactId = c.getICDContactID();
      com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;
      // get the campaign id and cross reference in the campaignIAQTable
      // to get the CampaignIAQStats
      //
      Integer campaignId = new Integer(cct.getBACampaignID());
      String campaign = null;

      CampaignIAQStats campaignIAQStats = (CampaignIAQStats)campaignIAQTable.get(campaignId);
      if (campaignIAQStats != null)
      {
          campaign = campaignIAQStats.getCampaignName();
      }

      boolean isRsrcCTIPort = isResourceCTIPort(event);
      String rsrcStr = (isRsrcCTIPort)?(String)cnaEv.getResource(): ((Resource) cnaEv.getResource()).getID();


      int contactType = cnaEv.getContactType();
      com.cisco.wf.subsystems.rmcm.CallContact cc = (com.cisco.wf.subsystems.rmcm.CallContact) c;
      int acmiType = cc.getOutboundCallType();

      // The log text names type 0 IAQ_CONTACT. Anything other than an IAQ contact on a reservation
      // call is ignored.
      if ((contactType != 0) ||
          (acmiType != 18) ) {
        rtdmLog.debug("Ignoring outboundContactNotAnswered - contact: " + contactId +
                      ", Contact Type:" + getContactClass(contactType) +
                      ", Resource: " + rsrcStr +
                      ", Campaign: " + campaign +
                      " because the contact type is not an IAQ_CONTACT and not a CALLTYPE_RESERVATION.");

        return;
      }

      Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();
      ContactIAQStats cIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(contactId));

      if (cIAQStats == null) {
        rtdmLog.debug("Ignoring outboundContactNotAnswered - contact: " + contactId +
                      ", Contact Type:" + getContactClass(contactType) +
                      ", Resource: " + rsrcStr +
                      ", Campaign: " + campaign +
                      " because the contact was not presented to the resource." );

        return;
      }

      ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(rsrcStr);

      // An unknown resource is only logged. The overall and campaign counts below are still
      // updated, and the resource counts are skipped by the null check further down.
      if (rIAQStats == null) {
        rtdmLog.debug("Ignoring outboundContactNotAnswered - contact: " + contactId +
                      " Campaign: " + campaign +
                      " because of unknown RNA Resource: " + rsrcStr);
      }

      rtdmLog.debug("outboundContactNotAnswered - contact: " + contactId +
                    ", Contact Type:" + getContactClass(contactType) +
                    ", Acmi Call Type: " + ((acmiType == 18)?"CALLTYPE_RESERVATION":"CALLTYPE_PREVIEW") +
                    ", Resource: " + rsrcStr +
                    ", Campaign: " + campaign);

      cIAQStats.setIsContactNotAnswered(true);

      // remove from the Vector of Contacted Resources
      //
      Vector contactedRsrcs = cIAQStats.getContactedResources();

      // After this the resource no longer counts as contacted for this contact.
      contactedRsrcs.remove(rsrcStr);

      // increment overall and campaign statistics
      //
      overallIAQStats.incrementNumOutboundTimedOutContacts();

      // The campaign id may be absent from campaignIAQTable, so every campaign update is guarded.
      if (campaignIAQStats != null)
      {
          campaignIAQStats.incrementNumTimedOutContacts();
      }

      rtdmLog.debug("outboundContactNotAnswered - contact: " + contactId +
                    ", decrement the number of preview, offered, and active contacts for the overall and campaign reports");

      // The active-offered, previewed and active counts each fall once, for both the overall and
      // the campaign stats.
      overallIAQStats.decrementNumOutboundActiveOfferedContacts();
      if (campaignIAQStats != null)
      {
          campaignIAQStats.decrementNumActiveOfferedContacts();
      }

      overallIAQStats.decrementNumOutboundPreviewedContacts();

      if (campaignIAQStats != null)
      {
          campaignIAQStats.decrementNumPreviewedContacts();
      }

      overallIAQStats.decrementNumOutboundActiveContacts();
      if (campaignIAQStats != null)
      {
          campaignIAQStats.decrementNumActiveContacts();
      }

      if (rIAQStats != null) {
        //We will regard the Contact Not Answered event as a contacted timeout
        rIAQStats.incrementNumOutboundTimedOutContacts();
        rIAQStats.decrementNumOutboundActiveOfferedContacts();
      }


    }
    catch(Exception e) {
      // No state is rolled back, so updates made before a failure stay applied.
      rtdmLog.debug("outboundContactNotAnswered - exception while processing event", e);
    }

  } //end outboundRsrvContactNotAnswered



   /* function - contactConnected (ContactListener)
   *  params   - (ContactEvent event) - the event specifying the contact connected
   *  desc     - this function must update the stats to show the contact was handled and
   *             the resource is now talking to this contact
   */
  @Override
  public synchronized void contactConnected(ContactEvent event) {
      // Check to see if this a pure outbound event.
      //
      if (isOBContactEvent(event) == true)
      {
          // Pure outbound events skip all of the inbound bookkeeping below.
          outboundContactConnected(event);
          return;
      }

      // Else continue as normal ....
      //
    try {
      long currentTime = event.getTime().getTime();

      ContactConnectedEvent ccEv = (ContactConnectedEvent)event;
      Contact c = ccEv.getContact();
      int contactId = c.getICDContactID();
      int esdId = ccEv.getESDId();
      boolean isRsrcCTIPort = isResourceCTIPort(event);
      String rsrcStr = (isRsrcCTIPort)?(String)ccEv.getResource(): ((Resource) ccEv.getResource()).getID();

      rtdmLog.debug("contactConnected - contact: " + contactId +
                    ", resource: " + rsrcStr + ", ESD: " + esdId +
                    " Contact Type:" + getContactClass(event.getContactType()));

      // A CTI port only records which resource a conferenced consult contact reached. No counters
      // change for it.
      if (isResourceCTIPort(event)) {
        ContactIAQStats cIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(contactId));
        if(cIAQStats != null) {
          //Check if the originally handled contact was part of a conference/transfer to a CTI Port
          Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(), contactIAQTable);
          if (consultCt != null) {
            rtdmLog.debug("Setting the conferenced rsrc to:" + rsrcStr);
            setConferencedRsrc(cIAQStats.getConfToRPData(), consultCt.getICDContactID(), rsrcStr);
          }//end-if (consultCt != null)
        }//end-if(cIAQStats != null)


        rtdmLog.debug("Ignoring contactConnected - contact: " + contactId +
                      ", resource: " + rsrcStr + ", ESD: " + esdId +
                      " Contact Type:" + getContactClass(ccEv.getContactType()) +
                      " because resource is a CTI port");
        return;
      }

      Resource r = (Resource)ccEv.getResource();


      // Accepted types are 0, 3 and 1; the NON_IAQ branch below handles type 1.
      if ((ccEv.getContactType() != 0) &&
          (ccEv.getContactType() != 3) &&
          (ccEv.getContactType() != 1)) {
        rtdmLog.debug("Ignoring contactConnected - contact: " + contactId +
                      ", resource: " + rsrcStr + ", ESD: " + esdId +
                      " Contact Type:" + getContactClass(event.getContactType()) +
                      " because contact type is not applicable");
        return;
      }

      //If the contactType is NON_IAQ, then process this event and return

      if (ccEv.getContactType() == 1) {
          rtdmLog.debug("contactConnected - contact: " + contactId +
                      ", resource: " + rsrcStr + ", ESD: " + esdId +
                      " Contact Type:" + getContactClass(event.getContactType()) +
                      ".Updating contactNONIAQTable");

          // For a NON_IAQ contact the resource only moves from presented to connected. No counters
          // change.
          ContactIAQStats newNONIAQStats = (ContactIAQStats)contactNONIAQTable.get(new Integer(contactId));
          if(newNONIAQStats != null) {
           //The resource is connected to this contact. Remove it from the presented resources
            //and add it to the connected resources
            //which are being tracked from the presentation event
            newNONIAQStats.removeResourcePresented(rsrcStr);
            newNONIAQStats.addResourceConnected(rsrcStr);

          }
          return;


      }






      ContactIAQStats cIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(contactId));

      // A contact on an agent's secondary line changes no resource or overall counters. For type 3
      // it still clears the presented state and marks the contact handled.
      if ((isRsrcCTIPort == false) &&
          (r.getContactExtType(contactId) == 2)) {
        rtdmLog.debug("Ignoring contactConnected - contact: " + contactId +
                      ", resource: " + rsrcStr + ", ESD: " + esdId +
                      " Contact Type:" + getContactClass(ccEv.getContactType()) +
                      " because contact is on Sec Line");

        if ((ccEv.getContactType() == 3) && (cIAQStats != null)) {
          //Track contacts on secondary line of an agent
          cIAQStats.removeResourcePresented(rsrcStr);

          if (cIAQStats.getResourcesPresented().isEmpty() ) {
            cIAQStats.setIsPresented(false);
          }

          boolean isHandled = cIAQStats.getIsHandled();
          // The connect time is kept from the first connection only.
          if(!isHandled) {
            //Mark the time connected
            cIAQStats.setTimeConnected(currentTime);
          }
          cIAQStats.setIsHandled(true);
        }
        return;
      }

      //First check if related to a consult, the consulted contact then
      // connected to a CTI port
      if (cIAQStats != null) {
        // Only a contact that is already handled and has conference-to-route-point data can point
        // to a consult contact to replay.
        if ( (cIAQStats.getIsHandled() == true) &&
             (cIAQStats.getConfToRPData() != null) ) {
          //Check if the originally handled contact was part of a conference/transfer to a CTI Port
          Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(), contactIAQTable);
          if (consultCt != null) {
            //This original contact was a part of conference. Stimulate the consultContact
            //now

            setConferencedRsrc(cIAQStats.getConfToRPData(), consultCt.getICDContactID(), r.getID());
            rtdmLog.debug("Manually posting contactConnected - Orig. Contact: " + contactId +
                            " with Consult Contact: " + consultCt.getICDContactID());

            //Since we are manually posting the event, get the callingnumber - both
            //the calling and the lastredirected numbers from the app contact object
            CallContact appContact = (CallContact) consultCt.getAppContact();
            com.cisco.wf.subsystems.rmcm.msgs.CallEventData ced = new com.cisco.wf.subsystems.rmcm.msgs.CallEventData();
            if (appContact != null) {
              ced.setCallingDevice(appContact.getCallingNumber());
              ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
            }

            ContactConnectedEvent newEv = new ContactConnectedEvent(consultCt, r, ccEv.getContactType(), esdId, ced);
            contactConnected(newEv);
            return;
          } //end -  if (consultCt != null)
        }
      }

      //Update the rIAQStats for the resource and check if this resource/contact
      //combination has been previously handled
      ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(rsrcStr);

      // A repeat connect for the same resource and contact is dropped, so the handled counts rise
      // only once per pair.
      if (ccEv.getContactType() == 0) {
          // If the resource had already told us that it had been connected to this contact,
          // then just ignore this duplicate event
          if ((rIAQStats != null) && (rIAQStats.getContactConnected(contactId) != null)) {
            rtdmLog.debug("contactConnected event ignored by ICD_RTDM because resource is already connected to the contact");
            return;
          }

          if (cIAQStats == null) {
            rtdmLog.debug("contactConnected event ignored by ICD_RTDM because the contact is not in the contact table");
            return;
          }

        cIAQStats.removeResourcePresented(rsrcStr);

        if (cIAQStats.getResourcesPresented().isEmpty() ) {
          cIAQStats.setIsPresented(false);
        }


        //The ESD information is taken from the event or the contactIAQStats info.
        // If ESD is not specified, take it from the contact's contacted ESDs,
        // else this contact was handled by an agent

        if (esdId != -1) {
          cIAQStats.setEsdHandling(esdId);
        }
        else {
          //Else get esd-id from ContactIAQStats
          Vector contactedEsds = cIAQStats.getContactedEsds();
          if (contactedEsds.isEmpty() == false) {
            Enumeration e = contactedEsds.elements();
            // setEsdHandling is called for each contacted ESD in vector order, so the last call
            // uses the last element.
            while(e.hasMoreElements()) {
              EsdContacted esdContacted = (EsdContacted) e.nextElement();
              esdId = esdContacted.getEsdId();
              cIAQStats.setEsdHandling(esdId);
              rtdmLog.debug("contactConnected setEsdHandling for ct: " + contactId);
            }
          }
          else
          {
            //this contact was handled by an agent
            cIAQStats.setAgentHandling(rsrcStr);
          }
        }

        // This is read before setIsHandled(true) below, to tell the first connection apart from
        // later ones. For example, if agent A connects and agent B is later conferenced, A's event
        // sees false and B's sees true.
        boolean isHandled = cIAQStats.getIsHandled();
        if(!isHandled) {
          //Mark the time connected
          cIAQStats.setTimeConnected(currentTime);
       }
        cIAQStats.setIsHandled(true);

        // Handled contacts should never exceed presented contacts; log the condition if they do
        if (rIAQStats != null) {
        rIAQStats.incrementNumHandledContacts();
        // An impossible ratio is logged but not corrected.
        if (rIAQStats.getNumHandledContacts() > rIAQStats.getNumPresentedContacts())
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {getModuleInfo(), "Number of handled contacts is greater than the number of presented contacts", "resource"});
        rIAQStats.incrementNumHandledAssociatedContacts();
        }


        ContactConnected cc = null;

        // A repeat connection records only the contact id. A first connection also records the
        // handling ESD, or the handling resource when there is no ESD.
        if (isHandled) {
          cc = new ContactConnected(contactId);
        }
        else if (esdId!=-1) {
          cc = new ContactConnected(contactId, new Integer(esdId));
        }
        else {
          cc = new ContactConnected(contactId, rsrcStr);
        }

        if (rIAQStats != null) {
          rIAQStats.addContactConnected(cc);
        }
        cIAQStats.addResourceConnected(rsrcStr);

        EsdIAQStats eIAQStats = null;

        //Only update the number of handled contacts for the ESDs and overall
        //report if it is really new
        if (isHandled == false) {
            if (esdId != -1) {
              eIAQStats = (EsdIAQStats)esdIAQTable.get(new Integer(esdId));
              // The ESD record on this contact is marked as the one that handled it.
              EsdContacted ec = cIAQStats.getContactedEsd(esdId);
              ec.setHandledThisContact(true);
              if (eIAQStats != null) {
                eIAQStats.incrementNumHandledContacts();
              }
            }
            else {
              //mark the contacted agent as having handled this contact
              AgentContacted ac = cIAQStats.getContactedAgent(rsrcStr);
              ac.setHandledThisContact(true);
            }


            if (rtdmLog.isEnabled(XDEBUG))
                rtdmLog.debug(XDEBUG, "ContactConnected: Decrement overall num waiting for ct: " + contactId);
            // Waiting contacts are keyed by the contact id string.
            overallIAQStats.decrementNumWaitingContacts(c.getICDContactIDStr());
            overallIAQStats.incrementNumHandledContacts();

            // Check if the contact that is just connected is the longest
            // currently waiting contact
            //
            if(longestCurrentlyWaitingContact == cIAQStats) {
                ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(null);
                longestCurrentlyWaitingContact = lcwc;
                if (lcwc == null)
                    rtdmLog.debug("ContactConnected, setting longest currently waiting ct:"+null);
                else
                    rtdmLog.debug("ContactConnected, setting longest currently waiting ct:"+lcwc.getContactId());
            }
        }

        // The talk start time is set when no resource is talking yet, or when the inbound
        // conference-to-route-point flag is set. Otherwise adding a second talker keeps the
        // earlier start time.
        if (cIAQStats.isTalkingResourcesEmpty() ||
            cIAQStats.getInboundConfToRPC2CallAtPort() ) {
          cIAQStats.setLastTalkTime(currentTime);
        }

        cIAQStats.addTalkingResource(rsrcStr);


        // This connection is now talking and no longer held.
        cc.setLastTimeTalked(currentTime);
        cc.setIsHeld(false);
        cc.setIsTalking(true);

      }
      else if (ccEv.getContactType() == 3) {
        // A type 3 contact only clears its presented state and becomes handled. No resource, ESD
        // or overall counters change for it.
        cIAQStats.removeResourcePresented(rsrcStr);

        if (cIAQStats.getResourcesPresented().isEmpty() ) {
          cIAQStats.setIsPresented(false);
        }

        boolean isHandled = cIAQStats.getIsHandled();
        if(!isHandled) {
          //Mark the time connected
          cIAQStats.setTimeConnected(currentTime);
       }

        cIAQStats.setIsHandled(true);
      }

    }
    catch(Exception e) {
      rtdmLog.debug("contactConnected - exception while processing event", e);
    }
  } //end contactConnected

}//end IAQRealTimeDataManager
