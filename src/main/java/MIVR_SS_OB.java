/*
 * Defines the log message catalog for the "MIVR" and "SS_OB" keys in the US locale. The catalog
 * base class obtains its entries from getContents, which builds a new array of LogDefinition
 * objects on each call. Each entry pairs a mnemonic key with a severity, its text strings and the
 * LogParameters whose values a caller passes when logging that key. The parameters declared at
 * class level are shared by several entries, and two of them also supply the description text of
 * the contact-import alerts. STAT_CONDITION_FAILED takes three values, in the same order the
 * statistics classes pass them when a counter would go negative.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogLevels;
import com.cisco.log.LogParameter;
import com.cisco.wf.subsystems.outbound.Constants;
import com.cisco.wf.subsystems.outbound.Mnemonics;

import java.util.Locale;

public class MIVR_SS_OB extends ListLogCatalog implements Mnemonics, Constants {
	public static final LogParameter STRING_MESSAGE = new LogParameter(
			"string_message", "A specific description for a trace", "String",
			"A specific description for a trace");
	/**
	 * Second value of a STAT_CONDITION_FAILED entry. Callers must pass module info, then this
	 * condition text, then the reporting entity.
	 */
	public static final LogParameter REQUIRED_CONDITION = new LogParameter(
			"required_condition",
			"Condition that should always be true", 
			"String", 
			"Condition that should always be true");
	public static final LogParameter REPORTING_ENTITY = new LogParameter(
			"reporting_entity", "A reporting entity", "String",
			"A reporting entity");
	/**
	 * Both import-failure parameters use the name "Message". The alert built on this one takes its
	 * description from getExplanation, so editing this text also changes that alert's description.
	 */
	public static final LogParameter OB_SCHEDULED_CONTACT_IMPORT_FAILED_MSG = new LogParameter(
			"Message", "Message", "String",
			"Scheduled import of outbound contacts failed");
	/**
	 * Feeds the description of OB_CONTACT_IMPORT_SCHEDULER_FAILED in the same way that the
	 * scheduled-import parameter feeds its own alert.
	 */
	public static final LogParameter OB_CONTACT_IMPORT_SCHEDULER_FAILED_MSG = new LogParameter(
			"Message",
			"Message",
			"String",
			"Scheduler failed while performing outbound schedule operation");

	public MIVR_SS_OB() {
		super("MIVR", "SS_OB", Locale.US);
	}

	protected LogDefinition[] getContents() {
		// The same array is attached under "ListedOnly" to both ALERT entries, so any edit to it
		// applies to both of them.
		String[] listRoutes = new String[] { "Sys Log", "Event Log",
				"Alert Manager" };

		// The two ALERT entries chain set(...) onto the new LogDefinition. The array's element
		// type requires set to return a LogDefinition.
		LogDefinition[] logDefs = {

				new LogDefinition(
						"GETTING_DESTROYED",
						INFO,
						"Outbound subsystem getting destroyed",
						"No actions needed",
						LogParameter.MODULE_NAME),
				new LogDefinition(
						"DESTROYED",
						INFO,
						"Outbound subsystem has been destroyed",
						"No actions needed",
						LogParameter.MODULE_NAME),
				new LogDefinition(
						"SS_INITIALIZING",
						INFO,
						"Outbound subsystem initializing",
						"No actions needed",
						"The Outbound subsystem is initializing"),
				new LogDefinition(
						"SS_IN_SERVICE",
						INFO,
						"Outbound subsystem in service",
						"No actions needed",
						"The Outbound subsystem is in service"),
				new LogDefinition(
						"INTERRUPTED",
						INFO,
						"Outbound Subsystem Component - Message Queue wait is interrupted",
						"No actions needed",
						"Outbound Subsystem Component - Message Queue wait is interrupted",
						new LogParameter("Description", "Description",
								"String", "Nature of the issue")),
				new LogDefinition(
						"ENCOUNTERS_THROWABLE",
						ERROR,
						"Error while processing messages from Outbound Msessage Queue",
						"No actions needed",
						"Error while processing messages from Outbound Msessage Queue",
						new LogParameter[] {
								new LogParameter("Description", "Description",
										"String", "Nature of the issue"),
								LogParameter.EXCEPTION_REASON }),
				new LogDefinition(
						"SIP_ADAPTER_INIT_ERROR",
						ERROR,
						"Failed to initialize SIP Adapter",
						"No actions needed",
						"Failed to initialize SIP Adapter",
						LogParameter.EXCEPTION_REASON),
				new LogDefinition(
						"SS_OUT_OF_SERVICE",
						FATAL,
						"Outbound subsystem in out of service",
						"Verify and update the configuration",
						"The Outbound subsystem is out of service"),
				new LogDefinition(
						"SS_SHUTTING_DOWN",
						NOTIFY,
						"Outbound subsystem is shutting down",
						"No actions needed",
						"The Outbound subsystem is in the process of shutting down"),
				new LogDefinition(
						"SS_SHUTDOWN",
						NOTIFY,
						"Outbound subsystem is shutdown",
						"No actions needed",
						"The Outbound subsystem has completed its shutdown"),
				new LogDefinition(
						"DIALER_ERROR",
						ERROR,
						"An exception in Outbound Dialer is prevented.",
						"No actions needed",
						"An exception in Outbound Dialer is prevented.",
						new LogParameter[] { LogParameter.MODULE_NAME,
								LogParameter.ERROR_REASON }),
				new LogDefinition(
						"CAUGHT_EXCEPTION",
						ERROR,
						"An exception has been caught by the Outbound subsystem.",
						"If problem persist contact Cisco Technical Assistance Center",
						"An exception has been caught by the Outbound subsystem.",
						new LogParameter[] { LogParameter.MODULE_NAME,
								LogParameter.EXCEPTION_REASON }),
				new LogDefinition(
						"STAT_CONDITION_FAILED",
						ERROR,
						"A reporting stat condition has failed",
						"Restart server and if problem persist contact Cisco technical assistance center",
						new LogParameter[] { LogParameter.MODULE_NAME,
								REQUIRED_CONDITION, REPORTING_ENTITY }),
				new LogDefinition(
						"OB_SCHEDULED_CONTACT_IMPORT_FAILED",
						LogLevels.ALERT,
						OB_SCHEDULED_CONTACT_IMPORT_FAILED_MSG.getExplanation(), 
						"Incase of SFTP server make sure that the server is reachable and contact file is present with valid data. Incase of HTTPS server make sure that the url is accessible and a valid HTTPS certificate is uploaded in Cisco Unified OS Administration", 
						new LogParameter[] {
						OB_SCHEDULED_CONTACT_IMPORT_FAILED_MSG,
						LogParameter.EXCEPTION_REASON }).set(
						"ListedOnly", listRoutes),
				new LogDefinition(
						"OB_CONTACT_IMPORT_SCHEDULER_FAILED",
						LogLevels.ALERT,
						OB_CONTACT_IMPORT_SCHEDULER_FAILED_MSG.getExplanation(),
						"If problem persist contact Cisco Technical Assistance Center",
						new LogParameter[] {
								OB_CONTACT_IMPORT_SCHEDULER_FAILED_MSG,
								LogParameter.EXCEPTION_REASON }).set(
						"ListedOnly", listRoutes), };

		// Nothing is cached, so every call returns a freshly built array.
		return logDefs;
	}
}
