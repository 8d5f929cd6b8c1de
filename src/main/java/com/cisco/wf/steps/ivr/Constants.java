/*
 * Shared names of the logging facilities and sub-facilities for the workflow steps. As interface
 * fields, all are implicitly public, static and final. CCCalendarStep passes the calendar
 * sub-facility to Log.getLog.
 */
package com.cisco.wf.steps.ivr;

public interface Constants {
	    static final String TRACE_FACILITY_NAME = "MIVR";
	    static final String MEDT_TRACE_FACILITY_NAME = "MEDT";
	    static final String TRACE_STEP_CALL_CONTROL_SUB_FACILITY_NAME = "STEP_CALL_CONTROL";
	    static final String TRACE_STEP_SESSION_MGMT_SUB_FACILITY_NAME = "STEP_SESSION_MGMT";
	    static final String TRACE_STEP_MEDIA_CONTROL_SUB_FACILITY_NAME = "STEP_MEDIA_CONTROL";
	    static final String TRACE_STEPS_CONTACT_SUB_FACILITY_NAME = "STEPS_CONTACT";
	    static final String TRACE_STEPS_CALL_CONTACT_SUB_FACILITY_NAME = "STEPS_CALL_CONTACT";
	    static final String TRACE_STEPS_DB_SUB_FACILITY_NAME = "STEPS_DB";
	    static final String TRACE_STEPS_CALENDAR_SUB_FACILITY_NAME = "STEPS_CALENDAR";
	
}
