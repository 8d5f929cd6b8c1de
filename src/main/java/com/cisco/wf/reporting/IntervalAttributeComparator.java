/*
 * Orders IntervalAttribute by end time, then start time, then interval id. Attributes with the
 * unset end time (-1) therefore sort before any with a later end time. Two attributes compare
 * equal only when all three fields match.
 */
package com.cisco.wf.reporting;

import java.io.Serializable;
import java.util.Comparator;

/**
 * {@link Comparator} implementation for {@link IntervalAttribute}.
 */
public class IntervalAttributeComparator<T> implements Comparator<IntervalAttribute>, Serializable {

  private static final long serialVersionUID = -5506852592826922918L;

  @Override
  public int compare(IntervalAttribute o1, IntervalAttribute o2) {
    int returnVal = 0;
    if (o1.getEndTime() == o2.getEndTime()) {
      returnVal = compareForSameEndTime(o1, o2);
    } else {
      returnVal = o1.getEndTime() > o2.getEndTime() ? 1 : -1;
    }
    return returnVal;
  }

  private int compareForSameEndTime(IntervalAttribute o1, IntervalAttribute o2) {
    if (o1.getStartTime() > o2.getStartTime()) {
      return 1;
    } else if (o1.getStartTime() < o2.getStartTime()) {
      return -1;
    } else {
      // The ids are compared with String.compareTo, so a null id throws NullPointerException.
      return o1.getIntervalId().compareTo(o2.getIntervalId());

    }
  }
}
