/*
 * Maps a RemoteMonitoringDetail row keyed by the session id and request time. The row describes
 * one supervisor's monitoring session: who asked, whom they monitored, the node and profile, and
 * the end time and cause. The constructor fills the start of a session; the end fields are set
 * later through the Lombok setters.
 */
package com.cisco.persistence.entities;

import java.sql.Timestamp;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A remote monitoring session of a supervisor.
 */
@Entity
@Table(name = "RemoteMonitoringDetail")
@Getter
@Setter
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

  /**
   * sessionId and startMonitoringReqTime go into the embedded key, not into plain columns;
   * monitoredSessionId, endMonitoringTime and cause stay unset.
   */
  public RemoteMonitoringDetailRecord(String remoteUserName, int supervisorId, long startMonitoringReqTime, short gmtOffset,
      int origMonitoredId, int origMonitoredIdType, long sessionId, int sessionSeqNum, int profileID, short nodeID) {
    this.remoteMonitoringDetailPK = new RemoteMonitoringDetailPK(sessionId, startMonitoringReqTime);
    this.remoteUserName = remoteUserName;
    this.supervisorId = supervisorId;
    this.gmtOffset = gmtOffset;
    this.origMonitoredId = origMonitoredId;
    this.origMonitoredIdType = origMonitoredIdType;
    // The cast keeps only the low 16 bits, so a sequence number of 40000 is stored as -25536.
    this.sessionSeqNum = (short) sessionSeqNum;
    this.profileID = profileID;
    this.nodeID = nodeID;
  }
}
