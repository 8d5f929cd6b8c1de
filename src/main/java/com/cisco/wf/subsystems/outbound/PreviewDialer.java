/*
 * Runs preview outbound dialing: CSQ queues of dialing-list contacts are filled from the campaign
 * manager, agents are reserved and paired with queued contacts, and each agent's response decides
 * whether the customer is dialed, the contact is requeued, or the record is updated and the agent
 * is released. Campaign-start and CSQ-added messages create entries in runningCSQs, and CSQ
 * iteration messages turn those counts into reservation requests. Reserve and allocate responses
 * fill rsrcToContact and dlcToRealCall and start a no-answer timer thread per agent.
 * classifyTheCall routes agent responses, while call events and agent state changes clean up. All
 * of this state is held in static maps plus a shared in-progress counter.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.reporting.entities.CsqStats;
import com.cisco.wf.subsystems.events.OutboundBAResponseEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignStartedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignStoppedEvent;
import com.cisco.wf.subsystems.outbound.msgs.OutboundAddCallIdReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundCSQAddedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundCSQIterationMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundCleanCallIdReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactConferencedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactConnectedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactDataChangedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactEndedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactFailedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactNotAnsweredMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactPresentedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactRsrcDisconnectedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactTransferredMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundFailureMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundGetContactsReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundGetContactsRespMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundRecallContactsMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundStartCampaignMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundStopCampaignMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundUpdateContactMsg;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.DialerType;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.ICDCallDataParameters;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateOutboundRsrcReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateOutboundRsrcRespMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateOutboundRsrcsReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateOutboundRsrcsRespMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactNotAnsweredEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundClearRealCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundDropRsrcFromRealAndReservationCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundDropRsrcFromRealCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundPlaceCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSetAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ReserveOutboundRsrcsReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ReserveOutboundRsrcsRespMsg;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.collections.CollectionUtils;

/**
 * Dialer design:
 *
 * OutboundContactInfo : the information identifying a dialing list record
 * (dialing list config, phone number, time zone)
 *
 * InternalPreviewOBContactInfo:
 * ------------------------
 * - OutboundContactInfo
 * - ICDCall : call to be used
 * - RNA Thread : to be interrupted once the agent responds
 * - CSQ : where agent is associated currently
 *
 * CSQPreviewOutboundInfo : info for a running CSQ for which agents are allocated
 * ---------------------------
 * - CSQID
 * - number of active resources
 * - number of working outbound resources
 * - queue of OutboundContactInfo to call
 *
 * CampaignRunningInfo: info for a running campaign
 * -------------------
 * - CampaignID
 * - List of running CSQIDs
 */

public class PreviewDialer extends Dialer {
   
   /**
    * Resource ID to that agent's current preview contact, CSQ, real call, RNA thread and response
    * flags. An entry is written when a reserved agent is paired with a contact and is removed on
    * reject, skip, cancel, no-answer, place-call failure or call drop. The agent-response handlers
    * look up the agent here first and return early when no entry exists.
    * getNumberOfWorkingResourcesForCSQ counts entries per CSQ.
    */
   protected static ConcurrentHashMap<String, InternalPreviewOBContactInfo> rsrcToContact;
   
   
   /**
    * Dialing list ID to the real ICD call last allocated for that record. Allocation responses
    * fill it, and a later pairing of the same record looks the call up here so it can pass it with
    * the allocation request. Every path that clears the real call also removes the entry, so a
    * stale call is not handed out again.
    */
   protected static ConcurrentHashMap<Integer, ICDCall> dlcToRealCall;
   
   
   /**
    * Keeps track of callIDs -> dialing list configs. Set when the call is conferenced
    * or the resource drops from it. Removed when the call ends.
    * 
    * callId <String> -> <DialingListConfig>
    */
   protected static ConcurrentHashMap<String, DialingListConfig> callIDToDlc;

   /**
    * Running CSQ allocation information
    *  (populated with all CSQs from startCampaignMsg)
    * 
    * csqID <Integer> -> <CSQPreviewOutboundInfo>
    */
   protected static ConcurrentHashMap<Integer, CSQPreviewOutboundInfo> runningCSQs = 
      new ConcurrentHashMap<Integer, CSQPreviewOutboundInfo>(1);

   /**
    * Number of outbound contacts currently in progress. Used to compute
    * the number of outbound seats left.
    */
   protected static int numOBContactsInProgress;
   
   /**
    * Agents that were in a work, not ready or logged out state when
    * their preview call was dropped.
    */
   protected static Set agentsInWorkState;

   /**
    * Background helper fetched as a singleton and initialized in the static block; destroy flags
    * it for shutdown and interrupts it.
    */
   protected static ActiveResourcesEstimator activeRsrcsEstimator;

   /**
    * Second background helper with the same lifecycle as activeRsrcsEstimator: init at class load,
    * shutdown flag plus interrupt in destroy.
    */
   protected static PreviewDialerCampaignProcessor campaignProcessor;
   
   /**
    * Created once in the static block, after the maps and helpers, and returned by instance().
    */
   private static final PreviewDialer instance;

   static {
      // The three maps are created first, so they are non-null before either helper is initialized
      // and before the singleton exists.
      rsrcToContact = new ConcurrentHashMap<String, InternalPreviewOBContactInfo>(1);
      dlcToRealCall = new ConcurrentHashMap<Integer, ICDCall>(1);
      callIDToDlc   = new ConcurrentHashMap<String, DialingListConfig>(1);
     
      // initialize the ActiveResourceEstimator
      activeRsrcsEstimator = ActiveResourcesEstimator.instance();
      // init is called only once the estimator singleton has been obtained; destroy later relies
      // on this same object to stop it.
      activeRsrcsEstimator.init();
      // debug
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:ActiveResourcesEstimator initialized");
      }
      
