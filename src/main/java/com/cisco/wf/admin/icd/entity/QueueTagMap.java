/*
 * Mutable pair of a queue name and its tag; the no-argument constructor leaves both null until the
 * setters run.
 */
package com.cisco.wf.admin.icd.entity;

public class QueueTagMap {
	
	String queueName = null;
	String queueTag = null;
	
	public QueueTagMap(){}
	
	public QueueTagMap(String queueName, String queueTag){
		this.queueName = queueName;
		this.queueTag = queueTag;
	}
	
	public String getQueueName() {
		return queueName;
	}
	public void setQueueName(String queueName) {
		this.queueName = queueName;
	}
	public String getQueueTag() {
		return queueTag;
	}
	public void setQueueTag(String queueTag) {
		this.queueTag = queueTag;
	}

}
