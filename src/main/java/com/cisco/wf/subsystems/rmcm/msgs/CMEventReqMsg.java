package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * This class represents any Contact Manager event associated with a contact.
 * The message has a field for the ACMI Contact Object and a field for the device through which the event
 * occured.
 *
 */
public class CMEventReqMsg extends CMMsg
{
	protected Object rsrc;
	protected int type;
	protected int acmiCallType; // the acmi call type, -1 if not given
    private Date   date;     // the time of the occurrence of the event
    /**
     * The Vector is held by reference, not copied.
     */
    private Vector connectedAgents; // connected agents of this event

	/**
	 * This stores addtional information associated with an ACMI event.
	 * E.g. call data.
	 */
	private CallEventData	callEventData;


	/**
	 * Without an explicit ACMI call type, acmiCallType is -1 and callEventData is null.
	 */
	public CMEventReqMsg(int id, Contact contact, Object resource, 
                         int type, Date date, Vector connAgents)
	{
		super(id, contact);
		this.rsrc = resource;
		this.type = type;
		this.acmiCallType = -1;
        this.date = date;
        this.connectedAgents = connAgents;
		this.callEventData 	= null;
	}

	/**
	 * Same as above but with call event data. acmiCallType is still -1.
	 */
	public CMEventReqMsg(int id, Contact contact, Object resource,
                         int type, Date date, Vector connAgents, CallEventData callEventData)
	{
		super(id, contact);
		this.rsrc = resource;
		this.type = type;
		this.acmiCallType = -1;
        this.date = date;
        this.connectedAgents = connAgents;
		this.callEventData 	= callEventData;
	}

    /**
     * Only this constructor sets acmiCallType. Callers that pass -1 get the same "not given" value
     * the other constructors use.
     */
    public CMEventReqMsg(int id, Contact contact, Object resource,
                         int type, int acmiCallType, Date date, Vector connAgents, 
                         CallEventData callEventData)
    {
        super(id, contact);
        this.rsrc = resource;
        this.type = type;
        this.acmiCallType = acmiCallType;
        this.date = date;
        this.connectedAgents = connAgents;
        this.callEventData 	= callEventData;
    }

    /**
	 * Get the ACMI device object for which this event occurred.
	 */
	public Object getResource() {
		return(this.rsrc);
	}

    /**
	 * The contact type such as "newcall", "outcall" etc.
	 */
	public int getContactType() {
		// Returns the raw int given at construction. This class does not check it.
		return type;
	}

	/*
	 * This method gets the acmi call type.
	 */
	public int getAcmiCallType ()
    {
		return acmiCallType;
	}

    /**
	 * Get the time of the occurrence of this event.
	 */
	public Date getDate() {
		return date;
	}

    /**
     * Get connected agents.
     */
    public Vector getConnectedAgents() {
        return connectedAgents;
    }

	/**
	 * Get call event data rules temp variables.
	 */
	public CallEventData getCallEventData() {
		return this.callEventData;
	}
}
