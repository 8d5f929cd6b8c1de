package com.cisco.wf.subsystems.rmcm;

import com.cisco.agent.feature.AgentFeatureManager;
import com.cisco.call.CallControlChannel;
import com.cisco.channel.Channel;
import com.cisco.contact.ContactInactiveException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.meshlist.MeshListAble;
import com.cisco.wf.admin.iaq.CsqType;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrResponseMsg;
import com.cisco.wf.subsystems.events.RsrcStateChangedEvent;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcMgrMsg;
import com.cisco.wf.subsystems.rmcm.util.RmCmUtils;
import com.cisco.wf.subsystems.routeandqueue.api.APIFactory;
import com.cisco.wf.subsystems.routeandqueue.api.AgentAPI;
import com.cisco.wf.subsystems.routeandqueue.manager.AgentManager;
import com.cisco.wfapi.WFTracingLog;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Resource is the abstract base class for the agent, supervisor, and monitored
 * extension resources. It stores information about the resource and keeps track
 * of its current state. This abstract base class is used by RsrcMgr to interact
 * with the resources.
 * 
 */
public abstract class Resource extends MeshListAble implements LogLevels,
		LogRealTimeFailures, Mnemonics {

	/**
	 * Device state constants
	 */
	public static final int DEVICE_UNKNOWN = 0;
	public static final int DEVICE_OFF = 1;
	public static final int DEVICE_TALKING = 2;
	public static final int DEVICE_IDLE = 3;
	public static final int DEVICE_RESTRICTED = 4;

	/** LINE_RESTRICTED is added to handle line restricted device state */
	public static final int LINE_RESTRICTED = 5;

	/**
	 * Resource state constants
	 */
	public static final int LOGOFF_STATE = 1;
	public static final int UNAVAILABLE_STATE = 2;
	public static final int AVAILABLE_STATE = 3;
	public static final int IN_SESSION_STATE = 4;
	public static final int IN_SESSION_PENDING_UNAVAILABLE_STATE = 5;
	public static final int IN_SESSION_PENDING_LOGOFF_STATE = 6;
	public static final int IN_SESSION_PENDING_WORK_STATE = 7;
	public static final int WORK_STATE = 8;
	public static final int RESERVED_STATE = 9;
	/**
	 * LOGIN_STATE has no case in convertStateToStr or convertStateToADState, so it shows as
	 * "UNKNOWN" and -1.
	 */
	public static final int LOGIN_STATE = 10;

	/**
	 * Resource attributes (name, id)
	 */
	protected String name;
	protected String firstName;
	protected String lastName;
	protected String id;
	protected int numericID;
	protected int rsrcGroupID;
	// static field to store a handle to the wftrace wrapper class object for
	// trace.
	protected static WFTracingLog trace = null;

	// ESDs that this resource belongs to, keyed by ESD id.
	protected Map<Integer, EsdOrderPair> esdsList = Collections
			.synchronizedMap(new HashMap<Integer, EsdOrderPair>(8));
	// Current state of this resource, initially set to logoff state
	protected int state = LOGOFF_STATE;

	/**
	 * Every method that logs dereferences this, so it has to be assigned before any resource
	 * method runs.
	 */
	static Log rmLog = null;

	// Map referencing Contact objects currently on this resource.
	// This is needed to keep track of all tasks associated with this
	// resource. This map stores contacts using contact id key.
	protected CallContactIDMap contacts = new CallContactIDMap(75);

	/**
	 * The previous state that the <code>Agent</code> was in before logging on.
	 * Set to invalid initially
	 */
	protected int prevState = 0;

	/**
	 * The agent's state for resource state change event after a user busy
	 * (prevstate of endCall()) Set to invalid initially. If the agent cancels
	 * user busy, this state should be used for the resource state change event.
	 */
	protected int statePostUserBusy = 0;

	/** This must always take the value of prevState unless interrupted */
	protected boolean prevStateSet = false;

	/**
	 * The agent's AQM state at a particular point in time. When a forecast
	 * reservation is acquired this valus changes to WORK state and is reset to
	 * the original state when the forecast event is processed (we have to do
	 * this since we cannot be sure when the last contact is dequeued from the
	 * agent, at that time we would want to know what state the agent was before
	 * forecast reservation was taken).
	 */
	protected int origPrevState = 0;

	// resource state stuff.
	/**
	 * Stores the cause code sent by CTI server and is further sent to AQM in a
	 * resource state change event.
	 */
	protected int reasonCode = NO_REASON_CODE;
	/**
	 * This is static, so it is already set when each instance initialises reasonCode above. It is
	 * not final, and setState compares against its current value.
	 */
	protected static int NO_REASON_CODE = 0;
	protected static int NO_ESD_ID = -1;

	/**
	 * The type of call that is setting the agent's WORK state or IN_SESSION
	 * state.
	 */
	protected CallType resourceStateChangeCauseCallType = CallType.CALLTYPE_INVALID;

	/**
	 * Stores the Contact objects that the agent is associated with, that is,
	 * contacts assigned to the agent for which the agent is yet to send a
	 * response (positive or negative).
	 */
	private CallContactIDMap associatedContacts = new CallContactIDMap(2);

	/**
	 * INDICATES RESOURCE OUTBOUND CALL CAPABILITY. RESOURCE CAN PERFORM
	 * OUTBOUND CALL
	 */
	private boolean isOutboundCapable = false;
	public static final short OUTBOUND_CALL_CAPABILITY = 1;
	public static final short EMAIL_CAPABILITY = 2;
	public static final short VIDEO_CAPABILITY = 3;
	/**
	 * Keyed by ICD contact id and holding one of the CONTACT_ON_* values. Being a Hashtable, each
	 * call is synchronized and null keys or values are rejected.
	 */
	public Hashtable<Integer, Integer> contactToExtType = new Hashtable(8);
	public static final int CONTACT_EXTENSION_INFORMATION_NOT_FOUND = -1;
	public static final int CONTACT_ON_IPCC_EXTENSION = 1;
	public static final int CONTACT_ON_SECONDARY_EXTENSION = 2;
	public static final int CONTACT_ON_ANY_EXTENSION_AFTER_JAL = 3;
	/**
	 * Each contact id is held at most once; removeContact clears the entry.
	 */
	private List<Integer> xferredCallListbetweenMyExt = new ArrayList<Integer>(
			5);
	private boolean agentOutboundRNA;
	/**
	 * This is looked up once, when the class is loaded.
	 */
	public static final AgentAPI agentAPI = APIFactory
			.getInstance(AgentAPI.class);

	/**
	 * Adds a call contact to the list of contacts associated with this
	 * resource. Contacts that are not call contacts are ignored.
	 * 
	 * @param contact
	 *            Contact to associate
	 */
	public void addAssociatedContact(Contact contact) {
		// Null and non-call contacts fail this test and are ignored without a log line.
		if (contact != null && contact instanceof CallContact) {
			CallContact cc = (CallContact) contact;
			if (rmLog.isEnabled(DEBUG)) {
				StringBuffer traceStr = new StringBuffer("Agent ");
				traceStr.append(id).append(" .addAssociatedContact(Contact:")
						.append(cc.getAllIdsStr());
				rmLog.debug(traceStr.toString());
			}
			// Entries are keyed by ICD call contact id, so a repeated add replaces the earlier
			// AssociatedContactInfo.
			associatedContacts.put(contact.getICDCallContactID(),
					new AssociatedContactInfo(cc));
		}
	}

	/**
	 * Removes a contact from the list of associated contacts.
	 * 
	 * @param icdContactIDStr
	 *            ICD contact id of the contact to remove
	 */
	public void removeAssociatedContact(String icdContactIDStr) {
		if (rmLog.isEnabled(DEBUG)) {
			StringBuffer traceStr = new StringBuffer("Agent ");
			traceStr.append(id).append(" .removeAssociatedContact(Contact:")
					.append(icdContactIDStr);
			rmLog.debug(traceStr.toString());
		}
		// Only the associated-contact entry goes; the contacts map is unchanged.
		associatedContacts.remove(icdContactIDStr);
	}

	/**
	 * Returns the associated contact info for the given contact id string.
	 * 
	 * @return AssociatedContactInfo or null if none found
	 */
	public AssociatedContactInfo getAssociatedContact(String icdContactIDStr) {
		return (AssociatedContactInfo) associatedContacts.get(icdContactIDStr);
	}

	/**
	 * Returns the associated contact info for the given contact id.
	 * 
	 * @return AssociatedContactInfo or null if none found
	 */
	public AssociatedContactInfo getAssociatedContact(int id) {
		return (AssociatedContactInfo) associatedContacts.get(id);
	}

	/**
	 * The <code>AssociatedContactInfo</code> object of all the associated
	 * contacts of this <code>Resource</code> is returned.
	 * 
	 * @return AssociatedContactInfo Iterator object for all associated contacts
	 *         of this resource
	 */
	public Iterator getAllAssociatedContacts() {
		return associatedContacts.values().iterator();
	}

	/**
	 * Processes a message addressed to this resource.
	 */
	public abstract void processMsg(RsrcMgrMsg msg)
			throws InvalidStateTransitionException;

	/** Package-private constructor. */
	Resource() {

	}

	/**
	 * Returns this resource's name.
	 * 
	 * @return String Resource's name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns this resource's first name.
	 * 
	 * @return String Resource's first name
	 */
	public String getFirstName() {
		return firstName;
	}

	/**
	 * Returns this resource's last name.
	 * 
	 * @return String Resource's last name
	 */
	public String getLastName() {
		return lastName;
	}

	/**
	 * Sets this resource's name.
	 * 
	 * @param resourceName
	 *            Resource's name
	 */
	public void setName(String resourceName) {
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(id).append(" .setName(").append(resourceName)
					.append(") from name ").append(name);
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		name = resourceName;
	}

	/**
	 * Returns this resource's agent id, as a string
	 * 
	 * @return String Resource's ID
	 */
	public String getID() {
		return id;
	}

	/**
	 * update ID when asked to change name
	 * 
	 * @param resourceID
	 *            Resource's ID
	 */
	public void setID(String resourceID) {
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(id).append(" .setID(").append(resourceID)
					.append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// Later common-layer updates, ESD removals and license lookups all use the new id.
		id = resourceID;
	}

	/**
	 * Returns this resource's agent id, as an int NOTE: This should only be
	 * used for logging
	 * 
	 * @return int Resource's Numeric ID
	 */
	public int getNumericID() {
		return numericID;
	}

	/**
	 * set the numeric id of agent
	 * 
	 * @param numericID
	 */
	public void setNumericID(int numericID) {
		this.numericID = numericID;
	}

	/**
	 * Returns this resource's group id
	 * 
	 * @return int Resource group's ID
	 */
	public int getRsrcGroupID() {
		return rsrcGroupID;
	}

	/**
	 * Add a ESD to the list of ESDs for this resource.
	 * 
	 * @param esdID
	 *            ESD's ID to add to this Resource's
	 * @param order
	 *            The Resource's order in the ESD
	 */
	public void addEsd(int esdID, int order) {
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(id).append(" .addEsd(").append(esdID).append(", ")
					.append(order).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// An id already present gets its order replaced, so this behaves like modifyOrderInEsd.
		esdsList.put(esdID, new EsdOrderPair(esdID, order));
	}

	/**
	 * Modify the order of the Resource in a ESD.
	 * 
	 * @param esdID
	 *            ESD's ID to add to this Resource's
	 * @param order
	 *            The Resource's order in the ESD
	 */
	public void modifyOrderInEsd(int esdID, int order) {
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(id).append(" .modifyOrderInEsd(").append(esdID)
					.append(", ").append(order).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// The pair is stored even when the resource was not yet in that ESD.
		esdsList.put(esdID, new EsdOrderPair(esdID, order));
	}

	/**
	 * Remove a ESD from the list of ESDs of this resource.
	 * 
	 * @param esdId
	 *            ESD's ID to remove from the Resource's list
	 */
	public void removeEsd(int esdId) {
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(id).append(" .removeEsd(").append(esdId)
					.append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		esdsList.remove(Integer.valueOf(esdId));
	}

	/**
	 * Remove all CSQs from this resource. Removes this resource from each of
	 * its ESDs and clears the ESD list.
	 */
	public void removeAllCSQs() {
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(id).append(" .removeAllCSQs");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		ESD esd;
		Iterator<EsdOrderPair> it;
		EsdOrderPair pair = null;
		esd = null;
		// Each ESD's removeRsrc runs while the esdsList lock is held, and ids with no ESD object
		// are skipped. The clear below runs after the lock is released.
		synchronized (esdsList) {
			it = esdsList.values().iterator();
			while (it.hasNext()) {
				pair = it.next();
				esd = RsrcMgr.instance().getEsdObject(pair.getId());
				if (esd != null) {
					esd.removeRsrc(id);
				}
			}
		}
		esdsList.clear();

	}

	/**
	 * Get the order for the Resource in a ESD.
	 * 
	 * @param esdID
	 *            ESD's ID to get the Resource's position.
	 * 
	 * @return int Resource's order in the specific ESD, or -1 if not a member
	 */
	public int getOrderInEsd(int esdID) {
		Object obj = esdsList.get(esdID);
		if (obj != null) {
			return ((EsdOrderPair) obj).order;
		}
		// -1 means the resource is not a member of that ESD.
		return -1;
	}

	/**
	 * Class to keep ESD Ids and corresponding order (this resources's order)
	 */
	public class EsdOrderPair {
		private int id;
		private int order;

		/**
		 * Constructor for a resource that keeps ESD id and the order.
		 * 
		 * @param esdID
		 *            ESD Id
		 * 
		 * @param esdOrder
		 *            This resource order in esd.
		 */
		public EsdOrderPair(int esdID, int esdOrder) {
			id = esdID;
			order = esdOrder;
		}

		/**
		 * Get the id of the ESD.
		 * 
		 * @return int ESD's ID
		 */
		public int getId() {
			return id;
		}

		/**
		 * Get the resource order on that specific ESD.
		 * 
		 * @return int Resource order in the ESD
		 */
		public int getOrder() {
			return order;
		}
	}

	/**
	 * Get the list of ESDs with orders.
	 */
	public Iterator<EsdOrderPair> getAllEsdOrderPairs() {
		// This view is backed by the synchronized map. The other loops here hold the esdsList lock
		// while iterating, and callers of this iterator need to do the same.
		return esdsList.values().iterator();
	}

	/**
	 * Returns a short description of the resource.
	 */
	@Override
	public String toString() {
		return "Resource Name:" + name + " ID:" + id;
	}

	/**
	 * Returns the current state of the resource (LOGOFF, UNAVAILABLE,
	 * AVAILABLE, IN_SESSION, IN_SESS_PENDING_UNAVAIL, IN_SESS_PENDING_WORK, or
	 * WORK).
	 * 
	 * @return int Resource's state
	 */
	public int getState() {
		return state;
	}

	/**
	 * Return the current state of the resource as a string (LOGOFF, UNAVAILABLE,
	 * AVAILABLE, IN_SESSION, IN_SESS_PENDING_UNAVAIL, IN_SESS_PENDING_WORK, or
	 * WORK).
	 * 
	 * @return String Resource's state as string
	 */
	public String getStateStr() {
		return convertStateToStr(state);
	}

	/**
	 * Returns the reason code sent by CTI server with CTI conf messages.
	 * 
	 * @return int Resource's reason code
	 */
	public int getReasonCode() {
		return reasonCode;
	}

	/**
	 * Sets the reason code
	 * 
	 * @param reasonCode
	 *            Cause code
	 */
	public void setReasonCode(int reasonCode) {
		this.reasonCode = reasonCode;
	}

	/**
	 * Allocate resource to a contact. Set the state of the resource to
	 * RESERVED. Remove this resource from all Arl queues. Set previous state
	 * field to AVAILABLE. Make RsrcState change event to AQM. Make contact
	 * reference to the resource. Add contact to the list of contacts assigned
	 * to this resource.
	 *
	 * @param ct
	 *            Contact to be assigned
	 * 
	 */
	public void allocateRsrc(Contact ct)
			throws InvalidStateTransitionException, ContactInactiveException {
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(id).append(" .allocateRsrc(")
					.append(ct.getICDContactID()).append(" [")
					.append(ct.getICDContactIDStr()).append("])");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// If rsrc not in available state throw invalid exception.
		if ((state != AVAILABLE_STATE)
				|| !RsrcMgr.instance().updateAgentState(id, RESERVED_STATE)) {
			// The common layer is asked to reserve only when the local state is AVAILABLE, because
			// || short-circuits. If it refuses, the local state is unchanged and nothing has been
			// attached yet.
			String err = "Cannot allocate rsrc because either rsrc is not in AVAILABLE state or "
					+ "ALLOCATION failed in common layer. Agent State "
					+ getStateStr();
			rmLog.log("ERROR_ALLOCATING_RESOURCE", new Object[] {
					RsrcMgr.getModuleInfo(), "rsrc's state is " + getStateStr() });
			throw new InvalidStateTransitionException(err);
		}
		if (ct instanceof CallContact) {
			com.cisco.contact.Contact appContact = ct.getAppContact();
			// This is to make sure that Contact has not terminated on the
			// call control channel
			Channel channel = null;
			// On an inactive contact, the common layer (already set to RESERVED above) is set back
			// to the local state, which is still AVAILABLE. The exception is then rethrown before
			// any list or field of this resource is touched.
			try {
				channel = appContact.getChannel(CallControlChannel.class);
			} catch (ContactInactiveException e) {
				// restore the agent's state in the common layer
				RsrcMgr.instance().updateAgentState(id, getState());
				if (rmLog.isEnabled(DEBUG)) {
					StringBuffer traceStr = new StringBuffer(
							"The contact: ");
					traceStr.append(ct.getICDContactIDStr())
							.append(" for which this resource: ").append(this)
							.append(" was allocated has terminated.");
					rmLog.debug(traceStr.toString());
				}
				rmLog.log("CONTACT_INACTIVE_EXCEPTION", new Object[] {
						RsrcMgr.getModuleInfo(), e, appContact });
				throw e;
			}
		}
		// The resource is taken out of the available lists only after both checks pass, so on the
		// exception paths it stays listed.
		removeRsrcFromAllArls();
		// Set prevState to avail since only the states allowed for allocation
		// are that of available.
		prevState = AVAILABLE_STATE;
		// This marks prevState as valid. setState clears it again when the agent leaves WORK with
		// no contacts.
		prevStateSet = true;
		// Set contact's pointer field to this resource.
		((CallContact) ct).setAllocatedResource(this);
		// Add ct to list of contacts associated with this resource.
		addContact(ct, 0, false);
		// Send RsrcStateChangeEvent msg to AQM to update its view of this
		// resource.
		int esdID = NO_ESD_ID;
		// Without a selected ESD, the event carries NO_ESD_ID (-1).
		ESD esd = ((CallContact) ct).getSelectedEsd();
		if (esd != null) {
			esdID = esd.getID();
		}
		// AVAILABLE to RESERVED is always a change, so this posts an event and repeats the
		// common-layer RESERVED update.
		setStateWithContactID(RESERVED_STATE, NO_REASON_CODE, esdID,
				getParentContactId((CallContact) ct));

	}

	/**
	 * Returns a Vector of the voice ESD objects which list this resource as a
	 * member.
	 * 
	 * @return Vector List of ESDs for the Resource
	 */
	public Vector<ESD> getESDs() {
		// Only voice ESDs are returned, so the result can be shorter than getESDIDs(). Every
		// listed id must resolve to an ESD object.
		Vector<ESD> vector = new Vector<ESD>();
		synchronized (esdsList) {
			Iterator<EsdOrderPair> it = esdsList.values().iterator();
			EsdOrderPair pair = null;
			ESD esd = null;
			while (it.hasNext()) {
				pair = it.next();
				esd = RsrcMgr.instance().getEsdObject(pair.getId());
				if (esd.getESDType() == CsqType.VOICE.getType()) {
					vector.addElement(esd);
				}
			}
		}
		return vector;
	}

	/**
	 * Returns every ESD id of this resource, of any ESD type, while holding the esdsList lock.
	 */
	public Vector<Integer> getESDIDs() {
		Vector<Integer> vector = new Vector<Integer>();
		synchronized (esdsList) {
			Iterator<EsdOrderPair> it = esdsList.values().iterator();
		
			EsdOrderPair pair = null;
			
			while (it.hasNext()) {
				pair = it.next();
				vector.addElement(pair.getId());
			}
		}
		return vector;
	}
	/**
	 * Returns true if prevState of the Resource is set.
	 * 
	 * @return boolean <code>true</code> if prevState of the Resource is set
	 */
	public boolean isPrevStateSet() {
		return prevStateSet;
	}

	/**
	 * Get the prevState of the Resource.
	 * 
	 * @return int Resource's previous state
	 */
	public int getPrevState() {
		return prevState;
	}

	/**
	 * Set the prevState of the Resource.
	 * 
	 * @param prevState
	 *            Resource's previous state (integer constant)
	 */
	public void setPrevState(int prevState) {
		this.prevState = prevState;
	}

	/**
	 * Get the statePostUserBusy of the Resource.
	 * 
	 * @return int Resource's state after user busy
	 */
	public int getStatePostUserBusy() {
		return statePostUserBusy;
	}

	/**
	 * Set the statePostUserBusy of the Resource.
	 * 
	 * @param state
	 *            Resource's state after user busy
	 */
	public void setStatePostUserBusy(int state) {
		statePostUserBusy = state;
	}

	/**
	 * Return the original prevstate before forecast reservation true.
	 * 
	 * @return int Resource's origPrevState
	 */
	public int getOrigPrevState() {
		return origPrevState;
	}

	/**
	 * Set the original prevstate before forecast reservation true.
	 * 
	 * @param origPrevState
	 *            Resource's origPrevState
	 */
	public void setOrigPrevState(int origPrevState) {
		this.origPrevState = origPrevState;
	}

	/**
	 * Return a string of all the contacts associated with this agent. For
	 * debugging purposes.
	 * 
	 * @return String String of all the contacts associated with this agent
	 */
	public String getContactsStr() {

		// The result is an empty string when there are no contacts; each entry is followed by a
		// space.
		String agentCtsStr = "";
		Iterator agentCts = contacts.values().iterator();
		while (agentCts.hasNext()) {
			agentCtsStr += ((ContactInfo) agentCts.next()).toString() + " ";
		}
		return agentCtsStr;
	}

	/**
	 * Called to add a contact reference to the Contacts list of the agent.
	 * Requires creation of a ContactInfo object using the Contact provided. This
	 * method invokes addContactCommon method.
	 * 
	 * @param ct
	 *            Contact to add to this resource
	 * @param contactType
	 *            Type of Contact
	 * @param isConnected
	 *            whether the caller is connected
	 * 
	 */
	protected ContactInfo addContact(Contact ct, int contactType,
			boolean isConnected) {
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(id).append(" .addContact(")
					.append(ct.getICDContactID()).append(" [")
					.append(ct.getICDContactIDStr()).append("], ")
					.append(RIMgr.getContactClass(contactType))
					.append(", ").append(isConnected);
			rmLog.debug(traceStr.toString());
		}
		ContactInfo contactInfo = addContactCommon(ct, contactType, isConnected);
		// Any earlier extension type for the contact is overwritten with the IPCC extension.
		// addBlindTransferredContact keeps an existing value, such as one copied by
		// updateExtTypeOfContact.
		contactToExtType.put(ct.getICDContactID(), CONTACT_ON_IPCC_EXTENSION);
		return contactInfo;
	}

	/**
	 * Called to add a contact reference to the Contacts list of the agent for
	 * blind transfer cases.Requires creation of a ContactInfo object using the
	 * Contact provided. This method invokes addContactCommon method.
	 * 
	 * @param ct
	 *            Contact to add to this resource
	 * @param contactType
	 *            Type of Contact
	 * @param isConnected
	 *            whether the caller is connected
	 * 
	 */
	protected ContactInfo addBlindTransferredContact(Contact ct,
			int contactType, boolean isConnected) {
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(id).append(" .addBlindTransferredContact(")
					.append(ct.getICDContactID()).append(" [")
					.append(ct.getICDContactIDStr()).append("], ")
					.append(RIMgr.getContactClass(contactType))
					.append(", ").append(isConnected);
			rmLog.debug(traceStr.toString());
		}
		ContactInfo contactInfo = addContactCommon(ct, contactType, isConnected);
		/*
		 * Agent might already have an entry in contactToExtType; if it has,
		 * just ignore, else add it with default value
		 */
		if (!contactToExtType.containsKey(ct.getICDContactID())) {
			rmLog.debug("Resource.addBlindTransferredContact() - "
					+ "adding entry to contactToExtType map "
					+ "as the entry was not added earlier for contact: "
					+ ct.getICDContactID());
			contactToExtType.put(ct.getICDContactID(),
					CONTACT_ON_IPCC_EXTENSION);
		}

		return contactInfo;
	}

	/***************************************************************************
	 * Adds the contact ID and ContactInfo reference to the contacts map.
	 * Creates new ContactInfo object for contact. Adds the contact to
	 * associated contacts table. Adds this resource to the associated
	 * resource list of the contact object.
	 * 
	 * @param ct
	 *            Contact to add to this resource
	 * @param contactType
	 *            Type of Contact
	 * @param isConnected
	 *            whether the caller is connected
	 **************************************************************************/
	private ContactInfo addContactCommon(Contact ct, int contactType,
			boolean isConnected) {
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(id).append(" .addContactCommon(")
					.append(ct.getICDContactID()).append(" [")
					.append(ct.getICDContactIDStr()).append("], ")
					.append(RIMgr.getContactClass(contactType))
					.append(", ").append(isConnected);
			rmLog.debug(traceStr.toString());
		}
		// Entries are keyed by ICD call contact id, so a second add for the same id replaces the
		// ContactInfo. The contact is also put in the associated contacts and registered with this
		// resource.
		ContactInfo contactInfo = new ContactInfo(ct.getICDCallContactID(),
				contactType, ct, null, isConnected);
		contacts.put(ct.getICDCallContactID(), contactInfo);
		addAssociatedContact(ct);
		ct.addAssociatedResource(this); // register this resource with the
										// contact
		return contactInfo;
	}

	/**
	 * Remove the contact from the Contacts list of the agent.
	 * 
	 * @param icdContactIDStr
	 *            Contact ID to remove from this resource
	 */
	protected void removeContact(String icdContactIDStr) {
		StringBuffer traceStr = new StringBuffer("Resource ");
		traceStr.append(id).append(" .removeContact(").append(icdContactIDStr)
				.append(")");
		if (rmLog.isEnabled(XDEBUG)) {
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// associatedContacts is not touched here; removeAssociatedContact does that. The
		// extension-type and transfer entries are found through a ContactMgr lookup of the id.
		contacts.remove(icdContactIDStr);
		removeContactExtTypeMap(icdContactIDStr);
		clearContactXferredBetweenSameAgentExtns(icdContactIDStr);
	}

	/*
	 * Returns the first IAQ contact associated with this resource.
	 */
	public Contact getIAQContact() {
		return getIAQContact(null);
	}

	/*
	 * Returns an IAQ contact of this resource. Without a consult call id the
	 * first IAQ contact is returned; with one, only an IAQ contact on the
	 * IPCC extension is returned.
	 */
	public Contact getIAQContact(String consultCallId) {

		ContactInfo ci = null;

		Iterator i = contacts.values().iterator();

		while (i.hasNext()) {

			if (rmLog.isEnabled(XDEBUG)) {
				rmLog.debug(XDEBUG,
						"Resource.getIAQContact(String)- consultCallId is"
								+ consultCallId);

			}

			ci = (ContactInfo) i.next();
			// The consult call id is only tested for null; its value is never compared. With an
			// id, IAQ contacts not recorded on the IPCC extension are skipped, including those
			// with no entry.
			if (ci.getContactClass() == RIMgr.IAQ_CONTACT) {
				if (consultCallId != null) {
					int extType = getContactExtType(ci.getContactObj()
							.getICDContactID());

					if (rmLog.isEnabled(XDEBUG)) {
						rmLog.debug(
								XDEBUG,
								"Resource.getIAQContact(String) - consultCallid is not null and "
										+ "ContactClass is IAQ_CONTACT, ContactExtType is"
										+ extType);

					}

					if (extType == CONTACT_ON_IPCC_EXTENSION) {
						rmLog.debug("Resource.getIAQContact(String) - CONTACT_ON_IPCC_EXTENSION");
						return ci.getContactObj();
					}
				} else if (consultCallId == null) {

					if (rmLog.isEnabled(XDEBUG)) {
						rmLog.debug(
								XDEBUG,
								"Resource.getIAQContact(String) - consultCallid is null and ContactClass is IAQ_CONTACT");
					}
					return ci.getContactObj();
				}
			}
		}
		return null;
	}

	/*
	 * Returns the first IAQ-related contact (contact class 0, 5 or 3).
	 */
	public Contact getIAQRelatedContact() {

		ContactInfo ci = null;

		Iterator i = contacts.values().iterator();

		while (i.hasNext()) {

			ci = (ContactInfo) i.next();
			
			
			// Contact classes 5 and 3 count alongside IAQ_CONTACT. The first match in the map's
			// iteration order is returned.
			if (ci.getContactClass() == RIMgr.IAQ_CONTACT
					|| ci.getContactClass() == 5
					|| ci.getContactClass() == 3) {
				return ci.getContactObj();
			}
		}
		return null;

	}

	/**
	 * Same as getIAQRelatedContact, but returns a list of all IAQ-related
	 * contacts.
	 * 
	 * @return LinkedList IAQ-related contacts of this resource
	 */

	public LinkedList<Contact> getIAQRelatedContactList() {

		ContactInfo ci = null;

		LinkedList<Contact> list = new LinkedList<Contact>();

		Iterator i = contacts.values().iterator();

		while (i.hasNext()) {

			ci = (ContactInfo) i.next();
			
			// This uses the same classes as getIAQRelatedContact. The list is empty, never null,
			// when nothing matches.
			if (ci.getContactClass() == RIMgr.IAQ_CONTACT
					|| ci.getContactClass() == 5
					|| ci.getContactClass() == 3) {
				
				list.add(ci.getContactObj());

			}

		}
		return list;
	}

	/**
	 * Removes the outbound-related contacts (ACMI call types 17 and 18) and
	 * their reference to this resource.
	 */

	public void clearOutboundContacts() {

		Iterator i = contacts.values().iterator();

		while (i.hasNext()) {
			Contact ct = ((ContactInfo) i.next()).getContactObj();
			// Every contact in the map is cast to CallContact here, so the map must hold only call
			// contacts. ACMI call types 17 and 18 go through removeContact.
			if (((CallContact) ct).getACMICallType() == CallContact.CALLTYPE_PREVIEW
					|| ((CallContact) ct).getACMICallType() == CallContact.CALLTYPE_RESERVATION) {
				removeContact(ct.getICDContactIDStr());
			}
		}

	}

	/**
	 * Returns contact if the contact object exists for the contact ID String
	 * passed as attribute.
	 * 
	 * @return Contact or null if none found
	 */

	public Contact getContact(String id) {
		ContactInfo contactInfo = (ContactInfo) contacts.get(id);
		if (contactInfo != null) {
			return contactInfo.getContactObj();
		} else {
			return null;
		}

	}

	/**
	 * Returns contact if the contact object exists for the contact ID passed as
	 * attribute.
	 * 
	 * @return Contact or null if none found
	 */

	public Contact getContact(int id) {
		ContactInfo contactInfo = (ContactInfo) contacts.get(id);
		if (contactInfo != null) {
			return contactInfo.getContactObj();
		}
		// Unlike the String overload, a miss is logged.
		rmLog.debug("getContact() : is null for Agent: " + getID()
				+ "; CallId: " + id);
		return null;
	}

	/*
	 * Returns an iterator over the ContactInfo objects of this resource
	 */
	public Iterator getContacts() {
		return contacts.values().iterator();
	}

	/*
	 * Returns object that holds contact ID as key, and value of ContactInfo
	 * object which has details about contact
	 */
	public CallContactIDMap getContactsObj() {

		return contacts;
	}

	/**
	 * Used to return the number of contacts associated with the Agent.
	 * 
	 * @return int number of contacts associated with the Agent
	 */
	public int getNumContacts() {
		return contacts.size();
	}

	/**
	 * Returns contactInfo which contains ID and key for contact.
	 * 
	 * @return ContactInfo Object which contains ID and key for contact
	 */

	public ContactInfo getContactInfo(String id) {
		return (ContactInfo) contacts.get(id);
	}

	/**
	 * Returns contactInfo which contains ID and key for contact.
	 * 
	 * @return ContactInfo Object which contains ID and key for contact
	 */

	public ContactInfo getContactInfo(int id) {
		return (ContactInfo) contacts.get(id);
	}

	/**
	 * Converts a ACMI state to a string for readability and logging purposes.
	 * 
	 * @param aState
	 *            ACMI Agent resource state
	 * @return String String of the resource state
	 */
	public static String convertStateToStr(int aState) {
		switch (aState) {
		case LOGOFF_STATE:
			return "LOGOFF";
		case UNAVAILABLE_STATE:
			return "UNAVAILABLE";
		case AVAILABLE_STATE:
			return "AVAILABLE";
		case IN_SESSION_STATE:
			return "IN_SESSION";
		case IN_SESSION_PENDING_UNAVAILABLE_STATE:
			return "IN_SESSION_PENDING_UNAVAILABLE";
		case IN_SESSION_PENDING_LOGOFF_STATE:
			return "IN_SESSION_PENDING_LOGOFF";
		case IN_SESSION_PENDING_WORK_STATE:
			return "IN_SESSION_PENDING_WORK";
		case WORK_STATE:
			return "WORK";
		case RESERVED_STATE:
			return "RESERVED";
		default:
			return "UNKNOWN";
		}
	}

	/**
	 * Makes the resource available to ALL ESDs associated with it by adding it
	 * as an available resource to each of them.
	 */
	protected void makeRsrcAvailableToESDs() {
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(id).append(" .makeRsrcAvailableToESDs()");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		ESD esd;
		Iterator<EsdOrderPair> it;
		EsdOrderPair pair = null;
		esd = null;
		// Every listed ESD id must resolve to an ESD object, since the lookup result is used
		// without a check.
		synchronized (esdsList) {
			it = esdsList.values().iterator();
			while (it.hasNext()) {
				pair = it.next();
				esd = RsrcMgr.instance().getEsdObject(pair.getId());
				esd.addAvailableRsrc(this);
			}
		}
	}

	/**
	 * Removes this resource from all available resource lists.
	 */
	protected void removeRsrcFromAllArls() {
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(id).append(" .removeRsrcFromAllArls()");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		RsrcMgr.instance().getResourceMeshListGroup().removeFromAllLists(this);
	}

	/**
	 * Sets the state of this resource.
	 * 
	 * @param newState
	 *            state to set
	 * @return int old state of resource before change is made.
	 * 
	 */
	protected int setState(int newState, int reasonCode, int esdID) {
		return setState(newState, reasonCode, esdID, null);

	}
	
	protected int setStateWithContactID(int newState, int reasonCode,
			int esdID, String contactID) {
		// Passes null for the CTI message and both CSQ lists, no forced flag, and -1 as the
		// expected time in state.
		return setState(newState, reasonCode, esdID, null,
				null, null, false, -1,contactID);

	}

	/**
	 * Sets the state of this resource.
	 * 
	 * @param newState
	 *            state to set
	 * @param reasonCode
	 *            Agent's state change reason code from CTI server.
	 * @param esdID
	 *            Hunt group ID to which the agent belongs.
	 * @param confMsg
	 *            CTI conference message to be sent to AQM.
	 * @return int old state of resource before change is made.
	 * 
	 */
	protected int setState(int newState, int reasonCode, int esdID,
			CTIMgrResponseMsg confMsg) {
		return setState(newState, reasonCode, esdID, confMsg, null, null,
				false, -1,null);
	}

	/**
	 * Sets the state of this resource. If newState is different from previous
	 * state, or the agent stays unavailable with a reason code, a resource
	 * state change event is posted.
	 * 
	 * @param newState
	 *            state to set
	 * @param reasonCode
	 *            ACD logout reason code
	 * @param esdID
	 *            Hunt group ID to which the agent belongs.
	 * @param confMsg
	 *            CTI conf message for this event
	 * @param forcedFlag
	 *            indicates if the agent is forced to make the state transition
	 * @return int old state of resource before change is made.
	 */
	protected int setState(int newState, int reasonCode, int esdID,
			CTIMgrResponseMsg confMsg, Vector loginCSQs, Vector logoutCSQs,
			boolean forcedFlag, int expectedTimeInState, String contactID) {
		String oldStateStr = getStateStr();
		int oldState = getState();
		// The new state and reason code are stored before the common layer is updated and the
		// event is posted, so getState() already returns newState when the event goes out.
		// oldState is kept for the return value and the log line.
		state = newState;
		this.reasonCode = reasonCode;

		// This cast runs on every call, so this method requires the resource to be an Agent. Its
		// iaqExtn goes into the event.
		Agent agtRefToThis = ((Agent) this);

		if (rmLog.isEnabled(DEBUG)) {
			StringBuffer traceStr = new StringBuffer("Rsrc: ");
			traceStr.append(id).append(" New State:").append(getStateStr())
					.append(" Old State:").append(oldStateStr)
					.append(" Reason code:").append(reasonCode);
			rmLog.debug(traceStr.toString());
		}

		boolean sendRsrcStateEvent = false;

		// The common layer is told only about real transitions. With no change, an event is still
		// posted for UNAVAILABLE or IN_SESSION_PENDING_UNAVAILABLE with a non-zero reason code.
		// For example, UNAVAILABLE reason 0 to UNAVAILABLE reason 32 posts an event, while
		// AVAILABLE to AVAILABLE never does.
		if (oldState != newState) {
			sendRsrcStateEvent = true;
			RsrcMgr.instance().updateAgentState(id, state);

		} else {
			if (newState == UNAVAILABLE_STATE && reasonCode != NO_REASON_CODE) {
				sendRsrcStateEvent = true;
			} else if (newState == IN_SESSION_PENDING_UNAVAILABLE_STATE
					&& reasonCode != NO_REASON_CODE) {
				sendRsrcStateEvent = true;
			}

		}

		if (sendRsrcStateEvent) {
			RsrcStateChangedEvent rsrcStChEv = new RsrcStateChangedEvent(this,
					reasonCode, esdID,contactID);
			rsrcStChEv
					.setAgentStateChangeCauseCallType(resourceStateChangeCauseCallType);
			updateActiveTerminal(rsrcStChEv, newState, reasonCode);

			rsrcStChEv.setExtn(agtRefToThis.iaqExtn);
			if (confMsg != null) {
				rsrcStChEv.setCTIConfMsg(confMsg);
			}
			if (loginCSQs != null) {
				rsrcStChEv.setLoginCSQs(loginCSQs);
			}
			if (logoutCSQs != null) {
				rsrcStChEv.setLogoutCSQs(logoutCSQs);
			}
			if (forcedFlag) {
				rsrcStChEv.setForcedFlag(forcedFlag);
			}
			// This is set even when it is -1, the value every shorter overload passes.
			rsrcStChEv.setExpectedTimeInState(expectedTimeInState);

			SubsystemRmCm.getEventQueue().postEvent(rsrcStChEv);

			// recompute the license usage for the agent when it logs off
			if (newState == LOGOFF_STATE) {
				// Reached only on a real transition into LOGOFF, since a LOGOFF-to-LOGOFF call
				// posts no event. The agent is passed as logged out with no CSQ list.
				checkAndComputeLicenseUsage(false, agtRefToThis.isSupervisor(),
						Optional.<List<Integer>> absent());
			}

		}
		// clear prevStateSet so that after agent handles a call the next
		// time agent logs in agent is in same state it logged onto.
		if (oldState != newState && contacts.size() == 0
				&& oldState == WORK_STATE) {
			// The flag is cleared only when leaving WORK with no contacts left. Leaving WORK while
			// another contact remains keeps it set.
			prevStateSet = false;
		}

		return oldState;
	}

	private void updateActiveTerminal(
			RsrcStateChangedEvent rsrcStateChangeEvent, int newState,
			int reasonCode) {

		Optional<String> activeTerminal = RIMgr.instance().getTerminal(id);

		// The terminal is put on the event only when device selection is enabled and a terminal is
		// known; otherwise the event goes out without one.
		if (SubsystemRmCm.isAgentDeviceSelectionEnabled()
				&& activeTerminal.isPresent()) {
			rsrcStateChangeEvent.setAgentActiveTerminal(activeTerminal.get());

			rmLog.debug(String
					.format("Resource::updateActiveTerminal() agentID {%s} getActiveTerminal {%s}",
							id, activeTerminal));

		} else {
			rmLog.debug(String
					.format("Resource::updateActiveTerminal() AgentDeviceSelection feature status: {%b} and active terminal is present? :{%b}",
							SubsystemRmCm.isAgentDeviceSelectionEnabled(),
							activeTerminal.isPresent()));
		}
	}

	protected boolean checkAndComputeLicenseUsage(boolean isLoggedIn,
			boolean isSupervisor, Optional<List<Integer>> csqIds) {
		// The AgentManager isValidAgent result is passed on as the non-voice flag.
		boolean isNonVoiceAgent = AgentManager.getInstance().isValidAgent(id);

		rmLog.debug(
				String.format(
						"Updating agent feature mapping .. isLoggedIn ? %s. isNonVoiceAgent ? %s. isSupervisor ? %s. CSQ ids: %s",
						isLoggedIn, isNonVoiceAgent, isSupervisor, csqIds));

		return AgentFeatureManager.getInstance().checkAndComputeLicenseUsage(
				id, isLoggedIn, isNonVoiceAgent, isSupervisor, csqIds);
	}

	/**
	 * Converts ACMI Resource state into AD state. For historical reporting.
	 */
	public int convertStateToADState() {
		int adState = -1; // unknown.
		// The codes do not follow the order of the state constants. For example, WORK (8) gives 5
		// and RESERVED (9) gives 11.
		switch (state) {
		case LOGOFF_STATE:
			adState = 1;
			break;
		case UNAVAILABLE_STATE:
			adState = 2;
			break;
		case AVAILABLE_STATE:
			adState = 3;
			break;
		case IN_SESSION_STATE:
			adState = 4;
			break;
		case IN_SESSION_PENDING_UNAVAILABLE_STATE:
			adState = 7;
			break;
		case IN_SESSION_PENDING_LOGOFF_STATE:
			adState = 12;
			break;
		case IN_SESSION_PENDING_WORK_STATE:
			adState = 6;
			break;
		case WORK_STATE:
			adState = 5;
			break;
		case RESERVED_STATE:
			adState =11;
			break;
		default:
			adState = -1;

		}
		return adState;
	}

	/**
	 * Converts Device state into Device State String.
	 * 
	 * @param deviceState
	 *            Device State
	 * @return String String of the Device State
	 */
	public static String convertDeviceStateToStr(int deviceState) {
		switch (deviceState) {
		case DEVICE_UNKNOWN:
			return "DEVICE_UNKNOWN";
		case DEVICE_OFF:
			return "DEVICE_OFF";
		case DEVICE_TALKING:
			return "DEVICE_TALKING";
		case DEVICE_IDLE:
			return "DEVICE_IDLE";
		case DEVICE_RESTRICTED:
			return "DEVICE_RESTRICTED";
		case LINE_RESTRICTED:
			return "LINE_RESTRICTED";

		default:
			return "unknown device state";
		}
	}

	/**
	 * Called when an available agent is offered for the given contact.
	 */
	public abstract void availableAgentOffered(Contact contact);

	/**
	 * Returns true if the passed in resource is logged in
	 */
	public static boolean isLoggedIn(Resource resource) {
		// Any state except LOGOFF counts, including LOGIN and RESERVED.
		if (resource != null && resource.getState() != LOGOFF_STATE) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true if passed in id corresponds to a logged in agent
	 */
	public static boolean isLoggedIn(String rsrcID) {
		if (rsrcID == null) {
			return false;
		}
		// A null resource from the lookup gives false.
		return isLoggedIn(RsrcMgr.instance().getResource(rsrcID));
	}

	/**
	 * Returns whether this resource has the given capability. Only the
	 * outbound call capability is tracked.
	 * 
	 * @param capableOf
	 *            capability constant
	 * @return true if the resource has the capability
	 */
	public boolean isCapableOf(short capableOf) {
		// Only OUTBOUND_CALL_CAPABILITY is tracked; EMAIL_CAPABILITY, VIDEO_CAPABILITY and any
		// other value give false.
		switch (capableOf) {
		case OUTBOUND_CALL_CAPABILITY:
			return isOutboundCapable;
		}
		return false;
	}

	public void setOutboundCapable(boolean outboundCapable) {
		this.isOutboundCapable = outboundCapable;

	}

	/**
	 * Records whether the contact is on the agent's primary (IPCC) or
	 * secondary extension, based on the calling, called and current called
	 * devices of the call event.
	 */
	public void updateContactExtTypeMap(int contactID, CallEventData callObjData) {

		// Only the first branch whose test matches records anything. Matching against this agent's
		// id ignores case, and only IPCC results mark the call as monitored. A null callObjData
		// records nothing.
		if (callObjData != null) {

			rmLog.debug(
					XDEBUG,
					"Resource.updateContactExtTypeMap() agent id [" + getID()
							+ "] calling number ["
							+ callObjData.getCallingDevice() + "] called ["
							+ callObjData.getCalledDevice() + "] ANI ["
							+ callObjData.getANI() + "] DNIS ["
							+ callObjData.getDNIS() + "] current calling ["
							+ callObjData.getCurrentCalledDevice() + "]");

			String callingResource = null;
			String calledResource = null;
			String currentCalledResource = null;

			// This fake call is generated by system for preview ob calls
			if (callObjData.getCallingDevice() != null) {
				// A calling device of exactly "System" is recorded as the IPCC extension without
				// resolving any device, and processing stops here.
				if ("System".equals(callObjData.getCallingDevice())) {
					rmLog.debug(
							XDEBUG,
							"Resource.updateContactExtTypeMap() Put key = "
									+ contactID
									+ " and value ="
									+ CONTACT_ON_IPCC_EXTENSION
									+ " for fake Preview OB call generated by system for agent "
									+ getID());
					contactToExtType.put(contactID, CONTACT_ON_IPCC_EXTENSION);
					this.updateMonitoringFlagForContact(contactID);
					return;
				}
			}

			if (callObjData.getCallingDevice() != null) {
				callingResource = RIMgr
						.instance()
						.getResID(callObjData.getCallingDevice());
			}
			if (callObjData.getCalledDevice() != null) {
				calledResource = RIMgr.instance().getResID(
						callObjData.getCalledDevice());
			}
			if (callObjData.getCurrentCalledDevice() != null) {
				currentCalledResource = RIMgr.instance().getResID(
						callObjData.getCurrentCalledDevice());
			}

			if (rmLog.isEnabled(XDEBUG)) {
				rmLog.debug(XDEBUG,
						"Resource.updateContactExtTypeMap() callingResource is:"
								+ callingResource + " calledResource is: "
								+ calledResource + "currentCalledResource is:"
								+ currentCalledResource);
			}
			/*
			 * Monitored contact will have both calledResource &&
			 * callingResource set as resource Id.
			 */
			if (callingResource != null && calledResource != null
					&& callingResource.equalsIgnoreCase(getID())
					&& calledResource.equalsIgnoreCase(getID())) {

				// Calling and called both resolve to this agent. A type is recorded only when the
				// called device is another line on the calling device; otherwise nothing is
				// recorded and no later branch is tried.
				List<String> allLinesonCallingDevice = RIMgr.instance()
						.getAllExtnsOnDevice(callObjData.getCallingDevice());
				if (allLinesonCallingDevice != null
						&& allLinesonCallingDevice.contains(callObjData
								.getCalledDevice())) {
					// Either line being primary makes it the IPCC extension. A secondary result
					// here does not mark the call as monitored.
					if (RIMgr.instance().isPrimaryExtn(
							callObjData.getCallingDevice())
							|| RIMgr.instance().isPrimaryExtn(
									callObjData.getCalledDevice())) {
						contactToExtType.put(contactID,
								CONTACT_ON_IPCC_EXTENSION);
						this.updateMonitoringFlagForContact(contactID);
					}

					else {
						contactToExtType.put(contactID,
								CONTACT_ON_SECONDARY_EXTENSION);
					}
				}
			} else if (callingResource != null
					&& callingResource.equalsIgnoreCase(getID())) {
				// Calls placed by this agent are classified by the calling device alone.
				if (RIMgr.instance().isSecondaryExtn(
						callObjData.getCallingDevice())) {
					rmLog.debug(
							XDEBUG,
							"Resource.updateContactExtTypeMap() Put key = "
									+ contactID
									+ " and value ="
									+ CONTACT_ON_SECONDARY_EXTENSION
									+ " as the call is initiated from secondary extn of agent "
									+ getID());
					contactToExtType.put(contactID,
							CONTACT_ON_SECONDARY_EXTENSION);
				} else {
					rmLog.debug(
							XDEBUG,
							"Resource.updateContactExtTypeMap() Put key = "
									+ contactID
									+ " and value ="
									+ CONTACT_ON_IPCC_EXTENSION
									+ " as the call is initiated from primary extn of agent "
									+ getID());
					contactToExtType.put(contactID, CONTACT_ON_IPCC_EXTENSION);
					this.updateMonitoringFlagForContact(contactID);
				}
			} else if (calledResource != null
					&& calledResource.equalsIgnoreCase(getID())) {

				rmLog.debug(XDEBUG,
						"called Device is " + callObjData.getCalledDevice());
				rmLog.debug(XDEBUG,
						"calling Device is " + callObjData.getCallingDevice());
				rmLog.debug(XDEBUG, "current called device "
						+ callObjData.getCurrentCalledDevice());
				// For calls received by this agent, the current called device decides when
				// present. For example, called = primary line with current called = secondary line
				// records CONTACT_ON_SECONDARY_EXTENSION.
				String currentCalledTemp = callObjData
						.getCurrentCalledDevice();
				String calledDevice = (currentCalledTemp != null) ? currentCalledTemp
						: callObjData.getCalledDevice();
				if (RIMgr.instance().isSecondaryExtn(calledDevice)) {
					rmLog.debug(
							XDEBUG,
							"Resource.updateContactExtTypeMap() Put key = "
									+ contactID
									+ " and value ="
									+ CONTACT_ON_SECONDARY_EXTENSION
									+ " as the call is received on secondary extn of agent "
									+ getID());
					contactToExtType.put(contactID,
							CONTACT_ON_SECONDARY_EXTENSION);
				} else {
					rmLog.debug(
							XDEBUG,
							"Resource.updateContactExtTypeMap() Put key = "
									+ contactID
									+ " and value ="
									+ CONTACT_ON_IPCC_EXTENSION
									+ " as the call is received on primary extn of agent "
									+ getID());
					contactToExtType.put(contactID, CONTACT_ON_IPCC_EXTENSION);
					this.updateMonitoringFlagForContact(contactID);
				}
			} else if (calledResource == null && currentCalledResource != null
					&& currentCalledResource.equalsIgnoreCase(getID())) {
				// Reached when the called device resolves to no resource but the current called
				// device resolves to this agent.
				rmLog.debug("Resource.updateContactExtTypeMap()- Agent Extension "
						+ " does not match called number, it matches current called number");
				if (RIMgr.instance().isSecondaryExtn(
						callObjData.getCurrentCalledDevice())) {
					rmLog.debug(
							XDEBUG,
							"Resource.updateContactExtTypeMap() Put key = "
									+ contactID
									+ " and value ="
									+ CONTACT_ON_SECONDARY_EXTENSION
									+ " as the call is received on secondary extn of agent "
									+ getID());
					contactToExtType.put(contactID,
							CONTACT_ON_SECONDARY_EXTENSION); 
				} else {
					rmLog.debug(
							XDEBUG,
							"Resource.updateContactExtTypeMap() Put key = "
									+ contactID
									+ " and value ="
									+ CONTACT_ON_IPCC_EXTENSION
									+ " as the call is received on primary extn of agent "
									+ getID());
					contactToExtType.put(contactID, CONTACT_ON_IPCC_EXTENSION); 
					this.updateMonitoringFlagForContact(contactID);
				}
			} else if (calledResource != null && currentCalledResource != null && !calledResource.equalsIgnoreCase(getID()) && currentCalledResource.equalsIgnoreCase(getID())) {
				// Reached when the called device resolves to another resource and the current
				// called device resolves to this agent.
				rmLog.debug("Resource.updateContactExtTypeMap()- Called resource present but Agent Extension "
						+ " does not match called number, it matches current called number");
				if (RIMgr.instance().isSecondaryExtn(
						callObjData.getCurrentCalledDevice())) {
					rmLog.debug(
							XDEBUG,
							"Resource.updateContactExtTypeMap() Put key = "
									+ contactID
									+ " and value ="
									+ CONTACT_ON_SECONDARY_EXTENSION
									+ " as the call is received on secondary extn of agent "
									+ getID());
					contactToExtType.put(contactID,
							CONTACT_ON_SECONDARY_EXTENSION); 
				} else {
					rmLog.debug(
							XDEBUG,
							"Resource.updateContactExtTypeMap() Put key = "
									+ contactID
									+ " and value ="
									+ CONTACT_ON_IPCC_EXTENSION
									+ " as the call is received on primary extn of agent "
									+ getID());
					contactToExtType.put(contactID, CONTACT_ON_IPCC_EXTENSION); 
					this.updateMonitoringFlagForContact(contactID);
				}
			}
			else {
				// With no match, any existing entry for the contact is kept unchanged; the rest
				// only logs.
				rmLog.debug("Resource.updateContactExtTypeMap() Not Updating key value pair as agent extn do not exist in calling or called number of agent "
						+ getID() + " for contact" + contactID);
				if (contactToExtType.containsKey(contactID)) {
					rmLog.debug(
							XDEBUG,
							"Resource.updateContactExtTypeMap() ExtType of Contact id "
									+ contactID
									+ " exists in table. Value is "
									+ getContactExtType(contactID));
				}
				if (callObjData.getConnectedPartyDeviceArray() != null) {
					String temp = "";
					String[] connectedParties = callObjData
							.getConnectedPartyDeviceArray();
					for (int i = 0; i < connectedParties.length; i++) {
						temp += connectedParties[i];
					}
					rmLog.debug(XDEBUG,
							"agent.updateContactExtTypeMap() connected parties ["
									+ temp + "]");
				}
			}

		} else {
			rmLog.debug("Resource.updateContactExtTypeMap()the context map is null");
		}
	}

	public void removeContactExtTypeMap(String contactIDStr) {
		
		// The contact is looked up through ContactMgr; if it is no longer found there, its map
		// entry is left in place. Before the entry is dropped, a call contact on the IPCC
		// extension or marked CONTACT_ON_ANY_EXTENSION_AFTER_JAL gets
		// setCallEventsSentToCTIClients(true).
		Contact ct = ContactMgr.getRmCmContact(contactIDStr);
		if (ct != null) {
			int contactID = ct.getICDContactID();
			if (contactToExtType.containsKey(contactID)) {

				if (ct instanceof CallContact) {
					int extType = getContactExtType(ct.getICDContactID());
					if (extType == CONTACT_ON_ANY_EXTENSION_AFTER_JAL
							|| extType == CONTACT_ON_IPCC_EXTENSION) {
						rmLog.debug(
								XDEBUG,
								"Resource.removeContactExtTypeMap(): setting setCallEventsSentToCTIClients flag true for contact");
						((CallContact) ct).setCallEventsSentToCTIClients(true);
					} else {
						rmLog.debug(
								XDEBUG,
								"Resource.removeContactExtTypeMap(): contact is not on primary or jal is done. Not setting anything ");
					}
				}
				rmLog.debug(XDEBUG,
						"Resource.removeContactExtTypeMap() removing key for contact"
								+ contactID);
				contactToExtType.remove(contactID);
			} else {
				rmLog.debug(XDEBUG,
						"Resource.removeContactExtTypeMap() key not found for removal for contact"
								+ contactID);
			}
		} else {
			rmLog.debug(XDEBUG,
					"Resource.removeContactExtTypeMap() contact not found "
							+ contactIDStr);
		}
	}

	public void removeContactIDExtTypeMap(int contactID) {

		// Unlike removeContactExtTypeMap, the entry is removed even when ContactMgr no longer
		// knows the contact; the CTI flag is then simply not set.
		if (contactToExtType.containsKey(contactID)) {
			Contact ct = ContactMgr.getRmCmContact(contactID);
			if (ct != null) {
				if (ct instanceof CallContact) {
					int extType = getContactExtType(ct.getICDContactID());
					if (extType == CONTACT_ON_ANY_EXTENSION_AFTER_JAL
							|| extType == CONTACT_ON_IPCC_EXTENSION) {
						rmLog.debug(
								XDEBUG,
								"Resource.removeContactExtTypeMap(): setting setCallEventsSentToCTIClients flag true for contact");
						((CallContact) ct).setCallEventsSentToCTIClients(true);
					} else {
						rmLog.debug(
								XDEBUG,
								"Resource.removeContactExtTypeMap(): contact is not on primary or jal is done. Not setting anything ");
					}
				}
			}
			rmLog.debug(XDEBUG,
					"Resource.removeContactIDExtTypeMap() removing key for contact"
							+ contactID);
			contactToExtType.remove(contactID);
		} else {
			rmLog.debug(XDEBUG,
					"Resource.removeContactIDExtTypeMap() key not found for removal for contact"
							+ contactID);
		}

	}

	/*
	 * Returns the extension type recorded for the contact, or
	 * CONTACT_EXTENSION_INFORMATION_NOT_FOUND if there is none.
	 */

	public int getContactExtType(int contactID) {

		if (contactToExtType.containsKey(contactID)) {
			int retValue = contactToExtType.get(contactID).intValue();
			rmLog.debug(XDEBUG,
					"Resource.getContactExtType() returning value " + retValue
							+ " for contact " + contactID + " and agent " + id);
			return retValue;
		} else {
			rmLog.debug(
					XDEBUG,
					"Resource.getContactExtType() returning value  CONTACT_EXTENSION_INFORMATION_NOT_FOUND for contact "
							+ contactID + " and agent " + id);
			return CONTACT_EXTENSION_INFORMATION_NOT_FOUND;
		}
	}

	/*
	 * Copies the ExtType of the old contact to the new contactID for Blind
	 * Transfer case.
	 */
	public void updateExtTypeOfContact(int contactIDToPutValue,
			int contactIDToGetValue) {

		// If the source contact has no entry, the target is left unchanged. An IPCC or JAL source
		// marks the target call as monitored, and any existing target value is overwritten.
		if (contactToExtType.containsKey(contactIDToGetValue)) {
			int value = contactToExtType.get(contactIDToGetValue).intValue();
			if (value == CONTACT_ON_IPCC_EXTENSION
					|| value == CONTACT_ON_ANY_EXTENSION_AFTER_JAL) {
				// mark this new contact as monitored call
				updateMonitoringFlagForContact(contactIDToPutValue);
			}
			// add or replace existing value
			contactToExtType.put(contactIDToPutValue, value);
			rmLog.debug(XDEBUG, "Resource.updateExtTypeOfContact(): added/updated "
					+ value + " for contact " + contactIDToPutValue
					+ " and agent " + id);
		} else {
			rmLog.debug(XDEBUG, "Resource.updateExtTypeOfContact() contact "
					+ contactIDToGetValue + " was not found for agent " + id);
		}
	}

	public void putJALForContact(int contact) {
		// Only contacts already in the map are moved to CONTACT_ON_ANY_EXTENSION_AFTER_JAL;
		// unknown ids are ignored.
		if (contactToExtType.containsKey(contact)) {
			contactToExtType.put(contact, CONTACT_ON_ANY_EXTENSION_AFTER_JAL);
			updateMonitoringFlagForContact(contact);
			rmLog.debug(
					XDEBUG,
					"Resource.putJALForContact() updated JAL flag value for contact "
							+ contact + " for agent " + id);
		} else {
			rmLog.debug(XDEBUG, "Resource.putJALForContact() contact "
					+ contact + " was not found for agent " + id);
		}
	}

	private void updateMonitoringFlagForContact(int contactID) {
		Contact contact = ContactMgr.getRmCmContact(contactID);
		// A null lookup fails the instanceof test and falls into the else branch.
		if (contact instanceof CallContact) {
			rmLog.debug(DEBUG, "Resource.updateMonitoringFlagForContact() contactID ="
					+ contactID);
			((CallContact) contact).setMonitoredCallFlag(true);
		} else {
			rmLog.debug(DEBUG,
					"Resource.updateMonitoringFlagForContact() either contact"
							+ "is null or it is not instanceof CallContact. So ignoring. contactID ="
							+ contactID);
		}
	}

	/**
	 * Clear the list from the contact which was transferred between PRIMARY AND
	 * SECONDARY.
	 * 
	 * @param contactIDStr
	 */
	private void clearContactXferredBetweenSameAgentExtns(String contactIDStr) {

		Contact contact = ContactMgr.getRmCmContact(contactIDStr);
		if (contact != null) {
			if (contact instanceof CallContact) {
				// This is kept as an Integer so that List.remove below takes the remove(Object)
				// overload; an int would be taken as an index.
				Integer contactID = ((CallContact) contact).getICDContactID();
				if (xferredCallListbetweenMyExt.contains(contactID)) {
					xferredCallListbetweenMyExt.remove(contactID);
					rmLog.debug(DEBUG,
							"Resource.clearContactXferredBetweenSameAgentExtns()"
									+ " - Cleared contactID =" + contactID);
				}

			}
		}

	}

	/**
	 * Null and non-call contacts are ignored, and each contact id is held at most once.
	 */
	public void setContactXferredBetweenSameAgentExtns(Contact contact) {

		if (contact != null) {
			if (contact instanceof CallContact) {
				Integer contactID = ((CallContact) contact).getICDContactID();
				if (!xferredCallListbetweenMyExt.contains(contactID)) {
					xferredCallListbetweenMyExt.add(contactID);
					rmLog.debug(DEBUG,
							"Resource.setContactXferredBetweenSameAgentExtns()"
									+ " - Setting in List contactID ="
									+ contactID);
				}
			}
		}
	}

	public boolean getContactXferredBetweenSameAgentExtns(Contact contact) {

		if (contact != null) {
			if (contact instanceof CallContact) {
				Integer contactID = ((CallContact) contact).getICDContactID();
				if (xferredCallListbetweenMyExt.contains(contactID)) {
					rmLog.debug(DEBUG,
							"Resource.getContactXferredBetweenSameAgentExtns"
									+ " is returning TRUE" + " for ContactID"
									+ contactID);
					return true;
				}

			}
		}
		rmLog.debug(DEBUG,
				"Resource.getContactXferredBetweenSameAgentExtns" +" is returning FALSE");
		return false;

	}

	public void setAgentOutboundRNA(boolean isRNA) {

		this.agentOutboundRNA = isRNA;
	}

	public boolean isAgentOutboundRNA() {
		return agentOutboundRNA;
	}
	
	/**
	 * Returns null for contacts that are not call contacts.
	 */
	protected String getParentContactId(Contact contact) {
		String parentContactID = null;
		if (contact instanceof CallContact) {
			parentContactID = RmCmUtils.getParentContactId((CallContact) contact);
		}
		return parentContactID;
	}
}
