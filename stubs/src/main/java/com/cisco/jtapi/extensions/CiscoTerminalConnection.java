/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package com.cisco.jtapi.extensions;

import javax.telephony.InvalidStateException;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.media.MediaTerminalConnection;

public interface CiscoTerminalConnection extends CallControlTerminalConnection, MediaTerminalConnection {
	void playTone(int tone, int direction) throws InvalidStateException;
	void startRecording(int type) throws InvalidStateException;
}
