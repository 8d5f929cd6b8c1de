package com.cisco.persistence.dao.impl;

import com.cisco.persistence.dao.ConfigPropertiesDAO;
import com.cisco.persistence.entities.ConfigPropertiesEntity;

/**
 * Named properties of config classes.
 */
public class ConfigPropertiesDAOImpl extends AbstractEntityDAOImpl implements ConfigPropertiesDAO {

  /** The value, or null when the property is not set. */
  public String txGet(String className, String propertyName) {
    return first("SELECT p.propertyValue FROM ConfigPropertiesEntity p WHERE p.className = ?1 AND p.propertyName = ?2", className, propertyName);
  }

  /** Sets the property, in place of any value it had. */
  public void txReplace(ConfigPropertiesEntity cpe) {
    int sid = createEntityManagers();
    try {
      update("DELETE FROM ConfigPropertiesEntity p WHERE p.className = ?1 AND p.propertyName = ?2", cpe.getClassName(), cpe.getPropertyName());
      cpe.setRecordID(nextId("ConfigPropertiesEntity", "recordID"));
      persist(cpe);
    } finally {
      destroyEntityManagers(sid);
    }
  }
}
