package com.cisco.persistence.entities;


// GENERATED
public class SupervisorEntity {
  private String resourceloginid;
  private int supervisortype;

  public String getResourceloginid() {
    return resourceloginid;
  }

  public void setResourceloginid(String resourceloginid) {
    this.resourceloginid = resourceloginid;
  }

  public int getSupervisortype() {
    return supervisortype;
  }

  public void setSupervisortype(int supervisortype) {
    this.supervisortype = supervisortype;
  }

}
