/*
 * Carries two Rmon states, the previous and the new one; toString prints both through
 * getRmonStateStr, so both must be non-null.
 */
package com.cisco.wf.subsystems.rmcm;

public class RmonInvStateException extends Throwable {
	private RmonStateId m_oldState;
	private RmonStateId m_newState;
	
	@SuppressWarnings("unused")
	private RmonInvStateException() {}
	public RmonInvStateException(RmonStateId old, RmonStateId nw) {
		m_oldState = old;
		m_newState = nw;
	}
	public String toString() {
		return new String("Previous state: " + m_oldState.getRmonStateStr() + " / "
								+ "new state: " + m_newState.getRmonStateStr());
	}

}
