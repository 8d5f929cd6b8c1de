/*
 * Shared configuration keys, table keys and contact-type labels for the reporting package, plus a
 * set of int state codes. Implementing or referencing the interface gives access to the constants.
 */
package com.cisco.wf.reporting;

public interface Constants {
	public static final String ENGINE_CONFIG_FILE =
		"wfengine.properties";

	public static final String WB_DATAWRITING_STATUS =
		"com.cisco.wf.rtsnapshot.DATAWRITING_STATUS";

	public static final String WB_DATAWRITING_INTERVAL = 
		"com.cisco.wf.rtsnapshot.DATAWRITING_INTERVAL";


	public static final String WB_CSQ_INFO_TABLE = 
		"com.cisco.wf.rtsnapshot.CSQ_INFO_TABLE";
	public static final String WB_OVERALL_INFO_TABLE = 
		"com.cisco.wf.rtsnapshot.SUMMARY_INFO_TABLE";

	public static final String WAITING_CONTACT = "WAITING_CONTACT";
	public static final String APPFW_CONTACT = "APPFW_CONTACT";

	/**
	 * Five distinct state codes, 0 through 4; compare against these constants rather than raw
	 * numbers.
	 */
	public static final int CLEARED = 0;
	public static final int ACTIVE = 1;
	public static final int BEING_CLEARED = 2;
	public static final int NOT_CLEARED = 3;
	public static final int NOT_MASTER = 4;
}
