/*
 * Reports that a session was redirected and routes itself to processSessionRedirectedMsg. It
 * carries the redirect destination, the contact state, the CTI port placing the call and an
 * application-level Contact.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.contact.Contact;
import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;

import java.util.Date;

public class SessionRedirectedMsg extends SessionMsg {

  String destination = null;
  String ctiPortPlacingCall;
  /**
   * Contact here and below is com.cisco.contact.Contact, not the rmcm Contact used by other
   * session messages, so state is that type's nested State.
   */
  Contact.State state;
  Contact appContact;

  public SessionRedirectedMsg(SessionMsgHandler sessionMsgHandler, String contactTargetIdStr, String contactIdStr, int contactClass, String destination, Contact.State state, String ctiPPC, Date dt, Contact appContact) {
    super(43, sessionMsgHandler, contactIdStr, dt);
    this.destination = destination;
    this.ctiPortPlacingCall = ctiPPC;
    this.state = state;
    this.appContact = appContact;
  }

  public String getDescription() {
    return "SessionRedirectedMsg, contact ID:" + contactIdStr;
  }

  public void handleMsg() throws InvalidStateTransitionException {
    getSessionMsgHandler().processSessionRedirectedMsg(this);
  }

  public String getDestination() {
    return destination;
  }

  public Contact.State getState() {
    return state;
  }

  public String getCtiPortPlacingCall() {
    return ctiPortPlacingCall;
  }

  public Contact getAppContact() {
    return appContact;
  }
}
