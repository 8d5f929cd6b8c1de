/*
 * Subclasses the HTTP step log catalog, passing only "MIVR" to its constructor.
 */
import com.cisco.wf.steps.http.LogCatalog;

public class MIVR_STEPS_HTTP extends LogCatalog
{
          public MIVR_STEPS_HTTP()
          {
              super("MIVR");
          }
}
