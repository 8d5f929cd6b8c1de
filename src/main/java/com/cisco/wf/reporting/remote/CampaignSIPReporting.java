/*
 * Holds the labels used for campaign statistics reporting: column headings, campaign status values
 * and campaign type values. It also tells its ReportingObject base that rows carry an identifier
 * typed as a String.
 */
package com.cisco.wf.reporting.remote;

import com.cisco.wfframework.obj.ReportingObject;

/**
 * CampaignSIPReporting defines the column names and values
 * used for campaign statistics reporting.
 */

public class CampaignSIPReporting extends ReportingObject
{
	public static final String CAMPAIGN_NAME = "Campaign Name";
	public static final String CAMPAIGN_STATUS = "Status";
	public static final String CAMPAIGN_STATUS_RUNNING = "Running";
	/**
	 * This value is the same string CampaignSIPStatsClient uses as its default campaignStatus.
	 */
	public static final String CAMPAIGN_STATUS_STOPPED = "Stopped";
	public static final String CAMPAIGN_STATUS_UNKNOWN  = "Unknown";
	public static final String VOICE_CALLS    = "Voice";
	public static final String ANSWERING_MACHINE = "Answering Machine";
	public static final String INVALID_NUMBER  = "Invalid Number";
	/**
	 * Progressive and Agent match the default dialerType and campaignType values in
	 * CampaignSIPStatsClient.
	 */
	public static final String PROGRESSIVE_CAMPAIGN = "Progressive";
	public static final String PREDICTIVE_CAMPAIGN  = "Predictive";
	public static final String IVR_CAMPAIGN  = "IVR";
	public static final String ICD_CAMPAIGN  = "Agent";
	public static final String FAX_MODEM  = "Fax/Modem";
	public static final String UNANSWERED	= "No Answer";
	public static final String ABANDONED	= "System Abandoned";
	public static final String ATTEMPTED	= "Attempted";
	public static final String BUSY	= "Busy";
	public static final String ACTIVE	= "Active";
	public static final String ABANDON_RATE = "Abandon Rate(in %)";
	public static final String DIALER_TYPE = "Campaign Type";
	public static final String FAILED = "Failed";
	public static final String CUSTOMER_ABANDONED = "Customer Abandoned";

	public String getRowIdentifierType()
	{
		// The type is given as a fully qualified class name string, the same type as the keys of
		// the table returned by getAllCampaignIVRStats.
		return "java.lang.String";
	}

	public boolean hasRowIdentifier()
	{
		return true;
	}
}
