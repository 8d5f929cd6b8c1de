/*
 * Holds one contact service queue's settings as mutable fields with getters and setters, starting
 * from fixed defaults until a setter overwrites them. CSQBean_crs30 fills an instance from an
 * EventServiceDeskData record. It fills resourcePoolType, resourceGroupID and skillResume by
 * parsing that record's resource pool string. toString renders every field as comma-separated
 * name=value pairs and prints a mask instead of the account password.
 */
package com.cisco.wf.admin.icd.entity;

/**
 * Bean class to describe an ESD; used to exchange data between the IVR App and
 * a User Interface.
 */
public class CSQBean {

    /**
     * Values for resourcePoolType; buildPoolType in CSQBean_crs30 sets 1 for an "RG:" pool string.
     */
    public static final int RESOURCE_POOL_BY_GROUP = 1; // Pool is obtained from a resource group
    /**
     * Set by buildPoolType for an "SK:" pool string, and also for an empty, null or unrecognised
     * one.
     */
    public static final int RESOURCE_POOL_BY_SKILL = 2; // Pool is expressed by skills

    private int id;
    private String name;
    /**
     * Defaults of 5 and 70 stay in place for any bean whose creator never calls the matching
     * setter.
     */
    private int serviceLevel = 5;
    private int serviceLevelPercentage = 70;
    private String selectionCriteria = "";
    private boolean autoWork = false;
    private int wrapupTime = 0;
    private String queueAlgorithm = "";
    /**
     * -1 marks these three as not yet set; resourceGroupID stays -1 for skill pools or when an
     * "RG:" suffix fails to parse.
     */
    private int recordID = -1;
    private int resourcePoolType = -1;
    private int resourceGroupID = -1;
    private String prompt = "";
    private int queueType = 0;
    /**
     * Created at construction so CSQBean_crs30 can call getSkillResume().setSize(...) without a
     * null check; setSkillResume can still replace it with any value, null included.
     */
    private SkillResume skillResume = new SkillResume();
    private String accountUserId;
    /**
     * toString never prints this value, only a fixed mask; the getter still returns it unchanged.
     */
    private String accountPassword;
    private String routingType;
    /**
     * No initializers, so these ints start at 0 and the Strings at null, unlike the fields above
     * that use "" or -1.
     */
    private int channelProviderId;
    private int reviewQueueId;
    private String queueTypeName;

    /**
     * Also uninitialized: 0 for the two ints and null for folderName until a setter runs.
     */
    private int pollingInterval;
    private String folderName;
    private int snapshotAge;

    // Accessors

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getServiceLevel() {
        return serviceLevel;
    }

    public int getServiceLevelPercentage() {
        return serviceLevelPercentage;
    }

    public String getSelectionCriteria() {
        return selectionCriteria;
    }

    public boolean getAutoWork() {
        return autoWork;
    }

    public int getWrapupTime() {
        return wrapupTime;
    }

    public String getQueueAlgorithm() {
        return queueAlgorithm;
    }

    public int getRecordID() {
        return recordID;
    }

    public int getResourcePoolType() {
        return resourcePoolType;
    }

    public int getResourceGroupID() {
        return resourceGroupID;
    }

    public String getPrompt() {
        return prompt;
    }

    public int getQueueType() {
        return queueType;
    }

    /**
     * Returns the held object itself, so changes made through it, such as setSize, change this
     * bean's resume.
     */
    public SkillResume getSkillResume() {
        return skillResume;
    }

