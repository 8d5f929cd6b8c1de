/*
 * Key pairing a reskilling record id with a skill id, so one record can hold one row per skill;
 * the skill id is a boxed Integer and may be null.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of AuditSkillGroupEntity.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class AuditSkillGroupEntityPK implements Serializable {

  private int recordID;
  private Integer skillID;

  public AuditSkillGroupEntityPK() {
  }

  public AuditSkillGroupEntityPK(int recordID, Integer skillID) {
    this.recordID = recordID;
    this.skillID = skillID;
  }
}
