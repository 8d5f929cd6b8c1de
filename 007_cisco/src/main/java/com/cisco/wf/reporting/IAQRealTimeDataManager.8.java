package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

// Receives events, processes them, and updates data structures
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener,
    OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor {
  private static Log rtdmLog = Log.getLog("ICD_RTDM");

  private OverallIAQStats overallIAQStats = new OverallIAQStats();
  /**
   * Keyed by resource id string, while the contact and ESD tables are keyed by Integer ids.
   */
  private Hashtable resourceIAQTable = new Hashtable();
  private Hashtable esdIAQTable = new Hashtable();
  private Hashtable contactIAQTable = new Hashtable();
  private Hashtable contactNONIAQTable = new Hashtable();
  /**
   * Points at an entry of contactIAQTable. It is recomputed when that contact completes while
   * unhandled.
   */
  private ContactIAQStats longestCurrentlyWaitingContact = null;

  // called when a contact has been disconnected
  private synchronized void contactDisconnected(int contactId, int contactType, String contactIdStr, boolean isHandled,
      long currentTime) {
    rtdmLog.debug("contactDisconnected - contact: " + contactId + " Contact Type:" + getContactClass(contactType));

    // Only ICD (0), shunted (5) and non-ICD (1) contacts are applicable
    if ((contactType != 0) && (contactType != 5) && (contactType != 1)) {
      rtdmLog.debug("Ignoring contactDisconnected - contact: " + contactId + " Contact Type:"
          + getContactClass(contactType) + " because contact type is not applicable");
      return;
    }

    ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));

    // The retain flag swallows exactly one disconnect and is then cleared, so the next disconnect
    // for this contact is processed normally. This return comes before the contactNONIAQTable
    // removal, so that entry is kept as well.
    if ((cIAQStats != null) && (cIAQStats.getIgnoreContactDisconnectedRetain() == true)) {
      rtdmLog.debug("Ignoring contactDisconnected - contact: " + contactId + " Contact Type:"
          + getContactClass(contactType) + " because ignoreContactDisconnectedRetain is set");
      cIAQStats.setIgnoreContactDisconnectedRetain(false);
      return;
    }

    // Remove the contact from the temporary contactNONIAQTable
    rtdmLog.debug("ContactDisconnected - contact: " + contactId + " removing contact from contactNONIAQTable table");
    // Removal from contactNONIAQTable happens whether or not the contact has stats in
    // contactIAQTable.
    contactNONIAQTable.remove(new Integer(contactId));

    if (cIAQStats == null) {
      rtdmLog.debug("Ignoring ContactDisconnected - contact: " + contactId + " since contact does not exist in contact table");
      return;
    }

    // Remove non-ICD contacts from the table
    if (contactType == 1) {
      rtdmLog.debug("ContactDisconnected - contact: " + contactId + " removing non-ICD contact from table");
      contactIAQTable.remove(new Integer(contactId));
      return;
    }

    rtdmLog.debug("contactDisconnected - contact: " + contactId + " Contact Type:" + getContactClass(contactType)
        + " isHandled: " + cIAQStats.getIsHandled() + " esds size: " + cIAQStats.getContactedEsds().size()
        + " wasQueued: " + cIAQStats.getWasQueued());

    // Conference consult contacts to a Resource Pool are ignored
    if (cIAQStats.getIsConfToRPContact() == true) {
      rtdmLog.debug("Ignoring ContactDisconnected - contact: " + contactId
          + " since it is conf. consult contact to a RP");
      return;
    }
    // ICD contacts that were never handled, contacted or queued are removed from the table
    if (((contactType == 0) && (cIAQStats.getIsHandled() == false)
        && (cIAQStats.getNumContacted() == 0) && (cIAQStats.getWasQueued() == false))) {
      rtdmLog.debug("ContactDisconnected - contact: " + contactId + " removing non-ICD contact from table");
      contactIAQTable.remove(new Integer(contactId));
      return;
    }

    // Marked disconnected before the early removals below. Any other holder of this stats object
    // sees the state even after the table entry is dropped.
    cIAQStats.setIsDisconnected(true);

    // If we've already determined this contact is dead, just remove it.
    if (cIAQStats.getIgnoreContactDisconnected() == true) {
      rtdmLog.debug("Ignoring contactDisconnected - contact: " + contactId + " removed from table");
      contactIAQTable.remove(new Integer(contactId));
      return;
    }

    // A dummy contact is just removed from the table
    if ((contactType == 0) && (cIAQStats.isDummyContact() == true)) {
      rtdmLog.debug("contactDisconnected - contact: " + contactId + " is a dummy contact, just remove from table");
      contactIAQTable.remove(new Integer(contactId));
    }
    // Otherwise update stats and remove Contact from table where
    // there are no queue activities remaining
    else if (contactType == 0) 
    {
      // Incremented before every average below, so each average's count includes this contact.
      overallIAQStats.incrementNumCompletedContacts();

      // The contact was not previously handled, and is now disconnected
      if (cIAQStats.getIsHandled() == false) 
      {
      	if(rtdmLog.isEnabled(XDEBUG)) {
          rtdmLog.debug(XDEBUG, "ContactDisconnected: Decrement overall num waiting for ct: " + contactId + " isHandled?: " + isHandled);
        }
        // The waiting count is decremented only for contacts not yet handled. A handled contact
        // must already have left the waiting count.
        overallIAQStats.decrementNumWaitingContacts(contactIdStr);

        if (isHandled) {
          overallIAQStats.incrementNumHandledContacts();
          overallIAQStats.incrementNumCompletedHandledContacts();
        } else 
          overallIAQStats.incrementNumAbandonedContacts();

        // Update average time in queue of completed contacts
        long x = overallIAQStats.getAvgWaitDuration();
        // An unhandled contact waited from creation until this disconnect time.
        long y = currentTime - cIAQStats.getTimeCreated();
        long z = overallIAQStats.getNumCompletedContacts();
        // Incremental running mean: new average = old - (old - sample) / count, where count
        // already includes this contact because of the increment above. Example: average 10, new
        // wait 20, count 2 gives 10 - (10 - 20) / 2 = 15. Integer division truncates, so small
        // differences can leave the average unchanged.
        overallIAQStats.setAvgWaitDuration((z == 0L) ? y : (x - ((x - y) / z)));

        // Update longest wait time of completed contacts
        long lngst = overallIAQStats.getLongestWaitDuration();
        overallIAQStats.setLongestWaitDuration((y > lngst) ? y : lngst);

        // If this contact was the longest waiting currently, determine the next
        // longest
        // waiting currently contact. Set variable to null if none left.
        if (longestCurrentlyWaitingContact == cIAQStats) 
        {
          ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(cIAQStats);
          this.longestCurrentlyWaitingContact = lcwc;
          if (lcwc == null) {
            rtdmLog.debug("ContactDisconnected, setting longest currently waiting ct:" + lcwc);
          } else {
            rtdmLog.debug("ContactDisconnected, setting longest currently waiting ct:" + lcwc.getContactId());
          }
          
        }

        // Update contact talk duration of completed contacts from conference to
        // Resource Pool
        if (cIAQStats.getInboundConfToRPC2Call() == true) {
          overallIAQStats.incrementNumCompletedHandledContacts();
          overallIAQStats.incrementNumCompletedContacts();
          x = overallIAQStats.getAvgTalkDuration();
          y = cIAQStats.getInbCnfToRPC2TalkDuration();
          z = overallIAQStats.getNumCompletedHandledContacts();
          // The two counters are bumped before averaging, so the conference consult leg counts as
          // an extra completed, handled contact. It is averaged in as its own talk sample.
          overallIAQStats.setAvgTalkDuration((z == 0L) ? y : (x - ((x - y) / z)));

          // Update longest talk time of completed contacts to Resource Pool
          // conference consult calls
          lngst = overallIAQStats.getLongestTalkDuration();
          overallIAQStats.setLongestTalkDuration((y > lngst) ? y : lngst);
        }
        // If this was a handled contact, do talk time calculations
      } 
      else 
      {
        overallIAQStats.incrementNumCompletedHandledContacts();

        // Update average time in queue of completed contacts
        long x = overallIAQStats.getAvgWaitDuration();
        long y = cIAQStats.getTimeConnected() - cIAQStats.getTimeCreated();
        long z = overallIAQStats.getNumCompletedContacts();
        // Count here is NumCompletedContacts, raised once at the start of this branch and not by
        // the handled counter. Wait for a handled contact runs from creation to connection, not to
        // disconnect.
        overallIAQStats.setAvgWaitDuration((z == 0L) ? y : (x - ((x - y) / z)));

        // Update longest wait time of completed contacts
        long lngst = overallIAQStats.getLongestWaitDuration();
        overallIAQStats.setLongestWaitDuration((y > lngst) ? y : lngst);

        // Update contact talk duration of handled contacts
        long talkDuration = cIAQStats.getTalkDuration();
        if (cIAQStats.getTalkingResources().size() > 0) {
          // Resources still talking at disconnect have an open talk interval. The time since the
          // last talk start is added so it is not lost.
          talkDuration = (talkDuration + (currentTime - cIAQStats.getLastTalkTime()));
        }

        x = overallIAQStats.getAvgTalkDuration();
        y = (talkDuration);
        z = overallIAQStats.getNumCompletedHandledContacts();
        // Count is NumCompletedHandledContacts, which was incremented at the top of this branch.
        // It includes the current contact, so the divisor is at least 1 after that increment.
        overallIAQStats.setAvgTalkDuration((z == 0L) ? y : (x - ((x - y) / z)));

        // Update longest talk time of completed contacts
        lngst = overallIAQStats.getLongestTalkDuration();
        overallIAQStats.setLongestTalkDuration((y > lngst) ? y : lngst);

        // Update contact talk duration of completed contacts from conference to
        // Resource Pool
        if (cIAQStats.getInboundConfToRPC2Call() == true) {
          overallIAQStats.incrementNumCompletedHandledContacts();
          overallIAQStats.incrementNumCompletedContacts();
          x = overallIAQStats.getAvgTalkDuration();
          y = cIAQStats.getInbCnfToRPC2TalkDuration();
          z = overallIAQStats.getNumCompletedHandledContacts();
          overallIAQStats.setAvgTalkDuration((z == 0L) ? y : (x - ((x - y) / z)));

          // Update longest talk time of completed contacts to Resource Pool
          // conference consult calls
          lngst = overallIAQStats.getLongestTalkDuration();
          overallIAQStats.setLongestTalkDuration((y > lngst) ? y : lngst);
        }
      } // else isHandled

      // Update average time in queue and longest wait duration
      // for conference to Resource Pool consult calls, for both handled and
      // unhandled contacts.
      if (cIAQStats.getInboundConfToRPC2Call() == true) {
        rtdmLog.debug("ContactDisconnected, getInboundConfToRPC2Call returns true for ct:" + contactId);
        long x = overallIAQStats.getAvgWaitDuration();
        long y = cIAQStats.getInbCnfToRPC2timeConnected() - cIAQStats.getInbCnfToRPC2timeCreated();
        long z = overallIAQStats.getNumCompletedContacts();
        // The conference consult leg adds a further wait sample. Count includes any extra
        // increment made for that leg in the branches above.
        overallIAQStats.setAvgWaitDuration((z == 0L) ? y : (x - ((x - y) / z)));

        long lngst = overallIAQStats.getLongestWaitDuration();
        overallIAQStats.setLongestWaitDuration((y > lngst) ? y : lngst);
      }

      // If this contact has been presented to a resource, decrement those
      // resources numPresentedAssociatedContacts to possibly allow them to go IDLE
      if (cIAQStats.getIsPresented() == true) 
      {
        Vector resourcesPresented = cIAQStats.getResourcesPresented();
        for (int i = 0; i < resourcesPresented.size(); i++) 
        {
          String resourcePresented = (String) resourcesPresented.elementAt(i);
          ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(resourcePresented);
          rIAQStats.decrementNumPresentedAssociatedContacts();
        }
      }

      // Cleared right after the decrements so a later pass cannot decrement the same resources'
      // presented counts again.
      cIAQStats.setIsPresented(false);
      cIAQStats.getResourcesPresented().setSize(0);

      // Remove the contact once all its queue activities have been dequeued
      if (cIAQStats.getIsDequeuedAll() == true && (cIAQStats.getWasQueued() == false)) {
        rtdmLog.debug("contactDisconnected - contact: " + contactId + " removed from table");
        contactIAQTable.remove(new Integer(contactId));
      }

      // Remove Contact from all ESDs that have it listed as associated, so the
      // ESD can decide if it
      // is now IDLE.
      Vector contactedEsds = cIAQStats.getContactedEsds();
      for (int i = 0; i < contactedEsds.size(); i++) 
      {
        EsdContacted esdCt = (EsdContacted) contactedEsds.elementAt(i);
        // An ESD missing from esdIAQTable is skipped; the other ESDs are still updated.
        EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(esdCt.getEsdId()));
        if (eIAQStats != null) {
          eIAQStats.removeAssociatedContact(contactId);
        }
      }

      // If there are conference - to - RP data structures created with this
      // contact as the
      // primary contact identifier, remove all contacted Esds from these
      // data structures as they may need to go
      // IDLE
      if (cIAQStats.getInboundConfToRPC2Call() == true) 
      {
        Vector vectcofDat = cIAQStats.getInboundConfToRPC2Data();

        Enumeration e = vectcofDat.elements();
        while (e.hasMoreElements()) 
        {
          ConfToRPData confdat = (ConfToRPData) e.nextElement();

          contactedEsds = confdat.getContactedEsds();
          for (int i = 0; i < contactedEsds.size(); i++) 
          {
            EsdContacted esdCt = (EsdContacted) contactedEsds.elementAt(i);
            EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(esdCt.getEsdId()));
            if (eIAQStats != null) 
            {
              eIAQStats.removeAssociatedContact(contactId);
            }
          }
        }
      }

    } 

    // Shunted contacts are removed from the table
    else if (contactType == 5) {
      rtdmLog.debug("contactDisconnected - contact: " + contactId + " removed from table");
      contactIAQTable.remove(new Integer(contactId));
    }
  }

  
  /**
   * Outbound disconnect entry point. It resolves the campaign id and delegates with consult
   * processing off. Any exception, including a failed cast, is logged at debug and the event is
   * dropped.
   */
  public synchronized void outboundContactDisconnected(ContactEvent event) {
    try {
    ContactDisconnectedEvent cdEv = (ContactDisconnectedEvent) event;
    Contact c = cdEv.getContact();
    int contactId = c.getICDContactID();
    boolean isHandled = c.getAppContact().getContext().isHandled();
    int campaignId = -1;

    // This local shadows the field and reads the campaign-side contact table, not this manager's
    // contactIAQTable.
    Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();
    ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));
    // A stored campaign id of -1 means none was recorded. In that case the id is taken from the
    // contact itself, which must then be a rmcm CallContact.
    if ((cIAQStats != null) && (cIAQStats.getOutboundBACampaignId() != -1)) {
      campaignId = cIAQStats.getOutboundBACampaignId();
    } else {
    	com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;
      campaignId = cct.getBACampaignID();
    }
    outboundContactDisconnected(contactId, event.getContactType(), c.getICDContactIDStr(), isHandled, event.getTime().getTime(), campaignId, false);
    } catch (Exception e) {
    rtdmLog.debug("outboundContactDisconnected - exception while processing event", e);
    }
  }

  
  /**
   * Same as the single-argument form, but the caller decides whether the consult event is
   * processed.
   */
  public synchronized void outboundContactDisconnected(ContactEvent event, boolean processConsultEv) {
    try {
    ContactDisconnectedEvent cdEv = (ContactDisconnectedEvent) event;
    Contact c = cdEv.getContact();
    int contactId = c.getICDContactID();
    boolean isHandled = c.getAppContact().getContext().isHandled();
    int campaignId = -1;
    Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();
    ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));
    if ((cIAQStats != null) && (cIAQStats.getOutboundBACampaignId() != -1)) {
      campaignId = cIAQStats.getOutboundBACampaignId();
    } else {
    	com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;
    	campaignId = cct.getBACampaignID();
    }
    outboundContactDisconnected(contactId, event.getContactType(), c.getICDContactIDStr(), isHandled, event.getTime().getTime(), campaignId, processConsultEv);
    } catch (Exception e) {
    rtdmLog.debug("outboundContactDisconnected - exception while processing event", e);
    }
  }

}
