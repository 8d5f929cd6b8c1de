package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;

/**
 * An agent team.
 */
@Entity
@Table(name = "Team")
public class TeamEntity {

  @EmbeddedId
  private TeamPK teamPK;
  private String teamname;
  private short autoAnswer;
  private boolean acdBusyOnNonAcdBusy;
  private boolean nonAcdBusyOverride;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateinactive;

  public TeamEntity() {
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

  public short getAutoAnswer() {
    return autoAnswer;
  }

  public void setAutoAnswer(short autoAnswer) {
    this.autoAnswer = autoAnswer;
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
