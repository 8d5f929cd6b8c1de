/*
 * Declares reads of calendars by id or name, and of each calendar's week-day shifts, date shifts
 * and holidays by calendar id, along with a create and an update that each write a calendar and
 * all three lists in one call.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.CCCalendarEntity;
import com.cisco.persistence.entities.CCHolidaysEntity;
import com.cisco.persistence.entities.DateShiftMapEntity;
import com.cisco.persistence.entities.DayShiftMapEntity;
import com.google.common.base.Optional;
import java.util.List;

/**
 * Business calendars with their week-day shifts, special days and holidays. Deleting a calendar
 * makes it inactive; its days stay with it.
 */
public interface CCCalendarDAO extends AbstractEntityDAO {
  public List<String> readAllCalendarNames();
  public List<CCCalendarEntity> readAllCalendars();
  public CCCalendarEntity readCalendarById(int calendarId);
  public CCCalendarEntity readCalendarByName(String calName);
  public List<DateShiftMapEntity> readDateShiftMapByCalId(int calId);
  public List<DayShiftMapEntity> readDayShiftMapByCalId(int calId);
  public List<CCHolidaysEntity> readHolidaysById(int calId);
  /**
   * Reads an inactive (deleted) calendar, whose days stay with it; the result is a Guava Optional.
   */
  public Optional<CCCalendarEntity> readInactiveCalendarById(int calId);
  public int txCreateCalendar(CCCalendarEntity calendar, List<DayShiftMapEntity> businessDaysEntity, List<DateShiftMapEntity> specialDaysEntity, List<CCHolidaysEntity> holidaysEntity);
  public void txDeActivateCalendarItem(int calId);
  /**
   * Takes the same four arguments as txCreateCalendar, so an update passes every list again.
   */
  public void txUpdateCalendarById(CCCalendarEntity calendar, List<DayShiftMapEntity> businessDaysEntity, List<DateShiftMapEntity> specialDaysEntity, List<CCHolidaysEntity> holidaysEntity);
}
