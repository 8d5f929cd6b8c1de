/*
 * A chat widget row keyed by wdID, holding its name, description, welcome, error, join-timeout and
 * off-hours texts and a type code.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A chat widget.
 */
@Entity
@Table(name = "ChatWidget")
@Getter
@Setter
public class ChatWidgetEntity {

  @Id
  private int wdID;
  private String wdName;
  private String wdDescription;
  private String wdWelcome;
  private String wdError;
  private String wdJoinTimeout;
  private String offHoursMessage;
  private short wdType;

  public ChatWidgetEntity() {
  }

  /**
   * Sets only id, name and description; the message texts stay null and the type stays 0.
   */
  public ChatWidgetEntity(int wdID, String wdName, String wdDescription) {
    this.wdID = wdID;
    this.wdName = wdName;
    this.wdDescription = wdDescription;
  }
}
