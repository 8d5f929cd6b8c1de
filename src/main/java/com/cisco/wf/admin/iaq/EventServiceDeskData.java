/*
 * Holds one queue definition as a mutable bean on top of the ID and description name kept by
 * GenericIAQData: resource pool, selection criteria text, queue algorithm, service-level targets,
 * prompt, queue type, agent order, and a set of email and channel settings. The five constructors
 * chain, each longer one calling the next shorter one and then setting its extra fields, so
 * defaults come from the field initializers below. toString renders most fields for logging, and
 * convertESDtoList flattens a fixed subset into a positional list.
 */
package com.cisco.wf.admin.iaq;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

/**
 * Event Service Desk Data. Data structure for an Event Service.
 * Contains
 * <UL>
 *  <LI> resourcePool - the name of the resource pool for this Event Service
 *  <LI> resourceSelectionCrit - the resource selection criteria string used for agent selection.
 *  <LI> queueAlgo - the queue algorithm.
 *  <LI> autoWork - specifies whether or not work is automatically dispatched to the selected agent.
 *  <LI> wrapUpTime - the wrap up time of the agent
 *  <LI> serviceLevel - the service level to maintain
 *  <LI> serviceLevelPercentage - the percentage of calls that must remain below the service level
 *  <LI> recordID - the record id
 * </UL>
 */
public class EventServiceDeskData extends GenericIAQData
{
	private static final long serialVersionUID = -7503190695192904972L;
	public static final String RG_PREFIX = "RG:";
	public static final String SK_PREFIX = "SK:";

	/**
	 * Declared final but not static, so each instance carries its own copy and they must be read
	 * through an object.
	 */
	public final int RG_CSD_FORMAT = 1;
	public final int SG_CSD_FORMAT = 2;


	/**
	 * Strings start as empty rather than null, so their getters return "" unless a constructor or
	 * setter passes null.
	 */
	private String resourcePool	= "";
	private String resourceSelectionCrit = "";
	private String queueAlgo		= "";

	private boolean autoWork = false;
	private int wrapUpTime = 0;
	/**
	 * Defaults of 5 and 70 apply unless the eight- or ten-argument constructor or a setter
	 * replaces them.
	 */
	private int serviceLevel = 5;
	private int serviceLevelPercentage = 70;

	private String prompt = ""; 	//caller queue prompt

	private int	   queueType = 0; 	//indicates CSQ type
	/**
	 * Stays -1 until the ten-argument constructor or setRecordID assigns it.
	 */
	private int 	recordID = -1;

	private String agentOrder = ""; 

	/**
	 * These fields have no initializer, so they start at Java defaults (null for strings, 0 for
	 * numbers), and toString prints them as "null" or 0 until set.
	 */
	private short emailAuthType;
	private String emailOAuthDetails;
	private String accountUserId;
	private String accountPassword;
	private String routingType;
	private int channelProviderId;
	private int reviewQueueId;
	private String queueTypeName;
	private int pollingInterval;
	private String folderName;
	private int snapshotAge;
	private String feedId;

	public EventServiceDeskData()
	{
	}

	public EventServiceDeskData(int ID)
	{
		super(ID);
	}

	/**
	 * Only pool, criteria and algorithm are set here; every other field keeps its initializer
	 * value.
	 */
	public EventServiceDeskData(int ID, String descName, String resourcePool, String resourceCrit, String queueAlgo)
	{
		super(ID, descName);

		this.resourcePool = resourcePool;
		this.resourceSelectionCrit = resourceCrit;
		this.queueAlgo = queueAlgo;
	}

	public EventServiceDeskData(int ID, String descName, String resourcePool, String resourceCrit, String queueAlgo, boolean autoWork)
	{
		this(ID, descName, resourcePool, resourceCrit, queueAlgo);

		this.autoWork = autoWork;
	}

