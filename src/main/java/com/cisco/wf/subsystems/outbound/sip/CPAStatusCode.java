package com.cisco.wf.subsystems.outbound.sip;

/**
 * Helper file to handle the CPA status codes
 * 
 */
public enum CPAStatusCode {

	/**
	 * ordinal() and values() follow this order, so reordering the constants changes them.
	 */
	Disabled,
	FaxModemTone,
	AnsweringMachine,
	AnsweringMachineTerminationTone,
	LiveHumanSpeech,
	LowVolume,
	SitIC,
	SitNC,
	SitVC,
	SitRO,
	SitMT

}
