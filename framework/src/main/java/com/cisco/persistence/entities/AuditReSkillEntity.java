/*
 * Audit row for one reskilling, keyed by AuditReSkillEntityPK, holding the resource login, CSQ,
 * operation and result codes, the time as a long, who did it and of what type, and a skill group
 * record id.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * Audit of a reskilling of a resource for a CSQ.
 */
@Entity
@Table(name = "AuditReSkill")
@Getter
@Setter
public class AuditReSkillEntity {

  @EmbeddedId
  private AuditReSkillEntityPK auditReSkillEntityPK;
  private String resourceloginid;
  private int csqid;
  private short operation;
  private short result;
  private long reSkilledTimeStamp;
  private String reSkiller;
  private short reSkillerType;
  private int skillGroupRecordID;
  private boolean active;

  public AuditReSkillEntity() {
  }
}
