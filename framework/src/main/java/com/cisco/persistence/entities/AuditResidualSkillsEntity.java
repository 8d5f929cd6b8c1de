package com.cisco.persistence.entities;


// GENERATED
public class AuditResidualSkillsEntity {
  private boolean active;
  private int residualParentId;
  private String resourceLoginId;
  private int toCompetency;
  private Integer fromCompetency;
  private int operation;
  private int skillId;

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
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

  public int getToCompetency() {
    return toCompetency;
  }

  public void setToCompetency(int toCompetency) {
    this.toCompetency = toCompetency;
  }

  public Integer getFromCompetency() {
    return fromCompetency;
  }

  public void setFromCompetency(Integer fromCompetency) {
    this.fromCompetency = fromCompetency;
  }

  public int getOperation() {
    return operation;
  }

  public void setOperation(int operation) {
    this.operation = operation;
  }

  public int getSkillId() {
    return skillId;
  }

  public void setSkillId(int skillId) {
    this.skillId = skillId;
  }

}
