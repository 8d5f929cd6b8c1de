/*
 * Stand-in for the vendor JTAPI library: the event carrying the SRTP key of a call's RTP input
 * stream (sent only when the terminal's filter enables RTP key events).
 */
package com.cisco.jtapi;

import com.cisco.jtapi.extensions.CiscoMediaEncryptionKeyInfo;
import com.cisco.jtapi.extensions.CiscoTermEv;
import javax.telephony.Terminal;

public class CiscoRTPInputKeyEvImpl implements CiscoTermEv {

	public static final int ID = 0x4000A014;

	private final Terminal terminal;
	private final CiscoMediaEncryptionKeyInfo keyInfo;

	public CiscoRTPInputKeyEvImpl(Terminal terminal, CiscoMediaEncryptionKeyInfo keyInfo) {
		this.terminal = terminal;
		this.keyInfo = keyInfo;
	}

	public CiscoMediaEncryptionKeyInfo getCiscoMediaEncryptionKeyInfo() {
		return keyInfo;
	}

	public Terminal getTerminal() {
		return terminal;
	}

	public int getID() {
		return ID;
	}

	public int getCause() {
		return 100;
	}

	public int getMetaCode() {
		return 0x88;
	}

	public Object getSource() {
		return terminal;
	}
}