      // initialize the PreviewDialerCampaignProcessor
      campaignProcessor = PreviewDialerCampaignProcessor.instance();
      campaignProcessor.init();
      // debug
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:PreviewDialerCampaignProcessor initialized");
      }
      
      // A plain HashSet of resource ID strings. Entries are added when an agent's call drops while
      // the agent is in a work or in-session state. They are removed either when the agent is
      // paired with a new contact or when a later state change finishes the cleanup.
      agentsInWorkState    = new HashSet(0);
      numOBContactsInProgress = 0;
      
      instance      = new PreviewDialer();

   }
   
   /** The number of resources in rsrcToContact whose contact
    *  belongs to the CSQ identified by csqId.
    */
   public static int getNumberOfWorkingResourcesForCSQ(int csqId)
   {
      // Counts by a full scan of rsrcToContact, so it costs one pass over all working agents.
      // Example: entries with CSQ IDs 5, 5 and 7 give 2 for csqId 5 and 0 for csqId 9. The result
      // seeds numWorkingOBRsrcs when a CSQ (re)enters runningCSQs, so agents still attached to its
      // contacts are counted.
      int numToRet = 0;
     
      // An empty map returns 0 without creating an iterator; the iteration is over a concurrent
      // map's live view, so entries added or removed meanwhile may or may not be seen.
      if (CollectionUtils.isNotEmpty(rsrcToContact.values()))
      {
         Iterator iter = rsrcToContact.values().iterator();
         while (iter.hasNext())
         {
            InternalPreviewOBContactInfo pobci = (InternalPreviewOBContactInfo)iter.next();
            if (pobci.getCsqID() == csqId)
            {
               numToRet++;
            }
         }//end while
      }//end if
      return numToRet;
   }//end getNumberOfWorkingResourcesForCSQ

   /**
    * Each helper is flagged for shutdown before it is interrupted, so a worker woken from sleep
    * can see the flag; the base class teardown runs last.
    */
   @Override
   public synchronized void destroy() {
      // stop the ActiveResourcesEstimator
      activeRsrcsEstimator.setIsShutdown();
      activeRsrcsEstimator.interrupt();
      
      // stop the PreviewDialerCampaignProcessor
      campaignProcessor.setIsShutdown();
      campaignProcessor.interrupt();
      
      super.destroy();
   }
   
   /**
    * Read by sendAgentReservationMsgToRMCM to compute how many outbound seats remain, and by
    * callers that adjust the counter relative to its current value.
    */
   public static synchronized int getNumOBContactsInProgress() {
      return numOBContactsInProgress;
   }
   
   /**
    * Wake up the RNA sleeping thread for an OB call, 
    * so the call is considered not answered and removed.
    * 
    * @return <code>boolean</code>:  true if a thread was woken up, false otherwise.
    */
   
   private boolean wakeUpRNAThread(String rsrcID) {
       // Acts only when the resource has an entry and that entry still holds a thread; a null
       // thread means the response was already handled. wakeupAndSendRNAMsg makes the timer fire
       // early, so processOutboundContactNotAnsweredMsg runs as if the agent never answered.
       boolean bRet = false;
       InternalPreviewOBContactInfo intOBInfo = rsrcToContact.get(rsrcID);
       if(intOBInfo != null && intOBInfo.getThread() != null) {
           SubsystemOutbound.instance().logMsg(DEBUG,"PreviewDialer:wakeUpRNAThread() Waking up the OB RNA thread for " +rsrcID);
           ((ContactNotAnsweredThread)intOBInfo.getThread()).wakeupAndSendRNAMsg();
           bRet = true;
       }
       return bRet;
   }

   
   /**
    * Removes a resource from the list of working preview OB agents.
    * 
    * @return <code>boolean</code>:  true if the resource was in the list, false otherwise.
    */
   private boolean updateWorkingPreviewOBAgents(String rsrcID) {
      // Finishes the cleanup that resourceDroppedFromCallInternal deferred for an agent parked in
      // agentsInWorkState. It decrements the agent's CSQ working count and removes the
      // rsrcToContact entry. It relies on the parked agent's entry still being present, because
      // parking adds the ID to the set but leaves the entry in the map.
      boolean retVal = false;
      if (agentsInWorkState.contains(rsrcID)) {
         retVal = true;
         agentsInWorkState.remove(rsrcID);
         obLog.debug("PreviewDialer:updateWorkingPreviewOBAgentsl() Removed resource :  " +
                              rsrcID +" to agentsInWorkState list");

         // The CSQ is read from the entry before the entry is removed at the end of this block.
         InternalPreviewOBContactInfo intOBInfo = rsrcToContact.get(rsrcID);
         int csqID = intOBInfo.getCsqID();
         CSQPreviewOutboundInfo csqOBInfo = runningCSQs.get(new Integer(csqID));
         if (csqOBInfo != null) {
            csqOBInfo.decrementNumWorkingOBRsrcs();
            SubsystemOutbound.instance().logMsg(DEBUG,"PreviewDialer:hasRemovedFromWorkingPreviewOBAgents() removed rsrc from list of working agents");
         }

         SubsystemOutbound.instance().logMsg(DEBUG,"PreviewDialer:hasRemovedFromWorkingPreviewOBAgents() remove intOBInfo for " +rsrcID);
                  
         // Removal comes last because csqID is read from this entry above.
         rsrcToContact.remove(rsrcID);
         obLog.debug("PreviewDialer:updateWorkingPreviewOBAgents() : Removed resource : "+
                      rsrcID+" from rsrcToContact map");
      }
      return retVal;
   }

   /**
    * Constructor.
    */
   private PreviewDialer() {
      // debug
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:PreviewDialer() ");
      }
   }
   
   public static PreviewDialer instance() {
      return instance;
   }
   
   /**
    * sendAgentReservationMsgToRMCM already added numRequested to both the CSQ working count and
    * the global in-progress counter. This handler gives back the part that was not used. Example:
    * 3 requested and 2 reserved, with a contact found for 1, leaves numFoundContact 1. Both
    * counters then drop by 3 - 1 = 2, a net gain of 1 for the agent actually paired.
    */
   public synchronized void processReserveOutboundRsrcsRespMsg(ReserveOutboundRsrcsRespMsg msg) {
      try {
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:processReserveOutboundRsrcsRespMsg()");
         }
      
         int csqID = msg.getCsqID();
         int numRequested = msg.getNumRequested();

         // The response list is cast to ArrayList, so any other List implementation from the
         // message fails the cast and is only logged by the catch below.
         ArrayList rsrcs = (ArrayList)msg.getRsrcs();
         Object [] resources = null;
         int numActual = 0;
      
         CSQPreviewOutboundInfo csqInfo = getRunningCSQInfo(csqID);
      
         // Nothing was reserved, so the whole reservation estimate is handed back.
         if (rsrcs == null || rsrcs.size() <= 0) {
            if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:processReserveOutboundRsrcsRespMsg() " +
                           "- NO resources were reserved");
            }
         
            // the CSQ is still running
            // - put back the expected number of resources not reserved
            // and decrement the number of OB contacts in progress
            if (csqInfo != null) {
               // The CSQ count is restored only if the CSQ still runs; a stopped CSQ has no entry
               // left to correct.
               csqInfo.setNumWorkingOBRsrcs(
                  csqInfo.getNumWorkingOBRsrcs() - numRequested);
            }

            // The in-progress counter is global, so it is corrected whether or not the CSQ still
            // runs.
            setNumOBContactsInProgress(getNumOBContactsInProgress() - numRequested);
         
            return;
         }
      
         resources = rsrcs.toArray();
      
         numActual = rsrcs.size();
      
         // we got some resources
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:processReserveOutboundRsrcsRespMsg() " +
                        "rsrcs_reserved:" + numActual + " for CSQID:" + csqID);
         }
      
         // the CSQ isn't running any more -> return reserved rsrcs to pool
         if (csqInfo == null) {
            // The CSQ was removed while the reservation was pending, so each reserved agent is
            // returned to a normal state and none is paired.
            if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:processReserveOutboundRsrcsRespMsg() " +
                           "- CSQ for which rsrcs were reserved is no longer running");
            }
         
            Resource reservedResource = null;
            // A null ESD makes moveAgentToNewState choose the state only from the agent's pending
            // state and its auto-available setting.
            for (int j = 0; j < numActual; j++) {
               reservedResource = (Resource)resources[j];
               moveAgentToNewState(reservedResource.getID(), null);
            }

            // Here the whole of numRequested is given back, including the resources that were
            // actually reserved.
            setNumOBContactsInProgress(getNumOBContactsInProgress() - numRequested);
         
            return;
         }
      
         // there is at least one agent to allocate
         OutboundContactInfo obContactInfo = null;
         // Parallel arrays, one slot per reserved resource, sent together in a single allocation
         // request. A slot with no contact keeps null in dlcs, rsrcIds, icdCalls and phoneNumbers
         // and 0 in timeZones.
         DialingListConfig dlcs[] = new DialingListConfig[numActual];
         String rsrcIds[] = new String[numActual];
         // element i may be null (no ICD call for alloc)
         ICDCall icdCalls[] = new ICDCall[numActual];
         InternalPreviewOBContactInfo internal_info = null;
         // Starts at the number reserved and is lowered on each miss. The give-back below compares
         // it with numRequested, so requested-but-unreserved resources are returned as well.
         int numFoundContact = numActual;
         int [] timeZones = new int[numActual];
         String [] phoneNumbers = new String[numActual];
      
         Resource resourceToMatch = null;
      
         // Each reserved resource takes the next valid contact from this one CSQ's queue, in queue
         // order.
         for (int i = 0; i < numActual; i++) {
            resourceToMatch = (Resource)resources[i];
         
            // get a valid OB contact from the CSQ queue
            obContactInfo = findValidContact(csqInfo);
         
            // findValidContact may already have removed and updated contacts outside their calling
            // window before returning one or null.
            if (obContactInfo != null) {
            
               associateContactToReservedAgent(csqID, obContactInfo,
                  resourceToMatch, dlcs, rsrcIds, icdCalls, timeZones, phoneNumbers, i);

            } else {
               if (obLog.isEnabled(DEBUG)) {
                  obLog.debug("PreviewDialer:processReserveOutboundRsrcsRespMsg() " +
                              "did not found ICD call for " + resourceToMatch.getID());
               }
               dlcs[i] = null;
               rsrcIds[i] = null;
               icdCalls[i] = null;

               numFoundContact--;
            
               // An agent reserved without a contact is released at once instead of waiting in
               // reservation.
               moveAgentToNewState(resourceToMatch.getID(), null);
            
               continue;
            }
         } // loop through reservedResources
      
         // Example of the correction: numRequested 4 and numFoundContact 3 lower the working count
         // by 1.
         if (csqInfo != null) {
            csqInfo.setNumWorkingOBRsrcs(
               csqInfo.getNumWorkingOBRsrcs() - (numRequested - numFoundContact));
         }

         // The global counter gets the same correction. The allocation request is posted next and
         // covers every slot, including those left null for agents without a contact.
         setNumOBContactsInProgress(getNumOBContactsInProgress() - (numRequested - numFoundContact));
      
         // allocate resources to call
         RsrcMgr.instance().getRmMsgQ().post(new AllocateOutboundRsrcsReqMsg(rsrcIds, dlcs, icdCalls, phoneNumbers, timeZones));
      
         if (obLog.isEnabled(XDEBUG)) {
            obLog.debug("PreviewDialer:processReserveOutboundRsrcsRespMsg() " +
                        "after posting AllocateOutboundRsrcsReqMsg");
         }
      
      } catch (Exception e) {
         obLog.log("CAUGHT_EXCEPTION", new Object[]{"processReserveOutboundRsrcsRespMsg - throws exception ", e});
      }
   }

   /**
    * Pairs one reserved agent with a contact and writes that pairing into slot i of the caller's
    * arrays. It starts the agent's RNA timer and replaces any older rsrcToContact entry for the
    * agent. The timer's contact is attached later, when the allocation response brings the real
    * call.
    */
   private void associateContactToReservedAgent(int csqID,
      OutboundContactInfo obContactInfo, Resource resourceToMatch,
      DialingListConfig dlcs[], String rsrcIds[], ICDCall icdCalls[], int[] timeZones, String[] phoneNumbers, int i) {
		
      if (obLog.isEnabled(XDEBUG)) {
         obLog.debug("PreviewDialer:associateContactToReservedAgent() " +
            "rsrc:" + resourceToMatch + " for contact:" + obContactInfo.toString());
      }
     
      // The timer starts before any real call exists; it receives its call contact in
      // processAllocateOutboundRsrcsRespMsg or processAllocateOutboundRsrcRespMsg.
      ContactNotAnsweredThread thread = createRNAThread(resourceToMatch, DialerType.PREVIEW_DIALER);

      // The dialing list config identifies the record both for the allocation slot and for the
      // dlcToRealCall lookup below.
      DialingListConfig dlc = obContactInfo.getDialingListConfig();

      // An agent parked after a dropped call is being reused, so it no longer waits for a state
      // change to be cleaned up.
      if(agentsInWorkState.contains(resourceToMatch.getID())) {
         agentsInWorkState.remove(resourceToMatch.getID());

         obLog.debug("PreviewDialer:associateContactToReservedAgent() removed rsrc from list of working agents");
      }
		
      //Decrement the number of working resources for old CSQ, when agent is moved 
      decrementNumberWorkingResources(resourceToMatch);
      	
      // The working-count decrement just above reads the agent's previous entry, so it has to
      // happen before this new entry replaces it in rsrcToContact. The BA response starts as null
      // and the call as null.
      InternalPreviewOBContactInfo internal_info = new InternalPreviewOBContactInfo(
         obContactInfo, thread, null, csqID);

      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:associateContactToReservedAgent() insert intOBInfo for " +
            resourceToMatch.getID() + " ThreadID = "+ thread.getId());
      }

      // From here on the agent-response handlers and the no-answer handler can find this agent's
      // contact.
      rsrcToContact.put(resourceToMatch.getID(), internal_info);
   
      obLog.debug("PreviewDialer:associateContactToReservedAgent() : Added resource : "+
         resourceToMatch.getID()+" from rsrcToContact map");
   
      // Slot i carries the record, formatted number and time zone that the allocation request uses
      // for this agent.
      dlcs[i] = dlc;
      phoneNumbers[i] = obContactInfo.getPhoneNumber();
      timeZones[i] = obContactInfo.getTimeZone();
      rsrcIds[i] = resourceToMatch.getID(); 

      // check if the associated call can be used
      if (dlcToRealCall.get(dlc.getDialingListID()) != null) {
         // A call already allocated for this dialing list record is reused; otherwise the slot is
         // null and the resource manager gets no call for it.
         icdCalls[i] = dlcToRealCall.get(dlc.getDialingListID());
         if (obLog.isEnabled(XDEBUG)) {
            obLog.debug("PreviewDialer:associateContactToReservedAgent() " +
               "found ICD call:" + icdCalls[i].getCallId() +
               " for dlcID: " + dlc.getDialingListID());
         }
      } else {
         icdCalls[i] = null;
      }
   }//end associateContactToReservedAgent

   /**
    * Used when an agent moves to a new contact: the CSQ of its previous entry loses one working
    * resource. It does nothing when the agent had no entry or when that CSQ has stopped running.
    */
   private void decrementNumberWorkingResources (Resource resourceToMatch)
   {
      // Read before associateContactToReservedAgent overwrites the entry.
      InternalPreviewOBContactInfo oldIntOBInfo = rsrcToContact.get(resourceToMatch.getID());
      if (oldIntOBInfo != null)
      {
         int oldCsqID = oldIntOBInfo.getCsqID();
         CSQPreviewOutboundInfo oldCsqOBInfo = getRunningCSQInfo(oldCsqID);
         if(oldCsqOBInfo != null)
         {
            oldCsqOBInfo.decrementNumWorkingOBRsrcs();
       		
            if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:decrementNumberWorkingResources() decremented the NumberOfOBWorkingResource");
            }
         }//end if
      }//end if
   }//end decrementNumberWorkingResources
   
   /**
    * For every resource in the response, the real call is stored on the agent's entry and handed
    * to its RNA thread, and the dialing list to call mapping is recorded for reuse. It expects
    * each resource to have an entry with a live thread, as associateContactToReservedAgent leaves
    * it.
    */
   public synchronized void processAllocateOutboundRsrcsRespMsg(AllocateOutboundRsrcsRespMsg msg) {
      try {
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:processAllocateOutboundRsrcsRespMsg()");
         }
     
         // add the ICD call to intOBContactInfo stored for rsrc
         Hashtable rsrcsToCallTable = msg.getRsrcsToCallTable();
         // The table maps resource ID to ICDCall; it is walked key by key.
         Enumeration rsrcs = rsrcsToCallTable.keys();
  
         while(rsrcs.hasMoreElements())
         {
            String resID = (String)rsrcs.nextElement();
            ICDCall call = (ICDCall)rsrcsToCallTable.get(resID);
        
            // The entry was created during pairing; if it is absent the exception ends the loop
            // and is logged by the catch.
            InternalPreviewOBContactInfo intOBInfo = rsrcToContact.get(resID);
            intOBInfo.setICDCall(call);
          
            // The contact manager is looked up by the call ID string so the RNA thread can act on
            // the right contact when it fires.
            Contact icdContact = ContactMgr.getRmCmContact(call.getCallId().toString()); 
            ContactNotAnsweredThread thread = (ContactNotAnsweredThread) intOBInfo.getThread(); 
            thread.setContact(icdContact);
         
            // Recording the call under the dialing list ID lets a later pairing of the same record
            // reuse it.
            dlcToRealCall.put(intOBInfo.getDialingListConfig().getDialingListID(), call);

            if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:processAllocateOutboundRsrcsRespMsg() " +
                  "for resID=" + resID + ", call=" + call.getCallId() + 
                  ", dlcID: " + intOBInfo.getDialingListConfig().getDialingListID());
            }
         }
        
      } catch (Exception e) {
         obLog.log("CAUGHT_EXCEPTION", new Object[]{"processAllocateOutboundRsrcsRespMsg - throws exception ", e});
      }
   }
   
   /**
    * Single-resource form of the allocation response. It follows the AllocateOutboundRsrcReqMsg
    * that processContactforAgent posts when a skipped agent is given another contact, and does the
    * same three updates for one agent.
    */
   public synchronized void processAllocateOutboundRsrcRespMsg(AllocateOutboundRsrcRespMsg msg) {
      try {
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:processAllocateOutboundRsrcRespMsg()");
         }
      
         // add the ICD call to intOBContactInfo stored for rsrc
         String resID = msg.getRsrcID();
         ICDCall call = msg.getRealCall();
      
         // The entry was re-put by processContactforAgent together with a fresh RNA thread.
         InternalPreviewOBContactInfo intOBInfo = rsrcToContact.get(resID);
         intOBInfo.setICDCall(call);
          
         Contact icdContact = ContactMgr.getRmCmContact(call.getCallId().toString()); 
         ContactNotAnsweredThread thread = (ContactNotAnsweredThread) intOBInfo.getThread(); 
         thread.setContact(icdContact);
         
         // Overwrites any earlier call recorded for the same dialing list ID.
         dlcToRealCall.put(intOBInfo.getDialingListConfig().getDialingListID(), call);

         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:processAllocateOutboundRsrcRespMsg() " +
               "for resID=" + resID + ", call=" + call.getCallId() + ", dlc:" + 
               intOBInfo.getDialingListConfig().getDialingListID());
         }
      } catch (Exception e) {
         obLog.log("CAUGHT_EXCEPTION", new Object[]{"processAllocateOutboundRsrcRespMsg - throws exception ", e});
      }
   }
   
   /**
    * Handles an Accept: records the response, stops the no-answer timer and takes the agent out of
    * the reservation call. It then sets the CSQ's ESD on the real call and asks the resource
    * manager to dial the contact. A repeated Accept for the same entry does nothing.
    */
   public void agentAccepts(OutboundContactDataChangedMsg msg) {
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:agentAccepts()");
      }
  
      // get original agent and OB callID
      Contact icdContact = msg.getContact();
      CallContactID realCallID = icdContact.getICDCallContactID();
      // The fake ID is the reservation call paired with this real call; it is null when no mapping
      // was added.
      CallContactID fakeCallID = getFakeID(realCallID);
      
      Resource resource = msg.getResource();
      String rsrcID = resource.getID();
   
      // get the contact info reserved for this resource
      InternalPreviewOBContactInfo intOBInfo = rsrcToContact.get(rsrcID);
    
      // No entry means the agent's contact was already released by another path.
      if (intOBInfo == null) {
         obLog.debug("PreviewDialer:agentAccepts() - intOBInfo = null");
         return;
      }
    
      // The stored response acts as the duplicate guard: a second Accept finds Accept already
      // stored and is only logged.
      if (intOBInfo.getBAResponse() != null && "Accept".equals(intOBInfo.getBAResponse())) 
      {
          if (obLog.isEnabled(DEBUG)) {
              obLog.debug("PreviewDialer:agentAccepts() - already handled the accept");
          }
      } 
      else {
          // The event is posted before the response is stored, so its last argument carries the
          // previous response (null on first handling).
          SubsystemRmCm.getEventQueue().postEvent(new OutboundBAResponseEvent(icdContact, resource, "Accept", intOBInfo.getBAResponse()));
          intOBInfo.setBAResponse("Accept");
         
          
		  // the agent responded -> stop the RNA thread
		  if (intOBInfo.getThread() != null) {
			 if (obLog.isEnabled(DEBUG)) {
                obLog.debug("PreviewDialer:agentAccepts() interrupting RNA thread for " +rsrcID +", ThreadId: "+intOBInfo.getThread().getId());
			 }
			 // Interrupting stops the timer; clearing the thread reference below tells
			 // processOutboundContactNotAnsweredMsg that the contact was handled, so a late
			 // no-answer is ignored.
			 intOBInfo.getThread().interrupt();
		  }
         
          if (obLog.isEnabled(DEBUG)) {
        	  obLog.debug("PreviewDialer:agentAccepts() set RNA thread NULL for " +rsrcID);
          }
         	
          // A null thread is also what wakeUpRNAThread checks, so a later state change cannot
          // trigger a no-answer for this agent.
          intOBInfo.setThread(null);
		  // The agent leaves the reservation (fake) call before the place-call request is posted
		  // on the same queue.
		  RsrcMgr.instance().getRmMsgQ().post(new OutboundDropRsrcFromRealAndReservationCallReqMsg(rsrcID, fakeCallID));
		  
		  // May be null when no real call was allocated; the ESD step is then skipped and the
		  // place-call request carries a null call.
		  ICDCall icdCall = intOBInfo.getICDCall();
		  if (icdCall != null)
		  {
			 CallContactID callContactId = new CallContactID(icdCall.getCallId());
			 int icdCallId = callContactId.intValue();
			 // The contact manager is looked up by the integer call ID, and the result is treated
			 // as a CallContact so the ESD can be set.
			 Contact rmcmCall = ContactMgr.getRmCmContact(icdCallId);
			 
			 int csqID = intOBInfo.getCsqID();
			 
			 // The ESD is the one for the CSQ the agent was reserved from, which
			 // findContactsInOtherCSQ may have changed after a skip.
			 ESD esd = RsrcMgr.instance().getEsdObject(csqID);
			 ((CallContact)rmcmCall).setSelectedEsd(esd);
			 if (obLog.isEnabled(DEBUG)) {
				 obLog.debug("PreviewDialer:set selected esd to " + esd );
			 }
		  }
      
		 String phoneNumber = intOBInfo.getPhoneNumber();
		  if (obLog.isEnabled(DEBUG)) {
			 if (icdCall != null) {
             obLog.debug("PreviewDialer:posting OutboundPlaceCallReqMsg - " +
                           "rsrcID=" + rsrcID + ", phoneNumber=" + phoneNumber + ", icdCall=" + icdCall.getCallId());
			 }
			 else{
				 obLog.debug("PreviewDialer:posting OutboundPlaceCallReqMsg - " +
	                           "rsrcID=" + rsrcID + ", phoneNumber=" + phoneNumber + ", icdCall=null");
			 }
		  }
		  // The GMT offset is computed from the record and the unformatted number and passed to
		  // the dial request together with the formatted number.
		  int timezone = cmUtil.getGmtOffset(intOBInfo.getDialingListConfig(), intOBInfo.getUnformattedPhoneNumber());
		  
		  // place the call
		  RsrcMgr.instance().getRmMsgQ().post(new OutboundPlaceCallReqMsg(rsrcID, phoneNumber, icdCall, timezone));   
		
      }      
   }
   
   /**
    * Handles Reject and Reject-Close. It removes the agent's entry, stops its timer and lowers
    * both counters. A callback that is still runnable and not closed is requeued; every other case
    * is updated, the real call cleared, and the agent released. Call ID mappings are removed on
    * every path that gets past the guards.
    */
   public void agentRejects(OutboundContactDataChangedMsg msg, boolean close) {
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:agentRejects()");
      }
   
      // get original agent and OB callID
      Contact icdContact = msg.getContact();
      CallContactID realCallID = icdContact.getICDCallContactID();
      CallContactID fakeCallID = getFakeID(realCallID); 
      
      Resource resource = msg.getResource();
      String rsrcID = resource.getID();
      
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:agentRejects() remove intOBInfo for " + rsrcID);
      }
      
      // The entry is removed before the duplicate check, so a repeated Reject finds no entry and
      // returns at the null check.
      InternalPreviewOBContactInfo intOBInfo =
         rsrcToContact.remove(rsrcID);
     
      obLog.debug("PreviewDialer:agentRejects() : Removed resource : "+
                   rsrcID+" from rsrcToContact map");
      String baResponse = null;  
      
      // Nothing to undo when the entry was already gone.
      if (intOBInfo == null) {
         obLog.debug("PreviewDialer:agentRejects() - intOBInfo = null");
         return;
      }
      
      // A stored response of Reject or Reject-Close means this contact was already rejected.
      if(intOBInfo.getBAResponse() != null && ("Reject".contains(intOBInfo.getBAResponse())|| "Reject-Close".equals(intOBInfo.getBAResponse())))
      {
          if (obLog.isEnabled(DEBUG)) {
              obLog.debug("PreviewDialer:agentRejects() - already handled the reject");
          }
          return;
      }
    
          
      // close picks the Reject-Close response, which leads to the full ECC update in
      // processContactRejectedByAgent.
      if(close){
        baResponse = "Reject-Close";
      } 
      else
      {
          baResponse = "Reject";
      }
      
      // As in agentAccepts, the event carries the previously stored response as its last argument.
      SubsystemRmCm.getEventQueue().postEvent(new OutboundBAResponseEvent(icdContact, resource, baResponse, intOBInfo.getBAResponse()));
              
      intOBInfo.setBAResponse(baResponse);
         
            
      // The timer is stopped so it cannot report a no-answer for a contact that is being released.
      if (intOBInfo.getThread() != null) {
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:agentRejects() interrupting RNA thread for " +rsrcID +", ThreadId: "+intOBInfo.getThread().getId());
         }
         intOBInfo.getThread().interrupt();
      }
     
      if (obLog.isEnabled(DEBUG)) {
    	  obLog.debug("PreviewDialer:agentRejects() set RNA thread NULL for " +rsrcID);
      }
      	
      intOBInfo.setThread(null);

      // One in-progress slot is freed for this rejected contact.
      decrementNumOBContactsInProgress();
      
      int csqID = intOBInfo.getCsqID();

      // check if contacts' campaign is recalled
      boolean recalled = isRecalled(intOBInfo.getDialingListConfig(), csqID);

      // check if contact's CSQ is recalled
      CSQPreviewOutboundInfo csqOBInfo = null;
      // A CSQ missing from runningCSQs counts as recalled, so the contact is not requeued
      // anywhere.
      if (getRunningCSQInfo(csqID) != null) {
         csqOBInfo = getRunningCSQInfo(csqID);
         csqOBInfo.decrementNumWorkingOBRsrcs();
      } else {
         recalled = true;
      }


      Map eccs = msg.getExpVars();
      boolean callback = intOBInfo.isCallback();
      int dialerCallResult = -1;
      
      // Only a callback whose campaign and CSQ still run, and whose rejection is not a close, goes
      // back into the queue. Example: callback true, recalled false, close false takes the requeue
      // path; any one of them differing takes the update-and-clear path.
      if(callback && !recalled && !close) {
         processCallbackContactRejectedByAgent(fakeCallID, rsrcID,
            intOBInfo, csqOBInfo, eccs);
      } else{
         processContactRejectedByAgent(close, realCallID, fakeCallID, rsrcID, intOBInfo, baResponse,
            eccs);
         }
      // Releases the agent with no ESD, so its auto-available setting decides the new state.
      moveAgentToNewState(rsrcID, null);
      removeFakeCallID(fakeCallID);
      removeRealCallID(realCallID);
   }

   
   
   /**
    * Terminal handling of a rejected contact. It updates the record, forgets the dialing list's
    * real call, takes the agent out of both calls and clears the real call with the agent's
    * response as the reason.
    */
   private void processContactRejectedByAgent(boolean close, CallContactID realCallID, CallContactID fakeCallID, 
      String rsrcID, InternalPreviewOBContactInfo intOBInfo, String baResponse, Map eccs) {
     // A close forwards every BA value the agent entered; otherwise only the fixed status 1 and
     // result 9 are sent with the phone number.
     if (close) {
		  // update the record in CampMgr for this contact
		  obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(), (String)eccs.get("BACampaign"), (String)eccs.get("BAAccountNumber"),(String)eccs.get("BAResponse"), (String)eccs.get("BAStatus"), (String)eccs.get("BADialedListID"), (String)eccs.get("BATimeZone"), (String)eccs.get("BABuddyName"), intOBInfo.getPhoneNumber(),-1, -1 ));
	 } else {
		 // The null ECC fields leave those record values to the campaign side; only status, result
		 // and number are given.
		 obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(), null,
	         null, null, null, null, null, null, intOBInfo.getPhoneNumber(), 
	         1, 9));
	 }
       //  remove this call from the dialingListConfig to call mapping
       dlcToRealCall.remove(new Integer(intOBInfo.getDialingListConfig().getDialingListID()));


       // The dlcToRealCall entry is removed just before, so the call being cleared below cannot be
       // handed to a later pairing.
       RsrcMgr.instance().getRmMsgQ().post(
           new OutboundDropRsrcFromRealAndReservationCallReqMsg(rsrcID,fakeCallID));
       
      
       // The real call is cleared with the response string, so the resource manager receives
       // Reject or Reject-Close as the reason.
       RsrcMgr.instance().getRmMsgQ().post(
             new OutboundClearRealCallReqMsg(rsrcID, realCallID,
                                             intOBInfo.getICDCall(), baResponse));
    }//end processContactRejectedByAgent
   
   /**
    * Requeues a rejected callback contact. csqOBInfo is non-null here, because a missing CSQ
    * forces recalled and skips this path. Unlike the terminal path, neither the real call nor its
    * dlcToRealCall entry is cleared, so a later pairing of this record can reuse the call.
    */
   private void processCallbackContactRejectedByAgent(CallContactID fakeCallID, String rsrcID, 
      InternalPreviewOBContactInfo intOBInfo, CSQPreviewOutboundInfo csqOBInfo, Map eccs) {
      int dialerCallResult = 8;
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:processCallbackContactRejectedByAgent() - " +
         "put contact back in queue because it's scheduled for callback");
      }

      OutboundContactInfo obInfo = intOBInfo.getOutboundContactInfo();
    
      // The contact goes back into the same CSQ queue it came from.
      csqOBInfo.addContactToCallToBackExceptCallbacks(obInfo);
   
      // The BA values come from the message's expanded variables, with fixed result 8 and status
      // -1.
      obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(), 
         (String)eccs.get("BACampaign"), (String)eccs.get("BAAccountNumber"),
         (String)eccs.get("BAResponse"), (String)eccs.get("BAStatus"), 
         (String)eccs.get("BADialedListID"), (String)eccs.get("BATimeZone"), 
         (String)eccs.get("BABuddyName"), intOBInfo.getPhoneNumber(), -1, dialerCallResult ));    	
      
         
      // Only the agent is dropped here; the real call stays up.
      RsrcMgr.instance().getRmMsgQ().post(
            new OutboundDropRsrcFromRealAndReservationCallReqMsg(rsrcID,fakeCallID));
   }//end processCallbackContactRejectedByAgent

   /**
    * Handles Skip and Skip-Close. It tries to give the agent another contact, first from the same
    * CSQ and then from the agent's other CSQs, and reassigns or releases the agent accordingly.
    * The skipped contact is then requeued (runnable callback) or updated and its real call
    * cleared. The duplicate guard also compares the dialing list ID taken from the call data, so a
    * skip of a different record is processed.
    */
   public void agentSkips(OutboundContactDataChangedMsg msg, boolean close) {
     if (obLog.isEnabled(DEBUG)) {
       obLog.debug("PreviewDialer:agentSkips() close:"+close);
     }
     // get original agent and OB callID
     Contact icdContact = msg.getContact();
     CallContactID realCallID = icdContact.getICDCallContactID();
     CallContactID fakeCallID = getFakeID(realCallID);
     
     Resource resource = msg.getResource();
     String rsrcID = resource.getID();
     
     if (obLog.isEnabled(DEBUG)) {
       obLog.debug("PreviewDialer:agentSkips() remove intOBInfo for " + rsrcID);
     }
     
     // Removed up front; processContactforAgent puts the same object back if a new contact is
     // found.
     InternalPreviewOBContactInfo intOBInfo =
      rsrcToContact.remove(rsrcID);
    
     obLog.debug("PreviewDialer:agentSkips() : Removed resource : "+ rsrcID+" from rsrcToContact map");
     
     if (intOBInfo == null) {
        obLog.debug("PreviewDialer:agentSkips() - intOBInfo = null");
        return;
     }
     
     // The application-side call contact supplies the implementation ID used to find the call's
     // data context.
     com.cisco.call.CallContact contact =
       (com.cisco.call.CallContact) icdContact.getAppContact();
     CallDataContextMap contextMap = CallDataContextMap.instance();
     CallDataContext context = contextMap.get(new ICDCallDataParameters(),
                                              contact.getImplId().toString());
     // BADialedListID identifies which record the agent skipped; it is compared with the ID stored
     // by an earlier skip.
     String dlcIDString = (String)context.getExpVariable("BADialedListID");   

     if (obLog.isEnabled(DEBUG)) {
           obLog.debug("PreviewDialer:agentSkips() - BADialedListID is:" + dlcIDString);
     }

      int dlcIDInt = -1;
      try {
         // A missing or non-numeric value stops the handling here, after the entry was already
         // removed and before the timer or counters are touched.
         dlcIDInt = Integer.parseInt(dlcIDString);
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:agentSkips() - dlcIDInt:" + dlcIDInt + 
                        ", dlcID :" + intOBInfo.getDialingListConfig().getDialingListID());
         }
      } catch(Exception e) {
         if (obLog.isEnabled(DEBUG)) {
           obLog.debug("PreviewDialer:agentSkips() - dlcIDString cannot be converted to int:" + 
                       dlcIDString);
         }
         return;
      }

     String baResponse = null;
     
      // Example: stored Skip with dialing list 42 and a new skip on 42 is ignored; a new skip on
      // 43 continues, because the stored ID no longer matches.
      if(intOBInfo.getBAResponse() != null && 
          ("Skip".equals(intOBInfo.getBAResponse()) || "Skip-Close".equals(intOBInfo.getBAResponse()))&& 
          (dlcIDInt == intOBInfo.getBARespDlcID())) 
      {
          if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:agentSkips() - already handled the skip");
          }
          return;
      } 
      
      obLog.debug("PreviewDialer:agentSkips() - first time handling the skip");
      
     if(close)
        baResponse = "Skip-Close";
     else
        baResponse = "Skip";
        
     SubsystemRmCm.getEventQueue().postEvent(new OutboundBAResponseEvent(icdContact, resource, baResponse, intOBInfo.getBAResponse()));
            
     // Stores the response together with the dialing list ID used by the guard above.
     intOBInfo.setBAResponse(baResponse, dlcIDInt);
     // get original call we need to keep
     ICDCall origICDCall = intOBInfo.getICDCall();
  
     // interrupt the RNA thread
     if (intOBInfo.getThread() != null) {
       if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:agentSkips() interrupting RNA thread for " +rsrcID +", ThreadId: "+intOBInfo.getThread().getId());
       }
       // Stops the old contact's timer; processContactforAgent starts a new one if the agent gets
       // another contact.
       intOBInfo.getThread().interrupt();
     }
    
     if (obLog.isEnabled(DEBUG)) {
   	  obLog.debug("PreviewDialer:agentSkips() set RNA thread NULL for " +rsrcID);
     }
     	
     intOBInfo.setThread(null);
     
     // get original CSQID
     int currentCsqID = intOBInfo.getCsqID();
     // The agent's own CSQ list, in the order the resource returns it, is searched when the
     // current CSQ has nothing to offer.
     Vector csqIDs = (Vector)resource.getESDIDs();
     
     // check if contacts' campaign is recalled
     boolean recalled = isRecalled(intOBInfo.getDialingListConfig(), currentCsqID);
     
     // check if contact's CSQ is recalled
     CSQPreviewOutboundInfo orig_csqInfo = null;
     // A stopped CSQ leaves orig_csqInfo null and forces the recalled path for the skipped
     // contact.
     if (getRunningCSQInfo(currentCsqID) != null) {
        orig_csqInfo = getRunningCSQInfo(currentCsqID);
     } else {
        recalled = true;
     }
     
     // get new valid contact - from original CSQ first
     OutboundContactInfo orig_OBInfo = intOBInfo.getOutboundContactInfo();
     // Returns null at once when orig_csqInfo is null; otherwise valid contacts are taken from the
     // original CSQ first.
     OutboundContactInfo newOBInfo = findValidContact(orig_csqInfo); 
     
     // check other CSQs for the agent if no contact is found
     if (newOBInfo == null) {
        // look for other CSQ that has contact to call
         newOBInfo = findContactsInOtherCSQ(intOBInfo, csqIDs, orig_csqInfo, newOBInfo); 
     }
     
     // A new contact keeps the agent in preview; without one the agent is released.
     if (newOBInfo != null) {
         
        processContactforAgent(realCallID, fakeCallID, resource, rsrcID, intOBInfo, newOBInfo);
                                 
     } else {
        // no contact found -> release the agent
        updateAgentStateChangetoRMCM(fakeCallID, rsrcID, orig_csqInfo);
       
     }
     
     // Expanded variables carry the BA values forwarded in the skipped contact's update.
     Map eccs = msg.getExpVars();
     
     // The skipped contact is handled after the agent's reassignment, using the call captured
     // before the entry was changed.
     updateContactsStatusToCampaignManager(close, realCallID, rsrcID, intOBInfo, 
       baResponse, origICDCall, recalled, orig_csqInfo, orig_OBInfo, eccs);
  
     removeFakeCallID(fakeCallID);
     removeRealCallID(realCallID);
   }//end agentSkips

   /**
    * Decides the fate of the skipped contact. A callback that is still runnable and not closed
    * goes to the back of its original CSQ queue with a BA update. Otherwise the record is updated
    * (full BA values on close, fixed status 1 and result 9 if not), its dialing list call is
    * forgotten and the original real call is cleared with the skip response.
    */
   private void updateContactsStatusToCampaignManager(boolean close, CallContactID realCallID, 
     String rsrcID, InternalPreviewOBContactInfo intOBInfo, String baResponse, ICDCall origICDCall,
     boolean recalled, CSQPreviewOutboundInfo orig_csqInfo, OutboundContactInfo orig_OBInfo, Map eccs)
   {
     boolean callback = intOBInfo.isCallback(); 
     
     // orig_csqInfo is non-null whenever recalled is false, so the requeue below has a queue to
     // add to.
     if( callback && !recalled && !close){
        if (obLog.isEnabled(DEBUG)) {
           obLog.debug("PreviewDialer:updateContactsStatusToCampaignManager() - " +
          "put skipped contact in queue " +
              "because it's scheduled for callback");
        }
      
        // The original contact object is requeued, not the one the agent was just given.
        orig_csqInfo.addContactToCallToBackExceptCallbacks(orig_OBInfo);    	
         // update the record in CampMgr for the skip
         obMsgQ.post(new OutboundUpdateContactMsg(orig_OBInfo.getDialingListConfig(),
           (String)eccs.get("BACampaign"), (String)eccs.get("BAAccountNumber"),
           (String)eccs.get("BAResponse"), (String)eccs.get("BAStatus"),
           (String)eccs.get("BADialedListID"), (String)eccs.get("BATimeZone"), 
           (String)eccs.get("BABuddyName"), orig_OBInfo.getPhoneNumber(), -1, -1));  		
               
     }else{
        // Close forwards every BA value the agent entered; a plain skip sends only status and
        // result.
        if (close) {
         // update the record in CampMgr for the skip
         obMsgQ.post(new OutboundUpdateContactMsg(orig_OBInfo.getDialingListConfig(),
           (String)eccs.get("BACampaign"), (String)eccs.get("BAAccountNumber"),
           (String)eccs.get("BAResponse"), (String)eccs.get("BAStatus"),
           (String)eccs.get("BADialedListID"), (String)eccs.get("BATimeZone"), 
           (String)eccs.get("BABuddyName"), orig_OBInfo.getPhoneNumber(), -1, -1));
          } else {
	         // update the contact status
             obMsgQ.post(new OutboundUpdateContactMsg(orig_OBInfo.getDialingListConfig(),
             null, null, null, null, null, null, null,
             orig_OBInfo.getPhoneNumber(), 1,
             9));
	       }
        // remove this call from the dialingListConfig->call map
        dlcToRealCall.remove(new Integer(orig_OBInfo.getDialingListConfig().getDialingListID()));
    		
        // origICDCall was captured before processContactforAgent replaced the entry's call, so
        // this clears the skipped contact's call.
        RsrcMgr.instance().getRmMsgQ().post(new OutboundClearRealCallReqMsg(rsrcID, realCallID,
              origICDCall, baResponse));
     
      }
     
   }//end updateContactsStatusToCampaignManager
   
   /**
    * Releases an agent whose skip found no other contact. It lowers both counters, takes the agent
    * out of its real and reservation calls, and then posts a fixed agent state 3 with reason code
    * 32751.
    */
   private void updateAgentStateChangetoRMCM(CallContactID fakeCallID, String rsrcID,
       CSQPreviewOutboundInfo orig_csqInfo)
   {
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:UpdateAgentStateChangetoRMCM() - no contact was found");
       }
       // A stopped CSQ has no count to lower.
       if (orig_csqInfo != null) {
          orig_csqInfo.decrementNumWorkingOBRsrcs();
         
       }
       // The in-progress counter is lowered even when the CSQ is gone.
       decrementNumOBContactsInProgress();
     
       // Posted before the state change on the same queue.
       RsrcMgr.instance().getRmMsgQ().post(new OutboundDropRsrcFromRealAndReservationCallReqMsg(rsrcID,fakeCallID));
       // set the new agent state
       RsrcMgr.instance().getRmMsgQ().post(new OutboundSetAgentStateReqMsg(rsrcID,
                                               3, (short) 32751));
   }//end updateAgentStateChangetoRMCM
   
   /**
    * Process the valid contact found for the agent
    */
   private void  processContactforAgent(CallContactID realCallID, 
                                            CallContactID fakeCallID, 
                                            Resource resource, String rsrcID,
                                            InternalPreviewOBContactInfo intOBInfo,
                                            OutboundContactInfo newOBInfo)
   {
       // Reassigns a skipped agent to newOBInfo while reusing the same entry object. Its response
       // and CSQ stay as set by agentSkips and findContactsInOtherCSQ. The agent is first dropped
       // from the old real call while its fake reservation call is kept, and the allocation
       // request then asks for the new contact on that same fake call.
       if (obLog.isEnabled(DEBUG)) {
           obLog.debug("PreviewDialer:processContactforAgent() - found contact");
       }
       
       // The entry now describes the new contact, so later handlers read the new record and
       // number.
       intOBInfo.setOutboundContactInfo(newOBInfo);
       intOBInfo.setICDCall(null);
		
       // this pulls up the real call for the agent for the new contact
       ICDCall icdCall = dlcToRealCall.get(newOBInfo.getDialingListConfig().getDialingListID());
       // The call comes from dlcToRealCall for the new record and may be null when none was
       // allocated yet.
       intOBInfo.setICDCall(icdCall);
       // Re-inserted because agentSkips removed the entry at its start.
       rsrcToContact.put(rsrcID, intOBInfo);

       obLog.debug("PreviewDialer:processContactforAgent() : "
               + "Added resource : "+ rsrcID+" from rsrcToContact map");
       
       // A fresh timer for the new contact; the old one was interrupted in agentSkips.
       ContactNotAnsweredThread thread = createRNAThread(resource, DialerType.PREVIEW_DIALER);
       intOBInfo.setThread(thread);      	
       if (obLog.isEnabled(DEBUG)) {
           obLog.debug("PreviewDialer:processContactforAgent() insert intOBInfo for " +
          rsrcID + " ThreadID = "+ thread.getId());
       }	

       // this cleans up the previous one
       RsrcMgr.instance().getRmMsgQ().post(
             new OutboundDropRsrcFromRealCallReqMsg(rsrcID, realCallID, false,fakeCallID));
       
       if (obLog.isEnabled(DEBUG)) {
          if (icdCall != null && fakeCallID != null) {
             obLog.debug("PreviewDialer:processContactforAgent() - " +
                "send AllocateOutboundRsrcReqMsg:" +
                "rsrcID:" + rsrcID + ", dlcID: " + newOBInfo.getDialingListConfig().getDialingListID() + 
                ", icdCall:" + icdCall.getCallId() + ", fakeCallID:" + fakeCallID);
          } else if(fakeCallID != null){
             obLog.debug("PreviewDialer:processContactforAgent() - " +
                "send AllocateOutboundRsrcReqMsg:" +
                "rsrcID:" + rsrcID + ", dlcID: " + newOBInfo.getDialingListConfig().getDialingListID() + 
                ", icdCall:null, fakeCallID:" + fakeCallID);
          }
          else if(icdCall != null){
          obLog.debug("PreviewDialer:processContactforAgent() - " +
                "send AllocateOutboundRsrcReqMsg:" +
                "rsrcID:" + rsrcID + ", dlcID: " + newOBInfo.getDialingListConfig().getDialingListID() + 
                ", icdCall:" + icdCall.getCallId() + ", fakeCallID:null");
          } else{
        	  obLog.debug("PreviewDialer:processContactforAgent() - " +
                      "send AllocateOutboundRsrcReqMsg:" +
                      "rsrcID:" + rsrcID + ", dlcID: " + newOBInfo.getDialingListConfig().getDialingListID() + 
                      ", icdCall:null, fakeCallID:null");
          	  
          }
       }
       
       // Posted after the drop request on the same queue. The new contact, its number, time zone,
       // any reusable call and the kept fake call ID go to the resource manager, whose response is
       // handled by processAllocateOutboundRsrcRespMsg.
       RsrcMgr.instance().getRmMsgQ().post(new AllocateOutboundRsrcReqMsg(rsrcID, 
             newOBInfo.getDialingListConfig(), icdCall, fakeCallID, newOBInfo.getPhoneNumber(),               newOBInfo.getTimeZone()));

   }//end processContactforAgent
   
   /**
    * Looks for contacts in the other CSQ when the agent says Skip
    */
   private OutboundContactInfo findContactsInOtherCSQ(
     InternalPreviewOBContactInfo intOBInfo,
     Vector csqIDs, CSQPreviewOutboundInfo orig_csqInfo,
     OutboundContactInfo newOBInfo){
          // Walks the agent's CSQ IDs in order and stops at the first running CSQ with a valid
          // contact. The agent's CSQ becomes that one, and one working resource moves from the
          // original CSQ count to the new one. The original CSQ may also be in the list and is
          // searched again. Returns the incoming newOBInfo (null) when nothing is found.
          if (obLog.isEnabled(DEBUG)) {
             obLog.debug("PreviewDialer:findContactsInOtherCSQ() - " +
               "no contacts in orig CSQ - look in other CSQs");
          }
         
          // check other CSQs for the agent
          CSQPreviewOutboundInfo new_csqInfo = null;
          // The list elements are expected to be Integer IDs, as they are cast below.
          int csqSize = csqIDs.size();
          for (int i = 0; i < csqSize; i++) {
             Integer csqID = (Integer) csqIDs.elementAt(i);
             // get the running info for this CSQID
             new_csqInfo = getRunningCSQInfo(csqID);
             if (new_csqInfo != null) {
             	// Each probe can discard out-of-window contacts from that CSQ's queue and trigger
             	// a refill.
             	newOBInfo = findValidContact(new_csqInfo);
                 // we found a valid OBContact -> break loop
                if (newOBInfo != null) {
	               if (obLog.isEnabled(DEBUG)) {
	                  obLog.debug("PreviewDialer:findContactsInOtherCSQ() - found contact in csq" +
	                  csqID.intValue());
	               }
	                           	
	            	// replace current CSQ with new CSQ
	            	intOBInfo.setCsqID(csqID.intValue());
	            				
	            	// update old and new csqInfo
	            	if (orig_csqInfo != null)
	               orig_csqInfo.decrementNumWorkingOBRsrcs();
	            	// Example: agent in CSQ 5 finds a contact in CSQ 8; CSQ 5 drops by 1, CSQ 8
	            	// gains 1, and the entry's CSQ becomes 8.
	            	new_csqInfo.incrementNumWorkingOBRsrcs();
	         		
	            	break; 
                }
             }
          }
          
          // Non-null only when the loop broke on a found contact.
          return newOBInfo;
            
   }//end findContactsInOtherCSQ
   
   /**
    * Handles Cancel Reservation. It removes the entry, stops the timer and lowers both counters.
    * When the campaign still runs the contact goes to the front of its queue. The agent is taken
    * out of its calls, the real call is cleared either way, the record is updated, and the agent
    * is set to a fixed state 2 with reason code 32752.
    */
   public void agentCancels(OutboundContactDataChangedMsg msg) {
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:agentCancels()");
      }
      
      // get original agent and OB callID
      Contact icdContact = msg.getContact();
      CallContactID realCallID = icdContact.getICDCallContactID();
      CallContactID fakeCallID = getFakeID(realCallID);
	  
      Resource resource = msg.getResource();
      String rsrcID = resource.getID();
      
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:agentCancels() remove intOBInfo for " + rsrcID);
      }
