/*
 * Log catalog bound to the "MADM" facility name, via LogCatalog.
 */
import com.cisco.wf.subsystems.mrcp.asr.LogCatalog;

public class MADM_SS_MRCP_ASR extends LogCatalog
{
    public MADM_SS_MRCP_ASR()
    {
	super("MADM");
    }
}
