/*
 * One skill's competency change in an audited reskilling, keyed by record id and skill id; boxed
 * competencies allow either side to be null.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A skill change in an audited reskilling.
 */
@Entity
@Table(name = "AuditSkillGroup")
@Getter
@Setter
public class AuditSkillGroupEntity {

  @EmbeddedId
  private AuditSkillGroupEntityPK skillChangesAuditEntityPK;
  private short operation;
  private Integer fromCompetency;
  private Integer toCompetency;

  public AuditSkillGroupEntity() {
  }
}
