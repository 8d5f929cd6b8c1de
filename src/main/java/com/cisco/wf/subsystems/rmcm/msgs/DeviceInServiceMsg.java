/*
 * A type-7 resource-manager message marking a resource's device as in service, with a reason code
 * that stays 0 when the one-argument constructor is used.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

public class DeviceInServiceMsg extends RsrcMgrMsg
{
	private int reason=0;

	public DeviceInServiceMsg(String resId)
	{
		super(7, resId);
	}

    public DeviceInServiceMsg(String resId, int reasonCode)
    {
        super(7, resId);
        this.reason = reasonCode;
    }

    public String getDescription()
	{
		return "DeviceInServiceMsg (Rsrc:" + rsrcID + ")";
	}

    public int getReasonCode() { return reason;}
}
