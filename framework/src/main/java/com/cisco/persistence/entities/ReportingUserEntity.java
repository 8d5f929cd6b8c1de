package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A user as the reporting side knows it.
 */
@Entity
@Table(name = "ReportingUser")
public class ReportingUserEntity {

  @EmbeddedId
  private ReportingUserEntityPK reportingUserEntityPK;
  private short resourcetype;
  private String resourceemailid;

  public ReportingUserEntity() {
  }

  public ReportingUserEntity(ReportingUserEntityPK reportingUserEntityPK) {
    this.reportingUserEntityPK = reportingUserEntityPK;
  }

  public ReportingUserEntityPK getReportingUserEntityPK() {
    return reportingUserEntityPK;
  }

  public void setReportingUserEntityPK(ReportingUserEntityPK reportingUserEntityPK) {
    this.reportingUserEntityPK = reportingUserEntityPK;
  }

  public short getResourcetype() {
    return resourcetype;
  }

  public void setResourcetype(short resourcetype) {
    this.resourcetype = resourcetype;
  }

  public String getResourceemailid() {
    return resourceemailid;
  }

  public void setResourceemailid(String resourceemailid) {
    this.resourceemailid = resourceemailid;
  }
}
