package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * The chat trigger point of a CSQ.
 */
@Entity
@Table(name = "ChatTriggerPoint")
public class ChatTriggerPointEntity {

  @Id
  private int csqID;
  private String chatTriggerPointName;

  public ChatTriggerPointEntity() {
  }

  public int getCsqID() {
    return csqID;
  }

  public void setCsqID(int csqID) {
    this.csqID = csqID;
  }

  public String getChatTriggerPointName() {
    return chatTriggerPointName;
  }

  public void setChatTriggerPointName(String chatTriggerPointName) {
    this.chatTriggerPointName = chatTriggerPointName;
  }
}
