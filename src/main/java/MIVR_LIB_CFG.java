/*
 * Registers a log catalog for facility MIVR under LogCatalog's default sub-facility.
 */
import com.cisco.wf.admin.LogCatalog;

public class MIVR_LIB_CFG extends LogCatalog
{
	public MIVR_LIB_CFG()
	{
		super("MIVR");
	}
}
