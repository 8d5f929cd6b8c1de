/*
 * Log catalog for the MIVR prefix holding one warning, STEPS_CONTACT, whose facility name matches
 * the name of its single entry.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.steps.ivr.Constants;
import com.cisco.wf.steps.ivr.Mnemonics;

import java.util.Locale;

public class MIVR_STEPS_CONTACT extends ListLogCatalog implements
		Mnemonics, Constants {

	public MIVR_STEPS_CONTACT() {
		super("MIVR", "STEPS_CONTACT", Locale.US);
	}

	/**
	 * Builds a fresh one-element array on every call, and TASK_ID is the entry's only parameter.
	 */
	protected LogDefinition[] getContents() {
		return new LogDefinition[] {
				new LogDefinition("STEPS_CONTACT", WARNING,
						"A contact step is running.",
						"If problem persist contact Cisco Technical Assistance Center",
						"An Exception is thrown from a Contact Step.",new LogParameter[]{LogParameter.TASK_ID}), };
	}
	
}
