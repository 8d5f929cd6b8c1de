package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.Application;
import com.cisco.app.ApplicationException;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.call.CallDataInfo;
import com.cisco.channel.DuplicateChannelException;
import com.cisco.contact.ContactInactiveException;
import com.cisco.dialog.RTPInputStream;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.meshlist.MeshListAble;
import com.cisco.util.meshlist.MeshListGroup;
import com.cisco.util.meshlist.MeshListRef;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.events.ContactDequeuedAllEvent;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDataChangedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.DequeueContactReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.QueueContactReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RmCmMsgResponse;
import com.cisco.wf.subsystems.rmcm.msgs.SetContactPriorityReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.StartMonitorReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.StopMonitorReqMsg;
import com.cisco.wfapi.WFTracingLog;
import com.spanlink.VOIPMonitor.subsystem.SplkSubsystem;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
   This class hides the details of the calls from ICD, and instead
   represents a contact from the point of view of ICD.  For example, we
   do not care how the agent was setup in a conference call.  All we
   care about is that we have a contact id, queue id, and agents that
   are participating in the contact.
*/

public class CallContact extends Contact implements Queuable, LogLevels, LogRealTimeFailures, Mnemonics
{
 public static final int  NOT_MONITORING      = 0;
 public static final int  WAITING_TO_MONITOR  = 1;
 public static final int  MONITORING          = 2;

  /**
   * These values are only named for tracing by getCallControlType. createRmCmCallContact creates
   * the same generic agent call for every value.
   */
  public static final int  UNKNOWN_CALL_CONTROL  = -1;
  public static final int  JTAPI_CALL_CONTROL    = 0;
  public static final int  JASMIN_CALL_CONTROL   = 1;

  public static final int CALLTYPE_INVALID = 0 ;
  public static final int CALLTYPE_ACD_IN = 1 ;
  public static final int CALLTYPE_OUT = 9 ;
  public static final int CALLTYPE_AGENT_INSIDE = 10 ;
  public static final int CALLTYPE_OTHER_IN = 6 ;
  public static final int CALLTYPE_CONSULT = 12 ;
  public static final int CALLTYPE_ASSIST = 19 ;
  public static final int CALLTYPE_EMERGENCY = 20 ;
  public static final int CALLTYPE_SUPERVISOR_BARGE_IN = 23 ;
  public static final int CALLTYPE_SUPERVISOR_INTERCEPT = 24 ;
  public static final int CALLTYPE_CONFERENCE = 15 ;
  public static final int CALLTYPE_TRANSFER_IN = 4 ;
  public static final int CALLTYPE_RESERVATION = 18 ;
  public static final int CALLTYPE_PREVIEW = 17 ;

  /**
   * This counter is shared by all contacts, so queue IDs rise in the order enqueue(int) runs
   * across the whole class. setPriority relies on that order to restore arrival order inside a
   * priority list.
   */
  private static long  queueId = 0; // The next queue Id to be assigned
  private static int staticId = 0;  // The next static ID to be assigned to a contact.

  private int            id;                // The static ID assigned to this contact.

  private Vector         esds = new Vector();              // a vector of ESD id's. The contact is present
  // in this set of ESD's associated with the
  // corresponding resources
  private int            iaqState = Queuable.NOT_IN_QUEUE; // Variable that indicates the contact's current
  // status with respect to IAQ.

  private com.cisco.call.CallContact  call; 	             // The AFW call that this contact is associated with

  private int            icdContactID = -1;	             // ICD's contact ID
  private String         icdContactIDStr = null;

  private CallContactID  icdCallContactID = null;        // ICD's call contact id


  private long           sessionId = -1;               // Contact session id within a partition
  private int            seqNum = -1;                  // Contact sequence number within a session


  private boolean        postedQueueReq = false;       // Flag to indicate whether the contact has posted a
                                                       // queue request to the CM.

  private ICDContactAdapter  m_icdContactAdapter = null; // Contact adapter for this contact

  private Resource      m_allocatedRsrc = null;  	   // As the contact is being processed, ICD may hold the
  // resource for the duration.

  private ESD           m_esdSelected = null;          // The ESD selected for the call.
  private Resource      m_rsrcSelected = null;         // The resource selected for the call.

  private int            priority;            	       // Current priority of the contact

  private int            contactType; 		       // the contact type of the call
  private int            acmiCallType; 		       // the acmi call type of the call
  private int            outboundCallType;             // the outbound call type (if the call is ob)
  private boolean        isReservationCall;           // whether this is a reservation call

  private static WFTracingLog trace = ContactMgr.trace; // For tracing to trace files
  private static Log cmLog = ContactMgr.cmLog;        // For Logging to log files

  private Hashtable      queueCounters = null; 	       // The ID's of the queues that this contact has been
  // assigned into.  The key in the HashTable is the esd id
  // the value is the associated queue id.

  public String port = null; 	                       // Might hold the port from which the contact originated, if known.

  private boolean        postedOriginated = false;     // Flag to indicate whether the originated event has
  // been posted.

  private Vector		   connectedResources = new Vector();     // A list of the resources that are involved int the call,
  // or are presumed to be involved.  The resources may be
  // resource objects, or they may be CTI ports.
  private Object		   redirectingRsrc = null;               // The resource object (or resource name as a string
  // if the resource doesn't have a resource object yet) that
  // this contact is being redirected to.

  private CallContact parentContact = null; // The parent contact. This is the contact that initiated the
  // consultive xfer or conference
  private CallContact childContact = null; // The child contact. This is the consult call directed from
  // this contact.

 private Object sessionCancelledExecutedLock = new Object();// used for blocking on sessionCancelledExecuted
 private boolean processSessionCancelledExecuted = false; // set once the session cancellation has been processed


 private boolean callTerminated = false;             // Flag to indicate whether or not the parent call
 // of this contact has terminated.

  private int jtapiMismatchCount = 0;            // The count of jtapi mismatches for this call
  private Resource monitoredParty= null;
  private Object initialMonitoredParty= null;
  private int monitorHandle = -1;
  private RTPInputStream toAgentStream = null;
  private RTPInputStream fromAgentStream= null;
  private int voipLicenseId = -1;
  private String voipServer = null;
  private boolean enableAllowedMonitor = false;
    String supervisorID = "";
    RmonUser theSuper = null;
    private String allowedAgentList = null;
    RemoteMonitoringSession rmonSession = null;

    private boolean isConnecting = false;
  private TransferCompletionState transferCompletionState = null;

  private boolean conferenceFailure = false;		// The flag indicating that conference has failed
  private int     cleanupCount = 0;

  private ICDCallControlChannel icdCallControlChannel = null; // The call control channel of this call

  private boolean badCallTag = false;                   // The flag to indicate that the call tag of this call is bad


  private Object confRsrc = null;                     // holds the resource that originated an outbound
  // conference call
  private boolean conferenceQueued = false;             // flag to indicate that the conference call has been
  // queued
  private String controllerExtension = null;          // stores the originating controller extension (supervisor
  // or blender)

  private boolean callConsultCancelled = false;

  private boolean callEventsSentFlag = false;          // flag to hold whether call events
  // have been sent to any CTI clients.


  private boolean monitoredCallFlag = false; //To store the monitoring callflag(rmon API call), set only once
  private boolean callBetweenExtsOfSameAgent = false; //To store the is calleeExtn part of same Agent for this call , store the value ONES.
//==================================================================================



   /**************************************************************************
    * Constructor
    **************************************************************************/
   public CallContact( com.cisco.call.CallContact call)
   {
      // Each contact takes the current counter value and then advances it; the first contact gets
      // 0.
      id = staticId++;

      // The call control channel is set up before anything else, and only once per contact.
      setupICDCallControlChannel(call);

      // setAppContact runs before the ICD IDs are derived, so its trace shows icdContactID as -1.
      // It also makes sure the call data context exists, which setACMICallType reads later.
      setAppContact( call );

      // ICD's call contact ID is derived from the call's implementation ID.
      Object callID = call.getImplId();
      icdCallContactID = new CallContactID(callID);
      icdContactID = icdCallContactID.intValue();
      icdContactIDStr = icdCallContactID.toString();

      this.contactType = 6;
      this.acmiCallType = com.cisco.wf.subsystems.rmcm.CallContact.CALLTYPE_INVALID ;
      this.outboundCallType = com.cisco.wf.subsystems.rmcm.CallContact.CALLTYPE_INVALID ;

      // A new contact starts at 1, the lowest value setContactPriority allows.
      priority = 1;

      queueCounters = new Hashtable(10);

      transferCompletionState = new TransferCompletionState();

      if (cmLog.isEnabled(XDEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm CallContact created with ID ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr).append("] (")
            .append(id).append(") and App FW CallContact ID ").append(call.getId());
         cmLog.debug(XDEBUG, traceStr.toString());
      }

   }

   /**************************************************************************
    * Returns the static ID assigned to this contact
    **************************************************************************/
   public int getId()
      {
      return id;
   }

	/**********************************************************************
	 * Returns the call type of this call
	 *********************************************************************/
	 public int getContactType()
	   {
	   return contactType;
	   }

	/**********************************************************************
	 * Sets this call to a new call type
	 *********************************************************************/
	public void setContactType(int contactType)
	   {
		if (cmLog.isEnabled(XDEBUG))
		   {
			StringBuffer traceStr = new StringBuffer("RmCm contact ");
			traceStr.append(icdContactID).append("[").append(icdContactIDStr)
			   .append("] (").append(id).append(") .setContactType(")
			   .append(RIMgr.getContactClass(contactType)).append(") from type ")
			   .append(RIMgr.getContactClass(this.contactType));
			cmLog.debug(XDEBUG, traceStr.toString());
		   }

	   this.contactType = contactType;
	   }


	/**********************************************************************
	 * Returns the acmi type of this call
	 *********************************************************************/
	 public int getACMICallType()
	   {
	   return acmiCallType;
	   }

    /**
     * Sets the ACMI call type.  If a valid call type was set before, a
     * contact data changed event is posted to the CM.
     */
	 public void setACMICallType(int callType)
	   {
	     // The saved value tells a first assignment apart from a change, below.
	     int  savedCallType = getACMICallType();

            CallDataContextMap contextMap = CallDataContextMap.instance();
         	// The context for the original call ID is read before any check, so it has to exist
         	// even when nothing changes. The constructor creates it through setAppContact.
         	CallDataContext callDataContext = contextMap.get(getOriginalCallID());
         	String ctiPort;
            String[] callVars = callDataContext.getVariables();
            HashMap expVars = callDataContext.getExpVariables();

           // An unchanged type is ignored, and so is CALLTYPE_INVALID; an invalid type never
           // overwrites a set one.
           if ((acmiCallType != callType) &&
                (callType != CALLTYPE_INVALID ))
		   {
			if (cmLog.isEnabled(XDEBUG))
			   {
				StringBuffer traceStr = new StringBuffer("RmCm contact ");
				traceStr.append(icdContactID).append("[").append(icdContactIDStr)
				   .append("] (").append(id).append(") .setACMICallType(")
				   .append(getACMICallClass(callType)).append(") from ACMI call type ")
				   .append(getACMICallClass(acmiCallType));
				cmLog.debug(XDEBUG, traceStr.toString());
			   }


		   acmiCallType = callType;

		   // The data-changed event is posted only when a valid type is replaced by a different
		   // one. Example: CALLTYPE_INVALID to CALLTYPE_ACD_IN posts nothing, while
		   // CALLTYPE_ACD_IN to CALLTYPE_CONSULT posts one event.
		   if (savedCallType  != CALLTYPE_INVALID )
			{
				MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
			 Object rsrc = null;
			 // Use the cti port if there is one, otherwise the first
			 // connected resource (if any).

			 ctiPort = (String)ContactMgr.getResourceFromContact(getContactId());
			 if (ctiPort != null )
			  {
				rsrc = (Object) ctiPort ;
			  }
			 else
			  {
				 // rsrc stays null when there is neither a CTI port nor a connected resource.
				 if (connectedResources.size()!=0)
					 rsrc = connectedResources.elementAt(0);
			  }

			 cmMsgQ.post(new com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDataChangedEventReqMsg( this ,
																 rsrc ,
																 getContactType(),
																 callVars,
																 expVars,null,
																 new Date(),
																 getConnectedAgents()));
			}


		   }
	   }