// remove the OutboundContactInfo for this resource
      InternalPreviewOBContactInfo intOBInfo =
                  rsrcToContact.remove(rsrcID);
      obLog.debug("PreviewDialer:agentCancels() : Removed resource : "+
      rsrcID+" from rsrcToContact map");
     
      // No entry means the contact was already released.
      if (intOBInfo == null) {
         obLog.debug("PreviewDialer:agentCancels() - intOBInfo = null");
         return;
      }
      
      // skip if the cancel was already handled
      if (intOBInfo.getBAResponse() != null && "Cancel Reservation".equals(intOBInfo.getBAResponse()))
      {
         // A stored Cancel Reservation response means this is a repeat and nothing else is done.
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:agentCancels() - already handled the cancel");
         }
         return;
      }
    
      // Carries the previous response as the event's last argument, like the other handlers.
      SubsystemRmCm.getEventQueue().postEvent(new OutboundBAResponseEvent(icdContact, resource, "Cancel Reservation", intOBInfo.getBAResponse()));
              
      intOBInfo.setBAResponse("Cancel Reservation");
      
      if (intOBInfo.getThread() != null) {
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:agentCancels() interrupting RNA thread for " +rsrcID +", ThreadId: "+intOBInfo.getThread().getId());
         }
         intOBInfo.getThread().interrupt();
      }
     
      if (obLog.isEnabled(DEBUG)) {
    	  obLog.debug("PreviewDialer:agentCancels() set RNA thread NULL for " +rsrcID);
      }
      	
      // Clearing the thread marks the contact handled for any late no-answer.
      intOBInfo.setThread(null);
      // reduce the number of OB contact in progress
      decrementNumOBContactsInProgress();
	
      // The CSQ recorded at pairing time, or the one findContactsInOtherCSQ moved the agent to.
      int csqID = intOBInfo.getCsqID();
	
      // check if contacts' campaign is recalled
      boolean recalled = isRecalled(intOBInfo.getDialingListConfig(), csqID);
	
      // check if contact's CSQ is recalled
      CSQPreviewOutboundInfo csqOBInfo = null;
      // A stopped CSQ counts as recalled; a running one loses this agent from its working count.
      if (runningCSQs.get(new Integer(csqID)) != null) {
         csqOBInfo = runningCSQs.get(new Integer(csqID));
         csqOBInfo.decrementNumWorkingOBRsrcs();
      } else {
         recalled = true;
      }
      
      Map eccs = msg.getExpVars();
      // csqOBInfo is non-null here, since a missing CSQ forces recalled.
      if (!recalled) {
         // move the contact back to the top of the queue
         OutboundContactInfo obInfo = intOBInfo.getOutboundContactInfo();
         // Front placement makes the cancelled contact the next one offered from this CSQ.
         csqOBInfo.addContactToCallToFront(obInfo);
		} 
	
      // this cleans up the previous one
      RsrcMgr.instance().getRmMsgQ().post(new OutboundDropRsrcFromRealAndReservationCallReqMsg(rsrcID, fakeCallID));
		
      // remove this call from the dialingListConfig->call map
      dlcToRealCall.remove(new Integer(intOBInfo.getDialingListConfig().getDialingListID()));
      // The real call is cleared even when the contact is requeued, so a later pairing gets a
      // newly allocated call.
      RsrcMgr.instance().getRmMsgQ().post(new OutboundClearRealCallReqMsg(rsrcID, realCallID,intOBInfo.getICDCall(),"Cancel Reservation"));
	
      // update the record in CampMgr for this contact
      int dialerCallResult = -1;

      // dialerCallResult is decided inside from the callback flag and the recalled state.
      updateContactsbackToCampaignManagerWhenAgentCancels(intOBInfo, recalled, eccs, dialerCallResult);
	
      // set the new agent state
      RsrcMgr.instance().getRmMsgQ().post(new OutboundSetAgentStateReqMsg(rsrcID, 2, (short) 32752)); 
      // Call ID mappings are removed after the state change has been posted.
      removeFakeCallID(fakeCallID);
      removeRealCallID(realCallID);
   }//end agentCancels
   
   /**
    * Updates the cancelled contact's record. Results: a callback gets 8 in both branches; a
    * recalled non-callback gets 9; a running non-callback keeps the -1 passed in. A recalled
    * contact is sent status 1 with no BA values; a running one gets the BA values from the message
    * with status -1.
    */
   private void updateContactsbackToCampaignManagerWhenAgentCancels(InternalPreviewOBContactInfo intOBInfo,
     boolean recalled, Map eccs, int dialerCallResult)
   {
     boolean isCallback = intOBInfo.isCallback();
     // Set before the branch; the recalled branch repeats the same choice.
     if(isCallback){
        dialerCallResult = 8;
     }
                    
     // Example: recalled and not a callback sends status 1 and result 9.
     if(recalled) {
        if(isCallback){
           dialerCallResult = 8;
        } else{
           dialerCallResult = 9;
        }
        obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(), null,
                 null, null, null, null, null, null, intOBInfo.getPhoneNumber(), 
                 1, dialerCallResult));
   
      // campaign not recalled
      } else { 
         // Example: not recalled and not a callback sends the BA values with status -1 and result
         // -1.
         obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(), (String)eccs.get("BACampaign"), 
            (String)eccs.get("BAAccountNumber"), (String)eccs.get("BAResponse"), (String)eccs.get("BAStatus"), 
            (String)eccs.get("BADialedListID"), (String)eccs.get("BATimeZone"), (String)eccs.get("BABuddyName"), 
            intOBInfo.getPhoneNumber(), -1, dialerCallResult));
      }
   }//end updateContactsbackToCampaignManagerWhenAgentCancels
   
   /**
    * Presented events need no preview-dialer state change, so the body is empty.
    */
   public synchronized void processOutboundContactPresentedMsg(OutboundContactPresentedMsg msg) {
   }
   
   /**
    * Removes only the call's dialing list mapping that a conference or a resource drop recorded;
    * the other maps are cleaned by other handlers.
    */
   public synchronized void processOutboundContactEndedMsg(OutboundContactEndedMsg msg) {
      try { 
         Contact icdContact = msg.getContact();
         CallContactID realCallID = icdContact.getICDCallContactID();

         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:processOutboundContactEndedMsg() " +
               "callID:" + realCallID.toString() +
               ", ACMICallType:" + ((CallContact)icdContact).getACMICallType());
         }
		
         // After this, postOutboundUpdateContactMsg can no longer find a record for this call
         // through its contact.
         callIDToDlc.remove(realCallID.toString());
      
      } catch (Exception e) {
         obLog.log("CAUGHT_EXCEPTION", new Object[]{"processOutboundContactEndedMsg - throws exception ", e});
      }
   }
   
   /**
    * Maps the failure cause to a result code and a status (6 unless changed) and applies them to
    * every connected agent that still has an entry. The debug text names each handled cause.
    * Example: cause 7 gives result 4 and status 2; cause 6 gives result 11 and status 6; an
    * unknown cause gives result 4 and status 6.
    */
   public synchronized void processOutboundContactFailedMsg(OutboundContactFailedMsg msg) {
      Contact icdContact = msg.getContact();
      CallContactID realCallID = icdContact.getICDCallContactID();
      int cause = msg.getCause();

      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:processOutboundContactFailedMsg() " +
            "callID:" + realCallID.toString() +
            ", ACMICallType:" + ((CallContact)icdContact).getACMICallType());
      }
		
      // Defaults used for any cause not matched below, apart from the result that the final else
      // sets.
      byte result = 0;
      int status = 6;

      // Only cause 7 changes the status; every other branch keeps 6.
      if (cause == 6) {
         SubsystemOutbound.instance().logMsg(DEBUG, "cause == RIMgr.CONTACT_FAILED_CAUSE_BUSY");
         result = 11;
      } else if (cause == 7) {
         SubsystemOutbound.instance().logMsg(DEBUG, "cause == RIMgr.CONTACT_FAILED_CAUSE_INVALID_DEST");
         result = 4;
         status = 2;
      } else if (cause == 5) {
         SubsystemOutbound.instance().logMsg(DEBUG, "cause == RIMgr.CONTACT_FAILED_CAUSE_NONE");
         result = 4;
      }	else if (cause == 10) {
	        SubsystemOutbound.instance().logMsg(DEBUG, "cause == RIMgr.CONTACT_TIMED_OUT");
	        result = 15;
      } 
		else if (cause == 11){
	        SubsystemOutbound.instance().logMsg(DEBUG, "cause == RIMgr.CONTACT_FAILED_CAUSE_NETWORK_UNAVAILABLE");
	        result = 17;
   	} else {
         SubsystemOutbound.instance().logMsg(DEBUG, "cause == something else");
         result = 4;
      }

      // The agents on the call when it failed; a null list means nothing is updated.
      Vector<Resource> connectedAgts = msg.getConnectedAgents();

      if (connectedAgts != null) {
         handleConnectedAgentsForContactFailed(result, status, connectedAgts);
      } else {
         SubsystemOutbound.instance().logMsg(DEBUG, "PreviewDialer:processOutboundContactFailedMsg() connectedAgts: null");
      }
   }//end processOutboundContactFailedMsg
   
   
   /**
    * For each connected resource with an entry, forgets the dialing list's real call, posts the
    * status and result, and marks the entry failed. The entry stays in rsrcToContact, so the later
    * drop handling finds it and skips the recall update because of the failure flag.
    */
   private void handleConnectedAgentsForContactFailed(byte result, int status, Vector connectedAgts){
      int numConnAgts = connectedAgts.size();

      for (int i = 0; i < numConnAgts; i++) {
         // Elements that are not Resource objects are skipped.
         if (connectedAgts.elementAt(i) instanceof Resource) {
            Resource resource = (Resource) connectedAgts.elementAt(i);
            String rsrcID = resource.getID();

            if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:updateConatactFailedStatebackToCampaignManager() " +
                  "connectedAgts[" + i + "]:" + rsrcID);
            }
				
            if (rsrcToContact.get(rsrcID) != null) {
               InternalPreviewOBContactInfo intOBInfo = rsrcToContact.get(rsrcID);
					
				//remove this call from the dialingListConfig->call map
               if (intOBInfo != null) {
				   // The failed call is not reused by a later pairing of this record.
				   dlcToRealCall.remove(new Integer(intOBInfo.getDialingListConfig().getDialingListID()));
            
                  obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(), 
                     null, null, null, null, null, null, null,
                     intOBInfo.getPhoneNumber(), status, result ));
                  // Read by resourceDroppedFromCallInternal to avoid sending a second, recall
                  // update.
                  intOBInfo.setIsFailure();
               }
            }        
         }
      }
      
   }
   /**
    * Debug dump of each running CSQ's queued dialing list IDs, each agent's current dialing list
    * ID and each dialing list's real call.
    */
   public synchronized void printDataStructures() {
      obLog.debug("PreviewDialer:printDataStructures()");
      
      // runningCSQs
      Enumeration csqEnum = getRunningCSQs();
      // The enumeration is over the concurrent map's live keys; a CSQ removed during the dump
      // makes getRunningCSQInfo return null.
      while(csqEnum.hasMoreElements()) {
         Integer csqID = (Integer) csqEnum.nextElement();
         obLog.debug("PreviewDialer: runningCSQs has following contacts for csqID "+ csqID.intValue());
			
         CSQPreviewOutboundInfo csqInfo = getRunningCSQInfo(csqID);
         List outboundContactInfoList = csqInfo.getContactsToCall();
         Iterator it = outboundContactInfoList.iterator();
         while (it.hasNext()) {
            OutboundContactInfo obContactInfo =  (OutboundContactInfo)it.next();
            DialingListConfig dlc = obContactInfo.getDialingListConfig();
            obLog.debug("dlcID: " + dlc.getDialingListID());
         }
      }

      // Each entry is looked up again by key, so an entry removed meanwhile would be read as null.
      Enumeration rsrcEnum = rsrcToContact.keys();
      while(rsrcEnum.hasMoreElements()) {   
         String rsrcID = (String) rsrcEnum.nextElement();
         obLog.debug("PreviewDialer: rsrcToContact has following contact for rsrcID " + rsrcID );
         InternalPreviewOBContactInfo intOBInfo = rsrcToContact.get(rsrcID);
         OutboundContactInfo obContactInfo = intOBInfo.getOutboundContactInfo();
         DialingListConfig dlc = obContactInfo.getDialingListConfig();
         obLog.debug("PreviewDialer: rsrcToContact has following contact for rsrcID " +
            rsrcID + ", dlcID: " + dlc.getDialingListID());
      }

      // dlcToRealCall
      Enumeration dlcEnum = dlcToRealCall.keys();
      // Each dialing list ID is printed with the call ID of its stored call.
      while(dlcEnum.hasMoreElements()) {
         Integer dlcID = (Integer) dlcEnum.nextElement();
         ICDCall icdCall = dlcToRealCall.get(dlcID);   
         obLog.debug("PreviewDialer: dlcToRealCall has following ICDCall for " +
            "dlcID: " + dlcID.intValue() + ", icdCall: " + icdCall.getCallId());
      }
   }
   
   /**
    * Maps fake call IDs to real call IDs.
    *
    * Map <String(fakeCallID.toString()), CallContactID(realCallID)>
    */
   protected static final Map<String, CallContactID> fakeCallIdToRealCallId
                            = 
                              new ConcurrentHashMap<String, CallContactID>(1);
   
   /**
    * Maps real call IDs to fake call IDs.
    *
    * Map <String(realCallID.toString()), CallContactID(fakeCallID)>
    */
   protected static final Map<String, CallContactID> realCallIdToFakeCallId
                            = 
                              new ConcurrentHashMap<String, CallContactID>(1);
   
   /**
    * Returns the real call ID associated with the specified
    * fake ID, or null if there is no mapping.
    */
   public CallContactID getRealID(CallContactID fakeID) {
      // Looks up by the string form of fakeID, matching how processOutboundAddCallIdReqMsg stores
      // keys; fakeID must be non-null.
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:getRealID() fakeCallID:" + fakeID);
      }
      return fakeCallIdToRealCallId.get(fakeID.toString());
   }
   
   /**
    * Only failures of an OutboundPlaceCallReqMsg are handled. The agent's entry is removed, its
    * timer stopped and the counter lowered, and an alternate number is tried if the CSQ still
    * runs. The dialing list's call is forgotten, the agent is dropped unless the error code is one
    * specific value, and the record gets an invalid-number update with a REX_INVALID event. Call
    * ID mappings are removed last.
    */
   public synchronized void processOutboundFailureMsg(OutboundFailureMsg msg) {
      try {
         Object originalMsg = msg.getOriginalMsg();
         Exception exception = msg.getException();

         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:processOutboundFailureMsg()");
            if (exception != null)
               obLog.debug("PreviewDialer:processOutboundFailureMsg() msg.getException() " +
                  "is not null. ",exception);
         }
         
         // Any other failed message is ignored by the preview dialer.
         if (!(originalMsg instanceof OutboundPlaceCallReqMsg)) {
            return;
         }
         
         // The failed request carries the resource, the dialed number and the call that was used.
         OutboundPlaceCallReqMsg placeCallReqMsg = (OutboundPlaceCallReqMsg)originalMsg;
         
         String rsrcID = placeCallReqMsg.getRsrcID();
         ICDCall icdCall = placeCallReqMsg.getICDCall();

         // get original agent and OB callID
         Contact icdContact =
            ContactMgr.getRmCmContact(icdCall.getCallId().toString());

         // The contact is found from the failed request's call; without it no state is changed and
         // only an error is logged.
         if (icdContact != null) {
            CallContactID realCallID = icdContact.getICDCallContactID();
            CallContactID fakeCallID = getFakeID(realCallID);
            int errorCode = msg.getErrorCode();
            String numDialed = placeCallReqMsg.getDialNum();

            if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:processOutboundFailureMsg() " +
                  "- OutboundPlaceCallReqMsg " +
                  "- callID:" + realCallID.toString() +
                  ", ACMICallType:" + ((CallContact)icdContact).getACMICallType() +
                  ", errorCode:" + errorCode );
            }
            
      		// The removed entry is used below; it is expected to exist for the resource that
      		// placed the call.
      		InternalPreviewOBContactInfo intOBInfo = rsrcToContact.remove(rsrcID);
            
            obLog.debug("PreviewDialer:processOutboundFailureMsg() : "
                             + "Removed resource : "+ rsrcID+" from rsrcToContact map");

            // interrupt the RNA thread
            if (intOBInfo.getThread() != null) {
               intOBInfo.getThread().interrupt();
            }
            // A null thread marks the contact handled for any late no-answer.
            intOBInfo.setThread(null);
         
            // reduce the number of OB contact in progress
            decrementNumOBContactsInProgress();
         
            int csqID = intOBInfo.getCsqID();
         
            // check if contact's CSQ is recalled
            CSQPreviewOutboundInfo csqOBInfo = null;
            // getNextAlternatePhoneNumber also lowers the CSQ working count, so a stopped CSQ's
            // count is left alone.
            if (runningCSQs.get(new Integer(csqID)) != null) {
               // The number that failed is passed so the next number after it can be picked.
               getNextAlternatePhoneNumber(numDialed, intOBInfo, csqID); 
            }

			   //remove this call from the dialingListConfig->call map
    			dlcToRealCall.remove(new Integer(intOBInfo.getDialingListConfig().getDialingListID()));
            
            // drop the resource from the real call
            if (errorCode != -1897005055){
               // Skipped for one specific error code; for every other code the agent is dropped
               // from the real and reservation calls with the flag set to true.
               RsrcMgr.instance().getRmMsgQ().post(
                  new OutboundDropRsrcFromRealAndReservationCallReqMsg(rsrcID,
                     realCallID, true));
            }
      
            // The update records the number that was dialed, not any replacement chosen above.
            postOutboundUpdateContactMsg(errorCode, numDialed, intOBInfo);
      
            Resource resource = RsrcMgr.instance().getResource(rsrcID);
            // The event goes to the resource returned by the resource manager, with REX_INVALID
            // and no previous response.
            SubsystemRmCm.getEventQueue().postEvent(new OutboundBAResponseEvent(icdContact, resource, "REX_INVALID", null));            
         
            // The failure flag is set on the removed entry object after the updates above.
            intOBInfo.setIsFailure();
            removeFakeCallID(fakeCallID);
            removeRealCallID(realCallID);
         } else {
            obLog.log("DIALER_ERROR", new Object[]{"processOutboundFailureMsg", "icdContact == null"});
         }
      } catch (Exception e) {
         obLog.log("CAUGHT_EXCEPTION", new Object[]{"processOutboundFailureMsg - throws exception ", e});
      }
   }//end processOutboundFailureMsg
   
   /**
    * Sends the record update for a failed place-call: error code -1897005054 gives status 6 and
    * result 11; any other code gives status 2 and result 4. Both carry the number that was dialed.
    */
   private void postOutboundUpdateContactMsg(int errorCode, String numDialed,
       InternalPreviewOBContactInfo intOBInfo) {
       
     // Only this one code takes the first branch.
     if (errorCode == -1897005054) {
        obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(),
           null, null, null, null, null, null, null, numDialed,
           6, 11));
     } else {
         obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(),
            null, null, null, null, null, null, null, numDialed, 
            2, 4));
     }

   }//end postOutboundUpdateContactMsg
   
   /**
    * Asks for the next number after the one that failed. If one exists, the same contact object
    * takes that formatted and unformatted number and goes to the front of the CSQ queue. In both
    * cases the CSQ working count drops by one. The caller checks that the CSQ is running, so
    * csqOBInfo is non-null.
    */
   private void getNextAlternatePhoneNumber(String numDialed, InternalPreviewOBContactInfo intOBInfo, int csqID)
   {
      CSQPreviewOutboundInfo csqOBInfo = runningCSQs.get(new Integer(csqID));
      
      // get another number since this one is invalid
      OutboundContactInfo obInfo = intOBInfo.getOutboundContactInfo();
      DialingListConfig dlc = obInfo.getDialingListConfig();
         
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:getNextAlternatePhoneNumber() - " +
           "invalid number detected :" + numDialed);
      }
         
      String [] nextPhoneNums = new String[2]; 
      // The call returns the formatted number in element 0 and the unformatted one in element 1,
      // or null when there is no alternate.
      nextPhoneNums = cmUtil.getNextNumToDialForInvalid(dlc, numDialed, false);
         
      String nextNumToDial = null;
      String nextUnformattedNum = null;
      // Both numbers stay null when the call returns null, which skips the requeue.
      if (nextPhoneNums != null) {
          nextNumToDial = nextPhoneNums[0];
          nextUnformattedNum = nextPhoneNums[1];
      }
         
      // put dlc back in queue if there are other phones available
      if (nextNumToDial != null)   {	
         // found other phones in the dialing list config
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:getNextAlternatePhoneNumber() - "+
               "nextNumToDial:" + nextNumToDial +" for invalid number:"+ numDialed);
         }
         // replace phone number in obInfo and put it back in queue
         obInfo.setPhoneNumber(nextNumToDial);
		   // The contact object is changed in place, so the requeued entry now dials the
		   // alternate.
		   obInfo.setUnformattedPhoneNumber(nextUnformattedNum);
         // Front placement makes the alternate the next contact offered from this CSQ.
         csqOBInfo.addContactToCallToFront(obInfo);
      }
      // Runs whether or not an alternate was found, since the agent no longer works this contact.
      csqOBInfo.decrementNumWorkingOBRsrcs();
   }//end getNextAlternatePhoneNumber
      
   /**
    * Runs when an agent's RNA timer fires. A null thread in the entry means another response
    * already handled the contact, so the late timeout is ignored. Otherwise the entry is removed
    * and the counters lowered. A running contact goes to the front of its queue and keeps its real
    * call; a recalled one has its call cleared. The agent is then set to a fixed state 2 with
    * reason 0.
    */
   public synchronized void processOutboundContactNotAnsweredMsg(OutboundContactNotAnsweredMsg msg) {
      // get original call and resource
      Contact icdContact = msg.getContact();
      CallContactID realCallID = icdContact.getICDCallContactID();
      Resource resource = msg.getResource();
      String rsrcID = resource.getID();
      CallContactID fakeCallID = getFakeID(realCallID);
      
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:processOutboundContactNotAnsweredMsg() rsrcID:" + rsrcID);
         obLog.debug("PreviewDialer:processOutboundContactNotAnsweredMsg() remove intOBInfo for " + rsrcID);
      }

      InternalPreviewOBContactInfo intOBInfo =
         rsrcToContact.get(rsrcID);
     
      // No entry means nothing to undo; the whole handler, including the agent state change, is
      // skipped.
      if (intOBInfo != null) {
         // a null thread means the contact was already handled -> ignore the RNA
         if (intOBInfo.getThread() == null ) {
            if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:processOutboundContactNotAnsweredMsg() race condition occured -> ignore RNA");
            }
            return;
         }
  
         // Removed only after the race check, so a handled contact's entry is left intact.
         rsrcToContact.remove(rsrcID);
         obLog.debug("PreviewDialer:processOutboundContactNotAnsweredMsg() : "
                         + "Removed resource : "+ rsrcID+" from rsrcToContact map");
         // remove the thread assigned while associating call  
       
         intOBInfo.setThread(null);
         // reduce the number of OB contact in progress
         decrementNumOBContactsInProgress();

         // The CSQ used both for the recall check and for the working count.
         int csqID = intOBInfo.getCsqID();
	
         // check if contacts' campaign is recalled
         boolean recalled = isRecalled(intOBInfo.getDialingListConfig(), csqID);
	
         // check if contacts' CSQ is recalled
         CSQPreviewOutboundInfo csqOBInfo = null;
         // A stopped CSQ counts as recalled; a running one loses this agent from its working
         // count.
         if (getRunningCSQInfo(csqID) != null) {
            csqOBInfo = getRunningCSQInfo(csqID);
            csqOBInfo.decrementNumWorkingOBRsrcs();
          } else {
            recalled = true;
          }
	
         // update the record in CampMgr for this contact
         int dialerCallResult = 12;
     
         // csqOBInfo is non-null here because a missing CSQ forces recalled. Example: a running
         // callback is sent status 2 and result 8; a running non-callback status 2 and result 12.
         if (!recalled) {
            // move the contact back to the top of the queue
            OutboundContactInfo obInfo = intOBInfo.getOutboundContactInfo();
            csqOBInfo.addContactToCallToFront(obInfo);
            boolean isCallback = intOBInfo.isCallback();
            if(isCallback)
               dialerCallResult = 8;
            // The contact is requeued at the front and the record updated in the same branch.
            obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(),
               null, null, null, null, null, null, null,
               intOBInfo.getPhoneNumber(), 2,
               dialerCallResult));
         } else{ // recalled
            // A recalled contact is sent status 1 and result 12 and is not requeued.
            obMsgQ.post(new OutboundUpdateContactMsg(
               				intOBInfo.getDialingListConfig(), 
                           null, null, null, null, null, 
                           null, null, intOBInfo.getPhoneNumber(), 
                           1,
                           12 ));
            }

            Vector connAgents = null;
            CallContact cc = null;
            cc = ((CallContact)icdContact);
            connAgents = cc.getConnectedAgents();
               // The not-answered event goes to the contact manager with the call's connected
               // agents and the current time.
               ContactMgr.instance().getCmMsgQ().post(new CMFireContactNotAnsweredEventReqMsg(icdContact, resource, 0, new Date(), connAgents));
   
            // The agent leaves the reservation call in both branches.
            RsrcMgr.instance().getRmMsgQ().post(
               new OutboundDropRsrcFromRealAndReservationCallReqMsg(rsrcID, fakeCallID));
         
            // Only a recalled contact loses its real call; a running one keeps it in dlcToRealCall
            // for the requeued contact.
            if (recalled) { 	

               // Removed before the clear request so the cleared call is not handed out again.
               dlcToRealCall.remove(new Integer(intOBInfo.getDialingListConfig().getDialingListID()));
               
               // This clear request passes no response string, unlike the reject, skip and cancel
               // handlers.
               RsrcMgr.instance().getRmMsgQ().post(new OutboundClearRealCallReqMsg(rsrcID, realCallID,intOBInfo.getICDCall()));
         
            }// end if recalled
            
			// set the new agent state
		   RsrcMgr.instance().getRmMsgQ().post(new OutboundSetAgentStateReqMsg(rsrcID,2,(short) 0));

            // Mappings are removed on every path that passes the race check.
            removeFakeCallID(fakeCallID);
            removeRealCallID(realCallID);
         }
	}
	
   /**
    * Looks up by the string form of realID; returns null when no fake call was registered for it.
    */
   public CallContactID getFakeID(CallContactID realID) {
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:getFakeID() realCallID:" + realID);
      }
      return realCallIdToFakeCallId.get(realID.toString()); 
   }
   
   /**
    * Records the fake and real call IDs in both directions, keyed by their string forms. getFakeID
    * and getRealID read these entries, and removeFakeCallID, removeRealCallID and
    * processOutboundCleanCallIdReqMsg delete them.
    */
   public synchronized void processOutboundAddCallIdReqMsg(OutboundAddCallIdReqMsg msg) {
      try { 
         CallContactID fakeCallID = msg.getFakeCallId();
         CallContactID realCallID = msg.getRealCallId();
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:processOutboundAddCallIdReqMsg() " +
            "fakeCallID:" + fakeCallID + ", realCallID:" + realCallID);
         }
         
         // A repeated fake ID overwrites its previous real ID, and the same holds in the other
         // direction.
         fakeCallIdToRealCallId.put(fakeCallID.toString(), realCallID);
         realCallIdToFakeCallId.put(realCallID.toString(), fakeCallID);
      } catch (Exception e) {
         obLog.log("CAUGHT_EXCEPTION",
            new Object[]{"processOutboundAddCallIdReqMsg - throws exception ", e});
      }
   }
   
   /**
    * Removes both directions of a fake and real call pairing; a null ID throws and is logged by
    * the catch.
    */
   public synchronized void processOutboundCleanCallIdReqMsg(OutboundCleanCallIdReqMsg msg) {
      try { 
         CallContactID fakeCallID = msg.getFakeCallId();
         CallContactID realCallID = msg.getRealCallId();
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:processOutboundCleanCallIdReqMsg() " +
               "fakeCallID:" + fakeCallID);
         }
         
         // Each direction is removed by its own key, so a pairing that was overwritten on one side
         // may leave a different entry on the other.
         fakeCallIdToRealCallId.remove(fakeCallID.toString());
         realCallIdToFakeCallId.remove(realCallID.toString());
      } catch (Exception e) {
         obLog.log("CAUGHT_EXCEPTION",
            new Object[]{"processOutboundCleanCallIdReqMsg - throws exception ", e});
      }
   }
   
   /**
    * Removes only the fake-to-real direction; callers pair it with removeRealCallID. A null ID is
    * ignored.
    */
   public void removeFakeCallID(CallContactID fakeID) { 
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:removeFakeCallID() fakeCallID:" + fakeID);
      }
      if (fakeID != null) {
         fakeCallIdToRealCallId.remove(fakeID.toString());
      }
   }
   
   /**
    * Removes only the real-to-fake direction; a null ID is ignored.
    */
   public void removeRealCallID(CallContactID realID) {
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:removeRealCallID() realCallID:" + realID);
      }
      if (realID != null) {
         realCallIdToFakeCallId.remove(realID.toString());
      }
   }
   
   /**
    * Called after an OutboundContactTransferredMsg or OutboundContactRsrcDisconnectedMsg
    * was received. Updates the internal state for the resource and the
    * dialing list config, then removes the call ID mappings.
    */
   protected void resourceDroppedFromCall(InternalPreviewOBContactInfo intOBInfo, 
      String rsrcID, CallContactID realCallID, Contact icdContact) {

      // The internal step leaves the call ID maps untouched, so the fake ID is still found after
      // it.
      resourceDroppedFromCallInternal(intOBInfo, rsrcID, realCallID, icdContact);
      
      // Looked up after the state update but before either mapping is removed.
      CallContactID fakeCallID = getFakeID(realCallID);
      
      removeFakeCallID(fakeCallID);
      removeRealCallID(realCallID);
   }//end resourceDroppedFromCall

   /* The preview dialer always allows dialing the next contact. */
   @Override
   public boolean canDialNextContact(int campaignID, int alreadyFetchedContacts) {
      // Returns true for every campaign and every fetched count.
      return true;
   }

   /**
    * Registers the campaign in runningCampaigns before its CSQs are added, so isRecalled sees the
    * campaign. It then creates or shares the CSQ entries and posts a campaign-started event. Any
    * exception is only logged.
    */
   @Override
   public synchronized void processOutboundStartCampaignMsg(OutboundStartCampaignMsg msg) {
      
      try {
        
         int campaignID = msg.getCampaignID();
         DialerType dialerType = msg.getDialerType();

         if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:processOutboundStartCampaignMsg() " +
            "campaignID:" + campaignID + "dialerType:" + dialerType);
      }

      // Add the camp-csq to the running campaign bucket
      
      CampaignRunningInfo camp_csq_bucket = new CampaignRunningInfo(campaignID, dialerType);
      
      // A restart of the same campaign ID replaces the previous bucket.
      runningCampaigns.put(new Integer(campaignID), camp_csq_bucket);
      
	   // Fills the bucket and starts contact requests for CSQs not yet running.
	   retrieveAssociatedCSQs(campaignID, dialerType, camp_csq_bucket);
         
         
      // dispatch the outbound campaign started event
      SubsystemRmCm.getEventQueue().postEvent(
         new OutboundCampaignStartedEvent(campaignID));

      } catch (Exception e) {
         obLog.log("CAUGHT_EXCEPTION", new Object[]{"processOutboundStartCampaignMsg - throws exception ", e});
      }
      
   }//end processOutboundStartCampaignMsg
   
   /**
    * Each CSQ listed by the campaign manager is added to the bucket. A CSQ already in runningCSQs,
    * because it also serves another campaign, keeps its existing entry and queue. A new CSQ starts
    * with the working count of agents already attached to it in rsrcToContact and begins
    * requesting contacts.
    */
   void retrieveAssociatedCSQs(int campaignID, DialerType dialerType, 
   CampaignRunningInfo camp_csq_bucket)
   {
      // get CSQs from campMgr and add them to structures
      int[] csqIDs = CampaignMgr.instance().getCSQIdList(campaignID);
         
      // A campaign with no CSQs has an empty bucket, so isRecalled returns true for any of its
      // contacts.
      if (csqIDs == null || csqIDs.length == 0) {
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:processOutboundStartCampaignMsg() - " +
               "NO CSQ's associated with campaignID " + campaignID);
         }
         return;
      }

         // add CSQ to runningCSQs
         CSQPreviewOutboundInfo csqInfo = null;
         for (int i = 0; i < csqIDs.length; i++) {
            if (obLog.isEnabled(DEBUG)) {
               obLog.debug("Adding CSQ to Running Campaign : " + csqIDs[i]);
            }
            // The bucket gets every CSQ, including ones shared with other campaigns.
            camp_csq_bucket.addCSQ(csqIDs[i]);

            // Sharing the entry keeps other campaigns' queued contacts and counts intact.
            if (runningCSQs.containsKey(new Integer(csqIDs[i]))) {
            
               // handle multiple OB campaigns
               // don't overwrite csqInfo    
               if (obLog.isEnabled(XDEBUG)) {
                  obLog.debug("PreviewDialer:runningCSQs already contains csqID " + csqIDs[i]);
               }
              
               continue;         
            }
  
      
            if (obLog.isEnabled(XDEBUG)) {
               obLog.debug("PreviewDialer:runningCSQs - add csqID " + csqIDs[i] + 
                           " and post OutboundGetContactsReqMsg");
            }

            csqInfo = new CSQPreviewOutboundInfo(csqIDs[i], dialerType);     
            
            // Example: two agents still attached to contacts of this CSQ start it with a working
            // count of 2.
            int numWorkingOBRsrcs = getNumberOfWorkingResourcesForCSQ(csqIDs[i]);
            csqInfo.setNumWorkingOBRsrcs(numWorkingOBRsrcs);
            if (obLog.isEnabled(Dialer.DEBUG)) { 
              obLog.debug("OutboundContactInfo:retrieveAssociatedCSQs - Initializing Number Working OBRsrcs for csqID:" 
                                    + csqIDs[i] + " to " + numWorkingOBRsrcs);
       }
            // The entry becomes visible to iteration and response handlers before contact requests
            // start.
            runningCSQs.put(new Integer(csqIDs[i]), csqInfo);
            // Contact fetching begins as soon as the CSQ is registered.
            csqInfo.requestMoreContacts();
      
         } // end for each CSQ associated with the campaign
   }//end retrieveAssociatedCSQs

   /**
    * Removes the campaign's bucket first, so isRecalled reports its contacts as recalled. For each
    * CSQ of the campaign, a CSQ that the campaign manager lists with no campaigns (a null list)
    * leaves runningCSQs, stops requesting and has all its queued contacts recalled. A CSQ still
    * listed with campaigns keeps its entry, has only this campaign's contacts recalled and may
    * request new contacts. A stopped event is posted only when the bucket existed.
    */
   @Override
   public synchronized void processOutboundStopCampaignMsg(OutboundStopCampaignMsg msg) {
            
      try {                         
         int campaignID = msg.getCampaignID();
         int recalled_campaignID = -1;
         CSQPreviewOutboundInfo csqInfo = null;
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:processOutboundStopCampaignMsg() " +
               "campaignID:" + campaignID);
         }
         
         // An unknown campaign ID leaves nothing to stop and posts no event.
         CampaignRunningInfo camp_csq_bucket = runningCampaigns.remove(new Integer(campaignID));
         
         if (camp_csq_bucket != null) {
     
            // The bucket's CSQ IDs are Integers and are used directly as runningCSQs keys.
            Integer[] csqIDs = camp_csq_bucket.getCSQIdList();
         
            if (csqIDs == null || csqIDs.length == 0) {
               if (obLog.isEnabled(DEBUG)) {
                  obLog.debug("PreviewDialer:processOutboundStopCampaignMsg() - "+
                     "NO CSQ's associated with campaignID " + campaignID);
               }
            } else {
               for (int i = 0; i < csqIDs.length; i++) {
                  // check if this CSQ runs any other campaigns
                  int[] campaigns = CampaignMgr.instance().getCampaignIdList(csqIDs[i].intValue());
                  // Reset for each CSQ so one CSQ's outcome does not carry over to the next.
                  boolean otherCampaigns = false;
                  // Default: recall only this campaign's contacts from a shared CSQ.
                  recalled_campaignID = campaignID;
                  csqInfo = null;
                  // Only a null list is taken as no remaining campaigns; an empty array takes the
                  // shared branch.
                  if (campaigns == null) {
                     if (obLog.isEnabled(XDEBUG)) {
                        obLog.debug("PreviewDialer:CSQ " + csqIDs[i] +
                           " is not associated with other campaigns - delete from runningCSQs");
                     }
                     
                     // -1 makes recallContactsForCampaignCsq recall every queued contact in the
                     // CSQ.
                     recalled_campaignID = -1;
                     if (runningCSQs.containsKey(csqIDs[i])) {
                        // The removed entry is still used below to recall its contacts.
                        csqInfo = runningCSQs.remove(csqIDs[i]);
                     
                        // Contact requests stop before the queue is emptied.
                        if (csqInfo.isRequestingContacts()) {
                           csqInfo.stopRequestingContacts();
                        }
                     } else {
                        if (obLog.isEnabled(XDEBUG)) {
                           obLog.debug("PreviewDialer:CSQ ID was not found in runningCSQs: " + csqIDs[i]);
                        }
                     }
                  } else { // other campaigns are associated with this CSQ                  
                     if (obLog.isEnabled(XDEBUG)) {
                        obLog.debug("PreviewDialer:CSQ is associated with other campaigns - " +
                           "do not delete from runningCSQs");
                     }
                     
                     // A shared CSQ keeps its entry; csqInfo stays null if it is not running at
                     // all.
                     if (runningCSQs.containsKey(csqIDs[i])) {
                        csqInfo = runningCSQs.get(csqIDs[i]);
                     }
                     // Lets getContactsforCSQ refill the queue for the remaining campaigns.
                     otherCampaigns = true;
                  }
               
               // A CSQ that was not running needs no recall.
               if(csqInfo != null) {
                      getContactsforCSQ(csqIDs, i, csqInfo, otherCampaigns, recalled_campaignID);
                   }
               } // for each CSQ to check
            } // CSQ's associated with campaign
      
            // dispatch the outbound campaign stopped event
            SubsystemRmCm.getEventQueue().postEvent(new OutboundCampaignStoppedEvent(campaignID));
         }  // camp_csq_bucket is not null
      } catch (Exception e) {
         obLog.log("CAUGHT_EXCEPTION", new Object[]{"processOutboundStopCampaignMsg - throws exception ", e});
      }
      
   }//end processOutboundStopCampaignMsg
   
   /**
    * Recalls the stopped campaign's contacts with call status 1. If the CSQ serves other
    * campaigns, its queue is now empty and no request is running, a new contact request is posted
    * for them. Example: a shared CSQ whose queue held only this campaign's contacts ends up empty
    * and gets one request.
    */
   void getContactsforCSQ(Integer[] csqIDs,  int i, CSQPreviewOutboundInfo csqInfo, boolean otherCampaigns, int recalled_campaignID)
   {
      // recall contacts for this campaign - contacts belonging to other campaign are left untouched
      recallContactsForCampaignCsq(csqInfo, recalled_campaignID, 1); 
      // post a new OutboundGetContact to get new contacts from other running campaign
      if (otherCampaigns && 
          (csqInfo.getNumberContactsToCall() == 0) && 
          (!csqInfo.isRequestingContacts())) {
          if (obLog.isEnabled(XDEBUG)) {
             obLog.debug("PreviewDialer: post OutboundGetContactsReqMsg since other " +
             "campaigns are using this CSQ:" + csqIDs[i].intValue());
             }
            postOutboundGetContactsReqMsg(csqIDs[i].intValue());
         }
   }//end getContactsforCSQ

   /**
    * Drives reservation for one CSQ per iteration message; a CSQ that is no longer running is
    * skipped.
    */
   public synchronized void processOutboundCSQIterationMsg(OutboundCSQIterationMsg msg) {
      try {
         int csqID = msg.getCsqID();
         DialerType dialerType = msg.getDialerType();

         // The lookup decides whether this iteration does anything.
         CSQPreviewOutboundInfo csqInfo = runningCSQs.get(new Integer(csqID));
      
         // the CSQ is not running any more
         if (csqInfo == null) {
            if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:processOutboundCSQIterationMsg() " +
                  "csqID:" + csqID + " is no longer a running csq");
            }
            return;
         } 

         // send the agent reservation messages to the RMCM
         sendAgentReservationMsgToRMCM(csqID, dialerType, csqInfo);
      } catch (Exception e) {
         obLog.log("CAUGHT_EXCEPTION", new Object[]{"processOutboundCSQIterationMsg - throws exception ", e});
      }      
   }
   
