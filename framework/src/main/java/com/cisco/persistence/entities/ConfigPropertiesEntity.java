/*
 * One name and value property belonging to a named config class, keyed by recordID.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A named property of a config class.
 */
@Entity
@Table(name = "ConfigProperties")
@Getter
@Setter
public class ConfigPropertiesEntity {

  @Id
  private int recordID;
  private String className;
  private String propertyName;
  private String propertyValue;

  public ConfigPropertiesEntity() {
  }

  /**
   * Leaves recordID at 0 until it is set, while the three strings come from the caller.
   */
  public ConfigPropertiesEntity(String className, String propertyName, String propertyValue) {
    this.className = className;
    this.propertyName = propertyName;
    this.propertyValue = propertyValue;
  }
}
