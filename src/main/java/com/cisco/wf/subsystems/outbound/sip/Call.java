package com.cisco.wf.subsystems.outbound.sip;

/**
 * The basic <code>Call</code> interface.
 * 
 */
public interface Call {
	/**
	 * Sets the <code>CallListener</code>.
	 * 
	 * @param callListener The CallListener to set.
	 */
	public void setCallListener(CallListener callListener);

	/**
	 * Places a call to the specified destination.
	 * @param ipDest String representing a destination IP address to use
	 * @param dialog
	 */
	public void placeCall(String ipDest, String dialog);

	/**
	 * Disconnects the <code>Call</code> 
	 */
	public void disconnect();

	/**
	 * Transfers the current Call to the provided destination.
	 * @param to the destination of the new Call.
	 */
	public void transfer(String to);

	/**
	 * Returns the call id.
	 * @return
	 */
	public String getCallId();

	/**
	 * Returns the CPA status flag of the call.
	 * @return
	 */
	public boolean getCPAStatus();
}
