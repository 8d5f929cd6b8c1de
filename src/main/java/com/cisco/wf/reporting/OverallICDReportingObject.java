/*
 * Exposes system-wide contact-center statistics as named fields, each bound through reflection to
 * a getter method. The constructor does three things in order: it appends the visible field names
 * to fieldNames, binds each name to a method taking (String, Contact) in fieldToMethodMapping, and
 * records the old display names against their current ones. Every getter except
 * currentWaitDuration reads one entry from the overall stats of the shared IAQRealTimeDataManager
 * singleton. Each of those getters returns -1 when the entry is null, turns the value into an
 * Integer, and divides durations by 1000 to give seconds. currentWaitDuration instead follows the
 * supplied contact to its per-contact stats, which is why needsContact is true only for that
 * field.
 */
package com.cisco.wf.reporting;

import com.cisco.contact.Contact;
import com.cisco.wf.reporting.entities.OverallStats;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ICDChannel;
import com.cisco.wfframework.obj.ReportingObject;

import java.util.Map;

/**
 * 
 * This object has all functions implemented for all the fields it can report on. To provide WallboardFramework with a
 * field name and its corresponding value, put field API in the fieldToMethodMapping hash with field name as the key.
 * The actual functions are implemented at the end of the object.
 * 
 */
public class OverallICDReportingObject extends ReportingObject {

	/**
	 * Each constant does two jobs: it is the name appended to fieldNames and the key into
	 * fieldToMethodMapping. Changing a string therefore changes both the offered field name and
	 * the lookup key.
	 */
	public static final String CSQS = "CSQs";

	public static final String LOGGED_IN_RESOURCES = "Logged-In Resources";
	public static final String OLD_IN_SESSION_RESOURCES = "In-Session Resources"; // old field name, mapped to its new name below
    /**
     * Like OLD_IN_SESSION_RESOURCES, this name and the next one are never added to fieldNames or
     * bound to a method. They appear only as keys of oldToNewFieldNames.
     */
    public static final String OLD_AVAILABLE_RESOURCES = "Available Resources";
    public static final String OLD_UNVAILABLE_RESOURCES = "Unavailable Resources";

	/**
	 * These are the current names of the three renamed resource fields. These, not the OLD_
	 * values, are registered and bound to getters.
	 */
	public static final String IN_SESSION_RESOURCES = "Talking Resources";
    public static final String AVAILABLE_RESOURCES = "Ready Resources";
    public static final String UNVAILABLE_RESOURCES = "Not Ready Resources";
	public static final String WORK_RESOURCES = "Work Resources";
	public static final String RESERVED_RESOURCES = "Reserved Resources";

	public static final String TOTAL_CONTACTS = "Total Contacts";
	public static final String CONTACTS_WAITING = "Contacts Waiting";
	public static final String OLDEST_CONTACT_IN_QUEUE = "Oldest Contact in Queue";
	public static final String CONTACTS_HANDLED = "Contacts Handled";
	public static final String CONTACTS_ABANDONED = "Contacts Abandoned";
	public static final String AVG_TALK_DURATION = "Avg Talk Duration";
	public static final String AVG_WAIT_DURATION = "Avg Wait Duration";
	public static final String LONGEST_TALK_DURATION = "Longest Talk Duration";
	public static final String LONGEST_WAIT_DURATION = "Longest Wait Duration";
	public static final String CURRENT_WAIT_DURATION = "Current Wait Duration";

	/**
	 * The outbound names are short words, yet they share fieldNames and the mapping keys with
	 * every inbound name above. A duplicate string would make the later put replace the earlier
	 * method.
	 */
	public static final String OB_CONTACTS_PREVIEWED = "Preview";
	public static final String OB_CONTACTS_CONNECTED = "Connected";
	public static final String OB_CONTACTS_ACTIVE = "Active";
	public static final String OB_CONTACTS_TIMED_OUT = "Timed-Out";
	public static final String OB_CONTACTS_OFFERED = "Offered";
	public static final String OB_CONTACTS_ACCEPTED = "Accepted";
	public static final String OB_CONTACTS_REJECTED = "Rejected";
	public static final String OB_CONTACTS_CLOSED = "Closed";
	
	public static final String OB_VOICE_CALLS = "Voice";		//number of voice calls

	public static final String OB_ANSWERING_MACHINE = "Answering Machine";		//number of calls transferred to answering machine
	public static final String OB_INVALID_NUMBER = "Invalid Number";		//number of invalid numbers 
	
