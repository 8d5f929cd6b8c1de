package com.cisco.wf.media.driver;

/**
 * Interface which enables application to interact with driver data and
 * end streat callbacks
 */
public interface JNISenderCallBack extends JNICallBack{

	/**
	 * Driver asks for more data of the requested length
	 * @param bufferlength
	 */
	public byte[]  getMoreData (final  int bufferlength);

	/**
	 * Driver will invoke this variant when it completes the file access
	 * and has not aquired more files in the queue
	 */
	public void fileSendDone ();
	

}
