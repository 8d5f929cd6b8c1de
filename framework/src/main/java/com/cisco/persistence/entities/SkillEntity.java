package com.cisco.persistence.entities;

import java.util.Date;

// GENERATED
public class SkillEntity {
  private boolean active;
  private Date dateinactive;
  private SkillEntityPK skillEntityPK;
  private String skillname;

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

}
