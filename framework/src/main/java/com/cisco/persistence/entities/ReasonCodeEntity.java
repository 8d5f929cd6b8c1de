/*
 * Maps a ReasonCode row keyed by code and category, with a label, an active flag and a date.
 * compareTo orders entities by that date.
 */
package com.cisco.persistence.entities;

import java.util.Calendar;
import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A reason code (not-ready or logout) with its label.
 */
@Entity
@Table(name = "ReasonCode")
@Getter
@Setter
public class ReasonCodeEntity implements Comparable<ReasonCodeEntity> {

  @EmbeddedId
  private ReasonCodeEntityPK reasonCodeEntityPK;
  private String label;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateInactive;

  public ReasonCodeEntity() {
  }

  /**
   * A null active Boolean becomes false; lastModified is stored as dateInactive, and null stays
   * null.
   */
  public ReasonCodeEntity(short code, String label, String category, Boolean active, Calendar lastModified) {
    this.reasonCodeEntityPK = new ReasonCodeEntityPK(code, category);
    this.label = label;
    this.active = active != null && active;
    this.dateInactive = lastModified == null ? null : lastModified.getTime();
  }

  /** In the order of their last change (dateInactive holds it). */
  public int compareTo(ReasonCodeEntity o) {
    // A missing date counts as Long.MIN_VALUE, so records without one sort first: null against
    // 1000 gives -1. Long.compare avoids the overflow that subtracting two times could cause.
    return Long.compare(dateInactive == null ? Long.MIN_VALUE : dateInactive.getTime(),
        o.dateInactive == null ? Long.MIN_VALUE : o.dateInactive.getTime());
  }
}
