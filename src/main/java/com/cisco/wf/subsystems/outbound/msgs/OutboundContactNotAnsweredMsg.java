/*
 * Carries a Resource, a Contact and a DialerType, with both constructors passing 10 to
 * OutboundMsg.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DialerType;
import com.cisco.wf.subsystems.rmcm.Resource;

public class OutboundContactNotAnsweredMsg extends OutboundMsg {
	
	
    private Resource resource = null;
    private Contact contact = null;
    /**
     * IVR_DIALER stays in place when the no-arg constructor is used.
     */
    private DialerType dialerType = DialerType.IVR_DIALER;

    /**
     * Default Constructor
     */
    public OutboundContactNotAnsweredMsg() {
    	super(10);
    }
    
    public OutboundContactNotAnsweredMsg(Resource resource, Contact contact, DialerType dialerType) {
    	super(10);
        this.resource = resource;
        this.contact = contact;
        this.dialerType = dialerType;
    }

    public Resource getResource() {
        return resource;
    }
    
    public Contact getContact() {
    	return contact;
    }
    
    public DialerType getDialerType() {
    	return dialerType;
    }

@Override
public String getDescription() {
    	// Reads the resource's ID and the contact's call ID, so both must be set. For resource 7
    	// the text reads "OutboundContactNotAnsweredMsg (Rsrc:7, CallID:", then the call ID, then
    	// ", Dialer Type:" and the dialer type's string form.
    	return "OutboundContactNotAnsweredMsg (Rsrc:" + resource.getID() + ", CallID:" +
    			contact.getICDCallContactID() + ", Dialer Type:" + dialerType + " ) ";
    }
}
