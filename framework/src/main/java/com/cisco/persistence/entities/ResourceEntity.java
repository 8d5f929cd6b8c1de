package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;

/**
 * An agent or supervisor.
 */
@Entity
@Table(name = "Resource")
public class ResourceEntity {

  @EmbeddedId
  private ResourceEntityPK resourceEntityPK;
  private String resourceloginid;
  private String resourcename;
  private String resourcefirstname;
  private String resourcelastname;
  private String resourcealias;
  private String resourceEmailId;
  private String extension;
  private int resourcegroupid;
  private int resourceskillmapid;
  private int assignedteamid;
  private int orderinrg;
  private short resourcetype;
  private short capabilities;
  private boolean autoavail;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateinactive;

  public ResourceEntity() {
  }

  public ResourceEntity(int profileid, int resourceid) {
    this.resourceEntityPK = new ResourceEntityPK(profileid, resourceid);
  }

  public ResourceEntityPK getResourceEntityPK() {
    return resourceEntityPK;
  }

  public void setResourceEntityPK(ResourceEntityPK resourceEntityPK) {
    this.resourceEntityPK = resourceEntityPK;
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

  public String getResourcefirstname() {
    return resourcefirstname;
  }

  public void setResourcefirstname(String resourcefirstname) {
    this.resourcefirstname = resourcefirstname;
  }

  public String getResourcelastname() {
    return resourcelastname;
  }

  public void setResourcelastname(String resourcelastname) {
    this.resourcelastname = resourcelastname;
  }

  public String getResourcealias() {
    return resourcealias;
  }

  public void setResourcealias(String resourcealias) {
    this.resourcealias = resourcealias;
  }

  public String getResourceEmailId() {
    return resourceEmailId;
  }

  public void setResourceEmailId(String resourceEmailId) {
    this.resourceEmailId = resourceEmailId;
  }

  public String getExtension() {
    return extension;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public int getResourcegroupid() {
    return resourcegroupid;
  }

  public void setResourcegroupid(int resourcegroupid) {
    this.resourcegroupid = resourcegroupid;
  }

  public int getResourceskillmapid() {
    return resourceskillmapid;
  }

  public void setResourceskillmapid(int resourceskillmapid) {
    this.resourceskillmapid = resourceskillmapid;
  }

  public int getAssignedteamid() {
    return assignedteamid;
  }

  public void setAssignedteamid(int assignedteamid) {
    this.assignedteamid = assignedteamid;
  }

  public int getOrderinrg() {
    return orderinrg;
  }

  public void setOrderinrg(int orderinrg) {
    this.orderinrg = orderinrg;
  }

  public short getResourcetype() {
    return resourcetype;
  }

  public void setResourcetype(short resourcetype) {
    this.resourcetype = resourcetype;
  }

  public short getCapabilities() {
    return capabilities;
  }

  public void setCapabilities(short capabilities) {
    this.capabilities = capabilities;
  }

  public boolean getAutoavail() {
    return autoavail;
  }

  public void setAutoavail(boolean autoavail) {
    this.autoavail = autoavail;
  }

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
}
