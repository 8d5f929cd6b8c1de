package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of SkillGroupEntity.
 */
@Embeddable
public class SkillGroupEntityPK implements Serializable {

  private int skillgroupid;
  private int skillid;
  private int profileid;

  public SkillGroupEntityPK() {
  }

  public SkillGroupEntityPK(int skillgroupid, int skillid, int profileid) {
    this.skillgroupid = skillgroupid;
    this.skillid = skillid;
    this.profileid = profileid;
  }

  public int getSkillgroupid() {
    return skillgroupid;
  }

  public void setSkillgroupid(int skillgroupid) {
    this.skillgroupid = skillgroupid;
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
    if (!(o instanceof SkillGroupEntityPK)) {
      return false;
    }
    SkillGroupEntityPK k = (SkillGroupEntityPK) o;
    return Objects.equals(skillgroupid, k.skillgroupid) && Objects.equals(skillid, k.skillid) && Objects.equals(profileid, k.profileid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(skillgroupid, skillid, profileid);
  }
}
