/*
 * Phases of a transfer; endTheSession acts only in CONNECTING or CONNECTED.
 */
package com.cisco.wf.subsystems.callcontrol.transfer;

public enum TransferState {
	IDLE, CONNECTING, CONNECTED, DISCONNECTED
}
