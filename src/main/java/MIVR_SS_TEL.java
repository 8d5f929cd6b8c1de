/*
 * Defines the log message catalog for the JTAPI telephony subsystem: each static LogParameter
 * constant describes one named value that a message can carry, and getContents builds the
 * LogDefinition entries that tie a message name to a severity, texts and the parameters it
 * expects. The constructor hands ListLogCatalog a fixed pair of catalog identifiers and the US
 * locale, and getContents supplies the entries. The parameter constants are the only shared state;
 * they are built once when the class initializes and are read each time getContents runs.
 * Parameters qualified as LogParameter.X, such as EXCEPTION_REASON, MODULE_NAME and GROUP_ID, are
 * defined on LogParameter itself rather than here.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.subsystems.jtapi.Constants;
import com.cisco.wf.subsystems.jtapi.Mnemonics;

import java.util.Locale;

/**
 * The class declares no instance fields, and all of its data lives in static final constants.
 * Severity names used without qualification in getContents (INFO, NOTIFY, WARNING, ERROR, ALERT,
 * FATAL) are not declared in this class, so Java resolves them from the superclass or from the
 * Mnemonics and Constants interfaces. A new severity name therefore has to exist in one of those
 * supertypes before an entry here can use it.
 */
public class MIVR_SS_TEL extends ListLogCatalog implements Mnemonics, Constants
{
    /**
     * Every constant below takes four strings in the same order: a key, a short display title, a
     * type tag (String, Int or Long in this class) and a longer description. This one is used only
     * by SS_INITIALIZING, which passes it on its own rather than inside an array, so that entry
     * uses the LogDefinition overload that accepts a single LogParameter.
     */
    public static final LogParameter VERSION_INFO =
        new LogParameter("version",
                         "Version Info",
                         "String",
                         "The version of subsystem");

    /**
     * Used only by SS_LOGIN, where it follows the shared LogParameter.MODULE_NAME. That entry uses
     * the overload with no separate description string: the array comes straight after the action
     * text, so the title is the only message text the entry has.
     */
    public static final LogParameter LOGIN_STRING =
        new LogParameter("loginStr",
                         "JTAPI login string",
                         "String",
                         "The JTAPI user login and password");

    /**
     * The key uses the dotted form provider.name. Three entries carry it: PROVIDER_CLEANUP (after
     * MODULE_NAME), PROVIDER_EVENT_PROCESS_INTERRUPT (first, before PROVIDER_EVENT_TYPE) and
     * JTAPI_PROVIDER_EVENT (first, before CTI_EVENT_TYPE). A change to this constant affects all
     * three messages.
     */
    public static final LogParameter PROVIDER_NAME =
        new LogParameter("provider.name",
                         "JTAPI provider name",
                         "String",
                         "The name of the JTAPI Provider(or Call Manager) that the Cisco IP/IVR Engine connects to");

    /**
     * Tagged Int. Its only user is REFRESH_CTI_PORT_GROUP_FAILED, which lists it before the shared
     * LogParameter.GROUP_ID and then EXCEPTION_REASON, so that message reports the old and the
     * current group identifiers together.
     */
    public static final LogParameter OLD_GROUP_ID =
        new LogParameter("oldgroup.id",
                         "Old Group id",
                         "Int",
                         "Old Identifier of the CTI PortGroup");

    /**
     * This is the constant most widely reused across the entries. It appears in the service-state
     * entries (SS_PARTIAL_SERVICE and SS_OUT_OF_SERVICE, as their single parameter), in port,
     * route-point and call-control failures, in application and trigger loading, and in session
     * entries. It usually appears next to LogParameter.EXCEPTION_REASON, but not always in the
     * same order: ROUTE_FAILED lists EXCEPTION_REASON first, while TRANSFER_FAILED lists
     * FAILURE_REASON first. Read the array of the specific entry rather than assuming one order.
     */
    public static final LogParameter FAILURE_REASON =
        new LogParameter("failure.reason",
                         "Failure reason",
                         "String",
                         "Failure reason for the associated error");

    /**
     * Used only by UNABLE_PROCESS_CALL. There it sits third, after ALL_CALL_IDS and ROUTE_ADDR and
     * before EXCEPTION_REASON, so that message names the kind of processing that failed at the
     * given route point.
     */
    public static final LogParameter CALL_PROCESS_TYPE =
        new LogParameter("callProcess.type",
                         "The type of call process",
                         "String",
                         "The type of process that was being attempted on a call");

    /**
     * Carried by NO_CONNECTION and NO_TERMINAL_CONNECTION, both of which list ALL_CALL_IDS,
     * ACTIVE_CONNS and then this value. It is a separate key from CTI_EVENT_TYPE and
     * PROVIDER_EVENT_TYPE, which label events for ports, route points and providers rather than
     * for a call.
     */
    public static final LogParameter CALL_EVENT_TYPE =
        new LogParameter("callEvent.type",
                         "The type of call event",
                         "String",
                         "The type of event that was received for a call");

    /**
     * Tagged Int, unlike CALL_CONTROL_FAILURE_TYPE, which is tagged String. Its title and
     * description are the same text. Its only user is CTI_PORT_GROUP_FAILURE, where it comes
     * third, after GROUP_TYPE and GROUP_ID and before FAILURE_REASON and EXCEPTION_REASON.
     */
    public static final LogParameter CTIPG_FAILURE_TYPE =
        new LogParameter("ctipg.failure.type",
                         "Failure type for the CTI Port Group error",
                         "Int",
                         "Failure type for the CTI Port Group error");

