/*
 * A type-94 request message that carries a resource ID, call contact ID and ICDCall for clearing a
 * call, plus a realCallAtCad flag and an optional response string. The three constructors set the
 * same core fields and differ only in the flag and the response. The boolean form sets the flag,
 * the String form sets baResponse and leaves the flag false, and the three-argument form leaves
 * both at their defaults. handleMsg has an empty body, so the message's content is read only
 * through its getters.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;

public class OutboundClearRealCallReqMsg extends RmCmMsg
{
	private CallContactID contactId;
    private String rsrcId = null;
    
    private boolean realCallAtCad = false;
    
    private ICDCall icdcall = null;
    
    /**
     * Stays null unless the message was built with the String constructor, so callers of
     * getBaResponse must allow for null.
     */
    private String baResponse = null;
        
    public OutboundClearRealCallReqMsg(String rsrcId,
                                       CallContactID callContactId, ICDCall icdcall, boolean realCall)
    {
        super(94);
        this.rsrcId   = rsrcId;
        this.contactId= callContactId;
        this.icdcall  = icdcall;
        this.realCallAtCad = realCall;
    }
    
    public OutboundClearRealCallReqMsg(String rsrcId,
            CallContactID callContactId, ICDCall icdcall)
	{
    	super(94);
		this.rsrcId   = rsrcId;
		this.contactId= callContactId;
		this.icdcall  = icdcall;
	   	this.realCallAtCad = false;
	}
    
    public OutboundClearRealCallReqMsg(String rsrcId,
                                       CallContactID callContactId, ICDCall icdcall, String response)
    {
        super(94);
        this.rsrcId   = rsrcId;
        this.contactId= callContactId;
        this.icdcall  = icdcall;
       	this.realCallAtCad = false;
       	this.baResponse = response;
    }
    
    public CallContactID getContactid() { return this.contactId; }

    public ICDCall getICDCall() { return this.icdcall; }
    
    public String getRsrcid() { return this.rsrcId; }
    
    public boolean getRealCallAtCad() { return this.realCallAtCad; }
    
    public void handleMsg() throws InvalidStateTransitionException
    {
    	;
    }
    
	/**
	 * Prints the resource, contact ID and flag only; icdcall and baResponse do not appear in the
	 * text.
	 */
	public String getDescription()
	{
		return new StringBuilder("OutboundClearRealCallReqMsg (Rsrc:").append(rsrcId).append(") ")
				.append(" callId: ").append(this.contactId)
				.append(" realCallAtCad: ").append(this.realCallAtCad).toString();
	}
	
	public String getBaResponse() {
	return baResponse;
	}
}
