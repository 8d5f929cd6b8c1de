/*
 * Request message asking to start monitoring a party for a contact, holding the party, the contact
 * and a response object for the caller to answer through.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ESD;

public class StartMonitorReqMsg extends RsrcMgrMsg 
{
	private Object reqMonitoredParty = null;
	private Contact contact = null;
	private RmCmMsgResponse resp = null;

	public StartMonitorReqMsg( Object monitoredParty, Contact ct, RmCmMsgResponse resp ) 
	{
		super( 40, null );

		reqMonitoredParty = monitoredParty;
		contact = ct;
                this.resp = resp;
	}

	public Object getRequestedMonitoredParty()
	{
		return reqMonitoredParty;
	}

	public Contact getContact()
	{
		return contact;
	}

	public RmCmMsgResponse getResponse()
	{
		return resp;
	}

	/*
	 * See Message.getDescription
	 */
	public String getDescription()
	{
		String reqMonitoredPartyStr = null;
		// Only ESD and Agent parties are named, by ESD name or agent ID; any other or null party
		// appears as "null".
		if( reqMonitoredParty instanceof ESD )
		{
			reqMonitoredPartyStr = ((ESD)reqMonitoredParty).getName();
		}
		else if( reqMonitoredParty instanceof Agent )
		{
			reqMonitoredPartyStr = ((Agent)reqMonitoredParty).getID();
		}

		// The contact must be non-null here, or building the text throws.
		return "StartMonitorReqMsg " +
		    	"(MonitoredParty:" + reqMonitoredPartyStr +
		    	" ICD Contact ID:" + contact.getICDContactID() + 
			" AFW ID:" + contact.getContactId() + ")";
	}


}
