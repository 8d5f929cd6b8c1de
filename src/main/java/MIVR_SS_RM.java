/*
 * Builds a catalog of log message definitions. The public static LogParameter constants describe
 * the named, typed values a message can carry. getContents returns an array of LogDefinition
 * entries, each pairing a message identifier and a severity with a description, a recommendation
 * and a list of those parameters. The constants are created once at class load, and the same
 * instances are reused by every entry that lists them, so editing one declaration changes each
 * message that refers to it. Entries mix the parameters declared here with the shared
 * LogParameter.MODULE_NAME and LogParameter.EXCEPTION_REASON, and the constructor fixes the
 * catalog's two identifying strings and its locale.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.subsystems.rmcm.Constants;
import com.cisco.wf.subsystems.rmcm.Mnemonics;

import java.util.Locale;

/**
 * The unqualified severity names used in getContents (ERROR, INFO, FATAL, ALERT, NOTIFY and
 * WARNING) are not declared in this class, so they resolve through the superclass or the two
 * implemented interfaces.
 */
public class MIVR_SS_RM extends ListLogCatalog implements Mnemonics, Constants{
    /**
     * Each LogParameter here takes a lowercase name, a short text, a type name as its third
     * argument, and a second text; in this field both texts are identical. ERROR_CONFIGURING_WF,
     * ACTION_ON_RESOURCE_IN_ESD, ACTION_ON_RESOURCE and ACTION_ON_RESOURCE_FAILED list it, so a
     * change to its type or name reaches all four.
     */
    public static final LogParameter RESOURCE_ID = new LogParameter(
			"resource_id", "The resource ID", "String",
			"The resource ID");
    
