/*
 * Pairs each call-control outcome with a fixed integer code, which getValue returns unchanged.
 */
package com.cisco.wf.subsystems.outbound.sip;

/**
 * An enum of the CallControlStatusCode.
 * 
 */
public enum CallControlStatusCode {
	RINGING(180),
	SESSION_PROGRESS(183),
	OK(200),
	NOT_FOUND(404),
	TIMEOUT(408),
	BUSY(486),
	CANCELLED(487),
	DECLINE(603),
	/**
	 * Negative codes cannot collide with SIP response codes, which are all positive.
	 */
	GENERIC_ERROR(-1),
	UNKNOWN(-2),
	LOCAL_DISCONNECT(-3),
	REMOTE_DISCONNECT(-4),
	IN_PROGRESS(-5);
	
	private final int value;
	
	CallControlStatusCode( int value )
	{
	    this.value = value;
	}
	
	public int getValue( )
	{
	    return value;
	}
}
