/*
 * Carries a stopped monitor session as an application interruption, holding a resource id,
 * extension, initially monitored party and numeric cause; matches pairs two such interruptions by
 * their initially monitored party alone.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.ApplicationInterruption;

public class StopMonitorInterruption extends ApplicationInterruption {

	private String rsrcId = null;
	private String extn = null;
	private String initialMonitoredParty = null;
	private int cause;

	public StopMonitorInterruption(String rsrcId, String extn,
			String initialMonitoredParty, int cause) {
		this.rsrcId = rsrcId;
		this.extn = extn;
		this.initialMonitoredParty = initialMonitoredParty;
		this.cause = cause;
	}

	/**
	 * Only the party is known here, so the resource and extension stay null and the cause is fixed
	 * at 3.
	 */
	public StopMonitorInterruption(String initialMonitoredParty) {
		this.rsrcId = null;
		this.extn = null;
		this.initialMonitoredParty = initialMonitoredParty;
		this.cause = 3;
	}

	public String getRsrcId() {
		return rsrcId;
	}

	public String getRsrcExtn() {
		return extn;
	}

	public String getInitialMonitoredParty() {
		return initialMonitoredParty;
	}

	public int getICDCause() {
		return this.cause;
	}

	/**
	 * Resource, extension and cause are ignored, and any other interruption type never matches.
	 */
	public boolean matches(ApplicationInterruption interruption) {
		if (interruption instanceof StopMonitorInterruption) {
			StopMonitorInterruption smi = (StopMonitorInterruption) interruption;
			if (smi.getInitialMonitoredParty().equals(
					this.initialMonitoredParty)) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		// The cause is left out of this text.
		return "StopMonitor Interruption, rsrc: " + this.rsrcId + ", extn: "
				+ this.extn + ", InitialMonitoredParty: "
				+ this.initialMonitoredParty;
	}

}
