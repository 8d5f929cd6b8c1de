package com.cisco.persistence.entities;

import java.util.Date;

// GENERATED
public class ResourceEntity {
  private boolean active;
  private int assignedteamid;
  private boolean autoavail;
  private short capabilities;
  private Date dateinactive;
  private String extension;
  private int orderinrg;
  private String resourceEmailId;
  private String resourcealias;
  private String resourcefirstname;
  private int resourcegroupid;
  private String resourcelastname;
  private String resourceloginid;
  private String resourcename;
  private int resourceskillmapid;
  private short resourcetype;
  private ResourceEntityPK resourceEntityPK;

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public int getAssignedteamid() {
    return assignedteamid;
  }

  public void setAssignedteamid(int assignedteamid) {
    this.assignedteamid = assignedteamid;
  }

  public boolean getAutoavail() {
    return autoavail;
  }

  public void setAutoavail(boolean autoavail) {
    this.autoavail = autoavail;
  }

  public short getCapabilities() {
    return capabilities;
  }

  public void setCapabilities(short capabilities) {
    this.capabilities = capabilities;
  }

  public Date getDateinactive() {
    return dateinactive;
  }

  public void setDateinactive(Date dateinactive) {
    this.dateinactive = dateinactive;
  }

  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public int getOrderinrg() {
    return orderinrg;
  }

  public void setOrderinrg(int orderinrg) {
    this.orderinrg = orderinrg;
  }

  public String getResourceEmailId() {
    return resourceEmailId;
  }

  public void setResourceEmailId(String resourceEmailId) {
    this.resourceEmailId = resourceEmailId;
  }

  public String getResourcealias() {
    return resourcealias;
  }

  public void setResourcealias(String resourcealias) {
    this.resourcealias = resourcealias;
  }

  public String getResourcefirstname() {
    return resourcefirstname;
  }

  public void setResourcefirstname(String resourcefirstname) {
    this.resourcefirstname = resourcefirstname;
  }

  public int getResourcegroupid() {
    return resourcegroupid;
  }

  public void setResourcegroupid(int resourcegroupid) {
    this.resourcegroupid = resourcegroupid;
  }

  public String getResourcelastname() {
    return resourcelastname;
  }

  public void setResourcelastname(String resourcelastname) {
    this.resourcelastname = resourcelastname;
  }

  public String getResourceloginid() {
    return resourceloginid;
  }

  public void setResourceloginid(String resourceloginid) {
    this.resourceloginid = resourceloginid;
  }

  public String getResourcename() {
    return resourcename;
  }

  public void setResourcename(String resourcename) {
    this.resourcename = resourcename;
  }

  public int getResourceskillmapid() {
    return resourceskillmapid;
  }

  public void setResourceskillmapid(int resourceskillmapid) {
    this.resourceskillmapid = resourceskillmapid;
  }

  public short getResourcetype() {
    return resourcetype;
  }

  public void setResourcetype(short resourcetype) {
    this.resourcetype = resourcetype;
  }

  public ResourceEntityPK getResourceEntityPK() {
    return resourceEntityPK;
  }

  public void setResourceEntityPK(ResourceEntityPK resourceEntityPK) {
    this.resourceEntityPK = resourceEntityPK;
  }

  // TODO ctor(int,int) /work/wt/persist/005_wf/src/main/java/com/cisco/wf/admin/icd/AgentHome.java:514
}
