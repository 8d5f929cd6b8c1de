/*
 * Checked exception that only wraps the given exception as its cause.
 */
package com.cisco.wf.admin.util;

public class ConcurrentContactImportException extends Exception {
	private static final long serialVersionUID = 4567874854588507685L;

	public ConcurrentContactImportException(Exception e) {
		super(e);
	}

}
