/*
 * Stores the messages shown by each widget's bubbles as rows ordered by record id, and returns
 * them as beans that carry only title and value. txCreate draws a new record id from nextId for
 * each message it stores. txUpdate replaces a widget's whole set by deleting and then recreating
 * it inside one entity-manager scope. The new rows follow the order of the list given.
 */
package com.cisco.persistence.dao.impl;

import java.util.ArrayList;
import java.util.List;

import com.cisco.persistence.dao.ChatBubbleMessageDAO;
import com.cisco.persistence.entities.ChatBubbleMessageEntity;
import com.cisco.persistence.entitywrapper.ChatBubbleMessageBean;

/**
 * The messages the chat widgets' bubbles show.
 */
public class ChatBubbleMessageDAOImpl extends AbstractEntityDAOImpl implements ChatBubbleMessageDAO {

  public List<ChatBubbleMessageEntity> readAll() {
    // Ordering by recordID returns the rows in the order their ids were assigned by txCreate.
    return list("SELECT m FROM ChatBubbleMessageEntity m ORDER BY m.recordID");
  }

  public List<ChatBubbleMessageBean> readById(int widgetID) {
    List<ChatBubbleMessageEntity> rows = list("SELECT m FROM ChatBubbleMessageEntity m WHERE m.wdID = ?1 ORDER BY m.recordID", widgetID);
    List<ChatBubbleMessageBean> beans = new ArrayList<ChatBubbleMessageBean>();
    // Only title and value are copied, so the record id and widget id stay out of the beans.
    for (ChatBubbleMessageEntity m : rows) {
      ChatBubbleMessageBean b = new ChatBubbleMessageBean();
      b.setMessageTitle(m.getMessageTitle());
      b.setMessageValue(m.getMessageValue());
      beans.add(b);
    }
    return beans;
  }

  public void txCreate(int wdID, List<ChatBubbleMessageBean> messages) {
    int sid = createEntityManagers();
    try {
      for (ChatBubbleMessageBean b : messages) {
        ChatBubbleMessageEntity m = new ChatBubbleMessageEntity();
        // nextId is called once per pass, so each message gets its own record id.
        m.setRecordID(nextId("ChatBubbleMessageEntity", "recordID"));
        m.setWdID(wdID);
        m.setMessageTitle(b.getMessageTitle());
        m.setMessageValue(b.getMessageValue());
        persist(m);
      }
    } finally {
      // Runs in finally, so the scope opened above is released even when persist throws.
      destroyEntityManagers(sid);
    }
  }

  /** Replaces the widget's messages with those given. */
  public void txUpdate(int wdID, List<ChatBubbleMessageBean> messages) {
    int sid = createEntityManagers();
    try {
      // The delete must come first: txDelete matches on widget id alone, so running it after
      // txCreate would remove the new rows too. An empty list leaves the widget with no messages.
      txDelete(wdID);
      txCreate(wdID, messages);
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txDelete(int widgetID) {
    update("DELETE FROM ChatBubbleMessageEntity m WHERE m.wdID = ?1", widgetID);
  }
}
