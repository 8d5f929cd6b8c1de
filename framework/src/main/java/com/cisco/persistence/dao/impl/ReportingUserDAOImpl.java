/*
 * Keeps the reporting user list of the current profile. It reads all users and applies batches of
 * additions, updates and deletions.
 */
package com.cisco.persistence.dao.impl;

import java.util.Collection;
import java.util.List;

import com.cisco.persistence.dao.ReportingUserDAO;
import com.cisco.persistence.entities.ReportingUserEntity;

/**
 * The users the reporting side knows.
 */
public class ReportingUserDAOImpl extends AbstractEntityDAOImpl implements ReportingUserDAO {

  public List<ReportingUserEntity> readAll() {
    return list("SELECT u FROM ReportingUserEntity u WHERE u.reportingUserEntityPK.profileid = ?1", getProfileID());
  }

  public void txAdd(Collection<ReportingUserEntity> addedList) {
    // The whole collection is handed to persist as a single array.
    persist(addedList.toArray());
  }

  public void txUpdate(Collection<ReportingUserEntity> updatedList) {
    int sid = createEntityManagers();
    try {
      for (ReportingUserEntity u : updatedList) {
        // Each user is merged on its own; the scope around the loop is released in finally.
        merge(u);
      }
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txDelete(Collection<ReportingUserEntity> deletedList) {
    int sid = createEntityManagers();
    try {
      for (ReportingUserEntity u : deletedList) {
        // remove needs the managed instance that find returns, not the one passed in. Users
        // already gone are skipped, so deleting the same list twice does not fail.
        ReportingUserEntity found = getPrimaryEm(sid).find(ReportingUserEntity.class, u.getReportingUserEntityPK());
        if (found != null) {
          getPrimaryEm(sid).remove(found);
        }
      }
    } finally {
      destroyEntityManagers(sid);
    }
  }
}
