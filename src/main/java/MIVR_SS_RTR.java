/*
 * Defines the log catalog for the real-time reporting subsystem, where each entry pairs a mnemonic
 * with a severity, a message text and guidance for the operator. The constructor binds the catalog
 * to the facility and sub-facility names from Constants under the US locale, and getContents
 * supplies the entries. The four static LogParameter fields describe the extra details carried
 * only by the contact-cleared entry. That entry refers to them directly, and static initialization
 * has already set them by the time getContents can run.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.subsystems.corereporting.Constants;
import com.cisco.wf.subsystems.corereporting.Mnemonics;

import java.util.Locale;

/**
 * This is the Log Catalog for the Real-Time Reporting Subsystem in MIVR
 * (mivr.ss.rtr).
 */
public class MIVR_SS_RTR extends ListLogCatalog implements Constants, Mnemonics {

    //--------------------------------------------------------------------------
    // Parameters for Additional Log Details (Logs specific)
    //--------------------------------------------------------------------------
    public static final LogParameter ADMINISTRATOR_NAME =
        new LogParameter("administrator_name",
            "Administrator who cleared the contact",
            "String", "Administrator who cleared the contact");
       
    /**
     * Unlike the other three parameter keys, this key has a space and capitals, so code that
     * matches parameters by key must use exactly this spelling.
     */
    public static final LogParameter CONTACT_ID =
        new LogParameter("Contact ID",
            "ID of an RmCm Contact",
            "String", "ID of an RmCm Contact");
            
    public static final LogParameter METHOD_IN_WHICH_INVOKED =
        new LogParameter("method_in_which_invoked",
            "The name of the method that invoked another method",
            "String", "The name of the method that invoked another method");
       
    /**
     * Declared with type String, so the clear time is supplied as text rather than as a date
     * object.
     */
    public static final LogParameter CONTACT_CLEARED_TIME =
        new LogParameter("contact_cleared_time",
            "Time at which the contact clear was issued",
            "String", "Time at which the contact clear was issued");

    public MIVR_SS_RTR()
    {
        // Using TRACE_FACILITY_NAME and TRACE_SUB_FACILITY_NAME puts these entries under the same
        // facility pair the subsystem traces with, so changing either constant moves the whole
        // catalog. Locale.US declares the texts below as US English whatever the server's default
        // locale is.
        super(TRACE_FACILITY_NAME, TRACE_SUB_FACILITY_NAME, Locale.US);
    }

    /**
     * Builds a new array on each call, so a caller that alters the returned array does not change
     * what the next call returns.
     */
    protected LogDefinition[] getContents()
    {
        // The first six entries use literal mnemonics and the last three take theirs from
        // Mnemonics, so renaming one of those constants renames its log key. Every entry but the
        // last ends with an explanation text. CONTACT_CLEARED ends instead with a LogParameter
        // array, whose order (administrator, contact ID, invoking method, clear time) is the order
        // in which that log's details are declared.
        return new LogDefinition[] {
            //-------------------------------------------------------------------------
            // Logs for Real-Time Reporting Subsystem (mivr.ss.rtr).  
            //-------------------------------------------------------------------------
            new LogDefinition(
                /* mnemonic */     "SS_INITIALIZING",
                /* severity */     INFO,
                /* message */      "RTR subsystem initializing",
                /* description */  "No actions needed",
                /* explanation */  "The RTR subsystem is initializing" ),

            new LogDefinition(
                /* mnemonic */     "SS_IN_SERVICE",
                /* severity */     INFO,
                /* message */      "RTR subsystem IN_SERVICE",
                /* description */  "No actions needed",
                /* explanation */  "The RTR subsystem is in full service" ),

            new LogDefinition(
                /* mnemonic */     "SS_PARTIAL_SERVICE",
                /* severity */     ALERT,
                /* message */      "RTR subsystem is in PART_SERVICE",
                /* description */  "Verify and update the configuration",
                /* explanation */  "The RTR subsystem is in partial service"),

            new LogDefinition(
                /* mnemonic */     "SS_OUT_OF_SERVICE",
                /* severity */     ERROR,
                /* message */      "RTR subsystem is OUT_OF_SERVICE",
                /* description */  "Verify and update the configuration",
                /* explanation */  "RTR subsystem is either disabled or failed to be loaded"),

            new LogDefinition(
                /* mnemonic */     "SS_SHUTTING_DOWN",
                /* severity */     NOTIFY,
                /* message */      "RTR subsystem is SHUTTING_DOWN",
                /* description */  "No actions needed",
                /* explanation */  "The RTR subsystem is in the process of shutting down"),

             new LogDefinition(
                /* mnemonic */     "SS_SHUTDOWN",
                /* severity */     NOTIFY,
                /* message */      "RTR subsystem is SHUTDOWN",
                /* description */  "No actions needed",
                /* explanation */  "The RTR subsystem has completed its shutdown"),

             new LogDefinition(
                /* mnemonic */     SUBSYSTEM_RTR_LOG_OBJECT_NOT_NULL,
                /* severity */     INFO,
                /* message */      "SUBSYSTEM_RTR_LOG_OBJECT__NOT_NULL",
                /* description */  "No actions needed",
                /* explanation */  "Log object of the RTR Subsystem is not null"),

             new LogDefinition(
                /* mnemonic */     SUBSYSTEM_RTR_LOG_OBJECT_NULL,
                /* severity */     INFO,
                /* message */      "SUBSYSTEM_RTR_LOG_OBJECT_NULL",
                /* description */  "No actions needed",
                /* explanation */  "Log object of the RTR Subsystem is null"),  
                
             new LogDefinition(
                /* mnemonic */     CONTACT_CLEARED,
                /* severity */     INFO,
                /* message */      "Administrator cleared the contact from the system",
                /* description */  "If problem persist contact Cisco Technical Assistance Center",
                /* parameters */   new LogParameter[]{ADMINISTRATOR_NAME, CONTACT_ID, 
                                                      METHOD_IN_WHICH_INVOKED, CONTACT_CLEARED_TIME} )                             
        };
    }
}
