/*
 * Reports that a contact was put on hold, recording the resource involved and, through the
 * six-argument constructor, call event data and an initiation type.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;

public class ContactHeldEvent extends ContactEvent
{
	protected Object rsrc;
	/**
	 * Stays 0 unless the six-argument constructor sets it, because the other two constructors
	 * never assign it.
	 */
	int initiationType;
	public ContactHeldEvent(Contact src, Object rsrc, int prev)
	{
		this(src, rsrc, prev, new Date());
	}

	public ContactHeldEvent(Contact src, Object rsrc, int prev, Date when)
	{
		// 9: contact held event id
		super(src, 9, prev, when);
		this.rsrc = rsrc;
	}
	
	public ContactHeldEvent(Contact src, Object rsrc, int prev, Date when, CallEventData ced, int initiationType)
	{
		super(src, 9, prev, when, ced);
		this.rsrc = rsrc;
		this.initiationType = initiationType;
	}

	public Object getResource()
	{
		return rsrc;
	}

	public int getInitiationType()
	{
		return this.initiationType;
	}
}