    /**
     * Appears first in every entry that uses it: CTIPG_ROUTE_ADDR_NOT_EXIST, CTIPG_ROUTE_EVENT,
     * CTIPG_REROUTE_EVENT, CTIPG_ROUTE_END_EVENT and GROUP_FOR_TRIGGER_NOT_READY. All of these
     * except CTIPG_ROUTE_END_EVENT follow it with ROUTE_ADDR. That entry pairs the session only
     * with EXCEPTION_REASON.
     */
    public static final LogParameter ROUTE_SESSION =
        new LogParameter("routeSession",
                         "Route Session",
                         "String",
                         "CTI Port Group routeEvent: Route Session");

    /**
     * The key is routeAddr, with no dot. Many entries about route points use it: callback register
     * and cancel, trigger refresh, observer removal, recovery, recreation, config repository
     * lookups, registration and application loading. In UNABLE_LOAD_APP it comes third, after
     * APP_NAME and FAILURE_REASON, instead of at the front of the array.
     */
    public static final LogParameter ROUTE_ADDR =
        new LogParameter("routeAddr",
                         "Route Address",
                         "String",
                         "Address of the specified Route Point");

    /**
     * Tagged String rather than Int, even though its title and description call it a number. It is
     * used by entries that concern a single port: registration, disposal, observer removal,
     * interruption, recovery, deadlock detection and avoidance, recreation, terminal lookup,
     * MAKE_CALL_FAILED and CTI_PORT_HAS_ACTIVE_CONN.
     */
    public static final LogParameter CTI_PORT_NUM =
        new LogParameter("ctiport",
                         "CTI Port",
                         "String",
                         "CTI Port Number");

    /**
     * The key differs from both ctiport and routeAddr, so this value is separate from CTI_PORT_NUM
     * and ROUTE_ADDR. Its only user is CTI_ADDRESS_EVENT, where a single value stands for either a
     * port or a route point and follows CTI_EVENT_TYPE.
     */
    public static final LogParameter CTI_ADDRESS =
        new LogParameter("ctiport or routeAddr",
                         "Addr",
                         "String",
                         "CTI Port Number or Route Address");

    /**
     * Shares the display title Event with PROVIDER_EVENT_TYPE; only the keys and descriptions tell
     * them apart. Two entries use it: CTI_ADDRESS_EVENT, which pairs it with CTI_ADDRESS, and
     * JTAPI_PROVIDER_EVENT, which pairs it with PROVIDER_NAME.
     */
    public static final LogParameter CTI_EVENT_TYPE =
        new LogParameter("ctiEvent.type",
                         "Event",
                         "String",
                         "The type of event that was received for a cti port or route point");

    /**
     * Its only user is PROVIDER_EVENT_PROCESS_INTERRUPT, where it sits between PROVIDER_NAME and
     * EXCEPTION_REASON. JTAPI_PROVIDER_EVENT reports provider state changes through CTI_EVENT_TYPE
     * instead of this constant.
     */
    public static final LogParameter PROVIDER_EVENT_TYPE =
        new LogParameter("providerEvent.type",
                         "Event",
                         "String",
                         "The type of event that was received for a provider");

    /**
     * Tagged Int. Its only user is RECOVER_CTI_RP, which lists it last, after ROUTE_ADDR,
     * CTI_PORT_NUM and ALL_CALL_IDS, so the message gives the route point's session count next to
     * the port being recovered.
     */
    public static final LogParameter NUM_SESSIONS =
        new LogParameter("numSessions",
                         "Number of Sessions",
                         "Int",
                         "Number of current sessions for a CTI Route point");

    /**
     * A single String that bundles several identifiers, according to its description. Call-control
     * failure entries and CLEAN_SESSION_MAP_FAIL put it first in their arrays.
     * ACTIVE_CALL_REJECTED, NULL_LAST_REDIRECTED_ADDR and REJECT_CALL do not use it; they carry
     * the separate LogParameter.CALL_ID and MEDIA_ID instead.
     */
    public static final LogParameter ALL_CALL_IDS =
        new LogParameter("allCallIds",
                         "All Call ids",
                         "String",
                         "Identifiers of the call, media and task ids");

    /**
     * One String value holds the whole list. Four entries use it: ROUTE_FAILED, NO_CONNECTION,
     * NO_TERMINAL_CONNECTION and CTI_PORT_HAS_ACTIVE_CONN. In CTI_PORT_HAS_ACTIVE_CONN it comes
     * after CTI_PORT_NUM and before ALL_CALL_IDS; in the other three it follows ALL_CALL_IDS.
     */
    public static final LogParameter ACTIVE_CONNS =
        new LogParameter("activeconns",
                         "List of Active Connections",
                         "String",
                         "The list of active connections");

    /**
     * Tagged Int. Its only user is CALL_CONTROL_INVAL_STATE, whose array matches
     * CALL_CONTROL_EXCEPTION except that this value is inserted after CALL_CONTROL_FAILURE_TYPE.
     * That inserted value is the connection state the operation found.
     */
    public static final LogParameter CONN_STATE =
        new LogParameter("connState",
                         "Connection State",
                         "Int",
                         "Current State of the connection");

    /**
     * Tagged String, unlike the Int-tagged CTIPG_FAILURE_TYPE. The key is callControlfailure.type,
     * with the mixed case kept as written. Five entries use it: CALL_CONTROL_INVAL_STATE,
     * CALL_CONTROL_EXCEPTION, CALL_CONTROL_INTERRUPT, CALL_EVENT_PROCESS_INTERRUPT and
     * UNABLE_ADD_CALL_OBSERVER. In every one of them it is second, right after ALL_CALL_IDS.
     */
    public static final LogParameter CALL_CONTROL_FAILURE_TYPE =
        new LogParameter("callControlfailure.type",
                         "Failure type for the CallControl error",
                         "String",
                         "Failure type for the CallControl Operation error");

