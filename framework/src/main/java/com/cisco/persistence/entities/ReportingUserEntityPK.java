package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of ReportingUserEntity.
 */
@Embeddable
public class ReportingUserEntityPK implements Serializable {

  private String userid;
  private int profileid;

  public ReportingUserEntityPK() {
  }

  public ReportingUserEntityPK(String userid, int profileid) {
    this.userid = userid;
    this.profileid = profileid;
  }

  public String getUserid() {
    return userid;
  }

  public void setUserid(String userid) {
    this.userid = userid;
  }

  public int getProfileid() {
    return profileid;
  }

  public void setProfileid(int profileid) {
    this.profileid = profileid;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ReportingUserEntityPK)) {
      return false;
    }
    ReportingUserEntityPK k = (ReportingUserEntityPK) o;
    return Objects.equals(userid, k.userid) && Objects.equals(profileid, k.profileid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(userid, profileid);
  }
}
