package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;

/**
 * A contact service queue (CSQ). recordid is the row; contactservicequeueid the CSQ, kept over changes.
 */
@Entity
@Table(name = "ContactServiceQueue")
public class ContactServiceQueueEntity {

  @Id
  private int recordid;
  private int contactservicequeueid;
  private int profileid;
  private String csqname;
  private short queuetype;
  private String queueTypeName;
  private String queuealgorithm;
  private int resourcepooltype;
  private Integer resourcegroupid;
  private Integer skillgroupid;
  private String selectioncriteria;
  private int servicelevel;
  private int servicelevelpercentage;
  private boolean autowork;
  private Short wrapuptime;
  private String prompt;
  private String routingType;
  private int channelProviderId;
  private int pollingInterval;
  private int snapshotAge;
  private int reviewQueueId;
  private String folderName;
  private String feedId;
  private String accountUserId;
  private String accountPassword;
  private short emailAuthType;
  private String emailOAuthDetails;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateinactive;

  public ContactServiceQueueEntity() {
  }

  public ContactServiceQueueEntity(int recordid, int contactservicequeueid, int profileid, String csqname, int resourcepooltype, String selectioncriteria, int servicelevel, int servicelevelpercentage, boolean active, boolean autowork, String queuealgorithm, String prompt) {
    this.recordid = recordid;
    this.contactservicequeueid = contactservicequeueid;
    this.profileid = profileid;
    this.csqname = csqname;
    this.resourcepooltype = resourcepooltype;
    this.selectioncriteria = selectioncriteria;
    this.servicelevel = servicelevel;
    this.servicelevelpercentage = servicelevelpercentage;
    this.active = active;
    this.autowork = autowork;
    this.queuealgorithm = queuealgorithm;
    this.prompt = prompt;
  }

  public int getRecordid() {
    return recordid;
  }

  public void setRecordid(int recordid) {
    this.recordid = recordid;
  }

  public int getContactservicequeueid() {
    return contactservicequeueid;
  }

  public void setContactservicequeueid(int contactservicequeueid) {
    this.contactservicequeueid = contactservicequeueid;
  }

  public int getProfileid() {
    return profileid;
  }

  public void setProfileid(int profileid) {
    this.profileid = profileid;
  }

  public String getCsqname() {
    return csqname;
  }

  public void setCsqname(String csqname) {
    this.csqname = csqname;
  }

  public short getQueuetype() {
    return queuetype;
  }

  public void setQueuetype(short queuetype) {
    this.queuetype = queuetype;
  }

  public String getQueueTypeName() {
    return queueTypeName;
  }

  public void setQueueTypeName(String queueTypeName) {
    this.queueTypeName = queueTypeName;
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

  public Integer getResourcegroupid() {
    return resourcegroupid;
  }

  public void setResourcegroupid(Integer resourcegroupid) {
    this.resourcegroupid = resourcegroupid;
  }

  public Integer getSkillgroupid() {
    return skillgroupid;
  }

  public void setSkillgroupid(Integer skillgroupid) {
    this.skillgroupid = skillgroupid;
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

  public boolean getAutowork() {
    return autowork;
  }

  public void setAutowork(boolean autowork) {
    this.autowork = autowork;
  }

  public Short getWrapuptime() {
    return wrapuptime;
  }

  public void setWrapuptime(Short wrapuptime) {
    this.wrapuptime = wrapuptime;
  }

  public String getPrompt() {
    return prompt;
  }

  public void setPrompt(String prompt) {
    this.prompt = prompt;
  }

  public String getRoutingType() {
    return routingType;
  }

  public void setRoutingType(String routingType) {
    this.routingType = routingType;
  }

  public int getChannelProviderId() {
    return channelProviderId;
  }

  public void setChannelProviderId(int channelProviderId) {
    this.channelProviderId = channelProviderId;
  }

  public int getPollingInterval() {
    return pollingInterval;
  }

  public void setPollingInterval(int pollingInterval) {
    this.pollingInterval = pollingInterval;
  }

  public int getSnapshotAge() {
    return snapshotAge;
  }

  public void setSnapshotAge(int snapshotAge) {
    this.snapshotAge = snapshotAge;
  }

  public int getReviewQueueId() {
    return reviewQueueId;
  }

  public void setReviewQueueId(int reviewQueueId) {
    this.reviewQueueId = reviewQueueId;
  }

  public String getFolderName() {
    return folderName;
  }

  public void setFolderName(String folderName) {
    this.folderName = folderName;
  }

  public String getFeedId() {
    return feedId;
  }

  public void setFeedId(String feedId) {
    this.feedId = feedId;
  }

  public String getAccountUserId() {
    return accountUserId;
  }

  public void setAccountUserId(String accountUserId) {
    this.accountUserId = accountUserId;
  }

  public String getAccountPassword() {
    return accountPassword;
  }

  public void setAccountPassword(String accountPassword) {
    this.accountPassword = accountPassword;
  }

  public short getEmailAuthType() {
    return emailAuthType;
  }

  public void setEmailAuthType(short emailAuthType) {
    this.emailAuthType = emailAuthType;
  }

  public String getEmailOAuthDetails() {
    return emailOAuthDetails;
  }

  public void setEmailOAuthDetails(String emailOAuthDetails) {
    this.emailOAuthDetails = emailOAuthDetails;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public Date getDateinactive() {
    return dateinactive;
  }

  public void setDateinactive(Date dateinactive) {
    this.dateinactive = dateinactive;
  }
}
