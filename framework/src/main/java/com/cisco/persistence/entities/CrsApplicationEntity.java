/*
 * Maps a CrsApplication row through JPA, keyed by applicationID with applicationName as its only
 * other column.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * An application.
 */
@Entity
@Table(name = "CrsApplication")
@Getter
@Setter
public class CrsApplicationEntity {

  @Id
  private int applicationID;
  private String applicationName;

  public CrsApplicationEntity() {
  }
}
