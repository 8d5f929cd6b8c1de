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
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class IAQRealTimeDataManager implements java.lang.Runnable, 
    ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor {

    /**
     * Every step below logs through this field without a null check, including the catch block. It
     * therefore has to be assigned before any event is delivered.
     */
    private static Log rtdmLog = null;

    /**
     * Keyed by resource ID string. ConcurrentHashMap lets lookups run outside this object's lock
     * while the synchronized handlers serialize updates.
     */
    private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();
    
    /**
     * Keyed by ESD ID.
     */
    private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>();
    
    /**
     * Keyed by ICD contact ID. A contact's entry may be replaced or moved to another ID by
     * conference handling.
     */
    private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();
    
    /**
     * Keyed by ICD contact ID. contactConferenced only reads and removes entries here, never adds
     * them.
     */
    private Map<Integer, ContactIAQStats> contactNONIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();


    // Invoked when we detect an ICD contact conferencing event.
    @Override
    public synchronized void contactConferenced(ContactEvent event) {
        // Handles a conference of an inbound contact. It decides which contact's stats survive,
        // moves connection, ESD and talking state onto the original contact, and re-posts
        // connected/talking events to itself. Any exception ends processing at that point; map
        // changes made before it stay applied.
        String conferencingRsrcStr;
        String conferencedRsrcStr;

        try
        {
            long currentTime = event.getTime().getTime();
            ContactConferencedEvent ctEv = getProperContactEventCastClass(event, ContactConferencedEvent.class);

            Contact origCt = ctEv.getContact();
            // Outbound conferences return before the consult contact is read.
            if (isOBContactEvent(event)) {
                outboundContactConferenced(event);
                return;
            }
            // Now handle Inbound Contact conferenced Event
            Contact consultCt = ctEv.getConsultContact();

            // Stays null when the consult has no ICD call contact ID. It is only used for logging.
            String consultICDStr = null;
            if (consultCt.getICDCallContactID() != null) {
                consultICDStr = consultCt.getICDCallContactID().toString();
            }
            
            int origCtId = origCt.getICDContactID();
            int consultCtId = consultCt.getICDContactID();
            int origCtType = ctEv.getContactType();
            int consultCtType = ctEv.getConsultContactType();
            Object conferencingRsrcObj = ctEv.getConferencingResource();
            Object conferencedRsrcObj = ctEv.getConferencedResource();
            // Stays empty when the event's resource is neither a Resource nor a String.
            conferencingRsrcStr = "";
            conferencedRsrcStr = "";
            Resource conferencingRsrc = null;
            // These stay null when the event carries a String ID instead of a Resource.
            Resource conferencedRsrc = null;
  
            if (conferencingRsrcObj instanceof Resource) {
                conferencingRsrc = (Resource) conferencingRsrcObj;
                conferencingRsrcStr = conferencingRsrc.getID();
            } else if (conferencingRsrcObj instanceof String) {
                conferencingRsrcStr = (String) conferencingRsrcObj;
            }

            if (conferencedRsrcObj instanceof Resource) {
                conferencedRsrc = (Resource) conferencedRsrcObj;
                conferencedRsrcStr = conferencedRsrc.getID();
            } else if (conferencedRsrcObj instanceof String) {
                conferencedRsrcStr = (String) conferencedRsrcObj;
            }

                rtdmLog.debug("contactConferenced - orig. contact: " + origCtId
                        + ", orig. contact type:" + getContactClass(origCtType) + ", consult contact: "
                        + consultCtId + ", consult contact type:" + getContactClass(consultCtType)
                        + ", conferencingRsrc: " + conferencingRsrcStr + ", conferencedRsrc: "
                        + conferencedRsrcStr + ",consultICDStr: " + consultICDStr+ ",origICDStr:"+ origCt.getICDContactIDStr());
            

            // Retrieve ContactIAQStats for original contact and consult contact
            ContactIAQStats origIAQStats = (ContactIAQStats) contactIAQTable.get(origCtId);
            // Either lookup may return null. Several later steps dereference these without a check
            // and rely on the branch conditions to have ruled null out.
            ContactIAQStats consultIAQStats = (ContactIAQStats) contactIAQTable.get(consultCtId);
            rtdmLog.debug(XDEBUG,"contactConferenced - orig. contact: " + origCtId
                    + ", consult contact: " + consultCtId + " ConsultIAQStats isQueued: "
                    + (consultIAQStats != null ? consultIAQStats.isQueued() : null) + " ConsultIAQStats csq: "
                    + (consultIAQStats != null ? consultIAQStats.getEsdHandling() : null));
            

            // Get associated data
            CallEventData ced2 = event.getCallEventData();
            // When this flag is false, only the contact-type blocks after the select-join analysis
            // run.
            boolean isArbitraryTransfer = ced2.getArbitraryConfOrTransFlag();
            boolean isAgentToAgentConf = false;
            boolean isSJRsrcToCTIPort = false;
            boolean isSJRsrcToRPToRsrc = false;
            boolean isNonIAQToRPToAgent = false;
            boolean isNonIAQToRP = false;

            if (isArbitraryTransfer
                    && (origCtType == 0)
                    && (consultCtType == 0)) {
                
                ContactIAQStats consultNONIAQStats = (ContactIAQStats) contactNONIAQTable
                        .get(consultCtId);
                ContactIAQStats origNONIAQStats = (ContactIAQStats) contactNONIAQTable
                        .get(origCtId);
                
                // Only the consult is tracked in contactNONIAQTable. A fresh stats entry is
                // created for consultCtId, replacing any existing one in contactIAQTable.
                if (consultNONIAQStats != null && origNONIAQStats == null) {
                    rtdmLog
                            .debug("SelectJoin: contactConferenced: Detected Agent to Agent SJ, C1 survived - contact: "
                                    + origCtId);
                    consultIAQStats = new ContactIAQStats(consultCtId,
                            currentTime);

                    // The entry is stored before the origCtId check below, so it stays in
                    // contactIAQTable even when that check returns early.
                    contactIAQTable.put(consultCtId, consultIAQStats);

                    consultIAQStats.setIgnoreContactDisconnected(true);

                    consultIAQStats.setTimeConnected(currentTime);

                    consultIAQStats.setIsHandled(true);
                     
                    if ((ContactIAQStats) contactIAQTable.get(origCtId) == null) {
                        rtdmLog
                                .debug("SelectJoin: Returning because Contact:"
                                        + origCtId
                                        + " not present in contactIAQTable");

                        // consultCtId leaves contactNONIAQTable on every exit from this case.
                        contactNONIAQTable.remove(consultCtId);

                        return;
                    }

                    // && binds tighter than ||, so this reads as "on sec line and the conferencing
                    // resource is not in consultIAQStats' sec-line agents" OR "on sec line, listed
                    // in consultNONIAQStats' sec-line agents, and the conferenced resource's
                    // extension type for the consult is not 1". The first alternative reads the
                    // stats just created above. The rest reads the contactNONIAQTable entry.
                    if (((consultNONIAQStats.isContactOnSecLine()) && (!consultIAQStats
                            .isContactOnSecLineAgents(conferencingRsrcStr)))
                            || ((consultNONIAQStats.isContactOnSecLine()) && consultNONIAQStats
                                    .isContactOnSecLineAgents(conferencingRsrcStr))
                            && (conferencedRsrc.getContactExtType(consultCtId) != 1)) {

                        rtdmLog
                                .debug("Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: "
                                        + origCtId);

                        ContactTalkingEvent cEv = new ContactTalkingEvent(
                                origCt, conferencingRsrc, origCtType);

                        contactTalking(cEv);

                        // origIAQStats is non-null here, since the check on the table above
                        // returned otherwise.
                        origIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);

                        contactNONIAQTable.remove(consultCtId);

                        consultIAQStats.setIgnoreRsrcDisconnected(true);

                        return;
                    }
                    
                    ResourceIAQStats rIAQStats = resourceIAQMap
                            .get(conferencedRsrcStr);

                    if (rIAQStats != null) {
                        rIAQStats.incrementNumPresentedContacts();
                    }
                    // There is no return here. The flag sends processing to the agent-to-agent
                    // block below, which works with the stats just created.
                    isAgentToAgentConf = true;

                    rtdmLog.debug("SelectJoin:contactConferenced - contact: " + consultCtId
                            + " removing contact from contactNONIAQTable table");

                    contactNONIAQTable.remove(consultCtId);

                    consultIAQStats.setIgnoreRsrcDisconnected(true);

                } else if ((origNONIAQStats != null)
                        && ((Vector) origNONIAQStats.getConnectedResources() != null)
                        && (consultNONIAQStats == null)) {

                    // Only orig is tracked in contactNONIAQTable and it has connected resources.
                    // The consult's stats are moved under origCtId, and the events for the
                    // original contact are posted by hand.
                    rtdmLog
                            .debug("SelectJoin: contactConferenced: Detected Agent to Agent SJ scenario. C2 survived - contact: "
                                    + origCtId);

                    Vector connRsrcs = (Vector) origNONIAQStats
                            .getConnectedResources();

                    // Keeps the last connected resource whose ID differs from the conferencing
                    // one. Example: connected [A, B, C] with conferencing A gives C. If every
                    // entry equals A, conferencedRsrcStr keeps the value taken from the event.
                    for (int i = 0; i < connRsrcs.size(); i++) {
                        String trRsrc = (String) connRsrcs.get(i);
                        rtdmLog.debug("SelectJoin: Connected Rsrc:"
                                + trRsrc);
                        if (!(trRsrc.equals(conferencingRsrcStr))) {
                            conferencedRsrcStr = trRsrc;
                        }
                    }
                    
                    // Without consult stats nothing can be moved, so only orig's
                    // contactNONIAQTable entry is dropped.
                    if (consultIAQStats == null) {
                        rtdmLog
                                .debug("SelectJoin: Returning because Contact:"
                                        + consultCtId
                                        + " not present in contactIAQTable");

                        contactNONIAQTable.remove(origCtId);

                        return;
                    }

                    // replace contactID in consultIAQStats by origCtId and
                    // move the stats from consultCtId to origCtId in contactIAQTable
                    consultIAQStats.setContactId(origCtId);

                    // remove runs before put. The consult's stats, already relabelled with
                    // origCtId, therefore replace whatever was stored under origCtId, and the
                    // consultCtId key is gone. consultIAQStats was non-null above, so remove
                    // returns a value and no null is put into the map.
                    contactIAQTable.put(origCtId, (ContactIAQStats) contactIAQTable.remove(consultCtId));

                    // From here on, origIAQStats is the moved consult stats, not the original
                    // contact's earlier entry. The ESD loop below walks the consult's contacted
                    // ESDs.
                    origIAQStats = (ContactIAQStats) contactIAQTable.get(origCtId);

                    ResourceIAQStats rIAQStats2 = (ResourceIAQStats) resourceIAQMap
                            .get(conferencingRsrcStr);

                    if (rIAQStats2 != null) {

                        // cc is used without a null check. The conferencing resource must already
                        // hold a ContactConnected for consultCtId, otherwise the handler stops in
                        // the catch block.
                        ContactConnected cc = rIAQStats2
                                .getContactConnected(consultCtId);

                        cc.setContactId(origCtId);

                        rtdmLog.debug("For resource " + conferencingRsrcStr
                                + ", we replaced consult " + consultCtId
                                + " by orig " + origCtId);
                    }

                    // Every contacted ESD must be present in esdIAQTable. The association moves
                    // from consultCtId to origCtId, added before it is removed.
                    Vector contactedEsds = (Vector) origIAQStats.getContactedEsds();
                    EsdIAQStats eIAQStats = null;
                    int esdId = 0;

                    for (int i = 0; i < contactedEsds.size(); i++) {

                        esdId = ((EsdContacted) contactedEsds.elementAt(i)).getEsdId();
                        eIAQStats = (EsdIAQStats) esdIAQTable.get(esdId);

                        rtdmLog.debug("contactConferenced calling addAssociatedContact contactId="
                                    + origCtId + ",esdId=" + esdId);
                        eIAQStats.addAssociatedContact(origCtId);
                        

                        rtdmLog.debug("contactConferenced calling removeAssociatedContact contactId="
                                        + consultCtId + ",esdId=" + esdId);
                        eIAQStats.removeAssociatedContact(consultCtId);
                        
                    }

                    // Same precedence as the consult-side test. The extension-type lookup belongs
                    // only to the second alternative, and it fetches the resource from RsrcMgr by
                    // conferencedRsrcStr, which the loop above may have replaced.
                    if (((origNONIAQStats.isContactOnSecLine()) && (!origNONIAQStats
                            .isContactOnSecLineAgents(conferencingRsrcStr)))
                            || ((origNONIAQStats.isContactOnSecLine()) && origNONIAQStats
                                    .isContactOnSecLineAgents(conferencingRsrcStr))
                            && (RsrcMgr.instance().getResource(conferencedRsrcStr)
                                    .getContactExtType(origCtId) != 1)) {

                        // If the contact was ever on sec line
                        rtdmLog.debug("Contact on Sec Line - contact: " + origCtId);

                        origIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);

                    } else {

                        ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap
                                .get(conferencedRsrcStr);

                        if (rIAQStats != null) {

                            rIAQStats.incrementNumPresentedContacts();

                            rIAQStats.incrementNumPresentedAssociatedContacts();

                        }

                        rtdmLog
                                .debug("Manually posting ContactConnected from inside ContactConferenced - contact: "
                                        + origCtId);

                        // Inner Application Data
                        CallContact appContact = (CallContact) consultCt.getAppContact();
                        CallEventData ced = new CallEventData();
                       
                        if (appContact != null) {
                            ced.setCallingDevice(appContact.getCallingNumber());
                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                        }
                        // Calling and redirect numbers come from the consult contact's application
                        // contact. When it has none, the CallEventData stays empty.
                        ContactConnectedEvent cEv = new ContactConnectedEvent(origCt,
                                (Resource) (RsrcMgr.instance().getResource(conferencedRsrcStr)),
                                origCtType, ced);
                        

                        // This calls this object's own handler on the same thread. Java monitors
                        // are reentrant, so the lock held by this synchronized method does not
                        // block it.
                        contactConnected(cEv);
                    }

                    rtdmLog
                            .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                    + origCtId);
                    ContactTalkingEvent ctalEv = new ContactTalkingEvent(origCt,
                            conferencingRsrc, origCtType);
                    // On both arms of the sec-line check, talking is posted for the conferencing
                    // resource.
                    contactTalking(ctalEv);

                    rtdmLog.debug("SelectJoin:contactConferenced - contact: " + origCtId
                            + " removing contact from contactNONIAQTable table");
                    // Returning here skips all the contact-type blocks below.
                    contactNONIAQTable.remove(origCtId);
                    return;

                } else if ((consultNONIAQStats != null)
                        && (origNONIAQStats != null)) {
                    rtdmLog
                            .debug("SelectJoin: Both contacts are present in contactNONIAQTable. Returning");

                    // Both contacts are tracked in contactNONIAQTable. No stats move; only the two
                    // entries are dropped.
                    contactNONIAQTable.remove(origCtId);

                    contactNONIAQTable.remove(consultCtId);
                    return;
                } else {

                    rtdmLog
                            .debug("SelectJoin: contactNONIAQTable does not contain the contact:");

                    // Neither contact is in contactNONIAQTable. The outcome depends on which side
                    // of contactIAQTable recorded a secondary presented resource, and orig is
                    // checked first.
                    if ((origIAQStats != null) && (consultIAQStats != null)) {

                        if (origIAQStats.getResourcePresentedSecondary() != null) {
                            rtdmLog
                                    .debug("SelectJoin: After Breaking PCR. Agent to Agent. C2 survives");

                            // The conferenced resource from the event is replaced by the resource
                            // orig was presented to secondarily.
                            conferencedRsrcStr = origIAQStats.getResourcePresentedSecondary();
                            rtdmLog.debug("SelectJoin: Actual conferencedRsrcStr :"
                                    + conferencedRsrcStr);

                            // Inner Application Data
                            CallContact appContact = (CallContact) consultCt.getAppContact();
                            CallEventData ced = new CallEventData();

                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }

                            ContactConnectedEvent cEv = new ContactConnectedEvent(origCt,
                                    (Resource) (RsrcMgr
                                            .instance().getResource(conferencedRsrcStr)),
                                    origCtType, ced);

                            contactConnected(cEv);

                            ResourceIAQStats rIAQStats2 = (ResourceIAQStats) resourceIAQMap
                                    .get(conferencingRsrcStr);

                            if (rIAQStats2 != null) {

                                // The same rule as above applies: the conferencing resource must
                                // hold a record for consultCtId.
                                ContactConnected cc = rIAQStats2
                                        .getContactConnected(consultCtId);

                                cc.setContactId(origCtId);

                                rtdmLog.debug("Resource " + conferencingRsrcStr
                                        + ", Replaced consult " + consultCtId
                                        + " by orig " + origCtId);

                                // The ESD ID is stored as an Integer and unboxed here. The
                                // association is swapped only while the ESD still lists the
                                // consult. The consult's ESD record is copied to orig either way.
                                if (cc.getEsdHandling() != null) {

                                    int esdId = (Integer) cc.getEsdHandling();
                                    EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable.get(esdId);
                                    
                                    if (eIAQStats != null
                                            && eIAQStats.isContactAssociated(consultCtId)) {
                                        
                                        eIAQStats.removeAssociatedContact(consultCtId);
                                        eIAQStats.addAssociatedContact(origCtId);
                                    }

                                    EsdContacted esdc = consultIAQStats.getContactedEsd(esdId);
                                    if (esdc != null) {
                                        origIAQStats.addContactedEsd(esdc);
                                    }
                                }
                            }

                            rtdmLog
                                    .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                            + origCtId);
                            ContactTalkingEvent ctalEv = new ContactTalkingEvent(origCt,
                                    conferencingRsrc, origCtType);

                            contactTalking(ctalEv);

                            // Unlike the moving cases, the consult's stats stay in
                            // contactIAQTable, marked to ignore its disconnect.
                            consultIAQStats.setIgnoreContactDisconnected(true);

                            // Clearing the secondary resource means a later conference event
                            // cannot take this path again for the same stats.
                            origIAQStats.setResourcePresentedSecondary(null);

                            return;

                        } else if (consultIAQStats.getResourcePresentedSecondary() != null) {
                            rtdmLog
                                    .debug("SelectJoin: After Breaking PCR. Agent to Agent. C1 survives");

                            conferencedRsrcStr = consultIAQStats.getResourcePresentedSecondary();
                            rtdmLog.debug("SelectJoin: Actual conferencedRsrcStr :"
                                    + conferencedRsrcStr);

                            // Inner Application Data
                            CallContact appContact = (CallContact) origCt.getAppContact();
                            CallEventData ced = new CallEventData();

                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                            contactConnected(new ContactConnectedEvent(origCt,
                                    (Resource) (RsrcMgr
                                            .instance().getResource(conferencedRsrcStr)),
                                    origCtType, ced));

                            rtdmLog
                                    .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                            + origCtId);
                            ContactTalkingEvent ctalEv = new ContactTalkingEvent(origCt,
                                    conferencingRsrc, origCtType);

                            contactTalking(ctalEv);

                            // The consult's stats stay in the table, marked to ignore its
                            // disconnect. Clearing its secondary resource keeps this path from
                            // repeating.
                            consultIAQStats.setIgnoreContactDisconnected(true);

                            consultIAQStats.setResourcePresentedSecondary(null);

                            return;
                        }

                        else if ((conferencingRsrcObj instanceof Resource)
                                && (conferencedRsrcObj instanceof String)) {

                            // This is an exact, case-sensitive match on the literal conferenced
                            // resource name.
                            if (conferencedRsrcStr.equals("Unknown")) {

                                ResourceIAQStats rIAQStats = null;
                                boolean SJtoRPtoAgFlag = false;
                                Vector cnctrsrcs = origIAQStats.getConnectedResources();
                                String tryConferenced = "";
                                
                                // The flag becomes true if any of orig's connected resources is
                                // known to RsrcMgr. The loop does not exit early and only logs
                                // each entry.
                                for (int i=0; i < cnctrsrcs.size(); i++) {
                                    tryConferenced = (String) cnctrsrcs.elementAt(i);
                                    rtdmLog.debug("SelectJoin:" + origCtId
                                            + " Actual Conferenced Resource is:" + tryConferenced);
                                        if
                                        (RsrcMgr.instance().getResource(tryConferenced) != null){
                                            SJtoRPtoAgFlag =true;
                                            rtdmLog.debug("SelectJoin: Detected SJ to (RP to Agent2). C2 survives");
                                        }
                                }
                                    
                                    if (!SJtoRPtoAgFlag) {
                                        rtdmLog.debug("SelectJoin: Detected SJ to CTI port. C2 survives");
                                        // This is set only when none of orig's connected resources
                                        // is known to RsrcMgr.
                                        origIAQStats.setInboundConfToRPC2CallAtPort(true);
                                        
                                       
                                    }
                                
                                // Move the consult contact's connection record over to the original contact
                                rIAQStats = (ResourceIAQStats) resourceIAQMap
                                        .get(conferencingRsrcStr);
                                
                                if(rIAQStats!=null){
                                    ContactConnected cc = rIAQStats.getContactConnected(consultCtId);
                                    rtdmLog.debug("ContactConferenced: Replacing:" + consultCtId
                                            + " with:" + origCtId + " for resource:" +conferencingRsrcStr);
                                    
                                    // The record is removed while it still carries the consult ID
                                    // and is added back once it carries origCtId. cc must be
                                    // non-null here.
                                    rIAQStats.removeContactConnected(consultCtId);
                                    
                                    cc.setContactId(origCtId);
                                       
                                     rIAQStats.addContactConnected(cc);
                                     
                                     if (cc.getEsdHandling() != null) {
                                         int esdId = (Integer) cc.getEsdHandling();
                                         EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable.get(esdId);
                                         if (eIAQStats != null
                                                 && eIAQStats.isContactAssociated(consultCtId)) {
                                             eIAQStats.removeAssociatedContact(consultCtId);
                                             eIAQStats.addAssociatedContact(origCtId);
                                         }
                                     }
                                     // After the move, the record counts as talking and not held
                                     // from the event time.
                                     cc.setLastTimeTalked(currentTime);
                                     cc.setIsHeld(false);
                                     cc.setIsTalking(true);
                                }
                                rtdmLog.debug("ContactConferenced: Manually removing "
                                        + consultCtId);
                                // The consult's stats leave the table here but are still read
                                // through the local reference below. Its creation time, connect
                                // time and talk duration are folded into orig's InbCnfToRPC2
                                // fields.
                                contactIAQTable.remove(consultCtId);
                                   
                                origIAQStats.setInboundConfToRPC2Call(true);
                                origIAQStats.setInbCnfToRPC2timeCreated(consultIAQStats.getTimeCreated());
                                origIAQStats.setInbCnfToRPC2timeConnected(consultIAQStats.getTimeConnected());
                                origIAQStats.setInbCnfToRPC2lastTalkTime(currentTime);
                                origIAQStats.increaseInbCnfToRPC2TalkDuration(consultIAQStats.getTalkDuration());
                                
                                if (origIAQStats.isTalkingResource(conferencingRsrcStr)){
                                    
                                } else{
                                    
                                }
                                // This runs whether or not the resource was already a talking
                                // resource.
                                origIAQStats.addTalkingResource(conferencingRsrcStr);
                                
                                // Each resource connected to the consult that RsrcMgr knows adds
                                // one ConfToRPData to orig. IDs RsrcMgr does not know are skipped.
                                Vector v = (Vector) consultIAQStats.getConnectedResources();
                                Enumeration e = v.elements();
                                
                                while (e.hasMoreElements()) {
                                    String r = (String) e.nextElement();
                                    if(RsrcMgr.instance().getResource(r) != null){
                                        ConfToRPData data = new ConfToRPData(consultCt, r,
                                                conferencedRsrcStr);
                                        rtdmLog.debug("ContactConferenced: Adding resource:"+r+" to InboundConfToRPC2Data for contact:"+origCtId);
                                        
                                        // set the stats with contact transfer esd info
                                        data.setContactedEsds(consultIAQStats.getContactedEsds());
                                        origIAQStats.addInboundConfToRPC2Data(data);
                                    }
                                }
                                
                                // Dequeued-all is cleared only when no connected resource was
                                // known to RsrcMgr.
                                if (!(SJtoRPtoAgFlag))
                                    origIAQStats.setIsDequeuedAll(false);

                                // Manually post ContactTalking event for the original contact
                                rtdmLog
                                        .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                                + origCtId);

                                ContactTalkingEvent cTkEv = new ContactTalkingEvent(
                                        origCt, 
                                        conferencingRsrc, origCtType);
                                contactTalking(cTkEv);
                                return;
                            }
                            // Unless both extension types on the conferencing resource are 1, the
                            // consult is marked to retain its disconnected and dequeued-all
                            // handling.
                            if (!((conferencingRsrc.getContactExtType(consultCtId) == 1) && conferencingRsrc
                                    .getContactExtType(origCtId) == 1)) {

                                rtdmLog
                                        .debug("SelectJoin: Detected JAL to CTI port. C1 survives");
                                
                                consultIAQStats.setIgnoreContactDisconnectedRetain(true);
                                consultIAQStats.setIgnoreContactDequeuedAllRetain(true);



                            } else {
                                rtdmLog
                                        .debug("SelectJoin: Detected SJ to CTI port. C1 survives");
                            }

                            // This flag routes processing to the "Completed at CTI Port" block
                            // below.
                            isSJRsrcToCTIPort = true;

                        } else if ((conferencingRsrcObj instanceof Resource)
                                && (conferencedRsrcObj instanceof Resource)) {
                            rtdmLog
                                    .debug("SelectJoin: Detected SJ to Rp to agent. C1 survives. Setting isSJRsrcToRPToRsrc");
                            // This flag routes processing to the "Completed at Agent" block below.
                            isSJRsrcToRPToRsrc = true;
                        }

                    } else if ((origIAQStats != null)
                            && (consultIAQStats == null)) {
                        // orig is tracked and the consult is not, so nothing changes.
                        rtdmLog
                                .debug("SelectJoin: To unmonitored Extn. C1 survives"); 
                        return;
                    } else if ((origIAQStats == null)
                            && (consultIAQStats != null)) {
                        
                        rtdmLog.debug("SelectJoin: To unmonitored Extn. C2 survives");
                        
                        // orig is untracked and the consult is tracked. The consult's connection
                        // record, ESD association and stats move under origCtId before talking is
                        // posted.
                        ResourceIAQStats rIAQStats2 = (ResourceIAQStats) resourceIAQMap
                                .get(conferencingRsrcStr);

                        if (rIAQStats2 != null) {

                            ContactConnected cc = rIAQStats2
                                    .getContactConnected(consultCtId);

                            cc.setContactId(origCtId);

                            rtdmLog.debug("Resource " + conferencingRsrcStr
                                    + ", Replaced consult " + consultCtId
                                    + " by orig " + origCtId);

                            if (cc.getEsdHandling() != null) {

                                int esdId = (Integer) cc.getEsdHandling();
                                EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable
                                        .get(esdId);
                                if (eIAQStats != null
                                        && eIAQStats.isContactAssociated(consultCtId)) {
                                    eIAQStats.removeAssociatedContact(consultCtId);

                                    eIAQStats.addAssociatedContact(origCtId);

                                }

                            }
                            consultIAQStats.setContactId(origCtId);
                            
                            // consultIAQStats is non-null in this branch, so remove returns it and
                            // the entry moves to origCtId, replacing nothing because orig had no
                            // entry.
                            contactIAQTable.put(origCtId, (ContactIAQStats) contactIAQTable.remove(consultCtId));

                            rtdmLog
                                    .debug("SelectJoin: Manually posting ContactTalking from inside ContactConferenced - contact: "
                                            + origCtId);
                            ContactTalkingEvent cEv = new ContactTalkingEvent(
                                    origCt, conferencingRsrc,
                                    origCtType);

                            contactTalking(cEv);

                        }
                        return;
                    } else if ((origIAQStats == null)
                            && (consultIAQStats == null)) {
                        rtdmLog.debug("SelectJoin: To unmonitored Extn"); 
                        
                        return;
                    }
                }

            } else if (isArbitraryTransfer
                    && (((origCtType == 0)
                    && (consultCtType == 1)) 
                    || ((origCtType == 1)
                    && (consultCtType == 0)))) {
                
                rtdmLog.debug("SelectJoin: This is a SJ scenario with NON_IAQ to RP.Trying for now");
                // Mixed types 0 and 1. Only when orig is untracked and the consult is tracked does
                // anything change; the other cases only log.
                if ((origIAQStats != null) && (consultIAQStats == null)) {
         
                    if (origIAQStats.getIsHandled() == true) {

                        rtdmLog.debug(
                                "SelectJoin: Agent SJ's NON_IAQ to Rp to Agent. C2 Survives. ");
                        return;
                    } else {
                        rtdmLog.debug("SelectJoin: Agent SJ's NON_IAQ to RP. C2 Survives. ");
                        return;
                    }
                }else if ((origIAQStats == null) && (consultIAQStats != null)) {
                    // A handled consult sets isNonIAQToRPToAgent and an unhandled one sets
                    // isNonIAQToRP. In both cases dequeued-all retention is added unless both
                    // extension types are 1.
                    if (consultIAQStats.getIsHandled() == true) {
                        consultIAQStats.setIgnoreContactDisconnectedRetain(true);
                        isNonIAQToRPToAgent = true;
                        if ((conferencingRsrc.getContactExtType(consultCtId) == 1) && conferencingRsrc
                                .getContactExtType(origCtId) == 1) {
                        rtdmLog.debug("SelectJoin: Agent SJ's NON_IAQ to RP to agent. C1 Survives.");
                        } else{
                            rtdmLog.debug("SelectJoin: Agent JAL's NON_IAQ to RP to agent. C1 Survives.");
                            consultIAQStats.setIgnoreContactDequeuedAllRetain(true);
                        }
                    } else {
                        consultIAQStats.setIgnoreContactDisconnectedRetain(true);
                        isNonIAQToRP = true;
                        if ((conferencingRsrc.getContactExtType(consultCtId) == 1) && conferencingRsrc
                                .getContactExtType(origCtId) == 1) {
                            rtdmLog.debug("SelectJoin: Agent SJ's NON_IAQ to RP. C1 Survives.");
                        } else{
                            rtdmLog.debug("SelectJoin: Agent JAL's NON_IAQ to RP. C1 Survives.");
                            consultIAQStats.setIgnoreContactDequeuedAllRetain(true);
                        }
                        
                    }
                } else {
                    rtdmLog.debug(
                            "SelectJoin: Agent SJ's NON_IAQ to RP. NOT SURE");
                }

            }else if (isArbitraryTransfer
                    && (origCtType == 1)
                    && (consultCtType == 1)) {

                // SelectJoin scenario.

                if (origIAQStats != null) {

                    rtdmLog.debug("SelectJoin scenario with NON_IAQ,NON_IAQ-origIAQStats not null");
                    
                    if (conferencingRsrcObj instanceof Resource) {
                        if ((conferencingRsrcStr
                                .equals(origIAQStats
                                        .getResourcePresentedSecondary()))) {
                            rtdmLog
                                    .debug("Manually decrementNumPresentedAssociatedContacts from inside ContactTransferred - contact: "
                                            + origCtId);
                            // Decrease number of calls
                            ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap
                                    .get(conferencingRsrcStr);
                            // rIAQStats is used without a null check, so the conferencing resource
                            // must be in resourceIAQMap.
                            rIAQStats.decrementNumPresentedAssociatedContacts();

                        }
                    }

                } else if (consultIAQStats != null) {
                    rtdmLog.debug("SelectJoin scenario with NON_IAQ,NON_IAQ-consultIAQStats not null");
                    if (conferencingRsrcObj instanceof Resource) {
                        if ((conferencingRsrcStr
                                .equals(consultIAQStats
                                        .getResourcePresentedSecondary()))) {

                            rtdmLog
                                    .debug("Manually decrementNumPresentedAssociatedContacts from inside ContactTransferred - contact: "
                                            + consultCtId);
                            // Decrease number of calls
                            ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap
                                    .get(conferencingRsrcStr);
                            // The same rule holds: the conferencing resource must be in
                            // resourceIAQMap.
                            rIAQStats.decrementNumPresentedAssociatedContacts();
                        }
                    }
                }else{
                    rtdmLog.debug("Ignoring SelectJoin scenario with NON_IAQ,NON_IAQ");
                }

            }

            // Begin processing original and consult contact conferenced event
                        
            if (((origCtType == 0) 
                    && (consultCtType == 5)
                    && (conferencedRsrcObj instanceof Resource) && (conferencingRsrcObj instanceof Resource) 
                    && (consultIAQStats != null) 
                    && (consultIAQStats.getContactedEsds().size() == 0))
                    || (isAgentToAgentConf)) { 
                // Agent to Agent Conf
                rtdmLog.debug("Agent to Agent Conf");

                // Of the blocks starting here, the first matching condition wins, and the flags
                // set above force a particular block. consultIAQStats is non-null on both routes
                // into this one, since the plain condition requires it and the flag route created
                // it.
                if ((consultIAQStats.isContactOnSecLine())) {

                    rtdmLog
                            .debug("Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: "
                                    + origCtId);

                    ContactTalkingEvent cEv = new ContactTalkingEvent(
                            origCt, conferencingRsrc, origCtType);

                    contactTalking(cEv);

                    // This returns before the presented-associated count below is raised, so
                    // sec-line conferences do not add to it.
                    origIAQStats
                            .addContactOnSecLineAgents(((Resource) conferencedRsrcObj)
                                    .getID());

                    return;
                }

                // The resource stats are looked up before the events are posted. The count is
                // raised only after talking has been posted.
                ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap
                        .get(conferencedRsrcStr);
                // Connected is posted only for a handled consult. Talking is posted always.
                if (consultIAQStats.getIsHandled()) {

                    rtdmLog
                            .debug("Manually posting ContactConnected from inside ContactConferenced - contact: "
                                    + origCtId);
                    
                    CallContact appContact = (CallContact) origCt.getAppContact();
                    CallEventData ced = new CallEventData();
                    if (appContact != null)
                    {
                        ced.setCallingDevice(appContact.getCallingNumber());
                        ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                    }
                    
                    ContactConnectedEvent cEv = new ContactConnectedEvent(
                            origCt, (Resource) conferencedRsrc, origCtType, ced);
                    contactConnected(cEv);
                }

                rtdmLog
                        .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                + origCtId);
                ContactTalkingEvent cEv = new ContactTalkingEvent(origCt,
                        conferencingRsrc, origCtType);
                contactTalking(cEv);
                if (rIAQStats != null) {
                    rIAQStats.incrementNumPresentedAssociatedContacts();
                }
            } else if (((origCtType == 0) 
                    && ((consultCtType == 0)
                    || (consultCtType == 5)) 
                    && (conferencedRsrcObj instanceof String) && (conferencingRsrcObj instanceof Resource))
                    || (isSJRsrcToCTIPort)) {

                // Agent to RP Conf

                rtdmLog.debug("Agent to RP Conf - Completed at CTI Port consultIAQStats.isQueued ():"
                        + (consultIAQStats != null ? consultIAQStats.isQueued() : null)); 

                // Report conferenced Call as delivered to conferenced Rp
                rtdmLog.debug("Manually posting ContactConnected from inside ContactConferenced - contact: "
                                + origCtId);
                
                CallContact appContact = (CallContact) origCt.getAppContact();
                CallEventData ced = new CallEventData();
                if (appContact != null)
                {
                    ced.setCallingDevice(appContact.getCallingNumber());
                    ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                }
                
                // The raw object is passed on, so the conferenced side may be a String such as
                // "Unknown".
                ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrcObj,
                        origCtType, ced);
               
                contactConnected(cEv);

                rtdmLog
                        .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                + origCtId);
                ContactTalkingEvent cTkEv = new ContactTalkingEvent(origCt,
                        conferencingRsrc, origCtType);
                contactTalking(cTkEv);

                // On the plain route consultIAQStats may be null, and then the linking is skipped.
                if (consultIAQStats != null) {
                    consultIAQStats.setIsConfToRPContact(true);
                    // The original ID comes from the root of orig's chain, not from orig itself.
                    consultIAQStats.setOriginalContactId(getParentStats(origIAQStats)
                            .getOriginalContactId());
                }

                rtdmLog.debug(XDEBUG,"ContactConferenced: Adding confToRPData, consultCt:"+consultCtId+"conferencingRsrcStr:"+
                conferencingRsrcStr+"conferencedRsrcStr:"+conferencedRsrcStr);              
                // origIAQStats is used without a check, so orig must be tracked in contactIAQTable
                // when this block runs.
                origIAQStats.addConfToRPData(new ConfToRPData(consultCt, conferencingRsrcStr,
                        conferencedRsrcStr));
                // Set dequeue-all to false only when the conferenced
                // resource is known:
                if (!conferencedRsrcStr.equals("Unknown")) {
                    origIAQStats.setIsDequeuedAll(false);
                    rtdmLog.debug(XDEBUG,"ContactConferenced: Setting setIsDequeuedAll to false.:"+consultCtId+"conferencingRsrcStr:"+
                            conferencingRsrcStr+"conferencedRsrcStr:"+conferencedRsrcStr);
                } else {
                    rtdmLog.debug(XDEBUG,"ContactConferenced: Not changing setIsDequeuedAll as conferencedRsrcStr is Unknown:"+consultCtId+"conferencingRsrcStr:"+
                            conferencingRsrcStr+"conferencedRsrcStr:"+conferencedRsrcStr);
                }
            } else if (((origCtType == 0) 
                    && (consultCtType == 5)
                    && (conferencedRsrcObj instanceof Resource) && (conferencingRsrcObj instanceof Resource) 
                    && (consultIAQStats.getContactedEsds().size() > 0)) 
                    || (isSJRsrcToRPToRsrc)) {

                rtdmLog.debug("Agent to RP Conf - Completed at Agent");

                // This can be true only on the isSJRsrcToRPToRsrc route, because the plain
                // condition requires consult type 5. The two IDs are compared ignoring case.
                if (((origCtType == 0) 
                        && (consultCtType == 0))
                        && (conferencingRsrcStr.equalsIgnoreCase(conferencedRsrcStr))) {
                    rtdmLog.debug("setIsReverseConference true");
                    consultIAQStats.setIsReverseConference(true);
                }
                rtdmLog
                        .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                + origCtId);
                ContactTalkingEvent cEv = new ContactTalkingEvent(origCt,
                        conferencingRsrc, origCtType);
                contactTalking(cEv);

                consultIAQStats.setIsConfToRPContact(true);
                consultIAQStats.setOriginalContactId(getParentStats(origIAQStats).getOriginalContactId());
                origIAQStats.addConfToRPData(new ConfToRPData(consultCt, conferencingRsrcStr,
                        conferencedRsrcStr));
            } else if (((origCtType == 0) 
                    && (consultCtType == 4)
                    && (conferencedRsrcObj instanceof String) && (conferencingRsrcObj instanceof Resource))
                    || (isNonIAQToRP)) {
                // Non-agent calls agent, agent conf RP
                rtdmLog.debug("Non-agent calls agent, agent conf RP - Completed at CTI Port");
                rtdmLog.debug("Adding new contact ID to table from ContactConferenced - contact: "
                        + origCtId);
                // add info to the table
                origIAQStats = new ContactIAQStats(origCtId, currentTime, true);
                // This stats object replaces any existing entry for origCtId. Unlike the block
                // below, it is marked handled and dequeued-all is always cleared, whether or not
                // the conferenced resource is known.
                contactIAQTable.put(origCtId, origIAQStats);
                origIAQStats.setIsHandled(true);

                consultIAQStats.setIsConfToRPContact(true);
                consultIAQStats.setOriginalContactId(getParentStats(origIAQStats).getOriginalContactId());
                rtdmLog.debug(XDEBUG,"ContactConferenced: Adding confToRPData, consultCt:"+consultCtId+"conferencingRsrcStr:"+
                conferencingRsrcStr+"conferencedRsrcStr:"+conferencedRsrcStr);              
                origIAQStats.addConfToRPData(new ConfToRPData(consultCt, conferencingRsrcStr,
                        conferencedRsrcStr));
                origIAQStats.setIsDequeuedAll(false);

            } else if (((origCtType == 0) && (consultCtType == 4)
                    && (conferencedRsrcObj instanceof Resource) && (conferencingRsrcObj instanceof Resource) && (consultIAQStats
                    .getContactedEsds().size() > 0))
                    || (isNonIAQToRPToAgent)) {
                // Non-agent calls agent, agent xfers to RP Conf
                rtdmLog
                        .debug("Non-agent calls agent, agent xfers to RP Conf - Completed at Agent");
                rtdmLog.debug("Adding new contact ID to table from ContactConferenced - contact: "
                        + origCtId);
                // add info to the table
                origIAQStats = new ContactIAQStats(origCtId, currentTime, true);
                // This stats object replaces any existing entry for origCtId. It is not marked
                // handled, and dequeued-all is left unchanged.
                contactIAQTable.put(origCtId, origIAQStats);
            
                consultIAQStats.setIsConfToRPContact(true);
                consultIAQStats.setOriginalContactId(getParentStats(origIAQStats).getOriginalContactId());
                origIAQStats.addConfToRPData(new ConfToRPData(consultCt, conferencingRsrcStr,
                        conferencedRsrcStr));
            }
            

        } catch (Exception e) {
            // Any exception, including a null lookup result dereferenced above, ends processing
            // here and is logged only at debug level.
            rtdmLog.debug("contactConferenced - exception while processing event", e);
        }

    }
    
    /**
     * Returns the stats at the top of the conference-to-RP chain that starts at origIAQStats, or
     * origIAQStats itself when it is not a conf-to-RP contact. The argument must not be null,
     * because the loop condition dereferences it immediately.
     */
    private ContactIAQStats getParentStats(ContactIAQStats origIAQStats) {
        ContactIAQStats rootStats;
        ContactIAQStats tempStats;
        int origContactID = 0;
        rootStats = origIAQStats;
        rtdmLog.debug("IAQRealTimeDataManager.getParentStats() - Trying to obtain parent stats of: " + origIAQStats);
        // Walks up the chain through originalContactId while the current stats are a conf-to-RP
        // contact that does not point at itself. It stops early when the parent is missing from
        // contactIAQTable, keeping the last stats found. It also stops when a parent's
        // originalContactId equals the starting contact's ID. Example: 30 points to 20 and 20
        // points to 10, where 10 is not a conf-to-RP contact and does not point back at 30; the
        // result is the stats of 10.
        while(rootStats.getIsConfToRPContact() 
                && rootStats.getOriginalContactId() != rootStats.getContactId()) {
                origContactID = rootStats.getOriginalContactId();
                tempStats = contactIAQTable.get(origContactID);
                if (tempStats == null) {
                    rtdmLog.debug("IAQRealTimeDataManager.getParentStats() - Parent stats found to be null, exiting the loop.");
                    break;
                } else if (tempStats.getOriginalContactId() == origIAQStats.getContactId()) {
                    rootStats = tempStats;
                    rtdmLog.debug("IAQRealTimeDataManager.getParentStats() - Parent stats pointing to original stats, coming out of the loop.");
                    break;
                } else {
                    rootStats = tempStats;
                }
        }
        rtdmLog.debug("IAQRealTimeDataManager.getParentStats() - parent stats obtained: " + rootStats);
        return rootStats;
    }

}
