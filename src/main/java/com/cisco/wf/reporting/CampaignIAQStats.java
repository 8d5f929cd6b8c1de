package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The CampaignIAQStats class is the implementation for Campaign Stats.
 * 
 */
public final class CampaignIAQStats extends CampaignIAQStatsClient {

    /** Stores correlation map between campaign IDs and their names. */
    private static Map<String,Integer> campaignIDNameMap = new ConcurrentHashMap<String, Integer>();

    /**
     * Retrieve the correlation map between campaign IDs and their names.
     * 
     * @return campaign ID-name map.
     */
    public static Map<String,Integer> getCampaignIDNameMap() {
        // Returns the one static map itself, not a copy, so every caller reads and writes the same
        // entries; as a ConcurrentHashMap it rejects null keys and null values.
        return (campaignIDNameMap);
    }
    
    /** Stores mapping of ContactIAQStats entries corresponding to contacts in maps of all known campaigns. */
    private static Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();

    /**
     * Provides read and write access to the map of contactIAQStats entries.
     * 
     * @return the contact ID to ContactIAQStats map.
     */
    public static Map<Integer, ContactIAQStats> getContactIAQTable() {
        // Like the campaign map, this is one static table shared by all campaigns and handed out
        // directly, keyed by contact ID; null keys and values are rejected.
        return (contactIAQTable);
    }
    

    
    /** Flag to indicate if the campaign was deleted. */
    private boolean isDeleted = false;

    
    /**
     * Remove the ContactIAQStats entry for a contact, but only if it has no contacted resources left.
     * 
     * @param contactID
     * @return true if the entry was removed.
     */
    public static boolean removeContactIAQStats(int contactID) {
        // The int ID is boxed to an Integer key for the lookup.
        ContactIAQStats cIAQStats = contactIAQTable.get(contactID);
        
        if (cIAQStats != null) {
            // A contact that still lists contacted resources keeps its entry and yields false, the
            // same result as an ID with no entry at all.
            if (cIAQStats.getContactedResources().isEmpty()) {
                contactIAQTable.remove(contactID);
                return true;
            }
        }  
        
        return false;
    }

    /**
     * Creates a new instance of CampaignIAQStats with the specified name.
     * 
     * @param campaignName
     */
    public CampaignIAQStats(String campaignName) {
        // campaignName and the counters come from CampaignIAQStatsClient; only
        // activeOutboundTalkDuration and isDeleted are declared in this class.
        this.campaignName = campaignName;
        activeOutboundTalkDuration = 0;
    }

    /**
     * Reset certain statistics.
     */
    public void resetStats() {
        // Starts a new interval: totals with an active counterpart restart from it, so contacts
        // still in progress stay counted, while the rest drop to zero. Example: nOfferedContacts
        // 10 with nActiveOfferedContacts 3 becomes 3. Previewed, connected and active counts are
        // left untouched.
        nTimedOutContacts = 0;
        nOfferedContacts = nActiveOfferedContacts;
        nAcceptedContacts = nActiveAcceptedContacts;
        nRequestedCallback = nActiveRequestedCallback;
        nVoiceCalls = nActiveVoiceCalls;
        nAnsweringMachine = nActiveAnsweringMachine;
        nInvalidNumber = nActiveInvalidNumber;
        nRejectedContacts = 0;
        nClosedContacts = 0;
        avgTalkDuration = 0;
        longestTalkDuration = 0;
    }

    /**
     * Reset all statistics.
     */
    public void hardResetStats() {
        // Zeroes every counter, active ones included, unlike resetStats;
        // activeOutboundTalkDuration, campaignStatus and isDeleted keep their values.
        nPreviewedContacts = 0;
        nConnectedContacts = 0;
        nActiveContacts = 0;
        nTimedOutContacts = 0;
        nOfferedContacts = 0;
        nActiveOfferedContacts = 0;
        nAcceptedContacts = 0;
        nRequestedCallback = 0;
        nVoiceCalls = 0;
        nAnsweringMachine = 0;
        nInvalidNumber = 0;
        nRejectedContacts = 0;
        nClosedContacts = 0;
        avgTalkDuration = 0;
        longestTalkDuration = 0;
        nActiveAcceptedContacts = 0;
        nActiveRequestedCallback = 0;
        nActiveVoiceCalls = 0;
        nActiveAnsweringMachine = 0;
        nActiveInvalidNumber = 0;
    }


    /**
     * activeOutboundTalkDuration is a cumulative value of talk duration (calls) of all the active calls in a campaign.
     */
    private long activeOutboundTalkDuration;

    /**
     * This method retrieves the campaign's ActiveOutboundTalkDuration.
     */
    public long getActiveOutboundTalkDuration(){
        return activeOutboundTalkDuration;
    }

