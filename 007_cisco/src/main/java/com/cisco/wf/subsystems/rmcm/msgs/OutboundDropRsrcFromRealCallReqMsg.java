/*
 * A type-93 request message carrying a resource ID, call contact ID and realCallAtCad flag, plus a
 * second contact ID stored as fakeCallId. Of the three constructors, only the four-argument form
 * sets fakeCallId, and the two-argument form forces the flag to false. handleMsg has an empty
 * body, so the fields are consumed through the getters.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;

public class OutboundDropRsrcFromRealCallReqMsg extends RmCmMsg
{
	private CallContactID contactId;
    private String rsrcId = null;
    
    private boolean realCallAtCad = false;
    /**
     * Remains null unless the four-argument constructor supplied it, so getFakeCallId can return
     * null.
     */
    private CallContactID fakeCallId = null;
        
    public OutboundDropRsrcFromRealCallReqMsg(String rsrcId,
                                       CallContactID callContactId, boolean realCall)
    {
        super(93);
        this.rsrcId   = rsrcId;
        this.contactId= callContactId;
        this.realCallAtCad = realCall;
    }
    
    public OutboundDropRsrcFromRealCallReqMsg(String rsrcId,
            CallContactID callContactId, boolean realCall, CallContactID fakeCallId)
	{
		super(93);
		this.rsrcId   = rsrcId;
		this.contactId= callContactId;
		this.realCallAtCad = realCall;
		this.fakeCallId = fakeCallId;
	}
    
    public OutboundDropRsrcFromRealCallReqMsg(String rsrcId,
            CallContactID callContactId)
	{
		super(93);
		this.rsrcId   = rsrcId;
		this.contactId= callContactId;
	   	this.realCallAtCad = false;
	}
    
    public CallContactID getContactid() { return this.contactId; }
	
    public String getRsrcid() { return this.rsrcId; }
    
    public boolean getRealCallAtCad() { return this.realCallAtCad; }
    
    public CallContactID getFakeCallId() { return this.fakeCallId;}
    
    public void handleMsg() throws InvalidStateTransitionException
    {
    	;
    }
    
	/**
	 * fakeCallId is not included, so two messages differing only in that field print the same
	 * text.
	 */
	public String getDescription()
	{
		return new StringBuilder("OutboundDropRsrcFromRealCallReqMsg (Rsrc:").append(rsrcId).append(") ")
				.append(" callId: ").append(this.contactId)
				.append(" realCallAtCad: ").append(this.realCallAtCad).toString();
	}
	

}
