package com.cisco.persistence.entities;


// GENERATED
public class TeamPK {
  private String teamid;

  public String getTeamid() {
    return teamid;
  }

  public void setTeamid(String teamid) {
    this.teamid = teamid;
  }

}
