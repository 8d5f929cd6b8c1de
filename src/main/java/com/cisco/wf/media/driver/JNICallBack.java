package com.cisco.wf.media.driver;

/**
 * base callback class with logging function.
 */
public interface JNICallBack{
	/**
	 * Stores the erro as a byte[] for a generic callback .
	 * @param data
	 * @param length
	 */
	public void logError(byte[] data, int length);
}
