package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;

/**
 * Carries only the contact, call type and time, under event id CONTACT_ENDED.
 */
public class ContactEndedEvent extends ContactEvent
{
       	/**
     * Constructor for this object
     * @param con call contact
     */
    public ContactEndedEvent(Contact con, int callType) 
	{
        this(con, callType, new Date());
    }

    /**
     * Constructor for this object
     * @param con call contact
     * @param date Date/Time of the event.
     */
    public ContactEndedEvent(Contact con, int callType, Date date) 
	{
        super(con, ContactEvent.CONTACT_ENDED, callType, date);
    }
};
