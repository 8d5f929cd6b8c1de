/*
 * Keeps the rows that link calendars to applications and chat widgets, keyed by entity name and
 * type code. Reads build on the ACTIVE query prefix. txCreate inserts one active row per calendar
 * id, with record ids from nextId. txReplace runs a deactivate and a create for each entity in one
 * session, so they commit together. The deactivate methods narrow by calendar, entity or type, and
 * two of them fix the type to Application.
 */
package com.cisco.persistence.dao.impl;

import java.util.List;
import java.util.Set;

import com.cisco.persistence.dao.CCCalendarAssociationDAO;
import com.cisco.persistence.entities.CCCalendarAssociationEntity;
import com.cisco.persistence.util.CalendarAssociatedEntityType;

/**
 * Which application or chat widget (by name or id) uses which calendar. Removing an association
 * makes its row inactive.
 */
public class CCCalendarAssociationDAOImpl extends AbstractEntityDAOImpl implements CCCalendarAssociationDAO {

  /**
   * Every read appends its conditions to this prefix with AND.
   */
  private static final String ACTIVE = "SELECT a FROM CCCalendarAssociationEntity a WHERE a.active = true";

  public List<CCCalendarAssociationEntity> getAssociatedEnitityList(int calId) {
    return list(ACTIVE + " AND a.calendarID = ?1", calId);
  }

  public List<CCCalendarAssociationEntity> getAssociatedEntitiesByType(CalendarAssociatedEntityType type) {
    return list(ACTIVE + " AND a.entityType = ?1", type.getType());
  }

  public List<CCCalendarAssociationEntity> getCalendarsAssociatedWithEntity(String entity, CalendarAssociatedEntityType type) {
    return list(ACTIVE + " AND a.entity = ?1 AND a.entityType = ?2", entity, type.getType());
  }

  /**
   * Inserts without checking for existing rows, so a calendar already linked to the entity gets a
   * second active row.
   */
  public void txCreate(Set<Integer> calendarList, String entity, CalendarAssociatedEntityType type) {
    int sid = createEntityManagers();
    try {
      for (Integer calId : calendarList) {
        CCCalendarAssociationEntity a = new CCCalendarAssociationEntity();
        a.setRecordID(nextId("CCCalendarAssociationEntity", "recordID"));
        a.setCalendarID(calId);
        a.setEntity(entity);
        a.setEntityType(type.getType());
        a.setActive(true);
        persist(a);
      }
    } finally {
      destroyEntityManagers(sid);
    }
  }

  /** Each entity is associated with the calendar alone. */
  public void txReplace(int calendarId, List<String> entities, CalendarAssociatedEntityType type) {
    int sid = createEntityManagers();
    try {
      for (String entity : entities) {
        // For example, with entity A linked to calendars 2 and 5, txReplace(3, [A], type) makes 2
        // and 5 inactive and leaves A linked to 3 alone.
        txdeactiveCalendarsAssociatedWithEntity(entity, type);
        txCreate(java.util.Collections.singleton(calendarId), entity, type);
      }
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txdeactiveCalendarAssociationEntity(Set<Integer> removeAssociationSet, String applicationName) {
    // An empty set issues no update.
    if (!removeAssociationSet.isEmpty()) {
      update("UPDATE CCCalendarAssociationEntity a SET a.active = false WHERE a.calendarID IN ?1 AND a.entity = ?2 AND a.entityType = ?3"
          + " AND a.active = true", removeAssociationSet, applicationName, CalendarAssociatedEntityType.Application.getType());
    }
  }

  public void txdeactiveCalendarsAssociatedWithApplicationForCalendar(int calId) {
    // Associations of other types to this calendar stay active.
    update("UPDATE CCCalendarAssociationEntity a SET a.active = false WHERE a.calendarID = ?1 AND a.entityType = ?2 AND a.active = true",
        calId, CalendarAssociatedEntityType.Application.getType());
  }

  public void txdeactiveCalendarsAssociatedWithEntity(String entity, CalendarAssociatedEntityType type) {
    update("UPDATE CCCalendarAssociationEntity a SET a.active = false WHERE a.entity = ?1 AND a.entityType = ?2 AND a.active = true",
        entity, type.getType());
  }
}
