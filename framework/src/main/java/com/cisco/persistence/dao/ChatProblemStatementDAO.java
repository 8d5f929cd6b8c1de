package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ChatProblemStatementEntity;
import java.util.List;

public interface ChatProblemStatementDAO extends AbstractEntityDAO {
  public List<ChatProblemStatementEntity> readAll();
  public List<ChatProblemStatementEntity> readByWdId(int widgetID);
  public void txAdd(ChatProblemStatementEntity entity);
  public void txDelete(int wdID);
}
