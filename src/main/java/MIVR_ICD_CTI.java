/*
 * Defines the log catalog for the CTI server's socket, message queue and lifecycle events. Six
 * public LogParameter constants describe the extra values some entries carry, and getContents
 * returns eighteen LogDefinitions. Nine of those pair EXCEPTION_DESCRIPTION with the library's
 * LogParameter.EXCEPTION_REASON. ECC_VARIABLE_TRUNCATION alone takes the three ECC parameters, and
 * CONTACT_INACTIVE_EXCEPTION alone takes APP_FW_CALL_CONTACT. The constants are static and final,
 * so every catalog instance and every getContents call refers to the same parameter objects.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.subsystems.rmcm.Constants;
import com.cisco.wf.subsystems.rmcm.Mnemonics;

import java.util.Locale;

/**
 * The CTI server Mnemonics interface is written with its full package name because the simple name
 * Mnemonics already refers to the imported rmcm interface. Severity names such as INFO, NOTIFY,
 * WARNING and ERROR resolve through these interfaces or the superclass; if a name were defined in
 * more than one of them, using it unqualified would not compile.
 */
public class MIVR_ICD_CTI extends ListLogCatalog implements Mnemonics, Constants, com.cisco.wf.subsystems.ctiserver.Mnemonics
{

    /**
     * Used as the lone parameter of five entries, such as CLIENT_SOCKET_CLOSED and WATCHDOG_INFO,
     * where it is passed directly rather than in an array. It also appears in
     * MSG_PROCESSING_EXCEPTION, between the exception description and the reason. Its third
     * argument is the type name String.
     */
    public static final LogParameter STRING_MESSAGE =
       new LogParameter("string_message",
                        "A specific description for a trace",
                        "String",
                        "A specific description for a trace");

    /**
     * In every entry that uses it, it is listed first and LogParameter.EXCEPTION_REASON is listed
     * last. Its name string matches the EXCEPTION_DESCRIPTION of the HRDM catalog.
     */
    public static final LogParameter EXCEPTION_DESCRIPTION =
       new LogParameter("exception_description",
                        "A description for the nature of the exception",
                        "String",
                        "A description for the nature of the exception");

    /**
     * The type string names a call contact class instead of String. Only
     * CONTACT_INACTIVE_EXCEPTION uses it, placed after LogParameter.EXCEPTION_REASON.
     */
    public static final LogParameter APP_FW_CALL_CONTACT =
       new LogParameter("app_fw_call_contact",
                        "An App FW CallContact",
                        "com.cisco.call.CallContact",
                        "An App FW CallContact");


   /**
    * Lists the ECC variable names that were truncated
    */
   public static final LogParameter TRUNC_ECCVAR_NAMES =
       new LogParameter("one or more ECC variable names were truncated",
                        "The list of truncated variable names",
                        "String",
                        "a list of truncated names");

   /**
    * Lists the ECC variables whose values were truncated
    */
   public static final LogParameter TRUNC_ECCVAR_VALUES =
       new LogParameter("one or more ECC variable values were truncated",
                        "The list of variable names with truncated values",
                        "String",
                        "a list of truncated names");

   /**
    * Lists the ECC variables omitted from the message
    */
   public static final LogParameter SKIPPED_ECCVARS =
       new LogParameter("one or more ECC variables were omitted from the message",
                        "The list of variables omitted from the message",
                        "String",
                        "a list of skipped variables");

   public MIVR_ICD_CTI()
    {
        // Passes two catalog identifiers and the fixed Locale.US to ListLogCatalog.
        super("MIVR", "ICD_CTI", Locale.US);
    }

