/*
 * Registers an empty MIVR catalog for the STEP_VOICEBROWSER facility, taking Constants and
 * Mnemonics from the voicebrowser subsystem.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.wf.subsystems.voicebrowser.Constants;
import com.cisco.wf.subsystems.voicebrowser.Mnemonics;

import java.util.Locale;

public class MIVR_STEP_VOICEBROWSER extends ListLogCatalog
  implements Mnemonics, Constants
{
  /**
   * Holds the same string that the constructor passes as the facility.
   */
  public static final String TRACE_STEP_VB_FACILITY_NAME = "STEP_VOICEBROWSER";

  public MIVR_STEP_VOICEBROWSER()
  {
    super("MIVR", "STEP_VOICEBROWSER", Locale.US);
  }

  protected LogDefinition[] getContents() {
    return new LogDefinition[0];
  }
}
