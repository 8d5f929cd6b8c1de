/*
 * Folder assignment row keyed by an embedded AssignedFoldersEntityPK, holding the folder id, its
 * path and an active flag.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A prompt folder assigned to applications.
 */
@Entity
@Table(name = "AssignedFolder")
@Getter
@Setter
public class AssignedFolderEntity {

  @EmbeddedId
  private AssignedFoldersEntityPK assignedFoldersEntityPK;
  private Integer folderid;
  private String folderPath;
  private boolean active;

  public AssignedFolderEntity() {
  }
}
