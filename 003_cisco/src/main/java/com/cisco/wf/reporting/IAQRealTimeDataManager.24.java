package com.cisco.wf.reporting;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.admin.iaq.CsqType;
import com.cisco.wf.reporting.jms.RTRJMSOperationType;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdAddedEvent;
import com.cisco.wf.subsystems.events.EsdDeletedEvent;
import com.cisco.wf.subsystems.events.EsdEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class holds real-time IAQ stats per resource, per ESD and per contact, plus overall totals.
 * Each state transition takes one from the old bucket and adds one to the new bucket, both in the
 * overall totals and in every ESD of the resource, so the buckets stay balanced.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener,
EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures,
        Mnemonics, DataStructureMonitor {

    /**
     * esdAdded and esdDeleted log through this without a null check, so it must be set before any
     * ESD event arrives.
     */
    private static Log rtdmLog = null;

    // Only this class may manipulate the table Maps
    private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();
    private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>();
    private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();

    private OverallIAQStats overallIAQStats = new OverallIAQStats();

    /**
     * This handles the move from in session to state 2. It calls neither updateReadyStatistics nor
     * updateNotReadyStatistics.
     */
    private void updateStatisticsOnNotReadyAfterTalkingState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        rIAQStats.setResourceState(2);

        rIAQStats.setLastStateChangeTime(currentTime);

        // Update Overall IAQ stats
        synchronized (overallIAQStats) {
            overallIAQStats.decrementNumInSessionResources();
            overallIAQStats.incrementNumUnavailResources();
        }

        // Update ESD IAQ stats
        synchronized (esdIAQTable) {
            // Every ESD id in the resource's list must already be in esdIAQTable. A missing one
            // throws NullPointerException on the stats call.
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // decrement number of in session resources
                // add resource to the number of unavailable resources
                eIAQStats.decrementNumInSessionResources();
                // The reason code comes from rIAQStats, so the caller must store the new reason
                // code there before this runs.
                eIAQStats.incrementNumUnavailResources(rIAQStats.
                        getRsrcCurrentStateReasonCode());
            }
        }
    }

    /**
     * The return value is true only for an unhandled new state, and in that case no stats are
     * changed.
     */
    private boolean processForOldStateAvailable(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        Vector esds = resourceStateParams.getEsds();
        boolean invalidStateTransition = false;
        switch (resourceStateParams.getNewState()) {

            // Leaving from available to state 1 drops the resource from the logged-in total and
            // from each ESD's resource count.
            case 1:
                rIAQStats.setTimeChangedState(currentTime);
                rIAQStats.setResourceState(1);
                // This runs before setLastStateChangeTime overwrites the previous change time with
                // currentTime.
                updateReadyStatistics(currentTime, rIAQStats);
                rIAQStats.setLastStateChangeTime(currentTime);
                // Update Overall IAQ stats
                synchronized (overallIAQStats) {
                    overallIAQStats.decrementNumLoggedInResources();
                    overallIAQStats.decrementNumAvailResources();
                }

                // Update ESD IAQ Stats
                synchronized (esdIAQTable) {
                    for (int i = 0; i < esds.size(); i++) {
                        Integer esd = (Integer) esds.elementAt(i);
                        EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                        eIAQStats.decrementNumResources();
                        eIAQStats.decrementNumAvailResources();
                    }
                }
                break;

            case 2:
                rIAQStats.setTimeChangedState(currentTime);
                rIAQStats.setResourceState(2);
                updateReadyStatistics(currentTime, rIAQStats);
                rIAQStats.setLastStateChangeTime(currentTime);
                // Update Overall IAQ stats
                synchronized (overallIAQStats) {


                    overallIAQStats.decrementNumAvailResources();
                    overallIAQStats.incrementNumUnavailResources();


                }
                // Update ESD IAQ Stats
                synchronized (esdIAQTable) {
                    for (int i = 0; i < esds.size(); i++) {
                        Integer esd = (Integer) esds.elementAt(i);
                        EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                        // no change in number of resources
                        // decrement number of available resources
                        // increment number of unavailable resources
                        // including reason code
                        eIAQStats.decrementNumAvailResources();
                        // The new reason code is read from rIAQStats, so it must already be set
                        // there by the caller.
                        eIAQStats.incrementNumUnavailResources(rIAQStats.
                                getRsrcCurrentStateReasonCode());
                    }
                }
                break;

            case 4:
                rIAQStats.setTimeChangedState(currentTime);
                rIAQStats.setResourceState(4);
                updateReadyStatistics(currentTime, rIAQStats);
                rIAQStats.setLastStateChangeTime(currentTime);
                // Update Overall IAQ stats
                synchronized (overallIAQStats) {
                    overallIAQStats.decrementNumAvailResources();
                    overallIAQStats.incrementNumInSessionResources();
                }
                // Update ESD IAQ Stats
                synchronized (esdIAQTable) {
                    for (int i = 0; i < esds.size(); i++) {
                        Integer esd = (Integer) esds.elementAt(i);
                        EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                        // no change in number of resources
                        // decrement number of available resources
                        // increment number of in session resources
                        eIAQStats.decrementNumAvailResources();
                        eIAQStats.incrementNumInSessionResources();
                    }
                }
                break;

            case 9:
                rIAQStats.setTimeChangedState(currentTime);
                rIAQStats.setResourceState(9);
                updateReadyStatistics(currentTime, rIAQStats);
                rIAQStats.setLastStateChangeTime(currentTime);
                // Update Overall IAQ stats
                synchronized (overallIAQStats) {
                    overallIAQStats.decrementNumAvailResources();
                    overallIAQStats.incrementNumSelectedResources();
                }
                // Update ESD IAQ Stats
                synchronized (esdIAQTable) {
                    for (int i = 0; i < esds.size(); i++) {
                        Integer esd = (Integer) esds.elementAt(i);
                        EsdIAQStats eIAQStats = esdIAQTable.get(esd);

                        // no change in number of resources
                        // decrement number of available resources
                        // increment number of selected resources
                        eIAQStats.decrementNumAvailResources();
                        eIAQStats.incrementNumSelectedResources();
                    }
                }
                break;

            default:
                invalidStateTransition = true;
        }
        return invalidStateTransition;
    }

    /**
     * This dispatches on the new state when the old state is unavailable. It returns true, with
     * nothing changed, for any state not listed.
     */
    private boolean processForOldStateUnavailable(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        boolean invalidStateTransition = false;
        switch (resourceStateParams.getNewState()) {
            case 1:
                updateStatisticsOnLogOutAfterNotReadyState(
                        resourceStateParams, rIAQStats);
                break;

            case 3:
                updateStatisticsOnReadyAfterNotReadyState(resourceStateParams,
                        rIAQStats);
                break;
            case 2:
                updateStatisticsOnUnavailableAfterUnavailableState(
                        resourceStateParams, rIAQStats);
                break;
            case 4:
                updateStatisticsOnTalkingAfterNotReadyState(
                        resourceStateParams, rIAQStats);
                break;
            case 8:
                updateStatisticsOnWorkAfterNotReadyState(resourceStateParams,
                        rIAQStats);
                break;
            case 9:
                updateStatisticsOnReservedAfterNotReadyState(
                        resourceStateParams, rIAQStats);
                break;
            case 7:
                updateStatisticsOnTalkingPendingWorkAfterNotReadyState(
                        resourceStateParams, rIAQStats);
                break;
            case 5:
                updateStatisticsOnTalkingPendingNotReadyAfterNotReadyState(
                        resourceStateParams, rIAQStats);
                break;
            default:
                invalidStateTransition = true;
        }
        return invalidStateTransition;
    }

    /**
     * Only the ESD reason-code buckets move here: the old code comes from the params and the new
     * one from rIAQStats. Overall totals, resource state and times are left unchanged.
     */
    private void updateStatisticsOnUnavailableAfterUnavailableState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        // Update ESD IAQ stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // no change in number of resources
                // decrement number of unavailable resources including old reason code
                // increment number of unavailable resources including reason code
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
                eIAQStats.incrementNumUnavailResources(rIAQStats.
                        getRsrcCurrentStateReasonCode());
            }
        }
    }

    private void updateStatisticsOnWorkAfterNotReadyState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        rIAQStats.setResourceState(8);
        updateNotReadyStatistics(currentTime, rIAQStats);
        // This is the only transition in this class that records the last work time.
        rIAQStats.setLastWorkTime(currentTime);
        rIAQStats.setLastStateChangeTime(currentTime);
        // Update Overall IAQ stats
        synchronized (overallIAQStats) {
            overallIAQStats.decrementNumUnavailResources();
            overallIAQStats.incrementNumWorkResources();
        }
        // Update ESD IAQ stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
                eIAQStats.incrementNumWorkResources();
            }
        }
    }

    private void updateStatisticsOnReservedAfterNotReadyState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        rIAQStats.setResourceState(9);
        updateNotReadyStatistics(currentTime, rIAQStats);
        rIAQStats.setLastStateChangeTime(currentTime);

        // Update Overall IAQ stats
        synchronized (overallIAQStats) {
            overallIAQStats.decrementNumUnavailResources();
            overallIAQStats.incrementNumSelectedResources();
        }

        // Update ESD IAQ stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // no change in number of resources
                // decrement number of unavailable resources including reason code
                // increment number of selected resources
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
                // Reserved state 9 is counted as selected.
                eIAQStats.incrementNumSelectedResources();
            }
        }
    }

    private void updateStatisticsOnTalkingPendingNotReadyAfterNotReadyState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        // State 5 is counted as in session, the same as 4 and 7.
        rIAQStats.setResourceState(5);
        updateNotReadyStatistics(currentTime, rIAQStats);
        rIAQStats.setLastStateChangeTime(currentTime);

        // Update Overall IAQ stats
        synchronized (overallIAQStats) {
            overallIAQStats.decrementNumUnavailResources();
            overallIAQStats.incrementNumInSessionResources();
        }

        // Update ESD IAQ stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // no change in number of resources
                // decrement number of unavailable resources including old reason code
                // increment in session number of resources
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
                eIAQStats.incrementNumInSessionResources();
            }
        }
    }

    private void updateStatisticsOnTalkingPendingWorkAfterNotReadyState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        // State 7 is counted as in session, the same as 4 and 5.
        rIAQStats.setResourceState(7);
        updateNotReadyStatistics(currentTime, rIAQStats);
        rIAQStats.setLastStateChangeTime(currentTime);

        // Update Overall IAQ Stats
        synchronized (overallIAQStats) {


            overallIAQStats.decrementNumUnavailResources();
            overallIAQStats.incrementNumInSessionResources();


        }

        // Update ESD IAQ Stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // no change in number of resources
                // decrement number of unavailable resources including old reason code
                // increment number of sessions
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
                eIAQStats.incrementNumInSessionResources();
            }
        }
    }

    private void updateStatisticsOnTalkingAfterNotReadyState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        rIAQStats.setResourceState(4);
        updateNotReadyStatistics(currentTime, rIAQStats);
        rIAQStats.setLastStateChangeTime(currentTime);
        // Update Overall IAQ stats
        synchronized (overallIAQStats) {


            overallIAQStats.decrementNumUnavailResources();
            overallIAQStats.incrementNumInSessionResources();


        }
        // Update ESD IAQ stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // no change in number of resources
                // decrement number of unavailable resources including old reason code
                // increment in session resources
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
                eIAQStats.incrementNumInSessionResources();
            }
        }
    }

    private void updateStatisticsOnReadyAfterNotReadyState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        rIAQStats.setResourceState(3);
        updateNotReadyStatistics(currentTime, rIAQStats);
        rIAQStats.setLastStateChangeTime(currentTime);
        // Update Overall IAQ stats
        synchronized (overallIAQStats) {


            overallIAQStats.decrementNumUnavailResources();
            overallIAQStats.incrementNumAvailResources();


        }
        // Update ESD IAQ Stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // no change in number of resources
                // decrement number of unavailable resources including old reason code
                // increment number of available resources
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
                eIAQStats.incrementNumAvailResources();
            }
        }
    }

    /**
     * Logging out from unavailable removes the resource from the logged-in total and from each
     * ESD's resource count, using the old reason code.
     */
    private void updateStatisticsOnLogOutAfterNotReadyState(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        long currentTime = resourceStateParams.getCurrentTime();
        // Update RIAQStats
        rIAQStats.setTimeChangedState(currentTime);
        rIAQStats.setResourceState(1);
        updateNotReadyStatistics(currentTime, rIAQStats);
        rIAQStats.setLastStateChangeTime(currentTime);
        // Update Overall IAQ stats
        synchronized (overallIAQStats) {


            overallIAQStats.decrementNumLoggedInResources();
            overallIAQStats.decrementNumUnavailResources();


        }
        // Update ESD IAQ Stats
        synchronized (esdIAQTable) {
            for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                // decrement number of resources
                // decrement number of unavailable resources
                eIAQStats.decrementNumResources();
                eIAQStats.decrementNumUnavailResources(resourceStateParams.
                        getOldStateReasonCode());
            }
        }
    }

    /**
     * Only the move to state 2 is accepted from log off. Any other new state returns true with
     * nothing changed.
     */
    private boolean processForOldStateLogOff(
            ResourceStateParams resourceStateParams, ResourceIAQStats rIAQStats) {
        boolean invalidStateTransition = false;

        long currentTime = resourceStateParams.getCurrentTime();
        switch (resourceStateParams.getNewState()) {
            case 2:
                rIAQStats.setTimeChangedState(currentTime);
                rIAQStats.setResourceState(2);
                rIAQStats.setLastStateChangeTime(currentTime);
                // Update Overall IAQ stats
                synchronized (overallIAQStats) {


                    // This is a login, so the logged-in total and each ESD's resource count both
                    // rise by one.
                    overallIAQStats.incrementNumLoggedInResources();
                    overallIAQStats.incrementNumUnavailResources();


                }
                // Update ESD IAQ Stats
                synchronized (esdIAQTable) {
                    for (int i = 0; i < resourceStateParams.getEsds().size(); i++) {
                        Integer esd = (Integer) resourceStateParams.getEsds().elementAt(i);
                        EsdIAQStats eIAQStats = esdIAQTable.get(esd);
                        // this is a login
                        // increase in number of resources
                        // increase in number of unavailable resources to reason code
                        eIAQStats.incrementNumResources();
                        eIAQStats.incrementNumUnavailResources(rIAQStats.
                                getRsrcCurrentStateReasonCode());
                    }
                }
                break;

            default:
                invalidStateTransition = true;
        }
        return invalidStateTransition;
    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "BC_UNCONFIRMED_CAST", justification = "Cast to proper event")
    public synchronized void esdAdded(EsdEvent event) {
        EsdAddedEvent eEvent = (EsdAddedEvent) event;
        int esdId = eEvent.getEsdID();
        String esdName = eEvent.getEsdName();
        Vector resourceIds = eEvent.getRsrcList();



        int esdType = event.getEsdType();
        // Non-VOICE ESDs are ignored completely: no table entry, no counters, no publish.
        if (esdType != CsqType.VOICE.getType()) {
            rtdmLog.debug("Ignoring ESDAddedEvent for ESD: " + esdId + " as it is not of type VOICE");
            return;
        }

        rtdmLog.debug("esdAdded - ESD: " + esdId);


        EsdIAQStats esdIAQStats = new EsdIAQStats(esdId, esdName, resourceIds);
        // The service level is scaled by 1000, so 20 becomes 20000. The long literal keeps the
        // product in long arithmetic.
        esdIAQStats.setServiceLevel(eEvent.getCsqData().getServiceLevel() * 1000L);
        
        // put returns null only for a new ESD id. Re-adding an existing ESD replaces its stats
        // without counting it twice in the overall ESD total.
        if (esdIAQTable.put(esdId, esdIAQStats) == null) {
            overallIAQStats.incrementNumEsds();
        }

        // Check who is in that ESD.
        int nResourcesLoggedIn = 0;
        for (int i = 0; i < resourceIds.size(); i++) {
            ResourceIAQStats rIAQStats = resourceIAQMap.get(resourceIds.elementAt(i));
            if (rIAQStats == null) { // The ESD add event arrived before the resource add event.
                // This creates a placeholder named "Unknown", stamped with the event time, so the
                // resource can still be linked to this ESD and counted below.
                long currentTime = eEvent.getTime().getTime();
                String resourceId = (String) resourceIds.elementAt(i);
                String resourceName = "Unknown";
                rtdmLog.debug("EsdAdded - resource: " + resourceId + " EsdAdded occured before RsrcAdded : Correcting");
                resourceIAQMap.put(resourceId, new ResourceIAQStats(resourceId,
                        resourceName, currentTime));
                rIAQStats = resourceIAQMap.get(resourceIds.elementAt(i));
            }
            if (rIAQStats != null) {



                // Any state above 1 counts as logged in. This tally replaces the ESD's resource
                // count at the end, so an ESD added late still reflects the resources already
                // logged in.
                if (rIAQStats.getResourceState() > 1) {
                    nResourcesLoggedIn++;
                }


                // Only a resource not yet linked to this ESD is added, counted and republished, so
                // a repeated add for the same pair changes nothing. Agents added during
                // initialisation are linked but not counted as added.
                if (!rIAQStats.getEsdList().contains(esdId)) {
                    if (!eEvent.isEventDuringInit()) {
                        esdIAQStats.incrementNumAgentsAdded();
                    }
                    rIAQStats.addEsdToList(esdId);

                    boolean resourceCheck = this.isResourceLoggedIn(rIAQStats.getResourceId());
                    List<AgentVoiceCSQNameStats> avcStats = this.getVoiceCSQName(esdId);
                    this.publishVoiceCSQDetails(rIAQStats,avcStats,RTRJMSOperationType.UPDATE.getOperation(),resourceCheck);
                }

                
                //Update ESD stats based on ResourceAdd
                if (rIAQStats.getResourceState() == 3) {
                    // Each state feeds exactly one ESD bucket: 3 is available, 2 is unavailable by
                    // reason code, 4, 5, 6 and 7 are in session, 9 is selected and 8 is work.
                    // State 1 and any unlisted state add to none of them.
                    esdIAQStats.incrementNumAvailResources();
                } else if (rIAQStats.getResourceState() == 2) {
                    esdIAQStats.incrementNumUnavailResources(rIAQStats.getRsrcCurrentStateReasonCode());

                } else if (rIAQStats.getResourceState() == 4 || rIAQStats.getResourceState() == 7
                        || rIAQStats.getResourceState() == 5 || rIAQStats.getResourceState() == 6) {
                    esdIAQStats.incrementNumInSessionResources();
                } else if (rIAQStats.getResourceState() == 9) {
                    esdIAQStats.incrementNumSelectedResources();

                } else if (rIAQStats.getResourceState() == 8) {
                    esdIAQStats.incrementNumWorkResources();
                }
            }
        }
        // This overwrites the count rather than adding to it, so earlier increments on this new
        // stats object do not carry over.
        esdIAQStats.setNumResources(nResourcesLoggedIn);
        //publish the updated CSQ to JMS
        this.publishUpdateCSQ(esdIAQStats, esdIAQStats.getEsdName());

    }

    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings(value = "BC_UNCONFIRMED_CAST", justification = "Cast to proper event")
    public synchronized void esdDeleted(EsdEvent event) {
        EsdDeletedEvent eEvent = (EsdDeletedEvent) event;
        int esdId = eEvent.getEsdID();

        int esdType = event.getEsdType();
        // Non-VOICE ESDs were never stored by esdAdded, so there is nothing to remove for them.
        if (esdType != CsqType.VOICE.getType()) {
            rtdmLog.debug("Ignoring ESDDeletedEvent for ESD: " + esdId + " as it is not of type VOICE");
            return;
        }

        rtdmLog.debug("esdDeleted - ESD: " + esdId);

        EsdIAQStats esdIAQStats = esdIAQTable.get(esdId);
        // An ESD that is not in the table leaves the stats untouched and publishes nothing.
        if (esdIAQStats == null) {
            return;
        }
        EsdContacted esdContacted;
        Integer contactId;
        ContactIAQStats cIAQStats;
        Enumeration e = esdIAQStats.getAssociatedContacts().keys();
        while (e.hasMoreElements()) {
            contactId = (Integer) e.nextElement();
            // Every contact associated with the ESD must be present in contactIAQTable. A missing
            // one throws NullPointerException on the next line.
            cIAQStats = contactIAQTable.get(contactId);
            esdContacted = cIAQStats.getContactedEsd(esdId);
            if (esdContacted != null) {
                // The contact record is only flagged, not removed, so the contact keeps its stats
                // after its ESD goes away.
                esdContacted.setActOnEvents(false);
             }
        }

        //Delete the ESD from  CSQ Table 
        int esdIdInt = Integer.valueOf(esdId);
        // The names are gathered while the ESD entry still exists in esdIAQTable, before the
        // removal below.
        List<AgentVoiceCSQNameStats> agentVoiceCSQNames = getVoiceCSQName(esdIdInt);
        // The overall ESD total is decremented, and the deletion published, only when this call
        // actually removed the entry.
        if (esdIAQTable.remove(esdId) != null) {
            overallIAQStats.decrementNumEsds();
            //publish csq deletion 
            this.publishDeleteOfCSQ(esdIAQStats);
        }
        //Delete from resourceStats
        Vector resourceIds = eEvent.getRsrcList();
        // A null resource list skips the per-resource publish. The ESD itself is still removed
        // above.
        if (resourceIds != null) {
            boolean remove = true;
            this.publishDeleteOfCSQforResources(resourceIds, agentVoiceCSQNames, remove, esdIdInt);
        }

    }

 }
