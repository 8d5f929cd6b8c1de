/*
 * Defines a catalog of log message definitions for one subsystem. The constructor registers the
 * catalog under two identifier strings and the US English locale. The static LogParameter
 * constants describe the values a message can carry, and getContents returns the message
 * definitions that refer to those constants. Each definition pairs a key with a severity level, a
 * message text, a recommended action, sometimes a longer descriptive text, and an ordered list of
 * the parameters it expects. The only shared state is the static parameter constants, which the
 * definitions reuse by reference.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.subsystems.rmcm.Constants;
import com.cisco.wf.subsystems.rmcm.Mnemonics;

import java.util.Locale;

/**
 * The level names FATAL, ERROR, INFO and NOTIFY used in getContents are neither declared nor
 * imported in this file, so they are inherited from ListLogCatalog or from the Mnemonics and
 * Constants interfaces. Removing those supertypes can leave them unresolved.
 */
public class MIVR_SS_CM extends ListLogCatalog implements Mnemonics, Constants {

    /**
     * Takes no arguments; every value that identifies the catalog is fixed in the super call
     * below.
     */
    public MIVR_SS_CM() {
        // The other catalog in this program passes the same first identifier and a different
        // second one. Both catalogs define the keys CAUGHT_EXCEPTION and SS_SHUTDOWN with
        // different texts, so this second string is the only constructor value that tells the two
        // apart.
        super("MIVR", "SS_CM", Locale.US);
    }

    /**
     * Each LogParameter here is given a key, a short description, a type name as text and a longer
     * description. This one follows LogParameter.MODULE_NAME in both INTERRUPTED and
     * ENCOUNTERS_THROWABLE.
     */
    public static final LogParameter NAME_OF_THREAD =
        new LogParameter("name_of_thread", "The name of the class that this thread belongs to", "String", "The name of the class that this thread belongs to");

    /**
     * Its type text names a call contact class rather than String. It is the last parameter of
     * DUPLICATE_CHANNEL_EXCEPTION and CONTACT_INACTIVE_EXCEPTION, and it follows the session in
     * INCOMPATIBLE_SESSION_EXCEPTION, so reordering those arrays changes which value sits in which
     * position.
     */
    public static final LogParameter APP_FW_CALL_CONTACT =
        new LogParameter("app_fw_call_contact", "An App FW CallContact", "com.cisco.call.CallContact", "An App FW CallContact");

    /**
     * Typed as a session class. ILLEGAL_SESSION_STATE_EXCEPTION takes it right after the exception
     * reason, and INCOMPATIBLE_SESSION_EXCEPTION places it before the call contact.
     */
    public static final LogParameter APP_FW_SESSION =
        new LogParameter("app_fw_session", "An App FW Session", "com.cisco.session.Session", "An App FW Session");

    /**
     * RESOURCE_EXTN_DOES_NOT_EXIST reports it alone after the module name, while
     * RESOURCE_EXTN_DOES_NOT_ALLOWED pairs it with SUPER_ID.
     */
    public static final LogParameter RESOURCE_EXTN =
        new LogParameter("resource_extension", "The resource extension", "String", "The resource extension");

    /**
     * Mirrors the resource extension: CSQ_NAME_DOES_NOT_EXIST uses it alone after the module name,
     * and CSQ_NAME_DOES_NOT_ALLOWED adds SUPER_ID after it.
     */
    public static final LogParameter CSQ_NAME =
        new LogParameter("CSQ_name", "The CSQ Name", "String", "The CSQ Name");

    /**
     * Appears only in the two not-allowed entries, each time as the last parameter, after the CSQ
     * name or the resource extension.
     */
    public static final LogParameter SUPER_ID = new LogParameter("SUPER_id",
                                                                        "The supervisor login id",
                                                                        "String",
                                                                        "The Supervisor Login Id" );
    public static final LogParameter EXCEPTION_DESCRIPTION =
        new LogParameter("exception_description", "A description for the nature of the exception", "String", "A description for the nature of the exception");

	/**
	 * The other catalog declares its own constant with the same key. Here only
	 * ERROR_CONFIGURING_WF uses it, between the module name and ESD_ID.
	 */
	public static final LogParameter STRING_MESSAGE =
		new LogParameter("string_message", "A specific description for a trace", "String", "A specific description for a trace");

