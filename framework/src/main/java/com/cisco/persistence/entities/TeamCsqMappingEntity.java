/*
 * Maps a TeamCsqMapping row, keyed by recordid, assigning a CSQ to a team within a profile.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A CSQ assigned to a team.
 */
@Entity
@Table(name = "TeamCsqMapping")
@Getter
@Setter
public class TeamCsqMappingEntity {

  @Id
  private int recordid;
  private int teamid;
  private int csqid;
  private int profileid;
  private boolean active;

  public TeamCsqMappingEntity() {
  }
}
