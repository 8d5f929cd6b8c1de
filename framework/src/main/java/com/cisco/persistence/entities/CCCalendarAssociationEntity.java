package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A calendar used by an application or a chat widget.
 */
@Entity
@Table(name = "CCCalendarAssociation")
public class CCCalendarAssociationEntity {

  @Id
  private int recordID;
  private Integer calendarID;
  private String entity;
  private short entityType;
  private boolean active;

  public CCCalendarAssociationEntity() {
  }

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
  }

  public Integer getCalendarID() {
    return calendarID;
  }

  public void setCalendarID(Integer calendarID) {
    this.calendarID = calendarID;
  }

  public String getEntity() {
    return entity;
  }

  public void setEntity(String entity) {
    this.entity = entity;
  }

  public short getEntityType() {
    return entityType;
  }

  public void setEntityType(short entityType) {
    this.entityType = entityType;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
