/*
 * Reads and writes calendars and their three kinds of day rows: week-day shifts, date shifts and
 * holidays, each tied to a calendar by calId. Create and update each open one session around the
 * calendar write and addDays, so the calendar and its day rows commit together. Update
 * hard-deletes the old day rows first, then adds the new ones under fresh record ids. Reads of the
 * calendar itself see only active rows, except readInactiveCalendarById.
 */
package com.cisco.persistence.dao.impl;

import java.util.List;

import com.cisco.persistence.dao.CCCalendarDAO;
import com.cisco.persistence.entities.CCCalendarEntity;
import com.cisco.persistence.entities.CCHolidaysEntity;
import com.cisco.persistence.entities.DateShiftMapEntity;
import com.cisco.persistence.entities.DayShiftMapEntity;
import com.google.common.base.Optional;

/**
 * Business calendars with their week-day shifts, special days and holidays. Deleting a calendar
 * makes it inactive; its days stay with it.
 */
public class CCCalendarDAOImpl extends AbstractEntityDAOImpl implements CCCalendarDAO {

  private static final String ACTIVE = "SELECT c FROM CCCalendarEntity c WHERE c.active = true";

  public List<CCCalendarEntity> readAllCalendars() {
    return list(ACTIVE + " ORDER BY c.calName");
  }

  public List<String> readAllCalendarNames() {
    return list("SELECT c.calName FROM CCCalendarEntity c WHERE c.active = true ORDER BY c.calName");
  }

  public CCCalendarEntity readCalendarById(int calendarId) {
    // single throws NoResultException when no active calendar has the id, whereas
    // readInactiveCalendarById returns an absent Optional.
    return single(ACTIVE + " AND c.calId = ?1", calendarId);
  }

  public CCCalendarEntity readCalendarByName(String calName) {
    return single(ACTIVE + " AND c.calName = ?1", calName);
  }

  public Optional<CCCalendarEntity> readInactiveCalendarById(int calId) {
    return Optional.fromNullable((CCCalendarEntity) first("SELECT c FROM CCCalendarEntity c WHERE c.active = false AND c.calId = ?1", calId));
  }

  public List<DayShiftMapEntity> readDayShiftMapByCalId(int calId) {
    // Day rows are read regardless of the calendar's active flag. Shift rows come back in record
    // id order, and holidays come back by date.
    return list("SELECT d FROM DayShiftMapEntity d WHERE d.calId = ?1 ORDER BY d.recordID", calId);
  }

  public List<DateShiftMapEntity> readDateShiftMapByCalId(int calId) {
    return list("SELECT d FROM DateShiftMapEntity d WHERE d.calId = ?1 ORDER BY d.recordID", calId);
  }

  public List<CCHolidaysEntity> readHolidaysById(int calId) {
    return list("SELECT h FROM CCHolidaysEntity h WHERE h.calId = ?1 ORDER BY h.calDate", calId);
  }

  /** Stores the calendar and its days under a new id, which is returned. */
  public int txCreateCalendar(CCCalendarEntity calendar, List<DayShiftMapEntity> businessDaysEntity, List<DateShiftMapEntity> specialDaysEntity,
      List<CCHolidaysEntity> holidaysEntity) {
    int sid = createEntityManagers();
    try {
      // The id comes from nextId, one above the highest calId stored or issued; for example, a
      // highest of 12 gives 13.
      int calId = nextId("CCCalendarEntity", "calId");
      calendar.setCalId(calId);
      calendar.setActive(true);
      persist(calendar);
      addDays(calId, businessDaysEntity, specialDaysEntity, holidaysEntity);
      return calId;
    } finally {
      destroyEntityManagers(sid);
    }
  }

  /** Sets the calendar's values and replaces its days with those given. */
  public void txUpdateCalendarById(CCCalendarEntity calendar, List<DayShiftMapEntity> businessDaysEntity, List<DateShiftMapEntity> specialDaysEntity,
      List<CCHolidaysEntity> holidaysEntity) {
    int sid = createEntityManagers();
    try {
      int calId = calendar.getCalId();
      // Setting active before the merge brings a deactivated calendar back.
      calendar.setActive(true);
      merge(calendar);
      // Day rows are removed outright, not deactivated, and then rebuilt from the lists given, so
      // any day left out of those lists is gone.
      update("DELETE FROM DayShiftMapEntity d WHERE d.calId = ?1", calId);
      update("DELETE FROM DateShiftMapEntity d WHERE d.calId = ?1", calId);
      update("DELETE FROM CCHolidaysEntity h WHERE h.calId = ?1", calId);
      addDays(calId, businessDaysEntity, specialDaysEntity, holidaysEntity);
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txDeActivateCalendarItem(int calId) {
    update("UPDATE CCCalendarEntity c SET c.active = false WHERE c.calId = ?1", calId);
  }

  /**
   * Overwrites each row's calId and record id, so any ids the caller set are replaced. Each list
   * must be non-null.
   */
  private void addDays(int calId, List<DayShiftMapEntity> days, List<DateShiftMapEntity> dates, List<CCHolidaysEntity> holidays) {
    for (DayShiftMapEntity d : days) {
      d.setCalId(calId);
      d.setRecordID(nextId("DayShiftMapEntity", "recordID"));
      persist(d);
    }
    for (DateShiftMapEntity d : dates) {
      d.setCalId(calId);
      d.setRecordID(nextId("DateShiftMapEntity", "recordID"));
      persist(d);
    }
    for (CCHolidaysEntity h : holidays) {
      h.setCalId(calId);
      h.setRecordID(nextId("CCHolidaysEntity", "recordID"));
      persist(h);
    }
  }
}
