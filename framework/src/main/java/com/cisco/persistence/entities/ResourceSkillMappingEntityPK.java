package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of ResourceSkillMappingEntity.
 */
@Embeddable
public class ResourceSkillMappingEntityPK implements Serializable {

  private int resourceskillmapid;
  private int skillid;
  private int profileid;

  public ResourceSkillMappingEntityPK() {
  }

  public ResourceSkillMappingEntityPK(int profileid, int skillid, int resourceskillmapid) {
    this.profileid = profileid;
    this.skillid = skillid;
    this.resourceskillmapid = resourceskillmapid;
  }

  public int getResourceskillmapid() {
    return resourceskillmapid;
  }

  public void setResourceskillmapid(int resourceskillmapid) {
    this.resourceskillmapid = resourceskillmapid;
  }

  public int getSkillid() {
    return skillid;
  }

  public void setSkillid(int skillid) {
    this.skillid = skillid;
  }

  public int getProfileid() {
    return profileid;
  }

  public void setProfileid(int profileid) {
    this.profileid = profileid;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ResourceSkillMappingEntityPK)) {
      return false;
    }
    ResourceSkillMappingEntityPK k = (ResourceSkillMappingEntityPK) o;
    return Objects.equals(resourceskillmapid, k.resourceskillmapid) && Objects.equals(skillid, k.skillid) && Objects.equals(profileid, k.profileid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(resourceskillmapid, skillid, profileid);
  }
}
