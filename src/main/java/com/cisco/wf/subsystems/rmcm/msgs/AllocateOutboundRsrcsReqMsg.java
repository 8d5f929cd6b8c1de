/*
 * Batch form of the single outbound allocation request under code 83, holding arrays of resource
 * ids, dialing list configurations, calls, phone numbers and time zones. The constructor stores
 * the caller's arrays as passed, without copying or checking their lengths, so later changes to
 * those arrays show through the getters.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.wf.subsystems.rmcm.ICDCall;

public class AllocateOutboundRsrcsReqMsg extends OutboundRsrcsMsg {

	private String[]			rsrcIDs;
	private DialingListConfig[]	dlcs;
	private ICDCall[]			icdCalls;
    private String[]            phoneNumbers;
    private int[]               timeZones;

    public AllocateOutboundRsrcsReqMsg(String[] rsrcIDs, DialingListConfig[] dlcs, ICDCall[] icdCalls,
            String[] phoneNumbers, int[] timeZones) {
		super(83);
		this.rsrcIDs          = rsrcIDs;
		this.dlcs             = dlcs;
		this.icdCalls         = icdCalls;
        this.phoneNumbers     = phoneNumbers;
        this.timeZones        = timeZones;
	}

	public String[] getRsrcsIDs() {
		return this.rsrcIDs;
	}

	public DialingListConfig[] getDialingListConfigs() {
		return this.dlcs;
	}

	public ICDCall[] getICDCalls() {
		return this.icdCalls;
	}

	/*
	 * Returns a human readable description of the message
	 */
	public String getDescription() {
        // Arrays concatenate through their default toString, so this text shows array identities
        // rather than elements, and phone numbers and time zones are left out.
        return "AllocateOutboundRsrcsReqMsg - (rsrcIDs: " + rsrcIDs +
            "array of DialingListConfig: " + dlcs +
            "array of icdCalls: " + icdCalls +
            ")";
	}

    public String[] getPhoneNumbers() {
        return phoneNumbers;
    }

    public int[] getTimeZones() {
        return timeZones;
    }

}
