/*
 * Holds the tunable timeouts and thresholds of the SIP call control subsystem in one shared
 * instance, loaded from a properties file and written back to it whenever a setter accepts a
 * value. init stores the log and file name and reads the file; every getter and setter logs
 * through that log, so init must run before any of them. Keys found in the file replace the field
 * defaults, and each setter range-checks its string input and, on success, rewrites all ten
 * tunables to the same file. Load factor, threshold check, CPS threshold and CPS interval have no
 * setter here, so they change only through the file.
 */
package com.cisco.wf.subsystems.callcontrol;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class SipSubSystemTunables implements LogLevels{
	
	/**
	 * Created lazily by getInstance; init and setValues reach the fields through this reference
	 * rather than through this, so they act on the shared object.
	 */
	private static SipSubSystemTunables sipSubSystemTunables = null;
		
	/**
	 * Property keys, read by readProp and written back by writeToCCBTimeoutoutProperties.
	 */
	private static final String CCB_INTERCEPT_TIMEOUT = "ccb_intercept_timeout";
	private static final String CCB_DISCONNECT_TIMEOUT = "ccb_disconnect_timeout";
	private static final String CCB_RECONNECT_TIMEOUT = "ccb_reconnect_timeout";
	private static final String RINGTONE_TIMEOUT = "ringtone_timeout";
	private static final String WHISPER_TIMEOUT = "whisper_timeout";
	private static final String LOAD_FACTOR = "load_factor";
	private static final String CHECK_THRESHOLD = "check_threshold";
	private static final String CPS_THRESHOLD = "cps_threshold";
	private static final String RECOVERY_DURATION = "recovery_duration";
	private static final String CPS_INTERVAL = "cps_interval";
	
	/**
	 * Inclusive bounds for the setters: an input is refused only when below MIN or above MAX, so
	 * for the intercept timeout both 2 and 8 are accepted. The DEF values equal the field
	 * initializers below.
	 */
	private static final int MIN_INT_TMR = 2;
	private static final int MAX_INT_TMR = 8;
	private static final int DEF_INT_TMR = 2;
	private static final int MIN_DIS_TMR = 4;
	private static final int MAX_DIS_TMR = 8;
	private static final int DEF_DIS_TMR = 4;
	private static final int MIN_REC_TMR = 60;
	private static final int MAX_REC_TMR = 180;
	private static final int DEF_REC_TMR = 120;
	private static final int MIN_RING_TMR = 30;
	private static final int MAX_RING_TMR = 180;
	private static final int DEF_RING_TMR = 120;
	private static final int MIN_WHIS_TMR = 10;
	private static final int MAX_WHIS_TMR = 20;
	private static final int DEF_WHIS_TMR = 15;
	
	private static final double DEF_LOAD_FACTOR = 1.5;
	private static final double DEF_CPS_THRESHOLD = 12.7;
	/**
	 * Bounds for setRecoveryDuration, checked the same inclusive way.
	 */
	private static final int MIN_REC_DUR = 2000;
	private static final int DEF_REC_DUR = 3000;
	private static final int MAX_REC_DUR = 10000;
	private static final int DEF_CPS_INTERVAL = 4000;
	
	private Log ccLog = null;
	/**
	 * Null until readProp runs; kept after loading so that keys this class does not know survive
	 * when the file is rewritten.
	 */
	private Properties prop= null;
	private String filename="";
	/**
	 * Starting values, used as they are when the file lacks a key or cannot be read.
	 */
	private int interceptTimeoutVal = 2;
	private int disconnectTimeoutVal = 4;
	private int reconnectTimeoutVal = 120;
	private int ringtoneTimeoutVal = 120;
	private int whisperTimeoutVal = 15;
	private double loadFactor = 1.5;
	private boolean checkThreshold = false;
	private double cpsThreshold = 12.7;
	private int recoveryDuration = 3000;
	private int cpsInterval = 4000;
	

	/**
	 * Private, so the only instance comes from getInstance.
	 */
	private SipSubSystemTunables(){
		
	}
	
	/**
	 * Synchronized so that two first callers cannot each create an instance.
	 */
	public static synchronized SipSubSystemTunables getInstance(){
		if (sipSubSystemTunables==null){
			sipSubSystemTunables= new SipSubSystemTunables();
		}
		return sipSubSystemTunables;
	}
	
	/**
	 * Calling init again reads the file into a fresh Properties, but fields whose keys the file
	 * lacks keep their current values instead of going back to the defaults.
	 */
	public void init(Log cLog,String filename){
		ccLog = cLog;
		this.filename =filename;
		sipSubSystemTunables.readProp();
	}	
	
	/**
	 * A missing file ends in the IOException branch: the error is logged at debug, every field
	 * keeps its value and prop stays empty.
	 */
	private void readProp(){		
		InputStream input =null;
			
		prop = new Properties();	
		
		try {
			input = new FileInputStream(filename);
			if (ccLog.isEnabled(DEBUG)) {
				ccLog.debug(DEBUG, "Loading SIPSubsystem.properties file : " + filename);
			}
			//load the properties file
			prop.load(input);
			
			String interceptTimeoutProp = prop.getProperty(CCB_INTERCEPT_TIMEOUT);
			String disconnectTimeoutProp= prop.getProperty(CCB_DISCONNECT_TIMEOUT);
			String reconnectTimeoutProp = prop.getProperty(CCB_RECONNECT_TIMEOUT);
			String ringtoneTimeoutProp = prop.getProperty(RINGTONE_TIMEOUT);
			String whisperTimeoutProp = prop.getProperty(WHISPER_TIMEOUT);
			String loadFactorProp = prop.getProperty(LOAD_FACTOR);
			String checkThresholdProp = prop.getProperty(CHECK_THRESHOLD);
			String cpsThresholdProp = prop.getProperty(CPS_THRESHOLD);
			String recoveryDurationProp = prop.getProperty(RECOVERY_DURATION);
			String cpsIntervalProp = prop.getProperty(CPS_INTERVAL);
			// Keys are applied in this order and a malformed value stops at that key: with
			// load_factor set to a non-number, the five timeouts are already applied, the
			// NumberFormatException reaches the catch below, and check_threshold through
			// cps_interval keep their previous values.
			this.setValues(interceptTimeoutProp, disconnectTimeoutProp, reconnectTimeoutProp, ringtoneTimeoutProp, whisperTimeoutProp , loadFactorProp , checkThresholdProp , cpsThresholdProp , recoveryDurationProp , cpsIntervalProp);
		} catch (IOException ex) {
			ccLog.debug("SipSubSystemTunables.init : IOEXCEPTION :"+ ex);
		} catch (NumberFormatException nfe) {
			ccLog.debug("SipSubSystemTunables.init : NUMBERFORMATEXCEPTION :"+ nfe);
		} finally {
			// The stream is closed whether loading and parsing succeeded or not.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					ccLog.debug("SipSubSystemTunables.init : IOEXCEPTION :"+ e);
				}
			}
		}
	}
	
	/**
	 * Only keys present in the file override the current values. A malformed number throws
	 * NumberFormatException, which readProp catches and logs.
	 * Boolean.parseBoolean yields true only for "true", in any case.
	 */
	private void setValues(String interceptTimeoutProp, String disconnectTimeoutProp, String reconnectTimeoutProp,
             String ringtoneTimeoutProp, String whisperTimeoutProp,String loadFactorProp,String checkThresholdProp,
             String cpsThresholdProp,String recoveryDurationProp,String cpsIntervalProp){

		// Values taken from the file are not checked against the MIN and MAX bounds that the
		// setters apply.
		if (interceptTimeoutProp != null){
			sipSubSystemTunables.interceptTimeoutVal = Integer.parseInt(interceptTimeoutProp);
		}

		if (disconnectTimeoutProp != null){
			sipSubSystemTunables.disconnectTimeoutVal = Integer.parseInt(disconnectTimeoutProp);
		}
		
		if (reconnectTimeoutProp != null){
			sipSubSystemTunables.reconnectTimeoutVal = Integer.parseInt(reconnectTimeoutProp);
		}

		if (ringtoneTimeoutProp != null){
			sipSubSystemTunables.ringtoneTimeoutVal = Integer.parseInt(ringtoneTimeoutProp);
		}
				
		if (whisperTimeoutProp != null){
			sipSubSystemTunables.whisperTimeoutVal = Integer.parseInt(whisperTimeoutProp);
		}
				
		if (loadFactorProp != null){
			sipSubSystemTunables.loadFactor = Double.parseDouble(loadFactorProp);
		}
				
		if (checkThresholdProp != null){
			sipSubSystemTunables.checkThreshold = Boolean.parseBoolean(checkThresholdProp);
		}
				
		if (cpsThresholdProp != null){
			sipSubSystemTunables.cpsThreshold = Double.parseDouble(cpsThresholdProp);
		}
				
		if (recoveryDurationProp != null){
			sipSubSystemTunables.recoveryDuration = Integer.parseInt(recoveryDurationProp);
		}
		
		if (cpsIntervalProp != null){
			sipSubSystemTunables.cpsInterval = Integer.parseInt(cpsIntervalProp);
		}
	}
	
	/**
	 * Getters only log and return the field; writeToCCBTimeoutoutProperties calls them, so each
	 * write also produces these log lines.
	 */
	public int getInterceptTimeout() {
		if (ccLog.isEnabled(XDEBUG)) {
			ccLog.debug(XDEBUG,"SipSubSystemTunables : interceptTimeout Value is :"+ interceptTimeoutVal);
		}
		return interceptTimeoutVal;
	}
	
	public String setInterceptTimeout(String interceptTimeoutInput) {
		if (ccLog.isEnabled(DEBUG)) {
			ccLog.debug(DEBUG, "SipSubSystemTunables : setInterceptTimeout Input:" + interceptTimeoutInput);
		}
		
		try{
			// The string is parsed again for each bound and for the assignment; null or
			// non-numeric input throws NumberFormatException and returns the invalid-input message
			// with nothing changed. Example: "9" is above 8, so the range message is returned, the
			// value stays as it was and the file is not written.
			if (Integer.parseInt(interceptTimeoutInput) < MIN_INT_TMR || Integer.parseInt(interceptTimeoutInput) > MAX_INT_TMR)  {
				return "Valid range is between "+MIN_INT_TMR+" - " + MAX_INT_TMR+" seconds.";
			}
			interceptTimeoutVal = Integer.parseInt(interceptTimeoutInput);
			// Persists all ten tunables, not just this one; a failed write is only logged, so this
			// setter still returns "Success".
			writeToCCBTimeoutoutProperties();
		} 
		catch(NumberFormatException nfe){
			return "Invalid Input.Valid range is between " + MIN_INT_TMR + " - " + MAX_INT_TMR + " secconds.";
		}
		
		return "Success";
	}
	
	public int getDisconnectTimeout() {
		if (ccLog.isEnabled(XDEBUG)) {
			ccLog.debug(XDEBUG,"SipSubSystemTunables : disconnectTimeout value is :"+ disconnectTimeoutVal);
		}
		return disconnectTimeoutVal;
	}
	
	/**
	 * Same flow as setInterceptTimeout, with bounds 4 and 8.
	 */
	public String setDisconnectTimeout(String disconnectTimeoutInput) {
		if (ccLog.isEnabled(DEBUG)) {
			ccLog.debug(DEBUG, "SipSubSystemTunables : setDisconnectTimeout Input:" + disconnectTimeoutInput);
		}
		try{
			if ((Integer.parseInt(disconnectTimeoutInput) < MIN_DIS_TMR)|| (Integer.parseInt(disconnectTimeoutInput) > MAX_DIS_TMR))  {
				return "Valid range is between "+MIN_DIS_TMR+" - " + MAX_DIS_TMR+" seconds.";
			}
			disconnectTimeoutVal = Integer.parseInt(disconnectTimeoutInput);
			writeToCCBTimeoutoutProperties();
		}
		catch(NumberFormatException nfe ){
			return "Invalid Input.Valid range is between " + MIN_DIS_TMR + " - " + MAX_DIS_TMR + " seconds.";
		}
		
		return "Success";
	}
	
	public int getReconnectTimeout() {
		if (ccLog.isEnabled(XDEBUG)) {
			ccLog.debug(XDEBUG,"SipSubSystemTunables : reconnectTimeout value is :"+ reconnectTimeoutVal);
		}
		return reconnectTimeoutVal;
	}
	
	/**
	 * Same flow, with bounds 60 and 180; "59" returns the range message.
	 */
	public String setReconnectTimeout(String reconnectTimeoutInput) {
		if (ccLog.isEnabled(DEBUG)) {
			ccLog.debug(DEBUG, "SipSubSystemTunables : setReconnectTimeout Input :" + reconnectTimeoutInput);
		}
		
		try{
			if ((Integer.parseInt(reconnectTimeoutInput) < MIN_REC_TMR) || (Integer.parseInt(reconnectTimeoutInput) > MAX_REC_TMR))  {
				return "Valid range is between "+MIN_REC_TMR +" - " + MAX_REC_TMR+" seconds.";
			}
			reconnectTimeoutVal = Integer.parseInt(reconnectTimeoutInput);
			writeToCCBTimeoutoutProperties();
		} 
		catch(NumberFormatException nfe){
			return "Invalid Input.Valid range is between " + MIN_REC_TMR + " - " + MAX_REC_TMR + " seconds.";
		}
		
		return "Success";
	}
	
	public int getRingtoneTimeout() {
		if (ccLog.isEnabled(XDEBUG)) {
			ccLog.debug(XDEBUG,"SipSubSystemTunables : ringtoneTimeout value is :"+ ringtoneTimeoutVal);
		}
		return ringtoneTimeoutVal;
	}
	
	/**
	 * Same flow, with bounds 30 and 180.
	 */
	public String setRingtoneTimeout(String ringtoneTimeoutInput) {
		if (ccLog.isEnabled(DEBUG)) {
			ccLog.debug(DEBUG, "SipSubSystemTunables : setRingtoneTimeout Input :" + ringtoneTimeoutInput);
		}
		
		try{
			if ((Integer.parseInt(ringtoneTimeoutInput) < MIN_RING_TMR) || (Integer.parseInt(ringtoneTimeoutInput) > MAX_RING_TMR))  {
				return "Valid range is between " + MIN_RING_TMR +" - "+ MAX_RING_TMR + " seconds.";
			}
			
			ringtoneTimeoutVal = Integer.parseInt(ringtoneTimeoutInput);
			writeToCCBTimeoutoutProperties();
		} 
		catch(NumberFormatException nfe){
			return "Invalid Input.Valid range is between " + MIN_RING_TMR + " - " + MAX_RING_TMR + " seconds.";
		}
		
		return "Success";
	}
	
	public int getWhisperTimeout() {
		if (ccLog.isEnabled(XDEBUG)) {
			ccLog.debug(XDEBUG,"SipSubSystemTunables : whisperTimeout value is :"+ whisperTimeoutVal);
		}
		return whisperTimeoutVal;
	}	

	/**
	 * True only when check_threshold in the file parsed as true, in any letter case; no setter
	 * changes it.
	 */
	public boolean isThresholdCheckEnabled() {	
		if(ccLog.isEnabled(XDEBUG3))
			ccLog.debug(XDEBUG3,"SipSubSystemTunables : chechThreshold value is :"+ checkThreshold);
		return checkThreshold;
	}
	
	public double getLoadFactor() {
		if (ccLog.isEnabled(XDEBUG3)) {
			ccLog.debug(XDEBUG3,"SipSubSystemTunables : loadFactor value is :"+ loadFactor);
		}
		return loadFactor;
	}
			
	/**
	 * Same flow as the other setters, with bounds 10 and 20.
	 */
	public String setWhisperTimeout(String whisperTimeoutInput){
		if (ccLog.isEnabled(DEBUG)) {
			ccLog.debug(DEBUG, "SipSubSystemTunables : setWhisperTimeoutInput Input :" + whisperTimeoutInput);
		}
		
		try{
			if ((Integer.parseInt(whisperTimeoutInput) < MIN_WHIS_TMR) || (Integer.parseInt(whisperTimeoutInput) > MAX_WHIS_TMR))  {
				return "Valid range is between "+MIN_WHIS_TMR+" - " + MAX_WHIS_TMR+" seconds.";
			}
			whisperTimeoutVal = Integer.parseInt(whisperTimeoutInput);
			writeToCCBTimeoutoutProperties();
		} 
		catch(NumberFormatException nfe){
			return "Invalid Input.Valid range is between " + MIN_WHIS_TMR + " - " + MAX_WHIS_TMR + " seconds.";
		}
		return "Success";
	}
		
	/**
	 *These properties are used to configure different intercept,disconnect,reconnect
	 *timeout and ringtone,whisper timeout values
	 */
	private void writeToCCBTimeoutoutProperties() {
		if(ccLog.isEnabled(XDEBUG))
			ccLog.debug("SipSubSystemTunables.writeToProperties() : writing to properties file : SIPSubsystem.properties");
		OutputStream output = null;
				
		try {
			// Opening the stream truncates the file; its full content is written only by store
			// below.
			output = new FileOutputStream(filename);
			// All ten keys are refreshed from the current fields, so a value loaded from the file
			// and never changed is written back as it was, while other keys already in prop are
			// kept.
			prop.setProperty(CCB_INTERCEPT_TIMEOUT, this.getInterceptTimeout()+"");
			prop.setProperty(CCB_DISCONNECT_TIMEOUT, this.getDisconnectTimeout()+"");
			prop.setProperty(CCB_RECONNECT_TIMEOUT, this.getReconnectTimeout()+"");
			prop.setProperty(RINGTONE_TIMEOUT, this.getRingtoneTimeout()+"");
			prop.setProperty(WHISPER_TIMEOUT, this.getWhisperTimeout()+"");
			prop.setProperty(LOAD_FACTOR, this.getLoadFactor() + "");
			prop.setProperty(CHECK_THRESHOLD, this.isThresholdCheckEnabled() + "");
			prop.setProperty(CPS_THRESHOLD, this.getCpsThreshold() + "");
			prop.setProperty(RECOVERY_DURATION, this.getRecoveryDuration() + "");
			prop.setProperty(CPS_INTERVAL, this.getCpsInterval() + "");
			
			// Properties.store with a null comment writes only its timestamp header line and then
			// every entry of prop.
			prop.store(output, null);
		}catch (IOException io) {
			ccLog.debug("SipSubSystemTunables.write TimeoutoutProperties() - IOEXCEPTION :"+ io);
		}finally{
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					ccLog.debug("SipSubSystemTunables.write TimeoutoutProperties : IOEXCEPTION :"+ e);
				}
			}
		}
	}
	
	/**
	 * Set only from cps_threshold in the file; 12.7 otherwise.
	 */
	public double getCpsThreshold() {
		if (ccLog.isEnabled(XDEBUG3)) {
			ccLog.debug(XDEBUG3,"SipSubSystemTunables : cpsThreshold value is :"+ cpsThreshold);
		}
		return cpsThreshold;
	}

	/**
	 * Same inclusive check with bounds 2000 and 10000: "1500" returns the range message and leaves
	 * the value at 3000 if it was never changed.
	 */
	public String setRecoveryDuration(String recoveryDuration) {
		if (ccLog.isEnabled(DEBUG)) {
			ccLog.debug(DEBUG, "SipSubSystemTunables : setRecoveryDuration Input :" + recoveryDuration);
		}
		
		try{
			if ((Integer.parseInt(recoveryDuration) < MIN_REC_DUR) || (Integer.parseInt(recoveryDuration) > MAX_REC_DUR)) {
				return "Valid range is between " + MIN_REC_DUR + " - " + MAX_REC_DUR + " seconds.";
			}
			
			this.recoveryDuration = Integer.parseInt(recoveryDuration);
			writeToCCBTimeoutoutProperties();
		} 
		catch(NumberFormatException nfe){
			return "Invalid Input.Valid range is between " + MIN_REC_DUR + " - " + MAX_REC_DUR + " seconds.";
		}
		
		return "Success";
	}

	public int getRecoveryDuration() {
		if (ccLog.isEnabled(XDEBUG3)) {
			ccLog.debug(XDEBUG3,"SipSubSystemTunables : recoveryDuration value is :"+ recoveryDuration);
		}
		return recoveryDuration;
	}

	/**
	 * Set only from cps_interval in the file; 4000 otherwise.
	 */
	public int getCpsInterval() {
		if (ccLog.isEnabled(XDEBUG3)) {
			ccLog.debug(XDEBUG3,"SipSubSystemTunables : cpsInterval value is :"+ cpsInterval);
		}
		return cpsInterval;
	}
}
