package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of AuditSkillGroupEntity.
 */
@Embeddable
public class AuditSkillGroupEntityPK implements Serializable {

  private int recordID;
  private Integer skillID;

  public AuditSkillGroupEntityPK() {
  }

  public AuditSkillGroupEntityPK(int recordID, Integer skillID) {
    this.recordID = recordID;
    this.skillID = skillID;
  }

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
  }

  public Integer getSkillID() {
    return skillID;
  }

  public void setSkillID(Integer skillID) {
    this.skillID = skillID;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof AuditSkillGroupEntityPK)) {
      return false;
    }
    AuditSkillGroupEntityPK k = (AuditSkillGroupEntityPK) o;
    return Objects.equals(recordID, k.recordID) && Objects.equals(skillID, k.skillID);
  }

  @Override
  public int hashCode() {
    return Objects.hash(recordID, skillID);
  }
}
