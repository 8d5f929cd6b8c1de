package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ChatTriggerPointEntity;


public interface ChatTriggerPointDAO extends AbstractEntityDAO {
  public ChatTriggerPointEntity readById(int qid);
  public void txDelete(int csqId);
}
