package com.cisco.wf.reporting;

import com.cisco.wf.subsystems.events.RsrcStateChangedEvent;
import com.cisco.wf.subsystems.rmcm.CallType;

import java.util.Vector;

/**
 * Used as a data structure which holds onto the event-related resource state for data passing
 */
public class ResourceStateParams {

	/**
	 * Values are captured once at construction; later changes to the event or stats object are not
	 * reflected.
	 */
	private int oldStateReasonCode;
	private int newState;
	private Vector esds;
	/**
	 * The initializer is always overwritten by the constructor with whatever the event returns.
	 */
	private CallType resourceStateChangeCauseCallType = CallType.CALLTYPE_INVALID;
	private long currentTime;
	
	/**
	 * Constructor used to parse the Rsrc State Changed event for data
	 * @param currentTime the current time
	 * @param rEvent Event object containing Rsrc State Changed Data
	 * @param rIAQStats Resource IAQ Statistics
	 */
	public ResourceStateParams(long currentTime, RsrcStateChangedEvent rEvent, ResourceIAQStats rIAQStats) {
		// Reads the reason code rIAQStats holds as current when the constructor runs.
		this.oldStateReasonCode = rIAQStats.getRsrcCurrentStateReasonCode();
		this.newState = rEvent.getState();
		// Stores whatever getEsdList returns; no copy is made here.
		this.esds = rIAQStats.getEsdList();
		this.resourceStateChangeCauseCallType = rEvent.getAgentStateChangeCauseCallType();
		this.currentTime = currentTime;
	}
	
	
	/**
	 * @return ReasonCode of the last resource state change
	 */
	public int getOldStateReasonCode() {
		return oldStateReasonCode;
	}
	
	/**
	 * @return the new resource state
	 */
	public int getNewState() {
		return newState;
	}

	/**
	 * @return the esds associated with the new resource state
	 */
	public Vector getEsds() {
		return esds;
	}

	/**
	 * @return the callType that resulted in the change in resource state change
	 */
	public CallType getResourceStateChangeCauseCallType() {
		return this.resourceStateChangeCauseCallType;
	}


	/**
	 * @return the Current Time 
	 */
	public long getCurrentTime() {
		return this.currentTime;
	}
	
	
}
