/*
 * Log catalog bound to the "MIVR" facility name, via LogCatalog.
 */
import com.cisco.wf.subsystems.mrcp.asr.LogCatalog;

public class MIVR_SS_MRCP_ASR extends LogCatalog
{
    public MIVR_SS_MRCP_ASR()
    {
	super("MIVR");
    }
}
