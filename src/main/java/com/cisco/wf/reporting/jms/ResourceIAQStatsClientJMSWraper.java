/*
 * Wraps one ResourceIAQStatsClient with an id, an operation string and a publish timestamp, and
 * Gson writes the record under "ResourceIAQStats". Every field carries @Expose, so a Gson instance
 * limited to exposed fields still writes all four.
 */
package com.cisco.wf.reporting.jms;

import com.cisco.wf.reporting.ResourceIAQStatsClient;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResourceIAQStatsClientJMSWraper implements Serializable{
	private static final long serialVersionUID = 9122885861493981172L;
		
	@Expose
	private String id;
	@Expose
	private String operation;
	@Expose
	private long publishedTime;
	@Expose
	@SerializedName("ResourceIAQStats")
	private ResourceIAQStatsClient rIAQStatsClient;
	
	/**
	 * Stores the four values unchanged; none is validated.
	 */
	public ResourceIAQStatsClientJMSWraper(String id, String operation,long publishedTime, ResourceIAQStatsClient rIAQStatsClient) {
		this.id = id;
		this.operation = operation;
		this.rIAQStatsClient = rIAQStatsClient;
		this.publishedTime = publishedTime;
	}
	
	public String getID() {
		return id;
	}
	
	public String getOperation() {
		return operation;
	}
	
	public ResourceIAQStatsClient getrIAQStatsClient() {
		return rIAQStatsClient;
	}
	
	public long getPublishedTime() {
		return publishedTime;
	}
	
}
