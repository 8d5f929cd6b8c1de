package com.cisco.persistence.entities;


// GENERATED
public class SkillEntityPK {
  private int skillid;

  public int getSkillid() {
    return skillid;
  }

  public void setSkillid(int skillid) {
    this.skillid = skillid;
  }

}
