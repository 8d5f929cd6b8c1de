/*
 * Trace facility and sub-facility names, shared as string constants.
 */
package com.cisco.wf.steps.io;

public interface Constants 
{
    String MIVR_TRACE_FACILITY_NAME = "MIVR";
    String MEDT_TRACE_FACILITY_NAME = "MEDT";
    String TRACE_STEP_REST_SUB_FACILITY_NAME = "STEP_REST";
}