    /**
     * The only parameter in this class whose type text is Int. It is used only by
     * ERROR_CONFIGURING_WF, just before the exception reason.
     */
    public static final LogParameter ESD_ID =
        new LogParameter("esd_id", "The ESD ID", "Int", "The ESD ID");

    /**
     * Shared by CLEANUP_STUCK_CONTACT and CONTACT_CLEARED, so a change to its key or text affects
     * both entries. It comes first in the former and second in the latter.
     */
    public static final LogParameter CONTACT_ID =
        new LogParameter("Contact ID", "ID of an RmCm Contact", "String", "ID of an RmCm Contact");

    /**
     * Also shared by those two entries, each time directly after CONTACT_ID.
     */
    public static final LogParameter METHOD_IN_WHICH_INVOKED =
        new LogParameter("method_in_which_invoked", "The name of the method that invoked another method", "String", "The name of the method that invoked another method");

    /**
     * First parameter of CONTACT_CLEARED only. That entry and CLEANUP_STUCK_CONTACT are the two
     * parameterized entries that do not start with LogParameter.MODULE_NAME.
     */
    public static final LogParameter ADMINISTRATOR_NAME =
        new LogParameter("administrator_name", "Administrator who cleared the contact", "String", "Administrator who cleared the contact");

    /**
     * Typed as String, so the clear time is passed as text rather than as a date object. It is the
     * last of CONTACT_CLEARED's four parameters.
     */
    public static final LogParameter CONTACT_CLEARED_TIME =
        new LogParameter("contact_cleared_time", "Time at which the contact clear was issued", "String", "Time at which the contact clear was issued");


    /**
     * Builds the catalog's definitions from scratch on each call. Three LogDefinition forms
     * appear. The first is key, level, message, action and a parameter array. The second is key,
     * level, message, action and a further descriptive text with no parameter array, as in
     * SS_SHUTDOWN. The third is all five texts followed by a parameter array.
     */
    protected LogDefinition[] getContents() {
        // There are seventeen definitions. UNABLE_LOAD_WF is the only FATAL one, INTERRUPTED and
        // CONTACT_CLEARED are INFO, SS_SHUTDOWN is NOTIFY, and the other thirteen are ERROR.
        // SS_SHUTDOWN is the only entry without a parameter array, and the trailing comma after
        // the last entry is allowed by Java array initializers.
        LogDefinition[] contents = new LogDefinition[] {

            new LogDefinition("UNABLE_LOAD_WF",
                              FATAL,
                              "Unable to load the script",
                              "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                              new LogParameter[] {
                                                     LogParameter.MODULE_NAME,
                                                     LogParameter.EXCEPTION_REASON
                                                 }),

            new LogDefinition("INTERRUPTED",
                              INFO,
                              "This thread has been interrupted",
                              "No actions needed",
                              new LogParameter[] {
                                                     LogParameter.MODULE_NAME,
                                                     NAME_OF_THREAD
                                                 }),

            new LogDefinition("ENCOUNTERS_THROWABLE",
                              ERROR,
                              "This thread has encountered a Throwable exception",
                              "No actions needed",
                              new LogParameter[] {
                                                     LogParameter.MODULE_NAME,
                                                     NAME_OF_THREAD,
                                                     LogParameter.EXCEPTION_REASON
                                                 }),

            new LogDefinition("ERROR_CONFIGURING_WF",
                              ERROR,
                              "Error configuring workflow",
                              "Verify and update the configuration",
                               new LogParameter [] {
                                                      LogParameter.MODULE_NAME,
                                                      STRING_MESSAGE,
                                                      ESD_ID,
                                                      LogParameter.EXCEPTION_REASON
                               }),

            new LogDefinition("ERROR_INVOKING_WF",
                              ERROR,
                              "Error invoking workflow",
                              "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                               new LogParameter [] {
                                                      LogParameter.MODULE_NAME,
                                                      LogParameter.EXCEPTION_REASON
                               }),

            new LogDefinition("SS_SHUTDOWN",
                              NOTIFY,
                              "Cm is shutdown",
                              "No actions needed",
                              "The Cm has completed its shutdown" ),

            new LogDefinition("DUPLICATE_CHANNEL_EXCEPTION",
                              ERROR,
                              "DuplicateChannelException thrown.",
                              "If problem persist contact Cisco Technical Assistance Center",
                              "A DuplicateChannelException has been thrown by the App FW and caught by the Cm.",
                              new LogParameter [] {
                                                      LogParameter.MODULE_NAME,
                                                      LogParameter.EXCEPTION_REASON,
                                                      APP_FW_CALL_CONTACT
                                                  }),

