package com.cisco.persistence.util;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Helpers the DAOs and their callers share.
 */
public class Util {

  /** Touches every row so that nothing of the list is left to load after the session ends. */
  public static List fetchAll(List list) {
    if (list != null) {
      list.size();
    }
    return list;
  }

  /** The same wall-clock time read in GMT: the local offset is taken off. */
  public static Date convertToGmt(Date date) {
    return new Date(date.getTime() - TimeZone.getDefault().getOffset(date.getTime()));
  }

  public static Calendar convertToGMTCalendar(long millis) {
    Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
    c.setTimeInMillis(millis);
    return c;
  }

  public static Calendar convertToGMTCalendar(Date date) {
    return convertToGMTCalendar(date.getTime());
  }
}
