package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Public readers that are synchronized share this object's lock; getEsdId and the single-ESD
 * getters are not, and iterate the concurrent maps, which tolerates concurrent updates without
 * ConcurrentModificationException.
 */
final public class IAQRealTimeDataManager
    implements Runnable, ContactListener, EsdListener, 
               RsrcListener, OutboundListener, 
               LogLevels, LogRealTimeFailures, Mnemonics, 
               DataStructureMonitor {

    /**
     * Both logs start as null and are used without checks, so they must be assigned before any
     * method here logs.
     */
    private static Log rtdmLog = null;
    private static Log rmcmLog = null;

    private OverallIAQStats overallIAQStats = new OverallIAQStats();
    /**
     * Keyed by ESD id.
     */
    private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>(); 
    /**
     * Keyed by contact id.
     */
    private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();
    /**
     * May be null, in which case the overall longest currently waiting duration is reported as 0.
     */
    private ContactIAQStats longestCurrentlyWaitingContact = null;

    /** Walks through the contact tables of this manager and of the
     *  CampaignIAQStats and returns the queued, unhandled and still
     *  connected contact (other than the given one) that was created
     *  the earliest, or null if there is none.
     */
    private synchronized ContactIAQStats 
        findLongestCurrentlyWaitingContact(ContactIAQStats c) {
        // Find the contact with the longest currently waiting
        long currentTime = System.currentTimeMillis();
        // Starting at 0 with a strict comparison means a contact created in this very millisecond
        // is never picked, and ties keep the first one met; null is returned when nothing
        // qualifies.
        long longestCurrentlyWaiting = 0;
        ContactIAQStats longestContact = null;

        // check longest waiting contact among all contacts
        // known to this manager
	for (ContactIAQStats  cIAQStats: contactIAQTable.values()) {
            // The given contact is excluded so a caller can find the next candidate when that
            // contact stops waiting.
            if (cIAQStats == c) continue;
            
            if (cIAQStats.getIsHandled()) continue;

            if (!cIAQStats.isQueued()) continue;

            if (cIAQStats.getIsDisconnected()) continue;

            long waitDuration = currentTime - cIAQStats.getTimeCreated();

            if (waitDuration > longestCurrentlyWaiting) {
                longestCurrentlyWaiting = waitDuration;
                longestContact = cIAQStats;
            }
        }
            
        // Now also check from the campaign iaq stats
        Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
	// This loop reads the campaign table through a local that shadows the field of the same name.
	for (ContactIAQStats  cIAQStats: contactIAQTable.values()) {
            if (cIAQStats == c) continue;
            
            if (cIAQStats.getIsHandled()) continue;

            if (!cIAQStats.isQueued()) continue;

            if (cIAQStats.getIsDisconnected()) continue;

            long waitDuration = currentTime - cIAQStats.getTimeCreated();

            if (waitDuration > longestCurrentlyWaiting) {
                longestCurrentlyWaiting = waitDuration;
                longestContact = cIAQStats;
            }
        }

        return longestContact;
    }

    /* PUBLIC METHODS (Other than those specified by interfaces) ***/

    /**
     * Given an esdName, loops through all the current esd names
     * to return the esd ID.
     *
     * @param esdName The name of an ESD
     * @return The esd ID or -1 for an error.
     */
    public int getEsdId(String esdName) {
        //loop through to find EsdIAQStats with matching esdName
	for (EsdIAQStats eIAQStats: esdIAQTable.values()) {
            // Returns the first match in map order, so with duplicate names the id picked is not
            // fixed; a null name never matches.
            if (eIAQStats.getEsdName().equals(esdName)) {
                return eIAQStats.getEsdId();
            }
        }
        return -1;
    }

    /**
     * Retrieves an EsdIAQStatsClient object for the given esd name.
     * @param esdName The name of an ESD
     * @return An EsdIAQStatsClient object containing the tracking
     * data or null if it could not be found.
     */
    public EsdIAQStatsClient getEsdIAQStatsClient(String esdName) {
        //loop through to find EsdIAQStats with matching esdName
	for (EsdIAQStats eIAQStats: esdIAQTable.values()) {
            if (eIAQStats.getEsdName().equals(esdName)) {
                // Copies the stored longest-current-wait as is; only the all-ESD and voice paths
                // recompute it first.
                EsdIAQStatsClient esdStatsClt = createEsdClient(eIAQStats);
                return esdStatsClt;
            }
        }
        return null;
    }

    /**
     * Retrieves an EsdIAQStatsClient object for the given esdId.
     * @param i The id of an ESD
     * @return An EsdIAQStatsClient object containing the tracking
     * data or null if it could not be found.
     */
    public EsdIAQStatsClient getEsdIAQStatsClient(Integer i) {
        EsdIAQStats eIAQStats = esdIAQTable.get(i);
        if (eIAQStats != null) {
            // Same as the name lookup: the stored longest-current-wait is copied without
            // recomputing.
            EsdIAQStatsClient esdStatsClt = createEsdClient(eIAQStats);
            return esdStatsClt;
        }
        return null;
    }

    /**
     * Retrieves an OverallIAQStatsClient object. This object
     * tracks statistics across all the ESDs associated with
     * this IAQDataManager.
     * @return An OverallIAQStatsClient containing the tracking
     * data.
     */
    public synchronized OverallIAQStatsClient getOverallIAQStatsClient() {
        long currentTime = System.currentTimeMillis();
        if (longestCurrentlyWaitingContact == null) {
          overallIAQStats.setLongestCurrentlyWaitingDuration(0L);
        }
        else {
          // The duration is derived at read time from the creation time, e.g. a contact created 90
          // s before this call reports 90000; with no such contact it reports 0.
          overallIAQStats.setLongestCurrentlyWaitingDuration(currentTime - longestCurrentlyWaitingContact.getTimeCreated());
        }
        OverallIAQStatsClient overallStatsClient = 
            new OverallIAQStatsClient(overallIAQStats.getNumEsds(),
                                        overallIAQStats.getNumLoggedInResources(),
                                        overallIAQStats.getNumInSessionResources(),
                                        overallIAQStats.getNumAvailResources(),
                                        overallIAQStats.getNumUnavailResources(),
                                        overallIAQStats.getNumWorkResources(),
                                        overallIAQStats.getNumSelectedResources(),
                                        overallIAQStats.getNumTotalContacts(),
                                        overallIAQStats.getNumHandledContacts(),
                                        overallIAQStats.getNumAbandonedContacts(),
                                        overallIAQStats.getAvgTalkDuration(),
                                        overallIAQStats.getLongestTalkDuration(),
                                        overallIAQStats.getAvgWaitDuration(),
                                        overallIAQStats.getLongestWaitDuration(),
                                        overallIAQStats.getLongestCurrentlyWaitingDuration(),
                                        overallIAQStats.getNumWaitingContacts(),
                                        overallIAQStats.getNumOutboundPreviewedContacts(),
                                        overallIAQStats.getNumOutboundConnectedContacts(),
                                        overallIAQStats.getNumOutboundActiveContacts(),
                                        overallIAQStats.getNumOutboundTimedOutContacts(),
                                        overallIAQStats.getNumOutboundOfferedContacts(),
                                        overallIAQStats.getNumOutboundAcceptedContacts(),
                                        overallIAQStats.getNumOutboundRequestedCallback(),
                                        overallIAQStats.getNumOutboundVoiceCalls(),
                                        overallIAQStats.getNumOutboundAnsweringMachine(),
                                        overallIAQStats.getNumOutboundInvalidNumber(),
                                        overallIAQStats.getNumOutboundRejectedContacts(),
                                        overallIAQStats.getNumOutboundClosedContacts(),
                                        overallIAQStats.getAvgOutboundTalkDuration(),
                                        overallIAQStats.getLongestOutboundTalkDuration());

        return overallStatsClient;
    }

    /**
     * Retrieves ALL the waiting contacts info in all the ESDs
     * associated with this IAQRealTimeDataManager 
     * @return A hashtable containing a list of waiting contact info
     * objects keyed to the original icdContactId.
     */
    public synchronized Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>> getOverallWaitingContactsInfoStatsClient() {
        long currentTime = System.currentTimeMillis();

        Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>> result = 
            new Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>>();

        // Loop through Contact IDs
        Hashtable waitingContacts = overallIAQStats.getWaitingContacts();
        Enumeration e = waitingContacts.keys();

        while(e.hasMoreElements()) {
	    // Keys are id strings; the MismatchCounter value carries the int id that the Integer-keyed
	    // stats table needs.
	    String ctIDStr = (String) e.nextElement();
            // Records are keyed by this id; for conference-to-RP contacts it is replaced below by
            // the original contact's ICD id, so both legs land in the same list under one key.
            String origCtIDStr = new StringBuffer(ctIDStr).toString();
            MismatchCounter mc = (MismatchCounter) waitingContacts.get(ctIDStr); 
	    int ctIdInt = mc.getContactId();
	    rtdmLog.debug(XDEBUG5,
	    	"getOverallWaitingContactInfo - Integer ContactId: " + ctIdInt );
            ContactIAQStats cIAQStats = contactIAQTable.get(ctIdInt);
	    if (cIAQStats == null) {
		rtdmLog.debug(XDEBUG5, 
	       	"getOverallWaitingContactsInfo - ContactIAQTable null for ct: "
			+ ctIdInt);
            	// A contact with no stats gets a placeholder record with position -1 and is keyed
            	// by its own id, since no original id can be found without stats.
            	WaitingContactsInfoStatsClient wCtsInfo =
            	   	new WaitingContactsInfoStatsClient(0, 0, 0, -1, false);
		if (!result.containsKey(ctIDStr)) {
		   ArrayList<WaitingContactsInfoStatsClient> temp = 
			new ArrayList<WaitingContactsInfoStatsClient>();
		   temp.add(wCtsInfo);
	           result.put(ctIDStr, temp);
		}
		else {
		   ArrayList<WaitingContactsInfoStatsClient> temp = result.get(ctIDStr);
		   temp.add(wCtsInfo);
	           result.put(ctIDStr, temp);
		}
		continue;
	    }

	    if (cIAQStats.getIsConfToRPContact()) {
	    	rtdmLog.debug(XDEBUG5,
	    	  "getOverallWaitingContactsInfo - getIsConfToRPcontact is true, " +
		  "setting origCT: " + cIAQStats.getOriginalContactId());
		
	        int ctIDInt = 0;
		ctIDInt = cIAQStats.getOriginalContactId();

		Contact contact = ContactMgr.getRmCmContact(ctIDInt);
		if (contact != null) {
			origCtIDStr = 		
	    		   contact.getICDContactIDStr();
		} else {
	    	rtdmLog.debug(XDEBUG5,
	    	  "getOverallWaitingContactsInfo - original RmCm Contact is null");
		}
            }

            Vector esdContacted = cIAQStats.getContactedEsds();
            // Builds the contacted ESD names as e.g. "[Sales,Support]", with a comma only between
            // names.
            StringBuffer contactedEsds = new StringBuffer("[");

            long totalWaitingTime = 0;
	    long totalExpectedWaitTime = 0;
            int noOfESDContacted = esdContacted.size();
	    boolean isAliveInProvider = false;

                for (int i = 0; i < noOfESDContacted; i++) {
                    int esdId = ((EsdContacted)esdContacted.elementAt(i)).getEsdId();
                    if (esdId == -1) {
                        rmcmLog.debug(XDEBUG5, 
			   "getOverallWaitingContactsInfo - null esd");
                        // One contacted ESD with id -1 ends the whole call with an empty table, so
                        // records already gathered for other contacts are dropped as well.
                        return new Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>>();
                    }
                    EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                    if (eIAQStats == null) {
                        rmcmLog.debug(XDEBUG5, 
			      "getOverallWaitingContactsInfo - " + 
			      "EsdIAQStats null for CSQ ID: " + esdId);
                        // Likewise, a contacted ESD with no entry in esdIAQTable makes the whole
                        // call return an empty table rather than skipping this contact.
                        return new Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>>();
                    } else {
                        String esdName = eIAQStats.getEsdName();

			EsdICDReportingObject repObj = new EsdICDReportingObject();
		        // The lookup uses the same id on every pass of this loop, so either every
		        // contacted ESD adds its expected wait or none does, and the average below stays
		        // over like terms.
		        Contact rmcmct = ContactMgr.getRmCmContact(origCtIDStr);
		        com.cisco.contact.Contact ct = null;
		        if (rmcmct != null) {
		           ct = rmcmct.getAppContact();	
			   // The cast requires the application contact to be a CallContact; any other type
			   // throws ClassCastException. Only the last ESD's pass decides the reported flag.
			   isAliveInProvider = 
			     ((CallContact)ct).isContactAliveInProvider();
				totalExpectedWaitTime += 
					repObj.expectedWaitTime(esdName, ct).longValue();
		        }
                        contactedEsds.append(esdName);
                        if (i < (noOfESDContacted - 1)) {
                            contactedEsds.append(",");
                        }
                        // Waits are summed across ESDs, each measured from that ESD's last queue
                        // entry: 40 s in one and 25 s in another give 65000. The entry is looked
                        // up by an id taken from the same contacted list.
                        totalWaitingTime += (currentTime - 
                            cIAQStats.getContactedEsd(esdId).getLastTimeWaited());
                    }
                }

                rtdmLog.debug(XDEBUG5,
				"getOverallWaitingContactsInfo: sending data - [Record " + result.size()
            			+": " + 
				origCtIDStr + "," + 
				contactedEsds.toString() + "]" + "," + 
				cIAQStats.getTimeCreated() + "," + 
				totalWaitingTime + "," + 
				(totalExpectedWaitTime/noOfESDContacted) + "," + 
				isAliveInProvider + "]");

                // Expected wait is averaged over the contacted ESDs, e.g. 30000 and 10000 ms over
                // 2 ESDs gives 20000; the closing bracket is appended only here, after the debug
                // line has printed its own.
                WaitingContactsInfoStatsClient wCtsInfo =
                    new WaitingContactsInfoStatsClient(contactedEsds.append("]").toString(),
                                                       cIAQStats.getTimeCreated(),
                                                       totalWaitingTime,
						       (totalExpectedWaitTime/noOfESDContacted),
						       isAliveInProvider);

		if (!result.containsKey(origCtIDStr)) {
		    ArrayList<WaitingContactsInfoStatsClient> temp =
							new ArrayList<WaitingContactsInfoStatsClient>();
		    temp.add(wCtsInfo);
	            result.put(origCtIDStr, temp);
		}
		else {
		    ArrayList<WaitingContactsInfoStatsClient> temp = result.get(origCtIDStr);
			temp.add(wCtsInfo);
	            result.put(origCtIDStr, temp);
		}
	}
        return result;
    }

    /**
     * Retrieves the EsdIAQStatsClient objects for ALL the esds
     * associated with this IAQRealTimeDataManager 
     * @return A hashtable containing esdIAQStats Client objects.
     */
    public synchronized Hashtable<Integer, EsdIAQStatsClient> getAllEsdIAQStatsClient() {
 	Hashtable<Integer, EsdIAQStatsClient> esdStatsCltTable = 
            new Hashtable<Integer, EsdIAQStatsClient>();
	for (EsdIAQStats eIAQStats: esdIAQTable.values()) {
            // Unlike the single-ESD getters, this path recomputes each ESD's longest current wait
            // before copying, which also updates the stored EsdIAQStats.
            EsdIAQStatsClient esdStatsClt = getESDIAQStatsClient(eIAQStats);
            esdStatsCltTable.put(eIAQStats.getEsdId(), esdStatsClt);
        }
        return esdStatsCltTable;
    }

    private EsdIAQStatsClient getESDIAQStatsClient(EsdIAQStats eIAQStats) {
        //get long current wait duration
        calculateLongestCurrentlyWaitingDuration(eIAQStats);

        EsdIAQStatsClient esdStatsClt = createEsdClient(eIAQStats);

        return esdStatsClt;
    }

    private VoiceCSQStatsClient getVoiceCSQStatsClient(EsdIAQStats eIAQStats) {
        //get long current wait duration
        calculateLongestCurrentlyWaitingDuration(eIAQStats);

        VoiceCSQStatsClient voiceCSQStat =
            new VoiceCSQStatsClient(eIAQStats.getEsdId(),
                                    eIAQStats.getEsdName(),
                                    eIAQStats.getLongestWaitDuration(),
                                    eIAQStats.getLongestCurrentlyWaitingDuration(),
                                    eIAQStats.getNumAvailResources(),
                                    eIAQStats.getNumWaitingContacts());

        return voiceCSQStat;
    }


    /** calculates the longest current wait among the esd's associated contacts */
    private void calculateLongestCurrentlyWaitingDuration(EsdIAQStats eIAQStats) {
        long currentTime = System.currentTimeMillis();
        long longestCurrentlyWaiting = 0;

        Hashtable assocContacts = eIAQStats.getAssociatedContacts();
        Enumeration e1 = assocContacts.elements();
        while(e1.hasMoreElements()) {
            // Values of the associated table are contact ids; a contact found neither here nor in
            // the campaign table is skipped.
            Integer assocContact = (Integer) e1.nextElement();
            ContactIAQStats cIAQStats = contactIAQTable.get(assocContact);
            if (cIAQStats == null) {           
                // check the campaign and see if it exists there 
                cIAQStats = 
                   CampaignIAQStats.getContactIAQTable().get(assocContact);
                if (cIAQStats == null) {
                    // unknown contact: skip it
                    continue;
                }
            }

            EsdContacted ec = cIAQStats.getContactedEsd(
                eIAQStats.getEsdId());
            longestCurrentlyWaiting = calculateLongestCurrentlyWaiting(currentTime, 
                                                                       longestCurrentlyWaiting, 
                                                                       ec);
        }
        // Written even when no associated contact is queued, in which case the ESD reports 0.
        eIAQStats.setLongestCurrentlyWaitingDuration(longestCurrentlyWaiting);
    }

    /** returns the larger of the given longest wait and the queued wait of ec */
    private long calculateLongestCurrentlyWaiting(long currentTime, 
                                                     long longestCurrentlyWaiting,
                                                     EsdContacted ec) {
        // A null or not-queued entry leaves the running maximum unchanged.
        if (ec != null) {
            if (ec.getIsQueued()) {
                // Queued time is the time already accumulated plus the current stretch, e.g. 20000
                // ms accumulated and last queued 15000 ms ago gives 35000.
                long timeWaiting = ec.getTimeWaiting() + 
                    (currentTime - ec.getLastTimeWaited());
                longestCurrentlyWaiting = 
                    (longestCurrentlyWaiting > timeWaiting) ? 
                    longestCurrentlyWaiting : timeWaiting;
            }
        }
        return longestCurrentlyWaiting;       
    }



    private EsdIAQStatsClient createEsdClient(EsdIAQStats eIAQStats) {

        //create object to be passed out
        EsdIAQStatsClient esdStatsClt = 
            new EsdIAQStatsClient(eIAQStats.getEsdId(), 
                                      eIAQStats.getEsdName(), 
                                      eIAQStats.getNumResources(), 
                                      eIAQStats.getNumTotalContacts(), 
                                      eIAQStats.getNumHandledContacts(), 
                                      eIAQStats.getNumAbandonedContacts(), 
                                      eIAQStats.getNumDequeuedContacts(), 
                                      eIAQStats.getAvgTalkDuration(), 
                                      eIAQStats.getLongestTalkDuration(),
                                      eIAQStats.getAvgWaitDuration(), 
                                      eIAQStats.getLongestWaitDuration(),
                                      eIAQStats.getLongestCurrentlyWaitingDuration(),
                                      eIAQStats.getLongestCurrentlyWaitingCallStartTime(),
                                      eIAQStats.getNumAvailResources(), 
                                      eIAQStats.getNumInSessionResources(), 
                                      eIAQStats.getNumUnavailResources(), 
                                      eIAQStats.getNumWorkResources(), 
                                      eIAQStats.getNumSelectedResources(),
                                      eIAQStats.getNumAgentsAdded(), 
                                      eIAQStats.getNumAgentsRemoved(),
                                      eIAQStats.getNumWaitingContacts(),
                                      eIAQStats.getNumUnavailResReasonMap());

        setSlidingParametersForCSQ(eIAQStats, esdStatsClt);

        return esdStatsClt;
    }



    private void setSlidingParametersForCSQ(EsdIAQStats eIAQStats,
                                            EsdIAQStatsClient esdStatsClt) {


        // Each threshold list must hold index 0 as the low and index 1 as the high value; shorter
        // lists throw IndexOutOfBoundsException.
        List<Integer> abandonedalls = eIAQStats.getAbandonedCallNos();
        esdStatsClt. setNumAbandonedCallsLowThreshold(
                   abandonedalls.get(0).intValue());
        esdStatsClt.setNumAbandonedCallsHighThreshold(
                   abandonedalls.get(1).intValue());


        List<Integer> dequeuedalls = eIAQStats.getDequedCallNos();
        esdStatsClt.setNumDequeuedCallsLowThreshold(
                  dequeuedalls.get(0).intValue());
        esdStatsClt.setNumDequeuedCallsHighThreshold(
                   dequeuedalls.get(1).intValue());

        List<Double> handleDurations = eIAQStats.getAverageHandleDurations();
        esdStatsClt.setNumAverageHandlingTimeLowThreshold((double)
                  ( handleDurations.get(0).doubleValue()));
        esdStatsClt.setNumAverageHandlingTimeHighThreshold((double)
              (handleDurations.get(1).doubleValue()));

        // This list needs four entries: average wait low and high at 0 and 1, SLA percentage low
        // and high at 2 and 3.
        List<Double> waitParams = eIAQStats.getAverageWaitDurationsAndSLAs();
        esdStatsClt.setNumAverageWaitingTimeLowThreshold((double)
                   (waitParams.get(0).doubleValue()));
        esdStatsClt.setNumAverageWaitingTimeHighThreshold((double)
                 (waitParams.get(1).doubleValue()));
        esdStatsClt.setNumSLAPercentageLowThreshold((double)
                  (waitParams.get(2).doubleValue()));
        esdStatsClt.setNumSLAPercentageHighThreshold((double)
                 (waitParams.get(3).doubleValue()));
    }



    //now need to run through waiting contacts and return only the
    //informatoin in the contactIAQTable
    public synchronized Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>> 
        getCSQWaitingContactsInfoStatsClient(String esdName) {

        // An unknown name yields -1 and an empty table rather than null.
        int id = getEsdId(esdName); 

        long currentTime = System.currentTimeMillis();

        if (id != -1) {
            EsdIAQStats eIAQStats = esdIAQTable.get(id);
            if (eIAQStats != null) {
                Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>> result = 
                     new Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>>();

                // Loop through Contact IDs
                Hashtable waitingContacts = eIAQStats.getWaitingContacts();
                Enumeration e = waitingContacts.keys();

                while(e.hasMoreElements()) {
		    String ctIDStr = (String) e.nextElement();
                    String origCtIDStr = new StringBuffer(ctIDStr).toString();
                    MismatchCounter mc = (MismatchCounter) waitingContacts.get(ctIDStr); 
 	            int ctIdInt = mc.getContactId();
		    rtdmLog.debug(XDEBUG5, 
	    	       "getCSQWaitingContactsInfo - Integer contactId: " + ctIdInt );
                    ContactIAQStats cIAQStats = contactIAQTable.get(ctIdInt);
		    if (cIAQStats == null) {
		        rtdmLog.debug(XDEBUG5, 
	       		   "getCSQWaitingContactsInfo - ContactIAQTable null for " +
			    "ct: " + ctIdInt);
            		WaitingContactsInfoStatsClient wCtsInfo =
            	   		new WaitingContactsInfoStatsClient(0, 0, 0, -1, false);
                        if (!result.containsKey(ctIDStr)) {
			        ArrayList<WaitingContactsInfoStatsClient> temp = 
				        new ArrayList<WaitingContactsInfoStatsClient>();
			        temp.add(wCtsInfo);
                	        result.put(ctIDStr, temp);
			}
		        else {
			    ArrayList<WaitingContactsInfoStatsClient> temp = result.get(ctIDStr);
			    temp.add(wCtsInfo);
	        	    result.put(ctIDStr, temp);
			}
			continue;
	    	    }

	    	    if (cIAQStats.getIsConfToRPContact()) {
		        rtdmLog.debug(XDEBUG5,
	    	       	   "getCSQWaitingContactsInfo - getIsConfToRPContact is true, "+
		           "setting origCT= " + cIAQStats.getOriginalContactId());
			
	        	int ctIDInt = 0;
		        ctIDInt = cIAQStats.getOriginalContactId();

	        	Contact contact = ContactMgr.getRmCmContact(ctIDInt);
	        	if (contact != null) {
			   origCtIDStr = contact.getICDContactIDStr();
	        	} else {
	    	           rtdmLog.debug(XDEBUG5,
	    	              "getCSQWaitingContactsInfo - original RmCm Contact is null");
	        	}
		    }

		    boolean isAliveInProvider = false;
		    // With no RmCm contact, expected wait stays 0 and position stays -1, matching the
		    // placeholder record.
		    Integer expectedWaitTime = 0;
		    int positionInQueue = -1;
		    EsdICDReportingObject repObj = new EsdICDReportingObject();
                    Contact rmcmct = ContactMgr.getRmCmContact(origCtIDStr);
                    com.cisco.contact.Contact ct = null;
		    if (rmcmct != null) {
                       ct = rmcmct.getAppContact();
		       isAliveInProvider = ((CallContact)ct).isContactAliveInProvider();
		       expectedWaitTime = expectedWaitTime.intValue() + 
				repObj.expectedWaitTime(esdName, ct).intValue();
		       positionInQueue = 
			   repObj.positionInQueue(esdName,ct);
                    }

	            //reads the time from cIAQStats
	            long startTime = cIAQStats.getTimeCreated();
	
                    //current wait time from these
                    long waitTime = (currentTime - 
                        cIAQStats.getContactedEsd(id).getLastTimeWaited());
	
	            rtdmLog.debug(XDEBUG5, 
		       "LiveData: getCSQWaitingContactsInfo: sending data - "+ 
		       "[Record " + result.size() + ": " + 
		       esdName + "," + startTime + "," + waitTime + "," + 
                       expectedWaitTime + "," + positionInQueue + "," +
		       isAliveInProvider + "]");
                    WaitingContactsInfoStatsClient wCtsInfo =
                        new WaitingContactsInfoStatsClient(startTime, 
							   waitTime, 
							   expectedWaitTime, 
						           positionInQueue,
							   isAliveInProvider);
		    // Several waiting entries can map to one original id, so each key holds a list.
		    if (!result.containsKey(origCtIDStr)) {
			    ArrayList<WaitingContactsInfoStatsClient> temp = 
				        new ArrayList<WaitingContactsInfoStatsClient>();
			    temp.add(wCtsInfo);
	        	    result.put(origCtIDStr, temp);
	    	    }
		    else {
			ArrayList<WaitingContactsInfoStatsClient> temp = result.get(origCtIDStr);
			    temp.add(wCtsInfo);
	                    result.put(origCtIDStr, temp);
			}
                }
                return result;
            } else {
                rmcmLog.debug(XDEBUG5, 
                   "getCSQWaitingContactsInfo - EIAQStats not found for CSQ ID: " + id);
                return new Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>>();
            }
        } else {
            rmcmLog.debug(XDEBUG5, 
               "getCSQWaitingContactsInfo - null esd");
            return new Hashtable<String, ArrayList<WaitingContactsInfoStatsClient>>();
        }
    }
        


    /**
     * This method could be used by client to clear a call after
     * being selected from a list of currently active contacts
     * @param adminName is String value passed as administrator name.
     * @param implID of the contact to be cleared.
     * @param forceFlag passed on to the contact manager.
     * @return the result of the contact manager's clearCall.
     */
    public synchronized int clearCall(String adminName, String implID, boolean forceFlag){

        // A missing or empty administrator name is only logged and still passed to the contact
        // manager.
        if(adminName == null  || adminName.equalsIgnoreCase("")){
            rtdmLog.debug(XDEBUG5, "clearCall() - Administrator name is null");
        }
        // A null contact id is rejected before the contact manager is reached.
        if(implID == null) {
            throw new NullPointerException("clearCall() - Contact to be cleared is null");
        }

        ContactMgr ctmgr = ContactMgr.instance();
        return(ctmgr.clearCall(adminName, implID, forceFlag));
    }


    public synchronized void setEsdLongestCurrentlyWaiting(String esdName, long currentTime) {
       int i = getEsdId(esdName);
       // A name with no matching ESD does nothing.
       if (i != -1) {
           setEsdLongestCurrentlyWaiting(esdIAQTable.get(Integer.valueOf(i)), currentTime);
       }
    }
    
}
