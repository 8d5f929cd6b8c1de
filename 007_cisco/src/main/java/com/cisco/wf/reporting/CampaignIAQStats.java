package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

import java.util.Hashtable;
import java.util.Vector;

/**
 *	CampaignIAQStats is a class for tracking some of the data required
 *	for Campaigns inbound queue statistics clients.
 *
 */



final public class CampaignIAQStats extends CampaignIAQStatsClient {

  private boolean isDeleted = false;
  

  /**
   * This table is static and shared by every campaign. The getter returns the live table, not a
   * copy, so callers change it directly.
   */
  private static Hashtable campaignIDNameMap = new Hashtable();  
  public static Hashtable getCampaignIDNameMap() {
    return campaignIDNameMap;
  }
  
  /**
   * This static table holds ContactIAQStats keyed by Integer contact id and is shared by all
   * campaigns. The getter hands out the table itself.
   */
  private static Hashtable contactIAQTable = new Hashtable();
  
  public static Hashtable getContactIAQTable(){
        return contactIAQTable;
  }
  
  /**
   * The entry is removed only when its contacted-resources vector is empty. The method returns
   * false for an unknown id or for a contact still tied to resources, and then leaves the entry in
   * place.
   */
  public static boolean removeContactIAQStats(final int contactId){
    final ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));
    if(cIAQStats != null ){
      final Vector cRsrc = cIAQStats.getContactedResources();
      if(cRsrc.isEmpty()) {
        contactIAQTable.remove(new Integer(contactId));
        return true;
      }
    }      
      
    return false;
  }

  /* duration of all active calls associated with this campaign */
  private long activeOutboundTalkDuration;

  /**
   * Constructs with specified campaign name
   * @param campaignName
   */
  public CampaignIAQStats(String campaignName) {
    // campaignName is inherited from CampaignIAQStatsClient.
    this.campaignName = campaignName;
    activeOutboundTalkDuration = 0;

  }

  /** 
   * Resets the Campaign Stats to 0, except for current Active Contact counts.
   */
  public void resetStats() {
    // Cumulative counters restart from their active counterparts, so contacts still in progress
    // stay counted after a reset. Example: with 3 active offered contacts, nOfferedContacts
    // becomes 3, not 0. The active, previewed, connected and active-contact counters are left
    // untouched.
    nTimedOutContacts = 0;

    /* Offered counters */
    nOfferedContacts = nActiveOfferedContacts;

    /* Accepted and multiple outcomes counters */
    nAcceptedContacts = nActiveAcceptedContacts;
    nRequestedCallback = nActiveRequestedCallback;
    nVoiceCalls = nActiveVoiceCalls;
    nAnsweringMachine = nActiveAnsweringMachine;
    nInvalidNumber = nActiveInvalidNumber;

    nRejectedContacts = 0;
    nClosedContacts = 0;

    /* Contact Duration Stats */
    avgTalkDuration = 0;            
    longestTalkDuration = 0;
  }

  /**
   * Unlike resetStats, this zeroes every counter, including the active ones. After it, any
   * decrement for a contact that was in progress hits the zero check and is logged.
   */
  public void hardResetStats() {
    nPreviewedContacts = 0;
    nConnectedContacts = 0;  
    nActiveContacts = 0;
    nTimedOutContacts = 0;

    /* Offered counters */
    nOfferedContacts = 0;
    nActiveOfferedContacts = 0;

    /* Accepted and multiple outcomes counters */
    nAcceptedContacts = 0;
    nRequestedCallback = 0;
    nVoiceCalls = 0;
    nAnsweringMachine = 0;
    nInvalidNumber = 0;

    nRejectedContacts = 0;
    nClosedContacts = 0;

    /* Contact Duration Stats */
    avgTalkDuration = 0;            
    longestTalkDuration = 0;

    nActiveAcceptedContacts = 0;
    nActiveRequestedCallback = 0;
    nActiveVoiceCalls = 0;
    nActiveAnsweringMachine = 0;
    nActiveInvalidNumber = 0;
  }

  /**
   * Returns the current duration of outbound talk times for any active (not closed) campaign calls active 
   */
  public long getActiveOutboundTalkDuration() {
    return activeOutboundTalkDuration;
  }

  /**
   * Increase the current total active outbound talk duration.
   * @param activeOutboundTalkDuration          talk time to add to previous total.
   */
  public void increaseActiveOutboundTalkDuration(long activeOutboundTalkDuration) {
    // There is no lower bound here. A negative argument lowers the total without the clamp that
    // the decrease method applies.
    this.activeOutboundTalkDuration += activeOutboundTalkDuration;
  }

  /**
   * Decrease the current total active outbound talk duration.
   * @param activeOutboundTalkDuration          talk time to subtract from previous total.
   */
  public void decreaseActiveOutboundTalkDuration(long activeOutboundTalkDuration) {
    this.activeOutboundTalkDuration -= activeOutboundTalkDuration;
    // A result below zero is always logged and clamped to 0, whatever the RmCm counter-check flag
    // says. Example: a total of 40 minus 50 gives 0.
    if (this.activeOutboundTalkDuration < 0) {    
      Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
      rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: activeOutboundTalkDuration cannot be negative", "CampaignStats(activeOutboundTalkDuration)"});   
      this.activeOutboundTalkDuration = 0;
    }
  }

  /**
   * Update of NumPreviewedContacts statistic, and detect error if
   * counter would go below zero.
   */
  public void decrementNumPreviewedContacts() {
    // At zero or below, the failure is always logged. The counter still goes negative only when
    // the RmCm check flag is false; otherwise it stays unchanged. Every decrement below follows
    // this rule.
    if (nPreviewedContacts <= 0){
      Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
      rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumPreviewedContacts cannot be negative", "CampaignStats(NumPreviewedContacts)"});
      if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
      	nPreviewedContacts--;
      } 
    } else {
    	nPreviewedContacts--;
    }
  }

  /**
   * Update of NumActiveContacts statistic, and detect error if
   * counter would go below zero.
   */
  public void decrementNumActiveContacts() {

    if (nActiveContacts <= 0){
      Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
      rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumActiveContacts cannot be negative", "CampaignStats(NumActiveContacts)"});
      if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
       nActiveContacts--;
      } 
    } else {
      nActiveContacts--;
    }
    
  }

  /**
   * Update of NumAnsweringMachine statistic, and detect error if
   * counter would go below zero.
   */
  public void decrementNumAnsweringMachine() {
     // The active answering-machine counter is lowered together with this one. When the flag
     // blocks the decrement, neither counter changes.
     if (nAnsweringMachine <= 0){
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumAnsweringMachine cannot be negative", "CampaignStats(NumAnsweringMachines)"});
        if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
        	nAnsweringMachine--;
        	decrementNumActiveAnsweringMachine();
        }
     } else {
     	nAnsweringMachine--;
     	decrementNumActiveAnsweringMachine(); 
     }

  }


  /**
   * This is called on its own as well as from decrementNumAnsweringMachine, so it can drift apart
   * from the cumulative count.
   */
  public void decrementNumActiveAnsweringMachine() {
     if (nActiveAnsweringMachine <= 0){
         Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
         rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumActiveAnsweringMachine cannot be negative", "CampaignStats(NumActiveAnsweringMachine)"});
         if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
         	nActiveAnsweringMachine--;
         }
     } else {
     	nActiveAnsweringMachine--;
     }
  }
  
  /**
   * Update of NumTimedOutContacts statistic, and detect error if
   * counter would go below zero.
   */
  public void decrementNumTimedOutContacts() {
     if(nTimedOutContacts <= 0){
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumTimedOutContacts cannot be negative", "CampaignStats(NumTimedOutContacts)"});
        if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
        	nTimedOutContacts--;
        }
     } else {
    	nTimedOutContacts--;
     }
  }

  /**
   * Update of NumConnectedContacts statistic, and detect error if
   * counter would go below zero.
   */
  public void decrementNumConnectedContacts() {
     if(nConnectedContacts <= 0) {
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumConnectedContacts cannot be negative", "CampaignStats(NumConnectedContacts)"});
        if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
        	nConnectedContacts--;
        }
     } else {
    	 nConnectedContacts--;
     }
  }

  /**
   * Update of NumActiveAcceptedContacts statistic, and detect error if
   * counter would go below zero.
   */
  public void decrementNumActiveAcceptedContacts() {
     if (nActiveAcceptedContacts <= 0) {
       Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
       rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumActiveAcceptedContacts cannot be negative", "CampaignStats(NumActiveAcceptedContacts)"});
       if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
         nActiveAcceptedContacts--;
       }
     } else {
    	 nActiveAcceptedContacts--;
     }
  }
  
  /**
   * Update of NumAcceptedContacts statistic, and detect error if
   * counter would go below zero.
   */
  public void decrementNumAcceptedContacts() {
     // Unlike voice calls or callbacks, this does not lower nActiveAcceptedContacts;
     // decrementNumActiveAcceptedContacts must be called separately.
     if (nAcceptedContacts <= 0){
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumAcceptedContacts cannot be negative", "CampaignStats(NumAcceptedContacts)"});
        if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
        	nAcceptedContacts--;
        }
     } else {
        nAcceptedContacts--;
     }
  }

  /**
   * Update of NumRequestedCallback statistic, and detect error if
   * counter would go below zero.
   */
  public void decrementNumRequestedCallback() {
     // The active requested-callback counter is lowered together with this one, under the same
     // flag rule.
     if(nRequestedCallback <= 0) {
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumRequestedCallback cannot be negative", "CampaignStats(NumRequestedCallback)"});
        if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
          nRequestedCallback--;
          decrementNumActiveRequestedCallback();
        }
     } else {
       nRequestedCallback--;
       decrementNumActiveRequestedCallback();
     }
  }
  
  public void decrementNumActiveRequestedCallback() {
     if(nActiveRequestedCallback <= 0) {
       Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
       rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumActiveRequestedCallback cannot be negative", "CampaignStats(NumActiveRequestedCallbackk)"});
       if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
    	 nActiveRequestedCallback--;
       }
     } else {
       nActiveRequestedCallback--;
     }
  }

  /**
   * Update of NumVoiceCalls statistic, and detect error if
   * counter would go below zero.
   */
  public void decrementNumVoiceCalls() {
     // The active voice-call counter is lowered together with this one, under the same flag rule.
     if (nVoiceCalls <= 0) {
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumVoiceCalls cannot be negative", "CampaignStats(NumVoiceCalls)"});
        if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
        	nVoiceCalls--;
        	decrementNumActiveVoiceCalls();
        }
     } else {
    	nVoiceCalls--;
    	decrementNumActiveVoiceCalls();
     }
  }

  public void decrementNumActiveVoiceCalls() {
     if (nActiveVoiceCalls <= 0) {
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumActiveVoiceCalls cannot be negative", "CampaignStats(NumActiveVoiceCalls)"});
        if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
               nActiveVoiceCalls--;
        }
     } else {
       nActiveVoiceCalls--;
     }
  }


  /**
   * Update of NumInvalidNumber statistic, and detect error if
   * counter would go below zero.
   */
  public void decrementNumInvalidNumber() {
     // The active invalid-number counter is lowered together with this one, under the same flag
     // rule.
     if (nInvalidNumber <= 0) {
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumInvalidNumber cannot be negative", "CampaignStats(NumInvalidNumber)"});
        if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
          nInvalidNumber--;
          decrementNumActiveInvalidNumber();
        }
     } else {
       nInvalidNumber--;
       decrementNumActiveInvalidNumber();
     }
  }
  
  
  public void decrementNumActiveInvalidNumber() {
     if(nActiveInvalidNumber <= 0) {
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumActiveInvalidNumber cannot be negative", "CampaignStats(NumActiveInvalidNumber)"});
        if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
                nActiveInvalidNumber--;
        }
     } else {
       nActiveInvalidNumber--;
     }
  }
  
  /**
   * Update of NumRejectedContacts statistic, and detect error if
   * counter would go below zero.
   */
  public void decrementNumRejectedContacts() {
     if (nRejectedContacts <= 0) {
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumRejectedContacts cannot be negative", "CampaignStats(NumRejectedContacts)"});
        if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
              nRejectedContacts--;
        }
     } else {
        nRejectedContacts--;
     }
  }

  
  /**
   * Update of NumClosedContacts statistic, and detect error if
   * counter would go below zero.
   */
  public void decrementNumClosedContacts() {
    if (nClosedContacts <= 0) {
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumClosedContacts cannot be negative", "CampaignStats(NumClosedContacts)"});
        if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
              nClosedContacts--;
        }
     } else {
        nClosedContacts--;
     }
  }
  
  
  /**
   * Increase the number of contacts which have previously been previewed.
   */
  public void incrementNumPreviewedContacts() {
    // The increments have no upper check and, unlike the decrements, never log.
    nPreviewedContacts++;
  }

  /**
   * Increase the number of contacts which have now been connected.
   */
  public void incrementNumConnectedContacts() {
    nConnectedContacts++;
  }

 
  /**
   * Increase the number of contacts which are active.
   */
  public void incrementNumActiveContacts() {
    nActiveContacts++;
  }

  /**
   * Increase the number of contacts which have timed out.
   */
  public void incrementNumTimedOutContacts() {
    nTimedOutContacts++;
  }

  /**
   * Increase the number of contacts which have been offered.
   */
  public void incrementNumOfferedContacts() {
    // Every offered contact also counts as active offered. Only decrementNumActiveOfferedContacts
    // lowers the active count, and it leaves this cumulative total untouched.
    nOfferedContacts++;
    incrementNumActiveOfferedContacts();
  }
  
  /**
   * Increase the number of contacts which are active offered.
   */
  public void incrementNumActiveOfferedContacts() {
    nActiveOfferedContacts++;
  }

  /**
   * There is no matching cumulative decrement for offered contacts. This lowers only the active
   * count, under the same log-and-flag rule.
   */
  public void decrementNumActiveOfferedContacts() {
     if(nActiveOfferedContacts <= 0) {
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.log("STAT_CONDITION_FAILED",new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Campaign Stats: NumActiveOfferedContacts cannot be negative", "CampaignStats(NumActiveOfferedContactsr)"});
        if (SubsystemRmCm.instance().getCheckRTDMCountersFlag() == false) {
              nActiveOfferedContacts--;
        }
     } else {
       nActiveOfferedContacts--;
     }
  }

  /**
   * Increase the number of contacts which have been accepted.
   */
  public void incrementNumAcceptedContacts() {
    // The active accepted counter rises with this one. resetStats later copies it back into
    // nAcceptedContacts.
    nAcceptedContacts++;
    incrementNumActiveAcceptedContacts();
  }
  
  /**
   * Increase the number of active accepted contacts.
   */
  public void incrementNumActiveAcceptedContacts() {
    nActiveAcceptedContacts++;
  }

  /**
   * Increase the number of requested callbacks.
   */
  public void incrementNumRequestedCallback() {
    nRequestedCallback++;
    incrementNumActiveRequestedCallback();
  }
  
  /**
   * Increase the number of active requested callbacks.
   */
  public void incrementNumActiveRequestedCallback() {
    nActiveRequestedCallback++;
  }

  /**
   * Increase the number of voice calls.
   */
  public void incrementNumVoiceCalls() {
    nVoiceCalls++;
    incrementNumActiveVoiceCalls();
  }
  
  /**
   * Increase the number of active voice calls.
   */
  public void incrementNumActiveVoiceCalls() {
    nActiveVoiceCalls++;
  }

  /**
   * Increase the number of answering machines.
   */
  public void incrementNumAnsweringMachine() {
    nAnsweringMachine++;
    incrementNumActiveAnsweringMachine();
  }
  
  /**
   * Increase the number of active answering machines.
   */
  public void incrementNumActiveAnsweringMachine() {
    nActiveAnsweringMachine++;
  }

  /**
   * Increase the number of invalid numbers.
   */
  public void incrementNumInvalidNumber() {
    nInvalidNumber++;
    incrementNumActiveInvalidNumber();
  }
  /**
   * Increase the number of active invalid numbers.
   */
  public void incrementNumActiveInvalidNumber() {
    nActiveInvalidNumber++;
  }

  /**
   * Increase the number of contacts which have been rejected.
   */
  public void incrementNumRejectedContacts() {
    nRejectedContacts++;
  }

  /**
   * Increase the number of contacts which have been closed.
   */
  public void incrementNumClosedContacts() {
    nClosedContacts++;
  }

  /**
   * Set the average contact talk duration.
   */
  public void setAvgTalkDuration(long avgTalkDuration) {
    // The value is stored as given; no averaging is done here.
    this.avgTalkDuration = avgTalkDuration;
  }

  /**
   * Set the longest contact talk duration.
   */
  public void setLongestTalkDuration(long longestTalkDuration) {
    // This overwrites the value without comparing it to the current longest duration.
    this.longestTalkDuration = longestTalkDuration;
  }

  /**
   * Set the  campaign status.
   */
  public void setCampaignStatus(String campaignStatus) {
    this.campaignStatus = campaignStatus;
  }
  
  /**
   * Nothing in this class reads this flag except isDeleted.
   */
  public void setIsDeleted(boolean isDeleted) {
     this.isDeleted = isDeleted;
  }
  
  public boolean isDeleted() {
    return isDeleted;
  }
}
