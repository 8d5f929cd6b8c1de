package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ChatTriggerPointEntity;


/**
 * The chat trigger point of each chat CSQ.
 */
public interface ChatTriggerPointDAO extends AbstractEntityDAO {
  public ChatTriggerPointEntity readById(int qid);
  public void txDelete(int csqId);
}
