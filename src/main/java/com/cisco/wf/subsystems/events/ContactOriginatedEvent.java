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

/**
 * <code>ContactOriginated</code> is the generated for a contact created
 * for an agent originated call in the routing client
 *
 * {@link com.cisco.event.EventListener listener}
 *
 */

public class ContactOriginatedEvent extends ContactEvent {
    protected Object rsrc;
    protected int esdId = -1;
	/**
	 * Set only when the calling number belongs to the originating agent; otherwise it is null and
	 * the type is 2.
	 */
	protected String destinationNumber = null;
	// 0 = agent, 1 = resource, 2 = neither
	protected int destinationType;

    /**
     * Constructor for this object
     * @param src call contact
     * @param rsrc non-systemQueued controlling
     */
    public ContactOriginatedEvent(Contact src, Object rsrc, int callType, CallEventData ced) {
        this(src, rsrc, callType, new Date(),ced);
    }

    /**
     * Constructor for this object
     * @param src  contact object
     * @param rsrc non-systemQueued controlling
     * @param date Date/Time of the contact creation.
     */
    public ContactOriginatedEvent(Contact src, Object rsrc, int callType, Date date,CallEventData ced) {
        super(src, ContactEvent.CONTACT_ORIGINATED, callType, date,ced);
        this.rsrc = rsrc;
        // esdId stays -1 for a contact that is not queuable or has no selected ESD.
        if (src instanceof Queuable) {
            ESD selEsd = ((Queuable)src).getSelectedEsd();
            if (selEsd != null) {
                esdId = selEsd.getID();
            }
        }
		if (rsrc instanceof Agent) {
			// Compared with the calling number to tell whether this agent placed the call.
			String extn = ((Agent) rsrc).getIaqExtension();
			com.cisco.contact.Contact appContact = src.getAppContact();
			CallContact callContact = null;
			if(appContact != null && (appContact instanceof CallContact))
			{
				callContact = (CallContact)appContact;
			}
			// If the calling number is the agent's extension, the destination is the called number.
			// For originate, calling number can match either iaqExtension or primary extension
			String extn1 = null;
			if (callContact != null)
				extn1 = RIMgr.instance().getPrimaryExtnFromSecondaryExtn(callContact.getCallingNumber());
			// A missing primary extension becomes empty so that the equals call below never runs
			// on null.
			if(extn1 == null)
				extn1 = "";

			// Matches when the calling number equals the agent's extension directly, or when RIMgr
			// maps it to a primary extension equal to that extension.
			if (callContact != null && callContact.getCallingNumber() != null &&
					 (callContact.getCallingNumber().equals(extn) || extn1.equals(extn))) {
				destinationNumber = callContact.getCalledNumber();
				String destAgentId = RIMgr.instance().getResID(destinationNumber);
				// A number that RIMgr maps to a resource id is an agent: type 0 if logged in, 1 if
				// not.
				if (destAgentId != null) {
					// destination is one of the agents
					if (Resource.isLoggedIn(destAgentId)) {
						// destination is loggged in to WF
						destinationType = 0;
					}
					else {
						// destiantion is not logged in to WF
						destinationType = 1;

					}
				}
				else if (RsrcMgr.instance().isCTIRoutePoint(destinationNumber) || RsrcMgr.instance().isCTIPort(destinationNumber)){
					// CTI route points and CTI ports count as resources, type 1.
					destinationType = 1;

				}
				else {
					destinationType = 2;
				}
			}
			else {
				// The calling number did not match the agent, so no destination is recorded.
				destinationNumber = null;
				destinationType = 2;
			}
		}
		else {

			// A resource that is not an Agent never gets a destination.
			destinationNumber = null;
			destinationType = 2;

		}
    }

    /**
     *  Return the esd id.
     *  -1 if no ESD was selected.
     **/
    public int getESDId() {
        return esdId;
    }
    /**
     * Get the resource that triggered this event.
     *
     * @return resource triggered this event
     */
    public Object getResource() {
        return rsrc;
    }

	/**
        * Returns destination number(Agent extension or router extension)
        * @return destination address or null if destination not agent or resource
        */
	public String getDestinationNumber() {
                return destinationNumber;
        }

	/**
	* Returns destination type
	* @return whether destiantion is agent or resource or neither
	**/
	public int getDestinationType() {
                return destinationType;
        }

}