    /**
     * Typed "Int", while the resource ID beside it is typed "String". ERROR_CONFIGURING_WF,
     * ACTION_ON_RESOURCE_IN_ESD, REORDERING_ARL, ACTION_ON_ESD and ACTION_ON_ESD_FAILED all list
     * it. In ERROR_CONFIGURING_WF it comes before RESOURCE_ID, while in ACTION_ON_RESOURCE_IN_ESD
     * it comes after.
     */
    public static final LogParameter ESD_ID = new LogParameter(
		"esd_id", "The ESD ID", "Int",
		"The ESD ID");
    /**
     * In both application entries it follows the action parameter. In the failure variant,
     * STRING_MESSAGE is appended after it.
     */
    public static final LogParameter APPLICATION_NAME = new LogParameter(
			"application_name", "The application name",
			"String", "The application name");
    /**
     * Typed "Int". It appears in ACTION_ON_CTIPORTGROUP and ACTION_ON_CTIPORTGROUP_FAILED.
     */
    public static final LogParameter CTIPORTGROUP_ID = new LogParameter(
			"ctiportgroup_id", "The cti port group id",
			"Int", "The cti port group id");
    /**
     * Route points are identified by this "String" name, while CTI port groups use an "Int" ID.
     * ACTION_ON_ROUTEPOINT and ACTION_ON_ROUTEPOINT_FAILED list it directly after
     * ROUTEPOINT_ACTION.
     */
    public static final LogParameter ROUTEPOINT_NAME = new LogParameter(
			"routepoint_name", "The route point name",
			"String", "The route point name");
    /**
     * The device-off, device-restricted, line-restricted and device-busy entries, and the entries
     * for a nonexistent ESD or resource, carry it as their only parameter besides MODULE_NAME. The
     * login, logoff, state change, state transition, user lookup, SRTP mismatch, device sync and
     * unexpected message entries pair it with STRING_MESSAGE, placing this one first in each case.
     */
    public static final LogParameter MSG_DESCRIPTION = new LogParameter(
		"msg_description", "The description of a message sent from/to the RM",
		"String", "The description of a message sent from/to the RM");
    /**
     * Free-text detail carried by many entries. It is the last parameter in ERROR_CONFIGURING_WF
     * and in each of the five ACTION_ON_*_FAILED entries. In ERROR_ALLOCATING_RESOURCE,
     * UNABLE_GET_PROVIDER, COULD_NOT_REINIT_RMCM_SS and both IVR Survey entries, it is the only
     * parameter besides MODULE_NAME.
     */
    public static final LogParameter STRING_MESSAGE = new LogParameter(
			"string_message", "A specific description for a trace",
			"String", "A specific description for a trace");
    /**
     * Listed just before LogParameter.EXCEPTION_REASON in
     * CTI_SERVER_INIT_FAILED_AFTER_UPDATING_TCP_PORT and DROP_CALL_FAILED. The first of these
     * carries no MODULE_NAME, so these two fields are its whole parameter list.
     */
    public static final LogParameter EXCEPTION_DESCRIPTION = new LogParameter(
			"exception_description", "A description for the nature of the exception",
			"String", "A description for the nature of the exception");
    public static final LogParameter ERROR_DESCRIPTION = new LogParameter(
			"error_description", "A description for the nature of the error",
			"String", "A description for the nature of the error");
    public static final LogParameter THROWABLE_DESCRIPTION = new LogParameter(
			"throwable_description", "A description for the nature of the throwable",
			"String", "A description for the nature of the throwable");
    /**
     * Shared by the combined resource-and-ESD entry and by the ESD-only entries ACTION_ON_ESD and
     * ACTION_ON_ESD_FAILED, which have no separate ESD action parameter. In
     * ACTION_ON_RESOURCE_IN_ESD the order is this action, then RESOURCE_ID, then ESD_ID.
     */
    public static final LogParameter RESOURCE_ESD_ACTION = new LogParameter(
			"resource_esd_action", "An action taken on this resource and this ESD",
			"String", "An action taken on this resource and this ESD");
    /**
     * Listed with RESOURCE_ID in ACTION_ON_RESOURCE and ACTION_ON_RESOURCE_FAILED, each time ahead
     * of the ID. The failure entry adds STRING_MESSAGE after both.
     */
    public static final LogParameter RESOURCE_ACTION = new LogParameter(
			"resource_action", "An action taken on this resource",
			"String", "An action taken on this resource");
    /**
     * This parameter is listed in the application definitions, together with
     * APPLICATION_NAME.
     */
    public static final LogParameter APPLICATION_ACTION = new LogParameter( 
			"application_action", "An action taken on this application",
			"String", "An action taken on this application");
    /**
     * Precedes the port group ID in both port-group entries, following the same action-then-target
     * order that the application and route point entries use.
     */
    public static final LogParameter CTIPORTGROUP_ACTION = new LogParameter( 
			"ctiportgroup_action", "An action taken on this cti port group",
			"String", "An action taken on this cti port group");
    /**
     * Follows the same ordering rule as the other action parameters: the action first, then
     * ROUTEPOINT_NAME, then STRING_MESSAGE in the failure variant.
     */
    public static final LogParameter ROUTEPOINT_ACTION = new LogParameter( 
			"routepoint_action", "An action taken on this route point",
			"String", "An action taken on this route point");
    /**
     * Listed only by CLEANING_UP_PROVIDER, after MODULE_NAME, as that INFO entry's only specific
     * detail.
     */
    public static final LogParameter VAR_NAME = new LogParameter(
			"var_name", "The name of a variable",
			"String", "The name of a variable");
    public static final LogParameter VAR_VALUE = new LogParameter(
			"var_value", "The value of a variable",
			"java.lang.Object", "The value of a variable");
    /**
     * Together with PARAM_VALUE, it describes the offending argument in INVALID_PARAMETER. That
     * entry has WARNING severity and, unlike most entries, begins with METHOD_IN_WHICH_INVOKED
     * rather than MODULE_NAME.
     */
    public static final LogParameter PARAM_NAME = new LogParameter(
			"param_name", "The name of a parameter",
			"String", "The name of a parameter");
    /**
     * Typed "java.lang.Object" rather than "String", like VAR_VALUE. It follows PARAM_NAME as the
     * last parameter of INVALID_PARAMETER.
     */
    public static final LogParameter PARAM_VALUE = new LogParameter(
			"param_value", "The value of a parameter",
			"java.lang.Object", "The value of a parameter");
    /**
     * Names the method that was called. RIMGR_METHOD_INVOC_ERROR lists it after the caller,
     * METHOD_IN_WHICH_INVOKED, and METHOD_INTERRUPTED_BY_EXCEPTION lists it before
     * LogParameter.EXCEPTION_REASON.
     */
    public static final LogParameter METHOD_INVOKED = new LogParameter(
			"method_invoked", "The name of the method invoked",
			"String", "The name of the method invoked");
    /**
     * RIMGR_METHOD_INVOC_ERROR, CLEANUP_STUCK_CONTACT and INVALID_PARAMETER list it. The last two
     * carry no MODULE_NAME, so this field is what places those messages in the code.
     */
    public static final LogParameter METHOD_IN_WHICH_INVOKED = new LogParameter(
			"method_in_which_invoked", "The name of the method that invoked another method",
			"String", "The name of the method that invoked another method");
    /**
     * Third and last parameter of RIMGR_METHOD_INVOC_ERROR, after the caller and callee names.
     */
    public static final LogParameter METHOD_INVOC_ERROR = new LogParameter(
			"method_invoc_error", "The error message resulting from a method invocation",
			"String", "The error message resulting from a method invocation");
    /**
     * Typed "String" although it holds an object. It opens the ESD_CONFIG_INFO parameter list,
     * which then takes the selection criterion, queueing criterion, auto-work option and resource
     * order in that sequence.
     */
    public static final LogParameter ESD_OBJECT = new LogParameter(
			"esd_object", "An ESD object",
			"String", "An ESD object");
    /**
     * Second of the ESD_CONFIG_INFO parameters, after ESD_OBJECT.
     */
    public static final LogParameter RESOURCE_SELECTION_CRITERION = new LogParameter(
			"resource_selection_criterion", "The resource selection criterion",
			"String", "The resource selection criterion");
    /**
     * Third ESD_CONFIG_INFO parameter, between the resource selection criterion and the auto-work
     * option.
     */
    public static final LogParameter CONTACT_QUEUEING_CRITERION = new LogParameter(
			"contact_queueing_criterion", "The contact queueing criterion",
			"String", "The contact queueing criterion");
    /**
     * The parameter name is "auto_work", shorter than the field name. It is the fourth
     * ESD_CONFIG_INFO parameter.
     */
    public static final LogParameter AUTO_WORK_OPTION = new LogParameter(
			"auto_work", "The auto-work option",
			"String", "The auto-work option");
    /**
     * Last ESD_CONFIG_INFO parameter. RESOURCE_CONFIG_INFO mirrors it in the other direction with
     * ESD_ORDER.
     */
    public static final LogParameter RESOURCE_ORDER = new LogParameter(
			"resource_order", "The resource order",
			"String", "The resource order");
    /**
     * Opens RESOURCE_CONFIG_INFO and is followed there by ESD_ORDER. Like ESD_OBJECT, it is typed
     * "String".
     */
    public static final LogParameter RESOURCE_OBJECT = new LogParameter(
			"resource_object", "A resource object",
			"String", "A resource object");
    /**
     * Second and last RESOURCE_CONFIG_INFO parameter, the counterpart of RESOURCE_ORDER in the ESD
     * entry.
     */
    public static final LogParameter ESD_ORDER = new LogParameter(
			"esd_order", "The ESD order",
			"String", "The ESD order");
    /**
     * INTERRUPTED and ENCOUNTERS_THROWABLE list it after MODULE_NAME. Its texts describe the class
     * the thread belongs to, and in ENCOUNTERS_THROWABLE it is followed by
     * LogParameter.EXCEPTION_REASON.
     */
    public static final LogParameter NAME_OF_THREAD = new LogParameter(
			"name_of_thread", "The name of the class that this thread belongs to",
			"String", "The name of the class that this thread belongs to");
    /**
     * Typed by the fully qualified class name "com.cisco.call.CallContact" instead of a plain type
     * word. It comes after EXCEPTION_REASON in CONTACT_INACTIVE_EXCEPTION and
     * DUPLICATE_CHANNEL_EXCEPTION, and after APP_FW_SESSION in INCOMPATIBLE_SESSION_EXCEPTION and
     * ILLEGAL_CONTACT_STATE_EXCEPTION.
     */
    public static final LogParameter APP_FW_CALL_CONTACT = new LogParameter(
			"app_fw_call_contact", "An App FW CallContact",
			"com.cisco.call.CallContact", "An App FW CallContact");
    /**
     * Typed by the class name "com.cisco.session.Session". It is the last parameter of
     * ILLEGAL_SESSION_STATE_EXCEPTION and precedes APP_FW_CALL_CONTACT in the two entries that
     * carry both session and contact.
     */
    public static final LogParameter APP_FW_SESSION = new LogParameter(
			"app_fw_session", "An App FW Session",
			"com.cisco.session.Session", "An App FW Session");


