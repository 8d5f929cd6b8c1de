import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.subsystems.callcontrol.Constants;
import com.cisco.wf.subsystems.callcontrol.Mnemonics;

import java.util.Locale;

/**
 * This class defines all the logs for the SIP Subsystem
 */
public class MIVR_SS_SIP extends ListLogCatalog implements Mnemonics, Constants
{
    /*
     * Log parameter declarations
     */
    public static final LogParameter LOGIN_STRING = new LogParameter("loginStr", "SIP login string", "String",
            "The SIP user login and password");

    /**
     * It is shared by PROVIDER_CLEANUP, where it follows MODULE_NAME, and JASMIN_PROVIDER_EVENT,
     * where it comes first, so its position differs between the two.
     */
    public static final LogParameter PROVIDER_NAME =
            new LogParameter("provider.name", "SIP provider name", "String",
                    "The name of the SIP Provider(or Call Manager) that the Cisco IP/IVR Engine connects to");

    /**
     * Only REFRESH_CALL_CTRL_GROUP_FAILED uses it, where the old id is listed ahead of
     * LogParameter.GROUP_ID and the exception reason.
     */
    public static final LogParameter OLD_GROUP_ID = new LogParameter("oldgroup.id",
            "Old Group id", "Int", "Old Identifier of the SIP PortGroup");

    /**
     * This is the most widely shared custom parameter, used by fourteen definitions, so a change
     * to its key, type or text reaches all of them. SS_PARTIAL_SERVICE and SS_OUT_OF_SERVICE pass
     * it as a single bare parameter rather than in an array. Its position varies: it comes after
     * EXCEPTION_REASON in CONSULT_FAILED, MAKE_CALL_FAILED, HOLD_FAILED and UNHOLD_FAILED, but
     * before it in ROUTE_EVENT, CALL_CTRL_GROUP_FAILURE, UNABLE_LOAD_APP, UNABLE_LOAD_TRIGGER and
     * RTP_CONTROLLER_FAIL.
     */
    public static final LogParameter FAILURE_REASON =
            new LogParameter("failure.reason", "Failure reason", "String",
                    "Failure reason for the associated error");

    /**
     * Only UNABLE_PROCESS_CALL uses it, third after ALL_CALL_IDS and ROUTE_ADDR.
     */
    public static final LogParameter CALL_PROCESS_TYPE = new LogParameter("callProcess.type",
            "The type of call process", "String",
            "The type of process that was being attempted on a call");

    /**
     * NO_CONNECTION and NO_TERMINAL_CONNECTION both put it second, after ALL_CALL_IDS. Those two
     * definitions carry identical text, so this value and the log name are what distinguish their
     * output.
     */
    public static final LogParameter CALL_EVENT_TYPE = new LogParameter("callEvent.type",
            "The type of call event", "String",
            "The type of event that was received for a call");

    /**
     * It is typed "Int", unlike CALL_CONTROL_FAILURE_TYPE, which is a String. Only
     * CALL_CTRL_GROUP_FAILURE uses it, between GROUP_ID and FAILURE_REASON.
     */
    public static final LogParameter SIPSS_FAILURE_TYPE = new LogParameter("sippg.failure.type",
            "Failure type for the SIP SS Group error", "Int",
            "Failure type for the SIP SS Group error");

    /**
     * It is always the first parameter in the five route entries that use it:
     * ROUTE_LINE_NOT_EXIST, ROUTE_EVENT, REROUTE_EVENT, ROUTE_END_EVENT and
     * GROUP_FOR_TRIGGER_NOT_READY.
     */
    public static final LogParameter ROUTE_SESSION = new LogParameter("routeSession",
            "Route Session", "String", "SIP SS Group routeEvent: Route Session");

    /**
     * Fourteen definitions share it, across route point, callback, port search, recovery, locale,
     * LDAP, registration and application loading entries, so a change to its key or description
     * applies to every one.
     */
    public static final LogParameter ROUTE_ADDR = new LogParameter("routeAddr",
            "Route Address", "String", "Address of the specified Route Point");

    /**
     * It is described as a port number but typed "String". It is used by the port registration,
     * disposal, recovery, deadlock, observer and outbound call entries. In ACTIVE_CALL_ABORTED and
     * NULL_LAST_REDIRECTED_LINE it comes after CALL_ID and MEDIA_ID, and in REROUTE_EVENT after
     * ROUTE_SESSION and ROUTE_ADDR.
     */
    public static final LogParameter SIPSS_PORT_NUM = new LogParameter("sipport",
            "SIP Port", "String", "SIP Port Number");

    public static final LogParameter SIP_ADDRESS = new LogParameter("sipport or routeAddr",
            "Addr", "String", "SIP Port Number or Route Address");

    /**
     * Only JASMIN_PROVIDER_EVENT uses it, after PROVIDER_NAME.
     */
    public static final LogParameter SIP_EVENT_TYPE = new LogParameter("sipEvent.type",
            "Event", "String",
            "The type of event that was received for a SIP port or route point");

    /**
     * It is typed "Int" and is the last of four parameters in RECOVER_ROUTE_POINT, whose reason
     * text calls it the number of active sessions.
     */
    public static final LogParameter NUM_SESSIONS = new LogParameter("numSessions",
            "Number of Sessions", "Int", "Number of current sessions for a SIP Route point");

    /**
     * The whole list of skipped ports goes out as one "String" value rather than one parameter per
     * port. Only SIPCG_FIND_AVAIL_PORT uses it, after the port and the route address.
     */
    public static final LogParameter ACTIVE_PORT_LIST = new LogParameter("activeports",
            "List of Active Ports", "String",
            "The list of active ports being skipped when looking for an available SIP Port");

    /**
     * Call, media and task ids travel together as one String. It is the first parameter in every
     * call-level entry except RECOVER_ROUTE_POINT, where it is third. ACTIVE_CALL_ABORTED,
     * NULL_LAST_REDIRECTED_LINE and REJECT_CALL use LogParameter.CALL_ID and MEDIA_ID as separate
     * parameters instead.
     */
    public static final LogParameter ALL_CALL_IDS = new LogParameter("allCallIds",
            "All Call ids", "String", "Identifiers of the call, media and task ids");

    /**
     * It is typed "Int". Only CALL_CONTROL_INVAL_STATE uses it, between the failure type and the
     * exception reason.
     */
    public static final LogParameter CONN_STATE = new LogParameter("connState",
            "Connection State", "Int", "Current State of the connection");