	public EventServiceDeskData(int ID, String descName, String resourcePool, String resourceCrit, String queueAlgo, boolean autoWork, int serviceLevel, int serviceLevelPercentage)
	{
		this(ID, descName, resourcePool, resourceCrit, queueAlgo, autoWork);
		this.serviceLevel = serviceLevel;
		this.serviceLevelPercentage = serviceLevelPercentage;
	}

	/**
	 * wrapupTime comes last, after recordID, so callers must pass the two ints in that order;
	 * swapping them compiles silently.
	 */
	public EventServiceDeskData(int ID, String descName, String resourcePool, String resourceCrit, String queueAlgo, boolean autoWork, int serviceLevel, int serviceLevelPercentage, int recordID, int wrapupTime)
	{
		this(ID, descName, resourcePool, resourceCrit, queueAlgo, autoWork, serviceLevel, serviceLevelPercentage);
		this.recordID = recordID;
		this.wrapUpTime = wrapupTime;
	}

	public String getResourcePool()
	{
		return resourcePool;
	}


	public String getResourceSelectionCriteria()
	{
		return resourceSelectionCrit;
	}

	public String getQueueAlgorithm()
	{
		return queueAlgo;
	}

	public boolean getAutoWork()
	{
		return autoWork;
	}

	public int getWrapUpTime()
	{
		return wrapUpTime;
	}

	public int getServiceLevel()
	{
		return serviceLevel;
	}

	public int getServiceLevelPercentage()
	{
		return serviceLevelPercentage;
	}

	public String getPrompt()
	{
		return prompt;
	}

	public int getRecordID()
	{
		return recordID;
	}

	public int getQueueType()
	{
		return queueType;
	}

	public void setResourcePool(String resourcePool)
	{
		this.resourcePool = resourcePool;
	}

	public void setResourceSelectionCriteria(String resourceCrit)
	{
		this.resourceSelectionCrit = resourceCrit;
	}

	public void setQueueAlgorithm(String queueAlgo)
	{
		this.queueAlgo = queueAlgo;
	}

	public void setAutoWork(boolean autoWork)
	{
		this.autoWork = autoWork;
	}

	public void setWrapUpTime(int wrapUpTime)
	{
		this.wrapUpTime = wrapUpTime;
	}			

	public void setServiceLevel(int serviceLevel)
	{
		this.serviceLevel = serviceLevel;
	}

	public void setServiceLevelPercentage(int serviceLevelPercentage)
	{
		this.serviceLevelPercentage = serviceLevelPercentage;
	}

	public void setPrompt(String prompt)
	{
		this.prompt = prompt;
	}

	public void setRecordID(int recID)
	{
		this.recordID = recID;
	}

	public void setQueueType(int qType)
	{
		this.queueType = qType;
	}

	public void setAgentOrder(String agentOrder)
	{
		this.agentOrder = agentOrder;
	}

	public String getAgentOrder()
	{
		return this.agentOrder;
	}


	public short getEmailAuthType()
	{
		return emailAuthType;
	}

	public void setEmailAuthType(short emailAuthType)
	{
		this.emailAuthType = emailAuthType;
	}

	public String getEmailOAuthDetails()
	{
		return emailOAuthDetails;
	}

	/**
	 * True only when the details are non-null and contain at least one non-whitespace character,
	 * per StringUtils.isNotBlank; for example "  " gives false.
	 */
	public boolean isEmailOAuthDetailsSet()
	{
		return StringUtils.isNotBlank(getEmailOAuthDetails());
	}

	public void setEmailOAuthDetails(String emailOAuthDetails)
	{
		this.emailOAuthDetails = emailOAuthDetails;
	}

	public String getAccountUserId()
	{
		return accountUserId;
	}

	public void setAccountUserId(String accountUserId)
	{
		this.accountUserId = accountUserId;
	}

	public String getAccountPassword()
	{
		return accountPassword;
	}

	public void setAccountPassword(String accountPassword)
	{
		this.accountPassword = accountPassword;
	}

