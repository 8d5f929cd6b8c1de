/*
 * A type-87 resource-manager message asking a resource to place an outbound call to a dial number,
 * carrying the ICDCall and a time zone.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.ICDCall;

public class OutboundPlaceCallReqMsg extends RsrcMgrMsg
{
    private String dialNum;

    private ICDCall icdcall = null;

    /**
     * The three-argument constructor leaves this at 99999, so getTimeZone returns 99999 for
     * requests built without a time zone.
     */
    private int timeZone = 99999;

    public OutboundPlaceCallReqMsg(String rsrcId, String dialNum, ICDCall call, int timeZone)
    {
        super(87, rsrcId);
        this.dialNum = dialNum;
        this.icdcall = call;
        this.timeZone = timeZone;
    }

    public OutboundPlaceCallReqMsg(String rsrcId, String dialNum, ICDCall call)
    {
        super(87, rsrcId);
        this.dialNum = dialNum;
        this.icdcall = call;
    }

    public String getDialNum() { return this.dialNum; }

    public ICDCall getICDCall() { return this.icdcall; }
    
    public int getTimeZone() { return this.timeZone; }

	/**
	 * icdcall is appended through its string form, so a missing call prints as "null".
	 */
	public String getDescription()
	{
		return new StringBuilder("OutboundPlaceCallReqMsg (Rsrc: ").append(this.getRsrcID())
				.append(" dialNum: ").append(dialNum)
				.append(" icd call: ").append(this.icdcall)
				.append("timeZone: ").append(this.getTimeZone())
				.append(") ").toString();
	}
}
