/*
 * Carries a Contact, a Resource, a contact type, acmiCallType and a CSQ ID, all set by the
 * five-argument constructor. Both constructors pass 11 to OutboundMsg.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.Resource;

public class OutboundContactConnectedMsg extends OutboundMsg {
	
	
    private Resource rsrc = null;
    private Contact contact = null;
    private int type = -1;
    private int acmiCallType = -1;
    /**
     * type, acmiCallType and csqID keep -1 when the no-arg constructor is used.
     */
    private int csqID = -1;

    public OutboundContactConnectedMsg() {
    	super(11);
    }
    
    public OutboundContactConnectedMsg(Contact contact, Resource rsrc, int type, int acmiCallType, int csqID) {
    	super(11);
    	this.contact = contact;
    	this.rsrc = rsrc;
    	this.type = type;
    	this.acmiCallType = acmiCallType;
    	this.csqID = csqID;
    }


	public Resource getResource() {
        return rsrc;
    }
    
    public Contact getContact() {
    	return contact;
    }
    
	public int getContactType() {
    	return type;
    }
    
	public int getAcmiCallType() {
		return acmiCallType;
	}
	
	public int getCsqId() {
		return csqID;
	}

	@Override
	public String getDescription() {
    	// Only the resource appears in the text, so two messages for different contacts on the
    	// same resource read alike.
    	return "OutboundContactConnectedMsg (Rsrc:" + rsrc.toString() + ") ";
    }
}
