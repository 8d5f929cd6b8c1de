/*
 * Stores and deactivates the folder rows that prompts sit under. Each row carries a record id as
 * its key and a separate folder id that prompts point at. txCreate draws fresh values for both
 * from nextId within one session and returns a map of path to folder id. Deactivation goes by
 * record id.
 */
package com.cisco.persistence.dao.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.cisco.persistence.dao.AssignedFolderDAO;
import com.cisco.persistence.entities.AssignedFolderEntity;
import com.cisco.persistence.entities.AssignedFoldersEntityPK;

/**
 * Prompt folders assigned to applications. Removing one makes its row inactive.
 */
public class AssignedFolderDAOImpl extends AbstractEntityDAOImpl implements AssignedFolderDAO {

  public List<AssignedFolderEntity> getAllAssignedFolderPaths() {
    return list("SELECT f FROM AssignedFolderEntity f WHERE f.active = true ORDER BY f.folderPath");
  }

  /** Stores the folders under new ids; returns folder path to folder id. */
  public Map<String, Integer> txCreate(List<AssignedFolderEntity> newAssignedFolders) {
    int sid = createEntityManagers();
    try {
      Map<String, Integer> ids = new LinkedHashMap<String, Integer>();
      for (AssignedFolderEntity f : newAssignedFolders) {
        // Record id and folder id come from separate counters, so they can differ. If two folders
        // share a path, the returned map keeps only the later folder id.
        f.setAssignedFoldersEntityPK(new AssignedFoldersEntityPK(nextId("AssignedFolderEntity", "assignedFoldersEntityPK.recordid")));
        f.setFolderid(nextId("AssignedFolderEntity", "folderid"));
        f.setActive(true);
        persist(f);
        ids.put(f.getFolderPath(), f.getFolderid());
      }
      return ids;
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txDeactivateAssignedFolderEntities(List<Integer> folderRecordIdList) {
    if (!folderRecordIdList.isEmpty()) {
      update("UPDATE AssignedFolderEntity f SET f.active = false WHERE f.assignedFoldersEntityPK.recordid IN ?1", folderRecordIdList);
    }
  }

  public void txUpdateAssignedFolders(List<AssignedFolderEntity> changedFolderPathList) {
    for (AssignedFolderEntity f : changedFolderPathList) {
      // Each merge runs in its own session unless the caller has one open, so a failure part-way
      // leaves the earlier merges committed.
      merge(f);
    }
  }
}
