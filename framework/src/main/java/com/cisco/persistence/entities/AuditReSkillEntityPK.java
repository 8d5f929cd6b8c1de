/*
 * Embedded key holding only the int record id of a reskilling audit row; Lombok equals and
 * hashCode compare that id alone.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of AuditReSkillEntity.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class AuditReSkillEntityPK implements Serializable {

  private int recordID;

  public AuditReSkillEntityPK() {
  }

  public AuditReSkillEntityPK(int recordID) {
    this.recordID = recordID;
  }
}
