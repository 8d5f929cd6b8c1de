/*
 * Reads, writes and deletes chat bubble settings, each keyed by the widget id held inside the
 * composite key.
 */
package com.cisco.persistence.dao.impl;

import java.util.List;

import com.cisco.persistence.dao.ChatBubbleDAO;
import com.cisco.persistence.entities.ChatBubbleEntity;

/**
 * The look of the chat widgets' bubbles.
 */
public class ChatBubbleDAOImpl extends AbstractEntityDAOImpl implements ChatBubbleDAO {

  public List<ChatBubbleEntity> readAll() {
    return list("SELECT b FROM ChatBubbleEntity b");
  }

  public ChatBubbleEntity readById(int widgetID) {
    // Only the wdID part of the key is matched; if a widget has several rows, the first one
    // returned is used.
    return first("SELECT b FROM ChatBubbleEntity b WHERE b.chatBubbleEntityPK.wdID = ?1", widgetID);
  }

  public void txCreate(ChatBubbleEntity chatBubbleEntity) {
    persist(chatBubbleEntity);
  }

  public void txUpdate(ChatBubbleEntity chatBubbleEntity) {
    merge(chatBubbleEntity);
  }

  public void txDelete(int widgetID) {
    // Removes every row of the widget, whatever the other parts of the key hold.
    update("DELETE FROM ChatBubbleEntity b WHERE b.chatBubbleEntityPK.wdID = ?1", widgetID);
  }
}
