package com.cisco.persistence.util;

/**
 * State of an outbound contact import.
 */
public enum OutboundContactsImportStatus {
  INPROGRESS(0), COMPLETED(1);

  private final int status;

  private OutboundContactsImportStatus(int status) {
    this.status = status;
  }

  public int getStatus() {
    return status;
  }
}
