package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ABRSEntity;
import java.util.List;

/**
 * Automatic work and wrap-up settings, one row a profile.
 */
public interface ABRsettingDAO extends AbstractEntityDAO {
  public boolean exist(int profileID);
  public List<ABRSEntity> read(int profileID);
  public void txAdd(ABRSEntity abrsEntity);
  public void txUpdate(ABRSEntity abrsEntity);
}
