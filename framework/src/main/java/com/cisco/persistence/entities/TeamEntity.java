package com.cisco.persistence.entities;


// GENERATED
public class TeamEntity {
  private short autoAnswer;
  private TeamPK teamPK;
  private String teamname;
  private boolean acdBusyOnNonAcdBusy;
  private boolean nonAcdBusyOverride;

  public short getAutoAnswer() {
    return autoAnswer;
  }

  public void setAutoAnswer(short autoAnswer) {
    this.autoAnswer = autoAnswer;
  }

  public TeamPK getTeamPK() {
    return teamPK;
  }

  public void setTeamPK(TeamPK teamPK) {
    this.teamPK = teamPK;
  }

  public String getTeamname() {
    return teamname;
  }

  public void setTeamname(String teamname) {
    this.teamname = teamname;
  }

  public boolean isAcdBusyOnNonAcdBusy() {
    return acdBusyOnNonAcdBusy;
  }

  public void setAcdBusyOnNonAcdBusy(boolean acdBusyOnNonAcdBusy) {
    this.acdBusyOnNonAcdBusy = acdBusyOnNonAcdBusy;
  }

  public boolean isNonAcdBusyOverride() {
    return nonAcdBusyOverride;
  }

  public void setNonAcdBusyOverride(boolean nonAcdBusyOverride) {
    this.nonAcdBusyOverride = nonAcdBusyOverride;
  }

}
