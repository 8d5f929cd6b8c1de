/*
 * Binds the inherited iaq step catalog to the MEDT prefix, adding nothing.
 */
import com.cisco.wf.steps.iaq.LogCatalog;

public class MEDT_STEPS_IPCC_EXP extends LogCatalog {

	public MEDT_STEPS_IPCC_EXP() {
		super("MEDT");
	}
  
}
