package com.cisco.persistence.entities;


// GENERATED
public class ChatWidgetEntity {
  private String offHoursMessage;
  private String wdDescription;
  private String wdError;
  private String wdJoinTimeout;
  private String wdName;
  private short wdType;
  private String wdWelcome;
  private int wdID;

  public String getOffHoursMessage() {
    return offHoursMessage;
  }

  public void setOffHoursMessage(String offHoursMessage) {
    this.offHoursMessage = offHoursMessage;
  }

  public String getWdDescription() {
    return wdDescription;
  }

  public void setWdDescription(String wdDescription) {
    this.wdDescription = wdDescription;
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

  public String getWdName() {
    return wdName;
  }

  public void setWdName(String wdName) {
    this.wdName = wdName;
  }

  public short getWdType() {
    return wdType;
  }

  public void setWdType(short wdType) {
    this.wdType = wdType;
  }

  public String getWdWelcome() {
    return wdWelcome;
  }

  public void setWdWelcome(String wdWelcome) {
    this.wdWelcome = wdWelcome;
  }

  public int getWdID() {
    return wdID;
  }

  public void setWdID(int wdID) {
    this.wdID = wdID;
  }

  // TODO ctor(int,String,String) /work/wt/persist/005_wf/src/main/java/com/cisco/wf/admin/icd/ChatHome.java:436
}
