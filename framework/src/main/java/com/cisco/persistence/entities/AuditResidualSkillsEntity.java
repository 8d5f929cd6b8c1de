package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A skill a resource kept from a reskilling that is later reverted.
 */
@Entity
@Table(name = "AuditResidualSkills")
@Getter
@Setter
public class AuditResidualSkillsEntity {

  @Id
  private int recordID;
  private int residualParentId;
  private String resourceLoginId;
  private int skillId;
  private int operation;
  private Integer fromCompetency;
  private int toCompetency;
  private boolean active;

  public AuditResidualSkillsEntity() {
  }
}
