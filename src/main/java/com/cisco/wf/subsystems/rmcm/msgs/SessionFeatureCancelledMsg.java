/*
 * Reports that a consult feature between two resources was cancelled and routes itself to
 * processSessionFeatureCancelledMsg on its handler. It holds the consulting and consulted resource
 * ids together with their contact classes.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.InvalidStateTransitionException;
import com.cisco.wf.subsystems.rmcm.RIMgr;

import java.util.Date;

public class SessionFeatureCancelledMsg extends SessionMsg
{
  protected String consultingIdStr = null;
  protected String    consultedIdStr = null;
  protected int consultingClass;
  protected int consultedClass;

	public SessionFeatureCancelledMsg(SessionMsgHandler sessionMsgHandler,
                                    String consultingIdStr,
                                    String consultedIdStr,
                                    String contactIdStr,
                                    int consultingClass,
                                    int consultedClass,
                                    Date dt)
	{
		// Uses the four-argument SessionMsg constructor, so no CallEventData is attached and
		// getCallObjectData returns null until setCallObjectData is called.
		super(97, sessionMsgHandler,
			contactIdStr, dt);
                          
		this.consultingIdStr = consultingIdStr;
    this.consultedIdStr = consultedIdStr;
    this.consultingClass = consultingClass;
    this.consultedClass = consultedClass;
	}
  
  public String getConsultingId()   { return consultingIdStr; }
  public String getConsultedId()   { return consultedIdStr; }

	/**
	 * The generic target id accessor answers with the consulting side. Code that treats all
	 * session messages alike therefore sees the consulting resource as the target.
	 */
	public String getContactTargetId() { return consultingIdStr; }
  
	public int getConsultingClass() { return consultingClass; }
	public int getConsultedClass() { return consultedClass; }

	public String getDescription()
	{
    // A capacity of zero is only a starting size; the builder grows as each part is appended.
    StringBuilder description = new StringBuilder(0);
    description.append("SessionFeatureCancelledMsg").
                append(" (ConsultingRsrc:").append(consultingIdStr).
                append(" ConsultedRsrc:").append(consultedIdStr).
                append(" CallID:").append(contactIdStr).
                append(" ConsultingType:").append(RIMgr.getContactClass(consultingClass)).
                append(" ConsultedType:").append(RIMgr.getContactClass(consultedClass)).
                append(")");
    return description.toString();
	}
  
	public void handleMsg() throws InvalidStateTransitionException
	{
		getSessionMsgHandler().processSessionFeatureCancelledMsg(this);
	}
}
