/*
 * Event under code 30 recording a conference between an original and a consult contact. The base
 * event keeps the original contact, the conferencing resource and the original contact type; this
 * class adds the consult contact, the conferenced resource, the consult contact's type and the
 * party count, all read back through getters.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

public class CMFireContactConferencedEventReqMsg extends CMEventReqMsg
{
    protected Contact 	consultContact;
    protected Object 	conferencedResource;
    protected int 		consultContactType;
    protected int		numParties;

    public CMFireContactConferencedEventReqMsg(Contact originalContact, Contact consultContact,
                                               Object conferencingResource,
											   Object conferencedResource,
                                               int originalContactType, int consultContactType,
											   int numParties,
                                               Date date, Vector connAgents,
											   CallEventData ced)
    {
        // getResource on this message returns the conferencing resource; the conferenced one is
        // only available from getConferencedResource.
        super(30,
              originalContact, conferencingResource, originalContactType,
              date, connAgents, ced);

        this.consultContact 	= consultContact;
        this.conferencedResource = conferencedResource;
        this.consultContactType = consultContactType;
		this.numParties			= numParties;
    }

    public Contact getConsultContact()
    {
        return consultContact;
    }

    public Object getConferencedResource()
    {
        return conferencedResource;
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
