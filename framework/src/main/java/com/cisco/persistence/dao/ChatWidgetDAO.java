/*
 * Declares reads of chat widgets, all of them, by a list of ids, by id or by name, with add,
 * update and delete by id.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ChatWidgetEntity;
import java.util.List;

/**
 * Chat widgets.
 */
public interface ChatWidgetDAO extends AbstractEntityDAO {
  public List<ChatWidgetEntity> readAll();
  public List<ChatWidgetEntity> readAllByIDs(List<Integer> widgetIds);
  public ChatWidgetEntity readById(int widgetID);
  public ChatWidgetEntity readByName(String widgetName);
  public void txAdd(ChatWidgetEntity wdEntity);
  public void txDelete(int widgetID);
  public void txUpdate(ChatWidgetEntity wdEntity);
}
