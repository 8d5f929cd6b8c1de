package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A CSQ assigned to a team.
 */
@Entity
@Table(name = "TeamCsqMapping")
public class TeamCsqMappingEntity {

  @Id
  private int recordid;
  private int teamid;
  private int csqid;
  private int profileid;
  private boolean active;

  public TeamCsqMappingEntity() {
  }

  public int getRecordid() {
    return recordid;
  }

  public void setRecordid(int recordid) {
    this.recordid = recordid;
  }

  public int getTeamid() {
    return teamid;
  }

  public void setTeamid(int teamid) {
    this.teamid = teamid;
  }

  public int getCsqid() {
    return csqid;
  }

  public void setCsqid(int csqid) {
    this.csqid = csqid;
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
}
