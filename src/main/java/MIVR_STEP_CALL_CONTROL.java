/*
 * Log catalog for the MIVR prefix with four warnings about a redirect variable and about encoding
 * and decoding types. The static block builds the extra parameters those entries reference. Static
 * initialization runs before any constructor or getContents call, so the fields are set before any
 * entry reads them.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;
import com.cisco.wf.steps.ivr.Constants;
import com.cisco.wf.steps.ivr.Mnemonics;

import java.util.Locale;

public class MIVR_STEP_CALL_CONTROL extends ListLogCatalog
  implements Mnemonics, Constants
{
  public static final LogParameter STEP_NAME;
  public static final LogParameter ENCODE_TYPE;
  public static final LogParameter ENCODE_TYPE_INT;
  public static final LogParameter DECODED_VALUE;
  public static final LogParameter DECODE_TYPE_INT;

  public MIVR_STEP_CALL_CONTROL()
  {
    super("MIVR", "STEP_CALL_CONTROL", Locale.US);
  }

  protected LogDefinition[] getContents() {
    // REDIRECT_VAR_NULL takes only TASK_ID, while the three encoding entries take TASK_ID, then
    // STEP_NAME, then their own type or value parameters.
    return new LogDefinition[] { new LogDefinition("REDIRECT_VAR_NULL", WARNING, "Redirect's variable is null or not a String", "If problem persist contact Cisco Technical Assistance Center", "Redirect's variable for the specified taskId is null or not a String", new LogParameter[] { LogParameter.TASK_ID }), new LogDefinition("INVALID_ENCODE_FORMAT", WARNING, "Invalid format for encoding type", "Verify and update the configuration", "The decoded value has a invalid format for encoding", new LogParameter[] { LogParameter.TASK_ID, STEP_NAME, ENCODE_TYPE, DECODED_VALUE }), new LogDefinition("INVALID_ENCODETYPE", WARNING, "Invalid encoding type", "Verify and update the configuration", "The encoding type is NOT recognised", new LogParameter[] { LogParameter.TASK_ID, STEP_NAME, ENCODE_TYPE_INT }), new LogDefinition("INVALID_DECODETYPE", WARNING, "Invalid decoding type", "Verify and update the configuration", "The decoding type is NOT recognised", new LogParameter[] { LogParameter.TASK_ID, STEP_NAME, DECODE_TYPE_INT }) };
  }

  static
  {
    STEP_NAME = new LogParameter("step.name", "Step Name", "String", "Name of the Step");

    ENCODE_TYPE = new LogParameter("encoding.type", "Encoding Type", "String", "Encoding Type String");

    // This shares the key "encoding.type" with ENCODE_TYPE but is typed Int. INVALID_ENCODE_FORMAT
    // pairs the String form with DECODED_VALUE, while INVALID_ENCODETYPE uses this Int form.
    ENCODE_TYPE_INT = new LogParameter("encoding.type", "Encoding Type", "Int", "Encoding Type Value");

    DECODED_VALUE = new LogParameter("decoded.value", "Decoded Value", "String", "Decoded Value String");

    DECODE_TYPE_INT = new LogParameter("decoding.type", "Decoding Type", "Int", "Decoding Type Value");
  }
}
