/*
 * Keeps the live per-resource statistics record: contact counters, talk, hold and work durations,
 * the contacts currently connected, associated outbound contact ids and an esd id list. Most
 * counter and duration fields are inherited from ResourceIAQStatsClient and written directly here.
 * Incrementing the handled, presented and completed counts, and the public inbound talk and hold
 * setters, push the new value to remote clients through
 * IAQRealTimeDataManager.updateRemoteClients. Outbound counters, the set/overwrite methods and
 * both reset methods change memory only. Guarded decrements log STAT_CONDITION_FAILED when a
 * counter would drop below zero and consult SubsystemRmCm's check flag before applying the change.
 */
package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

import java.util.Vector;

/**
 * Fields such as resourceId, resourceState, nHandledContacts, nPresentedContacts and the
 * avg/longest durations are not declared here; they come from ResourceIAQStatsClient.
 */
public final class ResourceIAQStats extends ResourceIAQStatsClient
{
    /** Resource Data */
    private long timeChangedStateMillis;
    /** Number of completed contacts */
    private long nCompletedContacts;
    /**
     * Neither reset method touches this counter, and incrementing it sends no remote update.
     */
    private long nOutboundCompletedContacts;// The number of outbound contacts completed
    
    /** A vector of contacts connected to this resource */
    private Vector connectedContacts;
    
    /** A vector of outbound contacts associated to this resource */
    private Vector outboundAssociatedContacts;
    /** Number of presented contacts associated to this resource */
    private long nPresentedAssociatedContacts;
    /** Number of handled contacts associated to this resource */
    private long nHandledAssociatedContacts;

    /** List of extended data ids */
    private Vector esdList;

    /**
     * Starts at 0 and is changed only through setLastWorkTime.
     */
    private long lastWorkTime;
    
    /**
     * Starts at -1 rather than 0; only setESDID changes it.
     */
    private int esdID;
    
    /** Start Call Handling Time **/
    private long startCallHandlingTime; 
    
    /**
     * These active outbound durations back the overridden base accessors; neither reset method
     * clears them.
     */
    private long activeOutboundHoldDuration = 0L;
    private long activeOutboundTalkDuration = 0L;
    // Flag indicating whether or not an outbound call has been presented already
    private boolean isOutboundPresented;
    
    /**
     * Starts every counter at zero and every list empty, and takes timeAdded as the state-change
     * time.
     */
    public ResourceIAQStats(String resourceId, String resourceName, long timeAdded)
    {
        this.resourceId = resourceId;
        this.resourceName = resourceName;
        this.timeChangedStateMillis = timeAdded;
        this.nCompletedContacts = 0;
        this.nOutboundCompletedContacts = 0;
        this.connectedContacts = new Vector();
        this.outboundAssociatedContacts = new Vector();
        this.activeOutboundTalkDuration = 0L;
        this.activeOutboundHoldDuration = 0L;
        this.isOutboundPresented = false;
        this.nPresentedAssociatedContacts = 0;
        this.nHandledAssociatedContacts = 0;
        this.esdList = new Vector();
        this.lastWorkTime = 0;
        this.esdID = -1;
    }

    public void setResourceName(String s)
    {
        resourceName = s;
    }

    public void setResourceState(int i)
    {
        resourceState = i;
    }

    public long getTimeChangedState()
    {
        return timeChangedStateMillis;
    }

    public void setTimeChangedState(long timeChangedState)
    {
        timeChangedStateMillis = timeChangedState;
    }

    public void setDurationInState(long durationInState)
    {
        durationInStateMillis = durationInState;
    }

    /**
     * The total is pushed after the change, so each call sends exactly one remote update carrying
     * the new value.
     */
    public void incrementNumHandledContacts()
    {
        nHandledContacts++;
        IAQRealTimeDataManager.instance().updateRemoteClients(63, resourceId, new Long(nHandledContacts));

    }

