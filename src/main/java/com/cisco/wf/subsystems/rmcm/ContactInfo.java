package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;

  /**
   * Class used in the Hashtables of ContactMgr
   * The contactObj field holds the RMCM contact object.
   */
public class ContactInfo implements LogLevels, LogRealTimeFailures, Mnemonics{
 
    /** id of this contact */
    private CallContactID contactId = null;
    /** class of this contact */
    private int contactClass;
    /** the associated contact object */
    private Contact contactObj = null;
    /**
     *  value which indicates whether the contact is connected to
     *  another device
     */
    private boolean isConnected;
    /** value which holds whether the contact is on hold or not */
    private boolean isHeld;
    /** object which holds data relevant to the contact */
    private CallEventData callObjData = null;

    /**
     * Constructor for the contact class 
     * @param id the id of this contact
     * @param cClass the class of this contact
     * @param ct the Contact object 
     * @param callObjData contains all of the call data that is 
     * associated with this contact
     * @param isConnected indicates whether this contact is connected to another device
     */
    public ContactInfo(CallContactID id, int cClass, Contact ct,
        CallEventData callObjData, boolean isConnected) {
        // isHeld is not a constructor argument and starts false.
        contactClass = cClass;
        contactId = id;
        contactObj = ct;
        this.isConnected = isConnected;
        this.callObjData = callObjData;
    }

    /** 
     * return the class of this contact
     * @return the contact class
     */
    public int getContactClass() {
        return contactClass;
    }
    /** 
     * set the contact class 
     * @param cClass the class for this contact
     */
    public void setContactClass(int cClass) {
        contactClass = cClass;
    }
    /** 
     * return the id of this contact
     * @return the contat id
     */
    public CallContactID getContactId() {
        // The id is fixed at construction; there is no setter for it.
        return contactId;
    }
    /** 
     * return the contactObject
     * @return the contact object
     */
    public Contact getContactObj() {
        return contactObj;
    }
    /** 
     * set the contact object
     * @param contactObj the contact object
     */
    public void setContactObj(Contact contactObj) {
        // Replacing the contact object changes what traces and toString report while contactId
        // stays the same; the two are not checked against each other.
        this.contactObj = contactObj;
    }
    /**
     * return whether this contact is connected to another device
     * @return whether this contact is connected to another device
     */
    public boolean getIsConnected() {
        return isConnected;
    }
    /**
     * set whether the contact is connected to another device
     * @param isConnected whether this contact is connected to 
     * another device
     */
    public void setIsConnected(boolean isConnected) {
      // The trace dereferences contactObj, so with XDEBUG enabled a null contact object throws
      // NullPointerException before the flag is set.
      if(ContactMgr.instance().getLogObject().isEnabled(XDEBUG)){     
        StringBuffer traceStr = new StringBuffer("ContactInfo ");
        traceStr.append(contactObj.getICDContactID()).append(" [").append(contactObj.getICDContactIDStr())
        .append("] .setIsConnected(").append(isConnected).append(")");       
        ContactMgr.instance().getLogObject().debug(XDEBUG, traceStr.toString());
      }
      this.isConnected = isConnected;
    }
    /**
     * return whether this contact is on hold
     * @return whether this contact is on hold
     */
    public boolean getIsHeld() {
        return isHeld;
    }
    /**
     * set whether this contact is on hold
     * @param isHeld whether the contact is on hold
     */
    public void setIsHeld(boolean isHeld) {
      // As in setIsConnected, under XDEBUG the flag is only written when contactObj is non-null.
      if(ContactMgr.instance().getLogObject().isEnabled(XDEBUG)){     
        StringBuffer traceStr = new StringBuffer("ContactInfo ");
        traceStr.append(contactObj.getICDContactID()).append(" [").append(contactObj.getICDContactIDStr())
        .append("] .setIsHeld(").append(isHeld).append(")");       
        ContactMgr.instance().getLogObject().debug(XDEBUG, traceStr.toString());
      }
      this.isHeld = isHeld;
    }
    /** 
     * return the call object data
     * @return the call object data
     */
    public CallEventData getCallObjectData() {
        return callObjData;
    }
    /** 
     * set the call object data
     * @param callObjData the call object data
     */
    public void setCallObjectData(CallEventData callObjData) {
        this.callObjData = callObjData;
    }
    /** 
     * return a string representation of this object
     * @return the string representation of this object
     */
    public String toString() {
        // Requires contactObj and its application contact to be non-null; the class is rendered
        // through RIMgr.getContactClass rather than printed as a number.
        return
        "Contact ID:" + contactObj.getICDContactID() + " [" + contactObj.getICDContactIDStr() + "]" +
        " Contact Class:" + RIMgr.getContactClass(contactClass) +
        " App Contact Id:" + contactObj.getAppContact().getId();
    }

} // ContactInfo