/**
 * Works out how many agents to reserve. The CSQ's allocation share of active agents minus those
 * already working is capped by the free outbound seats and by the queued contacts. Example: 10
 * active at 50% gives 5.0, with 2 working that is 3 free; 20 seats with 18 in progress leaves 2; 4
 * queued. Since 3 is not below 2 the result is min(2, 4) = 2. The working count becomes 4, the
 * in-progress counter 20, and 2 agents are requested.
 */
void sendAgentReservationMsgToRMCM(int csqID, DialerType dialerType, CSQPreviewOutboundInfo csqInfo)
{
   
   // calc number of agents to reserve:
   // active resources * allocation % - working resources
   
   float numActiveRsrcOnCsq = csqInfo.getNumActiveRsrcs();
   // Includes the agents counted when earlier reservations were requested but not yet answered.
   float numRsrcOnCalls = csqInfo.getNumWorkingOBRsrcs();  
   
   // the % of rsrcs allocated to the campaign
   int perAlloc = CampaignMgr.instance().getCSQAllocation(csqID);
   // Example: 7 active agents at 30% gives 2.1 agents allocated.
   float numRsrcAllocatedForCalls = ( numActiveRsrcOnCsq * perAlloc)/100.0f;
   // Rounds down, so 2.1 allocated minus 1 working gives 1.
   int numOfRrscAvailableForCalls = (int) Math.floor(numRsrcAllocatedForCalls - numRsrcOnCalls);
   // More working agents than allocated would give a negative number, which is clamped to 0.
   numOfRrscAvailableForCalls = Math.max(0, numOfRrscAvailableForCalls);
   // Can be negative when contacts in progress exceed the licensed seats; the positive check below
   // then blocks reservation.
   int numOBSeatsLeft = SubsystemOutbound.instance().getNumOBSeats() -  getNumOBContactsInProgress();
      
   // Reserving more agents than queued contacts would leave agents without a contact, hence the
   // min below.
   int numCallsInQueue = csqInfo.getNumberContactsToCall();

   int numOfRsrcToReserve;
   
   IAQRealTimeDataManager iaqRTMgr = IAQRealTimeDataManager.instance();
   // Available agents come from the real-time CSQ statistics, read as an Integer; a value of 0
   // blocks reservation even when the count above is positive.
   int numRsrcAvailable = ((Integer)iaqRTMgr.getCSQStat(CsqStats.NUM_AVAILABLE_RESOURCES.getIdentifier(), csqID)).intValue(); 
   
   // debug
   if (obLog.isEnabled(DEBUG)) {
      StringBuffer sb = new StringBuffer(100);
      sb.append("PreviewDialer:sendAgentReservationMsgToRMCM() csqid:");
      sb.append(csqID);
      sb.append(" ,#Total active resources in csq:");
      sb.append(numActiveRsrcOnCsq);
      sb.append(" ,#CSQ allocation %:");
      sb.append(perAlloc);
      sb.append(" ,#active:");
      sb.append(numRsrcAllocatedForCalls);
      sb.append(", #active-working:");
      sb.append(numOfRrscAvailableForCalls);  
      sb.append(", #Number of Available resources:");
      sb.append(numRsrcAvailable);
      sb.append(", #lic_left:");
      sb.append(numOBSeatsLeft);
      sb.append(", #contacts:");
      sb.append(numCallsInQueue);
      obLog.debug(sb.toString());
      }
  
   // Picks the smaller of the two limits before capping by the queue.
   if (numOfRrscAvailableForCalls < numOBSeatsLeft) {
      numOfRsrcToReserve = Math.min(numOfRrscAvailableForCalls, numCallsInQueue);
   }
   else {
      numOfRsrcToReserve = Math.min(numOBSeatsLeft, numCallsInQueue);
   }
   
   // If either the number of resources or the number of calls is 0
   // don't go to the RM
   if ( numOfRsrcToReserve > 0 && numRsrcAvailable > 0 ) {
      // The estimate is raised before the response arrives; processReserveOutboundRsrcsRespMsg
      // gives back any part that was not used.
      int workingOB = (new Float(numRsrcOnCalls + numOfRsrcToReserve)).intValue();
      csqInfo.setNumWorkingOBRsrcs(workingOB);
      
      // increase the number of OB contact in progress
      // this doesn't mean these agents are in reservation yet
      if (dialerType == DialerType.PREVIEW_DIALER) {
         // Only preview CSQs add to the global in-progress counter here.
         setNumOBContactsInProgress(getNumOBContactsInProgress() + numOfRsrcToReserve);
      }
      
      // The resource manager answers with a ReserveOutboundRsrcsRespMsg for this CSQ.
      RsrcMgr.instance().getRmMsgQ().post(new ReserveOutboundRsrcsReqMsg(csqID, numOfRsrcToReserve, dialerType));
   } else {
      // Reservation was blocked by seats, queue size or availability while an allocation still
      // exists, so the queue is kept for a later iteration.
      if (numRsrcAllocatedForCalls > 0) {
         return;
      }
   
      // There are no agents allocated to the CSQ 
      // -> recall the contacts in the queue
      if (numCallsInQueue > 0) {
         // Reached only when the allocated share is 0, for example no active agents or a 0%
         // allocation, with contacts still queued.
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:sendAgentReservationMsgToRMCM() No agents are "+
               "available for the queued contacts -> recall");
         }
         // -1 recalls queued contacts of every campaign on this CSQ with call status 1.
         recallContactsForCampaignCsq(csqInfo, -1, 1);
	  	 // A fresh request follows, so the queue refills when agents become active again.
	  	 csqInfo.requestMoreContacts();
      }
   }
}// end sendAgentReservationMsgToRMCM

