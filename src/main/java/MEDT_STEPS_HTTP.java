/*
 * Subclasses the HTTP step log catalog, passing only "MEDT" to its constructor.
 */
import com.cisco.wf.steps.http.LogCatalog;

public class MEDT_STEPS_HTTP extends LogCatalog
{
  public MEDT_STEPS_HTTP()
  {
    super("MEDT");
  }
}
