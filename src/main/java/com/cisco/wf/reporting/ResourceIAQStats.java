package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

import java.util.Collections;
import java.util.Map;
import java.util.Vector;

public final class ResourceIAQStats extends ResourceIAQStatsClient
{

	private static final long serialVersionUID = -4202639376062144213L;
	private long nCompletedContacts, nOutboundCompletedContacts;
	private Vector connectedContacts, outboundAssociatedContacts;
    private long nPresentedAssociatedContacts;
    private long nHandledAssociatedContacts;    
	private Vector esdList;
    private long lastWorkTime;
    private int esdID;
    private long startCallHandlingTime;
    private long activeOutboundHoldDuration = 0;
    private long activeOutboundTalkDuration = 0;
    private boolean isOutboundPresented;
    private long rsrcCurrentStateChangeTime = -1;
    private int rsrcCurrentState = -1;
    private String lastWrapupData = null;
    private Map<Long, ResourceSlidingWindowNode> resourceSlidingWindowMap;
    private long lastStateChangeTime;
    private long noOfTimesReady;
    private long noOfTimesNotReady;

    private boolean wasRsrcAssiciatedWithIAQContact;
    private long noOfAnsweredContact;
	/**
	Creates a new instance of this class. Most data structures are initialized 
	to zero.
	**/

	public ResourceIAQStats(String resourceId, String resourceName, long timeAdded)
	{
		this.resourceId = resourceId;
		this.resourceName = resourceName;
        timeChangedStateMillis = timeAdded;

		nCompletedContacts = 0;
		nOutboundCompletedContacts = 0;
		connectedContacts = new Vector();
		outboundAssociatedContacts = new Vector();
        activeOutboundTalkDuration = 0;
        activeOutboundHoldDuration = 0;
        isOutboundPresented = false;
        nPresentedAssociatedContacts = 0;
	    nHandledAssociatedContacts = 0;
        esdList = new Vector();
        lastWorkTime = 0;
        esdID = -1;
        resourceSlidingWindowMap = Collections.synchronizedMap(new SlidingWindowLRUMap<Long, ResourceSlidingWindowNode>(IAQRealTimeDataManager.instance().getSWMapSize()));
        rsrcCurrentState = Resource.LOGOFF_STATE;
        rsrcCurrentStateChangeTime = 0;
	}
    public long getNoOfTimesReady() {
        return noOfTimesReady;
    }

    public long getNoOfTimesNotReady() {
        return noOfTimesNotReady;
    }


	/**
	Retrieves the number of contacts that the resource has completed. 
	@return the number of contacts that the resource has completed
	**/
	
	public long getNumCompletedContacts()
	{
		return nCompletedContacts;
	}
    
    /**
    Retrieves the number of outbound contacts that the resource has completed. 
    @return the number of outbound contacts that the resource has completed
    **/
    
    public long getNumOutboundCompletedContacts()
    {
        return nOutboundCompletedContacts;
    }
	
	/**
	Retrieves a vector of the contacts that the resource is currently handling. 
	The objects in the vector are of type ContactConnected.
	@return a vector of the contacts that the resource is currently handling
	**/
	
	public Vector getConnectedContacts()
	{
		return connectedContacts;
	}
	
    /**
     * Retrieves a vector of the outbound contacts associated to the resource
     * @return a vector of the contactIDs for the contacts that are associated to the rsrc
     */

    public Vector getOutboundAssociatedContacts()
    {
        return outboundAssociatedContacts;
    }

    /**
     * Adds a contact to the list of associated outbound contacts, unless it is already there
     * @param contactId the contact to add to the list of associated contacts
     */
    public void addOutboundAssociatedContacts(int contactId) {
        if (!outboundAssociatedContacts.contains(contactId))
            outboundAssociatedContacts.addElement(contactId);
    }
    
    //--------------------------------------------------------------------------------
    /**
     * Removes a contact from the list of associated contacts
     * @param contactId the contact to remove
     */
    public void removeOutboundAssociatedContacts(int contactId)
    {
        outboundAssociatedContacts.removeElement(contactId);
    }

    //--------------------------------------------------------------------------------
    /**
     * Clears the vector of contacts associated with the rsrc
     */
    public void clearOutboundAssociatedContacts()
    {
        outboundAssociatedContacts.clear();
    }

	/**
	Retrieves a contact connected object from the list of connected contacts. 
	If the contact is not currently in the list, this method returns null.
	@param contactId the ID of the desired contact
	@return the contact connected object associated with this contact
	**/
	
