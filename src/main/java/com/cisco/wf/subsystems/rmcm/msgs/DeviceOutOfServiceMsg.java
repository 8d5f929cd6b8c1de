/*
 * A type-8 message marking a resource's device as out of service. The one-argument constructor
 * delegates with reason 0, and both constructors keep the raw code plus an ADReasonCode built from
 * it, which is used for the description text.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

public class DeviceOutOfServiceMsg extends RsrcMgrMsg
{
	int ReasonCode;
	ADReasonCode rcObject;
	
	public DeviceOutOfServiceMsg(String resId)
	{
		this(resId, 0);
	}

	public DeviceOutOfServiceMsg(String resId, int reason)
	{
		super(8, resId);
		this.ReasonCode = reason;
		this.rcObject = new ADReasonCode(reason);
	}

	public String getDescription()
	{
		return "DeviceOutOfServiceMsg (Rsrc:" + rsrcID 
            + ",Reason:" + rcObject + ")";
	}

    public int getReasonCode(){ return ReasonCode;}

}
