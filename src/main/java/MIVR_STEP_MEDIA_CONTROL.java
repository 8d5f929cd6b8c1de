/*
 * Log catalog for the MIVR prefix covering media step faults: LDAP repository and spoken-name
 * upload warnings, date and time format warnings, and recording errors split by phase. The static
 * block creates DATE_TIME_VALUE, the one parameter not taken from LogParameter, before any
 * instance exists.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.steps.ivr.Constants;
import com.cisco.wf.steps.ivr.Mnemonics;

import java.util.Locale;

public class MIVR_STEP_MEDIA_CONTROL extends ListLogCatalog
  implements Mnemonics, Constants
{
  /**
   * Shared by both the date and the time format entries, so its key and String type describe
   * either value.
   */
  public static final LogParameter DATE_TIME_VALUE;

  public MIVR_STEP_MEDIA_CONTROL()
  {
    super("MIVR", "STEP_MEDIA_CONTROL", Locale.US);
  }

  protected LogDefinition[] getContents() {
    // Eight entries, four WARNING followed by four ERROR. SPOKEN_NAME_UPLOAD_ERROR uses the
    // constructor without a parameter array. WRONG_DATE_FORMAT and WRONG_TIME_FORMAT share the
    // list TASK_ID, SCRIPT_VAR_NAME, DATE_TIME_VALUE. Of the recording entries, only
    // RECORDING_EXECUTE_EX adds TASK_ID, placed after EXCEPTION_REASON.
    return new LogDefinition[] { new LogDefinition("LDAP_REPOS_ERROR", WARNING, "Repository error, error connecting to LDAP server", "If problem persist contact Cisco Technical Assistance Center", "Repository error, error connecting to LDAP server, due to exception:", new LogParameter[] { LogParameter.TASK_ID, LogParameter.EXCEPTION_REASON }), new LogDefinition("WRONG_DATE_FORMAT", WARNING, "Date has wrong format", "Verify and update the application", "The Date value for the given variable in the specified task has wrong format", new LogParameter[] { LogParameter.TASK_ID, LogParameter.SCRIPT_VAR_NAME, DATE_TIME_VALUE }), new LogDefinition("WRONG_TIME_FORMAT", WARNING, "Time has wrong format", "Verify and update the application", "The Time value for the given variable in the specified task has wrong format", new LogParameter[] { LogParameter.TASK_ID, LogParameter.SCRIPT_VAR_NAME, DATE_TIME_VALUE }), new LogDefinition("SPOKEN_NAME_UPLOAD_ERROR", WARNING, "Unable to upload spoken name", "If problem persist contact Cisco Technical Assistance Center", "Unable to contact LDAP Directory or LDAP Directory has wrong schema"), new LogDefinition("RECORDING_GENERAL_EX", ERROR, "General Recording Exception", "If problem persist contact Cisco Technical Assistance Center", "There is exception occured during recording step execution.", new LogParameter[] { LogParameter.EXCEPTION_REASON }), new LogDefinition("RECORDING_PREPROCESS_EX", ERROR, "Preprocess failed for Recording Step", "If problem persist contact Cisco Technical Assistance Center", "There is exception occured during recording step preprocess.", new LogParameter[] { LogParameter.EXCEPTION_REASON }), new LogDefinition("RECORDING_EXECUTE_EX", ERROR, "Execute failed for Recording Step", "If problem persist contact Cisco Technical Assistance Center", "There is exception occured during recording step execute.", new LogParameter[] { LogParameter.EXCEPTION_REASON, LogParameter.TASK_ID }), new LogDefinition("RECORDING_CUSTOMIZER_EX", ERROR, "Customizer failed for Recording Step", "If problem persist contact Cisco Technical Assistance Center", "There is exception occured during recording step customizer.", new LogParameter[] { LogParameter.EXCEPTION_REASON }) };
  }

  static
  {
    DATE_TIME_VALUE = new LogParameter("date/time.value", "Date/time Value", "String", "The value for the Date or Time object");
  }
}
