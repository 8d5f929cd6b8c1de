/*
 * Keeps real-time queue statistics in memory: one overall record plus tables of per-resource,
 * per-ESD (CSQ), per-campaign and per-contact records, all updated from contact events. Every
 * method that changes or resets these tables is synchronized, so event handlers and resets run one
 * at a time on this object's monitor. Created events are only logged, while a queued event first
 * updates the overall counters and then either the agent record or the ESD record held by the
 * contact's entry. A queued event for a dummy or already handled contact is re-posted, through a
 * recursive contactQueued call, for a consult contact that is not yet handled. Times are written
 * in the cluster's primary time zone, or in the VM's zone when none is set.
 */
package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.timezone.ClusterTimeZone;
import com.cisco.wf.subsystems.events.ContactCreatedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactQueuedEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfframework.engine.core.WFRealTimeDataManager;
import com.cisco.wfframework.obj.WFExecutionOverallStats;

import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Real-time IAQ statistics. Data is gathered and processed when the engine receives
 * event notifications from RMCM.
 */
public final class IAQRealTimeDataManager
    implements Runnable,
               ContactListener,
               EsdListener,
               RsrcListener,
               OutboundListener,
               LogLevels,
               LogRealTimeFailures, Mnemonics, DataStructureMonitor {
		/**
		 * Source of the primary time zone; getTimeZone dereferences it, so it has to be assigned
		 * before any date is formatted.
		 */
		private ClusterTimeZone ctz = null;
		/**
		 * Overall counters; both reset methods clear them in place rather than replacing the
		 * object.
		 */
		private OverallIAQStats overallIAQStats = new OverallIAQStats();
		/**
		 * Raw table whose values are cast to ResourceIAQStats when read; entries survive resets
		 * and only their counters are cleared.
		 */
		private Hashtable resourceIAQTable = new Hashtable<>();
		/**
		 * Values are CampaignIAQStats; like the other tables, entries stay in place across resets.
		 */
		private Hashtable campaignIAQTable = new Hashtable<>();
		/**
		 * Keyed by the Integer ESD id and holding EsdIAQStats; contactQueued expects an entry to
		 * exist for every ESD that a contact queues to.
		 */
		private Hashtable esdIAQTable = new Hashtable<>();
	    /**
	     * Keyed by the Integer ICD contact id; a contact's entry is first made when its first
	     * queue event reaches updateOverallStats.
	     */
	    private Hashtable contactIAQTable = new Hashtable<>();

	    // Csv header rows
	    private static final String OVERALL_HEADER_ROW =
	        "StartTime,EndTime,ESDs,TotalContacts,ContactsHandled,ContactsAbandoned,AvgTalkDuration,AvgWaitDuration,LongestTalkDuration,LongestWaitDuration,OutboundActiveCalls," +
	        "OutboundContactsOffered, OutboundContactsAccepted,OutboundContactsRejected,OutboundContactsClosed,OutboundVoiceCalls,OutboundRequestedCallback," + 
	        "AvgOutboundTalkDuration,LongestOutboundTalkDuration";
	        
	    /**
	     * CSV column names for one per-ESD row, in the order its values are written.
	     */
	    private static final String ESD_HEADER_ROW =
	        "StartTime,EndTime,Name,ID,TotalContacts,ContactsHandled,"
	        + "ContactsAbandoned,ContactsDequeued,AvgTalkDuration,AvgWaitDuration,LongestTalkDuration,LongestWaitDuration";
	        
	    /**
	     * CSV column names for one per-resource row, including its outbound columns.
	     */
	    private static final String RESOURCE_HEADER_ROW = 
	    	"StartTime,EndTime,Name,ID,ESDName,ContactsHandled,ContactsPresented,AvgTalkDuration,AvgHoldDuration,LongestTalkDuration,LongestHoldDuration," +
	    	"OutboundContactsOffered, OutboundContactsAccepted,OutboundContactsRejected,OutboundContactsClosed,AvgOutboundTalkDuration,LongestOutboundTalkDuration," + 
	    	"AvgOutboundHoldDuration,LongestOutboundHoldDuration";

	    /**
	     * CSV column names for one per-campaign row.
	     */
	    private static final String CAMPAIGN_HEADER_ROW = 
	    	"StartTime,EndTime,CampaignName,ActiveCalls,ContactsOffered,ContactsAccepted,ContactsRejected,ContactsClosed,VoiceCalls,RequestedCallback,AvgTalkDuration,LongestTalkDuration";

	    /**
	     * Name of the engine properties file.
	     */
	    private static final String ENGINE_CONFIG_FILE = "wfengine.properties";
	    /**
	     * Property key that is read from the engine properties.
	     */
	    private static final String HISTORICAL_ON_STR = "com.cisco.wfframework.HISTORICAL_REPORTING";
	    /**
	     * Field separator for the CSV rows.
	     */
	    private static final char DELIMITER = ',';

	    private PrintWriter pw = null;

	    // the start and end date and time of the real-time statistics
	    private Date startDateAndTime = null;
	    /**
	     * resetIAQStats declares a local variable with the same name, so a reset never changes
	     * this field.
	     */
	    private Date endDateAndTime = null;

	    // the thread that dumps real-time contact statistics
	    private ICDRealTimeStatsDumpThread icdStatsDumpThread = null;
	    

	    // the rtdmLog to log any failures specific to WF
	    private static Log rtdmLog = Log.getLog("ICD_RTDM");
	    /**
	     * Used by getLastDayOfMonth to report year and month parse failures.
	     */
	    private static Log hdmLog = Log.getLog("ICD_HDM");

	    // the WF tracing Log
	    private static WFTracingLog trace = null;

	    // the contact that has been waiting the longest, if any
	    private ContactIAQStats longestCurrentlyWaitingContact = null;
	    
	    // allowed mismatch in the number of waiting contacts
	    public static int WAITING_CONTACT_MISMATCH_THRESHOLD = 1;

	    /**
	     * Reset all IAQStats data.
	     */
	    public synchronized void resetIAQStats() {
	        // The static trace field must be set before a reset, or this call throws.
	        trace.Trace(7, "Resetting real time stats");
	        // One Date serves as the reset moment; because the local shadows the field, only
	        // startDateAndTime is updated.
	        Date endDateAndTime = new Date();
	        this.startDateAndTime = endDateAndTime;	     
	        

	        // The level check comes first so the message string is built only when XDEBUG logging
	        // is on.
	        if (rtdmLog.isEnabled(XDEBUG))
		        rtdmLog.debug(XDEBUG, "Resetting Overall Stats");
	        overallIAQStats.resetStats();
	        

	        // Clears each resource's counters in place, so the same keys and objects stay in the
	        // table after the reset.
	        Enumeration e = resourceIAQTable.elements();
	        while (e.hasMoreElements()) {
	            ResourceIAQStats res = (ResourceIAQStats) e.nextElement();
		        if (rtdmLog.isEnabled(XDEBUG))
			        rtdmLog.debug(XDEBUG, "Resetting Resource Stats for: " + res.getResourceId() + " " + res.getResourceName());
	            res.resetStats();
	        }

	        // ESD records are cleared the same way, keeping their ids and names.
	        Enumeration e1 = esdIAQTable.elements();
	        while (e1.hasMoreElements()) {
	            EsdIAQStats esd = (EsdIAQStats) e1.nextElement();
		        if (rtdmLog.isEnabled(XDEBUG))
			        rtdmLog.debug(XDEBUG, "Resetting ESD Stats for: " + esd.getEsdId() + " " + esd.getEsdName());
	            esd.resetStats();
	        }

	        // Campaign records are cleared last, in place like the others.
	        Enumeration e2 = campaignIAQTable.elements();
	        while (e2.hasMoreElements()) {
	            CampaignIAQStats cIAQStats = (CampaignIAQStats) e2.nextElement();
		        if (rtdmLog.isEnabled(XDEBUG))
			        rtdmLog.debug(XDEBUG, "Resetting Campaign Stats for: " + cIAQStats.getCampaignName());
	            cIAQStats.resetStats();
	        }
	    }
	    
	    /**
	     * Clears the same four sets of counters as resetIAQStats but without tracing, debug
	     * logging or updating startDateAndTime, so getIAQStartDateAndTime still returns the
	     * earlier reset time.
	     */
	    public synchronized void resetIAQStats2() {
	        overallIAQStats.resetStats();

	        Enumeration e = resourceIAQTable.elements();
	        while (e.hasMoreElements()) {
	            ResourceIAQStats res = (ResourceIAQStats) e.nextElement();
	            res.resetStats();
	        }

	        Enumeration e1 = esdIAQTable.elements();
	        while (e1.hasMoreElements()) {
	            EsdIAQStats esd = (EsdIAQStats) e1.nextElement();
	            esd.resetStats();
	        }

	        Enumeration e2 = campaignIAQTable.elements();
	        while (e2.hasMoreElements()) {
	            CampaignIAQStats cIAQStats = (CampaignIAQStats) e2.nextElement();
	            cIAQStats.resetStats();
	        }
	    }

	    /**
	     * Returns the cluster's primary time zone, or the VM's time zone if none is set.
	     */
		private TimeZone getTimeZone() {
			// When the cluster has no primary zone, the failure is logged and the VM's default
			// zone is used, so formatting still works.
			TimeZone primaryTZ = ctz.getPrimaryTimezone();
	        if (primaryTZ == null) {
	            // rtdmLog failure and use the default timezone of the wf engine
	            rtdmLog.log("ModuleRunTimeFailure",
	                        new Object[] {
	                        "IAQ Real-time Reporting Subsystem",
	                        "Can't get primary time zone", new Exception("Primary Timezone is null")});
	            // default to what ever the VM timezone is
	            primaryTZ = Calendar.getInstance().getTimeZone();

	        }
	        // Never null: either the cluster zone or the VM default.
	        return primaryTZ;
		}

	    /**
	     * Takes Date d and returns string of format yyyy.MM.dd HH:mm:ss
	     * in the primary time zone
	     * */
	    private String generateDateAndTimeString(Date d) {
	        // A new formatter on every call means no formatter is shared between threads; the
	        // output looks like 2024.03.05 14:07:09.
	        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

	        // Setting the zone makes the text show cluster time rather than VM time, even when the
	        // two differ.
	        format.setTimeZone(getTimeZone());
	        String result = format.format(d);
	        return result;
	    }

	    // Returns the server start time, or null if no server statistics are available
	    public Date getStartTime() {
	        // Reads the server statistics from the framework's shared real-time data manager.
	        WFExecutionOverallStats wf = WFRealTimeDataManager.instance()
	            .
	            getDetailRealTimeServerUpStatistics();
	        // Null here means no server statistics yet, and the caller gets null rather than a
	        // made-up time.
	        if (wf == null)
	            return null;
	        // The start time is passed to the Date constructor as epoch milliseconds.
	        return new Date(wf.getServerStartTime());
	    }

	    // Returns the time of the last resetIAQStats
	    public Date getIAQStartDateAndTime() {	        
	        // Returns the stored Date object itself; it is null until the first resetIAQStats.
	        return this.startDateAndTime;
	    }
	    
	    public String getIAQStartDateAndTimeAsString () {
	    	// Before the first reset there is no start time, so null is returned rather than
	    	// formatted.
	    	if (startDateAndTime==null)
	    		return null;
		    // Short date style with full time style, in the JVM's default locale, so the exact
		    // text depends on that locale.
		    DateFormat fmt = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.FULL);
		    // The same zone as the CSV times, so both show one clock.
		    fmt.setTimeZone (getTimeZone());
		    String dataCollectSinceDate = fmt.format (startDateAndTime);
		    return dataCollectSinceDate;	    	
	    }

	    
	    /* --------------------------- HELPER METHODS ------------------------- */
	    /**
	     * @param yearMonth year and month, with the year in the first four characters
	     *                  and the month in characters 5 and 6
	     * @return the last day of the month
	     * @throws NumberFormatException if the year or month cannot be parsed
	     */
	    private String getLastDayOfMonth(String yearMonth) throws NumberFormatException {
	        // Takes the year from characters 0 to 3 and the month from characters 5 and 6,
	        // skipping the separator at index 4; for "2024-02" this gives year 2024 and month 2.
	        // Input shorter than 7 characters throws StringIndexOutOfBoundsException.
	        String yearString = yearMonth.substring(0, 4);
	        String monthString = yearMonth.substring(5, 7);

	        int year = 0;
	        int month = 0;

	        try {
	            year = Integer.parseInt(yearString);
	            month = Integer.parseInt(monthString);
	        }
	        catch (NumberFormatException e1) {
	            // The failure is logged and then rethrown, so the caller still sees the parse
	            // error.
	            hdmLog.debug("Could not parse year and month");
	            throw e1;
	        }

	        // Days are returned as two-digit strings, and only February depends on the year.
	        switch (month) {
	            case 1: /* jan */
	                return ("31");
	            case 2: /* feb */
	                // February has 29 days in Gregorian leap years, e.g. 2024 gives
	                // "29" while 2023 and 2100 give "28".
	                if (((year % 4) == 0 && (year % 100) != 0) || (year % 400) == 0)
	                    return ("29");
	                else
	                    return ("28");
	            case 3: /* mar */
	                return ("31");
	            case 4: /* apr */
	                return ("30");
	            case 5: /* may */
	                return ("31");
	            case 6: /* jun */
	                return ("30");
	            case 7: /* jul */
	                return ("31");
	            case 8: /* aug */
	                return ("31");
	            case 9: /* sept */
	                return ("30");
	            case 10: /* oct */
	                return ("31");
	            case 11: /* nov */
	                return ("30");
	            case 12: /* dec */
	                return ("31");
	            // A month outside 1 to 12, such as 0 or 13, falls through to "30" rather than
	            // raising an error.
	            default:
	                return ("30");
	        }

	    }
	    
		@Override
		public synchronized void contactCreated(ContactEvent event) {
			// Outbound contacts are passed to outboundContactCreated and return at once, so they
			// never reach the inbound path.
			if(isOBContactEvent(event)){
				outboundContactCreated(event);
				return;
			}
	        try {
	            long currentTime = System.currentTimeMillis();

	            // The cast assumes a ContactCreatedEvent; any other event type throws
	            // ClassCastException, which the handler below catches.
	            Contact c = ((ContactCreatedEvent) event).getContact();
	            int contactId = c.getICDContactID();
	            // Inbound created events change no statistics; counting starts at the first queue
	            // event.
	            rtdmLog.debug("Ignoring contactCreated - Contact: " + contactId + " Contact Type:" + getContactClass(event.getContactType()));
	           return;

	        }
	        catch (Exception e) {
	            // Exceptions are logged at debug level and swallowed, so the event source never
	            // sees a failure.
	            rtdmLog.debug("contactCreated - exception while processing event", e);
	        }
	    }

	    /**
	     * Like the inbound case, outbound created events are only logged and change no counters.
	     */
	    public synchronized void outboundContactCreated(ContactEvent event) {
	        try {
	            long currentTime = System.currentTimeMillis();

	            Contact c = ((ContactCreatedEvent) event).getContact();
	            int contactId = c.getICDContactID();
	            rtdmLog.debug("Ignoring outboundContactCreated - Contact: " + contactId + " Contact Type:" + getContactClass(event.getContactType()));
	           return;

	        }
	        catch (Exception e) {
	            rtdmLog.debug("outboundContactCreated - exception while processing event", e);
	        }
	    }


	    @Override
	    public synchronized void contactQueued(ContactEvent event) {
	        try {
	            // time of the event
	            long currentTime = event.getTime().getTime();

	            // The event's own timestamp is used for all times here, so wait times count from
	            // when the event happened rather than from when it was delivered.
	            Contact c = ((ContactQueuedEvent) event).getContact();
	            int contactId = c.getICDContactID();

	            // Outbound queue events go to outboundContactQueued before any inbound statistics
	            // are touched.
	            if (isOBContactEvent(event)){
	            	outboundContactQueued(event);
	            	return;
	            }

	            int esdId = ((ContactQueuedEvent) event).getESDId();
	            String agentID = ((ContactQueuedEvent) event).getAgentID();
	            // When the contact was not queued in a CSQ it was queued to a single agent; abr
	            // then selects the agent path over the ESD path for the rest of the method.
	            boolean abr = !((ContactQueuedEvent) event).contactQInCSQ();
	            String rsrcString = null;

	            if (abr)
	                rsrcString = ", Agent: " + agentID;
	            else
	                rsrcString = ", CSQ: " + esdId;

	            rtdmLog.debug("contactQueued - Contact: " + contactId + rsrcString + " Contact Type:" + getContactClass(event.getContactType()));

	            // check if this contact is a dummy contact of our system. If so, it may have queued
	            // again after we had stopped tracking it
	            ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));

	            // A dummy contact's own statistics are never updated here; its queue event is
	            // re-posted for a consult contact instead.
	            if ((cIAQStats != null) && cIAQStats.isDummyContact()) {
	                Vector consultConfData = cIAQStats.getConfToRPData();
	                // With no consult contacts there is nothing to forward to, so the event is
	                // logged and dropped.
	                if (consultConfData.size() == 0) {
	                    rtdmLog.debug("contactQueued - Contact: " + contactId + rsrcString + " Error: Contact is handled but has no consult contacts to RPs");
	                    return;
	                }
	                
	                // Picks a consult contact from the list that is not yet handled; null means
	                // every one has been handled.
	                Contact consultCt = findNotHandledConsultConfToRPContact(consultConfData, contactIAQTable);
	                
	                if (consultCt != null) {                
	                    rtdmLog.debug("Manually posting ContactQueued - Orig. Contact: " + contactId + rsrcString + " Consult Contact:" + consultCt.getICDContactID() 
	                    		+ " since orig ct is a dummy ct");
	                    if (abr) {
	                        // For an agent queue the synthetic event carries the agent's numeric
	                        // record id, with call data copied from the consult contact's call; if
	                        // that call is null, the calling, called and redirect numbers are left
	                        // unset.
	                        int recordId = RsrcMgr.instance().getResource(agentID).getNumericID();
	                        CallContact appContact = (CallContact) consultCt.getAppContact();
	                        CallEventData ced = new CallEventData();

	                        if (appContact != null) {
	                            ced.setCallingDevice(appContact.getCallingNumber());
	                            ced.setCalledDevice(appContact.getCalledNumber());
	                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
	                        }
	                        // Re-enters contactQueued for the consult contact; the monitor is
	                        // reentrant, so the nested synchronized call does not block.
	                        contactQueued(new ContactQueuedEvent(consultCt, agentID, recordId, event.getContactType(), ced));
	                    }
	                    else {
	                        // For a CSQ queue the synthetic event carries the ESD's record id
	                        // instead of an agent id.
	                        int recordId = RsrcMgr.instance().getEsdObject(esdId).getRecordID();
	                        CallContact appContact = (CallContact) consultCt.getAppContact();
	                        CallEventData ced = new CallEventData();

	                        if (appContact != null) {
	                            ced.setCallingDevice(appContact.getCallingNumber());
	                            ced.setCalledDevice(appContact.getCalledNumber());
	                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
	                        }
	                        contactQueued(new ContactQueuedEvent(consultCt, esdId, recordId, event.getContactType(), ced));
	                    }
	                }
	                else {
	                    rtdmLog.debug("Ignoring ContactQueued - Orig. Contact: " + contactId + rsrcString + " Consult Contact: null");
	                }

	                // Returning here keeps the dummy contact's own entry and all counters
	                // unchanged.
	                return;

	            }

	            if (cIAQStats == null)
	                cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));

	            // A contact that is already handled and queues again is treated like a dummy one,
	            // but its isDequeuedAll flag is first cleared, so it counts as queued again.
	            if (cIAQStats != null && cIAQStats.getIsHandled()) {
	                Vector consultConfData = cIAQStats.getConfToRPData();
	                if (consultConfData.size() == 0) {
	                    rtdmLog.debug("contactQueued - Contact: " + contactId + rsrcString + " Error: Contact is handled but has no consult contacts to RPs");
	                    return;
	                }

	                Contact consultCt = findNotHandledConsultConfToRPContact(consultConfData, contactIAQTable);
           
	                if (consultCt != null) {
	                    rtdmLog.debug("Manually setting the isDequeuedAll flag to false for ct:" + contactId);
	                    // The flag is cleared only when there is a consult contact to forward the
	                    // event to.
	                    cIAQStats.setIsDequeuedAll(false);

	                    rtdmLog.debug("Manually posting ContactQueued - Orig. Contact: " + contactId + rsrcString + " Consult Contact:" + consultCt.getICDContactID());
	                    if (abr) {
	                        int recordId = RsrcMgr.instance().getResource(agentID).getNumericID();
	                        CallContact appContact = (CallContact) consultCt.getAppContact();
	                        CallEventData ced = new CallEventData();

	                        if (appContact != null) {
	                            ced.setCallingDevice(appContact.getCallingNumber());
	                            ced.setCalledDevice(appContact.getCalledNumber());
	                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
	                        }
	                        contactQueued(new ContactQueuedEvent(consultCt, agentID, recordId, event.getContactType(), ced));
	                    }
	                    else {
	                        int recordId = RsrcMgr.instance().getEsdObject(esdId).getRecordID();
	                        CallContact appContact = (CallContact) consultCt.getAppContact();
	                        CallEventData ced = new CallEventData();

	                        if (appContact != null) {
	                            ced.setCallingDevice(appContact.getCallingNumber());
	                            ced.setCalledDevice(appContact.getCalledNumber());
	                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
	                        }
	                        contactQueued(new ContactQueuedEvent(consultCt, esdId, recordId, event.getContactType(), ced));
	                    }
	                }
	                else {
	                    rtdmLog.debug("Ignoring ContactQueued - Orig. Contact: " + contactId + rsrcString + " Consult Contact: null");
	                }

	                // The handled contact itself gets no new ESD or agent counts; only the
	                // forwarded consult contact does.
	                return;

	            }

	            // update overall IAQ counters
	            updateOverallStats(event, currentTime, contactIAQTable);
	            // This read comes after updateOverallStats, so an entry made on the contact's
	            // first queue event is seen here.
	            cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId)); // a first queuing made the entry

	        	// Only contact type 0 goes on to per-agent and per-ESD tracking; any other type
	        	// stops after the overall counters.
	        	if (event.getContactType()!=0) {
	        		rtdmLog.debug("Ignoring contactQueued - Contact: " + contactId + rsrcString + " Contact Type: " + getContactClass(event.getContactType())+" because contact type is not applicable");
	        		return;
	        	}

	            // The contact is queued somewhere again, so it no longer counts as dequeued from
	            // every queue.
	            cIAQStats.setIsDequeuedAll(false);

	            if (abr) { // agent-based queuing
	                // Looks up the contact's record for this agent; agents are tracked by their
	                // string id.
	                AgentContacted agtContacted = cIAQStats.getContactedAgent(agentID);

	                // check if agent was contacted. If not, create the object and add it
	                // to the cIAQStats
	                if (agtContacted == null) {
	                    // The first queue to an agent only records the agent, with actOnEvents
	                    // false and the queue time, and adds no counts.
	                    cIAQStats.addContactedAgent(new AgentContacted(agentID, false, currentTime));
	                    // no more processing
	                    return;
	                }

	                // agent has already been contacted
	                if (agtContacted.getActOnEvents() == false) {
	                    // the agent has been ignored, so ignore the event
	                    return;
	                }

	                // this is the first queue event from the agent switch since the
	                // contact was connected
	                if (agtContacted.getIsQueued() == false) {
	                    // Set only on the first queue event since the contact was connected, so
	                    // repeated queue events do not restart the wait clock.
	                    agtContacted.setLastTimeWaited(currentTime);
	                    agtContacted.setIsQueued(true);
	                }

	            }
	            else { // ESD (CSQ) switching
	                // ESD records are looked up by numeric ESD id within this contact's entry.
	                EsdContacted esdContacted = cIAQStats.getContactedEsd(esdId);

	                // there are two cases to handle.

	                // case 1. This is the first esd contact
	                if ((esdContacted == null) || (esdContacted.getActOnEvents() == true)) {
	                    // if this esd is not yet in the list, add it
	                    if (esdContacted == null) {
	                        // First time this contact reaches this ESD: the record is made with
	                        // actOnEvents true, and the ESD's total and waiting counts each rise
	                        // by one.
	                        cIAQStats.addContactedEsd(new EsdContacted(esdId, true, currentTime));

	                        // increment the esd total number of contacts
	                        EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(esdId));

	                        if (rtdmLog.isEnabled(XDEBUG)) {
	                            rtdmLog.debug(XDEBUG, "ContactQueued: Increment total cts for ct: " + contactId + " CSQ:" + esdId);
	                            rtdmLog.debug(XDEBUG, "ContactQueued: Increment num waiting for ct: " + contactId + " CSQ:" + esdId);
	                        }
	                        // A contact queued to the same ESD again later does not raise the
	                        // total, so each contact counts once per ESD.
	                        eIAQStats.incrementNumTotalContacts();
	                        eIAQStats.incrementNumWaitingContacts(c.getICDContactIDStr(), contactId);
	                        //adding associated contact
	                        eIAQStats.addAssociatedContact(contactId);
	                    }
	                    else {
	                        // this is NOT the first esd contact, and this is the first
	                        // queue event from the ESD switch
	                        if ((esdContacted != null) && (esdContacted.getIsQueued() == false)) {
	                        	
	                            // update last time waited
	                            EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(esdId));

	                            if (rtdmLog.isEnabled(XDEBUG)) {
	                                rtdmLog.debug(XDEBUG, "ContactQueued: Increment num waiting for ct: " + contactId + " CSQ:" + esdId);
	                                rtdmLog.debug(XDEBUG, "ContactQueued: Decrement num dequeued for ct: " + contactId + " CSQ:" + esdId);
	                            }
	                            // A re-queue to an ESD seen before moves the contact back from
	                            // dequeued to waiting, e.g. dequeued 1 becomes 0 and waiting 0
	                            // becomes 1, so the sum stays the same.
	                            eIAQStats.incrementNumWaitingContacts(c.getICDContactIDStr(), contactId);
	                            eIAQStats.decrementNumDequeuedContacts();

	                            // Setting isQueued stops a second queue event with no dequeue in
	                            // between from counting the contact twice.
	                            esdContacted.setLastTimeWaited(currentTime);
	                            esdContacted.setIsQueued(true);
	                        }
	                    }
	                }
	            }

	        }
	        catch (Exception e) {
	            // Any failure, including a missing ESD entry or a failed cast, is logged and the
	            // event dropped, so event delivery continues.
	            rtdmLog.debug("contactQueued - exception while processing event", e);
	        }
	    }	

}
