/*
 * Exposes real-time campaign statistics as named report fields for the ReportingObject framework,
 * with one row per campaign name. The constructor adds each field label to fieldNames. Through
 * reflection, it also maps the same label to a getter that takes the campaign name and a Contact.
 * Each getter asks IAQRealTimeDataManager for one statistic by numeric key and turns the raw
 * object into the reported value: a count, a status string or a duration in seconds. A statistic
 * the manager does not return is reported as -1, or as Stopped for the status.
 */
package com.cisco.wf.reporting;

import com.cisco.contact.Contact;
import com.cisco.wfframework.obj.ReportingObject;

public class CampaignICDReportingObject extends ReportingObject {
	
	public static final String CAMPAIGN_NAME = "Campaign Name";
	
	/**
	 * Status values the report can show; getCampaignStatus falls back to CAMPAIGN_STATUS_STOPPED
	 * when no status statistic exists, and otherwise reports whatever string the stored object
	 * gives.
	 */
	public static final String CAMPAIGN_STATUS = "Status";
	public static final String CAMPAIGN_STATUS_RUNNING = "Running";
	public static final String CAMPAIGN_STATUS_STOPPED = "Stopped";
	public static final String CAMPAIGN_STATUS_UNKNOWN = "Unknown";

	/**
	 * Each label below is both a report field name and the key into fieldToMethodMapping, so
	 * changing one string renames the field in both places at once.
	 */
	public static final String CONTACTS_PREVIEWED = "Preview"; 
	public static final String CONTACTS_CONNECTED = "Connected";
	public static final String CONTACTS_ACTIVE = "Active";
	public static final String CONTACTS_TIMEDOUT = "Timed-Out";
	public static final String CONTACTS_OFFERED = "Offered";
	public static final String CONTACTS_ACCEPTED = "Accepted";
	public static final String CONTACTS_REJECTED = "Rejected";
	public static final String CONTACTS_CLOSED = "Closed";
	public static final String VOICE_CALLS = "Voice";
	public static final String ANSWERING_MACHINE = "Answering Machine";
	public static final String INVALID_NUMBER = "Invalid Number";
	public static final String REQUESTED_CALLBACK = "Requested Callback";
	public static final String AVG_TALK_DURATION = "Avg Talk Duration"; 
	public static final String LONGEST_TALK_DURATION = "Longest Talk Duration";

