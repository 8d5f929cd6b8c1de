/*
 * Declares the wallboard's real-time writes: ICD statistics are inserted or updated as one entity,
 * CSQ summaries are deleted and written as an array, and selectICDStats returns an int.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.RtcsqssummaryEntity;
import com.cisco.persistence.entities.RticdstatisticsEntity;

/**
 * The real-time tables of the wallboard.
 */
public interface WallBoardDAO extends AbstractEntityDAO {
  public int selectICDStats();
  public void txDeleteCSQSummary();
  public void txInsertIcdStats(RticdstatisticsEntity stats);
  public void txUpdateIcdStats(RticdstatisticsEntity stats);
  public void txWriteCSQSummary(RtcsqssummaryEntity[] summaries);
}
