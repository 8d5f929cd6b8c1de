/*
 * Declares the string keys for log messages in the rmcm package as constants, with no state or
 * methods and so no order of calls. Every value is spelled exactly like its field name, so a key
 * seen in log output can be traced back by searching for the same identifier. Because the
 * interface extends LogMnemonics, a class that implements it can use these keys and the inherited
 * ones without qualifying them.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.LogMnemonics;

/**
 * This interface defines any mnemonics used within logging statements
 * of this package.
 */
public interface Mnemonics extends LogMnemonics {
    /**
     * Interface fields are implicitly public, static and final, so these modifiers only restate
     * that. Changing a string value changes the key text that appears in the log, while renaming a
     * field on its own does not.
     */
    static final String ERROR_CONFIGURING_WF = "ERROR_CONFIGURING_WF";
    static final String ERROR_INVOKING_WF = "ERROR_INVOKING_WF";
    static final String UNABLE_LOAD_WF = "UNABLE_LOAD_WF";
    static final String LOGIN_FAILED = "LOGIN_FAILED";
    static final String GET_IAQ_EXTN_FAILED = "GET_IAQ_EXTN_FAILED";
    static final String LOGOFF_FAILED = "LOGOFF_FAILED";
    /**
     * The RESOURCE_ keys describe separate device or line conditions, one key each, so a log line
     * shows which condition applied.
     */
    static final String RESOURCE_DEVICE_OFF = "RESOURCE_DEVICE_OFF";
    static final String RESOURCE_DEVICE_RESTRICTED = "RESOURCE_DEVICE_RESTRICTED";
    static final String RESOURCE_LINE_RESTRICTED = "RESOURCE_LINE_RESTRICTED";
    static final String RESOURCE_DEVICE_BUSY = "RESOURCE_DEVICE_BUSY";
    static final String RESOURCE_STATE_CHANGE_FAILED = "RESOURCE_STATE_CHANGE_FAILED";
    static final String INVALID_STATE_TRANSITION = "INVALID_STATE_TRANSITION";
    static final String UNABLE_INITIALIZE = "UNABLE_INITIALIZE";
    static final String INTERRUPTED = "INTERRUPTED";
    static final String ENCOUNTERS_THROWABLE = "ENCOUNTERS_THROWABLE";
    static final String ACTION_ON_RESOURCE_IN_ESD = "ACTION_ON_RESOURCE_IN_ESD";
    static final String REORDERING_ARL = "REORDERING_ARL";
    /**
     * From here down to the ROUTEPOINT pair, each ACTION_ON_ key has a _FAILED twin with the same
     * prefix, so success and failure for one target differ only by the suffix.
     */
    static final String ACTION_ON_ESD = "ACTION_ON_ESD";
    static final String ACTION_ON_ESD_FAILED = "ACTION_ON_ESD_FAILED";

    static final String ACTION_ON_RESOURCE = "ACTION_ON_RESOURCE";
    static final String ACTION_ON_RESOURCE_FAILED = "ACTION_ON_RESOURCE_FAILED";

    static final String ACTION_ON_RESOURCES = "ACTION_ON_RESOURCES";
    static final String ACTION_ON_RESOURCES_FAILED = "ACTION_ON_RESOURCES_FAILED";

    static final String ACTION_ON_RMON_SUPERVISOR = "ACTION_ON_RMON_SUPERVISOR";
    static final String ACTION_ON_RMON_SUPERVISOR_FAILED = "ACTION_ON_RMON_SUPERVISOR_FAILED";

     static final String ACTION_ON_TEAM = "ACTION_ON_TEAM";
     static final String ACTION_ON_TEAM_FAILED = "ACTION_ON_TEAM_FAILED";

     static final String ACTION_ON_APPLICATION = "ACTION_ON_APPLICATION";
     static final String ACTION_ON_APPLICATION_FAILED = "ACTION_ON_APPLICATION_FAILED";

     static final String ACTION_ON_CTIPORTGROUP = "ACTION_ON_CTIPORTGROUP";
     static final String ACTION_ON_CTIPORTGROUP_FAILED = "ACTION_ON_CTIPORTGROUP_FAILED";

     static final String ACTION_ON_ROUTEPOINT = "ACTION_ON_ROUTEPOINT";
     static final String ACTION_ON_ROUTEPOINT_FAILED = "ACTION_ON_ROUTEPOINT_FAILED";

    /**
     * Each key pairs 1:1 with its twin; keep the same prefix and suffix when adding a new pair so
     * the logs stay consistent.
     */
    static final String ERROR_ALLOCATING_RESOURCE = "ERROR_ALLOCATING_RESOURCE";
    static final String RIMGR_METHOD_INVOC_ERROR = "RIMGR_METHOD_INVOC_ERROR";

    /**
     * Keys for getting, replacing and cleaning up a JTAPI provider or peer.
     */
    static final String UNABLE_GET_JTAPI_PEER = "UNABLE_GET_JTAPI_PEER";
    static final String PROBLEM_INIT_JTAPI_PROVIDER = "PROBLEM_INIT_JTAPI_PROVIDER";
    static final String TRYING_GET_JTAPI_PROVIDER = "TRYING_GET_JTAPI_PROVIDER";
    static final String METHOD_INTERRUPTED_BY_EXCEPTION = "METHOD_INTERRUPTED_BY_EXCEPTION";
    static final String CLEANING_UP_PROVIDER = "CLEANING_UP_PROVIDER";
    static final String GOT_NEW_JTAPI_PROVIDER = "GOT_NEW_JTAPI_PROVIDER";
    static final String UNABLE_GET_JTAPI_PROVIDER = "UNABLE_GET_JTAPI_PROVIDER";

