package com.cisco.wf.reporting;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Real time data manager; every method touching its tables is synchronized on this instance, so
 * event callbacks update counters one at a time.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener,
                                            EsdListener, RsrcListener, OutboundListener,
                                            LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor
{
  // Log instance of the real time data manager.
  private static Log rtdmLog = Log.getLog("ICD_RTDM");
  // Overall stats data; every access must occur in synchronized context.
  private OverallIAQStats overallIAQStats =  new OverallIAQStats();
  // Resource stats data indexed by resourceId.
  // Every access to this table must occur in synchronized context.
  private Hashtable resourceIAQTable = new Hashtable();
  // Campaign stats data indexed by campaignId.
  // Every access must occur in synchronized context.
  private Hashtable campaignIAQTable = new Hashtable();
  // ESD stats data indexed by ESD id.
  // Every access must occur in synchronized context.
  private Hashtable esdIAQTable = new Hashtable();  
  /**
   * Keyed by Integer contact id; entries are removed on outbound disconnect even for contacts
   * unknown to the contact table.
   */
  private Hashtable contactNONIAQTable = new Hashtable();    
  // The contact that has currently been waiting the longest.
  private ContactIAQStats longestCurrentlyWaitingContact = null;
  
  /**
   * Handles the disconnection of an outbound contact.
   * 
   * @param contactId              The ContactId 
   * @param contactType            The ContactType 
   * @param contactIdStr           The CONAPI ContactId 
   * @param isHandled              Whether the contact was handled
   * @param currentTime            Time contact ended
   * @param campaignId             Campaign Id
   * @param processConsultEv       Whether to process a conference consult contact to a RP
   */ 
  private synchronized void outboundContactDisconnected (
    int contactId, int contactType, String contactIdStr,
    boolean isHandled, long currentTime, int campaignId, boolean processConsultEv)
  {
    rtdmLog.debug("outboundContactDisconnected - contact: " + contactId +
      " Contact Type:" + getContactClass(contactType));

    // Contact table is taken from CampaignIAQStats, not held by this class; removals here affect
    // every user of that table.
    Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();
    // only contact types 0, 5 and 1 apply here
    if ((contactType != 0) && (contactType != 5) && (contactType != 1)) {
        rtdmLog.debug("Ignoring outboundContactDisconnected - contact: " + contactId +
          " Contact Type:" + getContactClass(contactType) +
          " because contact type is not applicable");
        return;
    }

    ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));

    if ( cIAQStats != null && cIAQStats.getIgnoreContactDisconnectedRetain() ) {
            rtdmLog.debug("Ignoring contactDisconnected - contact: " + contactId +
              " Contact Type:" + getContactClass(contactType) + " because ignoreContactDisconnectedRetain is set" );
            // One-shot flag: it is cleared here, so the next disconnect for this contact is
            // processed normally.
            cIAQStats.setIgnoreContactDisconnectedRetain(false);
            return;
    }

    rtdmLog.debug("ContactDisconnected - contact: " + contactId + " removing contact from contactNONIAQTable table" );
    // Purged before the null check, so a contact missing from the contact table still leaves
    // contactNONIAQTable.
    contactNONIAQTable.remove(new Integer(contactId));
    if (cIAQStats == null) {
      rtdmLog.debug("Ignoring outboundContactDisconnected - contact: " + contactId +
        " since contact does not exist in contact table");
      return;
    }
    
    // Type 1 contacts are dropped from the table with no stats update.
    if (contactType == 1){
      rtdmLog.debug("outboundContactDisconnected - contact: " + contactId +
        " removing non-ICD contact from table");
      contactIAQTable.remove(new Integer(contactId));
      return;
    }
      
    rtdmLog.debug("outboundContactDisconnected - contact: " + contactId
      + " Contact Type:" + getContactClass(contactType)
      + " isHandled: " + cIAQStats.getIsHandled()
      + " esds size: " + cIAQStats.getContactedEsds().size()
      + " wasQueued: " + cIAQStats.getWasQueued()
          + " processConsultEv:" +  processConsultEv
      );

    if ( cIAQStats.getIsConfToRPContact() &&  !processConsultEv ) {
                rtdmLog.debug("Ignoring outboundContactDisconnected - contact: " + contactId +
                " since it is conf. consult contact to a RP");
	// Returns before the disconnected flag is set, so a later call with processConsultEv true
	// still handles this contact fully.
	return;
    }
    // Set disconnected flag.
    cIAQStats.setIsDisconnected( true );
   
    // Checked only after the disconnected flag is set, so an ignored contact is still marked
    // disconnected before removal.
    if ( cIAQStats.getIgnoreContactDisconnected() )
      {
        rtdmLog.debug("Ignoring contactDisconnected - contact: " + contactId + " removed from table");
        contactIAQTable.remove(new Integer(contactId));
        return;
      }
    if ( (contactType  == 0) && cIAQStats.isDummyContact()) {
      rtdmLog.debug("outboundContactDisconnected - contact: " + contactId +
                    " is a dummy contact, just remove from table");
      contactIAQTable.remove(new Integer(contactId));
    } else if (contactType == 0) {
      if (cIAQStats.getIsTranfToRPContact() || cIAQStats.getIsConfToRPContact()) {
	  // Transferred or conferenced contacts leave the overall and campaign outbound counters
	  // unchanged.
	  rtdmLog.debug("Not updating outbound overall and campaign stats because call was either xferred or conferenced to RP");
      } else {
	  // Stats of the contact's campaign; may be null.
	  CampaignIAQStats campaignIAQStats = 
	      (CampaignIAQStats)campaignIAQTable.get(new Integer(campaignId));
	  if (cIAQStats.getIsConnected()) {
	      // If the contact has failed, the number of active contacts was already
	      // decremented when the contactFailed event was processed.
	      if (!cIAQStats.getIsContactFailed()) {
		  rtdmLog.debug("outboundContactDisconnected - contact: " + contactId 
			+ ", decrement the number of active contacts for the overall and campaign reports");
		  overallIAQStats.decrementNumOutboundActiveContacts();
		  // Missing campaign stats skip only the campaign update; overall counters still change.
		  if( campaignIAQStats != null ){
			  campaignIAQStats.decrementNumActiveContacts();
		  }
	      }
	      else {
		  rtdmLog.debug("outboundContactDisconnected - contact: " + contactId 
			+ ", The number of active contacts for the overall and campaign reports has already been decremented when contactFailed event was processed. Thus skipping the same now.");
	      }
	      
	      rtdmLog.debug("outboundContactDisconnected - contact: " + contactId 
		    + ", decrement the number of connected contacts for the overall and campaign reports");
	      overallIAQStats.decrementNumOutboundConnectedContacts();
	      if( campaignIAQStats != null ){
		  campaignIAQStats.decrementNumConnectedContacts();
	      }
	  } else {
	      if (rtdmLog.isEnabled(DEBUG)) {
		  rtdmLog.debug("outboundContactDisconnected - contact: " + contactId 
				+ " was never connected to a resource");
	      }
	      // Accepted contact dropped by the agent while ringing at the customer.
	      if( (!cIAQStats.getIsContactFailed()) && cIAQStats.getIsAccepted()){
		  rtdmLog.debug("outboundContactDisconnected - contact: " + contactId +
		  " was dropped by the agent while ringing at the customer.");
		  //campaign stats
		  if( campaignIAQStats != null ){
			  // Reverses an earlier accept: previewed and active counts drop, and unless the
			  // number was invalid or reclassified the accept is moved to rejected.
			  campaignIAQStats.decrementNumPreviewedContacts();
		  }
		  //overall stats 
		  overallIAQStats.decrementNumOutboundPreviewedContacts();
		  
		  //campaign stats
		  if( campaignIAQStats != null ){
			  campaignIAQStats.decrementNumActiveContacts();
		  }
		  //overall stats 
		  overallIAQStats.decrementNumOutboundActiveContacts();
		  
		  // Do not update the accepted and rejected counts if the contact
		  // had an invalid number or was reclassified
		  if (!cIAQStats.getIsInvalidNumber() && !cIAQStats.getIsReclassified()){
		      //campaign stats
		      if( campaignIAQStats != null ){
			  campaignIAQStats.incrementNumRejectedContacts();
		      }
		      //overall stats 
		      overallIAQStats.incrementNumOutboundRejectedContacts();
		      
		      //campaign stats
		      if( campaignIAQStats != null ){
			  campaignIAQStats.decrementNumAcceptedContacts();
		      }
		      //overall stats
		      overallIAQStats.decrementNumOutboundAcceptedContacts();
		  }
		  else {
		      rtdmLog.debug("outboundContactDisconnected - contact: " + contactId +
	                  " Reclassified before dropped by the agent while ringing at the customer.");    
		  }
		  
	      }
	      
	  }
      }
      Vector rsrsContacted = cIAQStats.getContactedResources();
      // The loop walks a copy of the vector, so changes made to the vector during
      // updateOutboundStats do not alter which resources are visited.
      String[] rsrcsContactedStr = new String[rsrsContacted.size()];
      rsrsContacted.copyInto(rsrcsContactedStr);
      // print resources contacted
      if (rtdmLog.isEnabled(XDEBUG)) {
        StringBuffer agentIds = new StringBuffer();
        Enumeration ag = rsrsContacted.elements();
        while (ag.hasMoreElements()) {
         String agentId = (String)ag.nextElement();
         agentIds.append(agentId).append(" ");
        }
        rtdmLog.debug (XDEBUG, "contact:"
                         + contactId
                         + ", contacted agents: "
                         + agentIds);
      }
      for (int i = 0; i < rsrcsContactedStr.length; i++) {
        String resourceId = rsrcsContactedStr[i];
        ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(resourceId);
        if (rIAQStats == null)  {
          rtdmLog.debug("Ignoring outboundContactDisconnected - contact: " + contactId +
            " for resource: " + resourceId + " Contact Type:" + getContactClass(contactType) +
            " because the resource no longer exists.");
        } else {
          // Allocate single resource contact id vector
          Vector obContact = new Vector();
          obContact.addElement(new Integer(contactId));
          if (rtdmLog.isEnabled(DEBUG)) {
            rtdmLog.debug("outboundContactDisconnected - calling updateOutboundStats for working resource: " + resourceId);
          }
          // Each resource gets a one-element vector holding only this contact id.
          updateOutboundStats(rIAQStats, obContact);
        }
      }
      // Completion stats apply only to contacts that reached an ESD or have a handling agent;
      // other type 0 contacts stay in the table untouched.
      if( !cIAQStats.getContactedEsds().isEmpty() 
          || cIAQStats.getAgentHandling() != null )
      {
        if(rtdmLog.isEnabled(XDEBUG))
        {
          rtdmLog.debug (XDEBUG,"outboundContactDisconnected: contact: " 
                           + contactId 
                           + " was xfer/conf to a RP");
        }
        // Incremented before the averages below so their divisor includes this contact and is
        // never zero here.
        overallIAQStats.incrementNumCompletedContacts();
        if ( !cIAQStats.getIsHandled() ) {
          if(rtdmLog.isEnabled(XDEBUG))
          {
          rtdmLog.debug (XDEBUG,"outboundContactDisconnected: Decrement overall num waiting for ct: " 
                           + contactId
                           + " isHandled?: "
                           + isHandled);
          }
	  // Waiting count drops only for contacts not yet handled; handled ones left the waiting count
	  // earlier.
	  overallIAQStats.decrementNumWaitingContacts( contactIdStr );

          if ( isHandled ) {
            overallIAQStats.incrementNumHandledContacts();
            overallIAQStats.incrementNumCompletedHandledContacts();
          } else {
            overallIAQStats.incrementNumAbandonedContacts();
          }
          long x,y,z,lngst;
          x=overallIAQStats.getAvgWaitDuration();
          y=currentTime - cIAQStats.getTimeCreated();
          z=overallIAQStats.getNumCompletedContacts();
          // Calculate average wait duration without multiplications (to prevent overflow)
          overallIAQStats.setAvgWaitDuration ( z == 0 ? y : (x - (x - y) / z) );
          // Calculate longest wait duration...
          lngst=overallIAQStats.getLongestWaitDuration();
          overallIAQStats.setLongestWaitDuration ( y>lngst ? y : lngst);
          
          // Identity check; when the departing contact held the longest-wait slot, the slot is
          // recomputed excluding it, and may become null.
          if ( longestCurrentlyWaitingContact == cIAQStats ) {
            //Contact disconnected was the longest currently waiting.
            //Scan list to get the new one.
            ContactIAQStats lcwc = findLongestCurrentlyWaitingContact( cIAQStats );
            longestCurrentlyWaitingContact = lcwc;
            if (lcwc == null)
              rtdmLog.debug("outboundContactDisconnected, setting longest currently waiting ct:" + null );
            else 
              rtdmLog.debug("outboundContactDisconnected, setting longest currently waiting ct:" + lcwc.getContactId() );
          }
        } else {
          overallIAQStats.incrementNumCompletedHandledContacts ();
          long x,y,z,lngst;
          x=overallIAQStats.getAvgWaitDuration();
          // Handled contacts wait only until connect time, not until disconnect.
          y=(cIAQStats.getTimeConnected()-cIAQStats.getTimeCreated());
          z=overallIAQStats.getNumCompletedContacts();
          // Calculate average wait duration without multiplications (to prevent overflow)
          overallIAQStats.setAvgWaitDuration ( z == 0 ? y : (x - (x - y) / z) );
          // Calculate longest wait duration...
          lngst=overallIAQStats.getLongestWaitDuration();
          overallIAQStats.setLongestWaitDuration ( y>lngst ? y : lngst);
          if(rtdmLog.isEnabled(XDEBUG))
          {
          rtdmLog.debug (XDEBUG,"outboundContactDisconnected: contact: " 
                           + contactId 
                           + " disconnected, isConfToRPContact? "
                           + cIAQStats.getIsConfToRPContact()
                           + ", isOutboundQueued? "
                           + cIAQStats.getIsOutboundQueued());
          }
          long talkDuration = cIAQStats.getTalkDuration();
          // A contact still talking has an open segment not yet in getTalkDuration; e.g. stored
          // 30000, last talk start 1000, now 6000 gives 35000.
          if ( cIAQStats.getTalkingResources().size() > 0 ) {
            talkDuration +=(currentTime - cIAQStats.getLastTalkTime());
          }
          x=overallIAQStats.getAvgTalkDuration();
          y=talkDuration;
          // Divisor is the completed-handled count, incremented above on both paths, so this
          // contact is already included.
          z=overallIAQStats.getNumCompletedHandledContacts();
          // Calculate average talk duration without multiplications (to prevent overflow)
          overallIAQStats.setAvgTalkDuration ( z == 0 ? y : (x - (x - y) / z) );
          
          // Calculate longest talk duration...
          lngst=overallIAQStats.getLongestTalkDuration();
          overallIAQStats.setLongestTalkDuration ( y>lngst ? y : lngst);
          
        }
        // the contact should not be presented
        // any more to avoid future presents by this notification path
        cIAQStats.setIsPresented( false );
        // Emptying the presented list together with clearing the flag keeps the contact from being
        // offered to resources again.
        cIAQStats.getResourcesPresented().setSize( 0 );
        // Only logs; the contact is left in the table in this case as in others.
        if (cIAQStats.getIsDequeuedAll() && !cIAQStats.getWasQueued()) {
          rtdmLog.debug("outboundContactDisconnected - contact: " + contactId + " not removed from table");
        }
        
	// Only conference c2 calls are removed here; other contacts reaching this block stay in the
	// contact table.
	if( cIAQStats.isOutboundConfRPc2Call() )
	{
          contactIAQTable.remove(new Integer(contactId));
        }
        
        // Remove the contact from the stats of each ESD it contacted
        Vector contactedEsds = cIAQStats.getContactedEsds();
        // Each ESD drops its association with this contact; ESDs whose stats no longer exist are
        // skipped.
        for (int i = 0; i < contactedEsds.size(); i++)
        {
          EsdContacted esdCt = (EsdContacted)contactedEsds.elementAt(i);
          // update esdStats
          EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(new Integer(esdCt.getEsdId()));  
          if (eIAQStats != null)
          {
              eIAQStats.removeAssociatedContact(contactId);
          }
        }
      }
    }
    else if (contactType == 5) {
      // consult contact, just discard
      rtdmLog.debug("outboundContactDisconnected - consult contact: " + contactId + " removed from table");
      // Consult contacts carry no stats and are only discarded.
      contactIAQTable.remove(new Integer(contactId));
    }
  }   
  
  /**
   * Contact has been disconnected notification
   *
   * @param event       The ContactEvent
   */
   @Override
   public void contactPartyDisconnected(ContactEvent event)
   {
  
   }
  /**
   * Contact with a resource has been disconnected notification
   *
   * @param event       The ContactEvent
   */
   @Override
   public synchronized void contactRsrcDisconnected(ContactEvent event)
   {
       // Outbound events take their own path and never reach the generic handler.
       if (isOBContactEvent(event)) {
           outboundContactRsrcDisconnected(event);
           return;
       }
       // Non-outbound events use the two-argument form with false.
       contactRsrcDisconnected(event,false);
   }
  
  
}
