package com.cisco.persistence.entities;

import java.util.Date;

// GENERATED
public class ResourceGroupEntity {
  private boolean active;
  private Date dateinactive;
  private ResourcegroupPK resourcegroupPK;
  private String resourcegroupname;

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public Date getDateinactive() {
    return dateinactive;
  }

  public void setDateinactive(Date dateinactive) {
    this.dateinactive = dateinactive;
  }

  public ResourcegroupPK getResourcegroupPK() {
    return resourcegroupPK;
  }

  public void setResourcegroupPK(ResourcegroupPK resourcegroupPK) {
    this.resourcegroupPK = resourcegroupPK;
  }

  public String getResourcegroupname() {
    return resourcegroupname;
  }

  public void setResourcegroupname(String resourcegroupname) {
    this.resourcegroupname = resourcegroupname;
  }

  // TODO ctor(int,int) /work/wt/persist/005_wf/src/main/java/com/cisco/wf/admin/icd/ResGrpHome.java:94
}
