/*
 * Exposes per-queue real-time statistics as named report fields, each row keyed by a queue name
 * string (esdName). The constructor lists the current field names, binds each name by reflection
 * to a method taking (String, Contact), and maps three older display names to their current ones.
 * Most field methods read one numbered stat from the IAQRealTimeDataManager singleton and return
 * -1 when it is absent, dividing duration stats by 1000. The three per-contact fields, which
 * needsContact reports, also resolve the contact's ICD channel and contact record.
 * expectedWaitTime combines several stats with the contact's queue position.
 */
package com.cisco.wf.reporting;

import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ICDChannel;
import com.cisco.wfframework.obj.ReportingObject;

import java.util.Hashtable;
import java.util.Vector;

public class EsdICDReportingObject extends ReportingObject
{
	/**
	 * Display names double as field keys. The OLD_ names are never added to fieldNames; they only
	 * appear as keys of oldToNewFieldNames.
	 */
	public static final String LOGGED_IN_RESOURCES = "Logged-In Resources";
	public static final String OLD_IN_SESSION_RESOURCES = "In-Session Resources";
	public static final String OLD_AVAILABLE_RESOURCES = "Available Resources";
	public static final String OLD_UNAVAILABLE_RESOURCES = "Unavailable Resources";
	public static final String IN_SESSION_RESOURCES = "Talking Resources";
	public static final String AVAILABLE_RESOURCES = "Ready Resources";
	public static final String UNAVAILABLE_RESOURCES = "Not Ready Resources";
	public static final String WORK_RESOURCES = "Work Resources";
	public static final String RESERVED_RESOURCES = "Reserved Resources";

