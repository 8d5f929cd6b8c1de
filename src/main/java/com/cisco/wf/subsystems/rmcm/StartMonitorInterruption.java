/*
 * Application interruption for a start-monitor request, carrying the party to monitor and
 * optionally a resource id and extension, which the one-argument constructor leaves null.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.ApplicationInterruption;

public class StartMonitorInterruption extends ApplicationInterruption {
	
	private String rsrcId		= null;
	private String extn			= null;

    private String initialMonitoredParty = null;

	public StartMonitorInterruption(String rsrcId, String extn, String initialMonitoredParty){
		this.rsrcId = rsrcId;
		this.extn = extn;
		this.initialMonitoredParty = initialMonitoredParty;
	}
    
    public StartMonitorInterruption(String initialMonitoredParty){
		this.rsrcId = null;
		this.extn = null;
		this.initialMonitoredParty = initialMonitoredParty;
	}

	public String getRsrcId(){
		return rsrcId;
	}

	public String getInitialMonitoredParty(){
		return initialMonitoredParty;
	}
	public String getRsrcExtn(){
		return extn;
	}

	/**
	 * Two interruptions match when the other one's initialMonitoredParty equals this one; resource
	 * id and extension are ignored, so requests for the same party from different resources match.
	 */
	public boolean matches(ApplicationInterruption interruption){
		if (interruption instanceof StartMonitorInterruption){
			StartMonitorInterruption smi = (StartMonitorInterruption) interruption;
			if (smi.getInitialMonitoredParty().equals(this.initialMonitoredParty)){
				return true;
			}
		}
		return false;
	}

	public String toString(){
		return "StartMonitor Interruption, rsrc: "+rsrcId+", extn: "+extn+", InitialMonitoredParty: "+initialMonitoredParty;
	}

}
