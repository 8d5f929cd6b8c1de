/*
 * Tracks intervals by id in two concurrent structures: a map for lookup by id and a set sorted by
 * IntervalAttributeComparator. A change to end time or id alters an attribute's sort position, so
 * the code removes the attribute from the set, mutates it, then re-adds it. setIntervalEndTime
 * also drops the id from the map, so ended intervals remain only in the set until clearHistory
 * removes them.
 */
package com.cisco.wf.reporting;

import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Holds 2 concurrent sorted collections. 1. interval id to interval map 2. interval set It also provides operations over these 2 collections.
 */
public class IntervalHolder {

  private final NavigableSet<IntervalAttribute> intervalSet;

  private final Map<String, IntervalAttribute> idToIntervalMap;

  public IntervalHolder() {
    intervalSet = new ConcurrentSkipListSet<IntervalAttribute>(new IntervalAttributeComparator());
    idToIntervalMap = new ConcurrentSkipListMap<String, IntervalAttribute>();
  }

  /**
   * Adding an id that is already present replaces the map entry. The earlier attribute stays in
   * the set unless all three sort keys match.
   */
  public void addIntervalAttribute(String id, long time) {
    IntervalAttribute intervalAttribute = new IntervalAttribute(id, time);
    idToIntervalMap.put(id, intervalAttribute);
    intervalSet.add(intervalAttribute);
  }

  public void setIntervalEndTime(String id, long time) {
    // Ids that are absent or already ended are ignored, because the map no longer holds them.
    IntervalAttribute intervalAttribute = idToIntervalMap.remove(id);
    if (intervalAttribute != null) {
      intervalSet.remove(intervalAttribute);
      intervalAttribute.setEndTime(time);
      intervalSet.add(intervalAttribute);
    }
  }

  public void replaceId(String oldId, String newId) {
    IntervalAttribute intervalAttribute = idToIntervalMap.remove(oldId);
    if (intervalAttribute != null) {
      // Removed from the set before the id changes, then re-added at its new position.
      intervalSet.remove(intervalAttribute);
      intervalAttribute.setIntervalId(newId);
      intervalSet.add(intervalAttribute);
      idToIntervalMap.put(newId, intervalAttribute);
    }
  }

  /**
   * @return the intervalSet
   */
  public NavigableSet<IntervalAttribute> getIntervalSet() {
    return intervalSet;
  }

  /**
   * Clears the previous end time intervals.
   */
  public void clearHistory() {
    Set<IntervalAttribute> removableSet = null;
    // Unended intervals (-1) sort first, so the first attribute with a positive end time starts a
    // tail that holds every ended interval. Example: end times -1, -1, 500, 800 leave only the two
    // -1 entries.
    for (IntervalAttribute intervalAttr : intervalSet) {
      if (intervalAttr.getEndTime() > 0) {
        removableSet = intervalSet.tailSet(intervalAttr, true);
        break;
      }
    }
    if (removableSet != null) {
      // tailSet is a live view, so clearing it removes those attributes from intervalSet itself.
      removableSet.clear();
    }
  }

  public void clearAll() {
    idToIntervalMap.clear();
    intervalSet.clear();
  }

  /**
   * @return the idToIntervalMap
   */
  public Map<String, IntervalAttribute> getIdToIntervalMap() {
    return idToIntervalMap;
  }
  
}
