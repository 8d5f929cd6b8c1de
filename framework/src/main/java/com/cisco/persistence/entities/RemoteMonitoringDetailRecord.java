package com.cisco.persistence.entities;

import java.sql.Timestamp;
import javax.persistence.*;

/**
 * A remote monitoring session of a supervisor.
 */
@Entity
@Table(name = "RemoteMonitoringDetail")
public class RemoteMonitoringDetailRecord extends HistoricalRecord {

  @EmbeddedId
  private RemoteMonitoringDetailPK remoteMonitoringDetailPK;
  private String remoteUserName;
  private int supervisorId;
  private short gmtOffset;
  private int origMonitoredId;
  private int origMonitoredIdType;
  private short sessionSeqNum;
  private int profileID;
  private short nodeID;
  private long monitoredSessionId;
  private Timestamp endMonitoringTime;
  private short cause;

  public RemoteMonitoringDetailRecord() {
  }

  public RemoteMonitoringDetailPK getRemoteMonitoringDetailPK() {
    return remoteMonitoringDetailPK;
  }

  public void setRemoteMonitoringDetailPK(RemoteMonitoringDetailPK remoteMonitoringDetailPK) {
    this.remoteMonitoringDetailPK = remoteMonitoringDetailPK;
  }

  public String getRemoteUserName() {
    return remoteUserName;
  }

  public void setRemoteUserName(String remoteUserName) {
    this.remoteUserName = remoteUserName;
  }

  public int getSupervisorId() {
    return supervisorId;
  }

  public void setSupervisorId(int supervisorId) {
    this.supervisorId = supervisorId;
  }

  public short getGmtOffset() {
    return gmtOffset;
  }

  public void setGmtOffset(short gmtOffset) {
    this.gmtOffset = gmtOffset;
  }

  public int getOrigMonitoredId() {
    return origMonitoredId;
  }

  public void setOrigMonitoredId(int origMonitoredId) {
    this.origMonitoredId = origMonitoredId;
  }

  public int getOrigMonitoredIdType() {
    return origMonitoredIdType;
  }

  public void setOrigMonitoredIdType(int origMonitoredIdType) {
    this.origMonitoredIdType = origMonitoredIdType;
  }

  public short getSessionSeqNum() {
    return sessionSeqNum;
  }

  public void setSessionSeqNum(short sessionSeqNum) {
    this.sessionSeqNum = sessionSeqNum;
  }

  public int getProfileID() {
    return profileID;
  }

  public void setProfileID(int profileID) {
    this.profileID = profileID;
  }

  public short getNodeID() {
    return nodeID;
  }

  public void setNodeID(short nodeID) {
    this.nodeID = nodeID;
  }

  public long getMonitoredSessionId() {
    return monitoredSessionId;
  }

  public void setMonitoredSessionId(long monitoredSessionId) {
    this.monitoredSessionId = monitoredSessionId;
  }

  public Timestamp getEndMonitoringTime() {
    return endMonitoringTime;
  }

  public void setEndMonitoringTime(Timestamp endMonitoringTime) {
    this.endMonitoringTime = endMonitoringTime;
  }

  public short getCause() {
    return cause;
  }

  public void setCause(short cause) {
    this.cause = cause;
  }

  public RemoteMonitoringDetailRecord(String remoteUserName, int supervisorId, long startMonitoringReqTime, short gmtOffset,
      int origMonitoredId, int origMonitoredIdType, long sessionId, int sessionSeqNum, int profileID, short nodeID) {
    this.remoteMonitoringDetailPK = new RemoteMonitoringDetailPK(sessionId, startMonitoringReqTime);
    this.remoteUserName = remoteUserName;
    this.supervisorId = supervisorId;
    this.gmtOffset = gmtOffset;
    this.origMonitoredId = origMonitoredId;
    this.origMonitoredIdType = origMonitoredIdType;
    this.sessionSeqNum = (short) sessionSeqNum;
    this.profileID = profileID;
    this.nodeID = nodeID;
  }
}