    /**
     * Unlike the associated-counter decrements, there is no floor check here; the count can go
     * below zero, and that negative total is pushed too.
     */
    public void decrementNumHandledContacts()
    {
        nHandledContacts--;
        IAQRealTimeDataManager.instance().updateRemoteClients(63, resourceId, new Long(nHandledContacts));
    }

    /**
     * No floor check; a count of 0 becomes -1 and is still sent to remote clients.
     */
    public void decrementNumPresentedContacts()
    {
        nPresentedContacts--;
        IAQRealTimeDataManager.instance().updateRemoteClients(62, resourceId, new Long(nPresentedContacts));
    }
    
    /**
     * Sets the count without notifying remote clients, the same effect as
     * overwriteNumHandledContacts.
     */
    public void setNumHandledContacts(long n)
    {
        nHandledContacts = n;
    }

    public void incrementNumPresentedContacts()
    {
        nPresentedContacts++;
        IAQRealTimeDataManager.instance().updateRemoteClients(62, resourceId, new Long(nPresentedContacts));
    }

    /**
     * Silent write: no remote update is sent.
     */
    public void setNumPresentedContacts(long n)
    {
        nPresentedContacts = n;
    }

    public long getNumCompletedContacts()
    {
        return nCompletedContacts;
    }

    /**
     * Pushes the new completed total after each increment.
     */
    public void incrementNumCompletedContacts()
    {
        nCompletedContacts++;
        IAQRealTimeDataManager.instance().updateRemoteClients(69, resourceId, new Long(nCompletedContacts));
    }

    public long getNumOutboundCompletedContacts()
    {
        return nOutboundCompletedContacts;
    }

    /**
     * Changes memory only; remote clients are not told about outbound completions.
     */
    public void incrementNumOutboundCompletedContacts()
    {
        nOutboundCompletedContacts++;
    }

    
    public void setNumCompletedContacts(long n)
    {
        nCompletedContacts = n;
    }

    /**
     * The private overload takes a notifyClients flag, but every public path passes true, so each
     * call sends an update.
     */
    public void setAvgTalkDuration(long average)
    {
        setAvgTalkDuration(average, true);
    }

    private void setAvgTalkDuration(long average, boolean notifyClients)
    {
        this.avgTalkDuration = average;
        if(notifyClients)
        {
            IAQRealTimeDataManager.instance().updateRemoteClients(64, resourceId, new Long(average));
        }
    }

    public void setLongestTalkDuration(long duration)
    {
        setLongestTalkDuration(duration, true);
    }

    private void setLongestTalkDuration(long duration, boolean notifyClients)
    {
        this.longestTalkDuration = duration;
        if(notifyClients)
        {
            IAQRealTimeDataManager.instance().updateRemoteClients(65, resourceId, new Long(duration));
        }
    }

    public void setAvgHoldDuration(long d)
    {
        setAvgHoldDuration(d, true);
    }

    private void setAvgHoldDuration(long d, boolean notifyClients)
    {
        this.avgHoldDuration = d;
        if(notifyClients)
        {
            IAQRealTimeDataManager.instance().updateRemoteClients(66, resourceId, new Long(d));
        }
    }

    /**
     * Stored without a remote update, unlike the talk and hold averages.
     */
    public void setAvgHandleDuration(long d)
    {
        this.avgHandleDuration = d;
    }

    public void setLongestHoldDuration(long d)
    {
        setLongestHoldDuration(d, true);
    }

    private void setLongestHoldDuration(long d, boolean notifyClients)
    {
        this.longestHoldDuration = d;
        if(notifyClients)
        {
            IAQRealTimeDataManager.instance().updateRemoteClients(67, resourceId, new Long(d));
        }
    }

    public void setAvgOutboundTalkDuration(long average)
    {
        setAvgOutboundTalkDuration(average, true);
    }

    /**
     * The notifyClients argument is never read, so outbound averages and maxima are stored without
     * any remote update.
     */
    private void setAvgOutboundTalkDuration(long average, boolean notifyClients)
    {
        this.avgOutboundTalkDuration = average;
    }

