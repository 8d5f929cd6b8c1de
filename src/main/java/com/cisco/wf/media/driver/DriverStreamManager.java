package com.cisco.wf.media.driver;

import java.util.Arrays;

/**
 * Java wrapper around one native stream handle. streamObj holds the handle, and -1 means none
 * exists yet or it has been ended.
 */
public class DriverStreamManager {

	static final String libraryName = "driverManager";

	//Supported audio payload type
	public static final int Media_Payload_NonStandard = 1;
	public static final int Media_Payload_G711Alaw64k = 2;
	public static final int Media_Payload_G711Alaw56k = 3;

	public static final int Media_Payload_G711Ulaw64k = 4;
	public static final int Media_Payload_G711Ulaw56k = 5;

	public static final int Media_Payload_G722_64k = 6;
	public static final int Media_Payload_G722_56k = 7;
	public static final int Media_Payload_G722_48k = 8;

	public static final int Media_Payload_G7231 = 9;
	public static final int Media_Payload_G728 = 10;

	public static final int Media_Payload_G729 = 11;
	public static final int Media_Payload_G729AnnexA = 12;
	public static final int Media_Payload_Is11172AudioCap       = 13; /* Mpeg audio capability */
	public static final int Media_Payload_Is13818AudioCap               =  14;
	public static final int Media_Payload_G729AnnexB                    =  15;
	public static final int  Media_Payload_G729AnnexAwAnnexB             = 16;

	/* wideband capability */
	public static final int Media_Payload_Data64                        =  32;
	public static final int Media_Payload_Data56                        =  33;

	/* Cisco Technology capability */
	public static final int  Media_Payload_GSM                =    80; /* full rate */
	public static final int  Media_Payload_ActiveVoice        =    81;
	public static final int  Media_Payload_G726_32K           =    82; /* Not standard */
	public static final int  Media_Payload_G726_24K           =    83; /* Not standard */
	public static final int  Media_Payload_G726_16K           =    84;
	/**
	 * Constants which hold well known values parts of the driver
	 * DEFAULT_MILL_PACKET_SIZE means 20ms packet size
	 * MAX_DRIVER_BUFFER_SIZE 8K is the max driver buffer
	 * MAX_DRIVER_BUFFER_SIZE_G729 is the max driver buffer for G.729
	 * DEFAULT_LOW_WATER_MARK 1.0 packet worth of low water mark
	 */
	public static final int DEFAULT_MILL_PACKET_SIZE =20;
	public static final int MAX_DRIVER_BUFFER_SIZE =8192;
	public static final int MAX_DRIVER_BUFFER_SIZE_G729 =1000;
	public static final double DEFAULT_LOW_WATER_MARK = 1.0;
	public static final int DEFAULT_SILENCE_SUPPRESSION = 0;

	/**
	 * vlidatePtr treats -1 as "no native stream". Subclasses replace it with the value returned by
	 * their native create call.
	 */
	protected int streamObj =-1; //Just to default, starts with -1

	/**
	 * vlidatePtr requires appid and confid above zero. Objects built with the no-argument
	 * constructor fail every native call until a setAttr overload sets both ids.
	 */
	protected int appid; //default is set zero
	protected int confid; //default is set zero
	protected int partyid; //default is set zero

	protected double lowWaterMark;
	protected int bufferSize;
	protected int msPacketSize;
	protected int silence=DEFAULT_SILENCE_SUPPRESSION;
	protected int audioType;
	protected long whisperCount = 0;
	/**
	 * Stored as given, not copied. whisperCount is kept separately and is never checked against
	 * the array length.
	 */
	protected long[] whisperList = null;
	protected int ttl=0; //Set the default to no ttl

	protected int passThroughDtmf=0;
	protected int notifyDtmf=0;
	protected int payloadDtmf=0;
	/**
	 * Private copies of the caller's arrays. They stay null unless a key-taking setAttr overload
	 * stored them.
	 */
	protected byte[] key = null;
	protected byte[] salt = null;

	static {
		// Runs once, when the class is first initialized, so the library is loaded before any
		// constructor or static method reaches a native call. If loading fails, the class cannot
		// be used.
		System.loadLibrary(libraryName);
	}

	/**
	 * native function methods 
	 */
	public static native void nsetTrace(boolean flag);
	public static native void nsetDriverTrace(boolean flag);
	public static native int ninitDriver(int port, boolean isSRTP) throws DriverException;
	public native int nstartDriverAppEventLoop(int appid, long callback) throws DriverException;
	public native int nstartDriverKeepAliveLoop(int appid, long callback) throws DriverException;
	static native boolean nreleaseDriver(int appid) throws DriverException;
	public static native void ngetPegCount( int appid) throws DriverException;
	protected native void nendStreaming(int stream) throws DriverException;
	protected native void nmute(int stream, boolean flag) throws DriverException;
	protected native void nsetDTMFPayload(int stream, int payload,
			int passThrough, int notify) throws DriverException;

