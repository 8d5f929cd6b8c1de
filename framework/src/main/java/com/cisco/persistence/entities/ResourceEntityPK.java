package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of ResourceEntity.
 */
@Embeddable
public class ResourceEntityPK implements Serializable {

  private int resourceid;
  private int profileid;

  public ResourceEntityPK() {
  }

  public ResourceEntityPK(int profileid, int resourceid) {
    this.profileid = profileid;
    this.resourceid = resourceid;
  }

  public int getResourceid() {
    return resourceid;
  }

  public void setResourceid(int resourceid) {
    this.resourceid = resourceid;
  }

  public int getProfileid() {
    return profileid;
  }

  public void setProfileid(int profileid) {
    this.profileid = profileid;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ResourceEntityPK)) {
      return false;
    }
    ResourceEntityPK k = (ResourceEntityPK) o;
    return Objects.equals(resourceid, k.resourceid) && Objects.equals(profileid, k.profileid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(resourceid, profileid);
  }
}