    public void setLongestOutboundTalkDuration(long duration)
    {
        setLongestOutboundTalkDuration(duration, true);
    }

    /**
     * notifyClients is ignored here as well.
     */
    private void setLongestOutboundTalkDuration(long duration, boolean notifyClients)
    {
        this.longestOutboundTalkDuration = duration;
    }

    public void setAvgOutboundHoldDuration(long average)
    {
        setAvgOutboundHoldDuration(average, true);
    }

    /**
     * notifyClients is ignored; the value is only stored.
     */
    private void setAvgOutboundHoldDuration(long average, boolean notifyClients)
    {
        this.avgOutboundHoldDuration = average;
    }

    public void setLongestOutboundHoldDuration(long duration)
    {
        setLongestOutboundHoldDuration(duration, true);
    }

    /**
     * notifyClients is ignored; the value is only stored.
     */
    private void setLongestOutboundHoldDuration(long duration, boolean notifyClients)
    {
        this.longestOutboundHoldDuration = duration;
    }

    /**
     * @return Returns the startCallHandlingTime.
     */
    public long getStartCallHandlingTime() {
        return startCallHandlingTime;
    }

    /**
     * @param startCallHandlingTime The startCallHandlingTime to set.
     */
    public void setStartCallHandlingTime(long startCallHandlingTime) {
        this.startCallHandlingTime = startCallHandlingTime;
    }

    /**
     * Returns the live Vector itself, so changes made by the caller show up in this record.
     */
    public Vector getConnectedContacts()
    {
        return connectedContacts;
    }

    public Vector getOutboundAssociatedContacts()
    {
        return outboundAssociatedContacts;
    }
    
    /**
     * contains compares with Integer.equals, so a freshly boxed id matches an existing entry of
     * the same value; adding 7 twice leaves a single 7.
     */
    public void addOutboundAssociatedContacts(int id)
    {
        if (!outboundAssociatedContacts.contains(new Integer(id)))
            outboundAssociatedContacts.addElement(new Integer(id));
    }

    /**
     * removeElement drops the first matching id and does nothing if the id is absent.
     */
    public void removeOutboundAssociatedContacts(int id)
    {
        outboundAssociatedContacts.removeElement(new Integer(id));
    }

    public void clearOutboundAssociatedContacts()
    {
        outboundAssociatedContacts.clear();
    }

    /**
     * Linear scan by contact id that returns the first match, or null when none is connected.
     */
    public ContactConnected getContactConnected(int id)
    {
        for (int i = 0; i < connectedContacts.size(); i++)
            if (((ContactConnected)connectedContacts.elementAt(i)).getContactId() == id)
                return (ContactConnected)connectedContacts.elementAt(i);

        return null;
    }

    /**
     * No duplicate check; if two entries share an id, lookup and removal both act on the earlier
     * one.
     */
    public void addContactConnected(ContactConnected c)
    {
        connectedContacts.addElement(c);
    }

    /**
     * Removes only the first match; breaking right after removeElementAt also stops the loop from
     * running on indexes that just shifted left.
     */
    public void removeContactConnected(int id)
    {
        for (int i = 0; i < connectedContacts.size(); i++)
            if (((ContactConnected)connectedContacts.elementAt(i)).getContactId() == id)
            {
                connectedContacts.removeElementAt(i);
                break;
            }
    }

    public void incrementNumPresentedAssociatedContacts()
    {
        nPresentedAssociatedContacts++;
    }

    /**
     * At 0 the failure is logged; if the check flag is false the count still drops to -1, and if
     * it is true it stays at 0. Above 0 it simply drops by one.
     */
    public void decrementNumPresentedAssociatedContacts()
    {
        if (nPresentedAssociatedContacts <= 0) 
        { 
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Resource Stats: PresentedAssociatedContacts cannot be negative", "ResourceStats(PresentedAssociatedContacts)"} );
            if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
            {
                nPresentedAssociatedContacts--;                
            }
        }
        else
        {
            nPresentedAssociatedContacts--;
        }
    }

