/*
 * Holds settings for real-time snapshot writing: an interval, three on/off flags for overall, CSQ
 * and ICD system statistics, and a wallboard host with user id and password. The no-arg
 * constructor fills every field from the public DEFAULT_ constants. The seven-argument constructor
 * and the setters overwrite fields directly with no checks. Each flag is exposed twice, as a
 * boolean through its is-prefixed method and as the text "true" or "false" through the plain-named
 * one.
 */
package com.cisco.wf.admin.rtsnapshot;

import java.io.Serializable;

public class rtSnapshotConfig implements Serializable {
    /**
     * Interval used by the no-arg constructor; no range check is applied here or to any interval
     * passed in later.
     */
    public static final int DEFAULT_INTERVAL = 30;   
    /**
     * Flag defaults are kept as strings and parsed with Boolean.valueOf, which gives true only for
     * "true" ignoring case, so all three yield false.
     */
    public static final String DEFAULT_WRITING_ENABLED = "false";
    public static final String DEFAULT_CSQ_STATS_ENABLED = "false";
    public static final String DEFAULT_ICD_SYSTEM_STATS_ENABLED = "false";
    
    public static final String DEFAULT_WALLBOARD_HOST = "";
    public static final String DEFAULT_WALLBOARD_USER_ID = "";
    public static final String DEFAULT_WALLBOARD_PWD = "";
    
    private int interval;    
    private String wallboardHost;
    private boolean writingEnabled;
    private boolean csqWritingEnabled;
    private boolean icdWritingEbaled;
    private String wallboardUserId;
    private String wallboardPwd;
    
    public rtSnapshotConfig(){
    	interval = DEFAULT_INTERVAL;
    	wallboardHost = DEFAULT_WALLBOARD_HOST;
    	writingEnabled = Boolean.valueOf(DEFAULT_WRITING_ENABLED);
    	csqWritingEnabled = Boolean.valueOf(DEFAULT_CSQ_STATS_ENABLED);
    	icdWritingEbaled = Boolean.valueOf(DEFAULT_ICD_SYSTEM_STATS_ENABLED);
    	wallboardUserId = DEFAULT_WALLBOARD_USER_ID;
    	wallboardPwd = DEFAULT_WALLBOARD_PWD;
    }
    
    /**
     * Argument order differs from field order: the three flags come before host, user id and
     * password, so positional callers must follow this list.
     */
    public rtSnapshotConfig(
    		int interval, 
    		boolean writingEnabled, 
    		boolean csqWritingEnabled, 
    		boolean icdWritingEbaled, 
    		String wallboardHost, 
    		String wallboardUserId, 
    		String wallboardPwd ){
    	
    	this.interval = interval;
    	this.writingEnabled = writingEnabled;
    	this.csqWritingEnabled = csqWritingEnabled;
    	this.icdWritingEbaled = icdWritingEbaled;
    	this.wallboardHost = wallboardHost;
    	this.wallboardUserId = wallboardUserId;
    	this.wallboardPwd = wallboardPwd;
    	
    }

    /**
     * Accepts any int, zero and negative values included.
     */
    public void setInterval(int interval) {
		this.interval = interval;
	}

	public void setWritingEnabled(boolean writingEnabled) {
		this.writingEnabled = writingEnabled;
	}

	public void setCsqWritingEnabled(boolean csqWritingEnabled) {
		this.csqWritingEnabled = csqWritingEnabled;
	}

	public void setIcdWritingEbaled(boolean icdWritingEbaled) {
		this.icdWritingEbaled = icdWritingEbaled;
	}

	public void setWallboardHost(String wallboardHost) {
		this.wallboardHost = wallboardHost;
	}

	public void setWallboardPwd(String wallboardPwd) {
		this.wallboardPwd = wallboardPwd;
	}

	public void setWallboardUserId(String wallboardUserId) {
		this.wallboardUserId = wallboardUserId;
	}

	public int getInterval() {
		return interval;
	}

	/**
	 * Gives String.valueOf of the flag, so "true" or "false"; isWritingEnabled returns the same
	 * value as a boolean, and the CSQ and ICD pairs below work the same way.
	 */
	public String writingEnabled() {
		return String.valueOf(this.writingEnabled);
	}

	public String csqWritingEnabled() {
		return String.valueOf(this.csqWritingEnabled);
	}

	public String icdWritingEbaled() {
		return String.valueOf(this.icdWritingEbaled);
	}
	
	public boolean isWritingEnabled() {
		return writingEnabled;
	}
	
	public boolean isCsqWritingEnabled() {
		return csqWritingEnabled;
	}

	public boolean isIcdWritingEbaled() {
		return icdWritingEbaled;
	}

    public String getWallboardHost() {
		return wallboardHost;
	}

	public String getWallboardPwd() {
		return wallboardPwd;
	}

	public String getWallboardUserId() {
		return wallboardUserId;
	}
   
    /**
     * The password always prints as five asterisks whatever its value, so the output can go to
     * logs; host and user id print as stored, with a null printed as "null".
     */
    public String toString(){
    	
    	StringBuffer s = new StringBuffer();
    	
    	s.append("Interval: ");
    	s.append(interval);
    	s.append(" writingEnabled: ");
    	s.append(writingEnabled);
    	s.append(" csqWritingEnabled: ");
    	s.append(csqWritingEnabled);
    	s.append(" icdWritingEbaled: ");
    	s.append(icdWritingEbaled);
    	s.append(" wallboardHost: ");
    	s.append(wallboardHost);
    	s.append(" wallboardUserId: ");
    	s.append(wallboardUserId);
    	s.append(" wallboardPwd: ");
    	s.append("*****");

    	return s.toString();
    }
}
