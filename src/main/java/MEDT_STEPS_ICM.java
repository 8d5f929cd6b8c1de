/*
 * Binds the inherited ged125 step catalog to the MEDT prefix, adding nothing.
 */
import com.cisco.wf.steps.ged125.LogCatalog;

public class MEDT_STEPS_ICM extends LogCatalog {

	public MEDT_STEPS_ICM() {
		super("MEDT");
	}
  
}
