/*
 * Names of the trace facilities and the eMail steps' trace subfacility; CreateEMailStep.preprocess
 * passes the subfacility to Log.getLog.
 */
package com.cisco.wf.steps.eMail;

/**
 * Trace facility and subfacility constants
 */
public interface Constants
{
  public final static String MIVR_TRACE_FACILITY_NAME = "MIVR";
  public final static String MEDT_TRACE_FACILITY_NAME = "MEDT";
  public final static String TRACE_SUB_FACILITY_NAME = "STEPS_EMAIL";
}
