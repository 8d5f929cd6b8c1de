/*
 * Reads and writes the per-profile automatic work settings through the base helpers. Each call
 * runs in its own session unless the caller already has one open.
 */
package com.cisco.persistence.dao.impl;

import java.util.List;

import com.cisco.persistence.dao.ABRsettingDAO;
import com.cisco.persistence.entities.ABRSEntity;

/**
 * Automatic work and wrap-up settings, one row a profile.
 */
public class ABRsettingDAOImpl extends AbstractEntityDAOImpl implements ABRsettingDAO {

  public boolean exist(int profileID) {
    return !read(profileID).isEmpty();
  }

  public List<ABRSEntity> read(int profileID) {
    return list("SELECT a FROM ABRSEntity a WHERE a.profileid = ?1", profileID);
  }

  /**
   * Persists without checking for an existing row of the profile; exist() is the check a caller
   * can make first.
   */
  public void txAdd(ABRSEntity abrsEntity) {
    persist(abrsEntity);
  }

  public void txUpdate(ABRSEntity abrsEntity) {
    merge(abrsEntity);
  }
}
