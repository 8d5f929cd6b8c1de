/*
 * Registers a log catalog for facility MADM under LogCatalog's default sub-facility.
 */
import com.cisco.wf.admin.LogCatalog;

public class MADM_LIB_CFG extends LogCatalog
{
	public MADM_LIB_CFG()
	{
		super("MADM");
	}
}
