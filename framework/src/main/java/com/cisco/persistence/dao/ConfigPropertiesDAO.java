package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ConfigPropertiesEntity;

public interface ConfigPropertiesDAO extends AbstractEntityDAO {
  public String txGet(String className, String propertyName);
  public void txReplace(ConfigPropertiesEntity cpe);
}