    public void incrementNumHandledAssociatedContacts()
    {
        nHandledAssociatedContacts++;
    }

    /**
     * Same guard as the presented variant: it logs at or below zero and lets the check flag decide
     * whether the decrement still happens.
     */
    public void decrementNumHandledAssociatedContacts()
    {
        if (nHandledAssociatedContacts <= 0) 
        {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Resource Stats: HandledAssociatedContacts cannot be negative", "ResourceStats(HandledAssociatedContacts)"} );
            if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
            {
                nHandledAssociatedContacts--;                
            }
        }
        else
        {
            nHandledAssociatedContacts--;
        }
    }

    public Vector getEsdList()
    {
        return esdList;
    }

    /**
     * Replaces the list reference itself, so later add and remove calls act on the caller's
     * Vector.
     */
    public void setEsdList(Vector esdList)
    {
        this.esdList = esdList;
    }
    
    public void addEsdToList(Integer esdId)
    {
        esdList.addElement(esdId);
    }
    
    public void removeEsdFromList(Integer esdId)
    {
        // Because esdId is an Integer, this resolves to Vector.remove(Object), which removes the
        // first equal element, not remove(int) by index.
        esdList.remove(esdId);
    }

    public int getESDID()
    {
        return esdID;
    }

    public void setESDID(int esdID)
    {
        this.esdID = esdID;
    }

    public long getLastWorkTime()
    {
        return lastWorkTime;
    }

    public void setLastWorkTime(long lastWorkTime)
    {
        this.lastWorkTime = lastWorkTime;
    }

    public void setAvgWorkDuration(long avgWorkDuration)
    {
        this.avgWorkDuration = avgWorkDuration;
    }

    /** Reset the agent counters, keeping the active and associated counts **/
    public void resetStats()
    {
        // Handled and presented restart from the associated counts rather than from zero. For
        // example, 2 handled associated contacts leave nHandledContacts at 2 after the reset.
        nHandledContacts = nHandledAssociatedContacts;
        nPresentedContacts = nPresentedAssociatedContacts;

        nCompletedContacts = 0;

        avgTalkDuration = 0L;
        longestTalkDuration = 0L;
        avgHoldDuration = 0L;
        longestHoldDuration = 0L;
        avgHandleDuration = 0L;

        nOutboundTimedOutContacts = 0L;
        // Offered, accepted and voice totals restart from their active counterparts. Timed-out,
        // rejected and closed counts have no active counterpart and go to zero.
        nOutboundOfferedContacts = nOutboundActiveOfferedContacts;
        nOutboundAcceptedContacts = nOutboundActiveAcceptedContacts;
        nOutboundVoiceContacts = nOutboundActiveVoiceContacts;

        nOutboundRejectedContacts = 0L;
        nOutboundClosedContacts = 0L;

        // Outbound averages and maxima are cleared here, but the active outbound durations are
        // kept.
        avgOutboundTalkDuration = 0L;
        avgOutboundHoldDuration = 0L;
        longestOutboundTalkDuration = 0L;
        longestOutboundHoldDuration = 0L;
    }

    /** Reset all the agent counters to zero **/
    public void hardResetStats()
    {
        // Also zeroes the active outbound counters, but leaves the associated counts, the outbound
        // completed count, connected contacts and active outbound durations as they were.
        nHandledContacts = 0L;
        nPresentedContacts = 0L;

        nCompletedContacts = 0L;

        avgTalkDuration = 0L;
        longestTalkDuration = 0L;
        avgHoldDuration = 0L;
        longestHoldDuration = 0L;
        avgHandleDuration = 0L;

        nOutboundTimedOutContacts = 0L;
        nOutboundOfferedContacts = 0L;
        nOutboundActiveOfferedContacts = 0L;
        nOutboundAcceptedContacts = 0L;
        nOutboundActiveAcceptedContacts = 0L;
        nOutboundVoiceContacts = 0L;
        nOutboundActiveVoiceContacts = 0L;

        nOutboundRejectedContacts = 0L;
        nOutboundClosedContacts = 0L;

        avgOutboundTalkDuration = 0L;
        avgOutboundHoldDuration = 0L;
        longestOutboundTalkDuration = 0L;
        longestOutboundHoldDuration = 0L;
    }

