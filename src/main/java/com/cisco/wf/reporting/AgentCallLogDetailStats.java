/*
 * Serializable value object holding one agent call log entry (agent, call type, duration, number,
 * disposition, wrapup data, CSQ and start time) as it is sent to the client; it only stores the
 * constructor's values and returns them through getters.
 */
package com.cisco.wf.reporting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * AgentCallLogDetailStats holds membervariables of a agent call log that are sent to the client.
 *
 */
public class AgentCallLogDetailStats implements Serializable{

	private static final long serialVersionUID = -5140256381502752502L;
	private String 	agentID;
	private int		callType;
	private long	callDuration;
	private String	phoneNumber;
	private int		disposition;
	private String 	wrapUpData;
	private String  csqName;
	/**
	 * Gson emits this field under the key "AgentCallLogStartTime", so the start time appears as a
	 * nested object under that name rather than as "stateTimeStamp".
	 */
	@SerializedName("AgentCallLogStartTime")
	private AgentCallLogStartTime stateTimeStamp;
	
	public AgentCallLogDetailStats(String agentID, int callType, long callDuration, String phoneNumber, int disposition, 
			String wrapUpData, String csqName, AgentCallLogStartTime stateTimeStamp) {
		
		this.agentID = agentID;
		this.callType = callType;
		this.callDuration = callDuration;
		this.phoneNumber = phoneNumber;
		this.disposition = disposition;
		this.wrapUpData = wrapUpData;
		this.csqName = csqName;
		this.stateTimeStamp = stateTimeStamp;
	}
	//TODO : Re-visit the getter names
	
	public String getAgentID() {
		return agentID;
	}
	public int getCallType() {
		return callType;
	}
	public long getCallDuration() {
		return callDuration;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	/**
	 * Gson reads the fields directly, so getter names such as this one do not change the JSON
	 * keys.
	 */
	public int getDispostion() {
		return disposition;
	}

	public String getWrapupData() {
		return wrapUpData;
	}
	
	public String getCsqName() {
		return csqName;
	}
	
	public AgentCallLogStartTime getStateTimeStamp(){
		return stateTimeStamp;
	}
}
