package com.cisco.wf.subsystems.rmcm;

import com.cisco.Ged188.io.MakeBlock;
import com.cisco.app.ApplicationException;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.call.CallDataInfo;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigIOException;
import com.cisco.crs.outbound.CampaignConfig;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.executor.ClockDaemon;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.Session;
import com.cisco.user.AgentCapability;
import com.cisco.user.User;
import com.cisco.user.UserException;
import com.cisco.util.ReasonCodes;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIAgentStateEventMsg;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateRsrcMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.RmCmMsgResponse;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.tpcc.TPCCCallback;
import com.cisco.wf.subsystems.rmcm.tpcc.TPCCReqMsgHandler;

import java.io.IOException;
import java.net.Socket;
import java.text.DecimalFormat;
import java.util.AbstractList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Resource as used by the RmCm subsystem for an agent. It sends Agent State Events towards CTI
 * when its CSQ membership changes, keeps TPCC callbacks per call ID, and runs redirect forward
 * timers per contact implID.
 */
public class Agent extends Resource implements ReasonCodes, LogLevels, LogRealTimeFailures,
	Mnemonics, SessionMsgHandler {

    protected String iaqExtn;

    /**
     * Maps a call ID to its TPCCReqMsgHandler. The first handler registered for a call is kept
     * until it is deregistered.
     */
    private Hashtable tpccCallbackRegistry=new Hashtable(); 

    // Reason code for agent device off
    private int deviceOffReasonCode = NO_REASON_CODE;

    // Redirect forward timer related data members

    private Object redirectFwdLock = null;

    private ClockDaemon redirectFwdClockDaemon = null;

    // The key in the timer hashtable is the ct.implID value
    private Object timerId = null;

    /**
     * Maps a ct.implID to the id returned by executeAfterDelay. The entry is removed when that
     * timer fires.
     */
    private Hashtable redirectFwdTimerTable = null;


    // User object of this agent
    protected User user = null;

    /**
     * Asks the resource manager to allocate this agent for the contact of the
     * given channel and waits for the result.
     */
    public boolean allocate(ICDChannel icdChannel)
	throws ApplicationException {

	// Only call contacts can be allocated. Any other contact kind returns false without posting a
	// request.
	Contact contact = icdChannel.getICDContact();
	if (!(contact instanceof CallContact)) {
	    rmLog.debug("Contact is not a CallContact");
	    return false;
	}

	if (rmLog.isEnabled(XDEBUG)) {
	    StringBuffer traceStr = new StringBuffer("Agent.allocate(");
	    traceStr.append(id).append(", ")
		.append(contact.getICDContactID()).append(" [")
		.append(contact.getICDContactIDStr())
		.append("])");

	    rmLog.debug(XDEBUG, traceStr.toString());
	}

	Vector resultVector = new Vector(1);
	RmCmMsgResponse resp = new RmCmMsgResponse(resultVector);
	// The request is posted while holding the monitor of resp. A notify issued under that monitor
	// therefore cannot run before wait() releases it, so the reply is not lost.
	synchronized(resp) {
	    RsrcMgr.instance().getRmMsgQ().post(
		new AllocateRsrcMsg(getID(), resp, icdChannel));
	    try {
		resp.wait();
	    } catch (InterruptedException e) {

	    }
	}

	// Only an ApplicationException is rethrown. Any other exception carried by the response is
	// dropped here, and the boolean result is used.
	Exception excpt = resp.getException();
	if (excpt instanceof ApplicationException)
	    throw (ApplicationException)excpt;

	resultVector = resp.getResultObjects();
	Boolean result = (Boolean)resultVector.elementAt(0);

	if (rmLog.isEnabled(XDEBUG)) {
	    StringBuffer traceStr = new StringBuffer("Agent.allocate(");
	    traceStr.append(id).append(", ")
		.append(contact.getICDContactID()).append(" [")
		.append(contact.getICDContactIDStr()).append("]) returning ")
		.append(result.booleanValue());

	    rmLog.debug(XDEBUG, traceStr.toString());
	}

	return result != null ? result.booleanValue() : false;

    } // allocate()

    public static GenericAgentCallContact createGenericAgentCallContact(
	    CallEventData ced,
	    com.cisco.contact.Contact.State initialState) {
	if (rmLog.isEnabled(XDEBUG)) {
	    StringBuffer traceStr = new StringBuffer("Agent.createGenericAgentCallContact(");
	    traceStr.append(ced.getCallID()).append(", ")
		   .append(initialState.getName())
		   .append(")");
	    
	    rmLog.debug(XDEBUG, traceStr.toString());
	}
	
	GenericAgentCallContact agentContact =
	    new GenericAgentCallContact(ced.getCallID());
	
	// Only Received and Initiated trigger a transition. Any other initial state leaves the new
	// contact in the state its constructor gives it.
	if (initialState instanceof com.cisco.contact.Contact.Received) {
	    agentContact.received();
	} else if (initialState instanceof com.cisco.contact.Contact.Initiated) {
	    agentContact.initiated();
	}
	
	agentContact.setCallObjectData(ced);
	agentContact.setArrivalType(1);
	
	return agentContact;
	
    }
    
    
    public static Object[] getSessionHierarchy(CallContact icdContact,
					       int contactType,
					       Resource agent) {
	// Defaults bSendCallDataUpdateFlag to true.
	return getSessionHierarchy(icdContact, contactType, agent, true);
    }

    /**
     * Attaches the contact to a parent contact of the agent where needed and
     * returns the session mapping IDs of the contact and its parents.
     * The contact hierarchy is traced if RmCm debug is enabled.
     *
     * bSendCallDataUpdateFlag is passed on to setChildContact() of the parent.
     */
    public static Object[] getSessionHierarchy(CallContact icdContact,
					       int contactType,
					       Resource agent,
					       boolean bSendCallDataUpdateFlag) {

	if (rmLog.isEnabled(DEBUG)) {

	    StringBuffer traceStr = new StringBuffer("Agent.getSessionHierarchy(");
	    traceStr.append(icdContact.getICDContactID()).append(" [")
		.append(icdContact.getICDContactIDStr())
		.append("] (").append(icdContact.getId())
		.append("), ")
		.append(RIMgr.getContactClass(contactType))
		.append(", ");

	    if (agent != null) {
		traceStr.append(agent.getID())
		    .append(", " + bSendCallDataUpdateFlag + ")");
	    } else {
		traceStr.append(", null, " + bSendCallDataUpdateFlag + ")");
		rmLog.debug( traceStr.toString());
	    }

	    rmLog.debug(traceStr.toString());
	}

	// Attach the contact to a parent contact of the agent
	if ((contactType != -1 && agent != null)
	    && icdContact.getParentContact() == null) {

	    Iterator contacts = agent.getContacts();

	    // The first contact of the agent whose class matches becomes the parent. The choice
	    // follows the iteration order of the agent's contacts. If none matches, the contact stays
	    // without a parent.
	    if (contactType == 4) {

	        Iterator i = contacts;
	        while (i.hasNext()) {
    	    	ContactInfo ci = (ContactInfo)i.next();

	    	    if (ci.getContactClass() == 1 ||
	    	        ci.getContactClass() == 4) {

        		    // The child is set on the parent first, and then the parent on the child with
        		    // false. Both links exist before the hierarchy walk below.
        		    CallContact parentContact = (CallContact)ci.getContactObj();
        		    parentContact.setChildContact(icdContact, true, bSendCallDataUpdateFlag);
        		    icdContact.setParentContact(parentContact, false);
        		    break;
	    	    }
	        }
	    } else if (contactType == 5) {

	        Iterator i = contacts;
	        while (i.hasNext()) {
	    	    ContactInfo ci = (ContactInfo)i.next();

	    	    if (ci.getContactClass() == 0 ||
	    	        ci.getContactClass() == 5 ||
	    	        ci.getContactClass() == 3) {

        		    CallContact parentContact = (CallContact)ci.getContactObj();
        		    parentContact.setChildContact(icdContact, true, bSendCallDataUpdateFlag);
        		    icdContact.setParentContact(parentContact, false);
        		    break;
	    	    }
	        }
	    }
	}

	// This code builds session hierarchy
	Vector mappingIDs = new Vector(5);
	CallContact curContact = icdContact;
	CallContact prevContact = null;
	Object mID;
	Object callID;

	// Walks from the contact up through its parents. Each level adds its first session mapping ID,
	// or its call impl ID if it has no session or no mappings. The result starts with the contact
	// itself, followed by its parent, and so on.
	for (;;) {
	    com.cisco.call.CallContact appContact = curContact.getCall();
	    callID = appContact.getImplId();
	    Session sess = appContact.getSession();
	    if (sess != null) {
		Iterator sessionMappingIDs = sess.getMappings();
		if (sessionMappingIDs != null && sessionMappingIDs.hasNext()) {

		    mID = sessionMappingIDs.next();

		    mappingIDs.addElement(mID);

		} else {
		    mappingIDs.addElement(callID);
		}
	    } else {
		mappingIDs.addElement(callID);
	    }

	    // Check for loop in contact hierarchy: the parent is the initial
	    // contact or its callID was already collected, so cut the link and break
	    prevContact = curContact;
	    curContact = curContact.getParentContact();
	    if (curContact != null) {
		// Example: A's parent is B and B's parent is A. The walk collects A's and B's IDs, then
		// meets A again, clears B's parent link and stops. The result has two entries and the walk
		// cannot loop forever.
		if (curContact == icdContact ||
		    mappingIDs.indexOf(curContact.getCall().getImplId()) != -1) {
		    if (rmLog.isEnabled(XDEBUG))
			rmLog.debug(XDEBUG, "loop in contact hierarchy, quit "
				    + "building vector of mapping ids");
		    prevContact.setParentContact(null, false);
		    break;
		}
	    } else {
		break;
	    }
	}

	Object[] sessionHierarchy = new Object[mappingIDs.size()];
	mappingIDs.copyInto(sessionHierarchy);
	if (rmLog.isEnabled(XDEBUG)) {
	    StringBuffer traceStr = new StringBuffer("[ ");
	    for (int i = 0; i < sessionHierarchy.length; i ++) 
		traceStr.append(sessionHierarchy[i].toString()).append(" ");
	    traceStr.append("]");
	    StringBuffer traceBuf = new StringBuffer("returning ");
	    traceBuf.append(traceStr.toString()).append("from Agent.getSessionHierarchy(")
		.append(icdContact.getICDContactID()).append(" [")
		.append(icdContact.getICDContactIDStr())
		.append("] (").append(icdContact.getId())
		.append("), ")
		.append(RIMgr.getContactClass(contactType))
		.append(", ");

	    if (agent != null) {
		traceBuf.append(agent.getID())
		    .append(")");
	    } else {
		traceBuf.append(", null)");
	    }
	    rmLog.debug(XDEBUG, traceBuf.toString());
	}

	return sessionHierarchy;
    } // getSessionHierarchy()
 
    
    public User getUserObj() {
	return user; 
    }
    
    // Registers a handler only if none is registered for the call yet
    public void registTPCCCallback(String callId, TPCCReqMsgHandler h) {
	// A second registration for the same call ID is ignored and does not replace the first
	// handler.
	if(tpccCallbackRegistry.get(callId) == null) {
	    tpccCallbackRegistry.put(callId, h); 
	}
    }
    
    public void deregistTPCCCallback(String callId) {
	tpccCallbackRegistry.remove(callId);
    }
    
    // Errors raised by the callback are ignored
    public void makeTPCCCallback(String callId, int eventId, Object arg) {
	// Every exception is swallowed, including a failed cast of the handler, so the caller never
	// sees a callback failure.
	try {
	    TPCCReqMsgHandler h = (TPCCReqMsgHandler)tpccCallbackRegistry.get(callId);
	    if(h != null) {
		((TPCCCallback)h).tpccCallback(eventId, arg); 
	    }
	} catch(Exception ex) {
	    
	}
    }
    
    /**
     * Copy the call context data from one generic contact to another.
     */
    private void copyCallData(CallDataContext sourceContext,
			      CallDataContext destContext,
			      boolean overwrite,
			      Contact srcContact, 
			      Contact destContact) {

	// A default CallDataInfo is used when the caller supplies none.
	CallDataInfo callDataInfo = new CallDataInfo(null, null, false); 
	copyCallData(
		     sourceContext, destContext, overwrite, 
		     srcContact, destContact, callDataInfo);

    }


    /**
     * Copy the call context data from one generic contact to another.
     * Copy with given call data info.
     */
    private void copyCallData(CallDataContext sourceContext,
			      CallDataContext destContext,
			      boolean overwrite,
			      Contact srcContact, 
			      Contact destContact,
			      CallDataInfo cdi) {

	// traceStr stays null when DEBUG is off. It is passed on as null and is only printed when
	// DEBUG is on.
	StringBuffer traceStr = null;
	if (rmLog.isEnabled(DEBUG)) {
	    traceStr = new StringBuffer("Agent.copyCallData: ");
	    if (srcContact != null) {
		traceStr.append(" src contact ")
		    .append(srcContact.getICDContactID()).append("[")
		    .append(srcContact.getICDContactIDStr()).append("] ");
	    }
	    if (destContact != null) {
		traceStr.append(" dest contact ")
		    .append(destContact.getICDContactID()).append("[")
		    .append(destContact.getICDContactIDStr()).append("]");
	    }
	    traceStr.append("\n");
	}

	CallDataContext.copyCallData(
		    sourceContext, destContext,
		    cdi, overwrite, traceStr);

	if (rmLog.isEnabled(DEBUG)) {
	    rmLog.debug(traceStr.toString());
	}

    } // copyCallData()


    /**
     * Adds the agent to the CSQ with the supplied int ID, if it is not in it yet.
     *
     * Overridden from base class to additionally send an Agent State
     * Event towards CTI, unless the agent is logged out.
     *
     * @param esdID The ID of the ESD being added
     * @param order The order the agent shall have in the ESD
     */
    @Override
    public void addEsd(int esdID, int order) {

	// -1 means the agent is not yet in the CSQ. Adding it twice therefore changes nothing and
	// sends no second event.
	if(getOrderInEsd(esdID) == -1) {
	    
	    super.addEsd(esdID, order);

	    // If already logged out, don't send this event.
	    if (getState() != 1) {
		// The event lists only this one CSQ as logged in.
		Vector addedCSQs = new Vector(1);
		addedCSQs.add(Integer.valueOf(esdID));
		generateBlockAgentStateEvent(
					     (int)IAQRealTimeDataManager.instance().getRsrcDurationInState(id), 
					     this.convertStateToADState(), reasonCode, id,
					     addedCSQs, null, null, false);
	
	    }

		}
	
    }


    /**
     * Removes the agent from the CSQ with the supplied int ID, if it is in it.
     *
     * Overridden from base class to additionally send an Agent State
     * Event towards CTI, unless the agent is logged out.
     */
    @Override
    public void removeEsd(int esdId) {

	// Removing a CSQ the agent is not in does nothing and sends no event.
	if (getOrderInEsd(esdId) != -1) {

	    super.removeEsd(esdId);

	    // Generate only if we are still logged in. 
	    if(getState() != 1) { 
		Vector removedCSQs = new Vector(1);
		removedCSQs.add(Integer.valueOf(esdId));
		generateBlockAgentStateEvent(
					     (int)IAQRealTimeDataManager.instance().getRsrcDurationInState(id), 
					     this.convertStateToADState(), reasonCode, id,
					     null, removedCSQs, null, false);
	    }
	}
    }


    /**
     * Add CSQs contained in Vector of CSQOrder datastructures
     */
    private void addEsds(Vector csqs) {
	for(int j=0; j<csqs.size(); j++){
	    CSQOrder csq_order = (CSQOrder) csqs.get(j);

	    // Base class version, so no state event is sent per CSQ
	    super.addEsd(csq_order.getCSQID(), csq_order.getOrder());
	}
    }

    /**
     * Remove CSQs contained in Vector of CSQ IDs
     */
    private void removeEsds(Vector csqs) {
	for(int j=0; j<csqs.size(); j++){
	    Integer csq = (Integer) csqs.get(j);
	    // Base class version, so no state event is sent per CSQ
	    super.removeEsd(csq);
	}
    }

    /**
     * Method used by RM to request CM to change resource's ESD membership
     */
    public void postReskill(ReskillData rsd) {

	// Reskill add
	Vector addedCSQs = rsd.getAddedCSQs();
	// The IDs are collected before the CSQs are added, so one combined event can report both
	// additions and removals after both changes are done.
	Vector loginCSQs = new Vector(addedCSQs.size());
	for(int j=0; j<addedCSQs.size(); j++){
	    CSQOrder csq_order = (CSQOrder) addedCSQs.get(j);
	    loginCSQs.add(Integer.valueOf(csq_order.getCSQID()));
	}
	// Both vectors from the ReskillData must be non-null. Empty vectors still produce an event
	// while the agent is not in state 1.
	this.addEsds(addedCSQs);

	// Reskill remove
	Vector logoutCSQs = rsd.getRemovedCSQs();
	this.removeEsds(logoutCSQs);

	if (this.getState() != 1) { 
	    
	    this.generateBlockAgentStateEvent(
		    (int)IAQRealTimeDataManager.instance().getRsrcDurationInState(id), 
					  this.convertStateToADState(), reasonCode, id,
					  loginCSQs, logoutCSQs, null, false);
	}
    }
    
    
    /* Posts CTIAgentStateEventMsg instances towards CTI. With 99 or more
     * CSQs in total, the login and logout CSQs are sent in separate
     * messages of up to 99 CSQs each.
     */
    private void generateBlockAgentStateEvent(
	int duration, int state, int reason, String rsrcID,
	AbstractList loginCSQs, AbstractList logoutCSQs, 
	Socket s, boolean isForced) {


	// Counts the CSQs over both lists. A null list counts as 0.
	int ncsq = 0 + 
	    (loginCSQs != null? loginCSQs.size() : 0) +
	    (logoutCSQs != null? logoutCSQs.size() : 0);

	int ResourceExtension = 0;
	try {
	    // The extension may not fit in an int; 0 is used then
	    ResourceExtension =  Integer.valueOf(iaqExtn);
	} catch (Exception Ex) {
	    if (rmLog.isEnabled(DEBUG)) {
		rmLog.debug("Agent Extension has exceeded the Integer limit: Setting to 0; Original value is "+iaqExtn);
	    }
	    ResourceExtension =  0;
	}

	// Example: 60 login and 38 logout CSQs make 98, which goes in one message. 60 and 40 make 100,
	// which goes as one login message of 60 and one logout message of 40. 150 login CSQs go as two
	// messages of 99 and 51.
	if (ncsq < 99) {
	    CTIAgentStateEventMsg eventMsg = new CTIAgentStateEventMsg(
		ResourceExtension, duration,
		state, reason, iaqExtn, rsrcID,
		loginCSQs, logoutCSQs, -1, s, isForced);
	    
	    postCTIMessage(eventMsg);
	} else {
	    // Split between login and logout messages,
	    // each including up to 99 CSQs.
	    if (loginCSQs != null) {
		MakeBlock block = new MakeBlock(loginCSQs, 99);
		AbstractList block_data;
		while (null != (block_data = block.GetNextBlock())) {
		    CTIAgentStateEventMsg eventMsg = new CTIAgentStateEventMsg(
			ResourceExtension, duration, state, reason,
			iaqExtn, rsrcID,
			block_data, null, -1, s, isForced);

		    postCTIMessage(eventMsg);
		}
	    }

	    if (logoutCSQs != null) {
		MakeBlock block = new MakeBlock(logoutCSQs, 99);
		AbstractList block_data;
		while (null != (block_data = block.GetNextBlock())) {
		    CTIAgentStateEventMsg eventMsg = new CTIAgentStateEventMsg(
			ResourceExtension, duration, state, reasonCode,
			iaqExtn, rsrcID,
			null, block_data, -1, s, isForced);

		    postCTIMessage(eventMsg);
		}
	    }
	}
    }

    /**
     * Gets the deviceOffReasonCode member of this object.
     * @return      Returns the deviceOffReasonCode.
     */
    protected int getDeviceOffReasonCode() {
	return this.deviceOffReasonCode;
    }

    /**
     * Start a timer (as given by the redirect forward timeout) for the 
     * redirect forwarded call, unless the agent already has the contact.
     *
     * If the timer expires, the call is cleaned up at that time.
     *
     * @param          implID   This is the ct.implID
     */
    public void startTimerForRedirectFwd(final String implID) {

	// A timeout of 0 means that this feature is disabled
	// and there is no need to start a timer.
	long timeout = SubsystemRmCm.instance().getRedirectFwdTimeout();

	// The feature is off when the timeout is 0, so no timer is started and nothing is added to the
	// table.
	if (timeout == 0) {
	    if (rmLog.isEnabled(DEBUG)) {
		rmLog.debug("RedirectFwd timer is disabled.");
	    }
	    return;
	}

	// The contact check and the table update happen under one lock, so they are not interleaved
	// with another start for this agent.
	synchronized(redirectFwdLock) {

	    // No timer is started if the agent already holds the contact.
	    if (getContact(implID) == null) {
		if (rmLog.isEnabled(DEBUG)) {
		    rmLog.debug("Starting redirectFwd timer for ct: " + implID +" with timeout:"+timeout);
		}

		// timerId holds only the most recent timer. Per-contact ids are kept in
		// redirectFwdTimerTable.
		timerId = redirectFwdClockDaemon.executeAfterDelay(
		    "REDIRECT_FWD", 
		    timeout, 
		    new Runnable() {
			    @Override
			    public void run() {
				if (rmLog.isEnabled(DEBUG)) {
				    rmLog.debug("RedirectFwd timer expired for ct: " + implID);
				}

				// Now cleanup
				cleanupAfterRedirectFwdTimerExpired(implID);
			    }
			});

		// Need to update the hashtable for the RedirectFwdTimerId
		redirectFwdTimerTable.put(implID, timerId);
	    } else {
		if(rmLog.isEnabled(DEBUG)) {
		    rmLog.debug("Not starting redirectfwd timer since agent table has ct: " + implID);
		}
	    }
	}

    }

    /**
     * Clean up method that is to be called after the redirectFwd timer expires.
     */
    public void cleanupAfterRedirectFwdTimerExpired(String implID) {

	// The table entry is removed first, so it does not remain when the contact is already gone and
	// the method returns early.
	redirectFwdTimerTable.remove(implID);

	ContactMgr.instance();
	CallContact ct = (CallContact)ContactMgr.getRmCmContact(implID);

	if (ct == null) {
	    if (rmLog.isEnabled(DEBUG)) {
		rmLog.debug("Returning from cleanupAfterRedirectFwdTimerExpired since rmcmContact is null, ct implID:" +implID);
	    }
	    return;
	}

	com.cisco.contact.Contact appContact = ct.getAppContact();
	// The application contact is marked disconnected before the contact is cleaned up through
	// ContactMgr.
	if (appContact != null && appContact instanceof AgentCallContact) {
	    ((GenericAgentCallContact)appContact).disconnected();
	}

	// Clean up the appContact and Rmcm contact
	ContactMgr.instance();
	ContactMgr.cleanupContact(implID, true);
    }

    /**
     * Method called to obtain the calling number.
     *
     * @param appContact The application contact for which the calling number is to be found out
     * @return a String representing the calling number.
     */
    private static String getCallingNumber(com.cisco.call.CallContact appContact) {

	String calling_number = appContact.getCallingNumber();

	// A null calling number, or one that is a CTI port, is replaced by "Unknown".
	if (calling_number == null || RsrcMgr.instance().isCTIPort(calling_number)) {
	    // Missing or CTI port calling numbers are reported as "Unknown"
	    if (rmLog.isEnabled(DEBUG)) {
		rmLog.debug("Agent.getCallingNumber(): set calling number " +
					(calling_number == null? "" : calling_number) + " to Unknown for contact " + 
					appContact.getId());
	    }

	    calling_number = "Unknown";	    
	}
	return calling_number;
    }

    /**
     * To get agent extension from user object
     * @param user User
     * @return  String extension
     */
    protected static String getExtnFromUserObj(User user) {
	AgentCapability agtCap = null;

	// Returns null for a null user, for a user whose capability lookup fails, or for a user
	// without an AgentCapability.
	if (user != null) {
	    try {
		agtCap = (AgentCapability)user.getCapability(AgentCapability.class);
	    } catch (UserException e) {
		if (rmLog.isEnabled(DEBUG)) {
		    rmLog.debug("Agent.getExtnFromUserObj(): getCapability for user: " + user.getId()
				+ " throws:" + e);
		}
		return null;
	    }
	    if (agtCap != null) {
		return agtCap.getExtension();
	    }
	}
	return null;
    }
    /**
     * Goes to local reserved state maintained in RMCM. Reserves the agent
     * for a preview dialer outbound call.
     */
    public boolean reserveOutboundRsrc() {
	return reserveOutboundRsrc(DialerType.PREVIEW_DIALER);
    }
    
    /**
     * Goes to local reserved state maintained in RMCM. Reserves the agent
     * for an outbound call
     * @param dialerType the type of the dialer the agent is reserved for
     * @return true if it successfully reserves an agent for outbound else false
     */
    public boolean reserveOutboundRsrc(DialerType dialerType) {
	return reserveOutboundRsrc(dialerType, NO_ESD_ID);
    }

    /**
     * Goes to local reserved state maintained in RMCM. Reserves the agent
     * for an outbound call
     * @param dialerType the type of the dialer the agent is reserved for
     * @param esdId the CSQ ID the agent is reserved for
     * @return true if it successfully reserves an agent for outbound else false
     */
    public boolean reserveOutboundRsrc(DialerType dialerType, int esdId) {
 
	int reason_code;
	boolean set_prev_state_to_ready = false;
	// Each dialer type maps to its own reason code. Other types use NO_REASON_CODE.
	switch(dialerType) {
	case AGENT_DIALER:
	    reason_code = 32747;
	    set_prev_state_to_ready = true;
	    break;
	case PREVIEW_DIALER:
	    reason_code = 32746;
	    break;
	default:
	    reason_code = NO_REASON_CODE;
	    break;
	}
	// The agent is removed from all ARLs before the state update is attempted. This happens even
	// if the update is refused and false is returned.
	removeRsrcFromAllArls();
	
	//If reserving a dialer agent, set agent's previous state to ready prior to setting its state
	if(set_prev_state_to_ready) {
	    prevState = 3;
	    prevStateSet = true;
	}
	// The local state is changed only after RsrcMgr accepts the update.
	if(RsrcMgr.instance().updateAgentState(id, 9)){
	    setState( 9, reason_code, esdId);
	    return true;
	} else {
		StringBuilder builder = new StringBuilder("Could not reserve agentId ")
		.append(id)
		.append(" for CsqID: ")
		.append(esdId);
	
		rmLog.debug(builder.toString());
		return false;
	}
    }
    

    /**
     * Set ECCVs for the outbound call in the call datamap
     * @param dialObj DialingListConfig
     * @param rmcmContact the Contact object
     * @param phoneNumber
     * @param timeZone the time zone of the dialed customer
     * @return the eccv map
     */
    private CallDataContext setEccvs4OutboundCall(DialingListConfig dialObj, CallContact rmcmContact, String phoneNumber, int timeZone) {
	com.cisco.call.CallContact contact = (com.cisco.call.CallContact)rmcmContact.getAppContact();
	CallDataContextMap map = CallDataContextMap.instance();
	ICDCallDataParameters params = new ICDCallDataParameters();
	// Looks up the call data context by the contact's impl ID. The ECCVs below are written into
	// it.
	CallDataContext data = map.get(params, contact.getImplId().toString());
	CallDataInfo cdi = new CallDataInfo(this, null, false); 
	data.setExpVariable("BAStatus", "DO", cdi);

	// set fields from DialingListConfig configObj
	int campaignIdInt = dialObj.getCampaignID();
	int dialListId = dialObj.getDialingListID();
	// Fetch the CampaignConfig object
	CampaignConfig camp = null;
	try {
	    camp = CampaignConfig.getCampaign(campaignIdInt);
	}
	catch (IOException ioe) {
	    if(rmLog.isEnabled(DEBUG)) {
		rmLog.debug(DEBUG, "Import error for CampaignConfig object "+ioe);
	    }
	}
	catch (ClassNotFoundException cnfe) {
	    if(rmLog.isEnabled(DEBUG)) {
		rmLog.debug(DEBUG, "Cannot load class CampaignConfig object "+cnfe);
	    }

	}
	catch (ConfigIOException cioe) {
	    if(rmLog.isEnabled(DEBUG)) {
		rmLog.debug(DEBUG, "I/O error occured while retreiving CampaignConfig object from datastore "+cioe);
	    }
	}
	catch (ConfigException ce) {
	    if(rmLog.isEnabled(DEBUG)) {
		rmLog.debug(DEBUG, "Error retreiving CampaignConfig object "+ce);
	    }

	}
	data.setExpVariable("BAResponse", "", cdi);
	data.setExpVariable("BACampaign", camp.getCampaignName(), cdi);
	data.setExpVariable("BACampaignID", Integer.valueOf(campaignIdInt).toString(), cdi);
	data.setExpVariable("BADialedListID", Integer.valueOf(dialListId).toString(), cdi);
	data.setExpVariable("user.layout", "OODefault", cdi);
	String firstName = dialObj.getFirstName();
	String lastName = dialObj.getLastName();
	String buddyName = "";
	// The name is "first,last" when either part is non-empty. For example, "Ann" and "" give
	// "Ann,". When both are empty, the name is "".
	if (!"".equals(firstName) || !"".equals(lastName)) {
	    buddyName = firstName+","+lastName;
	}
	data.setExpVariable("BABuddyName", buddyName, cdi);
	data.setExpVariable("BAAccountNumber", dialObj.getAccountNumber(), cdi);
	// Unlike the values above, these two are set without the CallDataInfo.
	data.setExpVariable("BACustomerNumber", phoneNumber);
	data.setExpVariable("BATimeZone", timezoneFormat.format(timeZone));
	rmcmContact.setOutboundCallType(18);
	return data;

    }

    private DecimalFormat timezoneFormat;

}
