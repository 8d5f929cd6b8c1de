package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationInterruption;
import com.cisco.channel.Channel;
import com.cisco.channel.DynamicChannel;
import com.cisco.user.User;
import com.cisco.wf.subsystems.rmcm.postRoute.PostRouteMgr;

/**
 * This object is a specialization of a DynamicChannel. This channel is used to
 * interact with an RmCm contact
 */
public class ICDChannel extends Channel implements DynamicChannel 
	{

	/** reference to the contact object */
	private Contact icdContact;
	/**
	 * Stays null until setController is called.
	 */
	private com.cisco.call.CallContact.Controller controller; 
	

   /**
    * Constructor.
    * Sets the state of the Channel to IDLE and sets the channelID.
    * @param icdContact the rmcm contact
    */
   public ICDChannel(Contact icdContact) 
   {
     // Channel name and 100 are fixed for every ICDChannel. The state is IDLE until a resource is
     // allocated.
     super("Cisco ICD Channel", 100);
     setState(Channel.IDLE);
     this.icdContact = icdContact;
   }

   /** 
    * This method is used to get the rmcm contact
    * @return icdContact the rmcm contact
    */
   public Contact getICDContact () {
        return icdContact;
   }

    /**
    * Sets the ICDContact
    */
    public void setICDContact(Contact ct) { icdContact = ct;}

    

   /**
    * returns the controller
    * @return controller the controller
    */
   public com.cisco.call.CallContact.Controller getController () {
   	return controller;
   }
   
   /**
    * sets the controller
    */
   public void setController(com.cisco.call.CallContact.Controller controller)
   {
   	this.controller = controller;
   }

    /**
     * Handle Resource UnAvailable.
     * 
     * @param rs               - Resource that is not available.
     * @param id               - taskID.
     * @param e                - ApplicationInterruption exception
     * @param blockCurrentProc - whether to cancel the session of the resource
     */
    public void handleResourceUnAvailable(Resource rs, long id, ApplicationInterruption e, boolean blockCurrentProc) {
        RsrcMgr rm = RsrcMgr.instance();

        // The interruption is cleared first so it is not acted on again.
        e.clear();

		if (blockCurrentProc) {
			// The session is cancelled only when blockCurrentProc is true, but the wait below runs
			// in every case.
			rm.cancelSession(rs, icdContact, 5);
		}
        ((CallContact)icdContact).waitUntilProcessSessionCancelledHasExecuted();
    }

    /**
     * Enable condition if we get a ResourceUnAvailable exception.
     */
    public synchronized void enableResourceUnAvailable() {
        ((CallContact)icdContact).setConnectingFlag();
    }

    /**
     * Disable condition after returning from resource allocation.
     */
    public synchronized void disableResourceUnAvailable() {
        ((CallContact)icdContact).resetConnectingFlag();
    }

    /**
     * Method to check if resource unavailable is enabled.
     *
     * @return whether resource unavailable enabled.
     */
    public synchronized boolean isResourceUnAvailableEnabled() {
        // The "resource unavailable" condition is the contact's connecting flag. These three
        // methods lock this channel, not the contact.
        return ((CallContact)icdContact).isConnecting();
    }
    
    /**
     * Returns the ID of the CSQ with the given name.
     * @param  esdExtension   The name of the CSQ
     * @return the ID of the CSQ
     */
    public int getCsqId(String esdExtension) {
		return RsrcMgr.instance().getEsdID(esdExtension);
      }

    public int getEsdType(int esdID) {
		return RsrcMgr.instance().getEsdType(esdID);
      }

   /** 
    * This method is used to allocate a resource from the CSQ
    * specified by the csqId param
    * @param csqId the CSQ Identifier
    * @return the object representing the reserved resource
    * @throws ApplicationException if a resource cannot be allocated
    */
   public Resource allocateResource(int csqId)
	throws ApplicationException
	{
		// This channel is passed as the owner of the reserved resource.
		return RsrcMgr.instance().allocateResource(csqId, this);    
   }

   /**
    * This method is used to allocate an Agent by the ID
    * @param rsrcID Extension of the Resource.
    * @return the Resource if the resource is allocated to this channel.
    *         null if the resource is not found or not allocated to this object.
    */
   public Resource allocateResource(String rsrcID) throws ApplicationException {
      RsrcMgr rm = RsrcMgr.instance();
      Agent rsrc = (Agent)rm.getResource(rsrcID);
      // Returns null both when no resource has this ID and when allocate refuses. The cast
      // requires the resource to be an Agent.
      if ((rsrc != null) && rsrc.allocate(this))
            return rsrc;
         return null;
   }

   public Resource getResource(String id) {
      return RsrcMgr.instance().getResource(id);
   }

   public User getUser(String id) {
      return RsrcMgr.instance().getUserObj(id);
   }

    /**
     * This method is used to get the allocated resource
     * @return the allocated resources
     */
    public Resource getAllocatedResource() {
        // Like most delegates here, this casts icdContact to CallContact. Another Contact type
        // throws ClassCastException, and a null contact throws NullPointerException.
        return ((CallContact)icdContact).getAllocatedResource();
    }
    
    /**
     * This method is used to get the ICD contact id
     * @return the icd contact id
     */
    public int getICDContactID() {
        return ((CallContact)icdContact).getICDContactID();
    }

    /**
     * This method is used to get the ICD contact id
     * @return the icd contact id
     */
    public String getICDContactIDStr() {
        return ((CallContact)icdContact).getICDContactIDStr();
    }

   /**
    * This method is used to get the internal contact id
    * @return the internal contact id
    */
   public int getInternalId() {
      return ((CallContact)icdContact).getId();
   }

    /**
     * This method is used to set the execution status of the ProcessSessionCancelled() method
     * @param flag the execution status
     */
    public void setProcessSessionCancelledExecuted(boolean flag) {
        ((CallContact)icdContact).setProcessSessionCancelledExecuted(flag);
    }
    
    /**
     * Method to dequeue the contact from the specified CSQ or resource.
     * @param   csqOrRsrcID    the id of the resource or csq where the 
     *          contact should be dequeued.
     */
    public void dequeue(int csqOrRsrcID) {
        ((CallContact)icdContact).dequeue(csqOrRsrcID);
    }
    
    /**
     * Method to dequeue the contact from all priority level.
     * @param   reason   reason why it is dequeued
     */
    public void dequeueAll(int reason) {
        ((CallContact)icdContact).dequeueAll(reason);
    }
    
    /**
     * Sets the boolean to indicate if call contact was cleared/disconnected by admin.
     * @param   clearedByAdmin   boolean
     */
    public void setClearedByAdmin(boolean clearedByAdmin) {
        // This is the only delegate that tolerates a null contact, and it silently does nothing in
        // that case.
        if (icdContact != null) {
            ((CallContact)icdContact).setClearedByAdmin(clearedByAdmin);
        }
    }
    
    /**
     * Waits until the ProcessSessionCancelled() method completes execution.
     */
    public void waitUntilProcessSessionCancelledHasExecuted() {
        ((CallContact)icdContact).waitUntilProcessSessionCancelledHasExecuted();
    }

    /**
     * Sets the priority of the contact to the specified value.
     * @param newPriority New priority.
     */
    public void setContactPriority(int newPriority) {
        ((CallContact)icdContact).setContactPriority(newPriority);
    }

    /**
     * Increases the priority of the contact by the specified value.
     * @param increaseAmount Amount to increase the contact priority by.
     */
    public void increaseContactPriority(int increaseAmount) {
        ((CallContact)icdContact).increaseContactPriority(increaseAmount);
    }

    /**
     * Decreases the priority of the contact by the specified value.
     * @param decreaseAmount Amount to decrease the contact priority by.
     */
    public void decreaseContactPriority(int decreaseAmount) {
        ((CallContact)icdContact).decreaseContactPriority(decreaseAmount);
    }

    /**
     * Starts monitoring the specified CSQ.
     * @param CSQName CSQ to start monitoring.
     * @param concurrent Monitor this CSQ in addition to any currently monitored CSQs or resources.
     * @param contactCanceledExceptionID ApplicationInterruption id to post on contact if it is pulled from
     * the pending state.
     * @return Contact monitor ID.
     */
    public int startMonitorCSQ(String CSQName, boolean concurrent, String contactCanceledExceptionID) 
                              throws ApplicationException {
        return ((CallContact)icdContact).startMonitorCSQ(CSQName, concurrent, 
                                                         contactCanceledExceptionID);
    }

    /**
     * Starts monitoring the specified resource.
     * @param resourceID Resource to start monitoring.
     * @param concurrent Monitor this resource in addition to any currently monitored CSQs or resources.
     * @param contactCanceledExceptionID ApplicationInterruption id to post on contact if it is pulled from
     * the pending state.
     * @return Contact monitor ID.
     */
    public int startMonitorResource(String resourceID, boolean concurrent, String contactCanceledExceptionID) 
                                   throws ApplicationException {
        return ((CallContact)icdContact).startMonitorResource(resourceID,
                                                              concurrent, 
                                                              contactCanceledExceptionID);
    }

    /**
     * Stops all instances of specified contact in a monitor() state.
     * @return the result of stopping the monitor
     */
    public int stopMonitor() {
        return ((CallContact)icdContact).stopMonitor();
    }
    
    /**
     * Sends a post route request for this contact
     * @param routePoint Route Point to make the request to
     * @param timeOut timeout to wait for a response
     * @return String containing the route result
     */
    public String processPostRoute(String routePoint, int timeOut)
    {
    	String routeResult = null;
    	PostRouteMgr prMgr = PostRouteMgr.instance();
    	// The request is made for this channel's contact. The result string is returned as
    	// PostRouteMgr gives it.
    	routeResult = prMgr.processRouteReq(routePoint, timeOut,(CallContact)icdContact);
    	
    	return routeResult;
    }
    
    /**
     * Resets all flags of the transfer completion state of the contact
     */
	public void resetTransferCompletionStateFlags() {
       ((CallContact)icdContact).getTransferCompletionState().
                 resetAllFlags();
	}

}
