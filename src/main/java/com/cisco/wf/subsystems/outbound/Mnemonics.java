/*
 * Declares log mnemonic strings for the outbound subsystem, each equal to its constant name, so
 * log output shows the identifier itself. The interface extends LogMnemonics, and classes such as
 * GWCallStateMonitorThread implement it to use these constants unqualified.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.log.LogMnemonics;

public interface Mnemonics extends LogMnemonics {
	/**
	 * Lifecycle events of the subsystem and of CMM initialization, destruction and active or
	 * standby changes.
	 */
	public static final String GETTING_DESTROYED = "GETTING_DESTROYED";
	public static final String DESTROYED = "DESTROYED";
	public static final String INVALID_STATE_TRANSITION = "INVALID_STATE_TRANSITION";
	public static final String CAUGHT_EXCEPTION = "CAUGHT_EXCEPTION";
	public static final String INTERRUPTED = "INTERRUPTED";
	public static final String ENCOUNTERS_THROWABLE = "ENCOUNTERS_THROWABLE";
	public static final String UNABLE_LOAD_AREACODE_CONFIG = "UNABLE_LOAD_AREACODE_CONFIG";
	public static final String CMM_INIT = "CMM_INIT";
	public static final String CMM_DESTROY = "CMM_DESTROY";
	public static final String CMM_START_ACTIVE = "CMM_START_ACTIVE";
	public static final String CMM_START_STANDBY = "CMM_START_STANDBY";
	public static final String CMM_GOING_ACTIVE = "CMM_GOING_ACTIVE";
	public static final String CMM_GOING_STANDBY = "CMM_GOING_STANDBY";

	/**
	 * Failures of the dialer and of SIP adapter startup.
	 */
	public static final String DIALER_ERROR = "DIALER_ERROR";
	public static final String SIP_ADAPTER_INIT_ERROR = "SIP_ADAPTER_INIT_ERROR";

	/**
	 * Lookup outcomes for gateway calls and their CPA and call-control status.
	 */
	public static final String GWCALL_ALREADY_EXISTS = "GWCALL_ALREADY_EXISTS";
	public static final String GWCALL_NOT_FOUND = "GWCALL_NOT_FOUND";
	public static final String CPA_STATUS_NOT_FOUND = "CPA_STATUS_NOT_FOUND";
	public static final String CALLCONTROL_STATUS_NOT_FOUND = "CALLCONTROL_STATUS_NOT_FOUND";

	public static final String STAT_CONDITION_FAILED = "STAT_CONDITION_FAILED";

	/**
	 * Failures of scheduled contact imports and of the import scheduler itself.
	 */
	public static final String OB_SCHEDULED_CONTACT_IMPORT_FAILED = "OB_SCHEDULED_CONTACT_IMPORT_FAILED";
	public static final String OB_CONTACT_IMPORT_SCHEDULER_FAILED = "OB_CONTACT_IMPORT_SCHEDULER_FAILED";
}
