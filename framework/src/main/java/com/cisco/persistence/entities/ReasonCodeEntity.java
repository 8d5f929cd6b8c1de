package com.cisco.persistence.entities;

import java.util.Calendar;
import java.util.Date;
import javax.persistence.*;

/**
 * A reason code (not-ready or logout) with its label.
 */
@Entity
@Table(name = "ReasonCode")
public class ReasonCodeEntity {

  @EmbeddedId
  private ReasonCodeEntityPK reasonCodeEntityPK;
  private String label;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateInactive;

  public ReasonCodeEntity() {
  }

  public ReasonCodeEntityPK getReasonCodeEntityPK() {
    return reasonCodeEntityPK;
  }

  public void setReasonCodeEntityPK(ReasonCodeEntityPK reasonCodeEntityPK) {
    this.reasonCodeEntityPK = reasonCodeEntityPK;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public Date getDateInactive() {
    return dateInactive;
  }

  public void setDateInactive(Date dateInactive) {
    this.dateInactive = dateInactive;
  }

  public ReasonCodeEntity(short code, String label, String category, Boolean active, Calendar lastModified) {
    this.reasonCodeEntityPK = new ReasonCodeEntityPK(code, category);
    this.label = label;
    this.active = active != null && active;
    this.dateInactive = lastModified == null ? null : lastModified.getTime();
  }
}