	public ContactConnected getContactConnected(int contactId)
	{
		for (int i=0; i<connectedContacts.size(); i++)
		{
		    if (((ContactConnected)connectedContacts.elementAt(i)).getContactId() == contactId)
				return (ContactConnected)connectedContacts.elementAt(i);
		}
		
		return null;
	}
	
	/**
	Replaces the contents of the vector of connected contacts with the new contact.
	@param cc an object describing the new contact connection
	**/
	
	public void addContactConnected(ContactConnected cc)
	{
		connectedContacts.clear();
		connectedContacts.addElement(cc);
	}
	

	/**
	Removes a contact from the vector of connected contacts. If the contact is 
	not in the list, nothing happens.
	@param contactId the ID of the contact to be removed from the list of 
	connected contacts
	**/
	
	public void removeContactConnected(int contactId)
	{
		for (int i=0; i<connectedContacts.size(); i++)
		{
		    if (((ContactConnected)connectedContacts.elementAt(i)).getContactId() == contactId)
			{
			    connectedContacts.removeElementAt(i);
			    break;
			}
		}
	}
	
    /*
     * increment presented associated contacts
     */
    public void incrementNumPresentedAssociatedContacts()
    {
        nPresentedAssociatedContacts ++;
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.debug("incrementNumPresentedAssociatedContacts new value of nPresentedAssociatedContacts: " + nPresentedAssociatedContacts);
    }
    
