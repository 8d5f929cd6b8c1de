/*
 * Declares reads and writes of bubble messages by widget id; readAll gives entities, while the
 * per-widget calls pass ChatBubbleMessageBean wrappers.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ChatBubbleMessageEntity;
import com.cisco.persistence.entitywrapper.ChatBubbleMessageBean;
import java.util.List;

/**
 * The messages the chat widgets' bubbles show.
 */
public interface ChatBubbleMessageDAO extends AbstractEntityDAO {
  public List<ChatBubbleMessageEntity> readAll();
  public List<ChatBubbleMessageBean> readById(int widgetID);
  /**
   * Takes the widget id first, then all of its messages as beans.
   */
  public void txCreate(int wIDCreated, List<ChatBubbleMessageBean> chatBubbleMessageBean);
  public void txDelete(int widgetID);
  public void txUpdate(int wdID, List<ChatBubbleMessageBean> chatBubbleMessageBean);
}
