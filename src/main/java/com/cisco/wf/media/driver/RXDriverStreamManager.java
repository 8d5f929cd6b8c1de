/*
 * Wraps a native receive-side stream. The constructor gets a native handle from
 * createRXDriverManager and keeps it in streamObj. Callers then set the local port and address,
 * and optionally a multicast group, and call createDriverStream or createDriverStreamSecureMode,
 * which pass the stored fields to the native start call. Each method that reaches the driver first
 * calls vlidatePtr, which throws DriverException unless streamObj is not -1 and appid and confid
 * are positive.
 */
package com.cisco.wf.media.driver;

public class RXDriverStreamManager extends DriverStreamManager {
	protected int localPort;
	/**
	 * The value 0 and the empty address are passed unchanged to the native start call when
	 * setmulticastAddress was never called.
	 */
	protected int multicastPort =0; //defaults no multicast support
	protected String multicastAddress="";
	/**
	 * This has no default, so null reaches the native start call unless setLocalAddress ran first.
	 */
	protected String localAddress;
	
	/**
	 * Returns the native handle that the constructor stores in streamObj.
	 */
	native int createRXDriverManager()throws DriverException;
	native int startDriverStream (int streamObj, int appid, int confid, int partyid, int msPacketSize, int localPort, 
			String localAddress,
			int bufferSize, double lowWaterMark, 
			int silence, int audioType, long whisperCount, long [] whisperList,
			int multicastPort, String multicastAddress) throws DriverException ;
	native int startDriverStreamSecureMode (int streamObj, int appid, int confid, int partyid, int msPacketSize, int localPort,
			String localAddress,
			int bufferSize, double lowWaterMark, 
			int silence, int audioType, long whisperCount, long [] whisperList,
			int multicastPort, String multicastAddress, 
			byte[] key, byte[] salt) throws DriverException ;


	public RXDriverStreamManager(int appid, int confid, int partyid) throws DriverException {
		super(appid, confid, partyid);
		// The super constructor leaves streamObj at -1, so this assignment is what lets vlidatePtr
		// pass later.
		streamObj = createRXDriverManager();
	}

	public void setAttr(int msPacketSize, int localPort, 
			int bufferSize, double lowWaterMark, 
			int silence, int audioType, byte[] key, byte[] salt) throws DriverException
	{
		if (vlidatePtr())
		{
			// The empty string fills the destination-address slot and localPort fills the port
			// slot; key and salt go to the driver exactly as given and may be null.
			nsetAttr(streamObj, appid, confid, partyid, msPacketSize, "", localPort, bufferSize, 
					lowWaterMark, silence, audioType, key, salt);

			// The port and the Java-side attributes are stored only after nsetAttr returns without
			// throwing, so a failed driver call leaves the fields unchanged.
			this.localPort = localPort;

			/**
			 * Sync DriveStreamManager Wrapper objects 
			 */
			setAttr(lowWaterMark, bufferSize, msPacketSize, silence, audioType, key, salt);
		}	
	}
	
	/**
	 * vlidatePtr checks the ids already held, while the native call and the stored fields take the
	 * new appid, confid and partyid.
	 */
	public void setAttr(int appid, int confid, int partyid,
			int msPacketSize, int localPort, 
			int bufferSize, double lowWaterMark, 
			int silence, int audioType, byte[] key, byte[] salt) throws DriverException
			{
		if (vlidatePtr())
		{
			nsetAttr(streamObj, appid, confid, partyid, msPacketSize, "", localPort, bufferSize, 
					lowWaterMark, silence, audioType, key, salt);

			this.localPort = localPort;

			/**
			 * Sync DriveStreamManager Wrapper objects 
			 */
			setAttr(appid, confid, partyid, lowWaterMark, bufferSize, msPacketSize, silence, audioType, key, salt);
		}	

			}

	/**
	 * This reads only stored fields, so setAttr or the setters must run first; fields never set
	 * stay at Java defaults, such as 0 for bufferSize.
	 */
	public int createDriverStream() throws DriverException {
		if (vlidatePtr())
		{
			return startDriverStream(streamObj, appid, confid, partyid, msPacketSize, localPort, localAddress, bufferSize, lowWaterMark,
					silence, audioType, whisperCount, whisperList, multicastPort, multicastAddress);
		}	
		return 0; //Else condition should not happen 
	}

	public int createDriverStreamSecureMode() throws DriverException {
		if (vlidatePtr())
		{
			return startDriverStreamSecureMode(streamObj, appid, confid, partyid, msPacketSize, localPort, localAddress, bufferSize, lowWaterMark,
					silence, audioType, whisperCount, whisperList, multicastPort, multicastAddress, key, salt);
		}	
		return 0; //Else condition should not happen 
	}

	public int createDriverStream(int msPacketSize, int localPort, 
			int bufferSize, double lowWaterMark, 
			int silence, int audioType) throws DriverException {
		if (vlidatePtr())
		{
			// These fields are written before the native start, so they keep the new values even
			// if that call throws.
			this.localPort = localPort;
			setAttr(lowWaterMark, bufferSize, msPacketSize, silence, audioType);
			return startDriverStream(streamObj, appid, confid, partyid, msPacketSize, localPort, localAddress, bufferSize, lowWaterMark,
					silence, audioType, whisperCount, whisperList, multicastPort, multicastAddress);
		}	
		return 0; //Else condition should not happen 
	}
	
	public int createDriverStreamSecureMode(int msPacketSize, int localPort, 
			int bufferSize, double lowWaterMark, 
			int silence, int audioType, byte[] key, byte[] salt) throws DriverException {
		if (vlidatePtr())
		{
			this.localPort = localPort;
			// The stored key and salt are copies, but the native call receives the caller's
			// arrays.
			setAttr(lowWaterMark, bufferSize, msPacketSize, silence, audioType, key, salt);
			return startDriverStreamSecureMode(streamObj, appid, confid, partyid, msPacketSize, localPort, localAddress, bufferSize, lowWaterMark,
					silence, audioType, whisperCount, whisperList, multicastPort, multicastAddress, key, salt);
		}	
		return 0; //Else condition should not happen 
	}


	/**
	 * Pass-through is always 0 here; setAllDtmf stores all three values and pushes them to the
	 * driver.
	 */
	public void setDTMFPayload(int notifyDtmf, int payloadDtmf) throws DriverException{
		setAllDtmf(notifyDtmf, 0, payloadDtmf);
	}

	public int getLocalPort(){return localPort;}
	public int getMulticastPort(){return multicastPort;}
	public String getMulticastAddress(){return multicastAddress;}

	/**
	 * This only stores the values; they reach the driver at the next createDriverStream call.
	 */
	public void setmulticastAddress(String multicastAddress, int multicastPort){
		this.multicastPort = multicastPort;
		this.multicastAddress = multicastAddress;
		
	}
	public void setLocalAddress(String localAddress) {
		this.localAddress = localAddress;
	}
	
	public String getLocalAddress() {
		return localAddress;
	}

}
