package com.cisco.persistence.entities;


// GENERATED
public class SkillGroupEntity {
  private boolean active;
  private short competencelevel;
  private int skillorder;
  private int skillweight;
  private SkillGroupEntityPK skillGroupEntityPK;

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public short getCompetencelevel() {
    return competencelevel;
  }

  public void setCompetencelevel(short competencelevel) {
    this.competencelevel = competencelevel;
  }

  public int getSkillorder() {
    return skillorder;
  }

  public void setSkillorder(int skillorder) {
    this.skillorder = skillorder;
  }

  public int getSkillweight() {
    return skillweight;
  }

  public void setSkillweight(int skillweight) {
    this.skillweight = skillweight;
  }

  public SkillGroupEntityPK getSkillGroupEntityPK() {
    return skillGroupEntityPK;
  }

  public void setSkillGroupEntityPK(SkillGroupEntityPK skillGroupEntityPK) {
    this.skillGroupEntityPK = skillGroupEntityPK;
  }

  // TODO ctor(int,int,int) /work/wt/persist/005_wf/src/main/java/com/cisco/wf/admin/icd/CSQHome.java:277
}
