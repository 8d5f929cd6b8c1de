package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactConferencedEvent;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactTalkingEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps real-time IAQ statistics per resource, ESD and contact, fed by the contact, ESD, resource
 * and outbound listener callbacks.
 */
public final class IAQRealTimeDataManager 
    implements Runnable, 
        ContactListener,
        EsdListener,
        RsrcListener,
        OutboundListener,
        LogLevels,
        LogRealTimeFailures,
        Mnemonics,DataStructureMonitor 
{
    /**
     * Must be assigned before any event arrives. Every handler logs through it, including inside
     * its catch block.
     */
    private static Log rtdmLog = null;

    // outbound maps
    private Vector<String> workingOBAgents = new Vector<>();
    /**
     * Keyed by resource id. As a ConcurrentHashMap it accepts neither null keys nor null values.
     */
    private java.util.Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<>();
    private java.util.Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<>();
    /**
     * ICD contact stats. Inside outboundContactConferenced this field is reached as
     * icdContactIAQTable.
     */
    private java.util.Map<Integer,ContactIAQStats> contactIAQTable = new ConcurrentHashMap<>();
    /**
     * Contacts not tracked as IAQ. An entry here decides which leg survives an arbitrary
     * conference.
     */
    private java.util.Map<Integer,ContactIAQStats> contactNONIAQTable = new ConcurrentHashMap<>();

    // Outbound event handlers
    @Override
    public synchronized void outboundContactConferenced(ContactEvent event)  
    {
        // Handles an outbound conference by deciding which leg survives (C1 is the original
        // contact, C2 the consult) and then calling this class's own connected and talking
        // handlers with built events. Those calls re-enter synchronized methods on the same
        // monitor, which Java allows because intrinsic locks are reentrant. Several branches set
        // isSJRsrcToCTIPort or isSJRsrcToRPToRsrc and fall through to the type checks at the end
        // instead of returning.
        try {
            // Event time in milliseconds since the epoch. It is used as the created and connected
            // time and for the talk-duration difference below.
            long currentTime = event.getTime().getTime();
            //Update IAQ stats

            ContactConferencedEvent ctEv = getProperContactEventCastClass(event, ContactConferencedEvent.class);
            Contact origCt = ctEv.getContact();
            Contact consultCt = ctEv.getConsultContact();
            // The same object on both legs means there is nothing to move between contacts, so no
            // stats are touched.
            if (origCt == consultCt) {
                return;
            }
            
            int origCtId = origCt.getICDContactID();
            int consultCtId = consultCt.getICDContactID();
            int origCtType = ctEv.getContactType();
            int consultCtType = ctEv.getConsultContactType();
            
            Object conferencingRsrcObj = ctEv.getConferencingResource();
            Object conferencedRsrcObj = ctEv.getConferencedResource();
            // Stays empty when the event carries neither a Resource nor a String. That empty id is
            // then used for the map lookups and ignore lists below.
            String conferencingRsrcStr = "";  //may come in as Unknown
            String conferencedRsrcStr = "";  
            Resource conferencingRsrc = null;
            Resource conferencedRsrc = null;
            
            if ( conferencingRsrcObj instanceof Resource ) {
                conferencingRsrc = (Resource) conferencingRsrcObj;
                conferencingRsrcStr = conferencingRsrc.getID();
            } else if ( conferencingRsrcObj instanceof String ) {
                conferencingRsrcStr = (String) conferencingRsrcObj;
            }
            if ( conferencedRsrcObj instanceof Resource ) {
                conferencedRsrc = (Resource) conferencedRsrcObj;
                conferencedRsrcStr = conferencedRsrc.getID();
            } else if ( conferencedRsrcObj instanceof String ) {
                conferencedRsrcStr = (String) conferencedRsrcObj;
            }         
            
            rtdmLog.debug("outboundContactConferenced - orig. contact: " + origCtId + 
                ", orig. contact type:" + getContactClass(origCtType) + ", consult contact: " + consultCtId + 
                ", consult contact type:" + getContactClass(consultCtType) +
                ", conferencingRsrc: " + conferencingRsrcStr + ", conferencedRsrc: " + conferencedRsrcStr); 

            // The ICD table is the instance field; within this method contactIAQTable is the campaign table.
            Map<Integer, ContactIAQStats> icdContactIAQTable = this.contactIAQTable;
            // From here on, contactIAQTable means the campaign table. contactNONIAQTable,
            // resourceIAQMap and esdIAQTable still refer to the instance fields.
            Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();

            boolean isArbitraryTransfer = false;
            boolean isSJRsrcToCTIPort = false;
            boolean isSJRsrcToRPToRsrc = false;       
            ContactIAQStats origIAQStats =  null;    
            ContactIAQStats consultIAQStats =  null;
           
            CallEventData ced2 = event.getCallEventData();
            // This flag from the call event data selects the SJ/JAL handling for arbitrary
            // conferences and transfers.
            isArbitraryTransfer = ced2.getArbitraryConfOrTransFlag();      

            Vector resourcesPresented;
            origIAQStats = contactIAQTable.get(origCtId);
            consultIAQStats = contactIAQTable.get(consultCtId);
            rtdmLog.debug(XDEBUG, "outboundContactConferenced - orig. contact: " + origCtId + ", consult contact: " + consultCtId +
            " ConsultIAQStats: " + consultIAQStats);
            // Arbitrary conference of two type-0 contacts. The leg still held in
            // contactNONIAQTable decides the outcome: the consult there means C1 survives, the
            // original there means C2 survives.
            if(isArbitraryTransfer && (origCtType ==0)&&(consultCtType ==0)){ // NOT Handled conference/transfer
                        
                ContactIAQStats consultNONIAQStats =  contactNONIAQTable.get(consultCtId);
                ContactIAQStats origNONIAQStats =  contactNONIAQTable.get(origCtId);
                if(consultNONIAQStats != null){  //Survive C1
            
                    rtdmLog.debug("outboundContactConferenced: Detected Agent to Agent SJ/JAL. " +
                    "C1 Survives - contact: " + origCtId);
                    
                    // A fresh stats object replaces any entry already stored under consultCtId in
                    // the campaign table.
                    consultIAQStats = new ContactIAQStats(consultCtId, currentTime);
                    contactIAQTable.put(consultCtId, consultIAQStats);
                
                    // This record is told to ignore the later contact disconnect, and both agent
                    // ids go on its resource-disconnect ignore list.
                    consultIAQStats.setIgnoreContactDisconnected(true);
                    consultIAQStats.setTimeConnected(currentTime);
                    consultIAQStats.setIsHandled(true);
                
                    //Ignore resource disconnects of both agents.
                    consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencedRsrcStr);
                    consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencingRsrcStr);
                    consultIAQStats.setOutboundBACampaignId(origIAQStats.getOutboundBACampaignId());
                    // Secondary-line case: the contact is on a secondary line and either the
                    // conferencing agent is not on the new record's list, or it is on the NON-IAQ
                    // list but the conferenced agent's extension type for the consult is not 1.
                    // Only talking is posted then, not connected.
                    if((consultNONIAQStats.isContactOnSecLine() && !consultIAQStats.isContactOnSecLineAgents(conferencingRsrcStr)) 
                                || (consultNONIAQStats.isContactOnSecLine() && consultNONIAQStats.isContactOnSecLineAgents(conferencingRsrcStr)&&
                                    (conferencedRsrc.getContactExtType(consultCtId) !=1))) {
                        // Manually post Contact Talking and return
                        rtdmLog.debug("Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: " + origCtId);
                        ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                        contactTalking(cEv);
                        
                        origIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);
                        
                        // Remove the contact from the table
                        contactNONIAQTable.remove(consultCtId);                   
                        // The NON-IAQ entry is removed before each return from this branch, so a
                        // later event for the same contact does not take this path again.
                        return; 
                
                    } else {
                        ResourceIAQStats rIAQStats = resourceIAQMap.get(conferencedRsrcStr);      
                        if (rIAQStats != null)
                        {      
                            rIAQStats.incrementNumOutboundOfferedContacts();  
                            // The contains-then-add check keeps each agent id in workingOBAgents
                            // at most once. This handler is synchronized, so two conference events
                            // cannot interleave between the two calls.
                            if (!workingOBAgents.contains(conferencedRsrcStr)) {
                                workingOBAgents.add(conferencedRsrcStr);
                                rtdmLog.debug("outboundContactConferenced - contact: " + consultCtId + ", Contact Type:" + 
                                        getContactClass(event.getContactType()) + ", Resource: " + conferencedRsrcStr + " added to list of working outbound agents.");
                            }                                      
                            // The increment and decrement are a pair, so the active offered count
                            // ends where it started. Keep them together.
                            rIAQStats.incrementNumOutboundActiveOfferedContacts();
                            rIAQStats.decrementNumOutboundActiveOfferedContacts();                               
                        }
                        
                        // The built CallEventData carries the calling and last-redirect numbers
                        // only when the app contact exists. Otherwise it goes out empty.
                        rtdmLog.debug("outboundContactConferenced -- Manually posting ContactConnected from inside " +
                                      "ContactConferenced - contact: " + origCtId);      
                        // Manually post Contact Connected
                        CallContact appContact = (CallContact) origCt.getAppContact();
                        CallEventData ced = new CallEventData();
                        if (appContact != null) {
                            ced.setCallingDevice(appContact.getCallingNumber());
                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                        }
                        
                        ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrc, origCtType,ced);
                        outboundContactConnected(cEv);
                        rtdmLog.debug("outboundContactConferenced -- Manually posting ContactTalking from inside " +
                                      "ContactConferenced - contact: " + origCtId);
                        // Manually post Contact talking And return
                        ContactTalkingEvent cEv2 = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                        outboundContactTalking(cEv2);
                     
                        rtdmLog.debug("outboundContactConferenced - contact: " + consultCtId + " removing contact from contactNONIAQTable table");                      
                    
                        // Remove the contact from the table
                        contactNONIAQTable.remove(consultCtId);
                        return; 
                    }  
            
                } else if(origNONIAQStats != null){  //SURVIVE C2
                    Vector connRsrcs = origNONIAQStats.getConnectedResources();
                    if (connRsrcs != null) {
                        rtdmLog.debug("outboundContactConferenced: Detected Agent to Agent SJ scenario. " +
                        "C2 survived - contact: " + origCtId);
                        
                        // Picks the last connected resource that differs from the conferencing
                        // one. If all of them match, the id from the event is kept. Example:
                        // connected [A, B, C] with A conferencing gives C.
                        for(int i =0; i < connRsrcs.size(); i++){
                            String trRsrc = (String)connRsrcs.get(i);
                            rtdmLog.debug("outboundContactConferenced: Connected Rsrc:" +trRsrc);
                            if(!trRsrc.equals(conferencingRsrcStr)){
                                conferencedRsrcStr =trRsrc;
                            }
                        }  
                        
                        ContactIAQStats newIAQStats = new ContactIAQStats(origCtId, currentTime);
                        contactIAQTable.put(origCtId, newIAQStats);
                        //update the time created and lastTalktime to original contact.
                        newIAQStats.setTimeCreated(consultIAQStats.getTimeCreated());
                        newIAQStats.setLastTalkTime(consultIAQStats.getLastTalkTime());
                        newIAQStats.setTimeConnected(consultIAQStats.getTimeConnected());
                        
                        newIAQStats.setIsHandled(true);
                       
                        //Remove the consultContactIAQStats and keep it under the original contact id.
                        ContactIAQStats cnsltIAQStat = contactIAQTable.remove(consultCtId);
                        if (cnsltIAQStat != null) {       
                            ((ContactIAQStats)cnsltIAQStat).setOutboundBACampaignId( ((com.cisco.wf.subsystems.rmcm.CallContact)consultCt).getBACampaignID());
                            ((ContactIAQStats)cnsltIAQStat).addContactedResources(conferencingRsrcStr);
                            contactIAQTable.put(origCtId,cnsltIAQStat);
                        }
                       
                        // Same secondary-line test as in the C1 branch, with the conferenced
                        // resource looked up by id through RsrcMgr.
                        if((origNONIAQStats.isContactOnSecLine() && !origNONIAQStats.isContactOnSecLineAgents(conferencingRsrcStr)) 
                          || (origNONIAQStats.isContactOnSecLine() && origNONIAQStats.isContactOnSecLineAgents(conferencingRsrcStr)&&
                          (RsrcMgr.instance().getResource(conferencedRsrcStr).getContactExtType(origCtId) !=1))) {                        
                          
                            // Nothing to be updated at the rsrcIAQ level, this is sec line.
                            rtdmLog.debug("Contact on Sec Line - contact: " + origCtId);                         
                            //Add the resource to the Contact on Sec Line
                            newIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);
                           
                        } else {     
                            ResourceIAQStats rIAQStats = resourceIAQMap.get(conferencedRsrcStr);      
                            if (rIAQStats != null)
                            {                              
                                rIAQStats.incrementNumOutboundOfferedContacts();  
                                if (!workingOBAgents.contains(conferencedRsrcStr)) {
                                    workingOBAgents.add(conferencedRsrcStr);
                                    rtdmLog.debug("outboundContactConferenced - contact: " + consultCtId + ", Contact Type:" + 
                                            getContactClass(event.getContactType()) + ", Resource: " + conferencedRsrcStr + " added to list of working outbound agents.");
                                    rIAQStats.incrementNumOutboundActiveOfferedContacts();
                                    rIAQStats.decrementNumOutboundActiveOfferedContacts();
                                }
                            }
                            // Manually post Contact Connected
                            rtdmLog.debug("outboundContactConferenced:Manually posting ContactConnected " +
                            "from inside ContactConferenced - contact: " + origCtId);                                
                            CallContact appContact = (CallContact) consultCt.getAppContact();
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                            ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, 
                                    RsrcMgr.instance().getResource(conferencedRsrcStr), origCtType,ced);
                            outboundContactConnected(cEv);   
                        }                            
                        //Update the conferencing resource's connected contact with the original contact id
                        ResourceIAQStats rIAQStats2 = resourceIAQMap.get(conferencingRsrcStr);      
                        if (rIAQStats2 != null) {
                            ContactConnected cc = rIAQStats2.getContactConnected(consultCtId);
                            cc.setContactId(origCtId);
                            rtdmLog.debug("outboundContactConferenced:Resource " + conferencingRsrcStr + 
                                          ", Replaced consult " + consultCtId + " by orig " + origCtId);
                               
                            // getEsdHandling returns an object, so this null check guards the
                            // unboxing into int on the next line.
                            if (cc.getEsdHandling() != null) {
                                int esdId = cc.getEsdHandling();
                                EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                                // ESD association moves from consult to original only when the
                                // consult is currently associated with that ESD. Any other ESD is
                                // left untouched.
                                if ( ((eIAQStats != null) && (eIAQStats.isContactAssociated(consultCtId)))) {
                                    rtdmLog.debug("outboundContactConferenced calling removeAssociatedContact consultCtId="+consultCtId+",esdId="+esdId);
                                    eIAQStats.removeAssociatedContact(consultCtId);
                                    rtdmLog.debug("outboundContactConferenced calling addAssociatedContact consultCtId="+consultCtId+",esdId="+esdId);
                                    eIAQStats.addAssociatedContact(origCtId);
                                }
                                // The consult's contacted-ESD entry for the same ESD id is copied
                                // to the surviving record.
                                EsdContacted esdc = consultIAQStats.getContactedEsd(esdId);
                                if(esdc != null){
                                    newIAQStats.addContactedEsd(esdc);
                                }
                            }
                        }
                        // Manually post Contact Talking before returning
                        rtdmLog.debug("outboundContactConferenced:Manually posting ContactTalking " +
                                      "from inside ContactConferenced - contact: " + origCtId);
                      
                        ContactTalkingEvent ctalEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                        outboundContactTalking(ctalEv);
                     
                        rtdmLog.debug("outboundContactConferenced - contact: " + origCtId + " removing contact from contactNONIAQTable table");                      
                        // Remove the contact from the table
                        contactNONIAQTable.remove(origCtId); 
                        return;
                    }
                }
                rtdmLog.debug("outboundContactConferenced: contactNONIAQTable does not contain the contact:");
            
                if (origIAQStats != null && consultIAQStats != null){
                    // A secondary presented resource on the original marks the broken-PCR case
                    // where C2 survives. It is cleared at once so a later conference on this
                    // contact does not take this path again.
                    if(origIAQStats.getResourcePresentedSecondary() != null) {
                        rtdmLog.debug("outboundContactConferenced: After Breaking PCR. Agent to Agent. C2 survives");
                        conferencedRsrcStr = origIAQStats.getResourcePresentedSecondary();
                        origIAQStats.setResourcePresentedSecondary(null);
                        conferencedRsrc = RsrcMgr.instance().getResource(conferencedRsrcStr);
                     
                        //From incoming to outgoing.
                        consultIAQStats.copyOutboundStatsTo(origIAQStats);
                            
                        rtdmLog.debug("outboundContactConferenced: Actual conferencedRsrcStr :" + conferencedRsrcStr);           
                        if(!origIAQStats.isContactOnSecLineAgents(conferencedRsrcStr)){    
                            // Manually post Contact Connected
                            CallContact appContact = (CallContact) consultCt.getAppContact();
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                     
                            ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, RsrcMgr.instance().getResource(conferencedRsrcStr), origCtType,ced);
                            contactConnected(cEv);                                     
                                   
                            // An extension type of 2 for the original contact keeps this resource
                            // out of the contacted list.
                            if((conferencedRsrc != null) && (conferencedRsrc.getContactExtType(origCtId)!= 2)){
                                origIAQStats.addContactedResources(conferencedRsrcStr);
                            }                                
                        } else {  
                            rtdmLog.debug("outboundContactConferenced:Contact on Sec Line for Resource" + conferencedRsrcStr +". contact: " + origCtId);
                        }
                        //Update the conferencing resource's connected contact with the original contact id
                        ResourceIAQStats rIAQStats2 = resourceIAQMap.get(conferencingRsrcStr);      
                        if (rIAQStats2 != null) {
                            // The outbound association on the conferencing agent moves from the
                            // consult id to the original id before its connected record is
                            // renamed.
                            rIAQStats2.removeOutboundAssociatedContacts(consultCtId);
                            rIAQStats2.addOutboundAssociatedContacts(origCtId);

                            ContactConnected cc = rIAQStats2.getContactConnected(consultCtId);
                            cc.setContactId(origCtId);
                            rtdmLog.debug("Resource " + conferencingRsrcStr + ", Replaced consult " + 
                                            consultCtId + " by orig " + origCtId);
                            if (cc.getEsdHandling() != null) {
                                int esdId = cc.getEsdHandling();
                                EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                                if ( ((eIAQStats != null) && (eIAQStats.isContactAssociated(consultCtId)))) {
                                    eIAQStats.removeAssociatedContact(consultCtId);
                                    eIAQStats.addAssociatedContact(origCtId);
                                }
                                EsdContacted esdc = consultIAQStats.getContactedEsd(esdId);
                                if(esdc != null){
                                    origIAQStats.addContactedEsd(esdc);
                                }          
                            }
                        }                        
    
                        rtdmLog.debug("Manually posting ContactTalking from inside " +
                            "outboundContactConferenced - contact: " + origCtId);
                        ContactTalkingEvent ctalEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                        contactTalking(ctalEv);
                        
                        // The consult record stays in the table but ignores its own disconnect and
                        // both agents' resource disconnects.
                        consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencedRsrcStr);
                        consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencingRsrcStr);
                        origIAQStats.addContactedResources(conferencingRsrcStr);
                        consultIAQStats.setIgnoreContactDisconnected(true);
                        return;
                    
                    }
                    if(consultIAQStats.getResourcePresentedSecondary() != null){ //After PCR B survives the call
                        rtdmLog.debug("outboundContactConferenced: After Breaking PCR. Agent to Agent. C1 survives");
                        // Cleared before handling so the secondary marker is used only once.
                        consultIAQStats.setResourcePresentedSecondary(null);
                     
                        if((consultIAQStats.isContactOnSecLine() && !consultIAQStats.isContactOnSecLineAgents(conferencingRsrcStr))) {
                            
                            // Manually post Contact Talking and return
                            rtdmLog.debug("Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: " + origCtId);
                            ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                            contactTalking(cEv);
           
                            origIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);
                            consultIAQStats.setIgnoreRsrcDisconnected(true);
                        
                            return; 
                    
                        } else {      
                            rtdmLog.debug("outboundContactConferenced -- Manually posting ContactConnected from inside " +
                                        "ContactConferenced - contact: " + origCtId);
                            // Manually post Contact Connected
                            CallContact appContact = (CallContact) origCt.getAppContact();
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                     
                            ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrc, origCtType,ced);
                            outboundContactConnected(cEv);
                        
                            rtdmLog.debug("outboundContactConferenced -- Manually posting ContactTalking from inside " +
                                        "ContactConferenced - contact: " + origCtId);
                        
                            // Manually post Contact talking And return
                            ContactTalkingEvent cEv2 = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                            outboundContactTalking(cEv2);
                        
                            rtdmLog.debug("outboundContactConferenced - contact: " + consultCtId + " removing contact from contactNONIAQTable table");                      
                            consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencedRsrcStr);
                            consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencingRsrcStr);
                            if((conferencedRsrc != null) && (conferencedRsrc.getContactExtType(origCtId)!= 2)){
                                origIAQStats.addContactedResources(conferencedRsrcStr);
                            }
                            return;
                        } 
                    }
                    // A named port arrives as its id. The masked carrier destination arrives as
                    // "Unknown" and is handled in the else branch.
                    if (conferencingRsrcObj instanceof Resource && conferencedRsrcObj instanceof String) { // SJ into carrier rsrc or vm port
                        if (!conferencedRsrcStr.equals("Unknown")) {
                            rtdmLog.debug("outboundContactConferenced: Detected SJ to CTI port. " +
                                        "After Cancel. C1 survives");
                            isSJRsrcToCTIPort = true;
                        } else {
                            boolean SJtoRPtoAgFlag = false;
                            Vector cnctrsrcs = origIAQStats.getConnectedResources();
                            String tryConferenced = "";
                            // Every connected resource known to RsrcMgr is taken as the
                            // conferenced agent and gets the voice count. The last one found ends
                            // up in conferencedRsrcStr.
                            for(int i=0; i<cnctrsrcs.size(); i++)
                            {
                                tryConferenced = (String)cnctrsrcs.elementAt(i);
                                rtdmLog.debug("outboundContactConferenced:" + origCtId + " Actual Conferenced Resource is:" + tryConferenced);
                                if (RsrcMgr.instance().getResource(tryConferenced) != null) 
                                {  	   
                                    conferencedRsrcStr = tryConferenced;
                                    SJtoRPtoAgFlag = true;
                                    rtdmLog.debug("outboundContactConferenced: Detected SJ to (RP to Agent2). " +
                                        "C2 survives");
                                    ResourceIAQStats rIAQStats2 = resourceIAQMap.get(conferencedRsrcStr);      
                                    if (rIAQStats2 != null) {
                                        if(consultIAQStats.getIsVoiceCall()){
                                            rIAQStats2.incrementNumOutboundVoiceContacts();
                                        }	    
                                    }  				   	
                                }
                            }                             
                            // No connected agent was found, so every resource the contact was
                            // presented to counts as contacted.
                            if(!SJtoRPtoAgFlag) {
                                rtdmLog.debug("outboundContactConferenced: Detected SJ to CTI port. " +
                                        "After Cancel. C2 survives");
                                if (origIAQStats.getIsPresented()) {            
                                    resourcesPresented = origIAQStats.getResourcesPresented();
                                    for (int i = 0; i < resourcesPresented.size(); i++) {
                                        String resourcePresented = (String) resourcesPresented.elementAt(i);                                 
                                        origIAQStats.addContactedResources(resourcePresented);
                                    }
                                }
                            }
                            // The consult's outbound stats are folded into the original, then the
                            // consult entry leaves the campaign table. From here only origCtId
                            // identifies the call.
                            consultIAQStats.copyOutboundStatsTo(origIAQStats);
                            contactIAQTable.remove(consultCtId);
                            origIAQStats.addContactedResources(conferencingRsrcStr);
                            if(SJtoRPtoAgFlag){
                                origIAQStats.addContactedResources(conferencedRsrcStr);   	    
                            }
                           
                            rtdmLog.debug("origIAQStats.getFirstAgent" +origIAQStats.getFirstAgent());
                            //Added a call type for Outbound Conf to RP scenarios
                            origIAQStats.addOutboundConfRPc2(conferencingRsrcStr);
                            origIAQStats.setOutboundConfRPc2Call(true);

                            ResourceIAQStats rIAQStats = resourceIAQMap.get(conferencingRsrcStr);      
                            if (rIAQStats != null)
                            {                   
                                // Re-key the connected contact to the original contact id
                                ContactConnected cc = rIAQStats.getContactConnected(consultCtId);
                                rtdmLog.debug("outboundContactConferenced: ContactConnected " + consultCtId + ": is: " + rIAQStats.getContactConnected(consultCtId));
                                rIAQStats.removeContactConnected(consultCtId);
                                cc.setContactId(origCtId);
                                rIAQStats.addContactConnected(cc);
                                rtdmLog.debug("outboundContactConferenced: ContactConnected " + origCtId + ": is: " + rIAQStats.getContactConnected(origCtId));
                                
                                // The consult no longer counts as connected to the conferencing
                                // agent.
                                consultIAQStats.removeResourceConnected(rIAQStats.getResourceId());
                                if (cc.getEsdHandling() != null) {
                                    int esdId = cc.getEsdHandling();
                                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                                    if ( ((eIAQStats != null) && (eIAQStats.isContactAssociated(consultCtId)))) {
                                        eIAQStats.removeAssociatedContact(consultCtId);
                                        eIAQStats.addAssociatedContact(origCtId);
                                    }
                                }                                  
                            }
                            // Manually post Contact Talking before returning            
                            rtdmLog.debug("Manually posting ContactTalking from inside " +
                                              "ContactConferenced - contact: " + origCtId);
                                
                            ContactTalkingEvent cTkEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                            outboundContactTalking(cTkEv);                        
                            return;
                        }  

                    } else if (conferencingRsrcObj instanceof Resource && conferencedRsrcObj instanceof Resource ) {
                        rtdmLog.debug("outboundContactConferenced: Detected SJ to Rp to agent. After Cancel. " +
                                "C1 survives. Setting isSJRsrcToRPToRsrc");
                        consultIAQStats.addContactedResources(conferencedRsrcStr);
                        consultIAQStats.setIsAccepted(true);
                        isSJRsrcToRPToRsrc = true;                                            
                    }                       
                        
                } else if(origIAQStats != null && consultIAQStats == null){
                    // The consult is not in the campaign table, so the ICD table is tried. Missing
                    // there too means it went to an unmonitored extension, and nothing is
                    // recorded.
                    consultIAQStats = (ContactIAQStats) icdContactIAQTable.get(consultCtId);
                    if(consultIAQStats == null){
                        rtdmLog.debug("outboundContactConferenced: To unmonitored Extn. C1 survives");
                        return ;
                    }
                    rtdmLog.debug("outboundContactConferenced: Moving ContactIAQStats to Outbound Table. "+ "Contact:" + consultCtId);
                    // get just returned a non-null value for this key. ConcurrentHashMap rejects
                    // null values, so this put relies on that entry still being there.
                    contactIAQTable.put(consultCtId,
                                    icdContactIAQTable.remove(consultCtId));
                    consultIAQStats = (ContactIAQStats)contactIAQTable.get(consultCtId);    
                    consultIAQStats.setOutboundBACampaignId(origIAQStats.getOutboundBACampaignId());
                    
                    if (conferencingRsrcObj instanceof Resource && conferencedRsrcObj instanceof String) {
                        if (!conferencedRsrcStr.equals("Unknown")) {
                            // Extension type 1 for both contacts on the conferencing agent is
                            // treated as SJ. Anything else is treated as JAL and sets the retain
                            // flags for contact disconnected and dequeued-all.
                            if(conferencingRsrc.getContactExtType(consultCtId)==1 &&
                                conferencingRsrc.getContactExtType(origCtId)==1 ){
                                rtdmLog.debug("outboundContactConferenced: Detected SJ to CTI port. " +
                                        "C1 survives");
                            } else {
                                rtdmLog.debug("outboundContactConferenced: Detected JAL to CTI port. " +
                                       "C1 survives");
                                //Added retain flag.
                                consultIAQStats.setIgnoreContactDisconnectedRetain(true);
                                consultIAQStats.setIgnoreContactDequeuedAllRetain(true);  
                            }
                            isSJRsrcToCTIPort = true;                               
                        }
                    } else if(conferencingRsrcObj instanceof Resource && conferencedRsrcObj instanceof Resource){
                        rtdmLog.debug("outboundContactConferenced: Detected SJ to Rp to agent. " +
                                "C1 survives. Setting isSJRsrcToRPToRsrc");
                        ResourceIAQStats rIAQStats = resourceIAQMap.get(conferencedRsrcStr);      
                        if (rIAQStats != null)
                        {  	    
                            rIAQStats.incrementNumOutboundOfferedContacts();	    
                            if (!workingOBAgents.contains(conferencedRsrcStr)) {
                                workingOBAgents.add(conferencedRsrcStr);
                                rtdmLog.debug("outboundContactConferenced - contact: " + origCtId + 
                                        ", Contact Type:" + getContactClass(event.getContactType()) +
                                        ", Resource: " + conferencedRsrcStr + 
                                        " added to list of working outbound agents.");
                            }
                            // Net effect on this agent: active offered is unchanged, offered and
                            // outbound accepted each rise by one, and presented,
                            // presented-associated, handled-associated and handled each fall by
                            // one.
                            rIAQStats.incrementNumOutboundActiveOfferedContacts();
                            rIAQStats.decrementNumOutboundActiveOfferedContacts();
                            rIAQStats.incrementNumOutboundAcceptedContacts();
                            rIAQStats.decrementNumPresentedContacts();
                            rIAQStats.decrementNumPresentedAssociatedContacts();
                            rIAQStats.decrementNumHandledAssociatedContacts();
                            rIAQStats.decrementNumHandledContacts();
                        }	
                        consultIAQStats.addContactedResources(conferencedRsrcStr);
                        consultIAQStats.setIsAccepted(true);
                        isSJRsrcToRPToRsrc = true;                                            
                    }
                } else if(origIAQStats == null && consultIAQStats != null){
                    origIAQStats = (ContactIAQStats) icdContactIAQTable.get(origCtId);
                    // The original is not in the ICD table either, meaning the call went to an
                    // unmonitored extension and C2 survives. The consult record is renamed to
                    // origCtId and moved to that key before returning.
                    if(origIAQStats == null){
                        rtdmLog.debug("outboundContactConferenced: To unmonitored Extn. C2 survives");
                    
                        //Update the conferencing resource's connected contact with the original contact id
                        ResourceIAQStats rIAQStats2 = resourceIAQMap.get(conferencingRsrcStr);      
                        if (rIAQStats2 != null) {
                            ContactConnected cc = rIAQStats2.getContactConnected(consultCtId);
                            cc.setContactId(origCtId);
                            rtdmLog.debug("Resource " + conferencingRsrcStr + ", Replaced consult " + 
                                                consultCtId + " by orig " + origCtId);
                            if (cc.getEsdHandling() != null) {
                                int esdId = cc.getEsdHandling();
                                EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                                if ( ((eIAQStats != null) && (eIAQStats.isContactAssociated(consultCtId)))) {
                                    eIAQStats.removeAssociatedContact(consultCtId);
                                    eIAQStats.addAssociatedContact(origCtId);
                                }
                            }  
                            // The id is set before re-keying, so the record and its new key agree.
                            consultIAQStats.setContactId(origCtId);
                            // remove returns the record fetched above, so the value given to the
                            // ConcurrentHashMap put is not null.
                            contactIAQTable.put(origCtId,
                                contactIAQTable.remove(consultCtId));
                            consultIAQStats = (ContactIAQStats)contactIAQTable.get(origCtId);
                            consultIAQStats.addContactedResources(conferencingRsrcStr);                                          
                            // Manually post Contact Talking before returning            
                            rtdmLog.debug("outboundContactConferenced : Manually posting ContactTalking from inside " +
                                          "ContactConferenced - contact: " + origCtId);
                          
                            ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                            contactTalking(cEv); 
                        }
                        return ;
                    }
                    rtdmLog.debug("outboundContactConferenced: Moving ContactIAQStats to Outbound Table. "+ "Contact:" + origCtId);
                    contactIAQTable.put(origCtId,
                        icdContactIAQTable.remove(origCtId));
                    origIAQStats = (ContactIAQStats)contactIAQTable.get(origCtId);                                      
     
                    if (conferencingRsrcObj instanceof Resource && conferencedRsrcObj instanceof String
                            && conferencedRsrcStr.equals("Unknown")) { // Destination of carrier resources is masked as Unknown
                        // Handle A- B - C scenario.
                        boolean SJtoRPtoAgFlag = false;
                        
                        Vector cnctrsrcs = origIAQStats.getConnectedResources();
                        String tryConferenced = "";
            
                        // As above, the last connected resource known to RsrcMgr wins
                        // conferencedRsrcStr, and each one found gets its counters moved to
                        // outbound.
                        for(int i=0; i<cnctrsrcs.size(); i++)
                        {
                            tryConferenced = (String)cnctrsrcs.elementAt(i);
                            rtdmLog.debug("outboundContactConferenced:" + origCtId + " Actual Conferenced Resource is:" + tryConferenced);
                            if (RsrcMgr.instance().getResource(tryConferenced) != null) 
                            {  	   
                                conferencedRsrcStr = tryConferenced;
                                SJtoRPtoAgFlag = true;
                                rtdmLog.debug("outboundContactConferenced: Detected SJ to (RP to Agent2). " +
                                              "C2 survives");
                                ResourceIAQStats rIAQStats2 = resourceIAQMap.get(conferencedRsrcStr);      
                                if (rIAQStats2 != null) {
                                    rIAQStats2.incrementNumOutboundOfferedContacts();  
                                    if (!workingOBAgents.contains(conferencedRsrcStr)) {
                                        workingOBAgents.add(conferencedRsrcStr);
                                        rtdmLog.debug("outboundContactConferenced - contact: " + origCtId + 
                                            ", Contact Type:" + getContactClass(event.getContactType()) +
                                            ", Resource: " + conferencedRsrcStr + 
                                            " added to list of working outbound agents.");
                                    }
                                    rIAQStats2.incrementNumOutboundActiveOfferedContacts();
                                    rIAQStats2.decrementNumOutboundActiveOfferedContacts();
                                
                                    rIAQStats2.incrementNumOutboundAcceptedContacts();
                                    rIAQStats2.decrementNumPresentedContacts();
                                    rIAQStats2.decrementNumPresentedAssociatedContacts();
                                    rIAQStats2.decrementNumHandledAssociatedContacts();
                                    rIAQStats2.decrementNumHandledContacts();
                        
                                    if(consultIAQStats.getIsVoiceCall()){
                                        rIAQStats2.incrementNumOutboundVoiceContacts();
                                    }	    	
                                }
                            }
                        }
                                 
                        if(!SJtoRPtoAgFlag) 
                        {
                            rtdmLog.debug("outboundContactConferenced: Detected SJ to CTI port. " +
                                          "C2 survives");
                            if (origIAQStats.getIsPresented()) {
                            
                                resourcesPresented = origIAQStats.getResourcesPresented();
                                for (int i = 0; i < resourcesPresented.size(); i++) {
                                    String resourcePresented = (String) resourcesPresented.elementAt(i);                                               
                                    ResourceIAQStats rIAQStats3 = resourceIAQMap.get(resourcePresented);
                        
                                    if (!workingOBAgents.contains(resourcePresented)) {
                                        workingOBAgents.add(resourcePresented);
                                        rtdmLog.debug("outboundContactConferenced - contact: " + origCtId + 
                                            ", Contact Type:" + getContactClass(event.getContactType()) +
                                            ", Resource: " + resourcePresented + " added to list of working outbound agents.");
                                    }	
                                    rIAQStats3.decrementNumPresentedContacts();
                                    rIAQStats3.decrementNumPresentedAssociatedContacts();
                                    rIAQStats3.incrementNumOutboundOfferedContacts();		
                                    rIAQStats3.incrementNumOutboundActiveOfferedContacts();
                                    rIAQStats3.decrementNumOutboundActiveOfferedContacts();
                                    origIAQStats.addContactedResources(resourcePresented);
                                }
                            }
                        } 
                        consultIAQStats.copyOutboundStatsTo(origIAQStats);
                        contactIAQTable.remove(consultCtId);
                        origIAQStats.addContactedResources(conferencingRsrcStr);
                        if(SJtoRPtoAgFlag){
                            origIAQStats.addContactedResources(conferencedRsrcStr);   	    
                        }
 
                        rtdmLog.debug("origIAQStats.getFirstAgent" +origIAQStats.getFirstAgent());  

                        //Added a call type for Outbound Conf to RP scenarios
                        origIAQStats.addOutboundConfRPc2(conferencingRsrcStr);
                        origIAQStats.setOutboundConfRPc2Call(true);
                        // The consult's last talk time and outbound talk duration carry over, so
                        // the original's record covers both legs.
                        origIAQStats.setOBConfRPc2lastTalkTime(consultIAQStats.getLastTalkTime());
                        origIAQStats.increaseOutboundTalkDuration(consultIAQStats.getOutboundTalkDuration());                               

                        ResourceIAQStats rIAQStats = resourceIAQMap.get(conferencingRsrcStr);  
                        if(rIAQStats != null) {
                            ContactConnected cc = rIAQStats.getContactConnected(consultCtId);
                            rtdmLog.debug("outboundContactConferenced: ContactConnected " + consultCtId + ": is: " + rIAQStats.getContactConnected(consultCtId));
                            rIAQStats.removeContactConnected(consultCtId);
                            cc.setContactId(origCtId);
                            rIAQStats.addContactConnected(cc);
                            rtdmLog.debug("outboundContactConferenced: ContactConnected " + origCtId + ": is: " + rIAQStats.getContactConnected(origCtId));
                            
                            consultIAQStats.removeResourceConnected(rIAQStats.getResourceId());

                            if (cc.getEsdHandling() != null) {
                                int esdId = cc.getEsdHandling();
                                EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                                if ( ((eIAQStats != null) && (eIAQStats.isContactAssociated(consultCtId)))) {
                                    eIAQStats.removeAssociatedContact(consultCtId);
                                    eIAQStats.addAssociatedContact(origCtId);
                                }
                            }
                            if(SJtoRPtoAgFlag) {
                                // Adds the time since this record last talked. Example:
                                // currentTime 90,000 ms and last talked at 60,000 ms adds 30,000
                                // ms.
                                cc.increaseTalkDuration(currentTime - cc.getLastTimeTalked());
                            } 
                        }                            
                        
                        // Manually post Contact Talking 
                        rtdmLog.debug("Manually posting ContactTalking from inside " +
                                      "ContactConferenced - contact: " + origCtId);

                        ContactTalkingEvent cTkEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                        outboundContactTalking(cTkEv);
                        return;
                    }  
                }
            } else if (isArbitraryTransfer
                    && ((origCtType == 0 && consultCtType == 1) || (origCtType == 1 && consultCtType == 0))) {
                rtdmLog.debug("outboundContactConferenced: SJ scenario with NON_IAQ to RP.Should not happen");
            } else if (isArbitraryTransfer && origCtType == 1 && consultCtType == 1) {
                rtdmLog.debug("outboundContactConferenced: SJ scenario with NON_IAQ, NON_IAQ.Should not happen");
            }
                
            // Agent to agent: consult type 5, both ends are Resources and the consult has no
            // contacted ESD. A consult with contacted ESDs goes to the Agent to RP PCR branch
            // further down.
            if ((origCtType == 0) && (consultCtType == 5) && (conferencedRsrcObj instanceof Resource && conferencingRsrcObj instanceof Resource) && consultIAQStats != null && consultIAQStats.getContactedEsds().size() == 0 ) { //Agent to Agent
                            
                // A handled consult means the conference completed at the agent, so connected is
                // posted before talking. A blind conference posts talking only.
                if (consultIAQStats.getIsHandled()) {
                    rtdmLog.debug("outboundContactConferenced -- Agent to Agent Conf, completed at Agent");
                    if(consultIAQStats.isContactOnSecLine()) {
                        // Manually post Contact Talking and return
                        rtdmLog.debug("Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: " + origCtId);
                        ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                        contactTalking(cEv);                                
                        
                        origIAQStats.addContactOnSecLineAgents(((Resource)conferencedRsrcObj).getID());
                        
                        return; 
                    } 
                    // Manually post Contact Connected
                    rtdmLog.debug("outboundContactConferenced -- Manually posting ContactConnected from inside " +
                                            "ContactConferenced - contact: " + origCtId);
                    CallContact appContact = (CallContact) origCt.getAppContact();
                    CallEventData ced = new CallEventData();
                    if (appContact != null) {
                        ced.setCallingDevice(appContact.getCallingNumber());
                        ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                    }
                    
                    ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrc, origCtType,ced);
                    outboundContactConnected(cEv);                                     
                } else {
                    rtdmLog.debug("outboundContactConferenced -- blind Agent to Agent Conf");                                    
                }
                                                                      
                rtdmLog.debug("outboundContactConferenced -- Manually posting ContactTalking from inside " +
                                        "ContactConferenced - contact: " + origCtId);
                ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                outboundContactTalking(cEv);
                
                ResourceIAQStats rIAQStats = resourceIAQMap.get(conferencedRsrcStr);      
                if (rIAQStats != null)
                {  	 
                    // Raised here with no matching decrement, unlike the paired calls elsewhere in
                    // this method.
                    rIAQStats.incrementNumOutboundActiveOfferedContacts();
                }
                return ;
            } else if(((origCtType == 0) && ((consultCtType == 5)||(consultCtType == 0)) && (conferencedRsrcObj instanceof String && conferencingRsrcObj instanceof Resource)) || isSJRsrcToCTIPort) { //Agent to RP
                        
                rtdmLog.debug("outboundContactConferenced -- Agent to RP Conf - Completed at CTI Port");                                    

                rtdmLog.debug("outboundContactConferenced -- Manually posting ContactConnected from inside " +
                                    "ContactConferenced - contact: " + origCtId + ", conferenced Rsrc: " + conferencedRsrcStr);
                CallContact appContact = (CallContact) origCt.getAppContact();
                CallEventData ced = new CallEventData();
                if (appContact != null) {
                    ced.setCallingDevice(appContact.getCallingNumber());
                    ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                }
                        
                // The raw conferenced object is passed, so this connected event may carry a String
                // rather than a Resource.
                ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrcObj, origCtType,ced);
                outboundContactConnected(cEv);                                     
                
                rtdmLog.debug("outboundContactConferenced -- Manually posting ContactTalking from inside " +
                                    "ContactConferenced - contact: " + origCtId + ", conferencing Rsrc:" + conferencingRsrcStr);
                ContactTalkingEvent cTkEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                outboundContactTalking(cTkEv);  
                
                if (consultIAQStats != null) {                             
                    consultIAQStats.setIsConfToRPContact(true);
                    consultIAQStats.setOriginalContactId(origCtId);
                    // Carry the voice flag over so the voice call type increments for the port
                    consultIAQStats.setIsVoiceCall(origIAQStats.getIsVoiceCall());
                } else {
                    rtdmLog.debug("outboundContactConferenced -- consult iaq stats is null: " + consultCtId);
                }                
                rtdmLog.debug(XDEBUG,"outboundContactConferenced: Adding confToRPData, consultCt:" 
                    + consultCtId + "conferencingRsrcStr:" + conferencingRsrcStr +"conferencedRsrcStr:" +conferencedRsrcStr);                                
                // Links the consult, the conferencing agent and the conferenced port to the
                // original contact.
                origIAQStats.addConfToRPData(new ConfToRPData(consultCt,conferencingRsrcStr,conferencedRsrcStr));                            
                
                // Clears the dequeued-all flag on the original after the conference to the port.
                origIAQStats.setIsDequeuedAll(false);
                return ; 
            } else if ((origCtType == 0) && (consultCtType == 5) && 
                            (conferencedRsrcObj instanceof Resource && conferencingRsrcObj instanceof Resource) && consultIAQStats.getContactedEsds().size() > 0 || isSJRsrcToRPToRsrc) {  //Agent to RP PCR, or SJ to RP to agent
                            
                rtdmLog.debug("outboundContactConferenced -- Agent to RP Conf - Completed at Agent");                                    
                ResourceIAQStats rIAQStats = resourceIAQMap.get(conferencedRsrcStr);      
                // The original's voice flag is copied to the consult. The conferenced agent's
                // outbound voice count rises only when that agent has stats.
                if((origIAQStats.getIsVoiceCall())){
                    rtdmLog.debug("outboundContactConferenced -- Manually incrementing voice from inside " +
                            "ContactConferenced - " + ", conferenced Resource: " + conferencedRsrcStr
                                                     + ", contact: " +  origCtId);                                            
                    if(rIAQStats!=null){ 
                        rIAQStats.incrementNumOutboundVoiceContacts();                            
                    }
                    consultIAQStats.setIsVoiceCall(true);
                }
                rtdmLog.debug("outboundContactConferenced -- Manually posting ContactTalking from inside " +
                                        "ContactConferenced - contact: " + origCtId);
                ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                outboundContactTalking(cEv);
                consultIAQStats.setIsConfToRPContact(true);
                consultIAQStats.setOriginalContactId(origCtId);                        
                origIAQStats.addConfToRPData(new ConfToRPData(consultCt,conferencingRsrcStr,conferencedRsrcStr));                                  
                return;
            } 
        } catch (Exception e) {
            rtdmLog.debug("outboundContactConferenced - exception while processing event", e);
        }
    }
}
