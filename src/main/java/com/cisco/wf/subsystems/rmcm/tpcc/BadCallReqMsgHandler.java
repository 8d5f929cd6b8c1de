package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactBadCallEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIBadCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIBadCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;

// This class is used to handle bad call req messages from TPCC Server.
public class BadCallReqMsgHandler extends TPCCReqMsgHandler
                    implements LogLevels, LogRealTimeFailures
{
	/**
	 * Flag passed in the bad-call event sent to the contact manager.
	 */
	public static final char YES = 'Y';
	private final String           thisClassName = "BadCallReqMsgHandler";
	
    public BadCallReqMsgHandler(CTIMgrTPCCReqMsg msg)
    {
       super(msg);
       
    }
    public void handle() throws Exception
    { 
        TPCCMsgProcessor.getInstance().execute("BadCallReqMsgHandler", this);
    }
    
    public CTIBadCallReqMsg getMsg()
    {
       return (CTIBadCallReqMsg) super._msg;
    }
    
    /**
     * Posts a fail when the contact is missing; otherwise it always posts a conf.
     */
    public void runHandler()
    {
        // Get the call contact from CM
        CallContact rmcmContact = getRmCmCallContact(getActualId(getMsg().getConnectionDeviceId()), getMsg().getConnectionCallId());
        
        // If we cant find the contact we report failure e.g. bad call or invalid call
        if(rmcmContact == null)
        {
            // report failure
            int errorCode = 0;
            // This handler uses failure code 13, not the code 1 used by the other handlers.
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), 13, 
                    errorCode, "Invalid ConnectionDeviceID or CallID Specified", getMsg().getSocket());
            postFailMsg(failMsg);
            return;
        }
        
        // If this call is not tagged already as bad call, tag it as bad call.
        if (rmcmContact.isBadCallTag() == false)
        {
            // The tag is set before the event is queued. A repeated request for the same contact
            // still gets a conf but fires no second event.
            rmcmContact.setBadCallTag();
            
                CMFireContactBadCallEventReqMsg cmMsg = new CMFireContactBadCallEventReqMsg(
                        rmcmContact, getMsg().agentID(), YES, null);        
                // The event goes to the contact manager queue; the conf below does not wait for
                // it.
                ContactMgr.instance().getCmMsgQ().post(cmMsg);
        }
        
        // success
        CTIBadCallConfMsg confMsg = new CTIBadCallConfMsg(
                getMsg().getInvokeId(), getMsg().getSocket());
        postConfMsg(confMsg);
    }
}
