/*
 * Builds a contact-data-changed event request with code 41, adding call variables, an optional map
 * of expanded variables and multi-wrapup data to the contact, device, event info, time and active
 * list that CMEventReqMsg holds. The two longer constructors differ only in whether a
 * CallEventData goes to the superclass.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

//////////////////////////////////////////////////////////////////////////
//this class is meant to fire contact data changed events
//////////////////////////////////////////////////////////////////////////
public class CMFireContactDataChangedEventReqMsg extends CMEventReqMsg {
  protected String[] callVars = null;
  protected HashMap expVars = null;
  private List<String> agentMultiWrapupData = null;

  public CMFireContactDataChangedEventReqMsg(Contact ctct, Object deviceObj, int eventInfo,
          String[] callvars, List<String> agentMultiWrapupData, Date time, Vector activelist) {
    // Passes null for the expanded-variable map, so getExpVars returns null for messages built
    // this way.
    this(ctct, deviceObj, eventInfo, callvars, null, agentMultiWrapupData, time, activelist);
  }

  public CMFireContactDataChangedEventReqMsg(Contact ctct, Object deviceObj, int eventInfo,
          String[] callvars, HashMap exp, List<String> agentMultiWrapupData, Date time, Vector activelist) {
    super(41, ctct, deviceObj, eventInfo, time, activelist);
    this.callVars = callvars;
    this.agentMultiWrapupData = agentMultiWrapupData;
    this.expVars = exp;
  }

  public CMFireContactDataChangedEventReqMsg(Contact ctct, Object deviceObj, int eventInfo,
          String[] callvars, HashMap exp, List<String> agentMultiWrapupData, Date time, Vector activelist,
          CallEventData ced) {
    // Same as the constructor above, except that the CallEventData is also forwarded to the
    // superclass.
    super(41, ctct, deviceObj, eventInfo, time, activelist, ced);
    this.callVars = callvars;
    this.agentMultiWrapupData = agentMultiWrapupData;
    this.expVars = exp;
  }

  /**
   * The getters return the stored references themselves rather than copies, so the receiver shares
   * the array, map and list with whoever built the message.
   */
  public List<String> getAgentMultiWrapupData() {
    return agentMultiWrapupData;
  }

  public String[] getCallVars() {
    return callVars;
  }

  public HashMap getExpVars() {
    return expVars;
  }

}
