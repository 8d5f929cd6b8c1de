/*
 * Maps one RtCSQsSummary row keyed by CSQ name, so each name has exactly one row of figures over
 * the startdatetime to enddatetime span. Each duration is held twice: as an int and as a conv
 * string column.
 */
package com.cisco.persistence.entities;

import java.sql.Timestamp;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * Real-time figures of one CSQ for the wallboard.
 */
@Entity
@Table(name = "RtCSQsSummary")
@Getter
@Setter
public class RtcsqssummaryEntity {

  @Id
  private String csqname;
  private Timestamp startdatetime;
  private Timestamp enddatetime;
  private int loggedinagents;
  private int availableagents;
  private int unavailableagents;
  private int talkingagents;
  private int reservedagents;
  private int workingagents;
  private int totalcalls;
  private int callswaiting;
  private int callshandled;
  private int callsabandoned;
  private int callsdequeued;
  private int avgtalkduration;
  private int avgwaitduration;
  private int longesttalkduration;
  private int longestwaitduration;
  private int oldestcontact;
  /**
   * Nothing in this class derives a conv string from its int, so whoever writes the row has to
   * keep each pair in step.
   */
  private String convavgtalkduration;
  private String convavgwaitduration;
  private String convlongesttalkduration;
  private String convlongestwaitduration;
  private String convoldestcontact;

  public RtcsqssummaryEntity() {
  }

  /**
   * Only the name is set; every count reads 0 and every timestamp and string reads null until
   * filled.
   */
  public RtcsqssummaryEntity(String csqname) {
    this.csqname = csqname;
  }
}
