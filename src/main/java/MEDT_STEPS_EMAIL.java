/*
 * Binds the inherited eMail step catalog to the MEDT prefix, adding nothing.
 */
import com.cisco.wf.steps.eMail.LogCatalog;

public class MEDT_STEPS_EMAIL extends LogCatalog {

	public MEDT_STEPS_EMAIL() {
		super("MEDT");
	}

	
}
