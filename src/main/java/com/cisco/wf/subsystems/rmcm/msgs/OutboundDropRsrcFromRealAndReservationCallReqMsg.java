/*
 * Request message of type MSG_OUTBOUND_DROP_REAL_RESERVE_CALL_REQ (95) that carries a resource ID,
 * a call contact ID and the realCallAtCad flag, all exposed through getters.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;

public class OutboundDropRsrcFromRealAndReservationCallReqMsg extends RmCmMsg
{
    private CallContactID contactId;
    private String rsrcId = null;
    private boolean realCallAtCad = false;
    
    /**
     * Only constructor that lets the caller set the flag. The two-argument form below always gives
     * false.
     */
    public OutboundDropRsrcFromRealAndReservationCallReqMsg(String rsrcId, CallContactID callContactID, boolean realCallFlag) 
    {
        super(RsrcMgrMsgConsts.MSG_OUTBOUND_DROP_REAL_RESERVE_CALL_REQ);
        this.rsrcId = rsrcId;
        this.contactId = callContactID;
        this.realCallAtCad = realCallFlag;
    }
    
    // by default, not a call come from CAD, so "realCallAtCad" is set to false;
    public OutboundDropRsrcFromRealAndReservationCallReqMsg(String rsrcId, CallContactID callContactID) 
    {
        super(RsrcMgrMsgConsts.MSG_OUTBOUND_DROP_REAL_RESERVE_CALL_REQ);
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

	public void handleMsg() throws InvalidStateTransitionException 
    {
    
    }

    public String getDescription() 
    {
        // Every field appears here, so the text fully describes the request.
        return "OutboundDropRsrcFromRealAndReservationCallReqMsg (Rsrc:" + rsrcId + ") " + " callId: " + contactId + " realCallAtCad: " + realCallAtCad;
    }
}
