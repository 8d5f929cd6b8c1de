import com.cisco.user.steps.Constants;

/**
 * This class extends the Class UserStepLogCatalog by adding
 * the MEDT Log catalog
 *
 */
public class MEDT_STEPS_USER extends UserStepLogCatalog {

    /**
     * Creates a new catalog object with the trace field "MEDT".
     */
    public MEDT_STEPS_USER () {
	// Registers this catalog under facility MEDT with sub-facility STEPS_USER.
	super (Constants.MEDT_TRACE_FACILITY_NAME);
    }
}
