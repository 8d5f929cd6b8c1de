/*
 * MIVR catalog for facility STEP_SESSION_MGMT with one INFO entry, SESSION_HANDLED.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.wf.steps.ivr.Constants;
import com.cisco.wf.steps.ivr.Mnemonics;

import java.util.Locale;

public class MIVR_STEP_SESSION_MGMT extends ListLogCatalog
  implements Mnemonics, Constants
{
  public MIVR_STEP_SESSION_MGMT()
  {
    super("MIVR", "STEP_SESSION_MGMT", Locale.US);
  }

  /**
   * Uses the constructor form without a parameter array, so the entry declares no parameters.
   */
  protected LogDefinition[] getContents() {
    return new LogDefinition[] { new LogDefinition("SESSION_HANDLED", INFO, "The session was handled", "No actions needed", "The session was handled") };
  }
}
