/*
 * Lists every application row, sorted by applicationName; the query has no profile condition.
 */
package com.cisco.persistence.dao.impl;

import java.util.List;

import com.cisco.persistence.dao.CrsApplicationDAO;
import com.cisco.persistence.entities.CrsApplicationEntity;

/**
 * The applications.
 */
public class CrsApplicationDAOImpl extends AbstractEntityDAOImpl implements CrsApplicationDAO {

  public List<CrsApplicationEntity> readAllCrsApplication() {
    return list("SELECT a FROM CrsApplicationEntity a ORDER BY a.applicationName");
  }
}
