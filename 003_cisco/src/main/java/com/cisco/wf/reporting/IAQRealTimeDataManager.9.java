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
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Event callbacks that change shared statistics are synchronized on this instance. The maps are
 * concurrent so that they can be read without that lock.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener,
												     RsrcListener, OutboundListener,
												     LogLevels, LogRealTimeFailures,  Mnemonics, DataStructureMonitor {

	/***********************************************************************************
	 *                                                                                 *
	 *                         Fields                                                  *
	 *                                                                                 *
	 ***********************************************************************************/
	
	private static Log rtdmLog = null;
	
	/***********************************************************************************
	 *                                                                                 *
	 *                         Real-Time Data Manager Structures                       *
	 *                                                                                 *
	 ***********************************************************************************/
	/** 
	 * Overall IAQ statistics.
	 */
	private OverallIAQStats overallIAQStats = new OverallIAQStats();
	
	/**
	 * Map of resource IAQ statistics, keyed by resource id.
	 */
	private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();
	
	/** 
	 * Table of Campaign IAQ statistics for all campaigns.
	 */
	private Map<Integer, CampaignIAQStats> campaignIAQTable = new ConcurrentHashMap<Integer, CampaignIAQStats>();

	/**
	 * Table of all ESD IAQ statistics.
	 */
	private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer,EsdIAQStats>();
	
	/**
	 * Table of contact IAQ statistics.
	 */
	private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer,ContactIAQStats>();
	
	/**
	 * Table of contact IAQ statistics for non-IAQ contacts.
	 */
	private Map<Integer, ContactIAQStats> contactNONIAQTable = new ConcurrentHashMap<Integer,ContactIAQStats>();

	/**
	 * The longest currently waiting contact.
	 */
	private ContactIAQStats longestCurrentlyWaitingContact = null;
	
	/**
	 * Parameter processConsultEv indicates if this is a result of a consult event.
	 * Contacts conferenced to a RP are only processed when it is set.
	 */
	private synchronized void outboundContactDisconnected(int contactId, int contactType,
			String contactIdStr, boolean isHandled, long currentTime, int campaignId, boolean processConsultEv) {
		
	  rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+" Contact Type:"
				+getContactClass(contactType));
		
	  // This local deliberately shadows the instance field of the same name, so every lookup and
	  // removal in this method acts on the table owned by CampaignIAQStats, not on
	  // this.contactIAQTable.
	  Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
	  
		// Only contact types 0, 1 (non-ICD) and 5 (consult) are processed here.
		if (contactType != 0 && 
			contactType != 5 &&
			contactType != 1 ) {
		  rtdmLog.debug("Ignoring outboundContactDisconnected - contact: "+contactId+" Contact Type:"
			+getContactClass(contactType)+" because contact type is not applicable");

			return;
		}

		ContactIAQStats cIAQStats= contactIAQTable.get(contactId);
		// The retain flag is one-shot. It is cleared here so that only the first disconnect is
		// swallowed and the next one is processed normally.
		if (cIAQStats!= null && cIAQStats.getIgnoreContactDisconnectedRetain()) {
		  rtdmLog.debug("Ignoring contactDisconnected - contact: "+contactId+" Contact Type:"
				+getContactClass(contactType)+" because ignoreContactDisconnectedRetain is set");
			cIAQStats.setIgnoreContactDisconnectedRetain(false);
			return;
		}
		
		rtdmLog.debug("ContactDisconnected - contact: "+contactId+" removing contact from contactNONIAQTable table");
		// The non-IAQ entry is dropped before the null check below, so it goes even when the
		// contact was never in the IAQ table.
		this.contactNONIAQTable.remove(contactId);

		if(cIAQStats==null) {
		  rtdmLog.debug("Ignoring outboundContactDisconnected - contact: "+contactId+
					" since contact does not exist in contact table");
		  return;
		}
		
		if (contactType == 1) {
		  rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+
					" removing non-ICD contact from table");
			contactIAQTable.remove( contactId );
			return;
		} 

	  rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+" Contact Type:"
				+getContactClass(contactType) +" isHandled: "+cIAQStats.getIsHandled() 
				+" esds size: "+cIAQStats.getContactedEsds().size() +" wasQueued: "
				+cIAQStats.getWasQueued()+" processConsultEv:"+processConsultEv);

		
		// If conference/consult was made to a RP, we don't process this event.
		if (cIAQStats.getIsConfToRPContact() && !processConsultEv) {
		  rtdmLog.debug("Ignoring outboundContactDisconnected - contact: "+contactId+
					" since it is conf. consult contact to a RP");
		  return;
		}
		// The contact is marked disconnected before the ignore check, so it keeps that mark even
		// when the rest of the event is ignored.
		cIAQStats.setIsDisconnected(true);
		
		if (cIAQStats.getIgnoreContactDisconnected()) {
		  rtdmLog.debug("Ignoring contactDisconnected - contact: "+contactId+" removed from table");
			contactIAQTable.remove(contactId);		
			return;			
		}
				
		// Process contact
		if (contactType == 0) {
			if (cIAQStats.isDummyContact()) {
			  rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+
					" is a dummy contact, just remove from table");
				contactIAQTable.remove(contactId);
				return;
			}			
			// RP transfers and conferences skip the overall and campaign counters, but the
			// per-resource updates below still run.
			if (cIAQStats.getIsTranfToRPContact() || cIAQStats.getIsConfToRPContact()) {
				  rtdmLog.debug("Not updating outbound overall and campaign stats because call was either xferred or conferenced to RP");
				}
			else
			{
				CampaignIAQStats campaignIAQStats = campaignIAQTable.get(campaignId);
					
				
				if (cIAQStats.getIsConnected()) {
					
					// A failed contact already had its active count decremented by the
					// contactFailed handling, so it is not decremented twice.
					if (!cIAQStats.getIsContactFailed()) { 
						// decrement active contacts 
						rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+", decrement the number of active contacts for the overall and campaign reports");
						overallIAQStats.decrementNumOutboundActiveContacts();
						// The campaign may be missing from the table. The overall counters are
						// still adjusted.
						if(campaignIAQStats!=null)
							campaignIAQStats.decrementNumActiveContacts();
					}else {
						// active contacts were already decremented
						rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+", The number of active contacts for the overall and campaign reports has already been decremented when contactFailed event was processed. Thus skipping the same now.");
					}

					// decrement connected contacts 
					rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+", decrement the number of connected contacts for the overall and campaign reports");
					overallIAQStats.decrementNumOutboundConnectedContacts();
					if(campaignIAQStats!=null)
						campaignIAQStats.decrementNumConnectedContacts(); 
					 
				} else{
				  if ( rtdmLog.isEnabled(DEBUG) ) rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+" was never connected to a resource");
					
					// The contact was accepted but dropped before it connected, so
					// decrement the previewed counts.
					
					
				if (!cIAQStats.getIsContactFailed() && cIAQStats.getIsAccepted()) {
	                rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+" was dropped by the agent while ringing at the customer.");
	                if(campaignIAQStats!=null)
					{
	    				campaignIAQStats.decrementNumPreviewedContacts();	
					}
                	overallIAQStats.decrementNumOutboundPreviewedContacts();
						
                	// Although the contact was not connected to an agent resource, it was accepted by one.  Decrement
                	// the active contact count.
                
                	if(campaignIAQStats!=null)
                		campaignIAQStats.decrementNumActiveContacts();
                	overallIAQStats.decrementNumOutboundActiveContacts();  
				    // Invalid-number or reclassified contacts leave the rejected and accepted
				    // counts unchanged; only the previewed and active counts were reduced.
				    if (!cIAQStats.getIsInvalidNumber() && !cIAQStats.getIsReclassified()) {
						if(campaignIAQStats!=null)
							campaignIAQStats.incrementNumRejectedContacts();
						overallIAQStats.incrementNumOutboundRejectedContacts();					
				        // Decrementing the number of accepted contacts
				        if(campaignIAQStats!=null)
				        	campaignIAQStats.decrementNumAcceptedContacts();
            			overallIAQStats.decrementNumOutboundAcceptedContacts();
				     }
				     else
	                        rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+" Reclassified before dropped by the agent while ringing at the customer.");
				   
				}
				}
			}

			Vector rsrsContacted = cIAQStats.getContactedResources(); 			
			
			if(rsrsContacted.isEmpty()){				
				outboundHandleDisconnectForNoContactedResources(cIAQStats);				
			}
			else
			{
				// update the outbound stats of every resource that was contacted
				outboundHandleDisconnectForContactedResources(contactId,contactType,	rsrsContacted);				   	 					
			}	

			if (!cIAQStats.getContactedEsds().isEmpty() || cIAQStats.getAgentHandling() != null) {
				if ( rtdmLog.isEnabled(XDEBUG) ) rtdmLog.debug(XDEBUG,"outboundContactDisconnected: contact: "+contactId+" was xfer/conf to a RP");

				// For all OUTBOUND contacts that are connected to RPs, increment num. completed contacts
				overallIAQStats.incrementNumCompletedContacts();
				if (!cIAQStats.getIsHandled()) {
					if ( rtdmLog.isEnabled(XDEBUG) ) rtdmLog.debug(XDEBUG,"outboundContactDisconnected: Decrement overall num waiting for ct: "+contactId+" isHandled?: "+isHandled);
                    overallIAQStats.decrementNumWaitingContacts(contactIdStr);
					if (isHandled) {
						overallIAQStats.incrementNumHandledContacts();
						overallIAQStats.incrementNumCompletedHandledContacts();
					} else {
						overallIAQStats.incrementNumAbandonedContacts();
					}

					// Set the: 1) average wait time; and 2) longest wait time
					long x = overallIAQStats.getAvgWaitDuration();
					// An unhandled contact waited until now, because it was never connected.
					long y = currentTime - cIAQStats.getTimeCreated();
					long z = overallIAQStats.getNumCompletedContacts();
					// Running mean update: new = x - (x - y) / z, where z already counts this
					// contact because it was incremented above. For example, x=10, y=20, z=2 gives
					// 10 - (-10/2) = 15. Integer division truncates, so small errors can build up.
					// z==0 seeds the mean with y.
					overallIAQStats.setAvgWaitDuration((z==0?y:(x-((x-y)/z))));

					long lngst= overallIAQStats.getLongestWaitDuration();
					overallIAQStats.setLongestWaitDuration(y > lngst? y : lngst);

					// Identity comparison. The cached longest waiter is recomputed only when it is
					// the contact being disconnected, and it may become null.
					if (longestCurrentlyWaitingContact == cIAQStats) {
                        ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(cIAQStats);
                        longestCurrentlyWaitingContact = lcwc;
                        if ( lcwc == null ) {
                        	rtdmLog.debug("outboundContactDisconnected, setting longest currently waiting ct:"+(String)null);
                        } else {
                        	rtdmLog.debug("outboundContactDisconnected, setting longest currently waiting ct:"+lcwc.getContactId());
                        }
					}
				} else{
					overallIAQStats.incrementNumCompletedHandledContacts();
					// For handled contacts, set the: 1) average wait time; and 2) longest wait time
					long x = overallIAQStats.getAvgWaitDuration();
					// A handled contact's wait ends when it connected, not when it disconnected.
					long y = cIAQStats.getTimeConnected() - cIAQStats.getTimeCreated();
					long z = overallIAQStats.getNumCompletedContacts();
					overallIAQStats.setAvgWaitDuration((z==0?y:(x-((x-y)/z))));

					long lngst= overallIAQStats.getLongestWaitDuration();
					overallIAQStats.setLongestWaitDuration(y > lngst? y : lngst);
					if ( rtdmLog.isEnabled(XDEBUG) )
					  rtdmLog.debug(XDEBUG,"outboundContactDisconnected: contact: "+contactId+
							" disconnected, isConfToRPContact? "+
							cIAQStats.getIsConfToRPContact()+", isOutboundQueued? "+
							cIAQStats.getIsOutboundQueued()
						);
					// For handled contacts, set the: 
					// 1) average talk time; and 2) longest talk time
					long talkDuration= cIAQStats.getTalkDuration(); 
					// An open talk segment is not yet part of getTalkDuration(), so the time since
					// the last talk start is added here.
					if (cIAQStats.getTalkingResources().size() > 0) {
						// A resource is still talking: add the time since the last talk started.
						talkDuration+= currentTime - cIAQStats.getLastTalkTime();
					}
					
					x = overallIAQStats.getAvgTalkDuration();
					y = talkDuration;
					// z already includes this contact because incrementNumCompletedHandledContacts
					// ran above. For example, x=30, y=60, z=3 gives 30 - (-30/3) = 40.
					z = overallIAQStats.getNumCompletedHandledContacts();
					overallIAQStats.setAvgTalkDuration((z==0?y:(x-((x-y)/z))));

					lngst= overallIAQStats.getLongestTalkDuration();
					overallIAQStats.setLongestTalkDuration(y > lngst? y : lngst);					
				}

				cIAQStats.setIsPresented(false);
				// The vector is emptied in place, so the same Vector object stays on the contact.
				cIAQStats.getResourcesPresented().setSize(0);
				
				// A contact dequeued from all queues but never queued is kept in the table
				if (cIAQStats.getIsDequeuedAll() && !cIAQStats.getWasQueued()){
				   rtdmLog.debug("outboundContactDisconnected - contact: "+contactId+" not removed from table");
				}	            
				
				// Only this case removes a type-0 contact from the table on this path. Other
				// contacts stay in it.
				if( cIAQStats.isOutboundConfRPc2Call() ) {
					contactIAQTable.remove( contactId );
				}

				// remove tracking of destroyed contact--in case contactId is recycled anytime soon
				Vector contactedEsds = cIAQStats.getContactedEsds();
				// Each ESD that still exists drops its link to this contact id, so a recycled id
				// is not mistaken for it.
				for (int i =0 ; i<contactedEsds.size();i++){
					EsdContacted esdCt = (EsdContacted)contactedEsds.elementAt(i);
					EsdIAQStats eIAQStats = esdIAQTable.get(esdCt.getEsdId());
					if (eIAQStats != null) {
					    rtdmLog.debug( "outboundContactDisconnected" + " calling removeAssociatedContact contactId="+contactId+",esdId="+esdCt.getEsdId());                    
						eIAQStats.removeAssociatedContact( contactId );
					}
				}
			}		
		}
		else if (contactType == 5) {
			// consult contact
		  rtdmLog.debug("outboundContactDisconnected - consult contact: "+contactId+" removed from table");
		    contactIAQTable.remove(contactId);

		}
	}

	private void outboundHandleDisconnectForNoContactedResources(
			ContactIAQStats cIAQStats) {		
		// Only ring-no-answer contacts are removed when no resource was contacted. Others are left
		// in the table.
		if(cIAQStats.getIsContactNotAnswered())
		{
		int contactID = cIAQStats.getContactId();
		if ( rtdmLog.isEnabled(DEBUG) ) rtdmLog.debug(" outboundHandleDisconnectForNoContactedResources The contact with ID "+ contactID +" got disconnected and it was RNA for reservation call. Removing the same from contactIAQTable of the campaignIAQStats");					
		CampaignIAQStats.removeContactIAQStats(contactID);
		}
	}

	private void outboundHandleDisconnectForContactedResources(int contactId, int contactType,	Vector rsrsContacted) 
	{
		// This list contains all the resources that the contact was contacted		
		String[] rsrcsContactedStr = new String[rsrsContacted.size()];		
		// The loop runs over an array copy taken before any update, so later changes to the vector
		// do not affect it. Every element must be a String, or copyInto throws
		// ArrayStoreException.
		rsrsContacted.copyInto(rsrcsContactedStr);				
		
		if ( rtdmLog.isEnabled(XDEBUG) ) {
			StringBuffer agentIds = new StringBuffer();
			Enumeration ag = rsrsContacted.elements();
			while (ag.hasMoreElements()) {
				String agentId = (String)ag.nextElement();
				agentIds.append(agentId).append(" ");
			}
			
			rtdmLog.debug( XDEBUG, "contact:" + contactId + ", contacted agents: " + agentIds );
		}

		// update the outbound stats of every resource that still exists
       	for (int i=0;i<rsrcsContactedStr.length;i++){
			String resourceId = rsrcsContactedStr[i];							
			ResourceIAQStats rIAQStats = resourceIAQMap.get( resourceId );
			
			// A contacted resource may since have been removed from the map. Such resources are
			// skipped, not treated as an error.
			if (rIAQStats== null) {
			  rtdmLog.debug("Ignoring outboundHandleDisconnectForContactedResources " +
						" contact: "+contactId+" for resource: "+resourceId+" Contact Type:"+
						getContactClass(contactType)+" because the resource no longer exists."
				);
				continue;
			}			

			// A fresh single-element vector is built for each resource, so no call shares a vector
			// with another.
			Vector<Integer> obContact = new Vector<Integer>();
			obContact.addElement(contactId);
			if ( rtdmLog.isEnabled(DEBUG) ) rtdmLog.debug("outboundHandleDisconnectForContactedResourcescontact - calling updateOutboundStats for working resource: "+resourceId);
			
			updateOutboundStats( rIAQStats, obContact );

		}						
	}

	private void setTalkAndHeldToFalseForContact(int contactId, ContactIAQStats cIAQStats) {
		// A null contact is a no-op.
		if (cIAQStats == null) {
			return;
		}

		Vector<String> vctConRes = cIAQStats.getConnectedResources();
		for (String resrcID : vctConRes) {
			ResourceIAQStats rIAQStats = resourceIAQMap.get(resrcID);
			if (rIAQStats == null) continue;

			// Only the first connection matching the contact id is reset.
			ContactConnected curContactConnected = getMatchingContactConnected(contactId, rIAQStats);
			if (curContactConnected != null) {
				curContactConnected.setIsTalking(false);
				curContactConnected.setIsHeld( false );
			}
		}
	}
	
	/**
	 * Returns the first connected contact with this id, or null when the resource has none.
	 */
	private ContactConnected getMatchingContactConnected(int contactId, ResourceIAQStats rIAQStats) { 
		ContactConnected cc = null;
		for (Object obj: rIAQStats.getConnectedContacts()) {
			if (((ContactConnected)obj).getContactId() == contactId) {
				cc = (ContactConnected)obj;
				break;
			}
		}
		return cc;
	}

	@Override
	public void contactPartyDisconnected(ContactEvent event) {
	}

	@Override
	public synchronized void contactRsrcDisconnected(ContactEvent event) {		
		// Outbound events go to their own handler and never reach the generic path. Both run while
		// holding this object's lock.
		if (this.isOBContactEvent(event)) {
			outboundContactRsrcDisconnected(event);
			return;
		}
		contactRsrcDisconnected(event, false);
	}

}
