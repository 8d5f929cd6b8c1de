package com.cisco.wf.subsystems.callcontrol;

/**
 * Keys used to store and retrieve private call control variables.
 */
public abstract class PrivateVariables
{
	/*
		Each of the following objects should have the same prefix:
			<Unique>_<Pertinent Information>

		Each object should not have multiple values in one key.
	 */
	private static final String UNIQUE_PREFIX = "C6E09414-FE87-11d2-A3CA-00108300BD05";
	public static final String CALL_OBSERVER = UNIQUE_PREFIX + "_CallObserver";
	public static final String QUERY_RESOURCES = UNIQUE_PREFIX + "_QueryResources";

	/**
	 * The class is named by a string rather than imported, so there is no compile-time link to it.
	 */
	public static final String IN_CALL_OBSERVER_CLASS = "com.cisco.wf.subsystems.jtapi.InCallObserver";
}
