/*
 * Reads, stores and deactivates prompt rows and turns them into beans with a full path. Reads see
 * only active rows. readAll adds one folder query per prompt to build the path, and bean is shared
 * with ApplicationPromptMapDAOImpl. txCreate numbers new prompts from nextId inside one session.
 */
package com.cisco.persistence.dao.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.cisco.persistence.dao.AssignedPromptsDAO;
import com.cisco.persistence.entities.AssignedFolderEntity;
import com.cisco.persistence.entities.AssignedPromptsEntity;
import com.cisco.persistence.entitywrapper.AssignedPromptsBean;

/**
 * Prompt files assigned to applications. Removing one makes its row inactive.
 */
public class AssignedPromptsDAOImpl extends AbstractEntityDAOImpl implements AssignedPromptsDAO {

  public List<AssignedPromptsEntity> getAssignedPromptsList(List<Integer> folderIdList) {
    // An empty folder list returns a new empty list without querying.
    if (folderIdList.isEmpty()) {
      return new ArrayList<AssignedPromptsEntity>();
    }
    return list("SELECT p FROM AssignedPromptsEntity p WHERE p.parentFolderId IN ?1 AND p.active = true", folderIdList);
  }

  /** The active prompts with one of the names, with their full path. */
  public Set<AssignedPromptsBean> readAll(Set<String> names) {
    Set<AssignedPromptsBean> beans = new HashSet<AssignedPromptsBean>();
    if (names.isEmpty()) {
      return beans;
    }
    List<AssignedPromptsEntity> prompts = list("SELECT p FROM AssignedPromptsEntity p WHERE p.name IN ?1 AND p.active = true", names);
    for (AssignedPromptsEntity p : prompts) {
      // A prompt with no parent folder, or with an inactive one, is given its bare name.
      AssignedFolderEntity f = p.getParentFolderId() == null ? null
          : first("SELECT f FROM AssignedFolderEntity f WHERE f.folderid = ?1 AND f.active = true", p.getParentFolderId());
      beans.add(bean(p, f == null ? null : f.getFolderPath()));
    }
    return beans;
  }

  public AssignedPromptsEntity readAssignedPromptEntity(int promptId) {
    // Returns null when no active prompt has the id.
    return first("SELECT p FROM AssignedPromptsEntity p WHERE p.promptid = ?1 AND p.active = true", promptId);
  }

  /** Stores the prompts under new ids, returned in order. */
  public List<Integer> txCreate(List<AssignedPromptsEntity> assignedPromptsEntityList) {
    int sid = createEntityManagers();
    try {
      List<Integer> ids = new ArrayList<Integer>();
      for (AssignedPromptsEntity p : assignedPromptsEntityList) {
        // The caller's entities are changed in place: each gets its new id and comes out active.
        p.setPromptid(nextId("AssignedPromptsEntity", "promptid"));
        p.setActive(true);
        persist(p);
        ids.add(p.getPromptid());
      }
      return ids;
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txDeactivateAssignedPrompt(List<Integer> promptIds) {
    if (!promptIds.isEmpty()) {
      // The association rows of these prompts are left as they are;
      // ApplicationPromptMapDAOImpl.txDeleteByPromptId is the call that deactivates them.
      update("UPDATE AssignedPromptsEntity p SET p.active = false WHERE p.promptid IN ?1", promptIds);
    }
  }

  public void txUpdateAssignedPrompt(AssignedPromptsEntity assignedPromptsEntity) {
    merge(assignedPromptsEntity);
  }

  static AssignedPromptsBean bean(AssignedPromptsEntity p, String folderPath) {
    AssignedPromptsBean b = new AssignedPromptsBean();
    b.setPromptid(p.getPromptid());
    b.setType(p.getType());
    // Joins with a slash: folder path "greetings" and name "hello.wav" give "greetings/hello.wav".
    // With no folder path, the name alone is used.
    b.setPromptFullPath(folderPath == null ? p.getName() : folderPath + "/" + p.getName());
    return b;
  }
}
