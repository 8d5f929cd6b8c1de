/*
 * Keeps the application-to-prompt association rows and reads an application's prompts as beans
 * with full paths. Reads join active association rows to active prompt rows and build each path
 * with a folder lookup and AssignedPromptsDAOImpl.bean. txUpdate opens one session around its
 * read, inserts and update, so the nested base helpers join it and everything commits together
 * when it ends.
 */
package com.cisco.persistence.dao.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.cisco.persistence.dao.ApplicationPromptMapDAO;
import com.cisco.persistence.entities.ApplicationPromptMapEntity;
import com.cisco.persistence.entities.AssignedFolderEntity;
import com.cisco.persistence.entities.AssignedPromptsEntity;
import com.cisco.persistence.entitywrapper.AssignedPromptsBean;

/**
 * Which prompts each application uses. Removing an association makes its row inactive.
 */
public class ApplicationPromptMapDAOImpl extends AbstractEntityDAOImpl implements ApplicationPromptMapDAO {

  /** The active prompts of the application, with their full path (folder path and name). */
  public List<AssignedPromptsBean> getAssociatedPrompts(String applicationName) {
    List<AssignedPromptsEntity> prompts = list("SELECT p FROM AssignedPromptsEntity p, ApplicationPromptMapEntity m"
        + " WHERE m.applicationName = ?1 AND m.active = true AND p.promptid = m.promptId AND p.active = true", applicationName);
    List<AssignedPromptsBean> beans = new ArrayList<AssignedPromptsBean>();
    for (AssignedPromptsEntity p : prompts) {
      // This runs one folder query per prompt. A prompt with no parent folder, or whose folder is
      // inactive, gets its bare name as the path.
      beans.add(AssignedPromptsDAOImpl.bean(p, folderPath(p.getParentFolderId())));
    }
    return beans;
  }

  public void txDeleteByApplicationName(String applicationName) {
    update("UPDATE ApplicationPromptMapEntity m SET m.active = false WHERE m.applicationName = ?1 AND m.active = true", applicationName);
  }

  public void txDeleteByPromptId(List<Integer> promptIds) {
    // An empty list issues no update at all.
    if (!promptIds.isEmpty()) {
      update("UPDATE ApplicationPromptMapEntity m SET m.active = false WHERE m.promptId IN ?1 AND m.active = true", promptIds);
    }
  }

  /** Adds the assigned prompts the application does not have yet and removes the unassigned ones. */
  public void txUpdate(String applicationName, Set<Integer> assignedPromptIds, List<Integer> unAssignedPromptIds) {
    int sid = createEntityManagers();
    try {
      // Checking against the active ids keeps an application from getting a second active row for
      // one prompt. For example, have [1, 2], assigned {2, 3} and unassigned [1] adds 3 and
      // deactivates 1, leaving 2 and 3 active.
      List<Integer> have = list("SELECT m.promptId FROM ApplicationPromptMapEntity m WHERE m.applicationName = ?1 AND m.active = true",
          applicationName);
      for (Integer id : assignedPromptIds) {
        if (!have.contains(id)) {
          ApplicationPromptMapEntity m = new ApplicationPromptMapEntity();
          m.setRecordID(nextId("ApplicationPromptMapEntity", "recordID"));
          m.setApplicationName(applicationName);
          m.setPromptId(id);
          m.setActive(true);
          persist(m);
        }
      }
      // This runs after the inserts, so an id that is both newly assigned and listed as unassigned
      // ends up inactive. A null or empty list skips the update.
      if (unAssignedPromptIds != null && !unAssignedPromptIds.isEmpty()) {
        update("UPDATE ApplicationPromptMapEntity m SET m.active = false WHERE m.applicationName = ?1 AND m.promptId IN ?2 AND m.active = true",
            applicationName, unAssignedPromptIds);
      }
    } finally {
      destroyEntityManagers(sid);
    }
  }

  private String folderPath(Integer folderId) {
    if (folderId == null) {
      return null;
    }
    AssignedFolderEntity f = first("SELECT f FROM AssignedFolderEntity f WHERE f.folderid = ?1 AND f.active = true", folderId);
    return f == null ? null : f.getFolderPath();
  }
}
