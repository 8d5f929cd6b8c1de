/*
 * Reads active supervisor-to-calendar rows, with no profile filter, and marks the rows of a
 * deleted calendar inactive.
 */
package com.cisco.persistence.dao.impl;

import java.util.List;

import com.cisco.persistence.dao.SupervisorCalendarMapDAO;
import com.cisco.persistence.entities.SupervisorCalendarMapEntity;

/**
 * Calendars a supervisor may manage.
 */
public class SupervisorCalendarMapDAOImpl extends AbstractEntityDAOImpl implements SupervisorCalendarMapDAO {

  public List<SupervisorCalendarMapEntity> getAllSupervisorCalendarMapEntities() {
    return list("SELECT s FROM SupervisorCalendarMapEntity s WHERE s.active = true");
  }

  public void txdeactiveSupervisorCalendarMapEntryOnCalendarDelete(int calendarId) {
    // Rows already inactive are skipped, so repeating the call for the same calendar changes
    // nothing.
    update("UPDATE SupervisorCalendarMapEntity s SET s.active = false WHERE s.calendarID = ?1 AND s.active = true", calendarId);
  }
}