    /**
     * It is the second parameter, after ALL_CALL_IDS, in all five call control failure entries:
     * CALL_CONTROL_INVAL_STATE, CALL_CONTROL_EXCEPTION, CALL_CONTROL_INTERRUPT,
     * CALL_EVENT_PROCESS_INTERRUPT and UNABLE_ADD_CALL_OBSERVER. Changing it changes all five.
     */
    public static final LogParameter CALL_CONTROL_FAILURE_TYPE = new LogParameter(
            "callControlfailure.type", "Failure type for the CallControl error", "String",
            "Failure type for the CallControl Operation error");

    /**
     * It is second, after ALL_CALL_IDS, in the six transfer, consult, take-back and redirect
     * entries, whose reason texts call it the specified extension.
     */
    public static final LogParameter EXTN = new LogParameter("extn", "Extension", "String",
            "Identifier of the transfer extension");

    /**
     * Only AUDIO_TREATMENT_FAILED uses it, between ALL_CALL_IDS and EXCEPTION_REASON.
     */
    public static final LogParameter TREATMENT = new LogParameter("audio.treatment",
            "Audio treatment", "String", "Identifier of the audio treatment");

    /**
     * It is typed "Int", unlike FAILURE_REASON, which is a String. Only ABORT_CALL uses it,
     * between ALL_CALL_IDS and EXCEPTION_REASON.
     */
    public static final LogParameter ABORT_REASON = new LogParameter("abort.reason",
            "Reason for aborting a call", "Int", "Reason for aborting a call");

    public static final LogParameter MEDIA_FILE = new LogParameter("media.file",
            "Media File", "String", "Identifier of the file being played by the Media Manager");

    /**
     * It is a String rather than a count; DEADLOCK_THRESH_EXCEEDED passes it as its only
     * parameter.
     */
    public static final LogParameter DEADLOCK_INFO = new LogParameter("deadlock.info",
            "Deadlock info", "String",
            "Information about the number of SIP Ports currently deadlocked");

    /**
     * It is typed "Int" and used by RECOVERY_THRD_EXCEPTION. RECOVERY_THRD_WATCHDOG_FAILED and
     * RECOVERY_THRD_INTERRUPTED identify their thread by LogParameter.THREAD_NAME instead.
     */
    public static final LogParameter RECOV_THRD_ID = new LogParameter("recovery.id",
            "Recovery Thread id", "Int", "Indentifier of the SIP Port Recovery thread");

    /**
     * It is used by EVENT_NOT_RECEIVED, second after ALL_CALL_IDS.
     */
    public static final LogParameter MISSING_EVENT = new LogParameter("missing.event",
            "Missing Event", "String", "The name of the event that is not received");

    /**
     * It is typed "Long" and used by REROUTE_EVENT, where it comes last, and by
     * WAIT_FOR_CALL_AND_MEDIA_ACTIVE_FAILED, after ALL_CALL_IDS. No unit is stated here, so both
     * kinds of caller have to supply the same one.
     */
    public static final LogParameter TIME_LAPSE = new LogParameter("time.lapse",
            "Time Lapse", "Long",
            "The lapse of time between the time an action is taken and a corresponding event is received");

    /**
     * It pairs with SESSION_MAP_ID_END in CLEAN_SESSION_MAP_FAIL, start listed before end, to name
     * a range of mapping ids. Both are Strings, and this key contains a space.
     */
    public static final LogParameter SESSION_MAP_ID_START = new LogParameter("start map.id",
            "Starting session mapping id", "String",
            "The starting session mapping id in a list of mapping ids");

    /**
     * This is the upper end of the range; it stays right after SESSION_MAP_ID_START in
     * CLEAN_SESSION_MAP_FAIL.
     */
    public static final LogParameter SESSION_MAP_ID_END = new LogParameter("end map.id",
            "Ending session mapping id", "String",
            "The ending session mapping id in a list of mapping ids");

    /**
     * Only SS_RTF uses it, after MODULE_NAME and ahead of RTF_MODULE_NAME.
     */
    public static final LogParameter RTF_CAUSE = new LogParameter("runtime.failure.cause",
            "Runtime failure reason", "String", "Reason for the runtime failure");

    /**
     * SS_RTF lists this alongside LogParameter.MODULE_NAME, which comes first there. This one is
     * described as the module in which the failure occurred, and it sits between RTF_CAUSE and
     * EXCEPTION_REASON.
     */
    public static final LogParameter RTF_MODULE_NAME = new LogParameter(
            "runtime.failure.module.name", "Runtime failure module name", "String",
            "Module inw hich the runtime failure occurred.");

    /**
     * The class declares only static fields, so an instance holds no state of its own; everything
     * it offers comes from getContents.
     */
    public MIVR_SS_SIP() {
        // The strings "MIVR" and "SS_CALLCONTROL" and Locale.US are handed to ListLogCatalog as
        // they are. The locale is fixed to US whatever the JVM default is, which matches the
        // English text written below. The second identifier is SS_CALLCONTROL, not a SIP-specific
        // name, so check how the superclass uses it before changing it.
        super("MIVR", "SS_CALLCONTROL", Locale.US);
    }

