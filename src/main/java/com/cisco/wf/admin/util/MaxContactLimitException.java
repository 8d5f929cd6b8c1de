/*
 * Checked exception type carrying no message, cause or extra fields.
 */
package com.cisco.wf.admin.util;

public class MaxContactLimitException extends Exception{

	private static final long serialVersionUID = -3517966343982104382L;
}
