/*
 * Keeps the problem statements of each chat widget, read back in psOrder. New rows get their
 * record id from nextId, and removal is done per widget.
 */
package com.cisco.persistence.dao.impl;

import java.util.List;

import com.cisco.persistence.dao.ChatProblemStatementDAO;
import com.cisco.persistence.entities.ChatProblemStatementEntity;

/**
 * The problem statements of the chat widgets.
 */
public class ChatProblemStatementDAOImpl extends AbstractEntityDAOImpl implements ChatProblemStatementDAO {

  public List<ChatProblemStatementEntity> readAll() {
    // Rows are grouped by widget, and within each widget they follow psOrder.
    return list("SELECT p FROM ChatProblemStatementEntity p ORDER BY p.wdID, p.psOrder");
  }

  public List<ChatProblemStatementEntity> readByWdId(int widgetID) {
    return list("SELECT p FROM ChatProblemStatementEntity p WHERE p.wdID = ?1 ORDER BY p.psOrder", widgetID);
  }

  public void txAdd(ChatProblemStatementEntity entity) {
    int sid = createEntityManagers();
    try {
      // Any recordID set by the caller is replaced with a new one before persisting.
      entity.setRecordID(nextId("ChatProblemStatementEntity", "recordID"));
      persist(entity);
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txDelete(int wdID) {
    // Removes all of the widget's statements in one bulk DELETE; this class offers no single-row
    // delete.
    update("DELETE FROM ChatProblemStatementEntity p WHERE p.wdID = ?1", wdID);
  }
}
