/*
 * Contact creation event with identifier 1 that also classifies the caller when it is built. For a
 * call contact with a calling number mapped to a resource id, the originator type is 0 with that
 * id if the resource is logged in, or 1 otherwise. An unmapped number gives 1 for a CTI port and 2
 * otherwise, and every remaining case gives 2. The short constructor uses the current time and no
 * connected device id.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.call.CallContact;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;

public class ContactCreatedEvent extends ContactEvent {
	protected int originatorType;
	protected String originatorId = null;
	/**
	 * Set only by the five-argument constructor; the three-argument one leaves it null.
	 */
	protected String connDeviceId = null;

	public ContactCreatedEvent(Contact con, int type, CallEventData callEventData)
  {
		this(con, type, new Date(), null, callEventData);
	}

	public ContactCreatedEvent(Contact con, int type, Date date, String connDevID, CallEventData callEventData)
  {
		super(con, 1, type, date, callEventData);
		connDeviceId = connDevID;
    
    com.cisco.contact.Contact appContact = con.getAppContact();
		if (appContact instanceof CallContact) 
    {
			CallContact appCallContact = (CallContact) appContact;
			String callingNumber = appCallContact.getCallingNumber();
			if (callingNumber != null) 
      {
				String rsrcID = RIMgr.instance().getResID(callingNumber);
				if (rsrcID != null) 
        {
					if (Resource.isLoggedIn(rsrcID) == true) 
          {
						originatorType = 0;
						originatorId = rsrcID;
					} 
          else 
          {
						originatorType = 1;
					}
				} 
        else 
        {
					if (RsrcMgr.instance().isCTIPort(callingNumber) == true) 
          {
						originatorType = 1;
					} 
          else 
          {
						originatorType = 2;
					}
				}
			} 
      else 
      {
				originatorType = 2;
			}
		} 
    else {
			originatorType = 2;
		}
	}

	public int getOriginatorType() {
		return originatorType;
	}

	public String getOriginatorId() {
		return originatorId;
	}

	public String getConnDeviceId() {
		return connDeviceId;
	}

}
