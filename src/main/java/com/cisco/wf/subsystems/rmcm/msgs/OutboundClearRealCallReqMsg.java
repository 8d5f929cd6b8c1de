/*
 * Request message of type MSG_OUTBOUND_CLEAR_REALCALL_REQ (94) that carries a resource ID, a call
 * contact ID and an ICDCall. It also carries a flag and an optional response string, and its
 * getters expose all five values. The three constructors differ only in how they set the flag and
 * the response string.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;

public class OutboundClearRealCallReqMsg extends RmCmMsg 
{
    private CallContactID contactId;
    private String rsrcId = null;
    private ICDCall icdcall = null;
    private boolean realCallAtCad = false;
    private String baResponse = null;
    
    /**
     * Only constructor that lets the caller set realCallAtCad. baResponse stays at its null
     * initializer.
     */
    public OutboundClearRealCallReqMsg(String rsrcId, CallContactID callContactID, ICDCall icdcall, boolean realCallFlag) {
        super(RsrcMgrMsgConsts.MSG_OUTBOUND_CLEAR_REALCALL_REQ);
        this.rsrcId = rsrcId;
        this.contactId = callContactID;
        this.icdcall = icdcall;
        this.realCallAtCad = realCallFlag;
    }
    
    // by default, not a call come from CAD, so "realCallAtCad" is set to false;
    public OutboundClearRealCallReqMsg(String rsrcId, CallContactID callContactID, ICDCall call) {
        super(RsrcMgrMsgConsts.MSG_OUTBOUND_CLEAR_REALCALL_REQ);
        this.rsrcId = rsrcId;
        this.contactId = callContactID;
        this.icdcall = call;
        this.realCallAtCad = false;
    }
    
    /**
     * Only constructor that sets baResponse. The flag is forced to false, as in the three-argument
     * form.
     */
    public OutboundClearRealCallReqMsg(String rsrcId, CallContactID callContactId, ICDCall call, String baResponse)
    {
        super(RsrcMgrMsgConsts.MSG_OUTBOUND_CLEAR_REALCALL_REQ);
        this.rsrcId = rsrcId;
        this.contactId = callContactId;
        this.icdcall = call;
        this.realCallAtCad = false;
        this.baResponse = baResponse;
    }
    
    public CallContactID getContactid() {
        return contactId;
    }
    public ICDCall getICDCall(){     
        return icdcall;
    }
    public String getRsrcid() {
        return rsrcId;
    }
    public boolean getRealCallAtCad(){
        return this.realCallAtCad;
    }

	public void handleMsg() throws InvalidStateTransitionException 
    {
    
    }

    /**
     * The ICD call and baResponse are left out of the text, so two requests that differ only in
     * those print the same.
     */
    public String getDescription() 
    {
        return "OutboundClearRealCallReqMsg (Rsrc:" + rsrcId + ") " + " callId: " + contactId + " realCallAtCad: "
                + realCallAtCad;
    }
    
    /**
     * Returns null unless the message came from the constructor that takes a response string.
     */
    public String getBaResponse()
    {
        return baResponse; 
    }
}