	protected native void nsetAttr(int stream, int appid, int confid, int partyid,
			int mPacketSize, String destAddr, int port, int buffSize, double waterMark,
			int silence, int audioType, byte[] key, byte[] salt) throws DriverException;

	protected native void nsetAttr(int stream, int appid, int confid, int partyid,
			int mPacketSize, String destAddr, int port, int buffSize, double waterMark,
			int silence, int audioType) throws DriverException;

	protected native void nsetIcmpState(int stream, int timeout) throws DriverException;


	DriverStreamManager(int appid, int confid, int partyid){
		streamObj =-1; //Just to default
		this.appid = appid;
		this.confid = confid;
		this.partyid = partyid;
		this.whisperCount = 0;
		this.whisperList = null;
		this.ttl=0; //Set the default to no ttl
	}

	public DriverStreamManager(){
		streamObj =-1; //Just to default
		this.appid = 0;
		this.confid = 0;
		this.partyid = 0;
		this.whisperCount = 0;
		this.whisperList = null;
		this.ttl=0; //Set the default to no ttl
	}

	public static void setJNITrace(boolean flag) {
		nsetTrace(flag);
	}

	public static void setDriverEventLogTrace(boolean flag) {
		nsetDriverTrace(flag);
	}

	/**
	 * return the application id for the driver. It is a good practice to
	 * create different ids for TX streams and RX streams.
	 * @param endpointId
	 * @param initalizesSrtp
	 * @return
	 * @throws DriverException 
	 */
	public static int getApplicationId(int endpointId, boolean initalizesSrtp) throws DriverException {
		// Stream objects need this id, and vlidatePtr rejects any appid of zero or below.
		return ninitDriver(endpointId, initalizesSrtp);
	}

	public static void getPegCount(int appid)  throws DriverException{
		ngetPegCount(appid); 
	}

	public void startDriverAppEventLoop(int appid, long callback) throws DriverException {
		nstartDriverAppEventLoop(appid,callback);
	}

	public void startDriverKeepAliveLoop(int appid, long callback) throws DriverException {
		nstartDriverKeepAliveLoop(appid,callback);
	}

	/**
	 * Either returns true or throws, never false, so the false branches in callers are not
	 * reached. partyid appears in the message but is not checked.
	 */
	public boolean vlidatePtr() throws DriverException {
		if ((streamObj == -1) || (appid <=0) || (confid <=0))
			throw new DriverException ("the native Obj or the driver is still not initialized"+
					" streamObj=" + streamObj + 
					" appid=" + appid  +
					" confid=" + confid +
					" partyid"  + partyid);
		else
			return true;
	}


	public int  getConfId(){return confid;}

	public int  getPartyId(){return partyid;}

	public int  getStreamObj(){return streamObj;}

	public double getLowWaterMark(){return lowWaterMark;}

	public int getBufferSize(){return bufferSize;}

	public int getMsPacketSize(){return msPacketSize;}

	public int getSilence(){return silence;}

	public long getWhisperCount(){return whisperCount;}

	public long[] getWhisperList(){return whisperList;}

	/**
	 * Only stored here. The receive stream passes both values to the driver when it is started.
	 */
	public void enableWhisper(long whisperCount, long[] whisperList){
		this.whisperCount = whisperCount;
		this.whisperList = whisperList;
	}

	public int getTTL(){return ttl;}

	/**
	 * Only stored here. The transmit stream passes ttl on start or restart, so a change takes
	 * effect only on the next one.
	 */
	public void enableMulticast(int ttl){this.ttl = ttl;}

	public void mute(boolean flag) throws DriverException {
		if (vlidatePtr())
			nmute(streamObj, flag);
	}

	/**
	 * Does not reach the driver. The value is sent on the next setDTMFPayloadToDriver call.
	 */
	public void setPassThroughDtmf(int flag){
		this.passThroughDtmf = flag;
	}

	public void controlDtmfRecpt(int notifyDtmf) throws DriverException{
		// Fields change before the handle check. If vlidatePtr throws, the new values are kept and
		// sent by a later push.
		this.notifyDtmf = notifyDtmf;
		setDTMFPayloadToDriver();
	}

	public void setAllDtmf(int notifyDtmf, int passThroughDtmf, int payloadDtmf) throws DriverException{
		this.notifyDtmf = notifyDtmf;
		this.passThroughDtmf = passThroughDtmf;
		this.payloadDtmf = payloadDtmf;
		setDTMFPayloadToDriver();
	}

	public void setDTMFPayload(int payloadDtmf) throws DriverException{
		this.payloadDtmf = payloadDtmf;
		setDTMFPayloadToDriver();
	}

