/*
 * Tracks the internal state of one preview-campaign contact: the wrapped OutboundContactInfo, the
 * ICD call, a worker thread, an agent reservation timer thread, a CSQ id, a BA response string
 * with its DLC id, and flags for customer connection, failure and reclassification.
 * getDialingListConfig, getUnformattedPhoneNumber, getPhoneNumber, isCallback and toString
 * delegate to the wrapped contact info, so they need it to be non-null. The no-arg constructor
 * leaves it null until setOutboundContactInfo is called. The connected, failure and reclassified
 * flags can only be turned on, while the invalid and DNC flags take an explicit boolean.
 */
package com.cisco.wf.subsystems.outbound;

import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.wf.subsystems.rmcm.ICDCall;

/**
 * Represents internal information (internal to the outbound sub system) used to
 * keep track of Preview campaigns
 */

class InternalPreviewOBContactInfo {
	private OutboundContactInfo obContactInfo;
	private ICDCall call;
	private Thread thread;
	private AgentReservationTimerThread agtReservationThread;
	private int csqID;
	private String baResponse;
	/**
	 * -1 means no DLC id came with the BA response; only the two-argument setBAResponse changes
	 * it.
	 */
	private int baRespDlcID;
	private boolean isConnectedToCustomer;
	private boolean isFailure;
	private boolean isReclassified;
	private boolean isReclassifiedInvalid;
	private boolean isReclassifiedDNC;

	public InternalPreviewOBContactInfo() {
		this.obContactInfo = null;
		this.call = null;
		this.thread = null;
		this.agtReservationThread = null;
		this.csqID = 0;
		this.baResponse = null;
		this.baRespDlcID = -1;
		this.isConnectedToCustomer = false;
		this.isFailure = false;
		this.isReclassified = false;
		this.isReclassifiedInvalid = false;
		this.isReclassifiedDNC = false;

	}

	/**
	 * The call always starts null here and is attached later through setICDCall.
	 */
	public InternalPreviewOBContactInfo(OutboundContactInfo obContactInfo,
			Thread thread, AgentReservationTimerThread resvThread, int csqID) {
		this.obContactInfo = obContactInfo;
		this.thread = thread;
		this.agtReservationThread = resvThread;
		this.csqID = csqID;
		this.call = null;
		this.baResponse = null;
		this.baRespDlcID = -1;
		this.isConnectedToCustomer = false;
		this.isFailure = false;
		this.isReclassified = false;
		this.isReclassifiedInvalid = false;
		this.isReclassifiedDNC = false;
	}

	/**
	 * Delegates to the wrapped contact info and throws NullPointerException while it is null.
	 */
	public DialingListConfig getDialingListConfig() {
		return this.obContactInfo.getDialingListConfig();
	}

	public String getUnformattedPhoneNumber() {
		return this.obContactInfo.getUnformattedPhoneNumber();
	}

	public OutboundContactInfo getOutboundContactInfo() {
		return this.obContactInfo;
	}

	public void setOutboundContactInfo(OutboundContactInfo obContactInfo) {
		this.obContactInfo = obContactInfo;
	}

	public ICDCall getICDCall() {
		return this.call;
	}

	public void setICDCall(ICDCall call) {
		// Logs the new call id, or "null" when the call is being cleared, at Dialer DEBUG level
		// before storing it.
		if (Dialer.obLog.isEnabled(Dialer.DEBUG)) {
			if (call != null)
				Dialer.obLog.debug("internalOBInfo:setICDCall()"
						+ call.getCallId());
			else
				Dialer.obLog.debug("internalOBInfo:setICDCall() null");
		}
		this.call = call;
	}

	public Thread getThread() {
		return this.thread;
	}

	public void setThread(Thread thread) {
		this.thread = thread;
	}

	public AgentReservationTimerThread getReservationThread() {
		return this.agtReservationThread;
	}

	public void setReservationThread(AgentReservationTimerThread resvThread) {
		this.agtReservationThread = resvThread;
	}

	public String getPhoneNumber() {
		return this.obContactInfo.getPhoneNumber();
	}

	public boolean isCallback() {
		return this.obContactInfo.isCallback();
	}

	public int getCsqID() {
		return this.csqID;
	}

	public void setCsqID(int csqID) {
		this.csqID = csqID;
	}

	public String getBAResponse() {
		return this.baResponse;
	}

	public int getBARespDlcID() {
		return this.baRespDlcID;
	}

	/**
	 * Keeps whatever DLC id was stored earlier, so a response set this way can carry a stale id.
	 */
	public void setBAResponse(String baResponse) {
		this.baResponse = baResponse;
	}

	public void setBAResponse(String baResponse, int baRespDlcID) {
		this.baResponse = baResponse;
		this.baRespDlcID = baRespDlcID;
	}

	/**
	 * One-way: no method clears this flag once it is set.
	 */
	public void setConnectedToCustomer() {
		this.isConnectedToCustomer = true;
	}

	public boolean isConnectedToCustomer() {
		return this.isConnectedToCustomer;
	}

	public void setReclassified() {
		this.isReclassified = true;
	}

	public boolean isReclassified() {
		return this.isReclassified;
	}

	public boolean isReclassifiedInvalid() {
		return this.isReclassifiedInvalid;
	}

	public void setReclassifiedInvalid(boolean flag) {
		this.isReclassifiedInvalid = flag;
	}

	public void setReclassifiedDNC(boolean flag) {
		this.isReclassifiedDNC = flag;
	}

	public boolean isReclassifiedDNC() {
		return this.isReclassifiedDNC;
	}

	public void setIsFailure() {
		this.isFailure = true;
	}

	public boolean isFailure() {
		return this.isFailure;
	}

	@Override
	public String toString() {
		// Reads isCallback from the wrapped contact info, so it fails while that is null.
		return "InternalOBContactInfo - call:" + this.call + ", thread:"
				+ this.thread + ", isCallback:"
				+ this.obContactInfo.isCallback() + ", csqID:" + this.csqID;
	}
}
