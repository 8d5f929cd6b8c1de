/*
 * Holds trace facility and sub-facility names as shared string constants.
 */
package com.cisco.wf.steps.ged125;

public interface Constants
{
    String MIVR_TRACE_FACILITY_NAME = "MIVR";
    String MEDT_TRACE_FACILITY_NAME = "MEDT";
    String TRACE_SUB_FACILITY_NAME = "STEPS_ICM";
}
