package com.cisco.wf.subsystems.rmcm;

import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactEndedEventReqMsg;

import java.util.Date;
import java.util.Vector;

/**
 * Static helper that associates Contacts with Endpoints
 */
public class ContactEndpointAssoc {
  /**
   * ContactEndpointAssoc constructor. Make it private in order to prohibit
   * any code outside of this Class to directly create this Class
   */
  private ContactEndpointAssoc() {}

  /**
   * put the given Contact and Call into the association
   * @param contactId the CallContactID to reference
   * @param endpoint the Device to reference
   */
  public static void add(CallContactID contactId, Object endpoint) {
    /*
     * Tell ContactMgr about the new Endpoint associated with a contact
     */
    Object oldport = ContactMgr.getResourceFromContact(contactId.toString());
    // A contact maps to at most one endpoint, so the port it held before is released before the
    // new one is recorded.
    if (oldport != null) {
      RsrcMgr.instance().removeContactFromCTIPort((String) oldport);
    }
    ContactMgr.addResourceToContact(contactId, endpoint);
    // The endpoint must be a String port name; any other type fails here with ClassCastException.
    RsrcMgr.instance().addContactToCTIPort((String)endpoint, contactId.toString());
  }


 /**
   * Associated contact from <code>contactId</code> out
   * @param contactId the contactId to dissociated.
   */
  public static void remove(String contactId) {
    /*
     * Tell ContactMgr about the endpoint we are no longer associated with
     */
    String ctiPort = (String) ContactMgr.getResourceFromContact(contactId);
    // The port is read before the tuple is removed, because afterwards the lookup would return
    // null.
    ContactMgr.removeContactResourceTuple(contactId);
    RsrcMgr.instance().removeContactFromCTIPort(ctiPort);
    //clean up call contact when disassociated
    Contact contact = ContactMgr.getRmCmContact(contactId);
    // Same end test as Contact.removeAssociatedResource; whichever of endpoint release or agent
    // release comes last posts the ended event, here with the connected agents.
    if(contact!=null && contact.getAssociatedResources().isEmpty()
        && ContactMgr.getResourceFromContact(contact.getICDContactIDStr()) == null
        && contact.getPostedDisconnected() && contact instanceof CallContact) {
     CallContact callContact = (CallContact)contact;
     Vector connAgents = callContact.getConnectedAgents();
     ContactMgr.instance().getCmMsgQ().post(new CMFireContactEndedEventReqMsg(callContact, callContact.getContactType(), new Date(), connAgents));
    }
  }
} // ContactEndpointAssoc