	public static final String OB_REQUESTED_CALLBACK = "Requested Callback";		//number of calls that requested a callback


	public static final String OB_AVG_TALK_DURATION = "Avg Outbound Talk Duration";
	public static final String OB_LONGEST_TALK_DURATION = "Longest Outbound Talk Duration";
	
	
	// Mapping of field names to methods that access field values. Methods must return back Java objects. They are declared at the end of this class.
	public OverallICDReportingObject() {

		// Names are appended in this order. Every name added here also needs a put in the try
		// block below, or it has no method to supply its value.
		fieldNames.addElement(CSQS);
		fieldNames.addElement(LOGGED_IN_RESOURCES);
		fieldNames.addElement(IN_SESSION_RESOURCES);
		fieldNames.addElement(AVAILABLE_RESOURCES);
		fieldNames.addElement(UNVAILABLE_RESOURCES);
		fieldNames.addElement(WORK_RESOURCES);
		fieldNames.addElement(RESERVED_RESOURCES);
		fieldNames.addElement(TOTAL_CONTACTS);
		fieldNames.addElement(CONTACTS_WAITING);
		fieldNames.addElement(OLDEST_CONTACT_IN_QUEUE);
		fieldNames.addElement(CONTACTS_HANDLED);
		fieldNames.addElement(CONTACTS_ABANDONED);
		fieldNames.addElement(AVG_TALK_DURATION);
		fieldNames.addElement(AVG_WAIT_DURATION);
		fieldNames.addElement(LONGEST_TALK_DURATION);
		fieldNames.addElement(LONGEST_WAIT_DURATION);
		fieldNames.addElement(CURRENT_WAIT_DURATION);

		fieldNames.addElement(OB_CONTACTS_PREVIEWED);
		fieldNames.addElement(OB_CONTACTS_CONNECTED);
		fieldNames.addElement(OB_CONTACTS_ACTIVE);
		fieldNames.addElement(OB_CONTACTS_TIMED_OUT);
		fieldNames.addElement(OB_CONTACTS_OFFERED);
		fieldNames.addElement(OB_CONTACTS_ACCEPTED);
		fieldNames.addElement(OB_CONTACTS_REJECTED);
		fieldNames.addElement(OB_CONTACTS_CLOSED);
		
        fieldNames.addElement(OB_VOICE_CALLS);
        fieldNames.addElement(OB_ANSWERING_MACHINE);
        fieldNames.addElement(OB_INVALID_NUMBER);
        
		fieldNames.addElement(OB_REQUESTED_CALLBACK);

		fieldNames.addElement(OB_AVG_TALK_DURATION);
		fieldNames.addElement(OB_LONGEST_TALK_DURATION);
		
		// Each lookup asks for a method declared on the runtime class itself, with parameters
		// exactly (String, from getRowIdentifierType, then Contact). A new getter must therefore
		// match that signature and its name exactly. Both exceptions are caught around the whole
		// block, so one failed lookup skips every put after it and the constructor still
		// completes.
		try {
			fieldToMethodMapping.put(OLDEST_CONTACT_IN_QUEUE, this.getClass().getDeclaredMethod("oldestContactInQueue", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			// CSQS is served by numESDs. The method name need not resemble the field name, it only
			// has to match a declared method.
			fieldToMethodMapping.put(CSQS, this.getClass().getDeclaredMethod("numESDs", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(LOGGED_IN_RESOURCES, this.getClass().getDeclaredMethod("numLoggedInResources", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(IN_SESSION_RESOURCES, this.getClass().getDeclaredMethod("numInSessionResources", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(AVAILABLE_RESOURCES, this.getClass().getDeclaredMethod("numAvailableResources", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(UNVAILABLE_RESOURCES, this.getClass().getDeclaredMethod("numUnavailableResources", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(WORK_RESOURCES, this.getClass().getDeclaredMethod("numWorkResources", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));		
			fieldToMethodMapping.put(RESERVED_RESOURCES, this.getClass().getDeclaredMethod("numReservedResources", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(TOTAL_CONTACTS, this.getClass().getDeclaredMethod("numTotalContacts", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(CONTACTS_WAITING, this.getClass().getDeclaredMethod("numWaitingContacts", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(CONTACTS_HANDLED, this.getClass().getDeclaredMethod("numHandledContacts", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(CONTACTS_ABANDONED, this.getClass().getDeclaredMethod("numAbandonedContacts", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(AVG_TALK_DURATION, this.getClass().getDeclaredMethod("avgTalkDuration", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(AVG_WAIT_DURATION, this.getClass().getDeclaredMethod("avgWaitDuration", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(LONGEST_TALK_DURATION, this.getClass().getDeclaredMethod("longestTalkDuration", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(LONGEST_WAIT_DURATION, this.getClass().getDeclaredMethod("longestWaitDuration", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(CURRENT_WAIT_DURATION, this.getClass().getDeclaredMethod("currentWaitDuration", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));

			// The outbound bindings follow. OB_CONTACTS_ACTIVE is bound before
			// OB_CONTACTS_PREVIEWED here although fieldNames lists them the other way round, which
			// does not matter for lookups by key.
			fieldToMethodMapping.put(OB_CONTACTS_ACTIVE, this.getClass().getDeclaredMethod("numOutboundActiveContacts", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(OB_CONTACTS_PREVIEWED, this.getClass().getDeclaredMethod("numOutboundPreviewedContacts", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(OB_CONTACTS_CONNECTED, this.getClass().getDeclaredMethod("numOutboundConnectedContacts", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(OB_CONTACTS_TIMED_OUT, this.getClass().getDeclaredMethod("numOutboundTimedOutContacts", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(OB_CONTACTS_OFFERED, this.getClass().getDeclaredMethod("numOutboundOfferedContacts", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(OB_CONTACTS_ACCEPTED, this.getClass().getDeclaredMethod("numOutboundAcceptedContacts", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(OB_CONTACTS_REJECTED, this.getClass().getDeclaredMethod("numOutboundRejectedContacts", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(OB_CONTACTS_CLOSED, this.getClass().getDeclaredMethod("numOutboundClosedContacts", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));

			fieldToMethodMapping.put(OB_VOICE_CALLS, this.getClass().getDeclaredMethod("numOutboundVoiceCalls", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(OB_ANSWERING_MACHINE, this.getClass().getDeclaredMethod("numOutboundAnsweringMachine", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(OB_INVALID_NUMBER, this.getClass().getDeclaredMethod("numOutboundInvalidNumber", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));

			fieldToMethodMapping.put(OB_REQUESTED_CALLBACK, this.getClass().getDeclaredMethod("numOutboundRequestedCallback", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));

			fieldToMethodMapping.put(OB_AVG_TALK_DURATION, this.getClass().getDeclaredMethod("avgOutboundTalkDuration", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(OB_LONGEST_TALK_DURATION, this.getClass().getDeclaredMethod("longestOutboundTalkDuration", Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));

		} catch (ClassNotFoundException | NoSuchMethodException e) {
		}
		
		// These puts sit outside the try block, so the renames are recorded even if a method
		// lookup above failed. Each old name maps to the constant that is now in fieldNames.
		oldToNewFieldNames.put(OLD_IN_SESSION_RESOURCES, IN_SESSION_RESOURCES);
		oldToNewFieldNames.put(OLD_AVAILABLE_RESOURCES, AVAILABLE_RESOURCES);
		oldToNewFieldNames.put(OLD_UNVAILABLE_RESOURCES, UNVAILABLE_RESOURCES);
	}

	/** Determines whether the row identifier is used in the query */
	public boolean hasRowIdentifier() {
		// Always false: every getter here reports one system-wide value, and none reads its
		// rowIdentifier argument.
		return false;
	}
	
	/** Return class name of the row identifier. */
	public String getRowIdentifierType() {
		// The constructor passes this name to Class.forName as the first parameter type of every
		// getter lookup. It must therefore name the declared type of each rowIdentifier parameter,
		// which is String.
		return "java.lang.String";
	}
	
	/**
	 * Only CURRENT_WAIT_DURATION reports true, because currentWaitDuration is the only getter that
	 * reads its contact. A null name or any other name gives false.
	 */
	public boolean needsContact(String fieldName) {
		// The null check comes first, so a null fieldName returns false instead of throwing.
		if(fieldName!=null && fieldName.equals(CURRENT_WAIT_DURATION)) {
			return true;
		}
		return false;
	}

	//
	// Here implements all the functions needed to access the fields declared above.
	//
	
	/**
	 * Each function must take two arguments. The first is the id of the row being queried. The second is a com.cisco.contact object
	 * initialized with the channel. The functions don't have to use the row identifier or the contact.
	 */

	public Integer numESDs(String rowIdentifier, Contact contact) {
		// getOverallStat returns a plain Object. A missing entry becomes -1, and a present value
		// is cast straight to Integer, so this stat must be stored as an Integer or a
		// ClassCastException is thrown.
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.NUM_CSQS);
		if (obj == null)
			return -1;
		else
			return (Integer) obj;
	}

	/**
	 * This getter and the resource getters after it use the same Integer cast, with -1 when the
	 * stat is absent.
	 */
	public Integer numLoggedInResources(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.NUM_LOGGED_IN_RESOURCES);
		if (obj == null)
			return -1;
		else
			return (Integer) obj;
	}
	
	public Integer numInSessionResources(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.NUM_IN_SESSION_RESOURCES);
		if (obj == null)
			return -1;
		else
			return (Integer) obj;
	}

	public Integer numAvailableResources(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.NUM_AVAILABLE_RESOURCES);
		if (obj == null)
			return -1;
		else
			return (Integer) obj;
	}

	public Integer numUnavailableResources(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.NUM_UNAVAILABLE_RESOURCES);
		if (obj == null)
			return -1;
		else
			return (Integer) obj;
	}
	
	public Integer numWorkResources(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.NUM_WORK_RESOURCES);
		if (obj == null)
			return -1;
		else
			return (Integer) obj;
	}
	
	/**
	 * The Reserved Resources field is filled from the NUM_SELECTED_RESOURCES stat.
	 */
	public Integer numReservedResources(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.NUM_SELECTED_RESOURCES);
		if (obj == null)
			return -1;
		else
			return (Integer) obj;
	}
	
	/**
	 * Contact counts are stored as Long and narrowed with intValue, which keeps only the low 32
	 * bits. A count above Integer.MAX_VALUE would therefore come back wrapped. -1 still marks a
	 * missing stat.
	 */
	public Integer numTotalContacts(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.NUM_TOTAL_CONTACTS);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	public Integer numWaitingContacts(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.NUM_WAITING_CONTACTS);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	public Integer numHandledContacts(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.NUM_HANDLED_CONTACTS);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	public Integer numAbandonedContacts(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.NUM_ABANDONED_CONTACTS);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	/**
	 * Durations are divided by 1000 to give whole seconds, truncating toward zero. For example,
	 * 65,999 becomes 65, and anything under 1000 becomes 0.
	 */
	public Integer avgTalkDuration(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.AVG_TALK_DURATION);
		if (obj == null)
			return -1;
		else {
			// Narrowing to int happens before the division, so a stored value above
			// Integer.MAX_VALUE wraps before it is divided.
			int dur = ((Long) obj).intValue();
			return dur/1000;
		}
	}
	
	/**
	 * This uses the same divide-by-1000 path as avgTalkDuration, reading the AVG_WAIT_DURATION
	 * stat.
	 */
	public Integer avgWaitDuration(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.AVG_WAIT_DURATION);
		if (obj == null)
			return -1;
		else {
			int dur = ((Long) obj).intValue();
			return dur/1000;
		}
	}
	
	/**
	 * This reads MAX_TALK_DURATION and converts it the same way as the average durations.
	 */
	public Integer longestTalkDuration(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.MAX_TALK_DURATION);
		if (obj == null)
			return -1;
		else {
			int dur = ((Long) obj).intValue();
			return dur/1000;
		}	
	}

	/**
	 * This reads MAX_WAIT_DURATION. oldestContactInQueue reads a different key.
	 */
	public Integer longestWaitDuration(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.MAX_WAIT_DURATION);
		if (obj == null)
			return -1;
		else {
			int dur = ((Long) obj).intValue();
			return dur/1000;
		}
	}
	
	/**
	 * Returns how long the oldest contact still waiting in queue has been waiting, in seconds.
	 */
	public Integer oldestContactInQueue(String rowIdentifier, Contact contact) {
		// This reads the LONGEST_CURRENTLY_WAITING_DURATION stat, not the MAX_WAIT_DURATION used
		// by longestWaitDuration. Both pass through the same divide-by-1000 conversion.
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.LONGEST_CURRENTLY_WAITING_DURATION);
		if (obj == null)
			return -1;
		else {
			int dur = ((Long) obj).intValue();
			return dur/1000;
		}
	}
	
	/**
	 * This function returns the duration of the current call's wait time. Returns -1
	 * if the channel is incorrect, or if can't be determined otherwise. Return 0 for calls that have been
	 * answered.
	 */
	public Integer currentWaitDuration(String rowIdentifier, Contact contact) {
		// The clock is read before the lookups, so the elapsed time is measured from the moment of
		// the call rather than after the channel and table work.
		long currentTime = System.currentTimeMillis();
		ICDChannel icdChannel = null;
		// Any exception from getChannel or the cast is swallowed and leaves icdChannel null, which
		// turns into -1 just below. That includes the NullPointerException from a null contact.
		try {
			icdChannel = (ICDChannel) contact.getChannel(ICDChannel.class);
		} catch (Exception e) {
		}

		if (icdChannel == null) {
			return -1;
		}

		// The result of getICDContact is cast to CallContact. This cast is outside the try block,
		// so a non-null value of another type would throw ClassCastException here.
		CallContact icdContact = (CallContact) icdChannel.getICDContact();

		if (icdContact == null) {
			return -1;
		}

		// The int contact id is autoboxed to an Integer key for the per-contact table held by
		// IAQRealTimeDataManager.
		int contactId = icdContact.getICDContactID();
		Map<Integer, ContactIAQStats> contactIAQTable = IAQRealTimeDataManager.instance().getContactIAQTable();
		ContactIAQStats cIAQStats = contactIAQTable.get(contactId);

		// No entry for this id gives -1, the same as a missing channel or contact.
		if (cIAQStats == null) {
			return -1;
		}

		if (cIAQStats.getIsHandled()) { // if contact was answered, i.e. it
										// isn't waiting anymore
			return 0;
		}

		// The elapsed time since getTimeCreated is cast to int before dividing and then truncated
		// to seconds. For example, a contact created 12,345 ms before currentTime yields 12345 /
		// 1000 = 12.
		int waitDuration = (int) (currentTime - cIAQStats.getTimeCreated());
		return waitDuration / 1000; // return seconds
	}
	
	

	/**
	 * The outbound counters follow the same Long-to-int path as numTotalContacts. Each reads its
	 * own OB_ stat key and returns -1 when that key is absent.
	 */
	public Integer numOutboundPreviewedContacts(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.OB_NUM_CONTACTS_PREVIEWED);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	public Integer numOutboundConnectedContacts(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.OB_NUM_CONTACTS_CONNECTED);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}

	public Integer numOutboundActiveContacts(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.OB_NUM_CONTACTS_ACTIVE);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}

	public Integer numOutboundTimedOutContacts(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.OB_NUM_CONTACTS_TIMED_OUT);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	public Integer numOutboundOfferedContacts(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.OB_NUM_CONTACTS_OFFERED);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	public Integer numOutboundAcceptedContacts(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.OB_NUM_CONTACTS_ACCEPTED);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	/**
	 * The requested-callback count is read from OB_NUM_REQUESTED_CALLBACK, with the same -1 and
	 * intValue handling.
	 */
	public Integer numOutboundRequestedCallback(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.OB_NUM_REQUESTED_CALLBACK);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	
	/**
	 * The voice, answering-machine and invalid-number counters below share one pattern, and only
	 * the OverallStats key differs. Adding another such counter needs four things: a constant, a
	 * fieldNames entry, a mapping put and a method shaped like these.
	 */
	public Integer numOutboundVoiceCalls(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.OB_NUM_VOICE_CALLS);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	
	public Integer numOutboundAnsweringMachine(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.OB_NUM_ANSWERING_MACHINE);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	
	public Integer numOutboundInvalidNumber(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.OB_NUM_INVALID_NUMBER);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	
	/**
	 * The rejected and closed counts also read Long stats and narrow them with intValue.
	 */
	public Integer numOutboundRejectedContacts(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.OB_NUM_CONTACTS_REJECTED);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	public Integer numOutboundClosedContacts(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.OB_NUM_CONTACTS_CLOSED);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}

	/**
	 * The outbound talk durations use their own OB_ stat keys, but the same int narrowing and
	 * divide-by-1000 as the inbound durations. For example, 1,500 yields 1.
	 */
	public Integer avgOutboundTalkDuration(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.OB_AVG_TALK_DURATION);
		if (obj == null)
			return -1;
		else {
			int dur = ((Long) obj).intValue();
			return dur/1000;
		}
	}
	
	/**
	 * This returns -1 when the stat is absent, and otherwise whole seconds truncated the same way
	 * as avgOutboundTalkDuration.
	 */
	public Integer longestOutboundTalkDuration(String rowIdentifier, Contact contact) {
		Object obj = IAQRealTimeDataManager.instance().getOverallStat(OverallStats.OB_LONGEST_TALK_DURATION);
		if (obj == null)
			return -1;
		else {
			int dur = ((Long) obj).intValue();
			return dur/1000;
		}	
	}


}
