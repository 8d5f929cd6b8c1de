/*
 * Carries a Contact, a Resource, a contact type, acmiCallType and a CallEventData, set together by
 * the five-argument constructor and read back through getters. Both constructors pass 12 to
 * OutboundMsg.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

public class OutboundContactRsrcDisconnectedMsg extends OutboundMsg {
	
	
    /**
     * Protected, so subclasses and classes in this package can read the resource directly; the
     * other fields are private.
     */
    protected Resource rsrc = null;
    private Contact contact = null;
    private int type = -1;
    private int acmiCallType = -1;
    /**
     * Stored by reference. It stays null with the no-arg constructor, as do contact and rsrc.
     */
    private CallEventData callEventData = null;
    
    /**
     * Constructor 
     */
    public OutboundContactRsrcDisconnectedMsg() {
    	super(12);
    }
    
    public OutboundContactRsrcDisconnectedMsg(Contact contact, Resource rsrc, int type, int acmiCallType, CallEventData callEventData)
    {
    	super(12);
    	this.contact = contact;
    	this.type = type;
    	this.rsrc = rsrc;
    	this.acmiCallType = acmiCallType;
    	this.callEventData = callEventData;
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
	
	public CallEventData getCallEventData() {
		return callEventData;
	}

	@Override
	public String getDescription() {
    	// Only the resource is rendered; callEventData and the contact are not.
    	return "OutboundContactRsrcDisconnectedMsg (Rsrc:" + rsrc.toString() + ") ";
    }
}
