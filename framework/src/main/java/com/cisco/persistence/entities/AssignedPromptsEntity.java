package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A prompt assigned to applications.
 */
@Entity
@Table(name = "AssignedPrompts")
public class AssignedPromptsEntity {

  @Id
  private Integer promptid;
  private String name;
  private Integer parentFolderId;
  private short type;
  private boolean active;

  public AssignedPromptsEntity() {
  }

  public Integer getPromptid() {
    return promptid;
  }

  public void setPromptid(Integer promptid) {
    this.promptid = promptid;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Integer getParentFolderId() {
    return parentFolderId;
  }

  public void setParentFolderId(Integer parentFolderId) {
    this.parentFolderId = parentFolderId;
  }

  public short getType() {
    return type;
  }

  public void setType(short type) {
    this.type = type;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
