package com.cisco.persistence.entities;


// GENERATED
public class AssignedFoldersEntityPK {
  private Integer recordid;

  public Integer getRecordid() {
    return recordid;
  }

  public void setRecordid(Integer recordid) {
    this.recordid = recordid;
  }

}
