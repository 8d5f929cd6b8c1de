package com.cisco.persistence.entities;


// GENERATED
public class ResourcegroupPK {
  private int profileid;
  private int resourcegroupid;

  public int getProfileid() {
    return profileid;
  }

  public void setProfileid(int profileid) {
    this.profileid = profileid;
  }

  public int getResourcegroupid() {
    return resourcegroupid;
  }

  public void setResourcegroupid(int resourcegroupid) {
    this.resourcegroupid = resourcegroupid;
  }

}
