/*
 * Reads and writes the wallboard's real-time tables through helpers inherited from
 * AbstractEntityDAOImpl: a row count of contact-centre totals, insert and merge of one totals row,
 * and a bulk delete and batched merge of CSQ summaries.
 */
package com.cisco.persistence.dao.impl;

import com.cisco.persistence.dao.WallBoardDAO;
import com.cisco.persistence.entities.RtcsqssummaryEntity;
import com.cisco.persistence.entities.RticdstatisticsEntity;

/**
 * The real-time tables of the wallboard.
 */
public class WallBoardDAOImpl extends AbstractEntityDAOImpl implements WallBoardDAO {

  /** Number of rows of contact-centre totals (0 before the first write). */
  public int selectICDStats() {
    return count("SELECT COUNT(s) FROM RticdstatisticsEntity s");
  }

  public void txInsertIcdStats(RticdstatisticsEntity stats) {
    persist(stats);
  }

  public void txUpdateIcdStats(RticdstatisticsEntity stats) {
    merge(stats);
  }

  public void txDeleteCSQSummary() {
    update("DELETE FROM RtcsqssummaryEntity s");
  }

  public void txWriteCSQSummary(RtcsqssummaryEntity[] summaries) {
    // The id from createEntityManagers goes back to destroyEntityManagers in the finally block, so
    // it is released even when a merge throws.
    int sid = createEntityManagers();
    try {
      for (RtcsqssummaryEntity s : summaries) {
        // Null array slots are skipped rather than merged.
        if (s != null) {
          merge(s);
        }
      }
    } finally {
      destroyEntityManagers(sid);
    }
  }
}
