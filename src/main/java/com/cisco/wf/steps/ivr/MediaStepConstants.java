package com.cisco.wf.steps.ivr;

/**
 * Constants used by the Media Steps
 */

public interface MediaStepConstants {

    /**
     * Facility names that callers pass to MediaStepLogCatalog. The sub-facility below is fixed for
     * all media steps.
     */
    public static final String MIVR_TRACE_FACILITY_NAME = "MIVR";
    public static final String MEDT_TRACE_FACILITY_NAME = "MEDT";
    public static final String TRACE_SUB_FACILITY_NAME = "STEP_MEDIA_CONTROL";
}
