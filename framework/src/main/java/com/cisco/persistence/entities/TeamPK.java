/*
 * Composite key of team id and profile id, with Lombok equals and hashCode over both fields.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of Team.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class TeamPK implements Serializable {

  private int teamid;
  private int profileid;

  public TeamPK() {
  }

  public TeamPK(int teamid, int profileid) {
    this.teamid = teamid;
    this.profileid = profileid;
  }
}
