/*
 * Reports that RTP media started for a contact on a resource, carrying the contact id, class,
 * Contact and RTP properties. It extends RsrcMgrMsg rather than SessionMsg, so it has no handleMsg
 * and no SessionMsgHandler.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.Date;

public class SessionRTPStartedMsg extends RsrcMgrMsg
{
	private String   contactId = null;
	private int      contactClass;
  private Contact  contact = null;
  private RTPMsgProperties rtpProperties = null; 
	public SessionRTPStartedMsg(String resId, String id, int cClass, Contact ct, RTPMsgProperties rtpProperties, Date dt)
	{
		super(29, resId, dt);

		contactId = id;
		contactClass = cClass;
    contact = ct;
    this.rtpProperties = rtpProperties;
	}

	public String getContactID() {return contactId;}
	/**
	 * The contact id can be replaced after construction, and getDescription prints whichever value
	 * is current.
	 */
	public void setContactID(String id) {contactId = id;}
	public int getContactClass() {return contactClass;}
    public Contact getContact(){return contact;}
    public RTPMsgProperties getRTPMsgProperties() { return rtpProperties; }

	public String getDescription()
	{
		return "SessionRTPStartedMsg (Rsrc:" + rsrcID +
		                           " ID:" + contactId +
		                         " Type:" + RIMgr.getContactClass(contactClass) +
                             ")";
	}

}