	public static final String TOTAL_CONTACTS = "Total Contacts";
	public static final String CONTACTS_WAITING = "Contacts Waiting";
	public static final String OLDEST_CONTACT_IN_QUEUE = "Oldest Contact in Queue";
	public static final String CONTACTS_HANDLED = "Contacts Handled";
	public static final String CONTACTS_ABANDONED = "Contacts Abandoned";
	public static final String CONTACTS_DEQUEUED = "Contacts Dequeued";
	public static final String AVG_TALK_DURATION = "Avg Talk Duration";
	public static final String AVG_WAIT_DURATION = "Avg Wait Duration";
	public static final String LONGEST_TALK_DURATION = "Longest Talk Duration";
	public static final String LONGEST_WAIT_DURATION = "Longest Wait Duration";
	public static final String EXPECTED_WAIT_TIME = "Expected Wait Time";
	public static final String POSITION_IN_QUEUE = "Position in Queue";
	public static final String CURRENT_WAIT_DURATION = "Current Wait Duration";

public EsdICDReportingObject()
{
	// All nineteen current names go into fieldNames in this order. The reflection map below
	// registers the same nineteen names.
	fieldNames.addElement(LOGGED_IN_RESOURCES);
	fieldNames.addElement(IN_SESSION_RESOURCES);
	fieldNames.addElement(AVAILABLE_RESOURCES);
	fieldNames.addElement(UNAVAILABLE_RESOURCES);
	fieldNames.addElement(WORK_RESOURCES);
	fieldNames.addElement(RESERVED_RESOURCES);

	fieldNames.addElement(TOTAL_CONTACTS);
	fieldNames.addElement(CONTACTS_WAITING);
	fieldNames.addElement(OLDEST_CONTACT_IN_QUEUE);
	fieldNames.addElement(CONTACTS_HANDLED);
	fieldNames.addElement(CONTACTS_ABANDONED);
	fieldNames.addElement(CONTACTS_DEQUEUED);
	fieldNames.addElement(AVG_TALK_DURATION);
	fieldNames.addElement(AVG_WAIT_DURATION);
	fieldNames.addElement(LONGEST_TALK_DURATION);
	fieldNames.addElement(LONGEST_WAIT_DURATION);
	fieldNames.addElement(EXPECTED_WAIT_TIME);
	fieldNames.addElement(POSITION_IN_QUEUE);
	fieldNames.addElement(CURRENT_WAIT_DURATION);

	// Every lookup shares one try block. If a method is renamed or its parameters change,
	// getDeclaredMethod throws NoSuchMethodException, which is silently swallowed. That field and
	// every field registered after it are then left without a mapping.
	try
	{
		// Each parameter list is built from getRowIdentifierType() and Contact, which resolves to
		// (String, Contact). Every stat method below declares exactly that signature.
		fieldToMethodMapping.put(LOGGED_IN_RESOURCES, this.getClass().getDeclaredMethod("numLoggedInResources",
			new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(IN_SESSION_RESOURCES, this.getClass().getDeclaredMethod("numInSessionResources",
			new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(AVAILABLE_RESOURCES, this.getClass().getDeclaredMethod("numAvailableResources",
			new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(UNAVAILABLE_RESOURCES, this.getClass().getDeclaredMethod("numUnavailableResources",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(WORK_RESOURCES, this.getClass().getDeclaredMethod("numWorkResources",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(RESERVED_RESOURCES, this.getClass().getDeclaredMethod("numReservedResources",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(TOTAL_CONTACTS, this.getClass().getDeclaredMethod("numTotalContacts",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(CONTACTS_WAITING, this.getClass().getDeclaredMethod("numWaitingContacts",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(CONTACTS_HANDLED, this.getClass().getDeclaredMethod("numHandledContacts",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(CONTACTS_ABANDONED, this.getClass().getDeclaredMethod("numAbandonedContacts",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(CONTACTS_DEQUEUED, this.getClass().getDeclaredMethod("numDequeuedContacts",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(AVG_TALK_DURATION, this.getClass().getDeclaredMethod("avgTalkDuration",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(AVG_WAIT_DURATION, this.getClass().getDeclaredMethod("avgWaitDuration",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(LONGEST_TALK_DURATION, this.getClass().getDeclaredMethod("longestTalkDuration",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(LONGEST_WAIT_DURATION, this.getClass().getDeclaredMethod("longestWaitDuration",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(OLDEST_CONTACT_IN_QUEUE, this.getClass().getDeclaredMethod("oldestContactInQueue",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(EXPECTED_WAIT_TIME, this.getClass().getDeclaredMethod("expectedWaitTime",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(POSITION_IN_QUEUE, this.getClass().getDeclaredMethod("positionInQueue",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));

		fieldToMethodMapping.put(CURRENT_WAIT_DURATION, this.getClass().getDeclaredMethod("currentWaitDuration",
		new Class[]{Class.forName(this.getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
	}
	catch (ClassNotFoundException cnfe)
	{
	}
	catch (NoSuchMethodException nsme)
	{
	}

	//
	// Map the old field names to their current names.
	//
	oldToNewFieldNames.put(OLD_IN_SESSION_RESOURCES, IN_SESSION_RESOURCES);
	oldToNewFieldNames.put(OLD_AVAILABLE_RESOURCES, AVAILABLE_RESOURCES);
	oldToNewFieldNames.put(OLD_UNAVAILABLE_RESOURCES, UNAVAILABLE_RESOURCES);
}


	/**
	 * Rows are identified by a String, the esdName that every stat method receives. The
	 * constructor turns this type name into the first reflection parameter, so changing it means
	 * changing every method signature too.
	 */
	public boolean hasRowIdentifier() {return true;}
	public String getRowIdentifierType() {return "java.lang.String";}


	//
	// Identifies whether the contact is necessary to get the value
	//
	public boolean needsContact(String fieldName)
	{
		// Only these three fields use the contact argument; all other methods ignore it. A null
		// field name returns false.
		if ((fieldName != null) &&
			(fieldName.equals(EXPECTED_WAIT_TIME) || fieldName.equals(POSITION_IN_QUEUE)
				|| fieldName.equals(CURRENT_WAIT_DURATION)))
		{
			return true;
		}
		return false;
	}

	//
	// get count of Logged-in Resources for CSQ
	//
	public Integer numLoggedInResources(String esdName, Contact contact)
	{
		// A stored value is returned as-is, and a missing one becomes -1, the "not available"
		// value used throughout this class. The resource-count stats must be stored as Integer for
		// this cast to succeed.
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(32, esdName);

		if (obj == null)
			return new Integer(-1);
		return ((Integer) obj);
	}

	//
	// get count of in-Session Resources for CSQ
	//
	public Integer numInSessionResources(String esdName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(33, esdName);

		if (obj == null)
			return new Integer(-1);
		return ((Integer) obj);
	}


	//
	// get count of Available Resources for CSQ
	//
	public Integer numAvailableResources(String esdName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(34, esdName);

		if (obj == null)
			return new Integer(-1);
		return ((Integer) obj);
	}


	//
	// get count of Unavailable Resources for CSQ
	//
	public Integer numUnavailableResources(String esdName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(35, esdName);

		if (obj == null)
			return new Integer(-1);
		return ((Integer) obj);
	}


	//
	// get count of Resources in Work for CSQ
	//
	public Integer numWorkResources(String esdName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(36, esdName);

		if (obj == null)
			return new Integer(-1);
		return ((Integer) obj);
	}


	//
	// get count of Reserved Resources for CSQ
	//
	public Integer numReservedResources(String esdName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(37, esdName);

		if (obj == null)
			return new Integer(-1);
		return ((Integer) obj);
	}


	//
	// Get total count of Contacts for CSQ
	//
	public Integer numTotalContacts(String esdName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(38, esdName);

		if (obj == null)
			return new Integer(-1);
		// Contact-count stats are stored as Long and narrowed with intValue, which keeps only the
		// low 32 bits of values beyond the int range.
		return new Integer(((Long) obj).intValue());
	}


	//
	// Get count "Number of Contacts Waiting" for CSQ
	//
	public Integer numWaitingContacts(String esdName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(39, esdName);

		if (obj == null)
			return new Integer(-1);
		return new Integer(((Long) obj).intValue());
	}


	//
	// Get "Total number of Handled Contacts" for CSQ
	//
	public Integer numHandledContacts(String esdName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(41, esdName);

		if (obj == null)
			return new Integer(-1);
		return new Integer(((Long) obj).intValue());
	}


	//
	// Get total number of abandoned contacts for CSQ
	//
	public Integer numAbandonedContacts(String esdName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(42, esdName);

		if (obj == null)
			return new Integer(-1);
		return new Integer(((Long) obj).intValue());
	}


	//
	// Get total number of dequeued contacts for CSQ
	//
	public Integer numDequeuedContacts(String esdName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(43, esdName);

		if (obj == null)
			return new Integer(-1);
		return new Integer(((Long) obj).intValue());
	}


	//
	// Get average duration of handled contacts for CSQ
	//
	public Integer avgTalkDuration(String esdName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(44, esdName);

		if (obj == null)
			return new Integer(-1);
		int dur = ((Long) obj).intValue();
		// Integer division truncates, so a stored 2999 gives 2 and anything under 1000 gives 0.
		// The other duration fields convert their values the same way.
		return new Integer(dur / 1000);
	}


	//
	// Get average duration of waiting contacts for CSQ
	//
	public Integer avgWaitDuration(String esdName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(46, esdName);

		if (obj == null)
			return new Integer(-1);
		int dur = ((Long) obj).intValue();
		return new Integer(dur / 1000);
	}


	//
	// Current longest call duration for CSQ
	//
	public Integer longestTalkDuration(String esdName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(45, esdName);

		if (obj == null)
			return new Integer(-1);
		int dur = ((Long) obj).intValue();
		return new Integer(dur / 1000);
	}


	//
	// Current longest waiting duration for CSQ
	//
	public Integer longestWaitDuration(String esdName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(47, esdName);

		if (obj == null)
			return new Integer(-1);
		int dur = ((Long) obj).intValue();
		return new Integer(dur / 1000);
	}


	//
	// Current longest current waiting duration
	//
	public Integer oldestContactInQueue(String esdName, Contact contact)
	{
		//
		// Refresh the longest currently waiting value before reading it
		//
		IAQRealTimeDataManager.instance().setEsdLongestCurrentlyWaiting(esdName, System.currentTimeMillis());
		Object obj = IAQRealTimeDataManager.instance().getCSQStat(40, esdName);

		if (obj == null)
			return new Integer(-1);
		// The refresh above receives the call-time clock, so each read of this field follows a
		// fresh refresh for this queue.
		int dur = ((Long) obj).intValue();
		return new Integer(dur / 1000);
	}


	//
	// Expected Wait Time, calculated for CSQ based on:
	//  (Queue Position * AvgCallHandlingTime) / Handling agents
	//
	public Integer expectedWaitTime(String esdName, Contact contact)
	{
		//
		// Attempt to get debug logging if available
		//
		Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();

		// The method calls positionInQueue directly and auto-unboxes the result, so a null contact
		// also ends up here as -1.
		Integer positionInQueue = positionInQueue(esdName, contact);
		int position = positionInQueue;
		if (position == -1)
		{
			Integer numWait = numWaitingContacts(esdName, contact);
			// When the contact has no known position, it is treated as joining behind everyone
			// waiting, e.g. 4 waiting gives position 5. If the waiting count is itself -1,
			// position becomes 0, and the result is 0 whenever the divisor is nonzero.
			position = numWait.intValue() + 1;
		}

		// The first three ids are the same stats read by numInSessionResources, numWorkResources
		// and numReservedResources. The fourth supplies avgHandling. Results come back in this
		// same order.
		Vector v = new Vector();
		v.add(new Integer(33));
		v.add(new Integer(36));
		v.add(new Integer(37));
		v.add(new Integer(50));
		Vector objs = IAQRealTimeDataManager.instance().getCSQStat(v, esdName);
		// If any one of the four stats is missing, the whole estimate is reported as -1 instead of
		// mixing partial data.
		if (objs == null || objs.contains(null))
			return new Integer(-1);
		// Elements 0 to 2 must be Integer, and element 3 must be Long.
		int numInSession = ((Integer)objs.elementAt(0)).intValue();
		int numWork = ((Integer) objs.elementAt(1)).intValue();
		int numReserved = ((Integer) objs.elementAt(2)).intValue();
		// Talking, work and reserved resources together form the divisor; ready and not-ready
		// resources are not counted.
		int total = numInSession + numWork + numReserved;
		int avgHandling = (int) ((Long) objs.elementAt(3)).intValue();

		int result = -1;

		//
		// Avoid dividing by zero; with no handling resources or no
		// handling time the value is not available.
		//
		if (total == 0 || avgHandling == 0)
		{
			result = -1;
		}

		else
		{
			// Integer arithmetic runs left to right. For example, position 3, avgHandling 120000
			// and total 4 give 360000/4 = 90000, then /1000 = 90.
			result = (position * avgHandling)/total/1000;
		}

		// The values are logged on every call, including the -1 case.
		rtdmLog.debug("EWT CSQ: " + esdName + " Position:" + position + " AvgCallHandlingTime:" + avgHandling + " IS Rsrcs:" + numInSession + " WorkRsrcs:" + numWork + " ReservedRsrcs:" + numReserved + " Total:" + total + " Result:" + result);

		return new Integer(result);
	}

	//
	// Returns the position in the queue with respect to the esd
	//
	public Integer positionInQueue(String esdName, Contact contact)
	{
		//
		// Get contact info
		//
		ICDChannel icdChannel = null;

		try
		{
			// The cast and the channel lookup run inside the try. Any exception, including the
			// NullPointerException from a null contact, leaves icdChannel null and yields -1.
			icdChannel = (ICDChannel) contact.getChannel(ICDChannel.class);
		}
		catch (Exception e)
		{
		}
		if (icdChannel == null)
			return new Integer(-1);

		CallContact icdContact = (CallContact) icdChannel.getICDContact();
		if (icdContact == null)
			return new Integer(-1);

		// Whatever the manager returns, including its own -1, is passed through unchanged.
		int positionInQueue = IAQRealTimeDataManager.instance().getContactPositionInQueue(esdName, icdContact);

		return new Integer(positionInQueue);
	}


	//
	// Returns the current wait duration of a given contact with respect to the esd
	//                    ** Note: this stat only covers contacts with an ICDChannel
	//                    ** and will return -1 if the contact is already handled
	//
	public Integer currentWaitDuration(String esdName, Contact contact)
	{
		// The clock is read once, before the lookups, and this single timestamp is used in the
		// final elapsed-time calculation.
		long currentTime = System.currentTimeMillis();

		//
		// Get contact info
		//
		ICDChannel icdChannel = null;

		try
		{
			icdChannel = (ICDChannel) contact.getChannel(ICDChannel.class);
		}
		catch (Exception e)
		{
		}
		if (icdChannel == null)
			return new Integer(-1);

		CallContact icdContact = (CallContact) icdChannel.getICDContact();
		if (icdContact == null)
			return new Integer(-1);

		//
		// Get the attached contactIAQStats object
		//
		int contactId = icdContact.getICDContactID();
		Hashtable contactIAQTable = IAQRealTimeDataManager.instance().getContactIAQTable();
		// The stats table is keyed by the ICD contact id boxed as an Integer, not by the Contact
		// object.
		ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));

	  	//
	  	// If there's no stat object, return Not Available
	  	//
		if (cIAQStats == null)
			return new Integer(-1);

		//
		// Is the contact currently handled anywhere
		// If isHandled == true, contact is not waiting
	  	//
		if (cIAQStats.getIsHandled() == true)
			return new Integer(-1);

		//
		// Get the attached esdContacted object
		//
		int esdId = IAQRealTimeDataManager.instance().getEsdId(esdName);
		// A queue name unknown to the manager gives -1, the same as the other "not available"
		// cases.
		if (esdId == -1)
			return new Integer(-1);
		// From here on the result is 0, not -1. The contact is known and not handled, but has no
		// record at this queue or is no longer queued there.
		EsdContacted esdContacted = cIAQStats.getContactedEsd(esdId);

	  	//
	  	// If there's no esd record, wait duration is 0 for this esd
	  	//
		if (esdContacted == null)
			return new Integer(0);

		//
		// If contact is no longer queued at this esd, wait duration is 0
		//
		if (esdContacted.getIsQueued() != true)
			return new Integer(0);

		//
		// Calculate and return the wait duration
		//
		int waitDuration = (int) ((esdContacted.getTimeWaiting()) + (currentTime - esdContacted.getLastTimeWaited()));
		// The value is the time already accumulated plus the time since the last wait started. For
		// example, 20000 accumulated plus 5000 elapsed gives 25000, which is returned as 25.
		return new Integer(waitDuration/1000);
	}

}
