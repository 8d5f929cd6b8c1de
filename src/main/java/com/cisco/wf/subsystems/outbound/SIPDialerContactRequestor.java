/*
 * Runs a background polling thread that, once per sleep period and only on the master node,
 * gathers contacts from the running campaigns of the IVR and agent dialers and hands each group to
 * its dialer. getContactsForCampaigns walks a circular list of campaign IDs from CampaignMgr. For
 * each campaign it asks the dialer whether another contact may be dialed and, if so, pulls
 * contacts from memory, until the per-second target is met or its attempt limits are hit. Results
 * come back as a two-level map keyed first by dialer type, then by campaign ID. The thread is a
 * lazily created singleton; shutdown sets a flag, interrupts the sleep and drops the instance so
 * the next getInstance builds a new one.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.wf.subsystems.rmcm.DialerType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SIPDialerContactRequestor extends Thread implements LogLevels, Mnemonics {

    private static final String THREAD_NAME = "SIPDialerContactRequestor";
    private Log log = SubsystemOutbound.getLogObject();
    /**
     * Static, so it is shared by every instance; run passes it straight to sleep as milliseconds.
     */
    private static int timeout = 1000;  // 1 second default sleep period.
 
    /**
     * Written by shutdown before it interrupts; volatile so the catch block in the polling thread
     * sees the new value.
     */
    private volatile boolean isShutdownTime = false;
    /**
     * True only while run is inside its sleep call; read through isSleeping.
     */
    private volatile boolean sleeping = false;
    /**
     * Guards both creating the singleton in getInstance and clearing it in destroyInstance.
     */
    private static Object instanceLock = new Object();
    
    // This variable indicates the no. of contacts to be fetched for a campaign in one request.
    private static final int NUM_CONTACTS_PER_IVR_CAMPAIGN = 1;
    /**
     * Cleared by destroyInstance during shutdown, so a later getInstance makes a fresh thread
     * object, since a Thread that has finished cannot be started again.
     */
    private static SIPDialerContactRequestor instance = null;

    private SIPDialerContactRequestor() {
    }

    /**
     * Creates the instance on first call under instanceLock and copies it into a local before
     * leaving the lock, so the caller gets the value seen inside the lock even if shutdown clears
     * the field right after.
     */
    public static SIPDialerContactRequestor getInstance() {
        SIPDialerContactRequestor instance;
        synchronized(instanceLock) {
            if(SIPDialerContactRequestor.instance == null) {
                SIPDialerContactRequestor.instance = new SIPDialerContactRequestor();
            }
            instance = SIPDialerContactRequestor.instance;
        }
        return instance;
    }
  
    /**
     * This method returns a collection of outbound contacts for each running campaigns
     * fetched using the CPS (Calls Per Second) configured for the system.
     *
     * @param runningCampaigns the running campaigns keyed by campaign ID
     * @return the fetched contacts keyed by dialer type and campaign ID
     */
    public Map<DialerType,Map<Integer, List<OutboundContactInfo>>> getContactsForCampaigns(Map<Integer, CampaignRunningInfo> runningCampaigns) {
        
        // Target number of contacts for one round; it also sizes the per-dialer maps and scales
        // both loop limits below.
        int numCPS = SubsystemOutbound.CPS_FOR_DIALING_CONTACTS;
        
        SubsystemOutbound.instance().logMsg(XDEBUG, "SIPDialerContactRequestor.getContactsForCampaigns() - START, numCPS returned = "+ numCPS);
        Map<Integer,List<OutboundContactInfo>> ivrCampaignMap = new ConcurrentHashMap<Integer,List<OutboundContactInfo>>(numCPS);
        Map<Integer,List<OutboundContactInfo>> agentCampaignMap = new ConcurrentHashMap<Integer,List<OutboundContactInfo>>(numCPS);
        Map<DialerType,Map<Integer, List<OutboundContactInfo>>> campaignMap = new ConcurrentHashMap<DialerType,Map<Integer, List<OutboundContactInfo>>>(2);
        // Running count of contacts already taken per campaign in this round, passed to the dialer
        // so it can cap that campaign.
        Map<Integer,Integer> fetchedContacts = new ConcurrentHashMap<Integer,Integer>();
        int numContacts = 0;
        int numCampaignsWithNoContacts = 0;
        int numOfIterationForContacts = 0;
        CampaignMgr.SIPCampaignIDCircularList sipCampaignIDList = CampaignMgr.instance().getSipCampaignIDList();
        int numOfRunningCampaigns = runningCampaigns.size();
        int sizeOfCampaignList = sipCampaignIDList.size();
        
        SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialerContactRequestor.getContactsForCampaigns(): Number of active campaigns: "+numOfRunningCampaigns);
        SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialerContactRequestor.getContactsForCampaigns(): Size of sipCampaignIDList: "+sizeOfCampaignList);
        
        // Both dialer-type keys are put before any return, so callers can look up either key
        // without a null check.
        campaignMap.put(DialerType.IVR_DIALER, ivrCampaignMap);
        campaignMap.put(DialerType.AGENT_DIALER, agentCampaignMap);
        
        if(numOfRunningCampaigns <=0 ) {
            SubsystemOutbound.instance().logMsg(XDEBUG, "SIPDialerContactRequestor.getContactsForCampaigns(): No active campaigns");
            return campaignMap;
            
        }
                
        // Seeds every running campaign with zero so the unboxing get below never returns null for
        // a campaign that passed the null check.
        for(Integer campaignID : runningCampaigns.keySet()) {
            fetchedContacts.put(campaignID, 0);
        }
        
        while(numContacts < numCPS) {
            
            numOfIterationForContacts++;
                        
            // Ends the round when too many attempts came back empty or the list has been cycled
            // numCPS times. Example: numCPS 5, three running campaigns and a list of three IDs
            // give limits of 10 and 15, so the loop breaks once an eleventh empty result is
            // counted or a sixteenth iteration starts, even if no contact was ever found.
            if(numCampaignsWithNoContacts <= (numOfRunningCampaigns-1)*numCPS && numOfIterationForContacts <= sizeOfCampaignList*numCPS) {
                               
                int campaignID = sipCampaignIDList.next();
                SubsystemOutbound.instance().logMsg(XDEBUG, "SIPDialerContactRequestor.getContactsForCampaigns(): Trying to retrieve contacts for campaignID:"+campaignID);
                
                // A -1 from next() is taken to mean no campaigns are listed; the round ends and
                // returns whatever was gathered so far.
                if(campaignID == -1) {
                    SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialerContactRequestor.getContactsForCampaigns(): There is no Outbound Campaigns running");
                    return campaignMap;
                }
                
                try {
                    SIPCampaignRunningInfo sipCampInfo = (SIPCampaignRunningInfo)runningCampaigns.get(campaignID);

                    // The list can hold IDs absent from runningCampaigns; continue skips them, but
                    // the iteration counter has already advanced, so the loop stays bounded.
                    if(null == sipCampInfo) {
                        SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialerContactRequestor.getContactsForCampaigns(): sipCampInfo is null for campaign id :"+ campaignID);
                        continue;
                    }

                    Dialer dialer = DialerFactory.getDialerInstance(sipCampInfo.getDialerType());

                    int alreadyFetchedContacts = fetchedContacts.get(campaignID);

                    // The dialer decides, from the count already taken this round, whether this
                    // campaign may receive another contact; a refusal counts the same as an empty
                    // fetch.
                    if(dialer.canDialNextContact(campaignID, alreadyFetchedContacts)) {
                        // Contacts go into the inner map for this campaign's dialer type.
                        int size = processAndUpdateCampaignMap(campaignMap.get(sipCampInfo.getDialerType()), campaignID, sipCampInfo);
                        fetchedContacts.put(campaignID, alreadyFetchedContacts+size);
                        numContacts += size;
                        if(size == 0) {
                            numCampaignsWithNoContacts++;
                        }
                    } else {
                        SubsystemOutbound.instance().logMsg(XDEBUG, "SIPDialerContactRequestor.getContactsForCampaigns(): Not retrieving contacts for campaignID: "+
                                campaignID+" because dialer cannot dial next contact");
                        numCampaignsWithNoContacts++;
                    }
                } catch (Exception e) {
                    // A failure for one campaign is logged and the loop moves on; the attempt
                    // still counts toward the iteration limit but not toward the empty-result
                    // count.
                    SubsystemOutbound.instance().logMsg(DEBUG, "Exception in SIPDialerContactRequestor.getContactsForCampaigns()", e);
                }
                                
            } else {
                SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialerContactRequestor.getContactsForCampaigns(): Exiting from loop , number of contacts fetched : "+numContacts);
                break;
            }
            
        }
        
        SubsystemOutbound.instance().logMsg(XDEBUG, "SIPDialerContactRequestor.getContactsForCampaigns() - END");
        return campaignMap;
    }

    private int processAndUpdateCampaignMap(
            Map<Integer,List<OutboundContactInfo>> campaignMap, int campaignID, SIPCampaignRunningInfo sipCampInfo) {
        
        int size = 0;
        // Requests NUM_CONTACTS_PER_IVR_CAMPAIGN contacts for just this campaign on each call.
        List<OutboundContactInfo> contactsList = CampaignMgr.instance().getContactsFromMemory(new int[]{campaignID}, NUM_CONTACTS_PER_IVR_CAMPAIGN);

        if(contactsList.isEmpty()) {
            SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialerContactRequestor.processAndUpdateCampaignMap(): There are no contacts retrieved for campaignID: "+campaignID);
            // An empty fetch resets the campaign's iteration state and returns 0, which the caller
            // counts as an empty result.
            sipCampInfo.resetIteration();
        } else {
            size = contactsList.size();
            SubsystemOutbound.instance().logMsg(DEBUG, "SIPDialerContactRequestor.processAndUpdateCampaignMap(): "+ size +
                    " contact retrieved for campaignID: "+campaignID+ " ["+contactsList+']');
            updateCampaignMap(campaignMap, campaignID, contactsList);
        }

        return size;
    }

    private void updateCampaignMap(Map<Integer,List<OutboundContactInfo>> campaignMap, int campaignID, List<OutboundContactInfo> contactsList) {
        
        // The first batch for a campaign is stored as is, and later batches are appended to that
        // same list, so the list must accept addAll.
        if(!campaignMap.containsKey(campaignID)) {
           campaignMap.put(campaignID, contactsList);
        }
        else {
           campaignMap.get(campaignID).addAll(contactsList);
        }
        
    }


    /**
     * Loops until shutdown: sleeps for timeout milliseconds, skips the round on a non-master node,
     * and otherwise fetches and dials. An interrupt without the shutdown flag only cuts the sleep
     * short and starts a new round; any other exception is logged and the loop continues.
     */
    public void run() {

        // isShutdownTime starts false from its initializer; shutdown() may set it before run() begins.

        mainLoop:
        while (true) {
            try {
                if (log.isEnabled(XDEBUG)) {
                    StringBuffer sb = new StringBuffer(THREAD_NAME);
                    sb.append(' ').append(this);
                    sb.append(" before sleep");
                    log.debug(sb.toString());
                }

                // Set around the sleep so isSleeping reports whether the thread is idle.
                sleeping = true;
                
                // sleep
                sleep(timeout);
                
                sleeping = false;
                
                // Non-master nodes skip the round but keep polling, so dialing starts as soon as
                // isMaster becomes true.
                if(!SubsystemOutbound.instance().isMaster()) {
                    if(log.isEnabled(DEBUG)) {
                        log.debug(THREAD_NAME+": We are not MASTER - Don't do anything");
                    }
                    continue;
                }
                 
                fetchAndDialContacts();
                
            } catch (InterruptedException e) {
                // The flag tells a shutdown interrupt apart from a plain wake-up.
                if (isShutdownTime) {
                    // Received signal from shutdown to exit
                    if (log.isEnabled(XDEBUG)) {
                        StringBuffer sb = new StringBuffer(THREAD_NAME);
                        sb.append(' ').append(this);
                        sb.append(" interrupted due to shutdown");
                        log.debug(sb.toString());
                    }
                    break mainLoop;
                }

                // Not a shutdown. Received signal to wakeup.
                sleeping = false;
            } catch (Exception e) {
                if (log.isEnabled(DEBUG)) {
                    log.debug(THREAD_NAME + ": Got an exception - ", e);
                }
            }
        }
    }

    /**
     * Gathers, logs and dispatches one round; each dialer receives only its own inner map, and an
     * empty map is not dispatched.
     */
    private void fetchAndDialContacts() {

        Map<Integer,CampaignRunningInfo> runningCampaigns = getRunningCampaigns();

        Map<DialerType,Map<Integer, List<OutboundContactInfo>>> campaignMap = getContactsForCampaigns(runningCampaigns);

        // Print all the contacts fetched from CampaignMgr
        printCampaignMapInfo(campaignMap);
        
        // Both keys are always present because getContactsForCampaigns puts them before any
        // return.
        if(!campaignMap.get(DialerType.IVR_DIALER).isEmpty()) {
            IVRDialer.instance().dialOutContacts(campaignMap.get(DialerType.IVR_DIALER));
        } else {
            SubsystemOutbound.instance().logMsg(XDEBUG, THREAD_NAME+": No outbound contacts to process for IVR campaigns");
        }
        
        if(!campaignMap.get(DialerType.AGENT_DIALER).isEmpty()) {
            AgentDialer.instance().dialOutContacts(campaignMap.get(DialerType.AGENT_DIALER));
        } else {
            SubsystemOutbound.instance().logMsg(XDEBUG, THREAD_NAME+": No outbound contacts to process for Agent campaigns");
        }

    }

    private void printCampaignMapInfo(Map<DialerType,Map<Integer, List<OutboundContactInfo>>> campaignMap) {

        for(int campaignID : campaignMap.get(DialerType.IVR_DIALER).keySet()) {
            SubsystemOutbound.instance().logMsg(XDEBUG, THREAD_NAME+ ": Contacts returned from CampaignMgr for campaignID:"+campaignID+" are "+
                    campaignMap.get(DialerType.IVR_DIALER).get(campaignID));
        }
        
        for(int campaignID : campaignMap.get(DialerType.AGENT_DIALER).keySet()) {
            SubsystemOutbound.instance().logMsg(XDEBUG, THREAD_NAME+ ": Contacts returned from CampaignMgr for campaignID:"+campaignID+" are "+
                    campaignMap.get(DialerType.AGENT_DIALER).get(campaignID));
        }

    }

    /**
     * Merges both dialers' running campaigns into a new map; if both report the same ID, the agent
     * dialer's entry wins because it is added last.
     */
    private Map<Integer, CampaignRunningInfo> getRunningCampaigns() {
        Map<Integer, CampaignRunningInfo> runningCampaigns = new HashMap<Integer, CampaignRunningInfo>();
        runningCampaigns.putAll(IVRDialer.instance().getRunningCampaigns());
        runningCampaigns.putAll(AgentDialer.instance().getRunningCampaigns());
        return runningCampaigns ;
    }
    
    /**
     * Ends the polling thread and clears the singleton, so the next getInstance returns a new,
     * unstarted thread; the interrupt is sent only if the thread is alive.
     */
    public void shutdown() {
        if (log.isEnabled(DEBUG)) {
            StringBuffer sb = new StringBuffer(THREAD_NAME);
            sb.append(' ').append(this);
            sb.append(" shutdown()");
            log.debug(sb.toString());
        }

        // Flag to let the run method know we are shutting down.
        // Must be done before calling interrupt.
        isShutdownTime = true;

        // Interrupt any sleeps
        if (isAlive()) {
            interrupt();
        }
        destroyInstance();
    }

    private static void destroyInstance() {
        synchronized(instanceLock) {
            instance = null;
        }
    }
    
    /**
     * Reports whether run is currently inside its sleep call.
     */
    public synchronized boolean isSleeping() {
        return sleeping;
    }
    
}
