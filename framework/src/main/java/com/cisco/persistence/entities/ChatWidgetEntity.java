package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A chat widget.
 */
@Entity
@Table(name = "ChatWidget")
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

  public ChatWidgetEntity(int wdID, String wdName, String wdDescription) {
    this.wdID = wdID;
    this.wdName = wdName;
    this.wdDescription = wdDescription;
  }

  public int getWdID() {
    return wdID;
  }

  public void setWdID(int wdID) {
    this.wdID = wdID;
  }

  public String getWdName() {
    return wdName;
  }

  public void setWdName(String wdName) {
    this.wdName = wdName;
  }

  public String getWdDescription() {
    return wdDescription;
  }

  public void setWdDescription(String wdDescription) {
    this.wdDescription = wdDescription;
  }

  public String getWdWelcome() {
    return wdWelcome;
  }

  public void setWdWelcome(String wdWelcome) {
    this.wdWelcome = wdWelcome;
  }

  public String getWdError() {
    return wdError;
  }

  public void setWdError(String wdError) {
    this.wdError = wdError;
  }

  public String getWdJoinTimeout() {
    return wdJoinTimeout;
  }

  public void setWdJoinTimeout(String wdJoinTimeout) {
    this.wdJoinTimeout = wdJoinTimeout;
  }

  public String getOffHoursMessage() {
    return offHoursMessage;
  }

  public void setOffHoursMessage(String offHoursMessage) {
    this.offHoursMessage = offHoursMessage;
  }

  public short getWdType() {
    return wdType;
  }

  public void setWdType(short wdType) {
    this.wdType = wdType;
  }
}
