/*
 * Carries a Contact, its contact type and acmiCallType, all set together by the three-argument
 * constructor. Both constructors pass 15 to OutboundMsg.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

public class OutboundContactEndedMsg extends OutboundMsg {
	
	
    private Contact contact = null;
    private int type = -1;
    private int acmiCallType = -1;

    /**
     * Leaves contact null and both ints at -1.
     */
    public OutboundContactEndedMsg() {
    	super(15);
    }
    
    public OutboundContactEndedMsg(Contact contact, int type, int acmiCallType) {
    	super(15);
        this.contact = contact;
        this.type = type;
    	this.acmiCallType = acmiCallType;        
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
    	// Identifies the contact only by getICDCallContactID(), leaving the type fields out of the
    	// text.
    	return "OutboundContactEndedMsg (CallID:" + contact.getICDCallContactID() + ") ";
    }
}
