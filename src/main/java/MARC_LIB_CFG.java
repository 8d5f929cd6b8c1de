/*
 * Registers a log catalog for facility MARC under LogCatalog's default sub-facility.
 */
import com.cisco.wf.admin.LogCatalog;

public class MARC_LIB_CFG extends LogCatalog
{
	public MARC_LIB_CFG()
	{
		super("MARC");	
	}
}
