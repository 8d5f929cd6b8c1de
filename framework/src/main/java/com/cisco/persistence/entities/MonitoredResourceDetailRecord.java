/*
 * Maps a MonitoredResourceDetail row through JPA with Lombok accessors, keyed by recordID alone.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A resource watched in a remote monitoring session.
 */
@Entity
@Table(name = "MonitoredResourceDetail")
@Getter
@Setter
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

  /**
   * Sets every column except recordID, which stays 0 because no generator is declared on it, so it
   * has to be given a distinct value before more than one such record is persisted.
   */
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
}
