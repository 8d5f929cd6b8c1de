package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A prompt assigned to an application.
 */
@Entity
@Table(name = "ApplicationPromptMap")
public class ApplicationPromptMapEntity {

  @Id
  private int recordID;
  private String applicationName;
  private int promptId;
  private boolean active;

  public ApplicationPromptMapEntity() {
  }

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public void setApplicationName(String applicationName) {
    this.applicationName = applicationName;
  }

  public int getPromptId() {
    return promptId;
  }

  public void setPromptId(int promptId) {
    this.promptId = promptId;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
