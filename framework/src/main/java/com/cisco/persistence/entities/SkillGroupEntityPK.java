/*
 * Composite key of skill group id, skill id and profile id; a skill appears at most once for each
 * group and profile because the Lombok equals and hashCode need all three to match.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of SkillGroupEntity.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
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
}
