/*
 * Reads, adds, updates and deletes chat widget rows, looked up by id, by name or by a list of ids.
 * New widgets get their id from nextId before they are persisted, and updates merge the given
 * entity.
 */
package com.cisco.persistence.dao.impl;

import java.util.ArrayList;
import java.util.List;

import com.cisco.persistence.dao.ChatWidgetDAO;
import com.cisco.persistence.entities.ChatWidgetEntity;

/**
 * Chat widgets.
 */
public class ChatWidgetDAOImpl extends AbstractEntityDAOImpl implements ChatWidgetDAO {

  public List<ChatWidgetEntity> readAll() {
    return list("SELECT w FROM ChatWidgetEntity w ORDER BY w.wdID");
  }

  public List<ChatWidgetEntity> readAllByIDs(List<Integer> widgetIds) {
    // An empty id list returns a new empty list without running a query. A null list throws
    // NullPointerException here.
    if (widgetIds.isEmpty()) {
      return new ArrayList<ChatWidgetEntity>();
    }
    return list("SELECT w FROM ChatWidgetEntity w WHERE w.wdID IN ?1", widgetIds);
  }

  public ChatWidgetEntity readById(int widgetID) {
    return first("SELECT w FROM ChatWidgetEntity w WHERE w.wdID = ?1", widgetID);
  }

  public ChatWidgetEntity readByName(String widgetName) {
    // If more than one widget shares the name, the first row returned is used.
    return first("SELECT w FROM ChatWidgetEntity w WHERE w.wdName = ?1", widgetName);
  }

  /** Stores the widget under a new id, left on the entity. */
  public void txAdd(ChatWidgetEntity wdEntity) {
    int sid = createEntityManagers();
    try {
      // The new id is written onto the caller's entity, so the caller can read it back after the
      // call.
      wdEntity.setWdID(nextId("ChatWidgetEntity", "wdID"));
      persist(wdEntity);
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txUpdate(ChatWidgetEntity wdEntity) {
    merge(wdEntity);
  }

  public void txDelete(int widgetID) {
    // Bulk DELETE by id; a widget id that does not exist removes nothing.
    update("DELETE FROM ChatWidgetEntity w WHERE w.wdID = ?1", widgetID);
  }
}
