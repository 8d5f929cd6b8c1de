package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A skill of a CSQ's skill group, with its minimum competence.
 */
@Entity
@Table(name = "SkillGroup")
public class SkillGroupEntity {

  @EmbeddedId
  private SkillGroupEntityPK skillGroupEntityPK;
  private short competencelevel;
  private int skillorder;
  private int skillweight;
  private boolean active;

  public SkillGroupEntity() {
  }

  public SkillGroupEntity(int skillgroupid, int skillid, int profileid) {
    this.skillGroupEntityPK = new SkillGroupEntityPK(skillgroupid, skillid, profileid);
  }

  public SkillGroupEntityPK getSkillGroupEntityPK() {
    return skillGroupEntityPK;
  }

  public void setSkillGroupEntityPK(SkillGroupEntityPK skillGroupEntityPK) {
    this.skillGroupEntityPK = skillGroupEntityPK;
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

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
