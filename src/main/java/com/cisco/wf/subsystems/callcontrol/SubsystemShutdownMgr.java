/*
 * Holds one eagerly created shared instance that passes a shutdown request on to the call control
 * subsystem given to init; before init, setShutdown does nothing.
 */
package com.cisco.wf.subsystems.callcontrol;

public class SubsystemShutdownMgr {

	private static SubsystemShutdownMgr sInstance = new SubsystemShutdownMgr();
	private SubsystemCallControl subsystem = null;
	
	private SubsystemShutdownMgr() {
	}
	
	public static synchronized SubsystemShutdownMgr getInstance() {
		return sInstance;
	}
	
	public void init(SubsystemCallControl aSubsystem) {
		this.subsystem = aSubsystem;
	}

	public void setShutdown() {
		if (subsystem != null) {
			(this.subsystem).setProviderShutdown();
		}
	}
}