	public String getRoutingType()
	{
		return routingType;
	}

	public void setRoutingType(String routingType)
	{
		this.routingType = routingType;
	}

	public int getChannelProviderId()
	{
		return channelProviderId;
	}

	public void setChannelProviderId(int channelProviderId)
	{
		this.channelProviderId = channelProviderId;
	}

	public int getReviewQueueId()
	{
		return reviewQueueId;
	}

	public void setReviewQueueId(int reviewQueueId)
	{
		this.reviewQueueId = reviewQueueId;
	}

	public String getQueueTypeName()
	{
		return queueTypeName;
	}

	public void setQueueTypeName(String queueTypeName)
	{
		this.queueTypeName = queueTypeName;
	}

	public int getPollingInterval() {
		return pollingInterval;
	}

	public void setPollingInterval(int pollingInterval) {
		this.pollingInterval = pollingInterval;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public int getSnapshotAge()
	{
		return snapshotAge;
	}

	public void setSnapshotAge(int snapshotAge)
	{
		this.snapshotAge = snapshotAge;
	}

	public String getFeedId()
	{
		return feedId;
	}

	public void setFeedId(String feedId)
	{
		this.feedId = feedId;
	}

	/**
	 * The password is never printed, only a fixed run of asterisks, and the OAuth details appear
	 * only as the boolean from isEmailOAuthDetailsSet; prompt and agentOrder are left out.
	 */
	public String toString()
	{
		return "ID=" + getID() + 
				",descName=" + getDescName() + 
				",resourcePool=" + getResourcePool() + 
				",resourceSelectionCriteria=" +getResourceSelectionCriteria() + 
				",queueAlgorithm=" + getQueueAlgorithm() + 
				",autoWork="  + getAutoWork() + 
				",wrapUpTime=" + getWrapUpTime() + 
				",serviceLevel=" + getServiceLevel() + 
				",serviceLevelPercentage=" +getServiceLevelPercentage() + 
				",recordID=" + getRecordID() +
				",QType="  + getQueueType() + 
				",routingType="  + getRoutingType() +
				",emailAuthType=" + getEmailAuthType() +
				",emailOAuthDetailSet=" + isEmailOAuthDetailsSet() +
				",accountUserId=" + getAccountUserId() +
				",accountPassword=*****" +
				",channelProviderId=" + getChannelProviderId() +
				",queueTypeName=" + getQueueTypeName() +
				",reviewQueueId=" + getReviewQueueId()  +
				",pollingInterval=" + getPollingInterval() +
				",folderName=" + getFolderName() +
		        ",snapshotAge=" + getSnapshotAge() + 
				",feedId=" +getFeedId();
	}

	/**
	 * Reads every value from the esd argument, not from this object, so it can be called on any
	 * instance. The twelve entries sit in the order added, for example index 0 is the agent order,
	 * index 3 the ID and index 11 the wrap-up time; primitive getter results are autoboxed, so
	 * autoWork arrives as a Boolean and the int fields as Integer. Reordering the adds shifts
	 * every later index.
	 */
	public ArrayList convertESDtoList(EventServiceDeskData esd)
	{
		ArrayList ESDtoList = new ArrayList();
		ESDtoList.add(esd.getAgentOrder());
		ESDtoList.add(esd.getAutoWork());
		ESDtoList.add(esd.getDescName());
		ESDtoList.add(esd.getID());
		ESDtoList.add(esd.getPrompt());
		ESDtoList.add(esd.getQueueAlgorithm());
		ESDtoList.add(esd.getQueueType());
		ESDtoList.add(esd.getRecordID());
		ESDtoList.add(esd.getResourcePool());
		ESDtoList.add(esd.getServiceLevel());
		ESDtoList.add(esd.getServiceLevelPercentage());
		ESDtoList.add(esd.getWrapUpTime());

		return ESDtoList;
	}

}
