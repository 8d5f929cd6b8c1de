package com.cisco.persistence.dao;

import com.cisco.persistence.entitywrapper.AssignedPromptsBean;
import java.util.List;
import java.util.Set;

/**
 * Which prompts each application uses. Removing an association makes its row inactive.
 */
public interface ApplicationPromptMapDAO extends AbstractEntityDAO {
  public List<AssignedPromptsBean> getAssociatedPrompts(String applicationName);
  public void txDeleteByApplicationName(String applicationName);
  public void txDeleteByPromptId(List<Integer> promptIds);
  public void txUpdate(String applicationName, Set<Integer> assignedPromptIds, List<Integer> unAssignedPromptIds);
}
