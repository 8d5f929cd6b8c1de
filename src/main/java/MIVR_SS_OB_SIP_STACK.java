/*
 * Builds a log catalog keyed by "MIVR" and "SS_OB_SIP_STACK" in the US locale; getContents returns
 * an empty array, so the catalog defines no messages.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.wf.subsystems.outbound.Constants;
import com.cisco.wf.subsystems.outbound.Mnemonics;

import java.util.Locale;

public class MIVR_SS_OB_SIP_STACK extends ListLogCatalog implements Mnemonics,
		Constants {
	public MIVR_SS_OB_SIP_STACK() {
		super("MIVR", "SS_OB_SIP_STACK", Locale.US);
	}

	protected LogDefinition[] getContents() {
		LogDefinition[] logDefs = {};
		return logDefs;
	}
}
