package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of Team.
 */
@Embeddable
public class TeamPK implements Serializable {

  private int teamid;
  private int profileid;

  public TeamPK() {
  }

  public TeamPK(int teamid, int profileid) {
    this.teamid = teamid;
    this.profileid = profileid;
  }

  public int getTeamid() {
    return teamid;
  }

  public void setTeamid(int teamid) {
    this.teamid = teamid;
  }

  public int getProfileid() {
    return profileid;
  }

  public void setProfileid(int profileid) {
    this.profileid = profileid;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof TeamPK)) {
      return false;
    }
    TeamPK k = (TeamPK) o;
    return Objects.equals(teamid, k.teamid) && Objects.equals(profileid, k.profileid);
  }

  @Override
  public int hashCode() {
    return Objects.hash(teamid, profileid);
  }
}
