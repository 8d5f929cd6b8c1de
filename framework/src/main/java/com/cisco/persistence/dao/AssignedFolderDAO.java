/*
 * Declares the reads and writes of prompt folder assignment rows;
 * Provider.getDAO("AssignedFolderDAO") makes its implementation by reflection from the impl
 * package.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.AssignedFolderEntity;
import java.util.List;
import java.util.Map;

/**
 * Prompt folders assigned to applications. Removing one makes its row inactive.
 */
public interface AssignedFolderDAO extends AbstractEntityDAO {
  public List<AssignedFolderEntity> getAllAssignedFolderPaths();
  public Map<String,Integer> txCreate(List<AssignedFolderEntity> newAssignedFolders);
  /**
   * Takes folder record ids, not folder paths.
   */
  public void txDeactivateAssignedFolderEntities(List<Integer> folderRecordIdList);
  public void txUpdateAssignedFolders(List<AssignedFolderEntity> changedFolderPathList);
}
