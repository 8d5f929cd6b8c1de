/*
 * Loads all reason codes into a map keyed by category and code, and saves single codes by persist
 * or merge.
 */
package com.cisco.persistence.dao.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.cisco.persistence.dao.ReasonCodeDAO;
import com.cisco.persistence.entities.ReasonCodeEntity;

/**
 * Reason codes with their labels.
 */
public class ReasonCodeDAOImpl extends AbstractEntityDAOImpl implements ReasonCodeDAO {

  /** Every reason code, keyed by category followed by code (e.g. "NOT_READY12"). */
  public Map<String, ReasonCodeEntity> getReasonCodes() {
    List<ReasonCodeEntity> rows = list("SELECT r FROM ReasonCodeEntity r");
    Map<String, ReasonCodeEntity> map = new LinkedHashMap<String, ReasonCodeEntity>();
    for (ReasonCodeEntity r : rows) {
      // With no separator, two different pairs can build the same key, for example category A1
      // with code 2 and category A with code 12. The later row then replaces the earlier one in
      // the map.
      map.put(r.getReasonCodeEntityPK().getCategory() + r.getReasonCodeEntityPK().getCode(), r);
    }
    return map;
  }

  public void txCreate(ReasonCodeEntity reasonCodeEntity) {
    persist(reasonCodeEntity);
  }

  public void txReplace(ReasonCodeEntity reasonCodeEntity) {
    // merge inserts the code when its key is new and overwrites the stored row otherwise.
    merge(reasonCodeEntity);
  }
}
