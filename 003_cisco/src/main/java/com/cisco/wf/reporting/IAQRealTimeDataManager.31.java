package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.reporting.entities.CsqStats;
import com.cisco.wf.reporting.entities.OBCampaignStats;
import com.cisco.wf.reporting.entities.ResourceStats;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcEvent;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps live queue statistics (overall, per CSQ, per resource, per campaign and per contact) and
 * answers real-time stat queries against them.
 */
public final class IAQRealTimeDataManager implements Runnable,ContactListener,EsdListener,RsrcListener,
                                                       OutboundListener,LogLevels,LogRealTimeFailures,
                                                       Mnemonics,DataStructureMonitor
{
  private static  Log  rtdmLog = null;
  /**
   * 300000 ms is 5 minutes; the long-term window below is 1800000 ms, or 30 minutes.
   */
  private static  long  shortTermDurationInMilliSecond = 300000L;
  private static  long  longTermDurationInMilliSecond  = 1800000L;

  private OverallIAQStats           overallIAQStats = new OverallIAQStats();
  private Map<String,ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String,ResourceIAQStats>();
  private Map<Integer,CampaignIAQStats> campaignIAQTable = new ConcurrentHashMap<Integer,CampaignIAQStats>();
  private Map<Integer,EsdIAQStats>      esdIAQTable = new ConcurrentHashMap<Integer,EsdIAQStats>();
  private Map<Integer,ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer,ContactIAQStats>();
  private ContactIAQStats longestCurrentlyWaitingContact = null;

  public Object getCSQStat(int statType,int csqId)
  {
    EsdIAQStats esdIAQStats = esdIAQTable.get(csqId);
    Object returnValue = null;
    if(null != esdIAQStats)
    {
      // The longest-waiting value is recomputed against the current time before it is read, so it
      // does not return a stale duration.
      if (CsqStats.valueOf(statType).equals(CsqStats.LONGEST_CURRENTLY_WAITING_DURATION)) {
        setEsdLongestCurrentlyWaiting(esdIAQStats, System.currentTimeMillis());
      }
      returnValue =  CsqStats.valueOf(statType).getValue(esdIAQStats);
      logWaitingContacts(statType, esdIAQStats); // for debug purpose
    }
    else
    {
      rtdmLog.debug(XDEBUG2,"No csq exists with the given id : "+csqId);
    }
    return returnValue;
  }

  private void logWaitingContacts(int statType,EsdIAQStats esdIAQStats)
  {
    if (CsqStats.valueOf(statType).equals(CsqStats.WAITING_CONTACTS)) {
      String waitingCtsStr = esdIAQStats.getWaitingContactsStr();
      rtdmLog.debug(XDEBUG, "CSQ Name: " + esdIAQStats.getEsdName() + " Waiting contacts: " + waitingCtsStr);
    }
  }

  public Object getCSQStat(int type, String csqName)
  {
    int csqId = getEsdId(csqName);
    // -1 means no CSQ has this name; callers get null instead of a stat.
    if(csqId==-1)
      return null;

    return getCSQStat(type,csqId);
  }

  public Object getCSQStat(CsqStats statType,int csqId)
  {
    return getCSQStat(statType.getIdentifier(),csqId);
  }

  public Object getCSQStat(CsqStats statType,String csqName)
  {
    return getCSQStat(statType.getIdentifier(),csqName);
  }

  /**
   * Each element of type must be an Integer stat id; results come back in the same order.
   */
  public synchronized Vector<Object> getCSQStat(Vector type,String csqName)
  {
    int csqId = getEsdId(csqName);
    if(csqId==-1)
      return null;

    Vector<Object> obj = new Vector<Object>();
    for( int i = 0 ; i < type.size() ; i++)
    {
      obj.add(getCSQStat(((Integer)type.elementAt(i)).intValue(),csqName));
    }
    return obj;
  }

  public Object getCampaignStat(OBCampaignStats statType,String name)
  {
    Map<String,Integer> campaignMap = CampaignIAQStats.getCampaignIDNameMap();
    Integer campaignId = campaignMap.get(name);
    // A name missing from the id map yields null here, because ConcurrentHashMap.get(null) would
    // throw.
    CampaignIAQStats cIAQStats = (campaignId == null) ? null : campaignIAQTable.get(campaignId);
    Object returnValue = null;
    //check if campaign doesnt exist or campaign is deleted
    if(null != cIAQStats && !cIAQStats.isDeleted())
    {
      returnValue = statType.getValue(cIAQStats);
    }
    else
    {
      rtdmLog.debug(XDEBUG2,"Campaign with the given name never existed or is deleted : "+name);
    }
    return returnValue;
  }


  public Object getResourceStat(ResourceStats statType,String rsrcId)
  {
    ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcId);
    Object returnValue = null;
    if(rIAQStats != null)
    {
      if(statType.equals(ResourceStats.DURATION_IN_STATE))
      {
        // Locking the resource entry makes the duration written and the value read come from the
        // same update.
        synchronized(rIAQStats)
        {
          rIAQStats.setDurationInState(System.currentTimeMillis()-rIAQStats.getTimeChangedState());
          returnValue = statType.getValue(rIAQStats);
        }
      }
      else
      {
        returnValue = statType.getValue(rIAQStats);
      }
      logCsqList(statType,rIAQStats,returnValue);
    }
    else
    {
      rtdmLog.debug(XDEBUG2,"No resource exists with the given name : "+rsrcId);
    }

    return returnValue;
  }

  private void logCsqList(ResourceStats statType,ResourceIAQStats rIAQStats,Object returnValue)
  {
    if (statType.equals(ResourceStats.CSQ_LIST)) {
        String esdListStr = getEsdListStr(returnValue);
        rtdmLog.debug(XDEBUG, "Rsrc ID: " + rIAQStats.getResourceId() + ", CSQs: " + esdListStr);
    }
  }

  private String getEsdListStr(Object obj)
  {
    StringBuffer  strBuf  = new StringBuffer();
    Vector        v       = (Vector)obj;
    Enumeration   e       = v.elements();
    while (e.hasMoreElements()) {
      // Each id in the vector must have an entry in esdIAQTable.
      Integer csq = (Integer)e.nextElement();
      String csqName = esdIAQTable.get(csq).getEsdName();
      strBuf.append(csqName).append(" ");
    }
    return strBuf.toString();
  }

  public synchronized void rsrcsReserved(RsrcEvent event) { }
  /**
   * Folds a cleared contact into the overall and per-CSQ totals and drops it from contactIAQTable.
   * Returns false if the contact cannot be found or an exception occurs.
   */
  public synchronized boolean contactCleared(String contactIdStr, long currentTime)
  {
    rtdmLog.debug("contactCleared - contact: " + contactIdStr);
    Hashtable waitingContacts = overallIAQStats.getWaitingContacts();
    int contactId = 0;
    MismatchCounter mc = (MismatchCounter)waitingContacts.get(contactIdStr);
    // If the contact is not in the overall waiting table, each CSQ's waiting table is searched
    // instead.
    if(mc==null) {
      for(EsdIAQStats eIAQStats : esdIAQTable.values())
      {
        if(eIAQStats.getWaitingContacts().containsKey(contactIdStr))
        {
          mc = (MismatchCounter)eIAQStats.getWaitingContacts().get(contactIdStr);
          if(mc != null)
          {
            contactId = mc.getContactId();
            break;
          }
        }
      }
    } else
    {
      contactId = mc.getContactId();
    }

    // A contactId of 0 means no waiting entry matched the string id.
    if(contactId == 0) {
      rtdmLog.debug("ContactCleared - Could not find intId for contact: " + contactIdStr + " returning without clearing");
      return false;
    }

    ContactIAQStats cIAQStats = contactIAQTable.get( contactId );

    if( cIAQStats == null )
    {
      rtdmLog.debug("ContactCleared - ContactIAQStats is null!, Nothing can be done for this contact.");
      return false;
    }

    // A contact with consult/conference data clears its consult contacts
    // instead of updating the counts itself
    Vector consultConfData = cIAQStats.getConfToRPData();
    if(consultConfData.size() == 0)
    {
      rtdmLog.debug("contactCleared - Contact: " + contactId + " ConfToRPData size is 0");
      // Any exception in this block is caught below and returns false, leaving the contact in
      // contactIAQTable.
      try
      {
        cIAQStats.setIsDisconnected(true);
        // The completed count is incremented first, so z below already includes this contact.
        overallIAQStats.incrementNumCompletedContacts();
        overallIAQStats.decrementNumWaitingContacts(contactIdStr);
        overallIAQStats.incrementNumAbandonedContacts();
        long x = overallIAQStats.getAvgWaitDuration();
        long y = currentTime - cIAQStats.getTimeCreated();
        long z = overallIAQStats.getNumCompletedContacts();
        // This is a running mean: avg - (avg - sample) / count. For example, avg 100, sample 40
        // and count 4 give 100 - 60/4 = 85. The division is integer division, so fractions are
        // dropped.
        overallIAQStats.setAvgWaitDuration((z==0) ? y : (x - (x - y)/z));
        long lngst = overallIAQStats.getLongestWaitDuration();
        overallIAQStats.setLongestWaitDuration((y>lngst) ? y : lngst);
    
        // check if we need to recalulate the longest currently waiting contact
        if (longestCurrentlyWaitingContact == cIAQStats) {
          ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(cIAQStats);
          longestCurrentlyWaitingContact = lcwc;
          if (lcwc == null) {
            rtdmLog.debug("ContactCleared - setting longest currently waiting ct: " + lcwc);
          }
          else {
            rtdmLog.debug("ContactCleared - setting longest currently waiting ct: " + lcwc.getContactId());
          }
        }
        
        if(cIAQStats.getIsHandled())
        {
          long talkDuration = cIAQStats.getTalkDuration();
          if(cIAQStats.getTalkingResources().size() > 0)
          {
            // If resources are still talking, the time since the last talk start is added to the
            // stored talk duration.
            talkDuration += (currentTime - cIAQStats.getLastTalkTime());
          }
          x = overallIAQStats.getAvgTalkDuration();
          y = talkDuration ;
          z = overallIAQStats.getNumCompletedHandledContacts();
          overallIAQStats.setAvgTalkDuration((z==0) ? y : (x - (x - y)/z));
          lngst = overallIAQStats.getLongestTalkDuration();
          overallIAQStats.setLongestTalkDuration((y>lngst) ? y : lngst);
        }
        if( cIAQStats.getIsPresented() ) {
          Vector resourcesPresented = cIAQStats.getResourcesPresented();
          for( int i = 0; i < resourcesPresented.size(); i++ ) {
            String resourcePresented = (String)resourcesPresented.elementAt(i);
            ResourceIAQStats rIAQStats = resourceIAQMap.get(resourcePresented);
            // Every presented resource must have an entry in resourceIAQMap.
            rIAQStats.decrementNumPresentedAssociatedContacts();
          }
        }
        // Presented state is reset only after the per-resource counts have been decremented.
        cIAQStats.setIsPresented(false);
        cIAQStats.getResourcesPresented().setSize( 0 );
        Vector contactedEsds = cIAQStats.getContactedEsds();
    
        for( int i = 0; i < contactedEsds.size(); i++ ) {
          EsdContacted esdCt = (EsdContacted)contactedEsds.elementAt(i);
          EsdIAQStats eIAQStats = esdIAQTable.get(esdCt.getEsdId());
          if (eIAQStats != null) {
            rtdmLog.debug("contactCleared removeAssociatedContact contactId="+contactId
                          +",esdID="+esdCt.getEsdId());
            eIAQStats.removeAssociatedContact(contactId);
          }
        }
    
        cIAQStats.setIsDequeuedAll(true);
    
        contactedEsds = cIAQStats.getContactedEsds();
        Enumeration e = contactedEsds.elements();
        while( e.hasMoreElements() )
        {
          EsdContacted esdContacted = (EsdContacted)e.nextElement();
          // Entries flagged not to act on events are skipped and keep their queued state.
          if(esdContacted != null && esdContacted.getActOnEvents() == false )
          {
            continue;
          }
    
          int esdId = esdContacted.getEsdId();
          EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
          eIAQStats.decrementNumWaitingContacts(contactIdStr);
          eIAQStats.setWaitingEndTime(contactIdStr,currentTime);
          publishAgentCSQStatistics(eIAQStats);
          if (rtdmLog.isEnabled(XDEBUG)) {
            rtdmLog.debug(XDEBUG, "Contact cleared setWatingEndTime for ct:" + contactIdStr + " csq:" + esdId);
          }

          eIAQStats.incrementNumAbandonedContacts();
          eIAQStats.setCallAbandonedTime(contactId,currentTime);
         
          // Adds the wait since this CSQ last queued the contact to its total before the running
          // mean below uses it.
          esdContacted.increaseTimeWaiting(currentTime - esdContacted.getLastTimeWaited());
          esdContacted.setIsQueued(false);
    
          // Incremented before the average so that z counts this contact.
          eIAQStats.incrementNumCompletedContacts();
          eIAQStats.removeAssociatedContact(contactId);
    
          x = eIAQStats.getAvgWaitDuration();
          y = esdContacted.getTimeWaiting();
          z = eIAQStats.getNumCompletedContacts();
          eIAQStats.setAvgWaitDuration((z==0) ? y : (x - (x - y)/z));
          lngst = eIAQStats.getLongestWaitDuration();
          eIAQStats.setLongestWaitDuration((y>lngst) ? y : lngst);
        }
      }
      catch( Exception e )
      {
        rtdmLog.debug("ContactCleared - Exception: " + e.getMessage());
        return false;
      }
      rtdmLog.debug("ContactCleared - contact: " + contactId + " removing contact from table");
      contactIAQTable.remove(contactId);
      return true;
    }
    else
    {
      boolean result = false;
      // Each consult contact is cleared recursively. The method returns the result for the last
      // consult contact, and the original contact is removed only if it is already marked
      // disconnected.
      for(int i = 0; i < consultConfData.size(); i++)
      {
        ConfToRPData cdata = (ConfToRPData)(consultConfData.get(i));
        String consultIdStr = cdata.getConsultCt().getICDContactIDStr();
        rtdmLog.debug("Manually posting ContactCleared - Orig. Contact: "+contactId+" for Consult Contact: "+consultIdStr);
        result = contactCleared(consultIdStr,currentTime);
        if(cIAQStats.getIsDisconnected())
        {
          rtdmLog.debug("ContactCleared - removing contact: " + contactId + " from table");
          contactIAQTable.remove(contactId);
        }
      }
      return result;
    }
  }
  public void outboundAddContactEvent(OutboundEvent event) { }
  public void outboundAgentAnsweredEvent(OutboundEvent event) { }

  public void outboundAgentRNAEvent(OutboundEvent event) { }

  public void outboundAgentRingingEvent(OutboundEvent event) { }

  public static long getLowThresholdTime()
  {
     return shortTermDurationInMilliSecond;
  }

  public static long getHighThresholdTime()
 {
    return longTermDurationInMilliSecond;
 }

  public void publishAgentCSQStatsForCSQ(int esdId) {
    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
    publishAgentCSQStatistics(eIAQStats);
  }

}