/**
 * Handles a transfer away from a preview agent. Only a call whose ID matches the agent's stored
 * real call, compared case-insensitively as strings, is treated as the agent leaving it through
 * resourceDroppedFromCall. A different call ID is only logged.
 */
public synchronized void processOutboundContactTransferredMsg(OutboundContactTransferredMsg msg) {
   try {
      Contact icdContact = msg.getContact();
      CallContactID realCallID = icdContact.getICDCallContactID();
      String xferringRsrcID = msg.getXferringResource().getID();

      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:processOutboundContactTransferredMsg() " +
            "rsrcID:" + xferringRsrcID +
            ", ACMICallType:" + ((CallContact)icdContact).getACMICallType());
      }
      // Agents with no entry are not preview agents for this contact and are ignored.
      InternalPreviewOBContactInfo intOBInfo = rsrcToContact.get(xferringRsrcID);

      if (intOBInfo != null) {
         // Ensures the event concerns the preview call and not another call of the same agent.
         if (intOBInfo.getICDCall().getCallId().toString().equalsIgnoreCase(realCallID.toString())) {
            if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:processOutboundContactTransferredMsg() correct callID:" + 
                  realCallID);
            }
            // Runs the same cleanup as a resource disconnect.
            resourceDroppedFromCall(intOBInfo, xferringRsrcID, realCallID, icdContact);
         } else if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:processOutboundContactTransferredMsg() " +
               "INcorrect callID:" + realCallID + 
               ", OBCallID:" + intOBInfo.getICDCall().getCallId());
         }
      }
   } catch (Exception e) {
      obLog.log("CAUGHT_EXCEPTION", new Object[]{"processOutboundContactTransferredMsg - throws exception ", e});
   }

}//end processOutboundContactTransferredMsg


/**
 * Records the dialing list config for a conferenced preview call under the real call ID.
 * postOutboundUpdateContactMsg can then find the record from the call contact after the preview
 * agent's entry is gone; processOutboundContactEndedMsg removes it.
 */
public synchronized void processOutboundContactConferencedMsg(OutboundContactConferencedMsg msg) {
   try {
      Contact icdContact = msg.getContact();
      CallContactID realCallID = icdContact.getICDCallContactID();
      String conferencingRsrcID = msg.getConferencingResource().getID();

      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:processOutboundContactConferencedMsg() " +
            "rsrcID:" + conferencingRsrcID +
            ", ACMICallType:" + ((CallContact)icdContact).getACMICallType());
      }

      InternalPreviewOBContactInfo intOBInfo = rsrcToContact.get(conferencingRsrcID);

      if (intOBInfo != null) {
         // Same call-ID check as for transfers.
         if (intOBInfo.getICDCall().getCallId().toString().equalsIgnoreCase(realCallID.toString())) {
            if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:processOutboundContactConferencedMsg() correct callID:" + 
                  realCallID);
            }
            // Overwrites any earlier mapping for the same call.
            callIDToDlc.put(realCallID.toString(), intOBInfo.getDialingListConfig());
         } else if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:processOutboundContactConferencedMsg() " +
               "INcorrect callID:" + realCallID + 
               ", OBCallID:" + intOBInfo.getICDCall().getCallId());
         }
      }
   } catch (Exception e) {
      obLog.log("CAUGHT_EXCEPTION", new Object[]{"processOutboundContactTransferredMsg - throws exception ", e});
   }

}//end processOutboundContactConferencedMsg


/**
 * Adds the new CSQs to the campaign's bucket when the campaign is running. It then starts a
 * runningCSQs entry and contact requests for each CSQ not already running, even when the campaign
 * is not running.
 */
public synchronized void processOutboundCSQAddedMsg(OutboundCSQAddedMsg msg) {
   try {
      int campaignID = msg.getCampaignID();
      int[] csqIDs = msg.getCsqIDs();
      DialerType dialerType = msg.getDialerType();
      if (obLog.isEnabled(DEBUG)) {
         StringBuffer outputBuf = new StringBuffer(100);
         outputBuf.append("PreviewDialer:processOutboundCSQAddedMsg() campaignID:" );
         outputBuf.append(campaignID);
         for (int i = 0; i < csqIDs.length; i++)
       {
        outputBuf.append("csqID[");
           outputBuf.append(i);
           outputBuf.append("]: ");
           outputBuf.append(csqIDs[i]);
           outputBuf.append(", ");
       }
      obLog.debug(outputBuf.toString());
   }
   
   // Add the CSQ to the existing campaign
   if(runningCampaigns.containsKey(new Integer(campaignID)))
     addCSQToRunningCampaign( campaignID, csqIDs);
   
   //  send request to get new contacts  
   if(csqIDs != null)
     {
      // CSQs already running keep their queue and counts.
      getContactsForCSQAdded( csqIDs, dialerType);
      
    }
   
   
   } catch (Exception e) {
      obLog.log("CAUGHT_EXCEPTION", new Object[]{"processOutboundCSQAddedMsg - throws exception ", e});
   }
}//end processOutboundCSQAddedMsg

/**
 * Adds returned contacts to the CSQ's queue. A null contact array for a running CSQ either starts
 * requesting (when no request loop is active) or resets the outstanding-request counter to 0, so
 * the next postOutboundGetContactsReqMsg sends immediately. A response for a CSQ no longer running
 * is dropped.
 */
public synchronized void processOutboundGetContactsRespMsg(OutboundGetContactsRespMsg msg) {
   try {
      int csqID = msg.getCsqID();
       if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:processOutboundGetContactsRespMsg() csqID:" + csqID);
      }
      OutboundContactInfo infos[] =  msg.getOutboundContactInfos();
      CSQPreviewOutboundInfo csqInfo = null;
      
      if (runningCSQs.containsKey(new Integer(csqID))) {
         csqInfo = runningCSQs.get(new Integer(csqID));
      }
      
      // A null array and a stopped CSQ fall through to the final branch, which only logs.
      if (infos == null && csqInfo != null) {
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:processOutboundGetContactsRespMsg(): no contacts " + 
            "were returned");
         }
         // Starts a request loop when none is active, so an empty answer does not stop contact
         // fetching.
         if (csqInfo.isRequestingContacts() == false) {
            csqInfo.requestMoreContacts();
         }
         else {
            synchronized (this) {
               // Zero tells postOutboundGetContactsReqMsg that no response is pending.
               csqInfo.setNrGetContactsReqSent(0);
            }
         }
      } else if (csqInfo != null) {
         // Contacts are appended in the order returned.
         for (int i = 0; i < infos.length; i++) {
            if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:processOutboundGetContactsRespMsg(): ObInfo:" + 
               infos[i].toString());
            }	
            csqInfo.addContactToCall(infos[i]);
         }
      } else {
         // Also reached when contacts arrive for a stopped CSQ; they are not queued.
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:processOutboundGetContactsRespMsg(): CSQ isn't running");
         }
         }
   } catch (Exception e) {
      obLog.log("CAUGHT_EXCEPTION", new Object[]{"processOutboundGetContactsRespMsg - throws exception ", e});
   }
}//end processOutboundGetContactsRespMsg