    /**
     * Returns an array of all the logs for the SIP Subsystem as LogDefinition objects.
     * 
     * @return An array of LogDefinition objects for all the SIP SS logs.
     */
    protected LogDefinition[] getContents() {

        LogDefinition[] sipLogs =

        {
                /*
                 * Run-time Failures
                 */
                new LogDefinition("SS_RTF", ALERT, "Real-time failure in SIP subsystem", // log
                                                                                         // name
                        "Verify and update the configuration, restart server and "
                                + "if problem persist contact Cisco technical assistance center", // Recommended
                                                                                                  // action
                        "A real-time failure occured in the SIP subsystem", // Reason
                        new LogParameter[] {
                                LogParameter.MODULE_NAME, RTF_CAUSE, RTF_MODULE_NAME,
                                LogParameter.EXCEPTION_REASON }), // parameters

                // INFO: SIP login string.
                new LogDefinition("SS_LOGIN", INFO, "SIP Login String", // log name
                        "No actions needed", // Recommended action
                        new LogParameter[] { LogParameter.MODULE_NAME, LOGIN_STRING }),

                // INFO: SIP Subsystem started.
                new LogDefinition("SS_START", INFO, "SIP subsystem started", // log name
                        "No actions needed", // Recommended action
                        "The SIP subsystem was successfully started", // Reason
                        LogParameter.MODULE_NAME), // parameters

                // ALERT: SIP Subsystem stopped.
                new LogDefinition("SS_STOP", ALERT, "SIP subsystem stopped", // log name
                        "No actions needed", // Recommended action
                        "The SIP subsystem was stopped", // Reason
                        LogParameter.MODULE_NAME), // parameters

                // INFO: SIP Subsystem initializing.
                new LogDefinition("SS_INITIALIZING", INFO, "SIP subsystem initializing", // log
                                                                                         // name
                        "No actions needed", // Recommended action
                        "The SIP subsystem is initializing"), // Reason

                // INFO: SIP Subsystem in service
                new LogDefinition("SS_IN_SERVICE", INFO, "SIP subsystem in service", // log name
                        "No actions needed", // Recommended action
                        "The SIP subsystem is in service"), // Reason

                // FATAL: Subsystem could not initialze some of the SIP Ports succesfully
                new LogDefinition(
                        "SS_PARTIAL_SERVICE", // log name
                        FATAL, // Severity
                        "SIP subsystem in partial service", // Message
                        "Verify and update the configuration", // Recommended action
                        "Some SIP Ports, SIP Route points or SIP Triggers could not be properly"
                                + " initialized", // Reason
                        FAILURE_REASON), // parameters

                // ALERT: Subsystem could not initialize any SIP port or connect to SIP Provider
                new LogDefinition(
                        "SS_OUT_OF_SERVICE", // log name
                        ALERT, // Severity
                        "SIP subsystem in out of service", // Message
                        "Verify and update the configuration", // Recommended action
                        "The SIP subsystem could not establish a connection with the Call Manager "
                                + "or no SIP Ports could be initialized ", // Reason
                        FAILURE_REASON), // parameters

                // NOTIFY: Subsystem shutdown has started.
                new LogDefinition("SS_SHUTTING_DOWN", NOTIFY, "SIP subsystem is shutting down", // log
                                                                                                // name
                        "No actions needed", // Recommended action
                        "The SIP subsystem is in the process of shutting down"), // Reason

                // NOTIFY: Subsystem shutdown completed.
                new LogDefinition("SS_SHUTDOWN", NOTIFY, "SIP subsystem is shutdown", // log name
                        "No actions needed", // Recommended action
                        "The SIP subsystem has completed its shutdown"), // Reason

                // ERROR: Could not register a remote control interface objetc with RMI registry.
                new LogDefinition(
                        "RMI_REBIND_FAILED", // log name
                        ERROR, // Severity
                        "Unable to register remote interface", // Message
                        "Verify the RMI configuration and restart server", // Recommended
                                                                           // action
                        "A remote interface could not be binded to the RMI registry; remote "
                                + "access for dynamic update or other functions will not be available", // Reason
                        LogParameter.EXCEPTION_REASON), // parameters

                // ERROR: Could not get a JASMIN peer interface object from JASMIN API.
                new LogDefinition(
                        "JASMIN_PEER_ERROR", // log name
                        ERROR, // Severity
                        "Unable to get JASMIN Peer", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "SIP SS Unable to get a JASMIN Peer object", // Reason
                        LogParameter.EXCEPTION_REASON), // parameters

                // INFO: Cleaning up the SIP interface objects.
                new LogDefinition("PROVIDER_CLEANUP", INFO, "Cleaning up SIP provider", // log name
                        "No actions needed", // Recommended action
                        new LogParameter[] { LogParameter.MODULE_NAME, PROVIDER_NAME }), // parameters

                // INFO: Requesting JASMIN peer object for a SIP provider object
                new LogDefinition("GET_NEW_PROVIDER", INFO, "Attempt to get SIP provider", // log name
                        "No actions needed", // Recommended action
                        "Attempting to get a new SIP provider"), // Reason

                // INFO: SIP Subsystem Refresh invoked
                new LogDefinition("SS_REFRESH", INFO, "SIP Subsystem Refresh invoked", // log name
                        "No actions needed", // Recommended action
                        "SIP Subsystem Refresh invoked"), // Reason

                // INFO: Routine failed in SIp SS
                new LogDefinition(
                        "WAIT_FOR_TRANSFER_FAILED", // log name
                        INFO, // severity
                        "TRANSFER FAILED STRING", // Message
                        "No actions needed", // Recommended action
                        new LogParameter[] { new LogParameter("Routine failed in", "String"),
                                new LogParameter("Reason", "String") }), // parameters

                // ERROR: Refresh for all CallControl group failed
                new LogDefinition(
                        "REFRESH_ALL_CALL_CTRL_GROUP_FAILED", // log name
                        ERROR, // Severity
                        "Call Control group refresh failed", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "SIP CallControl group refresh failed", // Reason
                        new LogParameter[] { LogParameter.EXCEPTION_REASON }), // parameters

                // ERROR: Refresh for a CallControl group failed
                new LogDefinition("REFRESH_CALL_CTRL_GROUP_FAILED", ERROR,
                        "Refresh of Call Control group failed", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "Refresh of SIP CallControl group failed because IDs are invalid", // Reason
                        new LogParameter[] { OLD_GROUP_ID, LogParameter.GROUP_ID,
                                LogParameter.EXCEPTION_REASON }), // parameters

                // ERROR: CallControl group failure
                new LogDefinition(
                        "CALL_CTRL_GROUP_FAILURE", // log name
                        ERROR, // Severity
                        "SIP SS Group operation failure", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "Failure occurred while trying to operate on a SIP CallControl group", // Reason
                        new LogParameter[] { LogParameter.GROUP_TYPE, LogParameter.GROUP_ID,
                                SIPSS_FAILURE_TYPE, FAILURE_REASON, LogParameter.EXCEPTION_REASON }), // parameters

                // NOTIFY: When SIP SS group recieves a RouteEvent, and the Route Point
                // does not exist in route table.
                new LogDefinition(
                        "ROUTE_LINE_NOT_EXIST", // log name
                        NOTIFY, // Severity
                        "SIP SS Group route address does not exist", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "The SIP Route point does not exist in route table", // Reason
                        new LogParameter[] { ROUTE_SESSION, ROUTE_ADDR }), // parameters

                // NOTIFY: When CallControl group receives ROUTE_SELECT event.
                // This message also has the ability to log
                // an exception reason into the fourth argument if the group fails
                // to recover.
                new LogDefinition("ROUTE_EVENT", // log name
                        NOTIFY, // Severity
                        "Call Control group route event", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "The Call Control Group route event is terminating the route session", // Reason
                        new LogParameter[] { ROUTE_SESSION, ROUTE_ADDR, FAILURE_REASON,
                                LogParameter.EXCEPTION_REASON }), // parameters

                // NOTIFY: When CallControl group receives ROUTE_RE_SELECT event.
                new LogDefinition("REROUTE_EVENT", // log name
                        NOTIFY, // Severity
                        "Call Control group reroute event", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "The Call Control Group received a re-route event and is terminating the "
                                + "route session", // Reason
                        new LogParameter[] { ROUTE_SESSION, ROUTE_ADDR, SIPSS_PORT_NUM, TIME_LAPSE }), // parameters

                // ERROR: When CallControl group receives ROUTE_END event.
                new LogDefinition(
                        "ROUTE_END_EVENT", // log name
                        ERROR, // Severity
                        "Call Control Group RouteEnd event", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "The Call Control Group received a route end event and was interrupted "
                                + "while trying to recover", // Reason
                        new LogParameter[] { ROUTE_SESSION, LogParameter.EXCEPTION_REASON }), // parameters

                // WARNING: Some groups in the SIP trigger are not ready to accept calls.
                new LogDefinition("GROUP_FOR_TRIGGER_NOT_READY", // log name
                        WARNING, // Severity
                        "Groups in SIP trigger is not ready", // Message
                        "Verify and update the configuration", // Recommended
                                                               // action
                        "Some groups in the SIP trigger is not ready to accept any call, "
                                + "either because the system initialization has not completed or "
                                + "there is an error in the group initialization.", // Reason
                        new LogParameter[] { ROUTE_SESSION, ROUTE_ADDR }), // parameters

                // FATAL: Could not register callback with provider for route point.
                new LogDefinition(
                        "UNABLE_REGISTER_CALLBACK", // log name
                        FATAL, // Severity
                        "Unable to register Callback for SIP Route point", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "Unable to register a callback for the specified SIP Route Point", // Reason
                        new LogParameter[] { ROUTE_ADDR, LogParameter.EXCEPTION_REASON }), // parameters

                // ERROR: Could not cancel callback with provider for route point.
                new LogDefinition(
                        "UNABLE_CANCEL_CALLBACK", // log name
                        ERROR, // Severity
                        "Unable to cancel Callback for CTI Route point", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "Unable to cancel the callback for the specified SIP Route Point", // Reason
                        new LogParameter[] { ROUTE_ADDR, LogParameter.EXCEPTION_REASON }), // parameters

                // WARNING: findAvailablePortFor cannot find an inactive SIP Port for the call
                new LogDefinition("SIPCG_FIND_AVAIL_PORT", // log name
                        WARNING, // Severity
                        "SIP Channel Group findAvailablePortFor: ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Searching for an available SIP Port to handle a call at the specified "
                                + "SIP Route Point", // Reason
                        new LogParameter[] { SIPSS_PORT_NUM, ROUTE_ADDR, ACTIVE_PORT_LIST }), // parameters

                // ERROR: Could not register SIP Port.
                new LogDefinition(
                        "UNABLE_REGISTER_SIPPORT", // log name
                        ERROR, // Severity
                        "Unable to register SIP Port ", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "Unable to register a SIP Port with the SIP Provider", // Reason
                        new LogParameter[] { SIPSS_PORT_NUM, LogParameter.EXCEPTION_REASON }), // parameters

                // WARNING: Could not dispose SIP Port.
                new LogDefinition(
                        "UNABLE_DISPOSE_SIPPORT", // log name
                        WARNING, // Severity
                        "Unable to dispose SIP Port ", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "Unable to dispose a CTI Port", // Reason
                        new LogParameter[] { SIPSS_PORT_NUM, LogParameter.EXCEPTION_REASON }), // parameters

                // INFO: SIP Port is being recovered for the Route point.
                new LogDefinition("RECOVER_ROUTE_POINT", // log
                        INFO, // Severity
                        "Recovering a SIP Port for the SIP Route Point", // Message
                        "No actions needed", // Recommended action
                        "Recovering a SIP Port for the SIP Route Point which has specified number "
                                + "of active sessions", // Reason
                        new LogParameter[] { ROUTE_ADDR, SIPSS_PORT_NUM, ALL_CALL_IDS, NUM_SESSIONS }), // parameters

                // ERROR: Recovery fails due to interruption.
                new LogDefinition("RECOVERY_INTERRUPTED", // log name
                        ERROR, // Severity
                        "SIP Port Recovery fails due to interruption", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Recovery of the specified SIP Port fails due to interruption ", // Reason
                        new LogParameter[] { SIPSS_PORT_NUM, LogParameter.EXCEPTION_REASON }), // parameters

                // WARNING: Recovery Thread fails due to unhandled exception.
                new LogDefinition(
                        "RECOVERY_THRD_EXCEPTION", // log name
                        WARNING, // Severity
                        "SIP Port Recovery fails due to unhandled exception", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "The specified Recovery Thread fails due to an unhandled exception ", // Reason
                        new LogParameter[] { RECOV_THRD_ID, LogParameter.EXCEPTION_REASON }), // parameters

                // WARNING: Could not remove Observer for the SIP Port.
                new LogDefinition(
                        "RP_REMOVE_OBSERVER", // log name
                        WARNING, // Severity
                        "Error while removing SIP Port observer", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "Error occurred while removing observer for the SIP Port", // Reason
                        new LogParameter[] { SIPSS_PORT_NUM, LogParameter.EXCEPTION_REASON }), // parameters

                // WARNING: Could not interrupt the SIP Port.
                new LogDefinition("UNABLE_INTERRUPT_SIPPORT", // log
                        WARNING, // Severity
                        "Unable to interrupt the SIP Port", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Unable to interrupt the SIP Port", // Reason
                        new LogParameter[] { SIPSS_PORT_NUM, LogParameter.EXCEPTION_REASON }), // parameters

                // ERROR: Call aborted by Timer
                new LogDefinition(
                        "ACTIVE_CALL_ABORTED", // log name
                        ERROR, // Severity
                        "Active call aborted by timer or due to reRoute", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Active call was aborted by timer on SIP Port or due to reRoute", // Reason
                        new LogParameter[] { LogParameter.CALL_ID, LogParameter.MEDIA_ID, SIPSS_PORT_NUM }), // Parameters

                // ERROR: Got a Null Last Redirected Address for a ROUTE_SELECT
                new LogDefinition("NULL_LAST_REDIRECTED_LINE", // log name
                        ERROR, // Severity
                        "Got a Null Last Redirected Address", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "SIP returns a null last redirected address, probably because the call did "
                                + "not come from a route point", // Reason
                        new LogParameter[] { LogParameter.CALL_ID, LogParameter.MEDIA_ID, SIPSS_PORT_NUM }), // Parameters

                // ERROR: Error while performing call control operation
                new LogDefinition("CALL_CONTROL_INVAL_STATE", // log name
                        ERROR, // Severity
                        "Invalid state for Call Control operation", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Call Control operation for the specified call failed due to the specified "
                                + "invalid connection state", // Reason
                        new LogParameter[] { ALL_CALL_IDS, CALL_CONTROL_FAILURE_TYPE, CONN_STATE,
                                LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Received exception while performing call control operation
                new LogDefinition("CALL_CONTROL_EXCEPTION", // log name
                        ERROR, // Severity
                        "Received exception while doing a call control operation ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Call Control operation for the specified call failed due to the "
                                + "specified exception", // Reason
                        new LogParameter[] { ALL_CALL_IDS, CALL_CONTROL_FAILURE_TYPE,
                                LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Interrupted while processing call control operation
                new LogDefinition(
                        "CALL_CONTROL_INTERRUPT", // log name
                        ERROR, // Severity
                        "Interrupted while doing a call control operation ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Call Control operation for the specified call was interrupted",
                        // Reason
                        new LogParameter[] { ALL_CALL_IDS, CALL_CONTROL_FAILURE_TYPE,
                                LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Interrupted while processing call control event
                new LogDefinition("CALL_EVENT_PROCESS_INTERRUPT", // log name
                        ERROR, // Severity
                        "Interrupted while processing a call control event ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Call Control event processing for the specified call was interrupted",
                        // Reason
                        new LogParameter[] { ALL_CALL_IDS, CALL_CONTROL_FAILURE_TYPE,
                                LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Unable to add a call observer
                new LogDefinition("UNABLE_ADD_CALL_OBSERVER", // log name
                        ERROR, // Severity
                        "Unable to add a call observer ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Unable to add a call observer during the specified operation",
                        // Reason
                        new LogParameter[] { ALL_CALL_IDS, CALL_CONTROL_FAILURE_TYPE,
                                LogParameter.EXCEPTION_REASON }), // Parameters

                // WARNING: Held Event not received for a failed Transfer
                new LogDefinition("NO_TRANSFER_HELD_EVENT", // log name
                        WARNING, // Severity
                        "Held Event not received for failed Transfer ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Held Event was not received for a failed Transfer to the specified "
                                + "extension", // Reason
                        new LogParameter[] { ALL_CALL_IDS, EXTN }), // Parameters

                // WARNING: Held Event not received for a failed consult operation
                new LogDefinition("NO_CONSULT_XFER_HELD_EVENT", // log name
                        WARNING, // Severity
                        "Held Event not received for failed consult Transfer ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Held Event was not received for a failed consult Transfer to "
                                + "the specified extension", // Reason
                        new LogParameter[] { ALL_CALL_IDS, EXTN }), // Parameters

                // ERROR: The consult did not connect to the specified number
                new LogDefinition(
                        "CONSULT_FAILED", // log name
                        ERROR, // Severity
                        "Consult failed ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Consult failed to the specified extension", // Reason
                        new LogParameter[] { ALL_CALL_IDS, EXTN,
                                LogParameter.EXCEPTION_REASON, FAILURE_REASON }), // Parameters

                // ERROR: The consult did not succeed in transferrring the call
                new LogDefinition("TRANSFER_FAILED", // log name
                        ERROR, // Severity
                        "Transfer failed ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Transfer failed to the specified extension", // Reason
                        new LogParameter[] { ALL_CALL_IDS, EXTN, LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: The redirect did not succeed in redirecting the call
                new LogDefinition("REDIRECT_FAILED", // log name
                        ERROR, // Severity
                        "Redirect failed ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Redirect failed to the specified extension", // Reason
                        new LogParameter[] { ALL_CALL_IDS, EXTN, LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Take back and transfer fails
                new LogDefinition("TAKE_BACK_TRANSFER_FAILED", // log name
                        ERROR, // Severity
                        "Take back and transfer failed ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Take back and transfer failed to the specified extension", // Reason
                        new LogParameter[] { ALL_CALL_IDS, EXTN, LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Unable to make an outbound call.
                new LogDefinition(
                        "MAKE_CALL_FAILED", // log name
                        ERROR, // Severity
                        "Outbound call failed ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Failed to make an outbound call due to the specified exception", // Reason
                        new LogParameter[] { ALL_CALL_IDS, SIPSS_PORT_NUM,
                                LogParameter.EXCEPTION_REASON, FAILURE_REASON }), // parameters

                // ERROR: Unable to disconnect a call.
                new LogDefinition(
                        "DISCONNECT_FAILED", // log name
                        ERROR, // Severity
                        "Disconnect failed ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Failed to disconnect a call due to the specified exception", // Reason
                        new LogParameter[] { ALL_CALL_IDS, LogParameter.EXCEPTION_REASON }), // parameters

                // ERROR: Unable to reject an incoming call.
                new LogDefinition("REJECT_FAILED", // log name
                        ERROR, // Severity
                        "Reject failed ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Failed to reject a call due to the specified exception", // Reason
                        new LogParameter[] { ALL_CALL_IDS, LogParameter.EXCEPTION_REASON }), // parameters

                // ERROR: Unable to place a call on hold.
                new LogDefinition(
                        "HOLD_FAILED", // log name
                        ERROR, // Severity
                        "Hold failed ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Failed to hold a call due to the specified exception", // Reason
                        new LogParameter[] { ALL_CALL_IDS, LogParameter.EXCEPTION_REASON,
                                FAILURE_REASON }), // Parameters

                // ERROR: Unable to unhold a call.
                new LogDefinition(
                        "UNHOLD_FAILED", // log name
                        ERROR, // Severity
                        "Unhold failed ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Failed to unhold a call due to the specified exception", // Reason
                        new LogParameter[] { ALL_CALL_IDS, LogParameter.EXCEPTION_REASON,
                                FAILURE_REASON }), // Parameters

                // ERROR: Unable to send DTMFs on a call.
                new LogDefinition("SEND_DTMF_FAILED", // log name
                        ERROR, // Severity
                        "SendDtmf failed ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Failed to send DTMFs due to the specified exception", // Reason
                        new LogParameter[] { ALL_CALL_IDS, LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Unable to answer an incoming call.
                new LogDefinition("ANSWER_FAILED", // log name
                        ERROR, // Severity
                        "Answer failed ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Failed to answer a call due to the specified exception", // Reason
                        new LogParameter[] { ALL_CALL_IDS, LogParameter.EXCEPTION_REASON }), // Parameters

                // NOTIFY: Unable to play treatment on a call.
                new LogDefinition("AUDIO_TREATMENT_FAILED", // log name
                        NOTIFY, // Severity
                        "Audio treatment failed ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Audio treatment failed", // Reason
                        new LogParameter[] { ALL_CALL_IDS, TREATMENT, LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Aborting a call.
                new LogDefinition("ABORT_CALL", // log name
                        ERROR, // Severity
                        "Aborting a call for reason", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Aborting a specified call for the given reason", // Reason
                        new LogParameter[] { ALL_CALL_IDS, ABORT_REASON, LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Rejecting an incoming call due to error in processing
                new LogDefinition("REJECT_CALL", // log name
                        ERROR, // Severity
                        "Rejecting a call for reason", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Rejecting a specified call for the given reason", // Reason
                        new LogParameter[] { LogParameter.CALL_ID, LogParameter.MEDIA_ID, FAILURE_REASON }), // Parameters

                // ERROR: Error in processing an incoming call on a route point.
                new LogDefinition("UNABLE_PROCESS_CALL", // log name
                        ERROR, // Severity
                        "Unable to process a call", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Unable to process a call at the specified SIP Route point", // Reason
                        new LogParameter[] { ALL_CALL_IDS, ROUTE_ADDR,
                                CALL_PROCESS_TYPE, LogParameter.EXCEPTION_REASON }), // Parameters

                // WARNING: Unable to read DROPPED event in message queue for the consult call observer.
                new LogDefinition("UNABLE_READ_DROPPED", // log name
                        WARNING, // Severity
                        "Unable to read DROPPED event in message queue ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Unable to read DROPPED event in message queue for ConsultCallObserver due"
                                + " to the specified exception", // Reason
                        new LogParameter[] { SIPSS_PORT_NUM, LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Unable to get terminal object for the sip port.
                new LogDefinition(
                        "NO_TERMINAL_OBJ", // log name
                        ERROR, // Severity
                        "Unable to get Terminal Object for SIP Port ", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "Unable to get terminal object for the specified SIP Port", // Reason
                        new LogParameter[] { SIPSS_PORT_NUM }), // Parameters

                // FATAL: Potential deadlock detected for the SIP Port
                new LogDefinition(
                        "DEADLOCK_DETECTED", // log name
                        FATAL, // Severity
                        "Potential deadlock detected ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Potential deadlock detected for the specified SIP Port", // Reason
                        new LogParameter[] { SIPSS_PORT_NUM }), // Parameters

                // INFO: Potential deadlock avoided for the SIP Port
                new LogDefinition(
                        "DEADLOCK_AVOIDED", // log name
                        INFO, // Severity
                        "Potential deadlock avoided ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Potential deadlock avoided for the specified SIP Port", // Reason
                        new LogParameter[] { SIPSS_PORT_NUM }), // Parameters

                // ALERT: Number of deadlocks exceeded the threshold
                new LogDefinition("DEADLOCK_THRESH_EXCEEDED", // log name
                        ALERT, // Severity
                        "Deadlock threshold exceeded ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Deadlock threshold exceeded", // Reason
                        new LogParameter[] { DEADLOCK_INFO }), // Parameters

                // INFO: Recreating a SIP Port
                new LogDefinition(
                        "RECREATE_SIP_PORT", // log name
                        INFO, // Severity
                        "Recreating a deadlocked SIP Port", // Message
                        "No actions needed", // Recommended action
                        "Recreating a deadlocked SIP Port", // Reason
                        new LogParameter[] { SIPSS_PORT_NUM }), // Parameters

                // ERROR: Cleaning of session mappings fails
                new LogDefinition("CLEAN_SESSION_MAP_FAIL", // log name
                        ERROR, // Severity
                        "Clean session mappings fails", // Message
                        "Verify and update the application and if problem persist contact Cisco technical assistance center", // Recommended
                                                                                                                             // action
                        "Unable to clean the specified range of session mapping ids in the session of the given call. "
                                + "This may be due to an unsupported call scenario.", // Reason
                        new LogParameter[] { ALL_CALL_IDS, SESSION_MAP_ID_START, SESSION_MAP_ID_END,
                                LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: In a conference/transfer scenario, null connection is received for the
                // final call
                new LogDefinition("NO_CONNECTION", // log name
                        ERROR, // Severity
                        "Unable to get Connection object ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Unable to get connection for the final call in a conference or transfer scenario", // Reason
                        new LogParameter[] { ALL_CALL_IDS, CALL_EVENT_TYPE }), // Parameters

                // ERROR: In a conference/transfer scenario, null connection is received for the
                // final call
                new LogDefinition("NO_TERMINAL_CONNECTION", // log name
                        ERROR, // Severity
                        "Unable to get Connection object ", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Unable to get connection for the final call in a conference or transfer scenario", // Reason
                        new LogParameter[] { ALL_CALL_IDS, CALL_EVENT_TYPE }), // Parameters

                // NOTIFY: Received an InterruptedException during operation
                new LogDefinition("INTERRUPT_EXCEPTION_RECEIVED", // log name
                        NOTIFY, // Severity
                        "InterruptedException received", // Message
                        "No actions needed", // Recommended action
                        "Received an InterruptedException during operation", // Reason
                        new LogParameter[] { LogParameter.MODULE_NAME, LogParameter.EXCEPTION_REASON }), // Parameters

                // INFO: Starting SIP Port Recovery Thread
                new LogDefinition("SIPPORT_RECOV_THR_START", // log name
                        INFO, // Severity
                        "Starting SIP Port Recovery Thread", // Message
                        "No actions needed", // Recommended action
                        "Starting SIP Port Recovery Thread"), // Reason

                // INFO: No Triggers uses the SIP SS Group
                new LogDefinition("NO_TRIGGER_FOR_SIPSS", // log name
                        INFO, // Severity
                        "No Triggers uses SIP SS Group", // Message
                        "No actions needed", // Recommended action
                        "There isn't any Triggers (SIP Route points) that uses the SIP Group", // Reason
                        new LogParameter[] { LogParameter.GROUP_ID }), // Parameters

                // ERROR: Unable to find the locale setting in trigger configuration
                new LogDefinition("UNABLE_FIND_LOCALE", // log name
                        ERROR, // Severity
                        "Configuration does not contain valid Locale information", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "Trigger configuration does not contain valid locale information in the specified Route point", // Reason
                        new LogParameter[] { ROUTE_ADDR, LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Unable to get a CTI Route point from LDAP Directory
                new LogDefinition(
                        "UNABLE_FIND_CTIRP_LDAP", // log name
                        ERROR, // Severity
                        "LDAP Directory does not contain CTI Route point", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "LDAP Directory does not contain the specified CTI Route point", // Reason
                        new LogParameter[] { ROUTE_ADDR }), // Parameters

                // ALERT: Could not register SIP Route point.
                new LogDefinition(
                        "UNABLE_REGISTER_SIPRP", // log name
                        ALERT, // Severity
                        "Unable to register SIP Route point ", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "Unable to register a SIP route point with the SIP Provider", // Reason
                        new LogParameter[] { ROUTE_ADDR, LogParameter.EXCEPTION_REASON }), // parameters

                // ERROR: Unable to load the application
                new LogDefinition(
                        "UNABLE_LOAD_APP", // log name
                        ERROR, // Severity
                        "Unable to load Application", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "Unable to load application because of the specified failure", // Reason
                        new LogParameter[] { LogParameter.APP_NAME, FAILURE_REASON, ROUTE_ADDR,
                                LogParameter.APP_ID, LogParameter.EXCEPTION_REASON }), // parameters

                // ERROR: Unable to load the trigger
                new LogDefinition(
                        "UNABLE_LOAD_TRIGGER", // log name
                        ERROR, // Severity
                        "Unable to load Trigger", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "Unable to load Trigger because of the specified failure", // Reason
                        new LogParameter[] { LogParameter.APP_TRIGGER, FAILURE_REASON,
                                LogParameter.EXCEPTION_REASON }), // parameters

                // INFO: Successfully loaded the application for the Route Point
                new LogDefinition("APP_LOAD_SUCCESS", // log name
                        INFO, // Severity
                        "Successfully loaded application", // Message
                        "No actions needed", // Recommended action
                        "Successfully loaded application for the SIP Route point", // Reason
                        new LogParameter[] { LogParameter.APP_NAME, ROUTE_ADDR }), // Parameters

                // ERROR: Call is aborted because of multiple transfer failures
                new LogDefinition("MULT_XFER_FAIL", // log name
                        ERROR, // Severity
                        "Multiple transfer failures", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Experiencing multiple transfer failures..aborting call", // Reason
                        new LogParameter[] { ALL_CALL_IDS }), // Parameters

                // WARNING: The specified event was not received
                new LogDefinition("EVENT_NOT_RECEIVED", // log name
                        WARNING, // Severity
                        "Event not received", // Message
                        "No actions needed", // Recommended
                                             // action
                        "The specified event is not received", // Reason
                        new LogParameter[] { ALL_CALL_IDS, MISSING_EVENT,
                                LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Waiting for call and mediastarts to be active
                new LogDefinition("WAIT_FOR_CALL_AND_MEDIA_ACTIVE_FAILED", // log
                                                                            // name
                        ERROR, // Severity
                        "Waiting for call and media active failed", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Waiting for call and media active failed", // Reason
                        new LogParameter[] { ALL_CALL_IDS, TIME_LAPSE }), // Parameters

                // ERROR: Getting a channel with a given classname failed
                new LogDefinition("MISSING_CHANNEL", // log name
                        ERROR, // Severity
                        "Missing channel", // Message
                        "Verify and update the application", // Recommended
                                                            // action
                        "A channel of the specified class is not available with the given call contact", // Reason
                        new LogParameter[] {
                                LogParameter.CHANNEL_CLASS, LogParameter.CONTACT_ID,
                                LogParameter.CONTACT_IMPL_ID, LogParameter.CONTACT_CLASS,
                                LogParameter.CONTACT_TYPE, LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Error while registering itself as group callback listener
                new LogDefinition("ADD_GROUP_LISTENER_FAIL", // log name
                        ERROR, // Severity
                        "Unable to register as a group config listener", // Message
                        "Verify and update the configuration, restart server and if problem persist"
                                + " contact Cisco technical assistance center", // Recommended
                                                                                // action
                        "Failed to register self as a group config listener. "
                                + "Any changes in group configuration will not get updated "
                                + "until the system restarts", // Reason
                        new LogParameter[] { LogParameter.MODULE_NAME, LogParameter.GROUP_TYPE,
                                LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Failure in the RTP controller of the dialog channel
                new LogDefinition("RTP_CONTROLLER_FAIL", // log name
                        ERROR, // Severity
                        "RTP Controller fails", // Message
                        "Verify and update the application and if problem persist contact Cisco technical assistance center", // Recommended
                                                                                                                             // action
                        "Failure in the RTP controller of the dialog channel in the given call contact", // Reason
                        new LogParameter[] {
                                LogParameter.CHANNEL_CLASS, LogParameter.CONTACT_ID,
                                LogParameter.CONTACT_IMPL_ID, LogParameter.CONTACT_CLASS,
                                LogParameter.CONTACT_TYPE, FAILURE_REASON, LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Unable to add a channel to the call contact
                new LogDefinition("ADD_CHANNEL_FAIL", // log name
                        ERROR, // Severity
                        "Add Channel fails", // Message
                        "Verify and update the application and if problem persist contact Cisco technical assistance center", // Recommended
                                                                                                                             // action
                        "Unable to add the specified channel to the given call contact", // Reason
                        new LogParameter[] {
                                LogParameter.CHANNEL_CLASS, LogParameter.CONTACT_ID,
                                LogParameter.CONTACT_IMPL_ID, LogParameter.CONTACT_CLASS,
                                LogParameter.CONTACT_TYPE, LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Unable to add the call contact to the call session
                new LogDefinition("ADD_CONTACT_SESSION_FAIL", // log name
                        ERROR, // Severity
                        "Add Contact fails", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Unable to add the specified call contact to the given call session", // Reason
                        new LogParameter[] { LogParameter.CONTACT_ID,
                                LogParameter.CONTACT_IMPL_ID, LogParameter.SESSION_ID,
                                LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Unable to remove a mapping id from the call session
                new LogDefinition("REMOVE_SESSION_MAP_FAIL", // log name
                        ERROR, // Severity
                        "Remove session mapping fails", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Unable to remove the specified mapping id from the given call session", // Reason
                        new LogParameter[] { LogParameter.CONTACT_IMPL_ID,
                                LogParameter.SESSION_ID, LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Unable to add a mapping id to the call session
                new LogDefinition("ADD_SESSION_MAP_FAIL", // log name
                        ERROR, // Severity
                        "Add session mapping fails", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Unable to add the specified mapping id to the given call session", // Reason
                        new LogParameter[] { LogParameter.CONTACT_IMPL_ID,
                                LogParameter.SESSION_ID, LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Mapping id of the contact is not found in the session object
                new LogDefinition("NO_SESSION_FOR_CONTACT", // log name
                        ERROR, // Severity
                        "Session mapping for the given mapping id is not found", // Message
                        "If problem persist contact Cisco Technical Assistance Center", // Recommended
                                                                                        // action
                        "Session mapping for the given mapping id is not found", // Reason
                        new LogParameter[] { LogParameter.CONTACT_IMPL_ID, FAILURE_REASON }), // Parameters

                // INFO: SIP Provider Event received
                new LogDefinition("JASMIN_PROVIDER_EVENT", INFO, "SIP Provider state is changed", // log
                                                                                                 // name
                        "No actions needed", // Recommended
                        "SIP Provider state is changed", // Reason
                        new LogParameter[] { PROVIDER_NAME, SIP_EVENT_TYPE }), // Parameters

                // ERROR: Could not initialize a SIP provider object from Jasmin
                new LogDefinition("UNABLE_GET_PROVIDER", // log name
                        ERROR, // Severity
                        "Cannot initialize Provider", // Message
                        "Verify and update the configuration, restart server and "
                                + "if problem persist contact Cisco technical assistance center", // Recommended
                        // action
                        "SIP Subsystem cannot get the SIP Provider ", // Reason
                        new LogParameter[] { LogParameter.MODULE_NAME, FAILURE_REASON }), // Parameters

                // Error: Received Invalid DTMF from the Jasmin
                new LogDefinition(
                        "INVALID_DTMF_RECEIVED", // log name
                        ERROR, // Severity
                        "Invalid DTMF", // Message
                        "ERROR", // Recommended action
                        "SIP SS received invalid DTMF. Will not pass digit to App Mgr", // Reason
                        new LogParameter[] { LogParameter.CONTACT_IMPL_ID }), // Parameters

                // Error: Mismatching GCID delivered by Jasmin to this call listener
                new LogDefinition(
                        "INVALID_CALL_ID_RECEIVED", // log name
                        ERROR, // Severity
                        "Invalid GCID", // Message
                        "ERROR", // Recommended action
                        "Mismatching GCID delivered by Jasmin to this call listener", // Reason
                        new LogParameter[] { LogParameter.CONTACT_IMPL_ID }), // Parameters

                // Error: When calling answer, accept leg was not in ringing state.
                new LogDefinition("INVALID_ANSWER_STATE", // log name
                        ERROR, // Severity
                        "Invalid state", // Message
                        "ERROR", // Recommended action
                        "Should be in ringing state when calling answer within accept", // Reason
                        new LogParameter[] { LogParameter.CALL_ID }), // Parameters

                // Error: Caller should not dial any outbound trigger.
                new LogDefinition("BLOCK_OUTBOUND_DIALING", // log name
                        ERROR, // Severity
                        "Caller should not dial outbound trigger", // Message
                        "ERROR", // Recommended action
                        "Caller should not dial outbound trigger", // Reason
                        new LogParameter[] { LogParameter.CALL_ID }), // Parameters

                // Error: Exception while disposing of a port
                new LogDefinition("PORT_DISPOSE_ERROR", // log name
                        ERROR, // Severity
                        "Exception while disposing of port", // Message
                        "ERROR", // Recommended action
                        "Exception while disposing of port", // Reason
                        new LogParameter[] { LogParameter.CALL_ID,
                                LogParameter.ERROR_REASON }), // Parameters

                // Error: Jasmin get call object is null.
                new LogDefinition("NULL_JASMIN_CALL_OBJECT", // log name
                        ERROR, // Severity
                        "Jasmin call object is null", // Message
                        "ERROR", // Recommended action
                        "Jasmin call object is null", // Reason
                        new LogParameter[] { LogParameter.CALL_ID }), // Parameters

                // Error: Config event error for trigger or group.
                new LogDefinition("CONFIG_EVENT_ERROR", // log name
                        ERROR, // Severity
                        "Received a config event error", // Message
                        "ERROR", // Recommended action
                        "Received a config event error", // Reason
                        new LogParameter[] { LogParameter.ERROR_REASON,
                                LogParameter.EXCEPTION_REASON }), // Parameters

                // Error: ANSWER step failed
                new LogDefinition("ANSWER_STEP_EXCEPTION", // log name
                        ERROR, // Severity
                        "Received an exception during Accept()", // Message
                        "ERROR", // Recommended action
                        "Received an exception during Accept()", // Reason
                        new LogParameter[] { LogParameter.CALL_ID,
                                LogParameter.EXCEPTION_REASON }), // Parameters

                // Error: Group Config Data Error
                new LogDefinition("GROUP_CONFIG_DATA_ERROR", // log name
                        ERROR, // Severity
                        "Data object is null in the group config event.", // Message
                        "ERROR", // Recommended action
                        "Data object is null in the group config event.", // Reason
                        new LogParameter[] { LogParameter.EVENT }), // Parameters

                // Error: IO exception
                new LogDefinition("IO_EXCEPTION_ERROR", // log name
                        ERROR, // Severity
                        "IO Exception", // Message
                        "ERROR", // Recommended action
                        "IO Exception", // Reason
                        new LogParameter[] { LogParameter.EXCEPTION_REASON }), // Parameters

                // Error: Recovery Watchdog thread failed
                new LogDefinition("RECOVERY_THRD_WATCHDOG_FAILED", // log name
                        ERROR, // Severity
                        "Recovery watchdog thread failed", // Message
                        "ERROR", // Recommended action
                        "recovery watchdog thread failed", // Reason
                        new LogParameter[] { LogParameter.THREAD_NAME,
                                LogParameter.EXCEPTION_REASON }), // Parameters

                // Error: Recovery Watchdog thread interrupted
                new LogDefinition("RECOVERY_THRD_INTERRUPTED", // log name
                        ERROR, // Severity
                        "Recovery thread interrupted.", // Message
                        "ERROR", // Recommended action
                        "Recovery thread interrupted.", // Reason
                        new LogParameter[] { LogParameter.THREAD_NAME,
                                LogParameter.EXCEPTION_REASON }), // Parameters

                // ERROR: Media started event's DN not found.
                new LogDefinition("MEDIAEVENT_DN_NOTFOUND", // log name
                        ERROR, // Severity
                        "Media started event's DN not found.", // Message
                        "ERROR", // Recommended action
                        "Media started event's DN not found..", // Reason
                        new LogParameter[] { LogParameter.EVENT }) // Parameters
        };
        // Each call builds a new array and new LogDefinition objects, including the two
        // LogParameter objects made inline for WAIT_FOR_TRANSFER_FAILED. Only the static
        // LogParameter fields above are shared between calls and between definitions.
        return sipLogs;
    }
}
