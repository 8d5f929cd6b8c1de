/*
 * Gathers the shared literal values of the real-time reporting subsystem: tracing facility names,
 * configuration property keys and their allowed values, fully qualified class names, report labels
 * and column headers, report-type names and integer status codes. Implementing classes use these
 * names unqualified, as MIVR_SS_RTR, ConfigProperties and DefaultProperties do.
 */
package com.cisco.wf.subsystems.corereporting;

/**
 * This interface contains constants for the Real-Time Reporting
 * Subsystem (mivr.ss.rtr).
 *
 * All implementing classes inherit all constants.  The constants
 * in this interface are public, static final and non-derivable.
 * (In other words, all the subclasses must consume them AS IS.)
 *
 */
public interface Constants
{

    //-------------------------------------------------------------------------
    // Constants Related to Tracing (tracelevel, tracelocation, etc.)
    //-------------------------------------------------------------------------
    /**
     * The facility name for tracing by the RTR subsystem, "MIVR".
     */
    public static final String TRACE_FACILITY_NAME = "MIVR";

    /**
     * The sub-facility name for tracing by the RTR subsystem, "SS_RTR".
     */
    public static final String TRACE_SUB_FACILITY_NAME = "SS_RTR";

    //-------------------------------------------------------------------------
    // Constants Related to Real-Time Reporting Subsystem properties.
    //-------------------------------------------------------------------------

   
    public static final int KEEP_ALIVE_TIME = 60000;
    public static final int WORKER_NUMBER = 9;    

    /**
     * Property key whose default value, a report cache directory, is supplied by
     * DefaultProperties. The key is the full package name plus a suffix, so it differs from short
     * keys such as report_type.
     */
    public static final String CASH_REPORT_TO_DISK_LOCATION = "com.cisco.wf.subsystems.corereporting.CashReportToDiskLocation";
    /**
     * Property key that DefaultProperties sets to REPORT_TYPES_ACTIVE by default. REPORT_TYPES_ALL
     * is the only other value declared for it here.
     */
    public static final String REPORT_TYPE =  "report_type"; 
    public static final String REPORT_TYPES_ACTIVE =  "active"; 
    public static final String REPORT_TYPES_ALL =  "all"; 
    
  /**
   * Class names are kept as plain strings, so this interface has no compile-time dependency on
   * those classes, and a rename of any of them must be copied here by hand.
   */
  public static final String APPLICATION_CLASS = "com.cisco.app.Application";
    public static final String APPLICATION_TASK_CLASS = 
	  "com.cisco.app.ApplicationTask"; 
    public static final String CONTACT_CLASS = "com.cisco.contact.Contact";
    public static final String CALL_CONTACT_CLASS = 
	  "com.cisco.call.CallContact";
    public static final String SESSION_CLASS = "com.cisco.session.Session";

    /**
     * Several labels share the same text: both durations are "Duration" and both start times are
     * "Start Time". They therefore cannot serve as distinct keys in one table.
     */
    public static final String APP_NAME_STRING = "Application";
    public static final String APP_TASK_TIME = "Start Time";
    public static final String APP_TASK_DURATION = "Duration";
    public static final String CONTACT_DURATION = "Duration";
    public static final String CONTACT_TIME = "Start Time";
    public static final String CONTACT_STATE = "State";
    public static final String CONTACT_INBOUND = "Inbound";
    public static final String SESSION_TIME = "Creation Time";
    public static final String TASK_STRING = "Task";
    public static final String SESSION_ID_STRING = "Session";    


    public static final String strAppName = "Application Name";
    public static final String strRunning = "Running";
    public static final String strTotal = "Total"; 
    public static final String strCompleted = "Completed";
    
    public static final String APP_TASKS_RT = "Application Tasks"; 
    public static final String CONTACTS_RT  = "Contacts";
    public static final String SESSIONS_RT = "Sessions";
    
    public static final String APPLICATIONS = "Applications";
    public static final String DETAIL_INFO = "Detailed Info";
    public static final String APP_TASKS_SUMMARY  = "Application Tasks Summary";
    public static final String APPLICATIONS_SUMMARY = "Applications Summary";
    public static final String CONTACTS_SUMMARY = "Contacts Summary";

    /**
     * A single pipe character. Passed to String.split it would be read as regex alternation, so it
     * must be quoted there.
     */
    public static final String valueSeparator = "|";
    public static final String strConnected = "Connected";
    public static final String strAborted = "Aborted";
    public static final String strTerminated = "Terminated";
    public static final String strRejected = "Rejected";
    public static final String strInbound = "Inbound";
    public static final String strHandled = "Handled";
    public static final String strInitiated = "Initiated";
    public static final String strActive = "Active";
    public static final String strOutbound = "Outbound";
    public static final String strAbandoned = "Abandoned";
    public static final String strBlank = "";
    public static final String strLocal = "Local";
    public static final String strRemote = "Remote";

   
    public static final String APP_TASKS_BY_APP_NAME = "Application Tasks By Application Name";
    public static final String CONTACTS_BY_APP_TASK_ID = "Contacts By Application Task ID";
    public static final String CONTACTS_BY_SESSION_ID = "Contacts By Session ID";
    public static final String UNKNOWN = "Unknown";

    /**
     * Five distinct codes from 0 to 4. Anything that stores or compares them depends on these
     * exact numbers, so none may be reused or renumbered.
     */
    public static final int CLEARED = 0;
    public static final int ACTIVE = 1;
    public static final int BEING_CLEARED = 2;
    public static final int NOT_CLEARED = 3;
    public static final int NOT_MASTER = 4;
}