   /**
    * Posts a request to queue the call into the ESD specified by the ESD's ID,
    * if the call is not already queued there and is still active.
    */
   public synchronized void enqueue(int ESDid) {
      if (cmLog.isEnabled(DEBUG)) {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .enqueue(").append(ESDid).append(")");
         cmLog.debug(traceStr.toString());
      }

      // The already-queued test reads esds, which addESD fills, not queueCounters. An inactive
      // call is never queued.
      if (!isInQueue(ESDid) && call.isActive()) {
         com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) getAppContact();
         CallEventData ced = new CallEventData();
         if (appContact != null) {
            ced.setCallingDevice(appContact.getCallingNumber());
            ced.setOriginalCalledDevice(appContact.getOriginalCalledNumber());
            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
            ced.setQueueDeviceType(77);
            ced.setQueueDeviceId(new Integer(ESDid).toString());
              Application app = appContact.getApplication();
            ced.setAppId(app != null ? app.getCfg().getId() : -1);
         }
         // The request is posted before the queue ID is stored. postedQueueReq lets removeFromCQ
         // keep the IAQ state while this request is outstanding.
         ContactMgr.instance().getCmMsgQ().post(new QueueContactReqMsg(this, ESDid, 0, ced));
         setPostedQueueReq(true);

         // Assign the next queue id to this call for this ESD.
         Long qId;
         synchronized (CallContact.class) {
            qId = new Long(queueId++);
         }
         // Example: if queueId is 41, this ESD maps to 41, and the next enqueue on any contact
         // gets 42.
         queueCounters.put(new Integer(ESDid), qId);

         if (cmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .enqueue(").append(ESDid).append(")")
               .append("(Queue ID:").append(qId).append(")");
            cmLog.debug(traceStr.toString());
         }
      }
   }

   /**
    * Posts a request to remove the contact from the queue of the given ESD
    */
   public void dequeue(int ESDid) {
      if (cmLog.isEnabled(DEBUG)) {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .dequeue(").append(ESDid).append(")");
         cmLog.debug(traceStr.toString());
      }
      // Only the queue ID is dropped here. The ESD stays in esds until removeFromCQ removes it, so
      // isInQueue stays true until then.
      if (isInQueue(ESDid)) {
         ContactMgr.instance().getCmMsgQ().post(new DequeueContactReqMsg(this, ESDid, false, 0, 0, new Date()));
         queueCounters.remove(new Integer(ESDid));
      }
   }

   /**************************************************************************
    * Posts a request to remove the contact from all queues.
    **************************************************************************/
   public void dequeueAll(int reasonCode, Date d) {
      if (cmLog.isEnabled(DEBUG)) {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .dequeueAll(")
            .append(ContactDequeuedAllEvent.convertReasonCodeToStr(reasonCode))
            .append(")");
         cmLog.debug(traceStr.toString());
      }
      ContactMgr.instance().getCmMsgQ().post(new DequeueContactReqMsg(this, -1, true, reasonCode, 0, d));
      // queueCounters is emptied at once, but esds is left for removeFromAllCQs to clear.
      queueCounters.clear();
   }
   /**************************************************************************
    * Posts a request to remove the contact from all queues.
    **************************************************************************/
   public void dequeueAll(int reasonCode)
   {
      dequeueAll(reasonCode,new Date());
   }

   /**************************************************************************
    * Posts a message to the CM Task Q to set the contact's priority.
    **************************************************************************/
   public void setContactPriority(int newPriority)
   {
      if (cmLog.isEnabled(DEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .setContactPriority(").append(newPriority).append(")");
         cmLog.debug(traceStr.toString());
      }

      // The value is clamped to the range 1 to 10: 15 is sent as 10, and 0 or any negative value
      // is sent as 1.
      if (newPriority > 10)
      {
         ContactMgr.instance().getCmMsgQ().post(new SetContactPriorityReqMsg(this, 10));
      }
      else if (newPriority < 1)
      {
         ContactMgr.instance().getCmMsgQ().post(new SetContactPriorityReqMsg(this, 1));
      }
      else
      {
          ContactMgr.instance().getCmMsgQ().post(new SetContactPriorityReqMsg(this, newPriority));
      }
   }

   /**************************************************************************
    * Posts a message to the CM Task Q to increase the contact's priority.
    **************************************************************************/
   public void increaseContactPriority(int increaseAmount)
   {
      if (cmLog.isEnabled(DEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .increaseContactPriority(")
            .append(increaseAmount).append(")");
         cmLog.debug(traceStr.toString());
      }

      // The new value is capped at 10. Example: priority 8 raised by 5 sends 10, and priority 4
      // raised by 3 sends 7. The priority field is only read here; the posted message carries the
      // new value.
      if ((priority + increaseAmount) > 10)
      {
         ContactMgr.instance().getCmMsgQ().post(new SetContactPriorityReqMsg(this, 10));
      }
      else
      {
         ContactMgr.instance().getCmMsgQ().post(new SetContactPriorityReqMsg(this, priority + increaseAmount));
      }
   }

   /**************************************************************************
    * Posts a message to the CM Task Q to decrease the contact's priority.
    **************************************************************************/
   public void decreaseContactPriority(int decreaseAmount)
   {
      if (cmLog.isEnabled(DEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .decreaseContactPriority(")
            .append(decreaseAmount).append(")");
         cmLog.debug(traceStr.toString());
      }

      // The new value is floored at 1. Example: priority 3 lowered by 5 sends 1, and priority 7
      // lowered by 2 sends 5.
      if (priority - decreaseAmount < 1)
      {
         ContactMgr.instance().getCmMsgQ().post(new SetContactPriorityReqMsg(this, 1));
      }
      else
      {
         ContactMgr.instance().getCmMsgQ().post(new SetContactPriorityReqMsg(this, priority - decreaseAmount));
      }
   }

   /**
    * Adds an ESD to the list of ESDs that this contact is associated with.
    */

   public synchronized void addESD(int ESDid)
   {
      if (cmLog.isEnabled(XDEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .addESD(").append(ESDid).append(")");
         cmLog.debug(XDEBUG, traceStr.toString());
      }
      esds.addElement(new Integer(ESDid));
   }

   /**
    * Removes the ESD object from the ESD list.
    */
   private void removeESD(int ESDid)
   {
      if (cmLog.isEnabled(XDEBUG))
      {
        StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
           .append("] (").append(id).append(") .removeESD(").append(ESDid).append(")");
        cmLog.debug(XDEBUG, traceStr.toString());
      }

      int esd;
      for (int i = 0; i < esds.size(); i++)
      {
         esd = ((Integer) esds.elementAt(i)).intValue();
         if (esd == ESDid)
         {
            esds.removeElementAt(i);
            break;
         }
      }
   }

   /**************************************************************
    * Removes this call from the CS Queue
    **************************************************************/
   synchronized void removeFromCQ(MeshListRef cq, int ESDid)
   {
      if (cmLog.isEnabled(XDEBUG))
      {
        StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
           .append("] (").append(id).append(") .removeFromCQ(").append(cq)
           .append(", ").append(ESDid).append(")");
        cmLog.debug(XDEBUG, traceStr.toString());
      }

      // The mesh list entry is removed before the ESD entry. isInQueue reads esds, so it keeps
      // returning true until removeESD runs.
      super.removeFromCQ(cq);
      // Remove the esd from the esds vector.
      removeESD(ESDid) ;

      // if there are no esds, then set the state to NOT_IN_QUEUE.
      if ((esds.size() == 0) &&
          (getPostedQueueReq() == false))
	    {
	     // NOT_IN_QUEUE is set only after the last ESD is gone and no queue request is still
	     // posted. A contact with a request outstanding keeps its IAQ state.
	     setIaqState(NOT_IN_QUEUE);
	    }
   }

   /**************************************************************
    * Replaces this contact with the given contact in the CSQs.
    **************************************************************/
   synchronized void replaceContactInCSQs(CallContact ct)
   {
      if (cmLog.isEnabled(XDEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append(" [").append(icdContactIDStr)
            .append("] .replaceContactInCSQs(").append(ct.getICDContactID())
            .append(" [").append(ct.getICDContactIDStr()).append("])");
        cmLog.debug(XDEBUG, traceStr.toString());
      }

      MeshListGroup ct_meshlist = RsrcMgr.instance().getContactMeshListGroup();
      // The replacement is done in the contact mesh list group shared through RsrcMgr.
      ct_meshlist.replaceObject((Contact)this, (Contact)ct);
   }

   /**************************************************************
    * Replaces the priority level of a contact.
    **************************************************************/
   public synchronized int replaceContactPriority(int new_pr)
   {
      if (cmLog.isEnabled(XDEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append(" [").append(icdContactIDStr)
            .append("] .replacePriority(").append(new_pr)
            .append(") from ").append(priority);
        cmLog.debug(XDEBUG, traceStr.toString());
      }

      int old_priority = priority;
      // Only the field changes here. Unlike setPriority, the contact is not moved between priority
      // lists. The old value is returned.
      priority = new_pr;
      return old_priority;
   }

   /**
    * Determines whether or not the contact is present in the queue for a given esd ID
    */
   synchronized boolean isInQueue(int ESDid)
   {
      for (int i = 0; i < esds.size(); i++)
      {
         if (ESDid == ((Integer)esds.elementAt(i)).intValue())
         {
            return true;
         }
      }
      return false;
   }

   /**
    * Removes the call from ever MeshListRef that it is currently a part of
    */
  synchronized void removeFromAllCQs()
  {
      if (cmLog.isEnabled(XDEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .removeFromAllCQs()");
        cmLog.debug(XDEBUG, traceStr.toString());
      }

      super.removeFromAllCQs();

      // Clear the esds vector.
      esds.removeAllElements();

      // Unlike the superclass call made by setPriority, this also empties esds and resets the IAQ
      // state.
      setIaqState( NOT_IN_QUEUE );
  }

  /**
	* Returns the ESDs that this call is a member of.  The returned object is NOT a copy
	* Thus, care must be taken to ensure that the call's ESD list is not modified, unless
	* it is also being removed from the ESD List itself/
	*/
   public synchronized Vector getESDs()
   {
      // This is the live vector, not a copy, so a caller that changes it changes this contact's
      // ESD membership.
      return esds;
   }

   /**
    * Returns the call's current priority.
    */
   public synchronized int getPriority()
   {
      return priority;
   }


    /**************************************************************************
    * Changes this contact's priority level and reinserts it into the
    * contact queues of its CSQs at the new priority.
    **************************************************************************/
   public synchronized void setPriority(int newPriority)
   {
      if (cmLog.isEnabled(DEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .setPriority(").append(newPriority)
            .append(") from ").append(priority);
        cmLog.debug(traceStr.toString());
      }

      // The superclass version is called on purpose. This class's own removeFromAllCQs also
      // empties esds and resets the IAQ state, but the loop below needs esds to know which CSQs to
      // put the contact back into.
      super.removeFromAllCQs();

      priority = newPriority;

      // Insert the contact into each csq again at the new priority level,
      // ordered by queue ID.
      MeshListGroup ct_meshlist = RsrcMgr.instance().getContactMeshListGroup();
      // The contact is reinserted into every CSQ still listed in esds, in the order of that list.
      for (int i = 0; i < esds.size(); i++) {
         int esdId = ((Integer)esds.elementAt(i)).intValue();
         ESD esd = RsrcMgr.instance().getEsdObject(esdId);
         MeshListRef newContactQueue = esd.getContactQueue(newPriority);

         if (cmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Inserting contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] into CSQ ").append(esd.getID())
               .append(" at priority ").append(newPriority);
            cmLog.debug(XDEBUG, traceStr.toString());
         }

         MeshListAble object = ct_meshlist.getFirstInList(newContactQueue);
         boolean inserted = false;
         while (object != null) {
            CallContact ct = (CallContact)object;
            // This keeps each priority list sorted by queue ID, and queue IDs record the order of
            // enqueue calls across all contacts. Example: the list holds queue IDs 3, 5 and 9, and
            // this contact has 7. The first larger ID is 9, so the contact goes after 5. On an
            // equal ID the scan moves on, so the contact lands after the existing entry. A contact
            // with no queue ID for this ESD reads -1 and goes before every entry.
            if (ct.getQueueId(esdId) > this.getQueueId(esdId)) {
               // Insert at the earlier queue ID position
               MeshListAble prev = ct_meshlist.getPrevious(object, newContactQueue);
               ct_meshlist.insertAfter(prev, (MeshListAble)this, newContactQueue);
               inserted = true;
               break;
            }
            object = ct_meshlist.getNext(object, newContactQueue);
         }

         // Insert the contact at the tail, because this call has the latest queue ID
         if (inserted == false) {
            ct_meshlist.insertAtTail((MeshListAble)this, newContactQueue);
         }
      }

      if (cmLog.isEnabled(XDEBUG)) {
         for (int i = 0; i < esds.size(); i++) {
            int esdId = ((Integer)esds.elementAt(i)).intValue();
            StringBuffer traceStr = new StringBuffer("CSQ ");
            traceStr.append(esdId)
               .append("'s priority queues:");
            cmLog.debug(XDEBUG, traceStr.toString());
            // The range 1 to 10 matches the range that setContactPriority clamps to.
            for (int j = 1; j <= 10; j++) {
               MeshListRef ml = RsrcMgr.instance().getEsdObject(esdId).getContactQueue(j);
               MeshListAble object = ct_meshlist.getFirstInList(ml);
               StringBuffer contacts = new StringBuffer("");
               while (object != null) {
                  CallContact cc = (CallContact)object;
                  contacts.append(cc.getContactId()).append(", ");
                  object = ct_meshlist.getNext(object, ml);
               }
               traceStr = new StringBuffer("Priority queue ");
               traceStr.append(j).append(": ").append(contacts.toString());
               cmLog.debug(XDEBUG, traceStr.toString());
            }
         }
      }
    }

   /**
    * Returns this call's current state with respect to IAQ.
    * For possible states, see the IAQ State constants in {@link Queuable}.
    */
   public synchronized int getIaqState() {
      return iaqState;
   }

   /**
    * Sets this contact's state with respect to IAQ.
    * For possible states, see the IAQ State constants in {@link Queuable}.
    */
   public synchronized void setIaqState(int state) {
      if (cmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
           .append("] (").append(id).append(") .setIaqState(")
           .append(getIaqStateString(state)).append(") from ")
           .append(getIaqStateString(iaqState));
         cmLog.debug(traceStr.toString());
      }

      iaqState = state;
   }

   /**
    * Returns the corresponding IQA state string.
    */
   private String getIaqStateString(int state) {
      switch (state) {
         case Queuable.NOT_IN_QUEUE:
            return "NOT_IN_QUEUE";
         case Queuable.QUEUED_WAITING:
            return "QUEUED_WAITING";
         case Queuable.QUEUED_ALLOCATED:
            return "QUEUED_ALLOCATED";
         case Queuable.QUEUED_CONNECTED:
            return "QUEUED_CONNECTED";
         default:
            // An unknown state gives null, and the trace then prints "null".
            return null;
      }
   }

   /**
    * Returns the ID of the AFW call
    */
   public int getContactId()
   {
      return call.getId();
   }

   /**
    * Returns the AFW CallContact associated with this contact
    */
   public com.cisco.call.CallContact getCall()
   {
      return call;
   }

   /**
    * Returns the AFW CallContact associated with this contact
    * Can't be the same as getCall() since getCall() returns the
    * afw Call Contact Subtype
    */
   public com.cisco.contact.Contact getAppContact()
   {
       return getCall();
   }

   /**
    * Sets the AFW call of this contact and makes sure its call data context exists.
    */
   public void setAppContact(com.cisco.contact.Contact appContact)
   {

      if (cmLog.isEnabled(DEBUG))
      {
         if (call != null)
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .setAppContact(")
               .append(appContact.getId()).append(") from ")
               .append(call.getId());
            cmLog.debug(traceStr.toString());
         }
         else
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] .setAppContact(").append(appContact.getId()).append(") from null");
            cmLog.debug(traceStr.toString());
         }
      }

      // Anything other than an AFW CallContact is ignored, and the current call stays in place.
      if (appContact instanceof com.cisco.call.CallContact)
      {
         call = (com.cisco.call.CallContact)appContact;

        addICDCallDataContext(call);

      }
   }

   public long getSessionId()
   {
      return this.sessionId;
   }

   public int getSeqNum()
   {
      return this.seqNum;
   }

   public void setSessionId(long sessionId)
   {
      long oldId = this.sessionId;
      this.sessionId = sessionId;
      if (cmLog.isEnabled(XDEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .setSessionId(")
            .append(sessionId).append(") from ").append(oldId);
         cmLog.debug(XDEBUG, traceStr.toString());
      }
   }

   public void setSeqNum(int seqNum)
   {
      int oldId = this.seqNum;

      this.seqNum = seqNum;

      if (cmLog.isEnabled(XDEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .setSeqNum(").append(seqNum)
            .append(") from ").append(oldId);
         cmLog.debug(XDEBUG, traceStr.toString());
      }
   }

   public ICDContactAdapter getICDContactAdapter()
   {
      return this.m_icdContactAdapter;
   }

   public void setICDContactAdapter(ICDContactAdapter icdContactAdapter)
   {
      if (cmLog.isEnabled(XDEBUG))
      {
         if (this.m_icdContactAdapter != null)
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .setICDContactAdapter(")
               .append(icdContactAdapter.getId()).append(") from ")
               .append(m_icdContactAdapter.getId());
            cmLog.debug(XDEBUG, traceStr.toString());
         }
         else
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .setICDContactAdapter(")
               .append(icdContactAdapter.getId()).append(") from null");
            cmLog.debug(XDEBUG, traceStr.toString());
         }
      }
      this.m_icdContactAdapter = icdContactAdapter;
   }

   public String getOriginalCallID()
   {
      return call.getImplId().toString();
   }

   /**
    * Returns ICD's call contact ID of this call.
    */
   public CallContactID getICDCallContactID()
   {
      return this.icdCallContactID;
   }

   /**
    * Returns ICD's contact ID of this call.
    */
   public int getICDContactID()
   {
      return icdContactID;
   }

   public String getICDContactIDStr()
   {
      return icdContactIDStr;
   }

   /**
    * All three ID fields are derived from cid together, so they stay consistent. cid must not be
    * null.
    */
   public void setICDCallContactID(CallContactID cid)
   {
      this.icdCallContactID = cid;
      this.icdContactID = cid.intValue();
      this.icdContactIDStr = cid.toString();
   }

   public synchronized Resource getAllocatedResource()
   {
      return this.m_allocatedRsrc;
   }

   public synchronized void setAllocatedResource(Resource rsrc)
   {
      if (cmLog.isEnabled(DEBUG)) {
         if (rsrc != null) {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
              .append("] (").append(id).append(") .setAllocatedResource(")
              .append(rsrc.getID()).append(")");
            cmLog.debug(traceStr.toString());
         }
         else {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .setAllocatedResource(null)");
            cmLog.debug(traceStr.toString());
         }
      }

      // A non-null resource sets the IAQ state to QUEUED_ALLOCATED directly, without setIaqState's
      // trace. A null resource leaves the state as it is.
      m_allocatedRsrc = rsrc;
      if (rsrc != null) {
         iaqState = Queuable.QUEUED_ALLOCATED;
      }
   }

   public void setSelectedEsd(ESD esd)
   {
      if (cmLog.isEnabled(XDEBUG))
      {
         if (esd != null)
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .setSelectedEsd(")
               .append(esd.getID()).append(")");
            cmLog.debug(XDEBUG, traceStr.toString());
         }
         else
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .setSelectedEsd(null)");
            cmLog.debug(XDEBUG, traceStr.toString());
         }
      }

      this.m_esdSelected = esd;

      // Clear the selected Resource, since only one at a time is valid
      this.m_rsrcSelected = null;
   }

   public ESD getSelectedEsd()
   {
      return this.m_esdSelected;
   }

   /**
    * Returns whether the AFW call is no longer active.
    */
   public synchronized boolean isAbandoned()
   {
      // Returns true as soon as the AFW call is no longer active.
      return !call.isActive();
   }

   /**
    * Clears the allocated resource unless the session cancellation has
    * already been processed.
    */
   public synchronized void checkAndSetRsrcAllocated()
   {
      if (cmLog.isEnabled(DEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .checkAndSetRsrcAllocated()");
         cmLog.debug(traceStr.toString());
      }

      // The allocation is cleared only while the session cancellation is still unprocessed. Once
      // it has been processed, the allocated resource is kept.
      if (processSessionCancelledExecuted == false)
      {
         setAllocatedResource(null);
      }
   }

   /**
    * Returns the queue ID for this call as it pertains to a certain ESD, or -1 if there is none
    */
   public long getQueueId(int esdID)
   {
      // The result is -1 when this contact has no queue ID for that ESD, for example after dequeue
      // has removed it.
      Object obj = queueCounters.get(new Integer(esdID));
      if (obj == null)
       return -1;
      return ((Long) obj).longValue();
   }

   /**
    * Adds a queue ID to the list of queue IDs that this call is a member of currently
    */
   public void addQueueId(int esdID, long queueId)
   {
      if (cmLog.isEnabled(XDEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .addQueueId(").append(esdID)
            .append(", ").append(queueId).append(")");
         cmLog.debug(XDEBUG, traceStr.toString());
      }

      // This overwrites any queue ID already stored for the ESD and does not advance the shared
      // counter.
      queueCounters.put(new Integer(esdID), new Long(queueId));
   }

   public boolean getPostedOriginated()
   {
      return postedOriginated;
   }

   public void setPostedOriginated(boolean flag)
   {
      if (cmLog.isEnabled(XDEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .setPostedOriginated(").append(flag)
            .append(")");
         cmLog.debug(XDEBUG, traceStr.toString());
      }

      postedOriginated = flag;
   }

   public synchronized Vector getConnectedResources()
   {
      return this.connectedResources;
   }

   /**
    * Adds a resource that presumably has this contact as the active call.
    * Only resource objects and CTI ports are added.
    * @param resource is either a String or a resource object.
    * if it's a String, then the string must be a CTI port
    */
   public synchronized void addConnectedResource(Object resource)
   {
      if (cmLog.isEnabled(XDEBUG))
      {
         if (resource instanceof String)
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .addConnectedResource(")
               .append((String)resource).append(")");
            cmLog.debug(XDEBUG, traceStr.toString());
         }
         else if (resource instanceof Resource)
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .addConnectedResource(")
               .append(((Resource)resource).getID()).append(")");
            cmLog.debug(XDEBUG, traceStr.toString());
         }
      }

      // Do not add unknown resources
      if ((resource instanceof Resource) ||
          ((resource instanceof String) && (RsrcMgr.instance().isCTIPort((String)resource))))
      {
         // Duplicates are skipped by equals. Each new entry resets the cleanup count.
         if (!connectedResources.contains(resource))
         {
            connectedResources.addElement(resource);
            resetCleanupCount();
         }
      }
      else
      {
         StringBuffer traceStr = new StringBuffer("Not adding resource ");
         traceStr.append(resource).append(" to RmCm contact ")
            .append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") because resource is \"unknown\"");
         cmLog.debug(XDEBUG, traceStr.toString());
      }

      if (cmLog.isEnabled(XDEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] has connectedResources: ").append(this.printConnectedResources());
         cmLog.debug(XDEBUG, traceStr.toString());
      }
   }

   /**
    * Returns the connectedAgents for this contact.
    * @return a vector of Agents
    */
   public synchronized Vector getConnectedAgents() {
      // Only Agent objects are returned
      Vector connectedAgents = new Vector(this.connectedResources.size());
      for (int i = 0; i < this.connectedResources.size(); i++) {
         Object resource = this.connectedResources.elementAt(i);
         // CTI port strings and resources that are not Agent objects are left out.
         if (resource instanceof Agent) {
            connectedAgents.addElement(resource);
         }
      }
      return connectedAgents;
   }


   /**
    * Returns the resource object (or resource name as a string if the resource
    * doesn't have a resource object yet) that this contact is being redirected to.
    * @return the redirecting resource name or resource object.
    */
   public Object getRedirectingRsrc()
   {
      return redirectingRsrc;
   }

   /**
    * Sets the redirecting resource for this call.
    * @param redirectingRsrc This is either the resource name as a string or a resource object
    */
   public void setRedirectingRsrc(Object redirectingRsrc)
   {
      if (cmLog.isEnabled(XDEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .setRedirectingRsrc(").append(redirectingRsrc)
            .append(")");
         cmLog.debug(XDEBUG, traceStr.toString());
      }

      this.redirectingRsrc = redirectingRsrc;
   }

   public synchronized void removeConnectedResource(Object resource)
   {
      if (cmLog.isEnabled(DEBUG))
      {
         if (resource instanceof String)
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .removeConnectedResource(")
               .append((String)resource).append(")");
            cmLog.debug(traceStr.toString());
         }
         else if (resource instanceof Resource)
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .removeConnectedResource(")
               .append(((Resource)resource).getID()).append(")");
            cmLog.debug(traceStr.toString());
         }
         else if (resource == null)
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .removeConnectedResource(null)");
            cmLog.debug(traceStr.toString());
         }
      }

      // Nothing to remove for a null resource
      if (resource == null)
      {
         return;
      }

      Object curResource;
      for (int i = 0; i < connectedResources.size(); i++)
      {
         curResource = connectedResources.elementAt(i);
         // Resources are matched by ID and strings by equals, and a string never matches a
         // resource object. Every match is removed. The i-- keeps the index on the element that
         // shifted into the freed slot. Example: removing B from [A, B, B] removes index 1, checks
         // index 1 again and removes the second B.
         if ((curResource instanceof Resource) &&
             (resource instanceof Resource))
         {
            if (((Resource)curResource).getID().equals(((Resource)resource).getID()))
            {
               connectedResources.removeElementAt(i);
               i--;
            }
         }
         else if ((curResource instanceof String) &&
                  (resource instanceof String))
         {
            if (curResource.equals(resource))
            {
               connectedResources.removeElementAt(i);
               i--;
            }
         }
      }

      if (cmLog.isEnabled(XDEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] has connectedResources: ").append(this.printConnectedResources());
         cmLog.debug(XDEBUG, traceStr.toString());
      }
   }


   /**********************************************************************
	*	returns the parent contact of this call if it is a consult xfer/conference
	**********************************************************************/
   public CallContact getParentContact()
   {
	 return this.parentContact;
   }

   /**********************************************************************
	*	returns the child contact of this call if it is a consult xfer/conference
	**********************************************************************/
   public CallContact getChildContact()
   {
    return this.childContact;
   }

   /**********************************************************************
	*	sets the parent contact of this call if it is a consult xfer/conference
	**********************************************************************/
   public void setParentContact(CallContact parentContact, boolean copyCallData)
   {
       setParentContact(parentContact, copyCallData, true);
   }

   public void setParentContact(CallContact parentContact, boolean copyCallData, boolean bSetCallDataFlag)
   {
      if (cmLog.isEnabled(XDEBUG))
      {
         if (parentContact != null)
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .setParentContact(")
               .append(parentContact.getICDContactID()).append(", ")
               .append(copyCallData).append(", ").append(bSetCallDataFlag).append(")");
            cmLog.debug(XDEBUG, traceStr.toString());
         }
         else
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .setParentContact(null, ")
               .append(copyCallData).append(", ").append(bSetCallDataFlag).append(")");
            cmLog.debug(XDEBUG, traceStr.toString());
         }
      }

      // With copyCallData set, parentContact must not be null, because its call data context is
      // read below.
      this.parentContact = parentContact;

      // Copy call data from this call's call context to the parent's call context.
      if (copyCallData)
      {
         CallDataContext childContext = CallDataContextMap.instance().get(
            new ICDCallDataParameters(), this.getAppContact().getImplId().toString());
         CallDataContext parentContext = CallDataContextMap.instance().get(
            new ICDCallDataParameters(), parentContact.getAppContact().getImplId().toString());

         // Data flows from this call to the parent. bSetCallDataFlag is passed on as the overwrite
         // flag.
         copyCallData(childContext, parentContext, null, bSetCallDataFlag);
      }

      // Take over the outbound call type of the parent call.
      if (parentContact != null)
      {
        // A null parent leaves the outbound call type unchanged.
        outboundCallType = parentContact.getOutboundCallType();
      }
   }

   /**********************************************************************
	*	sets the child contact of this call if it is a consult xfer/conference
	**********************************************************************/
   public void setChildContact(CallContact childContact, boolean copyCallData)
   {
       setChildContact(childContact, copyCallData, true);
   }

   public void setChildContact(CallContact aChildContact, boolean copyCallData, boolean bSetCallDataFlag)
   {
      if (cmLog.isEnabled(XDEBUG))
      {
         if (aChildContact != null)
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .setChildContact(")
               .append(aChildContact.getICDContactID()).append(", ")
               .append(copyCallData).append(", ").append(bSetCallDataFlag).append(")");
            cmLog.debug(XDEBUG, traceStr.toString());
         }
         else
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .setChildContact(null, ")
               .append(copyCallData).append(", ").append(bSetCallDataFlag).append(")");
            cmLog.debug(XDEBUG, traceStr.toString());
         }
      }

      this.childContact = aChildContact;

      // Copy call data from this call's call context to the child's call context.
      if (copyCallData)
      {
         CallDataContext childContext = CallDataContextMap.instance().get(
            new ICDCallDataParameters(), childContact.getAppContact().getImplId().toString());
         CallDataContext parentContext = CallDataContextMap.instance().get(
            new ICDCallDataParameters(), this.getAppContact().getImplId().toString());

         // Here data flows the other way, from this call to the child. The child is read from the
         // field that was just assigned.
         copyCallData(parentContext, childContext, null, bSetCallDataFlag);
      }
   }

   /**********************************************************************
	* Returns a printable list of the connected resources.
    *********************************************************************/
   public String printConnectedResources()
	{
	 String resultStr = "[";

	 for (int i = 0; i < connectedResources.size(); i++)
	 {
		 Object rsrc = connectedResources.elementAt(i);
		 // Example: a CTI port "P1" followed by a resource with ID "R1" gives "[P1, R1]". An empty
		 // list gives "[]".
		 if (rsrc instanceof String)  //CTI port
		 {
		  resultStr += (String)rsrc;
		 }
		 else if (rsrc instanceof Resource)
		 {
		  resultStr += ((Resource)rsrc).getID();
		 }
		 if (i != (connectedResources.size() - 1))
		  resultStr += ", ";
	 }
	 resultStr += "]";

	 return resultStr;
	}

   /**********************************************************************
	* sets the processSessionCancelledExecuted flag
    *********************************************************************/
	public void setProcessSessionCancelledExecuted(boolean value)
	  {
		  if (cmLog.isEnabled(DEBUG))
			   {
				StringBuffer traceStr = new StringBuffer("RmCm contact ");
				traceStr.append(icdContactID).append("[").append(icdContactIDStr)
				   .append("] (").append(id).append(") .setProcessSessionCancelledExecuted(")
				   .append(value).append(")");
				cmLog.debug(traceStr.toString());
			   }

			processSessionCancelledExecuted = value;
	  }


 /**********************************************************************
	* waits (at most 6 seconds) until the session cancellation has been processed
    *********************************************************************/
    public void waitUntilProcessSessionCancelledHasExecuted()
      {
		// The flag is tested and waited on under the same lock that sessionCancelledExecuted holds
		// while it sets the flag. A signal sent before this point is therefore seen as the flag
		// and is not lost.
		synchronized (sessionCancelledExecutedLock)
 		   {
			if (processSessionCancelledExecuted)	// Already set - no need to wait
 			  {
  			   if (cmLog.isEnabled(DEBUG))
			    {
				 StringBuffer traceStr = new StringBuffer("RmCm contact ");
				 traceStr.append(icdContactID).append("[").append(icdContactIDStr)
				   .append("] (").append(id).append(") .waitUntilProcessSessionCancelledHasExecuted")
				   .append(" - returning right away");
				 cmLog.debug(traceStr.toString());
			    }
			   return;
	 				}
			else
				{
					if (cmLog.isEnabled(DEBUG))
		   			  {
			 		StringBuffer traceStr = new StringBuffer("RmCm contact ");
			 		traceStr.append(icdContactID).append("[").append(icdContactIDStr)
			  		  .append("] (").append(id).append(") .waitUntilProcessSessionCancelledHasExecuted")
			   		  .append(" - called");
		    		cmLog.debug(traceStr.toString());
			  		 }

					try
					  {
					   // The wait happens once, with no loop on the flag. The method returns after
					   // a notify, after 6000 ms, after an interrupt or on a spurious wakeup.
					   // Callers cannot assume the flag is set when it returns.
					   sessionCancelledExecutedLock.wait(6000);
   					  } catch (InterruptedException e) {
						  if (cmLog.isEnabled(DEBUG))
			   				{
								StringBuffer traceStr = new StringBuffer("RmCm contact ");
								traceStr.append(icdContactID).append("[").append(icdContactIDStr)
								   .append("] (").append(id).append(") .waitUntilProcessSessionCancelledHasExecuted")
				   		 		    .append(" - interrupted");
				    			cmLog.debug(traceStr.toString());
							   }
					  }

				}
 	     } // End of sync block.

	if (cmLog.isEnabled(DEBUG))
	  {
	   StringBuffer traceStr = new StringBuffer("RmCm contact ");
	   traceStr.append(icdContactID).append("[").append(icdContactIDStr)
	   .append("] (").append(id).append(") .waitUntilProcessSessionCancelledHasExecuted")
	   .append(" - unblocked");
       cmLog.debug(traceStr.toString());
	  }
	}

    public void sessionCancelledExecuted()
      {
	   if (cmLog.isEnabled(DEBUG))
		{
	      StringBuffer traceStr = new StringBuffer("RmCm contact ");
	      traceStr.append(icdContactID).append("[").append(icdContactIDStr)
		  .append("] (").append(id).append(") .sessionCancelledExecuted");
          cmLog.debug(traceStr.toString());
		}

	  synchronized(sessionCancelledExecutedLock)
	  {
	   setProcessSessionCancelledExecuted(true);
	   // notify wakes only one waiting thread. Any other thread waiting here stays blocked until
	   // its 6-second timeout.
	   sessionCancelledExecutedLock.notify();
	  }
      }

 /**********************************************************************
	* fetches the number of connected resources that are resource objects
    *********************************************************************/
	public synchronized int getNumConnectedResourcesTypeAgent()
	  {
		  int counter = 0;

		  for (int i = 0; i < connectedResources.size(); i++)
		  {
			Object r = connectedResources.elementAt(i);
			// This counts every Resource object, whether or not it is an agent; only CTI port
			// strings are left out.
			if (r instanceof Resource)
				counter++;
		  }
		  return counter;
	  }


  /**
    * Returns the status of whether the parent call has terminated
    * @return whether or not the parent call has terminated
    */
   public boolean getTerminated() {
      return this.callTerminated;
   }

   /**
    * Indicates that this call has terminated
    * @return nothing
    */
   public void setTerminated(boolean terminated) {
      this.callTerminated = terminated;
   }


   /**************************************************************************
    * Increments the jtapi mismatch count for this call
    **************************************************************************/
   public void incrementJtapiMismatchCount()
   {
      this.jtapiMismatchCount++;
   }


   /**************************************************************************
    * Resets the jtapi mismatch count for this call
    **************************************************************************/
   public void resetJtapiMismatchCount()
   {
      this.jtapiMismatchCount = 0;
   }

   /**************************************************************************
    * Returns the jtapi mismatch count for this call
    **************************************************************************/
   public int getJtapiMismatchCount()
   {
      return this.jtapiMismatchCount;
   }
// RMON implementation:
/******************************************************************************
 * call from Rmon API to set the resource to monitorParty for this contact
 *******************************************************************************/
 public int startMonitorResource(String extn,boolean allowed,String superID) throws ApplicationException
 {
  // The type is 1 here and 2 in startMonitorCSQ; it is passed on to the session's init. Any value
  // that RmonStateId.isError rejects sets status 3 with that value as the cause, and the value is
  // returned.
  int ret = setMonitoringInitStatus(extn,allowed,superID,1);
  if(RmonStateId.isError(ret) ) {
    setMonitoringStatus(3,ret);
    return ret;
  }
  // The extension is known to parse as an integer here, because setMonitoringInitStatus has
  // already returned -2 for a non-numeric one.
  Resource rsrc= RsrcMgr.instance().getResourceFromExtension(extn);
  if(rsrc == null){
    cmLog.log("RESOURCE_EXTN_DOES_NOT_EXIST", new Object[]{ContactMgr.getModuleInfo(), extn});
    setMonitoringStatus(3,-2);
    return -2;
  }
  // With useHashtable true, the check asks the supervisor object instead of searching the printed
  // allowed list.
  if ( !isAllowedAgent(((Agent)rsrc).getID(),true)) {
    cmLog.log("RESOURCE_EXTN_DOES_NOT_ALLOWED", new Object[]{ContactMgr.getModuleInfo(), extn});
    setMonitoringStatus(3, -4);
    return -4;
  }
  // State 1 is rejected with -3, and the trace below reports it as not logged in.
  if (rsrc.getState() == 1)
  {
   if (cmLog.isEnabled(DEBUG))
	{
	 StringBuffer traceStr = new StringBuffer(getAllIdsStr());
	 traceStr.append(" startMonitorResource returns error because resource with extn "+extn+" is not logged in");
	 cmLog.debug(traceStr.toString());
	}
   setMonitoringStatus(3, -3);
   return -3;
 }
  if (cmLog.isEnabled(XDEBUG)) {
    StringBuffer traceStr = new StringBuffer(getAllIdsStr());
    traceStr.append(", startMonitorResource invoked");
    cmLog.debug(traceStr.toString());
  }
  Vector vect = new Vector();
  // The response gets one slot, and it starts as null. If the slot is still null after the wait,
  // no status was written and -1 is returned.
  vect.setSize(1);
  RmCmMsgResponse resp = new RmCmMsgResponse(vect);
  // The post happens while this thread holds resp's monitor, and wait releases that monitor. A
  // responder that needs the same monitor to notify therefore cannot answer before this thread is
  // waiting.
  synchronized (resp) {
      // The initial party is recorded before the request is posted.
      setInitialMonitoredParty(rsrc);
      RsrcMgr.instance().getRmMsgQ().post(new StartMonitorReqMsg (rsrc, this,resp));
    try {
      resp.wait();
    }
    catch (InterruptedException e) {
      if(cmLog.isEnabled(DEBUG)) cmLog.debug( "startMonitorResource interrupted", e);
      return -1;
    }
  }
  Object obj =  resp.getResultObjects().elementAt(0);
  if (obj == null)
  {
    if (cmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer(getAllIdsStr());
        traceStr.append(", response does not have a return status");
        cmLog.debug(traceStr.toString());
      }
    return -1;
  }
  // An exception that the responder puts in the result slot is rethrown to the Rmon caller instead
  // of being read as a status.
  if(obj instanceof ApplicationException){
    throw (ApplicationException) obj;
  }
  return  ((Integer) obj).intValue();
}
/******************************************************************************
 * call from Rmon API to monitor the given CSQ
 *******************************************************************************/
 public int startMonitorCSQ(String csqId,boolean allowed,String superID) throws ApplicationException
 {
  int ret = setMonitoringInitStatus(csqId,allowed,superID,2);
  if(RmonStateId.isError(ret) ) {
    setMonitoringStatus(3,ret);
    return ret;
  }
  // csqId is known to parse here, because setMonitoringInitStatus returned -2 for a non-numeric
  // string.
  com.cisco.wf.subsystems.rmcm.ESD  esd = RsrcMgr.instance().getEsdObject(Integer.valueOf(csqId));
  if(esd == null){
    cmLog.log("CSQ_NAME_DOES_NOT_EXIST", new Object[]{ContactMgr.getModuleInfo(), csqId});
    setMonitoringStatus(3,-2);
    return -2;
  }
  if ( !isAllowedCSQ(csqId)) {
    cmLog.log("CSQ_NAME_DOES_NOT_ALLOWED", new Object[]{ContactMgr.getModuleInfo(), csqId});
    setMonitoringStatus(3, -4);
    return -4;
  }
  if (cmLog.isEnabled(XDEBUG)) {
    StringBuffer traceStr = new StringBuffer(getAllIdsStr());
    traceStr.append(", startMonitorCSQ invoked");
    cmLog.debug(traceStr.toString());
  }
  Vector vect = new Vector();
  vect.setSize(1);
  RmCmMsgResponse resp = new RmCmMsgResponse(vect);
  synchronized (resp) {
    setInitialMonitoredParty(esd);
    RsrcMgr.instance().getRmMsgQ().post(new StartMonitorReqMsg (esd, this,resp));
    try {
      resp.wait();
    }
    catch (InterruptedException e) {
      if(cmLog.isEnabled(DEBUG)) cmLog.debug( "startMonitorCSQ interrupted", e);
      return -1;
    }
  }
  Object obj =  resp.getResultObjects().elementAt(0);
  if (obj == null)
  {
    if (cmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer(getAllIdsStr());
        traceStr.append(", response does not have a return status");
        cmLog.debug(traceStr.toString());
      }
    return -1;
  }
  return  ((Integer) obj).intValue();
}
/******************************************************************************
 * call from Rmon API to stop the monitoring
 *******************************************************************************/
 public int stopMonitor()
 {
   return stopMonitor(true);
 }
 public int stopMonitor(boolean blocking)
 {
  // Status 3 also covers a contact that has no monitoring session at all.
  if(getMonitoringStatus() == 3) {
    if(cmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer(getAllIdsStr());
        traceStr.append(", error in stopMonitor() because contact's state is "+RmonStateId.getStateString(getMonitoringStatus()));
        cmLog.debug(traceStr.toString());
      }
    return -9;
  }
  if (cmLog.isEnabled(XDEBUG)) {
    StringBuffer traceStr = new StringBuffer(getAllIdsStr());
    traceStr.append(", stopMonitorResource invoked");
    cmLog.debug(traceStr.toString());
  }
  if (blocking) {
    Vector vect = new Vector();
    vect.setSize(1);
    RmCmMsgResponse resp = new RmCmMsgResponse(vect);
    synchronized (resp) {
      RsrcMgr.instance().getRmMsgQ().post(new StopMonitorReqMsg (this,resp));
      try {
        resp.wait();
      }
      catch (InterruptedException e) {
        if(cmLog.isEnabled(DEBUG)) cmLog.debug( "stopMonitor interrupted", e);
        return -9;
      }
    }
    Object obj =  resp.getResultObjects().elementAt(0);
    if (obj == null)
    {
      if (cmLog.isEnabled(DEBUG)) {
          StringBuffer traceStr = new StringBuffer(getAllIdsStr());
          traceStr.append(", response does not have a return status");
          cmLog.debug(traceStr.toString());
        }
      return -9;
    }
    return ((Integer) obj).intValue();
  }
  else {
    // The non-blocking stop posts without a response object and returns 101 at once, before the
    // request produces any result.
    RsrcMgr.instance().getRmMsgQ().post(new StopMonitorReqMsg (this,null));
    return 101;
  }
}

/**
 * Sets up the remote monitoring session for this contact and checks whether
 * monitoring can be started.
 */
  protected int setMonitoringInitStatus(String initRmonPartyString,boolean allowed,String superId,int type){
     // superId must not be null, because compareTo with a null argument throws
     // NullPointerException. supervisorID starts as "", so the first non-empty ID counts as a
     // change.
     String supervisorIDOrg = supervisorID;
     enableAllowedMonitor = allowed;
     allowedAgentList = null;
     int superNumericalId = -1;
     supervisorID = superId;
     // The supervisor is looked up again only when the ID differs from the one used on the
     // previous call; otherwise the cached theSuper is kept. Changing to an empty ID clears
     // theSuper without a lookup.
     if(supervisorIDOrg.compareTo(supervisorID) !=0 ) {
       theSuper = null;
       if (superId != null ) {
         if(superId.length() >0 ) {
           theSuper = RsrcMgr.instance().getRmonUser(superId);
         }
       }
     }
       if (theSuper != null) {
         superNumericalId =theSuper.getNumericalId();
         // allowedAgentList was cleared above and is rebuilt here on every call, so it always
         // comes from the current supervisor.
         allowedAgentList = new String(theSuper.getAllowedAgentPrintString());
         if(cmLog.isEnabled(DEBUG)) {
          StringBuffer traceStr = new StringBuffer("updateAllowedLists allowed is enabled:  allowedAgentList="+allowedAgentList +" call contact: "+this);
          cmLog.debug(traceStr);
         }
       }
       else {
          cmLog.log("RESOURCE_EXTN_DOES_NOT_EXIST", new Object[]{ContactMgr.getModuleInfo(), " the superid = "+superId+" is wrong."});
       }
       // Every call replaces the session with a new one before the checks below run. A request
       // that is rejected afterwards still leaves this contact with the fresh session, and
       // getMonitoringStatus reads from it.
       rmonSession = new RemoteMonitoringSession(this,supervisorID,superNumericalId);
       try {
         // Integer.valueOf runs before init is called. A non-numeric party string therefore
         // returns -2 here, and later code can parse the same string without a try. A
         // RmonInvStateException from init is ignored and setup continues.
         rmonSession.init(initRmonPartyString,Integer.valueOf(initRmonPartyString),type);
       }
       catch (RmonInvStateException e) { }
       catch (NumberFormatException e) {
         return -2;
       }
       if (cmLog.isEnabled(XDEBUG)) {
         StringBuffer traceStr = new StringBuffer(getAllIdsStr());
         traceStr.append(" setMonitoringStatus to --- RmonStateId.Init superNumericalId="+superNumericalId+" initRmonPartyString="+initRmonPartyString);
         cmLog.debug(traceStr.toString());
       }
       // Order of the checks: a bad party string and a missing supervisor under allowed monitoring
       // both return -2 before the VOIP server is asked. The method returns 5 only when every
       // check passes.
       if (allowed && this.theSuper == null) return -2;

       if (!ContactMgr.instance().canMonitoring()) {
         cmLog.log("VOIP_MONITOR_SERVER_OBJ_UNAVAILABLE", new Object[]{"CallContact.startMonitorResource :can not start any monitoring "+
         "since Voip server is not ready, might be down"});
         return -5;
       }

       return 5;
  }
  public boolean isAllowedAgent(String resId) {
    return isAllowedAgent(resId,false);
  }
  private boolean isAllowedAgent(String resId,boolean useHashtable) {
    boolean ret = false;
    // The ID is wrapped in parentheses so that it matches only a whole entry of the printed list.
    // For example, "(1)" is not found inside "(12)".
    String key = "("+resId+")";

    if(cmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer("isAllowedAgent enableAllowedMonitor: "+enableAllowedMonitor+" resId="+resId+" allowedAgentList="+allowedAgentList +" useHashtable="+useHashtable+" call contact: "+this);
        cmLog.debug(traceStr);
    }
    // With allowed monitoring off, every agent passes. With it on and no supervisor, every agent
    // fails. A null printed list also fails.
    if (!enableAllowedMonitor) ret = true;
    else if (useHashtable){
      if( theSuper != null) {
           ret = theSuper.isAllowedAgent(resId);
      }
    }
    else if(allowedAgentList != null && allowedAgentList.indexOf(key) >=0 )ret = true;

    return ret;

  }
  public boolean isAllowedCSQ(String esdId) {
    boolean ret = false;
    String key = "("+esdId+")";
    if(cmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer("isAllowedCSQ enableAllowedMonitor: "+enableAllowedMonitor+" esdId="+key+" call contact: "+this);
        if(theSuper != null ) traceStr.append(" allowedCSQList="+theSuper.getAllowedCSQPrintString());
        cmLog.debug(traceStr);
    }

      // With allowed monitoring off, every CSQ passes. Otherwise a supervisor is required, and
      // esdId is parsed only in that case, so a non-numeric ID throws NumberFormatException only
      // then.
      if (!enableAllowedMonitor) ret = true;
      else if ( enableAllowedMonitor && theSuper != null && theSuper.isAllowedCSQ(Integer.valueOf(esdId))) ret = true;

    return ret;

  }
  public RmonUser getRmonSupervisor(){
      return theSuper;
  }
  public RemoteMonitoringSession getRmonSession(){
      return rmonSession;
  }
  public void setRmonSession(RemoteMonitoringSession session){
      rmonSession = session;
  }

  // setMonitoringStatus - public interface
  public void setMonitoringStatus(int status) {
     setMonitoringStatus(status,0,null);
  }

  // setMonitoringStatus - public interface
  public void setMonitoringStatus(int status,Contact ct) {
     setMonitoringStatus(status,0,ct);
  }

  public void setMonitoringStatus(int status,int cause) {
     setMonitoringStatus(status,cause,null);
  }
  // setMonitoringStatus - internal implementation
  private void setMonitoringStatus(int status,int cause,Contact ct) {
  if (cmLog.isEnabled(XDEBUG)) {
    StringBuffer traceStr = new StringBuffer(getAllIdsStr());
    traceStr.append(" setMonitoringStatus to --- " + RmonStateId.getStateString(status) +" cause=" + RmonStateId.getStateString(cause));
    cmLog.debug(traceStr.toString());
  }
  // Every failure in this method, including the deliberate throws, ends in one of the catch blocks
  // below and is only logged. Nothing reaches the caller.
  int monitoringStatus = status;
  try {
    // Status 3 ends monitoring. The allowed-monitoring settings are cleared first, so they are
    // cleared even when a zero cause aborts on the next line, before the license release and
    // rmonSession.ended run.
    if (monitoringStatus == 3) {
      enableAllowedMonitor = false;
      allowedAgentList = null;
      if (cause == 0) throw new Exception("The cause for end monitoring is RmonStateId.RMON_INVALID");
      // A failed license release is only logged, and the ID is still reset to -1.
      // obtainVoipLicense will therefore request a new license next time.
      if(voipLicenseId!= -1) {
        cmLog.debug("CallContact.setMonitoringStatus: need to release voipLicense:" +voipLicenseId);
        try {
          SplkSubsystem.instance().releaseLicense(voipLicenseId);
        }
        catch(Exception e) { cmLog.log("FAIL_TO_SET_RMON_STATUS", new Object[]{"CallContactfailed.setMonitoringStatus: fail to release License",e }); }
        voipLicenseId = -1;
      }
      // rmonSession has to be set. A null session raises NullPointerException, and the general
      // catch below logs it.
      rmonSession.ended(cause);
    }
    else if  (monitoringStatus == 6){
       rmonSession.waiting();
    }
    else if  (monitoringStatus == 1){
       // Status 1 needs two things: the contact whose session ID and sequence number are reported,
       // and a monitored party that is an Agent.
       if (ct == null) throw new Exception("The monitored call contact is null when posting moniotring/in-Pros");
       if (monitoredParty == null) throw new Exception("The monitoredParty is null when posting moniotring/in-Pros");
       rmonSession
          .inProgress(( (Agent)monitoredParty).getName(),
                      ( (Agent)monitoredParty).getNumericID(),
                      ( (Agent)monitoredParty).getIaqExtension(),
                      ct.getSessionId(),
                      ct.getSeqNum()
                      );
    }
    else if  (monitoringStatus == 2){
      rmonSession.suspended();
    }
    else {
      // An unknown status is only logged.
      throw new Exception("the state is unknow monitoringStatus="+monitoringStatus);
    }
   }
   catch (RmonInvStateException e ){
    cmLog.log("FAIL_TO_SET_RMON_STATUS", new Object[]{ContactMgr.getModuleInfo(), e });
   }
   catch (Exception e) {
    cmLog.log("FAIL_TO_SET_RMON_STATUS", new Object[]{ContactMgr.getModuleInfo(), e});
   }
  }
  public void obtainVoipLicense() throws Exception {
  // A license that is already held is reused. A -1 from obtainLicense is turned into an exception,
  // and voipLicenseId stays -1.
  if (voipLicenseId == -1) {
      voipLicenseId = SplkSubsystem.instance().obtainLicense(this.supervisorID);
      if ( voipLicenseId == -1) throw new Exception("failed to obtain a valid voip license from LRM");
    }
  else {
      cmLog.debug("CallContact.checkVoipLicense: no need to obtain license for VOIP from LRM for id:"+voipLicenseId);
    }
  }
  public int getMonitoringStatus() {
    if ( rmonSession != null) {
      if (cmLog.isEnabled(XDEBUG)) {
        StringBuffer traceStr = new StringBuffer(getAllIdsStr());
        traceStr.append(" getMonitoringStatus this is a rmon call");
        cmLog.debug(traceStr.toString());
      }
      return rmonSession.getRmonStateId().getRmonStateId();
    }
    if (cmLog.isEnabled(XDEBUG)) {
      StringBuffer traceStr = new StringBuffer(getAllIdsStr());
      traceStr.append(" getMonitoringStatus this is NOT a rmon call");
      cmLog.debug(traceStr.toString());
    }
    // A contact without a remote monitoring session reports status 3. stopMonitor on such a
    // contact returns -9 without posting anything.
    return 3;
  }


  public void setMonitoredParty(Resource obj) {
     if (cmLog.isEnabled(XDEBUG)) {
      String monitoredPartyStr = null;
      if(obj==null)monitoredPartyStr = "null";
      else monitoredPartyStr=obj.getID();
      StringBuffer traceStr = new StringBuffer(getAllIdsStr());
      traceStr.append(" setMonitoredParty to " + monitoredPartyStr );
      cmLog.debug(traceStr.toString());
     }
     monitoredParty = obj;
  }


  public Resource getMonitoredParty() {
    return monitoredParty ;
  }
  public void setInitialMonitoredParty(Object obj) {
     String mp =null;
     // The string is used only for the trace. The object is stored whatever its type.
     if ( obj instanceof ESD) mp = ((ESD)obj).getName();
     else if (obj instanceof Resource ) mp = ((Resource)obj).getID();

     if (cmLog.isEnabled(XDEBUG)) {
      StringBuffer traceStr = new StringBuffer(getAllIdsStr());
      traceStr.append(" setInitialMonitoredParty to " + mp);
      cmLog.debug(traceStr.toString());
     }
     initialMonitoredParty = obj;
  }


  public Object getInitialMonitoredParty() {
    return initialMonitoredParty ;
  }
  public String getInitialMonitoredPartyStr() {
    String mp = null;
    // An ESD gives its numeric ID and an Agent gives its extension; anything else, including null,
    // gives null. setInitialMonitoredParty traces an ESD by its name, but this method returns its
    // ID.
    if (initialMonitoredParty instanceof com.cisco.wf.subsystems.rmcm.ESD) {
        mp = Integer.toString(((com.cisco.wf.subsystems.rmcm.ESD)initialMonitoredParty).getID());
    }
    else if (initialMonitoredParty instanceof Agent) {
        mp = ((Agent)initialMonitoredParty).getIaqExtension();
    }
    return mp;
  }

  public int getMonitoringHandle() {
    return monitorHandle;
  }


  public void setMonitoringHandle(int handle) {
    if (cmLog.isEnabled(XDEBUG))
    {
       StringBuffer traceStr = new StringBuffer(getAllIdsStr());
       traceStr.append( " setMonitoringHandle to " + handle);
       cmLog.debug(traceStr.toString());
    }
    monitorHandle = handle;
  }

  public RTPInputStream getToAgentStream() {
    return toAgentStream;
  }
  public void setToAgentStream(RTPInputStream stream) {
    toAgentStream = stream;
  }
  public RTPInputStream getFromAgentStream() {
    return fromAgentStream;
  }
  public void setFromAgentStream(RTPInputStream stream) {
    fromAgentStream = stream;
  }
  public void setVoipServer(String s ) {
    voipServer = s;
  }
  public String getVoipServer() {
    return voipServer;
  }

 //==================================================================================

 /**********************************************************************
  *	Handy print strings
 **********************************************************************/
  public String getAllIdsStr() {
    StringBuffer traceStr = new StringBuffer("RmCm contact ");
    traceStr.append(icdContactID).append("[").append(icdContactIDStr)
   .append("] (").append(id).append(")");
   return traceStr.toString();
  }

 // Creates the AFW call and the RmCm Call Contact for it.
 static public CallContact createRmCmCallContact(int callControlType, CallEventData callObjData, com.cisco.contact.Contact.State initialState)
 {
    if (cmLog.isEnabled(DEBUG))
	   {
    	   StringBuffer traceStr = new StringBuffer("CallContact.createRmCmCallContact(");
	    traceStr.append(getCallControlType(callControlType)).append(")");
	    cmLog.debug(traceStr.toString());
	   }
   // We always create the AFW call,regardless of call control methodology.
   com.cisco.call.CallContact appContact = null;

   // Create an AFW GenericAgentCallContact.
   appContact = Agent.createGenericAgentCallContact(callObjData, initialState);

	CallContact rmcmContact = new CallContact(appContact) ;

	ICDChannel icdChannel = null;
	CallDataContext callDataContext = null;
	try
	{
	 icdChannel = (ICDChannel) appContact.getChannel(ICDChannel.class);
	 callDataContext = CallDataContextMap.instance().get(
 	 new ICDCallDataParameters(), appContact.getImplId().toString());
	}
	catch (ContactInactiveException e)
	{
	 cmLog.log("CONTACT_INACTIVE_EXCEPTION", new Object[]
			  {ContactMgr.getModuleInfo(), e , appContact });
	}

	// We keep our own reference to the contact object.
	if (icdChannel != null)
	  icdChannel.setICDContact(rmcmContact);

	// Register the channel together with a contact adapter for this contact.
	ICDContactAdapter contactAdapter = new ICDContactAdapter(appContact,
														rmcmContact);

	try
	{
	  // Channel registration failures are only logged. The contact is still returned with its
	  // adapter set.
	  if (icdChannel != null)
	    ContactMgr.instance().addICDChannel(appContact, icdChannel, contactAdapter);

	}
	catch (DuplicateChannelException e)
	{
	  cmLog.log("DUPLICATE_CHANNEL_EXCEPTION", new Object[]
			  {ContactMgr.getModuleInfo(), e , appContact });
	}
	catch (Exception e)
	{ // Purposefully general to catch all exceptions here.
	  cmLog.log("CAUGHT_EXCEPTION", new Object[]
			   {ContactMgr.getModuleInfo(), e });
	}
	rmcmContact.setICDContactAdapter(contactAdapter);

	return rmcmContact;
 }

 public static String getCallControlType(int callControlType)
 {
    switch (callControlType)
    {
        case JTAPI_CALL_CONTROL:
            return "JTAPI_CALL_CONTROL";
        case JASMIN_CALL_CONTROL:
            return "JASMIN_CALL_CONTROL";
        default:
            return "NONE";
    }
 }

 public synchronized boolean isConnecting(){
	if (cmLog.isEnabled(DEBUG))
     {
		StringBuffer traceStr = new StringBuffer("ConnectingFlag is: " + isConnecting +
			" call contact: "+ this.getICDContactIDStr());
		cmLog.debug(traceStr);
      }
    return this.isConnecting;
  }

 public synchronized void setConnectingFlag(){
	if (cmLog.isEnabled(DEBUG))
     {
		StringBuffer traceStr = new StringBuffer("ConnectingFlag is set true, " +
			"call contact: "+ this.getICDContactIDStr() );
		cmLog.debug(traceStr);

     }
	this.isConnecting = true;
 }

  /**
  * Resets the connecting flag.
  */
 public synchronized void resetConnectingFlag(){
	if (cmLog.isEnabled(DEBUG))
     {
      StringBuffer traceStr = new StringBuffer("ConnectingFlag is set false, " +
		"call contact: "+  this.getICDContactIDStr() );
      cmLog.debug(traceStr);
     }
	this.isConnecting = false;
 }

/**
  * isConferenceFailed - This method is used to find if conference has failed or not for this call
  * @return boolean
 */

public synchronized boolean isConferenceFailed()
{
    if (cmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer("conferenceFailure flag is: " + this.conferenceFailure +
            " call contact: " + this.getICDContactIDStr());
        cmLog.debug(traceStr);
    }

    return this.conferenceFailure;
 }

/**
  * setConferenceFailed - This method is used to set conferenceFailure flag to true.
  * This flag is true when the conference has already failed.
  * @return void
 */
 public synchronized void setConferenceFailed(){
	if (cmLog.isEnabled(DEBUG)) {
      StringBuffer traceStr = new StringBuffer("conferenceFailure is set to true, " +
		"call contact: "+  this.getICDContactIDStr() );
      cmLog.debug(traceStr);
     }
	this.conferenceFailure = true;
 }

/**
  * resetConferenceFailed - This method is used to set conferenceFailure flag to false.
  * This flag is true when the conference has already failed.
  * @return void
 */
 public synchronized void resetConferenceFailed(){
	if (cmLog.isEnabled(DEBUG)) {
      StringBuffer traceStr = new StringBuffer("conferenceFailure is set to false, " +
		"call contact: "+  this.getICDContactIDStr() );
      cmLog.debug(traceStr);
     }
	this.conferenceFailure = false;
 }

 public synchronized boolean isBadCallTag(){
	if (cmLog.isEnabled(DEBUG)) {
	   StringBuffer traceStr = new StringBuffer("BadCallTag is: " + this.badCallTag+
		  " call contact: "+ this.getICDContactIDStr());
	   cmLog.debug(traceStr);
	}
	return this.badCallTag;
 }

 public synchronized void setBadCallTag(){
	if (cmLog.isEnabled(DEBUG)) {
	  StringBuffer traceStr = new StringBuffer("BadCallTag is set true, "+
		 "call contact: "+ this.getICDContactIDStr());
	  cmLog.debug(traceStr);
	 }
	this.badCallTag = true;
 }

 public synchronized void resetBadCallTag(){
	if (cmLog.isEnabled(DEBUG)) {
	  StringBuffer traceStr = new StringBuffer("BadCallTag is set false, " +
		"call contact: "+  this.getICDContactIDStr() );
	  cmLog.debug(traceStr);
	 }
	this.badCallTag = false;
 }

 /**
  * isConferenceQueued - Returns the value of the conferenceQueued variable
  * @return boolean
  */
 public synchronized boolean isConferenceQueued()
 {
   if (cmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr= new StringBuffer("conferenceQueued flag is: " +
        this.conferenceQueued + " call contact: " + this.getICDContactIDStr());
        cmLog.debug(traceStr);
     }
     return this.conferenceQueued;
 }

 /**
  * setConferenceQueued - Sets the value of the conference vairable to the passed in value
  * @param confQueued - boolean value of the conference queued flag to be set
  * @return void
  */
 public synchronized void setConferenceQueued(boolean confQueued)
 {
   if (cmLog.isEnabled(DEBUG)) {
     StringBuffer traceStr= new StringBuffer("conferenceQueued flag set to: " +
        confQueued + " call contact: " + this.getICDContactIDStr());
     cmLog.debug(traceStr);
     }
    this.conferenceQueued = confQueued;
 }

 public static String getACMICallClass(int callType)
 {
    switch (callType)
    {
        case CALLTYPE_INVALID:            return "CALLTYPE_INVALID" ;
        case CALLTYPE_ACD_IN:             return "CALLTYPE_ACD_IN" ;
        case CALLTYPE_OUT:                return "CALLTYPE_OUT" ;
        case CALLTYPE_AGENT_INSIDE:       return "CALLTYPE_AGENT_INSIDE" ;
        case CALLTYPE_OTHER_IN:           return "CALLTYPE_OTHER_IN" ;
		case CALLTYPE_CONSULT:            return "CALLTYPE_CONSULT" ;
		case CALLTYPE_CONFERENCE:         return "CALLTYPE_CONFERENCE" ;
		case CALLTYPE_ASSIST:             return "CALLTYPE_ASSIST" ;
		case CALLTYPE_EMERGENCY:          return "CALLTYPE_EMERGENCY" ;
		case CALLTYPE_SUPERVISOR_BARGE_IN: return "CALLTYPE_SUPERVISOR_BARGE_IN" ;
		case CALLTYPE_SUPERVISOR_INTERCEPT: return "CALLTYPE_SUPERVISOR_INTERCEPT" ;
		case CALLTYPE_TRANSFER_IN:          return "CALLTYPE_TRANSFER_IN" ;

		// CALLTYPE_RESERVATION and CALLTYPE_PREVIEW have no case here and also print as UNKNOWN.
		default:                          return "UNKNOWN";
    }
 }



 public ICDCallControlChannel getICDCallControlChannel() {
  return icdCallControlChannel;
 }

 private void setupICDCallControlChannel(com.cisco.call.CallContact contact) {
  // The channel is created only once; later calls keep the existing one.
  if (icdCallControlChannel == null)
   icdCallControlChannel = ICDCallControlChannel.createChannel(contact);
 }

    /**
     * Makes sure the call data context of the given AFW call exists,
     * creating it if necessary.
     */
  public void addICDCallDataContext(com.cisco.call.CallContact afwCallContact) {
      CallDataContextMap.instance().get(new ICDCallDataParameters(), afwCallContact.getImplId().toString());
  }

  /**
   * Returns the TransferCompletionState of this call, which holds the flags
   * used to determine when a transfer has completed.
   */
  public TransferCompletionState getTransferCompletionState()
  {
    return this.transferCompletionState;
  }

  /**
   * This is an inner class, so each instance belongs to one CallContact. All three flags start
   * false, and resetAllFlags sets them back to false.
   */
  public class TransferCompletionState
  {
    private boolean rcvdCiscoTransferStart = false;
    private boolean rcvdTermConnDropped = false;
    private boolean rcvdContactConnected = false;

    TransferCompletionState()
    {
    }

    public boolean getRcvdCiscoTransferStart()
    {
      return rcvdCiscoTransferStart;
    }

    public void setRcvdCiscoTransferStart(boolean rcvdCiscoTransferStart)
    {
      if (cmLog.isEnabled(XDEBUG))
      {
        StringBuffer traceStr = new StringBuffer("Setting the ");
        traceStr.append("rcvdCiscoTransferStart flag to ").append(rcvdCiscoTransferStart);
        cmLog.debug(XDEBUG, traceStr.toString());
      }
      this.rcvdCiscoTransferStart = rcvdCiscoTransferStart;
    }

    public boolean getRcvdTermConnDropped()
    {
      return rcvdTermConnDropped;
    }

    public void setRcvdTermConnDropped(boolean rcvdTermConnDropped)
    {
      if (cmLog.isEnabled(XDEBUG))
      {
        StringBuffer traceStr = new StringBuffer("Setting the ");
        traceStr.append("rcvdTermConnDropped flag to ").append(rcvdTermConnDropped);
        cmLog.debug(XDEBUG, traceStr.toString());
      }
      this.rcvdTermConnDropped = rcvdTermConnDropped;
    }

    public boolean getRcvdContactConnected()
    {
      return rcvdContactConnected;
    }

    public void setRcvdContactConnected(boolean rcvdContactConnected)
    {
      if (cmLog.isEnabled(XDEBUG))
      {
        StringBuffer traceStr = new StringBuffer("Setting the ");
        traceStr.append("rcvdContactConnected flag to ").append(rcvdContactConnected);
        cmLog.debug(XDEBUG, traceStr.toString());
      }
      this.rcvdContactConnected = rcvdContactConnected;
    }

    public void resetAllFlags()
    {
      if (cmLog.isEnabled(XDEBUG))
      {
        StringBuffer traceStr = new StringBuffer("Reseting ");
        traceStr.append("All the flags of CallContact to false");
        cmLog.debug(XDEBUG, traceStr.toString());
      }
      this.rcvdCiscoTransferStart = false;
      this.rcvdContactConnected = false;
      this.rcvdTermConnDropped = false;
    }
  }

  public Resource getSelectedRsrc()
  {
   return this.m_rsrcSelected;
  }

  public void setSelectedRsrc(Resource m_rsrcSelected)
  {
      if (cmLog.isEnabled(XDEBUG))
      {
         if (m_rsrcSelected != null)
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .setSelectedRsrc(")
               .append(m_rsrcSelected.getID()).append(")");
            cmLog.debug(XDEBUG, traceStr.toString());
         }
         else
         {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).append("[").append(icdContactIDStr)
               .append("] (").append(id).append(") .setSelectedRsrc(null)");
            cmLog.debug(XDEBUG, traceStr.toString());
         }
      }

      this.m_rsrcSelected = m_rsrcSelected;

      // Clear the selected Esd, since only one at a time is valid
      this.m_esdSelected = null;
  }

  /**
    * Posts a request to queue the call to the given resource, if the call is still active.
    */
   public synchronized void enqueue(Resource resource)
   {
      // Unlike enqueue(int), there is no already-queued test here and no queue ID is assigned, and
      // postedQueueReq is left as it is.
      if (cmLog.isEnabled(DEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
		 traceStr.append(icdContactID).append("[").append(icdContactIDStr)
         .append("] (").append(id).append(") .enqueue(")
         .append(resource.getID()).append(")");
         cmLog.debug(traceStr.toString());
      }

      // Only queue the call if it's still active
      if (call.isActive())
      {
         com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) getAppContact();
         CallEventData ced = new CallEventData();
         if (appContact != null)
         {
            ced.setCallingDevice(appContact.getCallingNumber());
            ced.setOriginalCalledDevice(appContact.getOriginalCalledNumber());
            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
            ced.setQueueDeviceType(76);

            // The resource must be an Agent; its extension becomes the queue device ID.
            ced.setQueueDeviceId(((Agent)resource).getIaqExtension());
              Application app = appContact.getApplication();
            ced.setAppId(app != null ? app.getCfg().getId() : -1);
         }
         ContactMgr.instance().getCmMsgQ().post(new QueueContactReqMsg(this, resource.getID(), 0, ced));
         if (cmLog.isEnabled(DEBUG))
         {
            StringBuffer traceStr = new StringBuffer("Posted QueueContactReqMsg ");
			traceStr.append("to CM MsgQ for ").append(resource.getID());
            cmLog.debug(traceStr.toString());
         }
      }
      else
      {
         if (cmLog.isEnabled(DEBUG))
         {
            StringBuffer traceStr = new StringBuffer("Didn't post ");
            traceStr.append("QueueContactReqMsg to CM MsgQ for ")
               .append(resource.getID()).append(" because contact is inactive");
            cmLog.debug(traceStr.toString());
         }
      }
   }

    private void copyCallData(CallDataContext sourceContext, CallDataContext destContext, Object resource, boolean overwrite)
    {
        CallDataInfo info = new CallDataInfo(resource, sourceContext.getVariable(15), overwrite);

        // traceStr stays null unless DEBUG is on, and it is printed after the copy only in that
        // case.
        StringBuffer traceStr = null;
        if (cmLog.isEnabled(DEBUG)) {
            traceStr = new StringBuffer("CallContact.copyCallData: ");
            traceStr.append("RmCm contact \n").append(icdContactID)
                    .append("[").append(icdContactIDStr).append("] ");
        }
        CallDataContext.copyCallData(sourceContext, destContext, info, overwrite, traceStr);
        if (cmLog.isEnabled(DEBUG)) {
            cmLog.debug(traceStr.toString());
        }
    }

    /***************** To store the originating resource - used for conference **********************/
    public void setConferenceRsrc(Object rsrcObj)
    {
        this.confRsrc = rsrcObj;
    }

    public Object getConferenceRsrc()
    {
        return this.confRsrc;
    }

    /**
     * Used to set the controller's extension (supervisor's/blender's)
     * that this call is associated with.
     * @param inExtn
     */
    public void setControllerExtension(String inExtn)
    {
        this.controllerExtension = inExtn;
    }

    /**
     * Returns the controller's (supervisor's/blender's) extension that
     * this call is associated with.
     * @return
     */
    public String getControllerExtension()
    {
        return this.controllerExtension;
    }

   //Method to set whether the consult call is cancelled

   public void setCancelled(boolean callConsultCancelled)
   {
	  this.callConsultCancelled  = callConsultCancelled;
   }

   //Method to know whether the call is cancelled
   public boolean isCancelled()
   {
	   return this.callConsultCancelled;
   }

   public int getCleanupCount()
   {
       return this.cleanupCount;
   }

   public void incrementCleanupCount()
   {
       this.cleanupCount++;
   }

   /**
    * addConnectedResource also calls this whenever it adds a new resource.
    */
   public void resetCleanupCount()
   {
       this.cleanupCount = 0;
   }

   public int getOutboundCallType()
   {
       return this.outboundCallType;
   }

   public void setOutboundCallType(int obCallType)
   {
       this.outboundCallType = obCallType;
   }

   public boolean getIsReservationCall()
   {
       return this.isReservationCall;
   }

   public void setIsReservationCall(boolean isReservationCall)
   {
       this.isReservationCall = isReservationCall;
   }

   public int getBACampaignID() {
      // The campaign ID is read from the expert variables of the call data context.

      String baCampaignID = null;
      CallDataContextMap contextMap = CallDataContextMap.instance();
      CallDataContext callDataContext = contextMap.get(getOriginalCallID());
      baCampaignID = callDataContext.getExpVariable("BACampaignID");
      // A missing or non-numeric BACampaignID throws NumberFormatException to the caller.
      int baCampaignIDInt = new Integer(baCampaignID).intValue();
      return baCampaignIDInt;
   }

   /**
    * Determines whether or not this call has already posted a QueueReq to the CM.
    */
   public boolean getPostedQueueReq()
   {
     return this.postedQueueReq;
   }

   public void setPostedQueueReq(boolean flag)
   {
      if (cmLog.isEnabled(XDEBUG))
      {
         StringBuffer traceStr = new StringBuffer("RmCm contact ");
         traceStr.append(icdContactID).append("[").append(icdContactIDStr)
            .append("] (").append(id).append(") .setPostedQueueReq(").append(flag)
            .append(")");
         cmLog.debug(XDEBUG, traceStr.toString());
      }
      this.postedQueueReq = flag;
   }

    public void setCallEventsSentToCTIClients(boolean callEventsSent)
      {
      this.callEventsSentFlag = callEventsSent;
      }

    public boolean wereCallEventsSentToCTIClients()
      {
      return this.callEventsSentFlag;
      }

   /*********************************************************************
   *  Method to set the  monitored call falg value. It will be updated only ones
   *  during the call and will not be over writen within the call while other sub call creation.
   * example: c Alert    monitoredCallFlag=false;
   *          c Approved  monitoredCallFlag=true(monQ coping the Rmon call Contect)
   *          b Alert   monCallFlag=false
   *                    monitoredCallFlag=true(monQ)
   *          b Approved monCallFlag=true
   *                     monitoredCallFlag=true(joint queue so b will handle)
   ************************************************************************/
   public void setMonitoredCallFlag(boolean monCallFlag)
	{
        // Once the flag is true it never changes again. While it is false, any passed value is
        // taken.
        if(!this.monitoredCallFlag)
	   {
		cmLog.debug(DEBUG, "Making Monitoring flag="+monCallFlag+"  old flag value ="+ this.monitoredCallFlag);
		this.monitoredCallFlag  = monCallFlag;
	   }
            else
	  {
		cmLog.debug(DEBUG, "Ignore update of  Monitoring flag. Value passed"+
		monCallFlag+"  older flag value ="+ this.monitoredCallFlag);
          }
	}
   //method to get monitoredCallFl
   public boolean getMonitoredCallFlag()
     {
	return this.monitoredCallFlag;
     }
   /*********************************************************************
   *  Method to set the CallBetweenExtsOfSameAgent flag. Once the flag is
   *  true it is not changed anymore.
   ************************************************************************/
   public void setCallBetweenExtsOfSameAgent(boolean callFlag)
	{
     // Once the flag is true it never changes again. While it is false, any passed value is taken.
     if(!this.callBetweenExtsOfSameAgent)
		{
		cmLog.debug(DEBUG, "Making CallBetweenExtsOfSameAgent flag="+callFlag+
		"  old flag value ="+ this.callBetweenExtsOfSameAgent);
		this.callBetweenExtsOfSameAgent = callFlag;
		}
       else
	   {
		cmLog.debug(DEBUG, "Ignore update of  CallBetweenExtsOfSameAgent flag."+
		" Value passed "+
		callFlag+"  older flag value ="+ this.callBetweenExtsOfSameAgent);
	   }
	}

   //method to get CallBetweenExtsOfSameAgent value
   public boolean getCallBetweenExtsOfSameAgent()
     {
      cmLog.debug(DEBUG, "Returning CallBetweenExtsOfSameAgent flag="+callBetweenExtsOfSameAgent);
      return this.callBetweenExtsOfSameAgent;
     }
  }
