package com.cisco.persistence.entities;


// GENERATED
public class ResourceSkillMappingEntityPK {
  private int skillid;

  public int getSkillid() {
    return skillid;
  }

  public void setSkillid(int skillid) {
    this.skillid = skillid;
  }

}