    static final String COULD_NOT_REINIT_RMCM_SS = "COULD_NOT_REINIT_RMCM_SS";

    /**
     * Each configuration source has its own load-failure key, so the log shows which source could
     * not be loaded.
     */
    static final String UNABLE_LOAD_JTAPI_CONFIG = "UNABLE_LOAD_JTAPI_CONFIG";
    static final String UNABLE_LOAD_CME_CONFIG = "UNABLE_LOAD_CME_CONFIG";
    static final String UNABLE_LOAD_SIP_CONFIG = "UNABLE_LOAD_SIP_CONFIG";
    static final String UNABLE_LOAD_JASMIN_CONFIG = "UNABLE_LOAD_JASMIN_CONFIG";
    
    static final String ESD_CONFIG_INFO = "ESD_CONFIG_INFO";
    static final String RESOURCE_CONFIG_INFO = "RESOURCE_CONFIG_INFO";

    /**
     * The "does not exist" keys keep resource and ESD failures apart, as listed.
     */
    static final String ESD_DOES_NOT_EXIST = "ESD_DOES_NOT_EXIST";
    static final String RESOURCE_DOES_NOT_EXIST = "RESOURCE_DOES_NOT_EXIST";
    static final String GET_CISCO_CALLS_AT_AGENT_FAILED = "GET_CISCO_CALLS_AT_AGENT_FAILED";
    static final String DROP_CALL_FAILED = "DROP_CALL_FAILED";

    /**
     * Keys for exceptions caught at runtime, one key per exception kind, plus the generic
     * CAUGHT_EXCEPTION.
     */
    static final String CONTACT_INACTIVE_EXCEPTION = "CONTACT_INACTIVE_EXCEPTION";
    static final String DUPLICATE_CHANNEL_EXCEPTION = "DUPLICATE_CHANNEL_EXCEPTION";
    static final String CAUGHT_EXCEPTION = "CAUGHT_EXCEPTION";
    static final String ILLEGAL_SESSION_STATE_EXCEPTION = "ILLEGAL_SESSION_STATE_EXCEPTION";
    static final String ILLEGAL_CONTACT_STATE_EXCEPTION = "ILLEGAL_CONTACT_STATE_EXCEPTION";
    static final String INTERRUPT_APP_TASK_FAILED = "INTERRUPT_APP_TASK_FAILED";
    static final String INCOMPATIBLE_SESSION_EXCEPTION = "INCOMPATIBLE_SESSION_EXCEPTION";
    static final String CLEANUP_STUCK_CONTACT = "CLEANUP_STUCK_CONTACT";
    static final String INVALID_PARAMETER = "INVALID_PARAMETER";

    /**
     * The DOES_NOT_ALLOWED wording is kept exactly in both the names and the values; altering the
     * values changes the logged text.
     */
    static final String RESOURCE_EXTN_DOES_NOT_EXIST = "RESOURCE_EXTN_DOES_NOT_EXIST";
    static final String CSQ_NAME_DOES_NOT_EXIST = "CSQ_NAME_DOES_NOT_EXIST";
    static final String RESOURCE_EXTN_DOES_NOT_ALLOWED = "RESOURCE_EXTN_DOES_NOT_ALLOWED";
    static final String CSQ_NAME_DOES_NOT_ALLOWED = "CSQ_NAME_DOES_NOT_ALLOWED";

    static final String FAIL_TO_SET_RMON_STATUS = "FAIL_TO_SET_RMON_STATUS";

    /**
     * Keys for monitoring start and stop failures, and for an unavailable server object.
     */
    static final String VOIP_MONITOR_SERVER_OBJ_UNAVAILABLE = "VOIP_MONITOR_SERVER_OBJ_UNAVAILABLE";
    static final String UNABLE_TO_START_MONITORING = "UNABLE_TO_START_MONITORING";
    static final String UNABLE_TO_STOP_MONITORING = "UNABLE_TO_STOP_MONITORING";

    static final String UNEXPECTED_MSG = "UNEXPECTED_MSG";
    /**
     * The CMM_ keys list modifiers as final static, which means the same in Java as static final.
     */
    final static String CMM_INIT = "CMM_INIT";
    final static String CMM_DESTROY = "CMM_DESTROY";
    final static String CMM_START_ACTIVE = "CMM_START_ACTIVE";
    final static String CMM_START_STANDBY = "CMM_START_STANDBY";
    final static String CMM_GOING_ACTIVE = "CMM_GOING_ACTIVE";
    final static String CMM_GOING_STANDBY = "CMM_GOING_STANDBY";

    /**
     * Keys for reports that a setting was modified. TCP_PORT_MODIFIED has its own failure key, and
     * the separator has MODIFY_SEPARATOR_FAILED.
     */
    final static String UNAVAILABLE_RNA_FLAG_MODIFIED = "UNAVAILABLE_RNA_FLAG_MODIFIED";
    final static String TCP_PORT_MODIFIED = "TCP_PORT_MODIFIED";
    final static String CTI_SERVER_INIT_FAILED_AFTER_UPDATING_TCP_PORT = "CTI_SERVER_INIT_FAILED_AFTER_UPDATING_TCP_PORT";
    final static String SEPARATOR_MODIFIED = "SEPARATOR_MODIFIED";
    final static String MODIFY_SEPARATOR_FAILED = "MODIFY_SEPARATOR_FAILED";

    static final String UNABLE_TO_GET_USER = "UNABLE_TO_GET_USER";
    static final String UNABLE_GET_PROVIDER = "UNABLE_GET_PROVIDER";

    /**
     * Nothing here enumerates the keys, so adding one needs only a new constant.
     */
    final static String CONTACT_CLEARED = "CONTACT_CLEARED";


}
