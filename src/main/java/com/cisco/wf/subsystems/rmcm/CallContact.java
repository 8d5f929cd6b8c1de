/*
 * Represents one call as a queuable contact of the contact manager. It tracks the CSQs the call
 * waits in, its priority, its allocated, selected and connected resources, and many per-call
 * flags. Queue and priority changes mostly work by posting request messages to the ContactMgr
 * message queue, while local records (the esds vector and the queueCounters map) are updated
 * alongside. setPriority moves the contact directly between the mesh-list priority queues of its
 * ESDs, ordered by per-ESD queue id. Parent and child links can copy call data between the linked
 * calls' data contexts. A lock and flag let one thread wait, for up to six seconds, for
 * session-cancellation processing signalled by another.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.Application;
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
import com.cisco.wf.subsystems.rmcm.msgs.SetContactPriorityReqMsg;
import com.cisco.wfapi.WFTracingLog;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Extends Contact, which supplies the mesh-list queue membership that removeFromCQ and
 * removeFromAllCQs delegate to, and adds call-specific bookkeeping on top of it.
 */
public class CallContact extends Contact implements
		Queuable, LogLevels, LogRealTimeFailures, Mnemonics
{
	/**
	 * Call control kinds; getCallControlType turns 0 and 1 into names and every other value,
	 * including UNKNOWN_CALL_CONTROL, into "NONE".
	 */
	public static final int UNKNOWN_CALL_CONTROL	= -1;
	public static final int JTAPI_CALL_CONTROL		= 0;
	public static final int JASMIN_CALL_CONTROL		= 1;
	
    /**
     * ACMI call type codes, which are not contiguous. getACMICallClass maps most of them back to
     * names; CALLTYPE_RESERVATION (18) and CALLTYPE_PREVIEW (17) fall through to "UNKNOWN", and 34
     * is reported as CALLTYPE_AGENT_PREDICTIVE.
     */
    public static final int CALLTYPE_INVALID 				= 0;
    public static final int CALLTYPE_ACD_IN 				= 1;
    public static final int CALLTYPE_OUT 					= 9;
    public static final int CALLTYPE_AGENT_INSIDE 			= 10;
    public static final int CALLTYPE_OFFERED 				= 11;
    public static final int CALLTYPE_OTHER_IN 				= 6;
    public static final int CALLTYPE_CONSULT 				= 12;
    public static final int CALLTYPE_ASSIST 				= 19;
    public static final int CALLTYPE_EMERGENCY 				= 20;
    public static final int CALLTYPE_SUPERVISOR_BARGE_IN 	= 23;
    public static final int CALLTYPE_SUPERVISOR_INTERCEPT 	= 24;
    public static final int CALLTYPE_CONFERENCE 			= 15;
    public static final int CALLTYPE_TRANSFER_IN 			= 4;
    public static final int CALLTYPE_RESERVATION 			= 18;
    public static final int CALLTYPE_PREVIEW 				= 17;
    public static final int CALLTYPE_AGENT_OUTBOUND 		= 34;

	//
	// Instance variables
	//

    private static long queueId = 0;
	/**
	 * Class-wide counters, together with queueId above; both are only incremented inside
	 * synchronized (CallContact.class), so each contact gets a distinct id and each CSQ enqueue
	 * gets a distinct, increasing queue id across all contacts.
	 */
	private static int staticId = 0;
	private int id;
	/**
	 * Integer ESD ids this contact has been added to through addESD; isInQueue searches it, and
	 * removeESD drops only the first matching entry, so duplicates are possible because addESD
	 * does not check for them.
	 */
	private Vector esds;
	/**
	 * One of NOT_IN_QUEUE, QUEUED_WAITING, QUEUED_ALLOCATED or QUEUED_CONNECTED; starts as
	 * NOT_IN_QUEUE and is reset to it by removeFromAllCQs or by removeFromCQ once no ESD is left.
	 */
	private int iaqState;
	/**
	 * Application-layer call; assigned only by setAppContact, and only when the argument is a call
	 * contact.
	 */
	private com.cisco.call.CallContact call;
	/**
	 * Stays -1 only until the constructor derives it from the call's implementation id;
	 * setICDCallContactID keeps it in step with the string and object forms.
	 */
	private int icdContactID = -1;
    private String icdContactIDStr;
    private CallContactID icdCallContactID;
	/**
	 * Both stay -1 until their setters are called, so -1 reads as unset.
	 */
	private long sessionId = -1;
	private int seqNum = -1;
    /**
     * Set once enqueue(int) has posted a queue request; removeFromCQ keeps the queue state while
     * this is true even if no ESD remains.
     */
    private boolean postedQueueReq;

    //
    // pointer to ICDContactAdapter associated with this object
    //
    private ICDContactAdapter icdContactAdapter;

    /**
     * The selected resource and the selected ESD exclude each other: setSelectedEsd clears
     * rsrcSelected_ and setSelectedRsrc clears esdSelected_.
     */
    private Resource allocatedRsrc_ = null;
    private Resource rsrcSelected_ = null;
    private ESD esdSelected_ = null;
    /**
     * Starts at 1; setContactPriority and the increase/decrease methods keep requested values
     * within 1 to 10, but setPriority and replaceContactPriority store whatever they are given.
     */
    private int priority;
    private int contactType;
    private int acmiCallType;
    private int outboundCallType;
    private boolean isReservationCall;
    /**
     * Loggers shared with ContactMgr, copied from its static fields when this class initialises.
     */
    private static WFTracingLog trace = ContactMgr.trace;
    private static Log cmLog = ContactMgr.cmLog;

    /**
     * Keys are autoboxed Integer ESD ids and values are Long queue ids; getQueueId returns -1 for
     * an ESD with no entry.
     */
    private Hashtable queueCounters; // Maps ESD id to queue ID
    public String port = null;
    /**
     * Only read and written through getPostedOriginated and setPostedOriginated.
     */
    private boolean postedOriginated;

    //
    // Vector of connected resources
    //
    private Vector connectedResources = new Vector();

    //
    // Referring resource
    //
    private Object redirectingRsrc;

    //
    // parent contact
    //
    private CallContact parentContact;
    /**
     * Set with parentContact through the setters below, which can also copy call data between the
     * two calls; neither setter updates the other object's link.
     */
    private CallContact childContact;

    //
    // This lock is used to notify threads blocked on the
    // processSessionCancelledExecuted flag that it has been set
    //
    private Object sessionCancelledExecutedLock = new Object();

    //
    // Set once session cancellation processing has executed;
    // waitUntilProcessSessionCancelledHasExecuted waits for it.
    //
    private boolean processSessionCancelledExecuted;

    //
    // Set when the call has been terminated
    //
    private boolean callTerminated;

    //
    // This variable keeps track of consecutive ConnId mismatches
    //
    private int jtapiMismatchCount = 0;

    //
    // Streams used to capture audio
    //
    private RTPInputStream toAgentStream = null;
    private RTPInputStream fromAgentStream = null;

    String supervisorID = "";

    //
    // Connecting flag will be set for the duration this CallContact is in the 'Connecting' state
    //
    private boolean isConnecting = false;

    /**
     * Created once in the constructor and returned as the same object for the contact's life, so
     * callers share its flags.
     */
    private TransferCompletionState transferCompletionState = null;

    //
    // Set when a conference operation has failed
    //
    private boolean conferenceFailure = false;

    /**
     * Reset to zero whenever addConnectedResource adds a new resource; only incrementCleanupCount
     * raises it.
     */
    private int cleanupCount = 0;

    //
    // Call control channel of this contact
    //
    private ICDCallControlChannel icdCallControlChannel = null;

    //
    // Call Tag has an erroneous value
    //
    private boolean badCallTag = false;

    //
    // All saved conferencing resources are stored in this object.
    //
    private Object confRsrc = null;

    //
    // Set when the conference has been queued
    //
    private boolean conferenceQueued = false;
    /**
     * Only stored and returned; no logic in this class reads it.
     */
    private String controllerExtension = null;
    /**
     * Read and written through setCancelled and isCancelled.
     */
    private boolean callConsultCancelled = false;
    /**
     * Read and written through setCallEventsSentToCTIClients and wereCallEventsSentToCTIClients.
     */
    private boolean callEventsSentFlag=false;
   
    /**
     * Sticky: once it becomes true, setMonitoredCallFlag ignores every later update.
     */
    private boolean monitoredCallFlag=false;
    
    /**
     * Sticky in the same way: once true, setCallBetweenExtsOfSameAgent no longer changes it.
     */
    private boolean callBetweenExtsOfSameAgent = false;
    private boolean blindTransferToUnmonitoredExtn = false;

	//
	// Whether the call log of this call has been persisted
	//
	private boolean	callLogPersisted=false;
	
	/**
	 * Plain accessor pair for callLogPersisted; nothing else in this class reads the flag.
	 */
	public boolean isCallLogPersisted() {
		return callLogPersisted;
	}

	public void setCallLogPersisted(boolean callLogPersisted) {
		this.callLogPersisted = callLogPersisted;
	}

	//
	// Constructor
	//
	public CallContact(
		com.cisco.call.CallContact call)
	{
	    esds = new Vector();
	    iaqState = NOT_IN_QUEUE;
	    postedQueueReq = false;
	    acmiCallType = CALLTYPE_INVALID;
		// The id counter is shared by all instances, so the read and increment run under the class
		// lock; two contacts built at the same moment never get the same id.
		synchronized (CallContact.class)
		{
			id = staticId++;
		}
        processSessionCancelledExecuted = false;
        callTerminated = false;

		// The channel is created here before setAppContact runs; setupICDCallControlChannel only
		// creates one when the field is still null, which it always is at this point.
		setupICDCallControlChannel(call);
		
 		// setAppContact assigns this.call and makes sure a call data context exists. Its debug
 		// trace runs before the ID fields below are set, so it prints -1 and null for them.
 		setAppContact(call);
		
		// The int and string forms are derived once from the call's implementation id and cached,
		// so the many trace lines do not recompute them.
		Object callID = call.getImplId();
		icdCallContactID = new CallContactID(callID);
		icdContactID = icdCallContactID.intValue();
		icdContactIDStr = icdCallContactID.toString();
		// Starting contact type, shown in traces through RIMgr.getContactClass and changed later
		// through setContactType.
		contactType = 6;
		acmiCallType = CALLTYPE_INVALID;
		// 0 matches neither CALLTYPE_PREVIEW nor CALLTYPE_AGENT_OUTBOUND, so the outbound checks
		// at the end of the class return false until a type is set or inherited from a parent.
		outboundCallType=0;
		priority = 1;
        // Queues
		queueCounters = new Hashtable(10);

        // Trace text is only built when XDEBUG is enabled, so normal operation skips the string
        // work; the same guard pattern recurs throughout the class.
        if (cmLog.isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm CallContact created with ID ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") and App FW CallContact ID ").
            append(call.getId());

            cmLog.debug(XDEBUG, traceStr.toString() );
        }

        // Transfer flags all start false; resetAllFlags returns them to this state.
        transferCompletionState = new TransferCompletionState();

	}

	public int getId() 
	{
		return this.id;
	}

	public int getContactType() 
	{
		return this.contactType;
	}

	public void setContactType(int contactType)
	{
        if (cmLog.isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .setContactType(").
            append(RIMgr.getContactClass(contactType)).
            append(") from type ").
            append(RIMgr.getContactClass(this.contactType));

            cmLog.debug(XDEBUG, traceStr.toString() );
        }

        this.contactType = contactType;
	}

	public int getACMICallType() 
	{
		return acmiCallType;
	}
	
    /**
     * Remembers the old call type first, because validateAndSetAcmiCallType overwrites it. No
     * event is posted when the type is unchanged or INVALID, nor on the first real assignment. For
     * example, INVALID to ACD_IN is silent, while ACD_IN to CONSULT posts a data-changed request.
     */
    private void validateCallTypeAndPostContactDatachangedEvent (int callType, CallEventData eventdata){
        int savedCallType = getACMICallType();
        if (!validateAndSetAcmiCallType(callType))
            return;

        if (savedCallType != CallContact.CALLTYPE_INVALID) {
            //
            // Post change to ContactMgr object to send out a CallDataChangedEvent
            // Only do this if the previous call type was valid.
            //
            postContactDataChangedEventReqMsg(eventdata);
        }
    }
    
	/**
	 * Same as the internal path but with no event data attached to any resulting data-changed
	 * request.
	 */
	public void setACMICallType(int callType) 
	{
	    validateCallTypeAndPostContactDatachangedEvent(callType, null);
	}
	
	/**
	 * Returns false and leaves the type untouched when the new type equals the current one or is
	 * CALLTYPE_INVALID; otherwise stores it and returns true. The rejection is logged at the
	 * default debug level on every call.
	 */
	public boolean validateAndSetAcmiCallType(int callType) {
			
		//
		// At no point do we allow calltype to be changed to CALLTYPE_INVALID
		//
		if ( (acmiCallType == callType) ||
			 (callType == CALLTYPE_INVALID) )
		{
		    cmLog.debug("validateCallType Call type hasn't changed or invalid callType: "
		        + callType+" acmiCallType" +acmiCallType);
		    return false;
		}
		else
		{
	    	if (cmLog.isEnabled(XDEBUG))
	    	{
	    	    StringBuffer traceStr = new StringBuffer("RmCm contact ");
	    	    traceStr.append(icdContactID).
	    	    append("[").append(icdContactIDStr).append("] (").
	    	    append(id).
	    	    append(") .setACMICallType(").
	    	    append(getACMICallClass(callType)).
	    	    append(") from ACMI call type ").
	    	    append(getACMICallClass(acmiCallType));
	    	    
	    	    cmLog.debug(XDEBUG, traceStr.toString());
	    	}

			acmiCallType = callType;


		}
		return true;
	}

    /**
     * Chooses the resource to report: the CTI port that ContactMgr maps to this contact id if
     * there is one, else the first connected resource, else null. It then reads the call's
     * variables from its data context and posts a change request stamped with the current time and
     * the connected agents.
     */
    public void postContactDataChangedEventReqMsg(CallEventData eventData){

        MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
        Object rsrc = null;

        String ctiPort = (String) ContactMgr.getResourceFromContact(getContactId());
        if (ctiPort != null)
            rsrc = ctiPort;
        else if (connectedResources.size() != 0)
            rsrc = connectedResources.elementAt(0);

        CallDataContextMap contextMap = CallDataContextMap.instance();
        // The context is looked up by the implementation id string, the same key the constructor
        // used through setAppContact to make sure a context exists.
        CallDataContext callDataContext = contextMap.get(getOriginalCallID());
        String[] callVars = callDataContext.getVariables();
        HashMap expVars = callDataContext.getExpVariables();
    
        cmMsgQ.post(new CMFireContactDataChangedEventReqMsg(this, rsrc, getContactType(), callVars, expVars, null, new Date(), getConnectedAgents(),eventData));    	
    }
	
	/**
	 * Posts a queue request only when this ESD is not yet in esds and the call is still active; an
	 * inactive call is skipped silently. esds itself is not changed here, since addESD records
	 * membership, so a second call before addESD posts another request.
	 */
	public synchronized void enqueue(int ESDid) 
	{                               
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .enqueue(").
            append(ESDid).
            append(")");
            
            cmLog.debug(traceStr.toString());
        }

		if(isInQueue(ESDid) == false )
		{
		    if (call.isActive())
		    {
    			MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
    			com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) getAppContact();
    		    CallEventData ced = new CallEventData();
    			if (appContact != null)
    			{
                    ced.setCallingDevice(appContact.getCallingNumber());
                    ced.setOriginalCalledDevice(appContact.getOriginalCalledNumber());
                    ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                    // Queue device type for CSQ queueing; enqueue(Resource) uses 76 instead for
                    // queueing to an agent.
                    ced.setQueueDeviceType(77);
                    ced.setQueueDeviceId(Integer.valueOf(ESDid).toString());
                    
                    //
                    // Application ID
                    //
                    Application app = appContact.getApplication();
                    // -1 stands for a call with no application.
                    ced.setAppId(app != null ? app.getCfg().getId() : -1);
    		    }
                cmMsgQ.post(new QueueContactReqMsg(this, ESDid, 0, ced));
		        // Marks the request as posted before the ESD appears in esds, so removeFromCQ does
		        // not treat the contact as out of queue in between.
		        setPostedQueueReq(true);
			
    			// Draws the next class-wide queue id under the class lock. For example, if contact
    			// A gets 5 and contact B later gets 6 for the same ESD, setPriority keeps A ahead
    			// of B in any priority list they share.
    			Long qId;
    			synchronized (CallContact.class)
    			{
    				qId = queueId++;
    			}
    			// put replaces any id already recorded for this ESD, so re-queuing to the same ESD
    			// gives the contact a later position.
    			queueCounters.put(ESDid, qId);

                if (cmLog.isEnabled(DEBUG))
                {
                    StringBuffer traceStr = new StringBuffer("RmCm contact ");
                    traceStr.append(icdContactID).
                    append("[").append(icdContactIDStr).append("] (").
                    append(id).
                    append(") .enqueue(").
                    append(ESDid).append(")").
                    append("(Queue ID:").
                    append(qId).append(")");
                    
                    cmLog.debug(traceStr.toString());
                }
		    }
		}
	}

	/**
	 * Not synchronized, unlike enqueue. Only acts when esds holds the ESD: it posts a dequeue
	 * request for that ESD with the current time and forgets its queue id. esds is left for
	 * removeFromCQ to update.
	 */
	public void dequeue(int ESDid) 
	{
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .dequeue(").
            append(ESDid).
            append(")");
            
            cmLog.debug(traceStr.toString());
        }

		if(isInQueue(ESDid) == true ){

			MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
            cmMsgQ.post(new DequeueContactReqMsg(
												 this, ESDid, 
												 false, 
												 0, 
												 0, 
												 new Date()));

			queueCounters.remove(ESDid);
			
		}
	}

	/**
	 * Posts one request with ESD id -1 and the all-queues flag set, carrying the reason code and
	 * time. It does this whether or not the contact is in any queue, and clears every stored queue
	 * id; esds is left unchanged.
	 */
	public void dequeueAll(int reasonCode, Date d) 
	{
		if (cmLog.isEnabled(DEBUG))
		{
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .dequeueAll(").
            append(ContactDequeuedAllEvent.convertReasonCodeToStr(reasonCode)).
            append(")");
            
            cmLog.debug(traceStr.toString());
		}

        ContactMgr.instance().getCmMsgQ().post
            (new DequeueContactReqMsg(this, -1, true, reasonCode, 0,d));

		queueCounters.clear();
	}
	
	/**
	 * Uses the current time as the dequeue time.
	 */
	public void dequeueAll(int reasonCode) 
	{
	    dequeueAll(reasonCode, new Date());
	}

	/**
	 * Clamps the requested priority into 1 to 10 and posts it; the local priority field is not
	 * changed here but by whatever handles the request. For example, 15 is posted as 10, 0 as 1
	 * and 7 as 7.
	 */
	public void setContactPriority(int newPriority)
	{
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .setContactPriority(").
            append(newPriority).
            append(")");
            
            cmLog.debug(traceStr.toString());
        }

		if( newPriority > 10 ){
			ContactMgr.instance().getCmMsgQ().post
				(
				 new SetContactPriorityReqMsg(this, 10)
				 );
		}else if( newPriority < 1 ){
			ContactMgr.instance().getCmMsgQ().post
				(
				 new SetContactPriorityReqMsg(this, 1)
				 );
		}else{
			ContactMgr.instance().getCmMsgQ().post
				(
				 new SetContactPriorityReqMsg(this, newPriority)
				 );
		}
	}

	/**
	 * Works from the locally stored priority and only caps the result at 10. For example, priority
	 * 8 plus 5 posts 10, and priority 3 plus 2 posts 5.
	 */
	public void increaseContactPriority(int increaseAmount)
	{   
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .increaseContactPriority(").
            append(increaseAmount).
            append(")");
            
            cmLog.debug(traceStr.toString());
        }

		if( (priority + increaseAmount) > 10 ){
			ContactMgr.instance().getCmMsgQ().post
				(
				 new SetContactPriorityReqMsg(this, 10)
				 );
		}else{
			ContactMgr.instance().getCmMsgQ().post
				(
				 new SetContactPriorityReqMsg(this, priority + increaseAmount)
				 );
		}
	}
	/**
	 * Works from the locally stored priority and only floors the result at 1. For example,
	 * priority 3 minus 5 posts 1, and priority 6 minus 2 posts 4.
	 */
	public void decreaseContactPriority(int decreaseAmount)
	{
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .decreaseContactPriority(").
            append(decreaseAmount).
            append(")");
            
            cmLog.debug(traceStr.toString());
        }

		if( (priority - decreaseAmount) < 1){
			ContactMgr.instance().getCmMsgQ().post
				(
				 new SetContactPriorityReqMsg(this, 1)
				 );
		}else{
			ContactMgr.instance().getCmMsgQ().post
				(
				 new SetContactPriorityReqMsg(this, priority - decreaseAmount)
				 );
		}
	}

	/**
	 * Appends the ESD id as an autoboxed Integer without a duplicate check; isInQueue and
	 * setPriority both walk this vector.
	 */
	public synchronized void addESD(int ESDid) 
	{
		if (cmLog.isEnabled(XDEBUG))
		{
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .addESD(").
            append(ESDid).
            append(")");
            
            cmLog.debug(XDEBUG, traceStr.toString());
		}

		//
		// Keep track of the individual ESDs' for this call object
		//	   
	    	esds.addElement(ESDid);
	}

	/**
	 * Called with the contact's lock already held through removeFromCQ. It removes only the first
	 * matching entry, so if addESD ran twice for one ESD, one entry remains.
	 */
	private void removeESD(int ESDid) 
	{   
		if (cmLog.isEnabled(XDEBUG))
		{
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .removeESD(").
            append(ESDid).
            append(")");
            
            cmLog.debug(XDEBUG, traceStr.toString());
		}

		//
		// Keep track of the individual ESDs' for this call object
		//
	    	for (int i = 0; i < esds.size(); i++) {
	    		int esd = ((Integer)esds.elementAt(i)).intValue();
	    		if (esd == ESDid) {
	    			esds.removeElementAt(i);
	    			break;
	    		}
	    	}
	}

    /**
     * First leaves the given queue list through Contact, then drops the ESD record. The state
     * falls back to NOT_IN_QUEUE only when no ESD remains and no queue request is pending, so a
     * contact moving between CSQs keeps its state while a request is in flight.
     */
    synchronized void removeFromCQ(MeshListRef cq, int esdID)
    {
		if (cmLog.isEnabled(XDEBUG))
		{
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .removeFromCQ(").
            append(cq).
            append(", ").
            append(esdID).
            append(")");
            
            cmLog.debug(XDEBUG, traceStr.toString());
		}

	    	super.removeFromCQ(cq);
	    	
		//
		// To take care of movement in and out of different CSQs!
		//
	    	removeESD(esdID);

        if (esds.size() == 0 && !getPostedQueueReq())
            setIaqState(NOT_IN_QUEUE);
    }

	/**
	 * Hands the swap to the shared contact mesh-list group, asking it to put ct in place of this
	 * object; no local field of either contact is changed here.
	 */
	synchronized void replaceContactInCSQs(CallContact ct) 
	{
		if (cmLog.isEnabled(XDEBUG))
		{
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append(" [").append(icdContactIDStr).append("] .replaceContactInCSQs(").
            append(ct.getICDContactID()).append(" [").append(ct.getICDContactIDStr()).
            append("])");
            
            cmLog.debug(XDEBUG, traceStr.toString());
		}

        MeshListGroup ct_meshlist = RsrcMgr.instance().getContactMeshListGroup();

		ct_meshlist.replaceObject(this, ct);
	}

	/**
	 * Stores the new priority and returns the old one without moving the contact between priority
	 * lists; setPriority is the method that also reorders.
	 */
	public synchronized int replaceContactPriority(int new_pr) 
	{
		if (cmLog.isEnabled(XDEBUG))
		{
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append(" [").append(icdContactIDStr).append("] .replacePriority(").
            append(new_pr).append(") from ").
            append(priority);
            
            cmLog.debug(XDEBUG, traceStr.toString());
		}
		int old_priority = priority;

		priority = new_pr;

		return old_priority;

	}

	/**
	 * Linear search over esds; true as soon as any entry equals the ESD id.
	 */
	synchronized boolean isInQueue(int ESDid) 
	{
    	for (int i = 0; i < esds.size(); i++) {
    		if (ESDid == ((Integer)esds.elementAt(i)).intValue()) 
    		{
    			return true;
    		}
	 	}
	 	return false;
	}

	/**
	 * Leaves every queue list through Contact, then clears esds and resets the state.
	 * queueCounters is not cleared here, so stored queue ids survive until dequeue or dequeueAll.
	 */
	synchronized void removeFromAllCQs()
	{
		if (cmLog.isEnabled(XDEBUG))
		{
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .removeFromAllCQs()");
            
            cmLog.debug(XDEBUG, traceStr.toString());
		}

		super.removeFromAllCQs();
	    esds.removeAllElements();

        setIaqState(NOT_IN_QUEUE);
	}
	

	/**
	 * Returns the live vector rather than a copy, so callers see later changes and share it with
	 * this contact's synchronized methods.
	 */
	public synchronized Vector getESDs()
	{
		return esds;
	}

	public synchronized int getPriority()
	{
		return priority;
	}

	/**
	 * Moves the contact to the list for newPriority in every ESD it belongs to, ordered by queue
	 * id. The whole method holds the contact's lock, so enqueue and removeFromCQ cannot change
	 * esds during the move.
	 */
	public synchronized void setPriority(int newPriority)
	{
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .setPriority(").
            append(newPriority).append(") from ").
            append(priority);
            
            cmLog.debug(traceStr.toString());
        }

		//
		// Remove ENTIRE contact from ALL queue objects.
		//
    	super.removeFromAllCQs();

    	//			
		// Set the new Priority
		//
		priority = newPriority;

		// One mesh-list group holds every contact list, so the same group object does the walking
		// and inserting for each ESD.
		MeshListGroup ct_meshlist = RsrcMgr.instance().getContactMeshListGroup();

		for(int i=0; i < esds.size(); i++) 
		{
			// The ESD object is looked up fresh for each id in esds.
			int esdId = ((Integer)esds.elementAt(i)).intValue();
            ESD esd    = RsrcMgr.instance().getEsdObject(esdId);
            
            // Insert this contact into the appropriate priority queue in the ESD.
            // It should be arranged by queue time of contact...
            
            MeshListRef newContactQueue = esd.getContactQueue(newPriority);
            
            if (cmLog.isEnabled(XDEBUG))
            {
                StringBuffer traceStr = new StringBuffer("Inserting contact ");
                traceStr.append(this.icdContactID).
                append("[").append(this.icdContactIDStr).append("] into CSQ ").
                append(esd.getID()).
                append(" at priority ").
                append(newPriority);
                
                cmLog.debug(XDEBUG, traceStr.toString());
            }

            // Walks the target list for the first contact with a larger queue id for this ESD and
            // inserts this contact after that contact's predecessor, which places it just before.
            // For example, with ids 3, 7 and 9 and this contact at 5, the list becomes 3, 5, 7, 9.
            MeshListAble contact = ct_meshlist.getFirstInList(newContactQueue);
            boolean inserted = false;
            while(contact != null){
            	CallContact ct = (CallContact)contact;
            	// Every list element is cast to CallContact. A contact with no recorded id reads
            	// as -1, so it goes before the first contact that has one.
            	if(ct.getQueueId(esdId) > getQueueId(esdId)){
            		MeshListAble previousObject = ct_meshlist.getPrevious(contact, newContactQueue);
            		ct_meshlist.insertAfter(previousObject, this, newContactQueue);
                    inserted = true;
            		break;
            	}else{
            		contact = ct_meshlist.getNext(contact, newContactQueue);
            	}
            }
            // No later-queued contact was found, so this contact goes to the end of the list.
            if(inserted == false){
                if (cmLog.isEnabled(XDEBUG))
                {
                    cmLog.debug(XDEBUG, MessageFormat.format("Putting contact {0} [ {1} ] at the end of CSQ {2}",
                                                           new Object[]{Integer.valueOf(icdContactID),
                                                                                   icdContactIDStr,
                                                                                   Integer.valueOf(esd.getID())}) );
                }
            	ct_meshlist.insertAtTail(this, newContactQueue);
            }   
		}
		
		// Debug dump of priority lists 1 to 10 for each ESD of this contact, listing the app
		// contact ids in order.
		if (cmLog.isEnabled(XDEBUG))
		{
			for (int j=0; j < esds.size(); j++){
                    int esdId = ((Integer)esds.elementAt(j)).intValue();
                    StringBuffer traceStr = new StringBuffer("CSQ ");
                    traceStr.append(esdId).
                    append("'s priority queues:");
                    
                    cmLog.debug(XDEBUG, traceStr.toString());
				for (int i=1; i <= 10; i++) {
                    ESD esd      = RsrcMgr.instance().getEsdObject(esdId);
                    MeshListRef ml = esd.getContactQueue(i);
                    MeshListAble contact =  ct_meshlist.getFirstInList(ml); 
                    StringBuffer contacts = new StringBuffer("");
					while(contact != null){
						CallContact cc = (CallContact)contact;
                        contacts.append(cc.getContactId()).
                                 append(", ");
						contact = ct_meshlist.getNext(contact,ml);
					}
                    traceStr = new StringBuffer("Priority queue ");
                    traceStr.append(i).
                    append(": ").
                    append(contacts.toString());
                    cmLog.debug(XDEBUG, traceStr.toString());
				}
			}
		}
	}

	public synchronized int getIaqState()
	{
		return iaqState;
	}

	/**
	 * Logs the change in readable form and then stores any value given; setAllocatedResource
	 * bypasses this method when it sets QUEUED_ALLOCATED.
	 */
	public synchronized void setIaqState(int state)
	{
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .setIaqState(").
            append(getIaqStateString(state)).
            append(") from ").
            append(getIaqStateString(iaqState));
            
            cmLog.debug(traceStr.toString());
            
        }

		iaqState = state;
	}
	
	/**
	 * Returns null for a value outside the four known states, which the trace then prints as
	 * "null".
	 */
	private String getIaqStateString(int state)
    {
        String str = null;
        
        switch (state)
        {
        case NOT_IN_QUEUE:
            str = "NOT_IN_QUEUE";
            break;
        case QUEUED_WAITING:
            str = "QUEUED_WAITING";
            break;
        case QUEUED_ALLOCATED:
            str = "QUEUED_ALLOCATED";
            break;
        case QUEUED_CONNECTED:
            str = "QUEUED_CONNECTED";
            break;
        }
        
        return str;
    }

	/**
	 * This is the application contact's id, distinct from the local counter id and from
	 * icdContactID, which is derived from the implementation id.
	 */
	public int getContactId()
	{
		return call.getId();
	}

	public com.cisco.call.CallContact getCall()
	{
		return call;
	}

	/**
	 * Always the same object as getCall.
	 */
	public com.cisco.contact.Contact getAppContact() 
	{
		return getCall();
	}

	/**
	 * The trace reads call and icdContactID as they stand, so during construction it takes the
	 * "from null" branch. A contact that is not a call is ignored without error, leaving call
	 * unchanged.
	 */
	public void setAppContact(com.cisco.contact.Contact appContact)
	{
	    if (cmLog.isEnabled(DEBUG))
	    {
	        if (call != null)
	        {
	            StringBuffer traceStr = new StringBuffer("RmCm contact ");
	            traceStr.append(icdContactID).
	            append("[").append(icdContactIDStr).append("] (").
	            append(id).
	            append(") .setAppContact(").
	            append(appContact.getId()).append(") from ").
	            append(call.getId());
	            
                cmLog.debug(traceStr.toString());
	        }
	       else
	        {
	            StringBuffer traceStr = new StringBuffer("RmCm contact ");
	            traceStr.append(icdContactID).
	            append("[").append(icdContactIDStr).append("] .setAppContact(").
	            append(appContact.getId()).append(") from null");
	            
                cmLog.debug(traceStr.toString());
	        }
	    }
	    if (appContact instanceof com.cisco.call.CallContact)
	    {
	        this.call = (com.cisco.call.CallContact) appContact;
	        //
			// Make sure a call data context exists for this call
			//
	        addICDCallDataContext(this.call);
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

	/**
	 * The old value is kept before the assignment so the trace can show both the new and the
	 * previous session id.
	 */
	public void setSessionId(long sessionId)
	{
        long oldId = this.sessionId;
		this.sessionId = sessionId;

		if (cmLog.isEnabled(XDEBUG))
		{
			StringBuffer traceStr = new StringBuffer("RmCm contact ");
			traceStr.append(icdContactID).
			append("[").append(icdContactIDStr).append("] (").
			append(id).
			append(") .setSessionId(").
			append(sessionId).append(") from ").
			append(oldId);

			cmLog.debug(XDEBUG, traceStr.toString());
		}
	}

	public void setSeqNum(int seqNum)
	{
		// Same pattern as setSessionId: the old value is saved for the trace before being
		// replaced.
		int oldId = this.seqNum;
		this.seqNum = seqNum;

		if (cmLog.isEnabled(XDEBUG))
		{
			StringBuffer traceStr = new StringBuffer("RmCm contact ");
			traceStr.append(icdContactID).
			append("[").append(icdContactIDStr).append("] (").
			append(id).
			append(") .setSeqNum(").
			append(seqNum).append(") from ").
			append(oldId);

			cmLog.debug(XDEBUG, traceStr.toString());
		}
	}
	
	public ICDContactAdapter getICDContactAdapter()
	{
		return this.icdContactAdapter;
	}

	/**
	 * The trace dereferences the new adapter, so it expects a non-null argument when XDEBUG is on;
	 * the field itself takes any value.
	 */
	public void setICDContactAdapter(ICDContactAdapter icdContactAdapter)
	{
		if (cmLog.isEnabled(XDEBUG))
		{
            if (this.icdContactAdapter != null) {
    			StringBuffer traceStr = new StringBuffer("RmCm contact ");
    			traceStr.append(icdContactID).
    			append("[").append(icdContactIDStr).append("] (").
    			append(id).
    			append(") .setICDContactAdapter(").
    			append(icdContactAdapter.getId()).append(") from ").
                append(this.icdContactAdapter.getId());
    
    			cmLog.debug(XDEBUG, traceStr.toString());
            }
            else {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .setICDContactAdapter(").
                append(icdContactAdapter.getId()).append(") from null");

                cmLog.debug(XDEBUG, traceStr.toString());
            }
		}

		this.icdContactAdapter = icdContactAdapter;
	}

    public String getOriginalCallID()
    {

	
	// The implementation id string is the key used for this call in CallDataContextMap throughout
	// the class.
	return call.getImplId().toString();
    }

    public CallContactID getICDCallContactID()
    {
        return this.icdCallContactID;
    }

	public int getICDContactID()
	{
		return this.icdContactID;
	}

    public String getICDContactIDStr()
    {
        return this.icdContactIDStr;
    }

    /**
     * Keeps the object, int and string forms of the contact ID consistent; callers should change
     * the ID only through this method.
     */
    public void setICDCallContactID(CallContactID cid)
    {
        icdCallContactID = cid;
        icdContactID = cid.intValue();
		icdContactIDStr = cid.toString();
    }
	
	public synchronized Resource getAllocatedResource(){
		return allocatedRsrc_;
	}

	/**
	 * A non-null resource also moves the queue state straight to QUEUED_ALLOCATED without the
	 * setIaqState trace; null clears the resource but leaves the state as it was.
	 */
	public synchronized void setAllocatedResource(Resource rsrc){
		if (cmLog.isEnabled(DEBUG))
		{
			if (rsrc != null)
			{
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .setAllocatedResource(").
                append(rsrc.getID()).
                append(")");
                
                cmLog.debug(traceStr.toString());
            }
            else
            {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .setAllocatedResource(null)");
                
                cmLog.debug(traceStr.toString());
            }
		}
		allocatedRsrc_ = rsrc;
		if (rsrc != null)
		{
			iaqState = QUEUED_ALLOCATED;
		}
	}
	
    /**
     * Selecting a CSQ and selecting a resource are alternatives, hence the clearing of
     * rsrcSelected_ below.
     */
    public void setSelectedEsd(ESD esd)
    {
        if (cmLog.isEnabled(XDEBUG))
        {
            if (esd != null)
            {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .setSelectedEsd(").
                append(esd.getID()).
                append(")");
                
                cmLog.debug(XDEBUG, traceStr.toString());
            }
            else
            {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .setSelectedEsd(null)");
                
                cmLog.debug(XDEBUG, traceStr.toString());
            }
        }
        //
        // Selecting a CSQ clears any selected resource
        //
        esdSelected_ = esd;
        rsrcSelected_ = null;
    }

    public ESD getSelectedEsd()
    {
        return esdSelected_;
    }

    /**
     * A contact counts as abandoned as soon as its call is no longer active.
     */
    public synchronized boolean isAbandoned()
	{
		return call.isActive() == false;
	}

	/**
	 * Its only effect is to clear the allocated resource, and only while session cancellation has
	 * not yet been processed; the queue state is left as is, because setAllocatedResource(null)
	 * does not change it.
	 */
	public synchronized void checkAndSetRsrcAllocated()
	{
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .checkAndSetRsrcAllocated()");
            
            cmLog.debug(traceStr.toString());
        }
        
        //
        // The allocated resource is only cleared while session
        // cancellation has not yet been processed.
        //
        
        if (processSessionCancelledExecuted == false)
        {
			setAllocatedResource(null);
        }
	}

	/**
	 * Returns -1 when no queue id is stored for the ESD, for example after dequeue or dequeueAll;
	 * setPriority then orders the contact ahead of contacts that do have ids.
	 */
	public long getQueueId(int esdID){
		Object obj = queueCounters.get(esdID);
		if(obj == null){
			return -1;
		}else{
			return ( (Long) obj ).longValue();
		}
	}

	/**
	 * Stores a caller-supplied queue id, replacing any existing one, without drawing from the
	 * class-wide counter the way enqueue does.
	 */
	public void addQueueId(int esdID, long queueId){
        if (cmLog.isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .addQueueId(").
            append(esdID).append(", ").
            append(queueId).append(")");
            
            cmLog.debug(XDEBUG, traceStr.toString());
        }
			
		queueCounters.put(esdID, queueId);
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
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .setPostedOriginated(").
            append(flag).
            append(")");
            
            cmLog.debug(XDEBUG, traceStr.toString());
        }

        postedOriginated = flag;
    }

    public synchronized Vector getConnectedResources()
    {
        return connectedResources;
    }

	/**
	 * Accepts Resource objects, and strings only if RsrcMgr reports them as CTI ports; anything
	 * else is logged and dropped. Duplicates by equals are ignored, and only a genuinely new entry
	 * resets the cleanup count.
	 */
	public synchronized void addConnectedResource(Object resource)
    {
        if (cmLog.isEnabled(XDEBUG))
        {
            if (resource instanceof String)
            {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .addConnectedResource(").
                append((String) resource).
                append(")");
                
                cmLog.debug(XDEBUG, traceStr.toString());
            }
            else if (resource instanceof Resource)
            {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .addConnectedResource(").
                append(((Resource) resource).getID()).
                append(")");
                
                cmLog.debug(XDEBUG, traceStr.toString());
            }
        }
        //
        // Only add known resources to the connectedResources vector;
        // unknown resources (for example a supervisor that is not a
        // known agent) are not added.
        //
        // This does NOT apply for CTI Virtual Agents.
        //
        if ((resource instanceof Resource) ||
            ((resource instanceof String) &&
             (RsrcMgr.instance().isCTIPort((String) resource) == true)))
        {
            if (connectedResources.contains(resource) == false)
            {
                connectedResources.addElement(resource);
                resetCleanupCount();
            }
        }
        else
        {
            StringBuffer traceStr = new StringBuffer("Not adding resource ");
            traceStr.append(resource).
            append(" to RmCm contact ").
            append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") because resource is \"unknown\"");

            cmLog.debug(XDEBUG, traceStr.toString());
        }
	
        if (cmLog.isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] has connectedResources: ").
            append(printConnectedResources());
            
            cmLog.debug(XDEBUG, traceStr.toString());
        }
    }

    /**
     * Builds a new vector holding only the Agent entries; CTI port strings and other Resource
     * types are left out, and the caller may change the result freely.
     */
    public synchronized Vector getConnectedAgents()
    {
        Vector connectedAgents = new Vector(connectedResources.size());
        for (int i=0; i<connectedResources.size(); i++)
        {
            Object resource = connectedResources.elementAt(i);
            if (resource instanceof Agent)
            {
                connectedAgents.addElement(resource);
            }
        }
        return connectedAgents;
    }

    public Object getRedirectingRsrc()
    {
        return redirectingRsrc;
    }

    public void setRedirectingRsrc(Object redirectingRsrc)
    {
        if (cmLog.isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .setRedirectingRsrc(").
            append(redirectingRsrc).
            append(")");
            
            cmLog.debug(XDEBUG, traceStr.toString());
        }

        this.redirectingRsrc = redirectingRsrc;
    }

	/**
	 * Null is logged and ignored. A Resource is matched to entries by equal getID, a string by
	 * equals, and a mixed pair never matches. Every match is removed; i-- re-checks the index
	 * after the shift. For example, removing a from [a, b, a] leaves [b].
	 */
	public synchronized void removeConnectedResource(Object resource)
    {
        if (cmLog.isEnabled(DEBUG))
        {
            if (resource instanceof String)
            {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .removeConnectedResource(").
                append((String) resource).
                append(")");
                
                cmLog.debug(traceStr.toString());
                }
            else if (resource instanceof Resource)
            {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .removeConnectedResource(").
                append(((Resource) resource).getID()).
                append(")");
                
                cmLog.debug(traceStr.toString());
                }
            else if (resource == null)
            {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .removeConnectedResource(null)");
                
                cmLog.debug(traceStr.toString());
            }
        }
        
        if (resource == null)
            return;
        
        for (int i=0; i<connectedResources.size(); i++)
        {
            Object curResource = connectedResources.elementAt(i);
            if (curResource instanceof Resource &&
                resource instanceof Resource)
            {
                if (((Resource)curResource).getID().equals(((Resource)resource).getID()))
                {
                    connectedResources.removeElementAt(i);
                    i--;
                }
            }
            else if (curResource instanceof String &&
                     resource instanceof String)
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
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] has connectedResources: ").
            append(printConnectedResources());
            
            cmLog.debug(XDEBUG, traceStr.toString());
        }
    }

    public CallContact getParentContact()
    {
        return parentContact;
    }
    
    public CallContact getChildContact()
    {
        return childContact;
    }

    public void setParentContact(CallContact parentContact, boolean bcopyCallData){

      // Copies with the overwrite flag set to true.
      setParentContact(parentContact, bcopyCallData,  true);
      
    }
    /**
     * With bcopyCallData, this contact's call data is copied into the parent's context, so
     * parentContact must then be non-null. The overwrite choice is passed as bSetCallDataFlag. The
     * outbound call type is then inherited from any non-null parent.
     */
    public void setParentContact(CallContact parentContact, boolean bcopyCallData, boolean bSetCallDataFlag)
    {
        if (cmLog.isEnabled(XDEBUG))
        {
            if (parentContact != null)
            {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .setParentContact(").
                append(parentContact.getICDContactID()).
                append(", ").
                append(bcopyCallData).append(", ").append(bSetCallDataFlag).
                append(")");
                
                cmLog.debug(XDEBUG, traceStr.toString());
            }
            else
            {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .setParentContact(null").
                append(", ").
                append(bcopyCallData).append(", ").append(bSetCallDataFlag).
                append(")");
                
                cmLog.debug(XDEBUG, traceStr.toString());
            }
        }
        
        this.parentContact = parentContact;

        if(bcopyCallData){
            //
            // Copy data from the contact to the parentContact.
            //
            CallDataContext childContext = CallDataContextMap.instance().get(new ICDCallDataParameters(), getAppContact().getImplId().toString());
            CallDataContext parentContext = CallDataContextMap.instance().get(new ICDCallDataParameters(), parentContact.getAppContact().getImplId().toString());

            copyCallData(childContext, parentContext, null, bSetCallDataFlag);
        }
        if( parentContact != null)
	    outboundCallType=parentContact.getOutboundCallType();
        
    }
    public void setChildContact(CallContact childContact, boolean bcopyCallData)
    {
        // Copies with the overwrite flag set to true.
        setChildContact(childContact, bcopyCallData, true);
     
        
    }

    /**
     * Copies in the opposite direction to setParentContact: from this contact's context into the
     * child's. It does not set the child's parent link and leaves outboundCallType unchanged.
     */
    public void setChildContact(CallContact childContact, boolean bcopyCallData, boolean bSetCallDataFlag)
    {
        if (cmLog.isEnabled(XDEBUG))
        {
            if (childContact != null)
            {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .setChildContact(").
                append(childContact.getICDContactID()).
                                              append(", ").
                append(bcopyCallData).append(", ").append(bSetCallDataFlag).
                append(")");
                
                cmLog.debug(XDEBUG, traceStr.toString());
            }
            else
            {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .setChildContact(null").append(", ").
                append(bcopyCallData).append(", ").append(bSetCallDataFlag).
                append(")");
                
                cmLog.debug(XDEBUG, traceStr.toString());
            }
        }
                
        this.childContact = childContact; 	


        if(bcopyCallData) {   
            //
            // Copy data from the contact to the childContact.
            //
            CallDataContext childContext = CallDataContextMap.instance().get(new ICDCallDataParameters(), childContact.getAppContact().getImplId().toString());
            CallDataContext parentContext = CallDataContextMap.instance().get(new ICDCallDataParameters(), getAppContact().getImplId().toString());
    	    	    
            copyCallData(parentContext, childContext, null, bSetCallDataFlag);
        }
    
    }

    /**
     * Produces text such as "[port1, agentA]". Entries that are neither strings nor Resources add
     * nothing, but they still get a separator.
     */
    public String printConnectedResources()
    {
        String resultStr = "[";
        for (int i=0; i<connectedResources.size(); i++)
        {
            Object rsrc = connectedResources.elementAt(i);
            if (rsrc instanceof String)
                resultStr += (String) rsrc;
            else if (rsrc instanceof Resource)
                resultStr += ((Resource) rsrc).getID();
                
            if (i != connectedResources.size() - 1)
                resultStr += ", ";
        }
        resultStr += "]";

        return resultStr;
    }

    /**
     * Only stores the flag; waiters are woken by sessionCancelledExecuted, which calls this inside
     * the lock and then notifies.
     */
    public void setProcessSessionCancelledExecuted(boolean value)
    {
        if(cmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .setProcessSessionCancelledExecuted(").
            append(value).
            append(")");
            
            cmLog.debug(traceStr.toString());
            }
        processSessionCancelledExecuted = value;
    }

    /**
     * Returns at once if cancellation has already been processed. Otherwise it waits once, for at
     * most 6000 ms, and returns on notify, timeout or interrupt alike without checking the flag
     * again. An interrupt is only logged.
     */
    public void waitUntilProcessSessionCancelledHasExecuted()
    {
        synchronized (sessionCancelledExecutedLock)
        {
            if(processSessionCancelledExecuted == true)
            {
                if(cmLog.isEnabled(DEBUG))
                {
                    StringBuffer traceStr = new StringBuffer("RmCm contact ");
                    traceStr.append(icdContactID).
                    append("[").append(icdContactIDStr).append("] (").
                    append(id).
                    append(") .waitUntilProcessSessionCancelledHasExecuted - returning right away");
                    
                    cmLog.debug(traceStr.toString());
                }
                return;
            }
            if (cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .waitUntilProcessSessionCancelledHasExecuted - called");
                
                cmLog.debug(traceStr.toString());
            }
            try
            {
              sessionCancelledExecutedLock.wait(6000);      
            }
            catch (InterruptedException e)
            {
                if(cmLog.isEnabled(DEBUG))
                {
                    StringBuffer traceStr = new StringBuffer("RmCm contact ");
                    traceStr.append(icdContactID).
                    append("[").append(icdContactIDStr).append("] (").
                    append(id).
                    append(") .waitUntilProcessSessionCancelledHasExecuted - interrupted");
                    
                    cmLog.debug(traceStr.toString());
                }
            }
        }
        if(cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .waitUntilProcessSessionCancelledHasExecuted - unblocked");
            
            cmLog.debug(traceStr.toString());
        }
    }

    /**
     * Setting the flag and notifying under the same lock that the waiter checks means a waiter
     * cannot check, miss the signal and then sleep; notify wakes a single waiting thread.
     */
    public void sessionCancelledExecuted()
    {
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .sessionCancelledExecuted");
            
            cmLog.debug(traceStr.toString());
        }
        synchronized(sessionCancelledExecutedLock) 
        {
            setProcessSessionCancelledExecuted(true);
            sessionCancelledExecutedLock.notify();
        }
    }

    /**
     * Counts every Resource entry, which may include more than the Agent entries returned by
     * getConnectedAgents; CTI port strings are not counted.
     */
    public synchronized int getNumConnectedResourcesTypeAgent(){
        int counter =0;
        for(int i=0; i< connectedResources.size(); i++){
            Object r = connectedResources.elementAt(i);   
            if(r instanceof Resource) ++counter;         
        }      
        return counter;
    }
    
    public boolean getTerminated()
    {
        return callTerminated;
    }

    public void setTerminated(boolean terminated)
    {
        callTerminated = terminated;
    }

    /**
     * Consecutive-mismatch counter: callers increment it on each mismatch and reset it when one
     * does not occur.
     */
    public void incrementJtapiMismatchCount()
    {
        jtapiMismatchCount++;
    }

    public void resetJtapiMismatchCount()
    {
        jtapiMismatchCount = 0;
    }

    public int getJtapiMismatchCount()
    {
        return jtapiMismatchCount;
    }

    public RTPInputStream getToAgentStream()
    {
        return toAgentStream;
    }

    public void setToAgentStream(RTPInputStream stream)
    {
        toAgentStream = stream;
    }

    public RTPInputStream getFromAgentStream()
    {
        return fromAgentStream;
    }

    public void setFromAgentStream(RTPInputStream stream)
    {
        fromAgentStream = stream;
    }
    
    /**
     * Same prefix format as the trace lines in this class, for use in callers' logs.
     */
    public String getAllIdsStr() {
        StringBuffer traceStr = new StringBuffer("RmCm contact ");
        traceStr.append(icdContactID).
        append("[").append(icdContactIDStr).append("] (").
        append(id).
        append(")");
            
        return traceStr.toString();
    }

    /**
     * Builds a new application call from the event data, wraps it and links the pieces: the
     * channel points to the new contact, an adapter joins the two layers, and ContactMgr registers
     * the channel. Failures while doing so are logged rather than thrown, so a contact is always
     * returned. callControlType is only used in the trace.
     */
    public static CallContact createRmCmCallContact(int callControlType, CallEventData callObjData, 
    		com.cisco.contact.Contact.State initialState)
    {
    	if (cmLog.isEnabled(DEBUG))
		{
            StringBuffer traceStr = new StringBuffer("CallContact.createRmCmCallContact(");
            traceStr.append(getCallControlType(callControlType)).append(")");
                cmLog.debug(traceStr.toString());
		}

        com.cisco.call.CallContact appContact = null;
        //  Call the createGenericAgentCallContact method of the Agent class to create a new Call Object.
        appContact = Agent.createGenericAgentCallContact(callObjData,initialState);
        
        CallContact rmcmContact = new CallContact(appContact);
        ICDChannel icdChannel = null;
        CallDataContext callDataContext = null;

        try
        {
            icdChannel = (ICDChannel)appContact.getChannel(ICDChannel.class);

            // Fetching the context here makes sure the call has one under its implementation id;
            // the local reference is not used afterwards.
            callDataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(),
                                                                appContact.getImplId().toString());
        }
        catch (ContactInactiveException e) 
        {
            // An inactive call leaves icdChannel null, so the channel link below is skipped, but
            // the adapter and registration still go ahead.
            cmLog.log("CONTACT_INACTIVE_EXCEPTION", new Object[] { ContactMgr.getModuleInfo(), e, appContact });
	     }

        if (icdChannel != null)
            icdChannel.setICDContact(rmcmContact);
        ICDContactAdapter contactAdapter = new ICDContactAdapter(appContact, rmcmContact);

        try {
            ContactMgr.instance().addICDChannel(appContact, icdChannel, contactAdapter);
        } catch(DuplicateChannelException e) {
            cmLog.log("DUPLICATE_CHANNEL_EXCEPTION", new Object[] { ContactMgr.getModuleInfo(), e, appContact });
        } catch(Exception e) {
            cmLog.log("CAUGHT_EXCEPTION", new Object[] { ContactMgr.getModuleInfo(), e });
        }

        // The adapter is set even when registration failed, so callers always get a contact with
        // an adapter.
        rmcmContact.setICDContactAdapter(contactAdapter);

        return rmcmContact;
	}
    
    public static String getCallControlType(int callControlType)
    {
    	switch(callControlType) {
    		case JTAPI_CALL_CONTROL:
    			return "JTAPI_CALL_CONTROL";
    		case JASMIN_CALL_CONTROL:
    			return "JASMIN_CALL_CONTROL";
    	}
    	return "NONE";
    }

    /**
     * Reads and writes of the connecting flag hold this contact's monitor, the same one that
     * setConnectingFlag notifies.
     */
    public synchronized boolean isConnecting() {
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("ConnectingFlag is: "+ isConnecting + " call contact: " +getICDContactIDStr());
            cmLog.debug(traceStr);
            }
        return isConnecting;
    }

    /**
     * notifyAll wakes every thread waiting on this contact's monitor; resetConnectingFlag sends no
     * notification.
     */
    public synchronized void setConnectingFlag() {
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("ConnectingFlag is set true, call contact: " +getICDContactIDStr());
            cmLog.debug(traceStr);
            }
        isConnecting = true;
        this.notifyAll();
    }

    public synchronized void resetConnectingFlag() {
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("ConnectingFlag is set false, call contact: " +getICDContactIDStr());
            cmLog.debug(traceStr);
            }
        isConnecting = false;
    }

    public synchronized boolean isConferenceFailed() {
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("conferenceFailure flag is: "+ conferenceFailure + " call contact: " +getICDContactIDStr());
            cmLog.debug(traceStr);
            }
        return conferenceFailure;
    }

    public synchronized void setConferenceFailed() {
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("conferenceFailure is set to true, call contact: " +getICDContactIDStr());
            cmLog.debug(traceStr);
            }
        conferenceFailure = true;
    }

    public synchronized void resetConferenceFailed() {
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("conferenceFailure is set to false, call contact: " +getICDContactIDStr());
            cmLog.debug(traceStr);
            }
        conferenceFailure = false;
    }

    public synchronized boolean isBadCallTag() {
        if (cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("BadCallTag is: "+ badCallTag + " call contact: " +getICDContactIDStr());
                cmLog.debug(traceStr);
            }
        return badCallTag;
    }

    public synchronized void setBadCallTag() {
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("BadCallTag is set true, call contact: " +getICDContactIDStr());
            cmLog.debug(traceStr);
            }
        badCallTag = true;
    }


    public synchronized void resetBadCallTag() {
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("BadCallTag is set false, call contact: " +getICDContactIDStr());
            cmLog.debug(traceStr);
            }
        badCallTag = false;
    }

    public synchronized boolean isConferenceQueued() {
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("conferenceQueued flag is: "+ conferenceQueued + " call contact: " +getICDContactIDStr());
            cmLog.debug(traceStr);
            }
        return conferenceQueued;
    }

    public synchronized void setConferenceQueued(boolean confQueued) {
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("conferenceQueued flag set to: "+ confQueued + " call contact: "+ getICDContactIDStr());
            cmLog.debug(traceStr);
            }
        conferenceQueued = confQueued;
    }

    /**
     * Values 21, 34 and 35 are named here without constants in this class.
     */
    public static String getACMICallClass(int callType) {

    	switch (callType) {
    		case CALLTYPE_INVALID:
    			return "CALLTYPE_INVALID";
    		case CALLTYPE_ACD_IN:
    			return "CALLTYPE_ACD_IN";
    		case CALLTYPE_OUT:
    			return "CALLTYPE_OUT";
    		case CALLTYPE_AGENT_INSIDE:
    			return "CALLTYPE_AGENT_INSIDE";
    		case CALLTYPE_OFFERED:
    			return "CALLTYPE_OFFERED";
    		case CALLTYPE_OTHER_IN:
    			return "CALLTYPE_OTHER_IN";
    		case CALLTYPE_CONSULT:
    			return "CALLTYPE_CONSULT";
    		case CALLTYPE_ASSIST:
    			return "CALLTYPE_ASSIST";
    		case CALLTYPE_EMERGENCY:
    			return "CALLTYPE_EMERGENCY";
    		case CALLTYPE_SUPERVISOR_BARGE_IN:
    			return "CALLTYPE_SUPERVISOR_BARGE_IN";
    		case CALLTYPE_SUPERVISOR_INTERCEPT:
    			return "CALLTYPE_SUPERVISOR_INTERCEPT";
    		case CALLTYPE_CONFERENCE:
    			return "CALLTYPE_CONFERENCE";
    		case CALLTYPE_TRANSFER_IN:
    			return "CALLTYPE_TRANSFER_IN";
    		case 21:
    			return "CALLTYPE_SUPERVISOR_MONITOR";
	  		case 34:
	  			return "CALLTYPE_AGENT_PREDICTIVE"; 
	  		case 35:
	  			return "CALLTYPE_AGENT_PREDICTIVE_CALLBACK";
    	}

    	return "UNKNOWN";
    }

    public ICDCallControlChannel getICDCallControlChannel()
    {
        return icdCallControlChannel;
    }

    /**
     * Only the first call creates the channel; later calls keep the existing one.
     */
    private void setupICDCallControlChannel(com.cisco.call.CallContact contact)
    {
        if ( icdCallControlChannel == null )
        {
            icdCallControlChannel = ICDCallControlChannel.createChannel(contact);
        }
    }

    //
    // Makes sure a call data context exists for the given call
    //
    public void addICDCallDataContext(com.cisco.call.CallContact afwCallContact)
    {
        // The returned context is discarded, so the lookup is made only so that the entry exists.
        CallDataContextMap.instance().get(new ICDCallDataParameters(), afwCallContact.getImplId().toString());
    }
    
    public TransferCompletionState getTransferCompletionState() {
        return transferCompletionState;
    }



	/**
	 * Class to store the completion state of a transfer call
	 */
	public class TransferCompletionState {
		
		/**
		 * Three independent flags recording which transfer events have been seen; the accessors
		 * only store and return them, and resetAllFlags clears all three.
		 */
		private boolean rcvdCiscoTransferStart = false;
		private boolean rcvdTermConnDropped = false;
		private boolean rcvdContactConnected = false;
	
		TransferCompletionState() {
			//nothing to do for now
		}
	
		public boolean getRcvdCiscoTransferStart() {
			return rcvdCiscoTransferStart;
		}
	
		public void setRcvdCiscoTransferStart(boolean rcvdCiscoTransferStart) {
	
	        if (cmLog.isEnabled(XDEBUG))
	        {
	            StringBuffer traceStr = new StringBuffer("Setting the rcvdCiscoTransferStart flag to ");
	            traceStr.append(rcvdCiscoTransferStart);
	            cmLog.debug(XDEBUG, traceStr.toString() );
	        }
	
			this.rcvdCiscoTransferStart = rcvdCiscoTransferStart;
		}
	
		public boolean getRcvdTermConnDropped() {
			return rcvdTermConnDropped;
		}
	
		public void setRcvdTermConnDropped(boolean rcvdTermConnDropped) {
			
	        if (cmLog.isEnabled(XDEBUG))
	        {
	            StringBuffer traceStr = new StringBuffer("Setting the rcvdTermConnDropped flag to ");
	            traceStr.append(rcvdTermConnDropped);
	            cmLog.debug(XDEBUG, traceStr.toString() );
	        }
	
			this.rcvdTermConnDropped = rcvdTermConnDropped;
		}
	
		public boolean getRcvdContactConnected() {
			return rcvdContactConnected;
		}
	
		public void setRcvdContactConnected(boolean rcvdContactConnected) {
	
	        if (cmLog.isEnabled(XDEBUG))
	        {
	            StringBuffer traceStr = new StringBuffer("Setting the rcvdContactConnected flag to ");
	            traceStr.append(rcvdContactConnected);
	            cmLog.debug(XDEBUG, traceStr.toString());
	        }
	
			this.rcvdContactConnected = rcvdContactConnected;
		}
	
		public void resetAllFlags() {
			
	        if (cmLog.isEnabled(XDEBUG))
	        {
	            StringBuffer traceStr = new StringBuffer("Reseting All the flags of CallContact to false");
	            cmLog.debug(XDEBUG, traceStr.toString());
	        }
	
			rcvdCiscoTransferStart = false;
			rcvdContactConnected = false;
			rcvdTermConnDropped = false;
		}
	
	}

    /*
     * Returns the resource marked as selected for connection.
     *  Note that until  the Resource is actually connected,
     *      use getSelectedRsrc in preference to getConnectedResources
     *      , if looking for the 'most likely' agent.
     */
    public Resource getSelectedRsrc()
    {
        return rsrcSelected_;
    }

    /**
     * Storing a resource also clears esdSelected_, since only one target is selected at a time.
     */
    public void setSelectedRsrc(Resource resource)
    {
        if (cmLog.isEnabled(XDEBUG))
        {
            if (resource != null)
            {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .setSelectedRsrc(").
                append(resource.getID()).
                append(")");
                
                cmLog.debug(XDEBUG, traceStr.toString());
            }
            else
            {
                StringBuffer traceStr = new StringBuffer("RmCm contact ");
                traceStr.append(icdContactID).
                append("[").append(icdContactIDStr).append("] (").
                append(id).
                append(") .setSelectedRsrc(null)");

                cmLog.debug(XDEBUG, traceStr.toString());

            }
        }
        //
        // Selecting a resource clears any selected CSQ
        //
        rsrcSelected_ = resource;
        esdSelected_ = null;
    }

    //
    // Queues this contact to a resource (an agent) instead of a CSQ.
    //
    public synchronized void enqueue(Resource resource) 
    {
        // Queues the contact to an agent. Unlike the CSQ version, it has no duplicate check,
        // records no queue id and leaves postedQueueReq unchanged. The resource must be an Agent
        // for the extension lookup and non-null for the trace.
        if (cmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .enqueue(").
            append(resource.getID()).append(")");
            
            cmLog.debug(traceStr.toString());
        }

        if (call.isActive()  )
        {
            MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
            com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) getAppContact();
            CallEventData ced = new CallEventData();
            if (appContact != null)
            {
                ced.setCallingDevice(appContact.getCallingNumber());
                ced.setOriginalCalledDevice(appContact.getOriginalCalledNumber());
                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                ced.setQueueDeviceType(76);
                // The resource is expected to be an Agent
                ced.setQueueDeviceId(((Agent)resource).getIaqExtension());

                //
                // Application ID
                //
                Application app = appContact.getApplication();
                ced.setAppId(app != null ? app.getCfg().getId() : -1);
            }
            // The resource id takes the place the ESD id has in enqueue(int).
            cmMsgQ.post(new QueueContactReqMsg(this, resource.getID(), 0, ced));
            if (cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("Posted QueueContactReqMsg to CM MsgQ for ");
                traceStr.append(resource.getID());
                
                cmLog.debug(traceStr.toString());
            }
        }
        else 
        {
            if (cmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("Didn't post QueueContactReqMsg to CM MsgQ for ");
                traceStr.append(resource.getID()).append(" because contact is inactive");
                
                cmLog.debug(traceStr.toString());
            }
        }
    }
    
	/**
	 * This method copies data from the one CallContext to the other. This is used
	 * to make sure that a call can "inherit" the Data from its parent.
	 */
	private void copyCallData(CallDataContext sourceContext, CallDataContext destContext, Object resource, boolean overWrite){

		// The copy info carries the resource, the source's multi-wrap-up setting and the overwrite
		// choice. The trace buffer exists only when DEBUG is on; otherwise null is passed on, and
		// the buffer is filled by the copy and logged afterwards.
		CallDataInfo info = new CallDataInfo(resource, sourceContext.getMultiWrapUp(), overWrite);
		StringBuffer traceStr = null;
		
		if (cmLog.isEnabled(DEBUG))
		{
			traceStr = new StringBuffer("CallContact.copyCallData: RmCm contact \n");
			traceStr.append(icdContactID).
			append("[").append(icdContactIDStr).append("] ");
						
		}
		
		CallDataContext.copyCallData(sourceContext, destContext, info, overWrite, traceStr);
		
		if (cmLog.isEnabled(DEBUG))
		{
			cmLog.debug(traceStr.toString());
		}
	}
    //
    // Saved conference resource
    public void setConferenceRsrc(Object rsrcObj)
    {
       // Holds any object; the class only stores and returns it.
       confRsrc = rsrcObj;
    }

    public Object getConferenceRsrc()
    {
        return confRsrc;
    }
    
    public void setControllerExtension(String inExtn)
    {
       controllerExtension = inExtn;
    }
    
    public  String getControllerExtension()
    {
        return controllerExtension;
    }

    /**
     * Counts upward through incrementCleanupCount until addConnectedResource resets it on a new
     * connection.
     */
    public int getCleanupCount()
	{
		return cleanupCount;
	}
	
	public void incrementCleanupCount()
	{
		cleanupCount++;
	}
	
	public void resetCleanupCount()
	{
		cleanupCount = 0;
	}
	
	public int getOutboundCallType() {
		return this.outboundCallType;
	}
	
	/**
	 * setParentContact overwrites this with the parent's value, so a later parent link replaces
	 * any value set here.
	 */
	public void setOutboundCallType(int obCallType){
		outboundCallType=obCallType;
	}
	public boolean getIsReservationCall() {
		return this.isReservationCall;
	}
	public void setIsReservationCall(boolean isReservCall){
		isReservationCall =isReservCall;
	}
	
	/**
	 * Reads the BACampaignID expanded variable from the call's data context and parses it with
	 * Integer.valueOf, which throws NumberFormatException if the variable is missing or not
	 * numeric.
	 */
	public int getBACampaignID() {

		String baCampaignID=null;
		
		CallDataContextMap contextMap = CallDataContextMap.instance();
		CallDataContext callDataContext = contextMap.get(getOriginalCallID());
		baCampaignID = callDataContext.getExpVariable("BACampaignID");
		int baCampaignIDInt=Integer.valueOf(baCampaignID).intValue();
		
		return baCampaignIDInt;
	
	}
	
	public boolean getPostedQueueReq()
	{
		return this.postedQueueReq;
	}
	
	/**
	 * enqueue(int) sets this to true; removeFromCQ reads it to decide whether the contact is still
	 * in queue.
	 */
	public void setPostedQueueReq(boolean flag){
        if (cmLog.isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("RmCm contact ");
            traceStr.append(icdContactID).
            append("[").append(icdContactIDStr).append("] (").
            append(id).
            append(") .setPostedQueueReq(").
            append(flag).
            append(")");
            
            cmLog.debug(XDEBUG, traceStr.toString());
        }

		this.postedQueueReq = flag;
		
	}
	
    public void setCancelled(boolean callConsultCancelled) {
        this.callConsultCancelled = callConsultCancelled;
    }
    
    public boolean isCancelled(){
        return this.callConsultCancelled;
    }
    public void setCallEventsSentToCTIClients(boolean callEventsSent){
    	callEventsSentFlag=callEventsSent;
    }
    public boolean wereCallEventsSentToCTIClients(){
    	return callEventsSentFlag;
    }
    
    /**
     * While the flag is false any value is stored; once true, later calls only log. For example,
     * set(true) followed by set(false) leaves it true.
     */
    public void setMonitoredCallFlag(boolean monCallFlag){
        
    	if(!monitoredCallFlag){
            cmLog.debug(DEBUG,"Making Monitoring flag="+monCallFlag+"  old flag value ="+monitoredCallFlag);
    		monitoredCallFlag=monCallFlag;
    	}else {
			cmLog.debug(DEBUG,"Ignore update of  Monitoring flag. Value passed" +
					monCallFlag+"  older flag value ="+monitoredCallFlag);
    	}
    }
    public boolean getMonitoredCallFlag(){
    	return monitoredCallFlag;
    }
    /**
     * True only when the ACMI call type is CALLTYPE_OFFERED.
     */
    public boolean isBlindTransferred(){
    	if(acmiCallType == CALLTYPE_OFFERED)
    		return true;
    	else 
    		return false;
    }
    public void setBlindTransferToUnmonitoredExtn(boolean flag) {
        blindTransferToUnmonitoredExtn = flag;
    }
    public boolean isBlindTransferToUnmonitoredExtn()
    {
        return blindTransferToUnmonitoredExtn;
    }
    
    /**
     * Sticky like the monitoring flag: once true, later values are ignored and only logged.
     */
    public void setCallBetweenExtsOfSameAgent(boolean callFlag){
        
    	if(!callBetweenExtsOfSameAgent){
            cmLog.debug(DEBUG,"Making CallBetweenExtsOfSameAgent flag=" +callFlag+"  old flag value =" +
            		callBetweenExtsOfSameAgent);
    		this.callBetweenExtsOfSameAgent = callFlag;
    	}else {
			cmLog.debug(DEBUG,"Ignore update of  CallBetweenExtsOfSameAgent flag. Value passed "
					+callFlag+"  older flag value =" +callBetweenExtsOfSameAgent);
    	}
    }
    public boolean getCallBetweenExtsOfSameAgent(){
		// Logs each read at debug level.
		cmLog.debug(DEBUG,"Returning CallBetweenExtsOfSameAgent flag=" +callBetweenExtsOfSameAgent);
    	return this.callBetweenExtsOfSameAgent;
    }
    /**
     * checks if call is Preview/Agent by checking OutboundCallType
     */
    public boolean isAgentOrPreviewOutbound(){
    	boolean retVal =false;
    	// Compares the outbound type, possibly inherited from a parent contact, against
    	// CALLTYPE_PREVIEW (17) and CALLTYPE_AGENT_OUTBOUND (34).
    	retVal = (	 (outboundCallType == CALLTYPE_PREVIEW ) ||
    			 	 (outboundCallType == CallContact.CALLTYPE_AGENT_OUTBOUND) 
    			 	);
    	return retVal;
    }
    public boolean isPreviewOutbound(){
    	
    	// The preview half of the check in isAgentOrPreviewOutbound.
    	return 	 (outboundCallType == CallContact.CALLTYPE_PREVIEW);
    }
    public boolean isAgentOutbound(){
    	boolean retVal =false;
    	// The agent-outbound half of the check in isAgentOrPreviewOutbound.
    	retVal = outboundCallType == CallContact.CALLTYPE_AGENT_OUTBOUND;
    	return retVal;
    }
}
