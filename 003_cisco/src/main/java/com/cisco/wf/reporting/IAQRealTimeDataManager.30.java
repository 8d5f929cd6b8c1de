package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.reporting.entities.OverallStats;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds real-time IAQ statistics per resource, per ESD (CSQ) and per contact in concurrent maps,
 * plus one overall statistics object. It reacts to contact, ESD, resource and outbound events.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor
{
    private static Log rtdmLog = null;

    //The table for resourse IAQ objects
    //The hash key is the resource ID as a String
    private Map <String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<>();
    //The table for esd IAQ objects
    //The hash key is the (integer) ESD ID
    private Map <Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<>();
    //The table for contact IAQ objects
    //The hash key is the (integer) contact ID
    private Map <Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<>();
    private OverallIAQStats overallIAQStats = new OverallIAQStats();
    /**
     * null means no contact is currently counted as the longest waiting, and getOverallStat then
     * reports 0.
     */
    private ContactIAQStats longestCurrentlyWaitingContact = null;


    /***********************************************************************************************
    *  syncCSQWaitingContacts 
    *
    *  Clean up contacts that are waiting in RTDM but are no longer queued for the CSQ in CM
    *
    *
    *  @param esdIAQStats Esd IAQ Stats for the CSQ we are checking
    *
    **********************************************************************************************/
    private void syncCSQWaitingContacts (EsdIAQStats esdIAQStats)
    {
        // The rmcm CallContact is named in full because the imported CallContact is a different
        // type.
        com.cisco.wf.subsystems.rmcm.CallContact c = null;
        String s = null;
        int intCtId;
        MismatchCounter mc;

        Hashtable waitingContacts = esdIAQStats.getWaitingContacts();
        // The calls below can remove entries from this same table while it is being walked.
        // Hashtable.keys() returns an Enumeration that is not fail-fast, so the loop goes on
        // rather than throwing ConcurrentModificationException.
        Enumeration e = waitingContacts.keys();

        while (e.hasMoreElements() )
        {
            s = (String)e.nextElement();
            mc = (MismatchCounter) waitingContacts.get(s);
            intCtId = mc.getContactId();
            // If the contact is not in this manager's table, the campaign table is tried.
            // cIAQStats can still be null, and the steps below then skip the contact-specific
            // checks.
            ContactIAQStats cIAQStats = contactIAQTable.get(intCtId);
            if (cIAQStats == null)
                cIAQStats = (ContactIAQStats)CampaignIAQStats.getContactIAQTable().get(intCtId);
                
            // The CM contact is looked up by the same String key used in the waiting table. A null
            // result counts as a mismatch below.
            c = (com.cisco.wf.subsystems.rmcm.CallContact) ContactMgr.getRmCmContact (s);

            // conf to RP contacts are not checked against CM
            if (cIAQStats != null)
            {
                // Conference-to-RP contacts are skipped before any mismatch is counted, so their
                // counter never grows here.
                if (cIAQStats.getIsConfToRPContact())
                {
                    rtdmLog.debug("syncCSQWaitingContacts, ignoring contact: " +
                        intCtId + "[" + s + "] since this is a conf to RP contact");
                    continue;
                }
            }

            // A mismatch means CM no longer has a contact for this key, or still has it but no
            // longer lists this ESD ID among its ESDs.
            if ( (c == null) || ( !c.getESDs().contains( esdIAQStats.getEsdId() )))
            {
                esdIAQStats.incrementMismatchCount (s);
                //if more than one mismatch, make the change
                rtdmLog.debug (DEBUG,
                "syncCSQWaitingContacts, getMismatchCount returns: " +
                esdIAQStats.getMismatchCount (s));

                // A contact is only removed once its mismatch count for this key exceeds one, so
                // one that is in transition between RTDM and CM on a single pass is left alone.
                // The first mismatch is only counted.
                if ( esdIAQStats.getMismatchCount (s) > 1 )
                {
                    rtdmLog.log("STAT_CONDITION_FAILED",
                        new Object[] {getModuleInfo(),
                        "Waiting contacts in RTDM and CM should match. " +
                        "Manually removing waiting ct:" +
                        s + " from ESDIAQStats:" +
                        esdIAQStats.getEsdName() +
                        "(" + esdIAQStats.getEsdId() + ")",
                        "ESDIAQStats"});

                    // This sends the stuck contact through the normal dequeue path at the current
                    // time, so the CSQ statistics change as they would for a real dequeue.
                    contactDequeued(mc.getContactId(), 0, s, esdIAQStats.getEsdId(), System.currentTimeMillis());

                    rtdmLog.debug("syncCSQWaitingContacts calling removeAssociatedContact consultCtId=" +
                         mc.getContactId() + ",esdId=" + esdIAQStats.getEsdId());
                    esdIAQStats.removeAssociatedContact(mc.getContactId());

                    // check if the contact has ended
                    if (cIAQStats != null)
                    {
                        // Only a disconnected contact loses its RTDM contact-table entry. A
                        // contact that is still connected keeps it.
                        if (cIAQStats.getIsDisconnected())
                        {
                            rtdmLog.debug ("Manually removing contact: " + s + " from RTDM contact table");
                            contactIAQTable.remove(intCtId);
                        }
                    }

                    // contactDequeued may already have dropped the key. The count is decremented
                    // and the stats republished only if the key is still present, so the waiting
                    // count is not lowered twice.
                    if ( esdIAQStats.getWaitingContacts().containsKey(s) )
                    {
                        rtdmLog.log("STAT_CONDITION_FAILED",
                            new Object[] {getModuleInfo(),
                            "Removing ct: " + s +
                            " from CSQ:" +
                            esdIAQStats.getEsdName() +
                            "(" + esdIAQStats.getEsdId() + ") list of waiting cts",
                            "ESDIAQStats"});

                        // The decrement comes before publishing and before recomputing the
                        // longest-waiting value, so both read the reduced waiting list.
                        esdIAQStats.decrementNumWaitingContacts(s);

                        long time = System.currentTimeMillis();
                        publishAgentCSQStatistics(esdIAQStats);
                        setEsdLongestCurrentlyWaiting(esdIAQStats, time);
                    }

                    // This runs on every forced removal, including when the key was already gone,
                    // so ContactMgr's side also stops linking this contact to the ESD.
                    ContactMgr.cleanupContactFromEsd(s, esdIAQStats.getEsdId());
                }
            }
        }
    }

    /**********************************************************************************************
    *   getRsrcDurationInState
    *
    *   This method updates the cached value of a resource state and returns it.
    *
    *   @param rsrcId Id of the resource
    *
    *   @return Value of duration in state
    *
    *
    **********************************************************************************************/
    public long getRsrcDurationInState (String rsrcId)
    {
        // The cached duration is refreshed on every call. Example: the state changed at 10000 ms
        // and the call comes at 25000 ms, so 15000 is stored and returned.
        long currentTime = System.currentTimeMillis();

        ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);

        if (rIAQStats != null)
        {
            rIAQStats.setDurationInState (
                currentTime - rIAQStats.getTimeChangedState());
            return rIAQStats.getDurationInState();
        }
        else
        {
            // Callers must treat -1 as "resource not monitored", not as a duration.
            return -1L; //resource is not real-time monitored!
        }
    }

    public void updateAvgCallHandlingDuration(ResourceIAQStats rIAQStats, long currentTime, 
            long lastHandledTime, int esdID)
    {
        // The read, increment and write of the ESD's average and count happen under this lock.
        // Callers that also lock esdIAQTable therefore cannot interleave and lose an update, even
        // though the map itself is concurrent.
        synchronized (esdIAQTable)
        {
            EsdIAQStats esdIAQStats = esdIAQTable.get (esdID);
            // An ESD ID with no table entry is ignored, and no count or average changes.
            if(esdIAQStats != null) {
	            esdIAQStats.incrementNumTotalHandledContacts ();
	            long x = esdIAQStats.getAvgCallHandlingDuration ();
	            long y = ( currentTime - lastHandledTime);
	            long z = esdIAQStats.getNumTotalHandledContacts ();
	            // This is a running average. z is the count after the increment, so the new
	            // handling time y moves the average by (y - x) / z. Example: x = 60000, y = 90000,
	            // z = 3 gives 60000 - (-30000) / 3 = 70000. Long division truncates toward zero,
	            // and the z == 0 guard keeps the division from failing.
	            esdIAQStats.setAvgCallHandlingDuration ( z == 0 ? y : x - ( x - y ) / z );
            }
        }
    }

    /**
     * Unknown resource IDs are ignored. The method synchronizes on this, like setStat.
     */
    public synchronized void resetNumHandledAssociatedContactsStat(String rsrcId)
    {
        ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
        if (rIAQStats != null)
        {
            rIAQStats.overwriteNumHandledAssociatedContacts(0L);
            // The isEnabled check keeps the message string from being built when XDEBUG is off.
            if (rtdmLog.isEnabled (XDEBUG))
            {
                rtdmLog.debug (XDEBUG, 
                    "ResourceIAQStats(" +
                    rIAQStats.getResourceName() + ", " +
                    rsrcId +
                    ").overwriteNumHandledAssociatedContacts(0)");
            }
        }
    }

    public synchronized void resetNumPresentedAssociatedContactsStat(String rsrcId)
    {
        ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
        if (rIAQStats != null)
        {
            // This sets the count to zero rather than decrementing it, so it is the same no matter
            // how many times it is called.
            rIAQStats.overwriteNumPresentedAssociatedContacts(0L);
            rtdmLog.debug (
                "ResourceIAQStats(" +
                rIAQStats.getResourceName() + ", " +
                rsrcId +
                ").overwriteNumPresentedAssociatedContacts(0)");
        }
    }

    /**
     * Sets the value of a certain statistic.
     *
          typeOfStats   = incremental statistic type value.
          idOfStat      = String id for a resource, or
                          Integer id for an esd.
          valueOfStat   = Object wrapper for the new value of the statistic.
     */
    public synchronized void setStat (int typeOfStats, Object idOfStat, Object valueOfStat)
    {
        int esdId;
        String rsrcId;

        // Codes 11-17 set overall statistics and ignore idOfStat. Codes 41-48 need an Integer ESD
        // ID, and codes 62-67 and 69 need a String resource ID. Any other code, an ID of the wrong
        // type, or an ID with no entry has no effect.
        switch (typeOfStats)
        {
            // overall statistics
            case 11:
                // valueOfStat must be a Long here and in every case below. Any other type throws
                // ClassCastException while the monitor is held.
                Long o_numHandled = (Long)valueOfStat;
                overallIAQStats.overwriteNumHandledContacts (o_numHandled);
                if (rtdmLog.isEnabled (XDEBUG))
                {
                    rtdmLog.debug (XDEBUG, 
                        "OverallIAQStats.overwriteNumHandledContacts(" +
                        o_numHandled.longValue() +
                        ")");
                }
                break;
            case 12:
                Long o_numAbandoned = (Long)valueOfStat;
                overallIAQStats.overwriteNumAbandonedContacts (o_numAbandoned);
                if (rtdmLog.isEnabled (XDEBUG))
                {
                    rtdmLog.debug (XDEBUG, 
                        "OverallIAQStats.overwriteNumAbandonedContacts(" +
                        o_numAbandoned.longValue() +
                        ")");
                }
                break;
            case 13:
                Long o_avgTalkDuration = (Long)valueOfStat;
                overallIAQStats.overwriteAvgTalkDuration (o_avgTalkDuration);
                if (rtdmLog.isEnabled (XDEBUG))
                {
                    rtdmLog.debug (XDEBUG, 
                        "OverallIAQStats.overwriteAvgTalkDuration(" +
                        o_avgTalkDuration.longValue() +
                        ")");
                }
                break;
            case 14:
                Long o_maxTalkDuration = (Long)valueOfStat;
                overallIAQStats.overwriteLongestTalkDuration (o_maxTalkDuration);
                if (rtdmLog.isEnabled (XDEBUG))
                {
                    rtdmLog.debug (XDEBUG, 
                        "OverallIAQStats.overwriteLongestTalkDuration(" +
                        o_maxTalkDuration.longValue() +
                        ")");
                }
                break;
            case 15:
                Long o_avgWaitDuration = (Long)valueOfStat;
                overallIAQStats.overwriteAvgWaitDuration (o_avgWaitDuration);
                if (rtdmLog.isEnabled (XDEBUG))
                {
                    rtdmLog.debug (XDEBUG, 
                        "OverallIAQStats.overwriteAvgWaitDuration(" +
                        o_avgWaitDuration.longValue() +
                        ")");
                }
                break;
            case 16:
                Long o_maxWaitDuration = (Long)valueOfStat;
                overallIAQStats.overwriteLongestWaitDuration (o_maxWaitDuration);
                if (rtdmLog.isEnabled (XDEBUG))
                {
                    rtdmLog.debug (XDEBUG, 
                        "OverallIAQStats.overwriteLongestWaitDuration(" +
                        o_maxWaitDuration.longValue() +
                        ")");
                }
                break;
            case 17:
                Long o_numCompletedContacts = (Long)valueOfStat;
                overallIAQStats.overwriteNumCompletedContacts (o_numCompletedContacts);
                if (rtdmLog.isEnabled (XDEBUG))
                {
                    rtdmLog.debug (XDEBUG, 
                        "OverallIAQStats.overwriteNumCompletedContacts(" +
                        o_numCompletedContacts.longValue() +
                        ")");
                }
                break;


            // esd (CSQ) statistics
            case 41:
                // An ESD ID passed as a String is silently ignored, since the table is keyed by
                // Integer.
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_numHandledContacts = (Long)valueOfStat;
                        eIAQStats.overwriteNumHandledContacts (csq_numHandledContacts);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteNumHandledContacts(" +
                                csq_numHandledContacts.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 42:
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_numAbandonedContacts = (Long)valueOfStat;
                        eIAQStats.overwriteNumAbandonedContacts (csq_numAbandonedContacts);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteNumAbandonedContacts(" +
                                csq_numAbandonedContacts.longValue() +
                                ")");
                        }
                    }
                }
                break;

            case 43:
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_numDequeuedContacts = (Long)valueOfStat;
                        eIAQStats.overwriteNumDequeuedContacts (csq_numDequeuedContacts);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteNumDequeuedContacts(" +
                                csq_numDequeuedContacts.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 44:
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_avgTalkDuration = (Long)valueOfStat;
                        eIAQStats.overwriteAvgTalkDuration (csq_avgTalkDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteAvgTalkDuration(" +
                                csq_avgTalkDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 45:
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_maxTalkDuration = (Long)valueOfStat;
                        eIAQStats.overwriteLongestTalkDuration (csq_maxTalkDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteLongestTalkDuration(" +
                                csq_maxTalkDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 46:
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_avgWaitDuration = (Long)valueOfStat;
                        eIAQStats.overwriteAvgWaitDuration (csq_avgWaitDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteAvgWaitDuration(" +
                                csq_avgWaitDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 47:
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_maxWaitDuration = (Long)valueOfStat;
                        eIAQStats.overwriteLongestWaitDuration (csq_maxWaitDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteLongestWaitDuration(" +
                                csq_maxWaitDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 48:
                if (idOfStat instanceof Integer)
                {
                    esdId = ((Integer)idOfStat).intValue();
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats != null)
                    {
                        Long csq_numCompletedContacts = (Long)valueOfStat;
                        eIAQStats.overwriteNumCompletedContacts (csq_numCompletedContacts);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "EsdIAQStats(" +
                                eIAQStats.getEsdName() + ", " +
                                esdId +
                                ").overwriteNumCompletedContacts(" +
                                csq_numCompletedContacts.longValue() +
                                ")");
                        }
                    }
                }
                break;


            // resource statistics
            case 62:
                // A resource ID passed as an Integer is silently ignored, since the map is keyed
                // by String.
                if (idOfStat instanceof String)
                {
                    rsrcId = (String)idOfStat;
                    ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
                    if (rIAQStats != null)
                    {
                        Long rsrc_numPresentedContacts = (Long)valueOfStat;
                        rIAQStats.overwriteNumPresentedContacts (rsrc_numPresentedContacts);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "ResourceIAQStats(" +
                                rIAQStats.getResourceName() + ", " +
                                rsrcId +
                                ").overwriteNumPresentedContacts(" +
                                rsrc_numPresentedContacts.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 63:
                if (idOfStat instanceof String)
                {
                    rsrcId = (String)idOfStat;
                    ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
                    if (rIAQStats != null)
                    {
                        Long rsrc_numHandledContacts = (Long)valueOfStat;
                        rIAQStats.overwriteNumHandledContacts (rsrc_numHandledContacts);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "ResourceIAQStats(" +
                                rIAQStats.getResourceName() + ", " +
                                rsrcId +
                                ").overwriteNumHandledContacts(" +
                                rsrc_numHandledContacts.longValue() +
                                ")");
                        }
                    }
                }
                break;

            case 64:
                if (idOfStat instanceof String)
                {
                    rsrcId = (String)idOfStat;
                    ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
                    if (rIAQStats != null)
                    {
                        Long rsrc_avgTalkDuration = (Long)valueOfStat;
                        rIAQStats.overwriteAvgTalkDuration (rsrc_avgTalkDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "ResourceIAQStats(" +
                                rIAQStats.getResourceName() + ", " +
                                rsrcId +
                                ").overwriteAvgTalkDuration(" +
                                rsrc_avgTalkDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 65:
                if (idOfStat instanceof String)
                {
                    rsrcId = (String)idOfStat;
                    ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
                    if (rIAQStats != null)
                    {
                        Long rsrc_maxTalkDuration = (Long)valueOfStat;
                        rIAQStats.overwriteLongestTalkDuration (rsrc_maxTalkDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "ResourceIAQStats(" +
                                rIAQStats.getResourceName() + ", " +
                                rsrcId +
                                ").overwriteLongestTalkDuration(" +
                                rsrc_maxTalkDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 66:
                if (idOfStat instanceof String)
                {
                    rsrcId = (String)idOfStat;
                    ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
                    if (rIAQStats != null)
                    {
                        Long rsrc_avgHoldDuration = (Long)valueOfStat;
                        rIAQStats.overwriteAvgHoldDuration (rsrc_avgHoldDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "ResourceIAQStats(" +
                                rIAQStats.getResourceName() + ", " +
                                rsrcId +
                                ").overwriteAvgHoldDuration(" +
                                rsrc_avgHoldDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 67:
                if (idOfStat instanceof String)
                {
                    rsrcId = (String)idOfStat;
                    ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
                    if (rIAQStats != null)
                    {
                        Long rsrc_maxHoldDuration = (Long)valueOfStat;
                        rIAQStats.overwriteLongestHoldDuration (rsrc_maxHoldDuration);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "ResourceIAQStats(" +
                                rIAQStats.getResourceName() + ", " +
                                rsrcId +
                                ").overwriteLongestHoldDuration(" +
                                rsrc_maxHoldDuration.longValue() +
                                ")");
                        }
                    }
                }
                break;
            case 69:
                if (idOfStat instanceof String)
                {
                    rsrcId = (String)idOfStat;
                    ResourceIAQStats rIAQStats = resourceIAQMap.get (rsrcId);
                    if (rIAQStats != null)
                    {
                        Long rsrc_numCompletedContacts = (Long)valueOfStat;
                        rIAQStats.overwriteNumCompletedContacts (rsrc_numCompletedContacts);
                        if (rtdmLog.isEnabled (XDEBUG))
                        {
                            rtdmLog.debug (XDEBUG, 
                                "ResourceIAQStats(" +
                                rIAQStats.getResourceName() + ", " +
                                rsrcId +
                                ").overwriteNumCompletedContacts(" +
                                rsrc_numCompletedContacts.longValue() +
                                ")");
                        }
                    }
                }
                break;
        }
    }

    /**
     * Gets the value for generic ACD-wide statistics.
     *
     *      statType      = The statistic type object.
     */
    public Object getOverallStat (OverallStats statType)
    {
        // Only the longest-currently-waiting duration is recomputed on read. Every other statistic
        // is returned as last stored.
        if (statType.equals(OverallStats.LONGEST_CURRENTLY_WAITING_DURATION))
        {
            // This locks the statType object, not this instance, so it does not exclude setStat,
            // which synchronizes on this.
            synchronized (statType)
            {
                // With no contact waiting, the reported duration is 0 rather than a stale value.
                if (longestCurrentlyWaitingContact == null)
                {
                    overallIAQStats.setLongestCurrentlyWaitingDuration(0L);
                }
                else
                {
                    // The wait is measured from the contact's creation time. Example: created at
                    // 1000 ms, read at 46000 ms, gives 45000 ms.
                    long currentTime = System.currentTimeMillis();
                    overallIAQStats.setLongestCurrentlyWaitingDuration(
                        currentTime - longestCurrentlyWaitingContact.getTimeCreated());
                }
            }
        }

        // The value is read outside the lock above, and statType selects which field of
        // overallIAQStats is returned.
        Object returnValue = statType.getValue(overallIAQStats);
        return returnValue;
    }

}
