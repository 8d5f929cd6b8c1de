/*
 * Builds the catalog of log messages for an MRCP text-to-speech subsystem. Custom parameters are
 * declared once as static constants. The overriding getContents method returns the message
 * definitions that use them. Each definition pairs a key and a severity with three fixed English
 * texts and, for most entries, the parameters that its log lines carry. The constructor binds the
 * catalog to a facility name, a subsystem name and the US locale.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.mrcp.tts.Constants;
import com.cisco.wf.subsystems.mrcp.tts.Mnemonics;

import java.util.Locale;

public class MIVR_SS_MRCP_TTS extends ListLogCatalog implements Constants,
		Mnemonics {
	/**
	 * Each custom parameter is built from four strings, the first a short key such as
	 * "server.host". All six declared here give "String" as the third.
	 */
	public static final LogParameter SERVER_HOST = new LogParameter(
			"server.host", "Server Host", "String", "The Server Hostname");
	/**
	 * METHOD_NAME appears only in the get, initialize and reload provider definitions. The other
	 * provider warnings carry just the provider name and the exception reason.
	 */
	public static final LogParameter METHOD_NAME = new LogParameter(
			"methodname", "Method Name", "String", "The Name of The Method");
	/**
	 * PROVIDER_NAME is listed in all nine provider warnings, always just before
	 * LogParameter.EXCEPTION_REASON.
	 */
	public static final LogParameter PROVIDER_NAME = new LogParameter(
			"providername", "Provider Name", "String",
			"The Name of The Provider");
	/**
	 * SERVER_IP, CREATE_SESSION_RETURNCODE and MRCP_REASON are listed together, in that order, by
	 * both create-session error definitions. They are used nowhere else in this catalog.
	 */
	public static final LogParameter SERVER_IP = new LogParameter("server.ip",
			"Server IP", "String", "The Server IP Address");
	public static final LogParameter CREATE_SESSION_RETURNCODE = new LogParameter(
			"ReturnCode", "Create Session Return Code", "String",
			"Return code from a Create Session Request");
	public static final LogParameter MRCP_REASON = new LogParameter(
			"MRCPReason", "MRCP Reason", "String",
			"Reason for MRCP Create Session Failure");

	/**
	 * Construct the catalog
	 */
	public MIVR_SS_MRCP_TTS() {
		// The facility "MIVR" and subsystem "SS_MRCP_TTS" match the two halves of the class name.
		// The locale is fixed to US, matching the English-only texts in getContents.
		super("MIVR", "SS_MRCP_TTS", Locale.US);
	}

	/**
	 * @see com.cisco.log.ListLogCatalog#getContents()
	 */
	protected LogDefinition[] getContents() {
		// A new array is built on every call. The seven lifecycle entries come first. They log at
		// INFO, ALERT, ERROR or NOTIFY and take no parameters, except SS_ALREADY_INIT, which names
		// the subsystem. Initialization and provider problems follow at WARNING, with the
		// exception reason as the last parameter. The two create-session failures close the list
		// at ERROR. A definition with one parameter passes it directly, and one with several
		// passes a LogParameter array.
		return new LogDefinition[] {
				// MRCP TTS subsystem initializing
				new LogDefinition("SS_INITIALIZING", INFO,
						"MRCP TTS subsystem initializing",
						"No actions needed",
						"The MRCP TTS subsystem is initializing"),

				// MRCP TTS subsystem IN_SERVICE
				new LogDefinition("SS_IN_SERVICE", INFO,
						"MRCP TTS subsystem IN_SERVICE",
						"No actions needed",
						"The MRCP TTS subsystem is in full service"),

				// MRCP TTS subsystem is in PART_SERVICE
				new LogDefinition("SS_PARTIAL_SERVICE", ALERT,
						"MRCP TTS subsystem is in PART_SERVICE",
						"Verify and update the configuration",
						"The MRCP TTS subsystem is in partial service"),

				// MRCP TTS subsystem is OUT_OF_SERVICE
				new LogDefinition("SS_OUT_OF_SERVICE", ERROR,
						"MRCP TTS subsystem is OUT_OF_SERVICE",
						"Verify and update the configuration",
						"MRCP TTS subsystem is either disabled "
								+ "or failed to be loaded"),

				// MRCP TTS subsystem is SHUTTING_DOWN
				new LogDefinition("SS_SHUTTING_DOWN", NOTIFY,
						"MRCP TTS subsystem is SHUTTING_DOWN",
						"No actions needed",
						"The MRCP TTS subsystem is in the process of shutting down"),

				// MRCP TTS subsystem is SHUTDOWN
				new LogDefinition("SS_SHUTDOWN", NOTIFY,
						"MRCP TTS subsystem is SHUTDOWN",
						"No actions needed",
						"The MRCP TTS subsystem has completed its shutdown"),

				// MRCP TTS subsystem is already initialized
				new LogDefinition("SS_ALREADY_INIT", NOTIFY,
						"MRCP TTS subsystem is already initialized",
						"No actions needed",
						"MRCP TTS subsystem is already initialized",
						LogParameter.SS_NAME),

				// MRCP TTS subsystem initialization failed
				new LogDefinition(
						"SUBSYSTEM_MRCP_TTS_SS_INIT_FAILED",
						WARNING,
						"MRCP TTS subsystem initialization failed",
						"If problem persist contact Cisco Technical Assistance Center",
						"MRCP TTS subsystem initialization failed",
						LogParameter.EXCEPTION_REASON),

				// Error retrieving provider data
				new LogDefinition(
						"SUBSYSTEM_MRCP_TTS_GET_PRVD_FAILED",
						WARNING,
						"Error retrieving provider data",
						"If problem persist contact Cisco Technical Assistance Center",
						"Error retrieving provider data", new LogParameter[] {
								METHOD_NAME, PROVIDER_NAME,
								LogParameter.EXCEPTION_REASON }),

				// Could not initialize provider and provider manager
				new LogDefinition(
						"SUBSYSTEM_MRCP_TTS_CREATE_PRVD_FAILED",
						WARNING,
						"Could not initialize provider and provider manager",
						"If problem persist contact Cisco Technical Assistance Center",
						"Could not initialize provider and provider manager",
						new LogParameter[] { METHOD_NAME, PROVIDER_NAME,
								LogParameter.EXCEPTION_REASON }),

				// Monitor for the specified provider could not be started
				new LogDefinition(
						"SUBSYSTEM_MRCP_TTS_START_MONITOR_FAILED",
						WARNING,
						"Monitor for the specified provider could not be started",
						"If problem persist contact Cisco Technical Assistance Center",
						"Monitor for the specified provider could not be started",
						new LogParameter[] { PROVIDER_NAME,
								LogParameter.EXCEPTION_REASON }),

				// Could not reload specified provider
				new LogDefinition(
						"SUBSYSTEM_MRCP_TTS_RELOAD_PRVD_FAILED",
						WARNING,
						"Could not reload specified provider",
						"If problem persist contact Cisco Technical Assistance Center",
						"Could not reload specified provider",
						new LogParameter[] { METHOD_NAME, PROVIDER_NAME,
								LogParameter.EXCEPTION_REASON }),

				// Could not create specified provider manager
				new LogDefinition(
						"SUBSYSTEM_MRCP_TTS_CREATE_PRVDMGR_FAILED",
						WARNING,
						"Could not create specified provider manager",
						"If problem persist contact Cisco Technical Assistance Center",
						"Could not create specified provider manager",
						new LogParameter[] { PROVIDER_NAME,
								LogParameter.EXCEPTION_REASON }),

				// Could not create specified provider
				new LogDefinition(
						"SUBSYSTEM_MRCP_TTS_CREATE_PRVD_FAILED",
						WARNING,
						"Could not create specified provider",
						"If problem persist contact Cisco Technical Assistance Center",
						"Could not create specified provider",
						new LogParameter[] { PROVIDER_NAME,
								LogParameter.EXCEPTION_REASON }),

				// Could not deregister specified provider
				new LogDefinition(
						"SUBSYSTEM_MRCP_TTS_DEREG_PRVD_FAILED",
						WARNING,
						"Could not deregister specified provider",
						"If problem persist contact Cisco Technical Assistance Center",
						"Could not deregister specified provider",
						new LogParameter[] { PROVIDER_NAME,
								LogParameter.EXCEPTION_REASON }),

				// Could not clear the specified provider
				new LogDefinition(
						"SUBSYSTEM_MRCP_TTS_CLEAR_PRVD_FAILED",
						WARNING,
						"Could not clear the specified provider",
						"If problem persist contact Cisco Technical Assistance Center",
						"Could not clear the specified provider",
						new LogParameter[] { PROVIDER_NAME,
								LogParameter.EXCEPTION_REASON }),

				// Could not clear the provider managers during refresh
				new LogDefinition(
						"SUBSYSTEM_MRCP_TTS_CLEAR_PRVDMGR_FAILED",
						WARNING,
						"Could not clear the provider managers during refresh",
						"If problem persist contact Cisco Technical Assistance Center",
						"Could not clear the provider managers during refresh",
						new LogParameter[] { PROVIDER_NAME,
								LogParameter.EXCEPTION_REASON }),

				// MRCP TTS Create Session Server Error
				new LogDefinition(
						"MRCP_TTS_CREATE_SESSION_SRVR_ERROR",
						ERROR,
						"MrcpClient.createSession() failed due to possible "
								+ "internal server error on the mrcp server. "
								+ "Please make sure the mrcp server processes "
								+ "are up and adequate licenses are provisioned.",
						"If problem persist contact Cisco Technical Assistance Center",
						"MrcpClient.createSession() failed due to possible "
								+ "internal server error on the mrcp server. "
								+ "Please make sure the mrcp server processes "
								+ "are up and adequate licenses are provisioned.",
						new LogParameter[] { SERVER_IP,
								CREATE_SESSION_RETURNCODE, MRCP_REASON }),

				// MRCP TTS Create Session Service Not Found Error
				new LogDefinition(
						"MRCP_TTS_CREATE_SESSION_SVC_NOTFOUND",
						ERROR,
						"MrcpClient.createSession() failed due to "
								+ "Service unavailable or no mrcp vendor licenses available. "
								+ "Please make sure the mrcp server processes "
								+ "are up and adequate licenses are provisioned.",
						"If problem persist contact Cisco Technical Assistance Center",
						"MrcpClient.createSession() failed due to "
								+ "Service unavailable or no mrcp vendor licenses available. "
								+ "Please make sure the mrcp server processes "
								+ "are up and adequate licenses are provisioned.",
						new LogParameter[] { SERVER_IP,
								CREATE_SESSION_RETURNCODE, MRCP_REASON }) };
	}
}