    public String getAccountUserId() {
        return accountUserId;
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public String getRoutingType() {
        return routingType;
    }

    public int getChannelProviderId() {
        return channelProviderId;
    }

    public int getReviewQueueId() {
        return reviewQueueId;
    }

    public String getQueueTypeName() {
        return queueTypeName;
    }

    public String getFolderName() {
        return folderName;
    }

    public int getPollingInterval() {
        return pollingInterval;
    }

    public int getSnapshotAge() {
        return snapshotAge;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setServiceLevel(int serviceLevel) {
        this.serviceLevel = serviceLevel;
    }

    public void setServiceLevelPercentage(int serviceLevelPercentage) {
        this.serviceLevelPercentage = serviceLevelPercentage;
    }

    public void setSelectionCriteria(String selectionCriteria) {
        this.selectionCriteria = selectionCriteria;
    }

    public void setAutoWork(boolean autoWork) {
        this.autoWork = autoWork;
    }

    public void setWrapupTime(int wrapupTime) {
        this.wrapupTime = wrapupTime;
    }

    public void setQueueAlgorithm(String queueAlgorithm) {
        this.queueAlgorithm = queueAlgorithm;
    }

    public void setRecordID(int recordID) {
        this.recordID = recordID;
    }

    public void setResourcePoolType(int resourcePoolType) {
        this.resourcePoolType = resourcePoolType;
    }

    public void setResourceGroupID(int resourceGroupID) {
        this.resourceGroupID = resourceGroupID;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public void setQueueType(int queueType) {
        this.queueType = queueType;
    }

    /**
     * Replaces the held resume as given; no null check is made.
     */
    public void setSkillResume(SkillResume skillResume) {
        this.skillResume = skillResume;
    }

    public void setAccountUserId(String accountUserId) {
        this.accountUserId = accountUserId;
    }

    public void setAccountPassword(String accountPassword) {
        this.accountPassword = accountPassword;
    }

    public void setRoutingType(String routingType) {
        this.routingType = routingType;
    }

    public void setChannelProviderId(int channelProviderId) {
        this.channelProviderId = channelProviderId;
    }

    public void setReviewQueueId(int reviewQueueId) {
        this.reviewQueueId = reviewQueueId;
    }

    public void setQueueTypeName(String queueTypeName) {
        this.queueTypeName = queueTypeName;
    }

    public void setPollingInterval(int pollingInterval) {
        this.pollingInterval = pollingInterval;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public void setSnapshotAge(int snapshotAge) {
        this.snapshotAge = snapshotAge;
    }

    @Override
    public String toString() {

        // 200 is only the starting capacity; the builder grows if the fields render longer.
        final StringBuilder str = new StringBuilder(200);
        str.append("id=").append(getId());
        str.append(",name=").append(getName());
        str.append(",serviceLevel=").append(getServiceLevel());
        str.append(",serviceLevelPercentage=").append(getServiceLevelPercentage());
        str.append(",selectionCriteria=").append(getSelectionCriteria());
        str.append(",autoWork=").append(getAutoWork());
        str.append(",wrapupTime=").append(getWrapupTime());
        str.append(",queueAlgorithm=").append(getQueueAlgorithm());
        str.append(",recordID=").append(getRecordID());

        str.append(",resourcePoolType=").append(getResourcePoolType());
        str.append(",resourceGroupID=").append(getResourceGroupID());
        str.append(",prompt=").append(getPrompt());
        // Appends the resume through its string form; a null resume prints as "null".
        str.append(",skillResume=").append(getSkillResume());
        str.append(",queueType=").append(getQueueType());
        str.append(",accountUserId=").append(getAccountUserId());
        // The mask is a constant, so the output never reveals the password or even its length.
        str.append(",accountPassword=").append("*****");
        str.append(",routingType=").append(getRoutingType());
        str.append(",channelProviderId=").append(getChannelProviderId());
        // The label here is "reviewQueue", not the field name, which matters to anything that
        // searches or parses this text.
        str.append(",reviewQueue=").append(getReviewQueueId());
        str.append(",queueTypeName=").append(getQueueTypeName());

        str.append(",pollingInterval=").append(getPollingInterval());
        str.append(",folderName=").append(getFolderName());
        str.append(",snapshotAge=").append(getSnapshotAge());

        return str.toString();
    } // toString
}
