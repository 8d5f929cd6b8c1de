/*
 * Declares reads of problem statements, all of them or by widget id, adding one entity at a time
 * and deleting by widget id.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ChatProblemStatementEntity;
import java.util.List;

/**
 * The problem statements of the chat widgets.
 */
public interface ChatProblemStatementDAO extends AbstractEntityDAO {
  public List<ChatProblemStatementEntity> readAll();
  public List<ChatProblemStatementEntity> readByWdId(int widgetID);
  public void txAdd(ChatProblemStatementEntity entity);
  public void txDelete(int wdID);
}
