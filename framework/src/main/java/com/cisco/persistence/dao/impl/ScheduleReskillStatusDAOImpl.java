/*
 * Reads status records for a list of schedule ids, oldest trigger time first.
 */
package com.cisco.persistence.dao.impl;

import java.util.ArrayList;
import java.util.List;

import com.cisco.persistence.dao.ScheduleReskillStatusDAO;
import com.cisco.persistence.entities.ScheduleReskillStatusRecord;

/**
 * Outcomes of scheduled reskilling on the nodes.
 */
public class ScheduleReskillStatusDAOImpl extends AbstractEntityDAOImpl implements ScheduleReskillStatusDAO {

  public List<ScheduleReskillStatusRecord> fetchReskillStatus(List<Integer> scheduledIdList) {
    // An empty list returns a fresh empty list without running a query that has an empty IN
    // clause.
    if (scheduledIdList.isEmpty()) {
      return new ArrayList<ScheduleReskillStatusRecord>();
    }
    return list("SELECT r FROM ScheduleReskillStatusRecord r WHERE r.scheduleID IN ?1 ORDER BY r.triggerTime", scheduledIdList);
  }
}
