/*
 * Maps a prompt id to an application name, keyed by recordID, with an active flag.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A prompt assigned to an application.
 */
@Entity
@Table(name = "ApplicationPromptMap")
@Getter
@Setter
public class ApplicationPromptMapEntity {

  @Id
  private int recordID;
  private String applicationName;
  private int promptId;
  private boolean active;

  public ApplicationPromptMapEntity() {
  }
}
