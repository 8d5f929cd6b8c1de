/*
 * Maps a SupervisorCalendarMap row, keyed by recordID, linking a supervisor login to a calendar,
 * with an active flag.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A calendar a supervisor may manage.
 */
@Entity
@Table(name = "SupervisorCalendarMap")
@Getter
@Setter
public class SupervisorCalendarMapEntity {

  @Id
  private int recordID;
  private String resourceLoginID;
  /**
   * calendarID is an Integer, so a row can hold null here.
   */
  private Integer calendarID;
  private boolean active;

  public SupervisorCalendarMapEntity() {
  }
}
