package com.cisco.persistence.dao;

import com.cisco.persistence.entities.RtcsqssummaryEntity;
import com.cisco.persistence.entities.RticdstatisticsEntity;

public interface WallBoardDAO extends AbstractEntityDAO {
  public int selectICDStats();
  public void txDeleteCSQSummary();
  public void txInsertIcdStats(RticdstatisticsEntity rticdstatEntity);
  public void txUpdateIcdStats(RticdstatisticsEntity rticdstatEntity);
  public void txWriteCSQSummary(RtcsqssummaryEntity[] ray);
}
