package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of RemoteMonitoringDetail.
 */
@Embeddable
public class RemoteMonitoringDetailPK implements Serializable {

  private long sessionId;
  private long startMonitoringReqTime;

  public RemoteMonitoringDetailPK() {
  }

  public RemoteMonitoringDetailPK(long sessionId, long startMonitoringReqTime) {
    this.sessionId = sessionId;
    this.startMonitoringReqTime = startMonitoringReqTime;
  }

  public long getSessionId() {
    return sessionId;
  }

  public void setSessionId(long sessionId) {
    this.sessionId = sessionId;
  }

  public long getStartMonitoringReqTime() {
    return startMonitoringReqTime;
  }

  public void setStartMonitoringReqTime(long startMonitoringReqTime) {
    this.startMonitoringReqTime = startMonitoringReqTime;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof RemoteMonitoringDetailPK)) {
      return false;
    }
    RemoteMonitoringDetailPK k = (RemoteMonitoringDetailPK) o;
    return Objects.equals(sessionId, k.sessionId) && Objects.equals(startMonitoringReqTime, k.startMonitoringReqTime);
  }

  @Override
  public int hashCode() {
    return Objects.hash(sessionId, startMonitoringReqTime);
  }
}
