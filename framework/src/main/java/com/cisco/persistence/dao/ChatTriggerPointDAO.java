package com.cisco.persistence.dao;


public interface ChatTriggerPointDAO extends AbstractEntityDAO {
  public String readById(int qid);
  public void txDelete(int csqId);
}
