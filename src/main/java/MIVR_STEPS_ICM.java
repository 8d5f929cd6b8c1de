/*
 * Binds the inherited ged125 step catalog to the MIVR prefix, adding nothing.
 */
import com.cisco.wf.steps.ged125.LogCatalog;

public class MIVR_STEPS_ICM extends LogCatalog {

	public MIVR_STEPS_ICM() {
		super("MIVR");
	}
  
}
