package com.cisco.wf.reporting;

import java.io.Serializable;

public class ContactConnected implements Serializable {

	//
	// Per-contact data for a connected contact: accumulated
	// talk and hold durations, the ESD or agent handling it
	// and how many times it was connected.
	//

	private int contactId;

	// Talk and hold durations are accumulated
	private long talkDuration;
	private long holdDuration;
	private long lastTimeTalked;
	private long lastTimeHeld;
	private boolean isTalking;
	private boolean isHeld;
	//if targetHandling is an Integer then it is the ESD
	//if targetHandling is a String then it is the agent
	//if targetHandling is NULL then the call was not processed
	//by any ESD/agent
	private Object targetHandling;
	private int connectedCount;

	/**
	 * All three constructors share this setup. A new record already counts one connection, so
	 * connectedCount starts at 1, not 0.
	 */
	private void init(int id){
		contactId = id;
		talkDuration = 0;
		holdDuration = 0;
		lastTimeTalked = 0;
		lastTimeHeld = 0;
		isTalking = false;
		isHeld = false;
		connectedCount = 1;
	}

	public ContactConnected(int id) {
		init(id);
		targetHandling = null;
	}

	/**
	 * An Integer target marks an ESD as the handler. The String overload marks an agent, and the
	 * id-only overload leaves no handler.
	 */
	public ContactConnected(int id, Integer esdHandling) {
		init(id);
		targetHandling = esdHandling;
	}

	public ContactConnected(int id, String agtHandling) {
		init(id);
		targetHandling = agtHandling;
	}


	public int getContactId() {
		return contactId;
	}

	public void setContactId(int id) {
		contactId = id;
	}

	public long getTalkDuration() {
		return talkDuration;
	}

	/**
	 * The amount is added to the running total, not stored in place of it. Segments of 3000 and
	 * 2000 leave 5000.
	 */
	public void increaseTalkDuration(long talkDurationAdded) {
		talkDuration += talkDurationAdded;
	}

	public long getHoldDuration() {
		return holdDuration;
	}

	public void increaseHoldDuration(long holdDurationAdded) {
		holdDuration += holdDurationAdded;
	}

	public long getLastTimeTalked() {
		return lastTimeTalked;
	}

	public void setLastTimeTalked(long lastTimeTalked) {
		this.lastTimeTalked = lastTimeTalked;
	}

	public long getLastTimeHeld() {
		return lastTimeHeld;
	}

	public void setLastTimeHeld(long lastTimeHeld) {
		this.lastTimeHeld = lastTimeHeld;
	}

	public boolean getIsTalking() {
		return isTalking;
	}

	public void setIsTalking(boolean isTalking) {
		this.isTalking = isTalking;
	}

	public boolean getIsHeld() {
		return isHeld;
	}

	public void setIsHeld(boolean isHeld) {
		this.isHeld = isHeld;
	}
	
	/**
	 * This returns null when an agent or nobody handled the contact.
	 */
	public Integer getEsdHandling(){
		if(targetHandling instanceof Integer)
			return (Integer)targetHandling;
		else
			return null;
	}

	/**
	 * This returns null when an ESD or nobody handled the contact.
	 */
	public String getAgentHandling(){
		if(targetHandling instanceof String)
			return (String)targetHandling;
		else
			return null;
	}
	
	/**
	 * Nothing resets this count, so it only grows from its starting 1.
	 */
	public void incrementConnectedCount(){
		connectedCount++;
	}
	
	public int getConnectedCount(){
		return connectedCount;
	}
}
