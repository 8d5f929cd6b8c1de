/*
 * Maps a ScheduleReskill row, keyed by recordId, that ties a schedule to a resource login, a CSQ,
 * an operation and a time.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A scheduled change of a resource's CSQs.
 */
@Entity
@Table(name = "ScheduleReskill")
@Getter
@Setter
public class ScheduleReskillEntity {

  @Id
  private int recordId;
  private int scheduleId;
  private String resourceloginid;
  private int csqId;
  /**
   * operation and scheduleTime are wrappers and so can be null, unlike the primitive columns,
   * which read as 0 or false.
   */
  private Short operation;
  private Long scheduleTime;
  private String reSkiller;
  private short reskillerType;
  private boolean active;

  public ScheduleReskillEntity() {
  }
}
