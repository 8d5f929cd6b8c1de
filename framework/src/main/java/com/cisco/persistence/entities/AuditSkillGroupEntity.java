package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A skill change in an audited reskilling.
 */
@Entity
@Table(name = "AuditSkillGroup")
public class AuditSkillGroupEntity {

  @EmbeddedId
  private AuditSkillGroupEntityPK skillChangesAuditEntityPK;
  private short operation;
  private Integer fromCompetency;
  private Integer toCompetency;

  public AuditSkillGroupEntity() {
  }

  public AuditSkillGroupEntityPK getSkillChangesAuditEntityPK() {
    return skillChangesAuditEntityPK;
  }

  public void setSkillChangesAuditEntityPK(AuditSkillGroupEntityPK skillChangesAuditEntityPK) {
    this.skillChangesAuditEntityPK = skillChangesAuditEntityPK;
  }

  public short getOperation() {
    return operation;
  }

  public void setOperation(short operation) {
    this.operation = operation;
  }

  public Integer getFromCompetency() {
    return fromCompetency;
  }

  public void setFromCompetency(Integer fromCompetency) {
    this.fromCompetency = fromCompetency;
  }

  public Integer getToCompetency() {
    return toCompetency;
  }

  public void setToCompetency(Integer toCompetency) {
    this.toCompetency = toCompetency;
  }
}
