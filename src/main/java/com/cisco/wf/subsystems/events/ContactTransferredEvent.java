package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;

/**
 * A transfer seen from both the consult contact and the final contact.
 */
public class ContactTransferredEvent extends ContactEvent {
	protected int numParties;
	protected int consultContactType;
	protected int consultSessionSeqNum;
	protected int originalSessionSeqNum;
	protected Object xferringRsrc;
	protected Object xferredRsrc;
	protected String xferredAddr;
	protected Contact consultContact;
	protected Contact finalContact;
	protected com.cisco.contact.Contact originalAppContact;
	protected boolean isRedirectAgentToUnknown;

	/**
	 * Consult transfer: the superclass source is the consult contact. getContact is overridden to
	 * return the final contact instead.
	 */
	public ContactTransferredEvent(Contact finalContact,
			Contact consultContact, com.cisco.contact.Contact originalAppContact,
			int consultSessionSeqNum, Object xferringRsrc, Object xferredRsrc,
			String xferredAddr, int finalContactType, int consultContactType,
			int numParties, boolean isRedirectAgentToUnknown, Date date, CallEventData eventData, int originalSessionSeqNum) {
		// finalContactType goes into the superclass slot that other events use for the ACMI call
		// type.
		super(consultContact, 16,
				finalContactType, date, eventData);
		this.finalContact = finalContact;
		this.consultContact = consultContact;
		this.originalAppContact = originalAppContact;
		this.consultSessionSeqNum = consultSessionSeqNum;
		this.xferringRsrc = xferringRsrc;
		this.xferredRsrc = xferredRsrc;
		this.xferredAddr = xferredAddr;
		this.consultContactType = consultContactType;
		this.numParties = numParties;
		this.isRedirectAgentToUnknown = isRedirectAgentToUnknown;
		this.originalSessionSeqNum = originalSessionSeqNum;
	}

	/**
	 * Transfer without a consult call: the source is the final contact, consultContact is null and
	 * consultSessionSeqNum is -1.
	 */
	public ContactTransferredEvent(Contact finalContact,
			com.cisco.contact.Contact originalAppContact, Object xferringRsrc, Object xferredRsrc,
			String xferredAddr, int finalContactType, int consultContactType,
			int numParties, boolean isRedirectAgentToUnknown, Date date, CallEventData eventData) {
		super(finalContact, 16,
				finalContactType, date, eventData);
		this.finalContact = finalContact;
		this.consultContact = null;
		this.originalAppContact = originalAppContact;
		this.consultSessionSeqNum = -1;
		this.xferringRsrc = xferringRsrc;
		this.xferredRsrc = xferredRsrc;
		this.xferredAddr = xferredAddr;
		this.consultContactType = consultContactType;
		this.numParties = numParties;
		this.isRedirectAgentToUnknown = isRedirectAgentToUnknown;
	}

	// Get the original Session Seq Number of the contact being transferred
	public int getOriginalSessionSeqNum() {
		return originalSessionSeqNum;
	}
	// Get the Consult contact
	public Contact getConsultContact() {
		return consultContact;
	}
	// Get the Final contact
	@Override
	public Contact getContact() {
		return finalContact;
	}
	public com.cisco.contact.Contact getOriginalAppContact() {
		return originalAppContact;
	}
	// Get the Session Seq Number of the consult call.
	public int getConsultSessionSeqNum() {
		return consultSessionSeqNum;
	}
	// Get the resource that initiated the transfer.
	public Object getTransferringResource() {
		return xferringRsrc;
	}
	// Get the resource that the contact was originally connected to 
	// before it was transferred.
	public Object getTransferredResource() {
		return xferredRsrc;
	}
	// Get the address that the contact is being transferred to.
	public String getTransferredAddress() {
		return xferredAddr;
	}
	// Get contact type of consult contact
	public int getConsultContactType() {
		return consultContactType;
	}
	// Get number of parties on consult contact
	public int getNumParties() {
		return numParties;
	}
	// determine if this transfer is to unknown
	public boolean getIsRedirectAgentToUnknown() {
		return isRedirectAgentToUnknown;
	}
}
