/*
 * Enumerates call types: CALLTYPE_INVALID and ICD.
 */
package com.cisco.wf.subsystems.rmcm;

public enum CallType {
	CALLTYPE_INVALID,
	ICD;
}
