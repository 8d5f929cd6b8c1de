/*
 * Subclasses the REST step log catalog, passing only "MEDT" to its constructor.
 */
import com.cisco.wf.steps.io.RestStepLogCatalog;

public class MEDT_STEP_REST extends RestStepLogCatalog {
    public MEDT_STEP_REST() {
        super("MEDT");
    }
}
