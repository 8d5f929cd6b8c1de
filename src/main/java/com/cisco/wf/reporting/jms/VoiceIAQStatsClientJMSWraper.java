/*
 * Wraps one EsdIAQStatsClient record with an id and an operation string, and Gson writes the
 * record under "VoiceIAQStats". The @Expose marks keep all three fields when output is limited to
 * exposed fields.
 */
package com.cisco.wf.reporting.jms;

import com.cisco.wf.reporting.EsdIAQStatsClient;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VoiceIAQStatsClientJMSWraper implements Serializable {

	private static final long serialVersionUID = -8886742642931414509L;
    @Expose
	private String id;
    @Expose
	private String operation;
	@Expose
    @SerializedName("VoiceIAQStats")
	private EsdIAQStatsClient eIAQStatsClient;
	
	/**
	 * Values are stored unchanged and may be null.
	 */
	public VoiceIAQStatsClientJMSWraper(String id, String operation, EsdIAQStatsClient eIAQStatsClient) {
		this.id = id;
		this.operation = operation;
		this.eIAQStatsClient = eIAQStatsClient;
	}
	
	public String getID() {
		return id;
	}
	
	public String getOperation() {
		return operation;
	}
	
	public EsdIAQStatsClient getVoiceIAQStatsClient() {
		return eIAQStatsClient;
	}
	
}
