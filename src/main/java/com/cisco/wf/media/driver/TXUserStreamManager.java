/*
 * Wraps a native transmit-side user stream. Its handle comes from createTXUserStreamManager.
 * addSource, resetSource, eraseSource and flushAndResume forward source control for that handle
 * after vlidatePtr. fileSendDone and getMoreData relay driver requests to the JNISenderCallBack,
 * and getMoreData returns a shared zero-length buffer when there is no callback.
 */
package com.cisco.wf.media.driver;

public class TXUserStreamManager extends UserStreamManager {

	native int createTXUserStreamManager(boolean resamplingEnabled)  throws DriverException;
	public native boolean naddSource(int streamObj, String sourceFile, int type) throws DriverException;
	public native void nresetSource(int streamObj) throws DriverException;
	public native void neraseSource(int streamObj) throws DriverException;
	native void nflushAndResume(int streamObj) throws DriverException;

	/**
	 * This is allocated once per instance and always has length 0, so returning the same array
	 * each time is enough.
	 */
	protected byte[] emptyBuf;
	//must call close streaming before destroying this object ...
	//emptyBuffer of len zero is returned ...

	public TXUserStreamManager(JNISenderCallBack callback, int appid, int confid, int partyid)  throws DriverException {
		super(callback, appid, confid, partyid);
		this.callback = callback;
		emptyBuf = new byte[0];
		streamObj = createTXUserStreamManager(false);
	}

	public TXUserStreamManager(JNISenderCallBack callback, int appid, int confid, int partyid, boolean resamplingEnabled)  throws DriverException {
		super(callback, appid, confid, partyid);
		this.callback = callback;
		emptyBuf = new byte[0];
		streamObj = createTXUserStreamManager(resamplingEnabled);
	}

	public void flushAndResume()  throws DriverException{
		if (vlidatePtr())
			nflushAndResume(streamObj);
	}

	public boolean addSource(String sourceFile, int type) throws DriverException
	{
		// vlidatePtr returns true or throws, so the caller gets the native result of adding the
		// file.
		if (vlidatePtr())
			return naddSource(streamObj, sourceFile, type);
		else
			return false;
	}

	public void resetSource() throws DriverException
	{
		if (vlidatePtr())
			nresetSource(streamObj);
	}

	public void eraseSource() throws DriverException
	{
		if (vlidatePtr())
			neraseSource(streamObj);
	}

	//callback Functions ...

	public void fileSendDone (){
		// With no callback, the completion event is dropped.
		if (callback == null) return;
		((JNISenderCallBack) callback).fileSendDone();
	}

	public byte[] getMoreData (final int blen){
		// blen is passed through unchanged, and the callback's array is returned as is, so its
		// length need not equal blen.
		if(callback == null) return emptyBuf;
		else return ((JNISenderCallBack) callback).getMoreData(blen);
	}
}
