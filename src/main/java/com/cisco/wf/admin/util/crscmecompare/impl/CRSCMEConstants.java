/*
 * Holds shared constants for the Unified CCX and Unified CME comparison: an identifier string and
 * the messages that say how a trigger's pool, DN or directory number differs or is missing on the
 * Unified CME.
 */
package com.cisco.wf.admin.util.crscmecompare.impl;

public interface CRSCMEConstants {

	public static final String CME = "cme";
	public static final String INVALID_POOL = "The Voice Register Pool associated with the trigger is different between Cisco Unified CCX and Unified CME";
	public static final String NO_SUCH_POOL = "The Voice Register Pool associated with this trigger does not exist on the Unified CME";
	public static final String NO_TRIGGER_ON_CME = "The trigger does not exist on the Unified CME";
	public static final String INVALID_DN = "The DN associated with the trigger is different between the Cisco Unified CCX and the Unified CME";
	public static final String INVALID_DIRECTORY_NUMBER = "The directory number for the trigger is different between Cisco Unified CCX and Unified CME";
}
