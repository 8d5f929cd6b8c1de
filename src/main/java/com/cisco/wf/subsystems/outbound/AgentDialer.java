/*
 * Runs the agent-based outbound SIP campaigns from a single shared instance. It reserves contact
 * centre agents for batches of dialing-list contacts, places the gateway calls, and routes each
 * answered call to the agent paired with its contact or to an IVR trigger DN.
 * beginNewDialOutIteration sets each campaign's per-iteration agent totals. dialOutContacts reads
 * those totals to size a reserve-and-dial message. reserveAndPlaceCall then works under a static
 * lock: it reuses agents that are already reserved but free, asks RmCM for the rest and waits for
 * the answer, pairs the agents with contacts in order, and posts the calls. Call-progress results,
 * transfer outcomes, disconnects and agent state changes hand agents back by asking for their
 * ready state and dropping them from the reservation timeout keeper. A static call-ID map links
 * agent ringing, callback variables and contact end.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.crs.outbound.OutboundSubsystemConfig;
import com.cisco.wf.subsystems.events.OutboundBAResponseEvent;
import com.cisco.wf.subsystems.events.sip.OutboundSIPCampaignStartedEvent;
import com.cisco.wf.subsystems.events.sip.OutboundSIPContact;
import com.cisco.wf.subsystems.events.sip.OutboundSIPResponseEvent;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactDataChangedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundContactEndedMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundPlaceGWCallsReqMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundSIPUpdateContactMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundStartCampaignMsg;
import com.cisco.wf.subsystems.outbound.msgs.OutboundUpdateContactMsg;
import com.cisco.wf.subsystems.outbound.sip.CPAStatusCode;
import com.cisco.wf.subsystems.outbound.sip.Call;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.AgentOutboundContactKey;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DialerType;
import com.cisco.wf.subsystems.rmcm.IVROutboundContactKey;
import com.cisco.wf.subsystems.rmcm.OutboundContactKey;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.ReserveOutboundRsrcsSyncResponse;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import com.cisco.wf.subsystems.rmcm.msgs.AgentOutboundRNAMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AgentOutboundResourceRingingMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSetAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ReserveOutboundRsrcsSyncMsg;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Agent Dialer
 *
 */

public final class AgentDialer extends SIPDialer implements AgentReservationTimeoutHandler
{
    
    /**
     * Fallback customer ring-no-answer time in seconds, used by getGWCalls when the campaign's
     * ring-no-answer time is zero or negative; it is turned into milliseconds before it is set on
     * the call.
     */
    private final static int CUST_RNA_TIMEOUT_SEC = 15;
    private final static int INVALID_CSQ_ID = -1;
    /**
     * Treatment value for transfer to IVR; populateCampaignRunningInfo compares against this
     * field, while the other treatment checks in this class compare against the literal 0, which
     * the inline comments also mark as transfer to IVR.
     */
    private byte TRANSFER_TO_IVR = 0;  
    /**
     * Static lock that serialises reserveAndPlaceCall; the constructor passes the same lock object
     * to the reservation timeout keeper.
     */
    private static ReentrantLock reservationLock = new ReentrantLock();
    /**
     * Tracks reserved agents per campaign and calls back handleAgentReservationTimeout; agents are
     * added after RmCM reserves them and removed on each path here that ends or hands back a
     * reservation.
     */
    private AgentReservationTimeoutKeeper timeoutKeeper;
    
   /**
    * Created eagerly at class load, so the constructor and its timeout keeper set-up run once,
    * before instance() can return.
    */
   private static final AgentDialer instance = new AgentDialer();
    /**
     * Maps an ICD call ID string to the contact it carries: filled when the agent's phone rings,
     * read for callback updates and ring-no-answer handling, removed when the contact ends.
     * ConcurrentHashMap rejects null keys and values, so a null contact info makes put throw.
     */
    static final ConcurrentHashMap<String, OutboundContactInfo> callIDToOBContactInfo = 
        new ConcurrentHashMap<String, OutboundContactInfo>(1);
   
    /**
     * Private constructor for the singleton; it registers this dialer as the timeout keeper's
     * handler together with the shared reservation lock.
     */
    private AgentDialer()
    {
           
         SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:AgentDialer() Creating AgentReservationTimeOutKeeper");
        timeoutKeeper = AgentReservationTimeoutKeeper.getInstance(this, reservationLock);
    }
    
    /**
     * Returns the one instance created at class load; it is never null.
     */
    public static AgentDialer instance()
    {
        return instance;
    }

    /**
     * Identifies this dialer as the agent dialer type to callers of the base SIP dialer.
     */
    public DialerType getSIPDialer()
    {
        return DialerType.AGENT_DIALER;
    }

