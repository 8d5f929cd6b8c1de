/*
 * Declares reason code reads as one map keyed by String, plus the create and replace of single
 * entities.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ReasonCodeEntity;
import java.util.Map;

/**
 * Reason codes with their labels.
 */
public interface ReasonCodeDAO extends AbstractEntityDAO {
  public Map<String,ReasonCodeEntity> getReasonCodes();
  public void txCreate(ReasonCodeEntity reasonCodeEntity);
  public void txReplace(ReasonCodeEntity reasonCodeEntity);
}
