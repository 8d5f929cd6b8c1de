/*
 * Wraps a native transmit-side stream. The handle comes from createTXDriverManager. The
 * destination, attributes and the optional key and salt are gathered through setAttr or the
 * advanced create methods. createDriverStream or createDriverStreamSecureMode then starts sending,
 * and the reCreate variants restart an existing handle, possibly with new ids and a new
 * destination. Silence suppression is sent as 0 on every path, whatever silence argument is given.
 */
package com.cisco.wf.media.driver;

public class TXDriverStreamManager extends DriverStreamManager {
	/**
	 * This stays null until a setAttr, create or reCreate method stores a destination.
	 */
	protected String destIpAddr;
	protected int destPort;
	native int createTXDriverManager() throws DriverException;
	native int startDriverStream (int streamObj, int appid, int confid, int partyid, int msPacketSize, 
			String destAddr, int destPort, int bufferSize, double lowWaterMark, 
			int silence, int audioType, int ttl) throws DriverException ;
	native int startDriverStreamSecureMode (int streamObj, int appid, int confid, int partyid, int msPacketSize, 
			String destAddr, int destPort, int bufferSize, double lowWaterMark, 
			int silence, int audioType, int ttl, byte[] key, byte[] salt) throws DriverException ;
	native int reStartDriverStream (int streamObj, int appid, int confid, int partyid, int msPacketSize, 
			String destAddr, int destPort, int bufferSize, double lowWaterMark, 
			int silence, int audioType, int ttl) throws DriverException ;
	native int reStartDriverStreamSecureMode (int streamObj, int appid, int confid, int partyid, int msPacketSize, 
			String destAddr, int destPort, int bufferSize, double lowWaterMark, 
			int silence, int audioType, int ttl, byte[] key, byte[] salt) throws DriverException ;

	native void ninsertDtmf(int streamObj, long key) throws DriverException ;
	native void nwaitForDtmf(int streamObj) throws DriverException ;
	native void nstopStream(int streamObj) throws DriverException ;

	/**
	 * streamObj holds the native handle; until it is assigned, vlidatePtr would throw.
	 */
	public TXDriverStreamManager(int appid, int confid, int partyId) throws DriverException {
		super(appid, confid, partyId);
		streamObj = createTXDriverManager();
	}

	public void reCreateDriverStream(
			int appid, int confid, int partyId,
			int msPacketSize, String destAddr, 
			int destPort, int bufferSize, double lowWaterMark, 
			int silence, int audioType) throws DriverException {
		if (vlidatePtr())
		{
			this.destIpAddr = destAddr;
			this.destPort = destPort;
			// The silence argument is not used. Passing the current key and salt fields back keeps
			// them as they are, now held as fresh copies.
			setAttr(appid, confid, partyId, lowWaterMark, bufferSize, msPacketSize, 0, audioType, key, salt);      //0- silence suppression
			// lowWaterMark and audioType are read back from the fields that were just set, so they
			// equal the arguments; ttl comes from enableMulticast and is 0 by default.
			reStartDriverStream(streamObj, appid, confid, partyId, msPacketSize, destAddr, destPort, 
					bufferSize, this.lowWaterMark, 0, this.audioType, this.ttl); //0- silence suppression
		}	
	}
	
	public void reCreateDriverStreamSecureMode(
			int appid, int confid, int partyId,
			int msPacketSize, String destAddr, 
			int destPort, int bufferSize, double lowWaterMark, 
			int silence, int audioType, byte[] key, byte[] salt) throws DriverException {
		if (vlidatePtr())
		{
			this.destIpAddr = destAddr;
			this.destPort = destPort;
			// key and salt here are the parameters, so the fields get copies while the restart
			// call receives the caller's arrays.
			setAttr(appid, confid, partyId, lowWaterMark, bufferSize, msPacketSize, 0, audioType, key, salt);      //0- silence suppression
			reStartDriverStreamSecureMode(streamObj, appid, confid, partyId, msPacketSize, destAddr, destPort, 
					bufferSize, this.lowWaterMark, 0, this.audioType, this.ttl, key, salt); //0- silence suppression
		}	
	}

	/**
	 * This restarts with every stored field, so a prior setAttr or create call must have set the
	 * destination and attributes.
	 */
	public void reCreateDriverStream() throws DriverException
	{
		if (vlidatePtr())
		{
			reStartDriverStream(streamObj, appid, confid, partyid, msPacketSize, destIpAddr, destPort, 
					bufferSize, lowWaterMark, 0, audioType, ttl); //0- silence suppression
		}	

	}
	
