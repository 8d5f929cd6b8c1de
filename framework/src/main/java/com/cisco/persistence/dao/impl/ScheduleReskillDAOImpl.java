package com.cisco.persistence.dao.impl;

import java.util.ArrayList;
import java.util.List;

import com.cisco.persistence.dao.ScheduleReskillDAO;
import com.cisco.persistence.entities.ScheduleReskillEntity;

/**
 * Scheduled reskilling: rows to add a resource to a CSQ or remove it at a time. The rows of one
 * schedule (its add and remove) share a schedule id. Ending an entry makes its row inactive.
 */
public class ScheduleReskillDAOImpl extends AbstractEntityDAOImpl implements ScheduleReskillDAO {

  private static final String ACTIVE = "SELECT s FROM ScheduleReskillEntity s WHERE s.active = true";

  public List<ScheduleReskillEntity> getAllScheduleReskillList() {
    return list(ACTIVE + " ORDER BY s.scheduleTime");
  }

  public List<ScheduleReskillEntity> getScheduleReskillList(String resourceId) {
    return list(ACTIVE + " AND s.resourceloginid = ?1 ORDER BY s.scheduleTime", resourceId);
  }

  /** The resource's entries due at or before the time. */
  public List<ScheduleReskillEntity> getScheduleReskillList(String resourceId, long scheduledBeforeTimeStamp) {
    return list(ACTIVE + " AND s.resourceloginid = ?1 AND s.scheduleTime <= ?2 ORDER BY s.scheduleTime", resourceId, scheduledBeforeTimeStamp);
  }

  public List<ScheduleReskillEntity> getScheduleReskillList(int csqId) {
    return list(ACTIVE + " AND s.csqId = ?1 ORDER BY s.scheduleTime", csqId);
  }

  public List<ScheduleReskillEntity> getScheduleReskillList(List<Integer> scheduleList) {
    if (scheduleList.isEmpty()) {
      return new ArrayList<ScheduleReskillEntity>();
    }
    return list(ACTIVE + " AND s.scheduleId IN ?1", scheduleList);
  }

  /** Schedule id of the active entry, or -1. */
  public int getScheduleId(String resourceId, Integer csqId, short operation) {
    Integer id = first("SELECT s.scheduleId FROM ScheduleReskillEntity s WHERE s.active = true AND s.resourceloginid = ?1 AND s.csqId = ?2"
        + " AND s.operation = ?3", resourceId, csqId, operation);
    return id == null ? -1 : id;
  }

  /** Schedule id of the active entry due at the time, or -1. */
  public int getScheduleId(String resourceId, Integer csqId, short operation, long scheduleTime) {
    Integer id = first("SELECT s.scheduleId FROM ScheduleReskillEntity s WHERE s.active = true AND s.resourceloginid = ?1 AND s.csqId = ?2"
        + " AND s.operation = ?3 AND s.scheduleTime = ?4", resourceId, csqId, operation, scheduleTime);
    return id == null ? -1 : id;
  }

  /** Stores the entries; those without a schedule id get one new id, which is returned. */
  public int txAddScheduleReskillEntities(List<ScheduleReskillEntity> entries) {
    int sid = createEntityManagers();
    try {
      int scheduleId = -1;
      int newScheduleId = -1;
      for (ScheduleReskillEntity e : entries) {
        if (e.getScheduleId() <= 0) {
          if (newScheduleId <= 0) {
            newScheduleId = nextId("ScheduleReskillEntity", "scheduleId");
          }
          e.setScheduleId(newScheduleId);
        }
        scheduleId = e.getScheduleId();
        e.setRecordId(nextId("ScheduleReskillEntity", "recordId"));
        persist(e);
      }
      return newScheduleId > 0 ? newScheduleId : scheduleId;
    } finally {
      destroyEntityManagers(sid);
    }
  }

  /** Ends the entries the given ones stand in for (same schedule, or same resource and CSQ) and stores them. */
  public int txReplaceScheduleReskillEntities(List<ScheduleReskillEntity> entries) {
    int sid = createEntityManagers();
    try {
      for (ScheduleReskillEntity e : entries) {
        if (e.getScheduleId() > 0) {
          txDeactivateScheduleReskillEntry(e.getScheduleId(), e.getOperation());
        } else {
          txDeactivateScheduleReskillEntry(e.getResourceloginid(), e.getCsqId(), e.getOperation());
        }
      }
      return txAddScheduleReskillEntities(entries);
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txDeactivateScheduleReskillEntry(String resourceId, Integer csqId, short operation) {
    update("UPDATE ScheduleReskillEntity s SET s.active = false WHERE s.active = true AND s.resourceloginid = ?1 AND s.csqId = ?2"
        + " AND s.operation = ?3", resourceId, csqId, operation);
  }

  public void txDeactivateScheduleReskillEntry(int scheduleId, short operation) {
    update("UPDATE ScheduleReskillEntity s SET s.active = false WHERE s.active = true AND s.scheduleId = ?1 AND s.operation = ?2",
        scheduleId, operation);
  }
}
