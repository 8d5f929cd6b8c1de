package com.cisco.persistence.entities;


// GENERATED
public class AuditSkillGroupEntity {
  private Integer fromCompetency;
  private short operation;
  private AuditSkillGroupEntityPK skillChangesAuditEntityPK;
  private Integer toCompetency;

  public Integer getFromCompetency() {
    return fromCompetency;
  }

  public void setFromCompetency(Integer fromCompetency) {
    this.fromCompetency = fromCompetency;
  }

  public short getOperation() {
    return operation;
  }

  public void setOperation(short operation) {
    this.operation = operation;
  }

  public AuditSkillGroupEntityPK getSkillChangesAuditEntityPK() {
    return skillChangesAuditEntityPK;
  }

  public void setSkillChangesAuditEntityPK(AuditSkillGroupEntityPK skillChangesAuditEntityPK) {
    this.skillChangesAuditEntityPK = skillChangesAuditEntityPK;
  }

  public Integer getToCompetency() {
    return toCompetency;
  }

  public void setToCompetency(Integer toCompetency) {
    this.toCompetency = toCompetency;
  }

}
