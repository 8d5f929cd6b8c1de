package com.cisco.wf.media.driver;

/**
 * Interface JNISessionTerminate, used to invoke the JNI switch code when 
 * a SRTP session is terminated.
 */
public interface JNISessionTerminatedCallBack extends JNICallBack{
	/**
	 * Callback triggered when SRTP session has terminated.
	 */
	public void sendSessionTerminated(long streamobj, long confid, long partyid);
}
