/*
 * Reports live outbound-campaign statistics as a ReportingObject whose rows are keyed by a String
 * identifier, the campaign name. The constructor lists the reported columns in fieldNames and, by
 * reflection, binds each column name in fieldToMethodMapping to a getter that takes that
 * identifier and a Contact. Each getter reads one stat for the named campaign from the
 * IAQRealTimeDataManager singleton, keyed by an OBCampaignStats constant, and converts it to the
 * column's value. A missing stat yields -1 for numeric columns and the Stopped status for the
 * status column.
 */
package com.cisco.wf.reporting;

import com.cisco.contact.Contact;
import com.cisco.wf.reporting.entities.OBCampaignStats;
import com.cisco.wfframework.obj.ReportingObject;

public class CampaignICDReportingObject extends ReportingObject
{
	/**
	 * The constructor does not register this label in fieldNames or fieldToMethodMapping, so it is
	 * not one of the fifteen mapped columns.
	 */
	public static final String CAMPAIGN_NAME					= "Campaign Name";
	public static final String CAMPAIGN_STATUS					= "Status";
	public static final String CAMPAIGN_STATUS_RUNNING			= "Running";
	public static final String CAMPAIGN_STATUS_STOPPED			= "Stopped";
	public static final String CAMPAIGN_STATUS_UNKNOWN			= "Unknown";
	/**
	 * Each column label serves both as the fieldNames entry and as the key into
	 * fieldToMethodMapping, so changing a label changes both uses together.
	 */
	public static final String CONTACTS_PREVIEWED				= "Preview";
	public static final String CONTACTS_CONNECTED				= "Connected";
	public static final String CONTACTS_ACTIVE					= "Active";
	public static final String CONTACTS_TIMEDOUT				= "Timed-Out";
	public static final String CONTACTS_OFFERED					= "Offered";
	public static final String CONTACTS_ACCEPTED				= "Accepted";
	public static final String CONTACTS_REJECTED				= "Rejected";
	public static final String CONTACTS_CLOSED					= "Closed";
	public static final String VOICE_CALLS						= "Voice";
	public static final String ANSWERING_MACHINE				= "Answering Machine";
	public static final String INVALID_NUMBER					= "Invalid Number";
	public static final String REQUESTED_CALLBACK				= "Requested Callback";
	public static final String AVG_TALK_DURATION				= "Avg Talk Duration";
	public static final String LONGEST_TALK_DURATION			= "Longest Talk Duration";
	
