package com.cisco.wf.subsystems.events.sip;

import com.cisco.call.CallContact;
import com.cisco.contact.Contact;
import com.cisco.crs.jtapi.JTAPICallContact;
import com.cisco.session.Session;

/**
 *  The OutboundSIPContact class is used to represent an outbound SIP call back contact.
 */
public class OutboundSIPContact extends JTAPICallContact {
    /**
     * Only the String constructor sets callID. After the no-argument constructor, getCallID
     * returns null.
     */
    private String callID;
     private String dialedNumber;
     
    /* (non-Javadoc)
	 * @see com.cisco.contact.impl.ContactImpl#getANIIIDigits()
	 */
	public String getANIIIDigits() {
		// These overrides return fixed values whatever the call: null for every number and info
		// getter, 0 for arrival type and false for provider liveness. dialedNumber is the only
		// number this contact carries.
		return null;
	}

    /* (non-Javadoc)
	 * @see com.cisco.contact.impl.ContactImpl#getArrivalType()
	 */
	public int getArrivalType() {
		return 0;
	}

    /* (non-Javadoc)
	 * @see com.cisco.contact.impl.ContactImpl#getCLID()
	 */
	public String getCLID() {
		return null;
	}

    /* (non-Javadoc)
	 * @see com.cisco.contact.impl.ContactImpl#getCalledNumber()
	 */
	public String getCalledNumber() {
		return null;
	}

    /* (non-Javadoc)
	 * @see com.cisco.contact.impl.ContactImpl#getDNIS()
	 */
	public String getDNIS() {
		return null;
	}

	/**
	 *  return the dialed number corresponding to this sip call
	 *  @return String
	 */
	public String getDialedNumber() {
		return dialedNumber;
	}

	/**
	 * set the dialed number on Outbound SIP Contact
	 * @param dialedNo the dialed number
	 */
	public void setDialedNumber(String dialedNo) {
		dialedNumber = dialedNo;	
	}
	
	/* (non-Javadoc)
	 * @see com.cisco.contact.impl.ContactImpl#getLastRedirectedNumber()
	 */
	public String getLastRedirectedNumber() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.cisco.contact.impl.ContactImpl#getNetworkInfo(java.lang.String)
	 */
	public Object getNetworkInfo(String key) {
		return null;
	}

    /* (non-Javadoc)
	 * @see com.cisco.contact.impl.ContactImpl#getOriginalCalledNumber()
	 */
	public String getOriginalCalledNumber() {
		return null;
	}

    /* (non-Javadoc)
     * @see com.cisco.contact.impl.ContactImpl#getOriginalDialedNumber()
     */
    public String getOriginalDialedNumber() {
    	return null;
    }
    
    /* (non-Javadoc)
	 * @see com.cisco.contact.impl.ContactImpl#getRDNIS()
	 */
	public String getRDNIS() {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.cisco.contact.impl.ContactImpl#getUserToUserInfo()
	 */
	public String getUserToUserInfo() {
		return null;
	}

    /* (non-Javadoc)
	 * @see com.cisco.contact.impl.ContactImpl#isContactAliveInProvider()
	 */
	public boolean isContactAliveInProvider() {
		// Always false, regardless of the contact's current state.
		return false;
	}
	
    /**
     * Returns the application session of this contact.
     */
    public Session getAppSession() {
        return session;
    }

    /**
     * Sets the application session of this contact.
     */
    public void setAppSession(Session session) {
        this.session = session;
    }
    
    /**
     * Creates a new OutboundSIPContact object
     **/
    public OutboundSIPContact() {
        // Both constructors leave the contact in the initiated state. Only disconnected() moves it
        // on, to terminated.
        super();
        setState(new CallContact.InitiatedImpl());
    }

    /**
     * Creates a new OutboundSIPContact object
     * 
     * @param callId  the Call ID
     */
    public OutboundSIPContact(String callId) {
        super(callId);
        // The ID is also kept here because getCallID reads this field, not the superclass.
        callID = callId;
        setState(new CallContact.InitiatedImpl());
    }
    
	/**
	 * set the SIP Contact Type on the this Outbound SIP Contact
	 * @param type the SIP contact type
	 */
	public void setSIPContactType(int type) {
		// This is the contact's own int type field. OutboundSIPResponseEvent.getContactType reads
		// it through the stored contact.
		this.type = type;
	}
	
	/**
	 * return the SIP Contact Type
	 * @return the SIP contact type
	 */
	public int getSIPContactType() {
		return this.type;
	}
  
    /*
    *  Get the call ID corresponding to this EE CallContact
    *
    */
    public String getCallID() {
        return callID;
    }
    
    /*
    * Mark the contact as terminated
    *
    */
    public void disconnected() {
    	// The contact is marked terminated locally. isContactAliveInProvider still returns false
    	// either way.
    	setState(new Contact.TerminatedImpl(false));
    }

    public Object getReportingProperty(int key)
    {
        switch (key)
        {
           // Key 1 always answers FALSE for this contact. Every other key is delegated unchanged
           // to the superclass.
           case 1 :
              // connected to persistent application
              return Boolean.FALSE;
           default :
              return super.getReportingProperty(key);
        }
    }  
    
    /** application session */
    private Session session;
	// type of this outbound SIP contact - IVR Call Back or Callback 
    private int type;
    
    // the Call Back application timeout value in MSEC
    public static final long CONTACT_SESSION_TIMEOUT   = 180000L;
}
