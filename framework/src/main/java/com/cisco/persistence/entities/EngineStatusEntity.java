/*
 * Maps an EngineStatus row whose single column, the start timestamp, is also its key, so two
 * starts at the same instant share one key; the class has no setters.
 */
package com.cisco.persistence.entities;

import java.sql.Timestamp;

import javax.persistence.*;

/**
 * A time the engine started.
 */
@Entity
@Table(name = "EngineStatus")
public class EngineStatusEntity {

  @Id
  private Timestamp engineStartTime;

  public EngineStatusEntity() {
  }

  public EngineStatusEntity(Timestamp engineStartTime) {
    this.engineStartTime = engineStartTime;
  }

  public Timestamp getEngineStartTime() {
    return engineStartTime;
  }
}
