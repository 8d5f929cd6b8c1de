package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;

/**
 * A resource group.
 */
@Entity
@Table(name = "ResourceGroup")
public class ResourceGroupEntity {

  @EmbeddedId
  private ResourcegroupPK resourcegroupPK;
  private String resourcegroupname;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateinactive;

  public ResourceGroupEntity() {
  }

  public ResourceGroupEntity(int resourcegroupid, int profileid) {
    this.resourcegroupPK = new ResourcegroupPK(resourcegroupid, profileid);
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
