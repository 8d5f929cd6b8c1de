/*
 * Event under code 20 for a contact becoming connected; it adds nothing to the base event and
 * forwards all its arguments unchanged.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

public class CMFireContactConnectedEventReqMsg extends CMEventReqMsg
	{
	  public CMFireContactConnectedEventReqMsg(Contact contact, Object res, int type, Date date, Vector connAgents, CallEventData callEventData)
        {
		super(20, contact, res, type, date, connAgents, callEventData);
	}
}
