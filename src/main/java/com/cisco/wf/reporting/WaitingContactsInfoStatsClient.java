/*
 * Serializable value holder for one waiting contact's queue details, filled by a constructor and
 * then only read. The start time is stored as an HH:mm:ss string rather than milliseconds, and
 * positionInQ is -1 whenever no queue position applies.
 */
package com.cisco.wf.reporting;

import java.io.Serializable;
import java.text.SimpleDateFormat;

public class WaitingContactsInfoStatsClient implements Serializable {

	private String queuedCSQS;
	private String startTime;
	private long waitDuration;
	private long expectedWaitDuration;
	private int positionInQ;
	private boolean isActive;

	public WaitingContactsInfoStatsClient(){

		queuedCSQS = null;
		startTime = null;
		waitDuration = 0;
		expectedWaitDuration = 0;
		positionInQ = -1;
		isActive = false;
	}

	/**
	 * Formats startTime, given in epoch milliseconds, in the JVM's default time zone and keeps
	 * only the time of day; expectedWaitDuration is unboxed, so it must not be null.
	 */
	public WaitingContactsInfoStatsClient(long startTime, long waitDuration,
			Integer expectedWaitDuration, int positionInQ, boolean isActive){

		this.queuedCSQS = null;
		java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("HH:mm:ss");
		this.startTime = fmt.format(new Long(startTime)); 
		this.waitDuration = waitDuration;
		this.expectedWaitDuration = expectedWaitDuration.longValue();
		this.positionInQ = positionInQ;
		this.isActive = isActive;

	}
	/**
	 * Carries the queued CSQ names instead of a queue position, which is fixed at -1.
	 */
	public WaitingContactsInfoStatsClient(String queuedCSQS, long startTime, long waitDuration,
			long expectedWaitDuration, boolean isActive){

		this.queuedCSQS = queuedCSQS;
		java.text.SimpleDateFormat fmt = new java.text.SimpleDateFormat("HH:mm:ss");
		this.startTime = fmt.format(new Long(startTime)); 
		this.waitDuration = waitDuration;
		this.positionInQ = -1; //Position in Queue not applicable for waitingContacts
		this.expectedWaitDuration = expectedWaitDuration;
		this.isActive = isActive;

	}

	public synchronized String getStartTime(){

		return this.startTime;
	}
	public synchronized long getWaitDuration(){

		return this.waitDuration;
	}

	public synchronized long getExpectedWaitDuration(){

		return this.expectedWaitDuration;
	}
	public synchronized int getPositionInQ(){

		return this.positionInQ;
	}

	public synchronized boolean isActive(){

		return this.isActive;
	}

	public String getQueuedCSQS(){
		return queuedCSQS;
	}

}
