/*
 * Builds a log catalog keyed by "MIVR" and "IVR_RTDM" in the US locale; getContents returns an
 * empty array, so the catalog defines no messages.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.wf.subsystems.outbound.Constants;
import com.cisco.wf.subsystems.outbound.Mnemonics;

import java.util.Locale;

public class MIVR_IVR_RTDM extends ListLogCatalog implements Mnemonics,
		Constants {
	public MIVR_IVR_RTDM() {
		super("MIVR", "IVR_RTDM", Locale.US);
	}

	protected LogDefinition[] getContents() {
		LogDefinition[] logDefs = {};
		return logDefs;
	}
}