	/**
	 * Its name, "Endpoint ID", has a space and capitals, and its type argument is the literal text
	 * "LogParameter.STRING". It is listed only in CLEANUP_STUCK_CONTACT, between CONTACT_ID and
	 * METHOD_IN_WHICH_INVOKED.
	 */
	public static final LogParameter ENDPOINT_ID = new LogParameter("Endpoint ID",
    																"Phone number of an endpoint",
    																"LogParameter.STRING", "Phone number of an endpoint");
	
	/**
	 * Declared in the same style as ENDPOINT_ID, with a spaced name and the text
	 * "LogParameter.STRING" as its type. It is the first parameter of CLEANUP_STUCK_CONTACT, which
	 * lists no MODULE_NAME.
	 */
	public static final LogParameter CONTACT_ID = new LogParameter("Contact ID",
																	"ID of an RmCm Contact",
																	"LogParameter.STRING", "ID of an RmCm Contact");
	/**
	 * All four constructor arguments are the same text. It is the only parameter of
	 * UNAVAILABLE_RNA_FLAG_MODIFIED, an INFO entry that lists no MODULE_NAME and whose description
	 * ends with "is modified to".
	 */
	public static final LogParameter UNAVAILABLE_RNA = new LogParameter("unavailable RNA flag",
			"unavailable RNA flag", "String", "unavailable RNA flag");
	/**
	 * Typed "String", and the only parameter of TCP_PORT_MODIFIED, another INFO entry without
	 * MODULE_NAME. The related CTI_SERVER_INIT_FAILED_AFTER_UPDATING_TCP_PORT entry does not list
	 * it, carrying exception fields instead.
	 */
	public static final LogParameter TCP_PORT = new LogParameter("TCP PORT of CTI SERVER",
			"TCP PORT of CTI SERVER", "String", "TCP PORT of CTI SERVER");

