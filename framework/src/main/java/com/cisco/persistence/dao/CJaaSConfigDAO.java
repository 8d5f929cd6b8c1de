package com.cisco.persistence.dao;

import com.cisco.persistence.entities.CJaaSConfigEntity;

/**
 * Settings of the customer-journey cloud service.
 */
public interface CJaaSConfigDAO extends AbstractEntityDAO {
  public CJaaSConfigEntity readById(int id);
}
