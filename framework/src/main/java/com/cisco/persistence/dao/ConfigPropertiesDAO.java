package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ConfigPropertiesEntity;

public interface ConfigPropertiesDAO extends AbstractEntityDAO {
  public String txGet(String dEPLOYMENT_INFO_CLASSNAME, String dEPLOYMENT_ID);
  public void txReplace(ConfigPropertiesEntity cpe);
}
