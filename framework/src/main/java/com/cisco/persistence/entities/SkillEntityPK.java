/*
 * Composite key of skill id and profile id, with Lombok equals and hashCode over both fields.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of SkillEntity.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class SkillEntityPK implements Serializable {

  private int skillid;
  private int profileid;

  public SkillEntityPK() {
  }

  public SkillEntityPK(int skillid, int profileid) {
    this.skillid = skillid;
    this.profileid = profileid;
  }
}
