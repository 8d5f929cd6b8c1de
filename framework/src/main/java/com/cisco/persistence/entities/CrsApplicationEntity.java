package com.cisco.persistence.entities;


// GENERATED
public class CrsApplicationEntity {
  private String applicationID;
  private String applicationName;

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
