/*
 * Maps a Supervisor row, keyed by recordid, linking a supervisor login to a managed team and
 * profile, with a type, active flag and inactive date.
 */
package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A supervisor of a team (primary or secondary).
 */
@Entity
@Table(name = "Supervisor")
@Getter
@Setter
public class SupervisorEntity {

  @Id
  private int recordid;
  private String resourceloginid;
  private int managedteamid;
  private int supervisortype;
  private int profileid;
  private boolean active;
  @Temporal(TemporalType.TIMESTAMP)
  private Date dateinactive;

  public SupervisorEntity() {
  }
}
