/*
 * Maps a SkillGroup row linking a skill to a skill group in a profile, with a competence level,
 * order, weight and active flag.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A skill of a CSQ's skill group, with its minimum competence.
 */
@Entity
@Table(name = "SkillGroup")
@Getter
@Setter
public class SkillGroupEntity {

  @EmbeddedId
  private SkillGroupEntityPK skillGroupEntityPK;
  private short competencelevel;
  private int skillorder;
  private int skillweight;
  private boolean active;

  public SkillGroupEntity() {
  }

  /**
   * Takes (skillgroupid, skillid, profileid), the same order as the key's constructor; only the
   * key is set.
   */
  public SkillGroupEntity(int skillgroupid, int skillid, int profileid) {
    this.skillGroupEntityPK = new SkillGroupEntityPK(skillgroupid, skillid, profileid);
  }
}
