/*
 * Defines the log entries for the ICM steps. The constructor passes the given facility,
 * "STEPS_ICM" and the US locale to the ListLogCatalog base. getContents lists three DEBUG entries,
 * for running, stopping and exceptions, each keyed by a Mnemonics constant.
 */
package com.cisco.wf.steps.ged125;

import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;

import java.util.Locale;

/**
 * Catalog of log definitions for the ICM steps
 */

public class LogCatalog extends ListLogCatalog
	implements Constants, Mnemonics {

	public LogCatalog(String facilty) {
		super(facilty, "STEPS_ICM", Locale.US);
	}

	/**
	 * Shared by all three entries as their second parameter, after the task ID, so each log line
	 * can name the step it came from.
	 */
	public static final LogParameter STEP_CONTEXT = new LogParameter(
		"step",
		"Step",
		"String",
		"A Description of the Step to get its Context"); 

	protected LogDefinition[] getContents() {
		return new LogDefinition[] {

		new LogDefinition(ICM_STEP_RUNNING,
			DEBUG,
			"Executing",
			"No actions needed",
			"The script is Executing this specific ICM Step",
			new LogParameter[] {
				LogParameter.TASK_ID,
				STEP_CONTEXT
			}),
		new LogDefinition(ICM_STEP_STOPPING,
			DEBUG,
			"Completing",
			"No actions needed",
			"The script is completing the execution of this specific ICM Step",
			new LogParameter[] {
				LogParameter.TASK_ID,
				STEP_CONTEXT
			}),
		new LogDefinition(ICM_EXCEPTION,
			DEBUG,
			"Executing",
			"No actions needed",
			"Error while executing ICM Step",
			new LogParameter[] {
				LogParameter.TASK_ID,
				STEP_CONTEXT
			})
	};
	}

}
