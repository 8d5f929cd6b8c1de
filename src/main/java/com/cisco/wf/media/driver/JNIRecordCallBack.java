package com.cisco.wf.media.driver;

/**
 * Interface which enables application to interact with driver data and
 * end streat callbacks
 */
public interface JNIRecordCallBack extends JNICallBack{
	/**
	 * Driver will invoke this variant when it completes the file recording.
	 */
	public void fileRecordDone ();

	/**
	 * Driver will fill in data and specify the length of the data filled
	 * @param dataBuffer
	 * @param bufferlength
	 */
	public void sendMoreData (final byte[] dataBuffer, final int bufferlength);

}
