package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives contact, ESD, resource and outbound events and keeps real-time statistics per resource,
 * campaign, ESD and contact. The handlers shown are synchronized on this instance, so their
 * updates to the tables run one at a time.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener,
			EsdListener, RsrcListener, OutboundListener, LogLevels,
			LogRealTimeFailures, Mnemonics, DataStructureMonitor {
	
	/**
	 * Starts null and every handler logs through it, so it has to be assigned before any event
	 * arrives. The catch blocks log through it as well.
	 */
	private static Log rtdmLog = null;
	
	// Overall statistics
	private OverallIAQStats overallIAQStats = new OverallIAQStats();
	
	// Statistics per resource
	private Map<String,ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<>();
	
	// Statistics per campaign
	private Map<Integer,CampaignIAQStats> campaignIAQTable = new ConcurrentHashMap<>();
	
	// Statistics per ESD
	private Map<Integer,EsdIAQStats> esdIAQTable = new ConcurrentHashMap<>();
	
	// Statistics per contact
	private Map<Integer,ContactIAQStats> contactIAQTable = new ConcurrentHashMap<>();
	
	// Statistics for contacts kept outside the contact table
	private Map<Integer,ContactIAQStats> contactNONIAQTable = new ConcurrentHashMap<>();
	
	// The contact currently waiting the longest
	private ContactIAQStats longestCurrentlyWaitingContact;
	
    
    /**
	 * Records that an outbound contact was connected to a resource, which
	 * may be an agent, an ESD or a CTI port.
	 * @param ev the contact connected event
	 */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "BC_UNCONFIRMED_CAST", justification = "Cast to proper event")
    public synchronized void outboundContactConnected( 
                    final ContactEvent ev ) {
        try {
            long time = ev.getTime().getTime();
            final ContactConnectedEvent contactConnectedEv = (ContactConnectedEvent)
                            ContactConnectedEvent.class.cast(ev);
            final Contact contact = contactConnectedEv.getContact();
            final int contactId = contact.getICDContactID();
            final int esdId = contactConnectedEv.getESDId();
            // A CTI port resource arrives as a plain String and any other resource as a Resource.
            // The flag picks which cast applies.
            final boolean isRsrcCTIPort = isResourceCTIPort(ev);
            final String rsrcStr = ( isRsrcCTIPort ?
            				(String)contactConnectedEv.getResource() :
            					((Resource)contactConnectedEv.getResource()).getID());
            rtdmLog.debug( "outboundContactConnected - contact: "
                                    + contactId 
                                    + ", resource: " 
                                    + rsrcStr
                                    + ", ESD: "
                                    + esdId
                                    + " Contact Type:"
                                    + getContactClass(ev.getContactType()) );
            
            // Ignore the connectEvent since it is already connected
            if (isOBConnectedToRsrc(contactConnectedEv) && !isBlindTransferredCallLeg(ev.getCallEventData())) {
            	// A connect whose connected number matches the calling device is taken as a leg
            	// that is already connected and is dropped. A blind-transferred call leg is still
            	// processed.
            	rtdmLog.debug( "Ignoring outboundContactConnected - contact: "
                        + contactId + ", resource: " + rsrcStr + " is already connected");
            	return;
            }
            
            // Add contact to table if it does not exist
            final Map<Integer,ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
            // All contact lookups in this method use the table returned by CampaignIAQStats, not
            // the field of the same name. A contact seen for the first time starts with the event
            // time.
            if (contactIAQTable.get( contactId ) == null) {
                rtdmLog.debug( "outboundContactConnected -- Adding contact: "
                                    + contactId + " to table" );
                final ContactIAQStats newIAQStats = new ContactIAQStats( contactId, time );
                contactIAQTable.put( contactId, newIAQStats );
                rtdmLog.debug( "outboundContactConnected - After Populating  contactIAQTable: " + contactIAQTable );
            }
            
            // If the connection is to a CTI port, only record the conferenced resource and ignore the event
            if (isResourceCTIPort(ev)) {
            	final ContactIAQStats cIAQStats = contactIAQTable.get( contactId );
            	if (cIAQStats != null) {
            		final Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(
            				cIAQStats.getConfToRPData(), contactIAQTable);
            		if (consultCt != null) {
            			rtdmLog.debug("outboundContactConnected -- Setting the conferenced rsrc to:" 
            				+ rsrcStr);
            			setConferencedRsrc(cIAQStats.getConfToRPData(), 
            					consultCt.getICDContactID(),
            					rsrcStr);
            		}
            	}
            	
            	rtdmLog.debug( "Ignoring outboundContactConnected - contact: "
                        + contactId + ", resource: " + rsrcStr + ", ESD: "
                        + esdId + " Contact Type:" + getContactClass(contactConnectedEv.getContactType())
                        + " because resource is a CTI port" );
                return;
            }
            
            // Reached only for non-CTI-port resources, because the CTI port case returns above.
            final Resource rsrc = (Resource)contactConnectedEv.getResource();
            // Types 0 and 3 update the IAQ contact table, type 1 updates only the non-IAQ table,
            // and any other type is ignored.
            if ((contactConnectedEv.getContactType() == 0) 
            		|| (contactConnectedEv.getContactType() == 3)) {
            	final ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            	if (!isRsrcCTIPort && rsrc.getContactExtType( contactId ) == 2) {
            		rtdmLog.debug( "Ignoring contactConnected - contact: "
            				+ contactId
            				+ ", resource: "
            				+ rsrcStr
            				+ ", ESD: "
            				+ esdId
            				+ " Contact Type:"
            				+ getContactClass(contactConnectedEv.getContactType())
            				+ " because contact is on Sec Line" );
            		return;
            	}
				// If a consult call conferenced to a CTI port has completed,
				// post the connect for the consult contact instead
            	if (cIAQStats != null && cIAQStats.getIsHandled() &&
            			cIAQStats.getConfToRPData() != null) {
            		final Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(
            				cIAQStats.getConfToRPData(), contactIAQTable);
            		if (consultCt != null) {
            			setConferencedRsrc(cIAQStats.getConfToRPData(), 
            					consultCt.getICDContactID(),
            					rsrc.getID());
            			rtdmLog.debug("outboundContactConnected -- Manually posting contactConnected - Orig. Contact: " 
                                + contactId + 
                                " with Consult Contact: " + consultCt.getICDContactID());
            			final CallContact appContact = (CallContact) consultCt.getAppContact();
            			CallEventData ced = new CallEventData();
            			if (appContact != null) {
            				ced.setCallingDevice(appContact.getCallingNumber());
            				ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
            			}
            			final ContactConnectedEvent newEv = new ContactConnectedEvent(
            					consultCt, rsrc, contactConnectedEv.getContactType(), 
            					esdId, ced);
            			// Reprocesses the connect as the consult contact on the same resource,
            			// then returns so the original contact is not counted as well. The lock is
            			// re-entrant, so the nested call runs under the same monitor.
            			outboundContactConnected(newEv);
            			return;
            		}
            	}

				final ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
            	
				if (contactConnectedEv.getContactType() == 0) {
					// An existing ContactConnected entry means this contact connects to the
					// resource again, so only its count is raised.
					ContactConnected cc = rIAQStats.getContactConnected(contactId);
					if (cc != null) {
						rtdmLog.debug("outboundContactConnected -- contactConnected object already exists");
						cc.incrementConnectedCount();
					}
					cIAQStats.removeResourcePresented(rsrcStr);
					// The presented flag clears only once no resource still has the contact
					// presented.
					if (cIAQStats.getResourcesPresented().isEmpty()) {
						cIAQStats.setIsPresented(false);
					}
					// set the agent or esd id that handled this call
					if (cIAQStats.getContactedAgent( rsrcStr ) == null && esdId != -1) {
						if (!cIAQStats.getContactedEsds().isEmpty()) {
							cIAQStats.setEsdHandling( esdId );
							if (rtdmLog.isEnabled(XDEBUG)) {
								rtdmLog.debug(XDEBUG, 
												"outboundContactConnected: contact: " 
												+ contactId 
												+ ", esd handling id: " 
												+ esdId );
							}
						} else {
							cIAQStats.setEsdHandling( -1 );
							if (rtdmLog.isEnabled(XDEBUG)) {
								rtdmLog.debug(XDEBUG, 
												"outboundContactConnected: contact: " 
												+ contactId 
												+ ", esd handling id: " 
												+ -1);
							}
						}
					} 
					else if (cIAQStats.getOutboundBACampaignId() != -1) {
						cIAQStats.setEsdHandling( -1 );
						if (rtdmLog.isEnabled(XDEBUG)) {
							rtdmLog.debug(XDEBUG, 
											"outboundContactConnected: contact: " 
											+ contactId 
											+ ", esd handling id: " 
											+ -1);
						}
					}
					else {
						cIAQStats.setAgentHandling( rsrcStr );
						if (rtdmLog.isEnabled(XDEBUG)) {
							rtdmLog.debug(XDEBUG, 
											"outboundContactConnected: contact: " 
											+ contactId 
											+ ", agent handling id: " 
											+ rsrcStr);
						}
					}
					// Captured before the flag is set, so the connect time keeps the first
					// connection only. The branches below use it to tell a first connect from a
					// repeat.
					final boolean isHandled = cIAQStats.getIsHandled();
					if (!isHandled) {
						cIAQStats.setTimeConnected( time );
					}
					cIAQStats.setIsHandled( true );
					// Raised on every connect, repeats included. The sliding window below receives
					// the value after this increment.
					rIAQStats.incrementOutboundNumHandledContacts();
					if (isHandled) {
						if (null == cc) {
							cc = new ContactConnected(contactId);
							cc.setOutboundContact(true);
							rIAQStats.addContactConnected( cc );
						}
						if (rtdmLog.isEnabled(XDEBUG)) {
							rtdmLog.debug(XDEBUG, "outboundContactConnected: contact: " 
												+ contactId 
												+ ", contact has already been handled previously." );
						}
					} else {
						if (cIAQStats.getContactedAgent( rsrcStr ) == null && esdId != -1) {
							if (!cIAQStats.getContactedEsds().isEmpty()) {
								cc = new ContactConnected( contactId, esdId );
								cc.setOutboundContact(true);
								if (rtdmLog.isEnabled(XDEBUG)) {
									rtdmLog.debug(XDEBUG, "outboundContactConnected: contact: " 
														+ contactId 
														+ ", contact has not been handled , esd handling id: " 
														+ esdId );
								}
							} else {
								cc = new ContactConnected(contactId);
								cc.setOutboundContact(true);
								if (rtdmLog.isEnabled(XDEBUG)) {
									rtdmLog.debug(XDEBUG, "outboundContactConnected: contact: "
														+ contactId 
														+ ", contact has not been handled previously." );
								}
							}
						} else {
							cc = new ContactConnected( contactId, rsrcStr );
							cc.setOutboundContact(true);
							if (rtdmLog.isEnabled(XDEBUG)) {
								rtdmLog.debug(XDEBUG, "outboundContactConnected: contact: " 
													+ contactId 
													+ ", contact has not been handled , agent handling id: " 
													+ rsrcStr );
							}
						}
						rIAQStats.addContactConnected( cc );
					}
					
					cc.setLastTimeTalked(time);
					
					cc.setIsHeld(false);
					cc.setIsTalking(true);
					updateSWMapOnFirstTimeTallkingEvent(time,
									rIAQStats.getResourceSlidingWindowMap(),
									rIAQStats.getOutboundNumHandledContacts(), 
									true);
					printMap(rIAQStats.getResourceSlidingWindowMap());
					
	    			final ContactIAQStats origIAQStats = cIAQStats;
	    			// This check must come before addTalkingResource. Only a connect that starts a
	    			// talk period, with no resource talking yet, resets the last talk time.
	    			if (origIAQStats.isTalkingResourcesEmpty()) {
	    				origIAQStats.setLastTalkTime(time);
	    				rtdmLog.debug("outboundContactConnected -- contact: " 
	    						+ origIAQStats.getContactId() + 
	    						" connected to first resource : " + rsrcStr);
	    			}
	    			
	    			// An outbound RP conference call resets the talk time even while other
	    			// resources are talking.
	    			if (origIAQStats.isOutboundConfRPc2Call()) {
	   					origIAQStats.setLastTalkTime(time);
	   					rtdmLog.debug("outboundContactConnected -- contact: "
	   							+ origIAQStats.getContactId()
	   							+ " isOutboundConfRPc2Call=true for resource : "
	   							+ rsrcStr);
	    			}
				
					origIAQStats.addTalkingResource( rsrcStr );
					origIAQStats.addResourceConnected( rsrcStr );
					final String firstOBAgent = origIAQStats.getFirstAgent();
					if (firstOBAgent != null && firstOBAgent.equals( rsrcStr )) {
						// This is the rmcm CallContact, not the com.cisco.call one used for the
						// app contact above.
						final com.cisco.wf.subsystems.rmcm.CallContact cct = 
								(com.cisco.wf.subsystems.rmcm.CallContact) contact;
						final Integer campaignId = cct.getBACampaignID();
						origIAQStats.setOutboundBACampaignId( campaignId );
						final CampaignIAQStats campaignIAQStats = campaignIAQTable
								.get( campaignId );
						// The voice-call flag makes the voice counters rise at most once per
						// contact. Answering machine, closed, invalid-number and rejected outcomes
						// are never counted as voice.
						if (!origIAQStats.getIsAnsweringMachine() && 
								!origIAQStats.getIsClosed() && 
								!origIAQStats.getIsInvalidNumber() && 
								!origIAQStats.getIsRejected() && 
								!origIAQStats.getIsVoiceCall()) {
							origIAQStats.setIsVoiceCall( true );
							overallIAQStats.incrementNumOutboundVoiceCalls();
							if (campaignIAQStats != null) {
								campaignIAQStats.incrementNumVoiceCalls();
							}
							if (rIAQStats != null) {
								rIAQStats.incrementNumOutboundVoiceContacts();
							}
						}
						// Moves the contact from previewed to connected once, both per campaign
						// and overall.
						if (!origIAQStats.getIsConnected()) {
							origIAQStats.setIsConnected( true );
							if (campaignIAQStats != null) {
								campaignIAQStats.decrementNumPreviewedContacts();
								campaignIAQStats.incrementNumConnectedContacts();
							}
							overallIAQStats.decrementNumOutboundPreviewedContacts();
							overallIAQStats.incrementNumOutboundConnectedContacts();
						}
						// For the first agent, the handled accounting for ESDs, agents and waiting
						// contacts below is skipped.
						return;
					} else {
						if (rIAQStats != null) {
							rIAQStats.incrementNumOutboundAcceptedContacts();
							origIAQStats.setIsAccepted( true );
							if (origIAQStats.getIsVoiceCall()) {
								rIAQStats.incrementNumOutboundVoiceContacts();
							} else if (rtdmLog.isEnabled(XDEBUG)) {
								rtdmLog.debug(XDEBUG, "outboundContactConnected: contact: "
													+ contactId 
													+ " is not a Voice call." );
							}
						}
						rtdmLog.debug("outboundContactConnected -- Add contact: " 
					    		+ contactId + " to resource: " + rsrcStr);
		    			if (rIAQStats != null) {
		    				rIAQStats.addOutboundAssociatedContacts(contactId);
		    			}
					}
					if (rtdmLog.isEnabled(XDEBUG)) {
						rtdmLog.debug(XDEBUG, "outboundContactConnected: contact: " 
											+ contactId 
											+ " handled by any agent previously? "
											+ isHandled );
					}
					// Waiting and handled totals change only on the first handling, so repeated
					// connects do not count the contact twice.
					if (!isHandled) {
						final AgentContacted ac = cIAQStats.getContactedAgent( rsrcStr );
						// don't use this resource if no esd logging occurred and
						// this agent did not handle previously
						if (ac == null && esdId != -1) {
							if (cIAQStats.getContactedEsds().isEmpty()) {
								if (rtdmLog.isEnabled(XDEBUG)) {
									rtdmLog.debug(XDEBUG, 
											"outboundContactConnected: inbound stats not changed for outbound contact: " 
							                 + contactId);
								}
								// Without any ESD contacted, the inbound statistics are left
								// unchanged for this outbound contact.
								return;
							}
							// set the number handled for an ESD
							final EsdIAQStats eIAQStats = esdIAQTable
									.get( esdId );
							final EsdContacted ec = cIAQStats.getContactedEsd( esdId );
							ec.setHandledThisContact( true );
							eIAQStats.incrementNumHandledContacts();
							if (rtdmLog.isEnabled(XDEBUG)) {
								rtdmLog.debug(XDEBUG, "outboundContactConnected: contact: " 
													+ contactId 
													+ " inbound ESD stats updated." );
							}
						} else {
							ac.setHandledThisContact( true );
						}
						if (rtdmLog.isEnabled(XDEBUG)) {
							rtdmLog.debug(XDEBUG, 
									"outboundContactConnected: Decrement overall num waiting for ct: " 
					                 + contactId);
						}
						overallIAQStats.decrementNumWaitingContacts( contact.getICDContactIDStr() );
						overallIAQStats.incrementNumHandledContacts();
						
						// The longest-waiting contact is searched again only when the contact that
						// just left the wait held that place.
						if (longestCurrentlyWaitingContact == cIAQStats) {
							final ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(null);
							longestCurrentlyWaitingContact = lcwc;
							if (lcwc == null) {
								rtdmLog.debug("outboundContactConnected, setting longest currently waiting ct:" + null);	
							} else {
								rtdmLog.debug("outboundContactConnected, setting longest currently waiting ct:" + lcwc.getContactId());	
							}
						}
					}
				}
				else if (contactConnectedEv.getContactType() == 3) {
					// Type 3 updates only the presented and handled flags. No resource counters
					// change.
					cIAQStats.removeResourcePresented( rsrcStr );
					if (cIAQStats.getResourcesPresented().isEmpty()) {
						cIAQStats.setIsPresented( false );
					}
					final boolean isHandled = cIAQStats.getIsHandled();
					if (!isHandled) {
						cIAQStats.setTimeConnected( time );
					}
					cIAQStats.setIsHandled( true );
				}
			} else if (contactConnectedEv.getContactType() == 1) {
				rtdmLog.debug( "contactConnected - contact: "
						+ contactId
						+ ", resource: "
						+ rsrcStr
						+ ", ESD: "
						+ esdId
						+ " Contact Type:"
						+ getContactClass(ev.getContactType())
						+ ".Updating contactNONIAQTable" );
				final ContactIAQStats newNONIAQStats = contactNONIAQTable.get( contactId );
				// Only a contact already in the non-IAQ table is updated. An unknown id is
				// ignored.
				if (newNONIAQStats != null) {
					newNONIAQStats.removeResourcePresented( rsrcStr );
					newNONIAQStats.addResourceConnected( rsrcStr );
				}
			} else {
				rtdmLog.debug( "Ignoring outboundContactConnected - contact: "
						+ contactId + ", resource: " + rsrcStr + ", ESD: "
						+ esdId + " Contact Type:" + getContactClass(ev.getContactType())
						+ " because contact type is not applicable" );
			}
        } 
        catch (Exception e) {
        	// Any failure is logged at debug level and the rest of the event is dropped. Counters
        	// changed before the failure keep their new values.
        	rtdmLog.debug("outboundContactConnected - exception while processing event", e);
        }
    }

	private boolean isOBConnectedToRsrc(ContactConnectedEvent contactConnectedEv) {
		rtdmLog.debug("ccEv.getConnectedNumber(): " 
        		+ contactConnectedEv.getConnectedNumber() 
        		+ " ccEv.getCallEventData().getCallingDevice(): " 
        		+ contactConnectedEv.getCallEventData().getCallingDevice());
		// A null connected number gives false. For example, connected number "5001" with calling
		// device "5001" gives true. The call event data is read without a null check.
		return (null != contactConnectedEv.getConnectedNumber() ? 
				contactConnectedEv.getConnectedNumber().equals(contactConnectedEv.getCallEventData().getCallingDevice()) : 
					false);
	}
	

	/**
     * Records that a contact was disconnected. Outbound contacts are
     * passed on to the outbound handling.
     * @param ev the contact event
     */
    @Override
    public synchronized void contactDisconnected( ContactEvent ev ) {
    	// Outbound events go entirely to the outbound handler and skip the handling below.
    	if( isOBContactEvent(ev) ) {
    		outboundContactDisconnected( ev);
    	} else {
	        try {
	            final ContactDisconnectedEvent cdEv = 
	                            getProperContactEventCastClass( ev,
	                            		ContactDisconnectedEvent.class );
	            final Contact c = cdEv.getContact();
	            final int contactId = c.getICDContactID();
	            // Read before the branch. Only the disconnect path uses it.
	            final boolean isHandled = c.getAppContact().getContext().isHandled();
	            // reject reason 99 clears the contact instead of disconnecting it
	            if(cdEv.getRejectReason() == 99) {
					// Clearing uses the current wall-clock time, not the event time.
					contactCleared(c.getICDContactIDStr(), System.currentTimeMillis());
				} else {
					contactDisconnected( contactId,
	                                     ev.getContactType(),
	                                     c.getICDContactIDStr(),
	                                     isHandled,
	                                     ev.getTime().getTime() );
				}
	
	        } catch( Exception e ) {
	            rtdmLog.debug( "contactDisconnected - exception while processing event", e );
	        }
    	} 
    }
    
}
