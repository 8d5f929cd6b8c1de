package com.cisco.persistence.entities;


// GENERATED
public class AuditReSkillEntityPK {
  private int recordID;

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
  }

}
