package com.cisco.wf.subsystems.events.ivr;

import com.cisco.call.CallContact;
import com.cisco.contact.Contact;
import com.cisco.crs.jtapi.JTAPICallContact;
import com.cisco.session.Session;

/**
 * Call contact for an outbound IVR call. It starts in the initiated state whichever constructor is
 * used.
 */
public class OutboundIVRContact extends JTAPICallContact {
	
	private String callID;

	private String dialedNumber;
	
	private Session session;
	
	/**
	 * Default timeout period for an OutboundIVR Contact
	 */
	public static final long CONTACT_SESSION_TIMEOUT = 3 * 60 * 1000;
	
	/**
	 * callID stays null here; only the id constructor sets it.
	 */
	public OutboundIVRContact() {
		super();
		
		setState(new CallContact.InitiatedImpl());
	}
	
	/**
	 * @param id the call id
	 */
	public OutboundIVRContact(String id) {
		super(id);
		
		// The same id goes both to the superclass and to the local callID field.
		callID = id;
		setState(new CallContact.InitiatedImpl());
	}

	public String getANIIIDigits() {
		
		// not currently populated
		return null;
	}

	public int getArrivalType() {
		
		// not currently populated
		return 0;
	}

	public String getCLID() {
		
		// not currently populated
		return null;
	}

	public String getCalledNumber() {
		
		// not currently populated
		return null;
	}

	public String getDNIS() {
		
		// not currently populated
		return null;
	}

	/*
	 * OutReq Dialing string
	 */
	public String getDialedNumber() {
		return dialedNumber;
	}

	public void setDialedNumber(String dialedNumber) {
		this.dialedNumber = dialedNumber;
	}
	
	public String getLastRedirectedNumber() {
		
		// not currently populated
		return null;
	}

	public Object getNetworkInfo(String arg0) {
		
		// not currently populated
		return null;
	}

	public String getOriginalCalledNumber() {
		
		// not currently populated
		return null;
	}

	public String getOriginalDialedNumber() {
		
		// not currently populated
		return null;
	}

	public String getRDNIS() {
		
		// not currently populated
		return null;
	}

	public String getUserToUserInfo() {
		
		// not currently populated
		return null;
	}

 //checks if this contact is alive in the CallControl Provider.
	public boolean isContactAliveInProvider() {
		
		// Always false, so callers always see this contact as not alive in the provider.
		return false;
	}
	
	/**
	 * @return the applicationSession
	 */
	public Session getAppSession() {
		return session;
	}

	/**
	 * @param applicationSession the applicationSession to set
	 */
	public void setAppSession(Session applicationSession) {
		this.session = applicationSession;
	}
	
	/**
	 * mark state to terminated
	 */
	public void disconnected() {
		// Moves to the generic Contact.TerminatedImpl rather than a call-specific disconnected
		// state.
		setState(new Contact.TerminatedImpl(false));
	}
	
	@Override
	public Object getReportingProperty(int property) {
		switch (property)	{
		// Reporting property 1 always gives FALSE; every other property defers to the superclass.
		case 1:
			//TODO:check this appropriately
			return (Boolean.FALSE);
		default:
			return super.getReportingProperty(property);
		}
	}
}
