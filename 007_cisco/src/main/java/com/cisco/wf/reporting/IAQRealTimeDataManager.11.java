/*
 * Keeps per-contact, per-resource and per-ESD real-time statistics current by reacting to contact
 * events, here a resource leaving an outbound contact and a resource putting a contact on hold.
 * Each handler turns the event into a contact ID and a resource ID string, looks up the matching
 * stats objects in hash tables, and closes open talk or hold intervals using the event time. When
 * a contact has a consult or conference-to-route-point partner, the handler builds a matching
 * event for the partner contact and calls itself again, so one incoming event can update several
 * contacts. Both handlers are synchronized on the same instance, so these nested calls re-enter
 * the lock and the stats tables are not changed by two events at once.
 */
package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactDequeuedAllEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactHeldEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Event listener that owns the resource and ESD statistics tables; each handler swallows any
 * exception so that one bad event cannot stop delivery of the events after it.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor {

  private static Log rtdmLog = Log.getLog("ICD_RTDM");
  /**
   * Keyed by the resource ID string, the same value handlers derive from the event's resource.
   */
  private Hashtable  resourceIAQTable = new Hashtable();
  /**
   * Keyed by Integer ESD ID, as taken from a connected contact's ESD-handling value.
   */
  private Hashtable  esdIAQTable = new Hashtable();
  /**
   * Keyed by Integer ICD contact ID; contactHeld reads this table, while the outbound handler
   * shadows it with the campaign table.
   */
  private Hashtable contactIAQTable = new Hashtable();

  /**
   * Handles a resource leaving an outbound contact; processConsultEv is true only on the nested
   * calls this method makes for a consult contact, and it lets such a contact pass the gate before
   * the talk-time accounting.
   */
  private synchronized void outboundContactRsrcDisconnected(ContactEvent event, boolean processConsultEv) {
      try {
          long currentTime = event.getTime().getTime();

          ContactRsrcDisconnectedEvent crdEv = (ContactRsrcDisconnectedEvent) event;
          Contact c = crdEv.getContact();
          int contactId = c.getICDContactID();
          int contactType = event.getContactType();
          boolean isRsrcCTIPort = isResourceCTIPort(event);
          Object rsrcObj = crdEv.getResource();
          String rsrcStr = null;
          // A CTI port arrives as a String and an agent as a Resource; a null resource casts to a
          // null String without error, so the null check that follows can still log and return.
          if (isRsrcCTIPort)
              rsrcStr = (String) rsrcObj;
          else if (rsrcObj instanceof Resource)
              rsrcStr = ((Resource)rsrcObj).getID();
          else
              rsrcStr = (String) rsrcObj;

          if (rsrcObj == null) {
              rtdmLog.debug("Ignoring outboundContactRsrcDisconnected - contact: " + contactId + " Contact Type:"
                      + getContactClass(crdEv.getContactType()) + " because resource is null");
              return;
          } else {
              rtdmLog.debug("outboundContactRsrcDisconnected - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()));
          }

          // This local shadows the field, so every outbound lookup below, including the consult
          // lookup in the CTI port branch, uses the campaign contact table.
          Hashtable contactIAQTable =  CampaignIAQStats.getContactIAQTable();
          ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));
          if (cIAQStats == null) {
              rtdmLog.debug("Ignoring outboundContactRsrcDisconnected - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(crdEv.getContactType()) + " because contact does not exist in table");
              return;
          }
          // A resource that was recorded on the contact's secondary line is removed from that list
          // and the event is dropped, so only the first such disconnect is skipped.
          if (cIAQStats.isContactOnSecLine() && cIAQStats.isContactOnSecLineAgents(rsrcStr) ) {
              rtdmLog.debug("Ignoring contactRsrcDisconnected - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(crdEv.getContactType()) + " because contact on Sec Line");
              cIAQStats.removeContactOnSecLineAgents(rsrcStr);
              return;
          }
          // Same consumption as above, but for an agent whose own secondary line carried the
          // contact even when the contact itself is not marked as on a secondary line.
          if (!isRsrcCTIPort && cIAQStats.isContactOnSecLineAgents(rsrcStr) ) {
              rtdmLog.debug("Ignoring contactRsrcDisconnected - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(crdEv.getContactType()) + " because contact on Resource's Sec Line");
              cIAQStats.removeContactOnSecLineAgents(rsrcStr);
              return;
          }

          ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(rsrcStr);

          com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;
          CallEventData ced = event.getCallEventData();
          if(ced == null){
              rtdmLog.debug("***** OutboundContactRsrcDisconnected - contact: " + contactId + ", Contact Type:" + getContactClass(contactType) + ", Resource: " + rsrcStr + ", ced == null!!!!");
          }

          // A non-null fake call ID marks a reservation call, which does not change any outbound
          // counter.
          boolean isRsrvCall = (ced != null) &&  (ced.getFakeCallID() != null); // This is a RESERVATION CALL
          if (isRsrvCall) {
              rtdmLog.debug("Ignoring OutboundContactRsrcDisconnected - contact: " + contactId + ", Contact Type:" + getContactClass(contactType) + ", Resource: " + rsrcStr + ", call type: CALLTYPE_RESERVATION.");
              return;
          }

          // A CTI port has no agent statistics; its disconnect only matters when it leads to a
          // consult contact conferenced to a route point, and every other case is ignored.
          if (isRsrcCTIPort) {
              Contact consultCt = findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr);
              if (consultCt != null) {
                  rtdmLog.debug("outboundContactRsrcDisconnected, resource is CTI port: " + rsrcStr + " and ConsultConfToRPContact is not null");
                  ConfToRPData confToRPData = getConfToRPDataForCTIPort(cIAQStats.getConfToRPData(), rsrcStr);
                  if (confToRPData != null) {
                      rtdmLog.debug("outboundContactRsrcDisconnected -- Manually posting contactRsrcDisconnected - Orig. Contact: " + contactId + " with Consult Contact: " + consultCt.getICDContactID());
                      // The reposted event keeps the original resource and contact type; only the
                      // fake call ID is copied into fresh call data, so the nested call reaches
                      // the same reservation decision as this one.
                      ContactRsrcDisconnectedEvent newEv = new ContactRsrcDisconnectedEvent(consultCt, crdEv.getResource(), crdEv.getContactType() );
                      // copy the fake callID over to the new event
                      CallEventData ceData = new com.cisco.wf.subsystems.rmcm.msgs.CallEventData();
                      if (ced != null) {
                          ceData.setFakeCallID(ced.getFakeCallID());
                      }
                      newEv.setCED(ceData);
                      this.outboundContactRsrcDisconnected(newEv, true);
                      // If the consult contact is still tracked after the nested call, it is fully
                      // closed out: it is disconnected, dequeued and then removed from the
                      // campaign table, so a later event for it finds no entry.
                      ContactIAQStats consultIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(consultCt.getICDContactID()));
                      if (consultIAQStats != null) {
                          rtdmLog.debug("outboundContactRsrcDisconnected -- Manually posting ContactDisconnected - Orig. Contact:" + contactId + " with consult contact: " + consultCt.getICDContactID());
                          ContactDisconnectedEvent newEvt = new ContactDisconnectedEvent(consultCt, crdEv.getContactType());
                          outboundContactDisconnected(newEvt, true);
                          rtdmLog.debug("outboundContactRsrcDisconnected -- Manually posting ContactDequeuedAll - Orig. Contact:" + contactId + " with consult contact: " + consultCt.getICDContactID());
                          outboundContactDequeuedAll(new ContactDequeuedAllEvent(consultCt, 2, 0));
                          if (CampaignIAQStats.removeContactIAQStats(consultCt.getICDContactID()))
                              rtdmLog.debug("Removed contact:" + consultCt.getICDContactID() + " from OB contact table");
                      }
                      return;
                  }
              }
              rtdmLog.debug("Ignoring outboundContactRsrcDisconnected - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(crdEv.getContactType()) + " because resource is a CTI port");
              return;
          }
          else {
              Object r = crdEv.getResource();

              // Only contact types 0 and 3 are accounted here; every other type skips to the
              // secondary-presented cleanup below.
              if ((crdEv.getContactType() == 0) ||
                      (crdEv.getContactType() == 3)) {
                  if (rtdmLog.isEnabled(LogLevels.XDEBUG)) {
                      rtdmLog.debug(LogLevels.XDEBUG, "outboundContactRsrcDisconnected: contact: " + contactId + ", resource: " + rsrcStr + ", isConfToRPContact? " + cIAQStats.getIsConfToRPContact() + ", processConsultEv? " + processConsultEv);
                  }
                  // A conference-to-route-point contact is handled only through the nested call
                  // made for its consult partner; a direct event for it is logged and dropped.
                  if(!(cIAQStats.getIsConfToRPContact() && !processConsultEv)) {
                      // If this resource is linked to a consult contact, the whole event is
                      // redirected to that contact and nothing is counted against the original
                      // one.
                      Contact consultCt = findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr);
                      if (consultCt != null) {
                          rtdmLog.debug( "outboundContactRsrcDisconnected -- Found Consult Conf to RP countact,  Manually posting contactRsrcDisconnected - Orig. Contact: " + contactId + " with Consult Contact: " + consultCt.getICDContactID() + " and type: " + getContactClass(crdEv.getContactType()));
                          ContactRsrcDisconnectedEvent newEv = new ContactRsrcDisconnectedEvent(consultCt,r, crdEv.getContactType() );
                          // copy the fake callID over to the new event
                          CallEventData ceData = new com.cisco.wf.subsystems.rmcm.msgs.CallEventData();
                          if (ced != null) {
                              ceData.setFakeCallID(ced.getFakeCallID());
                          }
                          newEv.setCED(ceData);
                          this.outboundContactRsrcDisconnected(newEv, true);
                          return;
                      } else if (crdEv.getContactType() == 3) {
                          rtdmLog.debug("outboundContactRsrcDisconnected - Contact: " + contactId + ", type: " + getContactClass(crdEv.getContactType()) + ", connected to resource: " + rsrcStr);
                          if (rIAQStats != null)
                              rIAQStats.decrementNumOutboundActiveOfferedContacts();
                          return;
                      } else if (crdEv.getContactType() == 0) {
                          ContactIAQStats origIAQStats = cIAQStats;

                          // The first agent is read before it is cleared, so the comparisons
                          // further down still see the agent that was first on the call.
                          String firstOBAgent = origIAQStats.getFirstAgent();
                          if(firstOBAgent !=null && firstOBAgent.equals(rsrcStr))
                              origIAQStats.setFirstAgent(null);

                          // A connection record means the resource actually talked to the contact;
                          // without one the resource is treated as never connected, which drives
                          // the offered, accepted and rejected counters instead.
                          ContactConnected cc = (rIAQStats != null) ? rIAQStats.getContactConnected(contactId) : null;
                          if (cc != null) {
                              if (cc.getIsTalking()) {
                                  // The interval still open is closed first; for example, last
                                  // talked at 1000 and event time 4000 adds 3000 to the talk time.
                                  long timeElapsed = currentTime - cc.getLastTimeTalked();
                                  cc.increaseTalkDuration(timeElapsed);
                              } else if (cc.getIsHeld()) {
                                  long timeElapsed = currentTime - cc.getLastTimeHeld();
                                  cc.increaseHoldDuration(timeElapsed);
                              }
                              if (rtdmLog.isEnabled(LogLevels.XDEBUG)) {
                                  Vector v = origIAQStats.getTalkingResources();
                                  StringBuffer buf = new StringBuffer();
                                  Enumeration e = v.elements();
                                  while (e.hasMoreElements()) {
                                      String rsrc = (String)e.nextElement();
                                      buf.append(rsrc).append(" ");
                                  }
                                  rtdmLog.debug(LogLevels.XDEBUG, "outboundContactRsrcDisconnected: contact: " + origIAQStats.getContactId() + ", talking resources remaining: " + buf.toString());
                              }

                              // Contact-level elapsed time since its last talk start; the
                              // route-point branch may replace it with the time since its own
                              // outbound talk start.
                              long timeElapsed = currentTime - origIAQStats.getLastTalkTime();
                              // On a route-point conference call, a leaving agent who is neither
                              // in the outbound set nor the first agent adds inbound talk time,
                              // while an agent in the set adds outbound talk time measured from
                              // its own start and is removed from the set.
                              if(origIAQStats.isOutboundConfRPc2Call()){
                                  if(!origIAQStats.isOutboundConfRPc2(rsrcStr) && !rsrcStr.equals(firstOBAgent)) {
                                      rtdmLog.debug(LogLevels.XDEBUG, "outboundContactRsrcDisconnected: contact: " + origIAQStats.getContactId() + ", increasing Inbound talk duration by " + timeElapsed);
                                      origIAQStats.increaseTalkDuration(timeElapsed);
                                  }else{
                                      if(origIAQStats.isOutboundConfRPc2(rsrcStr)){
                                          timeElapsed = currentTime - origIAQStats.getOBConfRPc2lastTalkTime();
                                          rtdmLog.debug(LogLevels.XDEBUG, "outboundContactRsrcDisconnected: contact: " + origIAQStats.getContactId() + ", increasing Outbound talk duration by " + timeElapsed);
                                          origIAQStats.increaseOutboundTalkDuration(timeElapsed);
                                          origIAQStats.removeOutboundConfRPc2(rsrcStr);
                                      }
                                      else {
                                          rtdmLog.debug(LogLevels.XDEBUG, "outboundContactRsrcDisconnected: contact: " + origIAQStats.getContactId() + ", OutboundConfRPc2 not empty");
                                      }
                                  }
                              }
                              // Contact talk time is credited only when this resource was really
                              // in the talking list and was the last one in it; a plain outbound
                              // call counts it as outbound, while a transfer or conference to a
                              // route point counts it as inbound.
                              if (origIAQStats.removeTalkingResource(rsrcStr) && origIAQStats.isTalkingResourcesEmpty() && origIAQStats.isTalkingResourcesEmpty()) {
                                  if(!origIAQStats.isOutboundConfRPc2Call()){
                                      if (!origIAQStats.getIsTranfToRPContact() && !origIAQStats.getIsConfToRPContact()) {
                                          rtdmLog.debug(LogLevels.XDEBUG, "outboundContactRsrcDisconnected: contact: " + origIAQStats.getContactId() + ", increasing Outbound talk duration by " + timeElapsed);
                                          origIAQStats.increaseOutboundTalkDuration(timeElapsed);
                                      } else {
                                          rtdmLog.debug(LogLevels.XDEBUG, "outboundContactRsrcDisconnected: contact: " + origIAQStats.getContactId() + ", increasing Inbound talk duration by " + timeElapsed);
                                          origIAQStats.increaseTalkDuration(timeElapsed);
                                      }
                                  }
                              }

                              // The ESD that handled the connection gets its completion counters
                              // and running averages updated only while the contact is still
                              // associated with it.
                              if (cc.getEsdHandling() != null) {
                                  int esdId = ((Integer) cc.getEsdHandling()).intValue();
                                  EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(esdId));
                                  if (eIAQStats != null && eIAQStats.isContactAssociated(contactId)) {
                                      // update esd stats
                                      eIAQStats.incrementNumCompletedContacts();
                                      eIAQStats.incrementNumCompletedHandledContacts();
                                      long x = eIAQStats.getAvgTalkDuration();
                                      long y = cc.getTalkDuration();
                                      long z = eIAQStats.getNumCompletedHandledContacts();
                                      // Running mean update: with an average of 100, a new talk
                                      // time of 40 and 3 completed contacts after the increment,
                                      // the result is 100 - (100 - 40) / 3 = 80. Integer division
                                      // truncates the result, and the zero check guards the
                                      // divisor.
                                      eIAQStats.setAvgTalkDuration(z == 0 ? y : (x - (x - y) / z));
                                      long lngst = eIAQStats.getLongestTalkDuration();
                                      eIAQStats.setLongestTalkDuration( y > lngst ? y : lngst);

                                      // Wait statistics use the contact's own record of its time
                                      // waiting on this ESD and the completed count, not the
                                      // handled count.
                                      EsdContacted ec = cIAQStats.getContactedEsd(esdId);
                                      x = eIAQStats.getAvgWaitDuration();
                                      y = ec.getTimeWaiting();
                                      z = eIAQStats.getNumCompletedContacts();
                                      eIAQStats.setAvgWaitDuration(z == 0 ? y : (x - (x - y) / z));
                                      lngst = eIAQStats.getLongestWaitDuration();
                                      eIAQStats.setLongestWaitDuration( y > lngst ? y : lngst);

                                      // this contact is no longer associated to this ESD
                                      eIAQStats.removeAssociatedContact(contactId);
                                  }
                              }

                              // A conference-to-route-point contact gets no separate disconnect of
                              // its own, so one is posted here once its agent leg has been
                              // accounted.
                              if (cIAQStats.getIsConfToRPContact()) {
                                  rtdmLog.debug("outboundContactRsrcDisconnected -- Manually posting ContactDisconnected for contact:" + contactId);
                                  ContactDisconnectedEvent newEvt = new ContactDisconnectedEvent(c, crdEv.getContactType());
                                  outboundContactDisconnected(newEvt, true);
                              }
                              return;
                          } else {
                              // One-shot suppression flags: each one is cleared as it is used, so
                              // only one later disconnect is skipped.
                              if (cIAQStats.getIgnoreRsrcDisconnected()) {
                                  rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId +  ",\tignoreRsrcDisconnected=true. Returning.");
                                  cIAQStats.setIgnoreRsrcDisconnected(false);
                                  return;
                              }
                              if (cIAQStats.isResourceIgnoreRsrcDisconnected(rsrcStr)) {
                                  rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId + ",\tisResourceIgnoreRsrcDisconnected=true. Returning.");
                                  cIAQStats.removeResourceIgnoreRsrcDisconnected(rsrcStr);
                                  return;
                              }
                              rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId + ", resource: " + rsrcStr + " never connected to the contact.");
                              // This reads as (first agent set and different from this resource)
                              // or contact failed. A failed contact clears its accepted flag
                              // before the accepted decrement, so later resources do not decrement
                              // the accepted count again.
                              if( firstOBAgent != null && !firstOBAgent.equals(rsrcStr) || origIAQStats.getIsContactFailed()){
                                  if (rIAQStats != null){
                                      rIAQStats.decrementNumOutboundActiveOfferedContacts();
                                      rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId + ", resource: " + rsrcStr + ", decremented the number of active offered contacts");
                                      if(origIAQStats.getIsAccepted()){
                                          if(origIAQStats.getIsContactFailed())
                                              origIAQStats.setIsAccepted(false);
                                          rIAQStats.decrementNumOutboundActiveAcceptedContacts();
                                      }
                                  }
                              }else if (!cIAQStats.getIsInvalidNumber() && !cIAQStats.getIsReclassified() ){
                                  rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId + ", resource: " + rsrcStr + ", agt drops while ringing at customer");
                                  if (rIAQStats != null){
                                      rIAQStats.decrementNumOutboundAcceptedContacts();
                                      rIAQStats.incrementNumOutboundRejectedContacts();
                                  }
                              } else {
                                  rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId + ", resource: " + rsrcStr + ", agt reclassified (invalid or busy/not_home) and then drops while ringing at customer");
                              }
                              return;
                          }
                      } else {
                          return;
                      }
                  } else {
                      rtdmLog.debug("Ignoring outboundContactRsrcDisconnected - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(crdEv.getContactType()) + " because contact is a consult ct and processConsultEv flag is false");
                      return;
                  }
              }

              // For other contact types, the resource that was presented the contact as secondary
              // is released once, and the field is cleared so a repeated event does not decrement
              // again.
              if (!isRsrcCTIPort && rsrcStr.equals(cIAQStats.getResourcePresentedSecondary())) {
                  rtdmLog.debug("outboundContactRsrcDisconnected - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()) + " decrementNumPresentedAssociatedContacts");
                  rIAQStats.decrementNumPresentedAssociatedContacts();
                  cIAQStats.setResourcePresentedSecondary(null);
              }
              rtdmLog.debug("Ignoring outboundContactRsrcDisconnected - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()) + " because contact type is not applicable");
              return;

          }
      } catch (Exception exc) {
          rtdmLog.debug("outboundContactRsrcDisconnected - exception while processing event", exc);
      }
  }

  @Override
  public synchronized void contactHeld(ContactEvent event) {
    if (isOBContactEvent(event)){
        this.outboundContactHeld(event);
        return;
    }
    try {
      long currentTime = event.getTime().getTime();

      ContactHeldEvent chEv = (ContactHeldEvent) event;
      Contact c = chEv.getContact();
      int contactId = c.getICDContactID();
      boolean isRsrcCTIPort = isResourceCTIPort(event);
      // A CTI port resource is a String, and any other resource is cast to Resource to get its ID.
      String rsrcStr = isRsrcCTIPort ? (String) chEv.getResource() :((Resource) chEv.getResource()).getID();

      rtdmLog.debug("contactHeld - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()));

      if (isRsrcCTIPort) {
        rtdmLog.debug("Ignoring contactHeld - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(chEv.getContactType()) + " because resource is a CTI port");
        return;
      }
      Resource r = (Resource)chEv.getResource();

      if (chEv.getContactType() == 0) {
        // ok
      } else {
        rtdmLog.debug("Ignoring contactHeld - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()) + " because contact type is not applicable");
        return;
      }

      ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));
      if (cIAQStats == null) {
        rtdmLog.debug("Ignoring contactHeld - contact: " + contactId + ", resource: " + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()) + " because contact is not in table");
        return;
      }

      // A hold by a resource linked to a consult conference-to-route-point contact is reposted for
      // the consult contact and is not counted on the original.
      Contact consultCt = findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr);
      if (consultCt != null) {
        rtdmLog.debug("Manually posting contactheld - Orig. contact: " + contactId + " with Consult Contact: " + consultCt.getICDContactID());
        ContactHeldEvent newEv = new ContactHeldEvent( consultCt, r, chEv.getContactType());
        contactHeld(newEv);
        return;
      }

      // The contact stops accruing talk time only when the holding resource was talking and was
      // the last talker.
      if (cIAQStats.removeTalkingResource(rsrcStr) && cIAQStats.isTalkingResourcesEmpty()) {
        cIAQStats.increaseTalkDuration(currentTime - cIAQStats.getLastTalkTime());
      }

      ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(rsrcStr);

      // The per-resource connection closes its talking interval and starts a hold interval at the
      // event time, which a later disconnect uses to add hold duration.
      ContactConnected cc = rIAQStats.getContactConnected(contactId);
      if (cc != null) {
        if (cc.getIsTalking()) {
          long timeElapsed = currentTime - cc.getLastTimeTalked();
          cc.increaseTalkDuration(timeElapsed);
        }
        cc.setLastTimeHeld(currentTime);
        cc.setIsTalking(false);
        cc.setIsHeld(true);
      }
    } catch (Exception exc) {
      rtdmLog.debug("contactHeld - exception while processing event", exc);
    }
  }

}
