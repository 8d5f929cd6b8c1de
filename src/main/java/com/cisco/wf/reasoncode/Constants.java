/*
 * Shared values for the reason-code package: the trace subfacility, the property file and keys
 * that supply sync retry settings with their fallbacks, the alert text, and category and
 * agent-state strings.
 */
package com.cisco.wf.reasoncode;

public interface Constants {

    // trace subfacility
    public static final String TRACE_SUB_FACILITY_NAME = "REST_CLIENT";
    
    public static final String PROPERTY_FILE = "application.MIVR.properties";
    public static final String REASONCODE_SYNC_RETRY_DELAY_KEY = "com.cisco.ccbu.uccx.engineconfig.reasoncode.REASONCODE_SYNC_RETRY_DELAY";
    public static final String REASONCODE_SYNC_MAX_RETRIES_KEY = "com.cisco.ccbu.uccx.engineconfig.reasoncode.REASONCODE_SYNC_MAX_RETRIES";
    
    /**
     * ReasonCodeController applies both defaults together when either property is missing or is
     * not an integer.
     */
    public static final int DEFAULT_REASONCODE_SYNC_RETRY_DELAY = 30;
    public static final int DEFAULT_REASONCODE_SYNC_MAX_RETRIES = 6;
    
    public static final String REASONCODE_SYNC_RETRY_MSG_DESC = "The sync of reason codes between Finesse and Unified CCX has failed. This has also reached the maximum number of retries allowed.";
    public static final String REASONCODE_SYNC_RETRY_RECOMMENDED_ACTION = "Ensure that Finesse and Unified CCX database services are active.";
    
    /**
     * Category values from the database; ReasonCodeCache checks for NOT_READY only, and the
     * AGENT_STATE strings below are the keys of its outer map.
     */
    public static final String REASON_CATEGORY_NOT_READY = "NOT_READY";
    public static final String REASON_CATEGORY_LOG_OUT = "LOGOUT";
    
    public static final String AGENT_STATE_NOT_READY = "Not Ready";
    public static final String AGENT_STATE_LOGOUT = "Logout";
}
