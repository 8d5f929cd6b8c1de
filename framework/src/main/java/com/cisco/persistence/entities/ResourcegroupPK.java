package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of Resourcegroup.
 */
@Embeddable
public class ResourcegroupPK implements Serializable {

  private int resourcegroupid;
  private int profileid;

  public ResourcegroupPK() {
  }

  public ResourcegroupPK(int resourcegroupid, int profileid) {
    this.resourcegroupid = resourcegroupid;
    this.profileid = profileid;
  }

  public int getResourcegroupid() {
    return resourcegroupid;
  }

  public void setResourcegroupid(int resourcegroupid) {
    this.resourcegroupid = resourcegroupid;
  }

  public int getProfileid() {
    return profileid;
  }

  public void setProfileid(int profileid) {
    this.profileid = profileid;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ResourcegroupPK)) {
      return false;
    }
    ResourcegroupPK k = (ResourcegroupPK) o;
    return Objects.equals(resourcegroupid, k.resourcegroupid) && Objects.equals(profileid, k.profileid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(resourcegroupid, profileid);
  }
}
