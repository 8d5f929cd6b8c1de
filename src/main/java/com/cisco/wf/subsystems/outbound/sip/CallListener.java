package com.cisco.wf.subsystems.outbound.sip;

/**
 * A listener interface for <code>Call</code> events.
 * 
 */
public interface CallListener {
	/**
	 * Invoked when the call is ringing.
	 * @param call Reference to the call that is currently ringing.
	 */
	public void onRinging(Call call);

	/**
	 * Notify the listener that a connection has been completed.
	 * @param call The call that has completed its connection.
	 */
	public void onConnectionCompleted(Call call);

	/**
	 * Notify the listener that a connection to a call partner could not be established.
	 * @param call The call that did not get connected.
	 * @param statusCode The status code during connection estabilishment
	 */
	public void onConnectionFailed(Call call, CallControlStatusCode statusCode);

	/**
	 * Notify the listener that a pervisously connected <code>Call</code> has been disconnected.
	 * @param call The call that is being disconnected.
	 * @param statusCode The status code for which the call was disconnected.
	 */
	public void onDisconnected(Call call, CallControlStatusCode statusCode);

	/**
	 * Notify the listener that CPA status of the call is received.
	 * @param call The call that its status is received.
	 * @param cpaStatus CPA status of the call.
	 */
	 public void onCPAStatus(Call call, CPAStatus cpaStatus);

	 /**
	 * Notify the listener that a transfer was initiated, could succeed or not.
	 * @param call The call that is initiating the transfer.
	 * @param statusCode The status code after the transfer initiation.
	 */
	public void onTransferResult(Call call, CallControlStatusCode statusCode);
}
