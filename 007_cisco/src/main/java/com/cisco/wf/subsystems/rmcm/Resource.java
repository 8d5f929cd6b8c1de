/*
 * Models one contact-center resource as a state machine that holds its state, reason code, ESD
 * memberships with order, the contacts it is working on, its associated contacts and a per-contact
 * extension-type table. allocateRsrc moves an AVAILABLE resource to RESERVED. It takes the
 * resource off the mesh lists, records the previous state and adds the contact before calling
 * setState. setState is the single place state changes. It posts a RsrcStateChangedEvent to the
 * subsystem queue and adjusts RsrcMgr's logged-in count. Because it casts this to Agent, any
 * subclass that changes state must be an Agent. The extension-type methods tag each contact as
 * primary (IPCC), secondary or after-join-and-leave, and primary and JAL tags also set the
 * contact's monitored flag.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.call.CallControlChannel;
import com.cisco.channel.Channel;
import com.cisco.contact.ContactInactiveException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.meshlist.MeshListAble;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrResponseMsg;
import com.cisco.wf.subsystems.events.RsrcStateChangedEvent;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.RsrcMgrMsg;
import com.cisco.wfapi.WFTracingLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class Resource extends MeshListAble implements LogLevels, LogRealTimeFailures, Mnemonics
{
	/**
	 * Pairs an ESD id with this resource's order in that ESD; instances are the values of
	 * esdsList, keyed by the same id.
	 */
	public class EsdOrderPair
	{
		private int id;
		private int order;
		public EsdOrderPair (int esdID, int esdOrder)
		{
			id=esdID;
			order=esdOrder;
		}
		public int getId() 		{	return id; }
		public int getOrder() 	{	return order; }
	}
					// Constants for device states used for CM Events
	public static final int DEVICE_UNKNOWN = 0;
	public static final int DEVICE_OFF = 1;
	public static final int DEVICE_TALKING = 2;
	public static final int DEVICE_IDLE = 3;
	public static final int DEVICE_RESTRICTED = 4;
	public static final int LINE_RESTRICTED = 5;
					// STATES
	public static final int LOGOFF_STATE						= 1;
	public static final int UNAVAILABLE_STATE					= 2;
	public static final int AVAILABLE_STATE						= 3;
	public static final int IN_SESSION_STATE					= 4;
	public static final int IN_SESSION_PENDING_UNAVAILABLE_STATE= 5;
	public static final int IN_SESSION_PENDING_LOGOFF_STATE		= 6;
	public static final int IN_SESSION_PENDING_WORK_STATE		= 7;
	public static final int WORK_STATE 							= 8;
	public static final int RESERVED_STATE 						= 9;

	protected String name;
	protected String firstName;
	protected String lastName;
	protected String id;
	protected int numericID;
	protected int rsrcGroupID;
	/**
	 * Keyed by Integer ESD id, so putting the same id again replaces the earlier pair rather than
	 * adding a second one.
	 */
	protected Map esdsList= Collections.synchronizedMap(new HashMap(8));
	/**
	 * Starts at LOGOFF_STATE; the setState overloads are the only methods here that change it.
	 */
	protected int state=LOGOFF_STATE;
	protected static WFTracingLog trace = null;
	/**
	 * Static loggers that start null; almost every method dereferences rmLog, so it must be
	 * assigned before any resource method runs.
	 */
	protected static Log rmLog = null;
					// This map keeps track of all contacts that the
					// resource is working on currently (i.e. between dapping
					// the agent and the agent wrapping a contact
	protected CallContactIDMap contacts = new CallContactIDMap(75);
					// At certain times, the agent/nailed connect must
					// keep track of its state before going IN_SESSION and
					// this variable provides for that.
	protected int prevState=0;
	/**
	 * allocateRsrc sets this together with prevState, and setState clears it when the resource
	 * leaves WORK_STATE with no contacts left.
	 */
	protected boolean prevStateSet=false;	// we need this because prevState will
											// also normally be set to zero

	protected int origPrevState=0;
	/**
	 * Overwritten on every setState call, so it always holds the reason of the latest transition.
	 */
	protected int reasonCode = NO_REASON_CODE;
	protected static int NO_REASON_CODE = 0;
	/**
	 * Passed to setState by allocateRsrc when the contact has no selected ESD, and carried into
	 * the state-change event.
	 */
	protected static int NO_ESD_ID = -1;
					// additional contacts associated with this resource
	private CallContactIDMap associatedContacts = new CallContactIDMap(2);

	/**
	 * The only capability isCapableOf actually reports; it stays false until setOutboundCapable is
	 * called.
	 */
	private boolean isOutboundCapable = false;

        //
	// Types of agents capabilities
	//
        public static final short OUTBOUND_CALL_CAPABILITY  = 1;
        /**
         * isCapableOf returns false for EMAIL_CAPABILITY and VIDEO_CAPABILITY regardless of any
         * setting.
         */
        public static final short EMAIL_CAPABILITY          = 2;
	public static final short VIDEO_CAPABILITY          = 3;

	//
	//map to have contactID vs extension Type
	//extension type is primary, secondary
	//phone line of contact is the same as phone line of agent
	public Hashtable<Integer,Integer> contactToExtType = new Hashtable(8);
	/**
	 * Returned by getContactExtType when contactToExtType has no entry for the id.
	 */
	public static final int CONTACT_EXTENSION_INFORMATION_NOT_FOUND = -1;
	/**
	 * Values 1 (IPCC) and 3 (JAL) also set the contact's monitored flag when stored by the update
	 * methods; value 2 (secondary) does not.
	 */
	public static final int CONTACT_ON_IPCC_EXTENSION =1 ;
	public static final int CONTACT_ON_SECONDARY_EXTENSION = 2;
	public static final int CONTACT_ON_ANY_EXTENSION_AFTER_JAL = 3; // update only for Join and Leave
	// This list will be maintained on the basis of contact and whether transfer
	// between agent extensions happened or not.
	// If it did then this contact should be added for monitoring later
	private List<Integer> xferredCallListbetweenMyExt = new ArrayList<Integer>(5);

	/**
	 * Records extra call contacts linked to this resource, keyed by ICD call contact id; a second
	 * add for the same id replaces the stored AssociatedContactInfo. addContact calls this for
	 * every contact it adds.
	 */
	public void addAssociatedContact(Contact contact)
	{
					// only Call objects are added
		if (contact != null && contact instanceof CallContact)
		{
			CallContact cc = (CallContact) contact;

			if(rmLog.isEnabled(DEBUG)) {
				StringBuffer traceStr = new StringBuffer("Agent ");
				traceStr.append(this.id).append(" .addAssociatedContact(Contact:").append(cc.getAllIdsStr());
				rmLog.debug(traceStr.toString());
			}
			associatedContacts.put(contact.getICDCallContactID(), new AssociatedContactInfo(cc));
		}
	}

	/**
	 * Removes by the string form of the id; it does not touch the contacts map or the
	 * extension-type table.
	 */
	public void removeAssociatedContact(String icdContactIDStr)
	{
		if(rmLog.isEnabled(DEBUG)) {
			StringBuffer traceStr = new StringBuffer("Agent ");
			traceStr.append(this.id).append(" .removeAssociatedContact(Contact:").append(icdContactIDStr);
			rmLog.debug(traceStr.toString());
		}
		associatedContacts.remove(icdContactIDStr);
	}

	public AssociatedContactInfo getAssociatedContact(String icdContactIDStr)
	{
		return ((AssociatedContactInfo) associatedContacts.get(icdContactIDStr));
	}

	public AssociatedContactInfo getAssociatedContact(int id)
	{
		return ((AssociatedContactInfo) associatedContacts.get(id));
	}

	/**
	 * Iterates the AssociatedContactInfo values held for this resource.
	 */
	public Iterator getAllAssociatedContacts()
	{
		return (associatedContacts.values().iterator());
	}

	/**
	 * Subclasses dispatch incoming resource-manager messages here and throw
	 * InvalidStateTransitionException when the message is not valid in the current state.
	 */
	public abstract void processMsg(RsrcMgrMsg msg) throws InvalidStateTransitionException;

	/**
	 * Package-private, so only classes in this package can subclass; fields keep their declared
	 * defaults.
	 */
	Resource()
	{
	}

	public String getName()
	{
		return name;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	/**
	 * The XDEBUG trace records both the new and the previous name.
	 */
	public void setName(String resourceName)
	{
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(this.id).append(" .setName(").append(resourceName).append(") from name ").append(this.name);
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		name=resourceName;
	}

	public String getID()
	{
		return id;
	}

	public void setID(String resourceID)
	{
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(this.id).append(" .setID(").append(resourceID).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		id=resourceID;
	}

	public int getNumericID()
	{
		return numericID;
	}

	public void setNumericID(int numericID)
	{
		this.numericID = numericID;
	}

	public int getRsrcGroupID()
	{
		return rsrcGroupID;
	}

	/**
	 * Adding an id that is already present replaces its order, just as modifyOrderInEsd does; for
	 * example addEsd(7,2) then addEsd(7,5) leaves getOrderInEsd(7) at 5.
	 */
	public void addEsd(int esdID, int order)
	{
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(this.id).append(" .addEsd(").append(esdID).append(", ").append(order).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		esdsList.put(new Integer(esdID), new EsdOrderPair(esdID,order));
	}

		//  Replaces the order stored for an ESD whose id is already in the list.
	public void modifyOrderInEsd(int esdID, int order)
	{
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(this.id).append(" .modifyOrderInEsd(").append(esdID).append(", ").append(order).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		// Uses the same put as addEsd, so an id that is not yet present is added rather than
		// rejected.
		esdsList.put(new Integer(esdID), new EsdOrderPair(esdID,order));
	}

	/**
	 * Only drops the id from this resource's own map; unlike removeAllCSQs it does not ask the ESD
	 * to remove this resource.
	 */
	public void removeEsd(int esdId)
	{
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(this.id).append(" .removeEsd(").append(esdId).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		esdsList.remove(new Integer(esdId));
	}

	/**
	 * Removes the membership from both sides. It tells each ESD that RsrcMgr still resolves to
	 * drop this resource's id, skipping ids it cannot resolve, then empties the local map.
	 */
	public void removeAllCSQs()
	{
		if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(this.id).append(" .removeAllCSQs");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		Iterator it = esdsList.values().iterator();
		EsdOrderPair pair=null;
		ESD esd = null;
		while(it.hasNext())
		{
			pair=(EsdOrderPair)it.next();
			esd = RsrcMgr.instance().getEsdObject(pair.getId());
			if (esd != null)
				esd.removeRsrc(this.id);
		}

		// Clearing after the loop rather than inside it keeps the values iterator valid while it
		// is walked.
		esdsList.clear();
	}

	/**
	 * Returns the stored order, or -1 when the resource is not in that ESD.
	 */
	public int getOrderInEsd(int esdID)
	{
		Object obj;
		obj = esdsList.get(new Integer(esdID));
		if(obj != null)
		{
			return ((EsdOrderPair)obj).order;
		}
		else
		{
			return -1;
		}
	}

	public Iterator getAllEsdOrderPairs()
	{
		return esdsList.values().iterator();
	}

	public String toString()
	{
		return "Resource Name:"+name+" ID:"+id;
	}

	public int getState()
	{
		return state;
	}

	public String getStateStr()
	{
		return convertStateToStr(state);
	}

	public int getReasonCode()
	{
	    return reasonCode;
	}

	/*  Method: allocateRsrc
		Description: 	Reserve an AVAILABLE Resource for the given contact
							(puts it in RESERVED_STATE)
	*/
	public void allocateRsrc(Contact ct) throws InvalidStateTransitionException, ContactInactiveException
	{
        if(rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(this.id).append(" .allocateRsrc(").append(ct.getICDContactID()).append(" [").append(ct.getICDContactIDStr()).append("])");
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// Only an AVAILABLE resource can be reserved. Any other state is logged and raises
		// InvalidStateTransitionException, and nothing is changed.
		if( state == AVAILABLE_STATE )
		{
			// If this is a voice contact, then we may throw a ContactInactiveException. Handle it.
			if (ct instanceof CallContact) {
				
				// For voice contacts, fetching the call-control channel works as a liveness check.
				// If the application contact has terminated, the ContactInactiveException is
				// logged and rethrown before any state is touched, so the resource stays
				// AVAILABLE.
				com.cisco.contact.Contact appContact = ct.getAppContact();
				Channel channel = null;
				try {
					channel = appContact.getChannel(CallControlChannel.class);
				} catch (ContactInactiveException e) {
					if(rmLog.isEnabled(DEBUG)) {
						StringBuffer traceStr = new StringBuffer("The contact: ");
						traceStr.append(ct.getICDContactIDStr()).append(" for which this resource: ").append(this).append(" was allocated has terminated.");
						rmLog.debug(traceStr.toString());
					}
					rmLog.log("CONTACT_INACTIVE_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(),e,appContact});
					throw e;
				}
			}			
			// Takes the resource out of every list in the resource mesh-list group before
			// reserving; makeRsrcAvailableToESDs is the method that puts it back into the ESDs'
			// available lists.
			this.removeRsrcFromAllArls();
			// Records AVAILABLE as the state before reservation; prevStateSet marks that prevState
			// holds a real value, since its default is also zero.
			prevState = AVAILABLE_STATE;
			prevStateSet = true;
			((CallContact)ct).setAllocatedResource(this);
			// The casts around this call require ct to be a CallContact. Contact class 0 is the
			// class getIAQContact looks for, so the reserved contact is later found as the IAQ
			// contact.
			addContact( ct, 0, false);
			// Stays -1 (NO_ESD_ID) when the contact has no selected ESD.
			int esdID = NO_ESD_ID;
			ESD esd = ((CallContact)ct).getSelectedEsd();
			if(esd!=null)
			{
				esdID = esd.getID();
			}
			// AVAILABLE and RESERVED differ, so this setState call always posts a state-change
			// event.
			setState(RESERVED_STATE, NO_REASON_CODE, esdID);
		}
		else
		{
			String err = "Cannot allocate rsrc because rsrc's state is " + getStateStr();
			rmLog.log("ERROR_ALLOCATING_RESOURCE" , new Object[] {RsrcMgr.getModuleInfo() ,
					"rsrc's state is " + getStateStr() });
			throw new InvalidStateTransitionException(err);
		}
	}

	/**
	 * Resolves each member id through RsrcMgr and leaves out ESDs whose type is 1. The result
	 * follows the map's iteration order, not the stored order values.
	 */
	public Vector getESDs()
	{
		Vector esdVector=new Vector();
		Iterator it=esdsList.values().iterator();
		while(it.hasNext())
		{
			EsdOrderPair pair=(EsdOrderPair)it.next();
			ESD esd=RsrcMgr.instance().getEsdObject(pair.getId());
			if (esd.getESDType() != 1) {
				esdVector.addElement(esd);
			}
		}
		return esdVector;
	}

	/**
	 * Unlike getESDs, this returns the ids of every ESD, including those of type 1, without
	 * resolving them.
	 */
	public Vector getESDIDs()
	{
		Vector esdIDVector=new Vector();
		Iterator it=esdsList.values().iterator();
		while(it.hasNext())
		{
			EsdOrderPair pair=(EsdOrderPair)it.next();
			esdIDVector.addElement(new Integer(pair.getId()));
		}
		return esdIDVector;
	}

	// Accessor for prevStateSet flag
	public boolean isPrevStateSet() {
		return prevStateSet;
	}

		// Accessor for prevState
	public int getPrevState() {
		return prevState;
	}

		// Mutator for prevState
	public void setPrevState(int prevState) {
		this.prevState = prevState;
	}

	public int getOrigPrevState() {
		return origPrevState;
	}

	public void setOrigPrevState(int origPrevState) {
		this.origPrevState = origPrevState;
	}

	/**
	 * Joins each ContactInfo's text followed by a space, so the result has a trailing space; with
	 * no contacts it is an empty string.
	 */
	public String getContactsStr()
	{
		String agentCtsStr = "";
		ContactInfo theInfo;
		Iterator agentCts = this.contacts.values().iterator();
		while (agentCts.hasNext())
		{
			theInfo = (ContactInfo) agentCts.next();
			agentCtsStr = agentCtsStr + theInfo.toString() + " ";
		}

		return agentCtsStr;
	}

	/**
	 * Registers a contact in four places: the contacts map, associatedContacts, the contact's own
	 * list of associated resources, and contactToExtType. contactType is the class that the IAQ
	 * lookups filter on.
	 */
	protected ContactInfo addContact(Contact ct, int contactType, boolean isConnected) {
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(this.id).append(" .addContact(").append(ct.getICDContactID()).append(" [").append(ct.getICDContactIDStr());
			traceStr.append("], ").append(RIMgr.getContactClass(contactType)).append(", ").append(isConnected);
			rmLog.debug(traceStr.toString());
		}

		ContactInfo contactInfo = new ContactInfo(ct.getICDCallContactID(), contactType, ct, null, isConnected);
		contacts.put(ct.getICDCallContactID(), contactInfo);
		addAssociatedContact(ct);
		ct.addAssociatedResource(this);

		// map the agent/contact id to the ICD contact id
		// on addition of the contact,always add the such info
		contactToExtType.put(ct.getICDContactID(),CONTACT_ON_IPCC_EXTENSION);

		return contactInfo;
	}

	/**
	 * Undoes part of addContact: it removes the contacts entry, the extension-type entry and the
	 * transfer-list entry, but leaves associatedContacts untouched.
	 */
	protected void removeContact(String icdContactIDStr) {
		StringBuffer traceStr = new StringBuffer("Resource ");
		traceStr.append(this.id).append(" .removeContact(").append(icdContactIDStr).append(")");
		if(rmLog.isEnabled(XDEBUG)) {
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		contacts.remove(icdContactIDStr);
		// remove the entry of contact from the extension type table.
		removeContactExtTypeMap(icdContactIDStr);
		clearContactXferredBetweenSameAgentExtns(icdContactIDStr);
	}

		// fetches the agent's IAQ call object
	public Contact getIAQContact()
	{
		ContactInfo ci = null;
		for(Iterator i = contacts.values().iterator(); i.hasNext(); ) {
			ci = (ContactInfo)i.next();
			if(ci.getContactClass() == 0) {
				return ci.getContactObj();
			}
		}
		return null;
	}

		// fetches the first of the agent's IAQ related contacts
	public Contact getIAQRelatedContact()
	{
		ContactInfo ci = null;
		for(Iterator i = contacts.values().iterator(); i.hasNext(); ) {
			ci = (ContactInfo)i.next();
			if(ci.getContactClass() == 0
				|| ci.getContactClass() == 5
				|| ci.getContactClass() == 3
			) {
				return ci.getContactObj();
			}
		}
		return null;
	}

	/**
	 * Uses the same class filter as getIAQRelatedContact but collects every match; it returns an
	 * empty list, not null, when none match.
	 */
	public LinkedList<Contact> getIAQRelatedContactList()
	{
		ContactInfo ci = null;
                LinkedList<Contact>list = new LinkedList<Contact>();
		for(Iterator i = contacts.values().iterator(); i.hasNext(); ) {
			ci = (ContactInfo)i.next();
			if(ci.getContactClass() == 0
				|| ci.getContactClass() == 5
				|| ci.getContactClass() == 3
			) {
				list.add(ci.getContactObj());
			}
		}
                return list;
	}

	/**
	 * Removes contacts whose ACMI call type is 17 or 18 through removeContact, so their
	 * extension-type and transfer entries go too. Every stored contact must be a CallContact for
	 * the cast.
	 */
	public void clearOutboundContacts( ) {

		Contact ct;
		for(Iterator i = contacts.values().iterator(); i.hasNext(); ) {
			ct = ((ContactInfo) i.next()).getContactObj();
                        if(((CallContact)ct).getACMICallType() == 17 ||
                           ((CallContact)ct).getACMICallType() == 18)
			{
				removeContact(ct.getICDContactIDStr());
			}
		}
	}

	/**
	 * The containsKey check returns null for an unknown id rather than dereferencing a missing
	 * ContactInfo.
	 */
	public Contact getContact(String id)
	{
		if(contacts.containsKey(id))
		{
			return ((ContactInfo)contacts.get(id)).getContactObj();
		}
		else
		{
			return null;
		}
	}

	public Contact getContact(int id)
	{
		   if(contacts.containsKey(new Integer(id)))
		   	return ((ContactInfo)contacts.get(id)).getContactObj();
		   else
		       return null;
	}

	public Iterator getContacts()
	{
		return contacts.values().iterator();
	}

	/**
	 * Returns the field itself, so changes the caller makes act on this resource's contacts.
	 */
	public CallContactIDMap getContactsObj()
	{
		return contacts;
	}

	public int getNumContacts()
	{
		return contacts.size();
	}

	public ContactInfo getContactInfo(String id)
	{
		if( contacts.containsKey(id) )
			return (ContactInfo) contacts.get(id);
		else
			return null;
	}

	public ContactInfo getContactInfo(int id)
	{
		if( contacts.containsKey( new Integer(id) ) )
			return (ContactInfo) contacts.get(id);
		else
			return null;
	}

	/**
	 * Any value outside 1 to 9 gives "UNKNOWN".
	 */
	static public String convertStateToStr(int aState)
	{
		switch (aState)
		{
			case LOGOFF_STATE					:	return "LOGOFF";
			case UNAVAILABLE_STATE				:	return "UNAVAILABLE";
			case AVAILABLE_STATE				:	return "AVAILABLE";
			case IN_SESSION_STATE				:	return "IN_SESSION";
			case IN_SESSION_PENDING_UNAVAILABLE_STATE:	return "IN_SESSION_PENDING_UNAVAILABLE";
			case IN_SESSION_PENDING_LOGOFF_STATE	:	return "IN_SESSION_PENDING_LOGOFF";
			case IN_SESSION_PENDING_WORK_STATE	:	return "IN_SESSION_PENDING_WORK";
			case WORK_STATE						:	return "WORK";
			case RESERVED_STATE					:	return "RESERVED";
		}
		return "UNKNOWN";
	}

	/**
	 * Adds this resource to the available list of each ESD it belongs to. Every id in esdsList
	 * must resolve through RsrcMgr, because the result is used without a check.
	 */
	protected void makeRsrcAvailableToESDs()
	{
		if(rmLog.isEnabled(XDEBUG)){
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(this.id).append(" .makeRsrcAvailableToESDs()");
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		Iterator it = esdsList.values().iterator();
		EsdOrderPair pair=null;
		ESD esd=null;
		while(it.hasNext())
		{
			pair=(EsdOrderPair)it.next();
			esd= RsrcMgr.instance().getEsdObject(pair.getId());
			esd.addAvailableRsrc(this);
		}
	}

	protected void removeRsrcFromAllArls()
	{
		if(rmLog.isEnabled(XDEBUG)){
			StringBuffer traceStr = new StringBuffer("Resource ");
			traceStr.append(this.id).append(" .removeRsrcFromAllArls()");
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		RsrcMgr.instance().getResourceMeshListGroup().removeFromAllLists(this);
	}

	/**
	 * Shorthand that sends no CTI confirmation message, no CSQ login or logout lists, and no
	 * forced flag.
	 */
	protected int setState(int newState, int reasonCode, int esdID)
	{
		return setState(newState, reasonCode, esdID, null);
	}

	protected int setState(int newState, int reasonCode, int esdID, CTIMgrResponseMsg confMsg)
	{
		return setState(newState, reasonCode, esdID, confMsg, null, null, false);
	}

	// Also pass in any rsrc group (CSQ) login/logout info in
	//   the RsrcStateChanged event for next level's processing, eventually to
	//   generate CSQ login/logout events for AD, if applicable:
	protected int setState(int newState, int reasonCode, int esdID, CTIMgrResponseMsg confMsg, Vector loginCSQs, Vector logoutCSQs, boolean forcedFlag)
	{
		// The old state is captured before state is overwritten, for the trace, the event decision
		// and the return value.
		String oldStateStr = getStateStr();
		int oldState = getState();
		state = newState;
		this.reasonCode = reasonCode;
		// Requires the resource to be an Agent; its iaqExtn is copied into the event.
		Agent agtRefToThis = (Agent)this;  // For the RsrcStChangedEvent

		if(rmLog.isEnabled(DEBUG)) {
			StringBuffer traceStr = new StringBuffer("Rsrc: ");
			traceStr.append(this.id).append(" New State:").append(getStateStr()).append(" Old State:").append(oldStateStr).append(" Reason code:").append(reasonCode);
			rmLog.debug (traceStr.toString());
		}

		// An event is posted on any real change, or when the resource stays UNAVAILABLE with a
		// non-zero reason below 32567. For example, UNAVAILABLE to UNAVAILABLE with reason 32
		// posts an event, while reason 0 or 32567 does not.
		boolean sendRsrcStateEvent = false;
		if(oldState != newState) {
			sendRsrcStateEvent = true;
		}
		else {
			// Send the event also when staying UNAVAILABLE with a reason
			// code other than the valid login code (32567).
			if(newState == UNAVAILABLE_STATE
				&& this.reasonCode != NO_REASON_CODE
				&& this.reasonCode < 32567
			)
				sendRsrcStateEvent = true;
		}

		if (sendRsrcStateEvent)
		{
			RsrcStateChangedEvent rsrcStChEv = new RsrcStateChangedEvent(this, reasonCode, esdID);
			rsrcStChEv.setExtn(agtRefToThis.iaqExtn);
			if (confMsg != null)
			{
				rsrcStChEv.setCTIConfMsg(confMsg);
			}
			if (loginCSQs != null)
			{
				rsrcStChEv.setLoginCSQs(loginCSQs);
			}
			if (logoutCSQs != null)
			{
				rsrcStChEv.setLogoutCSQs(logoutCSQs);
			}
			if (forcedFlag){
				rsrcStChEv.setForcedFlag(forcedFlag);
			}
                        // The counters move only when an event is posted. LOGOFF to UNAVAILABLE
                        // increments, and any change into LOGOFF decrements. LOGOFF to LOGOFF
                        // changes neither, and a direct LOGOFF to AVAILABLE does not increment.
                        SubsystemRmCm.getEventQueue().postEvent(rsrcStChEv);
			if( oldState==LOGOFF_STATE && newState==UNAVAILABLE_STATE ) {
				RsrcMgr.instance().incrementLoggedInRsrcs();
			}
			if( newState==LOGOFF_STATE ) {
				RsrcMgr.instance().decrementLoggedInRsrcs();;
			}

		}
		// prevStateSet is cleared only when leaving WORK_STATE with no contacts left; every other
		// transition keeps it.
		if ( (oldState != newState) && (contacts.size() == 0) && (oldState == WORK_STATE))
		{
			prevStateSet = false;
		}
		// Returns the state before this call so callers can act on the transition.
		return oldState;
	}

	// map resourceState to ADState
	public int convertStateToADState()
	{
		// The AD codes are not in the same order as the resource states: RESERVED maps to 11,
		// IN_SESSION_PENDING_LOGOFF to 12, and anything unrecognised to -1.
		int adState = -1;
		switch (this.state) {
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
			case WORK_STATE:
				adState = 5;
				break;
			case IN_SESSION_PENDING_WORK_STATE:
				adState = 6;
				break;
			case IN_SESSION_PENDING_UNAVAILABLE_STATE:
				adState = 7;
				break;
			case IN_SESSION_PENDING_LOGOFF_STATE:
				adState = 12;
				break;
			case RESERVED_STATE:
				adState = 11;
				break;
			default:
				adState = -1;
		}
		return adState;
	}


	public static String convertDeviceStateToStr(int deviceState)
	{
		switch (deviceState)
		{
			case DEVICE_UNKNOWN		:	return "DEVICE_UNKNOWN";
			case DEVICE_OFF			:	return "DEVICE_OFF";
			case DEVICE_TALKING		:	return "DEVICE_TALKING";
			case DEVICE_IDLE		:	return "DEVICE_IDLE";
			case DEVICE_RESTRICTED	:	return "DEVICE_RESTRICTED";
			case LINE_RESTRICTED	:	return "LINE_RESTRICTED";
		}
		// Any value outside 0 to 5 gives this fallback text.
		return "unknown device state";
	}

	public abstract void availableAgentOffered(Contact contactOffered);

	/**
	 * Every state except LOGOFF counts as logged in, including UNAVAILABLE and RESERVED; a null
	 * resource gives false.
	 */
	public static boolean isLoggedIn(Resource resource) {
		if(resource == null) {
			return false;
		}
		int state = resource.getState();
		if(state != Resource.LOGOFF_STATE) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * A null id, or a lookup that returns null, gives false through the Resource overload.
	 */
	public static boolean isLoggedIn(String rsrcID) {
		if(rsrcID == null) {
			return false;
		}

		Resource resource = RsrcMgr.instance().getResource(rsrcID);
		return(isLoggedIn(resource));
	}

        /**
         * Only OUTBOUND_CALL_CAPABILITY is checked; every other code returns false.
         */
        public boolean isCapableOf(short capableOf) {
                switch(capableOf) {
		case OUTBOUND_CALL_CAPABILITY: return isOutboundCapable;
		default: return false;
		}
        }

        public void setOutboundCapable(boolean outboundCapable) {
                this.isOutboundCapable = outboundCapable;
        }

	//
	// Populates the contactToExtType map for the given contact from the
	// calling and called devices of the call.
	//
	public void updateContactExtTypeMap(int contactID, CallEventData callObjData)
	{
		// With no call data the method only logs, and the table is left unchanged.
		if(callObjData!=null)
		{

			rmLog.debug(XDEBUG, "Resource.updateContactExtTypeMap() agent id [" + this.getID() + "] calling number [" +
					callObjData.getCallingDevice() + "] called [" + callObjData.getCalledDevice() + "] ANI [" +
					callObjData.getANI() + "] DNIS [" + callObjData.getDNIS() + "] current calling [" +
					callObjData.getCurrentCalledDevice()+"]");
			String callingResource = null;
			String calledResource = null;
			//if applicable, get the name of resources calling and called
			if (callObjData.getCallingDevice() != null && callObjData.getCallingDevice().equals("System"))
			{
				//Called explicitly by Preview Outbound. It has to exist on IPCC extension

				rmLog.debug(XDEBUG, "Resource.updateContactExtTypeMap() Put key = " + contactID +" and value ="+CONTACT_ON_IPCC_EXTENSION+" for fake Preview OB call" +
                                          " generated by system for agent "+this.getID());
				// A calling device of "System" short-circuits all device lookups: the contact is
				// tagged IPCC and marked monitored.
				contactToExtType.put(contactID, CONTACT_ON_IPCC_EXTENSION);
				updateMonitoringFlagForContact(contactID);
				// there is no changed to calling, so return from here itself.
				return;
			}

			// Both device numbers are resolved to resource ids through RIMgr; a side with a null
			// device stays null and matches no branch below.
			if (callObjData.getCallingDevice() != null)
			{
				callingResource = RIMgr.instance().getResID(callObjData.getCallingDevice());
			}
			if (callObjData.getCalledDevice() != null)
			{
				calledResource = RIMgr.instance().getResID(callObjData.getCalledDevice());
			}

                        // When both ends belong to this agent, the call is tagged only if the
                        // called number is a line on the calling device. Primary status on either
                        // end gives IPCC plus monitoring; otherwise it is tagged secondary. If the
                        // called number is not on that device, the entry is left unchanged.
                        if( (callingResource!=null && calledResource!=null) &&
                            callingResource.equalsIgnoreCase(this.getID()) &&
                            calledResource.equalsIgnoreCase(this.getID())) {
                                /* the calling and called number of the call both belong to this agent */
                                List<String>allLinesonCallingDevice =
                                        RIMgr.instance().getAllExtnsOnDevice(callObjData.getCallingDevice());

                                if(allLinesonCallingDevice!=null && allLinesonCallingDevice.contains(callObjData.getCalledDevice())) {
                                        if(RIMgr.instance().isPrimaryExtn(callObjData.getCallingDevice()) ||
								RIMgr.instance().isPrimaryExtn(callObjData.getCalledDevice()) ) {
								// if any of the device(either called or calling, prefering former) is primary extension
								// tag it as coming on ipcc extension.
								contactToExtType.put(contactID, CONTACT_ON_IPCC_EXTENSION);
								updateMonitoringFlagForContact(contactID);
                                                } else {
                                                        contactToExtType.put(contactID,
                                                                       CONTACT_ON_SECONDARY_EXTENSION);
                                                }
                                }
                        } else if (callingResource != null && callingResource.equalsIgnoreCase(this.getID())) {
                                /*
                                 * for Calling and Called being separate devices,
                                 * check if this is present on one of secondary extensions of this Agent
                                 * or on RNA primary extension
                                 */
                                if(RIMgr.instance().isSecondaryExtn(callObjData.getCallingDevice())) {
                                        // Only the calling end is this agent's: a secondary
                                        // calling extension gives secondary (2), and any other
                                        // gives IPCC (1) with monitoring.
                                        rmLog.debug(XDEBUG,"Resource.updateContactExtTypeMap() Put key = "
                                                      + contactID+" and value ="+CONTACT_ON_SECONDARY_EXTENSION+
                                                      " as the call is initiated from secondary extn of agent "+this.getID());

                                        //OB call may have secondary extension for calling number
                                        contactToExtType.put(contactID, CONTACT_ON_SECONDARY_EXTENSION);

                                }else { // call is coming from primary extension
                                        rmLog.debug(XDEBUG,"Resource.updateContactExtTypeMap() Put key = " + contactID +
                                                      " and value ="+CONTACT_ON_IPCC_EXTENSION+" as the call is initiated from primary extn of agent "+this.getID());
                                        contactToExtType.put(contactID, CONTACT_ON_IPCC_EXTENSION);
					updateMonitoringFlagForContact(contactID);
                                }

                        } else if (calledResource != null && calledResource.equalsIgnoreCase(this.getID()) ) {
                                /*
                                 * check if this is present on on one of secondary extensions of this Agent
                                 * or on RNA primary extension
                                 */
                                if(RIMgr.instance().isSecondaryExtn(callObjData.getCalledDevice())) {
                                        // Only the called end is this agent's: the same
                                        // secondary-or-IPCC choice is made on the called device.
                                        rmLog.debug(XDEBUG,"Resource.updateContactExtTypeMap() Put key = " +
                                                      contactID+" and value ="+CONTACT_ON_SECONDARY_EXTENSION+
                                                      " as the call is received on secondary extn of agent "+this.getID());
                                        contactToExtType.put(contactID, CONTACT_ON_SECONDARY_EXTENSION);
                                }else { // call is coming on primary extension
                                        rmLog.debug(XDEBUG,"Resource.updateContactExtTypeMap() Put key = " +
                                                      contactID+" and value ="+CONTACT_ON_IPCC_EXTENSION+
                                                      " as the call is received on primary extn of agent "+this.getID());
                                        contactToExtType.put(contactID, CONTACT_ON_IPCC_EXTENSION);
					updateMonitoringFlagForContact(contactID);
				}
                        } else {
                                // none of the caller and called belongs to this agent
                        	rmLog.debug("Resource.updateContactExtTypeMap() Not Updating key value pair " +
                        			"as agent extn do not exist in calling or called number of agent "+this.getID()
                        			+" for contact"+contactID);

				// When neither end is this agent's, any existing entry is kept and only logged,
				// along with the connected parties.
				if(contactToExtType.containsKey(contactID)) {
					rmLog.debug(XDEBUG,"Resource.updateContactExtTypeMap() ExtType of Contact id "+contactID+
						" exists in table. Value is "+this.getContactExtType(contactID));
				}

                                // The connected-party numbers are joined without separators and
                                // used only in the trace text.
                                String temp="";
                                if(callObjData.getConnectedPartyDeviceArray()!=null) {
                                        String[] connectedParties = callObjData.getConnectedPartyDeviceArray();
                                        for(int i=0;i<connectedParties.length;i++) {
                                                temp+=connectedParties[i];
                                        }
                                        rmLog.debug(XDEBUG,"agent.updateContactExtTypeMap() connected parties ["+temp+"]");
                                }
                        }
		}
		else
		rmLog.debug("Resource.updateContactExtTypeMap()the context map is null");
	}

	/**
	 * Resolves the string id through ContactMgr; if the contact is no longer known, nothing is
	 * removed even if an entry exists. For a call tagged IPCC or JAL it first sets
	 * CallEventsSentToCTIClients to true, and a secondary tag leaves that flag alone.
	 */
	public void removeContactExtTypeMap(String contactIDStr){
		Contact ct=ContactMgr.getRmCmContact(contactIDStr);
		if(ct!=null)
		{
			int contactID = ct.getICDContactID();
			if(contactToExtType.containsKey(contactID))
			{
				if (ct instanceof CallContact) {
					int extType = getContactExtType(ct.getICDContactID());
					if(extType == CONTACT_ON_ANY_EXTENSION_AFTER_JAL ||
							extType == CONTACT_ON_IPCC_EXTENSION ) {
						rmLog.debug(XDEBUG, "Resource.removeContactExtTypeMap(): setting setCallEventsSentToCTIClients flag true for contact");
						((CallContact)ct).setCallEventsSentToCTIClients(true);
					} else {
						rmLog.debug(XDEBUG,"Resource.removeContactExtTypeMap(): contact is not on primary or jal is done. Not setting anything ");
					}
				}
				rmLog.debug(XDEBUG,"Resource.removeContactExtTypeMap() removing key for contact"+contactID);
					contactToExtType.remove(new Integer(contactID));
				}
				else
					rmLog.debug(XDEBUG,"Resource.removeContactExtTypeMap() key not found for removal for contact"+contactID);
			} else
				rmLog.debug(XDEBUG,"Resource.removeContactExtTypeMap() contact not found "+contactIDStr);
	}

	/**
	 * Unlike the String variant, this removes the entry even when ContactMgr no longer knows the
	 * contact; only the flag update depends on the lookup.
	 */
	public void removeContactIDExtTypeMap(int contactID){
		if(contactToExtType.containsKey(contactID)) {
			Contact ct=ContactMgr.getRmCmContact(contactID);
			if(ct!=null)
			{
				if (ct instanceof CallContact) {
					int extType = getContactExtType(ct.getICDContactID());
					if(extType == CONTACT_ON_ANY_EXTENSION_AFTER_JAL ||
							extType == CONTACT_ON_IPCC_EXTENSION ) {
						rmLog.debug(XDEBUG,"Resource.removeContactExtTypeMap(): setting setCallEventsSentToCTIClients flag true for contact");
						((CallContact)ct).setCallEventsSentToCTIClients(true);
					} else {
						rmLog.debug(XDEBUG,"Resource.removeContactExtTypeMap(): contact is not on primary or jal is done. Not setting anything ");
					}
				}
			}
			rmLog.debug(XDEBUG,"Resource.removeContactIDExtTypeMap() removing key for contact"+contactID);
			contactToExtType.remove(new Integer(contactID));
		}
		else
			rmLog.debug(XDEBUG,"Resource.removeContactIDExtTypeMap() key not found for removal for contact"+contactID);
	}

	/**
	 * Returns the stored tag (1, 2 or 3), or -1 when the contact has no entry.
	 */
	public int getContactExtType(int contactID)
	{
		if(contactToExtType.containsKey(contactID)) {
			int retValue = contactToExtType.get(contactID);
			rmLog.debug(XDEBUG,"Resource.getContactExtType() returning value "+retValue+" for contact "+contactID+" and agent "+this.id);
			return retValue;
		} else {
			rmLog.debug(XDEBUG,"Resource.getContactExtType() returning value " +
                                              " CONTACT_EXTENSION_INFORMATION_NOT_FOUND for contact "+contactID+" and agent "+this.id);
			return CONTACT_EXTENSION_INFORMATION_NOT_FOUND;
		}
	}

	// if contactIDToGetValue exists, copy its value to contactIDToPutValue
	// (creating or updating that entry)
	public void updateExtTypeOfContact(int contactIDToPutValue,
                                           int contactIDToGetValue)
	{
		// Copies the source contact's tag onto the target, creating or replacing its entry. For
		// example, if contact 10 holds 1, updateExtTypeOfContact(20, 10) stores 1 for 20 and marks
		// 20 monitored. A missing source changes nothing.
		if(contactToExtType.containsKey(contactIDToGetValue)) {
			int value = contactToExtType.get(contactIDToGetValue);
			if( value == CONTACT_ON_IPCC_EXTENSION ||
							value == CONTACT_ON_ANY_EXTENSION_AFTER_JAL ) {
				updateMonitoringFlagForContact(contactIDToPutValue);
			}
			contactToExtType.put(contactIDToPutValue, value);
			rmLog.debug(XDEBUG, "Resource.updateExtTypeOfContact(): added/updated "+value+
							" for contact "+contactIDToPutValue+" and agent "+this.id);
		} else {
			rmLog.debug(XDEBUG,"Resource.updateExtTypeOfContact() contact "+ contactIDToGetValue +
				" was not found for agent " + this.id);
		}
	}

	public void putJALForContact(int contact)
	{
		// Only contacts that already have an entry are retagged as JAL (3) and marked monitored;
		// unknown ids are just logged.
		if(contactToExtType.containsKey(contact)) {
			contactToExtType.put(contact,CONTACT_ON_ANY_EXTENSION_AFTER_JAL);
			updateMonitoringFlagForContact(contact);
			rmLog.debug(XDEBUG,"Resource.putJALForContact() updated JAL flag value for contact "+contact+" for agent "+this.id);
		} else {
			rmLog.debug(XDEBUG,"Resource.putJALForContact() contact " + contact + " was not found for agent " + this.id);
		}
	}

	/**
	 * Sets the monitored flag on the contact ContactMgr holds for this id. instanceof is false for
	 * null, so an unknown id is logged and ignored, and nothing here ever sets the flag back to
	 * false.
	 */
	private void updateMonitoringFlagForContact(int contactID)
	{
		Contact contact = ContactMgr.getRmCmContact(contactID);
		if (contact instanceof CallContact)
		{
			rmLog.debug(DEBUG, "Resource.updateMonitoringFlagForContact() contactID =" + contactID);
			((CallContact)contact).setMonitoredCallFlag(true);
		}
		else
		{
			rmLog.debug(DEBUG, "Resource.updateMonitoringFlagForContact() either contact" +
					"is null or it is not instanceof CallContact. So ignoring. contactID =" + contactID);
		}
	}

	private void clearContactXferredBetweenSameAgentExtns(String contactIDStr) {
		// The entry is cleared only while ContactMgr still resolves the id to a CallContact.
		Contact contact = ContactMgr.getRmCmContact(contactIDStr);
		if (contact != null && contact instanceof CallContact)
		{
			Integer contactID = ((CallContact)contact).getICDContactID();
			if (xferredCallListbetweenMyExt.contains(contactID))
			{
				// contactID is an Integer, so List.remove(Object) removes that value rather than
				// the element at that index.
				xferredCallListbetweenMyExt.remove(contactID);
				rmLog.debug(DEBUG, "Resource.clearContactXferredBetweenSameAgentExtns() - Cleared contactID =" + contactID);
			}
		}
	}

	public void setContactXferredBetweenSameAgentExtns(Contact contact) {
		if (contact != null && contact instanceof CallContact) {
			Integer contactID = ((CallContact)contact).getICDContactID();
			// The contains check keeps each contact id in the list at most once.
			if (!xferredCallListbetweenMyExt.contains(contactID)){
				xferredCallListbetweenMyExt.add(contactID);
				rmLog.debug(DEBUG, "Resource.setContactXferredBetweenSameAgentExtns() - Setting in List contactID =" + contactID);
			}
		}
	}

	/**
	 * Returns false for null, for non-call contacts and for calls not recorded by
	 * setContactXferredBetweenSameAgentExtns.
	 */
	public boolean getContactXferredBetweenSameAgentExtns(Contact contact) {
		if (contact != null && contact instanceof CallContact)
		{
			Integer contactID = ((CallContact)contact).getICDContactID();
			if (xferredCallListbetweenMyExt.contains(contactID))
			{
				rmLog.debug(DEBUG, "Resource.getContactXferredBetweenSameAgentExtns is returning TRUE for ContactID" + contactID);
				return true;
			}
		}

		rmLog.debug(DEBUG, "Resource.getContactXferredBetweenSameAgentExtns is returning FALSE");
		return false;
	}
}
