/*
 * Declares the eight reskill log mnemonics as string constants, each equal to its own name. They
 * come as auto-removal and auto-add variants of the retry, schedule, reschedule and
 * agent-or-CSQ-not-found failures, and LogCatalog defines exactly one log entry per constant.
 */
package com.cisco.wf.subsystems.rmcm.reskill;

import com.cisco.log.LogMnemonics;

/**
 * All possible mnemonics that the RMCM agent reskill package may emit as log messages.
 */
public interface Mnemonics extends LogMnemonics {
    public final static String AGENT_AUTOREMOVAL_RETRY_ERROR = "AGENT_AUTOREMOVAL_RETRY_ERROR";
    public final static String AGENT_AUTOREMOVAL_SCHEDULE_ERROR = "AGENT_AUTOREMOVAL_SCHEDULE_ERROR";
    public final static String AGENT_AUTOREMOVAL_RESCHEDULE_ERROR = "AGENT_AUTOREMOVAL_RESCHEDULE_ERROR";
    public final static String AGENT_AUTOREMOVAL_AGENT_OR_CSQ_NOTPRESENT_ERROR = "AGENT_AUTOREMOVAL_AGENT_OR_CSQ_NOTPRESENT_ERROR";
    /**
     * Auto-add counterparts of the four auto-removal names above. ScheduleReskill picks between
     * the two SCHEDULE_ERROR names by operation type.
     */
    public final static String AGENT_AUTOADD_RETRY_ERROR = "AGENT_AUTOADD_RETRY_ERROR";
    public final static String AGENT_AUTOADD_SCHEDULE_ERROR = "AGENT_AUTOADD_SCHEDULE_ERROR";
    public final static String AGENT_AUTOADD_RESCHEDULE_ERROR = "AGENT_AUTOADD_RESCHEDULE_ERROR";
    public final static String AGENT_AUTOADD_AGENT_OR_CSQ_NOTPRESENT_ERROR = "AGENT_AUTOADD_AGENT_OR_CSQ_NOTPRESENT_ERROR";
}
