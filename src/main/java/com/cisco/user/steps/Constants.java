package com.cisco.user.steps;

/**
 * This interface supplies the trace fields "MIVR" and "MEDT" used in
 * the display of trace messages.
 * Both trace fields are used with the sub-facility "STEPS_USER".
 *
 */
public interface Constants {
    public static final String MIVR_TRACE_FACILITY_NAME = "MIVR";

    public static final String MEDT_TRACE_FACILITY_NAME = "MEDT";

    /**
     * GetUserStep also uses this name for Log.getLog, so both refer to the same sub-facility.
     */
    public static final String TRACE_SUB_FACILITY_NAME = "STEPS_USER";
}
