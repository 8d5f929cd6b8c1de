/*
 * Registers a log catalog for facility MCVD under LogCatalog's default sub-facility.
 */
import com.cisco.wf.admin.LogCatalog;

public class MCVD_LIB_CFG extends LogCatalog
{
	public MCVD_LIB_CFG()
	{
		super("MCVD");
	}
}
