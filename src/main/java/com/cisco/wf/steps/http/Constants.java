/*
 * Trace facility names shared by the HTTP step classes.
 */
package com.cisco.wf.steps.http;

public interface Constants
{
    final static String MIVR_TRACE_FACILITY_NAME = "MIVR";

    final static String MEDT_TRACE_FACILITY_NAME = "MEDT";

    final static String TRACE_SUB_FACILITY_NAME = "STEPS_HTTP";
}
