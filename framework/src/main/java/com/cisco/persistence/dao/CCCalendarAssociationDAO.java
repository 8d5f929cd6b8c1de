/*
 * Declares the links between calendars and the entities that use them, each link carrying a
 * CalendarAssociatedEntityType so that one entity string is matched within its kind; reads go by
 * calendar, by kind, or by entity and kind.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.CCCalendarAssociationEntity;
import com.cisco.persistence.util.CalendarAssociatedEntityType;
import java.util.List;
import java.util.Set;

/**
 * Which application or chat widget (by name or id) uses which calendar. Removing an association
 * makes its row inactive.
 */
public interface CCCalendarAssociationDAO extends AbstractEntityDAO {
  public List<CCCalendarAssociationEntity> getAssociatedEnitityList(int calId);
  public List<CCCalendarAssociationEntity> getAssociatedEntitiesByType(CalendarAssociatedEntityType calendarAssociatedEntityType);
  public List<CCCalendarAssociationEntity> getCalendarsAssociatedWithEntity(String entity, CalendarAssociatedEntityType calendarAssociatedEntityType);
  /**
   * Takes many calendars for one entity, where txReplace takes many entities for one calendar.
   */
  public void txCreate(Set<Integer> calendarList, String entity, CalendarAssociatedEntityType calendarAssociatedEntityType);
  public void txReplace(int calendarId, List<String> entities, CalendarAssociatedEntityType calendarAssociatedEntityType);
  /**
   * Takes an application name and no entity type, unlike the other calls that match an entity.
   */
  public void txdeactiveCalendarAssociationEntity(Set<Integer> removeAssociationSet, String applicationName);
  public void txdeactiveCalendarsAssociatedWithApplicationForCalendar(int calId);
  public void txdeactiveCalendarsAssociatedWithEntity(String entity, CalendarAssociatedEntityType calendarAssociatedEntityType);
}
