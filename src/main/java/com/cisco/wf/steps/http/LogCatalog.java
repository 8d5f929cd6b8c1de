/*
 * Defines the log catalog for the HTTP steps under the name "STEPS_HTTP" with the US locale. It
 * holds three DEBUG definitions keyed by the Mnemonics constants, for a step starting, completing
 * and raising an exception. Each definition takes the task id and a step description.
 */
package com.cisco.wf.steps.http;

import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;

import java.util.Locale;

public class LogCatalog extends ListLogCatalog implements Constants, Mnemonics
{
	/**
	 * Creates a new LogCatalog object for the HTTP steps.
	 *
	 * @param facilty the log facility
	 */
	public LogCatalog( String facilty )
	{
		super( facilty, "STEPS_HTTP", Locale.US );
	}

	/**
	 * All three definitions share this parameter to carry a description of the step that logged.
	 */
	public static final LogParameter STEP_CONTEXT = new LogParameter( "step", "Step", "String",
																"A Description of the Step to get its Context" );

	protected LogDefinition[ ] getContents()
	{
		return new LogDefinition[ ]
		{
			new LogDefinition( HTTP_STEP_RUNNING, DEBUG,
							   "Executing","No actions needed",
							   "The script is Executing this specific Http Step",
			new LogParameter[ ]
			{
				LogParameter.TASK_ID, STEP_CONTEXT
			} ),
			new LogDefinition( HTTP_STEP_STOPPING, DEBUG,
							   "Completing","No actions needed",
							   "The script is completing the execution of this specific Http Step",
			new LogParameter[ ]
			{
				LogParameter.TASK_ID, STEP_CONTEXT
			} ),
			new LogDefinition( HTTP_STEP_EXCEPTION, DEBUG,
							   "Executing","No actions needed",
							   "Exception from a Http Step",
			new LogParameter[ ]
			{
				LogParameter.TASK_ID, STEP_CONTEXT
			} )
		};
	}
}
