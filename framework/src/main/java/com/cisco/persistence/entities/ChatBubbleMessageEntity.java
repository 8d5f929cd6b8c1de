package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A message a chat bubble shows.
 */
@Entity
@Table(name = "ChatBubbleMessage")
public class ChatBubbleMessageEntity {

  @Id
  private int recordID;
  private Integer wdID;
  private String messageTitle;
  private String messageValue;

  public ChatBubbleMessageEntity() {
  }

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
  }

  public Integer getWdID() {
    return wdID;
  }

  public void setWdID(Integer wdID) {
    this.wdID = wdID;
  }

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
}
