package com.cisco.wf.subsystems.rmcm;
import com.cisco.agent.state.mgr.AgentStateManager;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTaskInactiveException;
import com.cisco.contact.ContactInactiveException;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.ReasonCodes;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrResponseMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateRsrcMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactFailedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.RmCmMsgResponse;
import com.cisco.wf.subsystems.rmcm.msgs.SessionFailedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionInvalidMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionNotAnsweredMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTerminatedMsg;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class Agent extends Resource
	implements ReasonCodes, LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler
{
	/**
	 * Carries the logoff arguments so that logOffAgent can run on the agent login executor instead
	 * of on the caller's thread.
	 */
	private class AgentLogOffJob implements Runnable
	{
		private int reasonCode;	
		private CTIMgrResponseMsg confMsg;
		
		public AgentLogOffJob(int reasonCode, CTIMgrResponseMsg confMsg)
		{
			this.reasonCode = reasonCode;
			this.confMsg = confMsg;
		}
		
		public void run(){
			logOffAgent(reasonCode, confMsg);
		}
	}
	

	public void moveAgentToLogoff(int reasonCode)
	{
		moveAgentToLogoff(reasonCode, null);
	}

	/**
	 * Logoff is asynchronous: the job is queued on the agent login executor and this method
	 * returns before the agent's state changes.
	 */
	private void moveAgentToLogoff(int reasonCode, CTIMgrResponseMsg confMsg)
	{
		AgentLogOffJob logOffJob = new AgentLogOffJob(reasonCode, confMsg);
		RsrcMgr.instance().getAgentLoginExecutor().execute(logOffJob);
	}
	
	private void logOffAgent(int reasonCode, CTIMgrResponseMsg confMsg){
    	if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr  = new StringBuffer("Agent ");
			traceStr.append(id).
				append(" .moveAgentToLogoff(").append(reasonCode).append(")");
    		rmLog.debug(XDEBUG, traceStr.toString());
    	}
    	// State 1 is the state set further down, so a repeated logoff request returns here without
    	// doing anything.
    	if(state == 1) {
	    	if (rmLog.isEnabled(XDEBUG)) {
				StringBuffer traceStr  = new StringBuffer("Agent : ");
				traceStr.append(id).
					append(" is already in LOGOFF state");
	    		rmLog.debug(XDEBUG, traceStr.toString());
	    	}
    		return;
    	}
    	// The logoff steps run under the agent's lock, so synchronized methods such as
    	// checkContacts never see the agent halfway through them.
    	synchronized(this) {
        	// An agent is removed from its ARLs only when it is in state 3.
        	if(state == 3) {
        		// take the agent out of every ARL before logging it off
        		removeRsrcFromAllArls();
        	}
        	RIMgr.instance().shutdownAddr(iaqExtn);
        	setDeviceState(1);
        	
        	// reset the contacts associated stat and log the state
        	IAQRealTimeDataManager.instance().resetNumHandledAssociatedContactsStat(id);
        	IAQRealTimeDataManager.instance().resetNumPresentedAssociatedContactsStat(id);

        	setState(1, reasonCode, NO_ESD_ID, confMsg);
        	RIMgr.instance().removeAgentToTerminalMapping(id);
        	AgentStateManager.getInstance().logout(id);
    	}
	}
	
	/**
	 * Returns -1 when no ContactInfo is stored for the id.
	 */
	public int getContactClass(String id) {
		Object ob = getContactInfo(id);
		ContactInfo ci = null;
		if (ob != null && (ob instanceof ContactInfo)) {
			ci = (ContactInfo)ob;
		} else {
			return -1;
		}
		return ci.getContactClass();
	}
	
	public int getContactClass(int id) {
		Object ob = getContactInfo(id);
		ContactInfo ci = null;
		if (ob != null && (ob instanceof ContactInfo)) {
			ci = (ContactInfo)ob;
		} else {
			return -1;
		}
		return ci.getContactClass();
	}
	
	protected ContactInfo addContact(Contact ct, int contactType, CallEventData callObjData, boolean isConnected) {
    	if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr  = new StringBuffer("Agent ");
			traceStr.append(id).
				append(" .addContact(").append(ct.getICDContactID()).
				append(" [").append(ct.getICDContactIDStr()).append("], ").
				append(RIMgr.getContactClass(contactType)).append(", ");
			// If the call id's string form is null, -1 is written to the trace instead.
			if (callObjData == null) {
				traceStr.append("null");
			} else if (callObjData.getCallID().toString() != null) {
				traceStr.append(callObjData.getCallID().toString());
			} else {
				traceStr.append(-1);
			}
			traceStr.append(", ").append(isConnected).
				append(")");
    		rmLog.debug(XDEBUG, traceStr.toString());
    	}

		ContactInfo ci = super.addContact(ct, contactType, isConnected);
		ci.setCallObjectData(callObjData);
		super.updateContactExtTypeMap(ct.getICDContactID(), callObjData);
		return ci;
	}
	
	protected String iaqExtn;
	protected MsgQ cmMsgQ = null;
	
	private Vector activeCalls = new Vector();
	private String primaryConsultContactIdStr = null;
	
	/**
	 * This returns the live Vector, not a copy; changes made by callers affect this agent's list.
	 */
	public Vector getActiveCalls()
	{
		return activeCalls;
	}

	/**
	 * Device state 3 is set whenever the list is empty after the removal, even if the call was not
	 * in the list.
	 */
	public void removeActiveCall(String call)
	{
    	if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr  = new StringBuffer("Agent ");
			traceStr.append(id).
				append(" .removeActiveCall(").append(call).append(")");
    		rmLog.debug(XDEBUG, traceStr.toString());
    	}
		activeCalls.removeElement(call);
		if (activeCalls.size() == 0) {
			setDeviceState(3);
		}
	}

	/**
	 * Returns false when no primary consult id is set. Every element of activeCalls is cast to
	 * String.
	 */
	public boolean isPrimaryConsultContactIdInActiveCalls() {
		boolean found = false;
		String callId = null;
		if (primaryConsultContactIdStr == null) {
			if (rmLog.isEnabled(XDEBUG)) {
				StringBuffer traceStr  = new StringBuffer("Agent ");
				traceStr.append(id).
					append(".primaryConsultIdStr is null");
				rmLog.debug(XDEBUG, traceStr.toString());
			}
			return false;
		}
		for (int i =0; i < activeCalls.size(); i++) {
			callId = (String)activeCalls.elementAt(i);
			if (callId.equals(primaryConsultContactIdStr)) {
				if (rmLog.isEnabled(XDEBUG)) {
					StringBuffer traceStr  = new StringBuffer("Agent ");
					traceStr.append(id).
						append(".primaryConsultId found in Agent's activeCalls list");
					rmLog.debug(XDEBUG, traceStr.toString());
				}
				found = true;
				break;
			}
		}//for
		if ((found == false) &&
			(rmLog.isEnabled(XDEBUG))) {
			StringBuffer traceStr  = new StringBuffer("Agent ");
			traceStr.append(id).
				append(".primaryConsultId NOT found in Agent's activeCalls list");
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		return found;
	}
	
	/**
	 * The new contact is added before the old one is removed.
	 */
	public void replaceContact(
			String oldCtId, Contact newCt, int newCallClass, CallEventData newCallObjData, boolean connected)
	{
		addContact(newCt, newCallClass, newCallObjData, connected);
		removeContact(oldCtId);
	}
	
	/**
	 * A call id already in the list is not added twice. call must be non-null, and device state 2
	 * is set whenever the list is non-empty afterwards, even for a duplicate.
	 */
	public void addActiveCall(String call)
	{
    	if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr  = new StringBuffer("Agent ");
			traceStr.append(id).
				append(" .addActiveCall(").append(call).append(")");
    		rmLog.debug(XDEBUG, traceStr.toString());
    	}
		boolean addCall = true;
		for(int i=0; i<activeCalls.size(); i++) {
			String curCall = (String)activeCalls.elementAt(i);
			if(call.equals(curCall)) { 
				addCall = false;
			}
		}
		if(addCall)
			activeCalls.addElement(call);
		if(activeCalls.size() > 0)
			setDeviceState(2);
	}

	/**
	 * Each id is followed by a space, for example "c1 c2 "; with no active calls the result is "".
	 */
	private String getAllActiveCallsStr() {
		String calls = "";
		for (int i = 0; i < activeCalls.size(); i++) {
			calls = calls + (String)activeCalls.elementAt(i) + " ";
		}
		return calls;
	}
	
	/**
	 * Checks the agent's contacts against the provider when the agent has been
	 * reserved longer than the configured threshold, or when it is in a session
	 * or a pending session.
	 */
	public synchronized void checkContacts(boolean bCleanup) {
		if (rmLog.isEnabled(XDEBUG)) {
			rmLog.debug(XDEBUG, "Checkcontacts for agent: " + id);
		}
		// A cleanup request passes a mismatch count of 1, a plain check passes 0.
		int mismatchCount = bCleanup ? 1 : 0;
		// Outside state 9, or with reason code 32747, only agents in states 4 to 7 are checked. In
		// state 9 otherwise, the check runs only once the time in that state is strictly greater
		// than the threshold.
		if (getState() != 9 || reasonCode == 32747){
			if (isAgentInSessionOrInSessionPending()){
				checkContactsAgainstProvider(mismatchCount);
			}
		} else {
			// reserved: check only once the time spent in this state exceeds the threshold
			long duration = 
				IAQRealTimeDataManager.instance().getRsrcDurationInState(id);
			if (rmLog.isEnabled(DEBUG)) {
				rmLog.debug(DEBUG,
						"checkContacts(), agent's Reserved duration:" + duration +
						" Threshold:" + SubsystemRmCm.instance().getReservedDurationThreshold());
			}
			if (duration > SubsystemRmCm.instance().getReservedDurationThreshold()){
				checkContactsAgainstProvider(mismatchCount);
			}
		}
	}

	private boolean isAgentInSessionOrInSessionPending() {
		return ((getState() == 4) ||
				(getState() == 7) ||
				(getState() == 5) ||
				(getState() == 6));
	}
	
	/**
	 * Hands the agent's contacts to the call control observer for comparison
	 * with the provider.
	 */
	public void checkContactsAgainstProvider(int mismatchCount) {
		Iterator contacts = getContacts();
		RIMgr.instance().getRmCmCallControlObserver().checkContactsAgainstProvider(mismatchCount, contacts, this);
	}
	
	public void cleanupContact(ContactInfo ci) 
	{
		Date date = new Date();
		Contact ct = ci.getContactObj();
		
		rmLog.log("CLEANUP_STUCK_CONTACT", new Object[]{ct.getICDContactIDStr(), getIaqExtension(), "cleanupContact"});
		
		// In state 9 the pending session is cancelled and the contact is cleaned up with true. In
		// every other state a terminated message is posted to the RM queue and cleanup is passed
		// false. Both branches cast the contact to CallContact and remove its id from the active
		// calls.
		if (getState() == 9) {
			// reserved: cancel the pending session
			RsrcMgr.instance().cancelSession(this, ct, 4);
			removeActiveCall(ct.getICDContactIDStr());
			((CallContact)ct).addConnectedResource(this);
			ContactMgr.cleanupContact(ct.getICDContactIDStr(), true);
		} else {
			SessionTerminatedMsg tMsg = new SessionTerminatedMsg(this, id, 
					ct.getICDContactIDStr(), 
					1, 
					ci.getContactClass(),
					null,
					date);
			RsrcMgr.instance().getRmMsgQ().post(tMsg);
			removeActiveCall(ct.getICDContactIDStr());
			ContactMgr.cleanupContact(ct.getICDContactIDStr(), false);                
		}
	}
	

	/**
	 * Sets ResourceUnAvailableInterruption for the contact if it is allocated to this
	 * agent in the QUEUED_ALLOCATED state; otherwise logs an invalid state transition.
	 * 
	 * @param queuedCt the queued contact
	 *            , deviceExtn (used if device being removed from group)
	 *            
	 */
	private void checkAndSetResourceUnAvailableInterrupt(final CallContact queuedCt, final String deviceExtn) {
		if ((rmLog != null) && rmLog.isEnabled(DEBUG)) {
			StringBuffer traceStr = new StringBuffer(
					"Agent:checkAndSetResourceUnAvailableInterrupt while in RESERVED.");
			traceStr.append(" Agent ID: ");
			traceStr.append(getID());
			rmLog.debug(traceStr.toString());
		}
		
		// Contact state is read when the job runs on the interrupt executor, not when it is
		// scheduled.
		Runnable job = new Runnable()
		{
			public void run() {
				if ((rmLog != null) && rmLog.isEnabled(DEBUG)) {
					StringBuffer traceStr =
							new StringBuffer(
									"Agent:checkAndSetResourceUnAvailableInterrupt Running the job.");
					rmLog.debug(traceStr.toString());
				}
				 if (queuedCt != null && (queuedCt.getAllocatedResource() == Agent.this)
                    && (queuedCt.getIaqState() == 3) && !RIMgr.instance().isSecondaryExtn(deviceExtn)) {
					// false makes the second job run inline, since this code is already on the
					// interrupt executor thread.
					setResourceUnAvailableInterrupt(false); // run in the same thread
				} else {
					StringBuffer err =
							new StringBuffer(
									"Invalid agent state: in RESERVED state at least one contact must be in ").append("QUEUED_ALLOCATED queued state and allocated resource must be :")
									.append(Agent.this.toString()).append(" ::Current State: ").append(
											 Agent.this.getStateStr())
									.append(" QUEUED_ALLOCATED contact: " + queuedCt);

					rmLog.log("INVALID_STATE_TRANSITION", new Object[]{RsrcMgr.getModuleInfo(), err,
							" State: " + Agent.this.getStateStr()});
				}
			}// run
		}; // runnable implementation
		
		
		// If execute is interrupted, the failure is only logged and the job does not run.
		try
		{
			// use interrupt executor
			RsrcMgr.instance().getInterruptExecutor()
				.execute("INTERRUPT_RSRC_UN_AVAIL", job);
		}
		catch (InterruptedException e)
		{
			if ((rmLog != null)) {
				rmLog.log("INTERRUPT_APP_TASK_FAILED", new Object[]{RsrcMgr.getModuleInfo(), e});
			}
		}
		
	} // checkAndSetResourceUnAvailableInterrupt
	
	private void setResourceUnAvailableInterrupt() {
		setResourceUnAvailableInterrupt(true); // by default use executor
	}
	
	private void setResourceUnAvailableInterrupt( boolean bUseRsrcMgrInterruptExecutor) {
		if ((rmLog != null) && rmLog.isEnabled(DEBUG)) {
			StringBuffer traceStr = new StringBuffer(
					"Agent:setResourceUnAvailableInterrupt while in RESERVED / Logoff.  Creating a new Runnable. ");
			traceStr.append("Flag bUseRsrcMgrInterruptExecutor : ");
			traceStr.append(bUseRsrcMgrInterruptExecutor);
			traceStr.append(" Agent ID: ");
			traceStr.append(getID());
			rmLog.debug(traceStr.toString());
		}
		
		Runnable job = new Runnable()
		{
			public void run()
			{
				if ((rmLog != null) && rmLog.isEnabled(DEBUG))
				{
					StringBuffer traceStr =
						new StringBuffer(
							"Agent:setResourceUnAvailableInterrupt:  Running the Job");
					traceStr.append(" Agent ID: ");
					traceStr.append(getID());
					rmLog.debug(traceStr.toString());
				}
				
				
				ContactInfo ci = null;
				CallContact callCt = null;
				CallContact ct = null;
				int esdID = -1;
				// Takes the first CallContact allocated to this agent; if several match, the map's
				// iteration order decides which one.
				for (Iterator i = contacts.values().iterator(); i.hasNext(); )
				{
					ci = (ContactInfo) i.next();
					if (ci.getContactObj() instanceof CallContact)
					{
						callCt = (CallContact) ci.getContactObj();
						if (callCt.getAllocatedResource() == Agent.this)
						{
							ct = callCt;
							break;
						}
					}
				}
				
				if (ct != null)
				{
					com.cisco.contact.Contact appContact = ct.getAppContact();
					ApplicationTask appTask = appContact.getTask();
					try
					{
						// The task is interrupted only if the contact reaches the connecting state
						// within the wait; otherwise only a debug line is written.
						if (isContactConnecting(ct)) {
							
							if ((rmLog != null) && rmLog.isEnabled(DEBUG))
							{
								rmLog.debug("Agent: isContactConnecting is true.Contact is in connecting state. Hence going to interrupt ");
							}
							
							appTask.interrupt(new ResourceUnAvailableInterruption(Agent.this));
							if ((rmLog != null) && rmLog.isEnabled(DEBUG))
							{
								StringBuffer traceStr = new StringBuffer(
										"Task: ");
								traceStr.append(appTask.getTask().getID()).
								append(" setting ResourceUnAvailableInterruption has been successful.");
								rmLog.debug(traceStr.toString());
							}
							
						} else {
							if ((rmLog != null) && rmLog.isEnabled(DEBUG))
							{
								StringBuffer traceStr = new StringBuffer(
										"Task: ");
								traceStr
									.append(appTask.getTask().getID())
									.append(" canceled setting ResourceUnAvailableInterruption . Contact is not in connecting state.");
								traceStr.append(" Contact : ");
								traceStr.append(ct);
								rmLog.debug(traceStr.toString());
							}
						}
						
					}
					catch (InterruptedException e)
					{
						if ((rmLog != null))
						{
							rmLog.log("INTERRUPT_APP_TASK_FAILED", new Object[]{RsrcMgr.getModuleInfo(), e});
						}
					}
					catch (ApplicationTaskInactiveException e)
					{
						if ((rmLog != null) && rmLog.isEnabled(DEBUG))
						{
							StringBuffer traceStr = new StringBuffer();
							traceStr.append("Task: ").append(appTask.getTask().getID())
							.append("setting ResourceUnAvailableInterruption failed b/c task has terminated");
							rmLog.debug(traceStr.toString(), e);
						}
					}
					catch(Exception e)
					{
						if (rmLog != null)
						{
							rmLog.log("INTERRUPT_APP_TASK_FAILED", new Object[]{RsrcMgr.getModuleInfo(), e});
						}
					}
				} 
				else if ((rmLog != null) && rmLog.isEnabled(DEBUG))
				{
					rmLog.debug(" Canceled setting ResourceUnAvailableInterruption . The contact is no longer associated to the agent.");
				} // else
			}// run
			
			// waits up to 500 ms for the contact to reach the connecting state
			private boolean isContactConnecting(CallContact ct) {
				rmLog.debug("Agent: Checking isContactConnecting");
	    		
	        	boolean isConnecting = ct.isConnecting();
	     		long targetMillis = System.currentTimeMillis() + 500L;
	         	while (!isConnecting && (System.currentTimeMillis() <= targetMillis)) {
	         		rmLog.debug("Agent: Before calling waitForOneInteration");
	     	        synchronized(ct) {
	     	        	try {
							rmLog.debug("Agent: Waiting to check if isContactConnecting is becoming true ");
							// The connecting flag is checked again while holding the contact's
							// monitor, so the wait is skipped if the flag changed after the outer
							// check.
							if (!ct.isConnecting()) {
								ct.wait(100);
							}
							rmLog.debug("Agent: Waited for isContactConnecting to become true   ");
						} catch (InterruptedException e) {
							rmLog.debug("InterruptedException caught while waiting to check the contact's connecting status");
						}
	     	        }
	     	       if (ct.isConnecting()) {
	     	    	   isConnecting = true;
	     	    	  rmLog.debug("Agent: isContactConnecting is True");
	     	       }
	         
	         	}
	         	rmLog.debug("Agent:  isContactConnecting check ends after wait and isConnecting is " + isConnecting);
	         	
	         	return isConnecting;
	     	}
			
		}; // runnable implementation
		
		// true hands the job to the interrupt executor and returns at once; false runs it on the
		// calling thread.
		if (bUseRsrcMgrInterruptExecutor) // use executor submit job and return immediately.
		{
			try
			{
				// use interrupt executor
				RsrcMgr.instance().getInterruptExecutor()
					.execute("INTERRUPT_RSRC_UN_AVAIL", job);
			}
			catch (InterruptedException e)
			{
				if ((rmLog != null))
				{
					rmLog.log("INTERRUPT_APP_TASK_FAILED", new Object[]{RsrcMgr.getModuleInfo(), e});
				}
			}
		} 
		else
		{
			job.run(); // run in the same thread
		}
		
	} // setResourceUnAvailableInterrupt
	

	public void processSessionFailedMsg(SessionFailedMsg msg)
		throws InvalidStateTransitionException
	{
    	if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr  = new StringBuffer("Agent ");
			traceStr.append(id).
				append(" .processSessionFailedMsg(").append(msg.getDescription()).append(")");
    		rmLog.debug(XDEBUG, traceStr.toString());
    	}
		// The failed-event request carries only this agent as its connected agent.
		Vector connAgents = new Vector();
		connAgents.addElement(this);
		if (rmLog.isEnabled(LogLevels.XDEBUG)) {
			rmLog.debug(LogLevels.XDEBUG, "Agent: " + getID() + ": Posting CMFireContactFailedEventReqMsg" );
		}
		// The contact comes from the message, or else is looked up by its int id; if neither
		// lookup finds one, the message is dropped.
		Contact ct = msg.getRmCmContact();
		if (ct == null) {
			ct = ContactMgr.getRmCmContact(msg.getContactIdInt());
		}
		if (ct == null) {
			rmLog.debug(LogLevels.XDEBUG, "Agent: " + getID() + ": Ignoring SessionFailedMsg as RmCmContact is NULL" );
			return;
		}
		cmMsgQ.post(
			new CMFireContactFailedEventReqMsg(ct, ((CallContact)ct).getContactType(), 
				msg.getDate(), msg.getContactIdInt(), 
				msg.getCallObjectData().getEventDevice(),
				msg.getFailedDevice(), msg.getCalledDevice(), 
				msg.getEventCause(), connAgents));
	}

	public void processSessionInvalidMsg(SessionInvalidMsg msg)
		throws InvalidStateTransitionException
	{
		if (rmLog.isEnabled(DEBUG)) {
			rmLog.debug("unimplemented Agent.processSessionInvalidMsg() called");
		}
	}

	public void processSessionNotAnsweredMsg(SessionNotAnsweredMsg msg)
		throws InvalidStateTransitionException
	{
		if (rmLog.isEnabled(DEBUG)) {
			rmLog.debug("unimplemented Agent.processSessionNotAnsweredMsg() called");
		}
	}

	public void processAllocateRsrcMsg(AllocateRsrcMsg msg)
	{
    	if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr  = new StringBuffer("Agent.processAllocateRsrcMsg(");
			traceStr.append(msg.getDescription()).append(")");
    		rmLog.debug(traceStr.toString());
    	}
		RmCmMsgResponse resp = msg.getResponse();
		if (resp == null) {
			return;
		}
		// The whole allocation runs under the response's monitor, because resp.notify() below must
		// hold it; a caller waiting on resp wakes only after a result has been stored.
		synchronized (resp) {
			boolean allocated = false;
       		try {
       			ICDChannel icdChannel = msg.getChannel();
       			CallContact callContact = (CallContact) icdChannel.getICDContact();

   				com.cisco.contact.Contact appContact = callContact.getAppContact();
   				ApplicationTask appTask = appContact.getTask();
   				if (appTask == null) {
   					if (rmLog.isEnabled(DEBUG)) {
   						rmLog.debug("ApplicationTask is null and return from processAllocateRsrcMsg method");
   					}
   					resp.setException(
   						new ApplicationTaskInactiveException(
   							"Task is null"));
   					return;
   				}
           		// The contact is enqueued for this agent even when the agent is not in state 3; in
           		// that case the method returns and the waiter receives FALSE.
           		callContact.enqueue(this);

	   			if (state != 3) {
	   				return;
	   			}
    			try {
		       		allocateRsrc(callContact);
		       		// The IAQ state 3 and the selected resource are set only after allocateRsrc
		       		// succeeds; checkAndSetResourceUnAvailableInterrupt tests this same state 3
		       		// and allocated resource.
		       		callContact.setIaqState(3);
		       		callContact.setSelectedRsrc(this);
		       		allocated = true;
    			} catch (InvalidStateTransitionException e) {
    				if (rmLog.isEnabled(DEBUG)) {
    					rmLog.debug("Agent is not in ready state");
    				}
    			} catch (ContactInactiveException e) {
    				if (rmLog.isEnabled(DEBUG)) {
    					rmLog.debug("Contact has been terminated.");
    				}
    			}
       		} finally {
       			if (allocated) {
       				// Inserting at index 0 puts this result ahead of anything already in the
       				// result list.
       				resp.getResultObjects().add(0, Boolean.TRUE);
       			} else {
       				resp.getResultObjects().add(0, Boolean.FALSE);
       			}
       			resp.notify();
       		}
		}
	}
}
