import com.cisco.user.steps.Constants;

/**
 * This class extends the Class UserStepLogCatalog by adding
 * the MIVR Log catalog
 *
 */
public class MIVR_STEPS_USER extends UserStepLogCatalog {

	/**
	 * Creates a new catalog object with the trace field "MIVR"
	 */
    public MIVR_STEPS_USER () {
	// Registers this catalog under facility MIVR with sub-facility STEPS_USER.
	super (Constants.MIVR_TRACE_FACILITY_NAME);
    }
}
