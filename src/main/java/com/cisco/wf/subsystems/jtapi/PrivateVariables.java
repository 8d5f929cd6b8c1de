/*
 * Shared string constants: three are built by appending a suffix to one common prefix, and the
 * last gives a class in this package by its full name.
 */
package com.cisco.wf.subsystems.jtapi;

public abstract class PrivateVariables
{

	private static final String UNIQUE_PREFIX = "C6E09414-FE87-11d2-A3CA-00108300BD05";

	public static final String CALL_OBSERVER = UNIQUE_PREFIX
	        + "_CallObserver";

	public static final String QUERY_RESOURCES = UNIQUE_PREFIX
	        + "_QueryResources";

	public static final String GENERIC_RECO_RESULT = UNIQUE_PREFIX
	        + "_GenericRecoResult";

	public static final String IN_CALL_OBSERVER_CLASS = "com.cisco.wf."
	        + "subsystems.jtapi.InCallObserver";

}
