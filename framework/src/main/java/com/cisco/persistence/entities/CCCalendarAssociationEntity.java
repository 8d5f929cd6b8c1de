package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A calendar used by an application or a chat widget.
 */
@Entity
@Table(name = "CCCalendarAssociation")
@Getter
@Setter
public class CCCalendarAssociationEntity {

  @Id
  private int recordID;
  private Integer calendarID;
  private String entity;
  private short entityType;
  private boolean active;

  public CCCalendarAssociationEntity() {
  }
}
