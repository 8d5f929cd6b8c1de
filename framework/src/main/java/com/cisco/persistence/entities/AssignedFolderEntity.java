package com.cisco.persistence.entities;


// GENERATED
public class AssignedFolderEntity {
  private String folderPath;
  private AssignedFoldersEntityPK assignedFoldersEntityPK;
  private Integer folderid;

  public String getFolderPath() {
    return folderPath;
  }

  public void setFolderPath(String folderPath) {
    this.folderPath = folderPath;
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

}
