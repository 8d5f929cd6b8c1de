package com.cisco.persistence.entities;

import java.sql.Timestamp;

// GENERATED
public class RemoteMonitoringDetailRecord {
  private short cause;
  private Timestamp endMonitoringTime;
  private long monitoredSessionId;
  private short sessionSeqNum;
  private RemoteMonitoringDetailPK remoteMonitoringDetailPK;

  public short getCause() {
    return cause;
  }

  public void setCause(short cause) {
    this.cause = cause;
  }

  public Timestamp getEndMonitoringTime() {
    return endMonitoringTime;
  }

  public void setEndMonitoringTime(Timestamp endMonitoringTime) {
    this.endMonitoringTime = endMonitoringTime;
  }

  public long getMonitoredSessionId() {
    return monitoredSessionId;
  }

  public void setMonitoredSessionId(long monitoredSessionId) {
    this.monitoredSessionId = monitoredSessionId;
  }

  public short getSessionSeqNum() {
    return sessionSeqNum;
  }

  public void setSessionSeqNum(short sessionSeqNum) {
    this.sessionSeqNum = sessionSeqNum;
  }

  public RemoteMonitoringDetailPK getRemoteMonitoringDetailPK() {
    return remoteMonitoringDetailPK;
  }

  public void setRemoteMonitoringDetailPK(RemoteMonitoringDetailPK remoteMonitoringDetailPK) {
    this.remoteMonitoringDetailPK = remoteMonitoringDetailPK;
  }

  // TODO ctor(String,int,long,short,int,int,long,int,int,short) /tmp/pa/merged/007/HistoricalReportingDataManager.java:1729
}
