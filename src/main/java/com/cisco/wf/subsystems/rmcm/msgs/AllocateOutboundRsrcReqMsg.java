/*
 * Request to allocate one resource for an outbound call, naming the resource id, the dialing list
 * configuration, the call, a placeholder call id, the number to dial and its time zone. Phone
 * number and time zone stay writable after construction, unlike the other fields, and
 * getDescription joins every field into one line.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.ICDCall;

public class AllocateOutboundRsrcReqMsg extends OutboundRsrcsMsg {

	private DialingListConfig	dlc;
	private ICDCall				icdCall;
	private CallContactID	    fakeCallID;
	private String				phoneNumber;
    private int                 timeZone;

    /**
     * rsrcID is an inherited field assigned directly here; the superclass constructor receives
     * only the code 85.
     */
    public AllocateOutboundRsrcReqMsg(String rsrcID, DialingListConfig dlc, ICDCall icdCall, CallContactID fakeCall,
			String phoneNumber, int timeZone) {
		super(85);
		this.rsrcID         = rsrcID;
		this.dlc            = dlc;
		this.icdCall 	    = icdCall;
        this.fakeCallID 	= fakeCall;
        this.phoneNumber    = phoneNumber;
        this.timeZone       = timeZone;
	}

	public DialingListConfig getDialingListConfig() {
		return this.dlc;
	}

	public ICDCall getICDCall() {
		return this.icdCall;
	}

	public CallContactID getFakeCall() {
		return this.fakeCallID;
	}

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public int getTimeZone() {
        return this.timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

	/*
	 * Returns a human readable description of the message
	 */
	public String getDescription() {
        // Calls toString on dlc directly, so a null configuration throws here, while the other
        // fields concatenate as "null".
        return "AllocateOutboundRsrcReqMsg (RsrcId: " + this.rsrcID +
            " DialingListConfig: " + this.dlc.toString() +
            " icdCall: " + this.icdCall +
            " fakeCallID: " + this.fakeCallID +
            " phoneNumber: " + this.phoneNumber +
            " timeZone: " + this.timeZone +
            ")";
	}
}
