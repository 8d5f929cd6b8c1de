/*
 * A mutable holder pairing a dialing-list config ID with a one-byte call result. The constructor
 * sets both, setters can replace them, and neither value is validated.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

public class OutboundIVRDialingListData
{
	private int dlcID;
	private byte callResult;
   
    public OutboundIVRDialingListData(int dlcID, byte callResult)
    {
    	this.callResult = -1;
    	this.dlcID = dlcID;
    	this.callResult = callResult;
    }

	public int getDlcID() {
		return dlcID;
	}

	public void setDlcID(int dlcID) {
		this.dlcID = dlcID;
	}

	public byte getCallResult() {
		return callResult;
	}

	public void setCallResult(byte callResult) {
		this.callResult = callResult;
	}
	
}
