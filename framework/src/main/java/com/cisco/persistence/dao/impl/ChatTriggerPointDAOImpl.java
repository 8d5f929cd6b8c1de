/*
 * Reads and deletes the trigger point row of a CSQ, matched on csqID.
 */
package com.cisco.persistence.dao.impl;

import com.cisco.persistence.dao.ChatTriggerPointDAO;
import com.cisco.persistence.entities.ChatTriggerPointEntity;

/**
 * The chat trigger point of each chat CSQ.
 */
public class ChatTriggerPointDAOImpl extends AbstractEntityDAOImpl implements ChatTriggerPointDAO {

  public ChatTriggerPointEntity readById(int csqId) {
    // Only csqID is matched, with no profile condition.
    return first("SELECT t FROM ChatTriggerPointEntity t WHERE t.csqID = ?1", csqId);
  }

  public void txDelete(int csqId) {
    update("DELETE FROM ChatTriggerPointEntity t WHERE t.csqID = ?1", csqId);
  }
}