    /**
     * @param activeOutboundTalkDuration The amount to add to the campaign's ActiveOutboundTalkDuration.
     */
    public void increaseActiveOutboundTalkDuration(long activeOutboundTalkDuration) {
        // Adds the argument as given, with no range check; a negative value lowers the total
        // without the logging or clamping done on decrease.
        this.activeOutboundTalkDuration += activeOutboundTalkDuration;
    }

    /**
     * This method decreases the campaign's ActiveOutboundTalkDuration.
     */
    public void decreaseActiveOutboundTalkDuration(long activeOutboundTalkDuration){
        // The subtraction happens first and any negative result is logged, then raised to zero.
        // Example: 50 minus 80 logs once and leaves 0, not -30.
        this.activeOutboundTalkDuration -= activeOutboundTalkDuration;
        if (this.activeOutboundTalkDuration < 0) {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();

            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: activeOutboundTalkDuration cannot be negative",
                    "CampaignStats(activeOutboundTalkDuration)"});
            // This clamp applies whatever getCheckRTDMCountersFlag returns, unlike the count
            // decrements below, which can go negative.
            this.activeOutboundTalkDuration = 0;
        }
    }

    /**
     * This method decreases Number of Previewed Contacts.
     */
    public void decrementNumPreviewedContacts(){
        // Pattern shared by every decrement below: at zero or less the failure is logged, and the
        // counter is still reduced unless getCheckRTDMCountersFlag returns true. The test is <= 0,
        // so a counter already pushed negative logs again on every further decrement.
        if (nPreviewedContacts <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();

            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumPreviewedContacts cannot be negative",
                    "CampaignStats(NumPreviewedContacts)"});

            // With the flag set the counter keeps its current value, holding it at zero; with it
            // clear, 0 becomes -1.
            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nPreviewedContacts--;
            }
        } else {
            nPreviewedContacts--;
        }
    }

    /**
     * This method decreases Number of Active Contacts.
     */
    public void decrementNumActiveContacts(){
        if (nActiveContacts <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();

            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumActiveContacts cannot be negative",
                    "CampaignStats(NumActiveContacts)"});

            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nActiveContacts--;
            }
        } else {
            nActiveContacts--;
        }
    }

    /**
     * This method decreases Number of Answering Machines .
     */
    public void decrementNumAnsweringMachine(){
        // The total and nActiveAnsweringMachine move together, but only when the total is
        // decremented; if the flag blocks it, the active count is not touched either.
        if (nAnsweringMachine <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumAnsweringMachine cannot be negative",
                    "CampaignStats(NumAnsweringMachines)"});
            
            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nAnsweringMachine--;
                // The nested call applies its own zero check, so it can log a second failure even
                // when this decrement went ahead.
                decrementNumActiveAnsweringMachine();
            }
        } else {
            nAnsweringMachine--;
            decrementNumActiveAnsweringMachine();
        }
    }

    /**
     * This method decreases Number of Active Answering Machine .
     */
    public void decrementNumActiveAnsweringMachine(){
        // Also callable on its own; it never adjusts nAnsweringMachine.
        if (nActiveAnsweringMachine <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumActiveAnsweringMachine cannot be negative",
                    "CampaignStats(NumActiveAnsweringMachine)"});
            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nActiveAnsweringMachine--;            
            }
        } else {
            nActiveAnsweringMachine--;            
        }
    }
    

    /**
     * This method decreases Number of Timed Out contacts.
     */
    public void decrementNumTimedOutContacts(){
        // The timed-out count has no active counterpart; resetStats zeroes it outright.
        if (nTimedOutContacts <= 0){            
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();            
            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumTimedOutContacts cannot be negative",
                    "CampaignStats(NumTimedOutContacts)"});
            
            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nTimedOutContacts--;
            }
        } else {
            nTimedOutContacts--;
        }
    }

    /**
     * This method decreases Number of Connected contacts.
     */
    public void decrementNumConnectedContacts(){
        if (nConnectedContacts <= 0) {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();

            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumConnectedContacts cannot be negative",
                    "CampaignStats(NumConnectedContacts)"});
            
            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nConnectedContacts--;
            }
        } else {
            nConnectedContacts--;
        }
    }

    /**
     * This method decreases Number of Active Accepted contacts.
     */
    public void decrementNumActiveAcceptedContacts() {
        // Only decrement of nActiveAcceptedContacts in this class; resetStats copies its value
        // into nAcceptedContacts.
        if (nActiveAcceptedContacts <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumActiveAcceptedContacts cannot be negative",
                    "CampaignStats(NumActiveAcceptedContacts)"});
            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nActiveAcceptedContacts--;            
            }
        } else {
            nActiveAcceptedContacts--;            
        }
    }

    /**
     * This method decreases Number of Accepted contacts.
     */
    public void decrementNumAcceptedContacts()
    {
        // Unlike incrementNumAcceptedContacts, this leaves nActiveAcceptedContacts unchanged; that
        // counter drops only through decrementNumActiveAcceptedContacts or a hard reset.
        if (nAcceptedContacts <= 0) {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();

            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumAcceptedContacts cannot be negative",
                    "CampaignStats(NumAcceptedContacts)"});

            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nAcceptedContacts--;
            }
        } else {
            nAcceptedContacts--;
        }
    }

    /**
     * This method decreases Number of Requested Callback.
     */
    public void decrementNumRequestedCallback(){
        // Paired like decrementNumAnsweringMachine: nActiveRequestedCallback is lowered only when
        // nRequestedCallback is.
        if (nRequestedCallback <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumRequestedCallback cannot be negative",
                    "CampaignStats(NumRequestedCallback)"});
            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nRequestedCallback--;            
                decrementNumActiveRequestedCallback();
            }
        } else {
            nRequestedCallback--;            
            decrementNumActiveRequestedCallback();
        }
    }

    /**
     * This method decreases Number of Active Requested Callback.
     */
    public void decrementNumActiveRequestedCallback(){
        if (nActiveRequestedCallback <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumActiveRequestedCallback cannot be negative",
                    "CampaignStats(NumActiveRequestedCallbackk)"});
            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nActiveRequestedCallback--;         
            }
        } else {
            nActiveRequestedCallback--;         
        }
    }

    /**
     * This method decreases Number of Voice Calls.
     */
    public void decrementNumVoiceCalls(){
        // Paired the same way with nActiveVoiceCalls.
        if (nVoiceCalls <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumVoiceCalls cannot be negative",
                    "CampaignStats(NumVoiceCalls)"});
            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nVoiceCalls--;                        
                decrementNumActiveVoiceCalls();
            }
        } else {
            nVoiceCalls--;                        
            decrementNumActiveVoiceCalls();
        }
    }

    /**
     * This method decreases Number of Active Voice Calls.
     */
    public void decrementNumActiveVoiceCalls(){
        if (nActiveVoiceCalls <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumActiveVoiceCalls cannot be negative",
                    "CampaignStats(NumActiveVoiceCalls)"});
            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nActiveVoiceCalls--;                        
            }
        } else {
            nActiveVoiceCalls--;                        
        }
    }

    /**
     * This method decreases Number of Invalid Number.
     */
    public void decrementNumInvalidNumber(){
        // Paired the same way with nActiveInvalidNumber.
        if (nInvalidNumber <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumInvalidNumber cannot be negative",
                    "CampaignStats(NumInvalidNumber)"});
            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nInvalidNumber--;                                    
                decrementNumActiveInvalidNumber();
            }
        } else {
            nInvalidNumber--;                                    
            decrementNumActiveInvalidNumber();
        }
    }

    /**
     * This method decreases Number of Active Invalid Number.
     */
    public void decrementNumActiveInvalidNumber(){
        if (nActiveInvalidNumber <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumActiveInvalidNumber cannot be negative",
                    "CampaignStats(NumActiveInvalidNumber)"});
            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nActiveInvalidNumber--;                                    
            }
        } else {
            nActiveInvalidNumber--;                                    
        }
    }

    /**
     * This method decreases Number of Rejected Contacts.
     */
    public void decrementNumRejectedContacts(){
        // No active counterpart; resetStats zeroes this count.
        if (nRejectedContacts <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumRejectedContacts cannot be negative",
                    "CampaignStats(NumRejectedContacts)"});
            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nRejectedContacts--;                                            

            }
        } else {
            nRejectedContacts--;                                            

        }
    }

    /**
     * This method decreases Number of Closed Contacts.
     */
    public void decrementNumClosedContacts(){
        // Same as rejected contacts: zeroed by resetStats, with no active counterpart.
        if (nClosedContacts <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumClosedContacts cannot be negative",
                    "CampaignStats(NumClosedContacts)"});
            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nClosedContacts--;                                                
            }
        } else {
            nClosedContacts--;                                                
        }
    }

    /**
     * This method increases Number of Previewed Contacts.
     */
    public void incrementNumPreviewedContacts(){
        nPreviewedContacts++;
    }
    
    /**
     * This method increases Number of Connected Contacts.
     */
    public void incrementNumConnectedContacts(){
        nConnectedContacts++;
    }
    
    /**
     * This method increases Number of Active Contacts.
     */
    public void incrementNumActiveContacts(){
        nActiveContacts++;
    }
    
    /**
     * This method increases Number of Timed Out contacts.
     */
    public void incrementNumTimedOutContacts(){
        nTimedOutContacts++;
    }
    
    /**
     * This method increases Number of Offered contacts.
     */
    public void incrementNumOfferedContacts(){
        // Raises the interval total and the active count together; resetStats later carries the
        // active count into the new interval.
        nOfferedContacts++;
        incrementNumActiveOfferedContacts();
    }
    
    /**
     * This method increases Number of Active Offered Contacts.
     */
    public void incrementNumActiveOfferedContacts(){
        nActiveOfferedContacts++;
    }
    
    /**
     * This method decreases Number of Active Offered Contacts.
     */
    public void decrementNumActiveOfferedContacts(){
        // This class has no decrement for nOfferedContacts; only the active count goes down here,
        // and the total changes only through increments and resets.
        if (nActiveOfferedContacts <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED",  new Object[] {IAQRealTimeDataManager.getModuleInfo(),
                    "Campaign Stats: NumActiveOfferedContacts cannot be negative",
                    "CampaignStats(NumActiveOfferedContactsr)"});
            if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
                nActiveOfferedContacts--;                        
            }
        } else {
            nActiveOfferedContacts--;                        
        }
    }

    /**
     * This method increases Number of Accepted Contacts.
     */
    public void incrementNumAcceptedContacts(){
        // Both counters rise together, but decrementNumAcceptedContacts lowers only the total.
        nAcceptedContacts++;
        incrementNumActiveAcceptedContacts();
    }
    
    /**
     * This method increases Number of Active Accepted Contacts.
     */
    public void incrementNumActiveAcceptedContacts(){
        nActiveAcceptedContacts++;
    }
    
    /**
     * This method increases Number of Requested Callback.
     */
    public void incrementNumRequestedCallback(){
        // Paired increment; the matching decrement lowers both counters.
        nRequestedCallback++;
        incrementNumActiveRequestedCallback();
    }
    
    /**
     * This method increases Number of Active Requested Callback.
     */
    public void incrementNumActiveRequestedCallback(){
        nActiveRequestedCallback++;
    }

    /**
     * This method increases Number of Voice Calls.
     */
    public void incrementNumVoiceCalls(){
        nVoiceCalls++;    
        incrementNumActiveVoiceCalls();
    }
    
    /**
     * This method increases Number of Active Voice Calls.
     */
    public void incrementNumActiveVoiceCalls(){
        nActiveVoiceCalls++;    
    }

    /**
     * This method increases Number of Answering Machine.
     */
    public void incrementNumAnsweringMachine(){
        nAnsweringMachine++;
        incrementNumActiveAnsweringMachine();
    }
    
    /**
     * This method increases Number of Active Answering Machine.
     */
    public void incrementNumActiveAnsweringMachine(){
        nActiveAnsweringMachine++;
    }
    
    /**
     * This method increases Number of Invalid Number.
     */
    public void incrementNumInvalidNumber(){
        nInvalidNumber++;
        incrementNumActiveInvalidNumber();
    }
    
    /**
     * This method increases Number of Active Invalid Number.
     */
    public void incrementNumActiveInvalidNumber(){
        nActiveInvalidNumber++;
    }

    /**
     * This method increases Number of Rejected Contacts.
     */
    public void incrementNumRejectedContacts(){
        nRejectedContacts++;
    }

    /**
     * This method increases Number of Closed Contacts.
     */
    public void incrementNumClosedContacts(){
        nClosedContacts++;
    }

    /**
     * This method sets Average Talk Duration. 
     */
    public void setAvgTalkDuration(long avgTalkDuration){
        // Stored as given; both resets set it back to zero.
        this.avgTalkDuration = avgTalkDuration;
    }

    /**
     * This method sets Longest Talk Duration.
     */
    public void setLongestTalkDuration(long longestTalkDuration){
        // Same for longestTalkDuration: no comparison with the current value is made here.
        this.longestTalkDuration = longestTalkDuration;
    }
    
    /**
     * This method sets the Campaign Status.
     */
    public void setCampaignStatus(String campaignStatus){
        this.campaignStatus = campaignStatus;
    }
    
    /**
     * Set the campaign's isDeleted status.
     * @param isDeleted 
     */
    public void setIsDeleted(boolean isDeleted) {
        // Only flips the flag; nothing in this class removes the campaign or its contacts from the
        // static maps.
        this.isDeleted = isDeleted;
    }
    
    /**
     * Returns isDeleted status.
     * 
     * @return true if the campaign was flagged as deleted.
     */
    public boolean isDeleted() {
        return isDeleted;
    }

}
