/*
 * Writes call data (variables, account number, expanded variables, wrap-up data) onto an existing
 * call, with all work done directly in handle. It finds the contact by call id, or else through
 * the agent at the device extension that holds an associated contact for that call, and accepts
 * only a CallContact. It finds the call's data context by the app contact's impl id. It then
 * builds a fresh variable map and passes it, with a CallDataInfo naming the resource and whether
 * new data arrived, to the context. Every path ends in one confirmation or one failure message.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.call.CallDataInfo;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.AssociatedContactInfo;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISetCallDataConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISetCallDataReqMsg;

import java.util.HashMap;

public class SetCallDataReqMsgHandler extends TPCCReqMsgHandler implements LogLevels, LogRealTimeFailures {

	private final String thisClassName = "SetCallDataReqMsgHandler";

	public SetCallDataReqMsgHandler(CTIMgrTPCCReqMsg msg) {
		super(msg);

	}

	@Override
	public void handle() throws Exception {
		
		// Unlike the other handlers, handle does the work itself on the calling thread rather than
		// handing off to TPCCMsgProcessor.
		CTISetCallDataReqMsg msg = (CTISetCallDataReqMsg) _msg;
		int callID = msg.getConnectionCallID();
		String connectionDeviceID = getActualId(msg.getConnectionDeviceID());

		Contact rmcmContact = ContactMgr.getRmCmContact(callID);
		// Looked up once and used twice: for the agent fallback and as the first choice of
		// resource recorded in CallDataInfo.
		Resource rsrc = RsrcMgr.instance().getResourceFromExtension(connectionDeviceID);
		Agent agent = null;
		if (rmcmContact == null)
		{
			// check to see if we have this call associated to an agent. If we have it ... that is the contact
			if ( rsrc != null && rsrc instanceof Agent && ((Agent)rsrc).getAssociatedContact(callID) != null) 
			{
				agent = (Agent)rsrc;
				AssociatedContactInfo aci = agent.getAssociatedContact(callID);
				rmcmContact = aci.getCallContact();
			}
			else
			{
				// send not associated message 
				CTIControlFailureMsg failMsg =  new CTIControlFailureMsg(msg.getInvokeId(), 0,  0 , "No such call exists", msg.getSocket());
				postFailMsg(failMsg);
				return;
			}
		}
		
		CallContact callContact = null;
		// The instanceof test also rejects a null contact from the associated-contact path, giving
		// the same "No such call exists" reply.
		if ( rmcmContact instanceof CallContact)
		{
			callContact = (CallContact)rmcmContact;
		}
		else 
		{
			// send not associated message 
			CTIControlFailureMsg failMsg =  new CTIControlFailureMsg(msg.getInvokeId(), 0,  0 , "No such call exists", msg.getSocket());
			postFailMsg(failMsg);
			return;
		}
		
        boolean hasNewCallData = false;
        
       	
        // A null account number stays null, so the stored one is kept. An empty one becomes a
        // single space and counts as new data.
        String accountNumber = null;
        if (msg.getCustomerAccountNumber() == null)
        {
            accountNumber = null;
        } 
        else if (msg.getCustomerAccountNumber().equals(""))
        {
            accountNumber = " "; 
            hasNewCallData = true;
        }
        else
        {
            accountNumber = msg.getCustomerAccountNumber();
            hasNewCallData = true;
        }
        
        com.cisco.call.CallContact appContact =
            (com.cisco.call.CallContact) rmcmContact.getAppContact();

        CallDataContext callDataContext =
            CallDataContextMap.instance().get(
                appContact.getImplId().toString());

		if ( callDataContext != null) 
		{
			// Resource is chosen in order: the extension's resource, then the resource ContactMgr
			// holds for the call id, then the device id string itself.
			Object resource = null;
			if (rsrc != null)
				resource = rsrc;
			else if (ContactMgr.getResourceFromContact(callID) != null)
			    resource = ContactMgr.getResourceFromContact(callID);
			else
			    resource = connectionDeviceID;

			// A new map for each request, so values from earlier requests never carry over.
			HashMap callVarsMap = new HashMap();
			
			// Caller-entered digits are accepted here; the make-call path has no such field.
			if (msg.getCallerEnteredDigits() != null)
			{
			    callVarsMap.put(CallDataContext.CALLER_ENTERED_DIGITS_INTEGER, msg.getCallerEnteredDigits());
			    hasNewCallData = true;
			}

			if (msg.getCallVar1() != null)
			{
			    callVarsMap.put(CallDataContext.CALLVAR1_INTEGER, msg.getCallVar1());
			    hasNewCallData = true;
			}

			if (msg.getCallVar2() != null)
			{
			    callVarsMap.put(CallDataContext.CALLVAR2_INTEGER, msg.getCallVar2());
			    hasNewCallData = true;
			}

			if (msg.getCallVar3() != null)
			{
			    callVarsMap.put(CallDataContext.CALLVAR3_INTEGER, msg.getCallVar3());
			    hasNewCallData = true;
			  
			}
			if (msg.getCallVar4() != null)
			{
			    callVarsMap.put(CallDataContext.CALLVAR4_INTEGER, msg.getCallVar4());
			    hasNewCallData = true;
			  
			}
			if (msg.getCallVar5() != null)
			{
				callVarsMap.put(CallDataContext.CALLVAR5_INTEGER, msg.getCallVar5());
				hasNewCallData = true;
			}
			if (msg.getCallVar6() != null)
			{
				callVarsMap.put(CallDataContext.CALLVAR6_INTEGER, msg.getCallVar6());
				hasNewCallData = true;
			}
			if (msg.getCallVar7() != null)
			{
				callVarsMap.put(CallDataContext.CALLVAR7_INTEGER, msg.getCallVar7());
				hasNewCallData = true;
			}
			if (msg.getCallVar8() != null)
			{
				callVarsMap.put(CallDataContext.CALLVAR8_INTEGER, msg.getCallVar8());
				hasNewCallData = true;
			}
			if (msg.getCallVar9() != null)
			{
				callVarsMap.put(CallDataContext.CALLVAR9_INTEGER, msg.getCallVar9());
				hasNewCallData = true;
			}
			if (msg.getCallVar10() != null)
			{
				callVarsMap.put(CallDataContext.CALLVAR10_INTEGER, msg.getCallVar10());
				hasNewCallData = true;
			}
			// accountNumber is null only when the request has no account number.
			if (accountNumber != null)
			{
				callVarsMap.put(CallDataContext.ACCOUNT_NUMBER_INTEGER, accountNumber);
				hasNewCallData = true;
			}

			HashMap eccs = msg.getExpVars();
			if (eccs != null && eccs.size() > 0)
			{
				callVarsMap.put (CallDataContext.EXP_CALLVARIABLE_INTEGER, eccs);
				hasNewCallData = true;
			}
			
			// hasNewCallData is final here, after all fields are checked. Wrap-up data alone does
			// not set it, so a request with only wrap-up data gives false and an empty map.
			CallDataInfo info = new CallDataInfo(resource,msg.getCallWrapupData(),hasNewCallData);
			
			// Called with whatever the request carries, including null, before the variables are
			// set.
			callDataContext.setMultiWrapUp(msg.getCallWrapupData());

			callDataContext.setVariables(callVarsMap,info);
			
			//send confirmation
			CTISetCallDataConfMsg confMsg = new CTISetCallDataConfMsg(msg.getInvokeId(), msg.getSocket());
			postConfMsg(confMsg);
		}
        else {
            // send failed message
            CTIControlFailureMsg failMsg =  new CTIControlFailureMsg(msg.getInvokeId(), 0,  0 , "call data context is null", msg.getSocket());
            postFailMsg(failMsg);						
        }
		
	}

  	public CTISetCallDataReqMsg getMsg() 
    {
        return (CTISetCallDataReqMsg) super._msg;
    }

	@Override
	public void runHandler() { }

}