    /**
     * For each campaign in the map, drops the contacts whose dialing list entry is already being
     * dialed and sends those back to the database as pending. It then sizes an agent reservation
     * from the campaign's iteration counters and posts one ReserveAndDialAgentOutboundContactsMsg
     * on the outbound queue. Campaigns without running info, or left with no contacts, are
     * skipped. The contact counters are raised as soon as the message is posted; reserveAgents
     * lowers them later if it reserves fewer agents than planned.
     */
    public void dialOutContacts(Map<Integer, List<OutboundContactInfo>> campaignMap)
    {
        int numContactsToDial = 0;
        List<OutboundContactInfo> contactsToDial = null;
        List<OutboundContactInfo> filteredContactsList = null;
        for (Iterator<Integer> it = campaignMap.keySet().iterator(); it.hasNext();)
        {
            Integer ci = it.next();
            int campaignID = ci.intValue();
            // The cast assumes every running info this dialer holds is agent campaign info; a null
            // result means the campaign is not running here.
            AgentCampaignRunningInfo campInfo = (AgentCampaignRunningInfo)getSIPCampaignInfo(campaignID);
            if (campInfo == null)
            {
                SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:dialOutContacts():" + 
                                                           " Agent Campaign Info is Null");
                continue;
            }
            contactsToDial = campaignMap.get(campaignID);
            // filterInProgressContacts removes the in-progress contacts from contactsToDial
            // itself, so the size read below counts only the contacts that are left.
            filteredContactsList = filterInProgressContacts(contactsToDial, campInfo);
            if(!filteredContactsList.isEmpty())
            {
                sendConactsBackToDB(filteredContactsList);
            }
            // For example, if 6 contacts arrive and 2 are already in progress, 4 are counted here
            // and the 2 removed ones were sent back above.
            numContactsToDial = contactsToDial.size();
            SubsystemOutbound.instance().logMsg(DEBUG, "AgenDialer: dialOutContacts - Contact to Dial size :" +
                                                        numContactsToDial + " for CampaignID : " + campaignID);
            if(numContactsToDial <= 0)
            {
                continue;
            }
            // The result can be smaller than the contact count; in reserveAndPlaceCall the
            // contacts without an agent are still dialed, or handed back by adjustIterationParams.
            int numAgentsToReserve = getNumOfAgentsToReserve(numContactsToDial, campInfo);   
            ReserveAndDialAgentOutboundContactsMsg reserveAndDialOutMsg = 
                                                  new ReserveAndDialAgentOutboundContactsMsg(campInfo, 
                                                  numAgentsToReserve, contactsToDial);
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:dialOutContacts():" + 
                                                       " posting ReserveAndDialAgentOutboundContactsMsg" +
                                                           reserveAndDialOutMsg.getDescription());
            // Reservation and dialing happen later on the thread that takes this message off
            // obMsgQ, not in this call.
            obMsgQ.post(reserveAndDialOutMsg);                         
            // Counts every contact in the posted batch as dialed and tried in the current
            // iteration before any agent has been reserved.
            updateNumContactsInRunningCampaignInfo(numContactsToDial, campInfo);
        }
    }
    
    /**
     * Removes in place each contact whose dialing list ID the campaign already marks as in
     * progress, and returns those removed contacts. The returned list is empty, not null, when
     * nothing matches.
     */
    private List<OutboundContactInfo> filterInProgressContacts(List<OutboundContactInfo>  contactsToDial, 
                                                                    AgentCampaignRunningInfo campInfo)
    {
        Iterator<OutboundContactInfo> iterator = contactsToDial.iterator(); 
        List<OutboundContactInfo>  contactsRemoved = new ArrayList<OutboundContactInfo>();
        
        while(iterator.hasNext())
        {
            OutboundContactInfo obContactInfo = iterator.next();
            
            DialingListConfig dialingListConfig = obContactInfo.getDialingListConfig();
            // Matching is by dialing list ID only, so duplicate entries for the same ID in one
            // batch are all removed once that ID is in progress.
            if(campInfo.isContactDialOutinProgress(dialingListConfig.getDialingListID()))
            {
                    SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:filterInProgressContacts: " + 
                                                      " A Call is already in progress for dlcID: " +
                                                      dialingListConfig.getDialingListID() + ". Removed the contact from list of contacts to dialout." +
                                                      dialingListConfig.getDialingListID());
                    contactsRemoved.add(obContactInfo);
                    // Iterator.remove is what lets the loop delete from the list it is walking
                    // without a ConcurrentModificationException.
                    iterator.remove();
            }
        }
        
        return contactsRemoved;
    }
    
    /**
     * Caps the agents to reserve at the room left in the current iteration. For example, with 5
     * contacts, an iteration total of 4 and 1 agent already reserved, room is 3, so 3 agents are
     * reserved.
     */
    private int getNumOfAgentsToReserve(int numContactsToDial, AgentCampaignRunningInfo campInfo)
    {
        // Both counters come from beginNewDialOutIteration (the total) and from reserveAgents (the
        // running reserved count).
        int numAgentsCanbeReserved = campInfo.getTotalNumOfAgentsInCurrentIteration() 
                                    - campInfo.getNumOfAgentsReservedInCurrentIteration();
        int numAgentsToReserve = Math.min(numContactsToDial,numAgentsCanbeReserved);                           
         SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:getNumOfAgentsToReserve():" + 
                                                       " number of AgentsToReserve is " + numAgentsToReserve +
                                                       " out of  " + numAgentsCanbeReserved);
        return numAgentsToReserve;

    }
    
    /**
     * Adds the batch size to both the dialed-in-iteration and tried counters;
     * adjustIterationParams subtracts the same way for contacts it returns.
     */
    private void updateNumContactsInRunningCampaignInfo(int numContactsToDial, AgentCampaignRunningInfo campInfo)
    {
        campInfo.incrementNumContactsDialedInCurrentIteration(numContactsToDial);
        campInfo.incrementNumContactsTried(numContactsToDial);
    }
    
    /**
     * Resets the agent iteration counters of a stopping agent campaign before the base class
     * clears its own structures for that campaign.
     */
    protected void removeFromDataStructuresWhileCampaignStop(int campaignID)
    {
        SIPCampaignRunningInfo campInfo = getSIPCampaignInfo(campaignID);
        if (campInfo != null && campInfo instanceof AgentCampaignRunningInfo)
        {
            AgentCampaignRunningInfo agentCampInfo = (AgentCampaignRunningInfo)campInfo;
            // Clears the iteration state so a later start of the campaign does not inherit a stale
            // total or reserved count.
            agentCampInfo.resetIteration();
        }
        super.removeFromDataStructuresWhileCampaignStop(campaignID);
    }
    
    /**
     * Asks for state 3 with reason code 0 for the agent; the change is queued, not applied during
     * this call.
     */
    private void makeAgentReady(String rsrcId)
    {        
        changeAgentState(rsrcId, 3, (short)0);
    }
    
    /**
     * Ignores a null resource ID, which lets callers pass an agent ID taken from contact info that
     * may have been cleared.
     */
    private void changeAgentState(String rsrcId, int state, short reasonCode)
    {
        if (rsrcId == null)
        {
            return;
        }
        SubsystemOutbound.instance().logMsg(DEBUG, "changeAgentState() rsrcID:"+rsrcId+", newState:"+state);
        // Hands the request to the resource manager's message queue, so the agent's state changes
        // only when that queue processes it.
        RsrcMgr.instance().getRmMsgQ().post(new OutboundSetAgentStateReqMsg(rsrcId, state,reasonCode));
        
    }
    
    /**
     * Reuses agents the campaign already holds in reservation but has not paired with any contact.
     * Up to numAgentsToReserve of them are appended to resourcesList, and the method returns how
     * many more must still be reserved from RmCM. For example, with 2 free reserved agents and 5
     * wanted, both are appended and 3 is returned; with 1 wanted, one is appended and 0 is
     * returned.
     */
    private int updateTotalNumOfAgentsInCurrentIteration(AgentCampaignRunningInfo campInfo,
                                                         int numAgentsToReserve,
                                                         List<String> resourcesList)
    {
        //Take care of agents already reserved and not selected for a contact in last iteration
        List<String> agentsAlreadyReservedButFree =  campInfo.getAgentsAlreadyReservedButNotTaggedForAnyContact();
        int numOfAgentsAlreadyReservedButFree = agentsAlreadyReservedButFree.size();
        // Takes the smaller count so no more agents are reused than this batch needs.
        int numAgentsToAddToList = Math.min(numOfAgentsAlreadyReservedButFree,numAgentsToReserve);          
        for(int cnt = 0; cnt < numAgentsToAddToList; cnt++)
        {

            resourcesList.add(agentsAlreadyReservedButFree.get(cnt));
        }

        // Never negative, because numAgentsToAddToList is at most numAgentsToReserve.
        int numAgentsToReallyReserve = numAgentsToReserve - numAgentsToAddToList;

        SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:updateTotalNumOfAgentsInCurrentIteration():" + 
                                                    " numOfAgentsAlreadyReservedButFree : " + numOfAgentsAlreadyReservedButFree+ 
                                                    ", numAgentsToReallyReserve : "+ numAgentsToReallyReserve);

        return numAgentsToReallyReserve;
    }
    
    /**
        * Reserves agents for the contacts of the message and places the calls.
        * Guarded by reservationLock so that only one reservation is done at a time.
        */
    public void reserveAndPlaceCall(ReserveAndDialAgentOutboundContactsMsg baseMsg)
    {
        // The lock is taken before anything is read from the message, so two batches cannot reuse
        // the same free reserved agents or interleave their RmCM requests.
        reservationLock.lock();
        try
        {
            //1. Reserve Agents
            int numOfAgentsToReserve = baseMsg.getNumOfAgentsToReserve();
            AgentCampaignRunningInfo campInfo = baseMsg.getCampInfo();
            List<OutboundContactInfo> obInfoList = baseMsg.getContactsToDial();
            
            // A campaign with no CSQ cannot have agents reserved, so the whole batch is returned
            // to the database and the iteration counters are reset.
            int[] csqIds = CampaignMgr.instance().getCSQIdList(campInfo.getCampaignID());
            if(csqIds == null || csqIds.length == 0)
            {
                SubsystemOutbound.instance().logMsg(DEBUG,"AgentDialer:reserveAndPlaceCall(): No CSQ associated with Campaign ID: " +
                                                             campInfo.getCampaignID() + "Returning");
                 // Passing the full list size makes every contact in the batch be marked pending
                 // again and removed from the list.
                 sendConactsBackToDB(obInfoList.size(), obInfoList);
                 // Resetting the iteration lets a later beginNewDialOutIteration start fresh
                 // instead of waiting on reservations that will never arrive.
                 campInfo.resetIteration();
                 return;
            }
            
            // RmCM reports the reserved agents into this map through the response object, keyed by
            // resource with the CSQ ID as the value; reserveAgents reads it back after the wait.
            Map<Resource, Integer> reservedResourcesFromRmCm = new HashMap<Resource, Integer>(numOfAgentsToReserve);
            // The response object is also the monitor that reserveAgents waits on until RmCM marks
            // the reservation complete.
            ReserveOutboundRsrcsSyncResponse rmcmReserveResponse = new ReserveOutboundRsrcsSyncResponse(reservedResourcesFromRmCm);
            
            //1.1 Send out msg to RmCM to reserve agents
            List<String> reservedResources = reserveAgents(numOfAgentsToReserve, campInfo, obInfoList, csqIds, rmcmReserveResponse);
            
            //2. Place Calls to whatever number of Agents is reserved.
            placeCalls(campInfo, obInfoList, reservedResources);
        }
        finally
        {
            // Released in finally so an exception while reserving or placing calls does not leave
            // later batches blocked on the lock.
            reservationLock.unlock();
        }
    }
    
    /**
     * Turns every contact still in the list into a gateway call and sends them all in one request;
     * contacts without a reserved agent are dialed as well, with no agent paired.
     */
    private void placeCalls(AgentCampaignRunningInfo campInfo, List<OutboundContactInfo> obInfoList, List<String> reservedResources)
    {
        String campCallingNum = campInfo.getCampaignCallingNum();
        // Presized to the number of contacts, which is how many calls getGWCalls adds.
        ArrayList<GWCall> gwCalls = new ArrayList<GWCall>(obInfoList.size());
        
        //Create a GWCall for each contact
        getGWCalls(campInfo, obInfoList, reservedResources, campCallingNum, gwCalls);
        
        //Send a msg to gw via dialer to Place these calls.
        OutboundPlaceGWCallsReqMsg outboundPlaceGWCallsReqMsg = new OutboundPlaceGWCallsReqMsg(gwCalls);
        // The request is posted even when the list is empty, for example after every contact was
        // handed back because no agent could be reserved.
        dialerMsgQ.post(outboundPlaceGWCallsReqMsg); 
        SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer: placeCalls: Placing calls" + outboundPlaceGWCallsReqMsg.toString());
    }

    /**
     * Builds one GWCall per contact, registers each call with its contact info in the shared map,
     * and pairs contacts with reserved agents in list order. For example, with 3 contacts and 2
     * agents, the first two contacts get an agent each and the third is mapped to a null agent ID.
     */
    private void getGWCalls(AgentCampaignRunningInfo campInfo,
            List<OutboundContactInfo> obInfoList, List<String> reservedResources, String campCallingNum,
            ArrayList<GWCall> gwCalls)
    {
        // Agents are taken strictly in the order reserveAgents returned them, reused agents first,
        // then newly reserved ones.
        int numOfAgentsReserved = reservedResources.size();
         int contactIdx=0;
         int custRNATimeout;
         
         for(OutboundContactInfo obContactInfo: obInfoList)
         {
             GWCall gwCall = new GWCall(campCallingNum, obContactInfo.getPhoneNumber(),
                 obContactInfo.getDialingListConfig().getDialingListID(), -1, DialerType.AGENT_DIALER);
             
             // Read again for each contact, so all calls in the batch get the campaign's current
             // setting.
             custRNATimeout = campInfo.getRingNoAnswerTime();
             
             if (custRNATimeout <= 0)
             {
                 if (obLog.isEnabled(DEBUG))
                 {
                     obLog.debug("AgentDialer:getGWCalls(): since customerRNATimeout = "  
                                     + custRNATimeout + ", setting its value to "  + CUST_RNA_TIMEOUT_SEC + " ");
                 }
                 custRNATimeout = CUST_RNA_TIMEOUT_SEC;
             }
             // For example, a campaign value of 0 becomes 15 seconds, which is 15000 ms; a value
             // of 20 becomes 20000 ms.
             custRNATimeout = custRNATimeout*1000; //convert to milliseconds
             gwCall.setCustRNATimeout(custRNATimeout);
     
             obContactInfo.setRunningCampaignInfo(campInfo);
             // Later CPA and transfer events use this map to find the contact behind a gateway
             // call.
             gwCallToOBContactInfo.put(gwCall, obContactInfo);
             
             String agentID = null;
             // contactIdx moves forward only when an agent is handed out, so it also counts the
             // contacts paired so far.
             if( contactIdx < numOfAgentsReserved)
             {
                agentID = reservedResources.get(contactIdx++);
             }
             // A null agent ID is recorded too, so the campaign tracks the contact as being dialed
             // even though it has no agent.
             campInfo.addAgentContactMapping(agentID, obContactInfo.getDialingListConfig().getDialingListID());
             gwCalls.add(gwCall);
         }
    }
    
    /**
     * Gets the agents for a batch: first reuses free reserved agents, then, if more are needed,
     * sends a synchronous reservation request to RmCM and blocks until the response is complete.
     * New agents are recorded with their CSQ and registered with the timeout keeper. If fewer
     * agents than requested are obtained in total, the iteration is shrunk and surplus contacts
     * are returned to the database. Returns the agent IDs in pairing order.
     */
    private List<String> reserveAgents(int numOfAgentsToReserve,
            AgentCampaignRunningInfo campInfo, List<OutboundContactInfo> obInfoList, int[] csqIds,
            ReserveOutboundRsrcsSyncResponse response)
    {
        // Also collects the reused agents that updateTotalNumOfAgentsInCurrentIteration appends,
        // ahead of the newly reserved ones.
        List<String> reservedResources = new ArrayList<String>(numOfAgentsToReserve);

        //Reserve Agents
        if (numOfAgentsToReserve <= 0)
         {
             SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:reserveAgents():" + 
                                                           " No Agents to reserve for current iteration.");
             // With zero agents planned, the reserved count is not incremented and no contacts are
             // handed back; every contact is then dialed without an agent.
             return reservedResources; //return empty list.
         }
         
        // The returned value excludes the reused agents already placed in reservedResources.
        int numAgentsToReallyReserve  = updateTotalNumOfAgentsInCurrentIteration(campInfo, numOfAgentsToReserve, 
                                                                                        reservedResources);
        
        // When the reused agents cover the whole batch, RmCM is not contacted at all.
        if (numAgentsToReallyReserve > 0)
        {
            // The same map instance reserveAndPlaceCall placed inside the response, so entries
            // RmCM adds are visible through it.
            Map<Resource, Integer> newlyReservedResources = response.getReservedResources();
            Map<Integer, List<Integer>> csqIDAllocationAndWorkingAgentMap = new LinkedHashMap<Integer, List<Integer>>(); 
            DialerUtil.populateCSQIDAllocationAndWorkingAgentMap(campInfo, csqIds, 
                    csqIDAllocationAndWorkingAgentMap);
            
            // The CSQ map built just above decides which CSQs RmCM may take agents from; the
            // LinkedHashMap keeps the order in which DialerUtil filled it.
            ReserveOutboundRsrcsSyncMsg rsrvMsg = new ReserveOutboundRsrcsSyncMsg(csqIDAllocationAndWorkingAgentMap, 
                    numAgentsToReallyReserve, campInfo.getDialerType(), response);
            // The condition is re-checked around each wait, the guarded-wait pattern on the
            // response's monitor; whoever completes the response must notify on that same object
            // for the wait to end.
            synchronized (response)
            {
                try
                {
                    SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:reserveAgents():" + 
                                                                 " Sending ReserveOutboundRsrcsSyncMsg to RmCM to reserve " 
                                                                 + numAgentsToReallyReserve + " agents.");
                        
                    RsrcMgr.instance().getRmMsgQ().post(rsrvMsg);
                    // Re-testing the flag means a response completed before the first wait, or a
                    // spurious wakeup, does not stop the thread from seeing the result.
                    while (!response.isResponseComplete())
                    {
                        response.wait();
                    }
                }
                catch (InterruptedException e)
                {
                    // After an interruption the method continues with whatever the reservation map
                    // holds at that point.
                    SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:reserveAgents():" + 
                                                                  " InterruptedException while waiting for response from RmCM", e);
                }
            }
            // Counts only the agents RmCM returned, not the reused ones.
            int numNewlyReservedAgents = newlyReservedResources.size();
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:reserveAgents():" + 
                                                        " Received response for ReserveOutboundRsrcsSyncMsg from" + 
                                                        "  RmCM. # Agents reserved now: " + 
                                                        numNewlyReservedAgents);
            // Each agent's CSQ is stored so transferToAgent can later set the contact's CSQ from
            // the agent it goes to.
            populatecsqAgentMapInCampInfo(newlyReservedResources,campInfo);
            // Only newly reserved agents are registered here; reused agents were registered when
            // they were first reserved.
            populateAgentReservationTimeoutKeeper(newlyReservedResources.keySet(), campInfo);

            // The reserved resources are the keys of the response map
            for (Resource rsrc : newlyReservedResources.keySet()) 
            {
                String agentID = rsrc.getID();
                SubsystemOutbound.instance().logMsg(XDEBUG, " Reserved Agent ID: " + agentID);
                reservedResources.add(agentID);
            }

        }
         
        // The total of reused and newly reserved agents, compared below with the number planned
        // for this batch.
        int numOfAgentsReserved = reservedResources.size();
        SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:reserveAgents(): " +
                                                    " Total # Agents reserved " + numOfAgentsReserved);
        // For example, if 4 were planned, 1 was reused and RmCM returned 2, then 3 is less than 4
        // and the iteration is adjusted.
        if (numOfAgentsReserved < numOfAgentsToReserve)
        {
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:reserveAgents(): " +
                                                        " Couldnot reserve agents as planned for the iteration. ReAdjusting the iteration parameters.");
            adjustIterationParams(campInfo, obInfoList, numOfAgentsReserved);
        }
        // Done after any adjustment, so adjustIterationParams sees the reserved count as it stood
        // before this batch.
        campInfo.incrementNumOfAgentReservedInCurrentIteration(numOfAgentsReserved);
        
        return reservedResources;
    }
    
    
    /**
     * Stores each newly reserved agent against the CSQ ID that RmCM reported as the map value.
     */
    private void populatecsqAgentMapInCampInfo(
            Map<Resource, Integer> newlyReservedResources,
            AgentCampaignRunningInfo campInfo)
    {
        for (Map.Entry<Resource, Integer> entry: newlyReservedResources.entrySet())
        {
            // Unboxes the CSQ ID; a null value in the map would throw NullPointerException here.
            campInfo.addAgentCsqInfo(entry.getKey().getID(), entry.getValue().intValue());
        }
    }
    
    
    /**
     * Lowers the iteration total to what has actually been reserved and drops the surplus contacts
     * from the front of the batch. For example, with 2 agents reserved earlier in the iteration
     * and 1 in this batch, the total becomes 3. The contact counters are then lowered by the
     * number of contacts actually removed.
     */
    private void adjustIterationParams(AgentCampaignRunningInfo campInfo, 
                                       List<OutboundContactInfo> obInfoList,
                                       int numOfAgentsReserved)
    {
        int origContactSize = obInfoList.size();
        // The reserved count here still excludes this batch, because reserveAgents increments it
        // only after this method returns.
        campInfo.setTotalNumOfAgentsInCurrentIteration(campInfo.getNumOfAgentsReservedInCurrentIteration() 
                                                       + numOfAgentsReserved);
        // Called after the total has been lowered; its return value is taken as the number of
        // surplus contacts to drop.
        int diffInNumberOfContacts = campInfo.resetTotalNumberOfContactsToDial();
        // May remove fewer contacts than requested when the list is shorter; the count actually
        // removed is what the counters are lowered by.
        int removedContacts = sendConactsBackToDB(diffInNumberOfContacts, obInfoList);
        SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:adjustIterationParams():" + 
                                                     " Removed " + removedContacts + " contacts" +
                                                     " from the list of contacts ( original size: " + origContactSize +
                                                     " ) to be dialed for campaign " + campInfo.getCampaignID());
                                                     
        
        // Reverses the increments made in updateNumContactsInRunningCampaignInfo for the contacts
        // no longer dialed.
        campInfo.decrementNumContactsDialedInCurrentIteration(removedContacts);
        campInfo.decrementNumContactsTried(removedContacts);
    }
    
    /**
     * Hands back every contact in the list by passing its full size.
     */
    private void sendConactsBackToDB(List<OutboundContactInfo> obInfoList)
    {
        sendConactsBackToDB(obInfoList.size(), obInfoList);
    }
     
    /**
     * Removes up to the requested number of contacts from the front of the list and posts a
     * dialing-list update for each, so the contact goes back to the database to be dialed later.
     * Returns how many were removed; zero or a negative count removes nothing.
     */
    private int sendConactsBackToDB(int numContactsToMakeAsPending, List<OutboundContactInfo> obInfoList)
    {
        Iterator<OutboundContactInfo> iterator=obInfoList.iterator(); 
        int numContactsRemoved = 0;
        
        OutboundContactInfo removedContactInfo = null;
        DialingListConfig removedConfig = null;
        
        // Stops at the end of the list even if fewer contacts exist than requested.
        while(iterator.hasNext() && numContactsRemoved < numContactsToMakeAsPending)
        {                
               removedContactInfo = iterator.next();    
               removedConfig = removedContactInfo.getDialingListConfig();
               SubsystemOutbound.instance().logMsg(XDEBUG, "AgentDialer:sendConactsBackToDB():" + 
                                                          "DLC is removed from ObcontactInfo list :" + removedConfig.getDialingListID());
               // Removal from the caller's list is what keeps these contacts out of the calls
               // placed afterwards.
               iterator.remove(); 
               numContactsRemoved++;
                                                   
                // An original call status of 0 is reported back as 1
                int origCallStatus = removedConfig.getOrigCallStatus();
                updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(removedContactInfo.getDialingListConfig(), 
                    origCallStatus == 0 ? 1 : origCallStatus));
        }

        // Callers use this count, not the requested one, to correct the campaign counters.
        return numContactsRemoved;
    }
    
    /**
     * Synchronized on the dialer instance. Loads the campaign configuration; if loading fails, the
     * method logs and returns without starting anything. Otherwise it registers the campaign,
     * builds and stores its running info, starts the half-hour report task and the contact
     * requestor, and posts a campaign-started event. If any of these steps throws, the campaign is
     * taken out of the active campaigns, the report task is cancelled if it was created, and the
     * running info is removed.
     */
    public synchronized void processOutboundStartCampaignMsg(OutboundStartCampaignMsg msg)
    {
       TimerTask reportTask = null;
       int campaignID = msg.getCampaignID();
       CampaignConfig campaignConfig = null;
       
        try
        {
            // Each of the three caught exceptions is only logged, leaving the config null so the
            // check below stops the start.
            campaignConfig = CampaignConfig.getCampaign(campaignID);
        }
        catch (ConfigException exp)
        {
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:processOutboundStartCampaignMsg():" + 
                                                                 " campaign not getting started as config is cannot be retrieved for campaignID:"+campaignID,exp);
        }
        catch (ClassNotFoundException exp1)
        {
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:processOutboundStartCampaignMsg():" + 
                                                                " campaign not getting started as config is cannot be retrieved for campaignID:"+campaignID,exp1);
        }
        catch (IOException exp2)
        {
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:processOutboundStartCampaignMsg():" + 
                                                           " campaign not getting started as config is cannot be retrieved for campaignID:"+campaignID,exp2);
        }
        // Also covers getCampaign returning null without throwing.
        if (campaignConfig == null)
        {
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:processOutboundStartCampaignMsg():" + 
                                                                " campaign not getting started as config is null for campaignID:"+campaignID);
            return;
        }
        try
        {
            // Runs before the running info exists, so a failure here leaves nothing in
            // runningCampaigns to undo.
            CampaignConfig.addCampaign(campaignID);
            AgentCampaignRunningInfo campInfo = new AgentCampaignRunningInfo(campaignID);
            populateCampaignRunningInfo(campaignConfig,campInfo.getCampaignID(),campInfo);
            // From this point getSIPCampaignInfo finds the campaign, so dialing and iteration
            // methods treat it as running.
            runningCampaigns.put(campInfo.getCampaignID(), campInfo);
            // Kept in a local so the catch block can cancel the task if a later step fails.
            reportTask = initiateHalfHourReportData(campaignConfig, campaignID, campInfo.getCurrentLPP());
            checkAndStartContactRequestor();
            
            // Inform the event queue that campaign has started
            SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPCampaignStartedEvent(msg.getCampaignID()));
       }
       catch (Throwable exp)
       {
           // Catching Throwable means errors as well as exceptions trigger the clean-up below.
           obLog.log("CAUGHT_EXCEPTION", new Object[] { "AgentDialer:prepareForProcessingOutboundStartCampaignMsg():" + 
                                                            " throws exception ", exp });
           CampaignMgr campMgr = CampaignMgr.instance();
           int campid = msg.getCampaignID();
           // Checked first so removal is attempted only for a campaign CampaignMgr lists as
           // active.
           if (campMgr.isActiveCampaign(campid))
           {
               campMgr.removeFromActiveCampaigns(campid);
           }
           // Null when the failure happened before the report task was started.
           if (reportTask != null) {
               reportTask.cancel();
           }
           // Boxed explicitly so the map is asked to remove by key.
           runningCampaigns.remove(Integer.valueOf(campid)); 
       }
    }
    
    /**
     * Returns how many contacts to dial in a new iteration and sets the iteration's agent total,
     * resetting its reserved count to 0. It returns 0 without changing anything when no contacts
     * are cached, when the campaign has no running info, or when the previous iteration still has
     * agents waiting to be reserved.
     */
    public int beginNewDialOutIteration(int campaignID)
    {
       int contactsToDial = 0;
       // The in-memory contact count caps how many contacts one iteration can dial.
       int contactsCacheSize = CampaignMgr.instance().totalContactsInMemory(campaignID); 
       
       // An empty cache ends the iteration before the campaign info is even looked up.
       if(contactsCacheSize == 0)
       {
           SubsystemOutbound.instance().logMsg(XDEBUG, "AgentDialer:beginNewDialOutIteration" +
                                                         " No contacts in Cache: Returning ");
           return contactsToDial;
       }
            
            
       // The cast assumes agent campaign info; null means the campaign is not running in this
       // dialer.
       AgentCampaignRunningInfo campInfo = (AgentCampaignRunningInfo)getSIPCampaignInfo(campaignID);
       if (campInfo == null)
       {
           SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:beginNewDialOutIteration" + 
                                                         "  Running Agent Camapaign is null ");
          return contactsToDial;
       }
       // These are the previous iteration's values, since they are only overwritten at the end of
       // this method.
       int totalNumInPreviousIteration = campInfo.getTotalNumOfAgentsInCurrentIteration();
       int numAgentsReservedInPreviousIteration = campInfo.getNumOfAgentsReservedInCurrentIteration();
       // A total above the reserved count means reservations for the last iteration are still
       // outstanding, so a new one would overwrite counters still in use.
       if (totalNumInPreviousIteration > numAgentsReservedInPreviousIteration)
       {
           SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:beginNewDialOutIteration" + 
                                                " Not all Agents in previous Interation were reserved. " +
                                                " Expecting more responses to reservation request. " +
                                                " Not Starting a new iteration.");
           SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:beginNewDialOutIteration" + 
                                                      " Number Of Agents Reserved " + numAgentsReservedInPreviousIteration +
                                                      " out of " +totalNumInPreviousIteration +
                                                      " agents in the previous iteration");
           return contactsToDial;
       }
       
       // Agents in ready state for the campaign's CSQs, before licensing limits are applied.
       int numOfReadyAgents = DialerUtil.getNumberOfReadyAgents(campaignID, campInfo);
       SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:beginNewDialOutIteration" + 
                                                          " numOfReadyAgents: " + numOfReadyAgents);
       //Check if ProgressiveAgent Licenses available
       if(RsrcMgr.instance().isFreeLicenseAvailableForAgentProgPred()) {
            // Caps the ready agents at the number the licences allow; for example, 6 ready agents
            // with 4 licensed outbound agents available gives 4.
            numOfReadyAgents = Math.min(RsrcMgr.instance().getNumberOfProgPredOBAvailableAgents(), numOfReadyAgents);
             SubsystemOutbound.instance().logMsg (DEBUG, "AgentDialer:beginNewDialOutIteration:: " +  
                                                                        "Licenses are available and numOfReadyAgents considering " +
                                                                        "the licese -- : are " + numOfReadyAgents);
        }
        else {
            // Without a free licence no agents are counted, which makes this iteration dial 0
            // contacts.
            numOfReadyAgents = 0;
             SubsystemOutbound.instance().logMsg (DEBUG, "AgentDialer:beginNewDialOutIteration:: " +  
                                                                         "Licenses are not available and  numOfReadyAgents *** : are " + numOfReadyAgents);
        }
       // Lines per agent for the campaign; contacts are dialed in this ratio to agents.
       float linesPerAgent = getCurrentLinesPerResource(campInfo);
       // For example, 4 ready agents at 1.5 lines per agent gives Math.round(6.0), so 6 contacts
       // at most.
       int maxContactsToDial = Math.round(numOfReadyAgents * linesPerAgent);
       // With 5 contacts in the cache and a maximum of 6, 5 are dialed.
       contactsToDial = Math.min(contactsCacheSize,maxContactsToDial);       
       // The division is done in float because linesPerAgent is a float; 5 contacts at 1.5 gives
       // ceil(3.33), so 4 agents, never more than the ready count. With 0 lines per agent, 0/0.0
       // is NaN and the int cast turns it into 0.
       int numAgentsToReserve = Math.min((int)Math.ceil((contactsToDial/linesPerAgent)),numOfReadyAgents);

       SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:beginNewDialOutIteration" + 
                                                      " number of AgentsToReserve: " + numAgentsToReserve + 
                                                      " to dial  " + contactsToDial + " out of total " + 
                                                      maxContactsToDial + " contacts");
       
       // These two values are what getNumOfAgentsToReserve and the outstanding-reservation check
       // above read.
       campInfo.setTotalNumOfAgentsInCurrentIteration(numAgentsToReserve);
       campInfo.setNumOfAgentsReservedInCurrentIteration(0);
       
       return contactsToDial;
    }
    
    /**
     * Fills the base running info, then copies the campaign name and both call treatments into
     * agent campaign info. The answering machine and abandoned call trigger DNs are stored only
     * for the treatment that equals TRANSFER_TO_IVR.
     */
    protected void populateCampaignRunningInfo(CampaignConfig campaignConfig, int campaignID, SIPCampaignRunningInfo campInfo)
    {
        // The base class fills the fields shared by all SIP dialers before the agent-specific ones
        // are added.
        super.populateCampaignRunningInfo(campaignConfig, campaignID, campInfo);
        if(campInfo instanceof AgentCampaignRunningInfo)
        {
           AgentCampaignRunningInfo agentCampInfo = (AgentCampaignRunningInfo)campInfo;
           agentCampInfo.setCampaignName(campaignConfig.getCampaignName());
           byte answeringMCTreatment = campaignConfig.getAnsweringMCTreatment();
           byte abandonedCallTreatment = campaignConfig.getAbandonedCallTreatment();
           agentCampInfo.setAnswerMachineTreatment(answeringMCTreatment);
           agentCampInfo.setAbandonedCallTreatment(abandonedCallTreatment);
           
           // A trigger DN is only needed when calls of that kind are sent to IVR; otherwise the
           // stored DN is left unset.
           if (answeringMCTreatment == TRANSFER_TO_IVR)
           {
               agentCampInfo.setAnsMachineTriggerDN(campaignConfig.getAnsMacTrmtAppTrgr());
           }
           if (abandonedCallTreatment == TRANSFER_TO_IVR)
           {
               agentCampInfo.setAbandonCallTriggerDN(campaignConfig.getAbanCallTrmtAppTrgr());
           }
        }
    }
    
    /**
     * Applies changed configuration to a campaign that is already running, in the same way as
     * populateCampaignRunningInfo but with the treatment compared against the literal 0. A trigger
     * DN is overwritten only when its treatment is 0; otherwise the DN already stored is left as
     * is.
     */
    public void updateConfigInfoForRunningCampaign(CampaignConfig campaignConfig, SIPCampaignRunningInfo sipCampInfo)
    {
        super.updateConfigInfoForRunningCampaign(campaignConfig, sipCampInfo);       
        if(sipCampInfo instanceof AgentCampaignRunningInfo)
        {
           AgentCampaignRunningInfo agentCampInfo = (AgentCampaignRunningInfo)sipCampInfo;
           agentCampInfo.setCampaignName(campaignConfig.getCampaignName());
           byte answeringMCTreatment = campaignConfig.getAnsweringMCTreatment();
           byte abandonedCallTreatment = campaignConfig.getAbandonedCallTreatment();            
           agentCampInfo.setAnswerMachineTreatment(answeringMCTreatment);
           agentCampInfo.setAbandonedCallTreatment(abandonedCallTreatment); 
           // The answering machine trigger DN is refreshed only while its treatment sends calls to
           // IVR.
           if (answeringMCTreatment == 0)
           {
               agentCampInfo.setAnsMachineTriggerDN(campaignConfig.getAnsMacTrmtAppTrgr());
           }
           if (abandonedCallTreatment == 0)
           {
               agentCampInfo.setAbandonCallTriggerDN(campaignConfig.getAbanCallTrmtAppTrgr());
           }
       }        
    }
    /**
     * Handles the end of an answering machine's greeting on an outbound call. For agent campaigns
     * whose answering machine treatment is 0, it frees the contact's agent, closes the contact in
     * the dialing list and transfers the call to the answering machine trigger DN. For any other
     * treatment, or a campaign that is not an agent campaign, nothing further is done here.
     */
    protected void handleAnsMachineTerminationToneCPAResultEvent(GWCall gwCall, OutboundContactInfo obContactInfo, 
                                                                 int dlcID, String callID, int campaignID, SIPCampaignRunningInfo sipCampInfo)
    {
        AgentCampaignRunningInfo agentCampInfo = null;
        byte ansMachToneTreatment = (byte)0;   
        
        if(obLog.isEnabled(DEBUG))
        {
            obLog.debug("AgentDialer:handleAnsMachineTerminationTone: Answering Machine Termination Tone detected"); 
        }
        // Runs before the campaign type check, so it happens for every campaign that reaches this
        // handler.
        interruptAsmTermToneThread(gwCall);               
        if(!(sipCampInfo instanceof AgentCampaignRunningInfo))
        {
            return;
        }
        agentCampInfo = (AgentCampaignRunningInfo)sipCampInfo;
        ansMachToneTreatment = agentCampInfo.getAnswerMachineTreatment();            
        // Other treatment values get no handling in this method.
        if(ansMachToneTreatment == (byte)0)//Transfer to IVR
        {
            if(obLog.isEnabled(DEBUG))
            {
                obLog.debug("AgentDialer:handleAnsMachineTerminationTone: Transfer to IVR is selected in campaign configuration"); 
            }
            // Frees the agent that was paired with this contact, since the call will not reach an
            // agent.
            handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, dlcID);
            if (obContactInfo != null)
            {
                // IEF result code 3 matches the call result posted in the update just below.
                postIEFEvent(campaignID, dlcID, callID, obContactInfo.getPhoneNumber(), (byte)3);
                // The update is posted before the transfer is tried; if the transfer throws,
                // transferToIVR marks the contact for retry instead.
                updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(obContactInfo.getDialingListConfig(), 
                                                            null, null, null, null,
                                                            null, null,null,
                                                            obContactInfo.getPhoneNumber(), 3, 
                                                            3));
                
                // Sends the call to the trigger DN stored for answering machine treatment, which
                // may be null if the treatment was not 0 when the DN was last stored.
                transferToIVR(gwCall, obContactInfo, callID, agentCampInfo.getAnsMachineTriggerDN());
                if (obLog.isEnabled(DEBUG))
                {
                    obLog.debug("AgentDialer:handleAnsMachineTerminationTone: Posting  OutboundSIPUpdateContactMsg" +
                                      " with callstatus = 3(Closed), callresult = 3(Answering Machine) for dlcID: " + dlcID); 
                }
            }
            else
            {
                obLog.log("GWCALL_NOT_FOUND",new Object[] { gwCall });                    
            }                
        }               
    }
    
    /**
     * Live speech goes to the agent paired with the contact, through postEventsAndTransferToAgent;
     * without agent campaign info the call is left as it is and only logged.
     */
    protected void handleLiveSpeachCPAResultEvent(GWCall gwCall, OutboundContactInfo obContactInfo, int dlcID, String callID, int campaignID, String phoneNumber)
    {
        SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:handleLiveSpeachCPAResultEvent():" + 
                                                             " Live Human Speech detected");
        SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:handleLiveSpeachCPAResultEvent():" +
                                                        " Posting  OutboundSIPUpdateContactMsg" + 
                                                           " with callstatus = 3(Closed), callresult = 1(LiveHumanSpeech) for dlcID: "+ dlcID); 
        // The running info was attached to the contact in getGWCalls when the call was created.
        AgentCampaignRunningInfo agentCampInfo = 
           (AgentCampaignRunningInfo)obContactInfo.getRunningCampaignInfo(); 
        if(agentCampInfo == null)
        {
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:handleLiveSpeachCPAResultEvent()" + 
                                                                "AgentCampInfo is null, can not transfer contact : " + callID);
            return;
        }
        // That method closes the contact as live voice and posts the response event before it
        // transfers the call.
        postEventsAndTransferToAgent(gwCall, obContactInfo, dlcID, callID, campaignID, phoneNumber, agentCampInfo);
    }
    
    /**
     * Counts a live voice call and transfers the call to the agent paired with the contact. With
     * no paired agent, the contact's mapping is released and the no-agent path runs. Otherwise the
     * contact gets the agent's ID, CSQ and extension as DN, and a transfer request goes to the
     * gateway. Any exception along the way sets the agent back to ready, drops it from the timeout
     * keeper, and falls back to the no-agent path.
     */
    private void transferToAgent(GWCall gwCall, OutboundContactInfo obContactInfo, int dlcID, String callID, int campaignID, AgentCampaignRunningInfo agentCampInfo)
    {
       SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:transferToAgent" +
                                                   " transferring dlcID: " + dlcID + " campaign ID: "+ campaignID);
       SubsystemOutbound.instance().logMsg(XDEBUG, "AgentDialer:transferToAgent() for gwCall: "+ gwCall);       
       // Counted before the agent lookup, so calls that end up on the no-agent path are still
       // counted as live voice.
       agentCampInfo.incrementLiveVoiceCalls(1, dlcID);
       String agentId = getAgentIDToTransfer(obContactInfo, campaignID, agentCampInfo);
       // A null agent also covers contacts dialed without an agent when fewer agents were reserved
       // than contacts.
       if(agentId == null)
       {
           agentCampInfo.removeOrReuseAgentContactMappingForCallDrop(dlcID);
           processwhenNoAgentsAreAvailable(gwCall, obContactInfo, callID, campaignID);
           return;
       }
       // The agent ID stored here is what transfer success, failure and ring-no-answer handling
       // read later.
       obContactInfo.setAgentID(agentId);
       obContactInfo.setCsqID(agentCampInfo.getCsqIdForAgent(agentId));
       try
       {
           Agent agent = ((Agent)RsrcMgr.instance().getResource(agentId));
           // The cast throws if the resource is not an Agent, and that lands in the catch block
           // below.
           String agentDN = agent.getIaqExtension();
           obContactInfo.setAgentDN(agentDN);
           // Must follow setAgentDN, because the key is built from the phone number and the agent
           // DN.
           OutboundContactKey obKey = createKeyForOutboundData(obContactInfo);
           // Result code 1 is the same call result used for the live voice update in
           // postEventsAndTransferToAgent.
           sendTransferReqToGateway(gwCall, agentDN, obContactInfo, (byte)1, obKey);
           gwCall.setTransferToCUCM(GWCall.TRANSFER_TO_CUCM_TYPE.TRANSFER_TO_AGENT);
       }
       catch (Exception e)
       {
            // The agent is released here because the transfer to it was never sent.
            SubsystemOutbound.instance().logMsg(XDEBUG, 
                                         "AgentDialer:transferToAgent():"+ 
                                         " caught an exception - "+ e);
            makeAgentReady(agentId);
            timeoutKeeper.removeAgentCampaignInfo(agentId);
            processwhenNoAgentsAreAvailable(gwCall, obContactInfo, callID, campaignID);          
       }
    }
    
    /**
     * Handles a live call that no agent can take, according to the campaign's abandoned call
     * treatment. With treatment 0, the contact is closed in the dialing list, statistics are
     * updated and the call is transferred to the abandoned call trigger DN. Otherwise the call is
     * disconnected and the contact is marked for retry. Contacts not in an agent campaign are left
     * unchanged.
     */
    private void processwhenNoAgentsAreAvailable(GWCall gwCall, OutboundContactInfo obContactInfo, String callID, int campaignID)
    {
        SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:processwhenNoAgentsAreAvailable():" + 
                                                     " no agent available to transfer this call: " + gwCall.toString());   
        SIPCampaignRunningInfo campInfo = obContactInfo.getRunningCampaignInfo();
        AgentCampaignRunningInfo agentCampInfo = null;
        
        // Also returns for a null running info, since instanceof is false for null.
        if(!(campInfo instanceof AgentCampaignRunningInfo))
        {
            return;
        }
        agentCampInfo = (AgentCampaignRunningInfo)campInfo;
        DialingListConfig dlc = obContactInfo.getDialingListConfig();
        int dlcID = dlc.getDialingListID();
        String phoneNumber = obContactInfo.getPhoneNumber();
        
        // Other treatment values take the disconnect-and-retry branch.
        if(agentCampInfo.getAbandonedCallTreatment() == (byte)0)//Transfer to IVR
        {
            SubsystemOutbound.instance().logMsg(DEBUG,"AppAdmin configured AbandonedCallTreatment as TransferTOIVR");
            String triggerDN = agentCampInfo.getAbandonCallTriggerDN();
            // Posts call status 8 with call result 16; the IEF event below uses the same result
            // 16.
            updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(obContactInfo.getDialingListConfig(), 
                                                    null, null, null, null,
                                                    null, null,null,
                                                    obContactInfo.getPhoneNumber(), 8, 16));
            // Statistics are updated here because canUpdateStatsForTransferResponse returns false
            // for IVR transfers.
            updateCampaignStatisticsAndHalfHourData(obContactInfo, false);
            postIEFEvent(campaignID, dlcID, callID, phoneNumber, (byte)16);
            
            // If the trigger DN transfer throws, transferToIVR marks the contact for retry and
            // disconnects the call.
            transferToIVR(gwCall, obContactInfo, callID, triggerDN);
        }
        else
        {               
            // The disconnect event is posted before the contact is marked for retry.
            postCallDisconnectEventAndCleanUp(gwCall);
            updateDataStructuresAndMarkContactsForRetry(obContactInfo, callID, campaignID, dlcID, phoneNumber, gwCall);           
        }
    }
    
    /**
     * Finds the agent paired with the contact's dialing list ID in getGWCalls; returns null when
     * the contact was dialed without one.
     */
    private String getAgentIDToTransfer(OutboundContactInfo obContactInfo, int campaignID, AgentCampaignRunningInfo campInfo)
    {
        String agentId = null;
        int dlcId = obContactInfo.getDialingListConfig().getDialingListID();
        // The lookup is by dialing list ID alone; campaignID is used only in the log line.
        agentId = campInfo.getAgentForContact(dlcId);
        SubsystemOutbound.instance().logMsg(XDEBUG, 
                                            "AgentDialer:getAgentIDToTransfer"+ 
                                            " campID: " + campaignID + " agentID:" + agentId
                                             + ", dlcID: " + dlcId);
        return agentId;
    }
    
    /**
     * Transfers the call to the given IVR trigger DN, with a call result derived from the call's
     * CPA status code. On any exception the contact is marked for retry and the call is
     * disconnected.
     */
    private void transferToIVR(GWCall gwCall, OutboundContactInfo obContactInfo, String callID, String triggerDN)
    {
        int dlcID = obContactInfo.getDialingListConfig().getDialingListID();
        int campaignID = obContactInfo.getDialingListConfig().getCampaignID();
        String phoneNumber = obContactInfo.getPhoneNumber();
        CPAStatusCode cpaStatusCode = gwCall.getCPAStatusCode();
        try
        {
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:transferToIVR" +
                                                       " transferring dlcID: " + dlcID + " campaign ID: "+ campaignID);

            byte callResult = getCallResultFromCPAStatusCodeForTransferToIVR(cpaStatusCode);
            // processTransferFailure rebuilds this same campaign-and-phone key to remove the
            // call's stored data when the IVR transfer fails.
            OutboundContactKey ivrobKey = new IVROutboundContactKey(campaignID, phoneNumber);
            // A null triggerDN is passed on unchanged; whatever it throws is handled by the catch
            // below.
            sendTransferReqToGateway(gwCall, triggerDN, obContactInfo, callResult, ivrobKey);
            gwCall.setTransferToCUCM(GWCall.TRANSFER_TO_CUCM_TYPE.TRANSFER_TO_IVR);
        }
        catch (Exception e)
        {
            // Logged only when extended debug is on; the retry and disconnect below run either
            // way.
            if (obLog.isEnabled(XDEBUG))
            {
                obLog.debug(XDEBUG, 
                                            "IVRDialer:transferToIVR():"+ 
                                            " caught an exception - "+ e);
            }
            // Here the retry marking comes before the disconnect event, the reverse of the order
            // in processwhenNoAgentsAreAvailable.
            updateDataStructuresAndMarkContactsForRetry(obContactInfo, callID, campaignID, dlcID, phoneNumber, gwCall);             
            postCallDisconnectEventAndCleanUp(gwCall);                 
        }
    }
    
    /**
     * Turns off the statistics update on transfer responses for IVR transfers; for all other
     * transfers the base class decides.
     */
    protected boolean canUpdateStatsForTransferResponse(GWCall gwCall)
    {
        // For abandoned calls sent to IVR, statistics were already updated in
        // processwhenNoAgentsAreAvailable before the transfer.
        if(gwCall.isTransferToIVR())
        {
            return false;
        }
        return super.canUpdateStatsForTransferResponse(gwCall);   
    }
    
    /**
     * A low-volume result is handled as live voice when the campaign says so, and goes to the
     * paired agent. Otherwise the contact's agent is freed, the contact is updated with status 8
     * and result 17, the call is disconnected, and an IEF event with result 17 is posted.
     */
    protected void handleLowVolumeCPAResultEvent(GWCall gwCall, OutboundContactInfo obContactInfo, 
                                                 int dlcID, String callID, int campaignID, String phoneNumber, 
                                                 SIPCampaignRunningInfo campInfo)
    {
        SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:handleLowVolumeCPAResultEventEvent():" + 
                                                       " Low Volume detected");         
        // Read from the running info passed in, while the voice branch below uses the running info
        // attached to the contact.
        boolean isLowVolumeHandledAsVoice = campInfo.isLowVolumeHandledAsVoice();
        
        if(isLowVolumeHandledAsVoice)
        {
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:handleLowVolumeCPAResultEvent():" +
                                                        " Handle Low Volume as Voice is true"); 
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:handleLowVolumeCPAResultEvent():" +
                                                         " Posting  OutboundSIPUpdateContactMsg"
                                                         + " with callstatus = 3(Closed), callresult = 1(Low Volume) for dlcID: "
                                                         + dlcID);
            // The cast throws ClassCastException if the contact's running info is not agent
            // campaign info.
            AgentCampaignRunningInfo agentCampInfo = 
                (AgentCampaignRunningInfo)obContactInfo.getRunningCampaignInfo();
            if(agentCampInfo == null)
            {
                SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer: handleLowVolumeCPAResultEvent():" +
                                                                   "AgentCampInfo is null, can not transfer contact : " + callID);
                return;
            } 
            // Goes through the same path as live speech, so the contact is closed with result 1.
            postEventsAndTransferToAgent(gwCall, obContactInfo, dlcID, callID, campaignID, phoneNumber, agentCampInfo);
        }
        else
        {
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:handleLowVolumeCPAResultEvent():" + 
                                                        " Handle Low Volume as Voice is false");
            // Frees the agent before the call is dropped, so the agent does not stay reserved for
            // a call it will never get.
            handleNonVoiceCallsInCampaignRunningInfo(campInfo, dlcID);                  
            //Update the dialing list and do not transfer the call
            updateDialingListAndDisconnectCall(gwCall, obContactInfo, (byte)8, (byte)17);
            // Posted after the disconnect, with the same result code 17 as the dialing list
            // update.
            postIEFEvent(campaignID, dlcID, callID, phoneNumber, (byte)17);
        }
   
    }
    
    /**
     * Closes the contact in the dialing list as live voice (status 3, result 1), posts an outbound
     * response event with result 1 for the campaign, then transfers the call to the agent. The
     * response event is posted even when the contact info is null, in which case the call is only
     * logged and not transferred.
     */
    protected void postEventsAndTransferToAgent(GWCall gwCall, OutboundContactInfo obContactInfo, 
                                                int dclID, String callID, int campaignID, 
                                                String phoneNumber, AgentCampaignRunningInfo agentCampInfo)
    {
        // With no contact info there is no dialing list entry to update.
        if (obContactInfo != null)
        {
            updateContactsMsgQ.post(new OutboundSIPUpdateContactMsg(obContactInfo.getDialingListConfig(), 
                                                    null, null, null, null,
                                                    null, null,null,
                                                    phoneNumber, 3, 1));
        }
        // Posted for every call that reaches this method, whether or not its contact was found.
        SubsystemOutbound.getEventQueue().postEvent(new OutboundSIPResponseEvent(
                                                              campaignID, (byte)1));
        // Checked after the event is posted, so a missing contact still counts in the campaign's
        // response events.
        if (obContactInfo == null)
        {
             obLog.log("GWCALL_NOT_FOUND",new Object[] { gwCall });
             return;
        }  
        // dclID is the contact's dialing list ID, the key used to find the paired agent.
        transferToAgent(gwCall, obContactInfo, dclID, callID, campaignID, agentCampInfo);  
    }
    
    /**
     * Runs the base handling for a call that was not answered by a person and, for agent
     * campaigns, also frees the agent paired with that dialing list entry.
     */
    protected void handleNonVoiceCallsInCampaignRunningInfo(SIPCampaignRunningInfo sipCampInfo, int dlcId)
    {
       super.handleNonVoiceCallsInCampaignRunningInfo(sipCampInfo, dlcId);
       if(sipCampInfo instanceof AgentCampaignRunningInfo)
       {
           AgentCampaignRunningInfo agentCampInfo = (AgentCampaignRunningInfo)sipCampInfo;
           removeAgentFromRunningInfoAndChangeState(agentCampInfo, dlcId);
       } 
    }

    /**
     * Frees the agent paired with a dialing list entry when the call will not reach it. When the
     * campaign hands back an agent ID, that agent is asked into ready state and dropped from the
     * timeout keeper; when it hands back null, nothing else is changed. A null campaign info is
     * ignored.
     */
    public void removeAgentFromRunningInfoAndChangeState(AgentCampaignRunningInfo agentCampInfo, int dlcId)
    {
        if (agentCampInfo == null)
        {
            return;
        }   
        // Returns null when the contact had no agent or the campaign keeps the agent itself, so
        // only a returned ID is released here.
        String agentIDRemoved = agentCampInfo.removeOrReuseAgentContactMappingForCallDrop(dlcId);            
        if(agentIDRemoved != null)
        {                
            makeAgentReady(agentIDRemoved);
            timeoutKeeper.removeAgentCampaignInfo(agentIDRemoved);
        }
    }
    
    /**
     * Puts each newly reserved agent into the timeout keeper under the campaign it was reserved
     * for.
     */
    private void populateAgentReservationTimeoutKeeper(Set<Resource> reservedAgents, AgentCampaignRunningInfo campInfo)
    {
      for (Resource resource : reservedAgents)
      {
          timeoutKeeper.addAgentCampaignInfo(resource.getID(),campInfo);
      }
    }
    /**
     * Removes an agent whose state changed after it was reserved from every running campaign's
     * agent-contact and agent-CSQ maps, and from the timeout keeper. The agent is always taken off
     * the licensed working agents list, even if the loop throws. Returns true only if both
     * removals succeeded. The two flags build up across campaigns, so the loop stops once each
     * removal has worked in some campaign, not necessarily the same one.
     */
    protected boolean handleAgentStateChangeAfterReserved(String resourceID)
    {
        boolean bRet = false;
        AgentCampaignRunningInfo agentCampInfo = null;
        boolean bRemovedAgentContactMap = false;
        boolean bRemovedAgentCSQMap = false;
        // The finally block below runs even if a cast or removal in the loop throws.
        try
        {
           //Try to remove from all running campaigns
           for (CampaignRunningInfo campIno: runningCampaigns.values())
           {
               // The cast assumes every running campaign here holds agent campaign info; any other
               // kind throws ClassCastException.
               agentCampInfo = (AgentCampaignRunningInfo)campIno;    
               if(agentCampInfo.removeAgentFromAgentContactMaps(resourceID))
               {
                   bRemovedAgentContactMap = true;
               }
               if(agentCampInfo.removeAgentCsqInfo(resourceID))
               {
                   bRemovedAgentCSQMap = true;
               }
               
               // Flags are never reset inside the loop, so a hit from an earlier campaign still
               // counts.
               if( bRemovedAgentContactMap && bRemovedAgentCSQMap)
               {
                   bRet = true;
                   break;
               }
           }
           // Skipped if the loop throws, because this call is inside the try and not in the
           // finally.
           timeoutKeeper.removeAgentCampaignInfo(resourceID);
        }
        finally
        {
           //Remove from licensed Working Agent List
           if(RsrcMgr.instance().removeFromlicensedWorkingAgentsList(resourceID))
           {
               SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer.handleAgentStateChangeAfterReserved()" +
                                                                  " Agent has been successfully removed from licensedWorkingAgentsList ");
           } 
        }
        // False also when the agent was found in neither map, for example an agent that was never
        // paired in any campaign.
        return bRet;
    }
    
    
    /**
     * Called by the timeout keeper when an agent has been held in reservation too long for a
     * campaign. If the campaign is no longer running, the agent is set back to ready straight
     * away. Otherwise it is set back to ready only if the campaign confirms it removed the agent
     * as timed out.
     */
    public void handleAgentReservationTimeout(int campaignID, String rsrcID)
    {
        // The cast assumes agent campaign info; null means the campaign has stopped.
        AgentCampaignRunningInfo campInfo = (AgentCampaignRunningInfo)getSIPCampaignInfo(campaignID);
        if (campInfo == null)
        {
           makeAgentReady(rsrcID);
           return;
        }
        // A false result means the campaign no longer held this agent, so its state is left alone.
        if(campInfo.removeReservationTimedOutAgents(rsrcID))
        {
           SubsystemOutbound.instance().logMsg(DEBUG, 
                                            "AgentDialer:handleAgentReservationTimeout()" +
                                            " campID: " + campaignID + 
                                            " rsrcID:" + rsrcID+", newState:"+3);
            
           makeAgentReady(rsrcID);
        }
    }
    
    /**
     * Creates the SIP contact for a call ID, marked with contact type 8 for this dialer.
     */
    protected OutboundSIPContact createOutboundSIPContact(String callID)
    {
        OutboundSIPContact outboundSIPContact = new OutboundSIPContact(callID);
        outboundSIPContact.setSIPContactType(8);
        return outboundSIPContact;
    }
    
    /**
     * Runs the base success handling and, whether or not that throws, drops the agent from the
     * timeout keeper when the call went to an agent. Exceptions from the base class are logged,
     * not rethrown.
     */
    protected void processTransferSuccess(GWCall gwCall, Call sipCall, OutboundContactInfo obContactInfo)
    {
       try
       {
           super.processTransferSuccess(gwCall, sipCall, obContactInfo);
       }
       catch(Exception e)
       {
            SubsystemOutbound.instance().logMsg(DEBUG, 
                                         "processTransferSuccess():"+ 
                                         " Exception while processing transfer success", e);
       }
       finally
       {
            // An IVR transfer success gets no agent clean-up here, since no agent was paired with
            // that transfer.
            if(obContactInfo != null && gwCall.isTransferToAgent())
            {
                 SubsystemOutbound.instance().logMsg(XDEBUG, 
                                            "AgentDialer:processTransferSuccess():"+ 
                                            " Removing agent from timeout keeper");
                timeoutKeeper.removeAgentCampaignInfo(obContactInfo.getAgentID());
            }
       }
    }
    
    /**
     * Runs the base failure handling, logging any exception. Then, for an agent transfer, it drops
     * the agent from the timeout keeper and asks for its ready state. For an IVR transfer it
     * removes the call's stored data under the campaign-and-phone key that transferToIVR used.
     */
    protected void processTransferFailure(GWCall gwCall, Call sipCall, OutboundContactInfo obContactInfo)
    {
        try
        {
           super.processTransferFailure(gwCall, sipCall, obContactInfo);
        }
        catch(Exception e)
        {
            SubsystemOutbound.instance().logMsg(DEBUG, 
                                        "AgentDialer:processTransferFailure():"+ 
                                        " Exception while processing transfer failure", e);
        }
        finally
        {
           //make the agent Ready and stop reservation timer
           if(obContactInfo != null && gwCall.isTransferToAgent())
           {
               // This is null after a ring-no-answer, because processAgentOutboundRNAMsg clears
               // it, and makeAgentReady then does nothing.
               String agentID = obContactInfo.getAgentID();
               SubsystemOutbound.instance().logMsg(DEBUG, 
                                        "AgentDialer:processTransferFailure():"+ 
                                        " Making agent Ready after Transfer failure");
               timeoutKeeper.removeAgentCampaignInfo(agentID);
               makeAgentReady(agentID);
           }
           else if (obContactInfo != null && gwCall.isTransferToIVR())
           {
                // Rebuilt from the same campaign ID and phone number as in transferToIVR, so it
                // matches the key the stored data went in under.
                IVROutboundContactKey ivrkey = new IVROutboundContactKey(
                                                obContactInfo.getDialingListConfig().getCampaignID(), obContactInfo.getPhoneNumber());
                RIMgr.instance().removeFromOutboundSIPCallDetail(ivrkey);
                OutboundContactState.instance().removeFromOutboundCallData(ivrkey);
           }    
        }
    }
    /**
     * Handles an agent state change reported to the outbound subsystem. States 1, 2 and 3 of an
     * agent not reserved again for agent outbound clean up its reservations through
     * handleAgentStateChangeAfterReserved. Returns that method's result, or false when the change
     * is ignored or an exception is caught and logged.
     */
    public boolean processOutboundRsrcStateChanged(String rsrcID, int state)
    {
        boolean bRet = false;
        try
        {
            SubsystemOutbound.instance().logMsg(XDEBUG, "AgentDialer:processOutboundRsrcStateChangedMsg()"+ 
                                                                " for "+ rsrcID+", state:"+state);
            // Agents reserved again for agent outbound are excluded, so a reservation is not torn
            // down while it is being renewed.
            if(isStateChangeOfInterest(rsrcID, state))
            {
                bRet = handleAgentStateChangeAfterReserved(rsrcID);
            }
        }
        catch (Exception exp)
        {
            obLog.log("CAUGHT_EXCEPTION", new Object[] { "processOutboundRsrcStateChangedMsg - throws exception ", exp });            
        }
        return bRet;
    }    
    
    /**
     * Returns false straight away for an agent reserved again for agent outbound, before the state
     * value is looked at.
     */
    private boolean isStateChangeOfInterest(String rsrcID, int state)
    {
       boolean bret = false;
       // Checked first, so agents in that reserved state are ignored whatever state is passed in.
       if(isAgentAgainReservedForAgentOutbound(rsrcID))
       {
            return false;
       }
       //Only states 1, 2 and 3 are of interest
       
       bret = (state == 1 ||
               state == 2 ||
               state == 3);
               
       return bret;
    }
    
    /**
     * True only when the resource is an Agent in RESERVED_STATE with reason code 32747; a missing
     * resource or a non-agent resource gives false.
     */
    private boolean isAgentAgainReservedForAgentOutbound(String rsrcID)
    {
        boolean bret = false;
        Resource rsrc = RsrcMgr.instance().getResource(rsrcID);
        if (rsrc instanceof Agent)
        {
            Agent curAgent = (Agent)rsrc;
            // Both the state and the reason code must match; a reserved agent with any other
            // reason code gives false.
            bret = (((curAgent).getState() == Resource.RESERVED_STATE) && (curAgent).getReasonCode() == 32747) ? true :false;
        }
        return bret;
    }
    
    /**
     * Builds the key for an agent call from its phone number and agent DN. The DN must already be
     * set on the contact, as transferToAgent does before it calls this.
     */
    protected OutboundContactKey createKeyForOutboundData(OutboundContactInfo obContactInfo)
    {
        String phoneNumber = obContactInfo.getPhoneNumber();
        return new AgentOutboundContactKey(phoneNumber, obContactInfo.getAgentDN());
    }
    /**
     * Frees the agent of a contact whose gateway call ended before a transfer was in progress. The
     * campaign's mapping is tried first, and the agent ID stored on the contact is the fallback.
     * The agent is then dropped from the timeout keeper and asked back into ready state. Non-agent
     * campaigns are ignored.
     */
    protected void handleGatewayCallDisconnectBeforeTransferInProgress(OutboundContactInfo obContactInfo, SIPCampaignRunningInfo sipCampInfo, int dlcId, CPAStatusCode cpaStatusCode)
    {
       if(!(sipCampInfo instanceof AgentCampaignRunningInfo))
       {
          return;
       }
       // Returns null when the mapping had no agent or the campaign keeps the agent, which is why
       // the contact's own agent ID is tried next.
       String agentIDRemoved = ((AgentCampaignRunningInfo)sipCampInfo).removeOrReuseAgentContactMappingForCallDrop(dlcId);           
       if(agentIDRemoved == null)
       {
         // Set by transferToAgent; it can still be null if no agent was ever assigned, and
         // makeAgentReady then does nothing.
         agentIDRemoved = obContactInfo.getAgentID();
       }
       SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer::handleGatewayCallDisconnectBeforeTransferInProgress:"
                                                    +" agentID to be removed" + agentIDRemoved);
       //Remove from Timeout Keeper
       timeoutKeeper.removeAgentCampaignInfo(agentIDRemoved);
       makeAgentReady(agentIDRemoved); 
    }
    
    /**
     * Acts only on calls whose call variables hold a BAResponse containing "Callback", "P#" or
     * "Callback Cancel", and hands those to agentCallback; other calls are left unclassified here.
     */
    @Override
    public void classifyTheCall(OutboundContactDataChangedMsg msg, Map eccs)
    {
        if(eccs.containsKey("BAResponse"))
        {
            String baResponse = (String)eccs.get("BAResponse");
            // The value is cast to String; any other type in the map throws ClassCastException.
            if(baResponse.contains("Callback") || baResponse.contains("P#") || baResponse.contains("Callback Cancel"))
            {
                agentCallback(msg);
            }
        }
    }
    /**
     * Turns the call's BAResponse into an event name, posts a contact update built from the call
     * variables, and posts an OutboundBAResponseEvent to the RmCM event queue. A BAResponse that
     * matches none of the names stops the method. A missing BAResponse lets it go on with a null
     * event name.
     */
    public void agentCallback(OutboundContactDataChangedMsg msg)
    {
        if(obLog.isEnabled(DEBUG))
        {
            obLog.debug("AgentDialer::agentCallback()");
        }
        Resource resource = msg.getResource();
        Contact icdContact = msg.getContact();
        Map eccs = msg.getExpVars();
       
        String baRespEvent=null;
        // Without this key baRespEvent stays null, and the update and event below are still
        // posted.
        if(eccs.containsKey("BAResponse"))
        {
            String baResponse = (String)eccs.get("BAResponse");
            // "Callback Cancel" is tested before "Callback" because it contains "Callback" and
            // would otherwise be reported as a plain callback.
            if(baResponse.contains("Callback Cancel"))
            {
                baRespEvent="Callback Cancel";
            }
            else if(baResponse.contains("Callback"))
            {
                baRespEvent="Callback";
            }
            else if(baResponse.contains("P#"))
            {
                baRespEvent="P#";
            }
            else
            {
               return;
            }
        }
        // Posted before the event, so the contact update is queued first.
        postOBUpdateContactMsg(eccs, icdContact);
        SubsystemRmCm.getEventQueue().postEvent(new OutboundBAResponseEvent(icdContact, resource, baRespEvent, null));
    }
   /**
    * Finds the contact info for the call through callIDToOBContactInfo and posts an
    * OutboundUpdateContactMsg built from the BA call variables and the number last dialed. It
    * returns without posting when the contact is null or no contact info is registered for the
    * call ID.
    */
   private void postOBUpdateContactMsg(Map eccs, Contact icdContact)
   {
      if(icdContact == null)
      {
         SubsystemOutbound.instance().logMsg(DEBUG,
                 "AgentDialer::postOBUpdateContactMsg() icdContact is null, ignore and return from here");  
         return;
      }
      CallContactID callID = (CallContactID)icdContact.getICDCallContactID();
      SubsystemOutbound.instance().logMsg(DEBUG,
         "AgentDialer::postOBUpdateContactMsg() CallContactID:"+callID);
      // The entry is added when the agent's phone rings and removed when the contact ends, so this
      // finds nothing outside that window.
      OutboundContactInfo obContactInfo = callIDToOBContactInfo.get(callID.toString());
      SubsystemOutbound.instance().logMsg(DEBUG,
              "AgentDialer:processOutboundContactEndedMsg(): callID = "+callID.toString()+
                                               ", obContactInfo = "+obContactInfo);   
      // Null also results when the ringing message carried no call ID, because no entry was stored
      // then.
      if(obContactInfo == null)
      {
           SubsystemOutbound.instance().logMsg(DEBUG,
                   "AgentDialer:processOutboundContactEndedMsg(): obContactInfo is NULL - skip processing");
           return;
      }
      String lastNumberDialed = obContactInfo.getPhoneNumber();
      SubsystemOutbound.instance().logMsg(DEBUG,"AgentDialer::postOBUpdateContactMsg() lastNumberDialed:"+lastNumberDialed);
      DialingListConfig dlc = obContactInfo.getDialingListConfig();
      SubsystemOutbound.instance().logMsg(DEBUG,"AgentDialer::postOBUpdateContactMsg()"+
                                             " DialingListConfig for this call dlcID: "+ dlc.toString());         
      // Variables missing from the map are passed as null, since Map.get returns null for absent
      // keys.
      Dialer.obMsgQ.post(new OutboundUpdateContactMsg(dlc,(String)eccs.get("BACampaign"),
              (String)eccs.get("BAAccountNumber"),(String)eccs.get("BAResponse"),
              (String)eccs.get("BAStatus"),(String)eccs.get("BADialedListID"),(String)eccs.get("BATimeZone"),
              (String)eccs.get("BABuddyName"),lastNumberDialed,-1,-1)); 
   }
    /**
     * Removes the call's entry from callIDToOBContactInfo when its ICD contact ends, so later
     * callback updates for that call find no contact info. Any exception is caught and logged.
     */
    public synchronized void processOutboundContactEndedMsg(OutboundContactEndedMsg msg)
    {
        try
        {
            Contact icdContact = msg.getContact();            
            CallContactID callID = (CallContactID)icdContact.getICDCallContactID();
            if(obLog.isEnabled(DEBUG))
            {
                obLog.debug("AgentDialer::processOutboundContactEndedMsg() callID:"+callID.toString()+", ACMICallType:"+((CallContact)icdContact).getACMICallType());
            }
            SubsystemOutbound.instance().logMsg(DEBUG,
                    "AgentDialer:processOutboundContactEndedMsg(): callID = "+callID.toString()); 
            // Removing an absent key does nothing, so a contact that never rang on an agent is
            // handled without error.
            callIDToOBContactInfo.remove(callID.toString());              
        }
        catch (Exception exp)
        {
            obLog.log("CAUGHT_EXCEPTION", new Object[] { "processOutboundContactEndedMsg - throws exception ", exp });
        }
    }
    
    /**
     * Links the ICD call ID to the contact info when an agent's phone rings for an outbound call.
     * The contact info is found through the agent key of phone number and agent DN built in
     * createKeyForOutboundData. Any exception, including a null contact info rejected by the map,
     * is caught and logged.
     */
    public synchronized void processAgentOutboundResourceRingingMsg(AgentOutboundResourceRingingMsg msg)
    {
        try
        {
            String callId = msg.getCallId();
            AgentOutboundContactKey key = msg.getOutboundContactKey();
            if(obLog.isEnabled(DEBUG))
            {
                obLog.debug("AgentDialer::processAgentOutboundResourceRingingMsg() callID="+callId+", key="+key.toString());
            }
            // Looked up by the key the transfer was sent with, which ties this ringing agent back
            // to the contact being transferred.
            OutboundContactInfo obContactInfo = OutboundContactState.instance().getOBContactInfoFromOutboundCallData(key);
            // With no call ID there is nothing to key the entry on, so nothing is stored.
            if(callId != null)
            {
                callIDToOBContactInfo.put(callId,obContactInfo);
            }
        }
        catch (Exception exp)
        {
            obLog.log("CAUGHT_EXCEPTION", new Object[] { "processAgentOutboundResourceRingingMsg - throws exception ", exp });
        }
    }
    
    /**
     * Handles an agent who did not answer a transferred call. The contact info is found by call
     * ID, or else by scanning the gateway calls for one with this agent. The agent ID on that
     * contact info is then cleared.
     */
    public void processAgentOutboundRNAMsg(AgentOutboundRNAMsg obj)
    {
        String rsrcId = obj.getRsrcID();
        String callId = obj.getCallId();
        obLog.debug("AgentDialer::processAgentOutboundRNAMsg() agentId="+rsrcId+", callId:"+callId+" after ring no answer");
        OutboundContactInfo obInfo = null;
        if (callId != null)
        {
            obInfo = callIDToOBContactInfo.get(callId);
        }
        // The scan by agent ID covers a null call ID and a call ID not registered at ringing.
        if (obInfo == null)
        {
           obInfo = getOBContactInfoByAgentId(rsrcId);
        }
        obLog.debug("AgentDialer::processAgentOutboundRNAMsg(): removing agent from OutboundContactInfo"+
                                                " so that transfer failure will not process agent state change again after RNA");
       //Clean up agent reservation by removing agent from OutboundContactInfo
       //so that transfer failure will not process agent state change again after RNA
       if (obInfo != null)
       {
           obInfo.setAgentID(null);
       }
    }
    
    /**
     * Scans every gateway call's contact info for one whose agent ID equals rsrcId. There is no
     * break, so the last match in iteration order wins; returns null when none matches or rsrcId
     * is null.
     */
    private OutboundContactInfo getOBContactInfoByAgentId(String rsrcId)
    {
       OutboundContactInfo obInfoForAgent = null;
       for (OutboundContactInfo obInfo : gwCallToOBContactInfo.values())
       {
           String agentId = obInfo.getAgentID();
           // The null check skips contacts dialed without an agent or whose agent was cleared
           // after a ring-no-answer.
           if (agentId != null && agentId.equals(rsrcId))
           {
               obInfoForAgent = obInfo;
           }
       }
       return obInfoForAgent;
    } 
     
    /**
     * Delegates to the base class's combined cancel-or-failure handling and logs any exception;
     * unlike processTransferFailure, it does not release the agent or remove stored IVR call data.
     */
    protected void processTransferCancelled(GWCall gwCall, Call sipCall, OutboundContactInfo obContactInfo)
    {
        try
        {
            super.processTransferCancelledOrFailure(gwCall, sipCall, obContactInfo);
        }
        catch(Exception e)
        {
            SubsystemOutbound.instance().logMsg(DEBUG, 
                                         "AgentDialer:processTransferCancelled():"+ 
                                         " Exception while processing transfer cancel", e);
        } 
    }
   
    protected void handleGatewayCallRemoteDisconnectBeforeTransferComplete(
            SIPCampaignRunningInfo campInfo, CPAStatusCode cpaCode,
            DialingListConfig dlc, String callID, String phoneNumber)
    {
       //NoOp
       return;
    }
      /**
     * Returns the expiry time in milliseconds: twice the preview call timeout
     * plus one minute, or one minute if the configuration cannot be read.
     * @return long expiryTime
     */
    protected long getExpiryTime()
    {
        // Kept as the result when any of the caught configuration exceptions is thrown.
        long expiryTime = 60000;
        try
        {
            OutboundSubsystemConfig obSSConfig = OutboundSubsystemConfig.getOutboundSubsystemConfig();
            // For example, a preview call timeout of 30 gives 30 * 1000 * 2 + 60000 = 120000 ms;
            // the long factors make the product long arithmetic.
            expiryTime = (obSSConfig.getPreviewCallTimeout() * 1000L * 2L) + 60000L;
        }
        catch (ConfigNotFoundException cnfe)
        {
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:getExpiryTime():" +
                                                                                      " Exception while getting OutboundSubsystemConfig", cnfe);
        } 
        catch (ConfigException ce)
        {
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:getExpiryTime():" +
                                                                                      " Exception while getting OutboundSubsystemConfig", ce);
        } 
        catch (IOException ie)
        {
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:getExpiryTime():" +
                                                                                      " Exception while getting OutboundSubsystemConfig", ie);
        }
        catch (ClassNotFoundException cnfe)
        {
            SubsystemOutbound.instance().logMsg(DEBUG, "AgentDialer:getExpiryTime():" +
                                                                                      " Exception while getting OutboundSubsystemConfig", cnfe);
        }
        SubsystemOutbound.instance().logMsg(XDEBUG,"AgentDialer:getExpiryTime: expiryTime in Milli sec ;"+expiryTime);
        return expiryTime;
    }
}
