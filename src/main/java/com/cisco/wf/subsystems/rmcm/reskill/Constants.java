/*
 * Shared names and values for the agent reskill jobs: the trace sub-facility, the properties file
 * and its keys for retry count and delay with defaults, the job name pattern, and the descriptions
 * and recommended actions for each kind of reskill failure.
 */
package com.cisco.wf.subsystems.rmcm.reskill;

public interface Constants {
    String TRACE_SUB_FACILITY_NAME = "SS_RMCM";

    String MIVR_PROPERTY_FILE = "application.MIVR.properties";

    /**
     * AgentReskillJob builds names with MessageFormat from agentId and csqId, both when deleting
     * and when rescheduling, so both paths produce matching names.
     */
    String JOB_NAME_TEMPLATE = "Agent-{0}-reskill-CSQ-{1}-operation-{2}";

    /**
     * Read from the properties file; a missing or non-numeric value falls back to the defaults
     * below.
     */
    String RESKILL_MAX_RETRIES = "com.cisco.ccbu.uccx.rmcm.reskill.MAX_RETRIES";

    String RESKILL_DELAY_BETWEEN_RETRIES = "com.cisco.ccbu.uccx.rmcm.reskill.DELAY_BETWEEN_RETRIES";

    /**
     * In minutes; with this default, successive retries wait 3, 6 and 12 minutes.
     */
    int DEFAULT_AGENT_RESKILL_DELAY_BETWEEN_RETRIES = 3;

    /**
     * With this default, a failing job runs once plus three retries before the retry alert is
     * raised.
     */
    int DEFAULT_AGENT_RESKILL_MAX_RETRIES = 3;

    int DEFAULT_SCHEDULER_TIME_IN_MINUTES = 1;

    /**
     * The texts below come in pairs of description and recommended action for each failure kind,
     * with separate actions for auto-removal and auto-add.
     */
    String AGENT_RESKILL_RETRY_MSG_DESC = "Failed to reskill the agent. This has also reached the maximum number of retries allowed.";

    String AGENT_AUTOREMOVAL_RETRY_RECOMMENDED_ACTION = "Remove the agent manually from the CSQ.";

    String AGENT_AUTOADD_RETRY_RECOMMENDED_ACTION = "Add the agent manually to the CSQ.";

    String AGENT_AUTOREMOVAL_SCHEDULE_ERROR_MSG_DESC = "Failed to schedule auto removal of the agent.";

    String AGENT_AUTOADD_SCHEDULE_ERROR_MSG_DESC = "Failed to schedule auto add of the agent.";

    String AGENT_AUTOREMOVAL_SCHEDULE_ERROR_RECOMMENDED_ACTION = "Remove the agent manually from the CSQ.";

    String AGENT_AUTOADD_SCHEDULE_ERROR_RECOMMENDED_ACTION = "Add the agent manually to the CSQ.";

    String AGENT_AUTOREMOVAL_RESCHEDULE_ERROR_MSG_DESC = "Failed to reschedule auto removal of the agent.";

    String AGENT_AUTOREMOVAL_RESCHEDULE_ERROR_RECOMMENDED_ACTION = "Remove the agent manually from the CSQ.";
    String AGENT_AUTOADD_RESCHEDULE_ERROR_MSG_DESC = "Failed to reschedule auto add of the agent.";
    String AGENT_AUTOADD_RESCHEDULE_ERROR_RECOMMENDED_ACTION = "Add the agent manually to the CSQ.";

    /**
     * For a missing agent or queue, no action is recommended, since the job has nothing left to
     * act on.
     */
    String AGENT_RESKILL_AGENT_OR_CSQ_NOTPRESENT_ERROR_MSG_DESC = "Agent or CSQ was not found.";

    String AGENT_RESKILL_AGENT_OR_CSQ_NOTPRESENT_ERROR_RECOMMENDED_ACTION = "No action to be taken.";
}
