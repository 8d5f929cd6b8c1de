/*
 * Registers an MIVR catalog for facility STEP_ICD that defines no entries, because getContents
 * returns an empty array.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.wf.steps.iaq.Mnemonics;
import com.cisco.wf.subsystems.rmcm.Constants;

import java.util.Locale;

public class MIVR_STEP_ICD extends ListLogCatalog
  implements Mnemonics, Constants
{
  public MIVR_STEP_ICD()
  {
    super("MIVR", "STEP_ICD", Locale.US);
  }

  protected LogDefinition[] getContents() {
    return new LogDefinition[0];
  }
}
