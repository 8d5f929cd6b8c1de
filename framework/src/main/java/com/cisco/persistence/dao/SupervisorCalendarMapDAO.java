/*
 * Declares two members: a read of every supervisor-to-calendar mapping entity, and a write that
 * takes only a calendar id and is named for calendar deletion.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.SupervisorCalendarMapEntity;
import java.util.List;

/**
 * Calendars a supervisor may manage.
 */
public interface SupervisorCalendarMapDAO extends AbstractEntityDAO {
  public List<SupervisorCalendarMapEntity> getAllSupervisorCalendarMapEntities();
  public void txdeactiveSupervisorCalendarMapEntryOnCalendarDelete(int calendarId);
}
