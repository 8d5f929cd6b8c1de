package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of AuditReSkillEntity.
 */
@Embeddable
public class AuditReSkillEntityPK implements Serializable {

  private int recordID;

  public AuditReSkillEntityPK() {
  }

  public AuditReSkillEntityPK(int recordID) {
    this.recordID = recordID;
  }

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof AuditReSkillEntityPK)) {
      return false;
    }
    AuditReSkillEntityPK k = (AuditReSkillEntityPK) o;
    return Objects.equals(recordID, k.recordID);
  }

  @Override
  public int hashCode() {
    return Objects.hash(recordID);
  }
}
