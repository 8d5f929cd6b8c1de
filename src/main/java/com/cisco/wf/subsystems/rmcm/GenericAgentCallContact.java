package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationTask;
import com.cisco.contact.ContactInactiveException;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

/**
 * An Agent Call Contact container.
 */
public class GenericAgentCallContact extends AgentCallContact {

  /** contact type */  
  public static final String TYPE = "Cisco Agent Call (GENERIC)";

  /** 
   * Arrival type denoting how contact arrived on associated resource 
   */
  private int arrivalType = 1;  
  
  /**
   * Holds all the information about this contact that will
   * remain valid while the contact is active
   */
  private CallEventData callObjData = new CallEventData();

  public GenericAgentCallContact() {
    super(TYPE);
  }

  public GenericAgentCallContact(Object implId) {
    super(TYPE, implId);
  }

  /**
   * set the call object data in this contact
   * @param callObjData the call attributes
   */
  public void setCallObjectData(CallEventData callObjData) {
    // The data is stored before validation, so a null call ID still replaces the old data before
    // the NullPointerException. A null argument clears the data without touching the impl ID.
    this.callObjData = callObjData;
    if (callObjData != null) {
      if (callObjData.getCallID() == null) {
        throw new NullPointerException("callObjData.getCallID() is null");
      }
      // The call ID becomes the impl ID that terminate() and isContactAliveInProvider() use as the
      // contact key.
      this.setImplId(callObjData.getCallID());
      // A missing calling device leaves any earlier calling number in place.
      if (callObjData.getCallingDevice() != null) {
        super.setCallingNumber(callObjData.getCallingDevice());
      }        
    }
    
  }

  /** Get the ANI II digits.
   * @return always null for this contact type
   */

  public String getANIIIDigits() {
    return null;
  }

  /** The number that was called.
   * @return Called number as a <code>String</code>. null if not available
   */
  public String getCalledNumber() {
    if (callObjData == null) {
      return null;
    }
    String number = callObjData.getCurrentCalledDevice();    
    // The literal "Unknown", in any case, is reported as null so callers see one "not available"
    // value.
    if ("Unknown".equalsIgnoreCase(number)) number = null;
    return number;
  }

  /**
   * set the The number that place the call.
   * @param ani the calling number as a <code>String</code>
   */

  public void setTheCallingNumber(String ani) {
	  ICDChannel icdChannel = null;
	  try {
		  icdChannel = (ICDChannel) getChannel(ICDChannel.class);
	  } catch(ContactInactiveException cie) {
          ContactMgr.instance().getLogObject().log("CONTACT_INACTIVE_EXCEPTION", new Object[] {ContactMgr.getModuleInfo(), cie, this});
          return;
	  }
	  com.cisco.call.CallContact.Controller controller = icdChannel.getController();
      controller.setCallingNumber(ani);
  }

  /** Network information is not available for this contact type.
   * @param key the name of the network information
   * @return always null
   */

  public Object getNetworkInfo(String key) {
    return null;
  }

  /** The original destination dialed number.
   * @return Original destination dialed number as a <code>String</code>.
   *  null if not available
   */

  public String getOriginalCalledNumber() {
    if (callObjData == null) {
      return null;
    }
    return callObjData.getCalledDevice();    
  }

  public int getArrivalType() { return arrivalType; }
  public void setArrivalType(int arrivalType) {
    this.arrivalType = arrivalType;
  }

  /** The last redirected DNIS.
   * @return the last redirected DNIS as a <code>String</code>. null if not
   *  available.
   */

  public String getLastRedirectedNumber() {
    if (callObjData == null) {
      return null;
    }
    return callObjData.getLastRedirectDevice();
  }

  /** The Dialed Number Identification Service.
   * @return Dialed Number Identification Service as a <code>String</code>.
   * null if not available
   */

  public String getDNIS() {
    if (callObjData == null) {
      return null;
    }
    String number = callObjData.getDNIS();
    if ("Unknown".equalsIgnoreCase(number)) number = null;
    return number;
  }

  /** The User to User Information element.
   * @return always null for this contact type.
   */

  public String getUserToUserInfo() {
    return null;
  }

  //---- Inquiry -----------------------------------------------------------------

  public String getRDNIS() {
    return null;
  }

  /** The Calling Line ID
   * @return always null for this contact type
   */

  public String getCLID() {
    return null;
  }

  /**
   * Get the dialed number string that corresponds to this call.
   * @return always null for this contact type
   */
  public String getDialedNumber() {
    return null;
  }

    public String getOriginalDialedNumber() {
    return null;
  }

  /**
   * Requires call data to be set; after setCallObjectData(null) this throws NullPointerException.
   */
  public int getProtocolType() {
    return callObjData.getProtocolType();
  }


  /**
   * Does nothing for this contact type.
   * @param task A task performing the abort.
   * @param reason An <code>ApplicationException</code> causing the abort.
   */
  public void abort(ApplicationTask task, ApplicationException reason) {
    
  }


  /**
   * Terminates this application running on the agent call contact and
   * clears the connection on the associated device.
   */
  public void terminate(ApplicationTask task)
  {
    // The superclass termination runs first; the device connection is cleared afterwards.
    super.terminate(task);
    
    String implId = this.getImplId().toString();
    ContactMgr.instance().getLogObject().debug(XDEBUG5,"terminate() - for Contact: "+ implId);
    Contact ct = ContactMgr.getRmCmContact(implId);
    // The contact registered under this impl ID must be a CallContact; the cast fails otherwise.
    CallContact callCt = (CallContact) ct;
    ICDCallControlChannel icdCallCtlChannel = callCt.getICDCallControlChannel();
    if (icdCallCtlChannel == null){
      ContactMgr.instance().getLogObject().debug(XDEBUG5,  "terminate() - ICD call control channel - null for Contact: "+ implId);
    } else {
      String deviceId = (String) ContactMgr.getResourceFromContact(implId);
      if (deviceId == null) {
        // Without a mapped endpoint, the first associated agent's extension is used; an empty
        // resource list throws NoSuchElementException here.
        deviceId = ((Agent) callCt.getAssociatedResources().getFirst()).getIaqExtension();
      }     
      CallContactID callId = ((CallContact)ct).getICDCallContactID();
      int callIdInt = callId.intValue();
      // The channel identifies the call by its decimal int value, so call ID 4711 is sent as
      // "4711".
      String callIdStr = Integer.toString(callIdInt);

      try {
        ContactMgr.instance().getLogObject().debug(XDEBUG5,  "terminate() - deviceID: "+deviceId+" ImplID: "+callIdStr);
        // Failures are logged at XDEBUG5 and swallowed, so a failed clear does not propagate out
        // of terminate().
        icdCallCtlChannel.clearConnection( deviceId, callIdStr);
      } catch ( Exception e) {
        ContactMgr.instance().getLogObject().debug(XDEBUG5,"Error in terminate()" + ContactMgr.getStackTrace(e));
      }
    }    
  }
  
  /**
   * Asks the call control observer whether this contact is still alive in the provider.
   * @return true if the contact is still alive in the provider.
   */
  public boolean isContactAliveInProvider()
  {
     return RIMgr.instance().getRmCmCallControlObserver().isContactAliveInProvider(this.getImplId().toString());
  }
         

}
