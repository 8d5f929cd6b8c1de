package com.cisco.persistence.entities;


// GENERATED
public class AssignedPromptsEntity {
  private String name;
  private Integer parentFolderId;
  private short type;
  private Integer promptid;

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

  public Integer getPromptid() {
    return promptid;
  }

  public void setPromptid(Integer promptid) {
    this.promptid = promptid;
  }

}
