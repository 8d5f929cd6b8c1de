package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A named property of a config class.
 */
@Entity
@Table(name = "ConfigProperties")
public class ConfigPropertiesEntity {

  @Id
  private int recordID;
  private String className;
  private String propertyName;
  private String propertyValue;

  public ConfigPropertiesEntity() {
  }

  public ConfigPropertiesEntity(String className, String propertyName, String propertyValue) {
    this.className = className;
    this.propertyName = propertyName;
    this.propertyValue = propertyValue;
  }

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
  }

  public String getClassName() {
    return className;
  }

  public void setClassName(String className) {
    this.className = className;
  }

  public String getPropertyName() {
    return propertyName;
  }

  public void setPropertyName(String propertyName) {
    this.propertyName = propertyName;
  }

  public String getPropertyValue() {
    return propertyValue;
  }

  public void setPropertyValue(String propertyValue) {
    this.propertyValue = propertyValue;
  }
}
