/*
 * Log catalog for the MIVR prefix with one warning, STEPS_CALENDAR, that describes an exception
 * thrown from a calendar step.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.steps.ivr.Constants;
import com.cisco.wf.steps.ivr.Mnemonics;

import java.util.Locale;

public class MIVR_STEPS_CALENDAR extends ListLogCatalog implements
		Mnemonics, Constants {

	public MIVR_STEPS_CALENDAR() {
		super("MIVR", "STEPS_CALENDAR", Locale.US);
	}

	/**
	 * Builds a fresh one-element array on every call, and the entry carries TASK_ID as its only
	 * parameter.
	 */
	protected LogDefinition[] getContents() {
		return new LogDefinition[] {
				new LogDefinition("STEPS_CALENDAR", WARNING,
						"A calendar step is running.",
						"If problem persist contact Cisco Technical Assistance Center",
						"An Exception is thrown from a Calendar Step.",
						new LogParameter[]{LogParameter.TASK_ID}), };
	}

}
