/*
 * Declares the SS_RMCM log catalog for agent reskill failures, binding each mnemonic from
 * Mnemonics to an ALERT-level definition returned by getContents. Each definition carries a
 * failure text, an operator action text, a message parameter and LogParameter.EXCEPTION_REASON.
 * The static LogParameter fields hold the failure texts. The auto-remove and auto-add variants of
 * the retry and not-found cases share one parameter each, while schedule and reschedule failures
 * have separate remove and add parameters.
 */
package com.cisco.wf.subsystems.rmcm.reskill;

import com.cisco.log.ListLogCatalog;
import com.cisco.log.LogDefinition;
import com.cisco.log.LogLevels;
import com.cisco.log.LogParameter;

import java.util.Locale;

/**
 * Log catalog for the RMCM agent reskill package. It just contains a mapping
 * of mnemonics to the log strings.
 */
public class LogCatalog extends ListLogCatalog implements Mnemonics, Constants {
    /**
     * Creates the catalog for the SS_RMCM subsystem in US English. The arguments
     * are documented in {@link ListLogCatalog#ListLogCatalog(String, String,
     * Locale)}.
     * 
     * @param facility identifies which log receives this set of mnemonics.
     */
    public LogCatalog(final String facility) {
        // The subsystem name and locale are fixed, and only the facility varies by caller, so
        // catalogs built for different facilities carry the same definitions.
        super(facility, "SS_RMCM", Locale.US);
    }

    /**
     * A message describing the failure. Intended to be presented to a
     * administrator if needed.
     */
    public static final LogParameter AGENT_RESKILL_RETRY_MSG = new LogParameter(
            "Message",
            "Message",
            "String",
            "Failed to reskill the agent. This has also reached the maximum number of retries allowed.");

    /**
     * A message describing the failure.
     */
    public static final LogParameter AGENT_AUTOREMOVAL_SCHEDULE_ERROR_MSG = new LogParameter(
            "Message",
            "Message",
            "String",
            "Failed to schedule auto removal of the agent.");

    /**
     * A message describing the failure.
     */
    public static final LogParameter AGENT_AUTOADD_SCHEDULE_ERROR_MSG = new LogParameter(
            "Message",
            "Message",
            "String",
            "Failed to schedule auto add of the agent.");

    /**
     * Used only by the AGENT_AUTOREMOVAL_RESCHEDULE_ERROR definition. Its last argument repeats
     * that definition's failure text, as every parameter here does for the definitions that use
     * it.
     */
    public static final LogParameter AGENT_AUTOREMOVAL_RESCHEDULE_ERROR_MSG = new LogParameter(
            "Message",
            "Message",
            "String",
            "Failed to reschedule auto removal of the agent.");

    /**
     * Counterpart of the field above, used only by the AGENT_AUTOADD_RESCHEDULE_ERROR definition.
     */
    public static final LogParameter AGENT_AUTOADD_RESCHEDULE_ERROR_MSG = new LogParameter(
            "Message",
            "Message",
            "String",
            "Failed to reschedule auto add of the agent.");

    /**
     * A message describing the failure.
     */
    public static final LogParameter AGENT_RESKILL_AGENT_OR_CSQ_NOTPRESENT_ERROR_MSG = new LogParameter(
            "Message",
            "Message",
            "String",
            "Agent or CSQ was not found.");

    /**
     * Builds a new array on each call with eight definitions, one per Mnemonics constant, all at
     * ALERT level. Remove and add entries for the same failure share their failure text and differ
     * in the action text, except for the not-found pair, whose action text is identical, so only
     * the mnemonic tells them apart.
     */
    @Override
    protected LogDefinition[] getContents() {
        // Define all the logs that may be written for this package here.

        String[] routes = { "Sys Log", "Event Log", "Alert Manager" };

        // The routes array is attached through set("ListedOnly", routes) to the last definition
        // only, AGENT_AUTOADD_RESCHEDULE_ERROR, because set is chained on that single constructor
        // call. The other seven entries carry no such setting here.
        return new LogDefinition[] {
                new LogDefinition(AGENT_AUTOREMOVAL_RETRY_ERROR,
                        LogLevels.ALERT,
                        "Failed to reskill the agent. This has also reached the maximum number of retries allowed.",
                        "Remove the agent manually from the CSQ.",
                        AGENT_RESKILL_RETRY_MSG,
                        LogParameter.EXCEPTION_REASON),
                new LogDefinition(AGENT_AUTOADD_RETRY_ERROR,
                        LogLevels.ALERT,
                        "Failed to reskill the agent. This has also reached the maximum number of retries allowed.",
                        "Add the agent manually to the CSQ.",
                        AGENT_RESKILL_RETRY_MSG,
                        LogParameter.EXCEPTION_REASON),
                new LogDefinition(AGENT_AUTOREMOVAL_SCHEDULE_ERROR,
                        LogLevels.ALERT,
                        "Failed to schedule auto removal of the agent.",
                        "Remove the agent manually from the CSQ.",
                        AGENT_AUTOREMOVAL_SCHEDULE_ERROR_MSG,
                        LogParameter.EXCEPTION_REASON),
                new LogDefinition(AGENT_AUTOADD_SCHEDULE_ERROR,
                            LogLevels.ALERT,
                            "Failed to schedule auto add of the agent.",
                            "Add the agent manually to the CSQ.",
                            AGENT_AUTOADD_SCHEDULE_ERROR_MSG,
                            LogParameter.EXCEPTION_REASON),
                new LogDefinition(AGENT_AUTOREMOVAL_AGENT_OR_CSQ_NOTPRESENT_ERROR,
                        LogLevels.ALERT,
                        "Agent or CSQ was not found.",
                        "No action to be taken.",
                        AGENT_RESKILL_AGENT_OR_CSQ_NOTPRESENT_ERROR_MSG,
                        LogParameter.EXCEPTION_REASON),
               new LogDefinition(AGENT_AUTOADD_AGENT_OR_CSQ_NOTPRESENT_ERROR,
                 LogLevels.ALERT,
                 "Agent or CSQ was not found.",
                 "No action to be taken.",
                 AGENT_RESKILL_AGENT_OR_CSQ_NOTPRESENT_ERROR_MSG,
                 LogParameter.EXCEPTION_REASON),
                 new LogDefinition(AGENT_AUTOREMOVAL_RESCHEDULE_ERROR,
                           LogLevels.ALERT,
                           "Failed to reschedule auto removal of the agent.",
                           "Remove the agent manually from the CSQ.",
                           AGENT_AUTOREMOVAL_RESCHEDULE_ERROR_MSG,
                           LogParameter.EXCEPTION_REASON),
                 new LogDefinition(AGENT_AUTOADD_RESCHEDULE_ERROR,
                              LogLevels.ALERT,
                              "Failed to reschedule auto add of the agent.",
                              "Add the agent manually to the CSQ.",
                              AGENT_AUTOADD_RESCHEDULE_ERROR_MSG,
                              LogParameter.EXCEPTION_REASON).set("ListedOnly",
                        routes)

    };
    }
}
