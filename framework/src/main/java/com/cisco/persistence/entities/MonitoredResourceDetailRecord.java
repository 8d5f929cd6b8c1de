package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A resource watched in a remote monitoring session.
 */
@Entity
@Table(name = "MonitoredResourceDetail")
public class MonitoredResourceDetailRecord extends HistoricalRecord {

  @Id
  private int recordID;
  private long sessionId;
  private long startMonitoringReqTime;
  private long startMonitoringCallTime;
  private short gmtOffset;
  private int monitoredRsrcId;
  private String monitoredExt;
  private int monitoredSequenceNumber;
  private int profileID;
  private short nodeID;

  public MonitoredResourceDetailRecord() {
  }

  public MonitoredResourceDetailRecord(long sessionId, long startMonitoringReqTime, long startMonitoringCallTime, short gmtOffset, int monitoredRsrcId, String monitoredExt, int monitoredSequenceNumber, int profileID, short nodeID) {
    this.sessionId = sessionId;
    this.startMonitoringReqTime = startMonitoringReqTime;
    this.startMonitoringCallTime = startMonitoringCallTime;
    this.gmtOffset = gmtOffset;
    this.monitoredRsrcId = monitoredRsrcId;
    this.monitoredExt = monitoredExt;
    this.monitoredSequenceNumber = monitoredSequenceNumber;
    this.profileID = profileID;
    this.nodeID = nodeID;
  }

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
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

  public long getStartMonitoringCallTime() {
    return startMonitoringCallTime;
  }

  public void setStartMonitoringCallTime(long startMonitoringCallTime) {
    this.startMonitoringCallTime = startMonitoringCallTime;
  }

  public short getGmtOffset() {
    return gmtOffset;
  }

  public void setGmtOffset(short gmtOffset) {
    this.gmtOffset = gmtOffset;
  }

  public int getMonitoredRsrcId() {
    return monitoredRsrcId;
  }

  public void setMonitoredRsrcId(int monitoredRsrcId) {
    this.monitoredRsrcId = monitoredRsrcId;
  }

  public String getMonitoredExt() {
    return monitoredExt;
  }

  public void setMonitoredExt(String monitoredExt) {
    this.monitoredExt = monitoredExt;
  }

  public int getMonitoredSequenceNumber() {
    return monitoredSequenceNumber;
  }

  public void setMonitoredSequenceNumber(int monitoredSequenceNumber) {
    this.monitoredSequenceNumber = monitoredSequenceNumber;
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
}
