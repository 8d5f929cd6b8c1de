/*
 * Maps a Skill row keyed by skill and profile id, with its name, active flag and inactive date.
 */
package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A skill.
 */
@Entity
@Table(name = "Skill")
@Getter
@Setter
public class SkillEntity {

  @EmbeddedId
  private SkillEntityPK skillEntityPK;
  private String skillname;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateinactive;

  public SkillEntity() {
  }

  /**
   * Only the key is set; skillname and dateinactive stay null and active false.
   */
  public SkillEntity(int skillid, int profileid) {
    this.skillEntityPK = new SkillEntityPK(skillid, profileid);
  }
}
