package com.cisco.wf.subsystems.rmcm;

/**
 * Defines the states for the <code>Resource</code>.
 */
public enum ResourceStateHrdm {
	/**
	 * These codes differ from ResourceState: LOGIN is 1 here but 10 there, and LOGOUT is 7 here
	 * but 1 there. A code from one enum must not be looked up in the other.
	 */
	LOGIN(1,"Login"),NOTREADY(2,"Not Ready"),READY(3,"Ready"),RESERVED(4,"Reserved"),TALKING(5,"Talking"),WORK(6,"Work"),LOGOUT(7,  "Logout");
	
	private int stateCode;
	private String rsrcState;

	private ResourceStateHrdm(int stateCode, String rsrcState) {
		this.stateCode = stateCode;
		this.rsrcState = rsrcState;
	}

	/**
	 * Get the <code>Resource</code> state by its <code>stateCode</code>.
	 * 
	 * @return The <code>Resource</code> state.
	 */
	public static ResourceStateHrdm getById(int id) {
		for (ResourceStateHrdm state : ResourceStateHrdm.values()) {
			if (state.stateCode == id) {
				return state;
			}
		}

		// An unknown code gives null.
		return null;
	}

	/**
	 * This is used in the tracing methods where advanced logging is enabled.
	 * 
	 * @return the string representation of the agent state.
	 */
	public String getRsrcState() {
		return rsrcState;
	}
}