    /**
     * Seven entries carry it: the two missing-held-event warnings and the route, consult,
     * transfer, redirect and take-back failures. In each it comes directly after ALL_CALL_IDS,
     * except in ROUTE_FAILED, where ACTIVE_CONNS sits between the two.
     */
    public static final LogParameter EXTN =
        new LogParameter("extn",
                         "Extension",
                         "String",
                         "Identifier of the transfer extension");

    /**
     * The key is audio.treatment even though the field is named TREATMENT. Its only user is
     * AUDIO_TREATMENT_FAILED, where it sits between ALL_CALL_IDS and EXCEPTION_REASON, and that
     * entry is logged at NOTIFY rather than ERROR.
     */
    public static final LogParameter TREATMENT =
        new LogParameter("audio.treatment",
                         "Audio treatment",
                         "String",
                         "Identifier of the audio treatment");

    /**
     * Its only user is ABORT_CALL, between ALL_CALL_IDS and EXCEPTION_REASON. REJECT_CALL, the
     * matching entry for rejections, states its reason through FAILURE_REASON instead of this
     * constant.
     */
    public static final LogParameter ABORT_REASON =
        new LogParameter("abort.reason",
                         "Reason for aborting a call",
                         "String",
                         "Reason for aborting a call");

    public static final LogParameter MEDIA_FILE =
        new LogParameter("media.file",
                         "Media File",
                         "String",
                         "Identifier of the file being played by the Media Manager");

    /**
     * The sole parameter of DEADLOCK_THRESH_EXCEEDED, which is logged at ALERT. The per-port
     * entries DEADLOCK_DETECTED and DEADLOCK_AVOIDED carry CTI_PORT_NUM instead, so this value
     * describes the overall count of deadlocked ports rather than any one port.
     */
    public static final LogParameter DEADLOCK_INFO =
        new LogParameter("deadlock.info",
                         "Deadlock info",
                         "String",
                         "Information about the number of CTI Ports currently deadlocked");

    /**
     * The key is recovery.name. Two entries use it: CTIPORT_RECOV_THR_START at INFO, where it is
     * the only parameter, and RECOVERY_THRD_EXCEPTION at WARNING, where EXCEPTION_REASON follows
     * it. RECOVERY_INTERRUPTED identifies the port rather than the thread, so it uses
     * CTI_PORT_NUM.
     */
    public static final LogParameter RECOV_THRD_NAME =
        new LogParameter("recovery.name",
                         "Recovery Thread Name",
                         "String",
                         "Name of the CTI Port Recovery thread");

    /**
     * Its only user is EVENT_NOT_RECEIVED, where it sits between ALL_CALL_IDS and
     * EXCEPTION_REASON. That entry is logged at WARNING with no action needed.
     */
    public static final LogParameter MISSING_EVENT =
           new LogParameter("missing.event",
                         "Missing Event",
                         "String",
                         "The name of the event that is not received");

    /**
     * The only constant tagged Long. Its description is joined from two literals, and the trailing
     * space in the first literal keeps the words apart. Two entries list it last:
     * CTIPG_REROUTE_EVENT, after CTI_PORT_NUM, and WAIT_FOR_CALL_AND_MEDIA_ACTIVE_FAILED, after
     * ALL_CALL_IDS.
     */
    public static final LogParameter TIME_LAPSE =
           new LogParameter("time.lapse",
                         "Time Lapse",
                         "Long",
                         "The lapse of time between the time an action is taken " +
                         "and a corresponding event is received");

    /**
     * Tagged String, not Int. Its key contains a space. Together with SESSION_MAP_ID_END it bounds
     * a range of mapping ids, and the pair appears only in CLEAN_SESSION_MAP_FAIL, with this
     * constant placed before the end value.
     */
    public static final LogParameter SESSION_MAP_ID_START =
           new LogParameter("start map.id",
                         "Starting session mapping id",
                         "String",
                         "The starting session mapping id in a list of mapping ids");

    /**
     * The upper bound that goes with SESSION_MAP_ID_START. In CLEAN_SESSION_MAP_FAIL the array
     * reads ALL_CALL_IDS, start, end, EXCEPTION_REASON, so the range is reported as two separate
     * values rather than as one combined string.
     */
    public static final LogParameter SESSION_MAP_ID_END =
           new LogParameter("end map.id",
                         "Ending session mapping id",
                         "String",
                         "The ending session mapping id in a list of mapping ids");

    /**
     * Takes no arguments. The catalog's identifiers and locale are fixed inside the super call, so
     * every instance is set up identically, and the entries themselves come from getContents
     * rather than from constructor state.
     */
    public MIVR_SS_TEL()
    {
        // The two identifier strings echo the class name split at its first underscore. Passing
        // Locale.US explicitly means the host's default locale has no effect on which locale this
        // catalog is tied to, and that locale matches the English texts written in getContents.
        super ("MIVR", "SS_TEL", Locale.US);
    }

