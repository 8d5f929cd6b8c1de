/*
 * Maps a Team row keyed by team and profile id, with auto-answer, busy-handling flags, an active
 * flag and an inactive date.
 */
package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * An agent team.
 */
@Entity
@Table(name = "Team")
@Getter
@Setter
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

  /**
   * Lombok skips generating a getter whose name already exists, so this hand-written method is the
   * one callers get for the field.
   */
  public boolean isAcdBusyOnNonAcdBusy() {
    return acdBusyOnNonAcdBusy;
  }

  public boolean isNonAcdBusyOverride() {
    return nonAcdBusyOverride;
  }
}
