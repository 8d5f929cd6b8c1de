/*
 * Maps the RtICDStatistics row of contact-centre totals through JPA, keyed by a string id. It
 * holds the agent counts, call counts and durations, each duration also kept as a conv string.
 */
package com.cisco.persistence.entities;

import java.sql.Timestamp;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * Real-time contact-centre totals for the wallboard (one row).
 */
@Entity
@Table(name = "RtICDStatistics")
@Getter
@Setter
public class RticdstatisticsEntity {

  /**
   * The key is a plain string with no generator, so the caller chooses it; each distinct id is a
   * separate row.
   */
  @Id
  private String id;
  private Timestamp startdatetime;
  private Timestamp enddatetime;
  private int totalcsqs;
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
  private int avgtalkduration;
  private int avgwaitduration;
  private int longesttalkduration;
  private int longestwaitduration;
  private int oldestcontact;
  /**
   * These strings are separate columns from the int durations above, so nothing here keeps them in
   * step.
   */
  private String convavgtalkduration;
  private String convavgwaitduration;
  private String convlongesttalkduration;
  private String convlongestwaitduration;
  private String convoldestcontact;

  public RticdstatisticsEntity() {
  }

  public RticdstatisticsEntity(String id) {
    this.id = id;
  }
}
