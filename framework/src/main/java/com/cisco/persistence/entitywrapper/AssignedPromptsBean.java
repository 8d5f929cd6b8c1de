package com.cisco.persistence.entitywrapper;


/**
 * A prompt assigned to applications, with its full path.
 */
public class AssignedPromptsBean {
  private String promptFullPath;
  private int promptid;
  private short type;

  public String getPromptFullPath() {
    return promptFullPath;
  }

  public void setPromptFullPath(String promptFullPath) {
    this.promptFullPath = promptFullPath;
  }

  public int getPromptid() {
    return promptid;
  }

  public void setPromptid(int promptid) {
    this.promptid = promptid;
  }

  public short getType() {
    return type;
  }

  public void setType(short type) {
    this.type = type;
  }

}
