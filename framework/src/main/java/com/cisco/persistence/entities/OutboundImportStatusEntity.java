package com.cisco.persistence.entities;

import com.cisco.persistence.util.OutboundContactsImportStatus;
import com.cisco.persistence.util.OutboundContactsImportType;

// GENERATED
public class OutboundImportStatusEntity {
  private int campaignID;
  private int contactsImportedCount;
  private int importResult;
  private long importStartTime;
  private OutboundContactsImportStatus importStatus;
  private OutboundContactsImportType importType;

  public int getCampaignID() {
    return campaignID;
  }

  public void setCampaignID(int campaignID) {
    this.campaignID = campaignID;
  }

  public int getContactsImportedCount() {
    return contactsImportedCount;
  }

  public void setContactsImportedCount(int contactsImportedCount) {
    this.contactsImportedCount = contactsImportedCount;
  }

  public int getImportResult() {
    return importResult;
  }

  public void setImportResult(int importResult) {
    this.importResult = importResult;
  }

  public long getImportStartTime() {
    return importStartTime;
  }

  public void setImportStartTime(long importStartTime) {
    this.importStartTime = importStartTime;
  }

  public OutboundContactsImportStatus getImportStatus() {
    return importStatus;
  }

  public void setImportStatus(OutboundContactsImportStatus importStatus) {
    this.importStatus = importStatus;
  }

  public OutboundContactsImportType getImportType() {
    return importType;
  }

  public void setImportType(OutboundContactsImportType importType) {
    this.importType = importType;
  }

}
