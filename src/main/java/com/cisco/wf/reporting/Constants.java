package com.cisco.wf.reporting;

/**
 * This interface holds all constants used in this subsystem.
 * 
 */
public interface Constants
{ 
    public static final String ENGINE_CONFIG_FILE = "wfengine.properties";
    
    /**
     * These keys share the com.cisco.wf.rtsnapshot prefix. WB_OVERALL_INFO_TABLE maps to the key
     * ending SUMMARY_INFO_TABLE, so search by key text, not constant name.
     */
    public static final String WB_DATAWRITING_STATUS    = "com.cisco.wf.rtsnapshot.DATAWRITING_STATUS";
    public static final String WB_DATAWRITING_INTERVAL  = "com.cisco.wf.rtsnapshot.DATAWRITING_INTERVAL";
    public static final String WB_CSQ_INFO_TABLE        = "com.cisco.wf.rtsnapshot.CSQ_INFO_TABLE";
    public static final String WB_OVERALL_INFO_TABLE    = "com.cisco.wf.rtsnapshot.SUMMARY_INFO_TABLE";
    
    // Property file for MIVR
    public static final String APP_MIVR_PROP_FILE = "application.MIVR.properties";
    
    public static final String WAITING_CONTACT = "WAITING_CONTACT";
    public static final String APPFW_CONTACT = "APPFW_CONTACT";
    //
    // The following constants are used for wrapup codes processing
    //
    public static final String WRAPUP_SEPARATOR = ",";

    //
    // State codes
    //
    public static final int CLEARED = 0;
    /**
     * Each state code must keep its own distinct value from 0 to 4.
     */
    public static final int ACTIVE = 1;
    public static final int BEING_CLEARED = 2;
    public static final int NOT_CLEARED = 3;
    public static final int NOT_MASTER = 4;
}
