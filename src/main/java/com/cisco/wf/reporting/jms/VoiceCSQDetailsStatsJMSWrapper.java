/*
 * Carries one VoiceCSQDetailsStatsClient together with an id and an operation string. All three
 * fields are marked @Expose, and the record appears in JSON under "VoiceCSQDetailsStats".
 */
package com.cisco.wf.reporting.jms;

import com.cisco.wf.reporting.VoiceCSQDetailsStatsClient;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VoiceCSQDetailsStatsJMSWrapper implements Serializable{

	private static final long serialVersionUID = -1218589028104096147L;
	
	@Expose
	private String id;
	
	@Expose
	private String operation;
	
	@Expose
	@SerializedName("VoiceCSQDetailsStats")
	private VoiceCSQDetailsStatsClient voiceCSQDetailsStats;
	
	public VoiceCSQDetailsStatsJMSWrapper(String id, String operation, VoiceCSQDetailsStatsClient voiceCSQDetailsStats) {
		this.id = id;
		this.operation = operation;
		this.voiceCSQDetailsStats = voiceCSQDetailsStats;
	}
	/**
	 * These getters carry a VoiceCSQDetails prefix, unlike the getID and getOperation pair used by
	 * the sibling wrappers.
	 */
	public String getVoiceCSQDetailsId() {
		return id;
	}
	
	public String getVoiceCSQDetailsOperation() {
		return operation;
	}
	
	public VoiceCSQDetailsStatsClient getVoiceCSQDetailsStats() {
		return voiceCSQDetailsStats;
	}


}
