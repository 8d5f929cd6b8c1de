/*
 * Carries a Contact, a Resource, a contact type and acmiCallType, all set by the four-argument
 * constructor. Both constructors pass 13 to OutboundMsg.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.Resource;

public class OutboundContactPresentedMsg extends OutboundMsg {
	
	
    private Resource rsrc = null;
    private Contact contact = null;
    private int type = -1;
    /**
     * type and acmiCallType stay -1 with the no-arg constructor.
     */
    private int acmiCallType = -1;

    /**
     * Constructor 
     */
    public OutboundContactPresentedMsg() {
    	super(13);
    }
    
    public OutboundContactPresentedMsg(Contact contact, Resource rsrc, int type, int acmiCallType)
    {
    	super(13);
    	this.contact = contact;
    	this.rsrc = rsrc;
    	this.type = type;
    	this.acmiCallType = acmiCallType;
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

    @Override
    public String getDescription() {
    	// Calls rsrc.toString() directly, so rsrc must be set. The contact and the types do not
    	// appear in the text.
    	return "OutboundContactPresentedMsg (Rsrc:" + rsrc.toString() + ") ";
    }
}
