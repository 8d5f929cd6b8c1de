/*
 * A type-26 request that offers a resource to a contact, passing -1 as the target ID and carrying
 * a response object. The description reads rsrc.getID(), so rsrc must be non-null when it is
 * described.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.Resource;

public class OfferRsrcReqMsg extends CMReqMsg
{
	private Resource rsrc;
	private RmCmMsgResponse resp;
	
	public OfferRsrcReqMsg(Contact contact, Resource rsrc, RmCmMsgResponse response)
	{
		super(26, contact, -1);
		this.rsrc = rsrc;
		resp = response;
	}
	
	public Resource getResource() { return rsrc; }
	public RmCmMsgResponse getResponse() { return resp; }
	
    public String getDescription()
	{
		return "OfferRsrcReqMsg (Rsrc:" + rsrc.getID() + ")";
	}
}
