/*
 * Declares the reads and writes of prompt file assignment rows, by prompt id or by folder id;
 * ApplicationPromptMapDAO keeps which applications use those prompts.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.AssignedPromptsEntity;
import com.cisco.persistence.entitywrapper.AssignedPromptsBean;
import java.util.List;
import java.util.Set;

/**
 * Prompt files assigned to applications. Removing one makes its row inactive.
 */
public interface AssignedPromptsDAO extends AbstractEntityDAO {
  public List<AssignedPromptsEntity> getAssignedPromptsList(List<Integer> folderIdList);
  /**
   * Looks up by a set of names and returns AssignedPromptsBean wrappers rather than entities, as
   * ApplicationPromptMapDAO.getAssociatedPrompts also does.
   */
  public Set<AssignedPromptsBean> readAll(Set<String> names);
  public AssignedPromptsEntity readAssignedPromptEntity(int promptId);
  public List<Integer> txCreate(List<AssignedPromptsEntity> assignedPromptsEntityList);
  public void txDeactivateAssignedPrompt(List<Integer> promptIds);
  public void txUpdateAssignedPrompt(AssignedPromptsEntity assignedPromptsEntity);
}
