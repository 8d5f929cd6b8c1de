import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.user.steps.Constants;
import com.cisco.user.steps.Mnemonics;

import java.util.Locale;

/**
 * This class defines the format of the trace messages produced
 * by the User Steps.
 * Each message has an attribute indicating the severity of the message,
 * such as DEBUG, WARNING, ERROR, or FATAL, and the parameters
 * (task ID, step context, ...) that go with it.
 *
 * @see com.cisco.log.Log#debug(String)
 */
public class UserStepLogCatalog extends ListLogCatalog 
	 implements Constants, Mnemonics {
     /**
	  * Creates a new Log catalog object with the specified trace field
	  * and the trace sub facility name "STEPS_USER".
	  * 
	  * @param facility trace facility identifier
	  */
    public UserStepLogCatalog (String facility) { 
        // Every catalog built here uses the same sub-facility. It is always built for Locale.US
        // rather than the JVM default locale.
        super (facility, TRACE_SUB_FACILITY_NAME, Locale.US); 
    }

    /**
     * Context information.
     */
    public static final LogParameter STEP_CONTEXT =
	new LogParameter("step", "Step", "String",
		"A Description of the Step to get its Context");

    /**
     * Error Information.
     */
    public static final LogParameter USER_PROBLEM =
	new LogParameter("user", "User", "String",
		"A description about the particular problem with the user.");

    /**
     * Definition of the specific Logs to be used by the User Steps
     * including the severity of the message, the suggested action,
     * a brief description and the parameters of the trace message.
     *
     * @return list with the definition of every Log Statement
     */
    protected LogDefinition[] getContents () {
	// Each definition's name is the key a step passes to log.debug or log.log. Its parameters are
	// filled in order from the Object[] the caller supplies. GetUserStep passes the task ID as a
	// String, then getDescription(), then the caught exception where a third parameter exists, as
	// for USER_NOT_FOUND and DATASTORE_IO_ACCESS_EX. Adding or reordering parameters here needs
	// the same change at every call site, or values land in the wrong field. A new array is built
	// on each call.
	return new LogDefinition[] {

		new LogDefinition (
			"USER_STEP_RUNNING",
			DEBUG,
			"Executing",
			"No actions needed",
			"The script is Executing this specific User Step",
			new LogParameter[] { LogParameter.TASK_ID, STEP_CONTEXT } ),
		
		new LogDefinition (
			"USER_STEP_STOPPING",
			DEBUG,
			"Completing",
			"No actions needed",
			"The script is completing the execution of this specific User Step",
			new LogParameter[] { LogParameter.TASK_ID, STEP_CONTEXT } ),	

		new LogDefinition (
				"USERS_NOT_UNIQUE",
				WARNING,
				"The Userbase has been incorrectly configured",
				"Verify and update the configuration",
				"The directory lists several Users having the same Agent Extension, therefore the first User on the list is returned.",
				new LogParameter[] { LogParameter.TASK_ID, STEP_CONTEXT, USER_PROBLEM } ),
													
		new LogDefinition (
				"USER_NOT_FOUND",
				DEBUG,
				"The specified UserExecuting",
				"No actions needed",
				"The script is Executing this specific User Step",
				new LogParameter[] { LogParameter.TASK_ID, STEP_CONTEXT, USER_PROBLEM } ),
	
	    new LogDefinition (
                    "DATASTORE_IO_ACCESS_EX",
                    FATAL,
                    "General datastore search exception",
                    "Restart server and if problem persist contact Cisco technical assistance center",
                    "General datastore search exception in executing this step",
                    new LogParameter[] {
                        LogParameter.TASK_ID, STEP_CONTEXT, LogParameter.EXCEPTION_REASON } ),

        new LogDefinition (
                        "AUTHENTICATE_ERROR",
                        ERROR,
                        "Authenticating error",
                        "No actions needed",
                        "A problem occur when authenticating password",
                        LogParameter.EXCEPTION_REASON ),
    
        new LogDefinition (
                        "SPOKEN_NAME_UPLOAD_ERROR",
                        WARNING,
                        "Unable to upload spoken name",
                        "If problem persist contact Cisco Technical Assistance Center",
                        "Unable to upload the spoken name to the Repository",
                        new LogParameter[] { LogParameter.EXCEPTION_REASON } ),
	};
    }
}
