package com.cisco.wf.media.driver;

/**
 * Interface for DTMF events received by the RXStreamManager
 */
public interface JNIDTMFCallBack extends JNICallBack{

	/**
	 * Method invoked by the JNI interface when a dtmf digit is received.
	 * <ul>
	 * <li> Dtmf Code  - 0 to 9, 10 to *, 11 to # and 12 to 15 from A to D</li>
	 * <li> Volume - Digits volume</li> 
	 * <li> Packetized duration of the digit</li> 
	 * <li> 0 start of the digit and 1 end of the digit.</li>
	 * </ul>
	 * @param dtmfCode
	 * @param volume
	 * @param duration
	 * @param endFlag
	 */
	public void sendBackDtmfDigt(long dtmfCode, long volume, long duration, long endFlag);
	
}