    /*
     * Decrement presented associated contacts
     */
    public void decrementNumPresentedAssociatedContacts() 
    {
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.debug("decrementNumPresentedAssociatedContacts current value of nPresentedAssociatedContacts: "+ nPresentedAssociatedContacts);
        // below zero the counter is only decremented when the RTDM counter check flag is off
        if(nPresentedAssociatedContacts <= 0) {
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Resource Stats: PresentedAssociatedContacts cannot be negative", "ResourceStats(PresentedAssociatedContacts)"});
            if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag()){
                nPresentedAssociatedContacts--;
                rtdmLog.debug("decrementNumPresentedAssociatedContacts new value of nPresentedAssociatedContacts: "+ nPresentedAssociatedContacts);
            }
        } else {
            nPresentedAssociatedContacts--;
            rtdmLog.debug("decrementNumPresentedAssociatedContacts new value of nPresentedAssociatedContacts: "+ nPresentedAssociatedContacts);
        }
    }
    
    /*
     * Increment handled associated contacts
     */
    public void incrementNumHandledAssociatedContacts()
    {
        nHandledAssociatedContacts++;
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.debug("incrementNumHandledAssociatedContacts new value of nHandledAssociatedContacts: " + nHandledAssociatedContacts);
    }
    
    /*
     * Decrement handled associated contacts
     */
    public void decrementNumHandledAssociatedContacts() 
    {
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.debug("decrementNumHandledAssociatedContacts current value of nHandledAssociatedContacts: " + nHandledAssociatedContacts);
        // below zero the counter is only decremented when the RTDM counter check flag is off
        if(nHandledAssociatedContacts <= 0) {
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Resource Stats: HandledAssociatedContacts cannot be negative", "ResourceStats(HandledAssociatedContacts)"});
            if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag()){
                nHandledAssociatedContacts--;
                rtdmLog.debug("decrementNumHandledAssociatedContacts new value of nHandledAssociatedContacts: "+ nHandledAssociatedContacts);
            }
        } else {
            nHandledAssociatedContacts--;
            rtdmLog.debug("decrementNumHandledAssociatedContacts new value of nHandledAssociatedContacts: "+ nHandledAssociatedContacts);
        }
    }
    
    //----------------------------------------------------------------------------------
    
    /**
    Retrieves the comprehensive list of ESDs out of which this resource may be selected.
    Objects in the list are of type Integer. 
    We keep a list of all the ESDs that include this resource.
    @return the list of ESDs out of which this resource may be selected
    **/

    public Vector getEsdList()
    {
        return esdList;
    }
    
    //--------------------------------------------------------------------------------
    
    /**
    Sets the comprehensive list of ESDs out of which this resource may be selected. 
    We keep a list of all the ESDs that include this resource.
    @param esdList the list of ESDs out of which this resource may be selected
    */

    public void setEsdList(Vector esdList)
    {
        this.esdList = esdList;
    }
    
    //--------------------------------------------------------------------------------
    
    /**
    Adds an ESD to the list of ESDs out of which the resource may be selected.
    @param esdId the ID of the ESD which will be added to our list
    **/
    
    public void addEsdToList(Integer esdId)
    {
        esdList.addElement(esdId);
    }
    
    //--------------------------------------------------------------------------------
    
    /**
    Removes an ESD from the list of ESDs out of which the resource may be selected.
    @param esdId the ID of the ESD which will be removed from our list
    **/
    
    public void removeEsdFromList(Integer esdId)
    {
        esdList.remove(esdId);
    }
    
    //--------------------------------------------------------------------------------
    
    /**
    Returns the ID of the ESD that should output its stats to this resource.
    When the var is initialized, it is set to -1, which means that this particular
    instance of the ESD is not outputting stat to any rsrc instance.
    @return the ID of the ESD that outputs its stats to this resource
    **/
    
    public int getESDID()
    {
        return esdID;
    }
    
    //--------------------------------------------------------------------------------
    
    /**
    Sets the ID of the ESD that should output its stats to this resource. 
    **/
    
    public void setESDID(int esdID)
    {
        this.esdID = esdID;
    }
    
    //--------------------------------------------------------------------------------
    
    /**
    Retrieves the time of the last significant stat change for the rescource.
    @return the mentioned time, measured in the number of milliseconds since 
    January 1, 1970.
    **/
    
    public long getLastWorkTime()
    {
        return lastWorkTime;
    }
    
    //--------------------------------------------------------------------------------
    
    /**
    Sets the time of the last significant stat change for the resource.
    @param lastWorkTime the time, measured in the number of milliseconds since 
    January 1, 1970
    **/
    
    public void setLastWorkTime(long lastWorkTime)
    {
        this.lastWorkTime = lastWorkTime;
    }
    
    //--------------------------------------------------------------------------------
    
    // sets the average work duration
    public void setAvgWorkDuration(long avgWorkDuration)
    {
        this.avgWorkDuration = avgWorkDuration;
    }
    
    //--------------------------------------------------------------------------------
    
    // sets the average talking window duration
    public void setAvgTalkingWindow1(long avgTalkingWindow1)
    {
        this.avgTalkingWindow1 = avgTalkingWindow1;
    }
    
    //--------------------------------------------------------------------------------
    
    // sets the average hold window duration
    public void setAvgHoldWindow1(long avgHoldWindow1)
    {
        this.avgHoldWindow1 = avgHoldWindow1;
    }
    
    //--------------------------------------------------------------------------------
    
    // sets the average talking window duration
    public void setAvgTalkingWindow2(long avgTalkingWindow2)
    {
        this.avgTalkingWindow2 = avgTalkingWindow2;
    }
    
    //--------------------------------------------------------------------------------
    
    // sets the average hold window duration
    public void setAvgHoldWindow2(long avgHoldWindow2)
    {
        this.avgHoldWindow2 = avgHoldWindow2;
    }
    
    //--------------------------------------------------------------------------------
    
    public void setAvgOutboundTalkWindow1(long avgOutboundTalkWindow1)
    {
        this.avgOutboundTalkWindow1 = avgOutboundTalkWindow1;
    }
    
    //--------------------------------------------------------------------------------
    
    public void setAvgOutboundHoldWindow1(long avgOutboundHoldWindow1)
    {
        this.avgOutboundHoldWindow1 = avgOutboundHoldWindow1;
    }
    
    //--------------------------------------------------------------------------------
    
    public void setAvgOutboundTalkWindow2(long avgOutboundTalkWindow2)
    {
        this.avgOutboundTalkWindow2 = avgOutboundTalkWindow2;
    }
    
    //--------------------------------------------------------------------------------
    
    public void setAvgOutboundHoldWindow2(long avgOutboundHoldWindow2)
    {
        this.avgOutboundHoldWindow2 = avgOutboundHoldWindow2;
    }
    
	//--------------------------------------------------------------------------------
	
    // Calculation of Total other activities time while resource is logged on.
    public long getOtherTime()
    {
        return(logonDuration - (totalTalkTime + totalReservedTime + totalWorkTime + totalReadyTime + totalNotReadyTime));                
    }

    // Getter for start call handling time
    public long getStartCallHandlingTime() {
        return startCallHandlingTime;
    }

    /**
     * Overwrites the previous value.
     */
    public void overwriteNumHandledAssociatedContacts(long nHandledAssociatedContacts) {
        this.nHandledAssociatedContacts = nHandledAssociatedContacts;
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.debug("overwriteNumHandledAssociatedContacts. nHandledAssociatedContacts = " + this.nHandledAssociatedContacts + " ResourceIAQStatsObj = " + this);
    }
    
    /**
     * Overwrites the previous value.
     */
    public void overwriteNumPresentedAssociatedContacts(long nPresentedAssociatedContacts) {
        this.nPresentedAssociatedContacts = nPresentedAssociatedContacts;
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.debug("overwriteNumPresentedAssociatedContacts. nPresentedAssociatedContacts = " + this.nPresentedAssociatedContacts + " ResourceIAQStatsObj = " + this);
    }

    public void resetStats() {
        Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
        rtdmLog.debug("resetStats current agent state = " + getRsrcCurrentState());
        nHandledContacts = 0;
        nPresentedContacts = 0;
        if(getRsrcCurrentState() != Resource.IN_SESSION_STATE){
            nHandledContacts = 0;
            nPresentedContacts = 0;
            rtdmLog.debug("resetStats state not IN_SESSION resetting nHandledContacts = " + nHandledContacts + " nPresentedContacts = " + nPresentedContacts);
        }
        if(getRsrcCurrentState() == Resource.IN_SESSION_STATE && nHandledAssociatedContacts >= 1) {
            nHandledContacts = 1;
            rtdmLog.debug("resetStats state IN_SESSION nHandledAssociatedContacts > 1 nHandledContacts = " + nHandledContacts);
        }
        if(getRsrcCurrentState() == Resource.IN_SESSION_STATE && nPresentedAssociatedContacts >= 1) {
            nPresentedContacts = 1;
            rtdmLog.debug("resetStats state IN_SESSION nPresentedAssociatedContacts > 1 nPresentedContacts = " + nPresentedContacts);
        }

        nOutboundHandledContacts = 0;
        nCompletedContacts = 0;
        avgTalkDuration = 0;
        longestTalkDuration = 0;
        avgHoldDuration = 0;
        longestHoldDuration = 0; 
        avgHandleDuration = 0;
        avgNotReadyTime = 0;
        avgReadyTime = 0;
        avgWorkDuration = 0;
        maxReadyTime = 0;
        maxNotReadyTime = 0;
        maxWorkTime = 0;
        totalNotReadyTime = 0;
        totalReadyTime = 0;
        totalWorkTime = 0;
        totalReservedTime = 0;
        totalTalkTime = 0;
        totalHoldTime = 0;
        noOfTimesNotReady = 0;
        noOfTimesReady =0;
        logonDuration = 0;
        avgSpeedOfAnswer = 0;
        noOfAnsweredContact = 0;
        lastStateChangeTime = System.currentTimeMillis();
        durationInStateMillis = 0;
        timeChangedStateMillis = System.currentTimeMillis();
        
        // Outbound contact counters
        // The offered, accepted and voice counters keep the currently active counts.
        nOutboundTimedOutContacts = 0;
        nOutboundOfferedContacts = nOutboundActiveOfferedContacts;
        nOutboundAcceptedContacts = nOutboundActiveAcceptedContacts;
        nOutboundVoiceContacts = nOutboundActiveVoiceContacts;
        nOutboundRejectedContacts = 0;
        nOutboundClosedContacts = 0;
        avgOutboundTalkDuration = 0;
        avgOutboundHoldDuration = 0;
        longestOutboundTalkDuration = 0;
        longestOutboundHoldDuration = 0;
        totalOutboundTalkTime = 0;
        totalOutboundHoldTime = 0;
        avgOutboundWorkTime = 0;
        maxOutboundWorkTime = 0;
        totalOutboundWorkTime = 0;
        resourceSlidingWindowMap.clear();
    }
    public void resetSlidingWindowMaps() {
        resourceSlidingWindowMap.clear();
    }
    public void hardResetStats() {
        nHandledContacts = 0;
        nOutboundHandledContacts = 0;
        nPresentedContacts = 0;
        nCompletedContacts = 0;
        avgTalkDuration = 0;
        longestTalkDuration = 0;
        avgHoldDuration = 0;
        longestHoldDuration = 0; 
        avgHandleDuration = 0;
        avgNotReadyTime = 0;
        avgReadyTime = 0;
        avgWorkDuration = 0;
        maxReadyTime = 0;
        maxNotReadyTime = 0;
        maxWorkTime = 0;
        totalNotReadyTime = 0;
        totalReadyTime = 0;
        totalWorkTime = 0;
        totalReservedTime = 0;
        totalTalkTime = 0;
        totalHoldTime = 0;
        noOfTimesNotReady = 0;
        noOfTimesReady =0;
        logonDuration = 0;
        avgSpeedOfAnswer = 0;
        noOfAnsweredContact = 0;
        lastStateChangeTime = System.currentTimeMillis();
        durationInStateMillis = 0;
        timeChangedStateMillis = System.currentTimeMillis();
        
     // Outbound contact counters
        nOutboundTimedOutContacts = 0;
        nOutboundOfferedContacts = 0;
        nOutboundActiveOfferedContacts = 0;
        nOutboundAcceptedContacts = 0;
        nOutboundActiveAcceptedContacts = 0;
        nOutboundVoiceContacts = 0;
        nOutboundActiveVoiceContacts = 0;
        nOutboundRejectedContacts = 0;
        nOutboundClosedContacts = 0;
        avgOutboundTalkDuration = 0;
        avgOutboundHoldDuration = 0;
        longestOutboundTalkDuration = 0;
        longestOutboundHoldDuration = 0;
        totalOutboundTalkTime = 0;
        totalOutboundHoldTime = 0;
        avgOutboundWorkTime = 0;
        maxOutboundWorkTime = 0;
        totalOutboundWorkTime = 0;
        resourceSlidingWindowMap.clear();
    }
    
    public void overwriteNumHandledContacts(long nHandledContacts) {
                this.nHandledContacts = nHandledContacts;
    }
    
    public void overwriteNumPresentedContacts(long nPresentedContacts) {
                this.nPresentedContacts = nPresentedContacts;
    }
    
    public void overwriteNumCompletedContacts(long nCompletedContacts) {
                this.nCompletedContacts = nCompletedContacts;
    }
    
    public void overwriteAvgTalkDuration(long avgTalkDuration) {
                this.avgTalkDuration = avgTalkDuration;
    }
    public void overwriteLongestTalkDuration(long longestTalkDuration) {
                this.longestTalkDuration = longestTalkDuration;         
    }
    
    public void overwriteAvgHoldDuration(long avgHoldDuration) {
                this.avgHoldDuration = avgHoldDuration;
    }
    
    public void overwriteLongestHoldDuration(long longestHoldDuration) {
                this.longestHoldDuration = longestHoldDuration;        
    }
    public boolean getIsOutboundPresented(){
        return isOutboundPresented;
    }
    public void setIsOutboundPresented(boolean isOutboundPresented){
        this.isOutboundPresented = isOutboundPresented;
    }
    
    public void incrementNumOutboundAcceptedContacts() {
        nOutboundAcceptedContacts++;
        incrementNumOutboundActiveAcceptedContacts();
    }
     public void incrementNumOutboundActiveAcceptedContacts() {
        nOutboundActiveAcceptedContacts++;
    }
    public void decrementNumOutboundActiveAcceptedContacts() {
        decrementNumOutboundActiveAcceptedContacts(1);
    }
    public void decrementNumOutboundActiveAcceptedContacts(int numContacts) {
        if((nOutboundActiveAcceptedContacts - numContacts) < 0) {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Resource Stats: NumOutboundActiveAcceptedContacts cannot be negative", "ResourceStats(NumOutboundActiveAcceptedContacts)"});
            if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag()){
                nOutboundActiveAcceptedContacts = nOutboundActiveAcceptedContacts - numContacts;
            }
        } else {
            nOutboundActiveAcceptedContacts = nOutboundActiveAcceptedContacts - numContacts;
        }
    }
    public void decrementNumOutboundAcceptedContacts() {
        if(nOutboundAcceptedContacts <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Resource Stats: NumOutboundAcceptedContacts cannot be negative", "ResourceStats(NumOutboundAcceptedContacts)"});
            if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag()){
                nOutboundAcceptedContacts--;
            } 
        } else {
            nOutboundAcceptedContacts--;
        }
        
    }
    public void incrementNumOutboundVoiceContacts() {
        nOutboundVoiceContacts++;
        incrementNumOutboundActiveVoiceContacts();
    }
    public void decrementNumOutboundVoiceContacts() {
        if(nOutboundVoiceContacts <= 0){
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Resource Stats: NumOutboundVoiceContacts cannot be negative", "ResourceStats(NumOutboundVoiceContacts)"});
            if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag()){
                nOutboundVoiceContacts--;
                decrementNumOutboundActiveVoiceContacts();
            } 
        } else {
            nOutboundVoiceContacts--;
            decrementNumOutboundActiveVoiceContacts();
        }
        
    }
    public void incrementNumOutboundActiveVoiceContacts() {
        nOutboundActiveVoiceContacts++;
    }
    public void decrementNumOutboundActiveVoiceContacts() {
        decrementNumOutboundActiveVoiceContacts(1);
    }
    public void decrementNumOutboundActiveVoiceContacts(int numContacts) {
        if((nOutboundActiveVoiceContacts - numContacts) < 0) {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Resource Stats: NumOutboundActiveVoiceContacts cannot be negative", "ResourceStats(NumOutboundActiveVoiceContacts)"});
            if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag()){
                nOutboundActiveVoiceContacts = nOutboundActiveVoiceContacts - numContacts;
            }
        } else {
            nOutboundActiveVoiceContacts = nOutboundActiveVoiceContacts - numContacts;
        }
    }
    public void incrementNumOutboundOfferedContacts() {
        nOutboundOfferedContacts++;
        incrementNumOutboundActiveOfferedContacts();
    }
    public void incrementNumOutboundActiveOfferedContacts() {
        nOutboundActiveOfferedContacts++;
    }
    public void decrementNumOutboundActiveOfferedContacts() {
        decrementNumOutboundActiveOfferedContacts(1);
    }
    public void decrementNumOutboundActiveOfferedContacts(int numContacts) {
        if((nOutboundActiveOfferedContacts - numContacts) < 0) {
            Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
            rtdmLog.log("STAT_CONDITION_FAILED", new Object[] {IAQRealTimeDataManager.getModuleInfo(), "Resource Stats: NumOutboundActiveOfferedContacts cannot be negative", "ResourceStats(NumOutboundActiveOfferedContacts)"});
            if(!SubsystemRmCm.instance().getCheckRTDMCountersFlag()){
                nOutboundActiveOfferedContacts = nOutboundActiveOfferedContacts - numContacts;
            }
        } else {
            nOutboundActiveOfferedContacts = nOutboundActiveOfferedContacts - numContacts;
        }
    }
    public void incrementNumOutboundTimedOutContacts() {
        nOutboundTimedOutContacts++;
    }
    public void incrementNumOutboundRejectedContacts() {
        nOutboundRejectedContacts++;
    }
    public void incrementNumOutboundClosedContacts() {
        nOutboundClosedContacts++;
    }
    @Override
    public long getActiveOutboundTalkDuration(){
        return activeOutboundTalkDuration;
    }
    @Override
    public void setActiveOutboundTalkDuration(long talkDuration){
        activeOutboundTalkDuration = talkDuration;
    }
    @Override
    public long getActiveOutboundHoldDuration(){
        return activeOutboundHoldDuration;
    }
    @Override
    public void setActiveOutboundHoldDuration(long holdDuration){
        activeOutboundHoldDuration = holdDuration;
    }
    
    public long getRsrcCurrentStateChangeTime() {
        return rsrcCurrentStateChangeTime;
    }
    
    public void setRsrcCurrentStateChangeTime(long rsrcCurrentStateChangeTime) {
        this.rsrcCurrentStateChangeTime = rsrcCurrentStateChangeTime;
    }
    
    public int getRsrcCurrentState() {
        return rsrcCurrentState;
    }
    
    public void setRsrcCurrentState(int rsrcCurrentState) {
        this.rsrcCurrentState = rsrcCurrentState;
    }
    
    public void setLastStateChangeTime(long lastStateChangeTime) {
        this.lastStateChangeTime = lastStateChangeTime;
    }
    
    public long getLastStateChangeTime() {
        return lastStateChangeTime;
    }
    
    public void incrementNoOfTimesReady() {
        noOfTimesReady++;
    }
    
    public void incrementNoOfTimesNotReady() {
        noOfTimesNotReady++;
    }
    
    //sets Total Reserved Time for the Resource
    public void setTotalReservedTime(long totalReservedTime){
        this.totalReservedTime = totalReservedTime;
    }
    
    //sets Logged In Duration for the Resource
    public void setLogonDuration(long logonDuration){
        this.logonDuration = logonDuration;
    }
    
    public void setTotalWorkTime(long totalWorkTime) {
        this.totalWorkTime = totalWorkTime;
    }

    public void setMaxWorkTime(long maxWorkTime) {
        this.maxWorkTime = maxWorkTime;
    }
    
    //sets Total NotReady Time for the Resource
    public void setTotalNotReadyTime(long totalNotReadyTime){
        this.totalNotReadyTime = totalNotReadyTime;
    }
    
  //sets Time Change From Last NotReady State to NotReady State
    public void setAvgNotReadyTime(long avgNotReadyTime){
        this.avgNotReadyTime = avgNotReadyTime;
    }
    
  //sets Max Time Change From Last NotReady State to NotReady State
    public void setMaxNotReadyTime(long maxNotReadyTime){
        this.maxNotReadyTime = maxNotReadyTime;
    }
    
  //sets Total Ready Time for the Resource
    public void setTotalReadyTime(long totalReadyTime){
        this.totalReadyTime = totalReadyTime;
    }
       
  //sets Time Change From Last Ready State to New Ready State
    public void setAvgReadyTime(long avgReadyTime){
        this.avgReadyTime = avgReadyTime;
    }
    
  //sets Max Time Change From Last Ready State to New Ready State
    public void setMaxReadyTime(long maxReadyTime){
        this.maxReadyTime = maxReadyTime;
    }
    
  //sets Total Talk Time for the Resource
    public void setTotalTalkTime(long totalTalkTime) {
        this.totalTalkTime = totalTalkTime;
    }
    
    @Override
    public long getAvgReadyTime() {
        if(noOfTimesReady > 0)
            return totalReadyTime / noOfTimesReady;
        else
            return 0;
    }

    @Override
    public long getAvgNotReadyTime() {
        if(noOfTimesNotReady > 0)
            return totalNotReadyTime / noOfTimesNotReady;
        else
            return 0;
    }
    
    public void setAvgSpeedOfAnswer(long avgSpeedOfAnswer) { 
        this.avgSpeedOfAnswer = avgSpeedOfAnswer;
    }

    public void setLastWrapupData(String lastWrapupData) {
        this.lastWrapupData = lastWrapupData;
    }
    public String getLastWrapupData() {
        return lastWrapupData;
    }
    public boolean wasRsrcAssiciatedWithIAQContact() {
        return wasRsrcAssiciatedWithIAQContact;
    }
    public void setWasRsrcAssiciatedWithIAQContact(boolean wasRsrcAssiciatedWithIAQContact) {
        this.wasRsrcAssiciatedWithIAQContact = wasRsrcAssiciatedWithIAQContact;
    }
    public long getNoOfAnsweredContact() {
        return noOfAnsweredContact;
    }

    public void incrementNoOfAnsweredContact() {
        noOfAnsweredContact++;
    }
    public Map<Long, ResourceSlidingWindowNode> getResourceSlidingWindowMap() {
        return resourceSlidingWindowMap;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;

    }

    public void setResourceState(int resourceState) {
        this.resourceState = resourceState;
        
    }
  
    public void setTimeChangedState(long timeChangedState)
    {
        timeChangedStateMillis = timeChangedState;
    }
    
    
    public void setDurationInState(long duration)
    {
        durationInStateMillis = duration;
    }
    
    /** 
    Sets the reason associated with the most recent state change.
    @param rsrcCurrentStateReasonCode the reason for changing to this state.
    **/

    public void setRsrcCurrentStateReasonCode(int rsrcCurrentStateReasonCode) {
        this.rsrcCurrentStateReasonCode = rsrcCurrentStateReasonCode;
    }

    
    public void incrementNumHandledContacts()
    {
        nHandledContacts++;
        IAQRealTimeDataManager.instance().updateRemoteClients(63, resourceId, nHandledContacts);
    }
    
    public void decrementNumHandledContacts() 
    {
        nHandledContacts--;
        IAQRealTimeDataManager.instance().updateRemoteClients(63, resourceId, nHandledContacts);
    }
    
    //--------------------------------------------------------------------------------
    
    public void incrementOutboundNumHandledContacts()
    {
        nOutboundHandledContacts++;
    }
    
    public void decrementOutboundNumHandledContacts() 
    {
        nOutboundHandledContacts--;
    }

    public void decrementNumPresentedContacts() 
    {
        nPresentedContacts--;
        IAQRealTimeDataManager.instance().updateRemoteClients(62, resourceId, nPresentedContacts);
    }
    
    public void setNumHandledContacts(long nHandledContacts)
    {
        this.nHandledContacts = 
                nHandledContacts;
    }

    public void setOutboundNumHandledContacts(long nOutboundHandledContacts)
    {
        this.nOutboundHandledContacts = 
                nOutboundHandledContacts;
    }
    
    public void incrementNumPresentedContacts()
    {
        nPresentedContacts++;
        IAQRealTimeDataManager.instance().updateRemoteClients(62, resourceId, nPresentedContacts);
    }
    
    public void setNumPresentedContacts(long nPresentedContacts)
    {
        this.nPresentedContacts = 
                nPresentedContacts;
    }
    
    public void incrementNumCompletedContacts()
    {
        nCompletedContacts++;
        IAQRealTimeDataManager.instance().updateRemoteClients(69, resourceId, nCompletedContacts);
    }
    
    public void incrementNumOutboundCompletedContacts()
    {
        nOutboundCompletedContacts++;
    }
    
    public void setNumCompletedContacts(long nCompletedContacts)
    {
        this.nCompletedContacts = 
                nCompletedContacts;
    }
    
    public void setAvgTalkDuration(long avgTalkDuration)
    {
        setAvgTalkDuration(avgTalkDuration, true);
    }
    
    private void setAvgTalkDuration(long avgTalkDuration,
                                    boolean notifyClients)
    {
        this.avgTalkDuration = 
                avgTalkDuration;
        if (notifyClients)
            IAQRealTimeDataManager.instance().updateRemoteClients(64, resourceId, avgTalkDuration);
    }
    
    public void setLongestTalkDuration(long longestTalkDuration)
    {
        setLongestTalkDuration(longestTalkDuration, true);
    }
    
    private void setLongestTalkDuration(long longestTalkDuration,
                                        boolean notifyClients)
    {
        this.longestTalkDuration = 
                longestTalkDuration;
        if (notifyClients)
            IAQRealTimeDataManager.instance().updateRemoteClients(65, resourceId, longestTalkDuration);
    }
    
    public void setAvgHoldDuration(long avgHoldDuration)
    {
        setAvgHoldDuration(avgHoldDuration, true);
    }
    
    private void setAvgHoldDuration(long avgHoldDuration,
                                    boolean notifyClients)
    {
        this.avgHoldDuration = 
                avgHoldDuration;
        if (notifyClients)
            IAQRealTimeDataManager.instance().updateRemoteClients(66, resourceId, avgHoldDuration);
    }

    public void setAvgHandleDuration(long avgHandleDuration)
    {
        this.avgHandleDuration = avgHandleDuration;
    }
    
    public void setLongestHoldDuration(long longestHoldDuration)
    {
        setLongestHoldDuration(longestHoldDuration, true);
    }
    
    private void setLongestHoldDuration(long longestHoldDuration, boolean notifyClients)
    {
        this.longestHoldDuration = 
                longestHoldDuration;
        if (notifyClients)
            IAQRealTimeDataManager.instance().updateRemoteClients(67, resourceId, longestHoldDuration);
    }
    
    public void setAvgOutboundTalkDuration(long avgOutboundTalkDuration)
    {
        setAvgOutboundTalkDuration(avgOutboundTalkDuration, true);
    }
    
    private void setAvgOutboundTalkDuration(long avgOutboundTalkDuration,
            boolean notifyClients)
    {
        this.avgOutboundTalkDuration = 
                avgOutboundTalkDuration;
    }
    
    public void setLongestOutboundTalkDuration(long longestOutboundTalkDuration)
    {
        setLongestOutboundTalkDuration(longestOutboundTalkDuration, true);
    }
    
    private void setLongestOutboundTalkDuration(long longestOutboundTalkDuration,
            boolean notifyClients)
    {
        this.longestOutboundTalkDuration = 
                longestOutboundTalkDuration;
    }
    
    public void setAvgOutboundHoldDuration(long avgOutboundHoldDuration)
    {
        setAvgOutboundHoldDuration(avgOutboundHoldDuration, true);
    }
    
    private void setAvgOutboundHoldDuration(long avgOutboundHoldDuration,
            boolean notifyClients)
    {
        this.avgOutboundHoldDuration = 
                avgOutboundHoldDuration;
    }
    
    public void setLongestOutboundHoldDuration(long longestOutboundHoldDuration)
    {
        setLongestOutboundHoldDuration(longestOutboundHoldDuration, true);
    }
    
    private void setLongestOutboundHoldDuration(long longestOutboundHoldDuration,
            boolean notifyClients)
    {
        this.longestOutboundHoldDuration = 
                longestOutboundHoldDuration;
    }   
    
    // Set the time at which the resource starts handling a contact
    public void setStartCallHandlingTime(long startCallHandlingTime) {
        this.startCallHandlingTime = startCallHandlingTime;
    }
    //setting total hold time
    public void setTotalHoldTime(long totalHoldTime) { 
        this.totalHoldTime = totalHoldTime;
    }
    //getting number of handle associate contacts
    public long getnHandledAssociatedContacts() {
        return nHandledAssociatedContacts;
    }
    //setting total outbound talk time
    public void setTotalOutboundTalkTime(long totalOutboundTalkTime) {
        this.totalOutboundTalkTime = totalOutboundTalkTime;
    }
    //setting totlal outbound hold time
    public void setTotalOutboundHoldTime(long totalOutboundHoldTime) {
        this.totalOutboundHoldTime = totalOutboundHoldTime;
    }
    //setting average Outbound work time
    public void setAvgOutboundWorkTime(long avgOutboundWorkTime) {
        this.avgOutboundWorkTime = avgOutboundWorkTime;
    }
    //setting max Outbound work time
    public void setMaxOutboundWorkTime(long maxOutboundWorkTime) {
        this.maxOutboundWorkTime = maxOutboundWorkTime;
    }
    //setting total outbound work time
    public void setTotalOutboundWorkTime(long totalOutboundWorkTime) {
        this.totalOutboundWorkTime = totalOutboundWorkTime;
    }
}
