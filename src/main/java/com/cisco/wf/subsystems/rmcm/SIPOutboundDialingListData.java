/*
 * Holds one outbound dialing record together with the result of its call: contact details,
 * campaign and CSQ identifiers, the assigned agent ID, and flags for callback and for transfer or
 * conference. All state sits in plain fields behind getters and setters, with no validation or
 * synchronization.
 */
package com.cisco.wf.subsystems.rmcm;

public class SIPOutboundDialingListData {

	private int dlcID;

	/**
	 * Starts at -1 and keeps that value unless the two-argument constructor or setCallResult
	 * replaces it.
	 */
	private byte callResult = -1;

	/**
	 * Also -1 until setCampaignType is called; getCampaignType returns it boxed as a Byte, so an
	 * unset value reads as -1, never null.
	 */
	private byte campaignType = -1;

	private String agentID;

	private String campaignName;

	private int csqId;

	/**
	 * Lists every field except callBack and minEndTimeForShortCall.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("SIPOutboundDialingListData [dlcID=");
		builder.append(dlcID);
		builder.append(", callResult=");
		builder.append(callResult);
		builder.append(", campaignType=");
		builder.append(campaignType);
		builder.append(", agentID=");
		builder.append(agentID);
		builder.append(", campaignName=");
		builder.append(campaignName);
		builder.append(", csqID=");
		builder.append(csqId);
		builder.append(", campaignID=");
		builder.append(campaignID);
		builder.append(", phoneNumber=");
		builder.append(phoneNumber);
		builder.append(", firstName=");
		builder.append(firstName);
		builder.append(", lastName=");
		builder.append(lastName);
		builder.append(", accountNumber=");
		builder.append(accountNumber);
		builder.append(", timeZone=");
		builder.append(timeZone);
		builder.append(", transferedOrConferenced=");
		builder.append(transferedOrConferenced);
		builder.append("]");
		return builder.toString();
	}

	private int campaignID;

	private String phoneNumber;

	private String firstName;

	private String lastName;

	private String accountNumber;

	private int timeZone;
	
	/**
	 * Starts false and changes only through setTransferedOrConferenced.
	 */
	private boolean transferedOrConferenced = false;
	
	/**
	 * Defaults to true, unlike the transfer flag, so a record counts as a callback unless
	 * setCallBack(false) is called.
	 */
	private boolean callBack = true;
	
	/**
	 * Stays 0 until its setter is called.
	 */
	private long minEndTimeForShortCall;
	
	public long getMinEndTimeForShortCall() {
		return minEndTimeForShortCall;
	}

	public void setMinEndTimeForShortCall(long minEndTimeForShortCall) {
		this.minEndTimeForShortCall = minEndTimeForShortCall;
	}

	/**
	 * Sets only dlcID and callResult; every other field keeps its declared default, such as
	 * campaignType -1 and callBack true.
	 */
	public SIPOutboundDialingListData(int dlcID, byte callResult) {
		this.dlcID = dlcID;
		this.callResult = callResult;
	}

	/**
	 * Leaves dlcID and csqId at 0 and both byte codes at -1 until setters fill them in.
	 */
	public SIPOutboundDialingListData() {

	}

	public int getDlcID() {
		return dlcID;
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

	public int getCSQId() {
		return csqId;
	}

	public void setCSQId(int cSQId) {
		csqId = cSQId;
	}

	public int getCampaignID() {
		return campaignID;
	}

	public void setCampaignID(int campaignID) {
		this.campaignID = campaignID;
	}

	public void setDlcID(int dlcID) {
		this.dlcID = dlcID;
	}

	public byte getCallResult() {
		return callResult;
	}

	public void setCallResult(byte callResult) {
		this.callResult = callResult;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public int getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(int timeZone) {
		this.timeZone = timeZone;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	
	public void setTransferedOrConferenced(boolean transferConference) {
		transferedOrConferenced = transferConference;
	}
	
	public boolean isTransferedOrConferenced() {
		return transferedOrConferenced;
	}

	public void setCampaignType(byte campaignType) {
		this.campaignType = campaignType;
	}
	
	public Byte getCampaignType() {
		return campaignType;
	}

	public boolean isCallBack() {
		return callBack;
	}
	
	public void setCallBack(boolean callBack) {
		this.callBack = callBack;
	}
}
