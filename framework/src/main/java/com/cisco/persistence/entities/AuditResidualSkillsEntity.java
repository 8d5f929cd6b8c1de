package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A skill a resource kept from a reskilling that is later reverted.
 */
@Entity
@Table(name = "AuditResidualSkills")
public class AuditResidualSkillsEntity {

  @Id
  private int recordID;
  private int residualParentId;
  private String resourceLoginId;
  private int skillId;
  private int operation;
  private Integer fromCompetency;
  private int toCompetency;
  private boolean active;

  public AuditResidualSkillsEntity() {
  }

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
  }

  public int getResidualParentId() {
    return residualParentId;
  }

  public void setResidualParentId(int residualParentId) {
    this.residualParentId = residualParentId;
  }

  public String getResourceLoginId() {
    return resourceLoginId;
  }

  public void setResourceLoginId(String resourceLoginId) {
    this.resourceLoginId = resourceLoginId;
  }

  public int getSkillId() {
    return skillId;
  }

  public void setSkillId(int skillId) {
    this.skillId = skillId;
  }

  public int getOperation() {
    return operation;
  }

  public void setOperation(int operation) {
    this.operation = operation;
  }

  public Integer getFromCompetency() {
    return fromCompetency;
  }

  public void setFromCompetency(Integer fromCompetency) {
    this.fromCompetency = fromCompetency;
  }

  public int getToCompetency() {
    return toCompetency;
  }

  public void setToCompetency(int toCompetency) {
    this.toCompetency = toCompetency;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
