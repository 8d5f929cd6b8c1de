/*
 * Request to stop monitoring a contact, carrying the contact and a response object; its
 * description needs a non-null contact, since it reads two of its IDs.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

public class StopMonitorReqMsg extends RsrcMgrMsg {
	private Contact contact = null;
	private RmCmMsgResponse resp = null;

	public StopMonitorReqMsg(Contact ct, RmCmMsgResponse resp) {
		super(41, null);

		contact = ct;
		this.resp = resp;
	}

	public Contact getContact() {
		return contact;
	}

	public RmCmMsgResponse getResponse() {
		return resp;
	}

	/*
	 * See Message.getDescription
	 */
	public String getDescription() {
		return "StopMonitorReqMsg (ICD Contact ID:" + contact.getICDContactID() + " AFW ID:" + contact.getContactId() + ")";
	}
}
