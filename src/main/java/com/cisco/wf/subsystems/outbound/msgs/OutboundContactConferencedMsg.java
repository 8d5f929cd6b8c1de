/*
 * Carries a Contact, the conferencing Resource, a contact type and acmiCallType, with both
 * constructors passing 24 to OutboundMsg.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.Resource;

public class OutboundContactConferencedMsg extends OutboundMsg {
	
	
    /**
     * Protected while the other fields are private, so subclasses and classes in this package can
     * read it without the getter.
     */
    protected Resource conferencingRsrc = null;
    private Contact contact = null;
    /**
     * type and acmiCallType stay -1 under the no-arg constructor.
     */
    private int type = -1;
    private int acmiCallType = -1;
    
    public OutboundContactConferencedMsg() {
    	super(24);
    }
    
    public OutboundContactConferencedMsg(Contact contact, Resource conferencingRsrc, int type, int acmiCallType) {
    	super(24);
        this.contact = contact;
        this.type = type;
        this.conferencingRsrc = conferencingRsrc;
        this.acmiCallType = acmiCallType;
    }    
    
    
    public Resource getConferencingResource() {
        return conferencingRsrc;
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
    	// Only the conferencing resource is shown; the contact and both types are left out of the
    	// text.
    	return "OutboundContactConferencedMsg (conferencingRsrc:" + conferencingRsrc.toString() + ") ";
    }
}
