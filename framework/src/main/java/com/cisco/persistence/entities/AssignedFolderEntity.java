package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A prompt folder assigned to applications.
 */
@Entity
@Table(name = "AssignedFolder")
public class AssignedFolderEntity {

  @EmbeddedId
  private AssignedFoldersEntityPK assignedFoldersEntityPK;
  private Integer folderid;
  private String folderPath;
  private boolean active;

  public AssignedFolderEntity() {
  }

  public AssignedFoldersEntityPK getAssignedFoldersEntityPK() {
    return assignedFoldersEntityPK;
  }

  public void setAssignedFoldersEntityPK(AssignedFoldersEntityPK assignedFoldersEntityPK) {
    this.assignedFoldersEntityPK = assignedFoldersEntityPK;
  }

  public Integer getFolderid() {
    return folderid;
  }

  public void setFolderid(Integer folderid) {
    this.folderid = folderid;
  }

  public String getFolderPath() {
    return folderPath;
  }

  public void setFolderPath(String folderPath) {
    this.folderPath = folderPath;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
