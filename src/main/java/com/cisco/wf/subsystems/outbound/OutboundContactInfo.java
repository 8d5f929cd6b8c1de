/*
 * Holds the mutable data for one outbound contact: dialing list config, callback and retry flags,
 * formatted and unformatted numbers, time zone, call start time, answering-machine result, agent
 * and campaign details, and running campaign info. The dialing list config, callback and retry
 * flags and time zone are set only through the six-argument constructor; every other field has a
 * setter. GWCallStateMonitorThread reads the running campaign info to decide whether an agent must
 * be freed on timeout.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.crs.outbound.DialingListConfig;

/**
 * Represents contact information for an outbound call
 */

public class OutboundContactInfo {

	// dialing list configure object
	private DialingListConfig dlc;
	private boolean isCallback;
	private boolean isRetries;

	private String phoneNumber;
	private String unformattedPhoneNumber;
	/**
	 * The no-arg constructor keeps this initializer value of 99999; only the six-argument
	 * constructor replaces it.
	 */
	private int timeZone = 99999;
	/**
	 * Stays 0 until setCallStartTime is called.
	 */
	private long callStartTime = 0;
	private boolean answeringMachine = false;
	private String agentID;
	private String campaignName;
	private int csqID;
	private String agentDN;
	private byte campaignType;

	private SIPCampaignRunningInfo campaignInfo = null;

	public String getAgentDN() {
		return agentDN;
	}

	public void setAgentDN(String agentDN) {
		this.agentDN = agentDN;
	}

	public int getCsqID() {
		return csqID;
	}

	public void setCsqID(int csqID) {
		this.csqID = csqID;
	}

	/**
	 * Field initializers run before this body, so timeZone stays 99999, callStartTime 0 and
	 * answeringMachine false. csqID and campaignType stay 0 and the remaining object fields stay
	 * null.
	 */
	public OutboundContactInfo() {
		this.dlc = null;
		this.isCallback = false;
		this.isRetries = false;

		this.phoneNumber = null;
		this.unformattedPhoneNumber = null;
	}

	/**
	 * Agent, campaign, CSQ, start time and running campaign info are not set here and keep their
	 * defaults.
	 */
	public OutboundContactInfo(DialingListConfig dlc, boolean isCallback,
			boolean isRetries, String phoneNumber,
			String unformattedPhoneNum, int timezone) {
		this.dlc = dlc;
		this.isCallback = isCallback;
		this.isRetries = isRetries;

		this.phoneNumber = phoneNumber;
		this.unformattedPhoneNumber = unformattedPhoneNum;
		this.timeZone = timezone;
	}

	public DialingListConfig getDialingListConfig() {
		return this.dlc;
	}

	public boolean isCallback() {
		return this.isCallback;
	}

	public boolean isRetries() {
		return this.isRetries;
	}

	public String getPhoneNumber() {
		return this.phoneNumber;
	}

	public String getUnformattedPhoneNumber() {
		return this.unformattedPhoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public void setUnformattedPhoneNumber(String unformattedPhoneNumber) {
		this.unformattedPhoneNumber = unformattedPhoneNumber;
	}

	@Override
	public String toString() {
		// Reads the dialing list id from dlc, so dlc must be non-null when this is called.
		return "OutboundContactInfo: dlc:" + this.dlc.getDialingListID()
				+ " (phoneNumber:" + phoneNumber + " unformattedPhoneNumber:"
				+ unformattedPhoneNumber + " timezone " + timeZone
				+ " callStartTime " + callStartTime
				+ " answeringMachine " + answeringMachine + " ) ";
	}

	public int getTimeZone() {
		return this.timeZone;
	}

	public void setCallStartTime(long time) {
		this.callStartTime = time;
	}

	public long getCallStartTime() {
		return this.callStartTime;
	}

	public boolean isAnsweringMachine() {
		return this.answeringMachine;
	}

	public void setAnsweringMachine(boolean answeringMachine) {
		this.answeringMachine = answeringMachine;
	}

	public String getAgentID() {
		return agentID;
	}

	public void setAgentID(String agentID) {
		this.agentID = agentID;
	}

	public String getCampaignName() {
		return campaignName;
	}

	public void setCampaignName(String campaignName) {
		this.campaignName = campaignName;
	}

	public byte getCampaignType() {
		return campaignType;
	}

	public void setCampaignType(byte campaignType) {
		this.campaignType = campaignType;
	}
	
	public SIPCampaignRunningInfo getRunningCampaignInfo() {
		return campaignInfo;
	}

	/**
	 * A value that is an AgentCampaignRunningInfo makes a monitor timeout remove the agent through
	 * AgentDialer.
	 */
	public void setRunningCampaignInfo(SIPCampaignRunningInfo campaignInfo) {
		this.campaignInfo = campaignInfo;
	}
}
