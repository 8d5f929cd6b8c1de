/*
 * Prompt assignment row keyed directly by its boxed prompt id, with name, parent folder id, a
 * short type code and an active flag.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A prompt assigned to applications.
 */
@Entity
@Table(name = "AssignedPrompts")
@Getter
@Setter
public class AssignedPromptsEntity {

  @Id
  private Integer promptid;
  private String name;
  private Integer parentFolderId;
  private short type;
  private boolean active;

  public AssignedPromptsEntity() {
  }
}
