package com.cisco.persistence.dao.impl;

import java.util.List;

import com.cisco.persistence.dao.ChatUserFormDAO;
import com.cisco.persistence.entities.ChatUserFormEntity;

/**
 * The fields of the chat widgets' user forms.
 */
public class ChatUserFormDAOImpl extends AbstractEntityDAOImpl implements ChatUserFormDAO {

  public List<ChatUserFormEntity> readAll() {
    return list("SELECT f FROM ChatUserFormEntity f ORDER BY f.wdID, f.order");
  }

  /** The fields of the widget, in order. */
  public List<ChatUserFormEntity> readById(int widgetID) {
    return list("SELECT f FROM ChatUserFormEntity f WHERE f.wdID = ?1 ORDER BY f.order", widgetID);
  }

  /** Stores the field under a new id, which is returned. */
  public int txAdd(ChatUserFormEntity entity) {
    int sid = createEntityManagers();
    try {
      entity.setFieldId(nextId("ChatUserFormEntity", "fieldId"));
      persist(entity);
      return entity.getFieldId();
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txDelete(int wdID) {
    update("DELETE FROM ChatUserFormEntity f WHERE f.wdID = ?1", wdID);
  }
}
