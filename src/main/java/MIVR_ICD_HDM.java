/*
 * Registers a log catalog under the ICD_HDM identifier that defines no log entries.
 */
import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.wf.subsystems.rmcm.Constants;
import com.cisco.wf.subsystems.rmcm.Mnemonics;

import java.util.Locale;

public class MIVR_ICD_HDM extends ListLogCatalog implements Mnemonics, Constants
{

    public MIVR_ICD_HDM()
    {
        super("MIVR", "ICD_HDM", Locale.US);
    }

    protected LogDefinition[] getContents()
    {
        // An empty array, not null, is returned, so callers see a catalog with zero definitions.
        return new LogDefinition[] { };
    }
}
