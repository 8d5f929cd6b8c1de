package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactFailedEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactTransformedEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundCampaignAddedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignDeletedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignModifiedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignStartedEvent;
import com.cisco.wf.subsystems.events.OutboundCampaignStoppedEvent;
import com.cisco.wf.subsystems.events.OutboundEvent;
import com.cisco.wf.subsystems.events.OutboundFailureEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundPlaceCallReqMsg;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Handlers that change stats are synchronized on this instance, so one event is applied at a time;
 * the maps are concurrent as well, so they can be read from outside these handlers.
 */
public final class IAQRealTimeDataManager  implements Runnable,
                                                      ContactListener, EsdListener,
                                                      RsrcListener, OutboundListener,
                                                      LogLevels, LogRealTimeFailures,
                                                      Mnemonics, DataStructureMonitor
{
  
  private static Log rtdmLog = null;
  
  private OverallIAQStats overallIAQStats = new OverallIAQStats();
  
  /*
   * Map key: resource
   * Map value: ResourceIAQStats
   */
  private Map<String, ResourceIAQStats> resourceIAQMap= new ConcurrentHashMap<String, ResourceIAQStats>();

  /*
   * Map key: campaign id
   * Map value: CampaignIAQStats
   */
  private Map<Integer, CampaignIAQStats> campaignIAQTable = new ConcurrentHashMap<Integer, CampaignIAQStats>();


  /*
   * Map key: CSQ id
   * Map value: EsdIAQStats
   */
  private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>();

  /*
   * Map key: contact id
   * Map value: ContactIAQStats
   */
  private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();
  
  public void contactServiceInitiated(ContactEvent event) {}
  
  public void contactSessionChanged(ContactEvent event) {}
  public void contactRsrcRTPStarted(ContactEvent event) {} 
  public void contactRsrcRTPStopped(ContactEvent event) {}
  
  /**
   * Re-keys every stat that refers to the old contact ID so that later events carrying the new ID
   * find the same record. Any exception is logged at debug level and swallowed, which can leave
   * the tables partly updated.
   */
  public synchronized void contactTransformed(ContactEvent event)
  {
    try
    {
      ContactTransformedEvent ctEv = getProperContactEventCastClass(event, ContactTransformedEvent.class);
      Contact c = ctEv.getContact();
      if (isOBContactEvent(event))
      {
        rtdmLog.debug("Ignoring outbound contactTransformed - contact: " + c.getICDContactID() + " Contact Type:" + 
                               getContactClass(event.getContactType()) + " because this contact event is not applicable for Outbound.");
        return;
      }

      int newContactId = ctEv.getCallEventData().getNewContactId();
      int oldContactId = ctEv.getCallEventData().getOldContactId();
      rtdmLog.debug("contactTransformed - new contact: " + newContactId + ", old contact: " + oldContactId);
      // The stats object is removed under the old ID and re-added under the new one, so the
      // contact keeps its accumulated counts; an unknown old ID leaves every table untouched.
      ContactIAQStats obj = (ContactIAQStats) contactIAQTable.remove(Integer.valueOf(oldContactId));
      if (obj != null)
      {
        rtdmLog.debug("contactTransformed - new contact: " + newContactId + "added, old contact: " + oldContactId + " removed");
        contactIAQTable.put(newContactId, obj);
        ContactIAQStats oldIAQStats = obj;
        oldIAQStats.setContactId(newContactId);
        
        Vector contactedEsds = oldIAQStats.getContactedEsds();
        EsdIAQStats eIAQStats = null;
        int esdId = 0;
        for (int i=0; i < contactedEsds.size(); i++)
        {
          esdId = ((EsdContacted)contactedEsds.elementAt(i)).getEsdId();
          eIAQStats = (EsdIAQStats) esdIAQTable.get(esdId);
          rtdmLog.debug("ContactTransformed calling addAssociatedContact contactId="+newContactId+",esdId="+esdId);
          eIAQStats.addAssociatedContact(newContactId);
          rtdmLog.debug("ContactTransformed calling removeAssociatedContact contactId="+oldContactId+",esdId="+esdId);
          eIAQStats.removeAssociatedContact(oldContactId);
          // Only a queued contact has a waiting entry to re-key in each CSQ; non-queued contacts
          // just swap their associated-contact ID.
          if (obj.isQueued())
          {
            eIAQStats.replaceWaitingContact(ctEv.getCallEventData().getOldContactIdStr(), ctEv.getCallEventData().getNewContactIdStr(), newContactId);
          }
          rtdmLog.debug("contactTransformed - new contact: " + newContactId + "added, old contact: " + oldContactId + " removed for CSQ:" + esdId);
        }
        
        Vector connRsrcs = oldIAQStats.getConnectedResources();
        for (int i=0; i < connRsrcs.size(); i++)
        {
          String rsrc = (String)connRsrcs.elementAt(i);
          ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap.get(rsrc);
          // The connected-contact record must be looked up by the old ID, because its ID is
          // changed in place rather than replaced.
          ContactConnected cc = rIAQStats.getContactConnected(oldContactId);
          cc.setContactId(newContactId);
        }
        // The overall waiting list is re-keyed once, after every CSQ has been handled.
        if (oldIAQStats.isQueued())
        {
          overallIAQStats.replaceWaitingContact(ctEv.getCallEventData().getOldContactIdStr(), ctEv.getCallEventData().getNewContactIdStr(), newContactId);
        }
      }
      else
      {
        rtdmLog.debug("contactTransformed - old contact: " + oldContactId + "does not exist in table");
      }
    }
    catch (Exception e)
    {
      rtdmLog.debug("contactTransformed - exception while processing event", e);
    }
  }   
  
  public void contactTransformedDisconnected(ContactEvent event) {}
  public void contactTransformedQueued(ContactEvent event) {}
  public void contactTransformedRsrcDisconnected(ContactEvent event) {}
  public void contactTransformedConnected(ContactEvent event) {}
    
  public void contactRejected(ContactEvent event) {}
  
  public void contactEnded(ContactEvent event) {}
  
  public synchronized void contactFailed(ContactEvent event) 
  {
    // Outbound contacts go to their own handler; inbound failures are only logged and change no
    // stats.
    if (isOBContactEvent(event))
    {
      outboundContactFailed(event);
      return;
    }
    
    try
    {
      ContactFailedEvent cfEv = getProperContactEventCastClass(event, ContactFailedEvent.class);
      
      Contact c = cfEv.getContact();
      int contactId = c.getICDContactID();
      
      rtdmLog.debug("Ignoring contactFailed: contactId: " + contactId);
      
    }
    catch (Exception e)
    {
      rtdmLog.debug("contactFailed - exception while processing event", e);
    }
  }
  
  public synchronized void outboundContactFailed(ContactEvent event) 
  {
    try
    {
      ContactFailedEvent cfEv = getProperContactEventCastClass(event, ContactFailedEvent.class);
      
      Contact c = cfEv.getContact();
      int contactId = c.getICDContactID();
      int contactType = cfEv.getContactType();

      /* Outbound contacts are handled as CallContacts */
      CallContact cct = (CallContact)c;
      Integer campaignId = cct.getBACampaignID();

      String campaign = null;
      CampaignIAQStats campaignIAQStats = (CampaignIAQStats)campaignIAQTable.get(campaignId);
      // A campaign missing from the table still lets the overall counters be updated; only the
      // campaign-level calls are skipped and the log shows a null name.
      if (campaignIAQStats != null)
      {
        campaign = campaignIAQStats.getCampaignName();
      }

      /* Get Contact info */
      Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
      ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
      if (cIAQStats == null)
      {
        rtdmLog.debug("Ignoring outboundContactFailed - contact: " + contactId + ", Contact Type:" + 
                               getContactClass(contactType) + ", Campaign: " + campaign + 
                               " because the contact was never presented to the resource.");
        return;
      }

      cIAQStats.setIsContactFailed(true);

      int cause = cfEv.getEventCause();
      rtdmLog.debug("outboundContactFailed - contact: " + contactId + ", Contact Type:" + 
        getContactClass(contactType) + ", Campaign: " + campaign + ", Cause: " + RIMgr.getCause(cause));

      /* 
       * Update overall and campaign stats
       */

      overallIAQStats.decrementNumOutboundActiveOfferedContacts();
      if (campaignIAQStats != null)
      {
        campaignIAQStats.decrementNumActiveOfferedContacts();
      }

      overallIAQStats.decrementNumOutboundPreviewedContacts();
      if (campaignIAQStats != null)
      {
        campaignIAQStats.decrementNumPreviewedContacts();
      }

      overallIAQStats.decrementNumOutboundActiveContacts();
      if (campaignIAQStats != null)
      {
        campaignIAQStats.decrementNumActiveContacts();
      }

      // Accepted counts are decremented only for contacts that were accepted, so unaccepted
      // failures leave them alone.
      if (cIAQStats.getIsAccepted())
      {
        if (campaignIAQStats != null)
        {
          campaignIAQStats.decrementNumActiveAcceptedContacts();
        }

        overallIAQStats.decrementNumOutboundActiveAcceptedContacts();
      }

      // Cause 6 is not counted as an invalid number
      if (cause == 6)
      {
        return;
      }

      // The flag keeps the invalid-number totals at one per contact even if a failure is reported
      // again for the same contact.
      if (!cIAQStats.getIsInvalidNumber())
      {
        cIAQStats.setIsInvalidNumber(true);
        overallIAQStats.incrementNumOutboundInvalidNumber();
        if (campaignIAQStats != null)
        {
          campaignIAQStats.incrementNumInvalidNumber();
        }
      }

      // The level check avoids building the message string when XDEBUG logging is off.
      if (rtdmLog.isEnabled(XDEBUG)) rtdmLog.debug(XDEBUG, "outboundContactFailed - contact:"+contactId+", decrementing overall and campaign number of 'active invalid' contacts");
      overallIAQStats.decrementNumOutboundActiveInvalidNumber();
      if (campaignIAQStats != null)
      {
        campaignIAQStats.decrementNumActiveInvalidNumber();
      }
    }
    catch (Exception e)
    {
      rtdmLog.debug("outboundContactFailed - exception while processing event", e);
    }
  }
  
  public void contactOriginated(ContactEvent event) {}
  
  public void outboundAllocateRsrcsResp(OutboundEvent event) {}
  
  public void outboundAllocateRsrcResp(OutboundEvent event) {}
  
  public void outboundCleanCallIDReq(OutboundEvent event) {}

  public void outboundAddCallIDReq(OutboundEvent event) {}

  public void outboundReserveRsrcsResp(OutboundEvent event) {}
  
  /**
   * Class.cast throws ClassCastException when the event is another subtype and passes null through
   * unchanged.
   */
  private <T> T getProperOutboundEventCastClass(OutboundEvent evt, Class<T> typeClass) 
  {
    return typeClass.cast(evt);
  }

  /**
   * This handler is not synchronized and has no catch block, so a cast failure or missing contact
   * propagates to the caller.
   */
  public void outboundFailureEvent(OutboundEvent event)
  {
    OutboundFailureEvent obfevt = getProperOutboundEventCastClass(event, OutboundFailureEvent.class);
    Object originalMsg = obfevt.getOriginalMsg();
    // Only failed place-call requests touch stats, and only the previewed and active counters;
    // offered and accepted counts stay unchanged.
    if (originalMsg instanceof OutboundPlaceCallReqMsg)
    {
      int errorCode = obfevt.getErrorCode();
      com.cisco.wf.subsystems.rmcm.msgs.OutboundPlaceCallReqMsg msg = 
        (com.cisco.wf.subsystems.rmcm.msgs.OutboundPlaceCallReqMsg)originalMsg;
      ICDCall icdCall = msg.getICDCall();
      Contact icdContact = ContactMgr.getRmCmContact(icdCall.getCallId().toString());
      CallContact cct = (CallContact)icdContact;
      Integer campaignId = cct.getBACampaignID();
      CampaignIAQStats campaignIAQStats = (CampaignIAQStats)campaignIAQTable.get(campaignId);
      // Stats are not updated for this one error code
      if (errorCode != -1897005055)
      {
        overallIAQStats.decrementNumOutboundPreviewedContacts();
        overallIAQStats.decrementNumOutboundActiveContacts();
        if (campaignIAQStats != null)
        {
          campaignIAQStats.decrementNumPreviewedContacts();
          campaignIAQStats.decrementNumActiveContacts();
        } 
      }
    }
  }

  public synchronized void outboundCampaignStarted(OutboundEvent event)
  {
    OutboundCampaignStartedEvent obEvent = getProperOutboundEventCastClass(event, OutboundCampaignStartedEvent.class);
    Integer campaignId = obEvent.getCampaignID();
    CampaignIAQStats campaignIAQStats = (CampaignIAQStats)campaignIAQTable.get(campaignId);
    // Events for campaigns never added are ignored without logging.
    if (campaignIAQStats != null)
    {
      rtdmLog.debug("outboundCampaignStarted - campaign id: " + 
                             campaignId.intValue() + ", Status: " + 
                             "Running");
      campaignIAQStats.setCampaignStatus("Running");
    }
  }
  
  public synchronized void outboundCampaignStopped(OutboundEvent event)
  {
    OutboundCampaignStoppedEvent obEvent = getProperOutboundEventCastClass (event, OutboundCampaignStoppedEvent.class);
    Integer campaignId = obEvent.getCampaignID();
    CampaignIAQStats campaignIAQStats = (CampaignIAQStats)campaignIAQTable.get(campaignId);
    if (campaignIAQStats != null)
    {
      rtdmLog.debug("outboundCampaignStopped - campaign id: " + 
                             campaignId.intValue() + 
                             ", campaign name: " + 
                             campaignIAQStats.getCampaignName() + 
                             ", Status: " + 
                             "Stopped");
      campaignIAQStats.setCampaignStatus("Stopped");
    }
  }
  
  public synchronized void outboundCampaignAdded(OutboundEvent event)
  {
    OutboundCampaignAddedEvent obEvent = getProperOutboundEventCastClass(event, OutboundCampaignAddedEvent.class);
    Integer campaignId = obEvent.getCampaignID();
    String campaignName = obEvent.getCampaignName();
    
    // A duplicate campaign ID is ignored, so neither the stats nor the name-to-ID map is changed
    // for it.
    if (campaignIAQTable.get(campaignId) == null)
    {
      CampaignIAQStats campaignIAQStats = new CampaignIAQStats(campaignName);
      campaignIAQTable.put(campaignId, campaignIAQStats);
      
      Map<String, Integer> campaignMap = CampaignIAQStats.getCampaignIDNameMap();
      // The map is keyed by name, so a second campaign with the same name overwrites the earlier
      // ID.
      campaignMap.put(campaignName, campaignId);
      
      rtdmLog.debug("outboundCampaignAdded - Added campaign id: " + 
                             campaignId.intValue() + ", campaign name: " + 
                             campaignName + " to the campaign table");
    }
    else
    {
      rtdmLog.debug("Ignoring outboundCampaignAdded - campaign id: " + 
                             campaignId.intValue() + ", campaign name: " + 
                              campaignName + " because the campaign already exists");
   }
  }
  
  public synchronized void outboundCampaignModified(OutboundEvent event)
  {
    OutboundCampaignModifiedEvent obEvent = getProperOutboundEventCastClass (event, OutboundCampaignModifiedEvent.class);
    Integer campaignId = obEvent.getCampaignID();
    String campaignName = obEvent.getCampaignName();

    rtdmLog.debug("Ignoring outboundCampaignModified - campaign id: " + 
                    campaignId.toString() + 
                    ", campaign name: " + 
                    campaignName);
  }
 
  public synchronized void outboundCampaignDeleted(OutboundEvent event)
  {
    OutboundCampaignDeletedEvent obEvent = getProperOutboundEventCastClass (event, OutboundCampaignDeletedEvent.class);
    Integer campaignId = obEvent.getCampaignID();
    String campaignName = obEvent.getCampaignName();

    // A deleted campaign is only flagged and stays in the table, so events for its contacts that
    // arrive later still find its stats.
    CampaignIAQStats campaignIAQStats = (CampaignIAQStats)campaignIAQTable.get(campaignId);
    if (campaignIAQStats != null)
    {
      campaignIAQStats.setIsDeleted(true);
    }
    
    rtdmLog.debug("outboundCampaignDeleted - Marked campaign id: " + 
                    campaignId.toString() + 
                    ", campaign name: " + 
                    campaignName + 
                    " as deleted");
  }
  
  /**
   * isOBContactEvent - determine if this contact event is
   * for an outbound call
   * 
   * @param event - The contact event to be checked
   * 
   * @return Boolean value - true if it is an outbound 
   * contact event, otherwise return false
   */
  private boolean isOBContactEvent(ContactEvent event)
  {
    Contact c = event.getContact();
    int contactId = c.getICDContactID();
    
    if (rtdmLog.isEnabled(DEBUG))
      rtdmLog.debug(DEBUG, "isOBContactEvent: contact: " + contactId 
                             + ", Checking ACMI CallType for event: " + event.toString());

    // Contacts that are not CallContacts are never outbound.
    if (!(c instanceof CallContact))
    {
      if (rtdmLog.isEnabled(DEBUG))
        rtdmLog.debug(DEBUG, "isOBContactEvent: contact: " + event 
                             + ", is not a CallContact.");
      return false;
    }

    CallContact cc = (CallContact)c;
    // The outbound call type alone decides the result; any value other than the four below means
    // inbound.
    int acmiCallType = cc.getOutboundCallType();
   
    if (rtdmLog.isEnabled(DEBUG))
      rtdmLog.debug(DEBUG, "isOBContactEvent: contact: " + contactId
                              + " acmi call type: " + acmiCallType);
    // ACMI call types that mark an outbound contact
    return acmiCallType == 17 || 
           acmiCallType == 18 || 
           acmiCallType == 34 ||
           acmiCallType == 35;
  }
}