	public void reCreateDriverStreamSecureMode() throws DriverException
	{
		if (vlidatePtr())
		{
			reStartDriverStreamSecureMode(streamObj, appid, confid, partyid, msPacketSize, destIpAddr, destPort, 
					bufferSize, lowWaterMark, 0, audioType, ttl, key, salt); //0- silence suppression
		}	

	}

	/**
	 * The long parameter named key is a DTMF value and shadows the byte array field of the same
	 * name.
	 */
	public void insertDtmf(long key) throws DriverException
	{
		if (vlidatePtr())
			ninsertDtmf(streamObj, key);

	}

	public void waitForDtmf() throws DriverException {
		if (vlidatePtr())
			nwaitForDtmf (streamObj); 
	}

	public void stopStream() throws DriverException {
		if (vlidatePtr())
			nstopStream (streamObj); 
	}

	/**
	 * vlidatePtr checks the ids already held, while the driver and the fields take the new ids.
	 */
	public void setAttr(int appid, int confid, int partyid,
			int msPacketSize, String destAddr, int destPort, 
			int bufferSize, double lowWaterMark, 
			int silence, int audioType, byte[] key, byte[] salt) throws DriverException
	{
		if (vlidatePtr())
		{
			nsetAttr(streamObj, appid, confid, partyid, msPacketSize, destAddr, destPort, bufferSize, 
					lowWaterMark, 0, audioType, key, salt); //0- silence suppression

			// The destination is stored only after nsetAttr succeeds.
			destIpAddr = destAddr;
			this.destPort = destPort;

			/**
			 * Sync DriveStreamManager Wrapper objects 
			 */
			setAttr(appid, confid, partyid, lowWaterMark, bufferSize, msPacketSize, 0, audioType, key, salt); //0- silence suppression
		}	
	}
	
	public void setAttr( 
			int msPacketSize, String destAddr, int destPort, 
			int bufferSize, double lowWaterMark, 
			int silence, int audioType, byte[] key, byte[] salt) throws DriverException
			{
		if (vlidatePtr())
		{
			nsetAttr(streamObj, appid, confid, partyid, msPacketSize, destAddr, destPort, bufferSize, 
					lowWaterMark, 0, audioType, key, salt); //0- silence suppression

			destIpAddr = destAddr;
			this.destPort = destPort;

			/**
			 * Sync DriveStreamManager Wrapper objects 
			 */
			setAttr(lowWaterMark, bufferSize, msPacketSize, 0, audioType, key, salt); //0- silence suppression
		}	
			}
	
	//The Basic Create Function no SRTP

	public void createDriverStream() throws DriverException{
		if (vlidatePtr())
		{
			// The int returned by the native start is discarded.
			startDriverStream(streamObj, appid, confid, partyid, msPacketSize, destIpAddr, 
					destPort, bufferSize, lowWaterMark, 0, audioType, ttl); //0- silence suppression
		}	

	}
	
	//The Basic Create Function Secure Mode

	public void createDriverStreamSecureMode() throws DriverException{
		if (vlidatePtr())
		{
			startDriverStreamSecureMode(streamObj, appid, confid, partyid, msPacketSize, destIpAddr, 
					destPort, bufferSize, lowWaterMark, 0, audioType, ttl, key, salt); //0- silence suppression
		}	

	}

	//An Advanced Create Function no SRTP
	public void createDriverStream(
			int msPacketSize, String destAddr, 
			int destPort, int bufferSize, double lowWaterMark, 
			int silence, int audioType) throws DriverException {
		// These fields are written before createDriverStream validates, so they keep the new
		// values even if vlidatePtr throws.
		destIpAddr = destAddr;
		this.destPort = destPort;
		// The five-argument setAttr leaves the stored key and salt as they were.
		setAttr(lowWaterMark, bufferSize, msPacketSize, 0, audioType); //0- silence suppression
		createDriverStream();
	}
	
	//An Advanced Create Function Secure Mode
	public void createDriverStreamSecureMode(
			int msPacketSize, String destAddr, 
			int destPort, int bufferSize, double lowWaterMark, 
			int silence, int audioType, byte[] key, byte[] salt) throws DriverException {
		destIpAddr = destAddr;
		this.destPort = destPort;
		// key and salt are copied here, then createDriverStreamSecureMode sends those stored
		// copies.
		setAttr(lowWaterMark, bufferSize, msPacketSize, 0, audioType, key, salt); //0- silence suppression
		createDriverStreamSecureMode();
	}

	public String getDestIpAddr() {
		return destIpAddr;
	}

	public int getDestPort() {
		return destPort;
	}

}
