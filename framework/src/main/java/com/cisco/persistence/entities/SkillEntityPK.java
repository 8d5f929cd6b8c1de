package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of SkillEntity.
 */
@Embeddable
public class SkillEntityPK implements Serializable {

  private int skillid;
  private int profileid;

  public SkillEntityPK() {
  }

  public SkillEntityPK(int skillid, int profileid) {
    this.skillid = skillid;
    this.profileid = profileid;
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
    if (!(o instanceof SkillEntityPK)) {
      return false;
    }
    SkillEntityPK k = (SkillEntityPK) o;
    return Objects.equals(skillid, k.skillid) && Objects.equals(profileid, k.profileid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(skillid, profileid);
  }
}
