package com.cisco.persistence.dao;

import com.cisco.persistence.entities.CrsApplicationEntity;
import java.util.List;

public interface CrsApplicationDAO extends AbstractEntityDAO {
  public List<CrsApplicationEntity> readAllCrsApplication();
}
