/*
 * Names the three HTTP step log messages that LogCatalog defines; each value equals its constant's
 * name.
 */
package com.cisco.wf.steps.http;

import com.cisco.log.LogMnemonics;

public interface Mnemonics extends LogMnemonics {
	public final static String HTTP_STEP_RUNNING	= "HTTP_STEP_RUNNING";
	public final static String HTTP_STEP_STOPPING 	= "HTTP_STEP_STOPPING";
	public final static String HTTP_STEP_EXCEPTION	= "HTTP_STEP_EXCEPTION";
}
