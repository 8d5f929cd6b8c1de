/*
 * Turns a contact's transfer or conference event into updates of the real-time queue statistics.
 * These statistics live in per-contact, per-resource and per-ESD hashtables and in one overall
 * record. contactTransferred first sends outbound events to their own handler. It then works out
 * which of the two contacts (the original or the consult one) survives, using the
 * arbitrary-transfer flag, both contact types, the runtime types of the two resource objects and
 * which tables already hold stats for each contact id. Most paths rebuild the effect of the
 * transfer by building ContactConnected, ContactRsrcDisconnected, ContactDisconnected or
 * ContactDequeuedAll events and passing them to this class's own handlers in a fixed order. They
 * also move the surviving stats object, and its ESD and waiting-contact links, from the consult id
 * to the original id.
 */
package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactDequeuedAllEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactTransferredEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds all real-time tables in instance fields and takes events through several listener
 * interfaces. The transfer handler below is synchronized, so it holds the instance lock while it
 * reads and rewrites these tables. The events it builds are handled on the same thread, inside
 * that lock.
 */
public final class IAQRealTimeDataManager
        implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels,
                   LogRealTimeFailures, Mnemonics, DataStructureMonitor {


/////////////////////////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////// INSTANCE VARIABLES ///////////////////////////////////////////////
/////////////////////////////////////////////////////////////////////////////////////////////////////////

    private static Log rtdmLog                         = Log.getLog("ICD_RTDM");

    /**
     * Running totals for all contacts, such as completed, handled, abandoned and waiting counts,
     * plus average and longest wait. The redirect branch below updates them directly; other
     * branches only move waiting-contact entries in them from the consult id to the original id.
     */
    private OverallIAQStats       overallIAQStats       = new OverallIAQStats();
    /**
     * Per-resource stats keyed by the resource id string (the value from Resource.getID or the
     * string the event carried). Lookups by a string that has no entry return null. Some paths
     * check for that null and some use the result directly.
     */
    private Hashtable             resourceIAQTable      = new Hashtable();
    /**
     * Per-ESD stats keyed by an Integer ESD id. Each one keeps a set of associated contact ids and
     * waiting contacts, which must be moved whenever a contact's stats are re-keyed.
     */
    private Hashtable             esdIAQTable           = new Hashtable();
    /**
     * Stats for tracked contacts, keyed by Integer contact id. When a transfer makes the consult
     * contact's stats continue under the original id, the entry is taken out under the consult key
     * and put back under the original key, and the object's own contact id is updated to match.
     */
    private Hashtable             contactIAQTable       = new Hashtable();
    /**
     * Stats for contacts that are looked up here during direct transfers, keyed by Integer contact
     * id. Whether the original, the consult or both ids have an entry decides which
     * direct-transfer branch runs. Each such branch removes the entries it consumed before
     * returning.
     */
    private Hashtable             contactNONIAQTable    = new Hashtable();
    /**
     * Reference to the stats object of the contact that has waited longest. It is compared by
     * identity, so it must be the same object stored in contactIAQTable. When that contact is
     * dequeued, a replacement is found with findLongestCurrentlyWaitingContact.
     */
    private ContactIAQStats    longestCurrentlyWaitingContact   = null;

    /**
     * called when a conference/transfer event occurs
     */
    @Override
    public synchronized void contactTransferred(ContactEvent event){

        // Each branch below ends in its own return; the few that fall through reach the final
        // return. Any exception thrown along the way, including a cast or a null lookup, is caught
        // at the bottom and only logged at debug level. Table changes already made before the
        // throw stay in place.
        try{

            // The event's own timestamp in milliseconds, not the wall clock, is used for every
            // creation, connection and wait-duration value written below.
            long currentTime = event.getTime().getTime() ;

            // The cast assumes the listener is only called with transfer events; any other event
            // type throws ClassCastException and ends up in the catch below.
            ContactTransferredEvent ctEv = (ContactTransferredEvent)event;

            Contact   origCt = ctEv.getContact();
            // The original contact is always present; only the consult contact can be null, as for
            // a plain redirect.
            int origCtId = origCt.getICDContactID();

            Contact   consultCt = ctEv.getConsultContact();

            // -1 marks "no consult contact" and is still used as a key in table lookups and log
            // lines below.
            int consultCtId = -1;

            if (consultCt != null)
                consultCtId = consultCt.getICDContactID();

            int        origCtType = ctEv.getContactType();

            CallEventData callEventData = event.getCallEventData();
            // The arbitrary-transfer flag comes from the call event data and selects the
            // direct-transfer analysis further down.
            boolean isArbitraryTransfer = callEventData.getArbitraryConfOrTransFlag();

            // Outbound contacts are handed off before any table here is touched, so none of the
            // branches below apply to them.
            if(isOBContactEvent(event)){
                outboundContactTransferred(event);
                return;
            }

            int consultCtType = ctEv.getConsultContactType();

            // Each side of the transfer may arrive as a Resource object or as a plain String.
            // Later branch tests use instanceof on these original objects, not on the derived
            // strings.
            Object  transferringRsrcObj = ctEv.getTransferringResource();
            Object  transferredRsrcObj = ctEv.getTransferredResource();

            // Defaults: if an object is neither a Resource nor a String (or is null), its string
            // stays empty and its Resource stays null.
            String  transferringRsrcStr = "";
            String  transferredRsrcStr = "";

            Resource transferringRsrc = null;
            Resource transferredRsrc  = null;

            if(transferringRsrcObj instanceof Resource) {
                transferringRsrc = (Resource) transferringRsrcObj;
                transferringRsrcStr = transferringRsrc.getID();
            }
            else if (transferringRsrcObj instanceof String) {
                transferringRsrcStr = (String) transferringRsrcObj;
            }
            if(transferredRsrcObj instanceof Resource) {
                transferredRsrc  = (Resource) transferredRsrcObj;
                transferredRsrcStr =transferredRsrc.getID();
            }
            else if (transferredRsrcObj instanceof String) {
                transferredRsrcStr = (String) transferredRsrcObj;
            }

            rtdmLog.debug("contactTransferred - orig. contact: " + origCtId + ", orig. contact type:"
                    + getContactClass(origCtType) + ", consult contact: " +  consultCtId + ", consult contact type:" +
                    getContactClass(consultCtType) + ", transferringRsrc: " + transferringRsrcStr   +
                    ", transferredRsrc: " + transferredRsrcStr  );

            // Set only by the direct-transfer analysis. They route a case that finished there into
            // the generic CTI-port branch or the agent-to-agent branch further down.
            boolean isDirTrfrRsrcToCTIPort = false;
            boolean isDirTrfrRsrcToRPToRsrc = false;

            // direct (arbitrary) transfer: one of the two contacts survives
            if ((isArbitraryTransfer) && (origCtType == 0) && (consultCtType == 0))
            {
                // Which of the two ids is present in contactNONIAQTable decides the path: consult
                // only means C1 survives, original only means C2 survives, both means discard, and
                // neither falls through to the contactIAQTable checks.
                ContactIAQStats consultNONIAQStats = (ContactIAQStats)contactNONIAQTable.get(new Integer(consultCtId));
                ContactIAQStats origNONIAQStats = (ContactIAQStats)contactNONIAQTable.get(new Integer(origCtId));

                // agent a2 to agent a3, C1 survives
                if (consultNONIAQStats != null && origNONIAQStats == null ){

                    // The connected resources are only logged on this path; the C2 path below uses
                    // them to find the receiving agent.
                    Vector connRsrcs = consultNONIAQStats.getConnectedResources();

                    for (int i=0; i<connRsrcs.size(); i++) {
                        rtdmLog.debug("DirTrfr: Connected Rsrc:" + (String)connRsrcs.get(i));
                    }

                    rtdmLog.debug("DirTrfr: Direct Transfer Agent to Agent - C1 survived");

                    // Without tracked stats for the original contact there is nothing to carry
                    // over. The consult's NON-IAQ entry is still dropped so it does not remain in
                    // the table after the transfer.
                    if ((ContactIAQStats)contactIAQTable.get(new Integer(origCtId)) == null)
                    {
                        rtdmLog.debug("DirTrfr: Returning because Contact:" +  origCtId + " not present in contactIAQTable");
                        contactNONIAQTable.remove(new Integer(consultCtId));
                        return;
                    }

                    // Secondary-line case: the consult contact is on a secondary line, and either
                    // the transferring agent is not one of its secondary-line agents, or it is but
                    // the receiving resource's extension type for the consult id is not 1. If the
                    // event gave the receiving side only as a string, the Resource is looked up
                    // through RsrcMgr.
                    if ((consultNONIAQStats.isContactOnSecLine() && !consultNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr) ) ||
                        (consultNONIAQStats.isContactOnSecLine() && consultNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr) && (transferredRsrc != null ? transferredRsrc : RsrcMgr.instance().getResource(transferredRsrcStr)).getContactExtType(consultCtId) != 1 ) )
                    {
                        rtdmLog.debug("Contact on Sec Line. Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);

                        ContactRsrcDisconnectedEvent rdEv =
                                new ContactRsrcDisconnectedEvent(origCt,
                                                                 transferringRsrc,
                                                                 origCtType);

                        // The second argument true is passed on every disconnect this method
                        // builds, which keeps these calls apart from the regular listener entry
                        // point.
                        contactRsrcDisconnected(rdEv, true);

                        rtdmLog.debug("DirTrfr:contactTransferred - contact: " +  consultCtId  + " removing contact from contactNONIAQTable table");
                        contactNONIAQTable.remove(new Integer(consultCtId));

                        ContactIAQStats origIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(origCtId));
                        // On this path only the secondary-line agent is recorded on the original's
                        // stats. No ContactConnected is posted and no presented counters are
                        // incremented for the receiving agent.
                        origIAQStats.addContactOnSecLineAgents(transferredRsrcStr); // the contact is on the secondary line of this agent
                        return;
                    }

                    // Fresh stats under the consult id, created and connected at the event time
                    // and marked handled. The ignore flag set next makes later real
                    // ContactDisconnected events for this id be skipped.
                    ContactIAQStats newIAQStats = new ContactIAQStats(consultCtId,currentTime);
                    contactIAQTable.put(new Integer(consultCtId), newIAQStats);

                    // Discard future contact disconnected events for this contact
                    newIAQStats.setIgnoreContactDisconnected(true);
                    newIAQStats.setTimeConnected(currentTime);
                    newIAQStats.setIsHandled(true);

                    // The receiving agent is counted as having been presented one more contact and
                    // one more associated contact before its connect is posted. A missing resource
                    // entry just skips the counting.
                    ResourceIAQStats rIAQStats =
                        (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);

                    if(rIAQStats != null){
                        rIAQStats.incrementNumPresentedContacts();
                        rIAQStats.incrementNumPresentedAssociatedContacts();
                    }

                    //now post the contact connected for a3
                    CallContact appContact = (CallContact)origCt.getAppContact();
                    // Calling and last-redirect numbers are copied from the original contact's app
                    // contact, if it has one, so the built connect event carries the same caller
                    // data; otherwise the fields keep their defaults.
                    CallEventData ced = new CallEventData();
                    if (appContact != null)
                    {
                        ced.setCallingDevice(appContact.getCallingNumber());
                        ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                    }
                    ContactConnectedEvent cEv =
                            new ContactConnectedEvent(origCt,
                                                      transferredRsrc,
                                                      origCtType,
                                                      ced);
                    // Connects the original contact to the receiving agent first; only then is the
                    // transferring agent's disconnect posted below.
                    contactConnected(cEv);

                    //now post the resource disconnected for a2
                    rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);

                    ContactRsrcDisconnectedEvent rdEv =
                            new ContactRsrcDisconnectedEvent(origCt,
                                                             transferringRsrc,
                                                             origCtType);

                    contactRsrcDisconnected(rdEv, true);

                    // Set only after the built disconnect has been handled, so that disconnect is
                    // processed while later resource-disconnect events for the consult stats are
                    // skipped.
                    newIAQStats.setIgnoreRsrcDisconnected(true);

                    rtdmLog.debug("DirTrfr:contactTransferred - contact: " +  consultCtId  + " removing contact from contactNONIAQTable table");

                    contactNONIAQTable.remove(new Integer(consultCtId));
                    return;
                }

                // agent a2 to agent a3, C2 survives
                Vector connRsrcs;
                // C2 survives: only the original has a NON-IAQ entry. Its connected-resources
                // vector is assigned inside the condition and must be non-null for this branch.
                if ( origNONIAQStats != null &&
                     (connRsrcs = origNONIAQStats.getConnectedResources()) != null &&
                     consultNONIAQStats == null) {

                    rtdmLog.debug("DirTrfr: Direct Transfer Agent to Agent - C2 survived");

                    ContactIAQStats cnsltIAQStat = (ContactIAQStats)contactIAQTable.get(new Integer(consultCtId));

                    // If the consult contact has no tracked stats, there is nothing to re-key; the
                    // original's NON-IAQ entry is removed and the method returns.
                    if (cnsltIAQStat == null)
                    {
                        rtdmLog.debug("DirTrfr: Returning because Contact:" +  consultCtId + " not present in contactIAQTable");
                        contactNONIAQTable.remove(new Integer(origCtId));
                        return;
                    }

                    // the answering agent is the connected resource other than the transferring one
                    for (int i=0; i<connRsrcs.size(); i++)
                    {
                        String trRsrc = (String) connRsrcs.get(i);
                        rtdmLog.debug("DirTrfr: Connected Rsrc:" +  trRsrc);
                        if (!trRsrc.equals(transferringRsrcStr)) transferredRsrcStr = trRsrc;
                    }

                    // re-key the consult contact's stats under the original contact id
                    cnsltIAQStat.setContactId(origCtId);
                    contactIAQTable.put(origCtId,
                           contactIAQTable.remove(new Integer(consultCtId)));
                    // The transferring agent's ContactConnected record for the consult id is
                    // renamed to the original id, so per-resource data follows the re-keyed
                    // contact. A missing resource or record here throws and is logged by the
                    // catch.
                    ResourceIAQStats rIAQStats2 =
                            (ResourceIAQStats)resourceIAQTable.get(transferringRsrcStr);
                    ContactConnected cc =
                            rIAQStats2.getContactConnected(consultCtId);
                    cc.setContactId(origCtId);
                    rtdmLog.debug("For resource " + transferringRsrcStr + ", we replaced consult " + consultCtId + " by orig " + origCtId);

                    // Each ESD that the consult contact touched now lists the original id in place
                    // of the consult id, keeping ESD associations in step with the new
                    // contactIAQTable key.
                    Vector contactedEsds = cnsltIAQStat.getContactedEsds();

                    // move the esd associations from the consult contact to the original contact
                    EsdIAQStats eIAQStats = null;
                    int esdId = 0;

                    for(int i=0; i<contactedEsds.size(); i++) {
                        esdId =
                             ((EsdContacted)(EsdContacted)contactedEsds.elementAt(i)).getEsdId();
                        eIAQStats =(EsdIAQStats)esdIAQTable.get(new Integer(esdId));
                        eIAQStats.addAssociatedContact(origCtId);
                        eIAQStats.removeAssociatedContact(consultCtId);
                    }

                    // This is the same object as cnsltIAQStat, now stored under the original id.
                    ContactIAQStats newIAQStats = (ContactIAQStats)contactIAQTable.get(origCtId);
                    boolean contactOnsec = false;

                    // Same secondary-line test as on the C1 path, except the receiving Resource is
                    // always looked up by the string chosen in the loop above.
                    if ((origNONIAQStats.isContactOnSecLine() && !origNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr) ) ||
                        (origNONIAQStats.isContactOnSecLine() && origNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr) && RsrcMgr.instance().getResource(transferredRsrcStr).getContactExtType(origCtId) != 1 ) )
                    {
                        contactOnsec = true;
                        rtdmLog.debug("Contact on Sec Line.");
                        newIAQStats.addContactOnSecLineAgents(transferredRsrcStr);   // the contact is on the secondary line of this agent
                    }

                    rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);

                    ContactRsrcDisconnectedEvent rdEv =
                            new ContactRsrcDisconnectedEvent(origCt,
                                                             transferringRsrc,
                                                             origCtType);

                    // The transferring agent is disconnected in both cases, before any connect for
                    // the receiving agent.
                    contactRsrcDisconnected(rdEv, true);

                    // Only when the contact is not on a secondary line are the receiving agent's
                    // counters bumped and a connect posted. That event carries the original
                    // contact but takes caller data from the consult contact's app contact.
                    if (!contactOnsec)
                    {
                        ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);
                        if(rIAQStats != null) {
                            rIAQStats.incrementNumPresentedContacts();
                            rIAQStats.incrementNumPresentedAssociatedContacts();
                        }

                        CallContact appContact = (CallContact)consultCt.getAppContact();
                        CallEventData ced = new CallEventData();
                        if (appContact != null)
                        {
                            ced.setCallingDevice(appContact.getCallingNumber());
                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                        }
                        ContactConnectedEvent cEv =
                            new ContactConnectedEvent(origCt,
                                                      RsrcMgr.instance().getResource(transferredRsrcStr),
                                                      origCtType,
                                                      ced);

                        contactConnected(cEv);
                    }
                    rtdmLog.debug("DirTrfr:contactTransferred - contact: " +  origCtId   + " removing contact from contactNONIAQTable table");
                    contactNONIAQTable.remove(new Integer(origCtId));
                    return;
                }

                // When both ids have NON-IAQ entries, both are removed and no stats are changed.
                if ((consultNONIAQStats != null) && (origNONIAQStats != null)){
                    rtdmLog.debug("DirTrfr:contactTransferred - Both contacts are present in contactNONIAQTable.Returning");
                    contactNONIAQTable.remove(new Integer(origCtId));
                    contactNONIAQTable.remove(new Integer(consultCtId));
                    return;
                }

                rtdmLog.debug("DirTrfr: contactNONIAQTable does not contain the contact:");
                // Reached when neither id has a NON-IAQ entry; what happens next depends on which
                // of the two has tracked stats.
                ContactIAQStats origIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(origCtId));
                ContactIAQStats conultIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(consultCtId));
                if((origIAQStats!=null) && (conultIAQStats!=null))
                {
                    // A secondary presented resource on the original's stats marks the receiving
                    // agent: a connect is posted for it, later consult disconnects are ignored,
                    // the marker is cleared, and the method returns.
                    if (origIAQStats.getResourcePresentedSecondary()!=null)
                    {
                        rtdmLog.debug("DirTrfr: After Breaking PCR. Agent to Agent. C2 survives");
                        transferredRsrcStr = origIAQStats.getResourcePresentedSecondary();
                        rtdmLog.debug("DirTrfr: Actual Transferred Rsrc:" + transferredRsrcStr);

                        CallContact appContact = (CallContact)consultCt.getAppContact();
                        CallEventData ced = new CallEventData();
                        if (appContact != null)
                        {
                            ced.setCallingDevice(appContact.getCallingNumber());
                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                        }

                        ContactConnectedEvent cEv =
                                new ContactConnectedEvent(origCt,
                                                          RsrcMgr.instance().getResource(transferredRsrcStr),
                                                          origCtType,
                                                          ced);

                        contactConnected(cEv);
                        if(conultIAQStats!=null) {
                            conultIAQStats.setIgnoreContactDisconnected(true);
                        }
                        origIAQStats.setResourcePresentedSecondary(null);
                        return;
                    }
                    else if (conultIAQStats.getResourcePresentedSecondary()!=null)
                    {
                        // The consult's secondary resource is the receiving agent. The marker is
                        // cleared and an associated-contact count is taken back from it. Both
                        // ignore flags are set, and isDirTrfrRsrcToRPToRsrc routes the event into
                        // the agent-to-agent branch below.
                        rtdmLog.debug("DirTrfr: After Breaking PCR. Agent to Agent. C1 survives");
                        transferredRsrcStr = conultIAQStats.getResourcePresentedSecondary();
                        rtdmLog.debug("DirTrfr: Actual Transferred Rsrc:" + transferredRsrcStr);

                        conultIAQStats.setResourcePresentedSecondary(null);
                        isDirTrfrRsrcToRPToRsrc = true;

                        ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);
                        if(rIAQStats != null) {
                            rIAQStats.decrementNumPresentedAssociatedContacts();
                        }
                        conultIAQStats.setIgnoreContactDisconnected(true);
                        conultIAQStats.setIgnoreRsrcDisconnected(true);
                    }

                    // A Resource on the transferring side and a String on the receiving side:
                    // either a transfer to "Unknown", handled and finished here, or a transfer to
                    // a CTI port, which is passed on by flag.
                    if((transferringRsrcObj instanceof Resource) && (transferredRsrcObj instanceof String))
                    {
                        // For "Unknown", the original's connected resources are checked: if any of
                        // them resolves to a Resource through RsrcMgr, the contact reached an
                        // agent through RP. Otherwise the transferring agent is removed from the
                        // talking resources. Both cases return.
                        if (transferredRsrcStr.equals("Unknown"))
                        {
                            boolean  DTtoRPtoAgFlag = false;
                            Vector cnctrsrcs=origIAQStats.getConnectedResources();
                            for(int i=0;i<cnctrsrcs.size();i++){
                                String trytransferred=(String)cnctrsrcs.elementAt(i);
                                rtdmLog.debug("DirTrfr:" + origCtId +" Actual Transferred Resource is:" + trytransferred);
                                //  Dir Transferred to RP to some agent
                                if ((RsrcMgr.instance().getResource(trytransferred)) != null)
                                {
                                    DTtoRPtoAgFlag = true ;
                                    rtdmLog.debug("DirTrfr: Detected DirTrfr to (RP to Agent2). C2 survives");
                                }
                            }
                            if (!DTtoRPtoAgFlag)
                            {
                                rtdmLog.debug("DirTrfr: Detected DirTrfr to CTI port. C2 survives");
                                origIAQStats.removeTalkingResource(transferringRsrcStr);
                            }

                            return;
                        }
                        // Any other string target goes on to the CTI-port branch below through
                        // isDirTrfrRsrcToCTIPort.
                        rtdmLog.debug("DirTrfr: Detected DirTrfr to CTI port. C1 survives");
                        isDirTrfrRsrcToCTIPort=true;
                    }
                    else if((transferringRsrcObj instanceof Resource) && (transferredRsrcObj instanceof Resource))
                    {
                        // With Resources on both sides, this falls into the agent-to-agent branch
                        // below. If neither instanceof pairing matches, no flag is set and only
                        // the later type-based tests apply.
                        rtdmLog.debug("DirTrfr: Detected DirTrfr to Rp to agent. C1 survives. Setting isDirTrfrRsrcToRPToRsrc");
                        isDirTrfrRsrcToRPToRsrc = true;
                    }
                }
                else if ( (origIAQStats!=null) && (conultIAQStats==null))
                {
                    // Only the original is tracked: the transferring agent is disconnected when it
                    // is a Resource, and nothing else changes.
                    rtdmLog.debug("DirTrfr: To unmonitored Extn. C1 survives");
                    if (transferringRsrcObj instanceof Resource) {
                        rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);
                        ContactRsrcDisconnectedEvent rdEv =
                                new ContactRsrcDisconnectedEvent(origCt,
                                                                 transferringRsrc,
                                                                 origCtType);

                        contactRsrcDisconnected(rdEv, true);
                    }
                    return;
                }
                else if((origIAQStats==null) && (conultIAQStats!=null))
                {
                    // Only the consult is tracked: nothing is changed.
                    rtdmLog.debug("DirTrfr: To unmonitored Extn. C2 survives");
                    return;
                }
                else if ((origIAQStats==null) && (conultIAQStats==null))
                {
                    // Neither contact is tracked: nothing is changed.
                    rtdmLog.debug("DirTrfr: To unmonitored Extn");
                    return;
                }
            }
            // Arbitrary transfers where the two contact types differ, or are both 1, are looked at
            // here. Paths that do not return fall through to the generic branches below.
            if (isArbitraryTransfer)
            {
                // one contact is IAQ and the other is NON_IAQ
                if( ((origCtType == 0) && (consultCtType == 1)) ||
                    ((origCtType == 1) && (consultCtType == 0)) )
                {
                    // The two types differ (one 0, one 1); what follows depends on which id has
                    // tracked stats.
                    rtdmLog.debug("DirTrfr: This is a DirTrfr scenario with NON_IAQ to RP.Trying for now");
                    ContactIAQStats  oriIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(origCtId));
                    ContactIAQStats  conIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(consultCtId));

                    // Only the original is tracked: both sub-cases just log and return without
                    // touching any table.
                    if ((oriIAQStats!=null)&&(conIAQStats==null))
                    {
                        if (oriIAQStats.getIsHandled())
                        {
                            rtdmLog.debug("DirTrfr: Agent DT's NON_IAQ to Rp to Agent. C2 Survives. ");
                            return;
                        }
                        else
                        {
                            rtdmLog.debug("DirTrfr: Agent DT's NON_IAQ to RP. C2 Survives. ");
                            return;
                        }
                    }
                    else if ((oriIAQStats==null)&&(conIAQStats!=null))
                    {
                        // Only the consult is tracked. If it was handled, the receiving agent's
                        // ContactConnected record is renamed from the consult id to the original
                        // id, just as on the other re-key paths.
                        if (conIAQStats.getIsHandled())
                        {
                            rtdmLog.debug("DirTrfr: Agent DT's NON_IAQ to RP to agent. C1 Survives.");
                            ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);
                            ContactConnected cc = rIAQStats.getContactConnected(consultCtId);
                            cc.setContactId(origCtId);
                            rtdmLog.debug("For resource " + transferredRsrcStr + ", we replaced consult " + consultCtId + " by orig " + origCtId);
                        }
                        else
                        {
                            rtdmLog.debug("DirTrfr: Agent DT's NON_IAQ to RP. C1 Survives.");
                        }
                        // A new handled stats object is stored under the original id, but the put
                        // a few lines below stores conIAQStats under the same key. The table
                        // therefore ends up holding the consult stats object, re-keyed.
                        ContactIAQStats newIAQStats = new ContactIAQStats(origCtId,currentTime);
                        contactIAQTable.put(new Integer(origCtId), newIAQStats);
                        newIAQStats.setTimeConnected(currentTime);
                        newIAQStats.setIsHandled(true);
                        rtdmLog.debug("Replacing key of consult contact:" + consultCtId + " with orig. contact: " + origCtId);
                        contactIAQTable.remove(new Integer(consultCtId));
                        conIAQStats.setContactId(origCtId);
                        contactIAQTable.put(new Integer(origCtId),conIAQStats);
                        // ESD associations move from the consult id to the original id. If the
                        // consult contact is still queued, its waiting entry in each ESD is
                        // replaced as well.
                        Vector contactedEsds = conIAQStats.getContactedEsds();

                        // move the esd associations from the consult contact to the original contact
                        EsdIAQStats eIAQStats = null;
                        int esdId = 0;

                        for(int i=0; i<contactedEsds.size(); i++) {
                            esdId =
                                ((EsdContacted)(EsdContacted)contactedEsds.elementAt(i)).getEsdId();

                            eIAQStats =(EsdIAQStats)esdIAQTable.get(new Integer(esdId));
                            eIAQStats.addAssociatedContact(origCtId);
                            eIAQStats.removeAssociatedContact(consultCtId);
                            if (conIAQStats.isQueued()){
                                eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(),origCtId);
                            }
                        }

                        // The overall waiting-contact entry is replaced only while queued,
                        // matching the per-ESD replacement above.
                        if (conIAQStats.isQueued()){
                            overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(), origCtId);
                        }
                        return;
                    }
                    else
                    {
                        // Both ids tracked, or neither: nothing is done here, and the later
                        // generic branches still get a chance.
                        rtdmLog.debug("DirTrfr: Agent DT's NON_IAQ to RP. NOT SURE");
                    }
                }
                // both contacts NON_IAQ
                else if (( origCtType == 1) && (consultCtType == 1))
                {
                    // Both types are 1. Whichever stats are found (original first), if the
                    // transferring Resource is that contact's secondary presented resource, one
                    // associated contact is taken back from that resource's counters.
                    ContactIAQStats consultIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(consultCtId));
                    ContactIAQStats origIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(origCtId));
                    if (origIAQStats != null)
                    {
                        rtdmLog.debug("DirTrfr scenario with NON_IAQ,NON_IAQ-origIAQStats not null");
                        if((transferringRsrcObj instanceof    Resource) && (transferringRsrcStr.equals(origIAQStats.getResourcePresentedSecondary()))){

                            rtdmLog.debug("Manually decrementNumPresentedAssociatedContacts from inside ContactTransferred - contact: " + origCtId);
                            ResourceIAQStats rIAQStats =
                                    (ResourceIAQStats)resourceIAQTable.get(transferringRsrcStr);

                            rIAQStats.decrementNumPresentedAssociatedContacts();
                        }
                    }
                    else if (consultIAQStats != null)
                    {
                        rtdmLog.debug("DirTrfr scenario with NON_IAQ,NON_IAQ-consultIAQStats not null");
                        if((transferringRsrcObj instanceof    Resource) && (transferringRsrcStr.equals(consultIAQStats.getResourcePresentedSecondary()))){
                            rtdmLog.debug("Manually decrementNumPresentedAssociatedContacts from inside ContactTransferred - contact: " + consultCtId);
                            ResourceIAQStats rIAQStats =
                                    (ResourceIAQStats)resourceIAQTable.get(transferringRsrcStr);

                            rIAQStats.decrementNumPresentedAssociatedContacts();
                        }
                    }
                    else
                    {
                        rtdmLog.debug("Ignoring DirTrfr scenario with NON_IAQ,NON_IAQ");
                    }
                }
            }

            // agent to agent transfer, or a direct transfer to RP then agent
            if ( ((transferringRsrcObj instanceof    Resource) &&
                  (transferredRsrcObj  instanceof    Resource) &&
                  ((origCtType == 0) || (origCtType == 3)) &&
                  ((consultCtType == 5) || (consultCtType == 4))) ||
                 isDirTrfrRsrcToRPToRsrc)
            {
                // Agent-to-agent branch: Resources on both sides, original type 0 or 3, consult
                // type 5 or 4, or set by the direct-transfer flag. The consult id must have
                // tracked stats, since they are read right away.
                ContactIAQStats consultIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(consultCtId));
                ContactIAQStats origIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(origCtId));

                // A handled consult not in "handling" is treated as a warm transfer; one still in
                // "handling" is treated as a transfer to RP completed after the second agent
                // answered.
                if (consultIAQStats.getIsHandled())
                {
                    if (!consultIAQStats.getHandling())
                    {
                        rtdmLog.debug("Agent to agent xfer (warm) - contact: " + origCtId);

                        // Secondary-line case on the consult contact: only the transferring agent
                        // is disconnected, with no connect or counter change for the receiving
                        // agent.
                        if (consultIAQStats.isContactOnSecLine() && !consultIAQStats.isContactOnSecLineAgents(transferringRsrcStr))
                        {
                            rtdmLog.debug("Contact on Sec Line. Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);
                            ContactRsrcDisconnectedEvent rdEv =
                                    new ContactRsrcDisconnectedEvent(origCt,
                                                                     transferringRsrc,
                                                                     origCtType);

                            contactRsrcDisconnected(rdEv, true);
                            return;
                        }

                        rtdmLog.debug("Manually posting ContactConnected from inside ContactTransferred - contact: " +
                                origCtId);

                        CallContact appContact = (CallContact)origCt.getAppContact();
                        // Caller data comes from the original contact's app contact when present.
                        CallEventData ced = new CallEventData();
                        if (appContact != null)
                        {
                            ced.setCallingDevice(appContact.getCallingNumber());
                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                        }
                        ContactConnectedEvent cEv =
                                new ContactConnectedEvent(origCt,
                                                          transferredRsrc,
                                                          origCtType,
                                                          ced);

                        // Connect first, then disconnect, then the associated-contact counter.
                        // This way the receiving agent has the original contact before the
                        // transferring agent lets it go.
                        contactConnected(cEv);

                        rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " +
                                origCtId);

                        ContactRsrcDisconnectedEvent rdEv =
                                new ContactRsrcDisconnectedEvent(origCt,
                                                                 transferringRsrc,
                                                                 origCtType);

                        contactRsrcDisconnected(rdEv, true);

                        // Only the associated-contact counter grows here, unlike the
                        // direct-transfer C1 path, which also bumps presented contacts.
                        ResourceIAQStats rIAQStats =
                                (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);
                        if (rIAQStats != null)
                        {
                            rIAQStats.incrementNumPresentedAssociatedContacts();
                        }
                        return;
                    }
                    else
                    {
                        rtdmLog.debug("Agent to RP xfer(completed after 2nd agent answers) - contact: " + origCtId);
                        rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);
                        ContactRsrcDisconnectedEvent rdEv =
                                new ContactRsrcDisconnectedEvent(origCt,
                                                                 transferringRsrc,
                                                                 origCtType);
                        // The transferring agent and then the original contact itself are
                        // disconnected. The consult stats are then re-keyed under the original id,
                        // so tracking continues under the id that survives.
                        contactRsrcDisconnected(rdEv, true);

                        rtdmLog.debug("Manually posting ContactDisconnected from inside ContactTransferred - contact: " + origCtId);

                        ContactDisconnectedEvent cdEv =
                                new ContactDisconnectedEvent(origCt,
                                                             origCtType);
                        contactDisconnected(cdEv);

                        // set the orig contact id on the consult contact's stats and re-hash them under origCtId
                        rtdmLog.debug("Replacing key of consult contact:" + consultCtId + " with orig. contact: " + origCtId);
                        // obj is the consult stats object; after the move it is the entry stored
                        // under the original id.
                        Object obj = contactIAQTable.get(new Integer(consultCtId));
                        ((ContactIAQStats)obj).setContactId(origCtId);
                        contactIAQTable.put(
                                new Integer(origCtId),
                                contactIAQTable.remove(new Integer(consultCtId)));
                        // The receiving agent's ContactConnected record is renamed to the original
                        // id; a missing resource entry or record throws and is logged by the
                        // catch.
                        ResourceIAQStats rIAQStats =
                                (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);
                        ContactConnected cc =
                                rIAQStats.getContactConnected(consultCtId);
                        cc.setContactId(origCtId);
                        rtdmLog.debug("For resource " + transferredRsrcStr + ", we replaced consult " + consultCtId + " by orig " + origCtId);

                        Vector contactedEsds = consultIAQStats.getContactedEsds();

                        // move the esd associations from the consult contact to the original contact
                        EsdIAQStats eIAQStats = null;
                        int esdId = 0;

                        // ESD links and, for a still-queued contact, ESD waiting entries are moved
                        // from the consult id to the original id.
                        for(int i=0;  i<contactedEsds.size(); i++) {
                            esdId =
                                 ((EsdContacted)(EsdContacted)contactedEsds.elementAt(i)).getEsdId();
                            eIAQStats =(EsdIAQStats)esdIAQTable.get(new Integer(esdId));
                            eIAQStats.addAssociatedContact(origCtId);
                            eIAQStats.removeAssociatedContact(consultCtId);
                            if (((ContactIAQStats)obj).isQueued() ){
                                eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(),origCtId);
                            }
                        }
                        return;
                    }
                }
                else  // agent to agent transfer (blind)
                {
                    // Blind transfer: the consult contact was never handled, so only the
                    // transferring agent is disconnected and the receiving agent gets one more
                    // associated contact.
                    rtdmLog.debug("Agent to agent xfer (blind) - contact: " + origCtId);

                    // Secondary-line case: the disconnect is posted and the counter is left
                    // unchanged.
                    if (consultIAQStats.isContactOnSecLine() && !consultIAQStats.isContactOnSecLineAgents(transferringRsrcStr) )
                    {
                        rtdmLog.debug("Contact on Sec Line. Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);
                        ContactRsrcDisconnectedEvent rdEv =
                                new ContactRsrcDisconnectedEvent(origCt,
                                                                 transferringRsrc,
                                                                 origCtType);

                        contactRsrcDisconnected(rdEv, true);
                        return;
                    }

                    rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " +
                            origCtId);
                    ContactRsrcDisconnectedEvent rdEv =
                            new ContactRsrcDisconnectedEvent(origCt,
                                                             transferringRsrc,
                                                             origCtType);

                    // In the normal case the disconnect comes before the counter update on the
                    // receiving agent, which is skipped if that resource has no entry.
                    contactRsrcDisconnected(rdEv, true);

                    ResourceIAQStats rIAQStats =
                            (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);
                    if(rIAQStats != null)
                    {
                        rIAQStats.incrementNumPresentedAssociatedContacts();
                    }

                    return;
                }
            }
            // agent to RP xfer, completed at the CTI port
            else if( ((transferringRsrcObj instanceof Resource) &&
                      (transferredRsrcObj instanceof String) &&
                      (origCtType == 0) &&
                      ((consultCtType == 5) || (consultCtType == 0))) ||
                     isDirTrfrRsrcToCTIPort)
            {
                // CTI-port branch: a Resource transferring to a String target, original type 0 and
                // consult type 5 or 0, or the flag from the direct-transfer analysis. Stats for
                // the original id must exist, since they are read at once.
                ContactIAQStats consultIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(consultCtId));
                ContactIAQStats  origStats      = (ContactIAQStats)contactIAQTable.get(new Integer(origCtId));
                // The original's conf-to-RP records are read before the built disconnects are
                // handled. They are appended below to the stats that take over the original id.
                Vector origConfToRPData       = origStats.getConfToRPData();

                rtdmLog.debug("Agent to RP xfer (complete at CTI port) - contact: " +
                              origCtId);

                rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " +
                              origCtId);

                ContactRsrcDisconnectedEvent rdEv =
                        new ContactRsrcDisconnectedEvent(origCt,
                                                         transferringRsrc,
                                                         origCtType);

                // The transferring agent is disconnected, then the original contact, always in
                // that order and whether or not consult stats exist.
                contactRsrcDisconnected(rdEv, true);

                rtdmLog.debug("Manually posting ContactDisconnected from inside ContactTransferred - contact: " +
                              origCtId);

                ContactDisconnectedEvent cdEv =
                        new ContactDisconnectedEvent(origCt,
                                                     origCtType);

                contactDisconnected(cdEv);

                rtdmLog.debug("Replacing key of consult contact:" + consultCtId + " with orig. contact: " +
                              origCtId);

                // re-key the consult contact's stats under the original contact id
                if(consultIAQStats != null){

                    // The consult entry is removed before the put so that it is not left under the
                    // consult key. The put then replaces whatever was stored under the original
                    // id.
                    contactIAQTable.remove(new Integer(consultCtId));
                    consultIAQStats.setContactId(origCtId);

                    contactIAQTable.put(
                            new Integer(origCtId),
                            consultIAQStats);

                    // temp is the same object as consultIAQStats; each conf-to-RP record of the
                    // original is added to it in order.
                    ContactIAQStats temp = (ContactIAQStats)contactIAQTable.get(new Integer(origCtId));
                    for(int i=0;i<origConfToRPData.size();i++)
                    {
                        ConfToRPData confToRPData = (ConfToRPData)origConfToRPData.elementAt(i);
                        temp.addConfToRPData(confToRPData);
                    }

                    Vector contactedEsds = consultIAQStats.getContactedEsds();

                    // move the esd associations from the consult contact to the original contact
                    EsdIAQStats eIAQStats = null;
                    int esdId = 0;

                    // ESD links and queued ESD waiting entries move from the consult id to the
                    // original id.
                    for(int i=0;  i<contactedEsds.size(); i++) {
                        esdId =
                             ((EsdContacted)(EsdContacted)contactedEsds.elementAt(i)).getEsdId();

                        eIAQStats =(EsdIAQStats)esdIAQTable.get(new Integer(esdId));
                        eIAQStats.addAssociatedContact(origCtId);
                        eIAQStats.removeAssociatedContact(consultCtId);
                        if (consultIAQStats.isQueued()) {
                            eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(),origCtId);
                        }
                    }
                    if (consultIAQStats.isQueued()) {
                        overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(),origCtId);
                    }
                    // When the consult stats list contacted agents, the overall waiting entry is
                    // replaced again, but only if the consult key is still among the waiting
                    // contacts. This guards against replacing an entry that the queued case above
                    // has already moved.
                    if(consultIAQStats.getContactedAgents()!=null){
                        rtdmLog.debug("ABR Scenario - contact: " + origCtId);
                        if(overallIAQStats.getWaitingContacts().containsKey(consultCt.getICDContactIDStr())){
                            rtdmLog.debug("overallIAQStats.replaceWaitingContact for ABR - contact: " +origCtId);
                            overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(),origCtId);
                        }
                        return;
                    }
                }
                return;
            }
            // agent to RP redirect of an orig NON-IAQ call
            else if ( (transferringRsrcObj instanceof    Resource) &&
                      (transferredRsrcObj instanceof    String) &&
                      (origCtType == 0) &&
                      (consultCtType == 4))
            {
                // Same sequence as the CTI-port branch, for consult type 4, without copying
                // conf-to-RP data or the contacted-agents step: disconnect the agent, disconnect
                // the contact, then re-key and move the ESD and waiting entries.
                ContactIAQStats consultIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(consultCtId));

                rtdmLog.debug("Agent to RP xfer (agent xfers an orig NON-IAQ call) - contact: " + origCtId);
                rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " +
                              origCtId);
                ContactRsrcDisconnectedEvent rdEv =
                        new ContactRsrcDisconnectedEvent(origCt,
                                                         transferringRsrc,
                                                         origCtType);

                contactRsrcDisconnected(rdEv, true);

                rtdmLog.debug("Manually posting ContactDisconnected from inside ContactTransferred - contact: " +
                              origCtId);
                ContactDisconnectedEvent cdEv =
                        new ContactDisconnectedEvent(origCt,
                                                     origCtType);

                contactDisconnected(cdEv);

                // set the orig contact id on the consult contact's stats and re-hash them under origCtId
                rtdmLog.debug("Replacing key of consult contact:" + consultCtId + " with orig. contact: " + origCtId);

                // If there are no consult stats, only the two disconnects happen; both outcomes
                // end in a return.
                if (consultIAQStats != null) {
                    contactIAQTable.remove(new Integer(consultCtId));
                    consultIAQStats.setContactId(origCtId);

                    contactIAQTable.put(
                            new Integer(origCtId),
                            consultIAQStats);

                    Vector contactedEsds = consultIAQStats.getContactedEsds();

                    // move the esd associations from the consult contact to the original contact
                    EsdIAQStats eIAQStats = null;
                    int esdId = 0;

                    for(int i=0; i<contactedEsds.size(); i++){
                        esdId =
                             ((EsdContacted)(EsdContacted)contactedEsds.elementAt(i)).getEsdId();
                        eIAQStats =(EsdIAQStats)esdIAQTable.get(new Integer(esdId));
                        eIAQStats.addAssociatedContact(origCtId);
                        eIAQStats.removeAssociatedContact(consultCtId);
                        if (consultIAQStats.isQueued()){
                            eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(),origCtId);
                        }
                    }
                    if (consultIAQStats.isQueued()) {
                        overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(),origCtId);
                        return;
                    }
                }
                return;
            }
            // redirect from a CTI port to a CTI port or an agent
            else if( ((transferredRsrcObj instanceof String) || (transferredRsrcObj instanceof Resource)) &&
                     (origCtType == 0) &&
                     (transferringRsrcObj instanceof String) &&
                     (consultCt == null))
            {
                // Redirect branch: the transferring side is a String, the original type is 0, and
                // there is no consult contact. The original id must have tracked stats.
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("Redirect from CTI port to CTI port or agent - contact: " + origCtId);
                }

                ContactIAQStats origIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(origCtId));
                // A contact that was queued is counted here as completed, since this redirect ends
                // its stay in the queue. It is then reset so that its time at the CTI port starts
                // a new wait.
                if (origIAQStats.getWasQueued()) {
                    if (rtdmLog.isEnabled(DEBUG)) {
                        rtdmLog.debug("Manually processing ContactXferred for redirect from an ICD script");
                    }
                    // The completed count is raised before the average is updated, so
                    // numCompletedContacts already includes this contact in the formula below.
                    overallIAQStats.incrementNumCompletedContacts();
                    // The waiting count is lowered only if the contact is still listed, so a
                    // contact already removed is not counted twice.
                    Hashtable waitingCts = overallIAQStats.getWaitingContacts();
                    if(waitingCts.containsKey(origCt.getICDContactIDStr())){
                        overallIAQStats.decrementNumWaitingContacts(origCt.getICDContactIDStr());
                    }
                    // Handled or abandoned is decided by the original app contact's context flag,
                    // not by this class's own isHandled stats.
                    boolean isHandled = ctEv.getOriginalAppContact().getContext().isHandled();
                    if (rtdmLog.isEnabled(DEBUG)) {
                        rtdmLog.debug("handled flag of original app FW contact:" + isHandled);
                    }
                    if(isHandled){
                        overallIAQStats.incrementNumHandledContacts();
                        overallIAQStats.incrementNumCompletedHandledContacts();
                    } else {
                        overallIAQStats.incrementNumAbandonedContacts();
                    }

                    // Running mean: new = avg - (avg - current) / n. For example, avg 30000,
                    // current 60000 and n 4 give 30000 + 7500 = 37500. Long division truncates
                    // toward zero. The n == 0 guard makes the first value the current wait.
                    long avgWaitDuration = overallIAQStats.getAvgWaitDuration();
                    long currentWaitDuration = currentTime - origIAQStats.getTimeCreated();
                    long numCompletedContacts = overallIAQStats.getNumCompletedContacts();
                    overallIAQStats.setAvgWaitDuration(numCompletedContacts == 0 ?
                            currentWaitDuration : avgWaitDuration - (avgWaitDuration - currentWaitDuration) / numCompletedContacts);
                    // The longest wait only grows: the larger of the stored value and this wait is
                    // kept.
                    long lngst = overallIAQStats.getLongestWaitDuration();
                    overallIAQStats.setLongestWaitDuration((currentWaitDuration > lngst) ?
                            currentWaitDuration : lngst);

                    // Identity test. If this contact was the longest waiter, a new one is searched
                    // with it passed in; null means no waiting contact is left.
                    if(longestCurrentlyWaitingContact == origIAQStats)
                    {
                        ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(origIAQStats);
                        longestCurrentlyWaitingContact = lcwc;
                        if (lcwc == null) {
                            rtdmLog.debug("ContactDisconnected, setting longest currently waiting ct:" + null);
                        } else {
                            rtdmLog.debug("ContactDisconnected, setting longest currently waiting ct:" + lcwc.getContactId());
                        }
                    }
                    if (rtdmLog.isEnabled(DEBUG) ) {
                        rtdmLog.debug("Updating time created");
                    }
                    // The wait now restarts at the moment the contact was presented to the CTI
                    // port, so a new wait is measured from there.
                    origIAQStats.setTimeCreated(origIAQStats.getTimePresentedToCtiPort());
                    // If the stats still report queued, the contact is added back to the overall
                    // waiting set. It becomes the longest waiter only when none is recorded.
                    if (origIAQStats.isQueued()) {
                        if (rtdmLog.isEnabled(DEBUG) ) {
                            rtdmLog.debug("IsQueued is true, so increment numwaiting for overall stats");
                        }
                        overallIAQStats.incrementNumWaitingContacts(origCt.getICDContactIDStr(),origCtId);
                        if(longestCurrentlyWaitingContact == null){
                            longestCurrentlyWaitingContact = origIAQStats; // first one should be the longest
                            rtdmLog.debug("Setting longest currently waiting contact:" + origIAQStats.getContactId());
                        }
                    }
                    // Cleared so that a later redirect does not count the same queue visit again.
                    origIAQStats.setWasQueued(false);
                    // A redirect to "Unknown" drops the contact's stats entirely, as does one
                    // whose stats already show a disconnect.
                    if(transferredRsrcStr.equalsIgnoreCase("Unknown")){
                        rtdmLog.debug("Redirect to unknown - Remove contact from contactIAQTable - contact: "+ origCtId);
                        contactIAQTable.remove(new Integer(origCtId));
                        return;
                    }
                    else if(origIAQStats.getIsDisconnected()){
                        rtdmLog.debug("ContactDisconnected received - Remove contact from contactIAQTable - contact: "+ origCtId);
                        contactIAQTable.remove(new Integer(origCtId));
                    }
                    return;
                }
                // A contact that was never queued here is dropped for an "Unknown" target and
                // otherwise left unchanged.
                if(transferredRsrcStr.equalsIgnoreCase("Unknown")) {
                    if (rtdmLog.isEnabled(DEBUG)) {
                        rtdmLog.debug("Remove contact from contactIAQTable - contact: "+ origCtId);
                    }
                    contactIAQTable.remove(new Integer(origCtId));
                    return;
                }
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("contact was redirected from non-ICD wf to RP, so do nothing - contact: " + origCtId);
                }
                return;
            }
            else if((transferringRsrcObj instanceof String) &&
                    (transferredRsrcObj instanceof String) &&
                    (origCtType == 0) &&
                    (consultCtType == 0)) {
                // Both sides are Strings and both types are 0: the consult contact is disconnected
                // and then dequeued from everything. The literal 4 is passed through as the
                // event's second argument.
                rtdmLog.debug("Manually posting ContactDisconnected from inside ContactTransferred - contact: " +
                        consultCtId);
                ContactDisconnectedEvent cdEv =
                        new ContactDisconnectedEvent(consultCt,
                                                     consultCtType);
                contactDisconnected(cdEv);
                contactDequeuedAll(new ContactDequeuedAllEvent(consultCt,4,consultCtType));
            }
            // ignore all other transfer events
            return;
        } catch(Exception e) {
            // Every exception is logged at debug level and swallowed, so the listener never throws
            // back to the event source.
            rtdmLog.debug("contactTransferred - exception while processing event", e);
        }

    }  // contactTransferred


}
