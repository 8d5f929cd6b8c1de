/*
 * Event under code 39 signalling a contact has ended; no resource is given, so getResource returns
 * null, and call event data stays null.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

public class CMFireContactEndedEventReqMsg extends CMEventReqMsg
{
    public CMFireContactEndedEventReqMsg(Contact contact,  int contactType, Date date,
                                         Vector connAgents)
    {
        super(39, contact, null, contactType, date,connAgents);
    }

}
