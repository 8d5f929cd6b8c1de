package com.cisco.persistence.entities;


// GENERATED
public class ReportingUserEntity {
  private short resourcetype;
  private String resourceemailid;

  public short getResourcetype() {
    return resourcetype;
  }

  public void setResourcetype(short resourcetype) {
    this.resourcetype = resourcetype;
  }

  public String getResourceemailid() {
    return resourceemailid;
  }

  public void setResourceemailid(String resourceemailid) {
    this.resourceemailid = resourceemailid;
  }

}
