package com.cisco.persistence.util;


// GENERATED
public enum OutboundContactsImportStatus {
  COMPLETED, INPROGRESS;
  public int getStatus() { return null; }
}
