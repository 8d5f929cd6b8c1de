package com.cisco.persistence.entities;


// GENERATED
public class ResourceEntityPK {
  private int resourceid;

  public int getResourceid() {
    return resourceid;
  }

  public void setResourceid(int resourceid) {
    this.resourceid = resourceid;
  }

}
