package com.cisco.persistence.entities;


// GENERATED
public class AuditSkillGroupEntityPK {
  private Integer skillID;

  public Integer getSkillID() {
    return skillID;
  }

  public void setSkillID(Integer skillID) {
    this.skillID = skillID;
  }

}
