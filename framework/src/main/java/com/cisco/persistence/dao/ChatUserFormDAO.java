package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ChatUserFormEntity;
import java.util.List;

/**
 * The fields of the chat widgets' user forms.
 */
public interface ChatUserFormDAO extends AbstractEntityDAO {
  public List<ChatUserFormEntity> readAll();
  public List<ChatUserFormEntity> readById(int widgetID);
  public int txAdd(ChatUserFormEntity entity);
  public void txDelete(int wdID);
}
