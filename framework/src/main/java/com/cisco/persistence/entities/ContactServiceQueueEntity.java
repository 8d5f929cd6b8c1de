package com.cisco.persistence.entities;


// GENERATED
public class ContactServiceQueueEntity {
  private String accountUserId;
  private int channelProviderId;
  private int contactservicequeueid;
  private short emailAuthType;
  private String feedId;
  private String folderName;
  private int pollingInterval;
  private String queueTypeName;
  private short queuetype;
  private int recordid;
  private int resourcegroupid;
  private int reviewQueueId;
  private String routingType;
  private int skillgroupid;
  private int snapshotAge;
  private short wrapuptime;
  private String accountPassword;
  private boolean autowork;
  private String csqname;
  private String emailOAuthDetails;
  private String prompt;
  private String queuealgorithm;
  private int resourcepooltype;
  private String selectioncriteria;
  private int servicelevel;
  private int servicelevelpercentage;

  public String getAccountUserId() {
    return accountUserId;
  }

  public void setAccountUserId(String accountUserId) {
    this.accountUserId = accountUserId;
  }

  public int getChannelProviderId() {
    return channelProviderId;
  }

  public void setChannelProviderId(int channelProviderId) {
    this.channelProviderId = channelProviderId;
  }

  public int getContactservicequeueid() {
    return contactservicequeueid;
  }

  public void setContactservicequeueid(int contactservicequeueid) {
    this.contactservicequeueid = contactservicequeueid;
  }

  public short getEmailAuthType() {
    return emailAuthType;
  }

  public void setEmailAuthType(short emailAuthType) {
    this.emailAuthType = emailAuthType;
  }

  public String getFeedId() {
    return feedId;
  }

  public void setFeedId(String feedId) {
    this.feedId = feedId;
  }

  public String getFolderName() {
    return folderName;
  }

  public void setFolderName(String folderName) {
    this.folderName = folderName;
  }

  public int getPollingInterval() {
    return pollingInterval;
  }

  public void setPollingInterval(int pollingInterval) {
    this.pollingInterval = pollingInterval;
  }

  public String getQueueTypeName() {
    return queueTypeName;
  }

  public void setQueueTypeName(String queueTypeName) {
    this.queueTypeName = queueTypeName;
  }

  public short getQueuetype() {
    return queuetype;
  }

  public void setQueuetype(short queuetype) {
    this.queuetype = queuetype;
  }

  public int getRecordid() {
    return recordid;
  }

  public void setRecordid(int recordid) {
    this.recordid = recordid;
  }

  public int getResourcegroupid() {
    return resourcegroupid;
  }

  public void setResourcegroupid(int resourcegroupid) {
    this.resourcegroupid = resourcegroupid;
  }

  public int getReviewQueueId() {
    return reviewQueueId;
  }

  public void setReviewQueueId(int reviewQueueId) {
    this.reviewQueueId = reviewQueueId;
  }

  public String getRoutingType() {
    return routingType;
  }

  public void setRoutingType(String routingType) {
    this.routingType = routingType;
  }

  public int getSkillgroupid() {
    return skillgroupid;
  }

  public void setSkillgroupid(int skillgroupid) {
    this.skillgroupid = skillgroupid;
  }

  public int getSnapshotAge() {
    return snapshotAge;
  }

  public void setSnapshotAge(int snapshotAge) {
    this.snapshotAge = snapshotAge;
  }

  public short getWrapuptime() {
    return wrapuptime;
  }

  public void setWrapuptime(short wrapuptime) {
    this.wrapuptime = wrapuptime;
  }

  public String getAccountPassword() {
    return accountPassword;
  }

  public void setAccountPassword(String accountPassword) {
    this.accountPassword = accountPassword;
  }

  public boolean getAutowork() {
    return autowork;
  }

  public void setAutowork(boolean autowork) {
    this.autowork = autowork;
  }

  public String getCsqname() {
    return csqname;
  }

  public void setCsqname(String csqname) {
    this.csqname = csqname;
  }

  public String getEmailOAuthDetails() {
    return emailOAuthDetails;
  }

  public void setEmailOAuthDetails(String emailOAuthDetails) {
    this.emailOAuthDetails = emailOAuthDetails;
  }

  public String getPrompt() {
    return prompt;
  }

  public void setPrompt(String prompt) {
    this.prompt = prompt;
  }

  public String getQueuealgorithm() {
    return queuealgorithm;
  }

  public void setQueuealgorithm(String queuealgorithm) {
    this.queuealgorithm = queuealgorithm;
  }

  public int getResourcepooltype() {
    return resourcepooltype;
  }

  public void setResourcepooltype(int resourcepooltype) {
    this.resourcepooltype = resourcepooltype;
  }

  public String getSelectioncriteria() {
    return selectioncriteria;
  }

  public void setSelectioncriteria(String selectioncriteria) {
    this.selectioncriteria = selectioncriteria;
  }

  public int getServicelevel() {
    return servicelevel;
  }

  public void setServicelevel(int servicelevel) {
    this.servicelevel = servicelevel;
  }

  public int getServicelevelpercentage() {
    return servicelevelpercentage;
  }

  public void setServicelevelpercentage(int servicelevelpercentage) {
    this.servicelevelpercentage = servicelevelpercentage;
  }

}
