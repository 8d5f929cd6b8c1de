package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ScheduleReskillEntity;
import java.util.List;

/**
 * Scheduled reskilling: rows to add a resource to a CSQ or remove it at a time. The rows of one
 * schedule (its add and remove) share a schedule id. Ending an entry makes its row inactive.
 */
public interface ScheduleReskillDAO extends AbstractEntityDAO {
  public List<ScheduleReskillEntity> getAllScheduleReskillList();
  public int getScheduleId(String resourceId, Integer csqId, short operation);
  public int getScheduleId(String resourceId, Integer csqId, short operation, long scheduleTime);
  public List<ScheduleReskillEntity> getScheduleReskillList(List<Integer> scheduleList);
  public List<ScheduleReskillEntity> getScheduleReskillList(String resourceId);
  public List<ScheduleReskillEntity> getScheduleReskillList(String resourceId, long scheduledBeforeTimeStamp);
  public List<ScheduleReskillEntity> getScheduleReskillList(int csqId);
  public int txAddScheduleReskillEntities(List<ScheduleReskillEntity> entries);
  public void txDeactivateScheduleReskillEntry(String resourceId, Integer csqId, short operation);
  public void txDeactivateScheduleReskillEntry(int scheduleId, short operation);
  public int txReplaceScheduleReskillEntities(List<ScheduleReskillEntity> scheduleReskillEntityList);
}
