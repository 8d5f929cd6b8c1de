/*
 * Maps a ScheduleReskillStatus row recording a node, a schedule, a trigger time and a status, with
 * a database-generated key.
 */
package com.cisco.persistence.entities;

import java.sql.Timestamp;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * Outcome of a scheduled reskilling on a node.
 */
@Entity
@Table(name = "ScheduleReskillStatus")
@Getter
@Setter
public class ScheduleReskillStatusRecord extends HistoricalRecord {

  /**
   * IDENTITY has the database assign recordID on insert, so the constructor leaves it at 0 and the
   * real value is known only once the row has been flushed.
   */
  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  private int recordID;
  private int nodeID;
  private int scheduleID;
  private Timestamp triggerTime;
  private short status;

  public ScheduleReskillStatusRecord() {
  }

  public ScheduleReskillStatusRecord(int nodeID, int scheduleID, Timestamp triggerTime, short status) {
    this.nodeID = nodeID;
    this.scheduleID = scheduleID;
    this.triggerTime = triggerTime;
    this.status = status;
  }
}
