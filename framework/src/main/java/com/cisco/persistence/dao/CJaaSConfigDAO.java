package com.cisco.persistence.dao;

import com.cisco.persistence.entities.CJaaSConfigEntity;

public interface CJaaSConfigDAO extends AbstractEntityDAO {
  public CJaaSConfigEntity readById(int id);
}
