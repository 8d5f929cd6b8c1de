/*
 * Declares reads and writes of bubble settings, one entity per widget id, beside
 * ChatBubbleMessageDAO, which holds the same widgets' messages.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ChatBubbleEntity;
import java.util.List;

/**
 * The look of the chat widgets' bubbles.
 */
public interface ChatBubbleDAO extends AbstractEntityDAO {
  public List<ChatBubbleEntity> readAll();
  public ChatBubbleEntity readById(int widgetID);
  public void txCreate(ChatBubbleEntity chatBubbleEntity);
  public void txDelete(int widgetID);
  public void txUpdate(ChatBubbleEntity chatBubbleEntity);
}
