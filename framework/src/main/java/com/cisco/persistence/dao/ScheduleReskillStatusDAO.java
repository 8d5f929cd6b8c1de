package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ScheduleReskillStatusRecord;
import java.util.List;

/**
 * Outcomes of scheduled reskilling on the nodes.
 */
public interface ScheduleReskillStatusDAO extends AbstractEntityDAO {
  public List<ScheduleReskillStatusRecord> fetchReskillStatus(List<Integer> scheduledIdList);
}
