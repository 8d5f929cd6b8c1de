package com.cisco.persistence.entities;

import com.cisco.persistence.util.OutboundContactsImportStatus;
import com.cisco.persistence.util.OutboundContactsImportType;
import javax.persistence.*;

/**
 * State of a contact import into a campaign.
 */
@Entity
@Table(name = "OutboundImportStatus")
public class OutboundImportStatusEntity {

  @Id
  private int recordID;
  private int campaignID;
  @Enumerated(EnumType.STRING)
  private OutboundContactsImportType importType;
  @Enumerated(EnumType.STRING)
  private OutboundContactsImportStatus importStatus;
  private long importStartTime;
  private int importResult;
  private int contactsImportedCount;

  public OutboundImportStatusEntity() {
  }

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
  }

  public int getCampaignID() {
    return campaignID;
  }

  public void setCampaignID(int campaignID) {
    this.campaignID = campaignID;
  }

  public OutboundContactsImportType getImportType() {
    return importType;
  }

  public void setImportType(OutboundContactsImportType importType) {
    this.importType = importType;
  }

  public OutboundContactsImportStatus getImportStatus() {
    return importStatus;
  }

  public void setImportStatus(OutboundContactsImportStatus importStatus) {
    this.importStatus = importStatus;
  }

  public long getImportStartTime() {
    return importStartTime;
  }

  public void setImportStartTime(long importStartTime) {
    this.importStartTime = importStartTime;
  }

  public int getImportResult() {
    return importResult;
  }

  public void setImportResult(int importResult) {
    this.importResult = importResult;
  }

  public int getContactsImportedCount() {
    return contactsImportedCount;
  }

  public void setContactsImportedCount(int contactsImportedCount) {
    this.contactsImportedCount = contactsImportedCount;
  }
}
