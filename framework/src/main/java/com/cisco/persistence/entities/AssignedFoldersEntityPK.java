package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of AssignedFoldersEntity.
 */
@Embeddable
public class AssignedFoldersEntityPK implements Serializable {

  private Integer recordid;

  public AssignedFoldersEntityPK() {
  }

  public AssignedFoldersEntityPK(Integer recordid) {
    this.recordid = recordid;
  }

  public Integer getRecordid() {
    return recordid;
  }

  public void setRecordid(Integer recordid) {
    this.recordid = recordid;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof AssignedFoldersEntityPK)) {
      return false;
    }
    AssignedFoldersEntityPK k = (AssignedFoldersEntityPK) o;
    return Objects.equals(recordid, k.recordid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(recordid);
  }
}