	public CampaignICDReportingObject() {
		super();
		
		// Labels are appended in this order; every label added here also gets a getter mapped
		// under the same constant in the try block below.
		fieldNames.addElement(CAMPAIGN_STATUS);
		fieldNames.addElement(CONTACTS_PREVIEWED);
		fieldNames.addElement(CONTACTS_CONNECTED);
		fieldNames.addElement(CONTACTS_ACTIVE);
		fieldNames.addElement(CONTACTS_TIMEDOUT);
		fieldNames.addElement(CONTACTS_OFFERED);
		fieldNames.addElement(CONTACTS_ACCEPTED);
		fieldNames.addElement(CONTACTS_REJECTED);
		fieldNames.addElement(CONTACTS_CLOSED);
		fieldNames.addElement(VOICE_CALLS);
		fieldNames.addElement(ANSWERING_MACHINE);
		fieldNames.addElement(INVALID_NUMBER);
		fieldNames.addElement(REQUESTED_CALLBACK);
		fieldNames.addElement(AVG_TALK_DURATION);
		fieldNames.addElement(LONGEST_TALK_DURATION);
		
		// Each getter is found by exact name and by the parameter types (row identifier class,
		// Contact), so a renamed getter or a changed signature raises NoSuchMethodException. All
		// puts share one try, so a failure stops the remaining mappings while the earlier ones
		// stay registered. The constructor still returns normally because both exceptions are
		// caught and dropped.
		try {
			// getRowIdentifierType() is called from the constructor, so the class name it returns
			// at that point decides the first parameter type looked up for every getter.
			fieldToMethodMapping.put(CAMPAIGN_STATUS, getClass().getDeclaredMethod("getCampaignStatus", new Class[] {Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
			fieldToMethodMapping.put(CONTACTS_PREVIEWED, getClass().getDeclaredMethod("getNumPreviewedContacts", new Class[] {Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
			fieldToMethodMapping.put(CONTACTS_CONNECTED, getClass().getDeclaredMethod("getNumConnectedContacts", new Class[] {Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
			fieldToMethodMapping.put(CONTACTS_ACTIVE, getClass().getDeclaredMethod("getNumActiveContacts", new Class[] {Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
			fieldToMethodMapping.put(CONTACTS_TIMEDOUT, getClass().getDeclaredMethod("getNumTimedOutContacts", new Class[] {Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
			fieldToMethodMapping.put(CONTACTS_OFFERED, getClass().getDeclaredMethod("getNumOfferedContacts", new Class[] {Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
			fieldToMethodMapping.put(CONTACTS_ACCEPTED, getClass().getDeclaredMethod("getNumAcceptedContacts", new Class[] {Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
			fieldToMethodMapping.put(CONTACTS_REJECTED, getClass().getDeclaredMethod("getNumRejectedContacts", new Class[] {Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
			fieldToMethodMapping.put(CONTACTS_CLOSED, getClass().getDeclaredMethod("getNumClosedContacts", new Class[] {Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
			fieldToMethodMapping.put(VOICE_CALLS, getClass().getDeclaredMethod("getNumVoiceCalls", new Class[] {Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
			fieldToMethodMapping.put(ANSWERING_MACHINE, getClass().getDeclaredMethod("getNumAnsweringMachine", new Class[] {Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
			fieldToMethodMapping.put(INVALID_NUMBER, getClass().getDeclaredMethod("getNumInvalidNumber", new Class[] {Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
			fieldToMethodMapping.put(REQUESTED_CALLBACK, getClass().getDeclaredMethod("getNumRequestedCallback", new Class[] {Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
			fieldToMethodMapping.put(AVG_TALK_DURATION, getClass().getDeclaredMethod("getAvgTalkDuration", new Class[] {Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
			fieldToMethodMapping.put(LONGEST_TALK_DURATION, getClass().getDeclaredMethod("getLongestTalkDuration", new Class[] {Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")}));
		}
		catch (ClassNotFoundException cnfe) {
		}
		catch (NoSuchMethodException nsmne) {
		}
	}
	
	/**
	 * Rows are keyed by an identifier, which each getter receives as its campaignName argument.
	 */
	public boolean hasRowIdentifier() {
		return true;
	}
	
	/**
	 * Fully qualified name loaded with Class.forName in the constructor; it must name the first
	 * parameter type of every mapped getter, which is String here.
	 */
	public String getRowIdentifierType() {
		return "java.lang.String";
	}
	
	/**
	 * Pattern shared by the count getters: read one statistic for the campaign, return -1 when the
	 * manager has none, else narrow the stored Long to int.
	 */
	public Integer getNumActiveContacts(String campaignName, Contact contactIdentifier) {
		// get the value from IAQRealTimeDataManager
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(101, campaignName);
		if (obj == null) 
			return new Integer(-1);

		// The stored object must be a Long or the cast throws ClassCastException; intValue keeps
		// only the low 32 bits, so a count above Integer.MAX_VALUE would wrap negative.
		return new Integer((int)((Long)obj).intValue());
	}
	
	/**
	 * Same lookup pattern as getNumActiveContacts, with its own statistic key.
	 */
	public Integer getNumTimedOutContacts(String campaignName, Contact contactIdentifier) {
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(114, campaignName);
		if (obj == null) 
			return new Integer(-1);

		return new Integer((int)((Long)obj).intValue());
	}
	
	/**
	 * Status is passed through as text rather than checked against the CAMPAIGN_STATUS_*
	 * constants, so any string the manager stores is reported as is.
	 */
	public String getCampaignStatus(String campaignName, Contact contactIdentifier) {
		//Get the value from IAQRealTimeDataManager
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(115, campaignName);
		// No status statistic means the campaign is reported as Stopped rather than -1, since this
		// field is a String.
		if (obj == null) 
			return CAMPAIGN_STATUS_STOPPED;
		else {
			return obj.toString();
		}
	}	
	
	/**
	 * Each count getter differs only in the statistic key it passes; the pairing of key to label
	 * lives in these getters, not in the constructor.
	 */
	public Integer getNumPreviewedContacts(String campaignName, Contact contactIdentifier) {
		//Get the value from IAQRealTimeDataManager
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(102, campaignName);
		if (obj == null) 
			return new Integer(-1);
	
		return new Integer((int)((Long)obj).intValue());
	}	
	
	public Integer getNumConnectedContacts(String campaignName, Contact contactIdentifier) {
		//Get the value from IAQRealTimeDataManager
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(103, campaignName);
		if (obj == null) 
			return new Integer(-1);
	
		return new Integer((int)((Long)obj).intValue());
	}		
	
	public Integer getNumOfferedContacts(String campaignName, Contact contactIdentifier) {
		//Get the value from IAQRealTimeDataManager
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(104, campaignName);
		if (obj == null) 
			return new Integer(-1);
	
		return new Integer((int)((Long)obj).intValue());
	}		
	
	public Integer getNumAcceptedContacts(String campaignName, Contact contactIdentifier) {
		//Get the value from IAQRealTimeDataManager
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(105, campaignName);
		if (obj == null) 
			return new Integer(-1);
	
		return new Integer((int)((Long)obj).intValue());
	}		

	public Integer getNumRequestedCallback(String campaignName, Contact contactIdentifier) {
		//Get the value from IAQRealTimeDataManager
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(106, campaignName);
		if (obj == null) 
			return new Integer(-1);
	
		return new Integer((int)((Long)obj).intValue());
	}		
	
	public Integer getNumVoiceCalls(String campaignName, Contact contactIdentifier) {
		//Get the value from IAQRealTimeDataManager
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(107, campaignName);
		if (obj == null) 
			return new Integer(-1);
	
		return new Integer((int)((Long)obj).intValue());
	}		
	
	public Integer getNumAnsweringMachine(String campaignName, Contact contactIdentifier) {
		//Get the value from IAQRealTimeDataManager
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(112, campaignName);
		if (obj == null) 
			return new Integer(-1);
	
		return new Integer((int)((Long)obj).intValue());
	}		

	public Integer getNumInvalidNumber(String campaignName, Contact contactIdentifier) {
		//Get the value from IAQRealTimeDataManager
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(113, campaignName);
		if (obj == null) 
			return new Integer(-1);
	
		return new Integer((int)((Long)obj).intValue());
	}		
	
	public Integer getNumRejectedContacts(String campaignName, Contact contactIdentifier) {
		//Get the value from IAQRealTimeDataManager
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(109, campaignName);
		if (obj == null) 
			return new Integer(-1);
	
		return new Integer((int)((Long)obj).intValue());
	}	
	
	public Integer getNumClosedContacts(String campaignName, Contact contactIdentifier) {
		//Get the value from IAQRealTimeDataManager
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(108, campaignName);
		if (obj == null) 
			return new Integer(-1);
	
		return new Integer((int)((Long)obj).intValue());
	}	

	/**
	 * Duration getters return -1 before dividing, so the sentinel stays -1 instead of becoming 0.
	 */
	public Integer getAvgTalkDuration(String campaignName, Contact contactIdentifier) {
		//Get the value from IAQRealTimeDataManager
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(110, campaignName);
		if (obj == null) 
			return new Integer(-1);

		// stored in milliseconds, reported in seconds
		int dur = (int)((Long)obj).intValue();
		// Integer division truncates: a stored 12999 ms is reported as 12 s, and anything under
		// 1000 ms as 0.
		return new Integer((int)(dur/1000));
	}	

	public Integer getLongestTalkDuration(String campaignName, Contact contactIdentifier) {
		//Get the value from IAQRealTimeDataManager
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(111, campaignName);
		if (obj == null) 
			return new Integer(-1);

		// stored in milliseconds, reported in seconds
		int dur = (int)((Long)obj).intValue();
		// Same truncation as getAvgTalkDuration, e.g. 61500 ms becomes 61 s.
		return new Integer((int)(dur/1000));
	}	

}
