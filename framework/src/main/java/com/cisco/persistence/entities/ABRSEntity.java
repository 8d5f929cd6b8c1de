package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * Automatic work and wrap-up settings of a profile.
 */
@Entity
@Table(name = "ABRS")
public class ABRSEntity {

  @Id
  private int profileid;
  private short autowork;
  private short wrapuptime;

  public ABRSEntity() {
  }

  public ABRSEntity(int profileid) {
    this.profileid = profileid;
  }

  public int getProfileid() {
    return profileid;
  }

  public void setProfileid(int profileid) {
    this.profileid = profileid;
  }

  public short getAutowork() {
    return autowork;
  }

  public void setAutowork(short autowork) {
    this.autowork = autowork;
  }

  public short getWrapuptime() {
    return wrapuptime;
  }

  public void setWrapuptime(short wrapuptime) {
    this.wrapuptime = wrapuptime;
  }
}
