/*
 * Declares a full read and batch add, update and delete, each batch taking a Collection, so a
 * caller can pass its three change lists in turn.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ReportingUserEntity;
import java.util.Collection;
import java.util.List;

/**
 * The users the reporting side knows.
 */
public interface ReportingUserDAO extends AbstractEntityDAO {
  public List<ReportingUserEntity> readAll();
  public void txAdd(Collection<ReportingUserEntity> addedList);
  public void txDelete(Collection<ReportingUserEntity> deletedList);
  public void txUpdate(Collection<ReportingUserEntity> updatedList);
}
