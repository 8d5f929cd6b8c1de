/*
 * Carries a Contact, its contact type, a cause value, a Vector of connected agents and
 * acmiCallType. Both constructors pass 16 to OutboundMsg.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Vector;

public class OutboundContactFailedMsg extends OutboundMsg {
	
	
    private Contact contact = null;
    private int type = -1;
    /**
     * Raw Vector stored by reference, so its element type is unchecked and later changes by the
     * caller show through getConnectedAgents.
     */
    private Vector connectedAgts = null;
    private int acmiCallType = -1;
    /**
     * cause, type and acmiCallType keep -1 under the no-arg constructor.
     */
    private int cause = -1;
    
    public OutboundContactFailedMsg() {
    	super(16);
    }
    
    public OutboundContactFailedMsg(Contact contact, int type, int cause, Vector connectedAgts, int acmiCallType) {
    	super(16);
        this.contact = contact;
        this.type = type;
        this.cause = cause;
        this.connectedAgts = connectedAgts;
        this.acmiCallType = acmiCallType;
    }


    
    public Contact getContact() {
    	return contact;
    }
    
    public int getContactType() {
    	return type;
    }
    
    public Vector getConnectedAgents() {
        return connectedAgts;
    }
    
    public int getCause() {
    	return cause;
    }
    
    public int getAcmiCallType() {
    	return acmiCallType;
    }
    
    
    @Override
    public String getDescription() {
    	// Shows only the contact's call ID; the cause and the agents are left out of the text.
    	return "OutboundContactFailedMsg (CallID:" + contact.getICDCallContactID() + ") ";
    }
}
