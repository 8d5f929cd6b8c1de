/*
 * Defines the log messages the engine emits while it starts and stops, and while it handles each
 * subsystem. They sit under facility MIVR and sub-facility ENG, with US-English text. getContents
 * builds one LogDefinition per message: a key, a severity, a short text, a recommended action, an
 * explanation and the parameters the message takes. The three LogParameter constants are shared,
 * so every message that names the same value uses the same parameter definition.
 */
import java.util.Locale;

import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogParameter;

/**
 * Messages of the engine's start (facility MIVR, sub-facility ENG).
 */
public class MIVR_ENG extends ListLogCatalog {
    /**
     * SUBSYSTEM_STATE, SUBSYSTEM_FAILED and SUBSYSTEM_DESTROY_FAILED all use this one parameter,
     * so the three name the subsystem the same way.
     */
    private static final LogParameter SUBSYSTEM = new LogParameter("subsystem", "Subsystem", "String", "The subsystem's class");
    private static final LogParameter STATE = new LogParameter("state", "State", "String", "The subsystem's state");
    private static final LogParameter ROOT = new LogParameter("root", "Root", "String", "The install root");

    public MIVR_ENG() {
        // The facility and sub-facility go to the base catalog, and the texts below are written
        // for Locale.US.
        super("MIVR", "ENG", Locale.US);
    }

    protected LogDefinition[] getContents() {
        // The two ERROR messages list the subsystem before LogParameter.EXCEPTION_REASON, so
        // callers give the subsystem first and then the failure reason.
        return new LogDefinition[] {
            new LogDefinition("ENGINE_STARTING", INFO, "Engine starting", "No action needed",
                "The engine is starting its services and subsystems", ROOT),
            new LogDefinition("ENGINE_STARTED", INFO, "Engine started", "No action needed",
                "Every subsystem on the list was initialized"),
            new LogDefinition("ENGINE_STOPPED", INFO, "Engine stopped", "No action needed",
                "Every subsystem was destroyed"),
            new LogDefinition("SUBSYSTEM_STATE", INFO, "Subsystem state", "No action needed",
                "A subsystem's state is as given", SUBSYSTEM, STATE),
            new LogDefinition("SUBSYSTEM_FAILED", ERROR, "Subsystem could not be started",
                "Check the subsystem's configuration and the list in conf/subsystems.list",
                "A subsystem on the list could not be made or initialized",
                SUBSYSTEM, LogParameter.EXCEPTION_REASON),
            new LogDefinition("SUBSYSTEM_DESTROY_FAILED", ERROR, "Subsystem could not be destroyed",
                "Check the subsystem's log before this message",
                "A subsystem's destroy threw; the engine went on with the next one",
                SUBSYSTEM, LogParameter.EXCEPTION_REASON),
        };
    }
}
