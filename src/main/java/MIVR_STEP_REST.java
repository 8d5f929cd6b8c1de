/*
 * Subclasses the REST step log catalog, passing only "MIVR" to its constructor.
 */
import com.cisco.wf.steps.io.RestStepLogCatalog;

public class MIVR_STEP_REST extends RestStepLogCatalog {
    public MIVR_STEP_REST() {
        super("MIVR");
    }
}
