/*
 * Binds the inherited eMail step catalog to the MIVR prefix, adding nothing.
 */
import com.cisco.wf.steps.eMail.LogCatalog;

public class MIVR_STEPS_EMAIL extends LogCatalog {

	public MIVR_STEPS_EMAIL() {
		super("MIVR");
	}

	
}
