package com.cisco.wf.reporting;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.meshlist.MeshListAble;
import com.cisco.util.meshlist.MeshListGroup;
import com.cisco.util.meshlist.MeshListRef;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.ResourceState;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collects the real-time statistics kept per resource, campaign, ESD and contact in four
 * concurrent maps. The public readers are synchronized on this instance, so each one builds its
 * copies without interleaving with the other synchronized members.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener,
 OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor {


  private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();
    // resource statistics map

  private Map<Integer, CampaignIAQStats> campaignIAQTable = new ConcurrentHashMap<Integer, CampaignIAQStats>();
    // campaign statistics map

  private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>();
    // esd (queue) statistics map

  private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();
    // holder of contact statistics


   /**
   * Updates the longest currently waiting duration of one ESD.
   * @param esdId Resource esdId
   * @param currentTime Current time system milliseconds
   */
  public synchronized void setEsdLongestCurrentlyWaiting(int esdId, long currentTime) {

    EsdIAQStats esdStats = (EsdIAQStats)esdIAQTable.get(new Integer(esdId));

    // An unknown ESD id leaves every statistic unchanged.
    if (esdStats != null) {
      setEsdLongestCurrentlyWaiting(esdStats, currentTime);
      return;
    }
  } // end setEsdLongestCurrentlyWaiting()


  /**
   * Recomputes the longest currently waiting duration over the contacts
   * associated with the given ESD.
   */
  private synchronized void setEsdLongestCurrentlyWaiting(EsdIAQStats eIAQStats, long currentTime) {

    // With no associated contacts, or none still present in contactIAQTable, the stored duration
    // becomes 0.
    long longestCurrentlyWaiting = 0;
    Integer assocContact;
    ContactIAQStats cIAQStats;

    Hashtable assocContacts = eIAQStats.getAssociatedContacts();

    Enumeration elements = assocContacts.elements();
    while(elements.hasMoreElements()){
      assocContact = (Integer)elements.nextElement();
      cIAQStats = (ContactIAQStats)contactIAQTable.get(assocContact);
      // An associated contact whose stats are gone is skipped rather than ending the scan.
      if (cIAQStats == null) {
        continue;
      }

      EsdContacted ec = cIAQStats.getContactedEsd(eIAQStats.getEsdId());
      longestCurrentlyWaiting =
        calculateLongestCurrentlyWaiting(currentTime, longestCurrentlyWaiting,  ec);
    } // end while

    eIAQStats.setLongestCurrentlyWaitingDuration(longestCurrentlyWaiting);

  } // end setEsdLongestCurrentlyWaiting()


  /**
   * Retrieves a hashtable with all resource statistics client information for one esd only
   * @param esdName esd Name
   * @return A hashtable of resources belonging to esdName. If the esd is unknown
   * it returns an empty hashtable.
   */
  public synchronized Hashtable<String, ResourceIAQStatsClient> getAllResourceIAQStatsClient(String esdName) {
    long currentTime = System.currentTimeMillis();

    int id = getEsdId(esdName);

    // An unknown ESD name and an ESD without stats both give an empty table, never null.
    if (id == -1)
      return new Hashtable<>();

    EsdIAQStats eIAQStats = esdIAQTable.get(new Integer(id));
    if (eIAQStats == null)
      return new Hashtable<>();

    ResourceIAQStatsClient rIAQStatsClient;
    ResourceIAQStats rIAQStats;

    Vector<String> resourceIds = eIAQStats.getResourceIds();
    Hashtable<String, ResourceIAQStatsClient> result = new Hashtable<>();

    // foreach element in the vector find it in the resourceIAQMap
    for (int i=0; i<resourceIds.size(); i++) {
      String rId = (String)resourceIds.elementAt(i);
      // Resource ids listed by the ESD but absent from the map are skipped.
      rIAQStats = (ResourceIAQStats)resourceIAQMap.get(rId);
      if (rIAQStats != null) {
        // Refreshes the stored object's duration before copying, so the snapshot covers time up to
        // this call. For example, a state change at 10 000 read at 12 500 gives 2 500.
        rIAQStats.setDurationInState(currentTime - rIAQStats.getTimeChangedState());
        rIAQStatsClient =
          new ResourceIAQStatsClient(
            rIAQStats.getResourceId(),
            rIAQStats.getResourceName(),
            rIAQStats.getResourceState(),
            rIAQStats.getTimeChangedState(),
            rIAQStats.getDurationInState(),
            rIAQStats.getNumHandledContacts(),
            rIAQStats.getNumPresentedContacts(),
            rIAQStats.getAvgTalkDuration(),
            rIAQStats.getLongestTalkDuration(),
            rIAQStats.getAvgHoldDuration(),
            rIAQStats.getLongestHoldDuration(),
            rIAQStats.getNumOutboundTimedOutContacts(),
            rIAQStats.getNumOutboundOfferedContacts(),
            rIAQStats.getNumOutboundAcceptedContacts(),
            rIAQStats.getNumOutboundRejectedContacts(),
            rIAQStats.getNumOutboundClosedContacts(),
            rIAQStats.getNumOutboundVoiceContacts(),
            rIAQStats.getAvgOutboundTalkDuration(),
            rIAQStats.getAvgOutboundHoldDuration(),
            rIAQStats.getLongestOutboundTalkDuration(),
            rIAQStats.getLongestOutboundHoldDuration());

        result.put(rId, rIAQStatsClient);
      }
    }

    return result;
  }

  /**
   * Retrieves a hashtable with all resource statistics client informations
   * @return A hashtable with all resources statistics client info.
   */
  public synchronized Hashtable<String, ResourceIAQStatsClient> getAllResourceIAQStatsClient() {
    long currentTime = System.currentTimeMillis();

    Hashtable<String, ResourceIAQStatsClient> c_resourceIAQTable = new Hashtable<>();
    ResourceIAQStats rIAQStats;
    ResourceIAQStatsClient rIAQStatsClient;
    for (Map.Entry<String, ResourceIAQStats> entry : resourceIAQMap.entrySet()) {
      rIAQStats = entry.getValue();
      rIAQStats.setDurationInState(currentTime - rIAQStats.getTimeChangedState());
      rIAQStatsClient =
        new ResourceIAQStatsClient(
          rIAQStats.getResourceId(),
          rIAQStats.getResourceName(),
          rIAQStats.getResourceState(),
          rIAQStats.getTimeChangedState(),
          rIAQStats.getDurationInState(),
          rIAQStats.getNumHandledContacts(),
          rIAQStats.getNumPresentedContacts(),
          rIAQStats.getAvgTalkDuration(),
          rIAQStats.getLongestTalkDuration(),
          rIAQStats.getAvgHoldDuration(),
          rIAQStats.getLongestHoldDuration(),
          rIAQStats.getNumOutboundTimedOutContacts(),
          rIAQStats.getNumOutboundOfferedContacts(),
          rIAQStats.getNumOutboundAcceptedContacts(),
          rIAQStats.getNumOutboundRejectedContacts(),
          rIAQStats.getNumOutboundClosedContacts(),
          rIAQStats.getNumOutboundVoiceContacts(),
          rIAQStats.getAvgOutboundTalkDuration(),
          rIAQStats.getAvgOutboundHoldDuration(),
          rIAQStats.getLongestOutboundTalkDuration(),
          rIAQStats.getLongestOutboundHoldDuration());
      // The key is the resource id held in the stats, not the map key of the entry.
      c_resourceIAQTable.put(rIAQStats.getResourceId(), rIAQStatsClient);
    }
    return c_resourceIAQTable;
  }

  /**
   * Retrieves a single resource statistics client information with resource
   * name resourceName
   * @param resourceName Resource name.
   * @return The <code>ResourceIAQStatsClient</code> object referenced by this
   * name or null if no ResourceIAQStatsClient object was found
   */
  public synchronized ResourceIAQStatsClient getResourceIAQStatClient(String resourceName) {

    ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQMap.get(resourceName);
    // An absent entry returns null without touching any stored duration.
    if (rIAQStats == null) {
      return null;
    }
    long currentTime = System.currentTimeMillis();
    rIAQStats.setDurationInState(currentTime - rIAQStats.getTimeChangedState());

    ResourceIAQStatsClient rIAQStatsClient =
      new ResourceIAQStatsClient(
        rIAQStats.getResourceId(),
        rIAQStats.getResourceName(),
        rIAQStats.getResourceState(),
        rIAQStats.getTimeChangedState(),
        rIAQStats.getDurationInState(),
        rIAQStats.getNumHandledContacts(),
        rIAQStats.getNumPresentedContacts(),
        rIAQStats.getAvgTalkDuration(),
        rIAQStats.getLongestTalkDuration(),
        rIAQStats.getAvgHoldDuration(),
        rIAQStats.getLongestHoldDuration(),
        rIAQStats.getNumOutboundTimedOutContacts(),
        rIAQStats.getNumOutboundOfferedContacts(),
        rIAQStats.getNumOutboundAcceptedContacts(),
        rIAQStats.getNumOutboundRejectedContacts(),
        rIAQStats.getNumOutboundClosedContacts(),
        rIAQStats.getNumOutboundVoiceContacts(),
        rIAQStats.getAvgOutboundTalkDuration(),
        rIAQStats.getAvgOutboundHoldDuration(),
        rIAQStats.getLongestOutboundTalkDuration(),
        rIAQStats.getLongestOutboundHoldDuration());

    return rIAQStatsClient;
  }


  /**
   * Caculates the actual NotReady duration based on current state and time
   */
  private long getTotalNotReadyDurationToPublish(ResourceIAQStats rIAQStats, long currentTime){

    long notReadyDuration = rIAQStats.getTotalNotReadyTime();
    // Only in state 2 is the still-open interval added. For example, stored 60 000, last change at
    // 100 000 and now 130 000 gives 90 000.
    if(rIAQStats.getResourceState() == 2) {
      notReadyDuration += currentTime - rIAQStats.getLastStateChangeTime() ; //interval since last state change
    }
    return notReadyDuration;
  }

  /**
   * Caculates the actual Ready duration based on current state and time
   */
  private long getTotalReadyDurationToPublish(ResourceIAQStats rIAQStats, long currentTime){

    long readyDuration = rIAQStats.getTotalReadyTime();
    // Only in state 3 is the still-open interval added to the stored ready total.
    if(rIAQStats.getResourceState() == 3) {
    readyDuration += currentTime - rIAQStats.getLastStateChangeTime();   //interval since last state change
    }
    return readyDuration;
  }

  /**
   * Caculates the actual Work duration based on current state and time
   */
  private long getTotalWorkDurationToPublish(ResourceIAQStats rIAQStats, long currentTime){

    long workDuration = rIAQStats.getTotalWorkTime();
    // The open interval counts as work only in state 8, and only when a contact is connected or
    // the resource was associated with a contact. Otherwise the stored total is returned
    // unchanged.
    if(rIAQStats.getResourceState() == 8) {
      if(rIAQStats.getConnectedContacts().size()!=0 ||
         rIAQStats.wasRsrcAssiciatedWithIAQContact()){
        workDuration += currentTime - rIAQStats.getLastStateChangeTime();        //interval since last state change
      }
    }
    return workDuration;
  }


  /**
   * Works as getTotalWorkDurationToPublish but for Outbound contacts
   */
  private long getTotalWorkDurationToPublishOB(ResourceIAQStats rIAQStats, long currentTime){

    long workDuration = rIAQStats.getTotalOutboundWorkTime();
    // Adds the open interval under the same condition as getTotalWorkDurationToPublish.
    if(rIAQStats.getResourceState() == 8) {
      if(rIAQStats.getConnectedContacts().size()!=0 ||
         rIAQStats.wasRsrcAssiciatedWithIAQContact()){
        workDuration += currentTime - rIAQStats.getLastStateChangeTime();  //interval since last state change
      }
    }
    return workDuration;
  }

  /**
   * Calculates the duration of logon
   */
  private long getTotalLogonDurationToPublish(ResourceIAQStats rIAQStats, long currentTime){

    long logonDuration = rIAQStats.getLogonDuration(); //get Logon Duration
    int rsrcState = rIAQStats.getResourceState();

    // Every state except 1 and 10 adds the time since the last state change to the stored logon
    // duration.
    if(rsrcState != 1 && rsrcState != 10) {
      logonDuration += currentTime - rIAQStats.getLastStateChangeTime();
    }
    return logonDuration;
  }





  /**
   * Builds a snapshot of resource statistics for publication
   */
  public ResourceIAQStatsClient getResourceIAQStatClientToPublish(ResourceIAQStats rIAQStats) {

    long currentTime = System.currentTimeMillis();
    // This method is not synchronized, yet it writes the refreshed duration into the stored stats
    // object.
    rIAQStats.setDurationInState(currentTime - rIAQStats.getTimeChangedState());

    long talkDuration = rIAQStats.getTotalTalkTime();
    long holdDuration = rIAQStats.getTotalHoldTime();
    long talkDurationOB = rIAQStats.getTotalOutboundTalkTime();
    long holdDurationOB = rIAQStats.getTotalOutboundHoldTime();
    long readyDuration = getTotalReadyDurationToPublish(rIAQStats,currentTime);
    long notReadyDuration = getTotalNotReadyDurationToPublish(rIAQStats,currentTime);
    long workDuration = getTotalWorkDurationToPublish(rIAQStats,currentTime);
    long workDurationOB = getTotalWorkDurationToPublishOB(rIAQStats,currentTime);
    long logonDuration = getTotalLogonDurationToPublish(rIAQStats,currentTime);

    // Starts as the WORK sub-state in state 8 and as an empty string otherwise. The
    // connected-contact loop below may replace it.
    String resourceBusySubState =
        (rIAQStats.getResourceState() == 8) ?
         ResourceState.ResourceBusySubState.WORK.getResourceBusySubState() : "";


    ContactConnected cc;
    // Only in-session states (4, 5, 6 or 7) add the running intervals of connected contacts. The
    // sub-state is overwritten by each talking or held contact, so the last such contact in
    // iteration order decides it. A contact that is neither talking nor held adds nothing and
    // leaves the sub-state alone.
    if (isResourceInSession(rIAQStats.getResourceState())) {

      Iterator iterator = rIAQStats.getConnectedContacts().iterator();

      while(iterator.hasNext()) {
        cc = (ContactConnected)iterator.next();

        if (cc.isOutboundContact() == false) {
          if (cc.getIsTalking()) {
            // A talking contact adds its stored talk time plus the open talk interval, but only
            // its stored hold time. For example, stored talk 30 000, last talked at 100 000 and
            // now 105 000 adds 35 000.
            talkDuration += cc.getTalkDuration() +
              (currentTime - cc.getLastTimeTalked());
              holdDuration += cc.getHoldDuration();
              resourceBusySubState = ResourceState.ResourceBusySubState.CALL_ACTIVE.getResourceBusySubState();
              continue;
          }
          if (cc.getIsHeld()) {
            // A held contact adds its stored hold time plus the open hold interval, but only its
            // stored talk time.
            holdDuration += cc.getHoldDuration() +
             (currentTime - cc.getLastTimeHeld());
            talkDuration += cc.getTalkDuration();
            resourceBusySubState = ResourceState.ResourceBusySubState.CALL_HELD.getResourceBusySubState();
          }
          continue;
        }
        else { // outbound contact
          // Outbound contacts go into their own OB totals and never change the inbound talk and
          // hold figures.
          if (cc.getIsTalking()) {
            talkDurationOB += cc.getTalkDuration() +
              (currentTime - cc.getLastTimeTalked());
              holdDurationOB += cc.getHoldDuration();
              resourceBusySubState = ResourceState.ResourceBusySubState.OUTBOUND_CALL_ACTIVE.getResourceBusySubState();
              continue;
          }

          if (cc.getIsHeld()) {
            holdDurationOB += cc.getHoldDuration() +
              (currentTime - cc.getLastTimeHeld());
            talkDurationOB += cc.getTalkDuration();

            resourceBusySubState = ResourceState.ResourceBusySubState.OUTBOUND_CALL_HELD.getResourceBusySubState();
          }
          continue;
        }
      }

    } // end if resource in session


    ResourceIAQStatsClient rscIAQStats =
        getReasourceIAQStatsClientFromStats(rIAQStats, talkDuration,
            holdDuration,
            readyDuration,
            notReadyDuration,
            workDuration,
            logonDuration,
            talkDurationOB,
            holdDurationOB,
            workDurationOB,
            resourceBusySubState);
    return rscIAQStats;
  }




  private boolean isResourceInSession(int state) {
    return state == 4 ||
      state == 6 ||
      state == 5 ||
      state == 7;

  }


  /**
   * This method creates ResourceIAQStatsClient  which carries objects
   * with dynamicly updated attributes: time intervals for all resource states;
   * resource talk, hold and busy durations;
   * outbound talk, hold and busy durations
   */
  private ResourceIAQStatsClient getReasourceIAQStatsClientFromStats(
      ResourceIAQStats rIAQStats,
      long talkDuration,
      long holdDuration,
      long readyDuration,
      long notReadyDuration,
      long workDuration,

      long logonDuration,
      long talkDurationOB,
      long holdDurationOB,
      long workDurationOB,
      String resourceBusySubState){

    // Positional argument list: it must stay in the exact order of the ResourceIAQStatsClient
    // constructor. Several adjacent arguments are longs, so a swap still compiles.
    ResourceIAQStatsClient rIAQStatsClient =
      new ResourceIAQStatsClient(
        rIAQStats.getResourceId(),
        rIAQStats.getResourceName(),
        rIAQStats.getResourceState(),
        ResourceState.getById(rIAQStats.getResourceState()).getRsrcState(),
        rIAQStats.getTimeChangedState(),
        rIAQStats.getDurationInState(),
        rIAQStats.getNumHandledContacts(),
        rIAQStats.getNumPresentedContacts(),
        rIAQStats.getAvgTalkDuration(),
        rIAQStats.getLongestTalkDuration(),
        rIAQStats.getAvgHoldDuration(),
        rIAQStats.getLongestHoldDuration(),
        rIAQStats.getAvgWorkDuration(),
        talkDuration, //gets updated on resID basis
        holdDuration, //gets updated on resID basis
        rIAQStats.getMaxReadyTime(),
        rIAQStats.getAvgReadyTime(),
        readyDuration, //gets updated on resID basis
        rIAQStats.getMaxNotReadyTime(),
        rIAQStats.getAvgNotReadyTime(),
        notReadyDuration, //gets updated on resID basis
        rIAQStats.getMaxWorkTime(),

        workDuration, //gets updated on resID basis
        rIAQStats.getOtherTime(),

        logonDuration, //gets updated on resID basis
        rIAQStats.getAvgSpeedOfAnswer(),
        rIAQStats.getRsrcCurrentStateReasonCode(),
        rIAQStats.getAvgTalkingWindow1(),
        rIAQStats.getAvgTalkingWindow2(),
        rIAQStats.getAvgHoldWindow1(),
        rIAQStats.getAvgHoldWindow2(),
        rIAQStats.getAvgOutboundTalkWindow1(),
        rIAQStats.getAvgOutboundTalkWindow2(),
        rIAQStats.getAvgOutboundHoldWindow1(),
        rIAQStats.getAvgOutboundHoldWindow2(),
        rIAQStats.getNumOutboundTimedOutContacts(),
        rIAQStats.getNumOutboundOfferedContacts(),
        rIAQStats.getNumOutboundAcceptedContacts(),
        rIAQStats.getNumOutboundRejectedContacts(),
        rIAQStats.getNumOutboundClosedContacts(),
        rIAQStats.getNumOutboundVoiceContacts(),
        rIAQStats.getAvgOutboundTalkDuration(),
        rIAQStats.getAvgOutboundHoldDuration(),
        rIAQStats.getLongestOutboundTalkDuration(),
        rIAQStats.getLongestOutboundHoldDuration(),

        talkDurationOB, //gets updated on resID basis
        holdDurationOB, //gets updated on resID basis
        rIAQStats.getAvgOutboundWorkTime(),
        rIAQStats.getMaxOutboundWorkTime(),

        workDurationOB, //gets updated on resID basis
        resourceBusySubState
        );
    return rIAQStatsClient;
  }



  /**
   * Retrieves a single campaign statistics client information with underlying
   * campaign name campaignName
   * @param campaignName. Campaign name.
   * @return The <code>CampaignIAQStatsClient</code> object referenced by this
   * campaign name or null if no CampaignIAQStatsClient object was found
   */
  public synchronized CampaignIAQStatsClient getCampaignIAQStatsClient(String campaignName) {

    Map<String, Integer> campaignMap = CampaignIAQStats.getCampaignIDNameMap();

    Integer campaignId = (Integer)campaignMap.get(campaignName);
    if (campaignId == null)
      return null;
    CampaignIAQStats cIAQStats =
      (CampaignIAQStats)campaignIAQTable.get(campaignId);
    if (cIAQStats == null)
      return null;
    // Deleted campaigns are reported as not found, just like unknown names.
    if (cIAQStats.isDeleted() == true) {
      return null;
    }

    CampaignIAQStatsClient cIAQStatsClient =
      new CampaignIAQStatsClient(
        cIAQStats.getCampaignName(),
        cIAQStats.getCampaignStatus(),
        cIAQStats.getNumPreviewedContacts(),
        cIAQStats.getNumConnectedContacts(),
        cIAQStats.getNumActiveContacts(),
        cIAQStats.getNumTimedOutContacts(),
        cIAQStats.getNumOfferedContacts(),
        cIAQStats.getNumAcceptedContacts(),
        cIAQStats.getNumRequestedCallback(),
        cIAQStats.getNumVoiceCalls(),
        cIAQStats.getNumAnsweringMachine(),
        cIAQStats.getNumInvalidNumber(),
        cIAQStats.getNumRejectedContacts(),
        cIAQStats.getNumClosedContacts(),
        cIAQStats.getAvgTalkDuration(),
        cIAQStats.getLongestTalkDuration());

    return cIAQStatsClient;
  }

  /**
   * Retrieves a hashtable with all campaign statistics client information
   * @return A hashtable with all campaigns statistics client information.
   * Key = campaign name
   * Value = <code>CampaignIAQStatsClient</code> instance
   */
  public synchronized Hashtable<String, CampaignIAQStatsClient> getAllCampaignIAQStatsClient() {

    Hashtable<String, CampaignIAQStatsClient> h_campaignIAQTable = new Hashtable<>();
    CampaignIAQStats cIAQStats;
    CampaignIAQStatsClient cIAQStatsClient;

    for (Iterator<CampaignIAQStats> iterator = campaignIAQTable.values().iterator(); iterator.hasNext();) {
      cIAQStats = iterator.next();
      // Deleted campaigns are left out. Entries sharing a campaign name overwrite each other, and
      // the map's iteration order decides which one stays.
      if (cIAQStats.isDeleted() == false) {
        cIAQStatsClient =
          new CampaignIAQStatsClient(
            cIAQStats.getCampaignName(),
            cIAQStats.getCampaignStatus(),
            cIAQStats.getNumPreviewedContacts(),
            cIAQStats.getNumConnectedContacts(),
            cIAQStats.getNumActiveContacts(),
            cIAQStats.getNumTimedOutContacts(),
            cIAQStats.getNumOfferedContacts(),
            cIAQStats.getNumAcceptedContacts(),
            cIAQStats.getNumRequestedCallback(),
            cIAQStats.getNumVoiceCalls(),
            cIAQStats.getNumAnsweringMachine(),
            cIAQStats.getNumInvalidNumber(),
            cIAQStats.getNumRejectedContacts(),
            cIAQStats.getNumClosedContacts(),
            cIAQStats.getAvgTalkDuration(),
            cIAQStats.getLongestTalkDuration());
        h_campaignIAQTable.put(cIAQStats.getCampaignName(), cIAQStatsClient);
      }
    }
    return h_campaignIAQTable;
  }


  /**
   * Retrieves the position of the contact in the ESD's queue regardless of
   * contact's Media (=Channel) Type
   * @param esdName The name of the queue for which we want information.
   * @param contact The contact entry we want.
   * @return The contact position in the queue. Returns -1 if something is
   * wrong, otherwise it returns a positive number
   */
  public int getContactPositionInQueue(String esdName, Contact contact) {
    // Not synchronized, so it reads the live queue state without this manager's lock.
    RsrcMgr rsrcMgr = RsrcMgr.instance();
    if (rsrcMgr == null)
    {
      return -1;
    }

    int esdId = rsrcMgr.getEsdID(esdName);
    ESD esdObj =  rsrcMgr.getEsdObject(esdId);
    if (esdObj == null) { // this esd is null
      return -1;
    }

    int [] contactPriorities = esdObj.getNumContactsAtAllPriorities();
    if(contactPriorities == null) {
      return -1;
    }

    // TODO: change mechanism if priorities numbers are going to change
    int contactPriority =((com.cisco.wf.subsystems.rmcm.CallContact)contact).getPriority();
    // Priorities outside 1..10 give -1. The counts array is indexed directly by priority, so it
    // must have at least 11 entries.
    if(contactPriority > 10 || contactPriority < 1) {
      return -1;
    }


    // We sum up the waiting contacts of all priority queues with higher
    // priority than the current contact's one. Starting from the startingPosition
    // we add one so that we start counting from 1
    int startingPosition = 1;
    int cp = startingPosition;
    // Counts every contact waiting at a strictly higher priority. For example, priority 7 with
    // counts 2, 0 and 3 at priorities 10, 9 and 8 gives 1 + 5 = 6 before the own queue is scanned.
    for(int i = 10; i > contactPriority; i--) {
      cp += contactPriorities[i];
    }

    //get an iterator for that priority, check by id, count the rest
    MeshListRef listID = esdObj.getContactQueue(contactPriority);
    if(listID == null) {
      // An empty own-priority queue leaves the position at one past the higher-priority contacts.
      return cp;
    }

    MeshListAble listItem;
    com.cisco.wf.subsystems.rmcm.CallContact ct;
    MeshListGroup ct_meshlist = RsrcMgr.instance().getContactMeshListGroup();

    // go through all contacts with the contactPriority
    for (listItem = ct_meshlist.getFirstInList(listID); listItem != null; listItem = ct_meshlist.getNext(listItem, listID)) {
      ct = (com.cisco.wf.subsystems.rmcm.CallContact) listItem;
      // Reaching the contact itself stops the scan, so only contacts ahead of it are counted.
      if(ct.getICDContactID() == contact.getICDContactID()) { // we reach the end of search
        return cp;
      }

      // count only non-abandoned waiting contacts with the same priority
      if(ct.getIaqState() == 2 && !ct.isAbandoned()) {
        cp++;
      }
    }

    // the contact was not found in its priority queue
    return cp;
  }


  public static String getModuleInfo() {
    return "ICD reporting component";
  }

}
