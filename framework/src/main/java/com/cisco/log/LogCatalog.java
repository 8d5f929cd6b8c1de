package com.cisco.log;

import java.util.Locale;

/**
 * The messages of one facility (MIVR, MEDT, MADM ...) and sub-facility (SS_CMT, STEPS_DB ...).
 * A catalog is a class in the default package named FACILITY_SUBFACILITY with a no-arg
 * constructor; {@link Log#getLog(String, String)} finds it by that name.
 */
public abstract class LogCatalog implements LogLevels {
    /** Messages every facility knows (see {@link LogMnemonics}). */
    static final LogDefinition[] COMMON = {
        new LogDefinition(LogMnemonics.MODULE_RUN_TIME_FAILURE, LogLevels.ERROR,
            "Real-time failure in a module", "Check the module's configuration and state",
            "A module failed at run time",
            new LogParameter("module.run.time.failure.module", "Module", "String", "The failing module"),
            new LogParameter("module.run.time.failure.kind", "Failure", "String", "The kind of failure"),
            new LogParameter("module.run.time.failure.detail", "Detail", "String", "What failed"),
            new LogParameter("module.run.time.failure.message", "Message", "String", "The failure's message"))
    };

    private final String facility;
    private final String subFacility;
    private final Locale locale;

    protected LogCatalog(String facility, String subFacility, Locale locale) {
        this.facility = facility;
        this.subFacility = subFacility;
        this.locale = locale;
    }

    public String getFacility() { return facility; }

    public String getSubFacility() { return subFacility; }

    public Locale getLocale() { return locale; }

    /** The definition for a mnemonic, or null if this catalog has none. */
    public abstract LogDefinition getDefinition(String mnemonic);
}