	/**
	 * Always sends all three DTMF settings together, from the current fields.
	 */
	public void setDTMFPayloadToDriver()throws DriverException{
		if (vlidatePtr())
			nsetDTMFPayload(streamObj, payloadDtmf, passThroughDtmf, notifyDtmf);
	}

	/**
	 * This functions sets the timeout paramters for RX and TX
	 * monitoring using ICMP messages
	 * @param timeout
	 * @throws DriverException
	 */
	public void enableRxTxMonitoring(int timeout) throws DriverException{
		if (vlidatePtr())
			nsetIcmpState(streamObj, timeout);
	}

	public int getAudioType(){return audioType;}

	/**
	 * This is the basic set attributes function
	 * other parameters needs to be done explicitly
	 * @param lowWaterMark
	 * @param bufferSize
	 * @param msPacketSize
	 * @param silence
	 * @param audioType
	 */
	public void setAttr(double lowWaterMark, int bufferSize, int msPacketSize, int silence, int audioType)
	{
		// Java side only: no native call is made, and key and salt keep their earlier values.
		this.lowWaterMark = lowWaterMark;
		this.bufferSize = bufferSize;
		this.msPacketSize = msPacketSize;
		this.silence = silence;
		this.audioType = audioType;
	}

	/**
	 * This is the complete set attributes function
	 * other parameters needs to be done explicitly
	 * @param appid
	 * @param confid
	 * @param partyid
	 * @param lowWaterMark
	 * @param bufferSize
	 * @param msPacketSize
	 * @param silence
	 * @param audioType
	 */
	public void setAttr(int appid, int confid, int partyid,
			double lowWaterMark, int bufferSize, int msPacketSize, int silence, int audioType)
	{
		// Java side only. The new ids are what vlidatePtr checks from now on.
		this.appid = appid;
		this.confid = confid;
		this.partyid = partyid;
		this.lowWaterMark = lowWaterMark;
		this.bufferSize = bufferSize;
		this.msPacketSize = msPacketSize;
		this.silence = silence;
		this.audioType = audioType;
	}

	/**
	 * This is the basic set attributes function
	 * other parameters needs to be done explicitly
	 * @param lowWaterMark
	 * @param bufferSize
	 * @param msPacketSize
	 * @param silence
	 * @param audioType
	 * @param key
	 * @param salt
	 */
	public void setAttr(double lowWaterMark, int bufferSize, int msPacketSize, int silence, int audioType, byte[] key, byte[] salt)
	{
		this.lowWaterMark = lowWaterMark;
		this.bufferSize = bufferSize;
		this.msPacketSize = msPacketSize;
		this.silence = silence;
		this.audioType = audioType;
		// Copied so later changes to the caller's array do not reach the stored key. A null
		// argument clears any earlier key.
		if (key != null)  this.key =  Arrays.copyOf(key, key.length);
		else this.key = null; //Just in case basic is used
		if (salt != null) this.salt =  Arrays.copyOf(salt, salt.length);
		else this.salt = null; //Just in case basic is used
	}

	/**
	 * This is the complete set attributes function
	 * other parameters needs to be done explicitly
	 * @param appid
	 * @param confid
	 * @param partyid
	 * @param lowWaterMark
	 * @param bufferSize
	 * @param msPacketSize
	 * @param silence
	 * @param audioType
	 * @param key
	 * @param salt
	 */
	public void setAttr(int appid, int confid, int partyid,
			double lowWaterMark, int bufferSize, int msPacketSize, int silence, int audioType,  byte[] key, byte[] salt)
	{
		this.appid = appid;
		this.confid = confid;
		this.partyid = partyid;
		this.lowWaterMark = lowWaterMark;
		this.bufferSize = bufferSize;
		this.msPacketSize = msPacketSize;
		this.silence = silence;
		this.audioType = audioType;
		if (key != null)  this.key =  Arrays.copyOf(key, key.length);
		else this.key = null; //Just in case basic is used
		if (salt != null) this.salt =  Arrays.copyOf(salt, salt.length);
		else this.salt = null; //Just in case basic is used
	}

	/**
	 * Static: it releases by application id, independent of any stream handle. The boolean result
	 * of nreleaseDriver is dropped.
	 */
	public static void cleanUp(int appid) throws DriverException
	{
		nreleaseDriver(appid);
	}

	public synchronized void endStreaming() throws DriverException 
	{
		// Synchronized so two callers cannot end the same handle at once. If vlidatePtr or
		// nendStreaming throws, streamObj keeps its value. After a normal return it is -1, and a
		// second call throws.
		if (vlidatePtr())
		{
			nendStreaming(streamObj);
		}
		streamObj = -1;
	}
}
