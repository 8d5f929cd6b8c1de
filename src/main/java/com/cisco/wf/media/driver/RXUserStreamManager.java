/*
 * Wraps a native receive-side user stream. Its handle comes from createRXUserStreamManager, and
 * the resampling flag defaults to false. addDest and resetDest forward destination-file control
 * for that handle after vlidatePtr. fileRecordDone and sendMoreData relay driver events to the
 * JNIRecordCallBack.
 */
package com.cisco.wf.media.driver;

public class RXUserStreamManager extends UserStreamManager {

	native int createRXUserStreamManager(boolean resamplingEnabled)throws DriverException;
	public native boolean naddDest(int streamObj, String destFile, int type) throws DriverException;
	public native void nresetDest(int streamObj) throws DriverException;
	//must call close streaming before destroying this object ...

	public RXUserStreamManager(JNIRecordCallBack callback, int appid, int confid, int partyid) throws DriverException {
		super(callback, appid, confid, partyid);
		this.callback = callback;
		streamObj = createRXUserStreamManager(false);
	}

	public RXUserStreamManager(JNIRecordCallBack callback, int appid, int confid, int partyid, boolean resamplingEnabled) throws DriverException {
		super(callback, appid, confid, partyid);
		this.callback = callback;
		streamObj = createRXUserStreamManager(resamplingEnabled);
	}

	public boolean addDest(String destFile, int type) throws DriverException
	{
		// vlidatePtr either returns true or throws, so the native result is what reaches the
		// caller.
		if (vlidatePtr())
			return	naddDest(streamObj, destFile, type);
		else
			return false; //Should not happen
	}

	public void resetDest() throws DriverException
	{
		if (vlidatePtr())
			nresetDest(streamObj);
	}

	//callback Functions ...

	public void fileRecordDone (){
		// With no callback, the event is dropped silently.
		if (callback == null) return;
		//Inform Stream ends
		((JNIRecordCallBack) callback).fileRecordDone();
	}

	public void sendMoreData (final byte[] dataBuffer, final int bufferlength) throws DriverException{
		// The buffer and length are passed on as is, with no check that bufferlength fits
		// dataBuffer.
		if (callback == null) return;
		((JNIRecordCallBack) callback).sendMoreData(dataBuffer, bufferlength);
	}
}
