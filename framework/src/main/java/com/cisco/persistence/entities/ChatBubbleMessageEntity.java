package com.cisco.persistence.entities;


// GENERATED
public class ChatBubbleMessageEntity {
  private String messageTitle;
  private String messageValue;
  private Integer wdID;

  public String getMessageTitle() {
    return messageTitle;
  }

  public void setMessageTitle(String messageTitle) {
    this.messageTitle = messageTitle;
  }

  public String getMessageValue() {
    return messageValue;
  }

  public void setMessageValue(String messageValue) {
    this.messageValue = messageValue;
  }

  public Integer getWdID() {
    return wdID;
  }

  public void setWdID(Integer wdID) {
    this.wdID = wdID;
  }

}
