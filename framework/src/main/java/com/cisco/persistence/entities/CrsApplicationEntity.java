package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * An application.
 */
@Entity
@Table(name = "CrsApplication")
public class CrsApplicationEntity {

  @Id
  private String applicationID;
  private String applicationName;

  public CrsApplicationEntity() {
  }

  public String getApplicationID() {
    return applicationID;
  }

  public void setApplicationID(String applicationID) {
    this.applicationID = applicationID;
  }

  public String getApplicationName() {
    return applicationName;
  }

  public void setApplicationName(String applicationName) {
    this.applicationName = applicationName;
  }
}
