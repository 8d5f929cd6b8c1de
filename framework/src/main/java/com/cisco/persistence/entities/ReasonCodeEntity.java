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
public class ReasonCodeEntity {

  @EmbeddedId
  private ReasonCodeEntityPK reasonCodeEntityPK;
  private String label;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateInactive;

  public ReasonCodeEntity() {
  }

  public ReasonCodeEntity(short code, String label, String category, Boolean active, Calendar lastModified) {
    this.reasonCodeEntityPK = new ReasonCodeEntityPK(code, category);
    this.label = label;
    this.active = active != null && active;
    this.dateInactive = lastModified == null ? null : lastModified.getTime();
  }
}