	/**
	 * Every label added to fieldNames needs a matching fieldToMethodMapping entry below.
	 * fieldNames fixes the column order, and the map supplies the reflected getter for each
	 * column.
	 */
	public CampaignICDReportingObject()
	{
		// Data must be provided in this order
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

		try
		{
			// getDeclaredMethod searches only the runtime class itself, so these lookups succeed
			// only when this.getClass() is this class or a subclass that redeclares the getters.
			// The first parameter type comes from getRowIdentifierType, so each getter must take
			// that type first and a Contact second, or NoSuchMethodException is thrown.
			fieldToMethodMapping.put(CAMPAIGN_STATUS, this.getClass().getDeclaredMethod("getCampaignStatus", 
															Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(CONTACTS_PREVIEWED, this.getClass().getDeclaredMethod("getNumPreviewedContacts", 
															Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(CONTACTS_CONNECTED, this.getClass().getDeclaredMethod("getNumConnectedContacts", 
															Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(CONTACTS_ACTIVE, this.getClass().getDeclaredMethod("getNumActiveContacts", 
	                												Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(CONTACTS_TIMEDOUT, this.getClass().getDeclaredMethod("getNumTimedOutContacts", 
	                												Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(CONTACTS_OFFERED, this.getClass().getDeclaredMethod("getNumOfferedContacts", 
															Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(CONTACTS_ACCEPTED, this.getClass().getDeclaredMethod("getNumAcceptedContacts", 
															Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(CONTACTS_REJECTED, this.getClass().getDeclaredMethod("getNumRejectedContacts", 
                												Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(CONTACTS_CLOSED, this.getClass().getDeclaredMethod("getNumClosedContacts", 
			        												Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(VOICE_CALLS, this.getClass().getDeclaredMethod("getNumVoiceCalls", 
			        												Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(ANSWERING_MACHINE, this.getClass().getDeclaredMethod("getNumAnsweringMachine", 
			        												Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(INVALID_NUMBER, this.getClass().getDeclaredMethod("getNumInvalidNumber", 
			        												Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(REQUESTED_CALLBACK, this.getClass().getDeclaredMethod("getNumRequestedCallback", 
			        												Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(AVG_TALK_DURATION, this.getClass().getDeclaredMethod("getAvgTalkDuration", 
	                												Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
			fieldToMethodMapping.put(LONGEST_TALK_DURATION, this.getClass().getDeclaredMethod("getLongestTalkDuration", 
	                												Class.forName(getRowIdentifierType()), Class.forName("com.cisco.contact.Contact")));
		}
		catch (ClassNotFoundException e)
		{
		}
		catch (NoSuchMethodException e)
		{
		}
	}
	
	/**
	 * Returns true because every mapped getter receives a row identifier, the campaign name, as
	 * its first argument.
	 */
	public boolean hasRowIdentifier()
	{
		return true;
	}

	/**
	 * The constructor passes this name to Class.forName, so it must exactly match the first
	 * parameter type of every getter declared below.
	 */
	public String getRowIdentifierType()
	{
		return "java.lang.String";
	}
	
	/**
	 * The Contact argument is not read; it exists only to match the signature the constructor
	 * looks up. A present stat is cast to Long, so the manager must hold this stat as a Long, or a
	 * ClassCastException is thrown.
	 */
	public Integer getNumActiveContacts(String campaignName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(OBCampaignStats.NUM_ACTIVE_CONTACTS, campaignName);
		// -1 marks a stat the manager has no value for, which keeps it apart from a real count of
		// zero.
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	public Integer getNumTimedOutContacts(String campaignName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(OBCampaignStats.NUM_CONTACTS_TIMED_OUT, campaignName);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	/**
	 * Unlike the numeric getters, a missing status reports Stopped rather than -1. Any stored
	 * object is shown through its toString, so the value need not be one of the status constants.
	 */
	public String getCampaignStatus(String campaignName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(OBCampaignStats.CAMPAIGN_STATUS, campaignName);
		// A null stat, for example for a campaign name the manager does not know, falls back to
		// Stopped rather than Unknown.
		if (obj == null)
			return CAMPAIGN_STATUS_STOPPED;
		else	
		    return obj.toString();
	}
	
	public Integer getNumPreviewedContacts(String campaignName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(OBCampaignStats.NUM_CONTACTS_PREVIEWED, campaignName);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	public Integer getNumConnectedContacts(String campaignName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(OBCampaignStats.NUM_CONTACTS_CONNECTED, campaignName);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	public Integer getNumOfferedContacts(String campaignName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(OBCampaignStats.NUM_CONTACTS_OFFERED, campaignName);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}

	public Integer getNumAcceptedContacts(String campaignName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(OBCampaignStats.NUM_CONTACTS_ACCEPTED, campaignName);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}

	/**
	 * These getters are declared in a different order from fieldNames. The order does not matter,
	 * because the constructor binds each getter by name.
	 */
	public Integer getNumRequestedCallback(String campaignName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(OBCampaignStats.NUM_REQUESTED_CALLBACK, campaignName);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	/**
	 * The lookup follows the same pattern as the other counters, keyed by NUM_VOICE_CALLS: null
	 * gives -1, and otherwise the Long is narrowed to Integer.
	 */
	public Integer getNumVoiceCalls(String campaignName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(OBCampaignStats.NUM_VOICE_CALLS, campaignName);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}
	
	public Integer getNumAnsweringMachine(String campaignName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(OBCampaignStats.NUM_ANSWERING_MACHINE, campaignName);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}

	public Integer getNumInvalidNumber(String campaignName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(OBCampaignStats.NUM_INVALID_NUMBER, campaignName);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}

	public Integer getNumRejectedContacts(String campaignName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(OBCampaignStats.NUM_CONTACTS_REJECTED, campaignName);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}

	public Integer getNumClosedContacts(String campaignName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(OBCampaignStats.NUM_CONTACTS_CLOSED, campaignName);
		if (obj == null)
			return -1;
		else
			return ((Long) obj).intValue();
	}

	/**
	 * Returns the stored average divided by 1000 using integer division, which truncates toward
	 * zero. For example, a stored 95400 gives 95, and 999 gives 0.
	 */
	public Integer getAvgTalkDuration(String campaignName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(OBCampaignStats.AVG_TALK_DURATION, campaignName);
		// The -1 sentinel is returned as is and is not divided, so callers still see -1 for a
		// missing value.
		if (obj == null)
			return -1;
		else
		{
			// The Long is narrowed to int before dividing, so the division operates on the low 32
			// bits of the stored value.
			int dur = ((Long) obj).intValue();
			return dur / 1000;
		}
	}

	/**
	 * Uses the same conversion as getAvgTalkDuration, applied to the LONGEST_TALK_DURATION stat.
	 */
	public Integer getLongestTalkDuration(String campaignName, Contact contact)
	{
		Object obj = IAQRealTimeDataManager.instance().getCampaignStat(OBCampaignStats.LONGEST_TALK_DURATION, campaignName);
		if (obj == null)
			return -1;
		else
		{
			int dur = ((Long) obj).intValue();
			// For example, a stored 125000 becomes 125 and 125999 also becomes 125, because the
			// remainder is dropped.
			return dur / 1000;
		}
	}
}
