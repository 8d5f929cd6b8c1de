/*
 * Keeps real-time statistics in memory: one overall record plus tables of per-CSQ, per-campaign,
 * per-resource and per-contact records, and answers queries by numeric stat code. Each getter
 * looks up the record, switches on the code and returns a boxed value, or null when the key or the
 * code is unknown. Every method except the four outbound callbacks is synchronized on the
 * instance, so queries and contactCleared updates take turns on the shared tables. contactCleared
 * takes a contact out of the waiting counts, folds its wait and talk times into running averages
 * and maxima, and removes it from the contact table; a contact with conference consult data is
 * instead cleared through each consult contact in turn. Durations that are still running are
 * computed from System.currentTimeMillis at query time.
 */
package com.cisco.wf.reporting;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcEvent;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The five stores are overallIAQStats, resourceIAQTable keyed by String resource id,
 * campaignIAQTable and esdIAQTable keyed by Integer, and contactIAQTable keyed by the Integer
 * internal contact id. longestCurrentlyWaitingContact points at a record also held in
 * contactIAQTable and is compared by identity when a contact clears.
 */
public final class IAQRealTimeDataManager implements
        DataStructureMonitor,
        ContactListener,
        EsdListener,
        RsrcListener,
        OutboundListener,
        Runnable,
        LogLevels,
        Mnemonics,
        LogRealTimeFailures{
    
    // The Log object
    private static Log rtdmLog = Log.getLog("ICD_RTDM");
    
    // The hashtables carrying realtime data.
    // Overall realtime data.
    private OverallIAQStats overallIAQStats = new OverallIAQStats();
        
    // Key is resource id
    private Hashtable resourceIAQTable = new Hashtable();
    // Key is campaign id
    private Hashtable campaignIAQTable = new Hashtable();
    // Key is CSQ id
    private Hashtable esdIAQTable = new Hashtable();
    // Key is internal contact id
    private Hashtable contactIAQTable = new Hashtable();

    // Redundant pointer to contact currently waiting longest time:
    private ContactIAQStats longestCurrentlyWaitingContact = null;

    // Overall
    public synchronized Object getOverallStat(int statName) {

        // Codes 1 to 7 return Integer resource counts and codes 8 to 31 return Long contact counts
        // or millisecond durations; every other code returns null.
        Object returnValue = null;

        switch (statName) {

            case 1 :
                returnValue = new Integer(overallIAQStats.getNumEsds());
                break;

            case 2 :
                returnValue = new Integer(overallIAQStats.getNumLoggedInResources());
                break;

            case 3 :
                returnValue = new Integer(overallIAQStats.getNumInSessionResources());
                break;

            case 4 :
                returnValue = new Integer(overallIAQStats.getNumAvailResources());
                break;

            case 5 :
                returnValue = new Integer(overallIAQStats.getNumUnavailResources());
                break;

            case 6 :
                returnValue = new Integer(overallIAQStats.getNumWorkResources());
                break;

            case 7 :
                returnValue = new Integer(overallIAQStats.getNumSelectedResources());
                break;

            case 8 :
                returnValue = new Long(overallIAQStats.getNumTotalContacts());
                break;

            case 9 :
                returnValue = new Long(overallIAQStats.getNumWaitingContacts());
                break;

            case 10 :
                // Code 10 is recomputed on each read as now minus the tracked contact's creation
                // time. For example, a contact created at 1,000 ms and read at 6,500 ms gives
                // 5,500. The value is stored in overallIAQStats before it is returned, so the
                // stored field holds the result of the latest query.
                long currentTime = System.currentTimeMillis();
                // With no contact tracked, the duration is 0, not null.
                if (longestCurrentlyWaitingContact == null) {
                    overallIAQStats.setLongestCurrentlyWaitingDuration(0L);
                } else {
                    overallIAQStats.setLongestCurrentlyWaitingDuration(
                        currentTime
                        - longestCurrentlyWaitingContact.getTimeCreated());
                }
                returnValue =
                    new Long(
                        overallIAQStats.getLongestCurrentlyWaitingDuration());
                break;

            case 11 :
                returnValue = new Long(overallIAQStats.getNumHandledContacts());
                break;

            case 12 :
                returnValue = new Long(overallIAQStats.getNumAbandonedContacts());
                break;

            case 13 :
                returnValue = new Long(overallIAQStats.getAvgTalkDuration());
                break;

            case 14 :
                returnValue = new Long(overallIAQStats.getLongestTalkDuration());
                break;

            case 15 :
                returnValue = new Long(overallIAQStats.getAvgWaitDuration());
                break;

            case 16 :
                returnValue = new Long(overallIAQStats.getLongestWaitDuration());
                break;

            case 17 :
                returnValue = new Long(overallIAQStats.getNumCompletedContacts());
                break;

            case 18 :
                returnValue = new Long(overallIAQStats.getNumOutboundActiveContacts());
                break;

            case 19 :
                returnValue = new Long(overallIAQStats.getNumOutboundPreviewedContacts());
                break;

            case 20 :
                returnValue = new Long(overallIAQStats.getNumOutboundConnectedContacts());
                break;

            case 21 :
                returnValue = new Long(overallIAQStats.getNumOutboundOfferedContacts());
                break;

            case 22 :
                returnValue = new Long(overallIAQStats.getNumOutboundAcceptedContacts());
                break;

            case 23 :
                returnValue = new Long(overallIAQStats.getNumOutboundRejectedContacts());
                break;

            case 24 :
                returnValue = new Long(overallIAQStats.getNumOutboundClosedContacts());
                break;

            case 25 :
                returnValue = new Long(overallIAQStats.getNumOutboundVoiceCalls());
                break;

            case 26 :
                returnValue = new Long(overallIAQStats.getAvgOutboundTalkDuration());
                break;

            case 27 :
                returnValue = new Long(overallIAQStats.getLongestOutboundTalkDuration());
                break;

            case 28 :
                returnValue = new Long(overallIAQStats.getNumOutboundRequestedCallback());
                break;

            case 29 :
                returnValue = new Long(overallIAQStats.getNumOutboundAnsweringMachine());
                break;

            case 30 :
                returnValue = new Long(overallIAQStats.getNumOutboundInvalidNumber());
                break;

            case 31 :
                returnValue = new Long(overallIAQStats.getNumOutboundTimedOutContacts());
                break;


            // Codes that belong to the CSQ, campaign or resource getters also land here and return
            // null.
            default :
                break;
        }

        return returnValue;
    }


    // CSQ
    public synchronized Object getCSQStat(int statName, int esdId) {


        // The table is keyed by Integer, and Hashtable matches keys with equals, so a fresh
        // Integer finds the entry. An unknown CSQ id returns null before the code is checked.
        EsdIAQStats esdIAQStats = ( EsdIAQStats) esdIAQTable.get(new Integer(esdId));
        if (esdIAQStats == null) return null;

        Object returnValue = null;
        switch (statName) {

            // Codes 32 to 37 return Integer resource counts. The remaining codes return Long
            // values, except code 49.
            case 32 :
                returnValue = new Integer(esdIAQStats.getNumResources());
                break;

            case 33 :
                returnValue = new Integer(esdIAQStats.getNumInSessionResources());
                break;

            case 34 :
                returnValue = new Integer(esdIAQStats.getNumAvailResources());
                break;

            case 35 :
                returnValue = new Integer(esdIAQStats.getNumUnavailResources());
                break;

            case 36 :
                returnValue = new Integer(esdIAQStats.getNumWorkResources());
                break;

            case 37 :
                returnValue = new Integer(esdIAQStats.getNumSelectedResources());
                break;

            case 38 :
                // This stat returns the total or cumulative contacts to the queue including
                // ones existing plus the new ones
                returnValue = new Long(esdIAQStats.getNumTotalContacts());
                break;

            case 39 :
                returnValue = new Long(esdIAQStats.getNumWaitingContacts());
                break;

            case 40 :
                // Refresh the duration before reading it.
                setEsdLongestCurrentlyWaiting(
                    esdIAQStats,
                    System.currentTimeMillis());
                // The value read here is the one setEsdLongestCurrentlyWaiting just computed for
                // this exact moment.
                returnValue =
                    new Long(
                        esdIAQStats.getLongestCurrentlyWaitingDuration());
                break;

            case 41 :
                returnValue = new Long(esdIAQStats.getNumHandledContacts());
                break;

            case 42 :
                returnValue = new Long(esdIAQStats.getNumAbandonedContacts());
                break;

            case 43 :
                returnValue = new Long(esdIAQStats.getNumDequeuedContacts());
                break;

            case 44 :
                returnValue = new Long(esdIAQStats.getAvgTalkDuration());
                break;

            case 45 :
                returnValue = new Long(esdIAQStats.getLongestTalkDuration());
                break;

            case 46 :
                returnValue = new Long(esdIAQStats.getAvgWaitDuration());
                break;

            case 47 :
                returnValue = new Long(esdIAQStats.getLongestWaitDuration());
                break;

            case 48 :
                returnValue = new Long(esdIAQStats.getNumCompletedContacts());
                break;

            case 49 :
                // Code 49 returns whatever getWaitingContacts returns, not a boxed number. The
                // debug string is built only when XDEBUG logging is enabled, so normal queries do
                // not pay for it.
                returnValue = esdIAQStats.getWaitingContacts();
                if ( rtdmLog.isEnabled(XDEBUG) ) {
                    String waitingCtsStr = esdIAQStats.getWaitingContactsStr();
                    rtdmLog.debug(XDEBUG, "CSQ Name: " + esdIAQStats.getEsdName() + " Waiting Cts:" + waitingCtsStr );
                }
                break;

            case 50 :
                returnValue = new Long(esdIAQStats.getAvgCallHandlingDuration());
                break;

            default :
                break;
        }

        return returnValue;
    }

    public synchronized Object getCSQStat(int statName, String esdName) {
        // getEsdId signals an unknown name with -1, which becomes a null result here.
        int esdId = getEsdId(esdName);
        if (esdId == -1)
            return null;
        return getCSQStat(statName, esdId);    
    }

    public synchronized Vector getCSQStat(Vector statNames, String esdName) {
        
        // An unknown CSQ name makes the whole result null, not a vector of nulls.
        int esdId = getEsdId(esdName);
        if (esdId == -1)
            return null;
                
        Vector obj = new Vector();
        
        // Each element of statNames must be an Integer, or the cast throws ClassCastException. The
        // result holds one entry per requested code in the same order, with null for unsupported
        // codes. The nested calls take the instance lock again, which Java allows because it is
        // reentrant, so no other synchronized method can change the CSQ between entries.
        for (int i=0; i<statNames.size(); i++) {
            obj.add(getCSQStat(((Integer)statNames.elementAt(i)).intValue(), esdName));
            
        }

        return obj;
        
    }
    
    
    // Campaign.
    // The campaignName will uniquely identify a campaign paired with the campaignId.
    
    public synchronized Object getCampaignStat(int statName, String campaignName) {
        
        // A campaign is resolved in two steps: the static name-to-id map of CampaignIAQStats, then
        // this instance's table by that id. A miss at either step returns null.
        Hashtable campaignMap = CampaignIAQStats.getCampaignIDNameMap();
        Integer campaignId = (Integer)campaignMap.get(campaignName); 
        // Unknown campaign name.
        if (campaignId == null) return null;
        CampaignIAQStats cIAQStats = ( CampaignIAQStats) campaignIAQTable.get(campaignId);
        if (cIAQStats == null) return null;
        // Reported stats should be that at the moment the campaign is deleted.
        // So not to report anything for the future once the campaign is deleted.
        if (cIAQStats.isDeleted()) return null;
        
        // Codes 101 to 114 return Long values and code 115 returns the campaign status as a
        // String.
        Object returnValue = null;

        switch (statName) {

            case 101 :
                returnValue = new Long(cIAQStats.getNumActiveContacts());
                break;

            case 102 :
                returnValue = new Long(cIAQStats.getNumPreviewedContacts());
                break;

            case 103 :
                returnValue = new Long(cIAQStats.getNumConnectedContacts());
                break;

            case 104 :
                returnValue = new Long(cIAQStats.getNumOfferedContacts());
                break;

            case 105 :
                returnValue = new Long(cIAQStats.getNumAcceptedContacts());
                break;

            case 106 :
                returnValue = new Long(cIAQStats.getNumRequestedCallback());
                break;

            case 107 :
                returnValue = new Long(cIAQStats.getNumVoiceCalls());
                break;

            case 108 :
                returnValue = new Long(cIAQStats.getNumClosedContacts());
                break;

            case 109 :
                returnValue = new Long(cIAQStats.getNumRejectedContacts());
                break;

            case 110 :
                returnValue = new Long(cIAQStats.getAvgTalkDuration());
                break;

            case 111 :
                returnValue = new Long(cIAQStats.getLongestTalkDuration());
                break;

            case 112 :
                returnValue = new Long(cIAQStats.getNumAnsweringMachine());
                break;

            case 113 :
                returnValue = new Long(cIAQStats.getNumInvalidNumber());
                break;

            case 114 :
                returnValue = new Long(cIAQStats.getNumTimedOutContacts());
                break;

            case 115 : 
                returnValue = new String(cIAQStats.getCampaignStatus());
                break;
            default :
                break;
        }

        return returnValue;
        
    }
    
    // Resources     
    public synchronized Object getResourceStat(int statName, String rsrcId) {
        
        // Resources are keyed by their String id; an unknown id returns null.
        ResourceIAQStats rIAQStats = ( ResourceIAQStats) resourceIAQTable.get(rsrcId);
        if (rIAQStats == null) return null;

        Object returnValue = null;
        switch (statName) {

            // Code 60 returns the resource state as an Integer.
            case 60 :
                returnValue = new Integer(rIAQStats.getResourceState());
                break;

            case 61 :
                // Code 61 works like overall code 10: now minus the time of the last state change,
                // stored and then returned. For example, a change at 20,000 ms queried at 27,000
                // ms gives 7,000.
                rIAQStats.setDurationInState(
                    System.currentTimeMillis()
                        - rIAQStats.getTimeChangedState());
                returnValue = new Long(rIAQStats.getDurationInState());
                break;

            case 62 :
                returnValue = new Long(rIAQStats.getNumPresentedContacts());
                break;

            case 63 :
                returnValue = new Long(rIAQStats.getNumHandledContacts());
                break;

            case 64 :
                returnValue = new Long(rIAQStats.getAvgTalkDuration());
                break;

            case 65 :
                returnValue = new Long(rIAQStats.getLongestTalkDuration());
                break;

            case 66 :
                returnValue = new Long(rIAQStats.getAvgHoldDuration());
                break;

            case 67 :
                returnValue = new Long(rIAQStats.getLongestHoldDuration());
                break;

            case 68 :
                returnValue = new Long(rIAQStats.getAvgHandleDuration());
                break;

            case 69 :
                returnValue = new Long(rIAQStats.getNumCompletedContacts());
                break;

            case 70 :
                // Code 70 returns the resource's CSQ list, whose elements are Integer CSQ ids, as
                // getEsdListStr expects.
                returnValue = rIAQStats.getEsdList();
                if ( rtdmLog.isEnabled(XDEBUG) ) {
                    String esdListStr = getEsdListStr(returnValue); 
                    rtdmLog.debug(XDEBUG, "Rsrc ID: " + rIAQStats.getResourceId() 
                        + " CSQs:" + esdListStr);
                }
                break;

            case 71 :
                returnValue = new Long(rIAQStats.getNumOutboundOfferedContacts());
                break;

            case 72 :
                returnValue = new Long(rIAQStats.getNumOutboundAcceptedContacts());
                break;

            case 73 :
                returnValue = new Long(rIAQStats.getNumOutboundRejectedContacts());
                break;

            case 74 :
                returnValue = new Long(rIAQStats.getNumOutboundClosedContacts());
                break;

            case 75 :
                returnValue = new Long(rIAQStats.getAvgOutboundTalkDuration());
                break;

            case 76 :
                returnValue = new Long(rIAQStats.getAvgOutboundHoldDuration());
                break;

            case 77 :
                returnValue = new Long(rIAQStats.getLongestOutboundTalkDuration());
                break;
                
            case 78 :
                returnValue = new Long(rIAQStats.getLongestOutboundHoldDuration());
                break;

            case 79 :
                returnValue = new Long(rIAQStats.getNumOutboundTimedOutContacts());
                break;

            case 80 :
                returnValue = new Long(rIAQStats.getNumOutboundVoiceContacts());
                break;

            default :
                break;
        }
        return returnValue;
    }


 // Debugging purpose
    private String  getEsdListStr(Object obj) {
        
        // Builds a string of CSQ names, each followed by a space. For example, ids 3 and 7 named
        // Sales and Support give "Sales Support ". Every id must be present in esdIAQTable,
        // because the lookup result is used directly.
        StringBuffer strBuf = new StringBuffer();
        Vector v = (Vector)obj;
        Enumeration e = v.elements();
        Integer csq = null;
        while (e.hasMoreElements()) {
            csq = (Integer)e.nextElement();
            String csqName = ((EsdIAQStats)esdIAQTable.get(csq)).getEsdName();
            strBuf.append(csqName).append(" ");
        }
        return strBuf.toString();        
    }


    @Override
    public synchronized void rsrcsReserved(RsrcEvent rEvent) {
        // Reservations do not change any statistics.
    }

    /**
     * Returns true only after a direct clear. It returns false when no internal id is found, when
     * no contact record exists, or when an exception occurs. In the consult branch it returns the
     * result of the last recursive call.
     */
    public synchronized boolean contactCleared(String sccId, long currentTime) {
        
        rtdmLog.debug("contactCleared - contact: " + sccId);
        
        // Decrement the waiting contact in CSQ table and Overall table.
        
        // Find the internal contact ID of this contact.
        int contactId = 0;
        
        // Look for it in the overall waiting contact table.
        Hashtable waitingContacts = overallIAQStats.getWaitingContacts();
        
        // The sccId is first looked up in the overall waiting map; failing that, each CSQ's
        // waiting map is scanned and the first match wins. The MismatchCounter found there holds
        // the internal contact id.
        MismatchCounter mc = ( MismatchCounter) waitingContacts.get(sccId);
        if (mc == null) {
            // Look for it in waiting contact tables for all CSQs.
            Enumeration e = esdIAQTable.elements();
            EsdIAQStats eIAQStats = null;
            while (e.hasMoreElements()) {
                eIAQStats = (EsdIAQStats)e.nextElement();

                if (eIAQStats.getWaitingContacts().containsKey(sccId)) {
                    mc = ( MismatchCounter) eIAQStats.getWaitingContacts().get(sccId);
                    if (mc != null) {
                        contactId = mc.getContactId();
                        break;
                    }
                }
            }
        } else {
            contactId = mc.getContactId();       
        }
        
        // 0 is the not-found value, so a contact whose internal id is 0 is also treated as
        // unknown.
        if (contactId == 0) {
            // Did not find anything
            rtdmLog.debug("ContactCleared - Could not find intId for contact: " + sccId + " returning without clearing");
            
            return false;
        }
        

        
        // The internal id is the key into contactIAQTable; with no record there, nothing is
        // changed.
        ContactIAQStats cIAQStats = ( ContactIAQStats) contactIAQTable.get(new Integer(contactId));
        if (cIAQStats == null) {
            // Nothing to do.
            rtdmLog.debug("ContactCleared - ContactIAQStats is null!, Nothing can be done for this contact.");
            return false;
        }

        // An empty consult list means this contact is cleared directly; otherwise the clear is
        // passed on to each consult contact.
        Vector consultConfData = cIAQStats.getConfToRPData();
        if(consultConfData.size() == 0)
        {
            rtdmLog.debug("contactCleared - Contact: "+contactId+" ConfToRPData size is 0");
            try {

                // Mark the contact as disconnected.
                cIAQStats.setIsDisconnected(true);

                // The completed count is raised before the average is computed, so z already
                // includes this contact. x - (x - y) / z is an incremental mean. For example, an
                // average of 40,000 over 3 contacts plus a new wait of 80,000 gives z = 4 and
                // 40,000 - (-40,000)/4 = 50,000. Integer division truncates, so small rounding
                // errors build up.
                overallIAQStats.incrementNumCompletedContacts();
                overallIAQStats.decrementNumWaitingContacts(sccId);
                overallIAQStats.incrementNumAbandonedContacts();
                long x = overallIAQStats.getAvgWaitDuration();
                // The overall wait runs from the contact's creation to the clear time, whatever
                // CSQs it passed through.
                long y = currentTime - cIAQStats.getTimeCreated();
                long z = overallIAQStats.getNumCompletedContacts();
                overallIAQStats.setAvgWaitDuration(
                    (z == 0L) ? y : x - (x - y) / z);
                long lngst = overallIAQStats.getLongestWaitDuration();
                overallIAQStats.setLongestWaitDuration(
                    ( y > lngst) ? y : lngst);

                // Check if this contact is the one waited longest.
                
                if (longestCurrentlyWaitingContact == cIAQStats) {
                    // findLongestCurrentlyWaitingContact receives the cleared contact and returns
                    // a replacement or null. This must run so that code 10 stops measuring a
                    // contact that is being removed; a null result makes it report 0.
                    ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(cIAQStats);
                    longestCurrentlyWaitingContact = lcwc;
                    if (lcwc == null) 
                        rtdmLog
                        .debug("ContactCleared - setting longest currently waiting ct: "
                               + null);
                    else
                        rtdmLog
                        .debug("ContactCleared - setting longest currently waiting ct: "
                            + lcwc.getContactId());
                }

                // If this contact has been handled, update the average and
                // longest contact talk time.

                if (cIAQStats.getIsHandled()) {
                    // Talk time is the stored total plus, if any resource is still talking, the
                    // open stretch since the last talk start. For example, 30,000 stored, talk
                    // resumed at 100,000 and cleared at 112,000 gives 42,000.
                    long talkDuration = cIAQStats.getTalkDuration();
                    
                    if (cIAQStats.getTalkingResources().size() > 0) {
                        talkDuration = talkDuration + (currentTime - cIAQStats.getLastTalkTime());
                    }
                    
                    x = overallIAQStats.getAvgTalkDuration();
                    y = talkDuration;
                    // The divisor is getNumCompletedHandledContacts, which this method does not
                    // raise; when it is 0, this contact's talk time becomes the average.
                    z = overallIAQStats.getNumCompletedHandledContacts();
                    overallIAQStats.setAvgTalkDuration(
                        (z == 0L) ? y : x - (x - y) / z);
                    lngst = overallIAQStats.getLongestTalkDuration();
                    overallIAQStats.setLongestTalkDuration(
                        (y > lngst) ? y : lngst);
                }

                // Check if this contact has been presented to a resource.
                // If yes, find those resources, then decrement the number.

                if (cIAQStats.getIsPresented()) {

                    // Each presented resource id must be in resourceIAQTable. If one is missing,
                    // the call throws, and the catch below returns false with the earlier updates
                    // already applied and the contact still in the table.
                    Vector resourcesPresented = cIAQStats.getResourcesPresented();
                    String resourcePresented = null;
                    ResourceIAQStats rIAQStats = null;
                    for (int i = 0; i < resourcesPresented.size(); i++) {
                        resourcePresented = (String) resourcesPresented.elementAt(i);
                        rIAQStats = ( ResourceIAQStats) resourceIAQTable.get(resourcePresented);
                        rIAQStats.decrementNumPresentedAssociatedContacts();
                    }
                }

                // Set the presented flag and resourcesPresented vector.
                cIAQStats.setIsPresented(false);
                // Truncating to size zero empties the vector returned by getResourcesPresented and
                // leaves the same object in place.
                cIAQStats.getResourcesPresented().setSize(0);
                

                

                // Remove this contact from each contacted ESD.

                Vector contactedEsds = cIAQStats.getContactedEsds();

                EsdContacted esdCt = null;
                EsdIAQStats eIAQStats = null;
                // This first pass removes the contact from every contacted CSQ, including those
                // with actOnEvents false, which the next pass skips.
                for (int i = 0; i < contactedEsds.size(); i++) {
                    // remove this contact

                    esdCt = (EsdContacted) contactedEsds.elementAt(i);

                    eIAQStats =
                        (EsdIAQStats) esdIAQTable.get(
                            new Integer(esdCt.getEsdId()));
                    // A CSQ no longer in the table is skipped here. The waiting-contact pass below
                    // skips it too.
                    if (eIAQStats != null) eIAQStats.removeAssociatedContact(contactId);
                }

                // Now set isDequeued flag of this contact to true.

                cIAQStats.setIsDequeuedAll(true);

                // The contact is waiting in each ESD.

               
                contactedEsds = cIAQStats.getContactedEsds();

                // Only entries with getActOnEvents true update the CSQ waiting, abandoned and
                // completed counts and the wait statistics.
                Enumeration e = contactedEsds.elements();

                while (e.hasMoreElements()) {
                    EsdContacted esdContacted = (EsdContacted) e.nextElement();
                    if (esdContacted != null) {
                        if (!esdContacted.getActOnEvents()) {
                            continue;
                        }
                    }
                    int esdId = esdContacted.getEsdId();
                    eIAQStats =
                        (EsdIAQStats) esdIAQTable.get(new Integer(esdId));
                    // A CSQ no longer in the table is skipped without affecting the others.
                    if (eIAQStats == null) continue;

                    eIAQStats.decrementNumWaitingContacts(sccId);
                    eIAQStats.incrementNumAbandonedContacts();

                    // Calculate the wait duration for this ESD regardless.
                    esdContacted.increaseTimeWaiting(
                        currentTime - esdContacted.getLastTimeWaited());
                    esdContacted.setIsQueued(false);

                    // As in the overall update, the count is raised before the mean, so z includes
                    // this contact.
                    eIAQStats.incrementNumCompletedContacts();
                    eIAQStats.removeAssociatedContact(contactId);
                    x = eIAQStats.getAvgWaitDuration();
                    y = esdContacted.getTimeWaiting();
                    z = eIAQStats.getNumCompletedContacts();

                    eIAQStats.setAvgWaitDuration(
                        (z == 0) ? y : x - (x - y) / z);
                    lngst = eIAQStats.getLongestWaitDuration();
                    eIAQStats.setLongestWaitDuration(
                        ( y > lngst) ? y : lngst);

                }
            } catch (Exception e) {
                // Any exception stops the clear partway: updates already made stay, the contact
                // remains in contactIAQTable, and false is returned.
                rtdmLog.debug("ContactCleared - Exception: " + e.getMessage());
                return false;
            }

            // Also, remove it from the contactIAQ table.
            rtdmLog.debug("ContactCleared - contact: " + contactId + " removing contact from table");                
            
            // The record is removed only after every update above has succeeded.
            contactIAQTable.remove(new Integer(contactId));
        }
        
        else
        {
            // manually send contactCleared to all the consult SCC contacts.
            boolean result = false;
            
            for(int i =0; i < consultConfData.size(); i++)
            {
                // No statistics of the original contact change in this branch. Each consult
                // contact's id string from getICDContactIDStr is passed back into contactCleared,
                // which the reentrant lock allows.
                ConfToRPData cdata = (ConfToRPData)consultConfData.get(i);
                String consultIdStr = cdata.getConsultCt().getICDContactIDStr();

                rtdmLog.debug("Manually posting ContactCleared - Orig. Contact: "
                               + contactId + " for Consult Contact: " + consultIdStr);

                // result is overwritten on each pass, so the return value reflects only the last
                // consult contact.
                result = contactCleared(consultIdStr, currentTime);
                
                // Remove the original contact once it is disconnected.
                
                if (cIAQStats.getIsDisconnected()) {
                    // Within this method, the disconnected flag is set only by the direct-clear
                    // branch, so the original record is dropped only once it has itself been
                    // cleared that way.
                    rtdmLog.debug("ContactCleared - removing contact: " + contactId
                                   + " from table");
                    contactIAQTable.remove(new Integer(contactId));
                }
                
            }
            
            return result;
        }
        // Reached only after a direct clear finished without an exception.
        return true;
        
        
    }


	/**
	 * The outbound callbacks have empty bodies and, unlike the other methods, are not
	 * synchronized; they change no statistics.
	 */
	@Override
	public void outboundAddContactEvent(OutboundEvent oEvent) {
	}
	
	@Override
	public void outboundAgentAnsweredEvent(OutboundEvent oEvent) {
	}
	
	@Override
	public void outboundAgentRNAEvent(OutboundEvent oEvent) {
	}
	
	@Override
	public void outboundAgentRingingEvent(OutboundEvent oEvent) {
	}
    
   
}
