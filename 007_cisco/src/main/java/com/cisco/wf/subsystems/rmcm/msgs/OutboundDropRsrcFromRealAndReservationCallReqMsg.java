/*
 * A type-95 request message naming a resource and a call contact ID, with a realCallAtCad flag
 * that the two-argument constructor forces to false. It holds no call object or response.
 * handleMsg has an empty body, so its content reaches a consumer only through the getters.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;

public class OutboundDropRsrcFromRealAndReservationCallReqMsg extends RmCmMsg
{
	private CallContactID contactId;
    private String rsrcId = null;    
    private boolean realCallAtCad = false;        
       
    public OutboundDropRsrcFromRealAndReservationCallReqMsg(String rsrcId,
                                       CallContactID callContactId, boolean realCall)
    {
        super(95);
        this.rsrcId   = rsrcId;
        this.contactId= callContactId;
        this.realCallAtCad = realCall;
    }
    
    public OutboundDropRsrcFromRealAndReservationCallReqMsg(String rsrcId,
                                       CallContactID callContactId)
    {
        super(95);
        this.rsrcId   = rsrcId;
        this.contactId= callContactId;
       	this.realCallAtCad = false;
    }
    
    public CallContactID getContactid() { return this.contactId; }
	
    public String getRsrcid() { return this.rsrcId; }
    
    public boolean getRealCallAtCad() { return this.realCallAtCad; }
    
    public void handleMsg() throws InvalidStateTransitionException
    {
    	;
    }
    
	/**
	 * Uses the same format as the other drop and clear messages here: resource, contact ID and
	 * flag.
	 */
	public String getDescription()
	{
		return new StringBuilder("OutboundDropRsrcFromRealAndReservationCallReqMsg (Rsrc:").append(rsrcId).append(") ")
				.append(" callId: ").append(this.contactId)
				.append(" realCallAtCad: ").append(this.realCallAtCad).toString();
	}
	
	
}
