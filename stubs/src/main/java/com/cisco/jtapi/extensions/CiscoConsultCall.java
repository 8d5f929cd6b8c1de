/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package com.cisco.jtapi.extensions;

import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlTerminalConnection;

public interface CiscoConsultCall extends CiscoCall {
	Connection[] consultWithoutMedia(CallControlTerminalConnection termconn, String address) throws InvalidStateException, InvalidPartyException, InvalidArgumentException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException;
	TerminalConnection getConsultingTerminalConnection();
}
