/*
 * Message keys passed as the mnemonic argument to Logger and StackLogger log calls; the DS_STACK
 * keys tag stack events by severity.
 */
package com.cisco.wf.subsystems.outbound.sip.impl.log;

public interface Mnemonics {

	String DS_STACK_FATAL = "DS_STACK_FATAL";
	String DS_STACK_ERROR = "DS_STACK_ERROR";
	String DS_STACK_WARN = "DS_STACK_WARN";
	String DS_STACK_INFO = "DS_STACK_INFO";

	String GATEWAY_INITIALIZATION_ERROR = "GATEWAY_INITIALIZATION_ERROR";
	String SIP_STACK_ERROR = "SIP_STACK_ERROR";
	String UNEXPECTED_CALLBACK_ERROR = "UNEXPECTED_CALLBACK_ERROR";
	/**
	 * This key has the same string as SIP_STACK_ERROR, so services receive identical mnemonics for
	 * both.
	 */
	String LISTENER_NOTIFICATION_ERROR = "SIP_STACK_ERROR";

}
