package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;

/**
 * A skill.
 */
@Entity
@Table(name = "Skill")
public class SkillEntity {

  @EmbeddedId
  private SkillEntityPK skillEntityPK;
  private String skillname;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateinactive;

  public SkillEntity() {
  }

  public SkillEntity(int skillid, int profileid) {
    this.skillEntityPK = new SkillEntityPK(skillid, profileid);
  }

  public SkillEntityPK getSkillEntityPK() {
    return skillEntityPK;
  }

  public void setSkillEntityPK(SkillEntityPK skillEntityPK) {
    this.skillEntityPK = skillEntityPK;
  }

  public String getSkillname() {
    return skillname;
  }

  public void setSkillname(String skillname) {
    this.skillname = skillname;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public Date getDateinactive() {
    return dateinactive;
  }

  public void setDateinactive(Date dateinactive) {
    this.dateinactive = dateinactive;
  }
}
