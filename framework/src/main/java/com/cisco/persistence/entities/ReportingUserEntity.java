/*
 * Maps a ReportingUser row keyed by user id and profile, with the resource type and e-mail as its
 * only other columns.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A user as the reporting side knows it.
 */
@Entity
@Table(name = "ReportingUser")
@Getter
@Setter
public class ReportingUserEntity {

  @EmbeddedId
  private ReportingUserEntityPK reportingUserEntityPK;
  private short resourcetype;
  private String resourceemailid;

  public ReportingUserEntity() {
  }

  /**
   * Only the key is set; resourcetype reads 0 and resourceemailid reads null until they are set.
   */
  public ReportingUserEntity(ReportingUserEntityPK reportingUserEntityPK) {
    this.reportingUserEntityPK = reportingUserEntityPK;
  }
}