            new LogDefinition("CAUGHT_EXCEPTION",
                              ERROR,
                              "An exception has been caught by the Cm.",
                              "If problem persist contact Cisco Technical Assistance Center",
                              "An exception has been caught by the Cm.",
                              new LogParameter [] {
                                                      LogParameter.MODULE_NAME,
                                                      LogParameter.EXCEPTION_REASON
                                                  }),

            new LogDefinition("CONTACT_INACTIVE_EXCEPTION",
                              ERROR,
                              "ContactInactiveException thrown.",
                              "No actions needed",
                              "A ContactInactiveException has been thrown by the App FW and caught by the Cm.",
                              new LogParameter [] {
                                                      LogParameter.MODULE_NAME,
                                                      LogParameter.EXCEPTION_REASON,
                                                      APP_FW_CALL_CONTACT
                                                  }),

            new LogDefinition("ILLEGAL_SESSION_STATE_EXCEPTION",
                              ERROR,
                              "IllegalSessionStateException thrown.",
                              "No actions needed",
                              "An IllegalSessionStateException has been thrown by the App FW and caught by the Cm.",
                              new LogParameter [] {
                                                      LogParameter.MODULE_NAME,
                                                      LogParameter.EXCEPTION_REASON,
                                                      APP_FW_SESSION
                                                  }),

            new LogDefinition("INCOMPATIBLE_SESSION_EXCEPTION",
                              ERROR,
                              "IncompatibleSessionException thrown.",
                              "No actions needed",
                              "An IncompatibleSessionException has been thrown by the App FW and caught by the Cm.",
                              new LogParameter [] {
                                                      LogParameter.MODULE_NAME,
                                                      LogParameter.EXCEPTION_REASON,
                                                      APP_FW_SESSION,
                                                      APP_FW_CALL_CONTACT

                                                  }),

            new LogDefinition("CSQ_NAME_DOES_NOT_ALLOWED",
                              ERROR,
                              "This CSQ name is not on the allowed list",
                              "Verify and update the configuration",
                              new LogParameter[] {
                                                     LogParameter.MODULE_NAME,
                                                     CSQ_NAME,
                                                     SUPER_ID
                                                 }),


            new LogDefinition("RESOURCE_EXTN_DOES_NOT_ALLOWED",
                              ERROR,
                              "This resource is not on the allowed list",
                              "Verify and update the configuration",
                              new LogParameter[] {
                                                     LogParameter.MODULE_NAME,
                                                     RESOURCE_EXTN,
                                                     SUPER_ID
                                                 }),


            new LogDefinition("RESOURCE_EXTN_DOES_NOT_EXIST",
                              ERROR,
                              "This resource does not exist",
                              "Verify and update the configuration",
                              new LogParameter[] {
                                                     LogParameter.MODULE_NAME,
                                                     RESOURCE_EXTN
                                                 }),

            new LogDefinition("CSQ_NAME_DOES_NOT_EXIST",
                              ERROR,
                              "This CSQ name does not exist",
                              "Verify and update the configuration",
                              new LogParameter[] {
                                                     LogParameter.MODULE_NAME,
                                                     CSQ_NAME
                                                 }),

            new LogDefinition("CLEANUP_STUCK_CONTACT",
                              ERROR,
                              "Removed stuck contact",
                              "If problem persist contact Cisco Technical Assistance Center",
                              "The system detected an old contact and removed it",
                              new LogParameter[] {
                                                     CONTACT_ID,
                                                     METHOD_IN_WHICH_INVOKED
                                                 }),

            new LogDefinition("CONTACT_CLEARED",
                              INFO,
                              "Administrator cleared the contact from the system",
                              "If problem persist contact Cisco Technical Assistance Center",
                              "Administrator cleared the contact from the system",
                              new LogParameter[] {
                                                     ADMINISTRATOR_NAME,
                                                     CONTACT_ID,
                                                     METHOD_IN_WHICH_INVOKED,
                                                     CONTACT_CLEARED_TIME
                                                 }),

        };

        // Returns the array itself. Because a new array is built on every call, a caller that
        // changes it does not affect the result of the next call.
        return contents;
    }
}
