package com.cisco.persistence.entities;


// GENERATED
public class RemoteMonitoringDetailPK {
  private long sessionId;
  private long startMonitoringReqTime;
  private long startMonitoringReqTimePrivate;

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

  public long getStartMonitoringReqTimePrivate() {
    return startMonitoringReqTimePrivate;
  }

  public void setStartMonitoringReqTimePrivate(long startMonitoringReqTimePrivate) {
    this.startMonitoringReqTimePrivate = startMonitoringReqTimePrivate;
  }

}
