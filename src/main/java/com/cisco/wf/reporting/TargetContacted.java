/*
 * Tracks one target's standing on the current contact: whether it is queued, whether it handled
 * this contact, the total and the last wait time, and whether it acts on events. The class is
 * abstract, so only subclasses are built. The constructor sets handled to false, the total wait to
 * 0 and the event flag to true.
 */
package com.cisco.wf.reporting;

import java.io.Serializable;

public abstract class TargetContacted implements Serializable{
	private boolean isQueued;
	//this only refers to this workflow contact/call, not any previous one
	private boolean handledThisContact;
	//the accumulated time this call/contact has waited
	private long timeWaiting;
	/**
	 * Starts as the constructor's wait time, unlike timeWaiting, which starts at 0;
	 * increaseTimeWaiting leaves this field untouched.
	 */
	private long lastTimeWaited;
	private boolean actOnEvents;

	public TargetContacted(boolean inIsQueued, long inWaitTime) {
		isQueued = inIsQueued;
		handledThisContact = false;
		timeWaiting = 0;
		lastTimeWaited = inWaitTime;
		actOnEvents = true;
	}

	public boolean getIsQueued() {
		return isQueued;
	}

	public void setIsQueued(boolean inIsQueued) {
		isQueued = inIsQueued;
	}

	public boolean getHandledThisContact() {
		return handledThisContact;
	}

	public void setHandledThisContact(boolean inHandledThisContact) {
		handledThisContact = inHandledThisContact;
	}

	public long getTimeWaiting() {
		return timeWaiting;
	}

	/**
	 * Adds to the running total with no bounds check; a negative argument lowers it.
	 */
	public void increaseTimeWaiting(long inTimeWaitingIncrease) {
		timeWaiting += inTimeWaitingIncrease;
	}

	public long getLastTimeWaited() {
		return lastTimeWaited;
	}

	public void setLastTimeWaited(long inLastTimeWaited) {
		lastTimeWaited = inLastTimeWaited;
	}

	public boolean  getActOnEvents(){
		return actOnEvents;
	}

	public void setActOnEvents(boolean inActOnEvents){
		actOnEvents = inActOnEvents;
	}

}
