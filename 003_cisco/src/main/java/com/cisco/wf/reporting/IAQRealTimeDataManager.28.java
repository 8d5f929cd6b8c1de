package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactHeldEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactNotAnsweredEvent;
import com.cisco.wf.subsystems.events.ContactPresentedEvent;
import com.cisco.wf.subsystems.events.ContactQueuedEvent;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactTalkingEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects real-time IAQ statistics from contact, ESD, resource and outbound events. It keeps
 * overall, per-resource, per-campaign, per-ESD and per-contact figures.
 */
public final class IAQRealTimeDataManager   implements Runnable,
    ContactListener,
    EsdListener,
    RsrcListener,
    OutboundListener,
    LogLevels,
    LogRealTimeFailures,
    Mnemonics,
    DataStructureMonitor {

  // Logging
  private static String SUB_FACILITY_NAME = "ICD_RTDM";
  /**
   * Stays null until it is assigned elsewhere. The methods below call it without a null check, so
   * it must be set before any event is handled.
   */
  private static Log rtdmLog = null;

  // List of ConfToRPData contacts for which a dequeued event has not been sent-out.
  private static Set<Integer> undequeuedConfToRPContacts = new HashSet<Integer>();

  // Stats for this ICD ACD IAQ Server
  private OverallIAQStats overallIAQStats = new OverallIAQStats();
  /**
   * Keyed by resource id string. The other tables are keyed by integer campaign, ESD and ICD
   * contact ids.
   */
  private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();
  private Map<Integer, CampaignIAQStats> campaignIAQTable = new ConcurrentHashMap<Integer, CampaignIAQStats>();
  private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>();
  private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();

  private ICDRealTimeStatsDumpThread icdStatsDumpThread = null;

  /**
   * Holds the entry treated as the longest currently waiting contact, or null when none has been
   * chosen.
   */
  private ContactIAQStats longestCurrentlyWaitingContact = null;

  private void updateOverallStats(ContactEvent event, long currentTime,
                                  Map<Integer, ContactIAQStats> contactIAQTable) {

    // The cast throws ClassCastException unless the event is a ContactQueuedEvent, so callers must
    // pass only queued events here.
    ContactQueuedEvent cQEvt = ContactQueuedEvent.class.cast(event);
    Contact c = cQEvt.getContact();
    int contactId = c.getICDContactID();

    // If the contact is already in the table and has been contacted,
    // there is nothing to update
    if (contactIAQTable.containsKey(contactId)) {
      // A contact that has already been contacted is queued again without being counted a second
      // time in the overall totals.
      ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
      if (cIAQStats.getNumContacted() > 0) {
        return;
      }
    }

    // Logged before the table is touched, so every contact that is not yet contacted shows up in
    // the debug log.
    rtdmLog.debug("updateOverallStats - Contact: " + contactId);
    // An existing entry is reused, so the start time recorded when the contact was first seen is
    // kept rather than reset to currentTime.
    ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
    if (cIAQStats == null) {
      cIAQStats = new ContactIAQStats(contactId, currentTime);
      contactIAQTable.put(contactId, cIAQStats);
    }

    // Call the setters with the information about overallIAQStats
    overallIAQStats.incrementNumTotalContacts();
    if (rtdmLog.isEnabled(XDEBUG)) {
      rtdmLog.debug(XDEBUG,
                    "updateOverallStats: Increment overall num waiting - Contact: "
                    + contactId);
    }
    // The waiting count is incremented with both the string and integer forms of the same ICD
    // contact id.
    overallIAQStats.incrementNumWaitingContacts(c.getICDContactIDStr(),
                                                contactId);
    rtdmLog.debug(DEBUG,
                  "Overall stats num waiting contacts: "
                  + overallIAQStats.getNumWaitingContacts());

    // Use the first received contact as the longest currently
    // waiting contact if none is set yet.
    if (longestCurrentlyWaitingContact == null) {
      // This only fills an empty slot and never replaces a contact that is already set. The field
      // refers to the same stats object stored in contactIAQTable.
      longestCurrentlyWaitingContact = cIAQStats;
      rtdmLog.debug("UpdateOverallStats, setting longest currently waiting contact:"
                    + cIAQStats.getContactId());
    }
  }

  // This function checks for a contact in the vector that needs to be taken into
  // account for est wait time though its resource is not assigned yet
  private Contact findNotHandledConsultConfToRPContact(Vector vConfToRPList,
                                                       Map<Integer, ContactIAQStats> contactIAQTable) {

    // No list, nothing to search
    if (vConfToRPList == null) {
      return null;
    }

    if (rtdmLog.isEnabled(XDEBUG)) {
      rtdmLog.debug(XDEBUG, "findNotHandledConsultConfToRPContact called");
    }

    // loop through ConfToRP vector to find the appropriate consult contact
    for (int i = 0; i < vConfToRPList.size(); i++) {
      // The Vector is raw, so an element that is not a ConfToRPData throws ClassCastException
      // here.
      ConfToRPData lData = (ConfToRPData)vConfToRPList.elementAt(i);
      int consultCtId = lData.getConsultCtID();

      if (rtdmLog.isEnabled(XDEBUG)) {
        rtdmLog.debug(XDEBUG,
                      "findNotHandledConsultConfToRPContact, consultCtId:"
                      + consultCtId);
      }

      ContactIAQStats cStats = contactIAQTable.get(consultCtId);
      if (cStats != null) {
        if (rtdmLog.isEnabled(XDEBUG)) {
          rtdmLog.debug(XDEBUG,
                        "findNotHandledConsultConfToRPContact, ContactIAQStats:"
                        + cStats + " Handled:" + cStats.getIsHandled());
        }

        // If consult contact is not handled
        // then return this contact
        if (cStats.getIsHandled() == false) {
          if (rtdmLog.isEnabled(XDEBUG)) {
            rtdmLog.debug(XDEBUG,
                          "findNotHandledConsultConfToRPContact, returning consultct:"
                          + lData.getConsultCt());
          }
          // The first consult contact in list order that has a stats entry and is not yet handled
          // is returned. Later matches are ignored.
          return (lData.getConsultCt());
        }
      }
    }

    return null;
  }


  // This function checks for a consult contact that has not been dequeued-all
  private Contact findNotDequeuedAllConsultConfToRPContact(Vector vConfToRPList,
                                                           Map<Integer, ContactIAQStats> contactIAQTable) {

    // No list, nothing to search
    if (vConfToRPList == null) {
      return null;
    }

    // loop through ConfToRP vector to find the appropriate consult 
    // contact that has not been dequeued-all.
    for (Object cRPD : vConfToRPList) {
      ConfToRPData lData = (ConfToRPData)cRPD;
      int consultCtId = lData.getConsultCtID();
      ContactIAQStats cStats = contactIAQTable.get(consultCtId);

      // Skip contacts in the list of undequeued consult contacts; otherwise
      // return the contact if it has not been dequeued-all.
      if (!undequeuedConfToRPContacts.contains(consultCtId) && cStats != null
          && cStats.getIsDequeuedAll() == false) {
        return (lData.getConsultCt());
      }
    }

    return null;
  }

  /**
   * Searches the vector of ConfToRP data to find the data related to the specified resource.
   * It returns the contact-id related to the "OTHER" resource (i.e. The resource for which 
   * the 2nd contact was presented).
   */
  private Contact findConsultConfToRPContact(Vector vConfRPList, 
                                             String resourceId,
                                             int origContactID) {
    // With no list there is no consult contact, and the caller receives null.
    if (vConfRPList == null)
      return null;

    Contact retContact = null;

    for (int i = 0; i < vConfRPList.size(); i++) {
      ConfToRPData lData = (ConfToRPData)vConfRPList.elementAt(i);

      // Case is ignored in this comparison. The first entry wins where the given resource is the
      // conferenced side and not also the conferencing side.
      if (lData.getConferencedRsrc().equalsIgnoreCase(resourceId) &&
          !lData.getConferencingRsrc().equalsIgnoreCase(resourceId)) {
        if (rtdmLog.isEnabled(DEBUG)) {
          rtdmLog.debug("IAQRealTimeDataManager: findConsultConfToRPContact(): Conferenced Resource " +
                        lData.getConferencedRsrc() + " Conferencing Resource " +
                        lData.getConferencingRsrc() + " Conferenced Resource ID is " +
                        resourceId);
          rtdmLog.debug("IAQRealTimeDataManager: findConsultConfToRPContact(): Returning data.getConsultCt() as " +
                        lData.getConsultCt());
        }
        retContact = lData.getConsultCt();
        break;
      }
    }

    // The returned contact cannot be the same as the original contact.
    if (retContact != null) {
      // A consult contact equal to the caller's own contact is never returned, so the caller
      // always gets either another contact or null.
      if (retContact.getICDContactID() == origContactID) {
        retContact = null;
        if (rtdmLog.isEnabled(DEBUG)) {
          rtdmLog.debug("IAQRealTimeDataManager: findConsultConfToRPContact(): returning null since original and consult contacts are same ");
        }
      }
    }

    return retContact;
  }

  /**
   * Returns the first consult contact that was conferenced at a CTI port and is not yet handled,
   * or null when there is none.
   */
  private Contact findConsultConfToRPCompletedAtCTIPortContact(Vector vConfToRPList,
                                                               Map<Integer, ContactIAQStats> contactIAQTable) {

    // No list, nothing to search
    if (vConfToRPList == null) {
      return null;
    }

    // loop through the ConfToRPList to find the appropriate contact
    for (int i = 0; i < vConfToRPList.size(); i++) {
      ConfToRPData lData = (ConfToRPData)vConfToRPList.elementAt(i);

      // If the conferenced resource has been set, then this consult
      // contact has been conferenced at the CTI-port
      if (lData.getConferencedRsrc() instanceof String) {
        int consultCtId = lData.getConsultCtID();
        ContactIAQStats cStats = contactIAQTable.get(consultCtId);

        // If consult contact is not handled, then return
        // this consult contact.
        if (cStats != null && cStats.getIsHandled() == false) {
          return (lData.getConsultCt());
        }
      }
    }

    return null;

  }

  private void setConferencedRsrc(Vector vConfRPList, int consultId, String rsrcId) {
    if (vConfRPList == null)
      return;

    for (int i = 0; i < vConfRPList.size(); i++) {
      ConfToRPData lData = (ConfToRPData)vConfRPList.elementAt(i);
      // Only the first entry with this consult id is updated. Any later duplicates keep their old
      // conferenced resource.
      if (lData.getConsultCtID() == consultId) {
        lData.setConferencedRsrc(rsrcId);
        return;
      }
    }
  }

  private ConfToRPData getConfToRPDataForCTIPort(Vector vConfRPList, String ctiPort) {

    if (vConfRPList == null) {
      return null;
    }

    for (int i = 0; i < vConfRPList.size(); i++) {
      ConfToRPData lData = (ConfToRPData)vConfRPList.elementAt(i);
      // Unlike findConsultConfToRPContact, this comparison is case-sensitive. The first entry
      // whose conferenced resource is this CTI port is returned.
      if (lData.getConferencedRsrc().equals(ctiPort)) {
        return lData;
      }
    }

    return null;
  }

  /**
   * A CTI port is recognised by the event's resource being a plain String instead of a Resource
   * object. Event types not listed here always count as not a CTI port.
   */
  private boolean isResourceCTIPort(ContactEvent cEvt) {

    Object object = null;

    if (cEvt instanceof ContactPresentedEvent) {
      object = ((ContactPresentedEvent)cEvt).getResource();
    } else if (cEvt instanceof ContactConnectedEvent) {
      object = ((ContactConnectedEvent)cEvt).getResource();
    } else if (cEvt instanceof ContactNotAnsweredEvent) {
      object = ((ContactNotAnsweredEvent)cEvt).getResource();
    } else if (cEvt instanceof ContactRsrcDisconnectedEvent) {
      object = ((ContactRsrcDisconnectedEvent)cEvt).getResource();
    } else if (cEvt instanceof ContactHeldEvent) {
      object = ((ContactHeldEvent)cEvt).getResource();
    } else if (cEvt instanceof ContactTalkingEvent) {
      object = ((ContactTalkingEvent)cEvt).getResource();
    } else {
      return false;
    }

    // A null resource is neither a String nor a Resource, so it also yields false.
    if (object instanceof String) {
      return true;
    } else if (object instanceof Resource) {
      return false;
    } else {
      return false;
    }
  }

  /**
   * Maps the numeric contact class to a label for logging. Any value outside 0 to 6 prints as
   * "INVALID".
   */
  private String getContactClass(int contactClass) {
    switch (contactClass) {
    case 0:
      return "IAQ";
    case 1:
      return "NON IAQ";
    case 2:
      return "PRIMARY CONSULT";
    case 3:
      return "SECONDARY CONSULT";
    case 4:
      return "NON_IAQ_CONSULT_CONTACT";
    case 5:
      return "IAQ_CONSULT_CONTACT";
    case 6:
      return "UNKNOWN_CONTACT";
    default:
        return "INVALID";
    }
  }

  public Log getRtdmLog() {
    return (rtdmLog);
  }

  /**
   * Iterating a ConcurrentHashMap is weakly consistent. Entries added or removed by handlers
   * outside this monitor while the dump runs may or may not be printed.
   */
  public synchronized void dumpIAQStats() {

    System.out.println();
    System.out.println("Overall IAQ Stats:");
    System.out.println("==================");
    System.out.println();

    System.out.println("NumEsds: " + overallIAQStats.getNumEsds());
    System.out.println("NumTotalContacts: " +
                       overallIAQStats.getNumTotalContacts());
    System.out.println("NumHandledContacts: " +
                       overallIAQStats.getNumHandledContacts());
    System.out.println("NumAbandonedContacts: " +
                       overallIAQStats.getNumAbandonedContacts());
    System.out.println("NumWaitingContacts: " +
                       overallIAQStats.getNumWaitingContacts());
    System.out.println("AvgTalkDuration: " +
                       overallIAQStats.getAvgTalkDuration());
    System.out.println("AvgWaitDuration: " +
                       overallIAQStats.getAvgWaitDuration());
    System.out.println("LongestTalkDuration: " +
                       overallIAQStats.getLongestTalkDuration());
    System.out.println("LongestWaitDuration: " +
                       overallIAQStats.getLongestWaitDuration());
    System.out.println("Number of logged in resources: " +
                       overallIAQStats.getNumLoggedInResources());
    System.out.println("Number of selected resources: " +
                       overallIAQStats.getNumSelectedResources());
    System.out.println("Number of work resources: " +
                       overallIAQStats.getNumWorkResources());
    System.out.println("Number of unavailable resources: " +
                       overallIAQStats.getNumUnavailResources());
    System.out.println("Number of available resources: " +
                       overallIAQStats.getNumAvailResources());
    System.out.println("Number of in-session resources: " +
                       overallIAQStats.getNumInSessionResources());
    System.out.println("Number of outbound active contacts: " +
                       overallIAQStats.getNumOutboundActiveContacts());
    System.out.println("Number of outbound accepted contacts: " +
                       overallIAQStats.getNumOutboundAcceptedContacts());
    System.out.println("Number of outbound requested callback: " +
                       overallIAQStats.getNumOutboundRequestedCallback());
    System.out.println("Number of outbound voice calls: " +
                       overallIAQStats.getNumOutboundVoiceCalls());
    System.out.println("Number of outbound rejected contacts: " +
                       overallIAQStats.getNumOutboundRejectedContacts());
    System.out.println("Number of outbound closed contacts: " +
                       overallIAQStats.getNumOutboundClosedContacts());
    System.out.println("Average outbound talk duration: " +
                       overallIAQStats.getAvgOutboundTalkDuration());
    System.out.println("Longest outbound talk duration: " +
                       overallIAQStats.getLongestOutboundTalkDuration());

    System.out.println();
    System.out.println();
    System.out.println();
    System.out.println("ESD Stats:");
    System.out.println("==================");
    System.out.println();

    for (EsdIAQStats eIAQStats : esdIAQTable.values()) {
      System.out.println("EsdName: " + eIAQStats.getEsdName());
      System.out.println("EsdId: " + eIAQStats.getEsdId());
      System.out.println("NumTotalContacts: " +
                         eIAQStats.getNumTotalContacts());
      System.out.println("NumHandledContacts: " +
                         eIAQStats.getNumHandledContacts());
      System.out.println("NumAbandonedContacts: " +
                         eIAQStats.getNumAbandonedContacts());
      System.out.println("NumDequeuedContacts: " +
                         eIAQStats.getNumDequeuedContacts());
      System.out.println("AvgTalkDuration: " +
                         eIAQStats.getAvgTalkDuration());
      System.out.println("AvgWaitDuration: " +
                         eIAQStats.getAvgWaitDuration());
      System.out.println("LongestTalkDuration: " +
                         eIAQStats.getLongestTalkDuration());
      System.out.println("LongestWaitDuration: " +
                         eIAQStats.getLongestWaitDuration());
      System.out.println("NumAvailableResources: " +
                         eIAQStats.getNumAvailResources());
      System.out.println("NumUnavailableResources: " +
                         eIAQStats.getNumUnavailResources());
      System.out.println("NumUnavailableResReasonsMap: " +
                         eIAQStats.getNumUnavailResReasonMap());
      System.out.println("NumSelectedResources: " +
                         eIAQStats.getNumSelectedResources());
      System.out.println("NumWorkResources: " +
                         eIAQStats.getNumWorkResources());
      System.out.println("NumInSessionResources: " +
                         eIAQStats.getNumInSessionResources());
      System.out.println("NumResources: " +
                         eIAQStats.getNumResources());
    }

    System.out.println();
    System.out.println("Resource Stats:");
    System.out.println("==================");
    System.out.println();

    for (Map.Entry<String, ResourceIAQStats> entry : resourceIAQMap.entrySet()) {
      ResourceIAQStats rIAQStats = entry.getValue();
      System.out.println("ResourceName: " + rIAQStats.getResourceName());
      System.out.println("ResourceId: " + rIAQStats.getResourceId());
      // A resource that belongs to no ESD prints an empty name. If several ESDs list it, the first
      // one found in iteration order is used.
      String esdName = "";
      for (EsdIAQStats eIAQStats : esdIAQTable.values()){
        if (eIAQStats.getResourceIds().contains(rIAQStats.getResourceId())) {
          esdName = eIAQStats.getEsdName();
          break;
        }
      }
      System.out.println("EsdName: " + esdName);
      System.out.println("NumHandledContacts: " +
                         rIAQStats.getNumHandledContacts());
      System.out.println("NumPresentedContacts: " +
                         rIAQStats.getNumPresentedContacts());
      System.out.println("AvgTalkDuration: " +
                         rIAQStats.getAvgTalkDuration());
      System.out.println("AvgHoldDuration: " +
                         rIAQStats.getAvgHoldDuration());
      System.out.println("AvgWorkDuration: " +
                         rIAQStats.getAvgWorkDuration());
      System.out.println("AvgHandleDuration: " +
                         rIAQStats.getAvgHandleDuration());
      System.out.println("LongestTalkDuration: " +
                         rIAQStats.getLongestTalkDuration());
      System.out.println("LongestHoldDuration: " +
                         rIAQStats.getLongestHoldDuration());
      System.out.println("Num Outbound Accepted Contacts: " +
                         rIAQStats.getNumOutboundAcceptedContacts());
      System.out.println("Num Outbound Rejected Contacts: " +
                         rIAQStats.getNumOutboundRejectedContacts());
      System.out.println("Num Outbound Closed Contacts: " +
                         rIAQStats.getNumOutboundClosedContacts());
      System.out.println("Avg Outbound Talk Duration: " +
                         rIAQStats.getAvgOutboundTalkDuration());
      System.out.println("Avg Outbound Hold Duration: " +
                         rIAQStats.getAvgOutboundHoldDuration());
      System.out.println("Longest Outbound Talk Duration: " +
                         rIAQStats.getLongestOutboundTalkDuration());
      System.out.println("Longest Outbound Hold Duration: " +
                         rIAQStats.getLongestOutboundHoldDuration());
      System.out.println();
    }

    System.out.println();
    System.out.println("Campaign Stats:");
    System.out.println("==================");
    System.out.println();

    for (CampaignIAQStats cIAQStats : campaignIAQTable.values()) {
      System.out.println("CampaignName: " + cIAQStats.getCampaignName());
      System.out.println("Num Active Contacts: " +
                         cIAQStats.getNumActiveContacts());
      System.out.println("Num Accepted Contacts: " +
                         cIAQStats.getNumAcceptedContacts());
      System.out.println("Num Requested Callback: " +
                         cIAQStats.getNumRequestedCallback());
      System.out.println("Num Voice Calls: " +
                         cIAQStats.getNumVoiceCalls());
      System.out.println("Num Rejected Contacts: " +
                         cIAQStats.getNumRejectedContacts());
      System.out.println("Num Closed Contacts: " +
                         cIAQStats.getNumClosedContacts());
      System.out.println("Avg Talk Duration: " +
                         cIAQStats.getAvgTalkDuration());
      System.out.println("Longest Talk Duration: " +
                         cIAQStats.getLongestTalkDuration());
      System.out.println();
    }
  }

  /**
   * Any running dump thread is stopped first, so at most one is referenced by this manager at a
   * time.
   */
  private void startICDStatsDumpThread() {
    // Stop the dump timer if it is running.
    if (icdStatsDumpThread != null) {
      stopICDStatsDumpThread();
    }

    // Start the dump timer thread only if the ICD Stats dump interval is not zero
    if (SubsystemRmCm.instance().getICDStatsDumpInterval() != 0) {
      icdStatsDumpThread = new ICDRealTimeStatsDumpThread(SUB_FACILITY_NAME, "ICDRealTimeStatsDumpThread",
                                                          SUB_FACILITY_NAME);
      icdStatsDumpThread.start();
    }
  }

  private void stopICDStatsDumpThread() {
    if (icdStatsDumpThread != null) {
      icdStatsDumpThread.stopWorking();
      // The field is cleared so that a later start creates a new thread instead of reusing the
      // stopped one.
      icdStatsDumpThread = null;
    }
  }

}
