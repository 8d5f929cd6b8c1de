package com.cisco.wf.subsystems.rmcm;

/**
 * Defines the states for the <code>Resource</code>.
 */
public enum ResourceState {
	/**
	 * Codes run 1 to 10 and must stay unique, because getById returns the first match. The three
	 * TALKING_PENDING states share the text "Talking", so getRsrcState cannot tell them apart from
	 * TALKING.
	 */
	LOGOUT(1, "Logout"), NOTREADY(2, "Not Ready"), READY(3, "Ready"), TALKING(4, "Talking"), TALKING_PENDING_UNAVAILABLE_STATE(5, "Talking"), TALKING_PENDING_LOGOFF_STATE(6, "Talking"), TALKING_PENDING_WORK_STATE(7, "Talking"), WORK(8, "Work"), RESERVED(9, "Reserved"), LOGIN(10, "Login");

	private int stateCode;
	private String rsrcState;

	/**
	 * Makes a <code>ResourceState</code> with a flag which uniquely identifies the state.
	 * 
	 * @param stateCode
	 *            The code that represents this <code>Resource</code> state.
	 */
	private ResourceState(int stateCode, String rsrcState) {
		this.stateCode = stateCode;
		this.rsrcState = rsrcState;
	}

	/**
	 * Get the <code>Resource</code> state by its <code>stateCode</code>.
	 * 
	 * @return The <code>Resource</code> state.
	 */
	public static ResourceState getById(int id) {
		for (ResourceState state : ResourceState.values()) {
			if (state.stateCode == id) {
				return state;
			}
		}

		// An unknown code gives null, so callers must check for it.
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

	public enum ResourceBusySubState {
		CALL_ACTIVE("CallActive"), 
		CALL_HELD("CallHeld"), 
		WORK("Work"), 
		OUTBOUND_CALL_ACTIVE("OutboundCallActive"), 
		OUTBOUND_CALL_HELD("OutboundCallHeld"), 
		OUTBOUND_WORK("OutboundWork");

		private String resourceBusySubState;

		private ResourceBusySubState(String subState) {
			resourceBusySubState = subState;
		}

		/**
		 * This is used where advanced logging is enabled.
		 * 
		 * @return the string from enum variable.
		 */
		public String getResourceBusySubState() {
			return resourceBusySubState;
		}
	}
}
