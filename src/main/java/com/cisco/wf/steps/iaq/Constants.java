/*
 * Trace facility and sub-facility names, inherited by implementing classes such as the connect
 * step customizer.
 */
package com.cisco.wf.steps.iaq;

public abstract interface Constants
{
  static final String MIVR_TRACE_FACILITY_NAME = "MIVR";
  static final String MEDT_TRACE_FACILITY_NAME = "MEDT";
  static final String TRACE_SUB_FACILITY_NAME = "STEPS_IPCC_EXP";
}
