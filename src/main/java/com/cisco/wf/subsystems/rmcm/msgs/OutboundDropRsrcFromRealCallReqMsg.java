/*
 * Request message of type MSG_OUTBOUND_DROP_REALCALL_REQ (93) that carries a resource ID, a call
 * contact ID, the realCallAtCad flag and an optional second contact ID. All four are exposed
 * through getters. Three constructors choose which of these are set.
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
     * Stays null unless the four-argument constructor supplied it.
     */
    private CallContactID fakeCallId = null;
    
    public OutboundDropRsrcFromRealCallReqMsg(String rsrcId, CallContactID callContactID, boolean realCallFlag) 
    {
        super(RsrcMgrMsgConsts.MSG_OUTBOUND_DROP_REALCALL_REQ);
        this.rsrcId = rsrcId;
        this.contactId = callContactID;
        this.realCallAtCad = realCallFlag;
    }
    
    /**
     * Only constructor that sets fakeCallId. Both other constructors leave it null, so readers of
     * getFakeCallId must handle null.
     */
    public OutboundDropRsrcFromRealCallReqMsg(String rsrcId, CallContactID callContactID, boolean realCallFlag, CallContactID fakeCallId) 
    {
        super(RsrcMgrMsgConsts.MSG_OUTBOUND_DROP_REALCALL_REQ);
        this.rsrcId = rsrcId;
        this.contactId = callContactID;
        this.realCallAtCad = realCallFlag;
        this.fakeCallId = fakeCallId;
    }
    
    // by default, not a call come from CAD, so "realCallAtCad" is set to false;
    public OutboundDropRsrcFromRealCallReqMsg(String rsrcId, CallContactID callContactID) 
    {
        super(RsrcMgrMsgConsts.MSG_OUTBOUND_DROP_REALCALL_REQ);
        this.rsrcId = rsrcId;
        this.contactId = callContactID;
        this.realCallAtCad = false;
    }
    
    public CallContactID getContactid() 
    {
        return contactId;
    }
    public String getRsrcid() 
    {
        return rsrcId;
    }
    public boolean getRealCallAtCad()
    {
        return this.realCallAtCad;
    }
    
    public CallContactID getFakeCallId() {
        return fakeCallId;
    }

	public void handleMsg() throws InvalidStateTransitionException 
    {
    
    }

    public String getDescription() 
    {
        // fakeCallId is not printed, so requests that differ only in it look identical in this
        // text.
        return "OutboundDropRsrcFromRealCallReqMsg (Rsrc:" + rsrcId + ") " + " callId: " + contactId + " realCallAtCad: " + realCallAtCad;
    }
}
