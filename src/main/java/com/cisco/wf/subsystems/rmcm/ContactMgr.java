package com.cisco.wf.subsystems.rmcm;

import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.call.CallDataInfo;
import com.cisco.call.CallListener;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.DuplicateChannelException;
import com.cisco.channel.MissingChannelException;
import com.cisco.cluster.Cluster;
import com.cisco.cluster.License;
import com.cisco.contact.ContactControlChannel;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.ContactInitializer;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallContact;
import com.cisco.crs.sip.SIPCallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.script.ScriptException;
import com.cisco.script.SystemScript;
import com.cisco.session.IllegalSessionStateException;
import com.cisco.session.Session;
import com.cisco.util.meshlist.MeshListAble;
import com.cisco.util.meshlist.MeshListRef;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICallTransferredEventMsg;
import com.cisco.wf.subsystems.events.sip.OutboundSIPContact;
import com.cisco.wf.subsystems.rmcm.jtapi.ICDJtapiCallControlChannel;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactRejectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactSessionChangedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactTransferredEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactTransformedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.ContactImplIdChangedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ContactMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ContactRejectedEventMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OfferRsrcReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RmCmMsgResponse;
import com.cisco.wf.subsystems.rmcm.msgs.SessionIDChangedMsg;
import com.cisco.wfapi.WFContextDefinition;
import com.cisco.wfapi.WFSubsystemContainer;
import com.cisco.wfapi.WFTracingLog;
import com.cisco.wfapi.WFWorkflow;
import com.cisco.wfapi.subsystem.WFInvoker;
import com.cisco.wfapi.subsystem.WFSubsystemException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class ContactMgr extends IAQPrivateVariables implements ContactEventMsgHandler, LogLevels, 
																LogRealTimeFailures, Mnemonics, DataStructureMonitor
{
	public static final int CONTACT_QUEUING_CRITERIA_FIFO = 1;
	private static String SUB_FACILITY_NAME = "SS_CM";

	public static final int TRANSFORMED_SCENARIO_ONE = 1;
	public static final int TRANSFORMED_SCENARIO_TWO = 2;
	public static final int TRANSFORMED_SCENARIO_THREE = 3;
	public static final int TRANSFORMED_SCENARIO_FOUR = 4;
	public static final int TRANSFORMED_SCENARIO_FIVE = 5;
	

	private static ContactMgr instance = null;
	static WFTracingLog trace = null;
 	static Log cmLog = null;
	
	private static MsgQ cmMsgQ = null;
	private static com.cisco.executor.Thread msgProcessingThread = null;
	private static WFWorkflow cmWf = null;
	private static WFInvoker invoker = null;
	
	protected int contactPrivIndex = -1;
	protected int esdIDPrivIndex = -1;
	
	// This maps the Contact [icdContactID as a String] with its associated Resource
	private static CallContactIDMap ContactToResourceTable = new CallContactIDMap(10);

	// This maps the contactId with its corresponding Contact object
	private static CallContactIDMap MappingIdToContactTable = new CallContactIDMap(10);

	private static ArrayList contactsClearedList = new ArrayList();
	
	/**
	* Constructor PRIVATE 
	*/
	private ContactMgr() 
	{
		// The constructor also sets the static trace and cmLog. Every static method here logs
		// through cmLog, so instance() must have run before any of them is called, or they throw
		// NullPointerException.
		if( instance == null )
		{
			instance = this;
		}

		WFSubsystemContainer subsysContainer = SubsystemRmCm.instance().getContainer();
		trace = subsysContainer.addTracingService(SUB_FACILITY_NAME);
		cmLog = Log.getLog(SUB_FACILITY_NAME);

		
	}
	
	/**
	* instance - Get the single ContactMgr, creating it on first use.
	*/
	public static ContactMgr instance()
	{
		if( instance == null )
		{
			instance = new ContactMgr();
		}
		
		return instance;
	} // instance()
	

	  
    /**
      * Implementation of DataStructureMonitor
     */
	public void checkData(PrintWriter writer) 
	{
		// Valid only between init() and destroy(); cmMsgQ is null outside that window.
		writer.println( "Last size of ContactMgr.cmMsgQ: " + cmMsgQ.getLastSize() );
		writer.println( "Max size of ContactMgr.cmMsgQ: " + cmMsgQ.getMaxSize() );
		writer.println( "Size of ContactMgr.ContactToResourceTable: " + ContactToResourceTable.size() );
		writer.println( "Size of ContactMgr.MappingIdToContactTable: " + MappingIdToContactTable.size() );
	} // checkData(PrintWriter)
    
  
	/**
	* getResourceFromContact - Get the object Resource that is assigned to this Contact,
	*							if any.
	* 
	* @param implIDStr		- Contact ID String of the call.
	*
	*  @return Object	- If available, the Resource object that is assigned to this
	*					  Contact.
	*/
	public static Object getResourceFromContact(String implIDStr)
	{
		if (cmLog.isEnabled(XDEBUG))
		{
			StringBuffer traceStr = new StringBuffer("ContactMgr.getResourceFromContact(");
			traceStr.append(implIDStr + ") returns ").append(ContactToResourceTable.get(implIDStr));
			cmLog.debug(XDEBUG, traceStr.toString());
		}
		return (ContactToResourceTable.get(implIDStr));
	}  // getResourceFromContact(String)


	/**
	* getResourceFromContact - Get the object Resource that is assigned to this Contact,
	*							if any.
	* 
	* @param	implID		- Contact ID (int) of the call.
	*
	*  @return Object	- If available, the Resource object that is assigned to this
	*					  Contact.
	*/
	public static Object getResourceFromContact(int implID)
	{
		if (cmLog.isEnabled(XDEBUG))
		{
			StringBuffer traceStr = new StringBuffer("ContactMgr.getResourceFromContact(");
			traceStr.append(implID + ") returns ").append(ContactToResourceTable.get(implID));
			cmLog.debug(XDEBUG, traceStr.toString());
		}
		return (ContactToResourceTable.get(implID));
	}  // getResourceFromContact(int)



	/**
	 * addResourceToContact - Assign the Resource (Agent phone extention or Route Resource)
	 * 						  to the CallContact.
	 * 
	 * @param	implID		- the Contact ID of the call.
	 * @param	rsrc		- the Resource assigned to the Contact
	 *
	 */
	public static void addResourceToContact(CallContactID implID, Object rsrc)
	{
		if (cmLog.isEnabled(DEBUG))
		{
			StringBuffer traceStr = new StringBuffer("ContactMgr.addResourceToContact(");
			traceStr.append(implID).append(", ").append(rsrc).append(")");
			cmLog.debug(traceStr.toString());
		}
		ContactToResourceTable.put(implID, rsrc);
	}  // addResourceToContact(CallContactID, Object)


	/**
	 * removeContactResourceTuple - Remove the mapping of Resource with this Contact.
	 * 
	 * @param	implID		- the Contact ID (String) of the call.
	 *
	 */
	public static void removeContactResourceTuple(String implID)
	{
		if (cmLog.isEnabled(DEBUG))
		{
			StringBuffer traceStr = new StringBuffer("ContactMgr.removeContactResourceTuple(");
			traceStr.append(implID).append(") ");
			traceStr.append("removing resource ").append(ContactToResourceTable.get(implID));
			cmLog.debug(traceStr.toString());
		}
		// Drops the resource mapping only; the contact mapping stays.
		ContactToResourceTable.remove(implID);
	}  // removeContactResourceTuple(String)


	/**
	* cleanupContact
	*
	* Posts a disconnect event for the contact and removes it from the RM data
	* structures. If no contact is mapped to the ID, the contact queues of all
	* ESDs are searched for it.
	*
	* @param	implID		- the contact ID [as a String] to be cleaned up.
	* @param	disconEvt	- True if a mapped contact is to be dequeued as well.
	*/
	public static void cleanupContact(String implID, boolean disconEvt)
	{
		// A mapped CallContact always gets a disconnect event. It is dequeued only when disconEvt
		// is true, and its ID mapping is left in place. An unmapped ID is searched for in every
		// ESD queue and always dequeued when found, whatever disconEvt says. A mapped contact that
		// is not a CallContact is left untouched.
		Contact rmcmContact = null;
		Vector connAgents = null;
		if (cmLog.isEnabled(DEBUG))
		{
			StringBuffer traceStr = new StringBuffer("ContactMgr.cleanupContact(");
			traceStr.append(implID).append(") ");
			traceStr.append("cleaning up contact ");
			cmLog.debug(traceStr.toString());
		}
		// get the ICD contact object
		rmcmContact = ContactMgr.getRmCmContact(implID);
		if(rmcmContact instanceof CallContact) {
			CallContact callContact = (CallContact)rmcmContact;
			// For agent contacts, remove the contacts from the agents.
			connAgents = callContact.getConnectedAgents();
			// Unlike the queue search below, this path posts the disconnect without checking
			// getPostedDisconnected(). Connected agents are read before the event is posted and
			// before any dequeue.
			ContactEventsGenerator.postContactDisconnectedEvent(callContact,callContact.getContactType(),3, null, new Date(), connAgents, null);
			if(disconEvt) {
				callContact.dequeueAll(4);
			} 
			
			ContactEndpointAssoc.remove(implID);
			
		} else if(rmcmContact == null) {
			try{
				if (cmLog.isEnabled(DEBUG)) {
					StringBuffer traceStr = new StringBuffer("ContactMgr.cleanupContact(");
					traceStr.append(implID).append(") ");
					traceStr.append("cleaning up contact from all ESD's if present ");
					cmLog.debug(traceStr.toString());
				}
				
				/*
				 * Verify that given contact is not in an awaiting contact queue.
				 */	
				for(Iterator it = RsrcMgr.instance().getEsds().iterator(); it.hasNext();) {
					
					ESD esd = (ESD)it.next();
					//Check the contact queues for all esds to search for this contact.
					MeshListRef[] ct_queues = esd.getContactQueues();
					// The ESD's queue array is the lock while its queues are copied and walked.
					// dequeueAll also runs under it.
					synchronized(ct_queues) {
						for(int cti =0;cti < ct_queues.length;cti++) {
							//Get the mesh list array from the MeshList reference.
							MeshListAble[] ct_contacts = RsrcMgr.instance().getContactMeshListGroup().dumpSubMeshList2Array(ct_queues[cti]);
							for(int cj=0; cj < ct_contacts.length;cj++ ) {
								// Every queued entry must be a CallContact. Any exception here
								// lands in the catch below and ends the search for all remaining
								// ESDs.
								CallContact ctact = (CallContact) ct_contacts[cj];
								if(implID.equals(ctact.getICDContactIDStr())) {
									if (cmLog.isEnabled(DEBUG)){
										StringBuffer traceStr = new StringBuffer("ContactMgr.cleanupContact(");
										traceStr.append(implID).append(") ");
										traceStr.append("is found in priority queue ");
										cmLog.debug(traceStr.toString());
									}
									// A contact whose disconnect was already posted is only
									// dequeued, so the event is not posted twice.
									if(ctact.getPostedDisconnected()) {
										ctact.dequeueAll(4);
									} else {
										connAgents = ctact.getConnectedAgents();
										ContactEventsGenerator.postContactDisconnectedEvent(ctact, ctact.getContactType(),3, null, new Date(), connAgents, null);
										ctact.dequeueAll(4);
									}
									//Remove the contact's endpoint association
									ContactEndpointAssoc.remove(implID);
									// Only the first match across all ESDs is handled before
									// returning.
									return;
								} // end if implId
							} // end for contact array
						 } // end for contact meshlist array
					} // end synchronized

				} //end for iterator
			} catch(Exception e) {
				// Failures are only traced at debug level and are not passed to the caller.
				cmLog.debug("Cleanup detected exception while cleaning null rmcmcontact. The stack trace is :", e);
			}
		} 

	}  // cleanupContact(String)


	/**
	 * If no contact is mapped to the given ID, searches the contact queues of the
	 * given ESD for it and, if found, dequeues it (posting a disconnect event first
	 * if none was posted yet).
	 *
	 * @param	implID		- the contact ID [as a String] to be cleaned up.
	 * @param	esdid		- esd id of the csq in which the contact is queued & will be cleaned.
	 */
	public static void cleanupContactFromEsd(String implID, int esdid)
	{
		// Does nothing while the ID is still mapped. Otherwise it behaves like the queue search in
		// cleanupContact, but for one ESD only. An unknown esdid leads to an exception that the
		// catch below absorbs.
		if (cmLog.isEnabled(DEBUG)){
			StringBuffer traceStr = new StringBuffer("ContactMgr.cleanupContactFromEsd(");
			traceStr.append(implID).append(") ");
			traceStr.append("cleaning up contact if present in ESD:").append(esdid);
			cmLog.debug(traceStr.toString());
		}
		
		// get the ICD contact object
		if(getRmCmContact(implID) == null) {
			Vector connAgents = null;
			try{
				
					if (cmLog.isEnabled(DEBUG)) {
						StringBuffer traceStr = new StringBuffer("ContactMgr.cleanupContactFromEsd(");
						traceStr.append(implID).append(") ");
						traceStr.append("if present in ESD. RmCmContact=null");
						cmLog.debug(traceStr.toString());
					}
					//Get the ESD object ref to use. 
					ESD esd = RsrcMgr.instance().getEsdObject(esdid);
					
					//Check the contact queues for that esd to search for this contact.
					MeshListRef[] ct_queues = esd.getContactQueues();
					synchronized(ct_queues) {
						for(int cti =0;cti < ct_queues.length;cti++) {
							//Get the mesh list array from the MeshList reference.
							MeshListAble[] ct_contacts = RsrcMgr.instance().getContactMeshListGroup().dumpSubMeshList2Array(ct_queues[cti]);
							for(int cj=0; cj < ct_contacts.length;cj++ ) {
								CallContact ctact = (CallContact) ct_contacts[cj];
								if(implID.equals(ctact.getICDContactIDStr())) {
									if (cmLog.isEnabled(DEBUG)){
										StringBuffer traceStr = new StringBuffer("ContactMgr.cleanupContactFromEsd(");
										traceStr.append(implID).append(") ");
										traceStr.append("is found in priority queue. ESD: ").append(esdid);
										cmLog.debug(traceStr.toString());
									}
									if(ctact.getPostedDisconnected()){
										if (cmLog.isEnabled(DEBUG)){
											StringBuffer traceStr = new StringBuffer("ContactMgr.cleanupContactFromEsd(");
											traceStr.append(implID).append(") ");
											traceStr.append("getPostedDisconnected is true so dequeuing contact. ESD: ").append(esdid);
											cmLog.debug(traceStr.toString());
										}									
										ctact.dequeueAll(4);
									} else {
										if (cmLog.isEnabled(DEBUG)){
											StringBuffer traceStr = new StringBuffer("ContactMgr.cleanupContactFromEsd(");
											traceStr.append(implID).append(") ");
											traceStr.append("getPostedDisconnected is false so disconnecting and dequeuing contact. ESD: ").append(esdid);
											cmLog.debug(traceStr.toString());
										}										
										connAgents = ctact.getConnectedAgents();
										ContactEventsGenerator.postContactDisconnectedEvent(ctact,ctact.getContactType(),3, null, new Date(), connAgents, null);
										ctact.dequeueAll(4);
									}
									ContactEndpointAssoc.remove(implID);
									return;
								} // end if implId
							} // end for contact array
				
						} // end for contact meshlist array
					} // end synchronized
			} catch(Exception e) {
				cmLog.debug("Cleanup detected exception while cleaning null rmcmcontact. The stack trace is :", e);
			}
		}
	}  // cleanupContactFromEsd(String)


	/**
	 * getRmCmContact - Get the object Contact the is represented by this implID.
	 * 
	 * @param	implID		- the Contact implID (String) of the call.
	 *
	 * @return Contact	- If available, the Contact object that is assigned to this
	 * 					  implID.
	 *
	 * @see addRmCmContact(CallContactID, Contact) - This should have been called first
	 *							so the desired contact exists before get is called.
	 *
	 */
	public static Contact getRmCmContact(String implID)
	{
		Contact rmcmContact = (Contact) MappingIdToContactTable.get(implID);
		if (cmLog.isEnabled(DEBUG))
		{
			StringBuffer traceStr = new StringBuffer("ContactMgr.getRmCmContact(");
			traceStr.append(implID).append(") ");
			if (rmcmContact != null)
			{
				traceStr.append("returns ").append(rmcmContact.getICDContactID());
				traceStr.append(" [").append(rmcmContact.getICDContactIDStr()).append("]");
			}
			else
				traceStr.append("returns null");
				
			cmLog.debug(traceStr.toString());
		}
		return (rmcmContact);
	}  // getRmCmContact(String)


	/**
	 * getRmCmContact - Get the object Contact the is represented by this implID.
	 * 
	 * @param	implID		- the Contact implID (int) of the call.
	 *
	 * @return Contact	- If available, the Contact object that is assigned to this
	 * 					  implID.
	 *
	 * @see addRmCmContact(CallContactID, Contact) - This should have been called first
	 *							so the desired contact exists before get is called.
	 *
	 */
	public static Contact getRmCmContact(int implID)
	{
		Contact rmcmContact = (Contact) MappingIdToContactTable.get(implID);
		if (cmLog.isEnabled(DEBUG))
		{
			StringBuffer traceStr = new StringBuffer("ContactMgr.getRmCmContact(");
			traceStr.append(implID).append(") ");
			if (rmcmContact != null)
			{
				traceStr.append("returns ").append(rmcmContact.getICDContactID());
				traceStr.append(" [").append(rmcmContact.getICDContactIDStr()).append("]");
			}
			else
				traceStr.append("returns null");
				
			cmLog.debug(traceStr.toString());
		}
		return (rmcmContact);
	}  // getRmCmContact(int)


	/**
	 * addRmCmContact - Map the implID with the object Contact that it represents.
	 * 
	 * @param	implIDStr	- the Contact ID of the call.
	 * @param	rmcmContact	- Object CallContact that this implID represents.
	 *
	 */
	public static void addRmCmContact(CallContactID implIDStr, Contact rmcmContact)
	{
		if (rmcmContact == null)
		{
			if (cmLog.isEnabled(DEBUG))
			{
				StringBuffer traceStr = new StringBuffer("rmcmContact is null in ContactMgr.addRmCmContact(");
				traceStr.append(implIDStr).append(", null) ");
				traceStr.append("so not adding contact");
				cmLog.debug(traceStr.toString());
			}
			return;
		}
		
		if (implIDStr == null)
		{
			if (cmLog.isEnabled(DEBUG))
			{
				StringBuffer traceStr = new StringBuffer("contactId is null in ContactMgr.addRmCmContact(null, ");
				traceStr.append(rmcmContact.getICDContactID()).append(" [").append(rmcmContact.getICDContactIDStr()).append("]) ");
				traceStr.append("so not adding contact");
				cmLog.debug(traceStr.toString());
			}
			return;
		}
		
		if (cmLog.isEnabled(DEBUG))
		{
			StringBuffer traceStr = new StringBuffer("ContactMgr.addRmCmContact(");
			traceStr.append(implIDStr.toTraceString()).append(", ").append(rmcmContact.getICDContactID());
			traceStr.append(" [").append(rmcmContact.getICDContactIDStr()).append("])");
			cmLog.debug(traceStr.toString());
		}
		// Null contact or null ID returns above without adding anything, so a mapped ID never maps
		// to null.
		MappingIdToContactTable.put(implIDStr, rmcmContact);
		
		CallDataContextMap contextMap = CallDataContextMap.instance();
		// The context key is the contact's own ICD ID string, which may differ from implIDStr.
		String implIdStr = rmcmContact.getICDContactIDStr(); 
		CallDataContext callDataContext = contextMap.get(implIdStr);
		if (callDataContext == null){
			//ICD: Create new callcontxt if not exists.
			callDataContext = new CallDataContext(new ICDCallDataParameters(), implIdStr);
			contextMap.create(callDataContext, implIdStr);				
		}	  
		// The context CallContact.setAppContact already made has no caller's number yet.
		if (callDataContext.getVariable(2) == null && rmcmContact instanceof CallContact && ((CallContact) rmcmContact).getCall() != null){
			String ani = ((CallContact) rmcmContact).getCall().getCallingNumber();
			callDataContext.setVariable(2, ani, new CallDataInfo(null, null, false));
		}
		//Remove context from cleanup list since the call is assigned now. 	
		ContextCleanupScheduler.removeContact(implIdStr);
		
	}  // addRmCmContact(CallContactID, Contact)


	/**
	 * removeRmCmContact - Remove the mapping of implID with an object Contact.
	 * 
	 * @param	implIDStr	- the Contact implID (String) of the call context that the call is associated with.
	 *
	 */
	public static void removeRmCmContact(String implIDStr)
	{
		if (cmLog.isEnabled(DEBUG))
		{
			StringBuffer traceStr = new StringBuffer("ContactMgr.removeRmCmContact(");
			traceStr.append(implIDStr).append(")");
			cmLog.debug(traceStr.toString());
		}
		// Drops the contact mapping only; the resource mapping and the call data context stay.
		MappingIdToContactTable.remove(implIDStr);
	}  // removeRmCmContact(String)

	  /**
	   * init
	   */
	  public final synchronized void init() throws WFSubsystemException
	  {
		// The queue is created and handed to CRACTIServer before the initializer is registered and
		// before the processing thread starts.
		cmMsgQ = new MsgQ();
		CRACTIServer.instance().setCMMsgQ(cmMsgQ);  
		
	    // Runs for every new app contact. Non-call contacts and OutboundSIPContact return without
	    // a channel or call data context. AgentCallContact gets a channel with no ICD contact and
	    // no adapter; other call contacts get a new ICD CallContact and adapter.
	    com.cisco.contact.Contact.addInitializer(new ContactInitializer()
	    {
	      public void init(com.cisco.contact.Contact appContact)
	      {
	        if (!(appContact instanceof com.cisco.call.CallContact))
	        {
	          if (cmLog.isEnabled(DEBUG))
	          {
	            cmLog.debug("Contact Manager received unknown contact.");
	          }
	          return;
	        }
	        if (appContact instanceof AgentCallContact)
	        {
	          //Create an ICDChannel
	          ICDChannel icdChannel = new ICDChannel(null);
	          try
	          {
	            instance().addICDChannel((com.cisco.call.CallContact)appContact,
	                                     icdChannel,null);
	          }
	          catch (DuplicateChannelException e)
	          {
	            cmLog.log("DUPLICATE_CHANNEL_EXCEPTION",
	                new Object[] { getModuleInfo(), e, appContact
	                });
	          }
	          catch (Exception e)
	          {
	            cmLog.log("CAUGHT_EXCEPTION",
	                new Object[] { getModuleInfo(), e});
	          }
	        }
	        else
	        {

	          // The cast to Object lets instanceof compile even when the static type could never
	          // be an OutboundSIPContact.
	          if ((Object) appContact instanceof OutboundSIPContact)
	          {
	            if (cmLog.isEnabled(DEBUG))
	            {
	              cmLog.debug("Contact Manager received OutboundIVRContact.");
	            }
	            return;
	          }
	          //Create a CallContact for ICD
	          CallContact icdContact = new CallContact(
	              (com.cisco.call.CallContact)appContact);
	          //Default contact type and call type.
	          icdContact.setContactType(0);
	          icdContact.setACMICallType(CallContact.CALLTYPE_ACD_IN);
	          ICDContactAdapter contactAdapter = new ICDContactAdapter(appContact, icdContact);
	          icdContact.setICDContactAdapter(contactAdapter);
	          //Create an ICDChannel
	          ICDChannel icdChannel = new ICDChannel(icdContact);
	          //Register the ICDChannel with the Contact
	          try
	          {
	        	  instance().addICDChannel((com.cisco.call.CallContact)appContact,
                                     icdChannel, contactAdapter);
	          }
	          catch (DuplicateChannelException e)
	          {
	            cmLog.log("DUPLICATE_CHANNEL_EXCEPTION",new Object[] { getModuleInfo(), e,
	                      appContact});
	          }
	          catch (Exception e)
	          {
	            cmLog.log("DUPLICATE_CHANNEL_EXCEPTION",new Object[] { getModuleInfo(), e,
	                      appContact});
	          }
	        }
	        //Create CallDataContext keyed by the ImplId.
	        CallDataContextMap contextMap = CallDataContextMap.instance();
	        // The context is keyed by the app contact's impl ID string and made only if that key
	        // is absent, so a second initialization keeps the first context.
	        if (!contextMap.containsKey(appContact.getImplId().toString()))
	        {
	          //Create CallCntxt on each newContact.
	          CallDataContext callDataContext = new CallDataContext(new
	              ICDCallDataParameters(), appContact.getImplId());
	          contextMap.create(callDataContext, appContact.getImplId().toString());
	        }
	      }
	    });

	    // Without the license, invoker and cmWf stay null, the private indexes stay -1, and the
	    // processing thread is still started.
	    License lic = Cluster.getCluster().getLicense();
	    if (lic.checkout("ICD"))
	    {
		    //Get handle to Invoker to invoke the WFs in future
		    invoker = SubsystemRmCm.instance().getInvoker();
		
			try
			{
				cmWf = new SystemScript("rmcm\\cm.aef").load();
			}
			catch (ScriptException e)
			{
				//could not load the workflow file
				cmLog.log("UNABLE_LOAD_WF", new Object []
				{getModuleInfo(), e});
				// A load failure aborts init before the processing thread starts.
				throw new WFSubsystemException("Unable to load CM script", e);
			}
	    }
		
		if( cmWf != null )
		{
			WFContextDefinition context = cmWf.getContextDefinitionPrivate();
			contactPrivIndex = context.indexOf("C6E09414-FE87-11d2-A3CA-00108300BD05_Contact");
			esdIDPrivIndex = context.indexOf("C6E09414-FE87-11d2-A3CA-00108300BD05_EsdID");
		}
		
		msgProcessingThread = new ContactMgrMsgProcessor("MIVR", "ContactMgrMsgProcessor",
														SUB_FACILITY_NAME);
		msgProcessingThread.start();

		if (cmLog.isEnabled(DEBUG))
		{
			cmLog.debug("Contact Manager Initialized.");
		}
		
	  } // init()

	  public void online()
	  {
		  
	  }


	  public void offline()
	  {
		  
	  }


	  /**
	   * destroy
	   */
	  public final synchronized void destroy()
	  {
		
		// After destroy, cmMsgQ is null, so methods that post to it or read its sizes must not run
		// until init() is called again.
		if( msgProcessingThread != null )
		{
			msgProcessingThread.interrupt();
			try
			{
				// wait for thread to finish
				msgProcessingThread.join();
			}
			catch (InterruptedException e)
			{
				cmLog.log("SS_SHUTDOWN");
				cmLog.log("ModuleStop", new Object[] { getModuleInfo() });
			}
		}
			
		// Release the ContactMgr script
		cmWf = null;
		
		// cmMsgQ is cleared even when the wait above was interrupted.
		cmMsgQ = null;
	
	  } // destroy()

		
	/**
	 * getInvoker
	 */
	public WFInvoker getInvoker()
	{
		return( invoker );
	}  // getInvoker()

		
	/**
	 * getCmMsgQ
	 */
	public MsgQ getCmMsgQ()
	{
		return( cmMsgQ );
	}  // getCmMsgQ()
	

	/**
	 * getCmWf
	 */
	public WFWorkflow getCmWf()
	{
		return( cmWf );
	}  // getCmWf()
	

	/**
	 * offerResource
	 *
	 * Offer the Resource passed in as param to contacts waiting in the CSQ that it
	 * is assigned to.
	 *
	 * @param rsrc - the resource that is available.
	 *
	 */
	public Contact offerResource(Resource rsrc)
	{
		Contact contact = null;
		Object obj = null;
		Vector vect = null;
		Vector esds = null;
				
		if (cmLog.isEnabled(DEBUG))
		{
			StringBuffer traceStr = new StringBuffer("ContactMgr.offerResource(");
			traceStr.append(rsrc.getID()).append(")");
			cmLog.debug(traceStr.toString());
		}
		
		//see if this is in a CSQ
		esds = rsrc.getESDs();
		// Only the first ESD is checked for null; an empty or null ESD list means nothing to
		// offer, and null is returned.
		if (esds == null)
		{
			if (cmLog.isEnabled(DEBUG))
			{
				StringBuffer traceStr = new StringBuffer("returning null from ContactMgr.offerResource(");
				traceStr.append(rsrc.getID()).append(") ");
				traceStr.append("because esds is null");
				cmLog.debug(traceStr.toString());
			}
			return(contact);
		}
		
		if (esds.size() == 0)
		{
			if (cmLog.isEnabled(DEBUG))
			{
				StringBuffer traceStr = new StringBuffer("returning null from ContactMgr.offerResource(");
				traceStr.append(rsrc.getID()).append(") ");
				traceStr.append("because esds.size() is 0");
				cmLog.debug(traceStr.toString());
			}
			return(contact);
		}
			
		ESD esd = (ESD) esds.elementAt(0);
		if (esd == null)
			return(contact);
			
		// there is a CSQ, so give this Resource to the first waiting Contact
		vect = new Vector();
		// Slot 0 must exist for the reply. It stays null unless a waiting contact is found.
		vect.setSize(1);
		RmCmMsgResponse resp = new RmCmMsgResponse(vect);
		// Posting inside synchronized(resp) keeps the reply from being lost. The responder must
		// take resp's monitor to notify, and it cannot get it until wait() below releases it. If
		// the post came before the block, a fast reply could notify before anyone waits, and this
		// caller would then wait with no wake-up to come.
		synchronized(resp)
		{
			cmMsgQ.post(new OfferRsrcReqMsg(null, rsrc, resp));
			// now, wait for acknowledgement
			try {
				// Blocks the caller until whatever serves OfferRsrcReqMsg from cmMsgQ notifies
				// resp. Calling this from the thread that serves that queue would make it wait on
				// itself.
				resp.wait();
			}
			catch(InterruptedException e) {
				if (cmLog.isEnabled(DEBUG))
					cmLog.debug("offerResource interrupted", e);
				// The request is already posted and may still be served after this returns null.
				return (contact);
			}
		} // synchronized
		
		// obj is null if there are no waiting contacts
		// obj is the CallContact if a waiting Contact is found.
		obj = resp.getResultObjects().elementAt(0);
		if (obj == null)
		{
			if (cmLog.isEnabled(DEBUG))
			{
				StringBuffer traceStr = new StringBuffer("returning null from ContactMgr.offerResource(");
				traceStr.append(rsrc.getID()).append(") ");
				traceStr.append("because there are no waiting contacts");
				cmLog.debug(traceStr.toString());
			}
			return(contact);
		}
		
		// canOffer is checked again after the wait, since the resource may have changed while the
		// request was queued.
		CallContact cc = (CallContact) obj;

		// If the resource the contact is allocated to is not available,
		// put the contact back on queue. 
		if( RsrcMgr.instance().canOffer(rsrc.getID()) )
		{
			contact = (Contact) obj;
			if (cmLog.isEnabled(DEBUG))
			{
				StringBuffer traceStr = new StringBuffer("returning ");
				traceStr.append(cc.getICDContactID()).append(" [").append(cc.getICDContactIDStr()).append("]");
				traceStr.append(" CSQ:").append(cc.getSelectedEsd());
				traceStr.append(" from ContactMgr.offerResource(").append(rsrc.getID()).append(")");
				cmLog.debug(traceStr.toString());
			}
		}
		else
		{
			String logMsg = MessageFormat.format("Putting contact {0} [{1}] back to queue as allocated [{2}] is no more available.", 
					new Object [] { Integer.valueOf(cc.getICDContactID()), cc.getICDContactIDStr(), rsrc});
			cmLog.debug(logMsg);
			// The contact found is not returned; it is deallocated and marked for the queue again.
			deAllocateAndQueueContact(cc);
			contact=null;
		}
		
		return(contact);
	} // offerResource(Resource)

	/**
	* allocateContact
	* 
	* Stores information about Resources allocated to this Contact.
	* 
	* @param ct - CallContact
	* @param allocatedRsrc - allocated Resource
	* @param selectedESD - Selected ESD
	*/
	public void allocateContact(CallContact ct, Resource allocatedRsrc, ESD selectedESD)
	{
	   if(ct != null)
	   {
		   ct.setAllocatedResource(allocatedRsrc);
		   ct.setSelectedEsd(selectedESD);
	   }

	}

	/**
	 * Undoes allocateContact and sets IAQ state QUEUED_WAITING. A null contact is ignored.
	 */
	void deAllocateAndQueueContact(CallContact ct)
	{
	    if (ct != null){
			ct.setAllocatedResource(null);
			ct.setSelectedEsd(null);
			ct.setIaqState(Queuable.QUEUED_WAITING);
	    }
	}

	//Debug trace of the contacts in a queue
	private void printQueuedContacts( MeshListRef listID )
	{
		CallContact contact;
		MeshListAble[] contacts = RsrcMgr.instance().getContactMeshListGroup().dumpSubMeshList2Array( listID );
		if( contacts == null )
		{
			return;
		}
		for( int i = 0; i < contacts.length; i++ )
		{
			contact = ((CallContact) contacts[ i ]);
			if (cmLog.isEnabled(DEBUG))
			{
				StringBuffer traceStr = new StringBuffer("Contact ID: ");
				traceStr.append(contact.getContactId()).append(" iaq State: ");
				traceStr.append(contact.getIaqState()).append(" Abandoned ");
				traceStr.append(contact.isAbandoned());
				cmLog.debug(traceStr.toString());
			}
		}
	}

	public void addICDChannel(com.cisco.call.CallContact appContact,
	          ICDChannel icdChannel, ICDContactAdapter adapter)
	throws DuplicateChannelException, MissingChannelException, 
	ChannelExecutionException
{
		// Two registrations: this one with the adapter, then the CallListener overload, which
		// returns the Controller. Exceptions from either reach the caller.
		appContact.addChannel(icdChannel, adapter);	
		
		// The controller must be set before anything on the channel uses it, such as
		// setCallingNumber.
		com.cisco.call.CallContact.Controller controller = appContact.addChannel(icdChannel, (CallListener)null);			
		//Set controller, this should be set always
		icdChannel.setController(controller);					
}

	public void associateAppWithRmCmContact(com.cisco.call.CallContact appContact, CallContact rmcmContact,
			ICDContactAdapter adapter)
	{
		if(appContact == null)
		{
			if (cmLog.isEnabled(DEBUG))
			{
				StringBuffer traceStr = new StringBuffer("Ignoring ContactMgr.associateAppWithRmCmContact()");
				traceStr.append(" because appContact is null");
				cmLog.debug(traceStr.toString());
			}
			return;
		}
		if(rmcmContact == null)
		{
			if (cmLog.isEnabled(DEBUG))
			{
				StringBuffer traceStr = new StringBuffer("Ignoring ContactMgr.associateAppWithRmCmContact()");
				traceStr.append(" because rmcmContact is null");
				cmLog.debug(traceStr.toString());
			}
			return;
		}
		
		if (cmLog.isEnabled(XDEBUG))
		{
			StringBuffer traceStr = new StringBuffer("ContactMgr.associateAppWithRmCmContact(");
			traceStr.append(appContact.getId()).append(", ").append(rmcmContact.getICDContactID());
			traceStr.append(" [").append(rmcmContact.getICDContactIDStr()).append("])");
			cmLog.debug(XDEBUG, traceStr.toString());
		}

		ICDChannel icdChannel = null;
		try
		{
			icdChannel = (ICDChannel)appContact.getChannel(ICDChannel.class);
		}
		catch (ContactInactiveException e)
		{
			cmLog.log("CONTACT_INACTIVE_EXCEPTION",
					new Object[] { getModuleInfo(), e,
							appContact});
		}
		// When the channel lookup failed or found none, the app contact and adapter are still
		// linked below; only the channel keeps no ICD contact.
		if(icdChannel != null)
		{
			icdChannel.setICDContact(rmcmContact);
		} else {
			if (cmLog.isEnabled(DEBUG))
			{
				StringBuffer traceStr = new StringBuffer("ICDChannel is null in ContactMgr.associateAppWithRmCmContact(");
				traceStr.append(appContact.getId()).append(", ").append(rmcmContact.getICDContactID());
				traceStr.append(" [").append(rmcmContact.getICDContactIDStr()).append("])");
				cmLog.debug(XDEBUG, traceStr.toString());
			}
		}
	
		
		CallDataContextMap contextMap = CallDataContextMap.instance();
		CallDataContext callDataContext = contextMap.get(appContact.getImplId().toString());
		if (callDataContext == null ) {
			if (cmLog.isEnabled(DEBUG))
			{
				StringBuffer traceStr = new StringBuffer("CallDataContext is null in ContactMgr.associateAppWithRmCmContact(");
				traceStr.append(appContact.getId()).append(", ").append(rmcmContact.getICDContactID());
				traceStr.append(" [").append(rmcmContact.getICDContactIDStr()).append("])");
				cmLog.debug(XDEBUG, traceStr.toString());
			}	
		} 		
		rmcmContact.setAppContact(appContact);
		// The adapter is linked both ways, and only when one is given; a null adapter keeps the
		// existing one.
		if(adapter != null)
		{
			rmcmContact.setICDContactAdapter(adapter);
			adapter.setIefSourceContact(rmcmContact);
		}
		
	}

	
	public void addAppContactToSession(AgentCallContact appContact, Session session, boolean freeze) 
		throws IllegalSessionStateException, IllegalContactStateException
	{
		// Null arguments fail fast with an explicit message before anything is logged or changed.
		if(session == null || appContact == null)
		{
			throw new NullPointerException("invalid null session or appContact object");
		}
		
		if ( cmLog.isEnabled(DEBUG) )
		{
			StringBuffer traceStr = new StringBuffer("ContactMgr.addAppContactToSession(");
			traceStr.append(appContact.getId()).append(", ").append(session.getId()).append(", ").append(freeze).append(")");
			cmLog.debug(traceStr.toString());
		}
	
		session.addContact(appContact, freeze);
					
	}
	
	public void replaceAppContactsInSession(com.cisco.contact.Contact origAppContact, com.cisco.contact.Contact newAppContact, Session session) 
	throws IllegalSessionStateException, IllegalContactStateException
	{
		if(session == null || origAppContact == null || newAppContact == null)
		{
			throw new NullPointerException("invalid null session or appContact object");
		}
		
		if ( cmLog.isEnabled(DEBUG) )
		{
			StringBuffer traceStr = new StringBuffer("ContactMgr.replaceAppContactsInSession(");
			traceStr.append(origAppContact.getId()).append(", ").append(newAppContact.getId()).append(", ").append(session.getId()).append(")");
			cmLog.debug(traceStr.toString());
		}
	
		session.replaceContact(origAppContact, newAppContact);
					
	}
	
	//Added for multiple logging facilities
	WFTracingLog getTracingLog() {
		return trace;	
	}
	
	public Log getLogObject() {
		return( cmLog );
	}
		
	public static String getModuleInfo()
	{
		return "CM component";
	}	

	public void processTransformation(Contact icdContact, Resource rsrc, 
	        int oldICDContactID, String oldICDContactIDStr, int newICDContactID,
	        String newICDContactIDStr, CallEventData callObjData, Date date,
	        int caseID, Vector connAgents) {
		
		processTransformation(icdContact, rsrc, oldICDContactID,
	 	        oldICDContactIDStr, newICDContactID,
	 	        newICDContactIDStr, callObjData, date,
	 	        caseID, connAgents,
	 	        0);
	}

	/**
	 * Case 4 drops the old mapping and context without adding new ones. Case 5 hands off to
	 * processXFormFive. Every other case re-keys icdContact, its mapping and its context to the
	 * new ID.
	 */
	public void processTransformation(Contact icdContact, Resource rsrc, 
	        int oldICDContactID, String oldICDContactIDStr, int newICDContactID,
	        String newICDContactIDStr, CallEventData callObjData, Date date,
	        int caseID, Vector connAgents, int calledPartyDisposition) {
	    
	    //Write trace statement
	    if (cmLog.isEnabled(XDEBUG)){
	        StringBuffer traceStr = new StringBuffer("ContactMgr.processTransformation ");
	        traceStr.append("Old contact ID:").append(oldICDContactID).append(" [")
	            .append(oldICDContactIDStr).append("]")
	        .append("New contact ID:").append(newICDContactID).append("[")
	            .append(newICDContactIDStr).append("]");
	        cmLog.debug(XDEBUG, traceStr.toString());
	    }

	    //Get rmcmContact from existing Contact ID.
	    CallContact oldRmCmContact = (CallContact) getRmCmContact(oldICDContactIDStr); 
	    //Remove old contact ID from Resource; it will be added to new one.
	    if (oldRmCmContact != null && rsrc != null && rsrc instanceof Agent){
	    	// Only for an Agent with a mapped old contact, so the two links are dropped as a pair
	    	// before the new one is added below.
	    	rsrc.removeAssociatedContact(oldICDContactIDStr);
        	oldRmCmContact.removeAssociatedResource(rsrc);
	    }
	    
	    //Copy the old call context to the new ID. 
	    CallDataContextMap contextMap = CallDataContextMap.instance();
	    CallDataContext oldCallDataContext = contextMap.get(oldICDContactIDStr);
	    if (oldCallDataContext == null) { 
	        if (cmLog.isEnabled(XDEBUG)){
	            StringBuffer traceStr = new StringBuffer("ContactMgr.processTransformation ");
	            traceStr.append("CallDataContext for " +  oldICDContactIDStr + " is NULL");
	            cmLog.debug(XDEBUG, traceStr.toString());
	        }
	    }


	    if (caseID == TRANSFORMED_SCENARIO_FOUR) {
			Contact oldContact = getRmCmContact(oldICDContactIDStr); 
			if (oldContact != null){
				com.cisco.contact.Contact occ = ((CallContact) oldContact).getAppContact();
				if (occ instanceof GenericAgentCallContact) {
					((GenericAgentCallContact) occ).transferred(callObjData.getCalledDevice());
				}
			}
			//Remove old contact mapping and call context.
	    	removeRmCmContact(oldICDContactIDStr);
	    	contextMap.remove(oldICDContactIDStr);
	    } else if (caseID == TRANSFORMED_SCENARIO_FIVE) {
	        CallContact newRmCmContact = (CallContact) getRmCmContact(newICDContactIDStr);
	        // The old-ID contact is passed as the consult and the new-ID contact as the original,
	        // so data moves from old to new. The ID maps are not re-keyed in this branch, and the
	        // resource update below is skipped for this case.
	        processXFormFive(oldRmCmContact, newRmCmContact);
	    } else {
	    	((CallContact) icdContact).setICDCallContactID(new CallContactID(Integer.valueOf(newICDContactID), newICDContactIDStr));
	    	removeRmCmContact(oldICDContactIDStr);
	    	// addRmCmContact keys the call data context by the contact's own getICDContactIDStr(),
	    	// not by the ID passed in. The new ID set on the contact just above is what makes that
	    	// key the new ID; in the reverse order the check would look under the old ID.
	    	addRmCmContact(new CallContactID(Integer.valueOf(newICDContactID), newICDContactIDStr), icdContact);
	    	contextMap.remove(oldICDContactIDStr);
	    	// The same CallDataContext object moves to the new key, so variables set under the old
	    	// ID stay readable under the new one.
	    	contextMap.create(oldCallDataContext, newICDContactIDStr);
	    }
	    
		 	// Stays empty unless an Agent extension or a CTI port is found below.
		 	String calledDevice = "";
		 	//Change Resources associated wiht given contact.
		 	if(rsrc != null ) {
		 		if (caseID != TRANSFORMED_SCENARIO_FIVE) {
		 			rsrc.removeContact(oldICDContactIDStr);
		 			if (rsrc instanceof Agent){
		 				((Agent)rsrc).addContact(icdContact, ((CallContact) icdContact).getContactType(), callObjData, false);
		 				//Set called party
		 				calledDevice = ((Agent) rsrc).getIaqExtension();
		 			}
			    }
		 	} else if (caseID == TRANSFORMED_SCENARIO_ONE ||
		 	        caseID == TRANSFORMED_SCENARIO_FIVE){
		 	    //Get CtiPort from old tables to set called party.
		 	    String ctiPort = (String)getResourceFromContact(oldICDContactIDStr);
		 	    if (cmLog.isEnabled(XDEBUG)) {
		 	    	cmLog.debug("processTransformation: Ctiport is " + ctiPort + " oldICDContactIDStr:" + oldICDContactIDStr);
		 	    } 			
		 	    // A CTI port is looked up only when there is no resource and the case is 1 or 5.
		 	    if (ctiPort != null){
		 	        calledDevice = ctiPort;
		 	    }
		 	}
		 	//Repost the events with the new implid 
			CallEventData ced = new CallEventData();
			ced.setACMICallType(((CallContact) icdContact).getACMICallType());
			ced.setOldContactId(oldICDContactID);
			ced.setOldContactIdStr(oldICDContactIDStr);
			ced.setNewContactId(newICDContactID);
			ced.setNewContactIdStr(newICDContactIDStr);		
			ced.setCalledPartyDisposition(calledPartyDisposition);

			//Set callingDevice to last redirected number
            String callingDevice = null;
            com.cisco.call.CallContact appfwContact = (com.cisco.call.CallContact)((CallContact) icdContact).getAppContact();
            if (null != appfwContact) {
                callingDevice = appfwContact.getLastRedirectedNumber();
            }
            if (null == callingDevice) {
                callingDevice = "";
            }
 			ced.setCallingDevice(callingDevice);
			ced.setCalledDevice(calledDevice); //The new Contact addds this connection
			// When connAgents is non-empty it is used as is, so adding rsrc below also changes the
			// caller's Vector.
			Vector impactedAgents = (connAgents!=null&&connAgents.size()>0)? connAgents:new Vector();
			if (rsrc != null && rsrc instanceof Agent && !impactedAgents.contains((Agent)rsrc))
				impactedAgents.addElement((Agent)rsrc);
			// ESD ID 0 is sent since no ESD applies. The event is queued, so it is handled after
			// the endpoint association below has already moved.
			cmMsgQ.post(new CMFireContactTransformedEventReqMsg(icdContact,
			                                                    rsrc, 0, //no ESD ID for O way blind transfer
			                                                    ced, date, impactedAgents));
						
			//For scenarios 1, 3 and 5 move the CTI port association to the new contact ID.
			if (caseID == TRANSFORMED_SCENARIO_ONE || caseID == TRANSFORMED_SCENARIO_THREE
			        || caseID == TRANSFORMED_SCENARIO_FIVE ){
				// The port is read under the old ID before that association is removed, then
				// re-added under the new ID. A null port is passed on unchanged.
				String ctiPort = (String)getResourceFromContact(oldICDContactIDStr);
				ContactEndpointAssoc.remove(oldICDContactIDStr);
				ContactEndpointAssoc.add(new CallContactID(Integer.valueOf(newICDContactID), newICDContactIDStr), ctiPort);
			}
	}


	// Fire CTI Event For Transferred. 
	public void fireTransferCTIEvent(int newICDContactID, CallEventData callObjData) {
		// Two connected parties, calling then called; the count passed is this array's length.
		String[] connectedPartyDevices = {callObjData.getCallingDevice(), callObjData.getCalledDevice()};
		CTICallTransferredEventMsg ctiMsg = new CTICallTransferredEventMsg(
				newICDContactID,
				Boolean.TRUE,
				connectedPartyDevices.length,
				0,
				-1,
				0,
				76,
				3,
				0x20,
				callObjData.getCalledDevice(),
				callObjData.getLastRedirectDevice(),
				callObjData.getLastRedirectDevice(), 
				callObjData.getCalledDevice(), 
				newICDContactID,
				0,
				connectedPartyDevices);
						// The send flag is set before the message is posted to the outbound queue.
						ctiMsg.setSendEvent(true);
		CRACTIServer.instance().getCSOutboundMsgQ().post(ctiMsg);
	}

	public ContactEventMsgHandler getContactEventMsgHandler() {
		return this;
	}
	
	public void processContactImplIdChangedMsg(ContactMsg m) {
		ContactImplIdChangedMsg msg = (ContactImplIdChangedMsg)m;
        int oldICDContactID = 0;	

		Date date = msg.getDate();
		String oldICDContactIDStr;
		String newICDContactIDStr;
		int newICDContactID;
		int caseID;
		Vector connAgents = null;
		Resource rsrc = null;
		Contact oldRmCmContact = null;
		Contact newRmCmContact = null;
        Contact iefSourceContact = msg.getIEFSourceContact();
		Object oldImplID = msg.getLastContactImplId();
		Object newImplID = msg.getContactImplId();

        if (cmLog.isEnabled(DEBUG)){
          StringBuffer traceStr = new StringBuffer("processContactImplIdChangedMsg ");
          traceStr.append("oldImplID is ").append(oldImplID.toString())
              .append(" newImplID is ")
              .append(newImplID.toString());
          cmLog.debug(traceStr.toString());
        }

		// get the RmCmContact using implIDs.
		oldRmCmContact = getRmCmContact(oldImplID.toString());
		// oldImplID and newImplID must be non-null. toString() is called on both here and at the
		// debug trace above.
		newRmCmContact = getRmCmContact(newImplID.toString());
		newICDContactIDStr = newImplID.toString();
		newICDContactID = (new CallContactID(newImplID)).intValue();

		// Target RM CM contact is NULL (Scenario 1, or 3 if the contact is assigned)
		if (oldRmCmContact != null && newRmCmContact == null) {
			oldICDContactIDStr = ((CallContact) oldRmCmContact).getICDContactIDStr();
			oldICDContactID = ((CallContact) oldRmCmContact).getICDContactID();
			// Example: old mapped, new unmapped, old IAQ state QUEUED_ALLOCATED gives case 3 with the old
			// contact's allocated resource. Any other state gives case 1 with rsrc null.
			if (((CallContact) oldRmCmContact).getIaqState() == Queuable.QUEUED_ALLOCATED) {
			    rsrc = ((CallContact) oldRmCmContact).getAllocatedResource();
			    caseID = 3;
			}
			else
				caseID = 1;

			connAgents = ((CallContact) oldRmCmContact).getConnectedAgents();

			// Call mechanism to process ICD events
			ContactMgr.instance().processTransformation(
				oldRmCmContact,
				rsrc,
				oldICDContactID,
				oldICDContactIDStr,
				newICDContactID,
				newICDContactIDStr,
				null, 
				date,
				caseID, 
				connAgents);
			}
		else if (oldRmCmContact != null && newRmCmContact != null
	           && oldRmCmContact instanceof CallContact && newRmCmContact instanceof CallContact) {
			processImplIDChangedOldAndNewNotNull((CallContact) oldRmCmContact, (CallContact) newRmCmContact, msg.getDate());
		} else if(oldRmCmContact == null && newRmCmContact == null) {
            // Neither ID is mapped. Only the IEF source contact's ID changes; no map, context or
            // event is touched, and the contact must be a CallContact.
            if (cmLog.isEnabled(DEBUG)){
                StringBuffer traceStr = new StringBuffer("ICDContactAdapter.contactImplIdChanged ");
                traceStr.append("Changing to new contact ID in blind transfer scenario: ")
                            .append(newICDContactID).append("[").append(newICDContactIDStr).append("]");
                cmLog.debug(traceStr.toString());
		    }
            ((CallContact) iefSourceContact)
                .setICDCallContactID(new CallContactID(Integer.valueOf(newICDContactID),newICDContactIDStr));
		} else if(oldRmCmContact == null && newRmCmContact != null) {
			cmLog.debug("ContactMgr:processContactImplIdChangedMsg - The old RmCm Contact is null and new is not null");
			// Use the IEF source contact as the old contact
			oldRmCmContact = iefSourceContact;
			// Skipped when there is no IEF source contact or when it already carries the new ID,
			// since there is nothing to move.
			if(oldRmCmContact!= null && !oldRmCmContact.getICDContactIDStr().equals(newICDContactIDStr)) {
	            if (cmLog.isEnabled(DEBUG)) {
					StringBuffer traceStr = new StringBuffer("ICDContactAdapter.contactImplIdChanged ");
					traceStr.append("Got oldRmCmContact from ICDChannel, oldRmCmContact: ").append(
							oldRmCmContact.getICDContactIDStr());
					cmLog.debug(traceStr.toString());
	            }
     		
			    processImplIDChangedOldAndNewNotNull((CallContact) oldRmCmContact, (CallContact) newRmCmContact, msg.getDate());
			}			
	    } 
	} // processContactImplIdChangedMsg(ContactMsg m)
	
	
	public void processContactRejectedEventMsg(ContactMsg msg) {
		ContactRejectedEventMsg cRejEvMsg = (ContactRejectedEventMsg)msg;
		StringBuffer traceStr = new StringBuffer();
		if (cmLog.isEnabled(DEBUG)){
			traceStr.append("channelImplId is null in CTIPort ");
		}
		// Special path for reject reason 12 only. It applies when both contacts exist, the mapped
		// contact's app contact is a different object from the message's, and the mapped one is in
		// a final state.
		if(cRejEvMsg.getRejectReason() == 12){
			Contact rmcmCtfromMap =  getRmCmContact(cRejEvMsg.getContactId());
			Contact rmcmCtfromMsg = cRejEvMsg.getContact();			
				//If the mapped app contact is in a final state and the message carries a different app contact,
				//move the mapped contact to the new app contact and report it rejected and disconnected.
			if(rmcmCtfromMap != null && rmcmCtfromMsg != null){
				com.cisco.contact.Contact appContactFromMap =  rmcmCtfromMap.getAppContact();
				com.cisco.contact.Contact appContactFromMsg =  rmcmCtfromMsg.getAppContact();			
				if (appContactFromMap != appContactFromMsg && isAppCtInFinalState(appContactFromMap))
				{					
					// The mapped contact takes over the message's app contact, session ID and
					// sequence number before the events are posted. The message's app contact must
					// have a session.
					rmcmCtfromMap.setAppContact(appContactFromMsg);
	                Session session = appContactFromMsg.getSession();
	                ((CallContact)rmcmCtfromMap).setSessionId(session.getId());
	                ((CallContact)rmcmCtfromMap).setSeqNum(appContactFromMsg.getSeqNum());
					if (cmLog.isEnabled(DEBUG)){
						traceStr.append(" .processContactRejectedEventMsg (");
						traceStr.append(appContactFromMsg.getId()).append(", ");
						traceStr.append(rmcmCtfromMap.getICDContactID()).append(" [").append(rmcmCtfromMap.getICDContactIDStr()).append("])");
						traceStr.append("- Rejected due to TRIGGER_MAX_SESSION");
						cmLog.debug(traceStr.toString());
					}
					Vector connAgents = ((CallContact)rmcmCtfromMap).getConnectedAgents();
					// These two events are posted directly, unlike the fallback below, which
					// queues the rejected event through cmMsgQ. The method returns before that
					// fallback runs.
					ContactEventsGenerator.postContactRejectedEvent((CallContact)rmcmCtfromMap, 0, cRejEvMsg.getRejectReason(),cRejEvMsg.getTime(), connAgents);
					ContactEventsGenerator.postContactDisconnectedEvent((CallContact)rmcmCtfromMap, 0, cRejEvMsg.getRejectReason(),null, new Date(), connAgents, null);
					ContactEndpointAssoc.remove(cRejEvMsg.getContactId());
					return;
				}
			}
		}
		// The mapped contact is preferred. The message's contact covers a reject that arrives
		// before the contact was registered.
		Contact rmcmCt = getRmCmContact(cRejEvMsg.getContactId());
		//In case we have failure before registering contact
		if(rmcmCt == null){
			rmcmCt = cRejEvMsg.getContact();	
		}
		com.cisco.contact.Contact appCt = rmcmCt.getAppContact();
		
		if (cmLog.isEnabled(DEBUG)){
			traceStr.append(" .processContactRejectedEventMsg (");
			traceStr.append(appCt.getId()).append(", ");
			traceStr.append(rmcmCt.getICDContactID()).append(" [").append(rmcmCt.getICDContactIDStr()).append("])");
			cmLog.debug(traceStr.toString());
		}
		Vector connAgents = ((CallContact)rmcmCt).getConnectedAgents();
		cmMsgQ.post(new CMFireContactRejectedEventReqMsg(rmcmCt, 0, 
		cRejEvMsg.getRejectReason(), cRejEvMsg.getTime(), connAgents));

	} // processContactRejectedEventMsg(ContactMsg msg)

	
	private void processCTI2CTITransfer(CallContact origContact, CallContact consultContact, Date date)
	{
		if( origContact == null || consultContact == null )
	    {
	        return;
	    }

		// The same contact as both sides would move nothing, so it is ignored.
		if(origContact == consultContact)
		{
			if(cmLog.isEnabled(DEBUG)) 
			{
				StringBuffer traceStr = new StringBuffer( "Ignoring processCTI2CTITransfer() because both contacts are the same," );
				traceStr.append(" Original Contact = Consult Contact = ").append(
					consultContact.getICDContactIDStr());
				cmLog.debug(traceStr.toString());
			}
			return;
		}

		String origPort = (String)ContactMgr.getResourceFromContact(
			origContact.getICDContactIDStr());
		String destPort = (String)ContactMgr.getResourceFromContact(
			consultContact.getICDContactIDStr());
		// Read before setIaqState below replaces the original contact's state with the consult's.
		// The cleanup check at the end must see the state the original had on entry.
		int origCtIaqState = origContact.getIaqState();

		// Both ports must be non-empty; otherwise no state moves and no event is posted.
		if((origPort == null) || (origPort.length() == 0) || 
			(destPort == null) || (destPort.length() == 0))
		{
			if(cmLog.isEnabled(XDEBUG)) 
			{
				StringBuffer traceStr = new StringBuffer( "ICDContactAdapter:processCTI2CTITransfer both original and destination port is null" );
				traceStr.append(" (").append(origContact.getICDContactIDStr()).append(", ").append(
					consultContact.getICDContactIDStr()).append(")");
				cmLog.debug(XDEBUG,traceStr.toString());
			}
			return;
		}

		if(cmLog.isEnabled(DEBUG)) 
		{
			StringBuffer traceStr = new StringBuffer( "ICDContactAdapter:processCTI2CTITransfer() Originating CTI port=" );
			traceStr.append( origPort ).append( " Destination CTI port=" );
			traceStr.append( destPort ).append( " Original Contact=" );
			traceStr.append( origContact.getICDContactIDStr()).append( " Original Contact IAQ State=" );
			traceStr.append( origCtIaqState).append( " Consult Contact=" );
			traceStr.append( consultContact.getICDContactIDStr());
			cmLog.debug( traceStr.toString() );
		}

		//If the consult call is in queued state setup the new contact state and replace the contact in CSQs
		origContact.setIaqState(consultContact.getIaqState());
		//Now transfer the priority also.
		origContact.setPriority(consultContact.getPriority()); 
		// Queue data moves only when the consult contact is in state 2 or 3. CSQ entries are
		// replaced first, then ESDs and queue IDs are copied, skipping IDs of -1.
		if( consultContact.getIaqState() == Queuable.QUEUED_WAITING || 
			consultContact.getIaqState() == Queuable.QUEUED_ALLOCATED )
		{
			consultContact.replaceContactInCSQs(origContact);

			Vector csqs = consultContact.getESDs();

			int s = csqs.size();
			for( int j = 0; j < s; j++ )
			{
				Integer csq = (Integer)csqs.elementAt( j );
				origContact.addESD( csq );
				long queueId = consultContact.getQueueId(csq);
				if( queueId != -1 )
				{
					origContact.addQueueId( csq, queueId );
				}
			}
		}

		// In state 3 the agent gains the original contact before the consult contact is removed
		// from it.
		if( consultContact.getIaqState() == Queuable.QUEUED_ALLOCATED )
		{
			Resource allocatedRsrc = consultContact.getAllocatedResource();
			if(allocatedRsrc != null)
			{
				origContact.setAllocatedResource(allocatedRsrc);
				origContact.setSelectedEsd(consultContact.getSelectedEsd());
				//Add original contact to agent who is assigned.
				((Agent)allocatedRsrc).addContact((Contact)origContact, origContact.getContactType(),null, false);
				allocatedRsrc.removeContact( consultContact.getICDContactIDStr() );
			}
			else
			{
				if(cmLog.isEnabled(DEBUG)) 
				{
					StringBuffer traceStr = new StringBuffer( "ICDContactAdapter: allocatedRsrc is null for consult contact " );
					traceStr.append(consultContact.getICDContactID()).append( "[" );
					traceStr.append(consultContact.getICDContactIDStr()).append( "] (" );
					traceStr.append(consultContact.getId()).append( ")" );
					cmLog.debug( traceStr.toString() );
				}
			}
		}
		com.cisco.contact.Contact consultAppContact = consultContact.getAppContact();
		
		com.cisco.contact.Contact origAppContact = origContact.getAppContact();
		// The original's previous app contact is kept in origAppContact for the calling number and
		// the event below.
		origContact.setAppContact(consultAppContact);

		//Initialize new contact adapter.
		ICDContactAdapter contactAdapter = consultContact.getICDContactAdapter();
		origContact.setICDContactAdapter(contactAdapter);
		contactAdapter.setIefSourceContact(origContact);
		
		
		//Get the consult app contact's channel and associate it with the original contact.
		ICDChannel consultICDChannel = null;
		try
		{
			consultICDChannel = (ICDChannel)consultAppContact.getChannel(ICDChannel.class);
		}
		catch (ContactInactiveException e)
		{
			cmLog.log("CONTACT_INACTIVE_EXCEPTION",
					new Object[] { getModuleInfo(), e,
							consultAppContact});
		}
		
		CallDataContextMap contextMap = CallDataContextMap.instance();
		CallDataContext callDataContext = contextMap.get(consultAppContact.getImplId().toString());   
		if (callDataContext == null ) {
			 if(cmLog.isEnabled(DEBUG)) {
				 cmLog.debug("WARNING!!! CallContact.createRmCmCallContact: callDataContext is null");
			 }
		 }
					
		if (consultICDChannel != null) {
			consultICDChannel.setICDContact(origContact);
		}
		


		//For external calls set the ANI to the original caller's calling number.
		if (isAppContactExternal(consultAppContact))
		{
			if(cmLog.isEnabled(DEBUG)) {
				StringBuffer traceStr = new StringBuffer( "ICDContactAdapter:processCTI2CTITransfer Setting ANI of App contact " );
				traceStr.append(consultAppContact.getId()).append(" from ").append(((com.cisco.call.CallContact)consultAppContact).getCallingNumber());
				traceStr.append(" to ").append(((com.cisco.call.CallContact)origAppContact).getCallingNumber());
				cmLog.debug(traceStr.toString());
			}

			String origCallingNumber = ((com.cisco.call.CallContact)origAppContact).getCallingNumber();
			ICDChannel icdChannel = null;
			try
			{
				icdChannel = (ICDChannel)consultAppContact.getChannel(ICDChannel.class);
			}
			catch (ContactInactiveException e)
			{
				cmLog.log("CONTACT_INACTIVE_EXCEPTION",
						new Object[] { getModuleInfo(), e,
								consultAppContact});
			}
			if (icdChannel != null) {
				com.cisco.call.CallContact.Controller controller = icdChannel.getController();
				controller.setCallingNumber(origCallingNumber);
			}
		}

		// Set the associated information in RM data structures
		ContactEndpointAssoc.remove(consultContact.getICDContactIDStr());
		ContactEndpointAssoc.remove(origContact.getICDContactIDStr());

		origContact.removeConnectedResource(origPort);
		origContact.addConnectedResource(destPort);
		ContactEndpointAssoc.add(origContact.getICDCallContactID(), destPort);
		Vector connAgents = origContact.getConnectedAgents();
		
		com.cisco.call.CallContact cedAppContact = (com.cisco.call.CallContact)origContact.getAppContact();

		//Send Contact Transferred.
		CallEventData ced = new CallEventData();
		if (cedAppContact != null) {
			ced.setCalledDevice(cedAppContact.getCalledNumber());
		}
		// -1 is sent when the original contact had no app contact.
		int originalSeqNumber = -1;
		if (origAppContact != null) {
		    originalSeqNumber = origAppContact.getSeqNum();
		}
		
		cmMsgQ.post(new CMFireContactTransferredEventReqMsg((Contact)origContact,
				(Contact)consultContact, origAppContact, consultAppContact.getSeqNum(),
				origPort, destPort, destPort, 0, 0, 
				1, false, date, connAgents, ced, originalSeqNumber));	
		
		// Uses the state read on entry. A queued original contact makes both contacts be cleaned
		// up after the transfer event is queued.
		if ( origCtIaqState == 2 ||
			origCtIaqState == 3)
		{
			if(cmLog.isEnabled(DEBUG)) 
				cmLog.debug("WARNING! Queueing orig call in a CTI2CTI transfer is unsupported");

			//cleanup both contacts
			cleanupContact(origContact.getICDContactIDStr(), true);
			cleanupContact(consultContact.getICDContactIDStr(), true);
		} 


	} // processCTI2CTITransfer()


	public void processSessionIDChangedMsg(ContactMsg msg) {
	  SessionIDChangedMsg changedMsg = (SessionIDChangedMsg)msg;
	  Contact rmcmCt = getRmCmContact(changedMsg.getContactId());
	// If there is no contact info we should not proceed...
	  if( rmcmCt == null )
		{
		  if (cmLog.isEnabled(DEBUG))
		  {
			  StringBuffer traceStr = new StringBuffer("ContactMgr");
			  traceStr.append(" .processSessionIDChangedEventMsg (");
			  traceStr.append(changedMsg.getContactId()).append(", ");
			  traceStr.append("Msg:").append(changedMsg.getDescription()).append(",");
			  traceStr.append("Old session:").append(changedMsg.getOldSession().getId()).append(",");
			  traceStr.append("New session:").append(changedMsg.getNewSession().getId()).append(",");
			  traceStr.append("Old seq no:").append(changedMsg.getOldSeqNum()).append(",");
			  traceStr.append("New seq no:").append(changedMsg.getNewSeqNum());
			  cmLog.debug(traceStr.toString());
		  }
		  // An unmapped contact is only traced; no event is queued.
		  return;
		}
	  com.cisco.contact.Contact appCt = rmcmCt.getAppContact();
		
	  if (cmLog.isEnabled(DEBUG))
	  {
		  StringBuffer traceStr = new StringBuffer("ContactMgr");
		  traceStr.append(" .processSessionIDChangedEventMsg (");
		  traceStr.append(appCt.getId()).append(", ");
		  traceStr.append(rmcmCt.getICDContactID()).append(" [").append(rmcmCt.getICDContactIDStr()).append("])");
		  traceStr.append("Msg:").append(changedMsg.getDescription());
		  cmLog.debug(traceStr.toString());
	  }

	  cmMsgQ.post(new CMFireContactSessionChangedEventReqMsg(
			  rmcmCt, null, changedMsg.getContactClass(), changedMsg.getNewSession(), changedMsg.getOldSession(), changedMsg.getNewSeqNum(), changedMsg.getOldSeqNum(), changedMsg.getDate()));
	} // processSessionIDChangedMsg(ContactMsg msg)
	   
	// This function cleans-up all Idle CallContacts from ContactList.
	public void cleanup() 
	{
		// Copies the contact map, decides which contacts look stuck, and cleans them afterwards
		// with cleanupContact(id, true).
		if (ContactMgr.cmLog.isEnabled(LogLevels.DEBUG))
		{
			ContactMgr.cmLog.debug("Running cleanup in ContactMgr");
		}
		CallContact rmCmContact;
		com.cisco.contact.Contact afwCt;
		Vector connRsrcs;
		Date date = new Date();
		ArrayList contactsToCleanup = new ArrayList();
		ContactMgr.cmLog.debug(Log.XDEBUG, "Making the copy of MappingIdToContactTable");
		CallContactIDMap tempMappingIdToContactTable = new CallContactIDMap(10);
		// Only the copy is made while holding the map's monitor. The checks below and
		// cleanupContact run on the copy without it, so contacts can be added or removed while
		// they run.
		synchronized(MappingIdToContactTable)
		{
			Iterator e = MappingIdToContactTable.keys().iterator();
			while (e.hasNext())
			{
				String contactId = (String) e.next();
				ContactMgr.cmLog.debug(Log.XDEBUG, "Adding Contact with ID " + contactId + " in temp map");
				Object obj = MappingIdToContactTable.get(contactId);
				if(obj != null && obj instanceof CallContact) {
					// The copy is keyed by each contact's own getICDCallContactID(), not by the
					// key it was found under. A contact mapped under two IDs becomes one entry,
					// and one mapped under some other ID is checked and cleaned under its own ID.
					tempMappingIdToContactTable.put(((CallContact)obj).getICDCallContactID(), obj);
				}
			}
		}
			


		try
        {
	        Iterator e = tempMappingIdToContactTable.keys().iterator(); 
			while (e.hasNext())
			{
			    String contactId = (String) e.next();
			    ContactMgr.cmLog.debug(Log.XDEBUG, "Checking for Contact with ID " + contactId);
			    
			    Object obj = tempMappingIdToContactTable.get(contactId);
				if( obj != null && obj instanceof CallContact )
				{
					rmCmContact = (CallContact)obj;
					// Skip outbound calls
					if (rmCmContact.getACMICallType() == CallContact.CALLTYPE_RESERVATION && rmCmContact.getContactType() == 0) {
						if (ContactMgr.cmLog.isEnabled(Log.XDEBUG))
						{
							ContactMgr.cmLog.debug(Log.XDEBUG, "Call: " + contactId + " is an outbound call. acmitype: " + rmCmContact.getACMICallType());
						}
						continue;
					}
					// Dont cleanup calls still ringing on an agent extension. 
					if(SubsystemRmCm.instance().getCallControlType() == 0 && 
							(rmCmContact.getContactType() == 1 || 
									rmCmContact.getContactType() == 6) 	
							&& rmCmContact.getAssociatedResources()!=null 
							&& rmCmContact.getAssociatedResources().size() > 0) {
						// Reached only for call control type 0, contact type 1 or 6 and at least
						// one associated resource. The first associated resource must be an Agent
						// and the call control channel an ICDJtapiCallControlChannel; otherwise
						// the cast throws and the scan ends in the catch below.
						String agentExt = ((Agent)rmCmContact.getAssociatedResources().getFirst()).iaqExtn;
						int callID = rmCmContact.getICDContactID();
						cmLog.debug(XDEBUG, "Checking agentext = " + agentExt
								+ "\t for callID=" + callID + 	"\t calltype = " + 
								(rmCmContact.getContactType() == 1?"NON IAQ":"UNKNOWN_CONTACT"));
						int state = ((ICDJtapiCallControlChannel)rmCmContact.getICDCallControlChannel()).getStateOfCallAtExtension(agentExt, callID);
				                                              
						if (state == 65) {
							cmLog.debug(XDEBUG, "Ignoring cleanup of call " + callID + 
									" ringing on agent extension "+ agentExt + ". ");
							continue;
						}
					}
					
					afwCt = rmCmContact.getAppContact();
					connRsrcs = rmCmContact.getConnectedResources();
					
					// A contact with connected resources and a non-final app contact is a
					// candidate only in the case tested below: exactly two connected resources,
					// both CTI port names, at least one ESD and IAQ state NOT_IN_QUEUE. A contact with no
					// connected resources or with a final app contact always goes to the else
					// branch and is counted.
					if( rmCmContact.getConnectedResources().size() > 0 &&
					    !isAppCtInFinalState(afwCt))
					{
										
						if(connRsrcs!= null && 
							connRsrcs.size() == 2 && 
							 connRsrcs.get(0) instanceof String && 
							 RsrcMgr.instance().isCTIPort((String)connRsrcs.get(0))&&
							connRsrcs.get(1) instanceof String &&  
							 RsrcMgr.instance().isCTIPort((String)connRsrcs.get(1)) &&
							rmCmContact.getESDs() != null 
							&& rmCmContact.getESDs().size() != 0
							&& rmCmContact.getIaqState()== Queuable.NOT_IN_QUEUE)

						{
							ContactMgr.cmLog.debug("Cleanup Connected Resources Size: "+ connRsrcs.size());
							ContactMgr.cmLog.debug("Cleanup Connected Resource 1: "+ connRsrcs.get(0));
							ContactMgr.cmLog.debug("Cleanup Connected Resource 2: "+ connRsrcs.get(1));
							if (ContactMgr.cmLog.isEnabled(DEBUG))
								ContactMgr.cmLog.debug("Cleanup detected a queued call with iaqstate=NOT_IN_QUEUE:" 
										+ rmCmContact.getAllIdsStr());
							rmCmContact.incrementCleanupCount();
							// A contact is queued for cleanup only when its count exceeds 1. With
							// a count starting at 0, the first run that flags it leaves it at 1
							// and the next run that flags it takes it to 2 and cleans it.
							if(rmCmContact.getCleanupCount() > 1)
							{
								contactsToCleanup.add(contactId);
							}

						}
					}
					else
					{
						if (rmCmContact.getConnectedResources().size() <= 0 ){
							if (ContactMgr.cmLog.isEnabled(DEBUG))
								ContactMgr.cmLog.debug("Cleanup detected no connected rsrcs for ct:" + rmCmContact.getAllIdsStr());
						}
						if (isAppCtInFinalState(afwCt)){
							if (ContactMgr.cmLog.isEnabled(DEBUG))
								ContactMgr.cmLog.debug("Cleanup detected final state of afw ct: " + afwCt);							
						}
						
						rmCmContact.incrementCleanupCount();
						if(rmCmContact.getCleanupCount() > 1)
						{
							contactsToCleanup.add(contactId);
						}
					}
					
				}
			}			
		}
		catch (Exception e)
		{
			// One exception ends the scan of all remaining contacts, but those already collected
			// in contactsToCleanup are still cleaned below.
			ContactMgr.cmLog.debug("Cleanup detected exception while checking for contact. The stack trace is :", e);
		}
		int numContacts = contactsToCleanup.size();
		for(int i=0; i < numContacts; i++)
		{
			String contactId = (String) contactsToCleanup.get(i);
			ContactMgr.cmLog.log("CLEANUP_STUCK_CONTACT", new Object[] {contactId, "ContactMgr.cleanup"});
			cleanupContact(contactId, true);
		}
		
		if (ContactMgr.cmLog.isEnabled(DEBUG))
		{
			ContactMgr.cmLog.debug("Cleanup in ContactMgr complete");
		}
		
		
	}
	
	/**
	* Checks whether the app contact is in a final state. A transferred call is not
	* treated as final so that it is not cleaned up.
	**/
	private boolean isAppCtInFinalState(com.cisco.contact.Contact ct){
	    com.cisco.contact.Contact.State state = ct.getState();
	    if("CALL_TRANSFERRED".equals(state.getName())){
	        if(cmLog.isEnabled(DEBUG)) {
	            cmLog.debug("Contact state is : " + state + "for contact ID: " + ct.getId() + " Not Cleaning up contact at this moment as this is transferred.");
	        }
	        return false;
	    }
	    else if(state instanceof com.cisco.contact.Contact.Terminated){
	        return true;
	    }
	    else if (state instanceof com.cisco.contact.Contact.Aborted){
	        return true;
	    } 
	    else if (state instanceof com.cisco.contact.Contact.Connected){
	        // Connected counts as final here, the same as Terminated, Aborted and Rejected; any
	        // other state does not.
	        return true;
	    } 
	    
	    else if (state instanceof com.cisco.contact.Contact.Rejected){
	        return true;
	    }

	    return false;
	}
	
	/*
     * Scenario 5: moves the consult call's data and app contact over to the original contact.
     */
    private void processXFormFive(CallContact consultCallContact, CallContact originalCallContact){
        //Get the original App contact
        com.cisco.contact.Contact originalAppContact =  originalCallContact.getAppContact();
        // Copies queue data, links the consult's app contact and adapter to the original contact,
        // sets the ANI, adds the app contact to the original session, moves the port and agent
        // link, and finally drops the consult contact's ID mapping.
        com.cisco.contact.Contact consultAppContact = consultCallContact.getAppContact();
        //Get its session info.
        Session origSession = originalAppContact.getSession();
        //Get handle to destination port.
        Object destObj = getResourceFromContact(consultCallContact.getICDContactIDStr());
        String destPort = null;
        // destPort stays null when the consult contact has no String resource; it is still passed
        // to transferred() and the resource lists.
        if (destObj instanceof String){
            destPort = (String)destObj;
        }
        if (cmLog.isEnabled(DEBUG)) {
            cmLog.debug("processXFormFive Dest port:" + destPort);
        }
        
        //Copy over iaqState, priority, ESD queue list and allocated resource.
         copyDataFromConsultToOrigContact(originalCallContact, consultCallContact);

         //associate the consult's app contact with the original contact.
                ContactMgr.instance().associateAppWithRmCmContact((com.cisco.call.CallContact)consultAppContact, originalCallContact, consultCallContact.getICDContactAdapter());

		// May be "Unknown", since getCallingNumber maps null and CTI port numbers to that value.
		String origCallingNumber = getCallingNumber((com.cisco.call.CallContact)originalAppContact);
		//Set the consult call's ANI to the original caller's.
                setCallingNumber(originalCallContact, consultCallContact, origCallingNumber);

                //add new contact to the session.
                try {
                    // Session failures are only traced; the remaining steps still run.
                    origSession.addContact(consultAppContact);
                } catch (IllegalSessionStateException e) {
                    cmLog.debug("SessionException:" + e);
                } catch (IllegalContactStateException e) {
                    cmLog.debug("ContactException:" + e);
                } 
                //Mark the original agent call as transferred
                if (originalAppContact instanceof AgentCallContact){
                    ((AgentCallContact)originalAppContact).transferred(destPort);
                }
                //Keep resourc info in sync
                if(consultCallContact != null )
                {
                	if (cmLog.isEnabled(DEBUG)){
                		StringBuffer traceStr = new StringBuffer("Removing resource ");
                		traceStr.append(destPort).append(" from contact ").append(consultCallContact.getICDContactIDStr()).append("'s list of connected resources");
                		cmLog.debug(traceStr.toString());
                	}                    
                    consultCallContact.removeConnectedResource(destPort);
                }
                if (cmLog.isEnabled(DEBUG)){
            		StringBuffer traceStr = new StringBuffer("Adding resource ");
            		traceStr.append(destPort).append(" from contact ").append(originalCallContact.getICDContactIDStr()).append("'s list of connected resources");
            		cmLog.debug(traceStr.toString());
            	}                    
            	originalCallContact.addConnectedResource(destPort);
                // The agent link moves only when the consult contact is in state 3 and has an
                // allocated Agent.
                if(consultCallContact.getIaqState() == Queuable.QUEUED_ALLOCATED )
           		{	
           			//There may not be an allocated resource for the consult call.
        			Agent allocatedRsrc = (Agent) consultCallContact.getAllocatedResource();
        			if (allocatedRsrc != null){
        				if (cmLog.isEnabled(DEBUG)) 
        				{
        					cmLog.debug("Agent.replaceContact called, " + consultCallContact.getICDContactIDStr() +  " final:" + originalCallContact.getICDContactIDStr());
        				}
        				allocatedRsrc.replaceContact(consultCallContact.getICDContactIDStr(),originalCallContact, 0, null, false);
        			}
            	} 
                //remove new impl id from Rmcontacts map
                removeRmCmContact(consultCallContact.getICDContactIDStr());
                
    }

    /**
	     * copyDataFromConsultToOrigContact
	     * Copies all the information needed 
	     * @param originalCallContact
	     * @param consultCallContact
	     */
    public static void copyDataFromConsultToOrigContact(CallContact originalCallContact, CallContact consultCallContact) {
    	// IAQ state and priority are always copied. Queue and allocation data are copied only for
    	// consult state 2 or 3.
    	originalCallContact.setIaqState(consultCallContact.getIaqState());
    	//Now transfer the priority also.
    	originalCallContact.setPriority(consultCallContact.getPriority()); 
    	//If the consult call is in queued state setup the new contact state and replace the contact in CSQs
    	if( consultCallContact.getIaqState() == Queuable.QUEUED_WAITING || 
    			consultCallContact.getIaqState() == Queuable.QUEUED_ALLOCATED)
    	{
    		consultCallContact.replaceContactInCSQs(originalCallContact);

    		Vector csqs = consultCallContact.getESDs();
    		
    		for( int j = 0, csqSize = csqs.size(); j < csqSize; j++ )
    		{
    			Integer csq = (Integer)csqs.elementAt( j );
    			originalCallContact.addESD( csq );
    			long queueId = consultCallContact.getQueueId(csq);
    			if( queueId != -1 )
    			{
    				originalCallContact.addQueueId( csq, queueId );
    			}
    		}
    		if( consultCallContact.getIaqState() == Queuable.QUEUED_ALLOCATED ) {
    			Resource allocatedRsrc = consultCallContact.getAllocatedResource();
    			if(allocatedRsrc != null){
    				originalCallContact.setAllocatedResource(allocatedRsrc);
    				// The selected ESD is copied when present; otherwise the selected resource is
    				// copied instead.
    				if (consultCallContact.getSelectedEsd() != null){
    					originalCallContact.setSelectedEsd(consultCallContact.getSelectedEsd());
    				} else {
    					originalCallContact.setSelectedRsrc(consultCallContact.getSelectedRsrc());
    				}
    			}
    		}
    	} else {
    		cmLog.debug("consultCallContact's iaq state:" + consultCallContact.getIaqState());
    	}
    }
    
    /**
     * Helper method to set the callingnumber.
     * @param originalCallContact
     * @param consultCallContact
     * @param origCallingNum calling number of the original caller.
     */
    public static void setCallingNumber(CallContact originalCallContact, CallContact consultCallContact, String origCallingNum) {
	com.cisco.contact.Contact consultAppContact = consultCallContact.getAppContact();
	if (consultAppContact == null) {
		if (cmLog.isEnabled(DEBUG)) {
			cmLog.debug("Returning from setCallingNumber because consultAppContact of " + consultCallContact.getICDContactIDStr() + " is null");
		}	
		return;
	}

	ICDChannel consultICDChannel = null;
	try
	{
		consultICDChannel = (ICDChannel)consultAppContact.getChannel(ICDChannel.class);
	}
	catch (ContactInactiveException e)
	{
		cmLog.log("CONTACT_INACTIVE_EXCEPTION",
				new Object[] { getModuleInfo(), e,
						consultAppContact});
	}
	//Only external calls get the ANI changed.
	if (isAppContactExternal(consultAppContact))
	{
		if(cmLog.isEnabled(DEBUG)) {
			StringBuffer traceStr = new StringBuffer( "Setting ANI of App contact " );
			traceStr.append(consultAppContact.getId()).append(" from ").append(getCallingNumber((com.cisco.call.CallContact)consultAppContact));
			traceStr.append(" to ").append(origCallingNum);
			traceStr.append(" in setCallingNumber for original call ");
			traceStr.append(originalCallContact.getICDContactIDStr());
			traceStr.append(", consult call ").append(consultCallContact.getICDContactIDStr());
			cmLog.debug(traceStr.toString());
		}
		// When the channel could not be found, the calling number is left unchanged.
		if (consultICDChannel != null) {
			com.cisco.call.CallContact.Controller controller = consultICDChannel.getController();
			controller.setCallingNumber(origCallingNum);
		}
	}


    }
    
    /**
     * getCallingNumber
     * @param appContact appContact
     * @return the calling number, or Unknown if it is null or a CTI port.
     */
	public static String getCallingNumber(com.cisco.call.CallContact appContact) {

	    // Example: null becomes "Unknown", a CTI port number becomes "Unknown", and any other
	    // number is returned as is.
	    String calling_number = appContact.getCallingNumber();
	    if ((calling_number == null)
	            || (RsrcMgr.instance().isCTIPort(calling_number))) {
	    	if (cmLog.isEnabled(DEBUG)){
	    		cmLog.debug("ContactMgr.getCallingNumber(): set calling number " 
	    				+ (calling_number==null?"":calling_number) + " to Unknown for contact " + appContact.getId());
	    	}
	    	calling_number = "Unknown";
	    	
	    }
    return calling_number;
	}

	/*
	 * Returns true for JTAPI and SIP call contacts.
	 */
	public static boolean isAppContactExternal(com.cisco.contact.Contact ct) {
		// The casts to Object let instanceof compile whatever the static type's relation to these
		// classes.
		if((Object) ct instanceof JTAPICallContact || (Object) ct instanceof SIPCallContact) {
			return true;
		} 
		return false;
	}

	  private void processImplIDChangedOldAndNewNotNull(CallContact oldRmCmContact, CallContact newRmCmContact, Date t) {
		  int oldICDContactID;
		  String oldICDContactIDStr;
		  com.cisco.contact.Contact oldAppContact = oldRmCmContact.getAppContact();
		  com.cisco.contact.Contact newAppContact = newRmCmContact.getAppContact(); 	
		  // processCTI2CTITransfer gets the new-ID contact as origContact and the old-ID contact
		  // as consultContact. IAQ state, priority, queues, app contact and destination port
		  // therefore move from the old-ID contact to the new-ID one.
		  if ((Object) oldAppContact instanceof JTAPICallContact && 
				  (Object) newAppContact instanceof JTAPICallContact) {
			  //Handle CTI Port-CTI Port transfer.
			  processCTI2CTITransfer(newRmCmContact, oldRmCmContact, t);
		  } else if ((Object) oldAppContact instanceof JTAPICallContact && 
				  newAppContact instanceof AgentCallContact) {
			  oldICDContactIDStr = oldRmCmContact.getICDContactIDStr();
			  oldICDContactID = oldRmCmContact.getICDContactID();
			  String newICDContactIDStr = newRmCmContact.getICDContactIDStr();
			  int newICDContactID = newRmCmContact.getICDContactID();

			  //Old contact is a CTI call and the new contact is an agent call.
			  if (cmLog.isEnabled(DEBUG)){
				  StringBuffer traceStr = new StringBuffer("contactImplIdChanged: ");
				  traceStr.append("oldAppContact is JCC, newAppContact is ACC");
				  cmLog.debug(traceStr.toString());
			  }
			  //Get connected agents.
			  Vector connAgents = oldRmCmContact.getConnectedAgents();
			  // Scenario 5 runs only when the old contact has no connected agents; otherwise
			  // nothing is changed.
			  if ( connAgents.size() > 0){
				  return;		
			  }
			  if (cmLog.isEnabled(DEBUG)){
				  StringBuffer traceStr = new StringBuffer("processContactImplIdChangedMsg: ");
				  traceStr.append("Processing xform 5 since there are no connected agents");
				  cmLog.debug(traceStr.toString());
			  }
                      
			  Resource rsrc = null;
			  if (oldRmCmContact.getIaqState() == Queuable.QUEUED_ALLOCATED) {
				  rsrc = oldRmCmContact.getAllocatedResource();
			  }                      
           	// Only reached for a JTAPI old contact and an agent new contact; every other
           	// combination changes nothing.
           	instance().processTransformation((Contact) oldRmCmContact, rsrc, 
          			oldICDContactID, oldICDContactIDStr, 
          			newICDContactID, newICDContactIDStr, 
          			null, t, TRANSFORMED_SCENARIO_FIVE, 
          			connAgents);

           	return;		
		  }		
	  }
	  
	  /**
	   * clearCall
	   * @param adminName
	   * @param implID
	   * @return 0 - successful
	   *         1 - contact is alive - i.e. NOT flushed, still active
	   *         2 - call is already being cleared, redundant attempt
	   *         3 - error - at clear call or the call was not flushed.
	   */
	  public synchronized int clearCall(String adminName, String implID, boolean forceFlag){	  
		
		  SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");	    
		  ContactControlChannel contactControlChannel;
		  cmLog.debug(XDEBUG5, "clearCall() - Clear Call requested for contact: " + implID + ", forceFlag : " + forceFlag);
		  //Unless forced, do not clear a contact that is still alive in the provider.
		  boolean isAliveInProvider = false;
		  // Returns: 0 cleared, 1 still alive and not forced, 2 clear already in progress, 3
		  // failed.
		  Contact contact = getRmCmContact(implID);
		  com.cisco.call.CallContact callContact = null;
		  if (contact == null) {
			  cmLog.debug(XDEBUG5, "clearCall() - null contact for implID: " + implID);
		  } else if (contact instanceof CallContact) {
			  callContact = (com.cisco.call.CallContact) ((CallContact)contact).getAppContact();
			  if (callContact == null) {
				  cmLog.debug(XDEBUG5, "clearCall() - null CallContact");
			  } else if (!forceFlag) {
				  isAliveInProvider = callContact.isContactAliveInProvider();

				  if(isAliveInProvider)  {
					  cmLog.debug(XDEBUG5, "clearCall() - Contact: " + implID + " exists in Provider");
				  } 	
			  }			    
		  }

		  // With forceFlag the provider is never asked, so a live contact is terminated as well.
		  if (!forceFlag && isAliveInProvider) {       
			  cmLog.debug(XDEBUG5, "clearCall() - Contact: " + implID + " is still active in the system");
			  return 1;
		  }
		  if (contact != null && callContact != null) {
			  CallContact callCt = ((CallContact)contact);				  
			  Object clearingLock = callCt.getClearingLock();				
			  // The check and set of the cleared-by-admin flag run together under the contact's
			  // clearing lock. A second concurrent clear of the same contact gets 2 rather than
			  // terminating twice.
			  synchronized (clearingLock) {
				  if (callCt.isClearedByAdmin()) {
					  cmLog.debug(XDEBUG5,"Call already being cleared " + implID);
					  return 2;
				  }
				  callCt.setClearedByAdmin(true);
			  }

			  try {			   
				  contactControlChannel = (ContactControlChannel) callContact.getChannel(com.cisco.contact.ContactControlChannel.class);
				  if (contactControlChannel != null) {   
					  try {
						  contactControlChannel.terminate();
						  cmLog.log("CONTACT_CLEARED",new Object[]{adminName,implID, "ContactMgr.clearCall", format.format(new Date())});				  	
						  cmLog.debug(XDEBUG5, "clearCall() - call cleared normally");

						  return 0;
					  } catch(Exception z) { //Catch the exception on terminate
						  cmLog.log("CONTACT_CLEARED",new Object[]{adminName,implID, "ContactMgr.clearCall", format.format(new Date())});
						  cmLog.debug(getStackTrace(z));
						  //Trigger manual cleanup as this may be a stuck call. 
						  clearCallManually(implID);
						  return 0;
					  }
				  } else {
					  cmLog.debug(XDEBUG5, "clearCall() - no ContactControlChannel for Contact " + callContact.getId());
				  }
			  } catch(ContactInactiveException cie) {
				  clearCallManually(implID);
				  cmLog.log("CONTACT_CLEARED",new Object[]{adminName,implID, "ContactMgr.clearCall", format.format(new Date())});
				  cmLog.debug(getStackTrace(cie));
				  return 0;
			  } catch(Exception e) {
				  cmLog.debug(XDEBUG5, "clearCall() - Couldn't clear the contact: " + implID);
				  cmLog.debug(getStackTrace(e));		

				  // The flag is reset on every path that returns 3, so a later clear of the same
				  // contact can be tried again. It stays set after a 0 return.
				  callCt.setClearedByAdmin(false);
				  return 3;	      
			  }

			  cmLog.debug(XDEBUG5, "Error! clearCall() - Couldn't clear the contact: " + implID);
			  callCt.setClearedByAdmin(false);
			  return 3;

            } 
		  // Reached when the contact is not mapped or has no app contact. The clear is then done
		  // only in the real-time data manager.
		  try {
			  if (IAQRealTimeDataManager.instance().contactCleared(implID, System.currentTimeMillis())) {
				  cmLog.log("CONTACT_CLEARED",new Object[]{adminName,implID, "ContactMgr.clearCall", format.format(new Date())});
				  cmLog.debug(XDEBUG5, "clearCall() - call cleared in RTDM");
				  return 0;
			  } else {
				  cmLog.debug(XDEBUG5, "clearCall() - Couldn't clear the contact: " + implID + " in RTDM");	
				  return 3;
			  }		
		  } catch(Exception e) { 
			  cmLog.debug(XDEBUG5, "clearCall() - Couldn't clear the contact: " + implID + " in RTDM\n" + getStackTrace(e));		
			  return 3;
		  }		
	  }

	  // do a manual cleanup of contact
	  public static void clearCallManually(String contactId) {
		  // Only a mapped CallContact is touched. The disconnect is posted before the dequeue, and
		  // the ID mapping is kept.
		  Vector connAgents = null;
		  cmLog.debug(XDEBUG5, "clearCallManually() clearing contact manually: " + contactId);	    		    	
		  Contact contact = getRmCmContact(contactId);
		  if (contact instanceof CallContact) {
			  CallContact callContact = (CallContact) contact;
			  connAgents = callContact.getConnectedAgents();
			  ContactEventsGenerator.postContactDisconnectedEvent(callContact,callContact.getContactType(),99, null, new Date(), connAgents, null);
			  callContact.dequeueAll(99);
			  ContactEndpointAssoc.remove(contactId);
		  }		
	  }
	  
	/**
	  * getStackTrace
	  * Get the stack trace for the Throwable object passed in
	  * 
	  * @param	t	- The Throwable object for which the stack trace is to be printed
	  * 
	  * @return String - The stack trace
	  */
	public static String getStackTrace(Throwable t)
	{
		// Returns null for a null Throwable.
		if (t == null)
			return(null);
			
		 StringWriter sw = new StringWriter();
		 PrintWriter pw = new PrintWriter(sw);
		 t.printStackTrace(pw);
		 pw.flush();
		 return(sw.toString());
	}  // getStackTrace(Throwable)
     

    /**
     * Remove the app contact from the session.
     * @param tempAppContact app contact to be removed.
     * @param session session to which the App contact is added.
     */
    public void removeAppContactFromSession(GenericAgentCallContact tempAppContact, Session session)  {
    	cmLog.debug(Log.DEBUG, "removeAppContactFromSession() clearing contact manually: " + tempAppContact);	    		    	
    	// Both failures are traced only and not passed to the caller.
    	try {
			session.removeContact(tempAppContact);
			cmLog.debug(Log.DEBUG, "Successfully removed " + tempAppContact + "from " + session);
		} catch (IllegalContactStateException e) {
			cmLog.debug(Log.DEBUG, "Could not remove the contact from session. This could be safely ignored as conact is inactive and would possibly be cleaned up.", e);
		} catch (IllegalSessionStateException e) {
			cmLog.debug(Log.DEBUG, "Could not remove the contact from session. This could be safely ignored as session is possibly destroyed.", e);
		}
    }

} // ContactMgr class