    /**
     * The return type is spelled with the fully qualified name even though LogDefinition is
     * imported; both refer to the same type. The method caches nothing: each call creates a new
     * array and a new LogDefinition for every entry, so changing a returned array has no effect on
     * what later calls return.
     */
    protected com.cisco.log.LogDefinition[] getContents()
    {
        // The entries are grouped by topic in this order: subsystem lifecycle, config refresh,
        // port group and route events, port recovery, call control, deadlock handling, application
        // and trigger loading, channel and session mapping, and CTI events. No two entries share a
        // name. Four constructor shapes appear: five strings with no parameters, a description
        // plus one LogParameter, a description plus an array, and an array given without any
        // description string.
        return new LogDefinition[]
        {
            new LogDefinition(
                 "SS_LOGIN",
                 INFO,
                 "JTAPI Login String",
                 "No actions needed",
                 new LogParameter [] { LogParameter.MODULE_NAME, LOGIN_STRING}
            ),
            new LogDefinition(
                 "SS_INITIALIZING",
                 INFO,
                 "JTAPI subsystem initializing",
                 "No actions needed",
                 "The JTAPI subsystem is initializing",
                 VERSION_INFO
            ),
            new LogDefinition(
                 "SS_IN_SERVICE",
                 INFO,
                 "JTAPI subsystem in service",
                 "No actions needed",
                 "The JTAPI subsystem is in service"
            ),
            new LogDefinition(
                 "SS_PARTIAL_SERVICE",
                 FATAL,
                 "JTAPI subsystem in partial service",
                 "Verify and update the configuration",
                 "Some CTI Ports, CTI Route points or JTAPI Triggers could not be properly initialized",
                 FAILURE_REASON
            ),
            new LogDefinition(
                 "SS_OUT_OF_SERVICE",
                 ALERT,
                 "JTAPI subsystem in out of service",
                 "Verify and update the configuration",
                 "The JTAPI subsystem could not establish a connection with the Call Manager or no CTI Ports could be initialized ",
                 FAILURE_REASON
            ),
            new LogDefinition(
                 "SS_SHUTTING_DOWN",
                 NOTIFY,
                 "JTAPI subsystem is shutting down",
                 "No actions needed",
                 "The JTAPI subsystem is in the process of shutting down"
            ),
            new LogDefinition(
                 "SS_SHUTDOWN",
                 NOTIFY,
                 "JTAPI subsystem is shutdown",
                 "No actions needed",
                 "The JTAPI subsystem has completed its shutdown"
            ),
            new LogDefinition(
                 "RMI_REBIND_FAILED",
                 ERROR,
                 "Unable to register remote interface",
                 "Verify the RMI configuration and restart server",
                 "A remote interface could not be binded to the RMI registry; remote access for dynamic update or other functions will not be available",
                 LogParameter.EXCEPTION_REASON
            ),
            new LogDefinition(
                 "JTAPI_PEER_ERROR",
                 ERROR,
                 "Unable to get JTAPI Peer",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "JTAPI Unable to get a JTAPI Peer object",
                 LogParameter.EXCEPTION_REASON
            ),
            new LogDefinition(
                 "PROVIDER_CLEANUP",
                 INFO,
                 "Cleaning up JTAPI provider",
                 "No actions needed",
                 new LogParameter [] { LogParameter.MODULE_NAME, PROVIDER_NAME }
            ),
            new LogDefinition(
                 "GET_NEW_PROVIDER",
                 INFO,
                 "Attempt to get JTAPI provider",
                 "No actions needed",
                 "Attempting to get a new JTAPI provider"
            ),
            new LogDefinition(
                 "SS_REFRESH",
                 INFO,
                 "JTAPI Subsystem Refresh invoked",
                 "No actions needed",
                 "JTAPI Subsystem Refresh invoked"
            ),
            new LogDefinition(
                 "CONFIG_REFRESH_FAILED",
                 ERROR,
                 "Config refresh failed",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Config refresh failed",
                 new LogParameter[] { LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "CONFIG_CREATED_FAILED",
                 ERROR,
                 "Config creation failed",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Config creation failed",
                 new LogParameter[] { LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "CONFIG_MODIFIED_FAILED",
                 ERROR,
                 "Config modify failed",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Config modify failed",
                 new LogParameter[] { LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "CONFIG_DELETED_FAILED",
                 ERROR,
                 "Config deletion failed",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Config deletion failed",
                 new LogParameter[] { LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "REFRESH_ALL_CTI_PORT_GROUPS_FAILED",
                 ERROR,
                 "CTI Port group refresh failed",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "CTI Port group refresh failed",
                 new LogParameter[] { LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "REFRESH_CTI_PORT_GROUP_FAILED",
                 ERROR,
                 "Refresh of CTI Port group failed",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Refresh of CTI Port group failed because IDs are invalid",
                 new LogParameter[] { OLD_GROUP_ID, LogParameter.GROUP_ID, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "REFRESH_TRIGGER_FAILED",
                 ERROR,
                 "Refresh of Trigger failed",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Refresh of Trigger failed because of the exception",
                 new LogParameter[] { ROUTE_ADDR, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "CTI_PORT_GROUP_FAILURE",
                 ERROR,
                 "CTI Port Group operation failure",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Failure occurred while trying to operate on a CTI Port group",
                 new LogParameter[] { LogParameter.GROUP_TYPE, LogParameter.GROUP_ID,
                     CTIPG_FAILURE_TYPE, FAILURE_REASON, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "CTIPG_ROUTE_ADDR_NOT_EXIST",
                 NOTIFY,
                 "CTI Port Group route address does not exist",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "The CTI Route point does not exist in route table",
                 new LogParameter[] { ROUTE_SESSION, ROUTE_ADDR }
            ),
            new LogDefinition(
                 "CTIPG_ROUTE_EVENT",
                 NOTIFY,
                 "CTI Port Group route event",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "The CTI Port Group Route event is terminating the route session",
                 new LogParameter[] { ROUTE_SESSION, ROUTE_ADDR, FAILURE_REASON, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "CTIPG_REROUTE_EVENT",
                 NOTIFY,
                 "CTI Port Group ReRoute event",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "The CTI Port Group received a ReRoute event and is terminating the route session",
                 new LogParameter[] { ROUTE_SESSION, ROUTE_ADDR, CTI_PORT_NUM, TIME_LAPSE }
            ),
            new LogDefinition(
                 "CTIPG_ROUTE_END_EVENT",
                 ERROR,
                 "CTI Port Group RouteEnd event",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "The CTI Port Group received a RouteEnd event and was interrupted while trying to recover the CTI Port",
                 new LogParameter[] { ROUTE_SESSION, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "GROUP_FOR_TRIGGER_NOT_READY",
                 WARNING,
                 "Groups in JTAPI trigger is not ready",
                 "Verify and update the configuration",
                 "Some groups in the JTAPI trigger is not ready to accept any call, either because"
                 +" the system initialization has not completed or there is an error in the group initialization.",
                 new LogParameter[] { ROUTE_SESSION, ROUTE_ADDR }
            ),
            new LogDefinition(
                 "UNABLE_REGISTER_CALLBACK",
                 FATAL,
                 "Unable to register Callback for CTI Route point",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Unable to register a callback for the specified CTI Route Point",
                 new LogParameter[] { ROUTE_ADDR, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "UNABLE_CANCEL_CALLBACK",
                 ERROR,
                 "Unable to cancel Callback for CTI Route point",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Unable to cancel the callback for the specified CTI Route Point",
                 new LogParameter[] { ROUTE_ADDR, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "UNABLE_REGISTER_CTIPORT",
                 ERROR,
                 "Unable to register CTI Port ",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Unable to register a CTI Port with the JTAPI Provider",
                 new LogParameter[] { CTI_PORT_NUM, FAILURE_REASON, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "UNABLE_DISPOSE_CTIPORT",
                 WARNING,
                 "Unable to dispose CTI Port ",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Unable to dispose a CTI Port",
                 new LogParameter[] { CTI_PORT_NUM, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "RECOVER_CTI_RP",
                 INFO,
                 "Recovering a CTI Port for the CTI Route Point",
                 "No actions needed",
                 "Recovering a CTI Port for the CTI Route Point which has specified number of active sessions",
                 new LogParameter[] { ROUTE_ADDR, CTI_PORT_NUM, ALL_CALL_IDS, NUM_SESSIONS }
            ),
            new LogDefinition(
                 "RECOVERY_INTERRUPTED",
                 ERROR,
                 "CTI Port Recovery fails due to interruption",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Recovery of the specified CTI Port fails due to interruption ",
                 new LogParameter[] { CTI_PORT_NUM, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "RECOVERY_THRD_EXCEPTION",
                 WARNING,
                 "CTI Port Recovery fails due to unhandled exception",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "The specified Recovery Thread fails due to an unhandled exception ",
                 new LogParameter[] { RECOV_THRD_NAME, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "CTIRP_REMOVE_OBSERVER",
                 ERROR,
                 "Error while removing a route address observer ",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Error occurred while removing observer for the route address",
                 new LogParameter[] { ROUTE_ADDR, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "CTIPORT_REMOVE_OBSERVER",
                 WARNING,
                 "Error while removing CTI Port observer",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Error occurred while removing observer for the CTI Port",
                 new LogParameter[] { CTI_PORT_NUM, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "UNABLE_INTERRUPT_CTIPORT",
                 WARNING,
                 "Unable to interrupt the CTI Port",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Unable to interrupt the CTI Port",
                 new LogParameter[] { CTI_PORT_NUM, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "ACTIVE_CALL_REJECTED",
                 ERROR,
                 "Active call rejected by timer or due to reRoute",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Active call was rejected by timer on CTI Port or due to reRoute",
                 new LogParameter[] { LogParameter.CALL_ID, LogParameter.MEDIA_ID, CTI_PORT_NUM }
            ),
            new LogDefinition(
                 "NULL_LAST_REDIRECTED_ADDR",
                 ERROR,
                 "Got a Null Last Redirected Address",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "JTAPI returns a null last redirected address, probably because"
                 +" the call did not come from a route point",
                 new LogParameter[] { LogParameter.CALL_ID, LogParameter.MEDIA_ID, CTI_PORT_NUM }
            ),
            new LogDefinition(
                 "CALL_CONTROL_INVAL_STATE",
                 ERROR,
                 "Invalid state for Call Control operation",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Call Control operation for the specified call failed due to the specified invalid connection state",
                 new LogParameter[] { ALL_CALL_IDS, CALL_CONTROL_FAILURE_TYPE, CONN_STATE, FAILURE_REASON, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "CALL_CONTROL_EXCEPTION",
                 ERROR,
                 "Received exception while doing a call control operation ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Call Control operation for the specified call failed due to the specified exception",
                 new LogParameter[] { ALL_CALL_IDS, CALL_CONTROL_FAILURE_TYPE, FAILURE_REASON, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "CALL_CONTROL_INTERRUPT",
                 ERROR,
                 "Interrupted while doing a call control operation ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Call Control operation for the specified call was interrupted",
                 new LogParameter[] { ALL_CALL_IDS, CALL_CONTROL_FAILURE_TYPE, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "CALL_EVENT_PROCESS_INTERRUPT",
                 ERROR,
                 "Interrupted while processing a call control event ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Call Control event processing for the specified call was interrupted",
                 new LogParameter[] { ALL_CALL_IDS, CALL_CONTROL_FAILURE_TYPE, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "PROVIDER_EVENT_PROCESS_INTERRUPT",
                 ERROR,
                 "Interrupted while processing a provider event ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Provider event processing for the specified provider was interrupted",
                 new LogParameter[] { PROVIDER_NAME, PROVIDER_EVENT_TYPE, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "UNABLE_ADD_CALL_OBSERVER",
                 ERROR,
                 "Unable to add a call observer ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Unable to add a call observer during the specified operation",
                 new LogParameter[] { ALL_CALL_IDS, CALL_CONTROL_FAILURE_TYPE, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "NO_TRANSFER_HELD_EVENT",
                 WARNING,
                 "Held Event not received for failed Transfer ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Held Event was not received for a failed Transfer to the specified extension",
                 new LogParameter[] { ALL_CALL_IDS, EXTN }
            ),
            new LogDefinition(
                 "NO_CONSULT_XFER_HELD_EVENT",
                 WARNING,
                 "Held Event not received for failed consult Transfer ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Held Event was not received for a failed consult Transfer to the specified extension",
                 new LogParameter[] { ALL_CALL_IDS, EXTN }
            ),
            new LogDefinition(
                 "ROUTE_FAILED",
                 ERROR,
                 "Route failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Failed to redirect call from route point to cti port of the specified extension",
                 new LogParameter[] { ALL_CALL_IDS, ACTIVE_CONNS, EXTN, LogParameter.EXCEPTION_REASON, FAILURE_REASON }
            ),
            new LogDefinition(
                 "CONSULT_FAILED",
                 ERROR,
                 "Consult failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Consult failed to the specified extension",
                 new LogParameter[] { ALL_CALL_IDS, EXTN, LogParameter.EXCEPTION_REASON, FAILURE_REASON }
            ),
            new LogDefinition(
                 "TRANSFER_FAILED",
                 ERROR,
                 "Transfer failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Transfer failed to the specified extension",
                 new LogParameter[] { ALL_CALL_IDS, EXTN, FAILURE_REASON, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "REDIRECT_FAILED",
                 ERROR,
                 "Redirect failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Redirect failed to the specified extension",
                 new LogParameter[] { ALL_CALL_IDS, EXTN, LogParameter.EXCEPTION_REASON, FAILURE_REASON }
            ),
            new LogDefinition(
                 "TAKE_BACK_TRANSFER_FAILED",
                 ERROR,
                 "Take back and transfer failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Take back and transfer failed to the specified extension",
                 new LogParameter[] { ALL_CALL_IDS, EXTN, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "MAKE_CALL_FAILED",
                 ERROR,
                 "Outbound call failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Failed to make an outbound call due to the specified exception",
                 new LogParameter[] { ALL_CALL_IDS, CTI_PORT_NUM, LogParameter.EXCEPTION_REASON, FAILURE_REASON }
            ),
            new LogDefinition(
                 "DISCONNECT_FAILED",
                 ERROR,
                 "Disconnect failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Failed to disconnect a call due to the specified exception",
                 new LogParameter[] { ALL_CALL_IDS, FAILURE_REASON, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "REJECT_FAILED",
                 ERROR,
                 "Reject failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Failed to reject a call due to the specified exception",
                 new LogParameter[] { ALL_CALL_IDS, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "HOLD_FAILED",
                 ERROR,
                 "Hold failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Failed to hold a call due to the specified exception",
                 new LogParameter[] { ALL_CALL_IDS, LogParameter.EXCEPTION_REASON, FAILURE_REASON }
            ),
            new LogDefinition(
                 "UNHOLD_FAILED",
                 ERROR,
                 "Unhold failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Failed to unhold a call due to the specified exception",
                 new LogParameter[] { ALL_CALL_IDS, LogParameter.EXCEPTION_REASON, FAILURE_REASON }
            ),
            new LogDefinition(
                 "SEND_DTMF_FAILED",
                 ERROR,
                 "SendDtmf failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Failed to send DTMFs due to the specified exception",
                 new LogParameter[] { ALL_CALL_IDS, LogParameter.EXCEPTION_REASON, FAILURE_REASON }
            ),
            new LogDefinition(
                 "ANSWER_FAILED",
                 ERROR,
                 "Answer failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Failed to answer a call due to the specified exception",
                 new LogParameter[] { ALL_CALL_IDS, LogParameter.EXCEPTION_REASON, FAILURE_REASON }
            ),
            new LogDefinition(
                 "AUDIO_TREATMENT_FAILED",
                 NOTIFY,
                 "Audio treatment failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Audio treatment failed",
                 new LogParameter[] { ALL_CALL_IDS, TREATMENT, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "TRANSFER_END_FAILED",
                 WARNING,
                 "Transfer End failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Transfer End event indicates a failure",
                 new LogParameter[] { ALL_CALL_IDS }
            ),
            new LogDefinition(
                 "CONFERENCE_END_FAILED",
                 WARNING,
                 "Conference End failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Conference End event indicates a failure",
                 new LogParameter[] { ALL_CALL_IDS }
            ),
            new LogDefinition(
                 "WAIT_FOR_CONSULT_COMPLETION_FAILED",
                 ERROR,
                 "Wait for consult completion failed ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Did not receive the Transfer End or Conference End event",
                 new LogParameter[] { ALL_CALL_IDS }
            ),
            new LogDefinition(
                 "ABORT_CALL",
                 ERROR,
                 "Aborting a call for reason",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Aborting a specified call for the given reason",
                 new LogParameter[] { ALL_CALL_IDS, ABORT_REASON, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "REJECT_CALL",
                 ERROR,
                 "Rejecting a call for reason",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Rejecting a specified call for the given reason",
                 new LogParameter[] { LogParameter.CALL_ID, LogParameter.MEDIA_ID, FAILURE_REASON }
            ),
            new LogDefinition(
                 "UNABLE_PROCESS_CALL",
                 ERROR,
                 "Unable to process a call",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Unable to process a call at the specified CTI Route point",
                 new LogParameter[] { ALL_CALL_IDS, ROUTE_ADDR, CALL_PROCESS_TYPE, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "UNABLE_READ_DROPPED",
                 WARNING,
                 "Unable to read DROPPED event in message queue ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Unable to read DROPPED event in message queue for ConsultCallObserver due to the specified exception",
                 new LogParameter[] { CTI_PORT_NUM, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "NO_TERMINAL_OBJ",
                 ERROR,
                 "Unable to get Terminal Object for CTI Port ",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Unable to get terminal object for the specified CTI Port",
                 new LogParameter[] { CTI_PORT_NUM }
            ),
            new LogDefinition(
                 "DEADLOCK_DETECTED",
                 FATAL,
                 "Potential deadlock detected ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Potential deadlock detected for the specified CTI Port",
                 new LogParameter[] { CTI_PORT_NUM }
            ),
            new LogDefinition(
                 "DEADLOCK_AVOIDED",
                 INFO,
                 "Potential deadlock avoided ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Potential deadlock avoided for the specified CTI Port",
                 new LogParameter[] { CTI_PORT_NUM }
            ),
            new LogDefinition(
                 "DEADLOCK_THRESH_EXCEEDED",
                 ALERT,
                 "Deadlock threshold exceeded ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Deadlock threshold exceeded",
                 new LogParameter[] { DEADLOCK_INFO }
            ),
            new LogDefinition(
                 "RECREATE_CTI_PORT",
                 INFO,
                 "Recreating a deadlocked CTI Port",
                 "No actions needed",
                 "Recreating a deadlocked CTI Port",
                 new LogParameter[] { CTI_PORT_NUM }
            ),
            new LogDefinition(
                 "UNABLE_RECREATE_CTI_PORT",
                 ERROR,
                 "Unable to recreate a CTI Port",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Unable to recreate a CTI Port due to the specified exception",
                 new LogParameter[] { CTI_PORT_NUM , LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "UNABLE_RECREATE_CTIRP",
                 ERROR,
                 "Unable to recreate a CTI Route Point",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Unable to recreate a CTI Route Point due to the specified exception",
                 new LogParameter[] { ROUTE_ADDR , LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "NO_CONNECTION",
                 ERROR,
                 "Unable to get Connection object ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Unable to get connection for the final call in a conference or transfer scenario",
                 new LogParameter[] { ALL_CALL_IDS, ACTIVE_CONNS, CALL_EVENT_TYPE }
            ),
            new LogDefinition(
                 "NO_TERMINAL_CONNECTION",
                 ERROR,
                 "Unable to get TerminalConnection object ",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Unable to get terminal connection for the final call in a conference or transfer scenario",
                 new LogParameter[] { ALL_CALL_IDS, ACTIVE_CONNS, CALL_EVENT_TYPE }
            ),
            new LogDefinition(
                 "INTERRUPT_EXCEPTION_RECEIVED",
                 NOTIFY,
                 "InterruptedException received",
                 "No actions needed",
                 "Received an InterruptedException during operation",
                 new LogParameter[] { LogParameter.MODULE_NAME, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "UNABLE_ACCESS_JTAPI_PROVIDER_ADDR",
                 ERROR,
                 "The JTAPI provider addresses cannot be determined",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "The JTAPI subsystem can not access the JTAPI provider's addresses",
                 new LogParameter[] { LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "CTIPORT_RECOV_THR_START",
                 INFO,
                 "Starting CTI Port Recovery Thread",
                 "No actions needed",
                 "Starting CTI Port Recovery Thread",
                 new LogParameter[] { RECOV_THRD_NAME }
            ),
            new LogDefinition(
                 "NO_TRIGGER_FOR_CTIPG",
                 INFO,
                 "No Triggers uses CTI Port Group",
                 "No actions needed",
                 "There isn't any Triggers (CTI Route points) that uses the CTI Port Group",
                 new LogParameter[] { LogParameter.GROUP_ID }
            ),
            new LogDefinition(
                 "UNABLE_FIND_LOCALE_CONFIG_REP",
                 ERROR,
                 "Config Repository does not contain valid Locale information",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Config Repository does not contain valid locale information in the specified CTI Route point",
                 new LogParameter[] { ROUTE_ADDR, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "UNABLE_FIND_CTIRP_CONFIG_REP",
                 ERROR,
                 "Config Repository does not contain CTI Route point",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Config Repository does not contain the specified CTI Route point",
                 new LogParameter[] { ROUTE_ADDR }
            ),
            new LogDefinition(
                 "UNABLE_REGISTER_CTIRP",
                 ALERT,
                 "Unable to register CTI Route point ",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Unable to register a CTI route point with the JTAPI Provider",
                 new LogParameter[] { ROUTE_ADDR, FAILURE_REASON, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "UNABLE_LOAD_APP",
                 ERROR,
                 "Unable to load Application",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Unable to load application because of the specified failure",
                 new LogParameter[] { LogParameter.APP_NAME, FAILURE_REASON, ROUTE_ADDR, LogParameter.APP_ID,
                                      LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "UNABLE_LOAD_TRIGGER",
                 ERROR,
                 "Unable to load Trigger",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Unable to load Trigger because of the specified failure",
                 new LogParameter[] { LogParameter.APP_TRIGGER, FAILURE_REASON, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "NO_CTIPG_CONFIGREP",
                 NOTIFY,
                 "No CTI Port Group in config repository",
                 "No actions needed",
                 "No CTI Port Group were found in the config repository"
            ),
            new LogDefinition(
                 "APP_LOAD_SUCCESS",
                 INFO,
                 "Successfully loaded application",
                 "No actions needed",
                 "Successfully loaded application for the CTI Route point",
                 new LogParameter[] { LogParameter.APP_NAME, ROUTE_ADDR }
            ),

            new LogDefinition(
                 "MULT_XFER_FAIL",
                 ERROR,
                 "Multiple transfer failures",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Experiencing multiple transfer failures..aborting call",
                 new LogParameter[] { ALL_CALL_IDS }
            ),
            new LogDefinition(
                 "EVENT_NOT_RECEIVED",
                 WARNING,
                 "Event not received",
                 "No actions needed",
                 "The specified event is not received",
                 new LogParameter[] { ALL_CALL_IDS, MISSING_EVENT, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "WAIT_FOR_CALL_AND_MEDIA_ACTIVE_FAILED",
                 ERROR,
                 "Waiting for call and media active failed",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Waiting for call and media active failed",
                 new LogParameter[] { ALL_CALL_IDS, TIME_LAPSE }
            ),
            new LogDefinition(
                 "MISSING_CHANNEL",
                 ERROR,
                 "Missing channel",
                 "Verify and update the application",
                 "A channel of the specified class is not available with the given call contact",
                 new LogParameter[] { LogParameter.CHANNEL_CLASS, LogParameter.CONTACT_ID,
                                      LogParameter.CONTACT_IMPL_ID, LogParameter.CONTACT_CLASS,
                                      LogParameter.CONTACT_TYPE, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "ADD_GROUP_LISTENER_FAIL",
                 ERROR,
                 "Unable to register as a group config listener",
                 "Verify and update the configuration, restart server and if problem persist contact Cisco technical assistance center",
                 "Failed to register self as a group config listener. Any changes in group configuration will not get updated until the system restarts",
                 new LogParameter[] { LogParameter.MODULE_NAME, LogParameter.GROUP_TYPE, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "RTP_CONTROLLER_FAIL",
                 ERROR,
                 "RTP Controller fails",
                 "Verify and update the application and if problem persist contact Cisco technical assistance center",
                 "Failure in the RTP controller of the dialog channel in the given call contact",
                 new LogParameter[] { LogParameter.CHANNEL_CLASS, LogParameter.CONTACT_ID,
                                      LogParameter.CONTACT_IMPL_ID, LogParameter.CONTACT_CLASS,
                                      LogParameter.CONTACT_TYPE, FAILURE_REASON,
                                      LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "ADD_CHANNEL_FAIL",
                 ERROR,
                 "Add Channel fails",
                 "Verify and update the application and if problem persist contact Cisco technical assistance center",
                 "Unable to add the specified channel to the given call contact",
                 new LogParameter[] { LogParameter.CHANNEL_CLASS, LogParameter.CONTACT_ID,
                                      LogParameter.CONTACT_IMPL_ID, LogParameter.CONTACT_CLASS,
                                      LogParameter.CONTACT_TYPE, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "ADD_CONTACT_SESSION_FAIL",
                 ERROR,
                 "Add Contact fails",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Unable to add the specified call contact to the given call session",
                 new LogParameter[] { LogParameter.CONTACT_ID, LogParameter.CONTACT_IMPL_ID,
                                      LogParameter.SESSION_ID, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "REMOVE_SESSION_MAP_FAIL",
                 ERROR,
                 "Remove session mapping fails",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Unable to remove the specified mapping id from the given call session",
                 new LogParameter[] { LogParameter.CONTACT_IMPL_ID, LogParameter.SESSION_ID,
                                      LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "ADD_SESSION_MAP_FAIL",
                 ERROR,
                 "Add session mapping fails",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Unable to add the specified mapping id to the given call session",
                 new LogParameter[] { LogParameter.CONTACT_IMPL_ID, LogParameter.SESSION_ID,
                                      LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "CLEAN_SESSION_MAP_FAIL",
                 ERROR,
                 "Clean session mappings fails",
                 "Verify and update the application and if problem persist contact Cisco technical assistance center",
                 "Unable to clean the specified range of session mapping ids in the " +
                 "session of the given call. This may be due to an unsupported call scenario.",
                 new LogParameter[] { ALL_CALL_IDS, SESSION_MAP_ID_START, SESSION_MAP_ID_END, LogParameter.EXCEPTION_REASON }
            ),
            new LogDefinition(
                 "NO_SESSION_FOR_CONTACT",
                 ERROR,
                 "Session mapping for the given mapping id is not found",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Session mapping for the given mapping id is not found",
                 new LogParameter[] { LogParameter.CONTACT_IMPL_ID, FAILURE_REASON }
            ),
            new LogDefinition(
                 "JTAPI_PROVIDER_EVENT",
                 INFO,
                 "JTAPI Provider state is changed",
                 "No actions needed",
                 "JTAPI Provider state is changed",
                 new LogParameter[] { PROVIDER_NAME, CTI_EVENT_TYPE }
            ),
            new LogDefinition(
                 "CTI_ADDRESS_EVENT",
                 INFO,
                 "Receives",
                 "No actions needed",
                 "CTI has sent an event for Port or Route Point",
                 new LogParameter[] { CTI_EVENT_TYPE, CTI_ADDRESS }
            ),
            new LogDefinition(
                 "CTI_PORT_HAS_ACTIVE_CONN",
                 WARNING,
                 "Some lingering connections in CTI Port",
                 "No actions needed",
                 "An idle CTI Port still show some active connections",
                 new LogParameter[] { CTI_PORT_NUM, ACTIVE_CONNS, ALL_CALL_IDS }
            ),
            new LogDefinition(
                 "TIMEOUT_WAITING_FOR_TRANSFER_END",
                 WARNING,
                 "Timeout waiting for the TransferEnd/ConferenceEnd",
                 "If problem persist contact Cisco Technical Assistance Center",
                 "Call control operation failed due to timeout while waiting for the TransferEnd/ConferenceEnd",
                 new LogParameter[] { LogParameter.CONTACT_ID, LogParameter.CONTACT_IMPL_ID,
                                      LogParameter.TASK_ID }
            )

        };
    }
}
