package com.cisco.persistence.entities;


// GENERATED
public class IdPK {
  private int id;
  private int profileid;

  public int getId() {
    return id;
  }

  public void setId(int id) {
    this.id = id;
  }

  public int getProfileid() {
    return profileid;
  }

  public void setProfileid(int profileid) {
    this.profileid = profileid;
  }

}
