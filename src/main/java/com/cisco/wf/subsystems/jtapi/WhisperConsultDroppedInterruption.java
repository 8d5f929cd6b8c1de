package com.cisco.wf.subsystems.jtapi;

import com.cisco.app.ApplicationInterruption;

public class WhisperConsultDroppedInterruption extends ApplicationInterruption {

	/**
	 * Never matches any interruption, including another of this type.
	 */
	public boolean matches(ApplicationInterruption interruption) {
		// This signal indicates that the current consult call has been dropped by the user.
		return false;
	}

	@Override
	public String toString() {
		return "Whisper Consult Dropped Interruption";
	}
}
