/*
 * Holds string constants for outbound calls: result extension codes and a set of action or status
 * labels. Implementers of the interface inherit these names without qualification.
 */
package com.cisco.wf.subsystems.rmcm;

/**
 * 
 * This interface holds the constants used by the code relating to Outbound.
 */
public interface OutboundConstants {

    /* 
     * Result extension codes.
     */
	static final String REX_VOICE = "REX_VOICE";
	/**
	 * Each REX_ value equals its field name, unlike the labels below.
	 */
	static final String REX_ANS_MACHINE = "REX_ANS_MACHINE";
	static final String REX_FAX = "REX_FAX";
	static final String REX_INVALID = "REX_INVALID";
	
	/**
	 * These labels mix case, hyphens and spaces. SKIP_WRONG_NUMBER and SKIP_NOT_HOME hold a space
	 * where their names have an underscore.
	 */
	static final String ACCEPT = "Accept";
	static final String REJECT = "Reject";
	static final String REJECT_CLOSE = "Reject-Close";
	static final String SKIP = "Skip";
	static final String SKIP_NEXT = "SkipNext";
	static final String SKIP_WRONG_NUMBER = "SKIP WRONG_NUMBER";
	static final String SKIP_NOT_HOME = "SKIP NOT_HOME"; 
	static final String CALLBACK = "Callback";
	static final String CALLBACK_CLEAR = "Callback Cancel";
	static final String CALLBACK_PH_NUMBER = "P#";
	static final String SKIP_CLOSE = "Skip-Close";
	static final String RECLASSIFY ="Reclassify";
    static final String DO_NOT_CALL ="DO_NOT_CALL";
    static final String BUSY ="BUSY";
    static final String CANCEL_RESERVATION = "Cancel Reservation";
    static final String PENDING = "Pending";
    static final String CLOSED = "Closed";
}
