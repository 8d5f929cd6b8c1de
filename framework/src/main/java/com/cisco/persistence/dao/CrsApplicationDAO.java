/*
 * Declares a single read, which returns every application row as an entity.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.CrsApplicationEntity;
import java.util.List;

/**
 * The applications.
 */
public interface CrsApplicationDAO extends AbstractEntityDAO {
  public List<CrsApplicationEntity> readAllCrsApplication();
}
