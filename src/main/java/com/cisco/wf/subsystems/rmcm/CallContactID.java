/*
 * Stores a call ID in both integer and string form, taken from a CiscoCallID, from a Call.CallId's
 * local sequential number, or from values given directly. intValue and toString throw when their
 * part is missing, while toTraceString prints whatever parts are present.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.jasmin.Call;
import com.cisco.jtapi.extensions.CiscoCallID;

/**
 *  Abstraction to store an ICD Call ID. Supports both CiscoCallID and Call.CallId
 *  specific calls ID's.
 */
public class CallContactID {
	private String callIDStr = null;
	private Integer callIDInt = null;

	public CallContactID(Object callID) {
		if (callID == null) {
			throw new NullPointerException("CallContactID: callID = null");
		}
		// Any other ID type is rejected, so every object built here has both parts set.
		if (callID instanceof CiscoCallID) {
			callIDInt = ((CiscoCallID)callID).intValue();
		} else if (callID instanceof Call.CallId) {
			callIDInt = ((Call.CallId)callID).getLocalSequentialNumber();
		} else {
			throw new IllegalArgumentException("CallContactID: Invalid classtype: " + callID.getClass().toString());
		}
		callIDStr = callID.toString();
	}

	/**
	 * Either argument may be null; the matching accessor then throws.
	 */
	public CallContactID(Integer intCallID, String strCallID) {
		this.callIDInt = intCallID;
		this.callIDStr = strCallID;
	}

	public int intValue() {
		if (callIDInt == null) {
			throw new NullPointerException("CallContactID: callID = null");
		}
		return callIDInt.intValue();
	}

	public String toString() {
		if (callIDStr == null) {
			throw new NullPointerException("CallContactID: String = null");
		}
		return new String(callIDStr);
	}

	/**
	 * Joins the parts present as string, slash, integer, and omits a missing part instead of
	 * throwing.
	 */
	public String toTraceString() {
		StringBuffer buf = new StringBuffer("");
		if (callIDStr != null)
			buf.append(callIDStr);
		if (callIDInt != null)
			buf.append('/').append(callIDInt);
		return buf.toString();
	}
}