/**
 * Applies a CSQ deletion. With the global flag, exactly one CSQ is removed from runningCSQs and
 * from every listed campaign. Without it, the change is applied only when exactly one campaign ID
 * is given.
 */
public synchronized void processRecallContactsMsg(OutboundRecallContactsMsg msg) {
   try{
      int[] campaignIDs = msg.getCampaignIDs();
      int[] deleted_csqs = msg.getCsqIDs();
      if (obLog.isEnabled(DEBUG)) {
         StringBuffer outputBuf = new StringBuffer(100);
         outputBuf.append("PreviewDialer:processRecallContactsMsg()");
         if(campaignIDs != null)
         {
            for (int i = 0; i < campaignIDs.length; i++)
            {
               outputBuf.append("campaignID[");
               outputBuf.append(i);
               outputBuf.append("]: ");
               outputBuf.append(campaignIDs[i]);
               outputBuf.append(", ");
            }
         }
         
         if (deleted_csqs != null)
         {
            for (int i = 0; i < deleted_csqs.length; i++)
            {
               outputBuf.append("deleted_csq[");
               outputBuf.append(i);
               outputBuf.append("]: ");
               outputBuf.append(deleted_csqs[i]);
               outputBuf.append(", ");
            }
            
         }
         obLog.debug(outputBuf.toString());

      }//end if
      
     
      //CSQs were deleted globally when isGlobalDelete is true
     if (msg.isGlobalDelete()){
       // processGlobalDelete itself acts only when exactly one CSQ ID is given.
       processGlobalDelete(campaignIDs, deleted_csqs);     
     }//end if    
     else{
        // A non-global deletion with zero or several campaign IDs is only logged.
        if (obLog.isEnabled(DEBUG)) {
           obLog.debug("PreviewDialer:processRecallContactsMsg() - csq's only deleted from campaign");
        }
       // a CSQ was deleted from campaign- check if it's associated with other campaign.
        if (campaignIDs != null && campaignIDs.length == 1)
          handleWhenCSQDeletedFromCampaign(campaignIDs, deleted_csqs);
     }
   }
   catch(Exception e) {
      obLog.log("CAUGHT_EXCEPTION", new Object[]{"processRecallContactsMsg - throws exception ", e});
   }
}//end processRecallContactsMsg


/**
 * Marks the agent's contact as connected and posts status 3 and result 1. The connected flag later
 * stops the drop handling from recalling the contact and limits which reclassifications set the
 * reclassified flag.
 */
public synchronized void processOutboundContactConnectedMsg(OutboundContactConnectedMsg msg) {
   try {
      Resource resource = msg.getResource();
      String rsrcID = resource.getID();

      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:processOutboundContactConnectedMsg() " +
            "rsrcID:" + rsrcID);
      }

      InternalPreviewOBContactInfo intOBInfo = rsrcToContact.get(rsrcID);
		
      if (intOBInfo != null) {
         // Read in resourceDroppedFromCallInternal, agentReclassifies and processInvalidNumber.
         intOBInfo.setConnectedToCustomer();
         // Only agents with an entry update the record; others are ignored.
         obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(), 
                                                      null, null, null, null, null, 
                                                      null, null, intOBInfo.getPhoneNumber(), 
                                                      3, 1));
      }
   } catch (Exception e) {
      obLog.log("CAUGHT_EXCEPTION", new Object[]{"processOutboundContactConnectedMsg - throws exception ", e});
   }
}


/**
 * Handles a preview agent leaving its real call. Only events with call data and no fake call ID
 * are handled, so a disconnect from the reservation call is ignored. The entry's stored call must
 * exist and match the event's call ID before resourceDroppedFromCall runs.
 */