    /**
     * Builds a fresh array of new LogDefinition objects on each call, while the parameters inside
     * them stay the shared static constants.
     */
    protected LogDefinition[] getContents()
    {
        // Two argument shapes appear. In one, the key, severity and two strings are followed by a
        // single parameter or a parameter array, as in SOCKET_IO_EXCEPTION and
        // MSGQ_READ_INTERRUPTION. In the other, the key, severity and three strings are followed
        // by an optional array, as in SOCKET_ACCEPT_EXCEPTION and CTI_SERVER_STOPPED.
        LogDefinition[] logDefinitions = new LogDefinition[] {

            new LogDefinition
                (
                    "SOCKET_IO_EXCEPTION",

                    ERROR,

                    "IO Exception occured on server socket",

                    "No actions needed",

                    new LogParameter[] { EXCEPTION_DESCRIPTION,
                                         LogParameter.EXCEPTION_REASON
                                       }
                    ),

            new LogDefinition
                (
                    "SOCKET_ACCEPT_EXCEPTION",

                    ERROR,

                    "Exception while accepting a client connection.",

                    "No actions needed",

                    "An exception occured while accepting a client connection to the server socket.",

                    new LogParameter[] { EXCEPTION_DESCRIPTION,
                                         LogParameter.EXCEPTION_REASON
                                       }
                    ),

            new LogDefinition
                (
                    "SOCKET_READ_EXCEPTION",

                    ERROR,

                    "Exception while reading from a socket input.",

                    "No actions needed",

                    "An exception occured while reading a message from the input stream on the client socket.",

                    new LogParameter[] { EXCEPTION_DESCRIPTION,
                                         LogParameter.EXCEPTION_REASON
                                       }

                ),

            new LogDefinition
                (
                    "SOCKET_INTERRUPTED_EXCEPTION",

                    ERROR,

                    "Interrupted Exception occured on server socket",

                    "No actions needed",

                    new LogParameter[] { EXCEPTION_DESCRIPTION,
                                         LogParameter.EXCEPTION_REASON
                                       }
                    ),

            new LogDefinition
                (
                    "MSGQ_READ_INTERRUPTION",

                    ERROR,

                    "MsgQ interrupted while reading",

                    "No actions needed",

                    STRING_MESSAGE
                    ),


            new LogDefinition
                (
                    "ERROR_READING_MSGQ",

                    ERROR,

                    "Exception while reading MsgQ",

                    "If problem persist contact Cisco Technical Assistance Center",

                    new LogParameter[] { EXCEPTION_DESCRIPTION,
                                         LogParameter.EXCEPTION_REASON }
                    ),

            new LogDefinition
                (
                    "CLIENT_SOCKET_CLOSED",

                    ERROR,

                    "Client connection closed",

                    "No actions needed",

                    STRING_MESSAGE
                    ),

            new LogDefinition
                (
                    "MSG_INVALID",

                    ERROR,

                    "An unexpected message",

                    "If problem persist contact Cisco Technical Assistance Center",

                    STRING_MESSAGE
                    ),

            new LogDefinition
                (
                    "MSG_PROCESSING_EXCEPTION",

                    ERROR,

                    "Exception occured while processing the message",

                    "If problem persist contact Cisco Technical Assistance Center",

                    new LogParameter[] { EXCEPTION_DESCRIPTION,
                                         STRING_MESSAGE,
                                         LogParameter.EXCEPTION_REASON }
                    ),

            new LogDefinition
                (
                    "SOCKET_WRITE_EXCEPTION",

                    ERROR,

                    "Exception while writing to a socket",

                    "No actions needed",

                    new LogParameter[] { EXCEPTION_DESCRIPTION,
                                         LogParameter.EXCEPTION_REASON
                                       }
                    ),

            new LogDefinition
                (
                    "CTI_SERVER_INIT_FAILED",

                    ERROR,

                    "CTI Server not initialized",

                    "If problem persist contact Cisco Technical Assistance Center",

                    "The CTI Server is not initialized",

                    new LogParameter[] { EXCEPTION_DESCRIPTION,
                                         LogParameter.EXCEPTION_REASON
                                       }
                ),

            new LogDefinition
                (
                    "CTI_SERVER_INITIALIZED",

                    NOTIFY,

                    "CTI Server is initialized",

                    "No actions needed",

                    "The CTI Server is initialized."
                ),

            new LogDefinition
                (
                    "CTI_SERVER_STOPPING_INTERRUPTED",

                    NOTIFY,

                    "CTI Server interrupting threads to stop",

                    "No actions needed",

                    "The CTI Server is interrupting threads to stop.",

                    new LogParameter[] { EXCEPTION_DESCRIPTION,
                                         LogParameter.EXCEPTION_REASON
                                       }
                ),

            new LogDefinition
                (
                    "CTI_SERVER_STOPPED",

                    NOTIFY,

                    "CTI Server is stopped",

                    "No actions needed",

                    "The CTI Server is stopped."
                ),

            new LogDefinition
                (
                    "CLIENT_PING_INFO",

                    INFO,

                    "Server pinging client for info.",

                    "No actions needed",

                    STRING_MESSAGE
                ),

            new LogDefinition
                (
                    "WATCHDOG_INFO",

                    INFO,

                    "Watchdogthread:",

                    "No actions needed",

                    STRING_MESSAGE
                ),

            new LogDefinition
                (
                    "CONTACT_INACTIVE_EXCEPTION",

                    ERROR,

                    "ContactInactiveException thrown.",

                    "No actions needed",

                    "A ContactInactiveException has been thrown by the App FW " +
                    "and caught by the CTI Server.",

                    new LogParameter[] { LogParameter.EXCEPTION_REASON,
                                         APP_FW_CALL_CONTACT
                                       }
                ),

            new LogDefinition
                (
                   "ECC_VARIABLE_TRUNCATION",

                   WARNING,

                   "Some of the ECC variable information did not fit into the "  +
                   "message. One or more variable names may have been truncated, "+
                   "and one or more variables may have been omitted from the "    +
                   "message",

                   "Verify and update the script",

                   new LogParameter[] { TRUNC_ECCVAR_NAMES,
                                        TRUNC_ECCVAR_VALUES,
                                        SKIPPED_ECCVARS
                                      }
                )

        };
        // Of the eighteen entries returned, twelve are ERROR, three are NOTIFY for server start
        // and stop, two are INFO and one is WARNING. The WARNING entry is ECC_VARIABLE_TRUNCATION,
        // whose long text is joined from several literals at compile time.
        return logDefinitions;
    }
}
