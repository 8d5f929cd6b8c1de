package com.cisco.persistence.entities;

import java.util.List;

// GENERATED
public class TeamCsqMappingEntity {
  private int csqid;
  private List<TeamCsqMappingEntity> teamid;

  public int getCsqid() {
    return csqid;
  }

  public void setCsqid(int csqid) {
    this.csqid = csqid;
  }

  public List<TeamCsqMappingEntity> getTeamid() {
    return teamid;
  }

  public void setTeamid(List<TeamCsqMappingEntity> teamid) {
    this.teamid = teamid;
  }

}
