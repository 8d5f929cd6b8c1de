/*
 * Log catalog for the MEDT prefix holding one warning, STEPS_CALL_CONTACT; the constructor fixes
 * the prefix, the facility and the US locale.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.steps.ivr.Constants;
import com.cisco.wf.steps.ivr.Mnemonics;

import java.util.Locale;

public class MEDT_STEPS_CALL_CONTACT extends ListLogCatalog implements
		Mnemonics, Constants {

	public MEDT_STEPS_CALL_CONTACT() {
		super("MEDT", "STEPS_CALL_CONTACT", Locale.US);
	}

	/**
	 * Builds a fresh one-element array on every call, and TASK_ID is the only parameter the entry
	 * declares.
	 */
	protected LogDefinition[] getContents() {
		return new LogDefinition[] {
				new LogDefinition("STEPS_CALL_CONTACT", WARNING,
						"A Call Contact step is running.",
						"If problem persist contact Cisco Technical Assistance Center",
						"An Exception is thrown from a Call Contact Step.",new LogParameter[]{LogParameter.TASK_ID}), };
	}
	
}