    /** Overwrite number of handled contacts in memory **/
    public void overwriteNumHandledContacts(long n)
    {
        // Writes the field without pushing anything to remote clients, unlike the increment and
        // decrement methods.
        nHandledContacts = n;
    }

    /** Overwrite number of presented contacts in memory **/
    public void overwriteNumPresentedContacts(long n)
    {    
        nPresentedContacts = n;
    }

    /** Overwrite number of completed contacts in memory **/
    public void overwriteNumCompletedContacts(long n)
    {    
        nCompletedContacts = n;
    }

    /** Overwrite average talk duration in memory **/
    public void overwriteAvgTalkDuration(long average)
    {
        avgTalkDuration = average;
    }

    /** Overwrite longest talk duration in memory **/
    public void overwriteLongestTalkDuration(long duration)
    {
        longestTalkDuration = duration;
    }
    
    /** Overwrite average hold duration in memory **/
    public void overwriteAvgHoldDuration(long d)
    {
        avgHoldDuration = d;
    }
    
    /** Overwrite longest hold duration in memory **/
    public void overwriteLongestHoldDuration(long d)
    {
        longestHoldDuration = d;
    }

    public boolean getIsOutboundPresented() {
        return isOutboundPresented;
    }

    /**
     * @param isOutboundPresented The isOutboundPresented to set.
     */
    public void setIsOutboundPresented(boolean isOutboundPresented) {
        this.isOutboundPresented = isOutboundPresented;
    }

    /**
     * Also increments the active accepted counter, so one accepted contact raises both totals by
     * one.
     */
    public void incrementNumOutboundAcceptedContacts()
    {
        nOutboundAcceptedContacts++;
        incrementNumOutboundActiveAcceptedContacts();
    }

    public void incrementNumOutboundActiveAcceptedContacts()
    {
        nOutboundActiveAcceptedContacts++;
    }

    public void decrementNumOutboundActiveAcceptedContacts()
    {
        decrementNumOutboundActiveAcceptedContacts(1);
    }

    /**
     * For example, with the active count at 1 and decrementBy at 3, 1-3=-2 fails the check and is
     * logged. If the flag is false the count becomes -2; if it is true it stays at 1.
     */
    public void decrementNumOutboundActiveAcceptedContacts(int decrementBy)
    {
        if((nOutboundActiveAcceptedContacts - decrementBy) < 0)
        {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Resource Stats: NumOutboundActiveAcceptedContacts cannot be negative", "ResourceStats(NumOutboundActiveAcceptedContacts)"} );
            if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
            {
                nOutboundActiveAcceptedContacts -= decrementBy;
            }
        }
        else
        {
            nOutboundActiveAcceptedContacts -= decrementBy;
        }
    }

    /**
     * Lowers only the cumulative counter; the active accepted counter is left unchanged.
     */
    public void decrementNumOutboundAcceptedContacts()
    {                
       if(nOutboundAcceptedContacts <= 0)
       {
           Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
           rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Resource Stats: NumOutboundAcceptedContacts cannot be negative", "ResourceStats(NumOutboundAcceptedContacts)"} );
           if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
           {
               nOutboundAcceptedContacts--;
           }          
       } 
       else
       {
           nOutboundAcceptedContacts--;
       }
            
    }

    public void incrementNumOutboundVoiceContacts()
    {
        nOutboundVoiceContacts++;
        incrementNumOutboundActiveVoiceContacts();
    }