public synchronized void processOutboundContactRsrcDisconnectedMsg(OutboundContactRsrcDisconnectedMsg msg) {
   try{
      Contact icdContact = msg.getContact();
      CallContactID realCallID = icdContact.getICDCallContactID();
      String rsrcID = msg.getResource().getID();
      
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:processOutboundContactRsrcDisconnectedMsg() " +
            "rsrcID:" + rsrcID +
            ", ACMICallType:" + ((CallContact)icdContact).getACMICallType());
      }

      // The fake call ID in the event data tells the two call types apart.
      CallEventData callEventData = msg.getCallEventData();
      // only handle disconnects that carry no fake call id
      if (callEventData != null && callEventData.getFakeCallID() == null) {
         // A missing entry means the agent's contact was already released.
         InternalPreviewOBContactInfo intOBInfo = rsrcToContact.get(rsrcID);
         if(intOBInfo != null) {
             // Without a stored call there is nothing to compare the event with, so the event is
             // logged and ignored.
             if (intOBInfo.getICDCall() == null) {
                 obLog.log("DIALER_ERROR", new Object[]{"PreviewDialer:processOutboundContactRsrcDisconnectedMsg", "intOBInfo.getICDCall() == null"});
                 
                 return;
            } else if (intOBInfo.getICDCall().getCallId() == null) {
               obLog.log("DIALER_ERROR", new Object[]{"PreviewDialer:processOutboundContactRsrcDisconnectedMsg", "intOBInfo.getICDCall().getCallId() == null"});
               
               return;
            } 
            // Case-insensitive comparison of the string forms, as in the transfer and conference
            // handlers.
            if(intOBInfo.getICDCall().getCallId().toString().equalsIgnoreCase(realCallID.toString())){
               if (obLog.isEnabled(DEBUG)) {
                  obLog.debug("PreviewDialer:processOutboundContactRsrcDisconnectedMsg() correct callID:" +
                     realCallID);
               }
               // The call is cleared on the entry before the shared cleanup runs.
               intOBInfo.setICDCall(null);
               // The cleanup parks or releases the agent, forgets the dialing list's call and
               // removes the call ID mappings.
               resourceDroppedFromCall(intOBInfo, rsrcID, realCallID, icdContact);
            } else if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:processOutboundContactRsrcDisconnectedMsg() " +
                  "INcorrect callID:" + realCallID + 
                  ", OBCallID:" + intOBInfo.getICDCall().getCallId());
            }
         }else {
             obLog.debug("PreviewDialer:processOutboundContactRsrcDisconnectedMsg() "+
                    "InternalPreviewOBContactInfo is already removed for rsrcID: "+rsrcID);
         }
      } else if (callEventData != null) {
         obLog.debug("PreviewDialer:processOutboundContactRsrcDisconnectedMsg() " +
            "FakeCallId is not null for rsrcID: " + rsrcID);
      } else {
         obLog.debug("PreviewDialer:processOutboundContactRsrcDisconnectedMsg() " +
            "callEventData is null for rsrcID " + rsrcID);
      }
   } catch (Exception e) {
      obLog.log("CAUGHT_EXCEPTION", new Object[]{"processOutboundContactRsrcDisconnectedMsg - throws exception ", e});
   }
}

   /**
    * Sends an OutboundGetContactsReqMsg for the specified CSQID. 
    * The number of contacts to request is calculated from the number
    * of currently active resources and the % of csq resources allocated
    * to campaign calls. 
    *
    * While a previous request is outstanding, no new request is sent;
    * the outstanding count is incremented instead.
    */
   public void postOutboundGetContactsReqMsg(int csqID) { 
       // Uses nrGetContactsReqSent as a small counter of calls made while a request loop is
       // active. Example: with the counter at 1, the call is skipped and the counter becomes 2;
       // the next call sees 2, sends and sets it back to 1. So while a response is pending, every
       // other call goes out, and a counter of 0 sends at once.
       CSQPreviewOutboundInfo csqInfo =  runningCSQs.get(new Integer(csqID));
       
       if (csqInfo != null) {
       	  // Stays 0 when no request loop is active, so the request is sent.
       	  int nrGetContactsReqSent = 0;
       
          if (csqInfo.isRequestingContacts())
             nrGetContactsReqSent = csqInfo.getNrGetContactsReqSent();
          // Skips only when exactly one call was made since the last send.
          if (nrGetContactsReqSent != 0 && nrGetContactsReqSent < 2) {
             if (obLog.isEnabled(DEBUG)) {
              obLog.debug("PreviewDialer:postOutboundGetContactsReqMsg() " +
              "csqID:" + csqID + " NOT sending request " +
              "since previous response wasn't returned");
             }
       	     // The next call will see 2 and send.
       	     csqInfo.incrementNrGetContactsReqSent();
            }
          else {
             if (obLog.isEnabled(DEBUG)) {
              obLog.debug("PreviewDialer:postOutboundGetContactsReqMsg() " +
            "csqID:" + csqID + " nr of contactReqMsg requested " +  nrGetContactsReqSent );
             }

       	    // get the active number of resources for this CSQ
            float numActive = csqInfo.getNumActiveRsrcs(); 
	    // number of resources allocated to the campaign
            float x = numActive * CampaignMgr.instance().getCSQAllocation(csqID) / 100;
	    // Example: 3 active at 50% gives 1.5 and rounds to 2; 1 active at 50% gives 0.5 and asks
	    // for 1; 0 active gives 0 and nothing is posted.
	    int numContacts = 0;

	    // An exact zero means no agents are allocated to campaign calls.
	    if (x == 0) numContacts = 0;
	    else if( x <= 1) // asks 1 if not 0
               numContacts = 1;
   	    else numContacts = Math.round(x);
	    
	    // A zero count posts no request and leaves the counter unchanged.
	    if(numContacts > 0) {
                synchronized (this) {
	          // The post and the counter reset happen under the same lock.
	          obMsgQ.post(new OutboundGetContactsReqMsg(csqID, numContacts));
	          // set together with the post to prevent a race condition
	          if(csqInfo.isRequestingContacts())
	             csqInfo.setNrGetContactsReqSent(1);
                }
            } else {
               if (obLog.isEnabled(DEBUG)) {
	          obLog.debug("PreviewDialer:postOutboundGetContactsReqMsg() " +
	          "csqID:" + csqID + " numContactsToRequest = 0");
               }
            }
          }// end else 
        }// csqInfo != null 
       else {
        if (obLog.isEnabled(DEBUG)) {
           obLog.debug("PreviewDialer:postOutboundGetContactsReqMsg() " +
          "csqID:" + csqID + " csqInfo was null");
        }
         }
   }//end postOutboundGetContactsReqMsg



   /**
    * Writes the sizes of the dialer's maps, sets and message queue, one per line, for diagnostics.
    */
   @Override
   public void checkData(java.io.PrintWriter writer)
   {
      writer.println("Size of Dialer.callIDToDlc: " + callIDToDlc.size());
      writer.println("Size of Dialer.dlcToRealCall: " + dlcToRealCall.size());
      writer.println("Size of Dialer.rsrcToContact: " + rsrcToContact.size());
      writer.println("Size of Dialer.runningCampaigns: " + runningCampaigns.size());
      writer.println("Size of Dialer.runningCSQs: " + runningCSQs.size());
      writer.println("Size of Dialer.agentsInWorkState: " + agentsInWorkState.size());

      // The queue may be unset, in which case zeros are written.
      if (obMsgQ != null) {
         writer.println("Last size of obMsgQ: " + obMsgQ.getLastSize());
         writer.println("Max size of obMsgQ: " + obMsgQ.getMaxSize());
      }
      else {
         writer.println("Last size of obMsgQ: 0");
         writer.println("Max size of obMsgQ:  0");
      }
      writer.println("Size of Dialer.fakeCallIdToRealCallId: " + fakeCallIdToRealCallId.size());
      writer.println("Size of Dialer.realCallIdToFakeCallId: " + realCallIdToFakeCallId.size());
   }
   
   
   /**
    * Increments the number of OB contacts in progress.
    */
   public synchronized void incrementNumOBContactsInProgress() {
      // Called for each contact that enters progress outside the batch reservation path.
      numOBContactsInProgress++;   
      if (obLog.isEnabled(XDEBUG)) {
         obLog.debug("PreviewDialer:incrementNumOBContactsInProgress() " +
            numOBContactsInProgress);
      }
   }
   
   
   /**
    * Decrements the number of OB contacts in progress.
    */
   public synchronized void decrementNumOBContactsInProgress() {
      // Each release path (reject, cancel, no-answer, failure, drop, skip without a new contact)
      // calls this once per contact.
      numOBContactsInProgress--;
      if (obLog.isEnabled(XDEBUG)) {
         obLog.debug("PreviewDialer:decrementNumOBContactsInProgress() " +
		    numOBContactsInProgress);
      }
   }

   /**
    * Sets the number of OB contacts in progress.
    */
   public synchronized void setNumOBContactsInProgress(int numContacts) { 
      // Used for batch changes computed from the current value, such as adding or returning a
      // whole reservation.
      numOBContactsInProgress = numContacts;
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:setNumOBContactsInProgress() " +
		    numOBContactsInProgress);
      }
   }

		
		/**
		 * Adds CSQs to a running campaign. When a campaign is started, a bucket is created
		 * and CSQ's are added to it. When a CSQ is added to an existing campaign, it will be added
		 * to this bucket.
		 */
		protected void addCSQToRunningCampaign(int campaignID, int[] csqIDs){
		    
		    // A campaign not registered in runningCampaigns is left unchanged.
		    Object ob = runningCampaigns.get(new Integer(campaignID));
			if (ob != null && ob instanceof CampaignRunningInfo) {
               
            CampaignRunningInfo bucket = (CampaignRunningInfo) ob;
         
               if(csqIDs != null ) {
                  for( int i = 0; i < csqIDs.length; i++) {
                     // A CSQ already in the bucket is not added twice.
                     if(bucket.containsCSQ(csqIDs[i]) == false) {
                        if (obLog.isEnabled(DEBUG)) {
                           obLog.debug("Adding CSQ to Running Campaign : " + csqIDs[i]);
                        }
                        bucket.addCSQ(csqIDs[i]);
                     }
                  }
               }//end if CSQ's != null
            
            } //end if ob != null
        
        }//end addCSQToRunningCampaign
        
        /**
         * For each CSQ not yet running, creates its entry with the working count of agents already
         * attached to it in rsrcToContact, registers it and starts contact requests. csqIDs must
         * be non-null.
         */
        protected void getContactsForCSQAdded(int[] csqIDs, DialerType dialerType)
        {
            CSQPreviewOutboundInfo csqInfo = null;
            
             for (int i = 0; i < csqIDs.length; i++) {
	      // A CSQ already running keeps its existing queue and counts.
	      if (runningCSQs.containsKey(new Integer(csqIDs[i]))) {
               
            // ignore request if csq is already running
            continue;         
         }
         
	      if (obLog.isEnabled(XDEBUG)) {
            obLog.debug("PreviewDialer:runningCSQs - add csqID " + csqIDs[i] + 
                        " and post OutboundGetContactsReqMsg");
         }

         // The dialer type of the added message decides how later reservations count in-progress
         // contacts.
         csqInfo = new CSQPreviewOutboundInfo(csqIDs[i], dialerType);     
         int numWorkingOBRsrcs = 0;
         
           // Example: one agent still attached to a contact of this CSQ starts it at 1.
           numWorkingOBRsrcs = getNumberOfWorkingResourcesForCSQ(csqIDs[i]);
           csqInfo.setNumWorkingOBRsrcs(numWorkingOBRsrcs);
           if (obLog.isEnabled(Dialer.DEBUG)) { 
              obLog.debug("OutboundContactInfo:getContactsForCSQAdded - Initializing Number Working OB Rsrcs for csqID:" 
                                  + csqIDs[i] + " to " + numWorkingOBRsrcs);
     }
           runningCSQs.put(new Integer(csqIDs[i]), csqInfo);
         // Requests start only after the entry is in runningCSQs.
         csqInfo.requestMoreContacts();

         
      } // end for each CSQ added
        }//end getContactsForCSQAdded
        
       /**
      * This method is called when a CSQ is deleted from campaign, but is not globally deleted.
      * If the CSQ is associated with other campaigns - do not delete it from runningCSQs
      */
     protected void handleWhenCSQDeletedFromCampaign(int[] campaignIDs, int[] deleted_csqs){ 
       // For each CSQ removed from campaignIDs[0], only that campaign's queued contacts are
       // recalled. A CSQ the campaign manager lists with no campaigns (a null list) also leaves
       // runningCSQs and stops requesting. The CSQ is then removed from the campaign's bucket, so
       // isRecalled treats the campaign's remaining contacts on it as recalled.
       CSQPreviewOutboundInfo csqInfo = null;
       for( int i = 0; i < deleted_csqs.length; i++)
        {
            // check if this CSQ runs any other campaigns
          int[] temp_campaigns = CampaignMgr.instance().getCampaignIdList(deleted_csqs[i]);
          // Reset per CSQ so a CSQ that is not running is skipped for recall.
          csqInfo = null;
          // Only a null list means no other campaigns remain.
          if(temp_campaigns == null) {
               if (obLog.isEnabled(XDEBUG)) {
                  obLog.debug("PreviewDialer:CSQ is not associated with other campaigns " +
                              "- delete from runningCSQs");
               }
               
               if (runningCSQs.containsKey(new Integer(deleted_csqs[i]))){
                  
                  // The removed entry is still used below to recall its contacts.
                  csqInfo = runningCSQs.remove(new Integer(deleted_csqs[i]));
                                                     
                  if (csqInfo.isRequestingContacts()) {
                     csqInfo.stopRequestingContacts();
                  }
                                  
                  
               }
            } //end if temp campaigns == null
               
            else { // other campaigns are associated with this CSQ       
               
               if (obLog.isEnabled(XDEBUG)) {
                  obLog.debug("PreviewDialer:CSQ is associated with other campaigns - " +
                              "do not delete from runningCSQs");
                  
               }  
               // A shared CSQ keeps its entry and other campaigns' contacts.
               if (runningCSQs.containsKey(new Integer(deleted_csqs[i]))){
                  
                  csqInfo = runningCSQs.get(new Integer(deleted_csqs[i]));
                     
               }//end if runningCSQs                 
            }//end else
                 
               
            if(csqInfo != null) {
               // Only contacts whose dialing list belongs to campaignIDs[0] are recalled, with
               // call status 1.
               recallContactsForCampaignCsq(csqInfo, campaignIDs[0], 1);  
            }
               
         
            //remove the CSQ from this campaign:
            
            Object ob = runningCampaigns.get(new Integer(campaignIDs[0]));
			// The bucket is updated even when the CSQ was not running.
			if (ob != null && ob instanceof CampaignRunningInfo) {
               
            CampaignRunningInfo bucket = (CampaignRunningInfo) ob;
         
            // A CSQ not in the bucket needs no removal.
            if(bucket.containsCSQ(deleted_csqs[i]) == true) {
               if (obLog.isEnabled(DEBUG)) {
                  obLog.debug("Removing CSQ to Running Campaign : " + deleted_csqs[i]);
                  }
               bucket.removeCSQ(deleted_csqs[i]);
         
               }//end if bucket.contains CSQ's
            }//end if ob != null
         
            
         } //end for all deleted csq's
        
        }//end handleWhenCSQDeletedFromCampaign
        
        
        /**
      * This method is called when csq's are globally deleted.
      * The CSQ is removed from runningCSQs and from the running campaigns.
      */
    
     protected void processGlobalDelete(int[] campaignIDs, int[] deleted_csqs){
            // Removes one globally deleted CSQ: all its queued contacts are recalled, contact
            // requests stop and it is removed from every listed campaign's bucket. Several CSQ IDs
            // in one message are not handled.
            CSQPreviewOutboundInfo csqInfo = null;
           
            if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:processGlobalDelete() - global delete of csq");
            }
             
            // Only a single-element array is processed.
            if(deleted_csqs != null && deleted_csqs.length == 1) {
               if (runningCSQs.containsKey(new Integer(deleted_csqs[0]))) {
                  csqInfo = runningCSQs.remove(new Integer(deleted_csqs[0]));
            
                  // -1 recalls contacts of every campaign queued on this CSQ.
                  recallContactsForCampaignCsq(csqInfo, -1, 1); 
                                                  
                  if (csqInfo.isRequestingContacts()) {
                     csqInfo.stopRequestingContacts();
                  }
                                
               } // CSQ is running       
            
               // Bucket removal runs even when the CSQ was not in runningCSQs.
               removeCSQForCampaigns(campaignIDs, deleted_csqs);
            } // csq's not null
               
     }//end processGlobalDelete
     
     /**
      * Removes deleted_csqs[0] from each listed campaign's bucket; campaignIDs is expected to be
      * non-null.
      */
     private void removeCSQForCampaigns(int[] campaignIDs, int[] deleted_csqs){
        for(int i = 0; i < campaignIDs.length; i++) {
               Object ob = runningCampaigns.get(new Integer(campaignIDs[i]));
               if (ob != null && ob instanceof CampaignRunningInfo) {
               
                  CampaignRunningInfo bucket = (CampaignRunningInfo) ob;
         
                  // Campaigns not holding the CSQ are left unchanged.
                  if(bucket.containsCSQ(deleted_csqs[0]) == true) {
                  if (obLog.isEnabled(DEBUG)) {
                        obLog.debug("Removing CSQ for Running Campaign : " + deleted_csqs[0]);
                     }
                     bucket.removeCSQ(deleted_csqs[0]);
            
                  }
               }
         
           }//end for
     }//end removeCSQForCampaigns
       
     

  /**
   * Recalls queued contacts of one campaign from a CSQ queue, or of all campaigns when campaignID
   * is -1. Each matched contact gets a record update (callbacks through markAsCallbackContact) and
   * any real call held for its dialing list is cleared. The matched records are collected in a set
   * and removed after the loop, so the list is not changed while it is being iterated.
   */
  protected void recallContactsForCampaignCsq(CSQPreviewOutboundInfo csqInfo, int campaignID, int callStatus) {
         if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:recallContactsForCampaignCsq() - " +
               "csq:" + csqInfo.getCsqID() + ", campaignID:" + campaignID + 
               ", callStatus:" + callStatus);
         }
         List outboundContactInfoList = null;
         // A null csqInfo skips the recall and only logs.
         if (csqInfo != null) {
            outboundContactInfoList= csqInfo.getContactsToCall();
         }
         
         if(outboundContactInfoList != null)
         {
            Iterator it = outboundContactInfoList.iterator();
            
            // build set of DLC to remove from dialer's memory 
            Set dlc_to_remove = new HashSet(0);
            // Contacts of other campaigns are left in the queue untouched.
            while (it.hasNext()) 
            {
               OutboundContactInfo obContactInfo = (OutboundContactInfo)it.next();
               DialingListConfig dlc = obContactInfo.getDialingListConfig();
               // Example: campaignID 4 recalls only contacts whose dialing list belongs to
               // campaign 4; -1 recalls them all.
               if( campaignID == -1 || dlc.getCampaignID() == campaignID)
               {
                  
                  if (obLog.isEnabled(DEBUG)) {
                     obLog.debug("PreviewDialer:recallContactsForCampaignCsq() - " +
                       "dlcID: " + dlc.getDialingListID() + " needs to be removed");
                  }
                  dlc_to_remove.add(dlc);
                  
                  // Callbacks get their own result codes; other contacts are sent only the call
                  // status.
                  if(obContactInfo.isCallback())
                     markAsCallbackContact(callStatus, obContactInfo, dlc);
                  else
                     obMsgQ.post(new OutboundUpdateContactMsg(dlc, callStatus));
                  
                  // A record with a call waiting in dlcToRealCall has that call cleared now, since
                  // the contact will not be dialed from this queue.
                  ICDCall icdCall = dlcToRealCall.get(new Integer(dlc.getDialingListID()));
                  if (icdCall != null) {
                     sendCallClearMsgToRMCM(dlc, icdCall);
                     }
               }
               else {
                  if (obLog.isEnabled(DEBUG)) {
                     obLog.debug("PreviewDialer:recallContactsForCampaignCsq() - dlcID: " + 
                        dlc.getDialingListID() + " doesn't need to be removed");
                  }
               }
           }//end while()
           
            // One removal for the whole set after iteration.
            csqInfo.removeContacts(dlc_to_remove);
         }
         else{
             if (obLog.isEnabled(DEBUG)) {
                obLog.debug("PreviewDialer:recallContactsForCampaignCsq() - CSQ does not have contacts in queue ");
            }
         }
   }// end recallContactsForCampaignCsq
  
  /**
   * Forgets the dialing list's real call and asks the resource manager to clear it. No resource ID
   * is passed because no agent is attached when a queued contact is recalled.
   */
  void sendCallClearMsgToRMCM(DialingListConfig dlc, ICDCall icdCall)
  {
      if (obLog.isEnabled(DEBUG)) {
            obLog.debug("PreviewDialer:recallContactsForCampaignCsq() - dlc has ICD call associated -> cleanup ");
        }
            
        // Removed first so no pairing can pick up the call being cleared.
        dlcToRealCall.remove(new Integer(dlc.getDialingListID()));

        CallContactID realCallID = new CallContactID(icdCall.getCallId());
        // The real call ID is rebuilt from the stored call's ID.
        RsrcMgr.instance().getRmMsgQ().post(
                new OutboundClearRealCallReqMsg(null, realCallID, icdCall));
         
  }//end sendCallClearMsgToRMCM
  
  /**
   * Posts the update for a recalled callback contact. A record whose call result is already 15
   * keeps that result with status 6. Every other record gets the given callStatus and result 13.
   */
  void markAsCallbackContact( int callStatus, OutboundContactInfo obContactInfo, DialingListConfig dlc)
  {   
        if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:markAsCallbackContact() -  " +
        "set callResult to CALLBACK_FAILED,except for TIMEOUT contacts ");
        }
					
        // keep the timeout call result
        if (dlc.getCallResult() == 15) {
           // Example: a record with call result 15 is sent status 6 and result 15 whatever
           // callStatus is.
           obMsgQ.post(new OutboundUpdateContactMsg(dlc, null, null,
                                 null, null, null, null, null,
                                 obContactInfo.getPhoneNumber(), 6, 15 ));
        }
        else{
        	// Example: callStatus 1 sends status 1 and result 13.
        	obMsgQ.post(new OutboundUpdateContactMsg(dlc, 
                                                null, null, null, null, null, null, 
                                                null, obContactInfo.getPhoneNumber(), callStatus, 13));
        }
      
  }//end markAsCallbackContact
  
    
   /**
    * Applies an agent's REX_INVALID reclassification. It asks for the next number after the one
    * dialed, taking into account whether the customer was reached, and requeues the contact at the
    * front with that number if one exists. It then posts a REX_INVALID update with status 2 and
    * result 4 for the dialed number. If the customer was never reached, the record's call status
    * is set to 2 before the update.
    */
   private void processInvalidNumber(InternalPreviewOBContactInfo intOBInfo, CSQPreviewOutboundInfo csqOBInfo) {
      String numDialed = intOBInfo.getPhoneNumber();
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:detectAndProcessInvalidNumber() - " +
                     "Agent reclassifies phone number:" + numDialed + "as INVALID");
      }

      OutboundContactInfo obInfo = intOBInfo.getOutboundContactInfo();
      DialingListConfig dlc = obInfo.getDialingListConfig();

      // The number dialed is read before the contact's number is replaced below.
      String [] nextPhoneNums = cmUtil.getNextNumToDialForInvalid(dlc, numDialed, intOBInfo.isConnectedToCustomer());

      // A result with fewer than two elements is treated as no alternate.
      if (nextPhoneNums != null && nextPhoneNums.length > 1) {
         String nextNumToDial = nextPhoneNums[0];
         String nextUnformattedNum = nextPhoneNums[1];
      
         if (nextNumToDial != null)   {	
            // found other phones in the dialing list config
            if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:detectAndProcessInvalidNumber() - "+
                           "nextNumToDial:" + nextNumToDial + " for invalid number:" + numDialed);
            }

            // replace phone number in obInfo and put it back in queue
            obInfo.setPhoneNumber(nextNumToDial);
      		obInfo.setUnformattedPhoneNumber(nextUnformattedNum);
            // The same contact object is requeued with its new number.
            csqOBInfo.addContactToCallToFront(obInfo);
         }
      }

      // the customer was never reached -> update the call status
      if (!intOBInfo.isConnectedToCustomer()) {
         // Changes the record object that is also passed in the update below.
         intOBInfo.getDialingListConfig().setCallStatus(2);
      }
         
      // The update names the originally dialed number, not the alternate.
      obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(), null,
                                               null, "REX_INVALID", null, null, null, null, numDialed,
                                               2, 4 ));         
   }
	 
  /* helper method to resourceDroppedFromCall */
  protected void resourceDroppedFromCallInternal(InternalPreviewOBContactInfo intOBInfo, 
         String rsrcID, CallContactID realCallID, Contact icdContact) {

      // Shared cleanup when a preview agent leaves its real call. It stops the timer, lowers the
      // in-progress counter and applies a pending invalid-number reclassification. An agent in a
      // work or in-session state is parked in agentsInWorkState with its entry kept; any other
      // agent is removed right away. The dialing list's call is forgotten, an unreached, unfailed
      // and unreclassified contact is marked for recall, and the call is mapped to its record for
      // later updates.
      if (intOBInfo.getThread() != null) {
         intOBInfo.getThread().interrupt();
      }
      intOBInfo.setThread(null);
		
      // One slot is freed per dropped preview contact.
      decrementNumOBContactsInProgress();
	
      Resource resource = RsrcMgr.instance().getResource(rsrcID);
		
      int csqID = intOBInfo.getCsqID();
		
      // check if contacts' campaign is recalled
      boolean recalled = isRecalled(intOBInfo.getDialingListConfig(), csqID);
	
      // A CSQ no longer running skips the invalid-number and DNC handling and the working-count
      // decrement.
      CSQPreviewOutboundInfo csqOBInfo = runningCSQs.get(new Integer(csqID));    
        
      if (csqOBInfo != null) {
         // Only acts when the agent marked the number invalid and the campaign still runs.
         markAsInvalidIfContactIsReclassifiedAsInvalidNumber(intOBInfo, recalled, csqOBInfo);
            
        // keep track of agents in work or not ready state; they are
        // handled when their state changes
        if (isAgentInWorkOrInsessionState(resource)) {
             // The entry stays in rsrcToContact so updateWorkingPreviewOBAgents can finish the
             // cleanup once the agent's state changes.
             agentsInWorkState.add(rsrcID);
     		
             if (obLog.isEnabled(DEBUG)) {
                  obLog.debug("PreviewDialer:resourceDroppedFromCallInternal() Added resource :  " + rsrcID + " to agentsInWorkState list");
             }
           }// in session or work state
        else{
           // The agent is done, so its entry is removed now, a DNC reclassification applied, and
           // its CSQ count lowered.
           updateLocalStateForRsrc(intOBInfo, rsrcID, recalled, csqOBInfo);
           }
       }// csqOBInfo
        
       else {
          // the CSQ is no longer running
          if (isAgentInWorkOrInsessionState(resource)) {
             // Parked the same way even though the CSQ stopped, so the later state change removes
             // the entry.
             agentsInWorkState.add(rsrcID);
             obLog.debug("PreviewDialer:resourceDroppedFromCallInternald(): "
                      +"POB call disconnected after campaign is disabled. "
                      +"Added resource :"+ rsrcID+" to agentsInWorkState list");
          }
          else{
             // Neither the CSQ nor a pending work state needs the entry any more.
             rsrcToContact.remove(rsrcID);
             obLog.debug("PreviewDialer:resourceDroppedFromCallInternal(): "
                 +"Campaign is Disabled, Removed resource: "+ rsrcID+"  from rsrcToContact map");
            }
       }//csqOBInfo == null 
      
      // Done for every dropped call, whether the agent is parked or released.
      dlcToRealCall.remove(new Integer(intOBInfo.getDialingListConfig().getDialingListID()));
      // mark the contact for recall if the customer was never reached
      boolean failure = intOBInfo.isFailure();
      // Example: an agent who hangs up before the customer connects, with no failure or
      // reclassification, sends the record for recall; a connected or failed contact does not.
      if (!intOBInfo.isConnectedToCustomer() && !failure && !intOBInfo.isReclassified() ) {
        markContactsForRecall(intOBInfo);
      }
      
      // Lets later BA updates from this call, sent after the entry is gone, still find the record;
      // processOutboundContactEndedMsg removes it.
      callIDToDlc.put(realCallID.toString(),
                      intOBInfo.getDialingListConfig());
                      
  }//end resourceDroppedFromCallInternal
  
  
    /**
     * Applies an invalid-number reclassification once, then clears the flag so a later state
     * change does not apply it again.
     */
    private void markAsInvalidIfContactIsReclassifiedAsInvalidNumber(InternalPreviewOBContactInfo intOBInfo, boolean recalled, CSQPreviewOutboundInfo csqOBInfo)
   {
       // mark contact as INVALID if the agent set it to be so
	   if (intOBInfo.isReclassifiedInvalid() && !recalled) {
                // Logs the CSQ's dialer type; this path runs for any dialer type, unlike the
                // state-change path.
                obLog.debug("PreviewDialer:markAsInvalidIfContactIsReclassifiedAsInvalidNumber() , DialerType is " + csqOBInfo.getDialerType());
                 
                // Requeues with an alternate number if there is one and posts the invalid-number
                // update.
                processInvalidNumber(intOBInfo, csqOBInfo);       
	            intOBInfo.setReclassifiedInvalid(false);
	      }
   }
   
  
  /**
    * Removes the resource from rsrcToContact, handles a DO_NOT_CALL
    * reclassification and decrements the number of working agents.
    */
    
   private void updateLocalStateForRsrc(InternalPreviewOBContactInfo intOBInfo, String rsrcID, boolean recalled, CSQPreviewOutboundInfo csqOBInfo)
   {
      // Called only for agents not in a work or in-session state.
      rsrcToContact.remove(rsrcID);
      obLog.debug("PreviewDialer:updateLocalStateForRsrc() : Removed resource : "+
         rsrcID+" from rsrcToContact map");
      
      // Done before the working-count decrement; DNC handling is skipped for recalled contacts.
      markContactAsDNC(intOBInfo, recalled);
         
      // decrement # of working agents
      csqOBInfo.decrementNumWorkingOBRsrcs();
      if (obLog.isEnabled(DEBUG)) {
        obLog.debug("PreviewDialer:updateLocalStateForRsrc() decremented " + "# working agents");
      }
   }//end updateLocalStateForRsrc
   
   /**
    * Method marks the contact as DO_NOT_CALL in CampaignManager and 
    * in the Dialer's internal memory
    */
    
   private void markContactAsDNC(InternalPreviewOBContactInfo intOBInfo, boolean recalled)
   {
       // reclassify contact if the agent set it to be so
       if (intOBInfo.isReclassifiedDNC()) {
	         // Recalled contacts are not reclassified as do-not-call.
	         if (!recalled) {
	            String numDialed = intOBInfo.getPhoneNumber();
            
               OutboundContactInfo obContactInfoForDNC = intOBInfo.getOutboundContactInfo();
               DialingListConfig dlcForDNC = obContactInfoForDNC.getDialingListConfig();
               
	            if (obLog.isEnabled(DEBUG)) {
                  obLog.debug("PreviewDialer:markContactAsDNC() - " +
                              "Agent reclassifies phone number: " + numDialed + 
                              " in dlcID: " + dlcForDNC.getDialingListID() + " as do not call");
	            }
               
               // loop through the CSQ's and delete other dlcs with same number
               CSQPreviewOutboundInfo csqOBInfotemp;
               // Collected across all CSQs, so each later removal call receives the records found
               // so far in every CSQ scanned.
               Set dlc_to_remove = new HashSet(0); 
               // Every running CSQ is scanned, not only the agent's own.
               for (Iterator i = runningCSQs.values().iterator(); i.hasNext();) {
                  csqOBInfotemp = (CSQPreviewOutboundInfo) i.next();
                  
                  List outboundContactInfoList = csqOBInfotemp.getContactsToCall();
                  if (outboundContactInfoList != null) {
                        Iterator listIt = outboundContactInfoList.iterator();
                        while (listIt.hasNext()) {
                           OutboundContactInfo obContactInfo =
                              (OutboundContactInfo)listIt.next();
                           // Example: dialed number equal to phone 2 of a queued record removes
                           // that record from the dialer's queues.
                           DialingListConfig dlc = obContactInfo.getDialingListConfig();
                           // check if the phone number to update is in the DLC
                           if (numDialed.equals(dlc.getPhone01()) || 
                               numDialed.equals(dlc.getPhone02()) || 
                               numDialed.equals(dlc.getPhone03())) {
	            	   		      
                               if (obLog.isEnabled(XDEBUG)) {
                                  obLog.debug(XDEBUG, "PreviewDialer:markContactAsDNC() Adding " +
                                              "dlcID: " + dlc.getDialingListID() + " to remove from Dialer's memory");
                               }	            	   		       
                               // Records are matched on their first three phone fields only.
                               dlc_to_remove.add(dlc);
                           }
                        }
                  
                     // Removal happens after each CSQ's iteration finishes.
                     csqOBInfotemp.removeContacts(dlc_to_remove);
                  }
               }
               // The reclassified record itself is sent status 3 and result 5 with the number
               // dialed.
               obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(), null,
                     null, null, null, null, null, null, numDialed,
                     3, 5 ));   
             	}
         }
     
     }//end markContactAsDNC
     
     
      /**
       * True for a non-null resource in the work state or any of the listed in-session states; a
       * null resource gives false.
       */
      private boolean isAgentInWorkOrInsessionState(Resource resource) {
        return (resource != null && 
                 (resource.getState() == Resource.WORK_STATE ||
                  resource.getState() == Resource.IN_SESSION_PENDING_WORK_STATE ||
                  resource.getState() == Resource.IN_SESSION_PENDING_LOGOFF_STATE ||
                  resource.getState() == Resource.IN_SESSION_PENDING_UNAVAILABLE_STATE ||
                  resource.getState() == Resource.IN_SESSION_STATE) );
      } 
   
   /** Updates the contact in CampaignManager when the agent drops the call before reaching the customer.
    */
   void markContactsForRecall(InternalPreviewOBContactInfo intOBInfo)
   {
      // Sends the update for a contact whose agent dropped before reaching the customer. A
      // recalled callback gets status 1 and result 13, and a recalled non-callback status 1 and
      // result 9. A running CSQ gets status 4 and result 15; otherwise status 2 and result 9 are
      // sent.
      int csqID = intOBInfo.getCsqID();
      CSQPreviewOutboundInfo csqOBInfo = runningCSQs.get(new Integer(csqID));
      
      OutboundContactInfo obInfo = intOBInfo.getOutboundContactInfo();
      
      // check if contacts' campaign is recalled
      boolean recalled = isRecalled(intOBInfo.getDialingListConfig(), csqID);
      // Recall is checked again here, so a campaign stopped since the drop is handled as recalled.
      if (recalled) {
         if (obInfo.isCallback())
            obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(),
                                                  null, null, null, null, null, null, 
                                                  null, intOBInfo.getPhoneNumber(), 
                                                  1, 13));
		else                                          
            obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(),
               null, null, null, null, null, null, null,
               intOBInfo.getPhoneNumber(), 1,
               9));
      }// recalled 
      else if(csqOBInfo != null) {	
         if (obLog.isEnabled(DEBUG)) {
            	obLog.debug("PreviewDialer:markContactsForRecall() agent drops call - " +
                        "update  the contact to Callback, dlcID: " + 
                        intOBInfo.getDialingListConfig().getDialingListID());
         }	
            	
         // The contact is not requeued here; only the record is updated.
         obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(),
                        null, null, null, null, null, null, 
                        null, intOBInfo.getPhoneNumber(), 
                        4, 15));
      } else {
          // Reached when the campaign still holds the CSQ but the CSQ has no runningCSQs entry.
          obMsgQ.post(new OutboundUpdateContactMsg(intOBInfo.getDialingListConfig(),
               null, null, null, null, null, null, 
               null, intOBInfo.getPhoneNumber(), 
               2, 9));
      }
   }//end markContactsForRecall
  
  /**
    * Records the agent's reclassification of the contact.
   */
   public void agentReclassifies(OutboundContactDataChangedMsg msg, String baResponse) {
      // Stores the agent's reclassification flags on its entry and then posts the BA update and
      // event. The reclassified flag is set only for the listed responses while the customer is
      // not connected. The DNC and invalid flags are overwritten on every call, so the last
      // response wins. The update and event are posted even when the agent has no entry.
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:agentReclassifies()");
      }
		
      Resource resource = msg.getResource();
      String rsrcID = resource.getID();
		
      InternalPreviewOBContactInfo intOBInfo = rsrcToContact.get(rsrcID);
		
      // A missing entry is the case the debug log describes as a transfer or conference agent
      // reclassifying.
      if (intOBInfo != null) {
         boolean connectedToCustomer = intOBInfo.isConnectedToCustomer();
         // Example: BUSY before the customer connects sets the flag; after a connection it does
         // not.
         if ( ("SkipNext".equals(baResponse) || "SKIP WRONG_NUMBER".equals(baResponse) || "SKIP NOT_HOME".equals(baResponse) 
         		|| "REX_INVALID".equals(baResponse) || "BUSY".equals(baResponse) ) 
                     && ( !connectedToCustomer ) ) {
            intOBInfo.setReclassified();
            }
         // Read by markContactAsDNC when the call drops.
         if ("DO_NOT_CALL".equals(baResponse)){
            intOBInfo.setReclassifiedDNC(true);
            }
         else {
            intOBInfo.setReclassifiedDNC(false);
            }
         
         // Read at drop or on the next state change, where the invalid-number handling runs.
         if ("REX_INVALID".equals(baResponse)) {
            intOBInfo.setReclassifiedInvalid(true);
            }
         else {
            intOBInfo.setReclassifiedInvalid(false);
            }
         }
         else {
            if (obLog.isEnabled(DEBUG)) {
               obLog.debug("PreviewDialer:agentReclassifies() xfer/conf agent reclassifies call");
              }
         }
      // Posts the BA update and event whether or not an entry exists.
      postUpdateContactAndBaResponse(msg);

   }//end agentReclassifies
	
   /**
    * Routes the BAResponse value from the call's variables to its handler. Exact matches are
    * tested first, and the Callback and P# substring tests come last. A map without BAResponse, or
    * a value matching nothing, does nothing.
    */
   @Override
   public void classifyTheCall(OutboundContactDataChangedMsg msg, Map eccs) {
     
      // Without a BAResponse key no handler runs.
      if (eccs.containsKey("BAResponse"))
      {
         String baResponse = (String)eccs.get("BAResponse");
           
         // Each Accept, Reject, Skip and Cancel value has its own handler; the Close variants pass
         // true.
         if("Accept".equals(baResponse))
         {
            agentAccepts(msg);
             
         }
         else if("Reject".equals(baResponse))
         {
            agentRejects(msg, false);
             
         }
         else if("Reject-Close".equals(baResponse))
         {
            agentRejects(msg, true);
             
         }
         else if ("Skip".equals(baResponse))
         {
            agentSkips(msg, false);
            
         }
         else if ("Skip-Close".equals(baResponse))
         {
            agentSkips(msg, true);
            
         }
         else if ("SkipNext".equals(baResponse) 
                    || "SKIP WRONG_NUMBER".equals(baResponse) 
                    || "SKIP NOT_HOME".equals(baResponse))
         {
            // These skip variants record a reclassification; they do not trigger the Skip
            // handling.
            agentReclassifies(msg, baResponse);
         }
         else if ("Cancel Reservation".equals(baResponse))
         {
            agentCancels(msg);
            
         }
         else if ("Reclassify".equals(baResponse)
                    || "REX_VOICE".equals(baResponse)
                    || "REX_ANS_MACHINE".equals(baResponse)
                    || "REX_FAX".equals(baResponse)
                    || "REX_INVALID".equals(baResponse)
                    || "DO_NOT_CALL".equals(baResponse)
                    || "BUSY".equals(baResponse))
         {
            // All reclassification values share one handler, which sets flags from the exact
            // value.
            agentReclassifies(msg, baResponse);
         }
        else if (baResponse.contains("Callback") || baResponse.contains("P#") || baResponse.contains("Callback Cancel"))
        {
           // Substring tests catch any value containing Callback or P#, so more specific values
           // must be matched above.
           agentCallback(msg);
           }

         }//end if 
  }//end classifyTheCall
	
   
   /**
    * Callbacks need no local state change; only the BA update and event are posted.
    */
   public void agentCallback(OutboundContactDataChangedMsg msg) {
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:agentCallback()");
      }
      
      postUpdateContactAndBaResponse(msg);
      
   }
   
   /**
    * Posts the record update from the call's BA variables and an OutboundBAResponseEvent. The
    * event name is normalized: a value containing Callback Cancel becomes Callback Cancel, one
    * containing Callback becomes Callback, and anything else passes unchanged. The record comes
    * from the agent's entry, or else from the call's dialing list mapping.
    */
   private void postUpdateContactAndBaResponse(OutboundContactDataChangedMsg msg) 
   {
     Resource resource = msg.getResource();
     String rsrcID = resource.getID();    
     Contact icdContact = msg.getContact();
     Map eccs = msg.getExpVars();
     String baRespEvent = null;
     // Without BAResponse the event name stays null.
     if( eccs.containsKey("BAResponse")) {
        String baResponse = (String)eccs.get("BAResponse");
        // Callback Cancel is tested first because it also contains Callback; example: Callback
        // Cancel 3 gives Callback Cancel, Callback 10:30 gives Callback.
        if(baResponse.contains("Callback Cancel"))
            baRespEvent = "Callback Cancel";
        else if(baResponse.contains("Callback"))
            baRespEvent = "Callback";
        else
           baRespEvent = baResponse;
     }
     
     // The entry decides which record and number the update uses.
     InternalPreviewOBContactInfo intOBInfo = rsrcToContact.get(rsrcID);
				    
	  // populate the call for the OutboundUpdateContactMsg
     if (intOBInfo != null) {
        // Uses the entry's record and current number; the event carries the entry's stored
        // response as its previous value.
        postOutboundUpdateContactMsg(intOBInfo, null, eccs);
        SubsystemRmCm.getEventQueue().postEvent(new OutboundBAResponseEvent(icdContact, resource, baRespEvent, intOBInfo.getBAResponse()));    
     } else {	
        // Falls back to callIDToDlc through the call contact; the event has no previous response.
        postOutboundUpdateContactMsg(null, icdContact, eccs);
        SubsystemRmCm.getEventQueue().postEvent(new OutboundBAResponseEvent(icdContact, resource, baRespEvent, null));    
     } 
   }//end postUpdateContactAndBaResponse()
			
	
    /**
    * Takes contacts from the CSQ queue until one is found that is
    * within its callback time limit (callbacks) or within a valid
    * local time (other contacts). Requests more contacts when the
    * queue becomes empty.
    *
    * @return  the valid OutboundContactInfo found, or null if none.
    */
    protected OutboundContactInfo findValidContact(CSQPreviewOutboundInfo csqInfo) {
      // Takes contacts from the head of the queue until one passes its time check. Callbacks must
      // be within the campaign's callback limit and other contacts within a valid local time. A
      // contact that fails is updated and discarded, not requeued. Returns null when csqInfo is
      // null or the queue runs out.
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:findValidContact()");
      }

      boolean found = false;
      OutboundContactInfo obContactInfo = null;
			
      if (csqInfo != null) {
               
         // Each pass removes exactly one contact, so the loop ends once the queue is empty.
         while (found == false)  {
                                        
            // The emptiness check below runs after removal, so taking the last contact also
            // triggers a refill request.
            obContactInfo = csqInfo.getAndRemoveFirstContact();
                           
            // No more contacts
            if (csqInfo.getNumberContactsToCall() == 0) {
               if (obLog.isEnabled(DEBUG)) {
                  obLog.debug("PreviewDialer:findValidContact() - no more contacts for CSQ");
               }

               // A refill starts only when no request loop is already active.
               if (csqInfo.isRequestingContacts() == false) {
                  if (obLog.isEnabled(DEBUG)) {
                     obLog.debug("PreviewDialer:findValidContact() - start thread " +
                        "to post OutboundGetContactsReqMsg for CSQID:" + csqInfo.getCsqID());
                  }
                  csqInfo.requestMoreContacts();
               }
					
            }// end if
            
            // A null contact means the queue was already empty before this pass.
            if (obContactInfo != null)
            {
               if (obLog.isEnabled(DEBUG)) {
                  obLog.debug("PreviewDialer:findValidContact() - first contact in queue is " + obContactInfo);
               }
   
               // The callback check uses the record's callback time; the other check uses the
               // contact's unformatted number.
               if(obContactInfo.isCallback())   
                  found = checkTimeRangeForCallbackContacts(found, obContactInfo);
               else // check the time zone
                  found = checkTimeRangeForTheContacts(found, obContactInfo);
            
            }//end obContactInfo != null
            else{
               if (obLog.isEnabled(DEBUG)) {
                  obLog.debug("PreviewDialer:findValidContact() - no contact in queue");
               }
               // Stops the loop with obContactInfo null, which the caller reads as no contact.
               found = true; // no need to loop again
            }
   
         }// end while
         
      }// end if
      
      return obContactInfo;

   } // end findValidContact
   
   /**
    * True when the record's callback time is within the campaign's callback time limit; the limit
    * is multiplied by 60 before the check. Otherwise status 1 and result 13 are posted and found
    * is returned unchanged, which is false from findValidContact.
    */
   boolean checkTimeRangeForCallbackContacts(boolean found, OutboundContactInfo obContactInfo)
   {
      Date callbackDateTime = obContactInfo.getDialingListConfig().getCallbackDateTime();
        
        // The limit is read per campaign from the record's campaign ID.
        int limit = CampaignMgr.instance().getCallbackTimeLimit(obContactInfo.getDialingListConfig().getCampaignID());
        
        // Example: a limit of 15 is passed as 900.
        if (cmUtil.isInCallbackTimeLimit(callbackDateTime, limit * 60))
        {
            if (obLog.isEnabled(DEBUG)) {
                obLog.debug("PreviewDialer:checkTimeRangeForCallbackContacts() - callback is within timelimit");
            }
            found = true;
        }
        else
        {
            // it is not within the time limit anymore.
            obMsgQ.post(new OutboundUpdateContactMsg(obContactInfo.getDialingListConfig(),
                    null, null, null, null, null, null, null,
                    obContactInfo.getPhoneNumber(), 1, 13));
            if (obLog.isEnabled(DEBUG)) {
                obLog.debug("PreviewDialer:checkTimeRangeForCallbackContacts() - callback is not within timelimit");
            }
        }//end else

        return found;
        
    }//end checkTimeRangeForCallbackContacts
   
   /**
    * True when the customer's local time, derived from the record and the unformatted number, is
    * valid. Otherwise the record is sent call status 1 only and found is returned unchanged.
    */
   boolean checkTimeRangeForTheContacts(boolean found, OutboundContactInfo obContactInfo)
   {
        // check against local time of the customer's phone
        if (cmUtil.isValidLocalTime(obContactInfo.getDialingListConfig(), obContactInfo.getUnformattedPhoneNumber())) {
           // A valid contact ends findValidContact's loop.
           if (obLog.isEnabled(DEBUG)) {
              obLog.debug("PreviewDialer:checkTimeRangeForTheContacts() - " +
                          "contact's local time is within valid range");
            }
           found = true;
           }
        
        else {
           if (obLog.isEnabled(DEBUG)) {
              obLog.debug("PreviewDialer:checkTimeRangeForTheContacts() - " +
                          "contact's local time is NOT within valid range");
           }
 
           // The record is updated so the campaign side can offer it again later.
           obMsgQ.post(new OutboundUpdateContactMsg(obContactInfo.getDialingListConfig(),
                                                    1 ));
        }
     
 		return found;
   }//end checkTimeRangeForTheContacts
   
		
  /**
   * Starts a no-answer timer for the agent with the preview call timeout. The configured value is
   * multiplied by 1000, and 0 falls back to 60000. Example: 30 gives 30000. The thread starts with
   * no call contact; the allocation response sets it. Any exception here is swallowed and null is
   * returned.
   */
  protected ContactNotAnsweredThread createRNAThread(Resource resource, DialerType dialerType) {
      // create an RNA notification thread here
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:createRNAThread() " +
           "rsrcID:" + resource.getID() + ", dialerType:" + dialerType);
      }
      ContactNotAnsweredThread thread = null;

      try
      {
         // Read on every call, so a changed timeout applies to the next pairing.
         int previewCallTimeout = SubsystemOutbound.instance().getPreviewCallTimeout() ;
         // Only a zero value takes the default.
         if (previewCallTimeout != 0) {
            // convert seconds to milliseconds
             previewCallTimeout = previewCallTimeout * 1000;
         }
         else previewCallTimeout = 60 * 1000;

         // The contact argument is null here; it is filled in when the real call is allocated.
         thread = new ContactNotAnsweredThread(previewCallTimeout,
         resource, null, dialerType);
         // Started at once, so the timeout counts from pairing, not from when the call is
         // allocated.
         thread.start();

      } catch (Exception e) {}

      // Null when creation or start failed.
      return thread;

   }
	
	
   /**
    * Returns true if the contact's campaign is no longer running
    * or no longer contains the CSQ, false otherwise.
    */
   protected boolean isRecalled(DialingListConfig dlc, int csqID) {
      // Recalled when the record's campaign has no bucket in runningCampaigns, or its bucket does
      // not hold csqID. Example: campaign 4 running with CSQs 5 and 6 returns false for CSQ 5 and
      // true for CSQ 7.
      boolean recalled = false;
      int campaignID = dlc.getCampaignID();
      Object ob = runningCampaigns.get(new Integer(campaignID));
				     
        // A campaign that was stopped or never started counts as recalled.
        if (ob == null) {
            recalled = true;
        }
        else if (ob instanceof CampaignRunningInfo) {
              CampaignRunningInfo bucket = (CampaignRunningInfo) ob;
              // The CSQ was removed from this campaign, for example by a non-global delete.
              if (bucket.containsCSQ(csqID) == false) { 
         	     recalled = true;
              }//end if csqID not in campaign
         }//end if instanceof CampaignRunningInfo
        if (obLog.isEnabled(DEBUG)) {
             obLog.debug("PreviewDialer:isRecalled() for dlcID: " + dlc.getDialingListID() + "returns " + recalled );
        }
        return recalled;
        
   }//end isRecalled
	
   /**
    * Moves the agent corresponding to the rsrcID to a new state chosen
    * from its current state, the CSQ auto-work setting and the agent's
    * auto-available setting.
    */
   protected void moveAgentToNewState(String rsrcID, ESD csq) {
      // Picks the agent's next state in order: a pending work, unavailable or logoff state wins
      // first; then auto-work on the given CSQ gives WORK; then an Agent's auto-available setting
      // gives AVAILABLE or UNAVAILABLE; any other resource gets UNAVAILABLE. Example: an Agent in
      // plain session with auto-available on and csq null becomes AVAILABLE. The change is posted
      // with reason 0.
      int newState = -1;
      Resource resource = RsrcMgr.instance().getResource(rsrcID);
    
      // Pending states are honored first, so an agent who asked to go to work, unavailable or
      // logoff is not made available.
      if (resource.getState() == Resource.IN_SESSION_PENDING_WORK_STATE) {
         newState = Resource.WORK_STATE;
         } 
      else if (resource.getState() == Resource.IN_SESSION_PENDING_UNAVAILABLE_STATE) {
         newState = Resource.UNAVAILABLE_STATE;
         } 
      else if (resource.getState() == Resource.IN_SESSION_PENDING_LOGOFF_STATE) { 
            newState = Resource.LOGOFF_STATE;
            }
      else if (csq != null && csq.getAutoWork() == true) {
             // Only reached when a CSQ was given; every caller in this class passes null.
             newState = Resource.WORK_STATE;
      } else if (resource instanceof Agent) {
            if (((Agent) resource).getAutoAvail() == true) {
               newState = Resource.AVAILABLE_STATE;
            }
            else { 
               newState = Resource.UNAVAILABLE_STATE;
            }
         }
        else {
           // Non-agent resources are never made available by this method.
           newState = Resource.UNAVAILABLE_STATE;
        }

        if (obLog.isEnabled(DEBUG)) {
           // debug
           obLog.debug("PreviewDialer:moveAgentToNewState() " +
              "rsrcID:" + rsrcID + ", newState:" + newState);
           
        }
        // Posted to the resource manager queue; the state change happens there.
        RsrcMgr.instance().getRmMsgQ().post(new OutboundSetAgentStateReqMsg(rsrcID, newState, (short) 0));
    } // end moveAgentToNewState
   
   
   /**
    * Logs the number of working resources per running CSQ and in total.
    */
   public static synchronized void printLicenses() {
      // Sums each running CSQ's working count and logs each value and the total, together with the
      // in-progress counter, at the XDEBUG2 level.
      int csqID = -1;
      CSQPreviewOutboundInfo obInfo = null;
      int total_working  = 0;

      // Keys are read live from the concurrent map, so a CSQ removed meanwhile is skipped by the
      // null check.
      Enumeration csqs = getRunningCSQs();
      while (csqs.hasMoreElements()) {
         csqID = ((Integer) csqs.nextElement()).intValue();
         obInfo = runningCSQs.get(
            new Integer(csqID));
         if (obInfo != null) {
            if (obLog.isEnabled(XDEBUG2)) {
               obLog.debug(XDEBUG2, "PreviewDialer:printLicenses() " +
                  "working_resources for CSQ:" + csqID + " is " +
                  obInfo.getNumWorkingOBRsrcs());
            }
            // The total is computed even when logging is off but used only in the log line.
            total_working += obInfo.getNumWorkingOBRsrcs();
         }
      }

      if (obLog.isEnabled(XDEBUG2)) {
         obLog.debug(XDEBUG2, "PreviewDialer:printLicenses() " +
                         "total_working_resources:" + total_working +
                         ", OB_contacts_in_progress:" + getNumOBContactsInProgress());
      }
   }

   /**
    * Posts a record update from the call's BA variables with status and result -1. The record and
    * last number come from the agent's entry, or else from callIDToDlc using the call's real ID.
    * There, lastNumberDialed 1 picks phone 1, 2 picks phone 2 and any other value phone 3. With
    * neither source, the update is posted with a null record and number.
    */
   protected static void postOutboundUpdateContactMsg(
	  InternalPreviewOBContactInfo intOBInfo, Contact icdContact, Map eccs) {
		
      DialingListConfig dlc = null;
		
      String lastNumberDialed = null;
      // The entry wins over the call mapping when both exist.
      if (intOBInfo != null) {

         dlc = intOBInfo.getDialingListConfig();
         lastNumberDialed = intOBInfo.getPhoneNumber();
      } else if (icdContact != null) {
         // acquire the info from Dialer
         CallContactID realCallID = icdContact.getICDCallContactID();
         // Filled when a preview call was conferenced or the agent dropped from it.
         dlc = callIDToDlc.get(realCallID.toString());
         if (dlc != null) {
            int lastNumb = dlc.getLastNumberDialed();

            // Example: lastNumberDialed 0 or 3 both pick phone 3.
            if (lastNumb == 1) {
               lastNumberDialed = dlc.getPhone01();
            } else if (lastNumb == 2) {
               lastNumberDialed = dlc.getPhone02();
            } else {
               lastNumberDialed = dlc.getPhone03();
            }
         }
      }
    
      // post the message to update the record
      obMsgQ.post(new OutboundUpdateContactMsg(dlc, 
                               (String)eccs.get("BACampaign"), 
                               (String)eccs.get("BAAccountNumber"), 
                               (String)eccs.get("BAResponse"), 
                               (String)eccs.get("BAStatus"), 
                               (String)eccs.get("BADialedListID"), 
                               (String)eccs.get("BATimeZone"),
                               (String)eccs.get("BABuddyName"),
                               lastNumberDialed,
                               -1,
                               -1 ) );

   } // end void postOutboundUpdateContactMsg

    
    
   
  /**
   * Returns the IDs of the running CSQs.
   */
   protected static Enumeration<Integer> getRunningCSQs() {
      // Returns a live enumeration of the concurrent map's keys.
      return runningCSQs.keys();
   }

	
	
   /**
    * Returns null for a CSQ that is not running.
    */
   protected static CSQPreviewOutboundInfo getRunningCSQInfo(int csqID) {
      return runningCSQs.get(new Integer(csqID));
   }

   /**
    * True only while the CSQ has an entry in runningCSQs.
    */
   protected boolean isRunningCSQ(int csqID) {
      return runningCSQs.containsKey(new Integer(csqID));
   }

	
   /**
    * Returns the removed entry, or null if the CSQ was not running.
    */
   protected CSQPreviewOutboundInfo removeRunningCSQ(int csqID) {
      return runningCSQs.remove(new Integer(csqID));
   } 

	/**
	 * First applies any pending invalid-number reclassification for a preview CSQ, whatever the
	 * new state; errors there are logged and do not stop the rest. Then, for states 1, 2, 3 and 9
	 * only, an agent parked in agentsInWorkState has its cleanup finished and true is returned.
	 * Otherwise, for states 1 and 2 only, the agent's RNA timer is woken so the contact is handled
	 * as not answered. The return value tells whether the preview dialer acted on the change.
	 */
	@Override
	public boolean processOutboundRsrcStateChanged(String rsrcID, int state) {
		
		boolean bRet = false;
		  
		SubsystemOutbound.instance().logMsg(XDEBUG, "PreviewDialer:processOutboundRsrcStateChangedMsg() for " +
                    rsrcID +", state" + ":" + state);
		
		try{
          // Invalid-number -> Dialer
                 InternalPreviewOBContactInfo intOBInfo = rsrcToContact.get(rsrcID);
                 // Only agents with a preview entry can have a pending reclassification.
                 if (intOBInfo != null) {
                    int csqID = intOBInfo.getCsqID();
                    boolean recalled = isRecalled(intOBInfo.getDialingListConfig(), csqID);
                    CSQPreviewOutboundInfo csqOBInfo = runningCSQs.get(new Integer(csqID));    
                    if(csqOBInfo != null) {
                       // The state-change path handles invalid numbers only for preview-dialer
                       // CSQs.
                       if (intOBInfo.isReclassifiedInvalid() && csqOBInfo.getDialerType().equals(DialerType.PREVIEW_DIALER)){
                          if (!recalled) {
                             obLog.debug("processOutboundRsrcStateChanged(): processInvalidNumber()");

                             // Clearing the flag afterwards stops a second state change from
                             // applying it again.
                             processInvalidNumber(intOBInfo, csqOBInfo);      
                             // reset the reclassified invalid flag
                             intOBInfo.setReclassifiedInvalid(false);
                             }
                          }
                       }
                    }
            }
        catch(Exception e1) {
            obLog.debug("Exception caught while processing invalid number " + e1.getMessage());
        }
		
		  // Any other state returns false after the reclassification step.
		  if(!isStateChangeOfInterest(state)) {
           SubsystemOutbound.instance().logMsg(XDEBUG,"PreviewDialer:processOutboundRsrcStateChangedMsg() Not interested in this state change.");
                 return bRet;
           }
        try {
           // remove the agent from list of preview dialer agents in workStateList
            if(updateWorkingPreviewOBAgents(rsrcID)) {
                 // The parked agent's entry and CSQ count were cleaned up by
                 // updateWorkingPreviewOBAgents.
                 SubsystemOutbound.instance().logMsg(XDEBUG," Agent " + rsrcID +" was present in previewDialer working agents list and Preview Dialer successfully handled the state change.");
                 // True tells the caller the preview dialer handled this change.
                 bRet = true;
                 }
            else if(isAgentNotReadyOrLogedOff(state)){                        
                SubsystemOutbound.instance().logMsg(XDEBUG,"PreviewDialer:processOutboundRsrcStateChangedMsg() Agent closed CAD (went to LOG_OFF state) " +
                           "or went on another call and went to NOT_READY state. Considering it as RNA.");
                // True only when a timer thread still existed to wake.
                bRet = wakeUpRNAThread(rsrcID);   
                }
        }//ends try
        catch(Exception e) {
         obLog.log("CAUGHT_EXCEPTION", new Object[]{"processOutboundRsrcStateChangedMsg - throws exception ", e});
        }//end catch
       
      return bRet;
    }//end processOutboundRsrcStateChanged

	/**
	 * True for states 1 and 2, the only ones that wake an agent's RNA timer.
	 */
	private boolean isAgentNotReadyOrLogedOff(int state) {
		return (state == 1 || state == 2);
	}

        
    /**
     * States 1, 2, 3 and 9 are handled; the other states change nothing beyond the
     * reclassification step.
     */
    private boolean isStateChangeOfInterest(int state)
    {
       return (
                state == 3  ||
                state == 2 ||
                state == 1 ||
                state == 9
        );

	}

   /**
    * Stores the CSQ's active agent count, which the reservation and contact-request sizing both
    * read. If the CSQ's contact requestor thread is sleeping and the new count is positive, the
    * thread is interrupted to wake it. Unknown CSQs are ignored.
    */
   public static synchronized void setNumberActiveRsrcs(int csqID, int numActive) {
      if (obLog.isEnabled(DEBUG)) {
         obLog.debug("PreviewDialer:setNumberActiveRsrcs() " +
                "csqID:" + csqID + ", activeRsrcs:" + numActive);
      }
      // A CSQ removed from runningCSQs takes no update.
      CSQPreviewOutboundInfo obInfo = runningCSQs.get(new Integer(csqID));      
      if (obInfo != null) {
         obInfo.setNumActiveRsrcs(numActive);
         // A count of 0 leaves a sleeping requestor asleep.
         if (obInfo.contactRequestor != null &&
             obInfo.contactRequestor.isSleeping() && numActive > 0) {
            obInfo.contactRequestor.interrupt();
            obLog.debug("PreviewDialer:setNumberActiveRsrcs() interuppting ContactRequestorThread");
         }
      }
   }

}
