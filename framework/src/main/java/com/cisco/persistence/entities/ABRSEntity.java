package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * Automatic work and wrap-up settings of a profile.
 */
@Entity
@Table(name = "ABRS")
@Getter
@Setter
public class ABRSEntity {

  @Id
  private int profileid;
  private short autowork;
  private short wrapuptime;

  public ABRSEntity() {
  }

  public ABRSEntity(int profileid) {
    this.profileid = profileid;
  }
}
