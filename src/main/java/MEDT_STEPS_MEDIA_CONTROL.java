/*
 * Binds MediaStepLogCatalog to the MEDT prefix, and every entry comes from that superclass.
 */
import com.cisco.wf.steps.ivr.MediaStepLogCatalog;

public class MEDT_STEPS_MEDIA_CONTROL extends MediaStepLogCatalog {

  public MEDT_STEPS_MEDIA_CONTROL()
  {
    super("MEDT");
  }
}
