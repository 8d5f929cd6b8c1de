/*
 * A type-42 session message reporting that an outbound session was established, adding a contact
 * target ID to SessionMsg's contact ID, date and call data. handleMsg hands the message to the
 * SessionMsgHandler given at construction. The description prints the target ID under the label
 * Rsrc.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;

import java.util.Date;

public class OutboundSessionEstablishedMsg extends SessionMsg
{
	protected String contactTargetIdStr = null;
	
    public OutboundSessionEstablishedMsg(SessionMsgHandler handler, String contactTargetId, String contactIdStr
    		, Date date, CallEventData callObjData)
    {
       	super(42, handler, contactIdStr, date, callObjData);
       	contactTargetIdStr = contactTargetId;
    }


	public String getContactTargetId() { return contactTargetIdStr; }

	public String getDescription()
	{
		return "OutboundSessionEstablishedMsg (Rsrc:" + contactTargetIdStr + " ID:" + contactIdStr + ")";
	}


	public void handleMsg() throws InvalidStateTransitionException
	{
		getSessionMsgHandler().processOutboundSessionEstablishedMsg(this);
	}

}
