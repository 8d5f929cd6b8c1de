package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ChatUserFormEntity;
import java.util.List;

public interface ChatUserFormDAO extends AbstractEntityDAO {
  public List<ChatUserFormEntity> readAll();
  public List<ChatUserFormEntity> readById(int widgetID);
  public int txAdd(ChatUserFormEntity entity);
  public void txDelete(int wdID);
}