	/**
	 * Takes no arguments, so the catalog's identity and locale are fixed in code rather than
	 * supplied by the caller.
	 */
	public MIVR_SS_RM(){
        // The two strings are the class name split after its first segment: MIVR_SS_RM becomes
        // "MIVR" and "SS_RM". Passing Locale.US pins the locale, so it does not follow the JVM's
        // default locale.
        super("MIVR", "SS_RM", Locale.US);
	}

	/**
	 * @see ListLogCatalog#getContents
	 * Identify the contents of this catalog as a collection of log definitions.
	 * Each log definition provides the log identifier, log severity, description,
	 * recommendations to resolve the problem and any variables included in the
	 * log message.
	 */

	protected LogDefinition[] getContents(){ 
		// Route names attached to the last two entries through set("ListedOnly", routes). Both
		// calls share this one array instance, and a new one is built on each getContents call. No
		// other entry receives that setting here.
		String[] routes = {"Sys Log", "Event Log", "Alert Manager"};
		
		// A new array is built on every call, while the parameters inside it are the shared static
		// constants. The constructor appears in several shapes: identifier, severity, description
		// and recommendation, followed by either a LogParameter array, a single LogParameter (as
		// in UNABLE_GET_JTAPI_PEER), or one more text before the array (as in
		// CTI_SERVER_INIT_FAILED_AFTER_UPDATING_TCP_PORT). SS_SHUTDOWN ends with that extra text
		// and no parameter at all. The value returned by set on the last two entries must be
		// assignable to LogDefinition to sit in this array.
		return new LogDefinition[] {
				new LogDefinition(
						"ERROR_CONFIGURING_WF",
						ERROR,
						"Error configuring workflow",
						"Verify and update the configuration",

						new LogParameter[]{
								LogParameter.MODULE_NAME,STRING_MESSAGE, ESD_ID, RESOURCE_ID, LogParameter.EXCEPTION_REASON
														}
			   ),
				new LogDefinition(
						"ERROR_INVOKING_WF",
						ERROR,
						"Error invoking workflow",
						"Verify and update the configuration, restart server and " +
						"if problem persist contact Cisco technical assistance center",

						new LogParameter[]{
					            LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON
														}
			   ),
				new LogDefinition(
						"LOGIN_FAILED",
						ERROR,
						"Login of resource failed",
						"If problem persist contact Cisco Technical Assistance Center",

						new LogParameter[]{
								LogParameter.MODULE_NAME,
								MSG_DESCRIPTION, STRING_MESSAGE
														}
			   ),
				new LogDefinition(
						"GET_IAQ_EXTN_FAILED",
						ERROR,
						"getIAQExtn() failed because it was interrupted",
						"No actions needed",

						new LogParameter[]{
								LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON
														}
			   ),
				new LogDefinition(
						"LOGOFF_FAILED",
						ERROR,
						"Logoff of resource failed",
						"If problem persist contact Cisco Technical Assistance Center",

						new LogParameter[]{
								LogParameter.MODULE_NAME, MSG_DESCRIPTION,
								STRING_MESSAGE
														}
			   ),
				new LogDefinition(
						"RESOURCE_DEVICE_OFF",
						ERROR,
						"Resource's device is off",
						"No actions needed",

						new LogParameter[]{
							LogParameter.MODULE_NAME,
							MSG_DESCRIPTION
														}
			   ),
				new LogDefinition(
					    "RESOURCE_DEVICE_RESTRICTED",
						ERROR,
						"Resource's device is restricted",
						"No actions needed",

						new LogParameter[]{
							LogParameter.MODULE_NAME,
							MSG_DESCRIPTION
														}
			   ),
				new LogDefinition(
						"RESOURCE_LINE_RESTRICTED",
						ERROR,
						"Resource's line is restricted",
						"No actions needed",

						new LogParameter[]{
							LogParameter.MODULE_NAME,
							MSG_DESCRIPTION
														}
			   ),
				new LogDefinition(
					    "RESOURCE_DEVICE_BUSY",
						ERROR,
						"Resource's device is busy",
						"No actions needed",

						new LogParameter[]{
							LogParameter.MODULE_NAME,
							MSG_DESCRIPTION
														}
			   ),
				new LogDefinition(
					    "RESOURCE_STATE_CHANGE_FAILED",
						ERROR,
						"Resource state change failed",
						"If problem persist contact Cisco Technical Assistance Center",

						new LogParameter[]{
							LogParameter.MODULE_NAME,
							MSG_DESCRIPTION, STRING_MESSAGE
														}
			   ),
				new LogDefinition(
						"INVALID_STATE_TRANSITION",
						ERROR,
						"Invalid state transtion",
						"If problem persist contact Cisco Technical Assistance Center",

						new LogParameter[]{
								LogParameter.MODULE_NAME,
								MSG_DESCRIPTION, STRING_MESSAGE
														}
			   ),
				new LogDefinition(
						"ACTION_ON_RESOURCE_IN_ESD",
						INFO,
						"An action has been taken on this resource and this ESD",
						"No actions needed",

						new LogParameter[]{
							LogParameter.MODULE_NAME, RESOURCE_ESD_ACTION,
							RESOURCE_ID, ESD_ID
														}
		   ),
				new LogDefinition(
						"REORDERING_ARL",
						INFO,
						"The ARL of this ESD has been reordered",
						"No actions needed",

						new LogParameter[]{
								LogParameter.MODULE_NAME, ESD_ID
														}
			   ),
				new LogDefinition(
						"ACTION_ON_ESD",
						INFO,
						"An action has been taken on this ESD",
						"No actions needed",

						new LogParameter[]{
								LogParameter.MODULE_NAME, RESOURCE_ESD_ACTION,
								ESD_ID
														}
			   ),
				new LogDefinition(
						"ACTION_ON_RESOURCE",
						INFO,
						"An action has been taken on this resource",
						"No actions needed",

						new LogParameter[]{
								LogParameter.MODULE_NAME, RESOURCE_ACTION,
								RESOURCE_ID
														}
			   ),
				new LogDefinition(
						"ACTION_ON_APPLICATION",
						INFO,
						"An action has been taken on this application",
						"No actions needed",

						new LogParameter[]{
								LogParameter.MODULE_NAME, APPLICATION_ACTION,
								APPLICATION_NAME
														}
		   ),
				new LogDefinition(
						"ACTION_ON_CTIPORTGROUP",
						INFO,
						"An action has been taken on this cti port group",
						"No actions needed",

						new LogParameter[]{
								LogParameter.MODULE_NAME, CTIPORTGROUP_ACTION,
								CTIPORTGROUP_ID
														}
		   ),
				new LogDefinition(
						"ACTION_ON_ROUTEPOINT",
						INFO,
						"An action has been taken on this route point",
						"No actions needed",

						new LogParameter[]{
								LogParameter.MODULE_NAME, ROUTEPOINT_ACTION,
								ROUTEPOINT_NAME
														}
		   ),
				new LogDefinition(
						"ACTION_ON_ESD_FAILED",
						ERROR,
						"An action that has been taken on this ESD has failed",
						"Verify and update the configuration",

						new LogParameter[]{
								LogParameter.MODULE_NAME, RESOURCE_ESD_ACTION,
								ESD_ID, STRING_MESSAGE
														}
			   ),
				new LogDefinition(
						"ACTION_ON_RESOURCE_FAILED",
						ERROR,
						"An action that has been taken on this resource has failed",
						"Verify and update the configuration",

						new LogParameter[]{
							LogParameter.MODULE_NAME,
							RESOURCE_ACTION, RESOURCE_ID,
							STRING_MESSAGE
														}
			   ),
				new LogDefinition(
						"ACTION_ON_APPLICATION_FAILED",
						ERROR,
						"An action that has been taken on this application has failed",
						"Verify and update the configuration",

						new LogParameter[]{
								LogParameter.MODULE_NAME,
								APPLICATION_ACTION, APPLICATION_NAME,
								STRING_MESSAGE
														}
			   ),
				new LogDefinition(
						"ACTION_ON_CTIPORTGROUP_FAILED",
						ERROR,
						"An action that has been taken on this cti port group has failed",
						"Verify and update the configuration",

						new LogParameter[]{
								LogParameter.MODULE_NAME,
								CTIPORTGROUP_ACTION, CTIPORTGROUP_ID,
								STRING_MESSAGE
														}
			   ),
				new LogDefinition(
						"ACTION_ON_ROUTEPOINT_FAILED",
						ERROR,
						"An action that has been taken on this route point has failed",
						"Verify and update the configuration",

						new LogParameter[]{
								LogParameter.MODULE_NAME,
								ROUTEPOINT_ACTION, ROUTEPOINT_NAME,
								STRING_MESSAGE
														}
			   ),
				new LogDefinition(
						"UNAVAILABLE_RNA_FLAG_MODIFIED",
						INFO,
						"The Unavailable RNA flag is modified to",
						"No actions needed",

						new LogParameter[]{
								UNAVAILABLE_RNA
														}
			   ),
				new LogDefinition(
						"TCP_PORT_MODIFIED",
						INFO,
						"The TCP port of CTI server is modified to",
						"No actions needed",
						new LogParameter[]{
								TCP_PORT
														}
					   ),
				new LogDefinition(
						"CTI_SERVER_INIT_FAILED_AFTER_UPDATING_TCP_PORT",
						FATAL,
						"CTI Server not initialized",
						"If problem persist contact " +
						"Cisco Technical Assistance Center",
						"The CTI Server is not initialized",
						new LogParameter[]{
								EXCEPTION_DESCRIPTION,
								LogParameter.EXCEPTION_REASON
												}
					),
				new LogDefinition(
						"ERROR_ALLOCATING_RESOURCE",
						ERROR,
						"An error has occurred while allocating this resource",
						"If problem persist contact Cisco Technical Assistance Center",

						new LogParameter[]{
							LogParameter.MODULE_NAME, STRING_MESSAGE
														}
			   ),
				new LogDefinition(
						"RIMGR_METHOD_INVOC_ERROR",
						ERROR,
						"RIMgr has had a problem invoking a method",
						"If problem persist contact Cisco Technical Assistance Center",

						new LogParameter[]{
								LogParameter.MODULE_NAME,
								METHOD_IN_WHICH_INVOKED, METHOD_INVOKED,
								METHOD_INVOC_ERROR
														}
			   ),
				new LogDefinition(
						"UNABLE_GET_JTAPI_PEER",
						ALERT,
						"Unable to get JTAPI peer object",
						"Verify and update the configuration and restart server",

						LogParameter.MODULE_NAME
			   ),
				new LogDefinition(
						"PROBLEM_INIT_JTAPI_PROVIDER",
						ERROR,
						"JTAPI Exception while trying to initialize JTAPI provider",
						"No actions needed",

						new LogParameter[]{
								LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON
														}
			   ),
				new LogDefinition(
						"TRYING_GET_JTAPI_PROVIDER",
						INFO,
						"Trying to get JTAPI provider",
						"No actions needed",

						LogParameter.MODULE_NAME
			   ),
				new LogDefinition(
						"METHOD_INTERRUPTED_BY_EXCEPTION",
						INFO,
						"A method has been interrupted by an exception",
						"No actions needed",

						new LogParameter[]{
								LogParameter.MODULE_NAME,
								METHOD_INVOKED, LogParameter.EXCEPTION_REASON
														}
			   ),
				new LogDefinition(
						"CLEANING_UP_PROVIDER",
						INFO,
						"Cleaning up provider",
						"No actions needed",

						new LogParameter[]{
								LogParameter.MODULE_NAME,
								VAR_NAME
														}
			   ),
				new LogDefinition(
						"GOT_NEW_JTAPI_PROVIDER",
						INFO,
						"Got new JTAPI provider",
						"No actions needed",

						LogParameter.MODULE_NAME
			   ),
				new LogDefinition(
						"UNABLE_GET_JTAPI_PROVIDER",
						FATAL,
						"Unable to get new JTAPI provider",
						"Verify and update the configuration and restart server",

						LogParameter.MODULE_NAME
			   ),
				new LogDefinition(
						"UNABLE_GET_PROVIDER",
						FATAL,
						"Unable to get provider",
						"Verify and update the configuration and restart server",

						new LogParameter[]{
							LogParameter.MODULE_NAME,
							STRING_MESSAGE
						}
			   ),
			   	new LogDefinition(
						"COULD_NOT_REINIT_RMCM_SS",
						ERROR,
						"Could not reinitialize RmCm subsystem",
						"Verify and update the configuration, restart server and " +
			    		"if problem persist contact Cisco technical assistance center",

						new LogParameter[]{
								LogParameter.MODULE_NAME, STRING_MESSAGE
														}
			   ),
				new LogDefinition(
						"UNABLE_LOAD_JTAPI_CONFIG",
						FATAL,
						"Unable to load JTAPI config info",
						"Verify and update the configuration, restart server and " +
			    		"if problem persist contact Cisco technical assistance center",

						LogParameter.MODULE_NAME
			   ),
				new LogDefinition(
						"UNABLE_LOAD_CME_CONFIG",
						FATAL,
						"Unable to load CME config info",
						"Verify and update the configuration, restart server and " +
			    		"if problem persist contact Cisco technical assistance center",

						new LogParameter[]{
								LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON
														}
			   ),
				new LogDefinition(
						"UNABLE_LOAD_SIP_CONFIG",
						FATAL,
						"Unable to load SIP config info",
						"Verify and update the configuration, restart server and " +
			    		"if problem persist contact Cisco technical assistance center",

						new LogParameter[]{
								LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON
														}
			   ),
				new LogDefinition(
						"UNABLE_LOAD_JASMIN_CONFIG",
						FATAL,
						"Unable to load Jasmin config info",
						"Verify and update the configuration, restart server and " +
			    		"if problem persist contact Cisco technical assistance center",

						new LogParameter[]{
								LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON
														}
			   ),
				new LogDefinition(
						"UNABLE_LOAD_WF",
						FATAL,
						"Unable to load the workflow",
						"Verify and update the configuration, restart server and " +
			    		"if problem persist contact Cisco technical assistance center",

						new LogParameter[]{
								LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON
														}
			   ),
				new LogDefinition(
						"SS_SHUTDOWN",
						NOTIFY,
						"Rm is shutdown",
						"No actions needed",

						"The Rm has completed its shutdown"
			   ),
				new LogDefinition(
						"ESD_CONFIG_INFO",
						INFO,
						"ESD configuration info",
						"No actions needed",

						new LogParameter[]{
								LogParameter.MODULE_NAME, ESD_OBJECT,
								RESOURCE_SELECTION_CRITERION,
								CONTACT_QUEUEING_CRITERION,
								AUTO_WORK_OPTION,
								RESOURCE_ORDER
														}
			   ),
				new LogDefinition(
						"RESOURCE_CONFIG_INFO",
						INFO,
						"Resource configuration info",
						"No actions needed",

						new LogParameter[]{
								LogParameter.MODULE_NAME, RESOURCE_OBJECT,
								ESD_ORDER
														}
			   ),
				new LogDefinition(
						"INTERRUPTED",
						INFO,
						"This thread has been interrupted",
						"No actions needed",

						new LogParameter[]{
								LogParameter.MODULE_NAME, NAME_OF_THREAD
														}
			   ),
				new LogDefinition(
						"ESD_DOES_NOT_EXIST",
						ERROR,
						"This ESD does not exist",
						"Verify and update the configuration",

						new LogParameter[]{
							LogParameter.MODULE_NAME,
							MSG_DESCRIPTION
														}
			   ),
				new LogDefinition(
						"RESOURCE_DOES_NOT_EXIST",
						ERROR,
						"This resource does not exist",
						"Verify and update the configuration",

						new LogParameter[]{
							LogParameter.MODULE_NAME,
							MSG_DESCRIPTION
														}
			   ),
				new LogDefinition(
						"ENCOUNTERS_THROWABLE",
						ERROR,
						"This thread has encountered a Throwable exception",
						"No actions needed",

						new LogParameter[]{
								LogParameter.MODULE_NAME, NAME_OF_THREAD,
								LogParameter.EXCEPTION_REASON
														}
			   ),
				new LogDefinition(
						"DROP_CALL_FAILED",
						ERROR,
						"Dropping a call failed",
						"No actions needed",

						new LogParameter[]{
								LogParameter.MODULE_NAME, EXCEPTION_DESCRIPTION,
								LogParameter.EXCEPTION_REASON
														}
			   ),
				new LogDefinition(
						"GET_CISCO_CALLS_AT_AGENT_FAILED",
						ERROR,
						"Unable to get Cisco Calls at agent.",
						"If problem persist contact Cisco Technical Assistance Center",
						"Unable to get the Cisco Calls present at the IAQ extension of the agent.",
						new LogParameter[]{
								LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON
														}
			   ),
				new LogDefinition(
						"CONTACT_INACTIVE_EXCEPTION",
						ERROR,
						"ContactInactiveException thrown.",
						"No actions needed",
						"A ContactInactiveException has been thrown by the App FW and caught by the Rm.",
						new LogParameter[]{
								LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON,
								APP_FW_CALL_CONTACT

														}
			   ),
				new LogDefinition(
						"DUPLICATE_CHANNEL_EXCEPTION",
						ERROR,
						"DuplicateChannelException thrown.",
						"If problem persist contact Cisco Technical Assistance Center",
						"A DuplicateChannelException has been thrown by the App FW and caught by the Rm.",
						new LogParameter[]{
								LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON,
								APP_FW_CALL_CONTACT

														}
			   ),
				new LogDefinition(
						"CAUGHT_EXCEPTION",
						ERROR,
						"An exception has been caught by the Rm.",
						"If problem persist contact Cisco Technical Assistance Center",
						"An exception has been caught by the Rm.",
						new LogParameter[]{
								LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON
														}
			   ),
				new LogDefinition(
						"INTERRUPT_APP_TASK_FAILED",
						INFO,
						"An error condition has prevented interruption on the application task.",
						"If problem persist contact Cisco Technical Assistance Center",
						"An error condition has prevented interruption on the application task.",
						new LogParameter[]{
								LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON
														}
			   ),
				new LogDefinition(
						"ILLEGAL_SESSION_STATE_EXCEPTION",
						ERROR,
						"IllegalSessionStateException thrown.",
						"No actions needed",
						"An IllegalSessionStateException has been thrown by the App FW and caught by the Rm.",
						new LogParameter[]{
								LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON,
								APP_FW_SESSION
														}
			   ),
				new LogDefinition(
						"INCOMPATIBLE_SESSION_EXCEPTION",
						ERROR,
						"IncompatibleSessionException thrown.",
						"No actions needed",
						"An IncompatibleSessionException has been thrown by the App FW and caught by the Rm.",
						new LogParameter[]{
								LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON,
								APP_FW_SESSION,
								APP_FW_CALL_CONTACT
														}
			   ),
				new LogDefinition(
						"ILLEGAL_CONTACT_STATE_EXCEPTION",
						ERROR,
						"IllegalContactStateException thrown.",
						"If problem persist contact Cisco Technical Assistance Center",
						"An IllegalContactStateException has been thrown by the App FW and caught by the Rm.",
						new LogParameter[]{
								LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON,
								APP_FW_SESSION,
								APP_FW_CALL_CONTACT
														}
			   ),
			   new LogDefinition(
						"CLEANUP_STUCK_CONTACT",
						ERROR,
						"Removed stuck contact",
						"If problem persist contact Cisco Technical Assistance Center",
						"The system detected an old contact and removed it",
						new LogParameter[]{
					               CONTACT_ID,
					               ENDPOINT_ID,
					               METHOD_IN_WHICH_INVOKED																														
														}
			   ),
            new LogDefinition(
					"INVALID_PARAMETER",
					WARNING,
					"Invalid parameter",
					"If problem persist contact Cisco Technical Assistance Center",
					"An invalid parameter was passed to a method",
					new LogParameter[]{
								METHOD_IN_WHICH_INVOKED,
								PARAM_NAME,
								PARAM_VALUE
													}
			),
            new LogDefinition(
					"UNABLE_TO_GET_USER",
					ERROR,
					"Unable to get user object",
					"If problem persist contact Cisco Technical Assistance Center",
					 new LogParameter[]{
							LogParameter.MODULE_NAME,
							MSG_DESCRIPTION, STRING_MESSAGE
												}
			       ),
		   new LogDefinition(
			 		   "SRTP_RMCM_SECURITY_MISMATCH",
			 		   ERROR,
			 		   "Status of SRTP and security status of RmCm subsystem does not match.",
			 		   "If problem persist contact Cisco Technical Assistance Center",
			 		   new LogParameter[]{
			 				   LogParameter.MODULE_NAME, MSG_DESCRIPTION, STRING_MESSAGE
			 		   }
			 ),
		    new LogDefinition(
					"DEVICE_AND_PROFILES_SYNC_ERROR",
					ERROR,
					"Error occurred while synchronizing devices and profiles. Perform Data Resync from Cisco Unified CM Telephony Data Synchronization page.",
					"If problem persist contact Cisco Technical Assistance Center",
					 new LogParameter[]{
							LogParameter.MODULE_NAME, MSG_DESCRIPTION, STRING_MESSAGE
					 	}
			),
			new LogDefinition(
					"UNEXPECTED_MSG",
					WARNING,
					"An unexpected message was received",
					"If problem persist contact Cisco Technical Assistance Center",
					 new LogParameter[]{
							LogParameter.MODULE_NAME, MSG_DESCRIPTION, STRING_MESSAGE
					 	}
			),
			new LogDefinition(
                    "WXM_SIP_URI_RETRIEVAL_ERROR",
					ERROR,
					"Failed to retrieve SIP URI for IVR Survey.",
					"Ensure that the Cloud Connect service is running and is able to connect to Cisco Webex Experience Management.",
					"Failed to retrieve SIP URI for IVR Survey.",
					 new LogParameter[]{
							LogParameter.MODULE_NAME, STRING_MESSAGE}).set("ListedOnly", routes),
            new LogDefinition(
                    "WXM_TRANSFER_ERROR",
                    ERROR,
                    "Failed to transfer the call for IVR Survey.",
                    "Ensure that the configurations required to transfer calls to Cisco Webex Experience Management are correct.",
                    "Failed to transfer the call for IVR Survey.",
                    new LogParameter[]{
                            LogParameter.MODULE_NAME, STRING_MESSAGE}).set("ListedOnly", routes)
						}; // END array
	} // END getContents


} // END MIVR_SS_RM
