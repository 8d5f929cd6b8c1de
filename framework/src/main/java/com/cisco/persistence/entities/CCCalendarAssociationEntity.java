package com.cisco.persistence.entities;


// GENERATED
public class CCCalendarAssociationEntity {
  private Integer calendarID;
  private String entity;
  private short entityType;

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

}
