/*
 * Declares a read of one property value as a String by class and property name, and a replace.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ConfigPropertiesEntity;

/**
 * Named properties of config classes.
 */
public interface ConfigPropertiesDAO extends AbstractEntityDAO {
  public String txGet(String className, String propertyName);
  public void txReplace(ConfigPropertiesEntity cpe);
}
