/*
 * Records a conference in which a consult contact is merged into an original one. The superclass
 * is built on the consult contact but with the original contact's type. getContact is overridden
 * to return the original contact, and getConsultContact reaches the superclass value. The event
 * also stores the conferencing and conferenced resources, the consult contact's type and the party
 * count.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;

public class ContactConferencedEvent extends ContactEvent {
	protected Contact finalContact;
	protected Object conferencingRsrc;
	protected Object conferencedRsrc;
	protected int consultContactType;
	protected int numParties;

	/**
	 * @param originalContact
	 *          Contact original contact
	 * @param consultContact
	 *          Contact contact to be absorbed
	 */
	public ContactConferencedEvent(Contact originalContact, Contact consultContact,
	  Object conferencingRsrc, Object conferencedRsrc,
	  int originalContactType, int consultContactType, int numParties, 
    CallEventData callEventData)
  {
		// Chains to the full constructor using the current time as the event date.
		this(originalContact, consultContact, conferencingRsrc, conferencedRsrc,
		  originalContactType, consultContactType, numParties, new Date(), callEventData);
	}

	public ContactConferencedEvent(Contact originalContact, Contact consultContact,
	  Object conferencingRsrc, Object conferencedRsrc,
	  int originalContactType, int consultContactType, int numParties,
	  Date date, CallEventData callEventData)
  {
		// Because consultContact goes to the base and getContact is overridden, any code calling
		// getContact sees originalContact, while getConsultContact still returns the contact the
		// base holds.
		super(consultContact, 17, originalContactType, date, callEventData);
		this.finalContact = originalContact;
		this.conferencingRsrc = conferencingRsrc;
		this.conferencedRsrc = conferencedRsrc;
		this.consultContactType = consultContactType;
		this.numParties = numParties;
	}

	public Contact getConsultContact() {
		return super.getContact();
	}
	public Contact getContact()
	{
		return finalContact;
	}

	public Object getConferencingResource()
	{
		return conferencingRsrc;
	}

	public Object getConferencedResource()
	{
		return conferencedRsrc;
	}

	public int getConsultContactType()
	{
		return consultContactType;
	}

	public int getNumParties()
	{
		return numParties;
	}

}
