package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;

/**
 * A supervisor of a team (primary or secondary).
 */
@Entity
@Table(name = "Supervisor")
public class SupervisorEntity {

  @Id
  private int recordid;
  private String resourceloginid;
  private int managedteamid;
  private int supervisortype;
  private int profileid;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateinactive;

  public SupervisorEntity() {
  }

  public int getRecordid() {
    return recordid;
  }

  public void setRecordid(int recordid) {
    this.recordid = recordid;
  }

  public String getResourceloginid() {
    return resourceloginid;
  }

  public void setResourceloginid(String resourceloginid) {
    this.resourceloginid = resourceloginid;
  }

  public int getManagedteamid() {
    return managedteamid;
  }

  public void setManagedteamid(int managedteamid) {
    this.managedteamid = managedteamid;
  }

  public int getSupervisortype() {
    return supervisortype;
  }

  public void setSupervisortype(int supervisortype) {
    this.supervisortype = supervisortype;
  }

  public int getProfileid() {
    return profileid;
  }

  public void setProfileid(int profileid) {
    this.profileid = profileid;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public Date getDateinactive() {
    return dateinactive;
  }

  public void setDateinactive(Date dateinactive) {
    this.dateinactive = dateinactive;
  }
}
