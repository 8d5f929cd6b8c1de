/*
 * Supplies a fixed list of log entries about the cluster message manager starting, stopping and
 * switching between active and standby. The constructor hands two catalog identifiers and
 * Locale.US to ListLogCatalog, and getContents returns the entries: each has a key such as
 * CMM_INIT, a severity and message text, with no parameters.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.wf.subsystems.rmcm.Constants;
import com.cisco.wf.subsystems.rmcm.Mnemonics;

import java.util.Locale;

/**
 * The severity constant INFO used below is not declared here; it is reached through the superclass
 * or one of the two implemented interfaces.
 */
public class MIVR_CRA_CMM extends ListLogCatalog implements Mnemonics, Constants {

    public MIVR_CRA_CMM() {
        // The locale is passed as the constant Locale.US rather than taken from the JVM default.
        super("MIVR", "CRA_CMM", Locale.US);
    }

   //////////////////////////////////////////////////////////////////////////
   //
   // INTERFACE METHODS
   //
   //////////////////////////////////////////////////////////////////////////

   /**
    * @return Array of log definitions for this catalog (this class contains log
    *         messages for subsystem described by mnemonic)
    * @see ListLogCatalog#getContents()
    */
   protected LogDefinition[] getContents() {

      // A new array of new LogDefinition objects is built on every call, so no caller shares an
      // array with another; all six entries are INFO.
      LogDefinition[] logDefinitions = new LogDefinition[] {

         new LogDefinition(
            "CMM_INIT",
            INFO,
            "CMM initialized",
            "No actions needed",
            "The ClusterMsgMgr is initialized"),

         new LogDefinition(
            "CMM_DESTROY",
            INFO,
            "CMM stopped",
            "No actions needed",
            "The ClusterMsgMgr is stopped"),

         new LogDefinition(
            "CMM_START_ACTIVE",
            INFO,
            "CRS active",
            "No actions needed",
            "Starting as active CRS Server"),

         new LogDefinition(
            "CMM_START_STANDBY",
            INFO,
            "CRS standby",
            "No actions needed",
            "Starting as standby CRS Server"),

         new LogDefinition(
            "CMM_GOING_ACTIVE",
            INFO,
            "CRS going active",
            "No actions needed",
            "CRS Server goes from standby to active"),

         new LogDefinition(
            "CMM_GOING_STANDBY",
            INFO,
            "CRS going standby",
            "No actions needed",
            "CRS Server goes from active to standby")

      };
      return logDefinitions;
   }
}
