/*
 * Builds a contact-held event request with code 23 from the contact, originator, reason, requeue
 * time and active list, optionally adding CallEventData and an initiation type.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/////////////////////////////////////////////////////////////////////////
// this class is meant to fire contact held events
/////////////////////////////////////////////////////////////////////////
public class CMFireContactHeldEventReqMsg extends CMEventReqMsg {
  /**
   * Keeps its default of 0 when the five-argument constructor is used, so getInitiationType
   * returns 0 in that case.
   */
  int initiationType;

  public CMFireContactHeldEventReqMsg(Contact contact, Object originator, int reason, Date requeueTime, Vector activeList) {
    super(23, contact, originator, reason, requeueTime, activeList);
  }

  public CMFireContactHeldEventReqMsg(Contact contact, Object originator, int reason, Date requeueTime, Vector activeList,
          CallEventData ced, int initiationType) {
    super(23, contact, originator, reason, requeueTime, activeList, ced);
    this.initiationType = initiationType;
  }

  public int getInitiationType(){
    return initiationType;
  }

}
