/*
 * Builds a connected event for a contact and resolves who is on each end while it is being
 * constructed. If the contact is Queuable and has a selected ESD, it records that ESD's id and
 * record id. It then sorts the connected party into type 0, 1 or 2 from the resource, and the
 * originator the same way from the calling number, using RIMgr and RsrcMgr lookups. The getters
 * only return these precomputed values.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.call.CallContact;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.Queuable;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

import java.util.Date;

public class ContactConnectedEvent extends ContactEvent {
	protected Object rsrc;
	/**
	 * Both esdId and recordId stay -1 when the contact is not Queuable or has no selected ESD.
	 */
	protected int esdId = -1;
	protected int recordId = -1;
  protected String connectedNumber = null;
	protected int originatorType;
	protected int connectedType;
	protected String originatorId = null;
	protected String connectedId = null;

  public ContactConnectedEvent(Contact src, Object rsrc, int type, CallEventData callEventData)
  {
    this(src, rsrc, type, new Date(), callEventData);
  }

	/**
	 * selectedEsdId is written after the chained constructor, so it overrides any id taken from
	 * the contact's selected ESD, while recordId keeps the value computed there.
	 */
	public ContactConnectedEvent(Contact src, Object rsrc, int type, int selectedEsdId, CallEventData callEventData) {
		this(src, rsrc, type, new Date(), callEventData);
		esdId = selectedEsdId;
	}

  public ContactConnectedEvent(Contact src, Object rsrc, int type, Date date, CallEventData callEventData)
  {
		// Supplies 6 as the event identifier; the six-argument constructor lets the caller choose
		// another.
		this(src, rsrc, 6, type, date, callEventData);
  }

  public ContactConnectedEvent(Contact src, Object rsrc, int id, int type, Date date, CallEventData callEventData)
  {
		super(src, id, type, date, callEventData);
		this.rsrc = rsrc;

		if (src instanceof Queuable) {
			ESD esd = ((Queuable) src).getSelectedEsd();
			if (esd != null) {
				esdId = esd.getID();
				recordId = RsrcMgr.instance().getEsdObject(esdId).getRecordID();
			}
		}

		// When the contact's calling number is the agent's IAQ extension
		// (directly or as a secondary line), the connected party is the called number.
		if (rsrc instanceof Agent) {
			String iaqExt = ((Agent) rsrc).getIaqExtension();
    	com.cisco.contact.Contact appContact = src.getAppContact();
      CallContact callContact = null;
      if (appContact instanceof CallContact) {
        callContact = (CallContact)appContact;
      }
      String primaryExtOfCallingNumber = null;
      if (callContact != null) {
        primaryExtOfCallingNumber = RIMgr.instance().getPrimaryExtnFromSecondaryExtn(callContact.getCallingNumber());
      }
      // Replacing null lets the equals test below run without throwing when no primary extension
      // is found.
      if (primaryExtOfCallingNumber == null) {
        primaryExtOfCallingNumber = "";
      }
			if ((callContact != null) && ((callContact.getCallingNumber() != null && callContact.getCallingNumber().equals(iaqExt))||primaryExtOfCallingNumber.equals(iaqExt))) {
				connectedNumber = callContact.getCalledNumber();
				// A called number with no resource id gives type 2. A number whose resource is
				// logged in gives type 0 with that resource's id. Otherwise the type is 1.
				if (RIMgr.instance().getResID(connectedNumber) == null) {
					connectedType = 2;
				} else {
					Resource connectedAgent = RsrcMgr.instance().getResourceFromExtension(connectedNumber);
					if (connectedAgent != null && Resource.isLoggedIn(connectedAgent)) {
						connectedType = 0;
						connectedId = connectedAgent.getID();
					} else {
						connectedType = 1;
					}
				}
			} else {
       // When it is not the IAQ case, the connected number is the event device, and the agent
       // itself gives type 0 with its id if logged in, or 1 if not.
       connectedNumber = callEventData.getEventDevice();
        if (Resource.isLoggedIn((Resource) rsrc) == true) {
          connectedType = 0;
          connectedId = ((Agent) rsrc).getID();
        } else {
          connectedType = 1;
        }
			}
		} else if (rsrc instanceof String) {
      connectedNumber = (String)rsrc;
			connectedType = 1;
		} else {
      connectedNumber = null;
			connectedType = 2;
		}
		
		// Originator: a calling number with a resource id gives 0 with that id if logged in, else
		// 1. An unmapped number gives 1 if it is a CTI port, else 2. No call contact or no calling
		// number gives 2.
		com.cisco.contact.Contact appContact = src.getAppContact();
		if (appContact instanceof CallContact) {
			CallContact appCallContact = (CallContact) appContact;
			String callingNumber = appCallContact.getCallingNumber();
			if (callingNumber != null) {
				String rsrcID = RIMgr.instance().getResID(callingNumber);
				if (rsrcID != null) {
					if (Resource.isLoggedIn(rsrcID) == true) {
						originatorType = 0;
						originatorId = rsrcID;
					} else {
						originatorType = 1;
					}
				} else {
					if (RsrcMgr.instance().isCTIPort(callingNumber) == true) {
						originatorType = 1;
					} else {
						originatorType = 2;
					}
				}
			} else {
				originatorType = 2;
			}
		} else {
			originatorType = 2;
		}
	}

	public Object getResource() {
		return rsrc;
	}

	public int getESDId() {
		return esdId;
	}

	public int getRecordId() {
		return recordId;
	}

  public String getConnectedNumber() {
    return connectedNumber;
  }
  
	public int getOriginatorType() {
		return originatorType;
	}

	public int getConnectedType() {
		return connectedType;
	}

	public String getOriginatorId() {
		return originatorId;
	}

	public String getConnectedId() {
		return connectedId;
	}
}