    /**
     * Unlike the accepted variant, an applied decrement also lowers the active voice counter,
     * which runs its own floor check. When the flag blocks the change, neither counter moves.
     */
    public void decrementNumOutboundVoiceContacts()
    {
      if(nOutboundVoiceContacts <= 0)
      {
          Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
          rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Resource Stats: NumOutboundVoiceContacts cannot be negative", "ResourceStats(NumOutboundVoiceContacts)"} );
          if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
          {
              nOutboundVoiceContacts--;
            decrementNumOutboundActiveVoiceContacts();
          }
      }
      else
      {
          nOutboundVoiceContacts--;
          decrementNumOutboundActiveVoiceContacts();
      }
      
    }

    public void incrementNumOutboundActiveVoiceContacts()
    {
        nOutboundActiveVoiceContacts++;
    }

    public void decrementNumOutboundActiveVoiceContacts()
    {
        decrementNumOutboundActiveVoiceContacts(1);
    }

    /**
     * The guard checks the result, so a single call with a large decrementBy is logged just once.
     */
    public void decrementNumOutboundActiveVoiceContacts(int decrementBy)
    {        
       if(nOutboundActiveVoiceContacts - decrementBy < 0)
       {        
           Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
           rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Resource Stats: NumOutboundActiveVoiceContacts cannot be negative", "ResourceStats(NumOutboundActiveVoiceContacts)"} );
           if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
           {
               nOutboundActiveVoiceContacts -= decrementBy;
           }               
       }
       else
       {
        nOutboundActiveVoiceContacts -= decrementBy;
       }
    }

    /**
     * Raises both the cumulative and the active offered counts by one.
     */
    public void incrementNumOutboundOfferedContacts()
    {
        nOutboundOfferedContacts++;
        incrementNumOutboundActiveOfferedContacts();
    }

    public void incrementNumOutboundActiveOfferedContacts()
    {
        nOutboundActiveOfferedContacts++;
    }

    public void decrementNumOutboundActiveOfferedContacts()
    {
        decrementNumOutboundActiveOfferedContacts(1);
    }

    /**
     * Same guarded pattern as the other active counters: a negative result is logged, and the
     * check flag decides whether it is applied.
     */
    public void decrementNumOutboundActiveOfferedContacts(int decrementBy)
    {
        if(nOutboundActiveOfferedContacts - decrementBy < 0)
        {        
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Resource Stats: NumOutboundActiveOfferedContacts cannot be negative", "ResourceStats(NumOutboundActiveOfferedContacts)"} );
            if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag())
            {
                nOutboundActiveOfferedContacts-=decrementBy;
            }        
        }
        else
        {
            nOutboundActiveOfferedContacts-=decrementBy;        
        }
    }

    /**
     * Timed-out, rejected and closed counts only grow here, and both resets set them to zero.
     */
    public void incrementNumOutboundTimedOutContacts()
    {
        nOutboundTimedOutContacts++;
    }

    public void incrementNumOutboundRejectedContacts()
    {
        nOutboundRejectedContacts++;
    }

    public void incrementNumOutboundClosedContacts()
    {
        nOutboundClosedContacts++;
    }

    /**
     * Overrides the base accessor to return this class's own field, which is set only through
     * setActiveOutboundTalkDuration.
     */
    @Override
    public long getActiveOutboundTalkDuration()
    {
        return activeOutboundTalkDuration;
    }

    @Override
    public void setActiveOutboundTalkDuration(long talkDuration)
    {
        activeOutboundTalkDuration = talkDuration;
    }
    
    /**
     * Backed by this class's own field and, like the talk duration, untouched by either reset.
     */
    @Override
    public long getActiveOutboundHoldDuration()
    {
        return activeOutboundHoldDuration;
    }

    @Override
    public void setActiveOutboundHoldDuration(long holdDuration)
    {
        activeOutboundHoldDuration = holdDuration;
    }

}
