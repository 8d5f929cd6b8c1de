/*
 * Reuses the inherited DB step catalog, supplying only the MEDT prefix.
 */
import com.cisco.wf.steps.ivr.DBStepsLogCatalog;

public class MEDT_STEPS_DB extends DBStepsLogCatalog {

	public MEDT_STEPS_DB() {
		super("MEDT");
	}
	
}
