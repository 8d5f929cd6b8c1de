package com.cisco.persistence.entities;

import java.util.Date;

// GENERATED
public class ReasonCodeEntity {
  private Date dateInactive;
  private String label;
  private ReasonCodeEntityPK reasonCodeEntityPK;

  public Date getDateInactive() {
    return dateInactive;
  }

  public void setDateInactive(Date dateInactive) {
    this.dateInactive = dateInactive;
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public ReasonCodeEntityPK getReasonCodeEntityPK() {
    return reasonCodeEntityPK;
  }

  public void setReasonCodeEntityPK(ReasonCodeEntityPK reasonCodeEntityPK) {
    this.reasonCodeEntityPK = reasonCodeEntityPK;
  }

  // TODO ctor(short,String,String,Boolean,Calendar) /work/wt/persist/003_cisco/src/main/java/com/cisco/wf/reasoncode/ReasonCodeHandler.java:174
}
